package wfr.database.rowset;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.List;

import unnamed.a;

public class GenericResultSetMetaData implements ResultSetMetaData {

   private List<String> columns = null;
   private List<String> types = null;

   @Override
   public boolean isReadOnly(int column) throws SQLException {
      return true;
   }

   @Override
   public String getCatalogName(int column) throws SQLException {
      return null;
   }

   @Override
   public int getPrecision(int column) throws SQLException {
      return 0;
   }

   @Override
   public int getColumnDisplaySize(int column) throws SQLException {
      return 50;
   }

   @Override
   public boolean isDefinitelyWritable(int column) throws SQLException {
      return false;
   }

   @Override
   public String getColumnClassName(int column) throws SQLException {
      return null;
   }

   @Override
   public int getScale(int column) throws SQLException {
      return 0;
   }

   @Override
   public boolean isWritable(int column) throws SQLException {
      return false;
   }

   @Override
   public String getColumnTypeName(int column) throws SQLException {
      if (null == this.types.get(column - 1))
         return a.a("");

      switch (Integer.parseInt(this.types.get(column - 1))) {
         case Types.INTEGER:
            return a.a("");
         case Types.DOUBLE:
            return a.a("");
         case Types.VARCHAR:
            return a.a("");
         case Types.BOOLEAN:
            return a.a("");
         case Types.DATE:
            return "";
         case Types.BLOB:
            return a.a("");
      }
      return a.a("");
   }

   @Override
   public int getColumnType(int column) throws SQLException {
      if (null == this.types.get(column - 1))
         return Types.VARCHAR;

      switch (Integer.parseInt(this.types.get(column - 1))) {
         case Types.INTEGER:
            return Types.INTEGER;
         case Types.DOUBLE:
            return Types.DOUBLE;
         case Types.VARCHAR:
            return Types.VARCHAR;
         case Types.BOOLEAN:
            return Types.BOOLEAN;
         case Types.DATE:
            return Types.DATE;
         case Types.BLOB:
            return Types.BLOB;
      }
      return Types.VARCHAR;
   }

   @Override
   public int isNullable(int column) throws SQLException {
      return columnNoNulls;
   }

   @Override
   public String getColumnName(int column) throws SQLException {
      return this.columns.get(column - 1);
   }

   @Override
   public String getColumnLabel(int column) throws SQLException {
      return this.columns.get(column - 1);
   }

   public GenericResultSetMetaData(List<String> columns, List<String> types) {
      this.columns = columns;
      this.types = types;
   }

   @Override
   public boolean isCurrency(int column) throws SQLException {
      return false;
   }

   @Override
   public String getSchemaName(int column) throws SQLException {
      return null;
   }

   @Override
   public boolean isSearchable(int column) throws SQLException {
      return true;
   }

   @Override
   public boolean isAutoIncrement(int column) throws SQLException {
      return false;
   }

   @Override
   public int getColumnCount() throws SQLException {
      return this.columns.size();
   }

   @Override
   public boolean isWrapperFor(Class<?> iface) throws SQLException {
      return false;
   }

   @Override
   public <T> T unwrap(Class<T> iface) throws SQLException {
      return null;
   }

   @Override
   public String getTableName(int column) throws SQLException {
      return null;
   }

   @Override
   public boolean isCaseSensitive(int column) throws SQLException {
      return false;
   }

   @Override
   public boolean isSigned(int column) throws SQLException {
      return false;
   }
}
