/*
 * Static helpers that JSP pages can call. Each one forwards to WFRSystem, Settings, Functions or
 * Resources, except type and version, which return fixed strings.
 */
package wfr.tags;

import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import wfr.com.WFRForm;
import wfr.com.WFRSystem;
import wfr.util.ApplicationResources;
import wfr.util.Functions;
import wfr.util.Language;
import wfr.util.Resources;
import wfr.util.Settings;

public class JspFunctionsTag {

	public static Boolean isEnterpriseType() {
		return WFRSystem.isEnterpriseType();
	}

	public static Boolean isStandardType() {
		return WFRSystem.isStandardType();
	}

	public static Boolean isProfessionalType(){
		return WFRSystem.isProfessionalType();
	}

	public static String charset() {
		return Settings.CHARSET;
	}

	/**
	 * Returns the same fixed text whichever of the is...Type checks holds.
	 */
	public static String type() {
		return "Enterprise";
	}

	public static String version() {
		return "2.7.0.34";
	}

	public static String translate(String language, WFRForm form, ApplicationResources r) {
		return Functions.translate(language, form, r);
	}
	
	public static Locale locale(HttpServletRequest req) {
		return Resources.getLocale(req);
	}

	public static String toHTML(String s) {
		return Functions.stringToHTMLString(s);
	}
	
    public static Map<String, Language> locales() {
    	return Resources.getLanguages();
    }
}
