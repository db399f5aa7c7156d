package wfr.util;

/**
 * Names of session attributes; LOCALE holds the Resources object that Resources stores itself
 * under.
 */
public interface SessionKeys {
	public final static String AUTHENTICATION_DATA = "AuthenticationData"; // $NON-NLS-1$
	public final static String RULE_PROGRESS_BAR = "ruleProgressBar";
	public final static String LOCALE = "locale"; //$NON-NLS-1$
}
