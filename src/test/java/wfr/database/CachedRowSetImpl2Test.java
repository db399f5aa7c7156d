/*
 * Builds a one-row CachedRowSetImpl2 by hand, with a space-padded CHAR column and an INTEGER
 * column. It wraps that row set in TrimResultSet and populates a second row set from it. The copy
 * must hold exactly that one row, with "CTJ  " trimmed to "CTJ" and the integer 2 unchanged.
 */
package wfr.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Types;

import javax.sql.rowset.RowSetMetaDataImpl;

import org.junit.Test;

public class CachedRowSetImpl2Test {

	@Test
	public void populatesFromATrimmedResultSet() throws Exception {
		CachedRowSetImpl2 source = new CachedRowSetImpl2();
		RowSetMetaDataImpl meta = new RowSetMetaDataImpl();
		meta.setColumnCount(2);
		meta.setColumnName(1, "sis_codigo");
		meta.setColumnType(1, Types.CHAR);
		meta.setColumnName(2, "grp_codigo");
		meta.setColumnType(2, Types.INTEGER);
		source.setMetaData(meta);
		source.moveToInsertRow();
		source.updateString(1, "CTJ  ");
		source.updateInt(2, 2);
		source.insertRow();
		source.moveToCurrentRow();
		// Rewinds the source so populate reads it from the first row.
		source.beforeFirst();

		CachedRowSetImpl2 copy = new CachedRowSetImpl2();
		copy.populate(new TrimResultSet(source));

		assertEquals(1, copy.size());
		assertTrue(copy.next());
		assertEquals("CTJ", copy.getString("sis_codigo"));
		assertEquals(2, copy.getInt("grp_codigo"));
		assertFalse(copy.next());
	}

}
