/*
 * Runs DBConnection against the test database in three cases: a lost main connection is
 * reconnected, a rollback with no transaction open, and a commit that fails.
 */
package wfr.database;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.SQLException;

import org.junit.Test;

public class DBConnectionTest {

	@Test
	public void reconnectingTheMainConnectionKeepsItsSubconnections() throws Exception {
		DBConnection main = TestDBConnection.open();
		DBConnection sub = TestDBConnection.open();
		main.getSubConnections().put("sub", sub);
		sub.setParent(main);
		// Closing the raw JDBC connection stands for a lost link; checkAllConnection must reopen
		// it while keeping the same registered subconnection object, still open.
		main.getConnection().close(); // the main connection is lost

		main.checkAllConnection();

		assertSame(sub, main.getSubConnections().get("sub"));
		assertFalse(sub.getConnection().isClosed());
	}

	@Test
	public void aRollbackWithoutATransactionKeepsAutocommit() throws Exception {
		DBConnection db = TestDBConnection.open();

		// With no transaction begun, the rollback must leave autocommit on.
		db.rollbackTransaction();

		assertTrue(db.getConnection().getAutoCommit());
	}

	@Test
	public void aQueryWhoseCommitFailsIsNotTakenAsSaved() throws Exception {
		DBConnection db = TestDBConnection.open();
		// The key is deferred, so the duplicate 1 passes the insert and fails only at commit;
		// executeQuery with true must report that failure as SQLException.
		db.executeQuery("create temp table aposta_unica (id int primary key deferrable initially deferred)");
		db.setAutoCommit(false);
		try {
			db.executeQuery("insert into aposta_unica values (1), (1)", true);
			fail();
		} catch (SQLException expected) {
		}
	}
}
