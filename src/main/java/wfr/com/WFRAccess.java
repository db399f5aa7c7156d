/*
 * Keeps an in-memory model of one system's access groups, users and their permissions, and uses it
 * to decide what a user may see or do. The constructor checks which access tables exist. It then
 * loads groups and attaches the stored permission rows to them, so groups must be loaded before
 * permissions. Form, report, component and menu lookups either return the single group's
 * permission or, for a user in several groups, merge every group's permission onto a new instance
 * seeded by setDefaultPermissions. doLog writes or extends audit rows, while updateGroups and
 * getUser change the group map under a static lock shared by all instances.
 */
package wfr.com;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import unnamed.a;

import wfr.database.DBConnection;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRException;
import wfr.exceptions.WFRUserNotLogged;
import wfr.sys.WFRData;
import wfr.util.Functions;
import wfr.util.Logger;

public class WFRAccess implements Serializable {

	/**
	 * Selector codes for the permission argument of setAllPermission. They are instance fields,
	 * compared there with ==.
	 */
	public final int ENABLED         = 1;
	public final int VISIBLE         = 2;
	public final int READONLY        = 3;
	public final int INCLUDE         = 4;
	public final int DELETE          = 5;

	private static final long serialVersionUID = -5682062339530519785L;

	/**
	 * Keyed by group code as a string. updateGroups replaces the whole map, so a map obtained
	 * earlier from getGroups may be older than the current one.
	 */
	private HashMap<java.lang.String,WFRAccessGroup> groups;
	/**
	 * Keyed by login. Only addUser fills it; neither getUser overload adds to it.
	 */
	private HashMap<java.lang.String,WFRAccessUser> users;
	/**
	 * Returned whenever no user, group or group permission applies, and passed to every merge
	 * call.
	 */
	private WFRAccessPermission defaultPerm;
	private WFRSystem sys;
	private DateFormat dateFormat;
	private DBConnection db;

	/**
	 * These four flags start true and are replaced in the constructor by table-existence checks;
	 * false turns off the matching loading or logging.
	 */
	private boolean groupTable = true;
	private boolean userTable = true;
	private boolean permissionTable = true;
	private boolean logTable = true;
	/**
	 * Generated codes are pre-incremented inside synchronized methods, so the first group or user
	 * added in memory gets 900001.
	 */
	private int userGeneratedCode = 900000;
	private int groupGeneratedCode = 900000;
	private static Logger logger = Logger.getLogger(WFRAccess.class);
	/**
	 * True when the log table's first column is auto-increment; doLog then takes the new id from
	 * the insert instead of calling getGenID.
	 */
	private boolean logAutoincSupport;
	/**
	 * Static, so one lock covers group map rebuilds and lazy group inserts across every WFRAccess
	 * instance.
	 */
	private static Object syncGroupsMap = new Object();

	/**
	 * Rebuilds the group map from the database for this system, then puts existing instances back
	 * for codes that still exist, so their loaded permissions survive. Codes no longer returned
	 * are dropped. The new map is swapped in by a single reference assignment. Nothing happens
	 * when there is no group table.
	 */
	public void updateGroups(DBConnection con) throws Exception{
		synchronized(syncGroupsMap){
			if(this.groupTable){
				// getAccessConnection may hand back a different connection, which the outer
				// finally releases through closeTempConnection.
				con = this.sys.getAccessConnection(con);
				try{
					HashMap<String, WFRAccessGroup> newGroups = new HashMap<String, WFRAccessGroup>();
					ResultSet rs = null;
					try{
						rs = con.getResultSetParameterized(a.a(""), this.sys.getRealCode());
						WFRAccessGroup group;
						while (rs.next()){
							group = new WFRAccessGroup(rs.getString(a.a("")), rs.getString(a.a("")));
							newGroups.put(group.getCode(), group);
						}
						// keep already loaded group instances (with their permissions) for codes that still exist
						Iterator<WFRAccessGroup> iterator = this.groups.values().iterator();
						while(iterator.hasNext()){
							WFRAccessGroup groupFound = iterator.next();
							if (newGroups.containsKey(groupFound.getCode())){
								newGroups.put(groupFound.getCode(), groupFound);
							}
						}
						this.groups = newGroups;
					}finally{
						DBConnection.close(rs);
					}
				}finally{
					this.sys.closeTempConnection(con);
				}
			}
		}
	}

	public boolean hasPermissionTable(){
		return this.permissionTable;
	}

	/**
	 * Passes each stored permission row to createOnePermNew. This must run after the groups are
	 * loaded, because rows whose group is not yet in the map are skipped.
	 */
	private void createPermissions() throws Exception{
		ResultSet rs = null;
		if (this.permissionTable){
			try{
				rs = this.db.getResultSet(a.a(""));
				while (rs.next()) {
					this.createOnePermNew(rs);
				}
			}finally{
				DBConnection.close(rs);
			}
		}
	}

	/**
	 * Creates and stores a permission on the group when it has none, so later calls return the
	 * same instance. groupCode is expected to be a key in the map.
	 */
	public WFRAccessPermission getGroupPermission(java.lang.String groupCode, java.lang.String comType, java.lang.String comName, java.lang.String comParent, java.lang.String comItem){
		WFRAccessGroup group = this.groups.get(groupCode);
		WFRAccessPermission perm = group.getPermission(comType, comName, comParent, comItem);
		if (perm == null){
			perm = WFRAccessPermission.getInstance(this, comType, comName, comParent, comItem);
			group.setPermission(perm);
		}
		return perm;
	}

    public boolean hasLogTable(){
		return this.logTable;
	}

	/**
	 * Returns true at the first group whose permission for this menu reports restrictions; groups
	 * with no such permission are skipped, and an empty map gives false.
	 */
	public boolean hasMenuRestrictions(java.lang.String menuName){
		Collection<WFRAccessGroup> coll = this.groups.values();
		boolean restr = false;
		for (Iterator<WFRAccessGroup> iterator = coll.iterator(); iterator.hasNext();) {
			WFRAccessPermission permission = iterator.next().getMenuPermission(menuName);
			if (permission == null){
				continue;
			}
			restr = restr || permission.hasRetrictions();
			if (restr){
				break;
			}
		}
		return restr;
	}

	/**
	 * Linear scan comparing each group's description, unlike hasGroup(int), which looks up by
	 * code.
	 */
	public boolean hasGroup(java.lang.String description){
		for (Iterator<WFRAccessGroup> iterator = this.groups.values().iterator(); iterator.hasNext();) {
			WFRAccessGroup group = iterator.next();
			if (group.getDescription().equals(description)){
				return true;
			}
		}
		return false;
	}

	/**
	 * Registers the group in memory only; for example, the first call returns 900001 and stores it
	 * under "900001".
	 */
	public synchronized int addGroup(java.lang.String groupDescription) throws Exception{
		this.groupGeneratedCode ++;
		WFRAccessGroup group = new WFRAccessGroup(String.valueOf(this.groupGeneratedCode), groupDescription);
		this.groups.put(String.valueOf(this.groupGeneratedCode), group);
		return this.groupGeneratedCode;
	}

	public boolean hasUser(java.lang.String userLogin){
		return this.users.containsKey(userLogin);
	}
	
	/**
	 * Logins follow the map's iteration order, which has no defined sort.
	 */
	public String[] getUsers()
	{
	    Object[] users = this.users.values().toArray();
	    String[] usersLogin = new String[users.length];
	    for(int cont = 0; cont < users.length; cont++)
	        usersLogin[cont] = ((WFRAccessUser)users[cont]).getLogin();
	    return usersLogin;
	}

	/**
	 * A null user gets the default permission. A user in several groups gets a new instance seeded
	 * by setDefaultPermissions and merged with each group's report permission. Otherwise the
	 * single group's permission is used, falling back to the default when the group or its
	 * permission is null.
	 */
	public WFRAccessPermission getReportPermission(WFRAccessUser user, java.lang.String report) throws Exception{
		if (user == null){
			return this.defaultPerm;
		}
		WFRAccessGroup group = null;
		if(user.moreThanOneGroup()){
			WFRAccessPermission perm = WFRAccessPermission.getReportInstance(this, report);
			this.setDefaultPermissions(perm);
			for (Iterator<WFRAccessGroup> iterator = user.getGroups().iterator(); iterator.hasNext(); ) {
				group = iterator.next();
				WFRAccessPermission permGroup = group.getReportPermission(report);
				perm.merge(permGroup, this.defaultPerm);
			}
			return perm;
		}
		WFRAccessPermission permGroup = null;
		if (user.getGroup() == null){
			permGroup = this.defaultPerm;
		}else{
			permGroup = user.getGroup().getReportPermission(report);
		}
		return (permGroup != null ? permGroup : this.defaultPerm);
	}

	public WFRAccessPermission getDefaultPermission(){
		return this.defaultPerm;
	}

	public WFRSystem getSystem(){
		return this.sys;
	}

	/**
	 * Seeds the starting point for merging: deny everything (hidden, disabled, read-only, no
	 * include or delete) when the system uses group default permissions, and allow everything
	 * otherwise.
	 */
	public void setDefaultPermissions(WFRAccessPermission perm){
		if (this.sys.useGroupsDefaultPermission()){
			perm.setVisible(false);
			perm.setEnabled(false);
			perm.setReadOnly(true);
			perm.setInclude(false);
			perm.setDelete(false);
		}else{
			perm.setVisible(true);
			perm.setEnabled(true);
			perm.setReadOnly(false);
			perm.setInclude(true);
			perm.setDelete(true);
		}
	}

	/**
	 * Builds a user without reading the database, using userCode as both login and name. A
	 * non-root user whose group code is not in the map is rejected with WFRUserNotLogged.
	 */
	public WFRAccessUser getUser(java.lang.String userCode, DBConnection con, int groupCode, char userStatus, int managed, java.sql.Date passSet, boolean root) throws Exception{
		WFRAccessUser user = null;
		user = new WFRAccessUser(groupCode, userCode, userCode, userStatus, managed, passSet);
		user.setRootManager(root);
		WFRAccessGroup group = this.groups.get(String.valueOf(groupCode));
		if (!root && group == null){
			throw new WFRUserNotLogged(ExceptionMessage.ERROR_INEXISTENT_GROUP_ON_AUTHENTICATE_EVENT);
		}else{
			user.addGroup(group);
		}
		return user;
	}

	/**
	 * With code -1, inserts a new log row for the caller form's current record; any other code
	 * appends buf to the text of the existing row with that code. Returns the new or updated id,
	 * or -1 when nothing is written or an exception occurs.
	 */
	public int doLog(DBConnection connection, WFRForm callerForm, WFRData data, java.util.Date date, char logType, java.lang.String login, java.lang.StringBuffer buf, int code) throws Exception{
		int result = -1;
		// Read from the caller's connection before getAccessConnection may replace it.
		java.lang.String wfreFile = (connection.getWfreFile() != null ? connection.getWfreFile().getParameter(a.a("")) : null);
		connection = this.sys.getAccessConnection(connection);
		ResultSet rs;
		java.lang.String pks = "";
		java.lang.String pksValues = "";
		try{
			if (code == -1){
				rs = data.getFormResultSet(callerForm.getCodeStr());
				// Builds the joined primary key names and values; a key whose column can't be read
				// from the form result set is left out of both.
				for (int i = 0; i < callerForm.getPrimaryKeys().size(); i++){
					if (pks.length() != 0){
						pks += a.a("");
						pksValues += a.a("");
					}
					try{
						pksValues += rs.getString(callerForm.getPrimaryKeys().get(i).toString());
						pks += callerForm.getPrimaryKeys().get(i).toString();
					}catch (Exception e){}
				}
				java.lang.String strSql = "";
				if (this.logAutoincSupport){
					strSql = a.a("");
				}else{
					strSql = a.a("");
				}
				// The order of values must match the insert's placeholders: the id (only without
				// auto-increment), date, formatted time, form code, description, log type, login,
				// system code, key names, key values and text.
				ArrayList<Object> values = new ArrayList<Object>(11);
				if (!this.logAutoincSupport){
					// Without auto-increment the id is generated before the insert. The result may
					// be an Integer or any other object, which is then parsed from its string
					// form.
					Object ret = connection.getGenID(a.a(""),a.a(""),a.a(""));
					if (ret instanceof Integer){
						result = ((Integer) Integer.class.cast(ret)).intValue();
					}else{
						result = Integer.parseInt(ret.toString());
					}
					values.add(Integer.valueOf(result));
				}
				// Adds a line naming the file to the caller's own buffer, so buf is changed as a
				// side effect.
				if (wfreFile != null && Functions.stringToBoolean(this.sys.getAdvancedProperty(a.a("")))){
					if (buf.length() > 0){
						buf.append("\n");
					}
					buf.append(a.a("")+wfreFile);
				}
				values.add(new java.sql.Date(date.getTime()));
				// Cloned per call because the shared SimpleDateFormat keeps mutable state and is
				// not thread-safe.
				values.add(((DateFormat) this.dateFormat.clone()).format(date));
				values.add(Integer.valueOf(callerForm.getCode()));
				values.add(callerForm.getDescription());
				values.add(String.valueOf(logType));
				values.add(login);
				values.add(this.sys.getRealCode());
				values.add(pks);
				values.add(pksValues);
				values.add(buf.toString());
				values.trimToSize();
				Object retvalue = connection.execInsertStatement(strSql,a.a(""), (this.logAutoincSupport ? a.a("") : null), values,null);
				// With auto-increment, the id is taken from the insert's return value only when it
				// is a Number; otherwise result stays -1.
				if (this.logAutoincSupport){
					if (retvalue != null && retvalue instanceof Number){
						result = ((Number)retvalue).intValue();
					}
				}
			}else{
				// Appends to the existing text with a newline between the parts only when both are
				// non-empty; for example, "a" plus buffer "b" becomes "a\nb". An empty buffer
				// rewrites the text unchanged, and a missing row leaves result at -1.
				rs = connection.getResultSet(a.a("")+code,1);
				if (rs.next()){
					java.lang.String curValue = rs.getString(a.a(""));
					if (curValue == null){
						curValue = "";
					}
					if (buf.length() > 0){
						if (curValue.length() > 0){
							curValue += "\n";
						}
						curValue += buf.toString();
					}
					java.lang.String sql = a.a("")+code;
					PreparedStatement ps = connection.getPreparedStatement(sql);
					ps.setString(1,curValue);
					connection.execStatement(ps);
					result = code;
				}
				DBConnection.close(rs);
			}
		}catch(Exception e){
			// Failures are logged, not rethrown, so the caller sees only the -1 result.
			logger.error("",this.sys.getCode(), a.a(""), e);
		}finally{
			this.sys.closeTempConnection(connection);
		}
		return result;
	}

	/**
	 * The order of steps matters: default permission and date format first, then the table checks,
	 * then groups, then the permissions that attach to those groups.
	 */
	public WFRAccess(WFRSystem system, DBConnection db) throws Exception{
		this.db = db;
		this.sys = system;
		this.defaultPerm = WFRAccessPermission.getDefaultInstance(this);
		logger.info("", system.getCode(), a.a(""));
		this.dateFormat = new SimpleDateFormat(a.a(""));
		this.groupTable = Functions.tableExists(a.a(""), db);
		this.userTable = Functions.tableExists(a.a(""), db);
		this.permissionTable = Functions.tableExists(a.a(""), db);
		this.logTable = Functions.tableExists(a.a(""), db);
		if (this.logTable){
			ResultSet rs = null;
			try{
				// If reading the log table metadata fails, logAutoincSupport stays false and doLog
				// generates ids itself.
				rs = db.getResultSet4Metadata(a.a(""));
				this.logAutoincSupport = rs.getMetaData().isAutoIncrement(1);
			}catch(Exception e){

			}finally{
				DBConnection.close(rs);
			}
		}
		this.createGroups();
		this.createPermissions();
	}

	/**
	 * A groupCode of -1 creates a personal group whose description includes the login; any other
	 * code must already exist, or WFRException is thrown. Links user and group in both directions,
	 * stores the user by login (replacing an earlier entry for the same login) and returns the
	 * group's code.
	 */
	public synchronized int addUser(int groupCode, java.lang.String login, java.lang.String name, char level, int managed, java.sql.Date passSet) throws Exception{
		this.userGeneratedCode ++;
		WFRAccessUser user = new WFRAccessUser(this.userGeneratedCode, login, name, level, managed, passSet);
		WFRAccessGroup group = null;
		if (groupCode != -1){
			group = this.getGroup(String.valueOf(groupCode));
			if (group == null){
				throw new WFRException(ExceptionMessage.ERROR_GROUP_NOT_FOUND, Integer.valueOf(groupCode));
			}
		}else{
			group = this.getGroup(String.valueOf(this.addGroup(a.a("")+login)));
		}
		group.addUser(user);
		user.addGroup(group);
		this.users.put(login, user);
		return Integer.parseInt(group.getCode());
	}

	public boolean hasGroup(int groupCode){
		return this.groups.containsKey(String.valueOf(groupCode));
	}

	/**
	 * Returns fixed markup when the form is logable and an empty string otherwise.
	 */
	public java.lang.String doHTMLLog(java.lang.String formName) throws Exception{
		return (this.doLog(formName) ? a.a("") : "");
	}

	/**
	 * Same resolution as getReportPermission, applied to a component within its parent.
	 */
	public WFRAccessPermission getComponentPermission(WFRAccessUser user, java.lang.String comName, java.lang.String comParent) throws Exception{
		if (user == null){
			return this.defaultPerm;
		}
		WFRAccessGroup group = null;
		if(user.moreThanOneGroup()){
			WFRAccessPermission perm = WFRAccessPermission.getComponentInstance(this, comName, comParent);
			List<WFRAccessGroup> groups = user.getGroups();
			this.setDefaultPermissions(perm);
			for (Iterator<WFRAccessGroup> iterator = groups.iterator(); iterator.hasNext();) {
				group = iterator.next();
				WFRAccessPermission permGroup = group.getComponentPermission(comName, comParent);
				perm.merge(permGroup, this.defaultPerm);
			}
			return perm;
		}
		WFRAccessPermission permGroup = null;
		if (user.getGroup() == null){
			permGroup = this.defaultPerm;
		}else{
			permGroup = user.getGroup().getComponentPermission(comName, comParent);
		}
		return (permGroup != null ? permGroup : this.defaultPerm);
	}

	public boolean hasUserTable(){
		return this.userTable;
	}

	/**
	 * The user must not be null, since moreThanOneGroup is called on it directly; otherwise it
	 * resolves like the other lookups.
	 */
	public WFRAccessPermission getMenuPermission(WFRAccessUser user, java.lang.String menuName) throws Exception{
		WFRAccessGroup group = null;
		if(user.moreThanOneGroup()){
			WFRAccessPermission perm = WFRAccessPermission.getMenuInstance(this, menuName);
			this.setDefaultPermissions(perm);
			for (Iterator<WFRAccessGroup> iterator = user.getGroups().iterator(); iterator.hasNext(); ) {
				group = iterator.next();
				WFRAccessPermission permGroup = group.getMenuPermission(menuName);
				perm.merge(permGroup, this.defaultPerm);
			}
			return perm;
		}
		WFRAccessPermission permGroup = null;
		if (user.getGroup() == null){
			permGroup = this.defaultPerm;
		}else{
			permGroup = user.getGroup().getMenuPermission(menuName);
		}
		return (permGroup != null ? permGroup : this.defaultPerm);
	}

	/**
	 * Returns null when no row matches the login. Otherwise it builds the user, adds each of its
	 * groups for this system and records what it manages.
	 */
	public WFRAccessUser getUser(java.lang.String login, DBConnection con) throws Exception{
		con = this.sys.getAccessConnection(con);
		try{
			WFRAccessUser user = null;
			ResultSet rsUser = con.getResultSetParameterized(a.a(""), login);
			ResultSet rsGroup = null;
			ResultSet rs = null;
			try{
				if (rsUser.next()){
					user = new WFRAccessUser(rsUser.getInt(a.a("")), rsUser.getString(a.a("")), rsUser.getString(a.a("")), rsUser.getString(a.a("")).charAt(0), rsUser.getInt(a.a("")), rsUser.getDate(a.a("")));
					user.setRootManager(rsUser.getString(a.a("")).equals(""));
					rsGroup = con.getResultSetParameterized(a.a(""),Long.valueOf(rsUser.getLong(a.a(""))), this.sys.getRealCode());
					while(rsGroup.next()){
						java.lang.String groupCode = rsGroup.getString(a.a(""));
						// Reads without the lock first, then checks again under syncGroupsMap so
						// only one thread loads and inserts a missing group.
						WFRAccessGroup group = this.groups.get(groupCode);
						if (group == null){
							synchronized(syncGroupsMap){
								group = this.groups.get(groupCode);
								if (group == null){
									ResultSet rsAux = null;
									try{
										rsAux = con.getResultSetParameterized(a.a(""), Long.parseLong(groupCode));
										// A membership whose group row is not found is ignored,
										// and the user simply lacks that group.
										if(rsAux.next()){
											java.lang.String groupDescription = rsAux.getString(a.a(""));
											group = new WFRAccessGroup(groupCode, groupDescription);
											this.groups.put(groupCode, group);
										}
									}finally{
										DBConnection.close(rsAux);
									}
								}
							}
						}
						if(group != null){
							user.addGroup(group);
						}
					}
					rs = con.getResultSet(a.a("")+rsUser.getString(a.a("")));
					// Only rows that pass the column test call setManagerOf.
					while(rs.next()){
						if (rs.getString(a.a("")).equals("")){
							user.setManagerOf(rs.getString(a.a("")));
						}
					}
				}
			}finally{
				// Closes all three result sets together, whichever of them were opened.
				DBConnection.close(rsUser, rsGroup, rs);
			}
			return user;
		}finally{
			this.sys.closeTempConnection(con);
		}
	}

	public HashMap<String, WFRAccessGroup> getGroups(){
		return this.groups;
	}

	/**
	 * Loads the form through the connection given at construction and reports its logable flag.
	 */
	public boolean doLog(java.lang.String formName) throws Exception{
		WFRForm form = this.sys.getForm(formName, this.db);
		return form.getLogable();
	}

	/**
	 * Skips rows whose group is not loaded and rows for which getInstance returns null. The
	 * permission's code and five flags come from the row before it is attached to the group.
	 */
	private void createOnePermNew(ResultSet rs) throws Exception{
		WFRAccessGroup group = this.groups.get(rs.getString(a.a("")));
		if (group != null){
			WFRAccessPermission perm = WFRAccessPermission.getInstance(this, rs.getString(a.a("")), rs.getString(a.a("")), rs.getString(a.a("")), rs.getString(a.a("")));
			if (perm != null){
				perm.setCode(rs.getInt(a.a("")));
				perm.setEnabled(rs.getString(a.a("")));
				perm.setVisible(rs.getString(a.a("")));
				perm.setReadOnly(rs.getString(a.a("")).equals("") ? "" : "");
				perm.setInclude(rs.getString(a.a("")));
				perm.setDelete(rs.getString(a.a("")));
				group.setPermission(perm);
			}
		}
	}

	public WFRAccessGroup getGroup(java.lang.String groupCode){
		return this.groups.get(groupCode);
	}

	/**
	 * Non-recursive form of logForm.
	 */
	public void logForm(DBConnection con, java.lang.String formName, boolean log) throws Exception{
		this.logForm(con, formName, log, false);
	}

	/**
	 * Same early-exit scan as hasMenuRestrictions, applied to component permissions.
	 */
	public boolean hasComRestrictions(java.lang.String comName, java.lang.String comParent){
		Collection<WFRAccessGroup> coll = this.groups.values();
		boolean restr = false;
		for (Iterator<WFRAccessGroup> iterator = coll.iterator(); iterator.hasNext();) {
			WFRAccessPermission permission = iterator.next().getComponentPermission(comName, comParent);
			if (permission == null){
				continue;
			}
			restr = restr || permission.hasRetrictions();
			if (restr){
				break;
			}
		}
		return restr;
	}

	/**
	 * For each group, copies the five flags from the source permission to the target and persists
	 * the target. getGroupPermission creates either permission if the group lacks it.
	 */
	public void copyPermTo(WFRData data, java.lang.String fromComType, java.lang.String fromComName, java.lang.String fromComParent, java.lang.String fromComItem, java.lang.String toComType, java.lang.String toComName, java.lang.String toComParent, java.lang.String toComItem) throws Exception{
		Object[] coll = this.groups.values().toArray();
		for (int i = 0; i < coll.length; i++) {
			WFRAccessPermission from = this.getGroupPermission(((WFRAccessGroup)coll[i]).getCode(), fromComType, fromComName, fromComParent, fromComItem);
			WFRAccessPermission to = this.getGroupPermission(((WFRAccessGroup)coll[i]).getCode(), toComType, toComName, toComParent, toComItem);
			to.setEnabled(from.getEnabled());
			to.setVisible(from.getVisible());
			to.setReadOnly(from.getReadOnly());
			to.setInclude(from.getInclude());
			to.setDelete(from.getDelete());
			to.updatePermission(data.connection(), (WFRAccessGroup) coll[i]);
		}
	}

	public boolean hasGroupTable(){
		return this.groupTable;
	}

	/**
	 * Resets both maps, so users registered earlier are discarded. With no group table, both maps
	 * stay empty.
	 */
	private void createGroups() throws Exception{
		this.groups = new HashMap<java.lang.String,WFRAccessGroup>();
		this.users = new HashMap<java.lang.String,WFRAccessUser>();
		ResultSet rs = null;
		if (this.groupTable){
			try{
				rs = this.db.getResultSetParameterized(a.a(""), this.sys.getRealCode());
				WFRAccessGroup group;
				while (rs.next()) {
					group = new WFRAccessGroup(rs.getString(a.a("")), rs.getString(a.a("")));
					this.groups.put(rs.getString(a.a("")), group);
				}
			}finally{
				DBConnection.close(rs);
			}
		}
	}

	/**
	 * Sets the form's logable flag through the access connection, optionally for the forms below
	 * it, then releases the connection.
	 */
	public void logForm(DBConnection con, java.lang.String formName, boolean log, boolean recursive) throws Exception{
		con = this.sys.getAccessConnection(con);
		try{
			WFRForm form = this.sys.getForm(formName, con);
			form.setLogable(log, recursive, con);
		}finally{
			this.sys.closeTempConnection(con);
		}
	}

	/**
	 * For each group, changes the one flag chosen by permission (ENABLED to DELETE). invert flips
	 * the current value and always persists it. Otherwise the flag is persisted only when it
	 * changes; for example, value true over a current false saves, while true over true does not.
	 * An unknown permission code changes nothing.
	 */
	public void setAllPermission(WFRData data, java.lang.String comType, java.lang.String comName, java.lang.String comParent, java.lang.String comItem, int permission, boolean value, boolean invert) throws Exception{
		Object[] coll = this.groups.values().toArray();
		for (int i = 0; i < coll.length; i++) {
			WFRAccessPermission perm = this.getGroupPermission(((WFRAccessGroup)coll[i]).getCode(), comType, comName, comParent, comItem);
			boolean update = false;
			if (permission == this.ENABLED){
				if (invert){
					update = true;
					perm.setEnabled(!perm.getEnabled());
				}else{
					update = value != perm.getEnabled();
					perm.setEnabled(value);
				}
			}
			if (permission == this.VISIBLE){
				if (invert){
					update = true;
					perm.setVisible(!perm.getVisible());
				}else{
					update = value != perm.getVisible();
					perm.setVisible(value);
				}
			}
			if (permission == this.READONLY){
				if (invert){
					update = true;
					perm.setReadOnly(!perm.getReadOnly());
				}else{
					update = value != perm.getReadOnly();
					perm.setReadOnly(value);
				}
			}
			if (permission == this.INCLUDE){
				if (invert){
					update = true;
					perm.setInclude(!perm.getInclude());
				}else{
					update = value != perm.getInclude();
					perm.setInclude(value);
				}
			}
			if (permission == this.DELETE){
				if (invert){
					update = true;
					perm.setDelete(!perm.getDelete());
				}else{
					update = value != perm.getDelete();
					perm.setDelete(value);
				}
			}
			if (update){
				perm.updatePermission(data.connection(), (WFRAccessGroup) coll[i]);
			}
		}
	}

	/**
	 * Same resolution as getReportPermission, applied to a form.
	 */
	public WFRAccessPermission getFormPermission(WFRAccessUser user, java.lang.String formName) throws Exception{
		if (user == null){
			return this.defaultPerm;
		}
		WFRAccessGroup group = null;
		if(user.moreThanOneGroup()){
			WFRAccessPermission perm = WFRAccessPermission.getFormInstance(this, formName);
			this.setDefaultPermissions(perm);
			for (Iterator<WFRAccessGroup> iterator = user.getGroups().iterator(); iterator.hasNext();) {
				group = iterator.next();
				WFRAccessPermission permGroup = group.getFormPermission(formName);
				perm.merge(permGroup, this.defaultPerm);
			}
			return perm;
		}
		WFRAccessPermission permGroup = null;
		if (user.getGroup() == null){
			permGroup = this.defaultPerm;
		}else{
			permGroup = user.getGroup().getFormPermission(formName);
		}
		return (permGroup != null ? permGroup : this.defaultPerm);
	}
}
