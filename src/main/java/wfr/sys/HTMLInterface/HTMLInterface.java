/*
 * Holds one user's web session state for one system and serves that system's pages and data.
 * getInstance finds it in the HTTP session under a key built from the system code, or creates it
 * there. logonSys replaces the WFRData object through sys.logon and fills in the user, password,
 * access user and skin. The check methods reject requests whose user or password is empty. When
 * bound to the session, it sets the session timeout and records the session id that keys the debug
 * and profile managers; when unbound, it closes its data and removes those managers. Its other
 * methods render forms, reports, searches and logon redirects, stream stored binaries, and run
 * rules bound to component actions inside a transaction.
 */
package wfr.sys.HTMLInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.Writer;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

import unnamed.a;

import wfr.com.ActionType;
import wfr.com.ComponentInterface;
import wfr.com.WFRAccessUser;
import wfr.com.WFRAction;
import wfr.com.WFRComponent;
import wfr.com.WFRDefaultValue;
import wfr.com.WFRExport;
import wfr.com.WFRFieldDefaultValue;
import wfr.com.WFRForm;
import wfr.com.WFRImage;
import wfr.com.WFRSkin;
import wfr.com.WFRSystem;
import wfr.com.WFRTabableField;
import wfr.database.DBConnection;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRAccessDenied;
import wfr.exceptions.WFRCompileException;
import wfr.exceptions.WFRException;
import wfr.exceptions.WFRMustChangePassword;
import wfr.exceptions.WFRUserNotLogged;
import wfr.rules.DebugManager;
import wfr.rules.ProfileManager;
import wfr.rules.Variant;
import wfr.rules.VariantPool;
import wfr.rules.WFRRule;
import wfr.rules.WFRRuleClient;
import wfr.sys.Criteria;
import wfr.sys.Data;
import wfr.sys.InnerPrintWriter;
import wfr.sys.WFRData;
import wfr.sys.WFRFormData;
import wfr.sys.WFRLoader;
import wfr.sys.WFRPrintWriter;
import wfr.util.Functions;
import wfr.util.JS;
import wfr.util.Logger;
import wfr.util.Resources;
import wfr.util.Settings;
import wfr.util.WFRConfig;

@SuppressWarnings("WeakerAccess")
public class HTMLInterface implements HttpSessionBindingListener, Serializable {

  /**
   * Seconds of inactivity the session may have. The constructor sets 120; valueBound overwrites it
   * from configuration (default 120) and passes it to setMaxInactiveInterval, which takes seconds.
   */
  private int sessionTime;
  /**
   * Starts empty in the constructor and is exposed only through its getter here.
   */
  private Map<String, List<WFRTabableField>> tabableFieldMap;
  private static final long serialVersionUID = -8933230054373894904L;
  /**
   * When true, report-type access checks skip the login test and designComSearch limits which
   * forms may be searched. getWebModule reports false whenever both user and password are set.
   */
  private boolean webModule;
  /**
   * Loaded on the first getUserInfo call and then kept for the life of this instance.
   */
  private WFRSkin.WFRUserInfo userInfo;
  /**
   * Keyed by form code string; each value maps a field name to its default. getFieldDefaultValue
   * fills it one form at a time, on first use.
   */
  private Map<String, Map<String, WFRFieldDefaultValue>> defaultValuesMap;
  /**
   * Grid orderings keyed by a fixed prefix, the system code and the grid name; getOrder looks
   * entries up here.
   */
  private Map<String, WFRGridOrder> orders;

  public Map<String, List<WFRTabableField>> getTabableFieldMap() {
    return tabableFieldMap;
  }

  /**
   * Runs the form's SQL filtered by a Criteria built from recordKey, using the form's own
   * connection, and streams field codCampo of the result. The result set is closed in finally even
   * when writing fails.
   */
  public void designImageStream(String formName, String codCampo, String recordKey, HttpServletResponse response, HttpServletRequest request, ServletContext context) throws Exception {
    WFRForm form = sys.getForm(formName, data.connection());
    ResultSet rs = null;
    try {
      rs = data.doMasterDetail((ResultSet) null, form.getSQL(), new Criteria(recordKey), false, form.getConnection(data.connection()));
      writeStream(rs, codCampo, response, context);
    } finally {
      DBConnection.close(rs);
    }
  }

  /**
   * An empty condition builds the form without criteria; otherwise the text is wrapped in a
   * Criteria. condition must be non-null, since its length is read. The new form receives the
   * request, the response and this session's current access type.
   */
  public HTMLForm createForm(String formName, PrintWriter out, HttpServletRequest request, HttpServletResponse response, String condition, boolean runRules) throws Exception {
    HTMLForm html = null;
    if (condition.length() == 0) {
      html = new HTMLForm(this, sys, formName, data, out, runRules, true, request);
    } else {
      html = new HTMLForm(this, sys, formName, data, out, new Criteria(condition), runRules, true, false, request);
    }
    html.setHttpServletRequest(request);
    html.setHttpServletResponse(response);
    html.setAccess(getAccess());
    return html;
  }

  /**
   * Authenticated users always pass. Anonymous users may open only reports whose names appear in
   * the system's external report list.
   */
  public void checkReportAuthorization(String reportName) throws Exception {
    if (isAuthenticated() == false) {
      List list = sys.getExternalReports();
      if (!list.contains(reportName)) {
        throw new WFRException(ExceptionMessage.ERROR_CANNOT_VIEW_EXTERNAL_REPORT, reportName);
      }
    }
  }

  public int getSessionTime() {
    return sessionTime;
  }

  public void setRemoteHost(String host) {
    this.remoteHost = host;
  }

  public Map<String, WFRGridOrder> getOrders() {
    return orders;
  }

  /**
   * Called when the object leaves the session or the session ends. It logs a logout when a user is
   * set and closes the data with the session. Exceptions are swallowed so the manager cleanup
   * below still runs.
   */
  public void valueUnbound(HttpSessionBindingEvent event) {
    try {
      if (user.length() > 0) {
        logger.info(getUser(), getSystem().getCode(), a.a(""), a.a("") + getUser() + a.a("") + new Date() + a.a("") + sys.getCode());
      }
      if (data != null) {
        data.close(event.getSession());
      }

      logger.info(getUser(), getSystem().getCode(), a.a("") + event.getSession().getId());
    } catch (Exception e) {
      // the session is going away anyway
    }

    // Kept outside the try, so the debug and profile managers keyed by this session id are dropped
    // even if closing the data threw.
    DebugManager.removeDebugManager(event.getSession().getId(), getSystem());
    ProfileManager.removeProfileManager(getSystem(), event.getSession().getId());

  }

  /**
   * Builds a report builder over the current data, passing the condition text (empty for none),
   * and attaches the request and response. condition must be non-null, since its length is read.
   */
  public HTMLReportBuilder createReport(String reportName, PrintWriter out,
      HttpServletRequest request, HttpServletResponse response, String condition,
      boolean runRules) throws Exception {
    HTMLReportBuilder rs = null;
    if (condition.length() == 0) {
      rs = new HTMLReportBuilder(this, sys, reportName, data, out,
          "", runRules, true, true);
    } else {
      rs = new HTMLReportBuilder(this, sys, reportName, data, out,
          condition, runRules, true, true);
    }

    rs.setHttpServletRequest(request);
    rs.setHttpServletResponse(response);

    return rs;
  }

  public String getRemoteHost() {
    return remoteHost;
  }

  /**
   * ACCESS_TYPE_REPORT runs the login check only outside web module mode. ACCESS_TYPE_ALL and any
   * other value always run it. Example: maxType 2 with webModule true returns without any check.
   */
  public void checkAccess(boolean checkPassword, int maxType) throws WFRAccessDenied, WFRUserNotLogged, WFRMustChangePassword {
    switch (maxType) {
      case HTMLInterface.ACCESS_TYPE_REPORT:
        if (webModule == false) {
          doCheckAccess(checkPassword);
        }
        break;
      case HTMLInterface.ACCESS_TYPE_ALL:
      default:
        doCheckAccess(checkPassword);
        break;
    }
  }

  /**
   * Unlike doCheckAccess, the access user check here runs whenever an access user is present, with
   * no checkPassword flag controlling it.
   */
  public void checkAuthentication() throws WFRAccessDenied, WFRUserNotLogged, WFRMustChangePassword {
    if ((user.length() == 0) || (password.length() == 0)) {
      throw new WFRAccessDenied(ExceptionMessage.ERROR_DENIED_ACCESS);
    }
    if (accessuser != null) {
      accessuser.checkAccess(false);
    }
  }

  /**
   * Wraps the writer in a new PrintWriter over the current data connection, so data must already
   * be connected.
   */
  public WFRExport getExport(Writer writer) {
    return new WFRExport(data.connection(), new PrintWriter(writer));
  }

  /**
   * Takes the system code from a request parameter and falls back to a request attribute when the
   * parameter is absent. The code can still be null when neither is present.
   */
  public static HTMLInterface getInstance(HttpServletRequest request) throws Exception {
    String sysCode = request.getParameter(a.a(""));
    if ((sysCode == null) && (request.getAttribute(a.a("")) != null)) {
      sysCode = String.valueOf(request.getAttribute(a.a("")));
    }
    return getInstance(request, sysCode);
  }

  public String getUser() {
    return user;
  }

  /**
   * Stores the session id used by getDebugManager, getProfileManager and the manager calls in
   * logonSys and setAccess. Until binding happens those calls use the empty id set in the
   * constructor.
   */
  public void valueBound(HttpSessionBindingEvent event) {

    sessionTime = WFRConfig.config().getInt(a.a(""), a.a(""), 120);
    event.getSession().setMaxInactiveInterval(sessionTime);
    logger.info(getUser(), getSystem().getCode(), a.a("") + event.getSession().getId() + a.a("") + event.getSession().getMaxInactiveInterval() + a.a(""));
    sessionID = event.getSession().getId();

  }

  /**
   * Streams field codCampo from the form's current result set held by data, without running a
   * query.
   */
  public void designImageStream(String formName, String codCampo, String recordKey, PrintWriter out, HttpServletResponse response, ServletContext context) throws Exception {
    ResultSet rs = data.getFormResultSet(formName);
    writeStream(rs, codCampo, response, context);
  }

  /**
   * Returns false when there is no access user. Otherwise it asks whether the user manages the
   * system's real code.
   */
  public boolean isManager() {

    if (accessuser != null) {
      return accessuser.isManagerOf(sys.getRealCode());
    } else {
      return false;
    }
  }

  public ProfileManager getProfileManager() {
    return ProfileManager.getProfileManager(getSystem(), sessionID);
  }

  /**
   * Does nothing while no data connection exists; the same holds for endWork.
   */
  public void beginWork(HttpServletRequest request) {
    if (data != null) {
      data.beginWork(request);
    }
  }

  /**
   * Anonymous callers may use only forms that are already loaded and whose guid is in the external
   * forms list. The loaded check comes first because getForm is then called with a null
   * connection.
   */
  public void checkFormAuthorization(String formName) throws Exception {
    if (isAuthenticated() == false) {
      if (!sys.formIsLoaded(formName)) {
        throw new WFRException(ExceptionMessage.ERROR_CANNOT_ACCESS_EXTERNAL_FORM_NOT_LOADED);
      }
      WFRForm form = sys.getForm(formName, null);
      List exForms = sys.getExternalForms();
      if (!exForms.contains(form.getGuid())) {
        throw new WFRException(ExceptionMessage.ERROR_CANNOT_ACCESS_EXTERNAL_FORM);
      }
    }
  }

  /**
   * The session key is a fixed prefix plus sysCode. A new instance is created when none is stored
   * or its system is null; sys is transient, so a deserialized session arrives with sys null and
   * triggers recreation. Resources are chosen by whether jspName is blank, and are reset on every
   * call.
   */
  public static HTMLInterface getInstance(HttpServletRequest request, String sysCode,
      String jspName) throws Exception {
    HTMLInterface interf = (HTMLInterface) request.getSession().getAttribute(a.a("") + sysCode);
    Resources res = null;
    if ((jspName == null) || (jspName.trim().length() == 0)) {
      res = Resources.getInstance(request);
    } else {
      res = Resources.getInstance(request, jspName);
    }
    if ((interf == null) || (interf.getSystem() == null)) {
      interf = new HTMLInterface(WFRLoader.getWFR(sysCode).getSystem());
      request.getSession().setAttribute(a.a("") + sysCode, interf);
    }
    interf.setResources(res);
    return interf;
  }

  /**
   * Passes the system itself as the component, with an empty row source and null output, request
   * and response. With a null request no form code is read, so no view state refresh happens after
   * the rule.
   */
  public void executeRule(String ruleName) throws Exception {
    executeRule(getSystem(), ruleName, new WFRFormData(), null, null, null);
  }

  public DebugManager getDebugManager() {
    return DebugManager.getDebugManager(sessionID, getSystem());
  }

  public void logonSys(PrintWriter out, String user, String password,
      String database, HttpServletRequest request, HttpServletResponse response,
      boolean logadm, boolean internal) throws Exception {
    logonSys(out, user, password, database, request, response, logadm, internal, true);
  }

  public String getPassword() {
    return password;
  }

  public void endWork(HttpServletRequest request) {
    if (data != null) {
      data.endWork(request);
    }
  }

  /**
   * The first call creates WFRData. Later calls replace it only when database is non-empty and
   * differs from the current data connection; the old one is closed before the new one is made. A
   * null or empty database keeps the existing data.
   */
  public void connect(String database) throws Exception {
    if (this.data == null) {
      data = new WFRData(sys, this, database);
      data.setUser(accessuser);
    } else if (database != null && database.length() > 0) {
      if (!database.equals(data.getDataConnection())) {
        data.close();
        data = new WFRData(sys, this, database);
        data.setUser(accessuser);
      }
    }
  }

  public WFRAccessUser getAcessUser() {
    return accessuser;
  }

  /**
   * An authenticated session, with both user and password non-empty, is never treated as web
   * module, whatever the flag says.
   */
  public boolean getWebModule() {
    if ((user.length() != 0) && (password.length() != 0)) {
      return false;
    }
    return webModule;
  }

  public void setPassword(String password) {
    this.password = password;
  }

  public static final int ACCESS_TYPE_ALL = 1;
  public static final int ACCESS_TYPE_REPORT = 2;

  private static Logger logger = Logger.getLogger(HTMLInterface.class);
  /**
   * The three patterns sort each rule parameter in executeRule, tried in this order: literal,
   * field without DB awareness, field.
   */
  private static final Pattern literalPattern = Pattern.compile(a.a(""));
  private static final Pattern fieldPattern = Pattern.compile(a.a(""));
  private static final Pattern fieldNoDBAwarePattern = Pattern.compile(a.a(""));

  /**
   * Not serialized; getInstance rebuilds the instance when this comes back null.
   */
  private transient WFRSystem sys;
  private WFRData data;
  private String user = "";
  private String password = "";
  private WFRSkin.WFRSkinInfo skin;
  private HTMLShortcut shortcut;
  /**
   * Counts consecutive failed logons and is reset to 0 after a successful one.
   */
  private int tries = 0;
  /**
   * logonSys refuses once tries exceeds 5. After six failures tries is 6, so the seventh attempt
   * is rejected, and that rejection itself adds one more.
   */
  private final int maxTries = 5;
  /**
   * Reset to NORMAL on every successful logon; setAccess also switches development mode on this
   * session's debug and profile managers.
   */
  private AccessType access = AccessType.NORMAL;
  /**
   * Starts as the anonymous user and is replaced by the logged-on user's record in logonSys.
   */
  private WFRAccessUser accessuser = WFRAccessUser.ANONYMOUS_USER;
  private boolean isinternal = true;
  private String sysCode;
  private String sessionID;
  private String remoteAddress;
  private String remoteHost;
  private Resources resources;

  /**
   * Read by designImageStream(codCampo, ...) and by executeRule's field fallback. Whatever serves
   * the request must set it for the current thread; otherwise get returns null.
   */
  public static final ThreadLocal<HttpServletRequest> CURRENT_REQUEST = new ThreadLocal<HttpServletRequest>();
  public static final ThreadLocal<HttpServletResponse> CURRENT_RESPONSE = new ThreadLocal<HttpServletResponse>();

  /**
   * Per-grid ordering holder: a field map plus an ordered list, both raw-typed.
   */
  public class WFRGridOrder {

    public WFRGridOrder() {
      order = new ArrayList();
    }

    public HashMap fields = new HashMap();
    public ArrayList order;

  }

  /**
   * On the first call for a form, loads all of that form's field defaults into a new map and
   * caches it under the form code. Later calls only look the field up. Returns null when the field
   * has no default.
   */
  public WFRFieldDefaultValue getFieldDefaultValue(WFRForm form, String fieldName) {
    Map fieldDefaults = null;
    WFRFieldDefaultValue result = null;
    fieldDefaults = defaultValuesMap.get(form.getCodeStr());
    if (fieldDefaults == null) {
      fieldDefaults = new HashMap();
      WFRDefaultValue defVlues = new WFRDefaultValue(this, form);
      defVlues.loadFieldDefaultValuesMap(fieldDefaults);
      defaultValuesMap.put(form.getCodeStr(), fieldDefaults);
    }
    result = (WFRFieldDefaultValue) fieldDefaults.get(fieldName);
    return result;
  }

  public WFRData getData() {
    return data;
  }

  /**
   * When no order is stored for the key, a new empty order is returned without being put into
   * orders.
   */
  public WFRGridOrder getOrder(String grid) {
    WFRGridOrder result;
    result = orders.get(a.a("") + sys.getCode() + grid);
    if (result == null) {
      result = new WFRGridOrder();
    }
    return result;
  }

  /**
   * Throws unless both user and password are non-empty; it does not check the access user.
   */
  public void checkLogon() throws WFRUserNotLogged {
    if ((user.length() == 0) || (password.length() == 0)) {
      throw new WFRUserNotLogged(ExceptionMessage.LABEL_EMPTY_STRING);
    }
  }

  /**
   * Private; instances are made only by getInstance. It records the system code and starts every
   * map empty and every string field as the empty string.
   */
  private HTMLInterface(WFRSystem sys) {
    this.sys = sys;
    sysCode = sys.getCode();
    orders = new HashMap<String, WFRGridOrder>();
    defaultValuesMap = new HashMap<String, Map<String, WFRFieldDefaultValue>>();
    tabableFieldMap = new HashMap<String, List<WFRTabableField>>();
    remoteHost = "";
    remoteAddress = "";
    sessionID = "";
    this.sessionTime = 120;
  }

  /**
   * Same as the overload above, except that doMasterDetail runs without naming the form's
   * connection.
   */
  public void designImageStream(String formName, String codCampo, String recordKey,
      HttpServletResponse response, ServletContext context) throws Exception {
    WFRForm form = sys.getForm(formName, data.connection());
    ResultSet rs = null;
    try {
      rs = data.doMasterDetail(null, form.getSQL(), new Criteria(recordKey), false);
      writeStream(rs, codCampo, response, context);
    } finally {
      DBConnection.close(rs);
    }
  }

  /**
   * Delegates with isPrinting false, so the affected components are re-rendered when a form code
   * is sent.
   */
  public void executeRule(ComponentInterface component, String codAction,
      WFRFormData rowSource, PrintWriter out, HttpServletRequest request,
      HttpServletResponse response) throws Exception {
    executeRule(component, codAction, rowSource, out, request, response, false);
  }

  /**
   * Writes the same file into every data field bound to component codCampo, through a form built
   * with rules enabled and no condition.
   */
  public void updateFile(String formName, String codCampo, File file,
      PrintWriter out, HttpServletRequest request, HttpServletResponse response) throws Exception {
    WFRForm form = sys.getForm(formName, data.connection());
    WFRComponent comp = form.getComponent(codCampo);
    HTMLForm html = createForm(formName, out, request, response, "", true);
    String[] fields = comp.getFields();
    for (int i = 0; i < fields.length; i++) {
      String field = fields[i];
      html.writeFileToStream(field, file);
    }
  }

  public void checkJSPAccess(Writer writer, boolean checkPassword) throws Exception {
    checkJSPAccess(writer, checkPassword, HTMLInterface.ACCESS_TYPE_ALL);
  }

  public Map<String, Map<String, WFRFieldDefaultValue>> getDefaultValuesMap() {
    return defaultValuesMap;
  }

  /**
   * Serves an image for component codCampo. If a cached file exists under the config directory, it
   * is forwarded: through Functions.forwardResource when the server info starts with a given
   * prefix, otherwise through a request dispatcher. If no cached file exists, the stored binary is
   * first extracted from the database into a file. The request comes from CURRENT_REQUEST.
   */
  public void designImageStream(String codCampo, HttpServletResponse response, ServletContext context) throws Exception {
    HttpServletRequest request = CURRENT_REQUEST.get();

    response.addHeader(a.a(""), a.a(""));
    response.addHeader(a.a(""), a.a(""));

    boolean isWeblogic = context.getServerInfo().startsWith(a.a(""));
    File res = new File(WFRConfig.dir() + a.a("") + WFRImage.getImagePath(sys.getCode(), codCampo));
    if (res.exists()) {
      if (isWeblogic) {
        Functions.forwardResource(request, response, res);
      } else {
        request.getRequestDispatcher(WFRImage.getImagePath(sys.getCode(), codCampo)).forward(request, response);
      }
    } else {
      // extract the stored binary to a file on first access
      File file = new File(WFRConfig.dir() + a.a("") + codCampo + a.a(""));
      // Parent directories are created before the file is written.
      File dir = new File(file.getParent());
      dir.mkdirs();
      // Extraction happens only if the target file is missing. With no row or a null stream, no
      // file is written, but the forward below still runs.
      if (!file.exists()) {
        ResultSet rs = null;
        try {
          rs = data.connection().getResultSet(a.a("") + codCampo + a.a(""));
          if (rs.next()) {
            InputStream in = null;
            OutputStream out = null;
            int length = 0;
            try {
              in = rs.getBinaryStream(a.a(""));
              if (in != null) {
                out = new FileOutputStream(file);
                // Copies in 1 KB blocks until read returns -1; a read of 0 bytes just repeats the
                // loop.
                final byte[] buffer = new byte[1024];
                int bytes = 0;
                while ((bytes = in.read(buffer)) >= 0) {
                  out.write(buffer, 0, bytes);
                  length += bytes;
                }
              }
            } finally {
              // Both streams are closed in finally, the input first.
              if (in != null) {
                in.close();
              }

              if (out != null) {
                out.close();
              }
            }
          }
        } finally {
          DBConnection.close(rs);
        }
      }

      if (isWeblogic) {
        Functions.forwardResource(request, response, file);
      } else {
        request.getRequestDispatcher(a.a("") + codCampo + a.a("")).forward(request, response);
      }
    }
  }

  public String getRemoteAddress() {
    return remoteAddress;
  }

  public boolean isInternal() {
    return isinternal;
  }

  public boolean isExternalUserOrForm() {
    return Functions.isExternalUserOrForm(user);
  }

  /**
   * type 1 runs a field search; any other value navigates using the JS tree parameter.
   * componentCode -1 searches the whole form using indexed field parameters; any other code
   * searches a single component. output is passed to the form search as its show type, and when it
   * is 1 it adds closing markup for normal pages.
   */
  @SuppressWarnings("unchecked")

  public void designComSearch(int type, int output, HttpServletRequest request,
      HttpServletResponse response, PrintWriter out) throws Exception {
    ArrayList values = new ArrayList();
    ArrayList opers = new ArrayList();
    ArrayList fields = new ArrayList();
    ArrayList fs = new ArrayList();
    String form = Functions.fromISOtoBASE(request.getParameter(a.a("")));
    String componentCode = request.getParameter(a.a(""));
    String fieldGuids = request.getParameter(a.a(""));
    String jsTree = Functions.fromISOtoBASE(request.getParameter(a.a("")));
    // Each flag is true only when its parameter is present and equals a given value.
    boolean isPrinting = request.getParameter(a.a("")) != null && request.getParameter(a.a("")).equals("");
    boolean isQuick = request.getParameter(a.a("")) != null && request.getParameter(a.a("")).equals("");
    // Row is -1 when the parameter is absent; only positive values move the navigation result set.
    int row = (request.getParameter(a.a("")) != null ? Integer.parseInt(request.getParameter(a.a(""))) : -1);
    WFRForm webform = sys.getForm(form, data.connection());

    // In web module mode, the form must appear in a configuration list or have its guid in the
    // external forms list; otherwise the search is refused.
    if ((webModule) && (WFRConfig.config().getList(a.a(""), a.a("")).indexOf(form) == -1) && (sys.getExternalForms().indexOf(webform.getGuid()) == -1)) {
      throw new WFRException(ExceptionMessage.ERROR_FORM_EXTERNAL_ACCESS_NOT_ALLOWED);
    }
    if (isPrinting) {
      response.setContentType(a.a("") + Settings.CHARSET);
    }
    // Printing and quick output send two fixed headers and a date header set to time 0.
    if ((isPrinting) || (isQuick)) {
      response.setHeader(a.a(""), a.a(""));
      response.setHeader(a.a(""), a.a(""));
      response.setDateHeader(a.a(""), 0);
    }

    if (fieldGuids == null) {
      fieldGuids = "";
    }
    // componentCode must be numeric, or parseInt throws NumberFormatException.
    if (Integer.parseInt(componentCode) == -1) {
      ArrayList guids = (ArrayList) Functions.stringToList(fieldGuids, a.a(""));
      ArrayList fieldNames = (ArrayList) Functions.stringToList(Functions.fromISOtoBASE(request.getParameter(a.a(""))), a.a(""));
      guids.trimToSize();
      fieldNames.trimToSize();
      // For each guid index i, the row is kept only when its indexed value parameter is non-empty.
      // The value, guid, operator and field name are then appended together, so the four lists
      // stay aligned. Example: with three guids and only value 1 filled, each list holds one entry
      // taken from position 1. Every index is expected to have its value parameter.
      for (int i = 0; i < guids.size(); i++) {
        if (request.getParameter(a.a("") + i).length() > 0) {
          values.add(Functions.fromISOtoBASE(request.getParameter(a.a("") + i)));
          fields.add(guids.get(i));
          opers.add(request.getParameter(a.a("") + i));
          fs.add(fieldNames.get(i));
        }
      }
    } else {
      // Single component: one field, value and operator. fs stays empty, so the value conversion
      // loop below does not run.
      fields.add(fieldGuids);
      values.add(Functions.fromISOtoBASE(request.getParameter(a.a(""))));
      opers.add(request.getParameter(a.a("")));
    }
    fields.trimToSize();
    values.trimToSize();
    opers.trimToSize();
    fs.trimToSize();
    // Page head markup is written only for normal output, not for printing or quick output.
    if ((!isPrinting) && (!isQuick)) {
      out.println(a.a(""));
      out.println(a.a(""));
      out.println(a.a("") + getSkin().getCss() + a.a(""));
      out.println(a.a(""));
      out.println(a.a("") + JS.getPath(a.a("")) + a.a(""));
      out.println(a.a("") + JS.getPath(a.a("")) + a.a(""));
      out.println(a.a("") + JS.getPath(a.a("")) + a.a(""));
      out.println(a.a("") + Settings.CHARSET + a.a(""));
      out.println(a.a(""));
      out.println("");
      out.println(a.a(""));
      out.println(a.a("") + getSkin().getDir() + a.a(""));
      out.println(a.a(""));
      out.println("");
      out.println(a.a(""));
    }

    HTMLNavigationShow com = null;
    // Builds the form without rules and uses its search component. Each kept value is converted to
    // its stored form: encrypted for crypt components, otherwise through the data type's update
    // value. Only the first component matching the field name is used; names with no component
    // keep their raw value.
    if (Integer.parseInt(componentCode) == -1) {
      HTMLForm form2 = createForm(form, out, request, response, "", false);
      com = form2.getSearch();
      ((HTMLFormSearch) com).setShowType(output);
      for (int i = 0; i < fs.size(); i++) {
        List list = form2.getWFRForm().getComponentsByField2((String) fs.get(i));
        if (!list.isEmpty()) {
          WFRComponent comp = (WFRComponent) list.get(0);
          String value = (String) values.get(i);
          if (comp.isCrypt()) {
            values.set(i, Functions.encrypt(value));
          } else {
            values.set(i, comp.getDataField().getDataType().getUpdateObjectValue(value));
          }
        }
      }
    } else {
      // Builds the component's element over the form's current result set and casts it to
      // HTMLNavigationShow, so the component must render as a navigation element.
      ResultSet rs = data.getFormResultSet(form, request);
      WFRComponent comp = null;
      comp = webform.getComponent(componentCode);
      HTMLElement element = HTMLElementFactory.getInstance(this, data, comp, sys, rs, out);
      com = (HTMLNavigationShow) element;
      com.setHttpServletRequest(request);
    }

    if (jsTree == null) {
      jsTree = a.a("");
    }
    // The result set is moved only when row is positive, a navigation result set exists and row
    // differs from the current row.
    if (row > 0) {
      if (com.getNavigationResultSet() != null) {
        if (row != com.getNavigationResultSet().getRow()) {
          com.getNavigationResultSet().absolute(row);
        }
      }
    }
    if (type == 1) {
      com.searchResults(fields, values, opers, isPrinting, isQuick);
    } else {
      com.navigateResults(jsTree, isPrinting, isQuick);
    }
    // The block with the refresh flag is written only when componentCode is 0 or less. The flag is
    // true when the form has at least one link.
    if ((!isPrinting) && (!isQuick)) {
      if (output == 1) {
        if (Integer.parseInt(componentCode) <= 0) {
          out.println("");
          boolean showRefreshForms = getData().getFormLink(form).size() != 0;
          out.println(a.a("") + showRefreshForms + a.a(""));
          out.println(a.a(""));
          out.println("");
        }
        out.println(a.a(""));
        out.println(a.a(""));
      }
    }

  }

  /**
   * Checks the serial on a fresh connection; when the check throws, the connection is closed and
   * the exception rethrown.
   */
  @SuppressWarnings("unused")

  public void checkSerial() throws Exception {
    {
      DBConnection conn = sys.getNewDBConnection();
      try {
        sys.checkSerial(conn);

      } catch (Exception e) {

        conn.closeConnection();

        throw e;
      }
    }
  }

  /**
   * When not logged in and the system's authentication property equals a given value, logs on with
   * preset user and password values as an internal logon. Otherwise it throws WFRUserNotLogged.
   */
  public void checkLogon(HttpServletRequest request, HttpServletResponse response,
      PrintWriter out) throws Exception {
    if ((user.length() == 0) || (password.length() == 0)) {
      if (sys.getProperty(ComponentProperty.REQUER_AUTENTICACAO).equalsIgnoreCase(a.a(""))) {
        logonSys(out, a.a(""), a.a(""), null, request, response, false, true);
      } else {
        throw new WFRUserNotLogged(ExceptionMessage.LABEL_EMPTY_STRING);
      }
    }
  }

  /**
   * On failure, writes script markup containing the exception message to the writer and then
   * rethrows, so the caller still sees the exception.
   */
  public void checkJSPAccess(Writer writer, boolean checkPassword, int maxType) throws Exception {
    PrintWriter out = new PrintWriter(writer);
    try {
      checkAccess(checkPassword, maxType);
    } catch (Exception e) {
      out.println(a.a("") + JS.getPath(a.a("")) + a.a(""));
      out.println("");
      out.println(a.a(""));
      out.println(a.a("") + e.getMessage() + a.a(""));
      out.println(a.a(""));
      out.println("");
      throw e;
    }
  }

  public HTMLShortcut getShortcut() {
    return shortcut;
  }

  /**
   * Only the user is tested here; checkLogon and doCheckAccess also require a password.
   */
  public boolean isAuthenticated() {
    return ((user != null) && (user.length() > 0));
  }

  /**
   * Writes the fingerprint data into every data field bound to the component, together with the
   * component's print-code property, the impression text and the template flag.
   */
  public void updateDigital(String formName, String codCampo, byte[] digital,
      String impressao, boolean template, PrintWriter out, HttpServletRequest request,
      HttpServletResponse response) throws Exception {
    WFRForm form = sys.getForm(formName, data.connection());
    WFRComponent comp = form.getComponent(codCampo);
    HTMLForm html = createForm(formName, out, request, response, "", true);
    String[] fields = comp.getFields();
    for (int i = 0; i < fields.length; i++) {
      String field = fields[i];
      html.writeDigitalToStream(field, comp.getProperty(ComponentProperty.CAMPO_COD_IMP_DIGITAL), digital, impressao, template);
    }
  }

  /**
   * Access is applied and the row positioned before the mode is chosen. Operation 0 edits, 1
   * includes, and any other value leaves the form as positioned; design then renders it.
   */
  public void designForm(HTMLForm html, int row, int operation) throws Exception {
    html.setAccess(access);
    html.absolute(row);
    if (operation == 0) {
      html.edit();
    }
    if (operation == 1) {
      html.include();
    }
    html.design();
  }

  /**
   * Drops the data connection for anonymous sessions, so a later connect starts fresh.
   */
  public void disconnectIfNotLogged() {

    if ((user == null) || (user.length() == 0)) {
      disconnect();
    }
  }

  /**
   * Logs on through sys.logon, which returns the new WFRData. On success it sets user state and
   * may write redirect markup. On any failure it counts the attempt and rethrows.
   */
  public void logonSys(PrintWriter out, String user, String password,
      String database, HttpServletRequest request, HttpServletResponse response,
      boolean logadm, boolean internal, boolean showN) throws Exception {
    try {
      // Past the limit the attempt is refused outright; below it, a reCAPTCHA check may apply
      // depending on the current count.
      if (tries > maxTries) {
        throw new WFRUserNotLogged(ExceptionMessage.ERROR_ACCESS_LIMIT_EXCEEDED, user, password);
      } else if (Functions.isReCaptchaDefined(tries)) {
        Functions.checkLoginReCaptcha(request);
      }

      // The previous data object is kept in a local. After the new one is assigned it is placed in
      // a request attribute rather than closed here.
      WFRData data = this.data;

      this.data = sys.logon(user, password, database, logadm, request.getRemoteHost(), request.getRemoteAddr(), getAccess() == AccessType.DEVELOPMENT, out, request, this);
      if (data != null) {
        request.setAttribute(a.a(""), data);
      }

      // The stored login comes from the data's user when there is one; otherwise the typed name is
      // used.
      this.user = this.data.getUser() != null ? this.data.getUser().getLogin() : user;
      this.password = password;
      accessuser = this.data.getUser();
      isinternal = accessuser.isInternal();
      // Clearing skin makes getSkin load the new user's skin; access goes back to NORMAL.
      skin = null;
      access = AccessType.NORMAL;
      // The must-change-password check is skipped only when all three comparisons match: the
      // authentication property value, the user and the password.
      if ((!sys.getProperty(ComponentProperty.REQUER_AUTENTICACAO).equalsIgnoreCase(a.a(""))) || (!user.equals(a.a(""))) || (!password.equals(a.a("")))) {
        accessuser.checkMustChangePasswordAtLogon();
      }
      shortcut = new HTMLShortcut(this);
      // Grid definitions are reloaded for the user only when the system's file table exists.
      if (sys.getFileTableExists()) {
        updateGridUserInfo();
      }
      // Internal logons write redirect markup. The URL carries the system code when there is no
      // query string, otherwise the query string itself; showN false appends one more fragment.
      if (internal) {
        out.println("");
        String newUrl = a.a("");
        if ((request.getQueryString() == null) || (request.getQueryString().length() <= 0)) {
          newUrl += a.a("") + sys.getCode();
        } else {
          newUrl += request.getQueryString();
        }
        if (!showN) {
          newUrl += a.a("");
        }
        newUrl += a.a("");
        out.println(newUrl);
        out.println("");
      }
      tries = 0;
      logger.info(getUser(), getSystem().getCode(),
          a.a(""), a.a("") + this.user + a.a("") + new Date() + a.a("") + sys.getCode() + a.a("") + request.getRemoteAddr()
      );
    } catch (Exception e) {
      // Every failure increments tries, including the limit refusal. For a must-change-password
      // failure the user and password set above are kept; any other failure clears both, logging
      // out any previous user.
      tries++;
      if (!(e instanceof WFRMustChangePassword)) {
        this.user = "";
        this.password = "";
      }
      throw e;
    }

    // Runs only after a successful logon. It tags this session's debug and profile managers with
    // the client address, the typed user name, the time and a request header.
    DebugManager.getMyDebugManager(sessionID, sys).setHost(request.getRemoteAddr());
    DebugManager.getMyDebugManager(sessionID, sys).setUserName(user);
    DebugManager.getMyDebugManager(sessionID, sys).setDate(new Date());
    DebugManager.getMyDebugManager(sessionID, sys).setUserAgent(request.getHeader(a.a("")));
    ProfileManager.getMyProfileManager(sys, sessionID).setHost(request.getRemoteAddr());
    ProfileManager.getMyProfileManager(sys, sessionID).setUserName(user);
    ProfileManager.getMyProfileManager(sys, sessionID).setDate(new Date());
    ProfileManager.getMyProfileManager(sys, sessionID).setUserAgent(request.getHeader(a.a("")));

  }

  /**
   * Empty user or password is refused. The access user is checked only when checkPassword is true.
   */
  private void doCheckAccess(boolean checkPassword) throws WFRAccessDenied, WFRUserNotLogged, WFRMustChangePassword {
    if ((user.length() == 0) || (password.length() == 0)) {
      throw new WFRAccessDenied(ExceptionMessage.ERROR_DENIED_ACCESS);
    }
    if ((checkPassword) && (accessuser != null)) {
      accessuser.checkAccess(false);
    }
  }

  private void setResources(Resources resources) throws Exception {
    this.resources = resources;
  }

  /**
   * Loaded on first use and kept; a later logonSys does not reload it.
   */
  public WFRSkin.WFRUserInfo getUserInfo() {
    if (userInfo == null) {
      userInfo = sys.getSkin().getUserInfo(this.data, user);
    }
    return userInfo;
  }

  public int getTries() {
    return tries;
  }

  /**
   * data is set to null in finally, so the session counts as disconnected even when close throws.
   */
  public void disconnect() {
    try {
      if (data != null) {
        data.close(null);
      }
    } catch (Exception e) {
      return;
    } finally {
      data = null;
    }

  }

  /**
   * rs must already be on a row. A binary column is copied to the response in 1 KB blocks, and the
   * content length is set once the total is known. Otherwise the column holds a file path: if the
   * file exists under the files directory, it is copied into the web directory when missing there
   * and the client is redirected to it. If not, the client is redirected to the column value
   * itself.
   */
  public void writeStream(ResultSet rs, String codCampo,
      HttpServletResponse response, ServletContext context) throws Exception {
    InputStream in = null;
    if (WFRData.isBinary(rs, codCampo)) {
      in = rs.getBinaryStream(codCampo);
      response.setContentType(a.a(""));
      if (in != null) {
        OutputStream out = response.getOutputStream();
        try {
          final byte[] buffer = new byte[1024];
          int length = 0;
          int bytes = 0;
          while ((bytes = in.read(buffer)) >= 0) {
            out.write(buffer, 0, bytes);
            length += bytes;
          }
          response.setContentLength(length);
        } finally {
          in.close();
          out.close();
        }
      }
    } else {
      File file, dir;
      file = new File(WFRConfig.filesDir() + File.separator + rs.getString(codCampo));
      dir = new File(file.getParent());
      dir.mkdirs();
      if (file.exists()) {
        file = new File(WFRConfig.dir() + a.a("") + rs.getString(codCampo));
        dir = new File(file.getParent());
        dir.mkdirs();
        if (!file.exists()) {
          Functions.copyFileTo(new File(WFRConfig.filesDir() + File.separator + rs.getString(codCampo)), file);
        }
        response.sendRedirect(a.a("") + rs.getString(codCampo));
      } else {
        response.sendRedirect(rs.getString(codCampo));
      }
    }
  }

  /**
   * Only reloadable systems can be in development mode. It is on when access is DEVELOPMENT or
   * either global manager is active.
   */
  public boolean isDevelopmentMode() {
    if (sys.isReloadable()) {
      return getAccess() == AccessType.DEVELOPMENT || DebugManager.getGlobalDebugManager(sys).isActive() || ProfileManager.getGlobalProfileManager(sys).isActive();
    }
    return false;
  }

  public Resources getResources() {
    return resources;
  }

  /**
   * value must be non-null, since equals is called on it.
   */
  public String checkNull(String value) {
    if ((value.equals("")) || (value.equals(""))) {
      return null;
    }
    return value;
  }

  public void setSessionTime(int sessionTime) {
    this.sessionTime = sessionTime;
  }

  /**
   * Anonymous callers may run a rule listed in the external rules. On security version 1 systems,
   * a rule the named form marks as external-form dependent is also allowed. A form that fails to
   * load counts as null, leaving only the list. Example: a rule missing from the list, with
   * tpSistema3 false, is refused.
   */
  public void checkRuleAuthorization(String ruleName, String formName) throws Exception {
    if (isAuthenticated() == false) {
      WFRForm form = null;
      boolean tpSistema3 = sys.isSecurityVersion1();
      if (tpSistema3 == true) {
        try {
          form = sys.getForm(formName, null);
        } catch (Exception e) {
          // an unknown form leaves only the external rules list
        }
      }
      List exRules = sys.getExternalRules();
      if ((!exRules.contains(ruleName)) && ((tpSistema3 == false) || (form == null) || (!form.isExternalFormDependentRule(ruleName)))) {
        throw new WFRException(ExceptionMessage.ERROR_CANNOT_EXECUTE_EXTERNAL_RULE, ruleName);
      }
    }
  }

  /**
   * Besides storing the access type, sets development mode on this session's debug and profile
   * managers when the new value is DEVELOPMENT.
   */
  public void setAccess(AccessType access) throws Exception {
    this.access = access;
    DebugManager.getMyDebugManager(sessionID, sys).setDevelopmentMode(access == AccessType.DEVELOPMENT);
    ProfileManager.getMyProfileManager(sys, sessionID).setDevelopmentMode(access == AccessType.DEVELOPMENT);
  }

  /**
   * Builds the form with the given condition and rule flag, then positions it, sets its mode and
   * renders it through the other overload.
   */
  public void designForm(String formName, PrintWriter out, HttpServletRequest request,
      HttpServletResponse response, String condition, int row, boolean enableRule,
      int operation) throws Exception {
    HTMLForm html = createForm(formName, out, request, response, condition, enableRule);
    designForm(html, row, operation);
  }

  public boolean isRootManager() {
    if (accessuser != null) {
      return accessuser.isRootManager();
    } else {
      return false;
    }
  }

  public AccessType getAccess() {
    return access;
  }

  public void setWebModule(boolean value) {
    webModule = value;
  }

  /**
   * Writes the user's grid definitions through the system skin using the current data; called from
   * logonSys after logon.
   */
  public void updateGridUserInfo() {
    sys.getSkin().setGridDefinition(data, user);
  }

  /**
   * Writes script markup that sends the browser to the logon page for this system. When an
   * exception is given, its message is stored in errorMessagesManager and the returned key is
   * added to the URL. Its stack trace goes into a session attribute. Any error while doing this is
   * swallowed.
   */
  public void designLogon(PrintWriter out, HttpServletRequest request,
      WFRCompileException ex, Resources res, String logadm) {
    try {
      String parameters = "";
      if (ex != null) {
        parameters = a.a("") + WFRLoader.errorMessagesManager.put(ex.getShowMessage(res));
      }
      String newUrl = a.a("");

      newUrl += Settings.PAGES_EXTENSION;
      newUrl += a.a("") + sys.getCode();
      newUrl += parameters;

      request.getSession().setAttribute(a.a(""), Functions.stringToJs(Functions.getStackTrace(ex, res)));
      out.println(a.a("") + JS.getPath(a.a("")) + a.a(""));
      out.println("");
      out.println(a.a(""));
      out.println(a.a("") + newUrl + a.a(""));
      out.println(a.a(""));
      out.println("");
    } catch (Exception e) {
      // nothing more can be shown to the user
    }
  }

  public static HTMLInterface getInstance(HttpServletRequest request, String sysCode) throws Exception {
    return getInstance(request, sysCode, null);
  }

  public WFRSystem getSystem() {
    return sys;
  }

  /**
   * Same redirect as the overload above, for a logon failure instead of a compile error.
   */
  public void designLogon(PrintWriter out, HttpServletRequest request,
      WFRUserNotLogged ex, Resources res) {
    try {
      String parameters = "";
      if (ex != null) {
        parameters = a.a("") + WFRLoader.errorMessagesManager.put(ex.getShowMessage(res));
      }
      String newUrl = a.a("");

      newUrl += Settings.PAGES_EXTENSION;
      newUrl += a.a("") + sys.getCode();
      newUrl += parameters;

      request.getSession().setAttribute(a.a(""), Functions.stringToJs(Functions.getStackTrace(ex, res)));
      out.println(a.a("") + JS.getPath(a.a("")) + a.a(""));
      out.println("");
      out.println(a.a(""));
      out.println(a.a("") + newUrl + a.a(""));
      out.println(a.a(""));
      out.println("");
    } catch (Exception e) {
      // nothing more can be shown to the user
    }

  }

  public void setRemoteAddress(String remoteAdress) {
    this.remoteAddress = remoteAdress;
  }

  /**
   * Checks with ACCESS_TYPE_ALL, so the login test runs even in web module mode.
   */
  public void checkAccess(boolean checkPassword) throws WFRAccessDenied, WFRUserNotLogged, WFRMustChangePassword {
    checkAccess(checkPassword, HTMLInterface.ACCESS_TYPE_ALL);
  }

  /**
   * Runs only the first action bound to codAction, and only when it is an EXECUTE_RULE action. The
   * rule's inputs are built from the action's parameter list, and the rule runs inside a
   * transaction.
   */
  public void executeRule(ComponentInterface component, String codAction,
      WFRFormData rowSource, PrintWriter out, HttpServletRequest request,
      HttpServletResponse response, boolean isPrinting) throws Exception {
    List actions = component.getActions(codAction);
    WFRAction action = null;
    if ((actions != null) && (actions.size() > 0)) {
      action = (WFRAction) actions.get(0);
      if (action.getCode() == ActionType.EXECUTE_RULE.getCode()) {
        String ruleClass = action.getParam(a.a(""));
        // When this parameter is empty the method returns without loading or running anything.
        if (action.getParam(a.a("")).equals("")) {
          return;
        }
        try {

          WFRRuleClient client = new WFRRuleClient(sys, data, out, request);
          WFRRule rule = getSystem().getRuleManager().getRuleClass(ruleClass, client, data.connection(), rowSource, isDevelopmentMode());
          List params = Functions.stringToList(action.getParam(a.a("")), a.a(""));
          // Inputs are sized to the rule's declared inputs and start as VARIANT_NULL, so unset
          // positions stay null.
          Variant[] inputs = new Variant[rule.getInputNames().length];
          for (int i = 0; i < inputs.length; i++) {
            inputs[i] = Variant.VARIANT_NULL;
          }
          String param;

          // Each parameter is matched against the three patterns in order. A parameter matching
          // none leaves its input null; a literal is turned into a Variant through VariantPool.
          for (int i = 0; i < params.size(); i++) {
            param = (String) params.get(i);
            Matcher matcher = literalPattern.matcher(param);
            if (matcher.find()) {
              inputs[i] = VariantPool.get(matcher.group(1));
            } else if ((matcher = fieldNoDBAwarePattern.matcher(param)).find()) {
              // If the row source has no value, the form's component with this name is looked up
              // and its value read from the current request parameter named by a prefix plus the
              // component code. The value is converted with the rule's metadata for position i.
              String fieldName = matcher.group(1);
              Object object = null;
              if ((object = rowSource.getValue(fieldName)) == null) {
                if (component.getForm() != null) {
                  WFRComponent comp = component.getForm().getComponentByName(fieldName);
                  HttpServletRequest req = CURRENT_REQUEST.get();
                  if (comp != null && req != null) {
                    object = req.getParameter(a.a("") + comp.getCode());
                  }
                }
              }
              if (object == null) {
                inputs[i] = Variant.VARIANT_NULL;
              } else {
                inputs[i] = new Variant(rule.getMetaData().get(i), object.toString());
              }
            } else if ((matcher = fieldPattern.matcher(param)).find()) {
              // A Data value is wrapped as it is; anything else is converted to text and then to
              // the rule's input type for position i.
              String fieldName = matcher.group(1);
              Object object = null;
              if ((object = rowSource.getValue(fieldName)) == null) {
                inputs[i] = Variant.VARIANT_NULL;
              } else if (object instanceof Data) {
                inputs[i] = new Variant(object);
              } else {
                inputs[i] = new Variant(rule.getMetaData().get(i), object.toString());
              }
            }
          }

          String codForm = request == null ? null : request.getParameter(a.a(""));

          // When printing, script references to the rule functions and to the form's rule script
          // are written first.
          if (isPrinting) {
            out.println(a.a("") + sys.getFlowMethodsManager().getRulesFunctionsName() + a.a(""));
            WFRForm form = sys.getForm(codForm, data.connection());
            if (form.getRuleJSManager() != null) {
              out.println(a.a("") + form.getRuleJSManager().getJsName(this) + a.a(""));
            }
          }

          // Starts a transaction if one is not already open and commits after the rule. Any
          // exception in the try block, including during re-rendering, rolls back and is rethrown.
          data.connection().startTransactionIfNecessary();
          rule.execute(inputs);
          data.connection().commitTransaction();

          // ####atualizando o resultset do viewstate (quando necessario)

          if ((isPrinting == false) && (request != null)) {
            boolean updateResultsetWithChanged = (codForm != null) && (codForm.length() > 0);
            if (updateResultsetWithChanged) {
              List listComponents = rowSource.updateResultSetWithChanged(data);
              if (!(out instanceof InnerPrintWriter)) {
                out.println(a.a("") + JS.getPath(a.a("")) + a.a(""));
                out.println(a.a(""));
              }
              for (int i = 0; i < listComponents.size(); i++) {
                HTMLElement element = HTMLElementFactory.getInstance(this, data, (WFRComponent) listComponents.get(i), sys, rowSource.getResultSet(), out);
                element.setHttpServletRequest(request);
                element.setHttpServletResponse(response);
                element.innerHTML(new WFRPrintWriter(out), "");

              }
              if (!(out instanceof InnerPrintWriter)) {
                out.println(a.a(""));
              }
            }
          }

        } catch (Exception e) {
          if (data != null) {
            data.connection().rollbackTransaction();
          }
          throw e;
        }
      }
    }
  }

  /**
   * Loaded once: the user's skin when someone is logged on, otherwise the system default. logonSys
   * clears it so the next call reloads it.
   */
  public WFRSkin.WFRSkinInfo getSkin() {
    if (skin == null) {
      if (user.length() > 0) {
        skin = sys.getSkin().getSkin(data, user);
      } else {
        skin = sys.getSkin().getDefaultSkin();
      }
    }
    return skin;
  }

  /**
   * Builds a where clause from the parallel guids and values lists: the first pair uses one prefix
   * and later pairs a joiner, with values placed directly into the SQL text. Empty lists give no
   * where clause. Only the first row, if any, is streamed, and the result set is closed in
   * finally.
   */
  public void writeStream(String formName, String codCampo, List guids, List values,
      HttpServletResponse response, ServletContext context) throws Exception {
    String where = "";
    for (int i = 0; i < guids.size(); i++) {
      if (i == 0) {
        where = a.a("");
      } else {
        where += a.a("");
      }
      where += (String) guids.get(i) + a.a("") + (String) values.get(i) + a.a("");
    }
    ResultSet rs = null;
    try {
      rs = data.connection().getResultSet(a.a("") + codCampo + a.a("") + formName + where);
      if (rs.next()) {
        writeStream(rs, codCampo, response, context);
      }
    } finally {
      DBConnection.close(rs);
    }
  }

}
