/*
 * Gives a scrollable, updatable ResultSet over a query whose rows arrive in pages from a
 * PagedResultSet. Each page is copied into a CachedRowSetImpl2 and appended to cache, with rs
 * pointing at the current page and page holding its index. next, previous, absolute, first and
 * last move across pages, fetching further pages on demand, and turn page-local row numbers into
 * global ones. Updates go to the current page's row while old records values before their first
 * change and savepoint snapshots the row for cancelRowUpdates. One of the open methods must run
 * before any navigation or column access.
 */
package wfr.database;


import java.io.InputStream;
import java.io.Reader;
import java.io.Serializable;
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
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.sql.rowset.serial.SerialBlob;

import unnamed.a;

import wfr.com.WFRMetaData;
import wfr.util.Logger;

public class WFRResultSet implements ResultSet, Serializable {
   private static final long serialVersionUID = -8421101952607299374L;
   private static Logger logger = Logger.getLogger(WFRResultSet.class);
   /**
    * Handed to PagedResultSet; when it reports pooled, the constructor turns openCursorOnNewPage
    * on.
    */
   protected DBConnection con;
   /**
    * Set by next(boolean) once src has no further page; isAfterLast and isLast report true only
    * after that.
    */
   protected boolean end;
   /**
    * Bind values passed to the PagedResultSet built by open().
    */
   protected List<Object> params;
   /**
    * Set by moveToInsertRow and cleared by moveToCurrentRow.
    */
   protected boolean ins = false;
   /**
    * Global row number taken by moveToInsertRow; -1 until the first insert, 0 if no row was
    * current then.
    */
   protected int lastBeforeInsert = -1;
   public boolean openCursorOnNewPage = false;
   /**
    * Column name to value held before its first change in the current row; a case-insensitive
    * TreeMap built in open, so "ID" and "id" share one entry.
    */
   protected Map<String, Object> old;
   protected int maxrows;
   /**
    * Passed unchanged, with timeout and maxrows, to the PagedResultSet constructor in open().
    */
   protected int size;
   /**
    * Key columns whose real field names getPrimaryKeysSQL writes into the rebuilt statement.
    */
   protected List<WFRMetaData> primaryKeys;
   public int maxPages = 0;
   /**
    * Guards moveToInsertRow and moveToCurrentRow so each acts once per insert; deleteRow also
    * clears it.
    */
   protected boolean insert = false;
   protected String originalSQL;
   protected int timeout;
   protected int page = 0;
   /**
    * One slot per column, filled by storeRow from the current row; restoreRow writes it back and
    * checkChanged compares against it.
    */
   protected Object[] savepoint;
   /**
    * Page source; next(boolean) asks it for further pages and close releases it.
    */
   protected PagedResultSet src;
   /**
    * Cached copy of the page the cursor is on; always one of the entries in cache.
    */
   protected CachedRowSetImpl2 rs;
   protected String SQL;
   /**
    * Pages fetched so far in fetch order, so the list index equals the page number used by page
    * and goToPage.
    */
   protected List<CachedRowSetImpl2> cache;

   public Date getDate(String arg0, Calendar arg1) throws SQLException {
      return this.rs.getDate(arg0, arg1);
   }

   /**
    * BLOB and CLOB columns are read whole: a BLOB returns all its bytes, a CLOB returns its text
    * encoded with the platform default charset, and a null LOB returns null. Other types go
    * straight to the cached row.
    */
   public byte[] getBytes(int col) throws SQLException {
      int cType;
      if((cType = this.rs.getMetaData().getColumnType(col)) == Types.BLOB) {
         Blob b;
         return (b = this.rs.getBlob(col)) == null?null:b.getBytes(1L, (int)b.length());
      } else if(cType == Types.CLOB) {
         Clob b;
         return (b = this.rs.getClob(col)) == null?null:b.getSubString(1L, (int)b.length()).getBytes();
      } else {
         return this.rs.getBytes(col);
      }
   }

   public String getSQL() {
      return this.SQL;
   }

   public boolean hasOldValue(String column) {
      return this.old.containsKey(column);
   }

   /**
    * Deletes the current row only from the cached pages. If the current page holds just this row
    * and other pages exist, the whole page is dropped from cache and closed instead of deleting
    * the row; otherwise the row is deleted and the cursor steps to a neighbouring row. Both ways
    * end with a fresh snapshot and insert mode cleared.
    */
   public void deleteRow() throws SQLException {
      this.old.clear();
      // Example: pages of sizes 3, 1, 2 with the cursor on the middle page's only row; the cursor
      // moves to the last row of page 0 and page drops from 1 to 0 before the middle page is
      // removed.
      if(this.rs.size() == 1 && this.cache.size() > 1) {
         ResultSet removed = this.rs;
         // When the dropped page is the first, page stays 0, because removing index 0 shifts the
         // former page 1 into that slot.
         if(this.cache.get(0).equals(this.rs)) {
            this.rs = this.cache.get(1);
            this.rs.first();
         } else {
            this.rs = this.cache.get(this.page() - 1);
            this.rs.last();
            --this.page;
         }

         this.cache.remove(removed);
         removed.close();
      } else {
         this.rs.deleteRow();
         // Stepping back after the delete keeps the cursor on an existing row; landing after the
         // last row steps back again, and landing before the first row steps forward or, on a
         // later page, moves to the last row of the previous page.
         this.rs.previous();

         try {
            if(this.rs.isAfterLast()) {
               this.rs.previous();
            } else if(this.rs.isBeforeFirst()) {
               this.rs.next();
               if(this.page > 0) {
                  this.rs = this.cache.get(this.page() - 1);
                  this.rs.last();
                  --this.page;
               }
            }
         } catch (Exception e) {
            ;
         }
      }

      this.storeRow();
      this.insert = false;
   }

   public Timestamp getTimestamp(int arg0) throws SQLException {
      return this.rs.getTimestamp(arg0);
   }

   public void updateBlob(String arg0, InputStream arg1) throws SQLException {
   }

   public RowId getRowId(int arg0) throws SQLException {
      return null;
   }

   public void updateRowId(String arg0, RowId arg1) throws SQLException {
   }

   public Object getObject(String arg0, Map<String, Class<?>> arg1) throws SQLException {
      return this.rs.getObject(arg0, arg1);
   }

   /**
    * updateDataObject has to run before the cached row changes, because it compares the new value
    * with the value still stored; the reverse order would compare the new value with itself and
    * record nothing in old.
    */
   public void updateDate(String arg0, Date arg1) throws SQLException {
      this.updateDataObject(arg0, arg1);
      this.rs.updateDate(arg0, arg1);
   }

   public Blob getBlob(String columnLabel) throws SQLException {
      return this.rs.getBlob(columnLabel);
   }

   public String getOldString(String column) {
      return this.getOldString(column, a.a(""));
   }

   /**
    * Reports the cached row's own update flag; this differs from changed(String), which only
    * reports columns recorded in old.
    */
   public boolean columnUpdated(String columnLabel) throws SQLException {
      return this.rs.columnUpdated(columnLabel);
   }

   public SQLWarning getWarnings() throws SQLException {
      return this.rs.getWarnings();
   }

   public void updateInt(int arg0, int arg1) throws SQLException {
      this.updateDataObject(arg0, Integer.valueOf(arg1));
      this.rs.updateInt(arg0, arg1);
   }

   public void updateAsciiStream(String columnLabel, InputStream x, int length) throws SQLException {
      this.rs.updateAsciiStream(columnLabel, x, length);
   }

   public void updateNClob(int arg0, Reader arg1) throws SQLException {
   }

   public void setMaxPages(int maxPages) {
      this.maxPages = maxPages;
   }

   public void updateNClob(int columnIndex, NClob nClob) throws SQLException {
   }

   /**
    * True once the column has a recorded earlier value, that is, after an update that changed it
    * since the last navigation, updateRow or cancelRowUpdates.
    */
   public boolean changed(String columnName) {
      return this.old.containsKey(columnName);
   }

   public Ref getRef(String columnLabel) throws SQLException {
      return this.rs.getRef(columnLabel);
   }

   public boolean columnUpdated(int columnIndex) throws SQLException {
      return this.rs.columnUpdated(columnIndex);
   }

   public Reader getNCharacterStream(String arg0) throws SQLException {
      return null;
   }

   public void updateBlob(int arg0, InputStream arg1) throws SQLException {
   }

   public void updateBigDecimal(int arg0, BigDecimal arg1) throws SQLException {
      this.updateDataObject(arg0, arg1);
      this.rs.updateBigDecimal(arg0, arg1);
   }

   public void updateObject(int arg0, Object obj, int arg1) throws SQLException {
      this.updateDataObject(arg0, obj);
      this.rs.updateObject(arg0, obj, arg1);
   }

   public void updateClob(String arg0, Clob arg1) throws SQLException {
      this.rs.updateClob(arg0, arg1);
   }

   public void updateClob(String arg0, Reader arg1, long arg2) throws SQLException {
   }

   public void updateBinaryStream(int arg0, InputStream arg1, long arg2) throws SQLException {
   }

   public Date getDate(String arg0) throws SQLException {
      return this.rs.getDate(arg0);
   }

   public void updateBoolean(int arg0, boolean arg1) throws SQLException {
      this.updateDataObject(arg0, Boolean.valueOf(arg1));
      this.rs.updateBoolean(arg0, arg1);
   }

   public Array getArray(int columnIndex) throws SQLException {
      return this.rs.getArray(columnIndex);
   }

   public long getLong(String arg0) throws SQLException {
      return this.rs.getLong(arg0);
   }

   public void updateBinaryStream(int arg0, InputStream arg1) throws SQLException {
   }

   public long getLong(int arg0) throws SQLException {
      return this.rs.getLong(arg0);
   }

   public void updateNull(int arg0) throws SQLException {
      // The null is cast only to make the call type-check; the int-keyed updateDataObject runs, so
      // a non-null current value is recorded as changed.
      this.updateDataObject(arg0, (String)null);
      this.rs.updateNull(arg0);
   }

   public void updateFloat(int arg0, float arg1) throws SQLException {
      this.updateDataObject(arg0, Float.valueOf(arg1));
      this.rs.updateFloat(arg0, arg1);
   }

   public boolean isOpenCursorOnNewPage() {
      return this.openCursorOnNewPage;
   }

   public boolean rowInserted() throws SQLException {
      return this.rs.rowInserted();
   }

   /**
    * Resolves the label to an index so BLOB columns get the same SerialBlob handling as
    * updateBytes(int, byte[]).
    */
   public void updateBytes(String arg0, byte[] arg1) throws SQLException {
      this.updateBytes(this.rs.findColumn(arg0), arg1);
   }

   /**
    * Runs the query through a new PagedResultSet, copies its first page into the cache as page 0
    * and sizes savepoint to the column count. maxPages and openCursorOnNewPage must be set before
    * this call to reach the new source, apart from later setOpenCursorOnNewPage calls, which are
    * forwarded.
    */
   public void open() throws Exception {
      this.cache = new ArrayList();
      this.old = new TreeMap(String.CASE_INSENSITIVE_ORDER);
      this.src = new PagedResultSet(this.SQL, this.params, this.con, this.size, this.timeout, this.maxrows);
      this.src.setMaxPages(this.maxPages);
      this.src.setOpenCursorOnNewPage(this.openCursorOnNewPage);
      this.src.open();
      this.rs = new CachedRowSetImpl2();
      this.rs.populate(this.src);
      this.cache.add(this.rs);
      this.end = false;
      this.savepoint = new Object[this.rs.getMetaData().getColumnCount()];
   }

   public Object getObject(String arg0) throws SQLException {
      return this.rs.getObject(arg0);
   }

   public void updateBlob(int arg0, Blob arg1) throws SQLException {
      this.rs.updateBlob(arg0, arg1);
   }

   public void updateDouble(int arg0, double arg1) throws SQLException {
      this.updateDataObject(arg0, Double.valueOf(arg1));
      this.rs.updateDouble(arg0, arg1);
   }

   public int getConcurrency() throws SQLException {
      return this.rs.getConcurrency();
   }

   public void updateCharacterStream(String arg0, Reader arg1, int arg2) throws SQLException {
      this.rs.updateCharacterStream(arg0, arg1, arg2);
   }

   public Object getObject(int arg0, Map<String, Class<?>> arg1) throws SQLException {
      return this.rs.getObject(arg0, arg1);
   }

   public void refreshRow() throws SQLException {
      this.rs.refreshRow();
   }

   public Statement getStatement() throws SQLException {
      return this.rs.getStatement();
   }

   public void updateBlob(String arg0, InputStream arg1, long arg2) throws SQLException {
   }

   public void insertRow() throws SQLException {
      this.rs.insertRow();
   }

   public void updateAsciiStream(String arg0, InputStream arg1, long arg2) throws SQLException {
   }

   public int page() {
      return this.page;
   }

   public void updateObject(int arg0, Object obj) throws SQLException {
      // A java.util.Date whose class name lacks the prefix returned by a.a is rewrapped as
      // java.sql.Date with the same millisecond value before it is stored.
      if(obj != null && obj instanceof java.util.Date && !obj.getClass().getName().startsWith(a.a(""))) {
         obj = new Date(((java.util.Date)obj).getTime());
      }

      this.updateDataObject(arg0, obj);
      this.rs.updateObject(arg0, obj);
   }

   private BigDecimal getBigDecimal(Object value) {
      // Non-BigDecimal values are parsed from their text; objectEquals calls this only with Number
      // values, so Integer 5 becomes BigDecimal 5.
      return value instanceof BigDecimal?(BigDecimal)value:new BigDecimal(value.toString());
   }

   public int getInt(String columnLabel) throws SQLException {
      return this.rs.getInt(columnLabel);
   }

   public void updateBinaryStream(int arg0, InputStream arg1, int arg2) throws SQLException {
      this.rs.updateBinaryStream(arg0, arg1, arg2);
   }

   public void updateNull(String columnLabel) throws SQLException {
      this.updateDataObject(columnLabel, (Object)null);
      this.rs.updateNull(columnLabel);
   }

   public void updateAsciiStream(int arg0, InputStream arg1, int arg2) throws SQLException {
      this.rs.updateAsciiStream(arg0, arg1, arg2);
   }

   public void updateShort(int arg0, short arg1) throws SQLException {
      this.updateDataObject(arg0, Short.valueOf(arg1));
      this.rs.updateShort(arg0, arg1);
   }

   /**
    * Switches rs to an already fetched page without moving that page's cursor; returns false and
    * leaves rs unchanged when the page has not been fetched yet.
    */
   private boolean goToPage(int page) {
      if(page <= this.cache.size() - 1) {
         this.rs = this.cache.get(page);
         this.page = page;
         return true;
      } else {
         return false;
      }
   }

   public boolean getBoolean(int columnIndex) throws SQLException {
      return this.rs.getBoolean(columnIndex);
   }

   public Array getArray(String columnLabel) throws SQLException {
      return this.rs.getArray(columnLabel);
   }

   public void updateClob(String arg0, Reader arg1) throws SQLException {
   }

   public void updateTimestamp(String arg0, Timestamp arg1) throws SQLException {
      this.updateDataObject(arg0, arg1);
      this.rs.updateTimestamp(arg0, arg1);
   }

   public void updateString(int arg0, String arg1) throws SQLException {
      this.updateDataObject(arg0, arg1);
      this.rs.updateString(arg0, arg1);
   }

   public BigDecimal getBigDecimal(int arg0, int arg1) throws SQLException {
      return null;
   }

   public boolean isClosed() throws SQLException {
      return false;
   }

   public Reader getCharacterStream(int arg0) throws SQLException {
      return this.rs.getCharacterStream(arg0);
   }

   public InputStream getAsciiStream(int columnIndex) throws SQLException {
      return this.rs.getAsciiStream(columnIndex);
   }

   /**
    * Records the global row, clears old, moves the cached page to its insert row and sets every
    * column to null, then snapshots those nulls so cancelRowUpdates resets the new row to nulls. A
    * second call before moveToCurrentRow does nothing.
    */
   public void moveToInsertRow() throws SQLException {
      if(!this.insert) {
         this.insert = true;
         this.lastBeforeInsert = this.getRow();
         this.ins = true;
         this.old.clear();
         this.rs.moveToInsertRow();

         for(int i = 1; i <= this.rs.getMetaData().getColumnCount(); ++i) {
            // These writes go straight to rs, so old stays empty for the new row.
            this.rs.updateNull(i);
         }

         this.storeRow();
      }

   }

   public Time getTime(int columnIndex, Calendar cal) throws SQLException {
      return this.rs.getTime(columnIndex, cal);
   }

   public void updateLong(int arg0, long arg1) throws SQLException {
      this.updateDataObject(arg0, Long.valueOf(arg1));
      this.rs.updateLong(arg0, arg1);
   }

   public double getDouble(int columnIndex) throws SQLException {
      return this.rs.getDouble(columnIndex);
   }

   public BigDecimal getBigDecimal(String columnLabel) throws SQLException {
      return this.rs.getBigDecimal(columnLabel);
   }

   public void updateBinaryStream(String arg0, InputStream arg1) throws SQLException {
   }

   public float getFloat(String columnLabel) throws SQLException {
      return this.rs.getFloat(columnLabel);
   }

   public void updateObject(String columnLabel, Object obj) throws SQLException {
      if(obj != null && obj instanceof java.util.Date && !obj.getClass().getName().startsWith(a.a(""))) {
         obj = new Date(((java.util.Date)obj).getTime());
      }

      this.updateDataObject(columnLabel, obj);
      this.rs.updateObject(columnLabel, obj);
   }

   public void setFetchDirection(int direction) throws SQLException {
      this.rs.setFetchDirection(direction);
   }

   public void updateDate(int arg0, Date x) throws SQLException {
      this.updateDataObject(arg0, x);
      this.rs.updateDate(arg0, x);
   }

   public BigDecimal getBigDecimal(String arg0, int arg1) throws SQLException {
      return null;
   }

   public void updateNClob(String arg0, Reader arg1, long arg2) throws SQLException {
   }

   public Object getOldObject(String column) {
      return this.old.get(column);
   }

   /**
    * BLOB columns take the bytes wrapped in a SerialBlob and a null array becomes a SQL NULL;
    * other columns take the bytes directly. The earlier value is recorded first, as in the other
    * typed updates.
    */
   public void updateBytes(int columnIndex, byte[] x) throws SQLException {
      this.updateDataObject(columnIndex, x);
      if(this.rs.getMetaData().getColumnType(columnIndex) == Types.BLOB) {
         if(x == null) {
            this.rs.updateNull(columnIndex);
         } else {
            this.rs.updateBlob(columnIndex, new SerialBlob(x));
         }
      } else {
         this.rs.updateBytes(columnIndex, x);
      }

   }

   public void updateString(String column, String str) throws SQLException {
      this.updateDataObject(column, str);
      this.rs.updateString(column, str);
   }

   public void updateTime(String column, Time t) throws SQLException {
      this.updateDataObject(column, t);
      this.rs.updateTime(column, t);
   }

   public Clob getClob(int columnIndex) throws SQLException {
      return this.rs.getClob(columnIndex);
   }

   public short getShort(String columnLabel) throws SQLException {
      return this.rs.getShort(columnLabel);
   }

   public void updateAsciiStream(String arg0, InputStream arg1) throws SQLException {
   }

   public void updateNCharacterStream(String arg0, Reader arg1, long arg2) throws SQLException {
   }

   /**
    * Compares a value with the snapshot from the last storeRow rather than with old: true when
    * exactly one side is null, or both are non-null and objectEquals says they differ. Example:
    * snapshot Integer 10 against BigDecimal 10.00 gives false.
    */
   public boolean checkChanged(String column, Object value) throws SQLException {
      Object o;
      return (o = this.savepoint[this.rs.findColumn(column) - 1]) != null && value == null || o == null && value != null || o != null && value != null && !this.objectEquals(o, value);
   }

   public void updateCharacterStream(String arg0, Reader arg1) throws SQLException {
   }

   /**
    * Moves to the 1-based global row n. Already on row n returns true without a new snapshot, and
    * n of 0 or less leaves the cursor before the first row and returns false.
    */
   public boolean absolute(int n) throws SQLException {
      if(this.getRow() == n) {
         return true;
      } else if(n <= 0) {
         this.beforeFirst();
         return false;
      } else {
         int count = 0;
         int pageCount = 0;
         int pageposition = 0;
         boolean pageFound = false;
         int i = 0;

         // Adds page sizes until the running total reaches n; pageCount then names the page
         // holding row n and pageposition is that page's size.
         for(int size = this.cache.size(); i < size; ++i) {
            count += this.cache.get(i).size();
            if(count >= n) {
               pageFound = true;
               pageposition = this.cache.get(i).size();
               break;
            }

            ++pageCount;
         }

         boolean found;
         if(!pageFound) {
            // Row n lies past the fetched pages, so the cursor walks forward n rows from the
            // start, fetching pages as it goes, and snapshots only at the end.
            this.beforeFirst();

            for(i = 1; i <= n; ++i) {
               if(!this.next(false)) {
                  return false;
               }
            }

            this.storeRow();
            return true;
         } else {
            // Example: pages of 3 and 3 rows with n = 5 stop at page 1 with count 6 and
            // pageposition 3, so c = 3 - (6 - 5) = 2, the second row of page 1.
            int c = pageposition - (count - n);
            this.goToPage(pageCount);
            // Leaves any insert row on the target page before positioning by page-local number.
            this.rs.moveToCurrentRow();
            this.rs.first();
            if(found = this.rs.absolute(c)) {
               this.storeRow();
            }

            return found;
         }
      }
   }

   public boolean changed() {
      // True when any column holds a recorded earlier value for the current row.
      return !this.old.isEmpty();
   }

   public Date getDate(int columnIndex, Calendar cal) throws SQLException {
      return this.rs.getDate(columnIndex, cal);
   }

   /**
    * Returns an empty string when the column has no recorded value or recorded null. Only
    * java.sql.Date values are formatted with the pattern; a Timestamp is not a java.sql.Date and
    * falls through to toString.
    */
   public String getOldString(String column, String format) {
      Object o;
      if((o = this.old.get(column)) == null) {
         return "";
      } else if(o instanceof Date) {
         SimpleDateFormat df = new SimpleDateFormat(format);
         return df.format(new java.util.Date(((Date)o).getTime()));
      } else {
         return o.toString();
      }
   }

   /**
    * Always restarts from page 0, so a cursor on a later page comes back to the overall first row;
    * the snapshot is taken only when a row exists.
    */
   public boolean first() throws SQLException {
      this.old.clear();
      this.goToPage(0);
      this.rs.beforeFirst();
      boolean b;
      if(b = this.rs.next()) {
         this.storeRow();
      }

      return b;
   }

   public void updateRef(int columnIndex, Ref x) throws SQLException {
      this.rs.updateRef(columnIndex, x);
   }

   public void updateCharacterStream(String arg0, Reader arg1, long arg2) throws SQLException {
   }

   public void setFetchSize(int rows) throws SQLException {
      this.rs.setFetchSize(rows);
   }

   public void updateTime(int arg0, Time arg1) throws SQLException {
      this.updateDataObject(arg0, arg1);
      this.rs.updateTime(arg0, arg1);
   }

   public Object getObject(int columnIndex) throws SQLException {
      return this.rs.getObject(columnIndex);
   }

   public void updateClob(int columnIndex, Clob x) throws SQLException {
      this.rs.updateClob(columnIndex, x);
   }

   public void updateRowId(int arg0, RowId arg1) throws SQLException {
   }

   public void updateBigDecimal(String arg0, BigDecimal arg1) throws SQLException {
      this.updateDataObject(arg0, arg1);
      this.rs.updateBigDecimal(arg0, arg1);
   }

   public void updateSQLXML(int arg0, SQLXML arg1) throws SQLException {
   }

   /**
    * Advances one row across page boundaries; trigger decides whether the new row is snapshotted,
    * and absolute and last pass false to skip snapshots while walking.
    */
   private boolean next(boolean trigger) throws SQLException {
      this.old.clear();
      boolean b = false;

      try {
         // An empty page is not asked to move; an exception while moving counts as no row.
         if(this.rs.size() != 0) {
            b = this.rs.next();
         }
      } catch (Exception e) {
         ;
      }

      if(!b) {
         // On the last fetched page the next page comes from src; a non-empty page is appended and
         // becomes current, while an empty one is closed and returns false without setting end.
         if(this.page() == this.cache.size() - 1) {
            if(this.src.nextPage()) {
               CachedRowSetImpl2 temprs;
               (temprs = new CachedRowSetImpl2()).populate(this.src);
               if(temprs.size() != 0) {
                  this.cache.add(temprs);
                  this.rs = temprs;
                  b = this.rs.next();
                  ++this.page;
               } else {
                  temprs.close();
                  b = false;
               }
            } else {
               // src has no more pages, so end is set and isAfterLast and isLast can answer true.
               this.end = true;
            }
         } else if(this.goToPage(this.page() + 1)) {
            if(this.rs.size() != 0) {
               this.rs.beforeFirst();
               b = this.rs.next();
            } else {
               b = this.next();
            }
         } else {
            b = false;
         }
      }

      if(b && trigger) {
         this.storeRow();
      }

      return b;
   }

   /**
    * Rebuilds SQL with the primary-key fields taking the place of the text between the first and
    * third captured groups; flag 34 is Pattern.CASE_INSENSITIVE together with Pattern.DOTALL.
    * Returns an empty string when the pattern does not match.
    */
   protected String getPrimaryKeysSQL() {
      Pattern pt = Pattern.compile(a.a(""), 34);
      Matcher mt = pt.matcher(this.SQL.trim());
      StringBuffer tmp_sql = new StringBuffer();
      int j;
      if(mt.find()) {
         tmp_sql.append(mt.group(1));

         // The key fields are written in list order with a separator between them and none after
         // the last.
         for(j = 0; j < this.primaryKeys.size(); ++j) {
            WFRMetaData wfr = this.primaryKeys.get(j);
            tmp_sql.append(wfr.getRealField());
            if(j != this.primaryKeys.size() - 1) {
               tmp_sql.append(a.a(""));
            }
         }

         tmp_sql.append(a.a(""));
         tmp_sql.append(mt.group(3));
      }

      return tmp_sql.toString();
   }

   public void updateNClob(String arg0, Reader arg1) throws SQLException {
   }

   // Keeps the column's value from before its first change in the current row.
   private void updateDataObject(int columnIndex, Object obj) throws SQLException {
      // Keys the entry by the metadata column name, while the label-based overload uses the label
      // as passed. Equal values per objectEquals record nothing, so " abc" replaced by "abc"
      // leaves old unchanged, and a second change keeps the first recorded value.
      if((this.rs.getObject(columnIndex) != null && obj == null || this.rs.getObject(columnIndex) == null && obj != null || this.rs.getObject(columnIndex) != null && obj != null && !this.objectEquals(this.rs.getObject(columnIndex), obj)) && !this.old.containsKey(this.getMetaData().getColumnName(columnIndex))) {
         this.old.put(this.getMetaData().getColumnName(columnIndex), this.rs.getObject(columnIndex));
      }

   }

   public short getShort(int columnIndex) throws SQLException {
      return this.rs.getShort(columnIndex);
   }

   public int getInt(int columnIndex) throws SQLException {
      return this.rs.getInt(columnIndex);
   }

   /**
    * Clears old and, when the cursor is on a row of a non-empty page, writes the snapshot back.
    * restoreRow writes to rs directly, so no new entries reach old.
    */
   public void cancelRowUpdates() throws SQLException {
      this.old.clear();
      if(!this.isBeforeFirst() && !this.isAfterLast() && this.rs.size() > 0) {
         this.restoreRow();
      }

   }

   public String getCursorName() throws SQLException {
      return this.rs.getCursorName();
   }

   /**
    * Moving by an offset is not supported; this always throws.
    */
   public boolean relative(int arg0) throws SQLException {
      throw new SQLException(a.a(""));
   }

   public int getRowBeforeInsert() {
      return this.lastBeforeInsert;
   }

   public void updateArray(int columnIndex, Array x) throws SQLException {
      this.rs.updateArray(columnIndex, x);
   }

   public void updateNCharacterStream(int arg0, Reader arg1, long arg2) throws SQLException {
   }

   public URL getURL(String columnLabel) throws SQLException {
      return this.rs.getURL(columnLabel);
   }

   public void updateCharacterStream(int arg0, Reader arg1, long arg2) throws SQLException {
   }

   public boolean getBoolean(String columnLabel) throws SQLException {
      return this.rs.getBoolean(columnLabel);
   }

   /**
    * last() first loads every remaining page, so after-last is set on the final page; with no rows
    * last() returns false and the cursor is left where last() put it.
    */
   public void afterLast() throws SQLException {
      if(this.last()) {
         this.rs.afterLast();
      }

   }

   public byte getByte(int columnIndex) throws SQLException {
      return this.rs.getByte(columnIndex);
   }

   public boolean isFirst() throws SQLException {
      // Only the first row of page 0 counts; the first row of a later page is not the overall
      // first row.
      return this.page() == 0 && this.rs.isFirst();
   }

   public String getNString(int arg0) throws SQLException {
      return null;
   }

   public boolean wasNull() throws SQLException {
      return this.rs.wasNull();
   }

   public void updateBinaryStream(String arg0, InputStream arg1, long arg2) throws SQLException {
   }

   public SQLXML getSQLXML(int arg0) throws SQLException {
      return null;
   }

   public void updateNClob(int arg0, Reader arg1, long arg2) throws SQLException {
   }

   public Reader getNCharacterStream(int arg0) throws SQLException {
      return null;
   }

   public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException {
      return this.rs.getTimestamp(columnIndex, cal);
   }

   public double getDouble(String columnLabel) throws SQLException {
      return this.rs.getDouble(columnLabel);
   }

   /**
    * Leaves insert mode and snapshots the row returned to; outside insert mode it does nothing.
    */
   public void moveToCurrentRow() throws SQLException {
      if(this.insert) {
         this.ins = false;
         this.old.clear();
         this.rs.moveToCurrentRow();
         this.storeRow();
         this.insert = false;
      }

   }

   public void updateByte(String arg0, byte arg1) throws SQLException {
      this.updateDataObject(arg0, Byte.valueOf(arg1));
      this.rs.updateByte(arg0, arg1);
   }

   public Timestamp getTimestamp(String columnLabel) throws SQLException {
      return this.rs.getTimestamp(columnLabel);
   }

   /**
    * Goes back to page 0 without clearing old or taking a snapshot.
    */
   public void beforeFirst() throws SQLException {
      this.goToPage(0);
      this.rs.beforeFirst();
   }

   public boolean rowUpdated() throws SQLException {
      return this.rs.rowUpdated();
   }

   public Date getDate(int columnIndex) throws SQLException {
      return this.rs.getDate(columnIndex);
   }

   public void updateSQLXML(String arg0, SQLXML arg1) throws SQLException {
   }

   public void updateLong(String arg0, long arg1) throws SQLException {
      this.updateDataObject(arg0, Long.valueOf(arg1));
      this.rs.updateLong(arg0, arg1);
   }

   public Reader getCharacterStream(String arg0) throws SQLException {
      return this.rs.getCharacterStream(arg0);
   }

   private void updateDataObject(String column, Object obj) throws SQLException {
      // Keys the entry by the label as given; old ignores case, so a later change through the same
      // name in other case does not add a second entry.
      if((this.rs.getObject(column) != null && obj == null || this.rs.getObject(column) == null && obj != null || this.rs.getObject(column) != null && obj != null && !this.objectEquals(this.rs.getObject(column), obj)) && !this.old.containsKey(column)) {
         this.old.put(column, this.rs.getObject(column));
      }

   }

   /**
    * Makes the current values the new baseline: old is emptied and the snapshot retaken, so a
    * later cancelRowUpdates restores the updated values.
    */
   public void updateRow() throws SQLException {
      this.old.clear();
      this.storeRow();
   }

   public Time getTime(String columnLabel, Calendar cal) throws SQLException {
      return this.rs.getTime(columnLabel, cal);
   }

   public void updateNString(int arg0, String arg1) throws SQLException {
   }

   public String getString(String columnLabel) throws SQLException {
      return this.rs.getString(columnLabel);
   }

   public NClob getNClob(int arg0) throws SQLException {
      return null;
   }

   public Time getTime(int columnIndex) throws SQLException {
      return this.rs.getTime(columnIndex);
   }

   public NClob getNClob(String arg0) throws SQLException {
      return null;
   }

   public void updateBinaryStream(String arg0, InputStream arg1, int arg2) throws SQLException {
      this.rs.updateBinaryStream(arg0, arg1, arg2);
   }

   public Timestamp getTimestamp(String columnLabel, Calendar cal) throws SQLException {
      return this.rs.getTimestamp(columnLabel, cal);
   }

   public void updateBoolean(String arg0, boolean arg1) throws SQLException {
      this.updateDataObject(arg0, Boolean.valueOf(arg1));
      this.rs.updateBoolean(arg0, arg1);
   }

   public void updateDouble(String arg0, double arg1) throws SQLException {
      this.updateDataObject(arg0, Double.valueOf(arg1));
      this.rs.updateDouble(arg0, arg1);
   }

   public void updateBlob(String arg0, Blob arg1) throws SQLException {
      this.rs.updateBlob(arg0, arg1);
   }

   public void updateClob(int arg0, Reader arg1, long arg2) throws SQLException {
   }

   public boolean isAfterLast() throws SQLException {
      // Requires end, so before src is known to be exhausted an after-last cursor on the last
      // fetched page still reports false.
      return this.end && this.page() == this.cache.size() - 1 && this.rs.isAfterLast();
   }

   public RowId getRowId(String arg0) throws SQLException {
      return null;
   }

   public Ref getRef(int columnIndex) throws SQLException {
      return this.rs.getRef(columnIndex);
   }

   public boolean rowDeleted() throws SQLException {
      return this.rs.rowDeleted();
   }

   public void updateObject(String column, Object obj, int scale) throws SQLException {
      this.updateDataObject(column, obj);
      this.rs.updateObject(column, obj, scale);
   }

   public void updateShort(String arg0, short arg1) throws SQLException {
      this.updateDataObject(arg0, Short.valueOf(arg1));
      this.rs.updateShort(arg0, arg1);
   }

   public void updateCharacterStream(int arg0, Reader arg1, int arg2) throws SQLException {
      this.rs.updateCharacterStream(arg0, arg1, arg2);
   }

   /**
    * Only stores the settings; nothing is queried until open is called. A pooled connection turns
    * openCursorOnNewPage on, and since src is still null the setter only stores the field.
    */
   public WFRResultSet(String sql, List<Object> params, DBConnection con, int size, int timeout, int maxrows, List<WFRMetaData> primaryKeys) throws Exception {
      this.primaryKeys = primaryKeys;
      this.params = params;
      this.size = size;
      this.SQL = sql;
      this.originalSQL = sql;
      this.con = con;
      this.timeout = timeout;
      this.maxrows = maxrows;
      if(con.isPooled()) {
         this.setOpenCursorOnNewPage(true);
      }

   }

   public void updateBlob(int arg0, InputStream arg1, long arg2) throws SQLException {
   }

   public boolean next() throws SQLException {
      return this.next(true);
   }

   public SQLXML getSQLXML(String arg0) throws SQLException {
      return null;
   }

   public byte[] getBytes(String columnLabel) throws SQLException {
      return this.getBytes(this.rs.findColumn(columnLabel));
   }

   public int getFetchDirection() throws SQLException {
      return this.rs.getFetchDirection();
   }

   /**
    * Steps back one row, crossing to earlier pages: after-last goes to the page's last row, a
    * current row moves back, and before-first fails.
    */
   public boolean previous() throws SQLException {
      this.old.clear();
      boolean b = false;
      if(this.rs.isAfterLast()) {
         b = this.rs.last();
      } else if(!this.rs.isBeforeFirst()) {
         b = this.rs.previous();
      } else {
         b = false;
      }

      // On a page past the first, the previous page is positioned after its last row and the call
      // repeats there, so earlier empty pages are skipped the same way.
      if(!b && this.page() != 0) {
         this.goToPage(this.page() - 1);
         this.rs.afterLast();
         b = this.previous();
      }

      if(b) {
         this.storeRow();
      }

      return b;
   }

   public String getNString(String arg0) throws SQLException {
      return null;
   }

   public List<Object> getParams() {
      return this.params;
   }

   public boolean isLast() throws SQLException {
      // Like isAfterLast, this needs end, so the last fetched row is not reported last until src
      // has no further page.
      return this.end && this.page() == this.cache.size() - 1 && this.rs.isLast();
   }

   protected void ignoreInserted(Map<String, Object> jo2) {
      this.src.ignoreInserted(jo2);
   }

   public void updateArray(String columnLabel, Array x) throws SQLException {
      this.rs.updateArray(columnLabel, x);
   }

   public void updateNCharacterStream(int arg0, Reader arg1) throws SQLException {
   }

   public InputStream getAsciiStream(String columnLabel) throws SQLException {
      return this.rs.getAsciiStream(columnLabel);
   }

   public int findColumn(String columnLabel) throws SQLException {
      return this.rs.findColumn(columnLabel);
   }

   /**
    * Global row number: the sizes of the pages before the current one plus the row within it.
    * Example: pages of 3 and 3 rows with the cursor on row 2 of page 1 give 3 + 2 = 5. Returns 0
    * when the cached page has no current row.
    */
   public int getRow() throws SQLException {
      int result = 0;
      if(this.rs.getRow() != 0) {
         int count = 0;

         int size;
         // Pages are matched with equals against rs, which stops the sum at the current page.
         for(size = this.cache.size(); count < size && !this.cache.get(count).equals(this.rs); ++count) {
            result += this.cache.get(count).size();
         }

         result += this.rs.getRow();
      } else {
         result = 0;
      }

      return result;
   }

   private boolean isDate(Object value) {
      return value instanceof java.util.Date;
   }

   public void updateNString(String arg0, String arg1) throws SQLException {
   }

   public URL getURL(int columnIndex) throws SQLException {
      return this.rs.getURL(columnIndex);
   }

   public void updateTimestamp(int arg0, Timestamp arg1) throws SQLException {
      this.updateDataObject(arg0, arg1);
      this.rs.updateTimestamp(arg0, arg1);
   }

   public void updateRef(String columnLabel, Ref x) throws SQLException {
      this.rs.updateRef(columnLabel, x);
   }

   /**
    * Builds the pages from an already open ResultSet instead of running SQL. The source is rewound
    * first, and a failure there, such as with a forward-only result, is ignored. Page limits are
    * lifted and the cursor ends before the first row.
    */
   public void open(ResultSet src) throws Exception {
      try {
         src.beforeFirst();
      } catch (Exception e) {
         ;
      }

      this.cache = new ArrayList();
      this.old = new TreeMap(String.CASE_INSENSITIVE_ORDER);
      // The parameter src shadows the field; the field receives the new PagedResultSet wrapping
      // it.
      this.src = new PagedResultSet(this.SQL, this.con);
      this.src.open(src);
      this.src.setMaxPages(Integer.MAX_VALUE);
      this.src.setOpenCursorOnNewPage(false);
      this.rs = new CachedRowSetImpl2();
      this.rs.populate(this.src);
      this.cache.add(this.rs);
      this.end = false;
      this.savepoint = new Object[this.rs.getMetaData().getColumnCount()];
      this.beforeFirst();
   }

   public int getHoldability() throws SQLException {
      return 0;
   }

   public int getFetchSize() throws SQLException {
      return this.rs.getFetchSize();
   }

   public void updateAsciiStream(int arg0, InputStream arg1, long arg2) throws SQLException {
   }

   public byte getByte(String columnLabel) throws SQLException {
      return this.rs.getByte(columnLabel);
   }

   public void updateInt(String arg0, int arg1) throws SQLException {
      this.updateDataObject(arg0, Integer.valueOf(arg1));
      this.rs.updateInt(arg0, arg1);
   }

   public <T> T unwrap(Class<T> arg0) throws SQLException {
      return null;
   }

   public int getType() throws SQLException {
      return this.rs.getType();
   }

   public DBConnection getConnection() {
      return this.con;
   }

   /**
    * Also forwards the flag to src once open has created it; before that open passes the stored
    * value on.
    */
   public void setOpenCursorOnNewPage(boolean openCursorOnNewPage) {
      this.openCursorOnNewPage = openCursorOnNewPage;
      if(this.src != null) {
         this.src.setOpenCursorOnNewPage(openCursorOnNewPage);
      }

   }

   public int getMaxPages() {
      return this.maxPages;
   }

   public void clearWarnings() throws SQLException {
      this.rs.clearWarnings();
   }

   /**
    * Closes every cached page, then src; an error from src is logged instead of thrown, and the
    * cache is emptied afterwards.
    */
   public void close() throws SQLException {
      this.old.clear();
      int size = this.cache.size();

      for(int i = 0; i < size; ++i) {
         this.cache.get(i).close();
      }

      try {
         this.src.close();
      } catch (Exception e) {
         logger.error("", "", e);
      }

      this.cache.clear();
   }

   public void updateClob(int arg0, Reader arg1) throws SQLException {
   }

   public ResultSetMetaData getMetaData() throws SQLException {
      return this.rs.getMetaData();
   }

   public Clob getClob(String columnLabel) throws SQLException {
      return this.rs.getClob(columnLabel);
   }

   public InputStream getUnicodeStream(int arg0) throws SQLException {
      return null;
   }

   public boolean isBeforeFirst() throws SQLException {
      return this.page() == 0 && this.rs.isBeforeFirst();
   }

   /**
    * Writes the snapshot back by column position straight into rs. The try encloses the whole
    * loop, so an exception on one column leaves that and later columns as they were and is not
    * reported.
    */
   protected void restoreRow() throws SQLException {
      try {
         for(int i = 0; i < this.savepoint.length; ++i) {
            this.rs.updateObject(i + 1, this.savepoint[i]);
         }
      } catch (Exception e) {
         ;
      }

   }

   public InputStream getBinaryStream(String columnLabel) throws SQLException {
      return this.getBinaryStream(this.rs.findColumn(columnLabel));
   }

   public float getFloat(int columnIndex) throws SQLException {
      return this.rs.getFloat(columnIndex);
   }

   public void updateFloat(String columnLabel, float x) throws SQLException {
      this.updateDataObject(columnLabel, Float.valueOf(x));
      this.rs.updateFloat(columnLabel, x);
   }

   public String getString(int columnIndex) throws SQLException {
      return this.rs.getString(columnIndex);
   }

   public InputStream getBinaryStream(int columnIndex) throws SQLException {
      Blob b;
      if(this.rs.getMetaData().getColumnType(columnIndex) == Types.BLOB) {
         // A BLOB column returns null both for a null LOB and for one of length 0.
         return (b = this.rs.getBlob(columnIndex)) == null?null:(b.length() > 0L?b.getBinaryStream():null);
      } else {
         return this.rs.getBinaryStream(columnIndex);
      }
   }

   public Time getTime(String columnLabel) throws SQLException {
      return this.rs.getTime(columnLabel);
   }

   public void updateCharacterStream(int arg0, Reader arg1) throws SQLException {
   }

   public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
      return this.rs.getBigDecimal(columnIndex);
   }

   /**
    * Moves to the overall last row. Unless the cursor is already known to be after the last row,
    * it jumps to the last fetched page and walks forward without snapshots until no row follows,
    * fetching every remaining page; then it lands on the last row of the page it stopped on.
    */
   public boolean last() throws SQLException {
      this.old.clear();
      boolean b;
      WFRResultSet set;
      if(!this.isAfterLast()) {
         set = this;
         this.rs = this.cache.get(this.cache.size() - 1);
         this.rs.last();

         while(set.next(false)) {
            set = this;
         }
      }

      if(b = this.rs.last()) {
         this.storeRow();
      }

      return b;
   }

   public void updateNClob(String arg0, NClob arg1) throws SQLException {
   }

   private boolean isNumeric(Object value) {
      return value instanceof Number;
   }

   public void updateNCharacterStream(String arg0, Reader arg1) throws SQLException {
   }

   public Blob getBlob(int columnIndex) throws SQLException {
      return this.rs.getBlob(columnIndex);
   }

   public boolean isWrapperFor(Class<?> arg0) throws SQLException {
      return false;
   }

   /**
    * Numbers compare through BigDecimal as doubles, so Integer 10 equals BigDecimal 10.00; dates
    * compare by milliseconds, so a java.sql.Date and a Timestamp with the same instant are equal;
    * strings compare after trimming; anything else uses equals. Callers check for null first.
    */
   private boolean objectEquals(Object a, Object b) {
      return this.isNumeric(a) && this.isNumeric(b)?this.getBigDecimal(a).doubleValue() == this.getBigDecimal(b).doubleValue():(this.isDate(a) && this.isDate(b)?((java.util.Date)a).getTime() == ((java.util.Date)b).getTime():(a instanceof String && b instanceof String?a.toString().trim().equals(b.toString().trim()):a.equals(b)));
   }

   /**
    * Copies every column of the current row into savepoint; a column whose read fails keeps the
    * value from the previous snapshot.
    */
   protected void storeRow() throws SQLException {
      for(int i = 0; i < this.savepoint.length; ++i) {
         try {
            this.savepoint[i] = this.rs.getObject(i + 1);
         } catch (Exception e) {
            ;
         }
      }

   }

   public void updateAsciiStream(int arg0, InputStream arg1) throws SQLException {
   }

   public void updateByte(int arg0, byte arg1) throws SQLException {
      this.updateDataObject(arg0, Byte.valueOf(arg1));
      this.rs.updateByte(arg0, arg1);
   }

   public InputStream getUnicodeStream(String arg0) throws SQLException {
      return null;
   }

   /**
    * Reads through getObject and casts with Class.cast, which throws ClassCastException when the
    * stored value is not of the requested type.
    */
   public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
      return type.cast(this.getObject(columnIndex));
   }

   public <T> T getObject(String columnLabel, Class<T> type) throws SQLException {
      return type.cast(this.getObject(columnLabel));
   }
}
