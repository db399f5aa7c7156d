/*
 * Builds a tree of menu entries for a system, either from database rows or from an XML file in the
 * folder of the system's classes. The database path starts in getListMenu(con, system), which
 * turns each top-level row into an entry through getMenu and calls createSubMenus on it;
 * createSubMenus queries the rows under that entry's code and recurses, so each subtree is fully
 * loaded before its root is added. The XML path walks elements recursively in createMenuList and
 * fills each new entry's live subMenus list. Subclasses override getPermission and, for reports,
 * createSubMenus.
 */
package wfr.com;

import java.io.File;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

import unnamed.a;

import wfr.database.DBConnection;
import wfr.util.Functions;
import wfr.util.Logger;

/**
 * <p>Title: menu</p>
 * <p>Description: super classe de menu aceita SUBMENUS</p>
 * 
 */
public class WFRMenu {
	/**
	 * Shared by all instances; only the XML getListMenu uses it, to report load failures.
	 */
	private static Logger logger = Logger.getLogger(WFRMenu.class);
	protected WFRSystem system;
	protected String description;
	protected boolean manager;
	protected boolean accessmode;
	/**
	 * Every constructor, including the implicit no-argument one used by subclasses, starts this as
	 * an empty list. It is filled by createSubMenus, createMenuList or addSubMenu.
	 */
	protected ArrayList <WFRMenu> subMenus;
	/**
	 * Used as the parent key when child rows are queried, so it must be set before createSubMenus
	 * runs.
	 */
	protected String code = "";
	/**
	 * Appends child rows in result order. A row that passes the separator test gets a
	 * WFRMenuSeparator carrying a column value, and the same row is then still given to getMenu.
	 * Rows whose type getMenu does not recognise are dropped. Each child is expanded before it is
	 * added.
	 */
	public void createSubMenus (DBConnection con, WFRSystem system) throws Exception {
		ResultSet rsMenu = null;
		try {
			rsMenu = con.getResultSet(a.a("")+code+a.a(""));
			while(rsMenu.next()) {
				String menuDescription="";				
				if((menuDescription=rsMenu.getString(a.a("")))==null)
					menuDescription="";			
				if((rsMenu.getString(a.a("")))!=null&&((rsMenu.getString(a.a("")))).compareToIgnoreCase("")==0)
					subMenus.add(new WFRMenuSeparator(system,rsMenu.getString(a.a(""))));
				WFRMenu m = getMenu(con,rsMenu,system);
				if(m!=null){
					m.createSubMenus(con,system);
					subMenus.add(m);	
				}
			}
			// Releases spare list capacity once all rows are read.
			subMenus.trimToSize();
		} finally {
			// Runs even when a row or a recursive child load throws, so the result set is closed
			// on every path.
			DBConnection.close(rsMenu);
		}
	}
	/**
	 * Returns 0 for any parse failure, including null or non-numeric text. Example: "12" gives 12
	 * and "x" gives 0.
	 */
	private static int getCode (String codeStr) {
		try {
			return Integer.parseInt(codeStr);
		}
		catch (Exception e) { 			
		}
		return 0;
	}
	
	public boolean getManager () {
		return manager;
	}
	/**
	 * Exceptions from reading or parsing the file, or from building entries, are logged with the
	 * system code and not rethrown. The caller then gets whatever was built before the failure,
	 * possibly an empty list.
	 */
	public static List <WFRMenu> getListMenu (DBConnection con, WFRSystem system,String code) throws Exception {
		ArrayList menuList = new ArrayList();
		Document doc = null;
		SAXBuilder b;
		try {
			b = new SAXBuilder();
			doc = b.build(new File(Functions.classFolder(system.getClass()) + a.a("")));
			List list = doc.getRootElement().getChildren(a.a(""));
			createMenuList(con,system,list, menuList);
		} catch (Exception ex) {
			logger.error("" ,system.getCode(), ex);
		}
		menuList.trimToSize();
		return menuList;		
	}	
	/**
	 * For each element, the first matching test picks the entry type: separator, form item,
	 * report, or plain item with no form. The method then recurses into the element's children,
	 * adding them to the new entry's list returned by getSubMenus.
	 */
	private static void createMenuList (DBConnection con, WFRSystem system,List<Element> list, List<WFRMenu> menuList) throws Exception{
		for (Iterator iterator = list.iterator(); iterator.hasNext();) {
			Element tmpElement = (Element) iterator.next();
			WFRMenu menu = null;
			if ("".equals(tmpElement.getAttributeValue(a.a("")))) { // Quebra
				menu = new WFRMenuSeparator();
			} else  if (tmpElement.getChild(a.a("")) != null) { // Item de menu com classe form.
				// The code attribute goes through getCode and back to text, so a non-numeric code
				// becomes "0".
				menu = new WFRMenuItem( con,
										String.valueOf(getCode(tmpElement.getAttributeValue(a.a("")))),
					tmpElement.getChild("").getValue(),
					null,
					tmpElement.getChild(a.a("")).getValue(), system
				);				
			} else if (tmpElement.getChild(a.a("")) != null)  {
				// A non-numeric child value makes Integer.parseInt throw; the exception reaches
				// the XML getListMenu, which logs it.
				menu = new WFRMenuReport(system, getCode(tmpElement.getAttributeValue(a.a(""))), Integer.parseInt(tmpElement.getChild(a.a("")).getValue()), tmpElement.getChild("").getValue());
			} else {
				menu = new WFRMenuItem(con,tmpElement.getAttributeValue(a.a("")), tmpElement.getChild("").getValue(), null, null, system);				
			}			
			menuList.add(menu);
			createMenuList(con, system, tmpElement.getChildren(a.a("")), menu.getSubMenus());
		}
	}
	/**
	 * An entry built without a system, such as a no-argument separator, returns the raw
	 * description untranslated.
	 */
	public String getDescription () {
		if (system != null) {
			return Functions.translate(description, (String) null, system.getApplicationResources());
		}
		return description;
	}
	public void clear () {
		subMenus.clear();
	}
	public WFRMenu () {
		description = "";
		subMenus = new ArrayList();
		manager = false;
		accessmode = false;
	}
	public void setAccessMode(boolean m)
	{
		accessmode = m;
	}
	public void setManager (boolean manager) {
		this.manager = manager;
	}
	public WFRMenu (WFRSystem system) {
		description = "";
		subMenus = new ArrayList();
		this.manager = false;
		this.accessmode = false;
		this.system = system;
	}
	/**
	 * The base version ignores the user; subclasses check permissions by their own code.
	 */
	public WFRAccessPermission getPermission(WFRAccessUser user, WFRAccess access) throws Exception {
		return access.getDefaultPermission();
	}
	public String getCode () {
		return code;
	}	
	public boolean getAccessMode() { return accessmode; }
	/**
	 * Returns this so several additions can be chained.
	 */
	public WFRMenu addSubMenu(WFRMenu submenu)
	{
		this.subMenus.add(submenu);
		return this;
	}
	/**
	 * A null description throws NullPointerException at replaceAll.
	 */
	public WFRMenu(WFRSystem system,String description, String code) {
		subMenus = new ArrayList();
		this.manager = false;
		this.accessmode = false;
		this.system = system;
		this.description = description.replaceAll(a.a(""), "");
		this.code = code;
	}
	/**
	 * Binds system.getRealCode() as the query parameter. Rows passing the separator test are
	 * skipped here rather than turned into separators.
	 */
	public static List<WFRMenu> getListMenu(DBConnection con, WFRSystem system) throws Exception {
		ArrayList menuList = new ArrayList();
		ResultSet rsMenu = null;
		try {
			rsMenu = con.getResultSetParameterized(a.a(""),
					                               system.getRealCode());
			while(rsMenu.next()) {
				if ((rsMenu.getString(a.a("")))!=null&&((rsMenu.getString(a.a("")))).compareToIgnoreCase("")==0)
					continue;
				WFRMenu menu = getMenu(con,rsMenu,system);
				if (menu == null)
					continue;
				menu.createSubMenus(con,system);
				menuList.add(menu);
			}
			menuList.trimToSize();
		} finally {
			DBConnection.close(rsMenu);
		}	
		return menuList;
	}
	/**
	 * The type is the first character of a column. A null column gives ' ', so the method returns
	 * null; an empty string makes charAt(0) throw. 'S' and 'F' both build a WFRMenuItem from the
	 * row, 'R' builds a report and 'M' a maker report.
	 */
	private static WFRMenu getMenu(DBConnection con, ResultSet rsMenu, WFRSystem system) throws Exception {
		char type = ' ';
		if (rsMenu.getString(a.a(""))!=null)
			type = rsMenu.getString(a.a("")).charAt(0);
		switch (type) {
			case 'S' : 
			case 'F' :  return  new WFRMenuItem(con,rsMenu,system);
			case 'R' : return new WFRMenuReport(system, rsMenu.getInt(a.a("")), rsMenu.getInt(a.a("")), rsMenu.getString(a.a("")));
			case 'M' : return new WFRMenuMakerReport(system, rsMenu.getInt(a.a("")), rsMenu.getInt(a.a("")), rsMenu.getString(a.a("")));
		}
		return null;
	}
	public List<WFRMenu> getSubMenus () {
		return subMenus;
	}
}
