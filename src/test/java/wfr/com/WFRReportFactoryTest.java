/*
 * Turns a JRXML source into a report through WFRReportFactory and checks the kind of report
 * returned, its scriptlet class, and that it fills and exports as a PDF. A source that is not a
 * report is still accepted by the factory, but throws JRException once the compiled report is
 * asked for. The last test builds two ScriptletReportScriplet subclasses, each on its own
 * connection with its own application_name, and runs the same query through both to show that each
 * run reads its own connection.
 */
package wfr.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.HashMap;

import net.sf.jasperreports.engine.JREmptyDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;

import org.junit.Test;

import wfr.com.report.ScriptletReportScriplet;
import wfr.database.TestDBConnection;

/**
 * A report's source goes through WFRReportFactory to the class that runs it. (Running it on a
 * user's connection is refused by the edition check of DBConnection, so the report is filled
 * here from an empty data source.)
 */
public class WFRReportFactoryTest {

	/**
	 * A one-band report whose only text field prints the simple class name of the scriptlet in
	 * use, 300 by 200 points with no margins, so it fills with no data and no fields.
	 */
	static final String JRXML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
			+ "<jasperReport xmlns=\"http://jasperreports.sourceforge.net/jasperreports\" name=\"usuarios\""
			+ " pageWidth=\"300\" pageHeight=\"200\" columnWidth=\"300\" leftMargin=\"0\" rightMargin=\"0\""
			+ " topMargin=\"0\" bottomMargin=\"0\">"
			+ "<title><band height=\"20\"><textField><reportElement x=\"0\" y=\"0\" width=\"300\" height=\"20\"/>"
			+ "<textFieldExpression><![CDATA[$P{REPORT_SCRIPTLET}.getClass().getSimpleName()]]></textFieldExpression>"
			+ "</textField></band></title></jasperReport>";

	@Test
	public void aReportSourceRunsAsAMakerReportWithTheSystemScriptlet() throws Exception {
		// The first argument is null; the factory works from the source alone.
		WFRReport report = WFRReportFactory.getInstance(null, new StringBuffer(JRXML));

		assertTrue(report instanceof WFRMakerReport);
		assertEquals(ScriptletReportScriplet.class.getName(),
				((WFRMakerReport) report).getJasperReport().getScriptletClass());

		JasperPrint print = JasperFillManager.fillReport(((WFRMakerReport) report).getJasperReport(),
				new HashMap<String, Object>(), new JREmptyDataSource());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		JasperExportManager.exportReportToPdfStream(print, out);

		// A PDF stream begins with the bytes "%PDF"; only the first five bytes are decoded, in
		// ISO-8859-1 so that each byte becomes one char.
		assertTrue(new String(out.toByteArray(), 0, 5, "ISO-8859-1").startsWith("%PDF"));
	}

	@Test
	public void aSourceThatIsNotAReportIsRefusedWhenItRuns() throws Exception {
		// Getting the instance succeeds; the refusal comes only when the compiled report is asked
		// for below.
		WFRReport report = WFRReportFactory.getInstance(null, new StringBuffer("<nao-e-relatorio/>"));

		try {
			((WFRJasperReport) report).getJasperReport();
			fail();
		} catch (JRException expected) {
		}
	}

	/**
	 * Scriptlet whose parameter lookup always returns its own connection, whose PostgreSQL
	 * application_name is set when it is built, so a query reading that setting shows which
	 * connection ran it.
	 */
	static class ScriptletOn extends ScriptletReportScriplet {
		private final Connection connection;

		ScriptletOn(String applicationName) throws Exception {
			connection = TestDBConnection.open().getConnection();
			// With false as the third argument, set_config keeps the setting for the whole session
			// rather than only the current transaction.
			PreparedStatement set = connection.prepareStatement("select set_config('application_name', ?, false)");
			set.setString(1, applicationName);
			set.execute();
		}

		@Override
		public Object getParameterValue(String name) {
			// Every parameter name returns this connection, whatever name is asked for.
			return connection;
		}
	}

	@Test
	public void aLaterReportRunReadsItsOwnConnectionForTheSameQuery() throws Exception {
		String sql = "select current_setting('application_name') as nome";
		// Two scriptlets named "primeiro" and "seguinte"; both assertions hold only if each
		// getString call reads from its own scriptlet's connection and not from one kept by the
		// first run.
		ScriptletOn first = new ScriptletOn("primeiro"), later = new ScriptletOn("seguinte");
		try {
			assertEquals("primeiro", first.getString(sql, "nome"));
			assertEquals("seguinte", later.getString(sql, "nome"));
		} finally {
			// Each connection is closed here, because it is opened by the scriptlet and not owned
			// by a DBConnection the test closes.
			first.connection.close();
			later.connection.close();
		}
	}
}
