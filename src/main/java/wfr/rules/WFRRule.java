/*
 * Provides the runtime that rule flows share: subclasses implement run, and this class supplies
 * execution, nesting, debugging, cleanup of database objects and the operator and built-in
 * function helpers that run calls. A caller normally enters through execute, which copies the
 * caller's thread-local resources, request and response into fields and then either runs the rule
 * on a worker thread through call and start under a timeout or starts it in the background. start
 * registers the rule and its ancestors as running, invokes run, and always finishes in end, which
 * closes or hands up opened database objects, reports audit timing and unlinks the rule. Nested
 * flows go through callRule, which reuses cached child instances, passes on request, response,
 * resources and debug resume modes, and starts the child. In development mode breakPoint blocks
 * the rule's thread until a resume method clears paused or stop sets interrupted.
 */
package wfr.rules;

import com.oreilly.servlet.Base64Decoder;
import com.oreilly.servlet.Base64Encoder;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.sql.TIMESTAMP;

import unnamed.a;

import wfr.com.CommandLineSystem;
import wfr.com.WFRComponent;
import wfr.com.WFRForm;
import wfr.com.WFRSystem;
import wfr.com.WebrunSocket;
import wfr.database.DBConnection;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRException;
import wfr.exceptions.WFRRuleException;
import wfr.sys.HTMLInterface.HTMLInterface;
import wfr.sys.WFRData;
import wfr.sys.WFRFormData;
import wfr.util.Functions;
import wfr.util.Logger;
import wfr.util.Resources;
import wfr.util.WFRConfig;

public abstract class WFRRule implements Cloneable, Callable<Variant> {

	/**
	 * Counts nested start calls for the log lines; it is static, so every rule in the JVM shares
	 * it, and start increments it while end decrements it.
	 */
	private static int stackLevel = 0;
	private static Logger logger = Logger.getLogger(WFRRule.class);

	public static final Variant[] BLANK_VARIANTS = new Variant[0];
	public static final int RUNNING = 0;
	public static final int STOPPED = 1;
	public static final int PAUSED = 2;
	
	/**
	 * Instance whose runtime class getDotNetMethod scans for public methods by name.
	 */
	public static Object DOTNET_WRAPPER_CLASS;
	/**
	 * Polling interval of the breakPoint wait loop, so a resume or stop takes effect within about
	 * one second.
	 */
	protected static final int PAUSE_SLEEP = 1000; // ms
	/**
	 * Values of global session attributes; static and synchronized, so all rules and sessions in
	 * this JVM share them and they outlive any one run.
	 */
	protected static Map<String, Variant> globalVars = Collections.synchronizedMap(new HashMap<String, Variant>());
	/**
	 * Seconds that execute waits before its first timeout check; read from configuration, and the
	 * static block below replaces zero or negative settings with 60.
	 */
	protected static long defaultTimeout = WFRConfig
		.config().getInt(a.a(""), a.a(""));

	static {
		if (defaultTimeout <= 0) {
			defaultTimeout = 60; // 1 minute
		}
	}
	
	/**
	 * Name of the last debug point passed to debug, recorded whether or not execution stopped
	 * there.
	 */
	protected String lastAnalyzedBreakPointName;
	
	/**
	 * Milliseconds spent in audited child flows, added by each child's end and reset to 0 by
	 * callRule before a child starts.
	 */
	protected long subflowsTime;
	
	private ProfileManager profileManager;
	private DebugManager debugManager;
	
	private ProfileManager.ProfileFlow profileFlow;
	
	protected WFRRuleClient client;
	protected DBConnection connection;
	
	protected WFRRuleManager manager;
	protected Resources resources;
	protected HttpServletRequest request;
	protected HttpServletResponse response;
	
	/**
	 * Child rule instances by rule name, reused by callRule outside development mode and cleared
	 * in end.
	 */
	protected HashMap<String, WFRRule> called;
	
	protected WFRFormData fields;
	/**
	 * Arguments stored by setInputs for call(), which passes them to start when the rule runs on a
	 * worker thread.
	 */
	private Variant[] inputs;
	/**
	 * Argument values and names used by getVariableValueByName and setVariableValue; inputs are
	 * searched only after the local variable names miss.
	 */
	protected Variant[] currentInputs;
	protected String[] inputNames;

	protected Variant[] currentVariables;
	protected String[] variableNames;
	
	/**
	 * Upper bound in seconds for a synchronous execute; starts at defaultTimeout and is changed by
	 * setTimeout.
	 */
	protected long maxExecutionTime;
	
	/**
	 * Per-instance map created lazily by setAttribute; getNewInstance resets it to null so a copy
	 * gets its own.
	 */
	protected HashMap<String, Object> attributes;
	
	protected String ruleName;
	protected WFRRule parent;
	/**
	 * Holds all running descendants, not only direct children: notifyStart adds a starting rule to
	 * every ancestor's list and notifyEnd removes it from all of them. The list is synchronized,
	 * so additions and removals are serialized.
	 */
	protected List<WFRRule> children;
	
	protected boolean running;
	protected boolean interrupted;
	protected boolean paused;
	
	/**
	 * Debug resume modes: resumedAll runs past every later breakpoint in the tree, resumedCurrent
	 * skips breakpoints in this rule and in the children it starts, and resumedNextChild makes the
	 * next child called run as resumed-current until that call returns.
	 */
	protected boolean resumedAll;
	protected boolean resumedCurrent;
	protected boolean resumedNextChild;
	
	/**
	 * One of RUNNING, STOPPED or PAUSED; notifyEnd deregisters a rule only once it is STOPPED and
	 * has no running descendants.
	 */
	protected int status;
	
	protected boolean developmentMode;
	
	protected Date startTime;
	protected Date endTime;
	
	/**
	 * nanoTime base for the current debug step, used only on the root; descendants read and reset
	 * the root's value through their parent chain.
	 */
	protected Long debugStepProfileTime;
	/**
	 * Nanoseconds from the start of the step to the current pause, set when a breakpoint is hit.
	 */
	protected Long currentDebugStepTime;
	
	protected String breakPointName;
	
	protected WFRRuleMetaData metaData = new WFRRuleMetaData();
	
	/**
	 * Rules whose notifyEndListener is called when this rule or one of its descendants ends; the
	 * list is discarded after notifying.
	 */
	protected List<WFRRule> notifyEndListeners;
	
	/**
	 * Database objects opened during this run, recreated on each start; end closes them at the
	 * root or appends them to the parent's list.
	 */
	protected List<Object> openedResultSetList;
	
	/**
	 * Set from configuration in create; when true, end processes flowAuditTime and reports the
	 * elapsed time to the parent.
	 */
	protected boolean audit;
	protected FlowAuditTime flowAuditTime;
	
	/**
	 * Stores value under name.toString() in the shared map and returns the previous value, or
	 * VARIANT_NULL when there was none.
	 */
	public static final Variant setGlobalSessionAttribute(Variant name,
			Variant value) {
		String key = name.toString();
		
		Variant lastValue = getGlobalSessionAttribute(name);
		
		globalVars.put(key, value);
		
		return lastValue == null ? Variant.VARIANT_NULL : lastValue;
	}
	
	/**
	 * Sets the flag that checkInterrupt turns into an exception, for example inside the breakPoint
	 * wait loop, and passes the stop on to all running descendants; the early return keeps
	 * repeated calls from walking the tree again.
	 */
	public void stop() {
		if (interrupted) return; // Already Stopped
		
		interrupted = true;
		
		for (WFRRule childRule : children) childRule.stop();
	}
	
	/**
	 * Replaces only the first literal occurrence, with no regex; when search is absent indexOf
	 * returns -1 and the string comes back unchanged.
	 */
	protected String replaceFirst(String string, String search, String replace) {
		StringBuilder stringBuilder = new StringBuilder(string);
		int fromIndex = stringBuilder.indexOf(search);
		int toIndex = fromIndex + search.length();
		
		if (fromIndex >= 0 && toIndex <= stringBuilder.length()) {
			stringBuilder.replace(fromIndex, toIndex, replace);
		}
		
		return stringBuilder.toString();
	}
	
	/**
	 * Called from notifyEnd on rules registered with addNotifyEndListener; the end of a child uses
	 * up any pending resume-next-child request.
	 */
	protected void notifyEndListener(WFRRule childRule) {
		removeResumeNextChild();
	}
	
	/**
	 * Walks parent links, so it always reads the root's step base; it returns 0 when no step has
	 * started.
	 */
	private long getDebugStepProfileTime() {
		if (parent != null) {
			return parent.getDebugStepProfileTime();
		} else {
			return debugStepProfileTime == null ? 0 : debugStepProfileTime.longValue();
		}
	}
	
	/**
	 * A CommandLineSystem forces the global map whatever the caller passed. The previous value is
	 * read first so it can be returned; the client session stores the unwrapped object, while the
	 * global map stores the Variant itself.
	 */
	protected final Variant ebfSetSessionAttribute(Variant name, Variant value, Variant global) throws Exception {
		if (manager.getSys() instanceof CommandLineSystem) {
			global = Variant.VARIANT_TRUE;
		}
		
		String key = name.toString();
		
		Variant lastValue = ebfGetSessionAttribute(name, global); 
		
		if (global.getBoolean().booleanValue()) {
			globalVars.put(key, value);
		} else {
			client.setAttribute(key, value.getObject());
		}
		
		return lastValue == null ? Variant.VARIANT_NULL : lastValue;
	}
	
	/**
	 * Multiplies all operands as long starting from 1, so no operands yields 1 and 2, 3, 4 yields
	 * 24; products beyond the long range wrap, as Java long arithmetic does.
	 */
	protected final Variant oprMultiplyLong(Variant... variants)
			throws Exception {
		Long total = Long.valueOf("1");
		
		for (Variant variant : variants) {
			total = Long.valueOf(total.longValue() * variant.getLong().longValue());
		}
		
		return new Variant(total);
	}
	
	public HttpServletResponse getResponse() {
		return response;
	}
	
	/**
	 * Clears a pending resume-next-child together with the resume-current flag of this rule and of
	 * its descendants.
	 */
	protected void removeResumeNextChild() {
		if (resumedNextChild) {
			resumedNextChild = false;
			cleanResumeCurrent();
		}
	}
	
	/**
	 * Identity the debug manager uses for breakpoints: the absolute hash code of this instance, so
	 * it differs per object rather than per rule name.
	 */
	public int getRID() {
		
		return Math.abs(hashCode());
	}
	
	public String getBreakPointName() {
		return breakPointName;
	}
	
	public WFRRuleClient getClient() {
		return client;
	}
	
	/**
	 * Resumes the whole tree, ancestors first and then descendants. The flag is set before the
	 * children are visited, so the child-to-parent and parent-to-child calls stop at the guard
	 * instead of recursing without end.
	 */
	public final void resumeAll() {
		if (resumedAll) return; // Already resumed
		
		if (parent != null) parent.resumeAll();
		
		resumedAll = true;
		for (WFRRule childRule : children) childRule.resumeAll();
		
		paused = false;
		status = RUNNING;
	}
	
	/**
	 * Runs synchronously under the timeout handled by execute(boolean, Variant...).
	 */
	public Variant execute(Variant... variants) throws Exception {
		return execute(false, variants);
	}
	
	public void setCurrentVariables(Variant[] variants) {
		currentVariables = variants == null ? BLANK_VARIANTS : variants;
	}
	
	/**
	 * Returns whether the table's result set has data and then, even if that check fails, closes
	 * it through closeDBObject and detaches it from the variant, so the result set serves only one
	 * call.
	 */
	protected final Variant ebfSQLEOFCloseRS(Variant table) throws Exception {
		ResultSet resultSet = null; 
		
		try {
			resultSet = table.getResultSet();
			
			return VariantPool.get(Boolean.valueOf(hasData(resultSet)));
		} finally {
			closeDBObject(resultSet);
			table.setResultSet(null);
		}
	}
	
	/**
	 * Removes the value from the global map or from the client session, depending on global, and
	 * returns the value read beforehand.
	 */
	protected final Variant ebfRemoveSessionAttribute(Variant name, Variant global) throws Exception {
		Variant lastValue = ebfGetSessionAttribute(name, global); 
		
		if (global.getBoolean().booleanValue()) {
			globalVars.remove(name.toString());
		} else {
			client.removeAttribute(name.getString());
		}
		
		return lastValue == null ? Variant.VARIANT_NULL : lastValue;
	}
	
	/**
	 * Writes text only when the variant holds a WebrunSocket and text is not null; any other input
	 * is ignored and VARIANT_NULL is returned.
	 */
	protected final Variant ebfTCPIPDataSentString(Variant socket,
			Variant text) throws Exception {
		Object object1 = socket.getObject();
		Object object2 = text.getObject();
		
		if (object1 != null && object1 instanceof WebrunSocket) {
			if (object2 != null) {
				((WebrunSocket) object1).write(object2.toString());
			}
		}
		
		return Variant.VARIANT_NULL;
	}
	
	/**
	 * Subtracts the second and later operands from the first, so at least one operand is required;
	 * for example 10, 3, 2.5 gives 4.5.
	 */
	protected final Variant oprSubtractDouble(Variant... variants)
			throws Exception {
		Double total = variants[0].getDouble();
		
		for (int c = 1; c < variants.length; c++) {
			Variant subVariant = variants[c];
			
			total = Double.valueOf(total.doubleValue() - subVariant.getDouble().doubleValue());
		}
		
		return new Variant(total);
	}
	
	protected final Variant oprMultiplyDouble(Variant... variants)
			throws Exception {
		
		// In the high-precision branch each factor goes through BigDecimal.valueOf, which uses the
		// double's shortest decimal form, so 0.1 times 3 yields 0.3 instead of the
		// 0.30000000000000004 that plain double multiplication gives. An empty list yields 1 in
		// both branches.
		if (getSystem().multiplyUsingHighPrecisionValue()) {
			BigDecimal total = BigDecimal.valueOf(Double.valueOf("1"));
			
			for (Variant variant : variants) {
				total = total.multiply(BigDecimal.valueOf(variant.getDouble().doubleValue()));
			}
			
			return new Variant(Double.valueOf(total.doubleValue()));	
		} else {
			Double total = Double.valueOf("1");
			
			for (Variant variant : variants) {
				total = Double.valueOf(total.doubleValue() * variant.getDouble().doubleValue());
			}
			
			return new Variant(total);
		}		
	}
	
	public void setProfileFlow(ProfileManager.ProfileFlow value) {
		profileFlow = value;
	}
	
	/**
	 * While show is true, the first call opens the client's progress bar and seeds an attribute
	 * counter with 0. Each call then sets the text, passes counter/total*100 to incProgressBar and
	 * increments the counter, so with a total of 4 successive calls pass 0, 25, 50 and 75. A
	 * non-positive total passes 0. When show is false and the counter exists, the counter is
	 * removed and the bar closed. show is returned unchanged.
	 */
	protected final Variant ebfWithProgressBar(Variant show,
			Variant text, Variant total) throws Exception {
		
		if (show.getBoolean().booleanValue()) {
			if (getAttribute(a.a("")) == null) {
				client.showProgressBar(text.toString());
				setAttribute(a.a(""), 0);
			}
			
			int value = ((Integer) getAttribute(a.a(""))).intValue();
			
			client.setTextProgressBar(text.toString());
			
			client.incProgressBar(total.getDouble().doubleValue() > 0 ? value / total.getDouble().doubleValue() * 100 : 0);
			
			setAttribute(a.a(""), value + 1);
		} else {
			if (getAttribute(a.a("")) != null) {
				removeAttribute(a.a(""));
				
				client.closeProgressBar();
			}
		}
		
		return show;
	}
	
	/**
	 * Returns the local host's address as text from InetAddress.getLocalHost, not the address of
	 * any open socket.
	 */
	protected final Variant ebfTCPIPgetIPConnection() throws Exception {
		InetAddress ownAddress = InetAddress.getLocalHost();
		String ip = ownAddress.getHostAddress();
		
		return VariantPool.get(ip);
	}
	
	/**
	 * Binds the instance to its manager, connection, client and form data, and also reinitialises
	 * copies made by getNewInstance. manager must not be null because resources come from its
	 * system. The audit tracker is built only when auditing is configured, which is the only case
	 * in which end uses it.
	 */
	public void create(WFRRuleManager manager, DBConnection connection, WFRRuleClient client, WFRFormData fields) {
		this.connection = connection;
		this.client = client;
		this.fields = fields;
		this.manager = manager;
		
		this.resources = manager.getSys().getResources();
		
		audit = Functions.stringToBoolean(WFRConfig.config().get(a.a(""), a.a("")));
		
		if (audit) {
			flowAuditTime = new FlowAuditTime(this);
		}
	}
	
	/**
	 * Transforms the text with Functions.xorDecrypt and Base64-encodes the result.
	 */
	protected final Variant ebfSQLEncrypt(Variant variant) throws Exception {
		
		return VariantPool.get(Base64Encoder.encode(Functions.xorDecrypt(variant.toString())));
	}
	
	/**
	 * Body of the flow, supplied by subclasses. start calls it inside registration and cleanup,
	 * and callRule calls it directly for a same-named call outside development mode.
	 */
	public abstract Variant run(Variant... variants) throws Exception;
	
	/**
	 * Pauses only in development mode and only when no resume mode covers this rule. The thread
	 * polls every PAUSE_SLEEP ms until a resume method clears paused, and checkInterrupt inside
	 * the loop lets stop end the wait with an exception. On resume the step timer restarts, so the
	 * next step is measured from here. The first argument is returned unchanged.
	 */
	protected final Variant breakPoint(Variant variant1, Variant breakPointName) throws Exception {
		if (developmentMode && !resumedAll && !resumedCurrent) {
			status = PAUSED;
			
			this.breakPointName = breakPointName == null ? "" : breakPointName.toString();
			
			markCurrentDebugStepTime();
			
			paused = true;
		
			WFRRule next = this;
		
			while (next.paused) {
				try {
					Thread.sleep(PAUSE_SLEEP);
				} catch (Exception e) {}

				checkInterrupt();
			}
			
			startDebugStepProfile();
		}
		
		return variant1;
	}
	
	/**
	 * Lets this rule continue and makes the next child it calls run without stopping at its
	 * breakpoints; the flag is used up when that child returns or ends.
	 */
	public final void resumeNextChild() {
		resumedNextChild = true;
		
		paused = false;
		status = RUNNING;
	}
	
	/**
	 * Looked up lazily by session and system, then cached on the instance.
	 */
	protected final DebugManager getDebugManager() {
		if (debugManager == null) {
			debugManager = DebugManager.getDebugManager(client.getSessionID(), client.getSystem());
		}
		return debugManager;
	}

	public void setParent(WFRRule parent) {
		this.parent = parent;
	}
	
	public Date getEndTime() {
		return endTime;
	}
	
	/**
	 * Leaves manager, client and connection unset; create must be called before start, which needs
	 * the client's system.
	 */
	@Deprecated
	public WFRRule() {
		interrupted = false;
		paused = false;
		resumedAll = false;
		resumedCurrent = false;
		resumedNextChild = false;
		running = false;
		status = STOPPED;
		children = Collections.synchronizedList(new ArrayList<WFRRule>());
		breakPointName = "";
		called = new HashMap<String, WFRRule>();
		maxExecutionTime = defaultTimeout;
	}
	
	protected final ProfileManager getProfileManager() {
		if (profileManager == null) {
			profileManager = ProfileManager.getProfileManager(client.getSystem(), client.getSessionID());
		}
		
		return profileManager;
	}
	
	/**
	 * Subtracts the day-of-month of each later date, not a count of days: a first date on the 20th
	 * and an operand on the 5th give the 15th. Calendar.add rolls back into earlier months when
	 * needed.
	 */
	protected final Variant ebfDateSubtractDay(Variant... variants)
			throws Exception {
		Date date = variants[0].getDate();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		
		Calendar subCalendar = Calendar.getInstance();
		for (int c = 1; c < variants.length; c++) {
			Variant subDate = variants[c];
			subCalendar.setTime(subDate.getDate());
			calendar.add(Calendar.DATE, -subCalendar.get(Calendar.DATE));
		}
	
		return new Variant(calendar.getTime());
	}
	
	/**
	 * Registers this rule and every ancestor with the manager as running, and adds the starting
	 * rule to the children list of each ancestor but not to its own, which is why children holds
	 * all descendants.
	 */
	private void notifyStart(WFRRule child) {
		manager.addRunningRule(this);
		
		if (parent != null) parent.notifyStart(child);
		if (child != this) children.add(child);
	}
	
	/**
	 * Continues to the next breakpoint without changing any resume mode.
	 */
	public final void resumeNext() {
		paused = false;
		status = RUNNING;
	}
	
	/**
	 * Makes two regex passes over value. The first replaces matches with variable values looked up
	 * in the given parent, quoted so that '$' and '\\' in the values stay literal; the second
	 * replaces each match of another pattern with a fixed replacement. An unknown variable name
	 * makes getVariableValueByName stop that parent and throw.
	 */
	protected final String parseJavaContent(WFRRule parent, String value ) throws Exception {
		 StringBuffer sb =  new StringBuffer(); 
		 Pattern pattern = Pattern.compile(a.a(""));
		 Matcher matcher = pattern.matcher(value);

		 // Each match is replaced with the value of the variable named by its first group
		 while (matcher.find()) {
			matcher.appendReplacement(sb, Matcher.quoteReplacement(parent.getVariableValueByName(matcher.group(1)).toString()));
		 }
		 
		 matcher.appendTail(sb);
		 
		 value = sb.toString();
		 sb = new StringBuffer(); 
 
		 pattern = Pattern.compile(a.a(""));
		 matcher = pattern.matcher(value);

		 while (matcher.find()) {
			matcher.appendReplacement(sb,  a.a(""));
		 }
		 
		 matcher.appendTail(sb);
		 
		 return sb.toString();
	 }
	
	/**
	 * Sets the same defaults as the no-argument constructor, then lets create bind the runtime
	 * objects.
	 */
	public WFRRule(WFRRuleManager manager, DBConnection connection, WFRRuleClient client, WFRFormData fields) {
		interrupted = false;
		paused = false;
		resumedAll = false;
		resumedCurrent = false;
		resumedNextChild = false;
		running = false;
		status = STOPPED;
		children = Collections.synchronizedList(new ArrayList<WFRRule>());
		breakPointName = "";
		called = new HashMap<String, WFRRule>();
		maxExecutionTime = defaultTimeout;
		
		create(manager, connection, client, fields);
	}
	
	/**
	 * Closes the object and removes it from this rule's list and from each ancestor's list, so an
	 * object already handed up is not closed a second time when the root ends.
	 */
	protected void closeDBObject(Object object) {
		DBConnection.closeObject(object);
		openedResultSetList.remove(object);
		if (parent != null) parent.closeDBObject(object);
	}
	
	/**
	 * Subtracts the zero-based Calendar.MONTH of each later date, so an operand in March subtracts
	 * 2 months and one in January subtracts none.
	 */
	protected final Variant ebfDateSubtractMonth(Variant... variants)
			throws Exception {
		Date date = variants[0].getDate();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		
		Calendar subCalendar = Calendar.getInstance();
		for (int c = 1; c < variants.length; c++) {
			Variant subDate = variants[c];
			subCalendar.setTime(subDate.getDate());
			calendar.add(Calendar.MONTH, -subCalendar.get(Calendar.MONTH));
		}
	
		return new Variant(calendar.getTime());
	}
	
	public final int getStatusId() {
		return status;
	}
	
	/**
	 * Called by a child's end with its elapsed milliseconds when auditing is on.
	 */
	public void incSubflowsTime(long profileTime) {
		subflowsTime += profileTime;
	}
	
	/**
	 * Continues into the next child and stops at that child's breakpoints, because
	 * resume-next-child is cleared.
	 */
	public final void resumeInto() {
		paused = false;
		resumedNextChild = false;
		status = RUNNING;
	}
	
	/**
	 * Builds the text of a JavaScript call from functionName and each argument's toJS form, then
	 * runs it on the client. After the loop, deleteCharAt removes the last character appended,
	 * which follows the final argument; with no arguments nothing is removed. VARIANT_NULL is
	 * always returned.
	 */
	protected final Variant callClientFunction(String functionName,
			Variant... variants) throws Exception {
		StringBuilder buffer = new StringBuilder();
		
		buffer.append(a.a("") + functionName + a.a(""));
		
		if (variants != null && variants.length > 0) {
			for (Variant variant : variants) {
				buffer.append(variant.toJS()).append(a.a(""));
			}
			
			buffer.deleteCharAt(buffer.length() - 1);
		}
		
		buffer.append(a.a(""));
		
		client.executeJavascript(buffer.toString());
		
		return Variant.VARIANT_NULL;
	}
	
	public final Variant[] getCurrentInputs() {
		return this.currentInputs == null ? BLANK_VARIANTS : this.currentInputs;
	}

	/**
	 * Timeout in seconds, because execute waits in TimeUnit.SECONDS; only a value above
	 * defaultTimeout changes anything, since execute always waits defaultTimeout first.
	 */
	protected final void setTimeout(long timeout) {
		this.maxExecutionTime = timeout;
	}
	
	public static final Variant getGlobalSessionAttribute(Variant variant) {
		Variant value = globalVars.get(variant.toString());
		
		return value == null ? Variant.VARIANT_NULL : value;
	}
	
	/**
	 * Sums as double starting from 0, so no operands yields 0.0.
	 */
	protected final Variant oprAddDouble(Variant... variants) throws Exception {
		Double total = Double.valueOf("0");
		
		for (Variant variant : variants) {
			total = Double.valueOf(total.doubleValue() + variant.getDouble().doubleValue());
		}
		
		return new Variant(total);
	}
	
	/**
	 * Creates the listener list lazily; the method is synchronized, so concurrent registrations
	 * are serialized.
	 */
	protected synchronized void addNotifyEndListener(WFRRule child) {
		if (notifyEndListeners == null) {
			notifyEndListeners = new ArrayList<WFRRule>(1);
		}
		
		notifyEndListeners.add(child);
	}
	
	public final boolean isPaused() {
		return paused;
	}

	public static final Variant removeGlobalSessionAttribute(
			Variant variant) {
		Variant lastValue = getGlobalSessionAttribute(variant);
		
		globalVars.remove(variant.toString());
		
		return lastValue == null ? Variant.VARIANT_NULL : lastValue;
	}

	/**
	 * The caller evaluates both branches before this method runs; only the choice between them is
	 * made here.
	 */
	protected final Variant oprIF(Variant condition, Variant thenValue,
			Variant elseValue) throws Exception {
		if (condition.getBoolean().booleanValue()) {
			return thenValue;
		} else {
			return elseValue;
		}
	}

	public WFRSystem getSystem() {
		return client.getSystem();
	}
	
	protected final Variant doNothing(Variant variant1) {
		return variant1;
	}
	
	protected Object getAttribute(String key) {
		if (attributes == null) return null;
		
		return attributes.get(key);
	}
	
	/**
	 * Walks from the ending rule up through each ancestor and removes it from their children
	 * lists. A rule is deregistered from the manager only when it is STOPPED with no running
	 * descendants, so an ancestor stays registered until its whole subtree ends. Each rule on this
	 * path also notifies its own listeners once and then discards the list.
	 */
	private void notifyEnd(WFRRule child) {
		if (child != this) {
			children.remove(child);
		}
		
		if (parent != null) parent.notifyEnd(child);
		if (status == STOPPED && children.size() == 0) {
			manager.removeRunningRule(this);
		}
		
		if (notifyEndListeners != null) {
			for (Iterator iterator = notifyEndListeners.iterator(); iterator.hasNext();) {
				WFRRule rule = (WFRRule) iterator.next();
				
				rule.notifyEndListener(this);
			}
			
			notifyEndListeners.clear();
			notifyEndListeners = null;
		}
	}
	
	/**
	 * Clones this instance, then gives the copy its own children, called and attribute containers
	 * before create rebinds it to the new manager, connection, client and form data.
	 */
	public WFRRule getNewInstance(WFRRuleManager manager, DBConnection connection, WFRRuleClient client, WFRFormData fields) throws CloneNotSupportedException {
		WFRRule rule = (WFRRule) clone();
		rule.children = Collections.synchronizedList(new ArrayList<WFRRule>());
		rule.called = new HashMap<String, WFRRule>();
		rule.attributes = null;
		
		rule.create(manager, connection, client, fields);
		
		return rule;
	}
	
	public void setResponse(HttpServletResponse response) {
		this.response = response;
	}
	
	/**
	 * Passes its arguments to Functions.getURL, with bytes read as a long.
	 */
	protected final Variant ebfHttpConnection(Variant url, Variant method, Variant bytes,
			Variant postData, Variant userAgent) throws Exception {
		return new Variant(Functions.getURL(
					url.toString(), 
					method.toString(), 
					bytes.getLong().longValue(), 
					postData.toString(), 
					userAgent.toString()
				));
	}
	
	public void setRequest(HttpServletRequest request) {
		this.request = request;
	}
	
	/**
	 * Subtracts the full year number of each later date, so an operand in year 3 subtracts 3
	 * years.
	 */
	protected final Variant ebfDateSubtractYear(Variant... variants)
	throws Exception {
		Date date = variants[0].getDate();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		
		Calendar subCalendar = Calendar.getInstance();
		for (int c = 1; c < variants.length; c++) {
			Variant subDate = variants[c];
			subCalendar.setTime(subDate.getDate());
			calendar.add(Calendar.YEAR, -subCalendar.get(Calendar.YEAR));
		}
	
		return new Variant(calendar.getTime());
	}
	
	/**
	 * Converts the list to an array and delegates to the varargs callRule.
	 */
	protected final Variant callRule(WFRRule parent, String ruleName, boolean developmentMode, List<Variant> list) throws Exception {
		Variant[] variants = new Variant[list.size()];
		
		return callRule(parent, ruleName, developmentMode, list.toArray(variants));
	}
	
	/**
	 * Returns the first public method with that name in getMethods order, or null; overloads are
	 * not told apart by their parameters.
	 */
	public Method getDotNetMethod(String name) {
		for (Method method : DOTNET_WRAPPER_CLASS.getClass().getMethods()) {
			if (method.getName().equals(name)) {
				return method;
			}
		}
		
		return null;
	}
	
	public final boolean isRunning() {
		return running;
	}
	
	public String[] getVariableNames() {
		return variableNames;
	}
	
	public Date getStartTime() {
		return startTime;
	}
	
	protected final Variant callRule(WFRRule parent, String ruleName, boolean developmentMode) throws Exception {
		return callRule(parent, ruleName, developmentMode, (Variant[])null);
	}
	
	public List<WFRRule> getChildren() {
		return children;
	}

	/**
	 * Searches the local variables first and the inputs second, so a local variable hides an input
	 * of the same name. If the input's index lies beyond currentInputs, or the name is in neither
	 * list, this rule and its descendants are stopped before the exception is thrown.
	 */
	public Variant getVariableValueByName(String name) throws WFRRuleException {
		int index = -1;
		boolean found = false;
		boolean input = false;
		
		if (variableNames != null) {
			for (int c = 0; c < variableNames.length; c++) {
				if (variableNames[c].equals(name)) {
					index = c;
					found = true;
					break;
				}
			}
		}
		
		if (!found && inputNames != null) {
			for (int c = 0; c < inputNames.length; c++) {
				if (inputNames[c].equals(name)) {
					index = c;
					input = true;
					break;
				}
			}
		}
		
		Variant value;
		
		if (found) {
			value = currentVariables[index];
		} else {
			if (input) {
				if (currentInputs.length > index) {
					value = currentInputs[index];
				} else {
					this.stop();
					throw new WFRRuleException(ExceptionMessage.ERROR_RULE_VARIABLE_NOT_FOUND, name, new Object[] { ruleName });
				}
			} else {
				this.stop();
				throw new WFRRuleException(ExceptionMessage.ERROR_RULE_VARIABLE_NOT_FOUND, name, new Object[] { ruleName });
			}
		}
		
		return value;
	}
	
	/**
	 * Returns the calendar field as a long and adds 1 for MONTH, so January is 1; a null date
	 * gives VARIANT_NULL.
	 */
	protected Variant getFromDate(Variant date, int field) throws Exception {
		Variant year = Variant.VARIANT_NULL;
		Date dateValue = date.getDate();
		
		if (dateValue != null) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(dateValue);
			
			long value = calendar.get(field);
			if (field == Calendar.MONTH) ++value;
			
			year = new Variant(Long.valueOf(value));
		}
		
		return year;
	}
	
	/**
	 * Installs this rule's resources, request and response in the thread-locals first, so that
	 * code reached from run on a worker thread sees them. interrupted is cleared, so a cached
	 * child that was stopped earlier can run again. Only a root starts the debug step timer, and
	 * end runs in finally even when run throws.
	 */
	public final Variant start(Variant... variants) throws Exception {
		Resources.setThreadResources(resources);
		HTMLInterface.CURRENT_REQUEST.set(request);
		HTMLInterface.CURRENT_RESPONSE.set(response);
		
		stackLevel++;
		
		logger.info("", getSystem().getCode(), 
				a.a("") + stackLevel + a.a("") + getRuleName()
			, a.a("") + new Date());
		
		try {
			interrupted = false;
			running = true;
			status = RUNNING;
			
			if (parent == null) {
				startDebugStepProfile();
			}
			
			openedResultSetList = new ArrayList<Object>();
	
			startTime = new Date(); 
			notifyStart(this);
			
			return run(variants);
		} finally {
			end();
		}
	}
	
	public final Variant[] getCurrentVariables() {
		return currentVariables == null ? BLANK_VARIANTS : currentVariables;
	}
	
	/**
	 * Drops the first three characters, Base64-decodes the rest and passes it to
	 * Functions.xorDecrypt; text of three characters or fewer yields an empty string.
	 */
	protected final Variant ebfSQLDecrypt(Variant variant) throws Exception {
		if (variant.toString().length() <= 3) return VariantPool.get("");
		return VariantPool.get(Functions.xorDecrypt(Base64Decoder.decode(variant.toString().substring(3))));
	}
	
	/**
	 * A blank address is passed to WebrunSocket as null. A blank port yields VARIANT_NULL without
	 * connecting, and a port that is not a number throws NumberFormatException.
	 */
	protected final Variant ebfTCPIPConnection(Variant ipAddress,
			Variant portNumber) throws Exception {
		Variant value = Variant.VARIANT_NULL;
		String ip = ipAddress.getTrimString();
		String port = portNumber.getTrimString();
		
		if (ip.length() == 0) ip = null;
		if (port.trim().length() > 0) {
			value = VariantPool.get(new WebrunSocket(ip, Integer.parseInt(port)));
		}
		
		return value;
	}
	
	/**
	 * Exports the table's current result set to a DBF file; the result set is not closed here.
	 */
	protected final Variant ebfDataExportToDBF(Variant table,
			Variant fileName) throws Exception {
		ResultSet resultSet = table.getResultSet();
		
		Functions.exportResultSetToDBF(resultSet, fileName.getString());
		
		return Variant.VARIANT_NULL;
	}
	
	public WFRRule getParent() {
		return parent;
	}
	
	/**
	 * Looks up the form by GUID and then the component by name, using componentGuid; returns null
	 * when either lookup misses.
	 */
	protected final WFRComponent findComponent(String formGuid,
			String componentGuid) {
		WFRForm form = client.getSystem().getFormByGuid(formGuid);
		
		if (form != null) {
			WFRComponent component = form.getComponentByName(componentGuid);
			if (component != null) {
				return component;
			}
		}
		
		return null;
	}
	
	/**
	 * Nanoseconds from the start of the step to the last breakpoint hit, or 0 before any pause.
	 */
	public long getCurrentStepTime() {
		return currentDebugStepTime == null ? 0 : currentDebugStepTime.longValue();
	}
	
	/**
	 * Translates with the bound form when form data is present, and with a null form otherwise.
	 */
	protected String translate(String value, Object... parameters) {
		return fields == null 
			?
				Functions.translate(value, (String)null, this.getSystem().getApplicationResources(), parameters)
			:
				Functions.translate(value, fields.getForm(), this.getSystem().getApplicationResources(), parameters);
	}
	
	public String[] getInputNames() {
		return inputNames;
	}
	
	/**
	 * The order matters: parent is still set while result sets are handed up, audit time is
	 * reported and notifyEnd walks the ancestors, and it is cleared only afterwards. A root closes
	 * every collected object, while a child appends them to its parent's list so they stay open
	 * until the root ends. Clearing children, listeners and the called cache and nulling request
	 * and response drop references held by a cached instance.
	 */
	protected final void end() {
		status = STOPPED;
		running = false;
		
		endTime = new Date();
		
		if (parent == null) {
			for (Iterator iterator = openedResultSetList.iterator(); iterator.hasNext();) {
				Object object = iterator.next();
				
				DBConnection.closeObject(object);
			}
		} else {
			for (Iterator iterator = openedResultSetList.iterator(); iterator.hasNext();) {
				Object object = iterator.next();
				
				parent.openedResultSetList.add(object);
			}
		}
		
		if (audit) {
			flowAuditTime.process();
			
			// Elapsed wall time in milliseconds from startTime to endTime, added to the parent's
			// subflowsTime.
			long subFlowTime = getEndTime().getTime() - getStartTime().getTime();
			
			if (getParent() != null) getParent().incSubflowsTime(subFlowTime);
		}
		
		openedResultSetList.clear();
		notifyEnd(this);
		
		logger.info("", getSystem().getCode(), 
				a.a("") + stackLevel + a.a("") + getRuleName()
			, a.a("") + endTime);
		
		stackLevel--;
		
		// Only the root clears the session's debug step flag; a finishing child leaves it in
		// place.
		if (parent == null) {
			getDebugManager().removeStepFlag();
		}
		
		parent = null;

		if (children != null) children.clear();
		if (notifyEndListeners != null) notifyEndListeners.clear();
		if (called != null) called.clear();
		
		request = null;
		response = null;
	}

	public WFRData getData() {
		return client.getData();
	}
	
	protected boolean hasData(ResultSet resultSet) throws Exception {
		return DBConnection.resultSetHasData(resultSet);
	}
	
	public void setInputs(Variant... vars) {
		this.inputs = vars;
	}
	
	/**
	 * Maps status to a label; an unknown value keeps the initial label. getStatusCode maps it the
	 * same way.
	 */
	public final String getStatus() {
		String value = a.a("");
		
		switch(status) {
		case RUNNING:
			value = a.a("");
			break;
			
		case STOPPED:
			value = a.a("");
			break;
			
		case PAUSED:
			value = a.a("");
			break;
		}
		
		return value;
	}
	
	public void setRuleName(String ruleName) {
		this.ruleName = ruleName;
	}
	
	/**
	 * Recurses only from rules that had the flag set, so the descendants of a rule without it are
	 * not visited.
	 */
	private final void cleanResumeCurrent() {
		if (resumedCurrent) {
			resumedCurrent = false;
			
			for (WFRRule childRule : children) childRule.cleanResumeCurrent();
		}
	}
	
	/**
	 * Long form of oprSubtractDouble: the first operand minus the rest, so 10, 3, 2 gives 5;
	 * results wrap on overflow.
	 */
	protected final Variant oprSubtractLong(Variant... variants)
			throws Exception {
		Long total = variants[0].getLong();
		
		for (int c = 1; c < variants.length; c++) {
			Variant subVariant = variants[c];
			
			total = Long.valueOf(total.longValue() - subVariant.getLong().longValue());
		}
		
		return new Variant(total);
	}
	
	/**
	 * Records the point name, then pauses only if the debug manager has a breakpoint for this
	 * point, keyed by the root's RID and this rule's name, so breakpoints apply to one running
	 * tree.
	 */
	public Variant debug(Variant debugPointName, Variant variant2) throws Exception {
		if (developmentMode && !resumedAll && !resumedCurrent) {
			lastAnalyzedBreakPointName = debugPointName.getString();
			
			WFRRule root = getRoot();
			
			if (getDebugManager().existsBreakPoint(root.getRID(), ruleName, debugPointName.toString())) {
				breakPoint(Variant.VARIANT_NULL, debugPointName);
			}
		}
		
		return Variant.VARIANT_NULL;
	}
	
	public Resources getResources() {
		return resources;
	}
	
	/**
	 * Copies the caller's thread-local resources, request and response into fields so that start
	 * can reinstall them on the worker thread. Synchronous runs use a fresh single-thread
	 * executor, which is shut down in finally.
	 */
	protected final Variant execute(boolean runInBackground, Variant... variants) throws Exception {
		Variant result = Variant.VARIANT_NULL;
		
		//INIT THREAD
		resources = Resources.getThreadResources();
		request = HTMLInterface.CURRENT_REQUEST.get();
		response = HTMLInterface.CURRENT_RESPONSE.get();
		
		setInputs(variants);
		
		if (!runInBackground) {
			ExecutorService service = Executors.newFixedThreadPool(1);
			
			FutureTask<Variant> futureTask = new FutureTask<Variant>(this);
			service.execute(futureTask);
	
			// Waits the default timeout first, then the remaining time up to maxExecutionTime
			try {
				try {
					result = futureTask.get(defaultTimeout > 0 ? defaultTimeout : 60, TimeUnit.SECONDS);
				} catch (TimeoutException e) {
					// With a defaultTimeout of 60 and a maxExecutionTime of 300, the call waits 60
					// s and then up to 240 s more; with a maxExecutionTime of 30 it fails after 60
					// s.
					if (maxExecutionTime > defaultTimeout) {
						result = futureTask.get(maxExecutionTime - defaultTimeout, TimeUnit.SECONDS);
					} else {
						throw e;
					}
				}
			} catch (TimeoutException e) {
				// Cancels with interruption, then reports maxExecutionTime as the limit that was
				// exceeded.
				futureTask.cancel(true);
				//OJO timeout options are in seconds
				throw new WFRException(ExceptionMessage.ERROR_EXCEEDED_TIME_STOPPED_RULE_EXECUTION, ruleName, Long.valueOf(maxExecutionTime));
			} catch (ExecutionException executionException) {
				Throwable throwable = executionException.getCause();
				
				// Rethrows the rule's own exception instead of the executor's wrapper when the
				// cause is an Exception.
				if (throwable instanceof Exception) {
					throw (Exception) throwable;
				} else {
					throw executionException;
				}
			} finally {
				service.shutdown();
			}
		} else {
			// Background runs return VARIANT_NULL at once; errors are only logged by
			// WFRRuleThread.
			new WFRRuleThread().start();
		}
		
		return result;
	}
	
	/**
	 * Skips breakpoints in this rule and, through callRule, in the children it starts.
	 */
	public final void resumeCurrent() {
		resumedCurrent = true;
		paused = false;
		status = RUNNING;
	}
	
	public final Variant start() throws Exception {
		return start((Variant[]) null);
	}
	
	public String getRuleName() {
		return ruleName;
	}

	protected Object removeAttribute(String key) {
		if (attributes == null) {
			return null;
		}
		
		return attributes.remove(key);
	}
	
	public ProfileManager.ProfileFlow getProfileFlow() {
		return profileFlow;
	}
	
	public void setResources(Resources resources) {
		this.resources = resources;
	}
	
	/**
	 * Nanoseconds elapsed since the root's last step start.
	 */
	private void markCurrentDebugStepTime() {
		currentDebugStepTime = System.nanoTime() - getDebugStepProfileTime();
	}
	
	public void setDevelopmentMode(boolean value) {
		developmentMode = value;
	}
	
	/**
	 * Checks server, database and user in that order and reports only the first value that is null
	 * or blank; whitespace alone counts as blank.
	 */
	protected final void validateDBConnectionData(String value1, String value2, String value3) throws WFRRuleException {
		if (value1 == null || value1.trim().length() == 0) {
			throw new WFRRuleException(ExceptionMessage.ERROR_RULE_DATA_DATABASE_CONNECTION_REQUIRED, ruleName, new ExceptionMessage[] { ExceptionMessage.LABEL_SERVER });
		} else if (value2 == null || value2.trim().length() == 0) {
			throw new WFRRuleException(ExceptionMessage.ERROR_RULE_DATA_DATABASE_CONNECTION_REQUIRED, ruleName, new ExceptionMessage[] { ExceptionMessage.LABEL_DATABASE });
		} else if (value3 == null || value3.trim().length() == 0) {
			throw new WFRRuleException(ExceptionMessage.ERROR_RULE_DATA_DATABASE_CONNECTION_REQUIRED, ruleName, new ExceptionMessage[] { ExceptionMessage.LABEL_USER });
		}
	}
	
	/**
	 * Returns the Variant stored globally, or wraps the client's session attribute with
	 * VariantPool.get; a missing value becomes VARIANT_NULL.
	 */
	protected final Variant ebfGetSessionAttribute(Variant name, Variant global) throws Exception {
		if (manager.getSys() instanceof CommandLineSystem) {
			global = Variant.VARIANT_TRUE;
		}
		
		Variant value = null;
		
		if (global.getBoolean().booleanValue()) {
			value = globalVars.get(name.toString());
		} else {
			value = VariantPool.get(client.getAttribute(name.toString()));
		}
		
		return value == null ? Variant.VARIANT_NULL : value;
	}
	
	/**
	 * Entry point for the executor and for WFRRuleThread: runs start with the inputs stored by
	 * setInputs.
	 */
	@Override
	public Variant call() throws Exception {
		return VariantPool.get(start(inputs));
	}
	
	public void setSubflowsTime(long value) {
		this.subflowsTime = value;
	}
	
	/**
	 * Runs the body with no arguments and without start's registration and cleanup.
	 */
	public Variant run() throws Exception {
		return run((Variant[]) null);
	}
	
	/**
	 * Resets the step base on the root, however deep the caller is.
	 */
	private void startDebugStepProfile() {
		if (parent != null) {
			parent.startDebugStepProfile();
		} else {
			debugStepProfileTime = System.nanoTime();
			currentDebugStepTime = 0L;
		}
	}

	public String getLastAnalyzedBreakPointName() {
		return lastAnalyzedBreakPointName == null ? "" : lastAnalyzedBreakPointName;
	}
	
	protected final Variant ebfTCPIPDataReadChar(Variant socket)
			throws Exception {
		Object object = socket.getObject();
		
		if (object != null && object instanceof WebrunSocket) {
			return VariantPool.get(((WebrunSocket) object).readChar());
		}
		
		return Variant.VARIANT_NULL;
	}
	
	/**
	 * Searches in the same order as getVariableValueByName but writes into the arrays in place.
	 * When the name is unknown it throws without stopping the rule, and it does not check the
	 * index against the length of currentInputs.
	 */
	public void setVariableValue(String name, Variant value) throws WFRRuleException {
		int index = -1;
		boolean found = false;
		boolean inputVariable = false;
		
		if (variableNames != null) {
			for (int c = 0; c < variableNames.length; c++) {
				if (variableNames[c].equals(name)) {
					index = c;
					found = true;
					break;
				}
			}
		}
		
		if (!found && inputNames != null) {
			for (int c = 0; c < inputNames.length; c++) {
				if (inputNames[c].equals(name)) {
					index = c;
					inputVariable = true;
					break;
				}
			}
		}
		
		if (found) {
			currentVariables[index] = value;
		} else {
			if (inputVariable) {
				currentInputs[index] = value;
			} else {
				throw new WFRRuleException(ExceptionMessage.ERROR_RULE_VARIABLE_NOT_FOUND, name,  new Object[] { ruleName });
			}
		}
	}
	
	/**
	 * Two-value form that reports server first and then user.
	 */
	protected final void validateDBConnectionData(String value1,
			String value2) throws WFRRuleException {
		if (value1 == null || value1.trim().length() == 0) {
			throw new WFRRuleException(ExceptionMessage.ERROR_RULE_DATA_DATABASE_CONNECTION_REQUIRED, ruleName, new ExceptionMessage[] { ExceptionMessage.LABEL_SERVER });
		} else if (value2 == null || value2.trim().length() == 0) {
			throw new WFRRuleException(ExceptionMessage.ERROR_RULE_DATA_DATABASE_CONNECTION_REQUIRED, ruleName, new ExceptionMessage[] { ExceptionMessage.LABEL_USER });
		}	
	}
	
	public HttpServletRequest getRequest() {
		return request;
	}
	
	/**
	 * When the parent's name matches ruleName outside development mode, this instance's run is
	 * called again directly, without start or end. Otherwise the child comes from the called cache
	 * or from the manager, and development mode always gets a fresh instance. The child receives
	 * request, response, resources and this rule's resume modes, with resume-next-child passed on
	 * as resume-current, and its subflowsTime is reset. A pending resume-next-child is used up
	 * once the child returns.
	 */
	protected final Variant callRule(WFRRule parent, String ruleName,
			boolean developmentMode, Variant... variants) throws Exception {
		setDevelopmentMode(developmentMode);
		
		if (parent != null && parent.getRuleName().equals(ruleName) && !developmentMode) {
			return run(variants);
		} else {
			WFRRule childRule = called.get(ruleName);
			
			if (childRule == null) {
				childRule = manager.getRuleClass(ruleName, client, connection, fields, developmentMode);
				
				if (!developmentMode) called.put(ruleName, childRule);
			}
			
			childRule.setParent(parent);
			childRule.setRequest(request);
			childRule.setResponse(response);
			childRule.setResources(resources);
			childRule.setSubflowsTime(0L);
			
			if (resumedAll) childRule.resumeAll();
			if (resumedCurrent) childRule.resumeCurrent();
			if (resumedNextChild) childRule.resumeCurrent();
			
			Variant result = childRule.start(variants);
			
			removeResumeNextChild();
			
			return result;
		}
	}
	
	/**
	 * Attaches this rule under a running parent and registers the parent as a listener, so the
	 * parent's resume-next-child is cleared when this rule ends; the parent's resume modes are
	 * copied as in callRule.
	 */
	public final void addParentRunningRule(WFRRule parent) throws Exception {
		setParent(parent);
		addNotifyEndListener(parent);
		
		if (parent.resumedAll) resumeAll();
		if (parent.resumedCurrent) resumeCurrent();
		if (parent.resumedNextChild) resumeCurrent();
	}
	
	protected final Variant ebfTCPIPDataReadLine(Variant socket)
			throws Exception {
		Object object = socket.getObject();
		
		if (object != null && object instanceof WebrunSocket) {
			return VariantPool.get(((WebrunSocket) object).readLine());
		}
		
		return Variant.VARIANT_NULL;
	}
	
	/**
	 * Turns a stop request into a WFRException; the breakPoint wait loop calls it on each poll.
	 */
	protected final void checkInterrupt() throws Exception {

		if (interrupted) {
			throw new WFRException(ExceptionMessage.ERROR_ADMINISTRATOR_STOPPED_RULE_EXECUTION, ruleName);
		}
	}
	
	/**
	 * Follows parent links to the top; a rule with no parent is its own root.
	 */
	public WFRRule getRoot() {
		WFRRule rule1 = this;
		WFRRule rule2 = null;
		
		while (rule1.getParent() != null) {
			rule2 = rule1.getParent();
			rule1 = rule2;
		}
		
		return rule1;
	}
	
	public long getSubflowsTime() {
		return subflowsTime;
	}

	/**
	 * Sums as long starting from 0, so no operands yields 0.
	 */
	protected final Variant oprAddLong(Variant... variants) throws Exception {
		Long total = Long.valueOf("0");
		
		for (Variant variant : variants) {
			total = Long.valueOf(total.longValue() + variant.getLong().longValue());
		}
		
		return new Variant(total);
	}
	
	public WFRRuleMetaData getMetaData() {
		return metaData;
	}
	
	public final String getStatusCode() {
		String value = a.a("");
		
		switch(status) {
		case RUNNING:
			value = a.a("");
			break;
			
		case STOPPED:
			value = a.a("");
			break;
			
		case PAUSED:
			value = a.a("");
			break;
		}
		
		return value;
	}
	
	protected void setAttribute(String key, Object value) {
		if (attributes == null) {
			attributes = new HashMap<String, Object>();
		}
		
		attributes.put(key, value);
	}
	
	/**
	 * Literal replace-all that resumes the search just past each inserted replacement, so text
	 * produced by a replacement is not searched again: "aXa" with "a" replaced by "bb" gives
	 * "bbXbb".
	 */
	protected String replaceAll(String string, String search, String replace) {
		StringBuilder stringBuilder = new StringBuilder(string);
		int fromIndex = 0;
		int index;
		
		while ((index = stringBuilder.indexOf(search, fromIndex)) != -1) {
			int toIndex = index + search.length();
			
			fromIndex = index + replace.length();
			if (index >= 0 && toIndex <= stringBuilder.length()) {
				stringBuilder.replace(index, toIndex, replace);
			}
		}
		
		return stringBuilder.toString();
	}
	
	public boolean isDevelopmentMode() {
		return developmentMode;
	}
	
	/**
	 * Reads the named column from the current row when the result set has data and converts an
	 * Oracle TIMESTAMP to a Date; with no data it returns VARIANT_NULL. The result set is closed
	 * and detached in every case.
	 */
	protected final Variant ebfSQLFieldCloseRS(Variant table,
			Variant field) throws Exception {
		Variant returnValue = Variant.VARIANT_NULL;
		ResultSet resultSet = null;
		
		try {
			resultSet = table.getResultSet();
			
			if (hasData(resultSet)) {
				Object object = resultSet.getObject(field.getString());
				
				if (object instanceof TIMESTAMP) {
					returnValue = VariantPool.get(((TIMESTAMP) object).dateValue());
				} else {
					returnValue = VariantPool.get(object);
				}
			}
			
		} finally {
			closeDBObject(resultSet);
			table.setResultSet(null);
		}
		
		return returnValue;
	}
	
	/**
	 * Adds the day-of-month of each later date: a first date on the 20th and an operand on the 5th
	 * give the 25th, and Calendar.add rolls into the next month when needed.
	 */
	protected final Variant ebfDateSumDay(Variant... variants)
	throws Exception {
	Date date = variants[0].getDate();
	Calendar calendar = Calendar.getInstance();
	calendar.setTime(date);
	
	Calendar subCalendar = Calendar.getInstance();
	for (int c = 1; c < variants.length; c++) {
		Variant subDate = variants[c];
		subCalendar.setTime(subDate.getDate());
		calendar.add(Calendar.DATE, subCalendar.get(Calendar.DATE));
	}

	return new Variant(calendar.getTime());
	}
	
	/**
	 * Background runner used by execute(true, ...); any Exception from the rule is only logged,
	 * because no caller waits for its result.
	 */
	private class WFRRuleThread extends Thread {
		@Override
		public void run() {
			try {
				WFRRule.this.call();
			} catch (Exception exception) {
				logger.error(exception);
			}
		}
	}
}
