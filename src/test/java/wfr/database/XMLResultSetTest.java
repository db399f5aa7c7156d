package wfr.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.sql.SQLException;
import java.sql.Types;

import org.junit.Test;

public class XMLResultSetTest {

	@Test
	public void aColumnIsFoundByItsNameOrLabelAndAnUnknownOneIsRefused() throws Exception {
		XMLResultSet cached = new XMLResultSet(PagedResultSetTest.times("A"));

		assertEquals(1, cached.getMetaData().getColumnCount());
		assertEquals(Types.VARCHAR, cached.getMetaData().getColumnType(1));
		assertEquals(1, cached.findColumn("NMTIME"));
		assertEquals(1, cached.findColumn("time"));
		try {
			cached.findColumn("idtime");
			fail();
		} catch (SQLException expected) {
		}
	}
}
