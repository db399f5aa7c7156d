package wfr.web;

import static org.junit.Assert.assertTrue;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.junit.Test;

import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRException;
import wfr.util.Resources;
import wfr.util.SessionKeys;

public class ControllerTest {

	@SuppressWarnings("unchecked")
	private static <T> T proxy(Class<T> type, InvocationHandler handler) {
		return (T) Proxy.newProxyInstance(ControllerTest.class.getClassLoader(), new Class<?>[] { type }, handler);
	}

	@Test
	public void anErrorBeforeTheSessionHasASystemIsShownOnThePage() throws Exception {
		final HttpSession session = proxy(HttpSession.class, new InvocationHandler() {
			public Object invoke(Object p, Method m, Object[] args) {
				return m.getName().equals("getAttribute") && SessionKeys.LOCALE.equals(args[0])
						? Resources.getThreadResources() : null;
			}
		});
		HttpServletRequest request = proxy(HttpServletRequest.class, new InvocationHandler() {
			public Object invoke(Object p, Method m, Object[] args) {
				return m.getName().equals("getSession") ? session : null;
			}
		});
		StringWriter page = new StringWriter();
		final PrintWriter writer = new PrintWriter(page);
		HttpServletResponse response = proxy(HttpServletResponse.class, new InvocationHandler() {
			public Object invoke(Object p, Method m, Object[] args) {
				if (m.getName().equals("getWriter")) {
					return writer;
				}
				return m.getName().equals("getContentType") ? "text/html" : null;
			}
		});

		// what Action throws when the session has no system
		Controller.handleException(request, response, null, new WFRException(ExceptionMessage.ERROR_SYSTEM_NOT_LOADED));
		writer.flush();

		assertTrue(page.toString(), page.toString().contains(ExceptionMessage.ERROR_SYSTEM_NOT_LOADED.getValue()));
	}
}
