/*
 * Menu entry for a report. It registers itself with the system when constructed and gets its
 * WFRReport lazily through WFRReportFactory, keyed by reportCode. Permission is checked by the
 * menu code, not the report code.
 */
package wfr.com;

import unnamed.a;

import wfr.database.DBConnection;
import wfr.util.Functions;

/**
 * <p>Title: menu</p>
 *
 * <p>Description: objeto abstrato que descreve o report e o contæm. </p>
 *
 *
 */
public class WFRMenuReport extends WFRMenu {
	private String link = "";
	private WFRReport report;
	private int reportCode = -1;
	public WFRAccessPermission getPermission(WFRAccessUser user, WFRAccess access) throws Exception {
		return access.getMenuPermission(user, this.code);
	}
	public String jsLink () {
		return link;
	}
	public WFRMenuReport(WFRSystem system, int code, int reportCode, String description) throws Exception {
		super(system);
		this.description = description;
		this.code = String.valueOf(code);
		this.reportCode = reportCode;
		// The description goes through Functions.stringToJs twice before it is placed in the link.
		this.link = a.a("") + system.getCode() + a.a("")  + reportCode  +  a.a("") + Functions.stringToJs(Functions.stringToJs(description)) + a.a("");
		// Registration happens inside the constructor, so the system holds the entry before the
		// caller receives it.
		system.addReport(this);
	}
	public void createSubMenus (DBConnection con, WFRSystem system) throws Exception {
	}
	/**
	 * Double-checked lazy load under this object's lock. reload clears the cache so the next call
	 * asks the factory again, and isLoaded reports whether a report is cached.
	 */
	public WFRReport getReport(DBConnection con) throws Exception {
		if(report == null) {
			synchronized(this) {
				if(report == null) {
					report = WFRReportFactory.getInstance(system, String.valueOf(this.reportCode), con);
				}
			}			
		}
		return report;
	}    
	public void reload () {
		report = null;
	}
	public boolean isLoaded () {
		return report!=null;
	}
	public int getDBCode() {
		return reportCode;
	}
}
