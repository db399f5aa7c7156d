/*
 * Gets pooled connections from DBPool for one set of connection properties and checks the data
 * source kept in DBPool.dataSources under the pool id. A second connection taken after the first
 * is closed must come from the same data source and run a query. Closing the pool must then remove
 * that entry.
 */
package wfr.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import java.sql.Connection;
import java.sql.ResultSet;

import javax.sql.DataSource;

import org.junit.Test;

/**
 * The pool DBConnection takes its connections from when its properties say pooled, on the
 * PostgreSQL database (system properties ctj.db.url, ctj.db.user, ctj.db.password; localhost by
 * default).
 */
public class DBPoolTest {

	@Test
	public void connectionsWithTheSamePropertiesShareOneDataSourceUntilItIsClosed() throws Exception {
		DBConnection.DBConnectionProperties properties = new DBConnection.DBConnectionProperties();
		properties.url = System.getProperty("ctj.db.url", "jdbc:postgresql://localhost:5432/ctj");
		properties.user = System.getProperty("ctj.db.user", "ctj");
		properties.password = System.getProperty("ctj.db.password", "ctj");

		// The first request creates the data source and stores it under poolProperties.id.
		Connection first = DBPool.getConnection(properties, properties.poolProperties);
		DataSource dataSource = DBPool.dataSources.get(properties.poolProperties.id);
		first.close();
		// The first connection is already closed, so this one must still come from the stored data
		// source and not a new one.
		Connection second = DBPool.getConnection(properties, properties.poolProperties);
		try {
			assertSame(dataSource, DBPool.dataSources.get(properties.poolProperties.id));
			ResultSet rs = second.createStatement().executeQuery("select 1");
			rs.next();
			assertEquals(1, rs.getInt(1));
		} finally {
			second.close();
			// Closing the pool must drop its entry from the map; this is checked after the finally
			// block.
			DBPool.close(properties.poolProperties);
		}
		assertFalse(DBPool.dataSources.containsKey(properties.poolProperties.id));
	}
}
