package wfr.database.rowset;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

import unnamed.a;

public class WFRLookupResultSetMetaData implements ResultSetMetaData {

   private String keyField = "";
   private String listField = "";

   @Override
   public int getColumnCount() throws SQLException {
      return 2;
   }

   @Override
   public boolean isWritable(int column) throws SQLException {
      return false;
   }

   @Override
   public int getScale(int column) throws SQLException {
      return 0;
   }

   @Override
   public String getTableName(int column) throws SQLException {
      return null;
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
   public String getSchemaName(int column) throws SQLException {
      return null;
   }

   @Override
   public int getPrecision(int column) throws SQLException {
      return 0;
   }

   @Override
   public int isNullable(int column) throws SQLException {
      return 0;
   }

   @Override
   public <T> T unwrap(Class<T> iface) throws SQLException {
      return null;
   }

   @Override
   public String getCatalogName(int column) throws SQLException {
      return null;
   }

   @Override
   public int getColumnType(int column) throws SQLException {
      switch (column) {
         case 1: return Types.VARCHAR;
         case 2: return Types.VARCHAR;
      }
      return 0;
   }

   @Override
   public boolean isSearchable(int column) throws SQLException {
      return true;
   }

   @Override
   public boolean isCurrency(int column) throws SQLException {
      return false;
   }

   @Override
   public boolean isAutoIncrement(int column) throws SQLException {
      return false;
   }

   @Override
   public String getColumnName(int column) throws SQLException {
      switch (column) {
         case 1: return keyField;
         case 2: return listField;
      }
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

   @Override
   public boolean isWrapperFor(Class<?> iface) throws SQLException {
      return false;
   }

   public WFRLookupResultSetMetaData(String keyColumn, String listColumn) {
      keyField = keyColumn;
      listField = listColumn;
   }

   @Override
   public int getColumnDisplaySize(int column) throws SQLException {
      return 50;
   }

   @Override
   public String getColumnTypeName(int column) throws SQLException {
      switch (column) {
         case 1: return a.a("");
         case 2: return a.a("");
      }
      return null;
   }

   @Override
   public boolean isReadOnly(int column) throws SQLException {
      return true;
   }

   @Override
   public String getColumnLabel(int column) throws SQLException {
      switch (column) {
         case 1: return keyField;
         case 2: return listField;
      }
      return null;
   }

}
