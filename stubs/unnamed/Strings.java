/* Stand-in for the runtime's hidden-string class: it decodes nothing and hands back what it is given. */
package unnamed;

public class Strings {
	public static String get(String s) {
		return s;
	}
}
