/*
 * Static console logging helpers: each overload prints its value to standard output, except the
 * Exception overload, which prints the stack trace to standard error.
 */
package wfr.com;

public class WFRProfile {
	public static void log(double value) {
		System.out.println(value);
	}
	public static void log(int value) {
		System.out.println(value);
	}
	public static void log(Object value) {
		System.out.println(value);
	}
	/**
	 * Java picks this overload over log(Object) for exceptions; a null argument throws
	 * NullPointerException.
	 */
	public static void log(Exception value) {
		value.printStackTrace();
		
	}
	public static void log(long value) {
		System.out.println(value);
	}
	public static void log(String value) {
		System.out.println(value);
	}
}
