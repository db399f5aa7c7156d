package wfr.sys;

import static org.junit.Assert.assertEquals;

import java.sql.Types;
import java.util.Arrays;

import javax.sql.rowset.RowSetMetaDataImpl;

import org.junit.Test;

import wfr.database.CachedRowSetImpl2;

public class PreparedSQLTest {

	@Test
	public void fieldParametersBecomeMarksWithTheRowValues() throws Exception {
		CachedRowSetImpl2 row = new CachedRowSetImpl2();
		RowSetMetaDataImpl meta = new RowSetMetaDataImpl();
		meta.setColumnCount(2);
		meta.setColumnName(1, "idjogo");
		meta.setColumnType(1, Types.INTEGER);
		meta.setColumnName(2, "nmtime");
		meta.setColumnType(2, Types.VARCHAR);
		row.setMetaData(meta);
		row.moveToInsertRow();
		row.updateInt(1, 7);
		row.updateString(2, "Time");
		row.insertRow();
		row.moveToCurrentRow();
		row.beforeFirst();
		row.next();

		PreparedSQL sql = new PreparedSQL("select * from tbrodada where idjogo = :idjogo and (nome=:nmtime or x = ':idjogo') and d::date < now()",
				null, row, null);

		assertEquals("select * from tbrodada where idjogo = ? and (nome=? or x = ':idjogo') and d::date < now()", sql.getSQL());
		assertEquals(Arrays.<Object>asList(7, "Time"), sql.getValues());
		assertEquals(sql.getSQL(), sql.toString());
	}

	@Test
	public void withoutRowOrFormAFieldHasNoValue() throws Exception {
		PreparedSQL sql = new PreparedSQL("select :campo", null, (java.sql.ResultSet) null, null);
		assertEquals("select ?", sql.getSQL());
		assertEquals(Arrays.asList((Object) null), sql.getValues());

		PreparedSQL plain = new PreparedSQL("select ':campo'");
		assertEquals("select ':campo'", plain.getSQL());
		assertEquals(0, plain.getValues().size());
	}

}
