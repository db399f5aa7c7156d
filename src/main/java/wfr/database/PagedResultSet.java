/*
 * Wraps a JDBC query so that callers read its rows one page at a time through the standard
 * ResultSet interface. The constructors only store the SQL, its parameters, the connection and the
 * limits; open() runs the query through openResultSet(0), next() hands out at most size rows per
 * page, and nextPage() moves the page counter on and, when openCursorOnNewPage is set, runs the
 * query again and skips the rows of the earlier pages. Rows whose columns match the map given to
 * ignoreInserted are passed over by next(). Most column getters and updaters go straight to the
 * current result set. The statement and result set are transient, and readObject reopens the
 * cursor at the saved page.
 */
package wfr.database;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.Reader;
import java.io.Serializable;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.PreparedStatement;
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
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.a;

import wfr.util.Functions;
import wfr.util.Logger;

public class PagedResultSet implements ResultSet, Serializable {
	/**
	 * Row cap passed to setMaxRows when the statement is prepared; -1 leaves the driver default in
	 * place.
	 */
	private int maxrows;

	/**
	 * Statement behind rs, created by openResultSet and cancelled by PagedResultSetTask if the
	 * timeout fires; close() clears it, and so does next() when a page ends while
	 * openCursorOnNewPage is set.
	 */
	private transient PreparedStatement st;

	/**
	 * Count of rows returned on the current page; next() stops at size, and both nextPage() and
	 * openResultSet reset it to 0.
	 */
	private int inc;

	/**
	 * Set once next() runs out of rows or close() is called; after that nextPage() returns false.
	 */
	private boolean end;

	/**
	 * Zero-based index of the current page; nextPage() raises it, and openResultSet skips offset *
	 * size rows when it reopens the cursor.
	 */
	private int offset;

	/**
	 * Milliseconds passed to Timer.schedule; only a value above zero arms the cancel task.
	 */
	private int timeout;

	private static Logger logger = Logger.getLogger(PagedResultSet.class);

	/**
	 * Page size, also used as the statement fetch size and as the skip stride; -1 turns off both
	 * of those.
	 */
	private int size;

	private transient ResultSet rs;

	/**
	 * Not transient, so it is serialized with this object and used again by readObject to prepare
	 * a new statement.
	 */
	private DBConnection con;

	private String SQL;

	/**
	 * Bind values handed to Functions.setParams; a null list is replaced by an empty one before
	 * use.
	 */
	private List<?> params;

	/**
	 * When true, every page runs on a fresh cursor: next() closes the statement at the end of a
	 * page and nextPage() reopens it. When false, one cursor serves all pages and the next page
	 * carries on from where the last one stopped.
	 */
	public boolean openCursorOnNewPage = false;

	/**
	 * Column label to value map; a row is hidden when every listed column holds the stored value
	 * (see canShow).
	 */
	private Map<String, Object> inserted;

	// if zero => no limits
	public int maxPages = 0;

	private static final long serialVersionUID = 1;

	public Timestamp getTimestamp(final String columnLabel) throws SQLException {
		return rs.getTimestamp(columnLabel);
	}

	public NClob getNClob(final int columnIndex) throws SQLException {
		return null;
	}

	public void updateNCharacterStream(final String columnLabel,
			final Reader reader) throws SQLException {

	}

	public void updateAsciiStream(final String columnLabel,
			final InputStream stream, final int length) throws SQLException {
		rs.updateAsciiStream(columnLabel, stream, length);

	}

	public Timestamp getTimestamp(final int columnIndex, final Calendar calendar)
			throws SQLException {
		return rs.getTimestamp(columnIndex, calendar);
	}

	public void updateString(final String columnLabel, final String value)
			throws SQLException {
		rs.updateString(columnLabel, value);

	}

	public NClob getNClob(final String columnLabel) throws SQLException {
		return null;
	}

	public boolean getBoolean(final String columnLabel) throws SQLException {
		return rs.getBoolean(columnLabel);
	}

	/**
	 * Setting end first makes nextPage() return false from now on. The statement is closed before
	 * its result set, and both references are cleared, so next() returns false afterwards because
	 * rs is null.
	 */
	public void close() throws SQLException {
		end = true;
		DBConnection.close(st);
		DBConnection.close(rs);
		st = null;
		rs = null;

	}

	public byte[] getBytes(final int columnIndex) throws SQLException {
		return rs.getBytes(columnIndex);
	}

	public void updateBlob(final String columnLabel, final InputStream stream)
			throws SQLException {

	}

	public void updateAsciiStream(final String columnLabel,
			final InputStream stream, final long length) throws SQLException {

	}

	public void beforeFirst() throws SQLException {
		rs.beforeFirst();

	}

	public void updateBigDecimal(final int columnIndex, final BigDecimal value)
			throws SQLException {
		rs.updateBigDecimal(columnIndex, value);

	}

	public Array getArray(final String columnLabel) throws SQLException {
		return rs.getArray(columnLabel);
	}

	public Object getObject(final String columnLabel) throws SQLException {
		return rs.getObject(columnLabel);
	}

	public Time getTime(final String columnLabel) throws SQLException {
		return rs.getTime(columnLabel);
	}

	public void updateBytes(final String columnLabel, final byte[] value)
			throws SQLException {
		rs.updateBytes(columnLabel, value);

	}

	public long getLong(final String columnLabel) throws SQLException {
		return rs.getLong(columnLabel);
	}

	public byte[] getBytes(final String columnLabel) throws SQLException {
		return rs.getBytes(columnLabel);
	}

	public short getShort(final int columnIndex) throws SQLException {
		return rs.getShort(columnIndex);
	}

	public void updateFloat(final int columnIndex, final float value)
			throws SQLException {
		rs.updateFloat(columnIndex, value);

	}

	public void updateNString(final String columnLabel, final String value)
			throws SQLException {

	}

	public void updateNClob(final int columnIndex, final NClob value)
			throws SQLException {

	}

	public void setFetchSize(final int rows) throws SQLException {
		rs.setFetchSize(rows);

	}

	public URL getURL(final String columnLabel) throws SQLException {
		return rs.getURL(columnLabel);
	}

	public void updateTimestamp(final int columnIndex, final Timestamp value)
			throws SQLException {
		rs.updateTimestamp(columnIndex, value);

	}

	public void updateBoolean(final int columnIndex, final boolean value)
			throws SQLException {
		rs.updateBoolean(columnIndex, value);

	}

	public void updateCharacterStream(final int columnIndex, final Reader reader,
			final long length) throws SQLException {

	}

	/**
	 * Installs a result set made elsewhere in place of the one openResultSet builds; st, inc and
	 * offset are left as they are.
	 */
	public void open(final ResultSet resultSet) throws SQLException {
		this.rs = resultSet;

	}

	public BigDecimal getBigDecimal(final int columnIndex) throws SQLException {
		return rs.getBigDecimal(columnIndex);
	}

	public boolean isOpenCursorOnNewPage() {
		return openCursorOnNewPage;
	}

	public void updateNClob(final String columnLabel, final Reader reader)
			throws SQLException {

	}

	public void updateByte(final String columnLabel, final byte value)
			throws SQLException {
		rs.updateByte(columnLabel, value);

	}

	/**
	 * Advances to the next page and reports whether there is one. inc goes back to 0 so next() can
	 * return another size rows. Example with maxPages = 3: the first call takes offset from 0 to 1
	 * (1 + 1 = 2, not above 3), the second from 1 to 2 (3, not above 3), and the third from 2 to 3
	 * (4 > 3) closes everything and throws. So three pages in total are allowed, counting the
	 * first.
	 */
	public boolean nextPage() throws SQLException {
		if (end) return false;

		inc = 0;

		++offset;

		// maxPages exceeded ?
		if (maxPages > 0 && offset + 1 > maxPages) {
			// close resultset
			close();
			// The cursor and statement are already closed when this exception leaves, so the
			// caller has nothing left to release; the message carries the maxPages value.
			throw new SQLException(a.a("") + maxPages
					+ a.a(""));
		}

		// With a fresh cursor per page, the query runs again and the offset * size rows of the
		// earlier pages are read past before the first row of this page.
		if (openCursorOnNewPage) openResultSet(offset);
		return true;

	}

	public void updateBigDecimal(final String columnLabel, final BigDecimal value)
			throws SQLException {
		rs.updateBigDecimal(columnLabel, value);

	}

	public void updateNCharacterStream(final String columnLabel,
			final Reader reader, final long length) throws SQLException {

	}

	public void updateCharacterStream(final String columnLabel, final Reader reader)
			throws SQLException {

	}

	public void updateNCharacterStream(final int columnIndex, final Reader reader,
			final long length) throws SQLException {

	}

	public Date getDate(final int columnIndex, final Calendar calendar)
			throws SQLException {
		return rs.getDate(columnIndex, calendar);
	}

	public void updateBinaryStream(final int columnIndex, final InputStream stream,
			final long length) throws SQLException {

	}

	public void updateBlob(final int columnIndex, final Blob blob)
			throws SQLException {
		rs.updateBlob(columnIndex, blob);
	}

	public ResultSetMetaData getMetaData() throws SQLException {
		return rs.getMetaData();
	}

	public void updateBlob(final String columnLabel, final InputStream stream,
			final long length) throws SQLException {

	}

	public void updateTimestamp(final String columnLabel, final Timestamp value)
			throws SQLException {
		rs.updateTimestamp(columnLabel, value);

	}

	public void updateSQLXML(final int columnIndex, final SQLXML xmlObject)
			throws SQLException {

	}

	public double getDouble(final String columnLabel) throws SQLException {
		return rs.getDouble(columnLabel);
	}

	public void updateBytes(final int columnIndex, final byte[] value)
			throws SQLException {
		rs.updateBytes(columnIndex, value);

	}

	public void updateCharacterStream(final int columnIndex, final Reader reader)
			throws SQLException {

	}

	public void deleteRow() throws SQLException {
		rs.deleteRow();

	}

	public Reader getCharacterStream(final int columnIndex) throws SQLException {
		return rs.getCharacterStream(columnIndex);
	}

	public byte getByte(final int columnIndex) throws SQLException {
		return rs.getByte(columnIndex);
	}

	public void clearWarnings() throws SQLException {
		rs.clearWarnings();

	}

	public void updateCharacterStream(final String columnLabel, final Reader reader,
			final int length) throws SQLException {
		rs.updateCharacterStream(columnLabel, reader, length);

	}

	public Object getObject(final String columnLabel, final Map<String, Class<?>> map)
			throws SQLException {
		return rs.getObject(columnLabel, map);
	}

	public void updateAsciiStream(final int columnIndex, final InputStream stream,
			final long length) throws SQLException {

	}

	public void insertRow() throws SQLException {
		rs.insertRow();

	}

	public void updateObject(final int columnIndex, final Object value,
			final int scale) throws SQLException {
		rs.updateObject(columnIndex, value, scale);

	}

	public void updateInt(final int columnIndex, final int value)
			throws SQLException {
		rs.updateInt(columnIndex, value);

	}

	public void updateBlob(final String columnLabel, final Blob blob)
			throws SQLException {
		rs.updateBlob(columnLabel, blob);
	}

	public String getString(final String columnLabel) throws SQLException {
		return rs.getString(columnLabel);
	}

	public void updateObject(final String columnLabel, final Object value)
			throws SQLException {
		rs.updateObject(columnLabel, value);

	}

	public BigDecimal getBigDecimal(final int columnIndex, final int scale)
			throws SQLException {
		return rs.getBigDecimal(columnIndex, scale);
	}

	public Object getObject(final int columnIndex) throws SQLException {
		return rs.getObject(columnIndex);
	}

	public void updateClob(final String columnLabel, final Reader reader)
			throws SQLException {

	}

	/**
	 * Only stores the settings; no query runs until open() is called. pageSize and maxrows may be
	 * -1, which openResultSet treats as "no fetch size and no skipping" and "no row cap".
	 */
	public PagedResultSet(final String sql, final List<?> params,
			final DBConnection con, final int pageSize, final int timeout,
			final int maxrows) throws Exception {
		end = false;
		offset = 0;

		size = pageSize;

		this.con = con;
		SQL = sql;
		this.params = params;
		this.timeout = timeout;
		this.maxrows = maxrows;

	}

	public void updateLong(final int columnIndex, final long value)
			throws SQLException {
		rs.updateLong(columnIndex, value);
	}

	public void updateLong(final String columnLabel, final long value)
			throws SQLException {
		rs.updateLong(columnLabel, value);

	}

	public void updateBoolean(final String columnLabel, final boolean value)
			throws SQLException {
		rs.updateBoolean(columnLabel, value);

	}

	public void updateRowId(final int columnIndex, final RowId value)
			throws SQLException {

	}

	public void updateRow() throws SQLException {
		rs.updateRow();

	}

	public void updateBlob(final int columnIndex, final InputStream stream)
			throws SQLException {

	}

	public void updateAsciiStream(final int columnIndex, final InputStream stream)
			throws SQLException {

	}

	public void updateRef(final String columnLabel, final Ref ref)
			throws SQLException {
		rs.updateRef(columnLabel, ref);

	}

	public void updateDouble(final String columnLabel, final double value)
			throws SQLException {
		rs.updateDouble(columnLabel, value);

	}

	public void moveToCurrentRow() throws SQLException {
		rs.moveToCurrentRow();

	}

	public Clob getClob(final int columnIndex) throws SQLException {
		return rs.getClob(columnIndex);
	}

	public String getNString(final String columnLabel) throws SQLException {
		return null;
	}

	public boolean isBeforeFirst() throws SQLException {
		return rs.isBeforeFirst();
	}

	public boolean absolute(final int row) throws SQLException {
		return rs.absolute(row);
	}

	public byte getByte(final String columnLabel) throws SQLException {
		return rs.getByte(columnLabel);
	}

	public void updateArray(final String columnLabel, final Array array)
			throws SQLException {
		rs.updateArray(columnLabel, array);

	}

	public Reader getNCharacterStream(final int columnIndex) throws SQLException {
		return null;
	}

	public void setFetchDirection(final int direction) throws SQLException {
		rs.setFetchDirection(direction);

	}

	public Array getArray(final int columnIndex) throws SQLException {
		return rs.getArray(columnIndex);
	}

	public void updateBinaryStream(final int columnIndex, final InputStream stream)
			throws SQLException {

	}

	public void updateTime(final String columnLabel, final Time value)
			throws SQLException {
		rs.updateTime(columnLabel, value);

	}

	public Date getDate(final int columnIndex) throws SQLException {
		return rs.getDate(columnIndex);
	}

	public int getType() throws SQLException {
		return rs.getType();
	}

	public InputStream getUnicodeStream(final String columnLabel) throws SQLException {
		return rs.getUnicodeStream(columnLabel);
	}

	public void updateBinaryStream(final String columnLabel, final InputStream stream)
			throws SQLException {

	}

	public void updateCharacterStream(final int columnIndex, final Reader reader,
			final int length) throws SQLException {
		rs.updateCharacterStream(columnIndex, reader, length);

	}

	/**
	 * Decides whether the current row may be shown. With no map set, every row is shown. Otherwise
	 * rs.getString is read for each label in the map and compared to the stored value with
	 * Functions.objectEquals, and the row is shown as soon as one column differs. Example: with
	 * {ID="7"}, a row whose ID reads "7" is hidden and one whose ID reads "8" is shown. An empty
	 * map never enters the loop, so every row is hidden.
	 */
	private boolean canShow() throws SQLException {
		if (inserted != null) {
			boolean changed = false;
			// check if some changes occurred
			for (int j = 0; j < inserted.keySet().toArray().length; j++) {
				if (!Functions.objectEquals(rs.getString((String) inserted.keySet()
						.toArray()[j]), inserted.get(inserted.keySet().toArray()[j]))) {
					changed = true;
					break;
				}
			}
			return changed;
		}
		return true;
	}

	public void updateNull(final String columnLabel) throws SQLException {
		rs.updateNull(columnLabel);

	}

	public SQLXML getSQLXML(final String columnLabel) throws SQLException {
		return null;
	}

	public void updateClob(final String columnLabel, final Reader reader,
			final long length) throws SQLException {

	}

	public Timestamp getTimestamp(final String columnLabel, final Calendar calendar)
			throws SQLException {
		return rs.getTimestamp(columnLabel, calendar);
	}

	/**
	 * Returns false at once when no cursor is open, either before open() or after close(), or
	 * after a page ended on a fresh-cursor page.
	 */
	public boolean next() throws SQLException {
		if (rs == null) return false;

		boolean found = false;
		// The page is full: false is returned but end stays false, so the caller can still move on
		// with nextPage(). Example with size 10: ten calls return true and the eleventh returns
		// false.
		if (inc >= size) {
			found = false;
		}
		else {
			// fetch next element
			found = rs.next();
			// Rows hidden by canShow are read past and do not count toward inc, so a page still
			// holds up to size visible rows.
			while (found && !canShow())
				found = rs.next();

			if (found)
				inc++;
			else
				end = true;
		}

		// A fresh-cursor page is done, so the statement and result set are released here;
		// nextPage() opens new ones.
		if (!found && openCursorOnNewPage) {
			DBConnection.close(st);
			DBConnection.close(rs);
			rs = null;
			st = null;
		}

		return found;
	}

	public void updateBinaryStream(final String columnLabel,
			final InputStream stream, final long length) throws SQLException {

	}

	public boolean isClosed() throws SQLException {
		return false;
	}

	public boolean isFirst() throws SQLException {
		return rs.isFirst();
	}

	public BigDecimal getBigDecimal(final String columnLabel, final int scale)
			throws SQLException {
		return rs.getBigDecimal(columnLabel, scale);
	}

	public double getDouble(final int columnIndex) throws SQLException {
		return rs.getDouble(columnIndex);
	}

	public int getInt(final String columnLabel) throws SQLException {
		return rs.getInt(columnLabel);
	}

	public boolean last() throws SQLException {
		return rs.last();
	}

	public boolean getBoolean(final int columnIndex) throws SQLException {
		return rs.getBoolean(columnIndex);
	}

	public void updateClob(final int columnIndex, final Clob clob)
			throws SQLException {
		rs.updateClob(columnIndex, clob);

	}

	public String getCursorName() throws SQLException {
		return rs.getCursorName();
	}

	public void updateDate(final int columnIndex, final Date date)
			throws SQLException {
		rs.updateDate(columnIndex, date);

	}

	public BigDecimal getBigDecimal(final String columnLabel) throws SQLException {
		return rs.getBigDecimal(columnLabel);
	}

	public void moveToInsertRow() throws SQLException {
		rs.moveToInsertRow();

	}

	public boolean isWrapperFor(final Class<?> iface) throws SQLException {
		return false;
	}

	public InputStream getUnicodeStream(final int columnIndex) throws SQLException {
		return rs.getUnicodeStream(columnIndex);
	}

	public Ref getRef(final String columnLabel) throws SQLException {
		return rs.getRef(columnLabel);
	}

	public Date getDate(final String columnLabel) throws SQLException {
		return rs.getDate(columnLabel);
	}

	public void updateNClob(final String columnLabel, final Reader reader,
			final long length) throws SQLException {

	}

	public void updateDouble(final int columnIndex, final double value)
			throws SQLException {
		rs.updateDouble(columnIndex, value);

	}

	public int getHoldability() throws SQLException {
		return 0;
	}

	public <T> T unwrap(final Class<T> iface) throws SQLException {
		return null;
	}

	public void updateRowId(final String columnLabel, final RowId value)
			throws SQLException {

	}

	public void updateBinaryStream(final String columnLabel,
			final InputStream stream, final int length) throws SQLException {
		rs.updateBinaryStream(columnLabel, stream, length);

	}

	public void updateString(final int columnIndex, final String value)
			throws SQLException {
		rs.updateString(columnIndex, value);

	}

	public void updateNull(final int columnIndex) throws SQLException {
		rs.updateNull(columnIndex);

	}

	public Date getDate(final String columnLabel, final Calendar calendar)
			throws SQLException {
		return rs.getDate(columnLabel, calendar);
	}

	public void updateArray(final int columnIndex, final Array array)
			throws SQLException {
		rs.updateArray(columnIndex, array);

	}

	public Clob getClob(final String columnLabel) throws SQLException {
		return rs.getClob(columnLabel);
	}

	public void updateObject(final int columnIndex, final Object value)
			throws SQLException {
		rs.updateObject(columnIndex, value);

	}

	public boolean rowInserted() throws SQLException {
		return rs.rowInserted();
	}

	public void updateShort(final String columnLabel, final short value)
			throws SQLException {
		rs.updateShort(columnLabel, value);

	}

	public InputStream getAsciiStream(final String columnLabel) throws SQLException {
		return rs.getAsciiStream(columnLabel);
	}

	public void updateInt(final String columnLabel, final int value)
			throws SQLException {
		rs.updateInt(columnLabel, value);

	}

	/**
	 * Only the first map is kept; later calls are ignored while one is set. The map is stored by
	 * reference, not copied.
	 */
	public void ignoreInserted(final Map<String, Object> values) {
		if (inserted == null) inserted = values;

	}

	public boolean isAfterLast() throws SQLException {
		return rs.isAfterLast();
	}

	public InputStream getBinaryStream(final int columnIndex) throws SQLException {
		return rs.getBinaryStream(columnIndex);
	}

	public boolean relative(final int rows) throws SQLException {
		return rs.relative(rows);
	}

	public Timestamp getTimestamp(final int columnIndex) throws SQLException {
		return rs.getTimestamp(columnIndex);
	}

	public Time getTime(final int columnIndex, final Calendar calendar)
			throws SQLException {
		return rs.getTime(columnIndex, calendar);
	}

	public boolean isLast() throws SQLException {
		return rs.isLast();
	}

	public long getLong(final int columnIndex) throws SQLException {
		return rs.getLong(columnIndex);
	}

	public int findColumn(final String columnLabel) throws SQLException {
		return rs.findColumn(columnLabel);
	}

	public void refreshRow() throws SQLException {
		rs.refreshRow();

	}

	public String getNString(final int columnIndex) throws SQLException {
		return null;
	}

	public void updateShort(final int columnIndex, final short value)
			throws SQLException {
		rs.updateShort(columnIndex, value);

	}

	public String getString(final int columnIndex) throws SQLException {
		return rs.getString(columnIndex);
	}

	public void updateNCharacterStream(final int columnIndex, final Reader reader)
			throws SQLException {

	}

	public SQLWarning getWarnings() throws SQLException {
		return rs.getWarnings();
	}

	public InputStream getAsciiStream(final int columnIndex) throws SQLException {
		return rs.getAsciiStream(columnIndex);
	}

	public Blob getBlob(final int columnIndex) throws SQLException {
		return rs.getBlob(columnIndex);
	}

	public void updateRef(final int columnIndex, final Ref ref) throws SQLException {
		rs.updateRef(columnIndex, ref);

	}

	public void updateByte(final int columnIndex, final byte value)
			throws SQLException {
		rs.updateByte(columnIndex, value);

	}

	public Blob getBlob(final String columnLabel) throws SQLException {
		return rs.getBlob(columnLabel);
	}

	public InputStream getBinaryStream(final String columnLabel) throws SQLException {
		return rs.getBinaryStream(columnLabel);
	}

	/**
	 * Zero or any negative value means no page limit, since nextPage() only checks when maxPages
	 * is above zero.
	 */
	public int getMaxPages() {
		return maxPages;
	}

	public SQLXML getSQLXML(final int columnIndex) throws SQLException {
		return null;
	}

	public int getRow() throws SQLException {
		return rs.getRow();
	}

	public void updateClob(final int columnIndex, final Reader reader)
			throws SQLException {

	}

	public URL getURL(final int columnIndex) throws SQLException {
		return rs.getURL(columnIndex);
	}

	public boolean wasNull() throws SQLException {
		return rs.wasNull();
	}

	public boolean rowUpdated() throws SQLException {
		return rs.rowUpdated();
	}

	public void updateTime(final int columnIndex, final Time value)
			throws SQLException {
		rs.updateTime(columnIndex, value);

	}

	/**
	 * Must be called after construction and before the first next(); it runs the query for the
	 * first page.
	 */
	public void open() throws SQLException {
		openResultSet(0);

	}

	public void updateBinaryStream(final int columnIndex, final InputStream stream,
			final int length) throws SQLException {
		rs.updateBinaryStream(columnIndex, stream, length);

	}

	public void updateAsciiStream(final int columnIndex, final InputStream stream,
			final int length) throws SQLException {
		rs.updateAsciiStream(columnIndex, stream, length);

	}

	public void updateCharacterStream(final String columnLabel, final Reader reader,
			final long length) throws SQLException {

	}

	public RowId getRowId(final String columnLabel) throws SQLException {
		return null;
	}

	/**
	 * Prepares and runs the query, then positions the cursor at the start of the given page. It
	 * sets both st and rs and resets inc to 0.
	 */
	private void openResultSet(final int page) throws SQLException {
		try {

			if (params == null) params = Collections.EMPTY_LIST;

			// Forward-only and read-only: pages are reached by reading past rows, never by
			// scrolling.
			st = con.getConnection().prepareStatement(SQL, ResultSet.TYPE_FORWARD_ONLY,
					ResultSet.CONCUR_READ_ONLY);

			if (size != -1) st.setFetchSize(size);

			if (maxrows != -1) st.setMaxRows(maxrows);

			Functions.setParams(st, params);

			Timer timer = null;

			// The task calls st.cancel() once the timeout has elapsed, which limits how long
			// executeQuery may block.
			if (timeout > 0) {
				timer = new Timer();
				PagedResultSetTask task = new PagedResultSetTask();
				timer.schedule(task, timeout);
			}

			rs = st.executeQuery();

			// The timer only guards query execution; once rows are available it is stopped, and
			// reading them is not timed.
			if (timeout > 0) timer.cancel();

			// skip the rows of the preceding pages
			if (size != -1) {
				int i = 0;
				for (int p = page; i < p * size && rs.next(); i++)
					;
			}

			inc = 0;
		}
		catch (final Exception e) {
			if (st != null) st.close();
			st = null;
			if (e instanceof SQLException) {
				throw ((SQLException) e);
			}

			final SQLException sqlException = new SQLException();
			sqlException.initCause(e);
			throw (sqlException);
		}

	}

	public Statement getStatement() throws SQLException {
		return rs.getStatement();
	}

	public Ref getRef(final int columnIndex) throws SQLException {
		return rs.getRef(columnIndex);
	}

	public Object getObject(final int columnIndex, final Map<String, Class<?>> map)
			throws SQLException {
		return rs.getObject(columnIndex, map);
	}

	public short getShort(final String columnLabel) throws SQLException {
		return rs.getShort(columnLabel);
	}

	public Reader getNCharacterStream(final String columnLabel) throws SQLException {
		return null;
	}

	public Time getTime(final int columnIndex) throws SQLException {
		return rs.getTime(columnIndex);
	}

	public Reader getCharacterStream(final String columnLabel) throws SQLException {
		return rs.getCharacterStream(columnLabel);
	}

	public void updateFloat(final String columnLabel, final float value)
			throws SQLException {
		rs.updateFloat(columnLabel, value);

	}

	public void updateNClob(final int columnIndex, final Reader reader,
			final long length) throws SQLException {

	}

	/**
	 * Counts pages including the first one; see nextPage() for how the limit is checked.
	 */
	public void setMaxPages(final int pages) {
		this.maxPages = pages;

	}

	/**
	 * Single-page form: size and maxrows are Integer.MAX_VALUE so the first page is not cut short,
	 * there are no bind values, and a timeout of -1 means no cancel timer is armed.
	 */
	public PagedResultSet(final String sql, final DBConnection con)
			throws Exception {
		end = false;
		offset = 0;

		size = Integer.MAX_VALUE;

		this.con = con;
		SQL = sql;
		params = Collections.EMPTY_LIST;
		timeout = -1;
		maxrows = Integer.MAX_VALUE;

	}

	public RowId getRowId(final int columnIndex) throws SQLException {
		return null;
	}

	public int getFetchSize() throws SQLException {
		return rs.getFetchSize();
	}

	public int getConcurrency() throws SQLException {
		return rs.getConcurrency();
	}

	public void updateClob(final int columnIndex, final Reader reader,
			final long length) throws SQLException {

	}

	public void updateAsciiStream(final String columnLabel,
			final InputStream stream) throws SQLException {

	}

	public void updateNClob(final String columnLabel, final NClob nClob)
			throws SQLException {

	}

	public int getInt(final int columnIndex) throws SQLException {
		return rs.getInt(columnIndex);
	}

	public boolean previous() throws SQLException {
		return rs.previous();
	}

	public boolean rowDeleted() throws SQLException {
		return rs.rowDeleted();
	}

	/**
	 * Fields are restored first, because openResultSet needs con, SQL, params and the limits. The
	 * cursor is then reopened at the saved page, so reading starts again at the top of that page
	 * even if some of its rows were read before serialization.
	 */
	private void readObject(final ObjectInputStream in) throws IOException,
			ClassNotFoundException, Exception {
		in.defaultReadObject();
		openResultSet(offset);
	}

	public Time getTime(final String columnLabel, final Calendar calendar)
			throws SQLException {
		return rs.getTime(columnLabel, calendar);
	}

	public float getFloat(final String columnLabel) throws SQLException {
		return rs.getFloat(columnLabel);
	}

	public void afterLast() throws SQLException {
		rs.afterLast();

	}

	public int getFetchDirection() throws SQLException {
		return rs.getFetchDirection();
	}

	public void updateDate(final String columnLabel, final Date date)
			throws SQLException {
		rs.updateDate(columnLabel, date);

	}

	public void updateBlob(final int columnIndex, final InputStream stream,
			final long length) throws SQLException {

	}

	public boolean first() throws SQLException {
		return rs.first();
	}

	public float getFloat(final int columnIndex) throws SQLException {
		return rs.getFloat(columnIndex);
	}

	// cancels the running query once the timeout has elapsed
	private class PagedResultSetTask extends TimerTask {
		@Override
		public void run() {
			// Runs on the Timer thread, so a failure to cancel is logged rather than thrown; st is
			// read when the task fires, which is the statement prepared by the openResultSet call
			// that scheduled it.
			try {
				st.cancel();
			}
			catch (final Exception e) {
				logger.error("", "", e);
			}
		}
	}

	/**
	 * Should be set before paging starts, since next() and nextPage() read it at each call to
	 * choose between reusing the cursor and reopening it.
	 */
	public void setOpenCursorOnNewPage(final boolean open) {
		openCursorOnNewPage = open;

	}

	public void updateSQLXML(final String columnLabel, final SQLXML xmlObject)
			throws SQLException {

	}

	public void updateObject(final String columnLabel, final Object value,
			final int scale) throws SQLException {
		rs.updateObject(columnLabel, value, scale);

	}

	public void updateNClob(final int columnIndex, final Reader reader)
			throws SQLException {

	}

	public void updateNString(final int columnIndex, final String value)
			throws SQLException {

	}

	public void cancelRowUpdates() throws SQLException {
		rs.cancelRowUpdates();

	}

	public void updateClob(final String columnLabel, final Clob clob)
			throws SQLException {
		rs.updateClob(columnLabel, clob);

	}

	/**
	 * Fetches the value untyped and then applies Class.cast, so no driver-side conversion takes
	 * place: a value of another class throws ClassCastException, and null passes through.
	 */
	public <T> T getObject(final int columnIndex, final Class<T> type) throws SQLException {
		return type.cast(getObject(columnIndex));
	}

	public <T> T getObject(final String columnLabel, final Class<T> type) throws SQLException {
		return type.cast(getObject(columnLabel));
	}

}
