package wfr.sys.HTMLInterface;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.StringWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.junit.Test;

import wfr.util.Functions;
import wfr.util.Resources;
import wfr.util.SessionKeys;

public class HTMLAdminInterfaceTest {

	@SuppressWarnings("unchecked")
	private static <T> T proxy(Class<T> type, InvocationHandler handler) {
		return (T) Proxy.newProxyInstance(HTMLAdminInterfaceTest.class.getClassLoader(), new Class<?>[] { type },
				handler);
	}

	@Test
	public void anAdministrationPageRefusesASessionWhoseAdministratorHasNotLoggedOn() throws Exception {
		final Map<String, Object> attributes = new HashMap<String, Object>();
		attributes.put(SessionKeys.LOCALE, Resources.getThreadResources());
		final HttpSession session = proxy(HttpSession.class, new InvocationHandler() {
			public Object invoke(Object p, Method m, Object[] args) {
				if (m.getName().equals("setAttribute")) {
					attributes.put((String) args[0], args[1]);
				}
				return m.getName().equals("getAttribute") ? attributes.get(args[0]) : null;
			}
		});
		HttpServletRequest request = proxy(HttpServletRequest.class, new InvocationHandler() {
			public Object invoke(Object p, Method m, Object[] args) {
				return m.getName().equals("getSession") ? session : null;
			}
		});

		assertFalse(Functions.checkJSPAccess(request, new StringWriter()));

		boolean kept = false;
		for (Object value : attributes.values()) {
			kept |= value instanceof HTMLAdminInterface && !((HTMLAdminInterface) value).isLogged();
		}
		assertTrue("the session keeps its administration interface", kept);
	}
}
