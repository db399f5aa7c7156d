/*
 * Writes a menu tree to a PrintWriter as one line per shown menu entry, each line built from a.a
 * values around the entry's number, description, code and parent code. design writes the heading
 * lines and walks the top-level menus. Each top-level menu that has submenus and is not read-only
 * gets a number and hands its children to designSubFolders, which recurses through nested items
 * and reports. The fields indexMenu and parentCode carry the next folder number and the current
 * parent code through that recursion. indexMenu is never reset, so a second design call continues
 * the numbering.
 */
package wfr.sys.HTMLInterface;

import java.io.PrintWriter;
import java.io.Writer;
import java.util.List;

import unnamed.a;

import wfr.com.WFRAccessPermission;
import wfr.com.WFRMenu;
import wfr.com.WFRMenuItem;
import wfr.com.WFRMenuReport;
import wfr.com.WFRMenuSeparator;
import wfr.com.WFRSystem;
import wfr.util.Functions;

public class HTMLTree {

	/**
	 * Until setAccess is called this is null, and every check here treats null like any value
	 * other than PERMISSION.
	 */
	private AccessType access;
	private WFRSystem sys;
	private PrintWriter out;
	private String parentCode = "";
	/**
	 * Number for the next entry that has children; it starts at 1 and only grows.
	 */
	private int indexMenu = 1;
	private HTMLInterface htmli;

	@Deprecated
	private void designSubFolders(List subFolder, Counter indexFolder,boolean show)
			throws Exception {
		WFRMenu subFolder2;
		indexFolder.inc();
		int index;
		// indexMenu was advanced right after the parent folder was written, so one less is that
		// parent's number: a first top folder written as 1 leaves indexMenu at 2, and its children
		// get 1 here.
		int numberIndexFolder = indexMenu - 1;
		// A recursive call below overwrites the shared parentCode with a child's code, so it is
		// saved here and restored at the top of each loop turn; without this, siblings after a
		// nested folder would name the wrong parent.
		String parent = parentCode;
		for (index = 0; index < subFolder.size(); index++) {
			parentCode = parent;
			subFolder2 = (WFRMenu) subFolder.get(index);
			// An entry whose trimmed description equals this value is drawn as a new
			// WFRMenuSeparator, and its permission is read from that new object.
			if (subFolder2.getDescription().trim().equals(a.a(""))) {
				subFolder2 = new WFRMenuSeparator();
			}
			boolean visible; 
			
			WFRAccessPermission ap = subFolder2.getPermission(htmli.getAcessUser(), sys.getAccess());
			
			// Visibility starts from the user's permission and is cleared for manager-only entries
			// when the user is not a manager, and for access-mode entries outside PERMISSION mode.
			visible = ap.getVisible();
			if ((subFolder2.getManager()) && (!htmli.isManager()))
				visible = false;
			
			if ((subFolder2.getAccessMode()) && (access != AccessType.PERMISSION))
				visible = false;
			
			// In PERMISSION mode every entry is written whatever the visibility checks above
			// decided.
			if (visible || access == AccessType.PERMISSION) {
				boolean read_only = false;
				// A disabled or read-only entry is still written, but its children are skipped
				// below; PERMISSION mode never marks an entry read-only.
				if ((!ap.getEnabled() || ap.getReadOnly()) && access != AccessType.PERMISSION)
					read_only = true;
				
				if (access == AccessType.PERMISSION
						&& sys.getAccess().hasMenuRestrictions(
								subFolder2.getCode())) {
				}
				
				if (subFolder2 instanceof WFRMenuItem) {
					WFRMenuItem item = (WFRMenuItem) subFolder.get(index);
					// A leaf carries only its parent folder's number; an entry with children also
					// takes the current indexMenu, which then advances so later folders get
					// distinct numbers.
					if (item.getSubMenus().size() == 0) {
						out.println(a.a("") + numberIndexFolder
								+ a.a("")
								+ Functions.stringToJs(item.getDescription())
								+ a.a("") + item.getCode()
								+ a.a("") + parentCode
								+ a.a("")
								+ Functions.stringToJs(item.getDescription()
										.replace(a.a(""), a.a(""))) + a.a(""));
					} else {
						out.println(a.a("") + indexMenu
								+ a.a("")
								+ numberIndexFolder + a.a("")
								+ Functions.stringToJs(item.getDescription())
								+ a.a("") + item.getCode()
								+ a.a(
										"")
								+ parentCode + a.a("")
								+ Functions.stringToJs(item.getDescription()
										.replace(a.a(""), a.a(""))) + a.a(""));
						indexMenu++;
					}
					// Recursing sets parentCode to this item so its children point at it; the next
					// loop turn restores the saved parent.
					if ((item.getSubMenus().size() > 0) && (!read_only)) {
						parentCode = item.getCode();
						designSubFolders(item.getSubMenus(),
								indexFolder,false);
					}
				} else if (subFolder2 instanceof WFRMenuSeparator) {
					WFRMenuSeparator menuSeparator = (WFRMenuSeparator) subFolder2;
					out
							.println(a.a("") + numberIndexFolder
									+ a.a("")
									+ menuSeparator.getCode() + a.a("") + parentCode
									+ a.a(""));
					out.println(a.a(""));
				} else if (subFolder2 instanceof WFRMenuReport) {
					// Reports follow the same leaf and folder numbering as items.
					WFRMenuReport menuReport = (WFRMenuReport) subFolder
							.get(index);
					if (menuReport.getSubMenus().size() == 0) {
						out.println(a.a("") + numberIndexFolder
								+ a.a("")
								+ Functions.stringToJs(menuReport.getDescription())
								+ a.a("") + menuReport.getCode()
								+ a.a("") + parentCode + a.a(
										"")
								+ Functions.stringToJs(menuReport.getDescription().replace(
										a.a(""), a.a(""))) + a.a(""));
						out.println(a.a(""));
					} else {
						out.println(a.a("") + indexMenu
								+ a.a("")
								+ numberIndexFolder
								+ a.a("")
								+ Functions.stringToJs(menuReport.getDescription())
								+ a.a("") + menuReport.getCode()
								+ a.a("") + parentCode + a.a(
										"")
								+ Functions.stringToJs(menuReport.getDescription().replace(
										a.a(""), a.a(""))) + a.a(""));
						indexMenu++;
					}
					if ((menuReport.getSubMenus().size() > 0) && (!read_only)) {
						parentCode = menuReport.getCode();
						designSubFolders(menuReport.getSubMenus(),
								indexFolder,false);
					}
				}
			}
		}
	}

	@Deprecated
	public HTMLTree(HTMLInterface htmli,WFRSystem sys, Writer out) {
		this.out = new PrintWriter(out);
		this.htmli = htmli;
		this.sys = sys;
	}

	@Deprecated
	public void design(List folder) throws Exception {
		WFRMenu subFolder;
		boolean show;

		out.println("");
		out.println(a.a(""));
		out.println(a.a(""));
		out
				.println(a.a(""));

		out.println(a.a("")
				+ htmli.getSkin().getDir() + a.a(""));

		out.println(a.a("")
				+ htmli.getSystem().getCode() + a
				.a(""));

		int index;

		Counter indexFolder = new Counter(0);

		for (index = 0; index < folder.size(); index++) {
			// Each top-level entry starts with an empty parent code.
			parentCode = "";
			subFolder = (WFRMenu) folder.get(index);
			
			WFRAccessPermission ap;
			
			ap = subFolder.getPermission(htmli.getAcessUser(), sys.getAccess());
			
			show = ap.getVisible();

			if ((subFolder.getManager()) && (!htmli.isManager())) {
				show = false;
			}

			if ((subFolder.getAccessMode()) && (access != AccessType.PERMISSION))
				show = false;

			if (show || access == AccessType.PERMISSION) {
				boolean read_only = false;
				if ((!ap.getEnabled() || ap.getReadOnly()) && access != AccessType.PERMISSION)
					read_only = true;

				// A read-only top folder falls to the else branch and is written like a leaf, with
				// no number and no children, while a nested read-only entry with children still
				// takes a number.
				if (subFolder.getSubMenus().size() > 0 && !read_only) {
					out.println(a.a("")
							+ indexMenu + a.a("")
							+ Functions.stringToJs(subFolder.getDescription())
							+ a.a("")
							+ subFolder.getCode() + a.a("")
							+ parentCode + a.a("")
							+ Functions.stringToJs(subFolder.getDescription().replace(a.a(""), a.a(""))) + a.a(""));
					indexMenu++;
					parentCode = subFolder.getCode();
					designSubFolders(subFolder.getSubMenus(), indexFolder,true);
				} else
					out.println(a.a("")
							+ Functions.stringToJs(subFolder.getDescription())
							+ a.a("") + subFolder.getCode()
							+ a.a("") + parentCode + a.a(
									"")
							+ Functions.stringToJs(subFolder.getDescription().replace(a.a(""), a.a(""))) + a.a(""));
			}
		}
		out.println(a.a(""));
		out.println(a.a(""));
		out.println("");
	}

	public void setAccess(AccessType access) {
		this.access = access;
	}

	@Deprecated
	private class Counter {
		@Deprecated
		public int getValue() {
			return value;
		}

		@Deprecated
		public void setValue(int value) {
			this.value = value;
		}

		private int value;

		public Counter(int value) {
			this.value = value;
		}

		@Deprecated
		public void inc() {
			value++;
		}
	}
}
