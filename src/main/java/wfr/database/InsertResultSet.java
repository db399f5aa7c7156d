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

	protected Object trim(Object value) {
		return value;
	}
}
