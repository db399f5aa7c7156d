package wfr.database;

import java.sql.SQLException;

/**
 * The row being inserted into a cached result set, as a result set of that
 * one row, with its values as they are.
 */
public class InsertResultSet extends TrimResultSet {

	private boolean read;

	public InsertResultSet(CachedResultSet rs) {
		super(rs);
	}

	public boolean next() throws SQLException {
		if (read)
			return false;
		read = true;
		return true;
	}

	/**
	 * The row stays in the cached result set, which stays open.
	 */
	public void close() throws SQLException {
	}

	public String getString(int arg0) throws SQLException {
		return rs.getString(arg0);
	}

	public String getString(String arg0) throws SQLException {
		return rs.getString(arg0);
	}

	public Object getObject(int arg0) throws SQLException {
		return rs.getObject(arg0);
	}

	public Object getObject(String arg0) throws SQLException {
		return rs.getObject(arg0);
	}

	public String getNString(int arg0) throws SQLException {
		return rs.getNString(arg0);
	}

	public String getNString(String arg0) throws SQLException {
		return rs.getNString(arg0);
	}

	public <T> T getObject(int arg0, Class<T> arg1) throws SQLException {
		return rs.getObject(arg0, arg1);
	}

	public <T> T getObject(String arg0, Class<T> arg1) throws SQLException {
		return rs.getObject(arg0, arg1);
	}
}
