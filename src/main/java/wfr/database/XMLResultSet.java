/*
 * Presents column descriptions through the JDBC ResultSet interface, keeping one
 * XMLResultSetMetaData as its only state, built either from another ResultSet's metadata or from a
 * File. findColumn and getMetaData both read that one metadata object, so an index found by name
 * is the same index callers see in getMetaData(). The boolean cursor moves report no row, and the
 * value getters return null, zero or false. The update, cursor-setting, fetch-setting and close
 * methods have empty bodies. The two typed getObject overloads call the untyped getObject and cast
 * whatever it returns.
 */
package wfr.database;

import java.io.File;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

import unnamed.a;

public class XMLResultSet implements ResultSet {
	
	/**
	 * The single piece of instance state, set once by whichever constructor runs and never
	 * reassigned. Both findColumn and getMetaData read it, so column lookups and reported metadata
	 * always describe the same columns.
	 */
	private XMLResultSetMetaData metadata;
	
	@Override
	public URL getURL(String arg0) throws SQLException {
		return null;
	}

	@Override
	public void updateBinaryStream(String arg0, InputStream arg1, int arg2)
			throws SQLException {
		
	}

	@Override
	public double getDouble(int arg0) throws SQLException {
		return 0;
	}

	@Override
	public void updateFloat(int arg0, float arg1) throws SQLException {
		
	}

	/**
	 * Builds the metadata from the source's getMetaData() only. This constructor reads no rows
	 * from the source and keeps no reference to the source itself. Any SQLException thrown by the
	 * source propagates to the caller.
	 */
	public XMLResultSet(ResultSet source) throws SQLException {
		this.metadata = new XMLResultSetMetaData(source.getMetaData());
	}

	/**
	 * Scans columns in order and returns the first whose name or label equals the argument,
	 * ignoring case. For columns (name ID, label id) and (name NAME, label full_name), "Full_Name"
	 * misses both checks on column 1, fails the name check on column 2, then matches the label
	 * "full_name", so 2 is returned.
	 */
	@Override
	public int findColumn(String arg0) throws SQLException {
		// JDBC column indices start at 1, so the scan starts there and the loop runs through
		// getColumnCount() inclusive.
		int col = 1;
		// getColumnCount() is called again on each pass rather than cached. With zero columns the
		// loop body never runs and the method falls straight through to the exception.
		while(col <= this.metadata.getColumnCount()) {
			// Within one column the name is tested before the label. Across columns the first hit
			// wins, so if two columns share a name or label, the lower index is returned.
			// String.equalsIgnoreCase returns false for a null argument, so a null lookup never
			// matches and ends in the exception.
			if(this.metadata.getColumnName(col).equalsIgnoreCase(arg0)) return col;
			if(this.metadata.getColumnLabel(col).equalsIgnoreCase(arg0)) return col;
			col++;
		}
		// Reached only when no column's name or label matched. The message is the result of a.a on
		// a string literal followed by the requested name, so a null request shows as "null".
		throw new SQLException(a.a("")+arg0);
	}

	@Override
	public SQLXML getSQLXML(String arg0) throws SQLException {
		return null;
	}

	@Override
	public void updateRowId(String arg0, RowId arg1) throws SQLException {
		
	}

	@Override
	public Reader getNCharacterStream(int arg0) throws SQLException {
		return null;
	}

	@Override
	public Blob getBlob(int arg0) throws SQLException {
		return null;
	}

	@Override
	public void setFetchSize(int arg0) throws SQLException {
		
	}

	@Override
	public boolean rowInserted() throws SQLException {
		return false;
	}

	@Override
	public void updateNCharacterStream(String arg0, Reader arg1, long arg2)
			throws SQLException {
		
	}

	@Override
	public short getShort(String arg0) throws SQLException {
		return 0;
	}

	@Override
	public void updateSQLXML(int arg0, SQLXML arg1) throws SQLException {
		
	}

	/**
	 * Always returns false, so a caller's while(next()) loop runs zero times. The other boolean
	 * moves (previous, first, last, absolute, relative) also return false.
	 */
	@Override
	public boolean next() throws SQLException {
		return false;
	}

	@Override
	public void updateBytes(String arg0, byte[] arg1) throws SQLException {
		
	}

	@Override
	public byte getByte(int arg0) throws SQLException {
		return 0;
	}

	@Override
	public BigDecimal getBigDecimal(int arg0, int arg1) throws SQLException {
		return null;
	}

	@Override
	public Clob getClob(int arg0) throws SQLException {
		return null;
	}

	@Override
	public short getShort(int arg0) throws SQLException {
		return 0;
	}

	@Override
	public int getType() throws SQLException {
		return 0;
	}

	@Override
	public Date getDate(int arg0) throws SQLException {
		return null;
	}

	@Override
	public Blob getBlob(String arg0) throws SQLException {
		return null;
	}

	@Override
	public Time getTime(String arg0) throws SQLException {
		return null;
	}

	@Override
	public Date getDate(String arg0, Calendar arg1) throws SQLException {
		return null;
	}

	@Override
	public void updateAsciiStream(int arg0, InputStream arg1)
			throws SQLException {
		
	}

	@Override
	public void updateRef(int arg0, Ref arg1) throws SQLException {
		
	}

	@Override
	public NClob getNClob(String arg0) throws SQLException {
		return null;
	}

	@Override
	public void updateNClob(int arg0, Reader arg1) throws SQLException {
		
	}

	@Override
	public float getFloat(String arg0) throws SQLException {
		return 0;
	}

	@Override
	public Object getObject(int arg0) throws SQLException {
		return null;
	}

	@Override
	public Time getTime(int arg0, Calendar arg1) throws SQLException {
		return null;
	}

	@Override
	public void updateNCharacterStream(int arg0, Reader arg1, long arg2)
			throws SQLException {
		
	}

	@Override
	public Date getDate(int arg0, Calendar arg1) throws SQLException {
		return null;
	}

	@Override
	public void refreshRow() throws SQLException {
		
	}

	@Override
	public byte[] getBytes(String arg0) throws SQLException {
		return null;
	}

	@Override
	public void updateObject(String arg0, Object arg1) throws SQLException {
		
	}

	@Override
	public SQLWarning getWarnings() throws SQLException {
		return null;
	}

	@Override
	public boolean previous() throws SQLException {
		return false;
	}

	@Override
	public void updateString(int arg0, String arg1) throws SQLException {
		
	}

	@Override
	public void updateNString(String arg0, String arg1) throws SQLException {
		
	}

	@Override
	public void updateDate(String arg0, Date arg1) throws SQLException {
		
	}

	@Override
	public boolean absolute(int arg0) throws SQLException {
		return false;
	}

	@Override
	public Reader getNCharacterStream(String arg0) throws SQLException {
		return null;
	}

	@Override
	public void updateRow() throws SQLException {
		
	}

	@Override
	public void updateAsciiStream(int arg0, InputStream arg1, long arg2)
			throws SQLException {
		
	}

	@Override
	public void updateClob(int arg0, Reader arg1) throws SQLException {
		
	}

	@Override
	public void updateBlob(int arg0, InputStream arg1, long arg2)
			throws SQLException {
		
	}

	@Override
	public boolean isLast() throws SQLException {
		return false;
	}

	@Override
	public long getLong(int arg0) throws SQLException {
		return 0;
	}

	@Override
	public void updateCharacterStream(int arg0, Reader arg1, int arg2)
			throws SQLException {
		
	}

	@Override
	public void updateCharacterStream(String arg0, Reader arg1)
			throws SQLException {
		
	}

	@Override
	public void updateBoolean(int arg0, boolean arg1) throws SQLException {
		
	}

	@Override
	public BigDecimal getBigDecimal(int arg0) throws SQLException {
		return null;
	}

	@Override
	public void updateClob(int arg0, Clob arg1) throws SQLException {
		
	}

	/**
	 * Returns the same instance on every call, the one findColumn searches. Changes made through
	 * it are therefore seen by later findColumn lookups.
	 */
	@Override
	public ResultSetMetaData getMetaData() throws SQLException {
		return this.metadata;
	}

	@Override
	public void updateObject(String arg0, Object arg1, int arg2)
			throws SQLException {
		
	}

	@Override
	public void cancelRowUpdates() throws SQLException {
		
	}

	@Override
	public boolean getBoolean(int arg0) throws SQLException {
		return false;
	}

	@Override
	public void updateShort(int arg0, short arg1) throws SQLException {
		
	}

	@Override
	public void updateAsciiStream(String arg0, InputStream arg1)
			throws SQLException {
		
	}

	@Override
	public boolean rowUpdated() throws SQLException {
		return false;
	}

	@Override
	public Object getObject(String arg0) throws SQLException {
		return null;
	}

	@Override
	public void updateObject(int arg0, Object arg1, int arg2)
			throws SQLException {
		
	}

	@Override
	public Array getArray(int arg0) throws SQLException {
		return null;
	}

	/**
	 * Returns null for any requested class. isWrapperFor likewise returns false for every class.
	 */
	@Override
	public <T> T unwrap(Class<T> arg0) throws SQLException {
		return null;
	}

	@Override
	public Array getArray(String arg0) throws SQLException {
		return null;
	}

	@Override
	public InputStream getBinaryStream(String arg0) throws SQLException {
		return null;
	}

	@Override
	public void updateNCharacterStream(String arg0, Reader arg1)
			throws SQLException {
		
	}

	@Override
	public Reader getCharacterStream(int arg0) throws SQLException {
		return null;
	}

	@Override
	public void moveToInsertRow() throws SQLException {
		
	}

	@Override
	public RowId getRowId(int arg0) throws SQLException {
		return null;
	}

	@Override
	public Date getDate(String arg0) throws SQLException {
		return null;
	}

	@Override
	public void updateTime(int arg0, Time arg1) throws SQLException {
		
	}

	@Override
	public boolean getBoolean(String arg0) throws SQLException {
		return false;
	}

	@Override
	public void setFetchDirection(int arg0) throws SQLException {
		
	}

	@Override
	public URL getURL(int arg0) throws SQLException {
		return null;
	}

	@Override
	public Ref getRef(String arg0) throws SQLException {
		return null;
	}

	@Override
	public void updateInt(int arg0, int arg1) throws SQLException {
		
	}

	@Override
	public Clob getClob(String arg0) throws SQLException {
		return null;
	}

	@Override
	public void updateByte(int arg0, byte arg1) throws SQLException {
		
	}

	@Override
	public void updateBlob(String arg0, InputStream arg1, long arg2)
			throws SQLException {
		
	}

	@Override
	public void updateCharacterStream(int arg0, Reader arg1)
			throws SQLException {
		
	}

	@Override
	public int getRow() throws SQLException {
		return 0;
	}

	@Override
	public String getCursorName() throws SQLException {
		return null;
	}

	@Override
	public NClob getNClob(int arg0) throws SQLException {
		return null;
	}

	@Override
	public void insertRow() throws SQLException {
		
	}

	@Override
	public void beforeFirst() throws SQLException {
		
	}

	/**
	 * Returns false whatever was read before, including the getters here that return null.
	 */
	@Override
	public boolean wasNull() throws SQLException {
		return false;
	}

	@Override
	public int getConcurrency() throws SQLException {
		return 0;
	}

	@Override
	public void updateBytes(int arg0, byte[] arg1) throws SQLException {
		
	}

	@Override
	public InputStream getUnicodeStream(int arg0) throws SQLException {
		return null;
	}

	@Override
	public boolean last() throws SQLException {
		return false;
	}

	@Override
	public void updateBlob(String arg0, Blob arg1) throws SQLException {
		
	}

	@Override
	public void moveToCurrentRow() throws SQLException {
		
	}

	@Override
	public int getInt(String arg0) throws SQLException {
		return 0;
	}

	@Override
	public void updateNCharacterStream(int arg0, Reader arg1)
			throws SQLException {
		
	}

	@Override
	public String getNString(int arg0) throws SQLException {
		return null;
	}

	@Override
	public void updateObject(int arg0, Object arg1) throws SQLException {
		
	}

	@Override
	public void updateNString(int arg0, String arg1) throws SQLException {
		
	}

	@Override
	public void updateBinaryStream(String arg0, InputStream arg1)
			throws SQLException {
		
	}

	@Override
	public void updateBinaryStream(int arg0, InputStream arg1, int arg2)
			throws SQLException {
		
	}

	/**
	 * Delegates all reading of the file to the XMLResultSetMetaData(File) constructor. The method
	 * declares Exception, so any checked or unchecked failure from that constructor reaches the
	 * caller unchanged.
	 */
	public XMLResultSet(File xml) throws Exception {
		this.metadata = new XMLResultSetMetaData(xml);
	}

	@Override
	public void updateBigDecimal(int arg0, BigDecimal arg1) throws SQLException {
		
	}

	@Override
	public BigDecimal getBigDecimal(String arg0) throws SQLException {
		return null;
	}

	@Override
	public void updateBlob(int arg0, Blob arg1) throws SQLException {
		
	}

	@Override
	public void updateShort(String arg0, short arg1) throws SQLException {
		
	}

	@Override
	public boolean isFirst() throws SQLException {
		return false;
	}

	@Override
	public void updateLong(String arg0, long arg1) throws SQLException {
		
	}

	@Override
	public void updateCharacterStream(int arg0, Reader arg1, long arg2)
			throws SQLException {
		
	}

	@Override
	public void updateAsciiStream(String arg0, InputStream arg1, long arg2)
			throws SQLException {
		
	}

	@Override
	public BigDecimal getBigDecimal(String arg0, int arg1) throws SQLException {
		return null;
	}

	@Override
	public boolean rowDeleted() throws SQLException {
		return false;
	}

	@Override
	public int getInt(int arg0) throws SQLException {
		return 0;
	}

	@Override
	public String getString(int arg0) throws SQLException {
		return null;
	}

	@Override
	public void updateRowId(int arg0, RowId arg1) throws SQLException {
		
	}

	@Override
	public int getFetchSize() throws SQLException {
		return 0;
	}

	@Override
	public InputStream getUnicodeStream(String arg0) throws SQLException {
		return null;
	}

	@Override
	public void updateLong(int arg0, long arg1) throws SQLException {
		
	}

	@Override
	public RowId getRowId(String arg0) throws SQLException {
		return null;
	}

	@Override
	public void updateSQLXML(String arg0, SQLXML arg1) throws SQLException {
		
	}

	@Override
	public void updateByte(String arg0, byte arg1) throws SQLException {
		
	}

	@Override
	public long getLong(String arg0) throws SQLException {
		return 0;
	}

	@Override
	public void updateFloat(String arg0, float arg1) throws SQLException {
		
	}

	@Override
	public int getFetchDirection() throws SQLException {
		return 0;
	}

	@Override
	public float getFloat(int arg0) throws SQLException {
		return 0;
	}

	@Override
	public Timestamp getTimestamp(int arg0) throws SQLException {
		return null;
	}

	@Override
	public void updateDouble(String arg0, double arg1) throws SQLException {
		
	}

	@Override
	public boolean first() throws SQLException {
		return false;
	}

	@Override
	public Ref getRef(int arg0) throws SQLException {
		return null;
	}

	@Override
	public void updateBinaryStream(int arg0, InputStream arg1)
			throws SQLException {
		
	}

	@Override
	public void afterLast() throws SQLException {
		
	}

	@Override
	public double getDouble(String arg0) throws SQLException {
		return 0;
	}

	@Override
	public int getHoldability() throws SQLException {
		return 0;
	}

	@Override
	public InputStream getAsciiStream(int arg0) throws SQLException {
		return null;
	}

	@Override
	public boolean relative(int arg0) throws SQLException {
		return false;
	}

	@Override
	public void updateTime(String arg0, Time arg1) throws SQLException {
		
	}

	@Override
	public void updateArray(int arg0, Array arg1) throws SQLException {
		
	}

	@Override
	public void updateBlob(String arg0, InputStream arg1) throws SQLException {
		
	}

	@Override
	public void updateTimestamp(String arg0, Timestamp arg1)
			throws SQLException {
		
	}

	@Override
	public void updateNClob(int arg0, Reader arg1, long arg2)
			throws SQLException {
		
	}

	@Override
	public void updateCharacterStream(String arg0, Reader arg1, long arg2)
			throws SQLException {
		
	}

	@Override
	public void updateInt(String arg0, int arg1) throws SQLException {
		
	}

	@Override
	public boolean isAfterLast() throws SQLException {
		return false;
	}

	@Override
	public void updateDouble(int arg0, double arg1) throws SQLException {
		
	}

	@Override
	public void updateClob(String arg0, Clob arg1) throws SQLException {
		
	}

	@Override
	public void updateBlob(int arg0, InputStream arg1) throws SQLException {
		
	}

	@Override
	public void updateBinaryStream(String arg0, InputStream arg1, long arg2)
			throws SQLException {
		
	}

	@Override
	public InputStream getAsciiStream(String arg0) throws SQLException {
		return null;
	}

	@Override
	public void updateNClob(String arg0, NClob arg1) throws SQLException {
		
	}

	@Override
	public Object getObject(int arg0, Map<String, Class<?>> arg1)
			throws SQLException {
		return null;
	}

	@Override
	public void clearWarnings() throws SQLException {
		
	}

	@Override
	public void updateBoolean(String arg0, boolean arg1) throws SQLException {
		
	}

	@Override
	public Object getObject(String arg0, Map<String, Class<?>> arg1)
			throws SQLException {
		return null;
	}

	/**
	 * Returns false even after close(), since close has an empty body and no field records a
	 * closed state.
	 */
	@Override
	public boolean isClosed() throws SQLException {
		return false;
	}

	@Override
	public Timestamp getTimestamp(String arg0) throws SQLException {
		return null;
	}

	@Override
	public void updateClob(String arg0, Reader arg1, long arg2)
			throws SQLException {
		
	}

	@Override
	public SQLXML getSQLXML(int arg0) throws SQLException {
		return null;
	}

	@Override
	public Reader getCharacterStream(String arg0) throws SQLException {
		return null;
	}

	@Override
	public void updateBigDecimal(String arg0, BigDecimal arg1)
			throws SQLException {
		
	}

	/**
	 * Returns null, so callers cannot reach a creating Statement through this result set.
	 */
	@Override
	public Statement getStatement() throws SQLException {
		return null;
	}

	@Override
	public boolean isWrapperFor(Class<?> arg0) throws SQLException {
		return false;
	}

	@Override
	public String getNString(String arg0) throws SQLException {
		return null;
	}

	@Override
	public void updateNull(int arg0) throws SQLException {
		
	}

	@Override
	public InputStream getBinaryStream(int arg0) throws SQLException {
		return null;
	}

	@Override
	public void updateClob(String arg0, Reader arg1) throws SQLException {
		
	}

	@Override
	public boolean isBeforeFirst() throws SQLException {
		return false;
	}

	@Override
	public void updateAsciiStream(int arg0, InputStream arg1, int arg2)
			throws SQLException {
		
	}

	@Override
	public String getString(String arg0) throws SQLException {
		return null;
	}

	@Override
	public void deleteRow() throws SQLException {
		
	}

	@Override
	public Timestamp getTimestamp(String arg0, Calendar arg1)
			throws SQLException {
		return null;
	}

	@Override
	public void updateString(String arg0, String arg1) throws SQLException {
		
	}

	@Override
	public void close() throws SQLException {
		
	}

	@Override
	public void updateNClob(String arg0, Reader arg1, long arg2)
			throws SQLException {
		
	}

	@Override
	public byte[] getBytes(int arg0) throws SQLException {
		return null;
	}

	@Override
	public void updateNull(String arg0) throws SQLException {
		
	}

	@Override
	public byte getByte(String arg0) throws SQLException {
		return 0;
	}

	@Override
	public void updateNClob(String arg0, Reader arg1) throws SQLException {
		
	}

	@Override
	public void updateArray(String arg0, Array arg1) throws SQLException {
		
	}

	@Override
	public void updateRef(String arg0, Ref arg1) throws SQLException {
		
	}

	@Override
	public Time getTime(String arg0, Calendar arg1) throws SQLException {
		return null;
	}

	@Override
	public void updateBinaryStream(int arg0, InputStream arg1, long arg2)
			throws SQLException {
		
	}

	@Override
	public Timestamp getTimestamp(int arg0, Calendar arg1) throws SQLException {
		return null;
	}

	@Override
	public Time getTime(int arg0) throws SQLException {
		return null;
	}

	@Override
	public void updateCharacterStream(String arg0, Reader arg1, int arg2)
			throws SQLException {
		
	}

	@Override
	public void updateNClob(int arg0, NClob arg1) throws SQLException {
		
	}

	@Override
	public void updateTimestamp(int arg0, Timestamp arg1) throws SQLException {
		
	}

	@Override
	public void updateDate(int arg0, Date arg1) throws SQLException {
		
	}

	@Override
	public void updateAsciiStream(String arg0, InputStream arg1, int arg2)
			throws SQLException {
		
	}

	@Override
	public void updateClob(int arg0, Reader arg1, long arg2) throws SQLException {
		
	}

	/**
	 * Class.cast returns null when given null, so with getObject(int) returning null the result is
	 * null for any type. A non-null value not assignable to type would raise ClassCastException. A
	 * null type argument throws NullPointerException before the cast.
	 */
	@Override
	public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
		return type.cast(getObject(columnIndex));
	}

	/**
	 * Same path as the index overload, but through getObject(String), whose null result Class.cast
	 * passes through as null. No findColumn call is made here, so an unknown label does not raise
	 * SQLException on this path.
	 */
	@Override
	public <T> T getObject(String columnLabel, Class<T> type) throws SQLException {
		return type.cast(getObject(columnLabel));
	}

}
