/*
 * Menu entry for a report defined by a form. It keeps a link string built once in the constructor
 * and creates a WFRDBForm for formCode lazily, registering it with the system. Permission is
 * checked as a report permission keyed by formCode.
 */
package wfr.com;

import unnamed.a;

import wfr.database.DBConnection;

/**
 * <p>Title: menu</p>
 *
 * <p>Description: objeto abstrato que descreve o report e o contæm. </p>
 *
 *
 */
public class WFRMenuMakerReport extends WFRMenu {
	private String link = "";
	private WFRForm form;
	private int formCode = -1;
	/**
	 * The implicit WFRMenu() call leaves system null, so it is set here. Unlike other entries, the
	 * description is stored without cleaning.
	 */
	public WFRMenuMakerReport(WFRSystem system, int code, int formCode, String description) throws Exception {
		this.system = system;
		this.description = description;
		this.code = String.valueOf(code);
		this.formCode = formCode;
		this.link = a.a("") + system.getCode() + a.a("") + formCode + a.a("") + description + a.a("");
	}
	/**
	 * Left empty so these entries never load child rows.
	 */
	public void createSubMenus (DBConnection con, WFRSystem system) throws Exception {
	}	
	public int getDBCode() {
		return formCode;
	}
	/**
	 * The outer null test skips locking once the form is cached. The inner test stops two threads
	 * from both creating and registering a form. After reload, the next call builds and registers
	 * a new form.
	 */
	public WFRForm getForm(DBConnection con) throws Exception {
		if(form == null) {
			synchronized(this) {
				if(form==null) {
					form = new WFRDBForm(system, con, formCode);
					system.addForm(form);
				}
			}
		}
		return form;
	}
	public String jsLink () {
		return link;
	}
	public WFRAccessPermission getPermission(WFRAccessUser user, WFRAccess access) throws Exception {
		return access.getReportPermission(user, String.valueOf(this.formCode));
	}
	public void reload () {
		form = null;
	}

}
