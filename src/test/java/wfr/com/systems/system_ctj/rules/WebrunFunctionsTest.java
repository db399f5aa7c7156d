/*
 * Calls WebrunFunctions directly through an instance of a rule class, beside full rule runs, and
 * checks three results. A user's password reaches the form as an MD5 hash, an empty result table
 * gives no field, and a sum keeps the whole-number type unless one operand is fractional.
 */
package wfr.com.systems.system_ctj.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.StringWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.Test;

import wfr.rules.RulesTestSystem;
import wfr.rules.Variant;
import wfr.rules.VariantPool;
import wfr.rules.WFRRuleType;
import wfr.sys.WFRFormData;
import wfr.util.Functions;

/**
 * The functions of WebrunFunctions that the application's rules rest on, beside the rules' own runs in
 * ApplicationRulesTest. The table is made here from PostgreSQL directly (system properties ctj.db.url,
 * ctj.db.user, ctj.db.password; localhost by default), positioned as ebfSQLExecuteScrollQuery hands it on.
 */
public class WebrunFunctionsTest {

	private RulesTestSystem sys = new RulesTestSystem();

	/**
	 * Only the functions it inherits from WebrunFunctions are used here.
	 */
	private WebrunFunctions functions = new CadastroDeUsuarioObtemIduser();

	/**
	 * Opens a scroll-insensitive cursor and moves it once before wrapping it; on an empty result
	 * that move already returns false.
	 */
	private Variant table(Connection connection, String sql) throws Exception {
		ResultSet resultSet = connection.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY)
				.executeQuery(sql);
		resultSet.next();
		return new Variant(resultSet);
	}

	@Test
	public void theNewUsersPasswordGoesToTheFormAsTheHashOfItsCodeAndPassword() throws Exception {
		WFRFormData fields = new WFRFormData();

		// Runs the before-insert rule with password "abc" and code 7 and no connection; the rule
		// writes its result into the form's usr_senha field.
		sys.getRuleManager().getRuleClass("Cadastro de Usuário - Antes de Inserir", sys.client(new StringWriter()), null,
				fields, false).execute(VariantPool.get("abc"), VariantPool.get(7L));

		// The hash is taken over the code followed by the password: "7" + "abc" gives "7abc".
		assertEquals(Functions.MD5AsString("7abc"), fields.getValue("usr_senha"));
	}

	@Test
	public void aTableWithoutRowsGivesNoField() throws Exception {
		Connection connection = DriverManager.getConnection(System.getProperty("ctj.db.url", "jdbc:postgresql://localhost:5432/ctj"),
				System.getProperty("ctj.db.user", "ctj"), System.getProperty("ctj.db.password", "ctj"));
		try {
			// WHERE false gives a table with the right column but no rows.
			Variant empty = table(connection, "SELECT 5 AS idinscricao WHERE false");

			// ebfSQLEOF answers false on this empty table, and the field reads as a null Variant
			// rather than throwing.
			assertFalse(functions.ebfSQLEOF(empty).getBoolean());
			assertTrue(functions.ebfSQLField(empty, VariantPool.get("idinscricao")).isNull());
		} finally {
			connection.close();
		}
	}

	@Test
	public void aSumIsWholeUnlessAValueIsFractional() throws Exception {
		// 1 + 2 stays LONG and gives 3; 1 + 0.5 becomes DOUBLE and gives 1.5.
		Variant whole = functions.oprAdd(VariantPool.get(1L), VariantPool.get(2L));
		Variant fractional = functions.oprAdd(VariantPool.get(1L), VariantPool.get(0.5d));

		assertEquals(WFRRuleType.LONG, whole.getType());
		assertEquals(Long.valueOf(3), whole.getLong());
		assertEquals(WFRRuleType.DOUBLE, fractional.getType());
		assertEquals(Double.valueOf(1.5), fractional.getDouble());
	}
}
