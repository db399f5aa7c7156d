/*
 * Resolves the locale for a web request and bundles locale-dependent text, decimal symbols and a
 * short date format into one Resources object. getInstance picks a language from a request
 * parameter, a session copy, a cookie or configuration, in that order. Each request-built instance
 * is stored in the session under SessionKeys.LOCALE and bound to the current thread for
 * getThreadResources. A static language map starts with four built-in entries and is replaced once
 * by the configured list. Every getString variant looks up a bundle key, may format it with
 * MessageFormat, shows a bracketed marker for missing keys and passes the result through
 * replaceUnicodeQuote.
 */
package wfr.util;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.DecimalFormatSymbols;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

import unnamed.a;

import wfr.exceptions.ExceptionMessage;
import wfr.rules.WFRRuleJSSystemManager;

/**
 * The Locale aux functions
 * 
 */
public class Resources implements Serializable {

	private static final long serialVersionUID = 2054095487678069664L;

	private DecimalFormatSymbols decimalSymbols;

	private SimpleDateFormat dateFormat;

	private transient ResourceBundle bundle;

	/**
	 * Makes fillLanguagesMap read the configuration only once, until reset clears it.
	 */
	private static boolean hasFillLanguages = false;

	/**
	 * Keys are locale strings such as "pt_BR" or "en_US", and insertion order is kept. The
	 * constructors accept a locale only if it appears here.
	 */
	private static LinkedHashMap<String, Language> languages = new LinkedHashMap<String, Language>();

	/**
	 * Starts as BRAZIL. fillLanguagesMap overwrites it when the configuration lists exactly one
	 * language.
	 */
	public static Locale DEFAULT_LOCALE;
	/**
	 * Fallback for threads with no bound Resources. It is built in the static block and rebuilt by
	 * reset.
	 */
	private static Resources DEFAULT_RESOURCES;

	public final static boolean I18N_FIXED = false;

	/**
	 * Set by every request-based constructor and by getInstance when it reuses the session copy.
	 */
	private final static ThreadLocal<Resources> CURRENT_RESOURCES = new ThreadLocal<Resources>();

	public final static Locale BRAZIL = new Locale(a.a(""), a.a(""));

	public final static Locale SPANISH = new Locale(a.a(""), a.a(""));

	static {
		// The languages map is still empty here, so Resources(Locale) falls back to
		// DEFAULT_LOCALE, which is the same locale anyway.
		DEFAULT_LOCALE = BRAZIL;
		DEFAULT_RESOURCES = new Resources(DEFAULT_LOCALE);
		defaultLanguages();
	}

	/**
	 * Goes through getInstance, so it can also create a Resources object, store it in the session
	 * and bind it to the thread.
	 */
	public static Locale getLocale(HttpServletRequest request) {

		return getInstance(request).getLocale();

	}

	/**
	 * Plain lookup with no MessageFormat step, so braces and apostrophes come through exactly as
	 * stored.
	 */
	public String getString(String key) {
		String s = null;
		try {
			s = getBundle().getString(key);
		} catch (MissingResourceException e) {
			s = handleMissingResource(key);
		}
		s = replaceUnicodeQuote(s);
		return s;
	}

	/**
	 * Accepts the given locale only if its toString form is a known language key; otherwise it
	 * uses the locale derived from the request.
	 */
	private Resources(HttpServletRequest request, Locale locale) {

		if (languages.containsKey(locale.toString()) == false)
			locale = Functions.getLocale(request);

		setBundle(locale);

		// A null request is allowed. Nothing is then stored in the session, but the instance is
		// still bound to the thread.
		if (request != null)
			request.getSession().setAttribute(SessionKeys.LOCALE, this);

		setThreadResources(this);
	}

	/**
	 * bundle is transient, so after deserialization it is rebuilt here. It uses DEFAULT_LOCALE,
	 * not the earlier locale, and setBundle also replaces decimalSymbols and dateFormat.
	 */
	public ResourceBundle getBundle() {
		if (bundle == null)
			setBundle(DEFAULT_LOCALE);
		return bundle;
	}

	/**
	 * Get Resources for the current thread, or the default ones if none is set
	 */
	public static Resources getThreadResources() {
		Resources resources = CURRENT_RESOURCES.get();

		if (resources == null)
			return DEFAULT_RESOURCES;

		return resources;

	}

	/**
	 * Counts 'y', 'M' and 'd' in the short date pattern, then pads to four year letters and two
	 * for month and day. For example, "d/M/yy" gives year=2, month=1, day=1, so two 'y', one 'M'
	 * and one 'd' are inserted, each at the position indexOf finds.
	 */
	public String getDatePattern() {
		StringBuilder pattern = new StringBuilder(dateFormat.toPattern());
		int year = 0;
		int month = 0;
		int day = 0;

		for (int i = 0; i < pattern.length(); i++)
			switch (pattern.charAt(i)) {
			case 'y':
				year++;
				break;
			case 'M':
				month++;
				break;
			case 'd':
				day++;
				break;
			}

		// pad the pattern to four-digit years and two-digit months and days
		for (int i = 0; i < 4 - year; i++)
			pattern.insert(pattern.indexOf(a.a("")), 'y');

		// A count that is already 2 or more makes the bound zero or negative, so nothing is
		// inserted.
		for (int i = 0; i < 2 - month; i++)
			pattern.insert(pattern.indexOf(a.a("")), 'M');

		for (int i = 0; i < 2 - day; i++)
			pattern.insert(pattern.indexOf(a.a("")), 'd');

		return pattern.toString();
	}

	/**
	 * Turns a missing key into visible bracketed text holding the bundle locale and the key,
	 * instead of an exception.
	 */
	private String handleMissingResource(String key) {
		return "[" + getBundle().getLocale().toString() + a.a("") + key + "]";
	}

	public String getDateTimePattern(int style) {
		return getDatePattern() + a.a("") + getTimePattern(style);
	}

	/**
	 * Each ExceptionMessage is first turned into its own text, and those strings become the format
	 * arguments.
	 */
	public String getString(String key, final ExceptionMessage... objects) {
		return getString(key, toObjectArray(objects));
	}

	/**
	 * Does not call fillLanguagesMap, so before the first getInstance only the four built-in
	 * languages are known. Unknown keys give DEFAULT_LOCALE.
	 */
	public static Locale getLocaleByLanguage(String language) {

		Language languageObject = languages.get(language);

		if (languageObject == null)
			return DEFAULT_LOCALE;

		return languageObject.getLocale();
	}

	/**
	 * All three locale-dependent fields are set together. ResourceBundle may fall back to a less
	 * specific bundle, so getLocale can differ from the requested locale.
	 */
	private void setBundle(Locale locale) {
		bundle = ResourceBundle.getBundle(a.a(""), locale);
		decimalSymbols = new DecimalFormatSymbols(locale);
		dateFormat = (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT,
				locale);
	}

	/**
	 * Get the js file path with the I18N messages for the given locale,
	 * falling back to the default locale
	 * 
	 * @param followingLocale locale to pick the i18n from
	 * @return filepath
	 */
	public static String i18nFilePath(Locale followingLocale) {
		// A null or blank path for the given locale falls back to the default locale's path.
		String i18nFilePath = WFRRuleJSSystemManager.getI18NJs(followingLocale.toString());
		if (i18nFilePath == null || i18nFilePath.trim().length() == 0)
			i18nFilePath = WFRRuleJSSystemManager.getI18NJs(DEFAULT_LOCALE.toString()).trim();
		return i18nFilePath.trim();
	}

	/**
	 * The message value is the bundle key. MessageFormat uses this locale, so numeric and date
	 * arguments are formatted for it.
	 */
	public String getString(ExceptionMessage message, Object... objects) {
		String s = null;
		try {
			String string = getBundle().getString(message.getValue());
			s = new MessageFormat(string, getLocale()).format(objects);
		} catch (MissingResourceException mre) {
			s = handleMissingResource(message.getValue());
		}
		s = replaceUnicodeQuote(s);
		return s;
	}

	/**
	 * language is a key of the languages map. An unknown key falls back to the locale derived from
	 * the request.
	 */
	private Resources(HttpServletRequest request, String language) {

		Locale locale = null;

		if (languages.containsKey(language)) {
			locale = languages.get(language).getLocale();
		} else {
			locale = Functions.getLocale(request);
		}

		setBundle(locale);

		if (request != null)
			request.getSession().setAttribute(SessionKeys.LOCALE, this);

		setThreadResources(this);
	}

	public SimpleDateFormat getDateFormat() {
		return dateFormat;
	}

	/**
	 * Has no request, so it neither touches the session nor binds the thread. The static block and
	 * reset use it for DEFAULT_RESOURCES.
	 */
	private Resources(Locale locale) {

		if (languages.containsKey(locale.toString()) == false)
			locale = DEFAULT_LOCALE;

		setBundle(locale);

	}

	private Resources(HttpServletRequest request) {

		Locale locale = Functions.getLocale(request);

		setBundle(locale);

		if (request != null)
			request.getSession().setAttribute(SessionKeys.LOCALE, this);

		setThreadResources(this);
	}

	/**
	 * The backing array is a String[], so only the translated strings from
	 * getString(ExceptionMessage) can be stored in it.
	 */
	private Object[] toObjectArray(ExceptionMessage... objects) {
		Object[] newArray = new String[objects.length];

		for (int i = 0; i < objects.length; i++)
			newArray[i] = getString(objects[i]);

		return newArray;
	}

	/**
	 * This is the locale of the bundle actually loaded, which may be less specific than the one
	 * requested.
	 */
	public Locale getLocale() {
		return getBundle().getLocale();
	}

	/**
	 * When the key is missing, defaultValue is passed through replaceUnicodeQuote, so it must be
	 * non-null.
	 */
	public String getString(String key, String defaultValue) {
		String s = null;
		try {
			s = getBundle().getString(key);
		} catch (MissingResourceException e) {
			s = defaultValue;
		}
		s = replaceUnicodeQuote(s);
		return s;
	}

	public String getString(ExceptionMessage message) {
		// A null message yields a fixed string instead of a bundle lookup.
		return (message == null) ? a.a("") : getString(message.getValue());
	}

	/**
	 * Styles 10 and 11 share one pattern, while 12 and 14 each have their own. Any other value,
	 * including the 13 used by the no-argument overloads, takes the default branch.
	 */
	public String getTimePattern(int style) {
		String pattern;
		switch (style) {
		case 10:
		case 11:
			pattern = a.a("");
			break;
		case 12:
			pattern = a.a("");
			break;
		case 14:
			pattern = a.a("");
			break;
		default:
			pattern = a.a("");
		}
		return pattern;
	}

	public String getString(ExceptionMessage message, ExceptionMessage... objects) {
		return getString(message, toObjectArray(objects));
	}

	/**
	 * Applied to every result of the getString variants, after any MessageFormat step.
	 */
	private String replaceUnicodeQuote(String s) {
		return s.replace(a.a(""), a.a(""));
	}

	public DecimalFormatSymbols getDecimalSymbols() {
		return decimalSymbols;
	}

	/**
	 * Order of precedence: the "locale" parameter, then the session copy, then the "WebrunLocale"
	 * cookie, then the configured value. A parameter or cookie always builds a new instance, which
	 * replaces the session copy. request must be non-null.
	 */
	public static Resources getInstance(HttpServletRequest request) {
		fillLanguagesMap();

		String language = request.getParameter("locale"); //$NON-NLS-1$

		if (language != null && language.trim().length() > 0) {

			return new Resources(request, language);
		} else {
			// A blank parameter falls through to the session copy instead of building a new
			// instance.
			Resources resources = (Resources) request.getSession().getAttribute(SessionKeys.LOCALE);

			if (resources != null) {

				setThreadResources(resources);
				return resources;
			}
		}

		language = Functions.getCookie(request, "WebrunLocale"); //$NON-NLS-1$

		if (language != null && language.trim().length() > 0) {
			return new Resources(request, language);
		} else {
			return new Resources(request, WFRConfig.config().get(a.a(""), a.a("")));
		}

	}

	/**
	 * A null or blank language falls back to the locale derived from the request.
	 */
	private static Locale getLocale(HttpServletRequest request, String language) {
		if (language != null && language.trim().length() > 0)
			return Functions.getLocale(language);

		return Functions.getLocale(request);
	}

	public String getTimePattern() {
		return getTimePattern(13);
	}

	public String getDateTimePattern() {
		return getDateTimePattern(13);
	}

	/**
	 * The flag is set before the configuration is read, so a failed read is not retried. An empty
	 * configured list keeps the four built-in entries. Otherwise the map is rebuilt from the
	 * configuration, with the first list element of each key as its display name.
	 */
	private static void fillLanguagesMap() {
		if (hasFillLanguages == false) {
			hasFillLanguages = true;
			Map<String, ? extends List<?>> languagesList = WFRConfig.config().getList(a.a(""));
			if (languagesList.size() > 0) {
				boolean onlyOneEntry = languagesList.size() == 1;

				languages.clear();

				for (String localeString : languagesList.keySet()) {

					Locale locale = Functions.getLocale(localeString);

					// Each configured list must be non-empty, and its first element must be a
					// String.
					Language language = new Language(locale, (String) languagesList.get(localeString).get(0));

					languages.put(localeString, language);

					// DEFAULT_RESOURCES is not rebuilt here; only reset rebuilds it with the new
					// default.
					if (onlyOneEntry)
						DEFAULT_LOCALE = locale;

				}

			}

		}

	}

	public static void setThreadResources(Resources resources) {

		CURRENT_RESOURCES.set(resources);

	}

	/**
	 * The resolved locale still has to be a known language key; otherwise Resources(request,
	 * Locale) falls back to the request's locale.
	 */
	public static Resources getInstance(HttpServletRequest request, String language) {
		fillLanguagesMap();
		return new Resources(request, getLocale(request, language));

	}

	public static Map<String, Language> getLanguages() {
		// Returns the map itself, so changes made through it affect later lookups.
		return languages;
	}

	/**
	 * Get the js file path with the I18N messages for the current locale,
	 * falling back to the default locale
	 * 
	 * @return filepath
	 */
	public String getI18NFilePath() {
		// Same fallback as i18nFilePath, using this instance's bundle locale.
		String i18nFilePath = WFRRuleJSSystemManager.getI18NJs(getLocale().toString());
		if (i18nFilePath == null || i18nFilePath.trim().length() == 0)
			i18nFilePath = WFRRuleJSSystemManager.getI18NJs(DEFAULT_LOCALE.toString()).trim();
		return i18nFilePath.trim();
	}

	private static void defaultLanguages() {
		// Keys use Locale.toString, for example "en_US" for Locale.US and "fr_FR" for
		// Locale.FRANCE.
		languages.put(BRAZIL.toString(), new Language(BRAZIL, "Portugu\u00eas (Brasil)")); //$NON-NLS-1$
		languages.put(Locale.US.toString(), new Language(Locale.US, "English (USA)")); //$NON-NLS-1$
		languages.put(SPANISH.toString(), new Language(SPANISH, "Espa\u00f1ol")); //$NON-NLS-1$
		languages.put(Locale.FRANCE.toString(), new Language(Locale.FRANCE, "Fran\u00e7ais")); //$NON-NLS-1$
	}

	/**
	 * A call with exactly one String argument after the key resolves to getString(String, String),
	 * which treats that argument as a default value, not a format argument.
	 */
	public String getString(String key, Object... objects) {
		String s = null;
		try {
			String string = getBundle().getString(key);
			s = new MessageFormat(string, getLocale()).format(objects);
		} catch (MissingResourceException e) {
			s = handleMissingResource(key);
		}
		s = replaceUnicodeQuote(s);
		return s;
	}

	/**
	 * DEFAULT_LOCALE is not set back to BRAZIL first, so an earlier single-language value stays
	 * unless the new configuration sets one. Instances already in sessions or threads keep their
	 * state.
	 */
	protected static void reset() {
		hasFillLanguages = false;
		languages = new LinkedHashMap<String, Language>();
		defaultLanguages();
		fillLanguagesMap();
		DEFAULT_RESOURCES = new Resources(DEFAULT_LOCALE);
	}

}
