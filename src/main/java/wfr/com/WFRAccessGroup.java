/*
 * Holds one access group: its code and description, the users that belong to it, and four maps of
 * permissions keyed by menu, report, form, or form plus component. setPermission routes a
 * permission into the map that matches its type. getPermission reads a permission back with a
 * fixed precedence: menu first, then report, then form with component, then form alone. The
 * permission setters are synchronized, but the getters and the user list are not. Groups sort by
 * description.
 */
package wfr.com;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.a;

public class WFRAccessGroup implements Comparable<WFRAccessGroup>, Serializable {
    private String code;
    private String description;
    private static final long serialVersionUID = -3269840155872691529L;

    /**
     * hasUser finds members through indexOf, so membership depends on WFRAccessUser.equals.
     * addUser does not reject duplicates.
     */
    private List<WFRAccessUser> users = new ArrayList<WFRAccessUser>();

    /**
     * Component permissions are keyed as form + '@' + component. For example, form "12" with
     * component "5" gives the key "12@5".
     */
    private HashMap<String, WFRAccessPermission> comPerms = new HashMap<String, WFRAccessPermission>();
    private HashMap<String, WFRAccessPermission> formPerms = new HashMap<String, WFRAccessPermission>();
    private HashMap<String, WFRAccessPermission> repPerms = new HashMap<String, WFRAccessPermission>();
    private HashMap<String, WFRAccessPermission> menuPerms = new HashMap<String, WFRAccessPermission>();

    /**
     * Shared static instance that WFRAccessUser attaches to its DEFAULT_USER and ANONYMOUS_USER.
     */
    public static final WFRAccessGroup DEFAULT_GROUP = new WFRAccessGroup("", a.a(""));

    public synchronized void setFormPermission(String sForm, WFRAccessPermission perm) {
        formPerms.put(sForm, perm);
    }

    public synchronized void setReportPermission(String sRep, WFRAccessPermission perm) {
        repPerms.put(sRep, perm);
    }

    public WFRAccessGroup(String code, String description) {
        this.code = code;
        this.description = description;
    }

    public boolean hasUser(WFRAccessUser user) {
        return users.indexOf(user) != -1;
    }

    public String getDescription() {
        return description;
    }

    public WFRAccessPermission getFormPermission(String sForm) {
        return formPerms.get(sForm);
    }

    /**
     * Only the first non-null selector counts, so a menu name hides any report or form passed with
     * it. Returns null when every argument is null, or when the selected map has no entry.
     */
    public WFRAccessPermission getPermission(String sForm, String sCom, String sRep, String sMenu) {
        if (sMenu != null) {
            return getMenuPermission(sMenu);
        }
        else if (sRep != null) {
            return getReportPermission(sRep);
        }
        else if (sForm != null && sCom != null) {
            return getComponentPermission(sForm, sCom);
        }
        else if (sForm != null) {
            return getFormPermission(sForm);
        }
        else {
            return null;
        }
    }

    @Override
    public int compareTo(WFRAccessGroup g) {
        // Ordering uses descriptions only, so two groups with equal descriptions compare as 0 even
        // when their codes differ.
        return description.compareTo(g.getDescription());
    }

    public synchronized void setPermission(WFRAccessPermission perm) {
        // There is no case for TYPE_DEFAULT, so a default permission passed here is silently not
        // stored.
        switch (perm.getType()) {
            case WFRAccessPermission.TYPE_COMPONENT:
                setComponentPermission(perm.getForm(), perm.getComponent(), perm);
                break;
            case WFRAccessPermission.TYPE_FORM:
                setFormPermission(perm.getForm(), perm);
                break;
            case WFRAccessPermission.TYPE_MENU:
                setMenuPermission(perm.getMenu(), perm);
                break;
            case WFRAccessPermission.TYPE_REPORT:
                setReportPermission(perm.getReport(), perm);
                break;
        }
    }

    public String getCode() {
        return code;
    }

    /**
     * Returns the live list, so changes made through it change this group.
     */
    public List<WFRAccessUser> getUsers() {
        return users;
    }

    public WFRAccessPermission getReportPermission(String sRep) {
        return repPerms.get(sRep);
    }

    public void addUser(WFRAccessUser user) {
        users.add(user);
    }

    public WFRAccessPermission getMenuPermission(String sMenu) {
        return menuPerms.get(sMenu);
    }

    public synchronized void setComponentPermission(String sForm, String sCom, WFRAccessPermission perm) {
        comPerms.put(sForm + '@' + sCom, perm);
    }

    public synchronized void setMenuPermission(String sMenu, WFRAccessPermission perm) {
        menuPerms.put(sMenu, perm);
    }

    public WFRAccessPermission getComponentPermission(String sForm, String sCom) {
        return comPerms.get(sForm + '@' + sCom);
    }
}
