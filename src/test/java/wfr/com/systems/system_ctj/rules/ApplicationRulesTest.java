/*
 * Logs on a fixed user through a RulesTestSystem whose new connections are always the test's own
 * TestDBConnection, so the rules see the rows each test inserts. Each test runs rules by name
 * through the system's rule manager and then checks rows in the database, the returned Variant, or
 * what the rules wrote to the page. After each test, cleanUp deletes every row keyed to USER,
 * children before parents, and closes the connection.
 */
package wfr.com.systems.system_ctj.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import wfr.com.WFRAccessUser;
import wfr.database.DBConnection;
import wfr.database.TestDBConnection;
import wfr.exceptions.WFRRuleException;
import wfr.rules.RulesTestSystem;
import wfr.rules.Variant;
import wfr.rules.VariantPool;
import wfr.rules.WFRRuleClient;
import wfr.sys.WFRData;
import wfr.sys.WFRFormData;

/**
 * The application's rules as its forms run them, through WFRRuleManager, on the PostgreSQL
 * database, for a logged user whose code no other row has. The connection is built from behind
 * the edition checks of DBConnection (TestDBConnection). Each test removes the rows it made.
 */
public class ApplicationRulesTest {

	/**
	 * Also used as the championship id of the games in tbjogos, so cleanUp can find them by the
	 * same number.
	 */
	private static final int USER = 990001;

	private DBConnection connection;

	private Connection sql;

	/**
	 * Collects what the rules write for the page; tests search it for messages and script calls.
	 */
	private StringWriter page = new StringWriter();

	private WFRRuleClient client;

	@Before
	public void logOn() throws Exception {
		connection = TestDBConnection.open();
		sql = connection.getConnection();
		// Every request for a new connection gets the test's connection, so rules and assertions
		// share one session.
		RulesTestSystem sys = new RulesTestSystem() {
			private static final long serialVersionUID = 1L;

			@Override
			public DBConnection getNewDBConnection() {
				return connection;
			}
		};
		WFRData data = new WFRData(sys);
		// The logged user has code USER, so rules that read the logged user's code find the rows
		// inserted with it.
		data.setUser(new WFRAccessUser(USER, "apostador", "Apostador", 'N', 0, null));
		client = new WFRRuleClient(sys, data, new PrintWriter(page));
	}

	@After
	public void cleanUp() throws Exception {
		try {
			// Bets in tbrodada point at enrolments, so they go before the enrolments of the user.
			update("DELETE FROM tbrodada WHERE idinscricao IN (SELECT idinscricao FROM tbinscricaocampeonato WHERE idusuario = "
					+ USER + ")");
			update("DELETE FROM tbinscricaocampeonato WHERE idusuario = " + USER);
			update("DELETE FROM tbjogos WHERE idcampeonato = " + USER);
			update("DELETE FROM fr_usuario_grupo WHERE usr_codigo = " + USER);
			update("DELETE FROM fr_usuario_sistema WHERE usr_codigo = " + USER);
		} finally {
			// In finally, so the connection is closed even when a delete fails.
			connection.closeConnection();
		}
	}

	private Variant run(String rule, Variant... inputs) throws Exception {
		// Each run gets a new, empty WFRFormData.
		return client.getSystem().getRuleManager().getRuleClass(rule, client, connection, new WFRFormData(), false)
				.execute(inputs);
	}

	private void update(String statement) throws Exception {
		sql.createStatement().executeUpdate(statement);
	}

	/**
	 * Returns the first column of the first row as a long; it serves both counts and the ids
	 * returned by RETURNING.
	 */
	private long value(String query) throws Exception {
		ResultSet resultSet = sql.createStatement().executeQuery(query);
		resultSet.next();
		return resultSet.getLong(1);
	}

	private long enrol() throws Exception {
		return value("INSERT INTO tbinscricaocampeonato (idusuario, nmtime) VALUES (" + USER
				+ ", 'Time') RETURNING idinscricao");
	}

	/**
	 * Passes only if the rule throws WFRRuleException with exactly this message.
	 */
	private void assertStops(String message, String rule, Variant... inputs) throws Exception {
		try {
			run(rule, inputs);
			fail();
		} catch (WFRRuleException expected) {
			assertEquals(message, expected.getMessage());
		}
	}

	@Test
	public void aNewAccountTakesTheNextCodeAndJoinsGroupAndSystem() throws Exception {
		// A row with code USER - 1 makes sure fr_usuario has at least one code, so max + 1 has a
		// value; it is removed again in finally.
		update("INSERT INTO fr_usuario (usr_codigo, usr_login) VALUES (" + (USER - 1) + ", 'x')");
		try {
			long next = value("SELECT max(usr_codigo) + 1 FROM fr_usuario");

			assertEquals(Long.valueOf(next), run("Cadastro de Usuário - Obtem IDUser").getLong());
		} finally {
			update("DELETE FROM fr_usuario WHERE usr_codigo = " + (USER - 1));
		}

		// With USER as the new code, the after-insert rule must add one group row (group 2, system
		// CTJ) and one system row (access S, administrator N), and write a success message and a
		// close-form call to the page.
		run("Cadastro de Usuário - Depois de Inserir", VariantPool.get((long) USER));

		assertEquals(1, value("SELECT count(*) FROM fr_usuario_grupo WHERE grp_codigo = 2 AND sis_codigo = 'CTJ'"
				+ " AND usr_codigo = " + USER));
		assertEquals(1, value("SELECT count(*) FROM fr_usuario_sistema WHERE sis_codigo = 'CTJ' AND uss_acessar = 'S'"
				+ " AND uss_administrador = 'N' AND usr_codigo = " + USER));
		assertTrue(page.toString().contains("Cadastro realizado com sucesso!"));
		assertTrue(page.toString().contains("ebfCloseForm"));
	}

	@Test
	public void enteringAfterLogonClosesTheBetsOnGamesThatHaveBegun() throws Exception {
		// One open game dated yesterday and one dated tomorrow; the log-on rule must close only
		// the one that has begun.
		long begun = value("INSERT INTO tbjogos (idcampeonato, datajogo, horajogo, tagaberto) VALUES (" + USER
				+ ", current_date - 1, '10:00', true) RETURNING idjogo");
		long toCome = value("INSERT INTO tbjogos (idcampeonato, datajogo, horajogo, tagaberto) VALUES (" + USER
				+ ", current_date + 1, '10:00', true) RETURNING idjogo");

		run("Ao Autenticar - Ao Entrar");

		assertEquals(0, value("SELECT count(*) FROM tbjogos WHERE tagaberto AND idjogo = " + begun));
		assertEquals(1, value("SELECT count(*) FROM tbjogos WHERE tagaberto AND idjogo = " + toCome));
	}

	@Test
	public void theEnrolmentOfTheLoggedUserIsFound() throws Exception {
		// Before enrol() the search returns false; after it the same rule returns true.
		assertFalse(run("Inscrição no Campeonato - Busca Inscrição").getBoolean());

		enrol();

		assertTrue(run("Inscrição no Campeonato - Busca Inscrição").getBoolean());
	}

	@Test
	public void aSecondBetOnAGameCancelsTheInsertAndAFirstOnePasses() throws Exception {
		long enrolment = enrol();
		// The user already has a bet on game 7, so a new bet on 7 stops with the message, while
		// game 8 gives a null Variant and the insert goes on.
		update("INSERT INTO tbrodada (idinscricao, idjogo) VALUES (" + enrolment + ", 7)");

		assertStops("Você já fez sua aposta para esse jogo! \nFavor escolher outro jogo para apostar.",
				"Cadastro de Aposta - Antes de Inserir", VariantPool.get(7L));
		assertTrue(run("Cadastro de Aposta - Antes de Inserir", VariantPool.get(8L)).isNull());
	}

	@Test
	public void theBetFormOpensItsGameForAnEnrolledUserOnly() throws Exception {
		// With no enrolment the rule stops; after enrol() the run must write text containing
		// EDTIDJOGO#FFFFFF to the page.
		assertStops("Favor efetuar sua inscrição antes de apostar.", "Cadastro de Aposta - Ao Navegar");

		enrol();
		run("Cadastro de Aposta - Ao Navegar");

		assertTrue(page.toString().contains("EDTIDJOGO#FFFFFF"));
	}

	@Test
	public void theGameListAsksThePageToOpenTheBetFormOnItsGame() throws Exception {
		// The inputs "8", 5 and "I" must give page text where the call name is followed by 8 and
		// 5.
		run("Abrir Formulário Filtro e Modo - Cliente", VariantPool.get("8"), VariantPool.get(5L), VariantPool.get("I"));

		assertTrue(page.toString().contains("ebfFormOpenFilterAndMode85"));
	}
}
