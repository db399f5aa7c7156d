/* Stand-in for the runtime's hidden-string class: it decodes nothing and hands back what it is given. */
package unnamed;

public class a {
	public static String a(String s) {
		return s;
	}
}
