package wfr.util;

import java.io.Serializable;
import java.util.Locale;

/**
 * Pairs a Locale with a display description, the constants being such descriptions, and sorts
 * languages by description.
 */
public class Language implements Serializable, Comparable<Language> {

	private static final long serialVersionUID = -1978276323282942717L;
	public static final String PORTUGUESE = "Portugu\u00eas (Brasil)";

	public static final String ENGLISH = "English (USA)";
	
	public static final String FRENCH = "Fran\u00e7ais";

	public static final String SPANISH = "Espa\u00f1ol";

	private String description;
	private Locale locale;
	private static final String UNDEFINED_LOCALE = "Undefined Locale";

	public Language(Locale l, String description) {
		this(l);
		this.description = description;
	}

	public Locale getLocale() {
		return locale;
	}

	/**
	 * Leaves description null, and compareTo then calls compareToIgnoreCase on that null value.
	 */
	public Language(Locale l) {
		locale = l;
	}

	@Override
	public String toString() {
		// A language with no locale prints as "Undefined Locale" rather than failing.
		if (this.locale == null) {
			return UNDEFINED_LOCALE;
		} else {
			return this.locale.toString();
		}
	}

	public String getDescription() {
		return description;
	}

	@Override
	public int compareTo(Language o) {
		// Any language sorts after null; otherwise descriptions are compared ignoring case, so
		// "english (usa)" equals "English (USA)".
		if (o == null) {
			return 1;
		}
		return this.getDescription().compareToIgnoreCase(o.getDescription());
	}
}
