package wfr.database;

import java.sql.SQLException;
import java.sql.Types;
import java.util.Arrays;
import java.util.List;

import javax.sql.rowset.RowSetMetaDataImpl;

import com.sun.rowset.CachedRowSetImpl;

/**
 * The rows of a result set held in memory: the JDK's cached row set.
 */
public class CachedRowSetImpl2 extends CachedRowSetImpl {

	private static final long serialVersionUID = -6236366785120932713L;

	public CachedRowSetImpl2() throws SQLException {
		super();
	}

	/**
	 * Fills the row set with the given rows (each a list or an array of values), under the given
	 * column names and SQL types (java.sql.Types).
	 */
	public void populateList(List<String> names, List<Integer> types, List<?> rows) throws SQLException {
		RowSetMetaDataImpl meta = new RowSetMetaDataImpl();
		meta.setColumnCount(names.size());
		for (int i = 0; i < names.size(); i++) {
			meta.setColumnName(i + 1, names.get(i));
			meta.setColumnLabel(i + 1, names.get(i));
			meta.setColumnType(i + 1, types.get(i));
		}
		setMetaData(meta);
		for (Object row : rows) {
			List<?> values = row instanceof Object[] ? Arrays.asList((Object[]) row) : (List<?>) row;
			afterLast(); // rows are inserted before the cursor: keep their order
			moveToInsertRow();
			for (int i = 0; i < names.size(); i++) {
				Object value = i < values.size() ? values.get(i) : null;
				if (value == null) {
					updateNull(i + 1);
				} else {
					updateObject(i + 1, value);
				}
			}
			insertRow();
			moveToCurrentRow();
		}
		beforeFirst();
	}

	/**
	 * Fills the row set with key and value pairs, under the given key and value column names; the
	 * type of each column is that of its first value (number, date or text).
	 */
	public void populate2(List<?> rows, String keyName, String valueName) throws SQLException {
		int keyType = Types.VARCHAR;
		int valueType = Types.VARCHAR;
		if (!rows.isEmpty()) {
			List<?> first = (List<?>) rows.get(0);
			keyType = typeOf(first.get(0));
			valueType = typeOf(first.get(1));
		}
		populateList(Arrays.asList(keyName, valueName), Arrays.asList(keyType, valueType), rows);
	}

	private static int typeOf(Object value) {
		if (value instanceof Number) {
			return Types.DOUBLE;
		}
		if (value instanceof java.util.Date) {
			return Types.TIMESTAMP;
		}
		return Types.VARCHAR;
	}
}
