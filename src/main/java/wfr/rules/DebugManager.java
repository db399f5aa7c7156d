/*
 * Keeps one debugger state object per session of each system in a static two-level map, plus one
 * reserved global manager per system that is created on first lookup. Request handlers turn a
 * manager on or off, load breakpoints and expressions, send step commands, and read or change
 * variables of running rules, which they find through the system's rule manager. Running rules
 * call existsBreakPoint to decide whether to pause. Reports on sessions, paused rules and call
 * stacks are built as XML text from the running rules. A manager can only be activated on an
 * enterprise system, in development mode, and while the session's profiler is inactive.
 */
package wfr.rules;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.xpath.XPath;
import org.xml.sax.InputSource;

import unnamed.a;

import wfr.com.WFRSystem;
import wfr.database.DBConnection;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRException;
import wfr.sys.HTMLInterface.HTMLInterface;
import wfr.util.Functions;
import wfr.util.Logger;
import wfr.util.Settings;

/**
 * Process flow debugging management for several parallel threads.
 */
public class DebugManager{
    /**
     * Status codes passed to defineNextDebugStep; NOSTATUS is the value removeStepFlag resets to.
     */
    public static final int NOSTATUS = 0;
    public static final int STEPINTO = 1;
    public static final int RESUME = 2;
    public static final int RESUMEALL = 3;
    public static final int STOP = 4;
    public static final int STEPOVER = 5;
    public static final int STEPRETURN = 6;
    /**
     * Reserved id of each system's global manager; getDebugManager falls back to that manager when
     * a session's own manager is inactive.
     */
    public static final String GLOBAL_SESSION_ID = "00000000000000000000000000000000";
    private static final String MAKER_USER_AGENT = "";
    private static final String IDENT = "  ";
    
    /**
     * Gates setActive: while false, activation requests change nothing, and clearing it
     * deactivates the manager first.
     */
    private boolean developmentMode = false;
    private boolean global = false;
    private boolean active = false; // 0 -> Run, 1 -> Debug
    private WFRSystem system;
    private int currentStatus = NOSTATUS;
    private String sessionID;
    private String userAgent;
    private String username;
    private String host;
    private Date date;
    /**
     * RID of the root rule whose next step must pause, compared with the rule RID in
     * existsBreakPoint; -1 is the cleared value.
     */
    private int stepBreak = -1;
    /**
     * Keyed by flowID followed directly by expressionID; defineBreakPoints replaces the whole map.
     */
    private Map<String, BreakPointInfo> breakPoints = new HashMap<String, BreakPointInfo>(0);
    /**
     * Outer key is the system code and inner key the session id; every reader and writer of this
     * map is a synchronized static method, so all of them share the class lock.
     */
    private static final Map<String, Map<String, DebugManager>> debugManagers = new HashMap<String, Map<String, DebugManager>>(0);
    private static final Logger logger = Logger.getLogger(DebugManager.class);
    /**
     * Shared formatter used only inside the synchronized getActiveSessions.
     */
    private static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat(a.a(""));
    
    /**
     * Example: flowID "F1" with expressionID "E2" looks up key "F1E2"; the result is always false
     * while the manager is inactive.
     */
    public boolean existsBreakPoint(int ruleRID, String flowID, String expressionID){
        return this.active && (this.stepBreak == ruleRID || breakPoints.containsKey(flowID + expressionID));
    }

    public Date getDate(){
        return this.date;
    }
    
    public String getUserName(){
        return this.username;
    }
    
    public String getUserAgent(){
        return this.userAgent;
    }
    
    /**
     * setActive(false) runs before the flag is cleared because setActive returns early when
     * development mode is off, which would leave paused rules unresumed.
     */
    public void setDevelopmentMode(boolean developmentMode) throws Exception{
        if (this.developmentMode != developmentMode){
            if ((!developmentMode) && (this.active)){
                this.setActive(false);
            }
            this.developmentMode = developmentMode;   
        }
    }
    
    public boolean isDevelopmentMode(){
        return this.developmentMode;
    }
    
    public String getHost(){
        return this.host;
    }
    
    public boolean isGlobal(){
        return this.global;
    }
    
    public int getCurrentStatus(){
        return this.currentStatus;
    }
    
    public void setSystem(WFRSystem system){
        this.system = system;
    }
    
    public WFRSystem getSystem(){
        return this.system;
    }
    
    private void setSessionID(String sessionID){
        this.sessionID = sessionID;
    }
    
    public String getSessionID(){
        return this.sessionID;
    }

    /**
     * Creates and stores the inner map for a system code the first time it is asked for.
     */
    private static final synchronized Map<String, DebugManager> getMap(WFRSystem system){
        Map<String, DebugManager> map = debugManagers.get(system.getCode());
        if (map == null){
            map = new HashMap<String, DebugManager>();
            debugManagers.put(system.getCode(), map);
        }
        return map;
    }
    
    public static final synchronized void removeDebugManager(String sessionID, WFRSystem system){
        getMap(system).remove(sessionID);
    }
    
    /**
     * Unlike getDebugManager, this always returns the session's own manager, creating it if
     * needed, and never substitutes the global one.
     */
    public static final synchronized DebugManager getMyDebugManager(String sessionID, WFRSystem system){
        DebugManager debugManager = getMap(system).get(sessionID);
        if (debugManager == null){
            debugManager = addDebugManager(sessionID, system);
        }
        return debugManager;
    }
    
    /**
     * For an ordinary session id it returns the session's own manager if active, otherwise the
     * global one if active, otherwise the inactive own manager. Example: session X inactive and
     * global active returns the global manager, so the global breakpoints apply to X's rules. The
     * global id simply gets or creates its entry.
     */
    public static final synchronized DebugManager getDebugManager(String sessionID, WFRSystem system){
        DebugManager debugManager = getMap(system).get(sessionID);
        if (!sessionID.equals(GLOBAL_SESSION_ID)) {
            // Reentering this synchronized method through getGlobalDebugManager works because Java
            // monitors are reentrant.
            DebugManager debugManagerGlobal = getGlobalDebugManager(system);
            if (debugManager == null){
                debugManager = addDebugManager(sessionID, system);
            }
            if (debugManager.isActive()){
                return debugManager;
            }
            if (debugManagerGlobal.isActive()){
                return debugManagerGlobal;
            }
            return debugManager;
        } else {
            if (debugManager == null){
                debugManager = addDebugManager(sessionID, system);
            }
            return debugManager;
        }
    }    
    
    /**
     * A global manager gets fixed identity fields and development mode switched on; its public
     * setters ignore later changes because global is set here.
     */
    private static final synchronized DebugManager addDebugManager(String sessionID, WFRSystem system){
        DebugManager debugManager = new DebugManager(system);
        debugManager.setSessionID(sessionID);
        getMap(system).put(sessionID, debugManager);
        if (sessionID.equals(GLOBAL_SESSION_ID)) {
            debugManager.global = true;
            debugManager.host = MAKER_USER_AGENT;
            debugManager.username = MAKER_USER_AGENT;
            debugManager.userAgent = MAKER_USER_AGENT;
            debugManager.date = new Date();
            debugManager.developmentMode = true;
        }
        return debugManager;
    }
    
    /**
     * Not synchronized itself; the lock is taken by getDebugManager.
     */
    public static final DebugManager getGlobalDebugManager(WFRSystem system){
        return getDebugManager(GLOBAL_SESSION_ID, system);
    }   
    
    /**
     * This setter and the three below do nothing on the global manager, so its identity fields
     * stay as addDebugManager set them.
     */
    public void setUserName(String userName){
        if (!this.global) {
            this.username = userName;
        }
    }
    
    public void setUserAgent(String userAgent){
        if (!this.global) {
            this.userAgent = userAgent;
        }
    }
    
    public void setDate(Date date){
        if (!this.global) {
            this.date = date;
        }
    }
    
    public void setHost(String host){
        if (!this.global) {
            this.host = host;
        }
    }
    
    /**
     * Errors are returned as XML text instead of thrown: always on a non-enterprise system, and on
     * activation when the session's profiler is active. Success and no-op both return "". On
     * deactivation the first running rule owned by this session is told to resume everything, so a
     * paused thread is not left waiting.
     */
    public synchronized String setActive(boolean active) throws Exception{
        if (!WFRSystem.isEnterpriseType()) {
            return Functions.exceptionToXML(new WFRException(ExceptionMessage.ERROR_UPGRADE_ENTERPRISE_VERSION), this.system.getResources());
        } else {
            if (active) {
                ProfileManager profileManager = ProfileManager.getProfileManager(this.system, this.sessionID);
                if (profileManager.isActive()) {
                    return Functions.exceptionToXML(new WFRException(ExceptionMessage.ERROR_DEBUG_PROFILE_ON_ACTIVATION), this.system.getResources());
                }
            }

        }
        // No-op when development mode is off or the requested state is already set.
        if ((!this.developmentMode) || (this.active == active)){
            return "";
        }
        this.active = active; 
        if (!active){
            // Running rules of the whole system are scanned and only the first one belonging to
            // this session is resumed, because of the break.
            Object[] array = getRuleManager().getRunningRules();
            if (array.length > 0){
                for (Object object : array) {
                    WFRRule rule = (WFRRule)object;
                    if (rule.getDebugManager().getSessionID().equals(this.sessionID)){
                        rule.resumeAll();
                        break;
                    }
                }
            }
        }
        return "";
    }

    /**
     * Checks every running rule of the system, not only those owned by this session.
     */
    public boolean isPaused(){
        if (this.active){
            for (Object object : getRuleManager().getRunningRules()) {
                WFRRule rule = (WFRRule)object;
                if (rule.isPaused()){
                    return true;
                }
            }
        }
        return false;
    }

    
    public boolean isActive(){
        return this.active;
    }

    /**
     * Stores the status, then maps it onto a resume call on the running rule. STOP, RESUME and
     * RESUMEALL clear stepBreak; STEPINTO, STEPOVER and STEPRETURN set it to the root rule's RID
     * so existsBreakPoint pauses at the next step in that tree. Example: rule 42 under root 7 with
     * STEPOVER sets stepBreak to 7 and calls resumeNextChild on rule 42. Any other status only
     * updates currentStatus.
     */
    public void defineNextDebugStep(int ruleRID, int debugStatus) throws Exception{
        if (this.active){
            this.currentStatus = debugStatus;
            WFRRule rule = getRule(ruleRID);
            if (rule == null) {
                // getRule yields null when the RID is not among the running rules or the lookup
                // throws.
                throw new DubugRuleNotFoundException(a.a(""));
            }
            WFRRule parent = rule.getRoot();
            switch (debugStatus){
            case STOP:
                this.stepBreak = -1;
                if (rule != null){
                    rule.stop();
                }
                break;
            case STEPINTO:
                // Entra en otras definiciones de regla si es que estas existen.
                this.stepBreak = parent.getRID();
                if (rule != null){
                    rule.resumeInto();
                }
                break;
            case RESUME:
                // Sale de la definiciOn en que se encuentre.
                this.stepBreak = -1;
                if (rule != null){
                    rule.resumeNext();
                }
                break;
            case RESUMEALL:
                this.stepBreak = -1;
                if (rule != null){
                    rule.resumeAll();
                }
                break;
            case STEPOVER:
                this.stepBreak = parent.getRID();
                if (rule != null){
                    rule.resumeNextChild();
                }
                break;
            case STEPRETURN:
                this.stepBreak = parent.getRID();
                if (rule != null){
                    rule.resumeCurrent();
                }
                break;
            }
        }
    }
    
    /**
     * Puts both stepping fields back to their initial values.
     */
    public void removeStepFlag(){
        this.stepBreak = -1;
        this.currentStatus = NOSTATUS;
    }
    private WFRRuleManager getRuleManager(){
        return this.system.getRuleManager();
    }
    
    /**
     * Gets a rule instance keyed by the expression text followed by this session id, gives it the
     * paused rule's variables, starts it with the paused rule's inputs and returns the result as
     * XML. When inactive or when either rule is missing, it returns the XML of the empty string
     * variant.
     */
    public String runExpression(String expression, int ruleRID) throws Exception{
        if (this.active){
            WFRRule rule = getRule(ruleRID);
            if (rule != null){
                WFRRule ruleExp = this.system.getRuleManager().getRuleInstance(expression + this.sessionID, rule.connection, rule.getClient(), rule.fields);
                if (ruleExp != null){
                    ruleExp.setCurrentVariables(rule.getCurrentVariables());
                    return ruleExp.start(rule.getCurrentInputs()).getXMLString();
                }
            }
        }
        return Variant.VARIANT_STRING_EMPTY.getXMLString();
    }
    
    /**
     * Any exception from the lookup is swallowed and reported as null.
     */
    private WFRRule getRule(int ruleRID){
        WFRRule rule = null;
        try{
            rule = getRuleManager().getRunningRule(ruleRID);
        } catch (Exception ignore) {}  
        return rule;
    }
    
    /**
     * A null flag or null value stores the null variant. When encoding equals the compared marker,
     * the value is decoded from Base64 into a variant. Otherwise the value is converted to the
     * type looked up by name. Does nothing when inactive or the rule is not running.
     */
    public void defineVariableValue(int ruleRID, String variableName, String value, String type, String encoding, boolean isNull) throws Exception{
        if (this.active){
            WFRRule rule = getRule(ruleRID);
            if (rule != null){
                if (isNull || value == null){
                    rule.setVariableValue(variableName, Variant.VARIANT_NULL);
                } else {
                    if ( (a.a("")).equals(encoding) && value != null) {
                        rule.setVariableValue(variableName, new Variant(Functions.getFromBase64(value)));
                    } else {
                        rule.setVariableValue(variableName, new Variant(WFRRuleType.get(type), value, false));
                    }
                }
            }
        }
    }

    /**
     * Returns "" when inactive or when the rule is not running.
     */
    public String getVariableValue(int ruleRID, String variableName) throws Exception{
        if (this.active){
            WFRRule rule = getRule(ruleRID);
            if (rule != null){
                return rule.getVariableValueByName(variableName).getXMLString();
            }
        }
        return "";
    }    
    
    /**
     * When the XPath selects a node under the root, a new DB connection is opened and the rule
     * manager builds rules from the whole document under this session id. It returns true once
     * parsing succeeds even if nothing matched, and false on any exception or when inactive.
     */
    public boolean defineExpression(String xml) throws Exception{
        if (this.active){
            DBConnection connection = null;
            try{
                Element element;
                Document document = Functions.parseXMLString(xml, null, false);
                XPath xPath = XPath.newInstance(a.a(""));
                if ((element = (Element)Element.class.cast(xPath.selectSingleNode(document.getRootElement()))) != null){
                    connection = this.system.getNewDBConnection();
                    this.system.getRuleManager().createFromXML(connection, document.getRootElement(), this.sessionID);
                }
                return true;
            } catch (Exception unused) {
            } finally {
                // Runs on both the success and exception paths, so the connection opened in the
                // try is closed either way.
                DBConnection.closeObject(connection);
            }
        }
        return false;
    }
    
    /**
     * Replaces the whole breakpoint map with one entry per matching child of the root. Two
     * children with the same flowID and expressionID collapse into the last one. Ignored while
     * inactive.
     */
    public void defineBreakPoints(String xml){
        if (this.active){
            Element element;
            Document document = getDocument(xml);
            List elements = document.getRootElement().getChildren(a.a(""));
            Map map = new HashMap(elements.size());
            for (Iterator iterator = elements.iterator(); iterator.hasNext();){
                BreakPointInfo info;
                element = (Element)iterator.next();
                info = new BreakPointInfo();
                info.flowID = element.getAttributeValue(a.a(""));
                info.expressionID = element.getAttributeValue(a.a(""));
                map.put(info.flowID + info.expressionID, info);
            }
            breakPoints = map;
        }
    }
    
    /**
     * Entries are separated only between items through the first flag; no entries are written when
     * inactive or when there are no breakpoints.
     */
    public String getJsonBreakPoints(){
        StringBuilder json = new StringBuilder();
        json.append("");
        if (isActive() && breakPoints.size() > 0){
            boolean first = true;
            for (Iterator iterator2 = breakPoints.values().iterator(); iterator2.hasNext();){
                BreakPointInfo info = (BreakPointInfo) iterator2.next();
                if (first){
                    first = false;
                } else {
                    json.append(a.a(""));
                }
                json.append(a.a("")).append(info.flowID).append(a.a(""));
                json.append(a.a("")).append(info.expressionID).append(a.a(""));
            } 
        }
        json.append("");
        return json.toString();        
    }
    
    /**
     * Private, so instances come only from addDebugManager and each one is registered in the
     * static map.
     */
    private DebugManager(WFRSystem system){
        this.host = "";
        this.username = "";
        this.date = new Date();
        this.sessionID = "";
        this.userAgent = "";
        this.system = system;
    }
    
    /**
     * Input is trimmed and external general and parameter entities are disabled. A parse failure
     * is logged and yields null.
     */
    private Document getDocument(String xml){
        try{
            SAXBuilder builder;
            InputSource inputSrc = new InputSource();
            inputSrc.setCharacterStream(new StringReader(xml.trim()));
            builder = new SAXBuilder();
            // Do not resolve external entities in incoming debugger XML
            builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            return builder.build(inputSrc);
        } catch (Exception e) {
            logger.error("", "", e);
        }
        return null;
    }
    
    /**
     * Summary form: one entry per paused running rule, written without inputs, variables or
     * children.
     */
    public String getDebugState() throws Exception{
        StringBuilder builder = new StringBuilder();
        builder.append(a.a("")).append(Settings.CHARSET).append(a.a(""));
        builder.append(a.a(""));
        if (isActive()){
            for (Object object : getRuleManager().getRunningRules()) {
                WFRRule rule = (WFRRule)object;
                if (rule.isPaused()){
                    addRuleToCallStack(rule, builder, "  ", true);
                }
            }
        }
        builder.append(a.a(""));
        return builder.toString();
    }
    
    /**
     * Full form: starts from each running rule with no parent and a status id other than 1, and
     * recurses into its children. Exceptions are logged at debug level and rethrown.
     */
    public String getDebugInfo() throws Exception{
        Object object;
        StringBuilder builder = new StringBuilder();
        try {
            builder.append(a.a("")).append(Settings.CHARSET).append(a.a(""));
            builder.append(a.a("") + isActive() + a.a(""));
            builder.append("  ").append(a.a(""));
            if (this.active){
                for (Object object1 : getRuleManager().getRunningRules()) {
                    object = object1;
                    WFRRule rule = (WFRRule)object;
                    WFRRule parentRule = rule.getParent();
                    if ((parentRule == null) && (rule.getStatusId() != 1)){
                        addRuleToCallStack(rule, builder, "    ", false);
                    }
                }
            }
            builder.append("  ").append(a.a(""));
            builder.append(a.a(""));
        } catch (Exception e) {
            logger.debug(e);
            throw e;
        }
        return builder.toString();
    }

    /**
     * Writes the rule's name, RID, last analyzed breakpoint name, status code, whether it is a JS
     * rule, and step time. In full mode it adds the inputs and variables, each with type, a
     * reduced flag, a null flag and the reduced value, then nests the children. Each level indents
     * by two IDENT: margin "    " gives children "        ".
     */
    private void addRuleToCallStack(WFRRule rule, StringBuilder builder, String margin, boolean isSummary) throws Exception{
        WFRRule newRule;    
        
        builder.append(margin).append(Functions.formatMessage(a.a("") + (isSummary? a.a(""): "") + a.a(""), 
                Functions.stringToXMLString(rule.getRuleName()), String.valueOf(rule.getRID()), Functions.stringToXMLString(rule.getLastAnalyzedBreakPointName()), 
                rule.getStatusCode(), (rule instanceof WFRJSRule? a.a(""): a.a("")), String.valueOf(rule.getCurrentStepTime())));
        if (!isSummary){
            builder.append(margin).append(IDENT).append(a.a(""));
            for (String name : rule.getInputNames()) {
                Variant var = rule.getVariableValueByName(name);
                Variant.VariantReducedInfo varInfo = var.getReducedString();
                builder.append(margin).append(IDENT).append(IDENT);
                builder.append(Functions.formatMessage(a.a(""), Functions.stringToXMLString(name), var.getType().getFlowName(), Boolean.valueOf(varInfo.reduced), Boolean.valueOf(var.isNull()), Functions.stringToXMLString(varInfo.value)));
            }
            builder.append(margin).append(IDENT).append(a.a(""));
            builder.append(margin).append(IDENT).append(a.a(""));
            for (String name : rule.getVariableNames()) {
                Variant var = rule.getVariableValueByName(name);
                Variant.VariantReducedInfo varInfo = var.getReducedString();
                builder.append(margin).append(IDENT).append(IDENT);
                builder.append(Functions.formatMessage(a.a(""), Functions.stringToXMLString(name), var.getType().getFlowName(), Boolean.valueOf(varInfo.reduced), Boolean.valueOf(var.isNull()), Functions.stringToXMLString(varInfo.value)));
            }
            builder.append(margin).append(IDENT).append(a.a(""));
            builder.append(margin).append(IDENT).append(a.a(""));
            // The parent check keeps only direct children at this level, so each rule is written
            // once under its own parent.
            for (Object currentObject : rule.getChildren().toArray()) {
                newRule = (WFRRule)currentObject;
                if (newRule.getParent() == rule){
                    addRuleToCallStack(newRule, builder, margin + IDENT + IDENT, false); 
                }
            }
            builder.append(margin).append(IDENT).append(a.a(""));
            builder.append(margin).append(a.a(""));
        }
    }
    
    /**
     * The two parts whose concatenation forms the breakpoint map key.
     */
    public class BreakPointInfo{
        public String flowID;
        public String expressionID;
    }

    
    /**
     * Thrown by defineNextDebugStep when the RID is not a running rule.
     */
    public class DubugRuleNotFoundException extends Exception{
    	private static final long serialVersionUID = 1604543753634885025L;

		public DubugRuleNotFoundException(String errMsg) {
            super(errMsg);
        }
    }

    /**
     * Lists each non-global manager in development mode with its active and paused flags, host,
     * user name, date and user agent, then adds the global manager's entry last. The global
     * manager is created here if it does not exist yet.
     */
    public static synchronized String getActiveSessions(WFRSystem system){
        StringBuilder builder = new StringBuilder();
        builder.append(a.a("") + Settings.CHARSET + a.a(""));
        builder.append(a.a(""));
        DebugManager debugManagerGlobal = getGlobalDebugManager(system);
        for (Object object : getMap(system).values()) {
            DebugManager debugManager = (DebugManager)object;
            if (debugManager.isDevelopmentMode() && !debugManager.getSessionID().equals(GLOBAL_SESSION_ID)){
                builder.append("  ").append(a.a("")).append(debugManager.getSessionID()).append(a.a("") + debugManager.isActive() + a.a("")).append(debugManager.isPaused()).append(a.a(""));
                builder.append("  ").append("  ").append(Functions.formatMessage(a.a(""), debugManager.getHost()));
                builder.append("  ").append("  ").append(Functions.formatMessage(a.a(""), Functions.stringToXMLString(debugManager.getUserName())));
                builder.append("  ").append("  ").append(Functions.formatMessage(a.a(""), DATE_FORMAT.format(debugManager.getDate())));
                builder.append("  ").append("  ").append(Functions.formatMessage(a.a(""), Functions.stringToXMLString(debugManager.getUserAgent())));
                builder.append("  ").append(a.a(""));
            }
        }
        builder.append("  ").append(a.a("") + debugManagerGlobal.isActive() + a.a("") + debugManagerGlobal.isPaused() + a.a(""));
        builder.append("  ").append("  ").append(Functions.formatMessage(a.a(""), debugManagerGlobal.getHost()));
        builder.append("  ").append("  ").append(Functions.formatMessage(a.a(""), debugManagerGlobal.getUserName()));
        builder.append("  ").append("  ").append(Functions.formatMessage(a.a(""), DATE_FORMAT.format(debugManagerGlobal.getDate())));
        builder.append("  ").append("  ").append(Functions.formatMessage(a.a(""), debugManagerGlobal.getUserAgent()));
        builder.append("  ").append(a.a(""));
        builder.append(a.a(""));
        return builder.toString();
    }
    
    /**
     * Reads the request bound to the current thread through HTMLInterface. It throws a
     * denied-access error when there is no current request or when the header value differs from
     * the compared constant.
     */
    public static void validateSecurity() throws Exception{
        HttpServletRequest request = (HttpServletRequest) HTMLInterface.CURRENT_REQUEST.get();
        if (request != null){
            String str = request.getHeader(a.a(""));
            if ( ("").equals(str) == false) {
                throw new WFRException(ExceptionMessage.ERROR_DENIED_ACCESS);
            }
        } else {
            throw new WFRException(ExceptionMessage.ERROR_DENIED_ACCESS);
        }    
    }
}
