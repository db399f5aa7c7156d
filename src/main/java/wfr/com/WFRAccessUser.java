/*
 * Represents an account: its code, login and name, an expiration type with a day count and a
 * reference date, its group membership, and its manager rights, either over all systems or over
 * named ones. Each expiry check adds the day count to the reference date and compares the result
 * with the current time. Type 'E' leads to expired-access failures and type 'T' to
 * must-change-password failures, and root managers skip both checks. Two shared static users each
 * start in the shared default group.
 */
package wfr.com;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import unnamed.a;

import wfr.database.DBConnection;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRAccessDenied;
import wfr.exceptions.WFRMustChangePassword;
import wfr.exceptions.WFRUserNotLogged;

public class WFRAccessUser implements Serializable {
    private boolean manager;
    private boolean manyGroups;

    private int code;
    private String login, name;
    private char type;
    private int days;
    private Date date;
    private ArrayList<WFRAccessGroup> group = new ArrayList<WFRAccessGroup>();
    private static final long serialVersionUID = -3881180274206593751L;
    private boolean internal = true;
    /**
     * Both shared users have code -1, type 'N' and 0 days, so no expiry check ever throws for
     * them. The static block below adds WFRAccessGroup.DEFAULT_GROUP to each of them.
     */
    public static final WFRAccessUser DEFAULT_USER = new WFRAccessUser(-1, a.a(""), a.a(""), 'N', 0, null);
    public static final WFRAccessUser ANONYMOUS_USER = new WFRAccessUser(-1, a.a(""), a.a(""), 'N', 0, null);

    private HashMap<String, String> sysManager = new HashMap<String, String>();

    static {
        DEFAULT_USER.addGroup(WFRAccessGroup.DEFAULT_GROUP);
        ANONYMOUS_USER.addGroup(WFRAccessGroup.DEFAULT_GROUP);
    }

    public void refresh(DBConnection connection) throws Exception {}

    public void checkAccessPeriodExpiredAtLogon() throws WFRUserNotLogged {
        // Logon-only form of the 'E' branch of checkAccess. date is never null here, because
        // create and setExpirationDate both substitute the current time for null.
        if (!manager && type == 'E') {
            Calendar c;
            c = Calendar.getInstance();
            c.setTime(date);
            c.add(Calendar.DAY_OF_MONTH, days);
            if (c.compareTo(Calendar.getInstance()) < 0) {
                throw new WFRUserNotLogged(ExceptionMessage.ERROR_SYSTEM_ACCESS_PERIOD_EXPIRED);
            }
        }
    }

    public void setInternal(boolean b) {
        internal = b;
    }

    /**
     * atLogon chooses the exception: a logon failure or a forced password change at logon, and
     * WFRAccessDenied later. For example, with days 30 and a reference date 31 days ago, the
     * deadline is one day past, so the check throws.
     */
    public void checkAccess(boolean atLogon) throws WFRUserNotLogged, WFRAccessDenied, WFRMustChangePassword {
        if (!manager) {
            if (type == 'E') {
                Calendar c;

                c = Calendar.getInstance();
                c.setTime(date);
                c.add(Calendar.DAY_OF_MONTH, days);

                if (c.compareTo(Calendar.getInstance()) < 0) {
                    if (atLogon) {
                        throw new WFRUserNotLogged(ExceptionMessage.ERROR_SYSTEM_ACCESS_PERIOD_EXPIRED);
                    }
                    else {
                        throw new WFRAccessDenied(ExceptionMessage.ERROR_SYSTEM_ACCESS_PERIOD_EXPIRED);
                    }
                }
            }
            else if (type == 'T') {
                Calendar c;

                c = Calendar.getInstance();
                c.setTime(date);
                c.add(Calendar.DAY_OF_MONTH, days);

                if (c.compareTo(Calendar.getInstance()) < 0) {
                    if (atLogon) {
                        throw new WFRMustChangePassword(ExceptionMessage.ERROR_CHANGE_PASSWORD);
                    }
                    else {
                        throw new WFRAccessDenied(ExceptionMessage.ERROR_CHANGE_PASSWORD);
                    }
                }
            }
        }
    }

    public boolean isInternal() {
        return internal;
    }

    public void setExpirationType(char c) {
        type = c;
    }

    public boolean isManagerOf(String sys) {
        // A root manager counts as manager of every system. Otherwise only systems recorded by
        // setManagerOf count.
        return manager || sysManager.containsKey(sys);
    }

    public void setExpirationDays(int iDays) {
        // -1 maps to 30 days, and any other value is kept. create stores days without this
        // mapping.
        days = (iDays == -1) ? 30 : iDays;
    }

    public void setGroup(WFRAccessGroup g1) {
        manyGroups = false;
        // Replaces the whole list with a single-element list, so earlier groups are dropped and
        // moreThanOneGroup becomes false.
        this.group = new ArrayList<WFRAccessGroup>(1);
        this.group.add(g1);
    }

    public char getLoginType() {
        return type;
    }

    public void setExpirationDate(java.sql.Date date) {
        // Stores a java.util.Date copy of the given SQL date, or the current time when it is null.
        this.date = (date == null) ? new Date() : new Date(date.getTime());
    }

    public WFRAccessGroup getGroup() {
        WFRAccessGroup group;
        // Returns the first group in insertion order, or null when there is none.
        if (this.group != null && this.group.size() > 0) {
            group = this.group.get(0);
        }
        else {
            group = null;
        }
        return group;
    }

    public void create(int code, String login, String name, char type, int days, java.sql.Date date) {
        this.login = login;
        this.name = name;
        this.code = code;
        this.type = type;
        this.days = days;
        if (date == null) {
            this.date = new Date();
        }
        else {
            this.date = new Date(date.getTime());
        }
    }

    public WFRAccessUser(int code, String login, String name,
            char type, int days, java.sql.Date date) {
        create(code, login, name, type, days, date);
    }

    public void checkMustChangePasswordAtLogon() throws WFRMustChangePassword {
        if (!manager && type == 'T') {
            Calendar c;
            c = Calendar.getInstance();
            c.setTime(date);
            c.add(Calendar.DAY_OF_MONTH, days);
            if (c.compareTo(Calendar.getInstance()) < 0) {
                throw new WFRMustChangePassword(ExceptionMessage.ERROR_CHANGE_PASSWORD);
            }
        }
    }

    public void setManagerOf(String sys) {
        // Only the presence of the key matters. The stored value is never read.
        sysManager.put(sys, "");
    }

    public void addGroup(WFRAccessGroup g1) {
        group.add(g1);
        // Recomputed on each add. Groups added through the list from getGroups bypass this update.
        manyGroups = group.size() > 1;
    }

    public boolean moreThanOneGroup() {
        return manyGroups;
    }

    public String getName() {
        return name;
    }

    public int getCode() {
        return code;
    }

    public List<WFRAccessGroup> getGroups() {
        return group;
    }

    public void setRootManager(boolean management) {
        this.manager = management;
    }

    public String getLogin() {
        return login;
    }

    public boolean isRootManager() {
        return manager;
    }
}
