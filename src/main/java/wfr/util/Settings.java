package wfr.util;

public class Settings {
	/**
	 * Character encode for the system.
	 */
	public static String CHARSET = "ISO-8859-1"; //$NON-NLS-1$

	/**
	 * file extension used in the rules dynamic pages;
	 */
	public static String PAGES_EXTENSION = "";

	/**
	 * java engine version;
	 */
	public static String JRE = "6"; //$NON-NLS-1$
}
