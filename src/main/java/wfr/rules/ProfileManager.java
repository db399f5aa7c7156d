/*
 * Records a nanosecond timing tree of rule execution for each session and renders it as XML. A
 * static registry, keyed by system code and then by session ID, holds one manager per session plus
 * a shared global one. getProfileManager returns the session's own manager if it is active,
 * otherwise the global one if that is active, otherwise the inactive session manager. Rule code
 * calls markFlowStart first, which attaches a ProfileFlow to the rule, and then paired
 * mark*Start/mark*End calls. Each start appends an entry to a synchronized list, and the matching
 * end stamps that entry. toXML, snapshot and finish render a range of the list.
 */
package wfr.rules;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import unnamed.a;

import wfr.com.WFRSystem;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRException;
import wfr.sys.HTMLInterface.HTMLInterface;
import wfr.util.Functions;
import wfr.util.Settings;

public class ProfileManager {
	/**
	 * Session key of the shared manager: addProfileManager flags the manager created under it as
	 * global and in development mode, and getProfileManager falls back to it.
	 */
	public static final String GLOBAL_SESSION_ID = "00000000000000000000000000000000";
	
	
	/**
	 * Outer key is WFRSystem.getCode() and inner key is the session ID; getManagers creates inner
	 * maps on demand.
	 */
	private static final Map<String,Map<String, ProfileManager>> profileManagers = new HashMap<String, Map<String, ProfileManager>>();
	
	/**
	 * setActive changes the active flag only while this is true; the global manager starts with it
	 * set, other managers start with it false.
	 */
	private boolean developmentMode;
	private WFRSystem system;
	/**
	 * Used only by getActiveSessions, which is static synchronized, so formatting through this
	 * shared instance is serialized.
	 */
	private static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat(
			a.a(""));
	private static final String MAKER_USER_AGENT = "";

	/**
	 * One timed node of the profile tree. id orders nodes and parentId links a node to its
	 * enclosing flow or step. toXML and appendtoXML emit identical markup, so a change to one must
	 * be made to the other.
	 */
	public abstract class ProfileData implements Comparable<ProfileData> {
		public String description = "";

		public long id;

		public long parentId;

		public long startTime;

		public long endTime;

		@Override
		public int compareTo(ProfileData arg0) {
			if (id == arg0.id) {
				return 0;
			} else if (id > arg0.id) {
				return 1;
			}
			return -1;
		}

		/**
		 * Subclasses return extra attribute markup here; null is written as nothing.
		 */
		public String getExtraAttributes() {
			return null;
		}

		public abstract String getTagName();

		public boolean executed;

		public String toXML() {
			String extraAttrs = getExtraAttributes();
			StringBuilder out = new StringBuilder();
			out.append(a.a(""))
					.append(getTagName())
					.append(a.a(""))
					.append(id)
					.append(a.a(""))
					.append(parentId).append(a.a(""));
			out.append(a.a(""))
					.append(Functions.stringToXMLString(description))
					.append(a.a(""))
					.append(extraAttrs != null ? extraAttrs : "")
					.append(a.a(""));
			// An entry whose endTime is still 0 is written with the current nanoTime, so open
			// entries show elapsed time so far, and executed stays false to mark them as
			// unfinished.
			out.append(a.a(""))
					.append(startTime)
					.append(a.a(""))
					.append(
							endTime > 0 ? endTime : System.nanoTime())
					.append(a.a(""))
					.append(executed).append(a.a(""));
			return out.toString();
		}

		/**
		 * Appends into the caller's builder rather than building a new string per entry;
		 * ProfileManager.toXML(int,int) uses this for every entry.
		 */
		public void appendtoXML(StringBuilder out) {
			String extraAttrs = getExtraAttributes();
			out.append(a.a(""))
					.append(getTagName())
					.append(a.a(""))
					.append(id)
					.append(a.a(""))
					.append(parentId).append(a.a(""));
			out.append(a.a(""))
					.append(Functions.stringToXMLString(description))
					.append(a.a(""))
					.append(extraAttrs != null ? extraAttrs : "")
					.append(a.a(""));
			out.append(a.a(""))
					.append(startTime)
					.append(a.a(""))
					.append(
							endTime > 0 ? endTime : System.nanoTime())
					.append(a.a(""))
					.append(executed).append(a.a(""));
		}

	}

	/**
	 * Root node for one run of a rule. Each last* field holds the most recently started entry of
	 * its kind, so the matching end call finds it directly. lastProcess holds whichever kind
	 * started last and becomes the parent of a nested rule's flow.
	 */
	public class ProfileFlow extends ProfileData {
		public int RID;

		public ProfileExpression lastProcess;

		public ProfileExpression lastProfileLoop;

		public ProfileExpression lastProfileDecision;

		public ProfileExpression lastProfileExpression;

		public ProfileExpression lastProfileReturn;
		
		/**
		 * Serialized in the extra attributes; nothing in this file changes it from 0.
		 */
		public long recycleCounter;

		@Override
		public String getExtraAttributes() {
			return a.a("")
					+ RID
					+ a.a("")+recycleCounter+a.a("");
		}

		public ProfileFlow() {
		}

		@Override
		public String getTagName() {
			return a.a("");
		}

		@Override
		public String toString() {
			return toXML();
		}

	}

	/**
	 * One step inside a flow. The loop, return and decision start methods set type to an empty
	 * string; only markExpressionStart stores a caller-supplied type.
	 */
	public class ProfileExpression extends ProfileData {
		public String name;

		public String type;

		public ProfileExpression() {
		}

		@Override
		public String getTagName() {
			return a.a("");
		}

		@Override
		public String toString() {
			return toXML();
		}

		@Override
		public String getExtraAttributes() {
			return a.a("")
					+ name
					+ a.a("")
					+ this.type
					+ a.a("");
		}

	}

	/**
	 * Instances are created only through addProfileManager, which also registers them.
	 */
	private ProfileManager(WFRSystem system) {
		this.system = system;
	}

	private boolean active;
	private boolean paused;

	private Date date = new Date();
	private String host = "";
	private String userAgent;
	private String sessionID;

	private long startTime;

	private long endTime;
	/**
	 * Per-manager counter pre-incremented by getNextId, so the first entry gets id 1 and 0 only
	 * appears as the parentId of a flow with no parent rule.
	 */
	private long idRegister;
	/**
	 * A synchronized list, which also lets unsynchronized callers of the list itself stay
	 * consistent; 1000 is only the initial capacity.
	 */
	private List<ProfileData> profileData = Collections
			.synchronizedList(new ArrayList<ProfileData>(1000));

	/**
	 * The mark methods check only paused, not active. They read rule.getProfileFlow(), so
	 * markFlowStart must already have run for this rule. Always returns true so the call can sit
	 * inside a boolean expression.
	 */
	public synchronized boolean markLoopStart(WFRRule rule, String description, String loop) {
		if (!paused) {
			long currentTime = System.nanoTime();
			ProfileExpression profileExpression = new ProfileExpression();
			profileExpression.id = getNextId();
			profileExpression.parentId = rule.getProfileFlow().id;
			profileExpression.name = description;
			profileExpression.description = loop;
			profileExpression.startTime = currentTime;
			profileExpression.type = "";
			// A nested loop start overwrites this slot, so markLoopEnd closes the most recently
			// started loop.
			rule.getProfileFlow().lastProfileLoop = profileExpression;
			rule.getProfileFlow().lastProcess = profileExpression;
			profileData.add(profileExpression);
		}
		return true;
	}
	
	public synchronized boolean markReturnStart(WFRRule rule,
			String description,String returnValue) {
		if (!paused) {
			long currentTime = System.nanoTime();
			ProfileExpression profileExpression = new ProfileExpression();
			profileExpression.id = getNextId();
			profileExpression.parentId = rule.getProfileFlow().id;
			profileExpression.name = description;
			profileExpression.description = returnValue;
			profileExpression.startTime = currentTime;
			profileExpression.type = "";
			rule.getProfileFlow().lastProfileReturn = profileExpression;
			rule.getProfileFlow().lastProcess = profileExpression;
			profileData.add(profileExpression);
		}
		return true;
	}

	/**
	 * Stores trueStr as the entry name and falseStr as its description.
	 */
	public synchronized boolean markDecisionStart(WFRRule rule,
			String trueStr, String falseStr) {
		if (!paused) {
			long currentTime = System.nanoTime();
			ProfileExpression profileExpression = new ProfileExpression();
			profileExpression.id = getNextId();
			profileExpression.parentId = rule.getProfileFlow().id;
			profileExpression.name = trueStr;
			profileExpression.description = falseStr;
			profileExpression.startTime = currentTime;
			profileExpression.type = "";
			rule.getProfileFlow().lastProfileDecision = profileExpression;
			rule.getProfileFlow().lastProcess = profileExpression;
			profileData.add(profileExpression);
		}
		return true;
	}

	public synchronized void markExpressionStart(WFRRule rule,
			String name, String description, String type) {
		if (!paused) {
			long currentTime = System.nanoTime();
			ProfileExpression profileExpression = new ProfileExpression();
			profileExpression.id = getNextId();
			profileExpression.parentId = rule.getProfileFlow().id;
			profileExpression.name = name;
			profileExpression.description = description;
			profileExpression.startTime = currentTime;
			profileExpression.type = type;
			rule.getProfileFlow().lastProfileExpression = profileExpression;
			rule.getProfileFlow().lastProcess = profileExpression;
			profileData.add(profileExpression);
		}
	}

	/**
	 * A flow entry is appended even for nested rules; only the parentId link places it in the
	 * tree.
	 */
	public synchronized void markFlowStart(WFRRule rule) {
		if (!paused) {
			long currentTime = System.nanoTime();
			ProfileFlow profileFlow = new ProfileFlow();
			profileFlow.id = getNextId();
			profileFlow.RID = rule.getRID();
			profileFlow.description = rule.getRuleName();

			profileFlow.startTime = currentTime;
			// Links the child flow to the step the parent rule was running. For example, parent
			// flow 1 starts expression 2, the child rule then gets flow 3 with parentId 2.
			if (rule.getParent() != null)
				profileFlow.parentId = rule.getParent().getProfileFlow().lastProcess.id;
			// Must run before any other mark call on this rule, since they all dereference the
			// rule's flow.
			rule.setProfileFlow(profileFlow);
			profileData.add(profileFlow);
		}
	}

	/**
	 * Passes the condition result through unchanged, so a call can wrap the condition, as in if
	 * (markDecisionEnd(rule, cond)).
	 */
	public synchronized boolean markDecisionEnd(WFRRule rule, boolean value) {
		if (!paused) {
			long currentTime = System.nanoTime();
			rule.getProfileFlow().lastProfileDecision.endTime = currentTime;
			rule.getProfileFlow().lastProfileDecision.executed = true;
		}
		return value;
	}

	/**
	 * Returns the value unchanged so the call can wrap a return expression.
	 */
	public synchronized Variant markReturnEnd(WFRRule rule, Variant value) {
		if (!paused) {
			long currentTime = System.nanoTime();
			rule.getProfileFlow().lastProfileReturn.endTime = currentTime;
			rule.getProfileFlow().lastProfileReturn.executed = true;
		}
		return value;
	}
	
	/**
	 * Use to mark the end of a flow.
	 * 
	 * @param rule
	 *            an WFRRule reference to obtain the debug data.
	 */
	public synchronized void markFlowEnd(WFRRule rule) {
		if (!paused) {
			long currentTime = System.nanoTime();
			rule.getProfileFlow().endTime = currentTime;
			rule.getProfileFlow().executed = true;
		}
	}

	/**
	 * Use to mark the end of a expression.
	 * 
	 * @param rule
	 *            an WFRRule reference to obtain the debug data.
	 */
	public synchronized void markExpressionEnd(WFRRule rule) {
		if (!paused) {
			long currentTime = System.nanoTime();
			rule.getProfileFlow().lastProfileExpression.endTime = currentTime;
			rule.getProfileFlow().lastProfileExpression.executed = true;
		}
	}
	
	/**
	 * Use to mark the end of a loop and pass on the result of the loop
	 * condition.
	 * 
	 * @param rule
	 *            an WFRRule reference to obtain the debug data.
	 * @param value
	 *            the result of the loop condition, returned unchanged
	 */
	public synchronized boolean markLoopEnd(WFRRule rule, boolean value) {
		if (!paused) {
			long currentTime = System.nanoTime();
			rule.getProfileFlow().lastProfileLoop.endTime = currentTime;
			rule.getProfileFlow().lastProfileLoop.executed = true;
		}
		return value;
	}
	
	private boolean global;

	private String userName = "";

	public String getSessionID() {
		return sessionID;
	}

	@Override
	public String toString() {
		return toXML();
	}

	/**
	 * Deactivates without producing XML, unlike finish.
	 */
	public void abort() throws Exception {
		if (active) setActive(false);
	}

	/**
	 * @return the endTime
	 */
	public long getEndTime() {
		return endTime;
	}

	public void setSystem(WFRSystem system) {
		this.system = system;
	}

	/**
	 * Replaces any manager already registered under the session ID. The global manager gets fixed
	 * host, user and agent fields, which the setters then refuse to change.
	 */
	private static final synchronized ProfileManager addProfileManager(
			WFRSystem system, String sessionID) {
		ProfileManager myProfileManager = new ProfileManager(system);
		myProfileManager.setSessionID(sessionID);
		getManagers(system).put(sessionID, myProfileManager);
		if (sessionID.equals(GLOBAL_SESSION_ID)) {
			myProfileManager.global = true;
			myProfileManager.host = "";
			myProfileManager.userName = "";
			myProfileManager.userAgent = "";
			myProfileManager.date = new Date();
			myProfileManager.developmentMode = true;
		}
		return myProfileManager;
	}

	/**
	 * Reads the request bound to the current thread. Access is denied when there is no request, or
	 * when the header value is not equal to MAKER_USER_AGENT; a missing header gives null, which
	 * never equals it.
	 */
	public static void validateSecurity() throws Exception {
		HttpServletRequest request = HTMLInterface.CURRENT_REQUEST.get(); 
		if (request != null) {
			String validateProviderSecurity = request
					.getHeader(a
							.a(""));
			if (!MAKER_USER_AGENT.equals(validateProviderSecurity)) {
				throw new WFRException(ExceptionMessage.ERROR_DENIED_ACCESS);
			}
			return;
		}
		throw new WFRException(ExceptionMessage.ERROR_DENIED_ACCESS);
	}

	/**
	 * endTime is stamped before rendering so the header carries it. Rendering happens before
	 * setActive(false) because deactivation may clear the list. An inactive manager returns an
	 * empty string.
	 */
	public synchronized String finish() throws Exception {
		if (active) {
			endTime = System.nanoTime();
			String xml = toXML();
			setActive(false);
			return xml;
		} else
			return "";
	}

	/**
	 * @return the date
	 */
	public Date getDate() {
		return date;
	}

	/**
	 * @return the host
	 */
	public String getHost() {
		return host;
	}

	/**
	 * @return the startTime
	 */
	public long getStartTime() {
		return startTime;
	}

	/**
	 * @return the userAgent
	 */
	public String getUserAgent() {
		return userAgent;
	}

	public static final ProfileManager getGlobalProfileManager(
			WFRSystem system) {
		return getProfileManager(system, GLOBAL_SESSION_ID);
	}

	/**
	 * Lazily creates the inner map, so every system code gets one on first use.
	 */
	private static final synchronized Map<String, ProfileManager> getManagers(
			WFRSystem system) {
		Map<String, ProfileManager> myManagers = profileManagers.get(system
				.getCode());
		if (myManagers == null) {
			myManagers = new HashMap<String, ProfileManager>();
			profileManagers.put(system.getCode(), myManagers);
		}
		return myManagers;
	}

	/**
	 * The recursive call creates the global manager on demand. If session A is inactive while the
	 * global manager is active, A's marks go into the global list.
	 */
	public static final synchronized ProfileManager getProfileManager(
			WFRSystem system, String sessionID) {
		ProfileManager myProfileManager = getManagers(system).get(sessionID);
		if (!sessionID.equals(GLOBAL_SESSION_ID)) {
			ProfileManager globalProfileManager = getProfileManager(system,
					GLOBAL_SESSION_ID);
			if (myProfileManager == null) {
				myProfileManager = addProfileManager(system, sessionID);
			}
			if (myProfileManager.isActive()) {
				return myProfileManager;
			} else {
				if (globalProfileManager.isActive()) {
					return globalProfileManager;
				} else {
					return myProfileManager;
				}
			}
		} else {
			if (myProfileManager == null) {
				myProfileManager = addProfileManager(system, sessionID);
			}
			return myProfileManager;

		}
	}

	/**
	 * Unlike getProfileManager there is no fallback to the global manager; the session's own
	 * manager is created if absent and returned whatever its state.
	 */
	public static final synchronized ProfileManager getMyProfileManager(
			WFRSystem system, String sessionID) {
		ProfileManager myProfileManager = getManagers(system).get(sessionID);
		if (myProfileManager == null) {
			myProfileManager = addProfileManager(system, sessionID);
		}
		return myProfileManager;
	}

	public boolean isActive() {
		return active;
	}

	/**
	 * @return the paused
	 */
	public boolean isPaused() {
		return paused;
	}

	/**
	 * Later lookups for this session create a fresh, inactive manager with an empty list.
	 */
	public static final synchronized void removeProfileManager(WFRSystem system,
			String sessionID) {
		getManagers(system).remove(sessionID);
	}

	/**
	 * The global manager's identification fields are fixed at creation, so this and the other
	 * field setters ignore it.
	 */
	public void setDate(Date date) {
		if (!global)
			this.date = date;
	}

	/**
	 * @param endTime
	 *            the endTime to set
	 */
	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public void setHost(String host) {
		if (!global)
			this.host = host;
	}

	private void setSessionID(String sessionID) {
		this.sessionID = sessionID;
	}

	/**
	 * Returns an empty string on success or on a silent no-op, otherwise an XML-encoded error.
	 * Non-enterprise systems reject both activation and deactivation. Activation is refused while
	 * the session's DebugManager is active. Outside development mode nothing changes. Deactivating
	 * clears the entry list of the manager registered under this session ID.
	 */
	public synchronized String setActive(boolean value) throws Exception {
		if (WFRSystem.isEnterpriseType()) {
			if (value) {
				DebugManager debugManager = DebugManager.getDebugManager(
						sessionID, system);
				if (debugManager.isActive()) {
					return Functions.exceptionToXML(
							new WFRException(
									ExceptionMessage.ERROR_DEBUG_PROFILE_ON_ACTIVATION),
							system.getResources());
				}
			}
			if (developmentMode) {
				if (active != value) {
					active = value;
					if (!value) {
						ProfileManager myProfileManager = getManagers(
								getSystem()).get(getSessionID());
						if (myProfileManager != null) {
							myProfileManager.profileData.clear();
						}
					}
				}
			}
		} else {
			return Functions.exceptionToXML(new WFRException(
					ExceptionMessage.ERROR_UPGRADE_ENTERPRISE_VERSION),
					system.getResources());
		}
		return "";
	}

	/**
	 * @param paused
	 *            the paused to set
	 */
	public void setPaused(boolean paused) {
		// Pausing only takes effect while active; while paused the mark methods record nothing.
		if (active)
			this.paused = paused;
	}

	/**
	 * @param userAgent
	 *            the userAgent to set
	 */
	public void setUserAgent(String userAgent) {
		if (!global)
			this.userAgent = userAgent;
	}

	/**
	 * @param startTime
	 *            the startTime to set
	 */
	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	/**
	 * @return the userName
	 */
	public String getUserName() {
		return userName;
	}

	/**
	 * @param userName
	 *            the userName to set
	 */
	public void setUserName(String userName) {
		if (!global)
			this.userName = userName;
	}

	public boolean isGlobal() {
		return global;
	}

	/**
	 * Synchronized so concurrent marks never receive the same id.
	 */
	public synchronized long getNextId() {
		return ++idRegister;
	}

	/**
	 * Lists every non-global manager in development mode, then the global manager. Session user
	 * names and agents are XML-escaped; the global manager's fixed fields are written as they are.
	 */
	public static synchronized String getActiveSessions(WFRSystem system) {
		StringBuilder sb=new StringBuilder();
		sb.append(a.a("")+Settings.CHARSET+a.a(""));
		sb.append(a.a(""));
		ProfileManager globalProfileManager = getGlobalProfileManager(system);
		Iterator<ProfileManager> iterator = getManagers(system).values().iterator();
		while (iterator.hasNext()) {
			ProfileManager types = iterator.next();
			// The global manager is skipped here because it is written separately after the loop.
			if (types.isDevelopmentMode() && !types.getSessionID().equals(GLOBAL_SESSION_ID)) {
				sb.append(a.a("")).append(types.getSessionID()).append(a.a("")+types.isActive()+a.a("")+types.isPaused()+a.a(""));
				sb.append(Functions.formatMessage(a.a(""), types.getHost()));
				sb.append(Functions.formatMessage(a.a(""), Functions.stringToXMLString(types.getUserName())));
				sb.append(Functions.formatMessage(a.a(""), DATE_FORMAT.format(types.getDate())));
				sb.append(Functions.formatMessage(a.a(""), Functions.stringToXMLString(types.getUserAgent())));
				sb.append(a.a(""));
			}
		}
		sb.append(a.a("")
				+globalProfileManager.isActive()+a.a("")+globalProfileManager.isPaused()+a.a(""));
		sb.append(Functions.formatMessage(a.a(""), globalProfileManager.getHost()));
		sb.append(Functions.formatMessage(a.a(""), globalProfileManager.getUserName()));
		sb.append(Functions.formatMessage(a.a(""), DATE_FORMAT.format(globalProfileManager.getDate())));
		sb.append(Functions.formatMessage(a.a(""), globalProfileManager.getUserAgent()));
		sb.append(a.a(""));
		
		sb.append(a.a(""));
		return sb.toString();
	}
	
	/**
	 * Renders the whole list with the current header times.
	 */
	public synchronized String toXML() {
		return toXML(0, profileData.size());
	}
	
	/**
	 * startTime is updated even when setActive refuses activation.
	 */
	public synchronized String start() throws Exception {
		startTime = System.nanoTime();
		return setActive(true);
	}

	/**
	 * @return the system
	 */
	public WFRSystem getSystem() {
		return system;
	}

	/**
	 * @return the size
	 */
	public synchronized int size() {
		return profileData.size();
	}

	/**
	 * @return the developmentMode
	 */
	public boolean isDevelopmentMode() {
		return developmentMode;
	}

	/**
	 * @param developmentMode
	 *            the developmentMode to set
	 * @throws Exception 
	 */
	public void setDevelopmentMode(boolean developmentMode) throws Exception {
		// Deactivates before clearing the flag, because setActive ignores changes once
		// developmentMode is false, which would leave the manager stuck active.
		if (this.developmentMode != developmentMode) {
			if (!developmentMode && active) {
				setActive(false);
			}
			this.developmentMode = developmentMode;
		}
	}

	public synchronized String snapshot() {
		return snapshot(0, profileData.size());
	}

	/**
	 * length is an exclusive end index, not a count. A negative i becomes 0, and a length beyond
	 * the list size becomes the size. With 10 entries, i=-2 and length=50 render entries 0 to 9.
	 * When i is not below length, no entries are written.
	 */
	public synchronized String toXML(int i, int length) {
		int size = profileData.size();
		if (i < 0)
			i = 0;
		if (length > size)
			length = size;
		ProfileData element;
		StringBuilder builder = new StringBuilder();
		builder.append(a.a("")).append(Settings.CHARSET)
				.append(a.a(""));
		builder.append(a.a("") + this.getSessionID() + a.a(""))
				.append(this.getStartTime()).append(a.a("")).append(this.getEndTime()).append(a.a("")+i+a.a("")+length+a.a("")+(length - i)+a.a("")+size+a.a(""));
		for (int j = i; j < length; j++) {
			// An entry that throws while rendering is left out, so one bad entry does not stop the
			// rest.
			try{
			element = profileData.get(j);
			element.appendtoXML(builder);
			builder.append("\n");
			}catch (Exception e) {
			// entries that fail to serialize are skipped
			}
		}
		builder.append(a.a(""));
		return builder.toString();
	}
	/**
	 * Temporarily stamps endTime so the header shows the current time, then resets it to 0 so the
	 * profile still reads as unfinished. An inactive manager returns an empty string.
	 */
	public synchronized String snapshot(int i, int length) {
		if (active) {
			endTime = System.nanoTime();
			String xml = toXML(i, length);
			endTime = 0;
			return xml;
		} else
			return "";
	}
}
