/*
 * Represents one access rule for a menu, report, form, or form component, with five flags:
 * enabled, visible, read-only, include and delete. All flags start permissive. Instances come from
 * static factories that fix the type, and getInstance picks the type with the same precedence as
 * WFRAccessGroup.getPermission. The flags are filled from text, booleans or an HTTP request,
 * combined across groups by merge, rendered as HTML fragments, and saved by updatePermission.
 * updatePermission inserts a row when code is -1 and otherwise updates the row with that code.
 */
package wfr.com;

import java.io.Serializable;
import java.sql.PreparedStatement;

import javax.servlet.http.HttpServletRequest;

import unnamed.a;

import wfr.database.DBConnection;

public class WFRAccessPermission implements Serializable {
    private static final long serialVersionUID = 6463451235255712321L;
    /**
     * These two constants serve both when parsing text flags in the String setters and when
     * writing the flag columns through SQLValue.
     */
    private static String TRUE_STRING = "";
    private static String FALSE_STRING = "";

    private String menu, rep, form, com;
    private char type = ' ';
    private boolean enabled, visible, readonly, delete, include;
    private WFRAccess access;
    /**
     * A code of -1 means the permission is not yet stored. The insert in updatePermission replaces
     * it with the generated key.
     */
    private int code;
    private WFRSystem sys;

    // tipos
    public static final char TYPE_MENU = 'M';
    public static final char TYPE_REPORT = 'R';
    public static final char TYPE_FORM = 'F';
    public static final char TYPE_COMPONENT = 'C';
    public static final char TYPE_DEFAULT = 'D';

    /**
     * Every flag starts as allowing everything. access must be non-null, because getSystem is
     * called on it here.
     */
    private WFRAccessPermission(char type, WFRAccess access,
            String form, String com, String rep, String menu) {
        code = -1;
        enabled = true;
        visible = true;
        readonly = false;
        include = true;
        delete = true;
        this.type = type;
        this.access = access;
        this.form = form;
        this.com = com;
        sys = access.getSystem();
        this.rep = rep;
        this.menu = menu;
    }

    public void setVisible(boolean bVal) {
        visible = bVal;
    }

    public static WFRAccessPermission getDefaultInstance(WFRAccess access) {
        return new WFRAccessPermission(TYPE_DEFAULT, access, null, null, null, null);
    }

    public boolean getVisible() {
        return visible;
    }

    public char getType() {
        return type;
    }

    public String getComponent() {
        return com;
    }


    public boolean getInclude() {
        return include;
    }

    public void updatePermission(DBConnection connection, WFRAccessGroup g) throws Exception {
        // The passed connection is replaced by the one the system returns, and the finally block
        // hands that one back through closeTempConnection.
        connection = sys.getAccessConnection(connection);
        PreparedStatement pstmt = null;
        try {
            if (code == -1) {
                // The new key comes from getSelectMax. code is assigned only after the execute and
                // the commit succeed, so a failed insert leaves code at -1 and the next call tries
                // the insert again.
                int iCode = connection.getSelectMax(a.a(""), a.a(""));
                String sSQL = a.a("");
                pstmt = connection.getConnection().prepareStatement(sSQL);
                pstmt.setInt(1, iCode);
                // The group code and the rep, form, com and menu names are bound as integers. A
                // null becomes SQL NULL, and non-numeric text throws NumberFormatException.
                setIntParameterValue(pstmt, 2, g.getCode());
                pstmt.setString(3, sys.getRealCode());
                setIntParameterValue(pstmt, 4, rep);
                setIntParameterValue(pstmt, 5, form);
                setIntParameterValue(pstmt, 6, com);
                setIntParameterValue(pstmt, 7, menu);
                pstmt.setString(8, SQLValue(include));
                pstmt.setString(9, SQLValue(delete));
                // The read-only flag is stored inverted: the column receives !readonly.
                pstmt.setString(10, SQLValue(!readonly));
                pstmt.setString(11, SQLValue(visible));
                pstmt.setString(12, SQLValue(enabled));
                pstmt.executeUpdate();
                connection.commit();
                code = iCode;
            }
            else {
                // The update rewrites only the five flags of the row found by code. The
                // identifying columns keep their stored values.
                String sSQL = a.a("");
                pstmt = connection.getConnection().prepareStatement(sSQL);
                pstmt.setString(1, SQLValue(include));
                pstmt.setString(2, SQLValue(delete));
                pstmt.setString(3, SQLValue(!readonly));
                pstmt.setString(4, SQLValue(visible));
                pstmt.setString(5, SQLValue(enabled));
                pstmt.setInt(6, code);
                pstmt.executeUpdate();
                connection.commit();
            }
        }
        finally {
            DBConnection.close(pstmt);
            sys.closeTempConnection(connection);
        }
    }

    public void setReadOnly(String value) {
        // Unlike the other String setters, an empty value here means false. Any other text gives
        // true only when it matches TRUE_STRING.
        if (value.length() == 0) {
            readonly = false;
        }
        else {
            readonly = value.compareTo(TRUE_STRING) == 0;
        }
    }

    /**
     * Each getHTML method returns a fragment when its flag is true and an empty string otherwise.
     */
    public String getHTMLEnabled() {
        if (enabled) {
            return a.a("");
        }
        else {
            return "";
        }
    }

    public String getHTMLDelete() {
        if (delete) {
            return a.a("");
        }
        else {
            return "";
        }
    }

    public String getForm() {
        return form;
    }

    /**
     * Binds a nullable numeric string as an INTEGER parameter.
     */
    private void setIntParameterValue(PreparedStatement pstmt, int iIdx, String value) throws Exception {
        if (value == null) {
            pstmt.setNull(iIdx, java.sql.Types.INTEGER);
        }
        else {
            pstmt.setInt(iIdx, Integer.parseInt(value));
        }
    }

    public void setEnabled(String value) {
        // An empty value counts as true, so a blank column or field leaves the item enabled.
        enabled = value.length() == 0 || value.compareTo(TRUE_STRING) == 0;
    }

    public WFRAccess getAccess() {
        return access;
    }

    private String SQLValue(boolean value) throws Exception {
        if (value) {
            return TRUE_STRING;
        }
        else {
            return FALSE_STRING;
        }
    }

    public void setEnabled(boolean bVal) {
        enabled = bVal;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public String getMenu() {
        return menu;
    }

    public boolean getReadOnly() {
        return readonly;
    }

    public static WFRAccessPermission getReportInstance(WFRAccess access, String rep) {
        return new WFRAccessPermission(TYPE_REPORT, access, null, null, rep, null);
    }

    public static WFRAccessPermission getComponentInstance(WFRAccess access, String form, String com) {
        return new WFRAccessPermission(TYPE_COMPONENT, access, form, com, null, null);
    }

    public String getReport() {
        return rep;
    }

    public void setVisible(String value) {
        visible = value.length() == 0 || value.compareTo(TRUE_STRING) == 0;
    }

    public String getHTMLReadOnly() {
        if (readonly) {
            return a.a("");
        }
        else {
            return "";
        }
    }

    public void update(HttpServletRequest req) throws Exception {
        // Every flag is overwritten. A missing or empty request parameter gives false, so an
        // unchecked form field clears its flag.
        enabled = boolValue(req, a.a(""));
        visible = boolValue(req, a.a(""));
        readonly = boolValue(req, a.a(""));
        include = boolValue(req, a.a(""));
        delete = boolValue(req, a.a(""));
    }

    public boolean hasRetrictions() {
        // True when any flag differs from the permissive defaults set by the constructor.
        return !getEnabled() || !getVisible() || getReadOnly() || !getInclude() || !getDelete();
    }

    public void setDelete(boolean b) {
    	delete = b;
    }
    
    public boolean getDelete() {
        return delete;
    }

    public void setDelete(String value) {
        delete = value.length() == 0 || value.compareTo(TRUE_STRING) == 0;
    }

    private boolean boolValue(HttpServletRequest req, String comp) throws Exception {
        boolean value;

        if (req.getParameter(comp) == null || req.getParameter(comp).length() == 0) {
            value = false;
        }
        else {
            value = req.getParameter(comp).compareTo("") == 0;
        }
        return value;
    }

    public String getHTMLInclude() {
        if (include) {
            return a.a("");
        }
        else {
            return "";
        }
    }

    public static WFRAccessPermission getFormInstance(WFRAccess access, String form) {
        return new WFRAccessPermission(TYPE_FORM, access, form, null, null, null);
    }

    public void setInclude(boolean value) {
        include = value;
    }

    public static WFRAccessPermission getMenuInstance(WFRAccess access, String menu) {
        return new WFRAccessPermission(TYPE_MENU, access, null, null, null, menu);
    }

    public void setInclude(String value) {
        include = value.length() == 0 || value.compareTo(TRUE_STRING) == 0;
    }

    public void setCode(int value) {
        code = value;
    }

    public String getHTMLVisible() {
        if (visible) {
            return a.a("");
        }
        else {
            return "";
        }
    }

    public void setReadOnly(boolean value) {
        readonly = value;
    }

    /**
     * The flags of this object are the starting point, and p2 is used only when p1 is null; with
     * both null nothing changes. When the system uses the groups' default permission, flags can
     * only be loosened, so a grant wins. Otherwise flags can only be tightened, so a restriction
     * wins. For example, with this.visible false and p1.visible true, the first mode sets visible
     * to true and the second keeps it false.
     */
    public void merge(WFRAccessPermission p1, WFRAccessPermission p2) {
        if (p1 == null) {
            p1 = p2;
        }

        if (sys.useGroupsDefaultPermission()) {
            if (p1 != null) {
                if (p1.getVisible()) {
                    setVisible(true);
                }
                if (p1.getEnabled()) {
                    setEnabled(true);
                }
                if (!p1.getReadOnly()) {
                    setReadOnly(false);
                }
                if (p1.getInclude()) {
                    setInclude(true);
                }
                if (p1.getDelete()) {
                    setDelete(true);
                }
            }
            return;
        }

        if (p1 != null) {
            if (!p1.getVisible()) {
                setVisible(false);
            }
            if (!p1.getEnabled()) {
                setEnabled(false);
            }
            if (p1.getReadOnly()) {
                setReadOnly(true);
            }
            if (!p1.getInclude()) {
                setInclude(false);
            }
            if (!p1.getDelete()) {
                setDelete(false);
            }
        }
    }

    /**
     * Returns null when every selector is null. A TYPE_DEFAULT instance comes only from
     * getDefaultInstance.
     */
    public static WFRAccessPermission getInstance(WFRAccess access, String form,
            String com, String rep, String menu) {
        if (menu != null) {
            return getMenuInstance(access, menu);
        }
        else if (rep != null) {
            return getReportInstance(access, rep);
        }
        else if (form != null && com != null) {
            return getComponentInstance(access, form, com);
        }
        else if (form != null) {
            return getFormInstance(access, form);
        }

        return null;
    }
}
