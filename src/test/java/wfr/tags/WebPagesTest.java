package wfr.tags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Serves src/main/webapp (web.xml, wfr.tld and the pages) from Jetty, as mvn jetty:run does.
 */
public class WebPagesTest {

	private static Server server;
	private static int port;

	@BeforeClass
	public static void start() throws Exception {
		server = new Server(0);
		Configuration.ClassList.setServerDefault(server).addBefore(
				"org.eclipse.jetty.webapp.JettyWebXmlConfiguration",
				"org.eclipse.jetty.annotations.AnnotationConfiguration");
		WebAppContext context = new WebAppContext("src/main/webapp", "/");
		context.setParentLoaderPriority(true);
		server.setHandler(context);
		server.start();
		port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	private static HttpURLConnection get(String path) throws Exception {
		return (HttpURLConnection) new URL("http://localhost:" + port + path).openConnection();
	}

	@Test
	public void pageHelpersFormatAMessageWithItsParameters() throws Exception {
		HttpURLConnection connection = get("/index.jsp?locale=pt_BR");
		assertEquals(200, connection.getResponseCode());
		InputStream in = connection.getInputStream();
		String page = new String(in.readAllBytes(), "UTF-8");
		assertTrue(page, page.contains("<p>" + JspFunctionsTag.type() + " " + JspFunctionsTag.version() + "</p>"));
		assertTrue(page, page.contains("charset=\"" + JspFunctionsTag.charset() + "\""));
	}

	@Test
	public void selfCheckIsServedAndRefusesAUserWithoutTheRole() throws Exception {
		assertEquals(HttpURLConnection.HTTP_FORBIDDEN, get("/autotest?locale=pt_BR").getResponseCode());
	}

	@Test
	public void aFormPageRunsThroughTheControllerTagAndItsActionToTheSystemLoader() throws Exception {
		HttpURLConnection connection = get("/form.jsp?=CTJ");
		assertEquals(HttpURLConnection.HTTP_INTERNAL_ERROR, connection.getResponseCode());
		String page = new String(connection.getErrorStream().readAllBytes(), "UTF-8");
		// the action stops at a hidden settings name, and the controller's error page at a hidden message pattern
		assertTrue(page, page.contains("wfr.tags.JSPControllerTag.doStartTag"));
		assertTrue(page, page.contains("wfr.web.Controller.handleException"));
	}
}
