package wfr.database;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.DriverManager;

import sun.misc.Unsafe;

/**
 * For tests only: a DBConnection on the application's PostgreSQL database (system properties
 * ctj.db.url, ctj.db.user, ctj.db.password; localhost by default), built from behind create(),
 * whose edition checks refuse every connection. The instance is allocated without its
 * constructor and given what create() would give it: its properties, a JDBC connection in
 * autocommit and a metadata object.
 */
public final class TestDBConnection {

	private TestDBConnection() {
	}

	public static DBConnection open() throws Exception {
		DBConnection.DBConnectionProperties properties = new DBConnection.DBConnectionProperties();
		properties.className = "org.postgresql.Driver";
		properties.url = System.getProperty("ctj.db.url", "jdbc:postgresql://localhost:5432/ctj");
		properties.user = System.getProperty("ctj.db.user", "ctj");
		properties.password = System.getProperty("ctj.db.password", "ctj");
		properties.autocommit = true;
		Connection connection = DriverManager.getConnection(properties.url, properties.user, properties.password);

		Field unsafe = Unsafe.class.getDeclaredField("theUnsafe");
		unsafe.setAccessible(true);
		DBConnection db = (DBConnection) ((Unsafe) unsafe.get(null)).allocateInstance(DBConnection.class);
		set(db, "properties", properties);
		set(db, "connection", connection);
		set(db, "metadata", new DBGenericMetadata());
		return db;
	}

	private static void set(DBConnection db, String name, Object value) throws Exception {
		Field field = DBConnection.class.getDeclaredField(name);
		field.setAccessible(true);
		field.set(db, value);
	}
}
