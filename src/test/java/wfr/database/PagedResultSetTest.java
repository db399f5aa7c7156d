/*
 * Builds in-memory row sets of team names and opens a PagedResultSet on them instead of running
 * its SQL. The tests check that rows come one page at a time, that a row just inserted is skipped,
 * that pages beyond the limit are refused, and that a failure while opening is handed on as the
 * cause.
 */
package wfr.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.SQLException;
import java.sql.Types;
import java.util.Collections;

import javax.sql.rowset.RowSetMetaDataImpl;

import org.junit.Test;

public class PagedResultSetTest {

	/**
	 * One VARCHAR column named nmtime and labelled Time.
	 */
	static CachedRowSetImpl2 times(String... names) throws Exception {
		CachedRowSetImpl2 rows = new CachedRowSetImpl2();
		RowSetMetaDataImpl meta = new RowSetMetaDataImpl();
		meta.setColumnCount(1);
		meta.setColumnName(1, "nmtime");
		meta.setColumnLabel(1, "Time");
		meta.setColumnType(1, Types.VARCHAR);
		rows.setMetaData(meta);
		// Inserting backwards puts the names in order: for A, B, C the inserts run C, B, A and
		// read back as A, B, C.
		for (int i = names.length - 1; i >= 0; i--) { // each row goes in before the first
			rows.moveToInsertRow();
			rows.updateString(1, names[i]);
			rows.insertRow();
			rows.moveToCurrentRow();
		}
		rows.beforeFirst();
		return rows;
	}

	private static PagedResultSet paged(int pageSize, String... names) throws Exception {
		// Only the page size varies between tests; the names are given to open directly.
		PagedResultSet paged = new PagedResultSet("select nmtime from tbtime", Collections.emptyList(), null, pageSize, 0, -1);
		paged.open(times(names));
		return paged;
	}

	@Test
	public void rowsComeAPageAtATimeUntilTheEnd() throws Exception {
		// With a page size of 2 and three rows, next gives A and B and then false at the end of
		// the page; nextPage then brings C, and a further nextPage gives false.
		PagedResultSet paged = paged(2, "A", "B", "C");

		assertTrue(paged.next());
		assertEquals("A", paged.getString("nmtime"));
		assertTrue(paged.next());
		assertFalse(paged.next());
		assertTrue(paged.nextPage());
		assertTrue(paged.next());
		assertEquals("C", paged.getString("nmtime"));
		assertFalse(paged.next());
		assertFalse(paged.nextPage());
	}

	@Test
	public void aRowJustInsertedIsNotShownAgain() throws Exception {
		PagedResultSet paged = paged(10, "A", "B", "C");
		// The row with nmtime B is marked as just inserted, so reading gives A and then C.
		paged.ignoreInserted(Collections.<String, Object>singletonMap("nmtime", "B"));

		assertTrue(paged.next());
		assertEquals("A", paged.getString("nmtime"));
		assertTrue(paged.next());
		assertEquals("C", paged.getString("nmtime"));
		assertFalse(paged.next());
	}

	@Test
	public void pagesBeyondTheLimitAreRefused() throws Exception {
		PagedResultSet paged = paged(1, "A", "B");
		// Only one page is allowed, so asking for a second throws SQLException, and afterwards
		// next gives no row.
		paged.setMaxPages(1);
		try {
			paged.nextPage();
			fail();
		} catch (SQLException expected) {
		}
		assertFalse(paged.next());
	}

	@Test
	public void anErrorWhileOpeningIsHandedOnAsTheCause() throws Exception {
		PagedResultSet paged = new PagedResultSet("select nmtime from tbtime", Collections.emptyList(), null, 10, 0, -1);
		try {
			// Opening with no row set to read fails with a NullPointerException inside, which must
			// come back as the cause of the SQLException with no chained next exception.
			paged.open();
			fail();
		} catch (SQLException expected) {
			assertNull(expected.getNextException());
			assertTrue(expected.getCause() instanceof NullPointerException);
		}
	}
}
