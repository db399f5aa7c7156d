package wfr.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.Test;

public class WFRResultSetTest {

	@Test
	public void deletingTheOnlyRowOfAMiddlePageKeepsTheFollowingPageReachable() throws Exception {
		WFRResultSet rows = new WFRResultSet("select nome from (values ('A'), ('B'), ('C')) as t(nome) order by nome",
				Collections.emptyList(), TestDBConnection.open(), 1, 0, -1, null);
		rows.open();
		assertTrue(rows.next());
		assertTrue(rows.next());
		assertTrue(rows.next());
		assertTrue(rows.previous());
		assertEquals("B", rows.getString("nome"));

		rows.deleteRow();

		assertEquals("A", rows.getString("nome"));
		assertTrue(rows.next());
		assertEquals("C", rows.getString("nome"));
	}
}
