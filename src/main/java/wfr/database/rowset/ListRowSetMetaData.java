package wfr.database.rowset;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import unnamed.a;

public class ListRowSetMetaData implements ResultSetMetaData {

   private List<String> columnNames = new ArrayList<String>();
   private List<Integer> columnTypes = new ArrayList<Integer>();

   @Override
   public String getSchemaName(int col) throws SQLException {
      return null;
   }

   @Override
   public boolean isAutoIncrement(int column) throws SQLException {
      return false;
   }

   @Override
   public int getPrecision(int col) throws SQLException {
      return 0;
   }

   @Override
   public boolean isCurrency(int column) throws SQLException {
      return false;
   }

   private void checkIndex(int column) throws SQLException {
      if (column < 1 || column > columnNames.size())
         throw new SQLException(a.a(""));
   }

   public ListRowSetMetaData(List<String> columnNames) {
      this.columnNames = columnNames;
   }

   public ListRowSetMetaData(List<String> columnNames, List<Integer> columnTypes) {
      this(columnNames);
      this.columnTypes = columnTypes;
   }

   @Override
   public <T> T unwrap(Class<T> iface) throws SQLException {
      return null;
   }

   @Override
   public boolean isSearchable(int column) throws SQLException {
      return false;
   }

   @Override
   public int getColumnType(int column) throws SQLException {
      if (column > columnTypes.size())
         return Types.OTHER;
      return columnTypes.get(column - 1).intValue();
   }

   @Override
   public boolean isDefinitelyWritable(int column) throws SQLException {
      return false;
   }

   @Override
   public String getColumnClassName(int col) throws SQLException {
      return null;
   }

   @Override
   public String getColumnTypeName(int col) throws SQLException {
      return null;
   }

   @Override
   public boolean isWritable(int column) throws SQLException {
      return false;
   }

   @Override
   public String getTableName(int col) throws SQLException {
      return null;
   }

   @Override
   public String getCatalogName(int col) throws SQLException {
      return null;
   }

   @Override
   public boolean isCaseSensitive(int column) throws SQLException {
      return false;
   }

   @Override
   public int getScale(int col) throws SQLException {
      return 0;
   }

   @Override
   public int getColumnCount() throws SQLException {
      return columnNames.size();
   }

   @Override
   public boolean isWrapperFor(Class<?> iface) throws SQLException {
      return false;
   }

   @Override
   public String getColumnName(int column) throws SQLException {
      checkIndex(column);
      return columnNames.get(column - 1);
   }

   @Override
   public String getColumnLabel(int column) throws SQLException {
      checkIndex(column);
      return columnNames.get(column - 1);
   }

   @Override
   public boolean isReadOnly(int col) throws SQLException {
      return false;
   }

   @Override
   public int isNullable(int column) throws SQLException {
      return columnNoNulls;
   }

   @Override
   public int getColumnDisplaySize(int col) throws SQLException {
      return 0;
   }

   @Override
   public boolean isSigned(int column) throws SQLException {
      return false;
   }
}
