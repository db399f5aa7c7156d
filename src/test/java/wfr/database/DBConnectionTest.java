package wfr.database;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class DBConnectionTest {

	@Test
	public void reconnectingTheMainConnectionKeepsItsSubconnections() throws Exception {
		DBConnection main = TestDBConnection.open();
		DBConnection sub = TestDBConnection.open();
		main.getSubConnections().put("sub", sub);
		sub.setParent(main);
		main.getConnection().close(); // the main connection is lost

		main.checkAllConnection();

		assertSame(sub, main.getSubConnections().get("sub"));
		assertFalse(sub.getConnection().isClosed());
	}
}
