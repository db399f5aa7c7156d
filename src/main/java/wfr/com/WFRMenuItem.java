/*
 * Menu entry tied to a form, built either from given values or from a database row. Both database
 * constructors clean the trimmed description, load a WFRImage for an image code, and ask the
 * system for the form only when the form code is non-zero. Permission is checked as a menu
 * permission for this entry's code.
 */
package wfr.com;

import java.sql.ResultSet;

import unnamed.a;

import wfr.database.DBConnection;

/**
 * <p>Title: menu</p>
 *
 * <p>Description: objeto abstrato que descreve o form e o contæm. </p>
 *
 *
 */
public class WFRMenuItem extends WFRMenu {	
	protected WFRForm form = null;
	protected DBConnection db = null;
	protected WFRImage image;
	public WFRMenuItem(WFRSystem system) {
		super(system);
	}
	public WFRAccessPermission getPermission(WFRAccessUser user, WFRAccess access) throws Exception {
		return access.getMenuPermission(user, this.code);
	}
	public void setForm(WFRForm variavel) {
		form = variavel;
	}
	/**
	 * No image is loaded here, and the form is used as given. A null description throws at
	 * replaceAll.
	 */
	public WFRMenuItem(WFRSystem system,String description, String code, WFRForm form) throws Exception {
		super(system);
		this.code = code;
		this.description = description.replaceAll(a.a(""), "");
		this.form  = form;
	}	
	/**
	 * A null imageCode loads image 0. A non-numeric imageCode or formCode throws
	 * NumberFormatException. A null or "0" formCode leaves form null.
	 */
	public WFRMenuItem(DBConnection con,String functionCode, String description, String imageCode, String formCode, WFRSystem system) throws Exception {
		super(system);
		this.db = con;
		this.code = functionCode;
		if (description == null)
			description = "";	
		this.description = description.trim().replaceAll(a.a(""), "");
		this.image = new WFRImage(system, con,(imageCode != null) ? Integer.parseInt(imageCode) : 0);
		if (formCode != null && Integer.parseInt(formCode) != 0)
			this.form =	system.getForm(formCode, con);
	}
	public WFRImage getImage() {
		return image;
	}
	public WFRForm getForm() {
		return form;
	}
	/**
	 * A null description column becomes "". The form is fetched only when one column is non-null
	 * and an integer column is non-zero.
	 */
	public WFRMenuItem(DBConnection con, ResultSet rs, WFRSystem system) throws Exception {
		this(system);
		this.db = con;
		code = rs.getString(a.a(""));
		String descr;
		if((descr=rs.getString(a.a("")))==null)
			descr= "";
		description = descr.trim().replaceAll(a.a(""), "");
		image = new WFRImage(system, con,rs.getInt(a.a("")));
		if (rs.getString(a.a("")) != null  && rs.getInt(a.a("")) != 0) {
			String className = rs.getString(a.a(""));
			form = system.getForm(className, con);
		}
	}
}
