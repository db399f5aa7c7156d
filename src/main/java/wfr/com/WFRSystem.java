/*
 * WFRSystem is the abstract base for one loaded application. It is built from a connection file
 * (WFREFile) by getInstance, which chooses the concrete class. create() then runs a fixed sequence
 * of steps. It opens a bootstrap connection, merges the advanced properties and loads data types
 * and the field dictionary. It compiles flow functions, reads the external form, report and rule
 * lists, and validates the registration key in loadSystem, which also builds the forms and menus.
 * After that it registers access, skin and the job timer, and finally closes the bootstrap
 * connection. Subclasses supply properties, forms, menus, actions and the data dictionary through
 * the abstract methods. At run time logon authenticates users through a logon flow, a stored hash
 * or a directory bind, then applies IP-range rules. getSystemConstant resolves named constants,
 * and getNewDBConnection derives per-request connections from the bootstrap connection's settings.
 */
package wfr.com;

import com.oreilly.servlet.Base64Decoder;

import java.io.File;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.servlet.http.HttpServletRequest;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.xpath.XPath;

import unnamed.a;

import wfr.database.DBConnection;
import wfr.database.DBMetadata;
import wfr.database.DBPool;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRCompileException;
import wfr.exceptions.WFRException;
import wfr.exceptions.WFRRuleException;
import wfr.exceptions.WFRSystemExpired;
import wfr.exceptions.WFRUserNotLogged;
import wfr.rules.DebugManager;
import wfr.rules.DotNetFlowMethodsManager;
import wfr.rules.FlowMethodsManager;
import wfr.rules.ProfileManager;
import wfr.rules.Variant;
import wfr.rules.VariantPool;
import wfr.rules.WFRRule;
import wfr.rules.WFRRuleClient;
import wfr.rules.WFRRuleJSSystemManager;
import wfr.rules.WFRRuleManager;
import wfr.rules.WebServiceExporter;
import wfr.rules.WebServiceExporterFactoryInterface;
import wfr.sys.HTMLInterface.ComponentProperty;
import wfr.sys.HTMLInterface.HTMLForm;
import wfr.sys.HTMLInterface.HTMLInterface;
import wfr.sys.HTMLInterface.HTMLUpload;
import wfr.sys.WFRData;
import wfr.sys.WFRFormData;
import wfr.util.ApplicationResources;
import wfr.util.Config;
import wfr.util.Functions;
import wfr.util.Logger;
import wfr.util.RandomGUID;
import wfr.util.Resources;
import wfr.util.WFRConfig;
import wfr.util.WebrunClassLoader;

public abstract class WFRSystem
   implements Serializable, ComponentInterface
{
   private static final long serialVersionUID = -2139687594612026194L;
   private static Logger logger = Logger.getLogger( WFRSystem.class );
   /**
    * Handed to loadSystem at the end of create(), which reads the description, images, SQL texts
    * and key from it; getProperties exposes the same instance.
    */
   protected WebrunProperties properties = new WebrunProperties();
   protected String resume;
   protected String check;
   /**
    * SQLEntityData and SQLLimitDate come from loadSystem and are replaced by their decoded text
    * when both carry the 3-character signature prefix; SQLInfoData is the query run by
    * getInfoData, and an empty value there yields an empty info string.
    */
   protected String SQLEntityData, SQLLimitDate, SQLInfoData;
   protected String entityName;
   protected Config config;
   protected String database;
   protected WFRImage image, iconImage;
   protected WFRForm serialForm;
   /**
    * freePassport is true when loadSystem matched a computed passport against the stored key; it
    * selects the flow-based branch of checkSerial and, through isLegacy, is the fallback answer
    * when no explicit advanced property is set.
    */
   protected boolean closed, freePassport, fileTableExists, editable;
   protected boolean uploadAllowedOnExternalForm = true;
   protected String entityField, entityTable;
   protected DBConnection db;
   private DBMetadata metadata;
   /**
    * code is the full file code; realCode is its first three characters, set in create(), and is
    * the value bound into the registration, membership and report queries.
    */
   protected String code, realCode;
   public static final String DEFAULT_USER = "";
   public static final String WEBRUN_TYPE = "";
   public static final String WEBRUN_VERSION = "";
   public static final String[] API_VERSION = { a.a("") };
   public static WebServiceExporterFactoryInterface WEBSERVICE_EXPORTER = new WebServiceExporter();
   protected static final String LEGACY = "";
   protected static final String PROFESSIONAL = "";
   protected static final String ENTERPRISE = "";
   protected static final String STANDARD = "";
   /**
    * forms is keyed by code string and formsByGuid by GUID; both are created in create() only when
    * cacheForms is true, and addForm, getForm and formIsLoaded dereference them without a null
    * check.
    */
   protected HashMap<String, WFRForm> forms, formsByGuid;
   protected HashMap<String, Integer> formGuid = new HashMap<String, Integer>();
   protected HashMap<String, WFRDataType> dataTypes, dataTypesByName;
   /**
    * Field dictionary keyed by the upper-cased table name, a fixed separator and the field name,
    * as built by loadDefaults and looked up by the getField overloads.
    */
   protected HashMap<String, WFRField> defaults;
   /**
    * Holds both code strings and GUIDs of external forms; setFormAsExternal keeps one copy of each
    * and create() appends the resolved codes.
    */
   protected List<String> externalForms;
   protected HashMap<String, WFRMenu> menuByCode = new HashMap<String, WFRMenu>();
   protected List<WFRMenu> menus;
   protected WFRSkin skin;
   protected ApplicationResources applicationResources;
   protected FlowMethodsManager flowMethodsManager;
   protected HashMap<String, Object> reportsByName = new HashMap<String, Object>();
   protected boolean isJobActivated;
   public static final String DEFAULT_SYSTEM = "";
   public static final long NEW_PERMISSIONS_SUPPPORT = 1000600000000L;
   public static final long REPORTS_MENU_SUPPORT = 1000600000000L;
   /**
    * Result of the last serial flow run; checkSerial resets it to true before running the flow, so
    * with no serial action configured the system counts as valid.
    */
   public boolean serialVerify = true;
   protected String description;
   protected List<String> externalReports;
   protected HashMap<String, Object> reports = new HashMap<String, Object>();
   protected SystemAdvancedProperties systemAdvancedProperties = new SystemAdvancedProperties();
   protected boolean dbAuthentication, reloading, isLiveUpdateActivated, externalAccess, hasEmbeddedReports;
   protected String encoding;
   /**
    * Default version used when the system properties carry no version or it fails to convert;
    * loadSystem overwrites it through Functions.convertVersion.
    */
   protected long dbVersion = 1000000000000L;
   /**
    * Built once in create() from the configuration items followed by the system's own advanced
    * property text; getAdvancedProperty returns an empty string for absent names, and most callers
    * test length() > 0 before parsing.
    */
   protected Map<String, String> advancedProperties = new HashMap<String, String>();
   protected WFRDigitalCapture cap;
   protected SystemSecurityProperties securityProperties;
   protected String securityVersion;
   protected List<String> externalRules;
   protected List<String> webRules, webServicesRules;
   protected boolean importAllJSScripts = true;
   protected String subConnectionsList = "";
   protected WFRRuleJSSystemManager jsManager;
   protected boolean useGroupsDefaultPermission = true;
   /**
    * One WFRAccess per data connection name; getAccess fills it lazily, newAccess replaces an
    * entry, and create() registers the default entry that getAccess() falls back to.
    */
   protected Map<String, WFRAccess> access = new HashMap<String, WFRAccess>();
   protected WFREFile file;
   protected boolean forCodeGeneration;
   protected transient FlowJobController flowJob;
   protected WFRRuleManager ruleManager;
   protected boolean multiplyUsingHighPrecisionValue;
   protected HTMLUpload htmlUpload;
   protected List<String> subConnectionsName;
   private boolean defaultAuthentication, canChangePassword;
   protected boolean dynamicallyImportJSRule;
   /**
    * One timer per system instance; create() schedules the flow job controller on it only when
    * jobs are activated, and close() cancels it, after which it cannot be rescheduled.
    */
   protected Timer FLOW_JOB_CONTROLLER_TIMER = new Timer();
   /**
    * Built lazily by getPoolProperties with a random id; close() uses that id, alone and as a
    * prefix, to close the pools it belongs to, and stays null if no pooled connection was ever
    * requested.
    */
   protected DBPool.DBPoolProperties poolProperties;

   /**
    * Leaves every create-time field unset; only the WFREFile constructor runs create().
    */
   public WFRSystem()
   {
   }

   @Override
   public abstract String getProperty(ComponentProperty property);

   public HTMLUpload getHtmlUpload()
   {
      return htmlUpload;
   }

   public List<String> getWebRules()
   {
      return webRules;
   }

   /**
    * Delegates with both flags false, so the instance is chosen through the generated-class and
    * class-file checks of the full overload rather than forced to WFRDBSystem.
    */
   public static WFRSystem getInstance(final WFREFile wfrFile)
      throws Exception
   {
      return getInstance(wfrFile, false, false);
   }

   /**
    * Sums the characters of the upper-cased key; in a 24-character key the
    * positions 5, 11, 17 and 23 are skipped.
    */
   public static int extractPassword(String check_p)
   {
      // Upper-casing makes the sum case-insensitive: "ab" and "AB" both give 65 + 66 = 131; a null
      // key throws NullPointerException.
      check_p = check_p.toUpperCase();

      int result = 0;

      // cont and i always move together, so each character is read once; for a 20-character string
      // nothing is skipped because the skip rule applies only to length 24.
      for (int i = 0, cont = 0; i < check_p.length(); cont++, i = cont)
      {
         if ((check_p.length() == 24) && ((cont == 5) || (cont == 11) || (cont == 17) || (cont == 23)))
         {
            continue;
         }

         result += check_p.charAt(cont);
      }

      return result;
   }

   /**
    * Stores a new key for realCode and writes the entity name into the entity table inside one
    * transaction; a failure in either statement is logged and rolled back but not rethrown, and
    * the in-memory entity and key may still be updated afterwards.
    */
   public void setSerial(final HttpServletRequest request, final String nomEntidade, final String chaveSerial)
      throws Exception
   {
      // The session attribute holds the access data placed there by logon while checkSerial runs;
      // without it the connection is taken from the request's HTMLInterface.
      WFRData data = (WFRData)WFRData.class.cast(request.getSession().getAttribute( "" ));

      DBConnection db = null;

      try
      {
         if (data == null)
         {
            db = HTMLInterface.getInstance(request, code).getData().connection().getNewDBConnection();
         }
         else
         {
            db = data.connection().getNewDBConnection();
         }

         WFRSerial serial = new WFRSerial();
         serial.setNomeEntidade(nomEntidade);
         serial.setCodigoSistema(realCode);
         serial.setChaveSerial(chaveSerial);

         db.startTransaction();

         PreparedStatement ps = null;

         try
         {
            try
            {
               ps = db.getPreparedStatement( a.a("") );

               ps.setString(1, chaveSerial);
               ps.setString(2, realCode);

               ps.execute();
            }
            finally
            {
               DBConnection.close( ps );
            }

            ps = null;

            try
            {
               // entityTable and entityField are filled only by loadSystem's SQL-based branch,
               // from the main table and first column name of the entity query, and are
               // concatenated into the statement text around the bound entity name.
               ps = db.getPreparedStatement( a.a("") + entityTable + a.a("") + entityField + a.a("") );

               ps.setString(1, nomEntidade);

               ps.execute();
            }
            finally
            {
               DBConnection.close( ps );
            }

            db.commitTransaction();
         }
         catch (Exception e)
         {
            logger.error( "", getCode(), e );
            db.rollbackTransaction();
         }

         // The cached entity and key are refreshed only when the file has no extra connections, or
         // has some and the named advanced flag is on; in the remaining case checkSerial rereads
         // them from the database on every call.
         if ( (file.getConnections().size() > 0) && Functions.stringToBoolean(getAdvancedProperty(a.a(""))) )
         {
            entityName = nomEntidade;
            check = chaveSerial;
         }
         else if (file.getConnections().size() == 0)
         {
            entityName = nomEntidade;
            check = chaveSerial;
         }

         request.getSession().removeAttribute( "" );
      }
      finally
      {
         // Closes the connection opened above on success and on failure alike, since it was
         // created only for this update.
         DBConnection.closeObject(db);
      }
   }

   /**
    * Reload is offered only for systems whose connection file lists no extra connections.
    */
   public boolean isReloadFunctionEnabled()
   {
      return isReloadable() && file.getConnections().size() == 0;
   }

   /**
    * Keys by String.valueOf(getCode()), overwrites any form already there and leaves formsByGuid
    * untouched; menuItem is not read.
    */
   public void addForm(WFRForm form, WFRMenuItem menuItem)
   {
      forms.put(String.valueOf(form.getCode()), form);
   }

   /**
    * A null or empty array passes; otherwise each entry must accept real, and the first
    * incompatible one throws.
    */
   public void checkAPIVersion(final String[] apis, final String real)
      throws Exception
   {
      if ( (apis != null) && (apis.length > 0) )
      {
         for (String api : apis)
         {
            checkAPIVersion(api, real);
         }
      }
   }

   public Object getSystemConstant(final DBConnection db, final HTMLInterface htmlInterface, final String systemConstant, final HttpServletRequest request)
      throws Exception
   {
      return getSystemConstant(db, htmlInterface.getData(), htmlInterface.isDevelopmentMode(), systemConstant, request);
   }

   public boolean isDynamicallyImportJSRule()
   {
      return dynamicallyImportJSRule;
   }

   /**
    * In the flow-based branch the first configured serial action names a flow whose Boolean result
    * decides validity. A false result with a serial form configured writes that form's open
    * command to out and throws an informational exception, which stops the logon. Otherwise the
    * SQL-based checkSerial(DBConnection) runs.
    */
   private void checkSerial(final WFRData data, final PrintWriter out, final HttpServletRequest request, final boolean debug, final HTMLInterface htmlInterface)
      throws Exception
   {
      if (freePassport)
      {
         List<WFRAction> serialActions = getActions( a.a("") );

         serialVerify = true;

         if ( (serialActions != null) && (!serialActions.isEmpty()) )
         {
            WFRAction action = serialActions.get(0);

            String serialFlowName = action.getParam( a.a("") );

            try
            {
               WFRRuleClient client = new WFRRuleClient(this, data, out, request);
               WFRFormData formData = new WFRFormData();

               WFRRule rule = ruleManager.getRuleClass(serialFlowName, client, data.connection(), formData, debug);

               // The flow runs inside a transaction that is committed on success; any failure
               // rolls it back and surfaces as WFRRuleException naming the flow, with the original
               // exception only logged.
               data.connection().startTransactionIfNecessary();

               serialVerify = rule.execute().getBoolean();

               data.connection().commitTransaction();
            }
            catch (Exception e)
            {
               logger.error( "", code, a.a("") + serialFlowName + a.a(""), e);

               try
               {
                  if (data != null)
                  {
                     data.connection().rollbackTransaction();
                  }
               }
               catch (Exception ex)
               {
                  logger.error(  "", code, a.a("") + serialFlowName + a.a(""), ex);
               }

               throw new WFRRuleException( ExceptionMessage.ERROR_RULE_EXECUTION_ON_SERIAL_CHECK, serialFlowName );
            }
         }

         // With no serial form configured, a false flow result sets serialVerify to false and
         // nothing is thrown here.
         if ( (!serialVerify) && (serialForm != null) )
         {
            HTMLForm form = new HTMLForm(htmlInterface, this, serialForm.getCodeStr(), data, out, true, true, request);

            out.println("");

            out.println(form.getFormOpenCommand());

            out.println("");

            throw new WFRException( ExceptionMessage.INFO_SYSTEM_SERIAL_DEFINITION_TRY, getCode() );
         }
      }
      else
      {
         checkSerial(data.connection());
      }
   }

   public boolean formIsLoaded(String codeStr)
      throws Exception
   {
      // A form counts as loaded if it is cached under either its code or its GUID.
      return forms.containsKey(codeStr) || formsByGuid.containsKey(codeStr);
   }

   public void addReport(WFRMenuReport report)
      throws Exception
   {
      reports.put( String.valueOf( report.getDBCode() ), report );
   }

   public String getFolderSettingsCode()
   {
      return code + a.a("");
   }

   protected abstract List<WFRMenu> createSystemMenus(DBConnection connection)
      throws Exception;

   public boolean isEditable()
   {
      return editable;
   }

   public void setDbAuthentication(boolean dbAuthentication)
   {
      this.dbAuthentication = dbAuthentication;
   }

   /**
    * Later forms with the same code or GUID replace earlier ones in both maps.
    */
   private void createForms(List<WFRForm> forms)
      throws Exception
   {
      for (WFRForm form : forms)
      {
         this.forms.put(form.getCodeStr(), form);
         formsByGuid.put(form.getGuid(), form);
      }
   }

   public static boolean isEnterpriseType()
   {
      return "".equals("");
   }

   /**
    * A null or blank connection name uses the default key. The first containsKey is checked
    * outside the lock and repeated inside it, so callers racing on a new key still create one
    * WFRAccess for it. The WFRAccess is built over the given data's connection.
    */
   private WFRAccess getAccess(final String dataConnection, final WFRData data)
      throws Exception
   {
      String connection = dataConnection;
      if ( (connection == null) || (connection.trim().length() == 0) )
      {
         connection = a.a("");
      }

      if (!access.containsKey(connection))
      {
         synchronized (access)
         {
            if (!access.containsKey(connection))
            {
               WFRAccess newAccess = new WFRAccess(this, data.connection());

               access.put(connection, newAccess);

               return newAccess;
            }
         }
      }

      return access.get(connection);
   }

   public boolean isReloadable()
   {
      return true;
   }

   public boolean isAuthChangePasswordEnabled()
   {
      return canChangePassword;
   }

   public static boolean isStandardType()
   {
      return "".equals("");
   }

   /**
    * Reads forms from a driver-specific XML file in the config folder, falling back to a generic
    * file when that one is absent. Each selected node becomes a WFRXMLForm marked manager-only
    * with fixed language and admin properties. Any error is logged and create() continues without
    * these forms.
    */
   protected void createAccessForms()
   {
      try
      {
         XPath xpath = XPath.newInstance( a.a("") );
         String xmlFileName = WFRConfig.dir() + a.a("") + db.getDriverName() + a.a("");
         if (!new File(xmlFileName).exists())
         {
            xmlFileName = WFRConfig.dir() + a.a("");
         }

         Document doc = Functions.parseXML(xmlFileName, null, false);
         List<?> nodes = xpath.selectNodes(doc);
         for (int i = 0; i < nodes.size(); i++)
         {
            WFRForm form = new WFRXMLForm(this, db, (Element)nodes.get(i));

            form.setOnlyManager(true);

            form.setProperty( ComponentProperty.IDIOMA_BASE, a.a("") );
            form.setProperty( ComponentProperty.SOMENTE_ADMINISTRADOR, "" );

            // addForm(WFRForm) keeps the first form with a given code, so a form already loaded
            // under the same code is not replaced.
            addForm(form);
         }
      }
      catch (Exception e)
      {
         logger.error("",  code, e);
      }
   }

   public boolean useGroupsDefaultPermission()
   {
      return useGroupsDefaultPermission;
   }

   /**
    * Validates the registration against the database. When extra connections exist and the named
    * flag is off, the entity SQL, limit SQL and key are reread for realCode instead of using the
    * cached values. The key is turned into an expiry date through WFRSerial. The system then
    * counts as expired if today is past that date or if any row of the limit query holds a later
    * date.
    */
   public void checkSerial(final DBConnection db)
      throws Exception
   {
      String entidade = entityName;
      String chave_serial = check;
      String SQL_Select_Limite_Uso = SQLLimitDate;
      String SQL_Select_Dados_Entidade = SQLEntityData;

      if ( (file.getConnections().size() > 0) && (!Functions.stringToBoolean(getAdvancedProperty(a.a("")) )) )
      {
         ResultSet rs1 = null;
         ResultSet rs2 = null;
         String param = realCode;

         try
         {
            rs1 = db.getResultSetParameterized( a.a(""), param);
            if (rs1.next())
            {
               SQL_Select_Dados_Entidade = rs1.getString( a.a("") );
               SQL_Select_Limite_Uso = rs1.getString( a.a("") );
               chave_serial = rs1.getString( a.a("") );
            }

            // A text of three or fewer characters counts as empty, so "abc" fails; a signed value
            // needs more than its 3-character prefix.
            if ( (SQL_Select_Dados_Entidade == null) || (SQL_Select_Dados_Entidade.trim().length() <= 3) )
            {
               throw new WFRException( ExceptionMessage.ERROR_EMPTY_SQL_FOR_CUSTOMER_DATA );
            }
            if ( (SQL_Select_Limite_Uso == null) || (SQL_Select_Limite_Uso.trim().length() <= 3) )
            {
               throw new WFRException( ExceptionMessage.ERROR_EMPTY_SQL_FOR_EXPIRATION );
            }
            // Both texts must be signed to be decoded; if either lacks the prefix, both are used
            // as plain SQL.
            if (isSignatured(SQL_Select_Dados_Entidade) && isSignatured(SQL_Select_Limite_Uso))
            {
               // The 3-character prefix is stripped before Base64 decoding and XOR decryption.
               SQL_Select_Dados_Entidade = Functions.xorDecrypt( Base64Decoder.decode(SQL_Select_Dados_Entidade.substring( 3 )) );
               SQL_Select_Limite_Uso = Functions.xorDecrypt( Base64Decoder.decode(SQL_Select_Limite_Uso.substring( 3 )) );
            }

            rs2 = db.getResultSet(SQL_Select_Dados_Entidade);
            if (rs2.next())
            {
               // Only the first column of the first row names the entity; an empty result keeps
               // the cached entityName.
               entidade = rs2.getString(1);
            }

         }
         finally
         {
            // Closes both result sets whichever was opened, including when validation throws
            // before rs2 exists.
            DBConnection.close(rs2, rs1);
         }

      }

      WFRSerial serial = new WFRSerial();
      serial.setNomeEntidade(entidade);
      serial.setCodigoSistema(realCode);
      serial.setChaveSerial(chave_serial);

      Date now = Calendar.getInstance().getTime();
      Date dataValidade = serial.getDataValidade().getTime();

      // Any moment after the expiry date fails; a date equal to now still passes because only a
      // positive comparison throws.
      if (now.compareTo(dataValidade) > 0)
      {
         throw new WFRSystemExpired( ExceptionMessage.ERROR_REGISTER_SYSTEM_EXPIRED, entidade );
      }

      ResultSet rs = null;
      try
      {
         rs = db.getResultSet(SQL_Select_Limite_Uso);
         // Every row is checked, and a null date is skipped; one row dated after the expiry date
         // is enough to throw.
         while (rs.next())
         {
            Date dataLimite = rs.getDate(1);
            if ( (dataLimite != null) && (dataLimite.compareTo(dataValidade) > 0) )
            {
               throw new WFRSystemExpired( ExceptionMessage.ERROR_REGISTER_SYSTEM_EXPIRED, entidade );
            }
         }
      }
      finally
      {
         DBConnection.close(rs);
      }
   }

   public boolean hasEmbeddedReports()
   {
      return hasEmbeddedReports;
   }

   public boolean multiplyUsingHighPrecisionValue()
   {
      return multiplyUsingHighPrecisionValue;
   }

   /**
    * Prefers a named subconnection of db. Otherwise it reuses db itself when the file lists no
    * extra connections. In the other cases, including a null db, it opens a new connection marked
    * temporary, which the caller should release through closeTempConnection.
    */
   public DBConnection getFRConnection(final DBConnection db)
      throws Exception
   {
      if ( (db != null) && (db.existsSubconnection( a.a("") )) )
      {
         return db.getSubconnection( a.a("") );
      }
      else if ( (db != null) && (!(file.getConnections().size() > 0)) )
      {
         return db;
      }

      DBConnection newdb = getNewDBConnection();

      newdb.setTempConnection(true);

      return newdb;
   }

   /**
    * Synchronized so concurrent reloads do not interleave the assignment of db and menus; the
    * given connection becomes the system's bootstrap connection from here on.
    */
   public synchronized void reloadMenus(DBConnection db)
      throws Exception
   {
      logger.info( "", code, a.a("") );

      this.db = db;

      menus = createSystemMenus(db);
   }

   /**
    * Returns the first column of the first row wrapped in fixed text; a query failure is logged
    * and an empty string returned, as is an empty SQLInfoData.
    */
   public String getInfoData(final DBConnection db)
      throws Exception
   {
      if (SQLInfoData.length() > 0)
      {
         String info = "";

         try
         {
            ResultSet rs = null;

            try
            {
               rs = db.getResultSet(SQLInfoData, 1);
               if (rs.next())
               {
                  info = a.a("") + rs.getString(1) + a.a("");
               }

            }
            finally
            {
               DBConnection.close(rs);
            }
         }
         catch (Exception e)
         {
            logger.error( "", code, a.a(""), e );
         }

         return info;
      }

      return "";
   }

   public ApplicationResources getApplicationResources()
   {
      return applicationResources;
   }

   public WFRSkin getSkin()
   {
      return skin;
   }

   public boolean isSecurityVersion1()
   {
      return "".equals(securityVersion);
   }

   protected void beforeCreate()
      throws Exception
   {
   }

   /**
    * A numeric code is looked up in reports and any other code in reportsByName. If "12" exists
    * only in reportsByName, containsKey passes but reports.get("12") is null, so the result is
    * false. A WFRMenuReport reports its own isLoaded state, and any other non-null entry counts as
    * loaded.
    */
   public boolean reportIsLoaded(String codeStr)
      throws Exception
   {
      boolean result;

      if ( (reports.containsKey(codeStr)) || (reportsByName.containsKey(codeStr)) )
      {
         Object report = null;

         if (Functions.isNumeric(codeStr))
         {
            report = reports.get(codeStr);
         }
         else
         {
            report = reportsByName.get(codeStr);
         }

         if ((report instanceof WFRMenuReport))
         {
            result = ((WFRMenuReport)report).isLoaded();
         }
         else
         {
            result = report != null;
         }
      }
      else
      {
         result = false;
      }

      return result;
   }

   /**
    * Unlike getAccess, this always replaces the entry, keyed by the current request's data
    * connection, or by the default key when no request or data is available; lookup errors are
    * logged and the default key is used.
    */
   private void newAccess(DBConnection db)
      throws Exception
   {
      WFRData data = null;
      String dataConn = a.a("");
      try
      {
         HttpServletRequest request = HTMLInterface.CURRENT_REQUEST.get();

         HTMLInterface htmlInterface = null;
         if ( (request != null) && ((htmlInterface =(HTMLInterface)request.getAttribute( a.a("") )) != null) && (htmlInterface.getData() != null) )
         {
            data = htmlInterface.getData();
            dataConn = data.getDataConnection();
         }
      }
      catch (Exception e)
      {
         logger.error(e);
      }

      access.put(dataConn, new WFRAccess(this, db));
   }

   public FlowMethodsManager getFlowMethodsManager()
   {
      return flowMethodsManager;
   }

   public WFRField getField(String tableCode, String fieldCode)
   {
      return getField(null, tableCode, fieldCode);
   }

   /**
    * Rebuilds the data types and dictionary from the subclass sources, replacing all three maps.
    */
   public void loadDataDictonary()
      throws Exception
   {
      List<WebrunProperties> typesProperties = createSystemDataTypes();
      List<WebrunProperties> defaultsProperties = createSystemDataDictionary();

      loadDefaults(typesProperties, defaultsProperties);
   }

   /**
    * Every rule element selected from the XML is handed to the rule manager. For external files
    * the element's code text is appended to externalRules, which is created here if needed. A
    * missing code node causes a NullPointerException that the catch logs, stopping the remaining
    * elements.
    */
   protected void createXMLRules(final String fileOrFolderName, final boolean external)
      throws Exception
   {
      if (externalRules == null)
      {
         externalRules = new ArrayList<String>();
      }

      try
      {
         Document doc = Functions.parseXML(fileOrFolderName, null, false);

         XPath xpath = XPath.newInstance( a.a("") );

         List<?> regras = xpath.selectNodes(doc);
         if (regras != null)
         {
            for (Object node : regras)
            {
               Element root = (Element)node;

               ruleManager.createFromXML(db, root);

               if (external)
               {
                  XPath xcode = XPath.newInstance( a.a("") );
                  String readcode = ((Element)xcode.selectSingleNode(root)).getTextTrim();

                  externalRules.add(readcode);
               }
            }
         }
      }
      catch (Exception e)
      {
         logger.error( "", code, Functions.handleUserErrorMessage( e, getResources() ), e);
      }
   }

   public String getDescription()
   {
      return Functions.translate(description, (String)null, applicationResources);
   }

   public boolean isLiveUpdateActivated()
   {
      return isLiveUpdateActivated;
   }

   /**
    * Replaces the three maps instead of merging into them, so data types from an earlier load
    * disappear. Data types are keyed by trimmed code and by trimmed name, with a null name giving
    * the empty key. Fields are keyed by upper-cased table, separator and field. With duplicate
    * keys the last entry wins.
    */
   public void loadDefaults(final List<WebrunProperties> typesProperties, final List<WebrunProperties> systemDefaultsProperties)
      throws Exception
   {
      logger.info( "", code, a.a("") );

      this.defaults = new HashMap<String, WFRField>();
      this.dataTypes = new HashMap<String, WFRDataType>();
      this.dataTypesByName = new HashMap<String, WFRDataType>();

      for (WebrunProperties props : typesProperties)
      {
         WFRDataType dataType = new WFRDataType(props.getInt( a.a("") ), props.getString( a.a("") ), props.getString( a.a("") ), props.getString( a.a("") ), this);

         dataTypes.put(props.getString( a.a("") ).trim(), dataType);
         dataTypesByName.put((props.getString( a.a("") ) != null) ? props.getString( a.a("") ).trim() : "", dataType);
      }

      for (WebrunProperties props : systemDefaultsProperties)
      {
         WFRDataType dataType = null;
         if (props.getString( a.a("") ) != null)
         {
            // A field whose data type code is unknown or absent gets a null data type rather than
            // an error.
            dataType = (WFRDataType)dataTypes.get(props.getString( a.a("") ).trim());
         }

         WFRField field = new WFRField(this, props.getString( a.a("") ), props.getString( a.a("") ), props.getString( a.a("") ), props.getString( a.a("") ), dataType);

         defaults.put((field.getTable().trim() + a.a("") + field.getField().trim()).toUpperCase(), field);
      }
   }

   /**
    * Opens the bootstrap connection. The metadata cache is saved only for code generation, which
    * first empties its folder, and is read only when the system is not reloadable. Subclass
    * properties are created before subconnections because subconnection creation is given the
    * system itself. The digital capture endpoint uses configured host and port, falling back to
    * the database server and port 9192.
    */
   private void createConnection()
      throws Exception
   {
      db = DBConnection.createConnection(file);
      db.setSaveMetadataCache( forCodeGeneration );
      db.setUseMetadataCache( isReloadable() == false );
      if (forCodeGeneration)
      {
         String metadataPath = WFRConfig.dir() + File.separatorChar + a.a("") + file.getCode().toLowerCase();
         Functions.cleanPath(new File( metadataPath ));
         db.setMetadataCacheFolder( metadataPath );
      }
      else
      {
         db.setMetadataCacheFolder( Functions.classFolder() + File.separatorChar + a.a("") + file.getCode().toLowerCase() + File.separatorChar + a.a("") );
      }

      createSystemProperties();

      db.createSubconnections(this);
      subConnectionsList = db.saveSubConnections( WFRConfig.systemsDir() + a.a("") + getCode() + a.a("") );

      subConnectionsName = new ArrayList(db.getSubConnections().keySet());

      config = WFRConfig.database();
      database = DBConnection.convert(file).getDBType();

      String ip = WFRConfig.config().get( a.a(""), a.a("") );
      String port = WFRConfig.config().get( a.a(""), a.a("") );
      String host = ip.length() > 0 ? ip : db.getServer().trim();
      Integer portI = Integer.valueOf(9192);
      try
      {
         // A missing or non-numeric port keeps the default 9192; the exception is discarded.
         portI = new Integer(port);
      }
      catch (Exception e)
      {}

      cap = new WFRDigitalCapture(host, portI);

      metadata = db.getMetaData();
   }

   public long getDBVersion()
   {
      return dbVersion;
   }

   /**
    * Runs once from create(). It loads description, images and the SQL texts, then compares
    * passports computed from realCode, description and resume with the stored key. If none match,
    * it prepares the SQL-based registration check. Finally it builds the forms and then the menus
    * from the subclass sources.
    */
   protected void loadSystem(final WebrunProperties systemProperties)
      throws Exception
   {
      // A missing or unconvertible version leaves dbVersion at its default.
      try
      {
         if (systemProperties.getString( a.a("") ) != null)
         {
            dbVersion = Functions.convertVersion(systemProperties.getString( a.a("") ));
         }
      }
      catch (Exception e)
      {}

      logger.info( "", code, a.a("") + systemProperties.getString( a.a("") ) + a.a("") );

      description = systemProperties.getString( a.a("") );
      resume = systemProperties.getString( a.a("") );
      image = new WFRImage(this, db, systemProperties.getInt( a.a("") ));
      iconImage = new WFRImage(this, db, systemProperties.getInt( a.a("") ));
      SQLLimitDate = systemProperties.getString( a.a("") );
      SQLEntityData = systemProperties.getString( a.a("") );
      SQLInfoData = "";
      SQLInfoData = systemProperties.getString( a.a(""), true );
      check = systemProperties.getString( a.a("") );

      // Each comparison computes passportCalculate for one database-type argument and compares its
      // character sum with extractPassword(check); later comparisons run only while nothing has
      // matched. A 25-character key in the first branch clears legacyOK instead.
      boolean legacyOK = true;
      if ( "".equals( "" ) )
      {
         if (check.length() == 24)
         {
            freePassport = (passportCalculate("", realCode, description, resume) == extractPassword(check));
            if (!freePassport)
            {
               freePassport = (passportCalculate("", realCode, description, resume) == extractPassword(check));
            }
            if (!freePassport)
            {
               freePassport = (passportCalculate("", realCode, description, resume) == extractPassword(check));
            }
            if (!freePassport)
            {
               freePassport = (passportCalculate("", realCode, description, resume) == extractPassword(check));
            }
         }
         else if ( check.length() == 25 )
         {
            freePassport = false;
            legacyOK = false;
         }
      }
      else if ( "".equals( "" ) )
      {
         freePassport = (passportCalculate("", realCode, description, resume) == extractPassword(check));
         if (!freePassport)
         {
            freePassport = (passportCalculate("", realCode, description, resume) == extractPassword(check));
         }
      }
      else if ( "".equals( "" ) )
      {
         freePassport = (passportCalculate("", realCode, description, resume) == extractPassword(check));
      }

      // A key that matched no passport is accepted only when legacyOK was cleared; it then goes
      // through the SQL-based registration setup below instead of failing here.
      if ( !freePassport && legacyOK )
      {
         throw new WFRException(ExceptionMessage.ERROR_INVALID_VERSION, "");
      }

      // Non-free systems need both SQL texts. The entity query's first row gives the entity name,
      // its first column name gives entityField and its main table gives entityTable; setSerial
      // later writes to exactly that table and column.
      if (!freePassport)
      {
         if ( (SQLEntityData == null) || (SQLEntityData.trim().length() <= 3) )
         {
            throw new WFRException( ExceptionMessage.ERROR_EMPTY_SQL_FOR_CUSTOMER_DATA );
         }
         if ( (SQLLimitDate == null) || (SQLLimitDate.trim().length() <= 3) )
         {
            throw new WFRException( ExceptionMessage.ERROR_EMPTY_SQL_FOR_EXPIRATION );
         }
         if ( (isSignatured(SQLEntityData)) && (isSignatured(SQLLimitDate)) )
         {
            SQLEntityData = Functions.xorDecrypt( Base64Decoder.decode(SQLEntityData.substring( 3 )) );
            SQLLimitDate = Functions.xorDecrypt( Base64Decoder.decode(SQLLimitDate.substring( 3 )) );
         }

         ResultSet rs = null;
         try
         {
            rs = db.getResultSet(SQLEntityData);
            if (rs.next())
            {
               entityName = rs.getString(1);
               entityField = rs.getMetaData().getColumnName(1);
            }

            entityTable = WFRData.getMainTable(SQLEntityData);
         }
         finally
         {
            DBConnection.close(rs);
         }
      }

      createForms( createFormList() );

      menus = createSystemMenus( db );

      logger.info( "", code, a.a("") + systemProperties.getString( a.a("") ) + a.a("") );
   }

   /**
    * Builds the session data, then validates the registration key through checkSerial. The user is
    * resolved in one of three ways: a fixed default login, a logon flow, or the user table with a
    * password check by stored hash or directory bind. Non-managers then go through the group,
    * internal-network and blocked-IP rules. The returned data carries the user, and a separate
    * access data is closed before returning.
    */
   public WFRData logon(String login, String password, final String connectionCode, boolean validatePassword, final String hostName, final String address, final boolean devMode, final PrintWriter out, final HttpServletRequest req, final HTMLInterface htmlInterface)
      throws Exception
   {
      WFRData data = null;
      boolean standardLogon;
      ResultSet rs = null;
      ResultSet rs2 = null;
      WFRData accessData = null;

      boolean close = false;

      try
      {
         if (dbAuthentication)
         {
            data = new WFRData(this, htmlInterface, login, password, connectionCode);

            // With database authentication the credentials are proven by the database login, so
            // the stored-hash comparison below is switched off.
            validatePassword = false;

            WFREFile dbconn = new WFREFile(file.getLocalFile());
            dbconn.setParameter(config.get(database, a.a("") ), login);
            dbconn.setParameter(config.get(database, a.a("") ), password);

            // The copy of the connection file carrying these credentials is named by the MD5 of
            // its content, so the same login and password reuse one saved file instead of writing
            // a new one each time.
            File dbTmpFile = new File(Functions.temporaryFolder() + File.separatorChar + a.a("") + File.separatorChar + dbconn.caculateMemoryMD5() + a.a(""));
            if (!dbTmpFile.exists())
            {
               dbconn.saveAs(dbTmpFile);
            }
            else
            {
               dbconn = new WFREFile(dbTmpFile);
            }

            data.setFile(dbconn);
         }
         else
         {
            data = new WFRData(this, htmlInterface, connectionCode);
         }

         accessData = data;

         // With the named flag on, user lookups go through a separate access data whose connection
         // is attached to data's connection as a named subconnection; otherwise accessData and
         // data are the same object.
         if ( Functions.stringToBoolean(getAdvancedProperty(a.a(""))) )
         {
            if (dbAuthentication)
            {
               accessData = new WFRData(this, htmlInterface, login, password);

               WFREFile dbconn = new WFREFile(file.getLocalFile());
               dbconn.setParameter(config.get(database, a.a("") ), login);
               dbconn.setParameter(config.get(database, a.a("") ), password);

               File localFile = new File(Functions.temporaryFolder() + File.separatorChar + a.a("") + File.separatorChar + dbconn.caculateMemoryMD5() + a.a(""));
               if (!localFile.exists())
               {
                  dbconn.saveAs(localFile);
               }
               else
               {
                  dbconn = new WFREFile(localFile);
               }

               accessData.setFile(dbconn);
            }
            else
            {
               accessData = new WFRData(this, htmlInterface);
            }

            data.connection().createSubconnection( a.a(""), accessData.connection() );
         }

         // The access data is in the session only while checkSerial runs, so a serial form opened
         // from there can find the connection.
         req.getSession().setAttribute( "", accessData );

         checkSerial(accessData, out, req, devMode, htmlInterface);

         req.getSession().removeAttribute( "" );

         // From here on a failure closes accessData; failures before this point leave it open.
         close = true;

         WFRAccessUser user = null;
         boolean isInternalMode = true;

         if ((getProperty( ComponentProperty.REQUER_AUTENTICACAO ).equalsIgnoreCase( a.a("") )) && (login.equals( a.a("") )) && (password.equals( a.a("") )))
         {
            user = WFRAccessUser.DEFAULT_USER;
         }
         else
         {
            if ( (password.indexOf( a.a("") ) != -1) || (login.indexOf( a.a("") ) != -1) )
            {
               throw new WFRUserNotLogged( ExceptionMessage.ERROR_LOGON_INVALID_CHARACTERS );
            }
            if ( (login.length() == 0) || (password.length() == 0) )
            {
               throw new WFRUserNotLogged( ExceptionMessage.ERROR_EMPTY_USER_OR_PASSWORD, login, password );
            }

            // Starts at -1 so that a configured logon flow must return an allowing value; with no
            // flow, standardLogon stays true and the user table decides.
            Variant allowLogon = new Variant(Integer.valueOf(-1));
            standardLogon = true;
            WFRRule logonRule = null;
            String logonFlowName = null;
            List<WFRAction> actions = getActions( a.a("") );
            if ( (actions != null) && (actions.size() > 0) )
            {
               WFRAction action = (WFRAction)actions.get(0);
               logonFlowName = action.getParam( a.a("") );
            }

            // Only WFRCompileException is caught, rolled back and rethrown; any other failure of
            // the flow propagates without an explicit rollback here.
            if (logonFlowName != null)
            {
               try
               {
                  WFRRuleClient client = new WFRRuleClient(this, accessData, out, req);
                  WFRFormData formData = new WFRFormData();

                  logonRule = ruleManager.getRuleClass(logonFlowName, client, accessData.connection(), formData, devMode);
                  standardLogon = false;

                  accessData.connection().startTransactionIfNecessary();

                  allowLogon = logonRule.execute(VariantPool.get(login), VariantPool.get(password));

                  accessData.connection().commitTransaction();
               }
               catch (WFRCompileException e)
               {
                  logger.error( "", code, a.a("") + logonFlowName + a.a(""), e);

                  try
                  {
                     if (accessData != null)
                     {
                        accessData.connection().rollbackTransaction();
                     }
                  }
                  catch (Exception ex)
                  {
                     logger.error(  "", code, a.a("") + logonFlowName + a.a(""), ex);
                  }

                  throw e;
               }
            }

            // A non-numeric result of the logon flow is the login to be used
            if (!Functions.isNumeric(allowLogon.getString()))
            {
               login = allowLogon.getString();
               validatePassword = false;
               standardLogon = true;
            }
            else if (allowLogon.getLong().longValue() == 0L)
            {
               standardLogon = true;
            }

            if (standardLogon == false)
            {
               if (allowLogon.getLong().longValue() == -1L)
               {
                  throw new WFRUserNotLogged( ExceptionMessage.ERROR_SYSTEM_ACCESS_DENIED, login, password, getDescription() );
               }

               boolean isRootManager = false;
               if (allowLogon.getLong().longValue() == -9L)
               {
                  isRootManager = true;
               }

               accessData.connection().setSession(getRealCode(), login, login, hostName, address);

               user = getAccess(connectionCode, data).getUser(login, data.connection(), allowLogon.getLong().intValue(), 'N', -1, new java.sql.Date(new Date().getTime()), isRootManager);
            }
            else
            {
               // The first lookup binds the login as given. When it finds nothing and the login
               // has no domain separator, a second lookup runs on a prefixed pattern. The first
               // row whose login ends with the separator plus the given login is taken, so a bare
               // name resolves to its domain-qualified form.
               rs = accessData.connection().getResultSetParameterized2( a.a(""), login );
               if (rs.next() == false)
               {
                  if (login.contains( a.a("") ))
                  {
                     throw new WFRUserNotLogged( ExceptionMessage.ERROR_INVALID_USER_OR_PASSWORD, login, password );
                  }

                  DBConnection.close(rs);

                  rs = accessData.connection().getResultSetParameterized2( a.a(""), a.a("") + login );
                  boolean found = false;
                  while (rs.next())
                  {
                     if (rs.getString( a.a("") ).endsWith( a.a("") + login ))
                     {
                        login = rs.getString( a.a("") );
                        found = true;
                        break;
                     }
                  }

                  if (!found)
                  {
                     throw new WFRUserNotLogged( ExceptionMessage.ERROR_INVALID_USER_OR_PASSWORD, login, password );
                  }
               }

               // No check runs when validatePassword is off or the password equals a request
               // attribute. A domain login is verified by binding to the directory with the
               // credentials. Any other login must satisfy: MD5 of one stored column followed by
               // the password equals another stored column.
               if ( validatePassword && (!password.equals(req.getAttribute( a.a("") ))) )
               {
                  if ( login.contains( a.a("") ))
                  {
                     // The part before the separator is used as the domain and the part after it
                     // as the user name when composing the bind principal.
                     String domainUser = login.split( a.a("") )[0];
                     String domainLogin = login.split( a.a("") )[1];

                     Hashtable env = new Hashtable();
                     env.put( a.a(""), a.a("") );
                     env.put( a.a(""), domainLogin + a.a("") + domainUser );
                     env.put( a.a(""), password );
                     env.put( a.a(""), a.a("") );
                     env.put( a.a(""), a.a("") + domainUser + a.a("") + a.a("") + domainUser );

                     try
                     {
                        // A successful bind proves the password; the context is only opened to
                        // test it and is closed at once, while any bind failure becomes an
                        // invalid-user error.
                        DirContext authContext = new InitialDirContext(env);
                        authContext.close();
                     }
                     catch (Exception e)
                     {
                        throw new WFRUserNotLogged( ExceptionMessage.ERROR_INVALID_USER_OR_PASSWORD, login, password );
                     }

                  }
                  else if (!Functions.MD5AsString(rs.getString( a.a("") ) + password).equals(rs.getString( a.a("") )))
                  {
                     throw new WFRUserNotLogged( ExceptionMessage.ERROR_INVALID_USER_OR_PASSWORD, login, password );
                  }
               }

               accessData.connection().setSession(getRealCode(), login, login, hostName, address);

               // Managers of this system skip the membership row. Other users need a row for their
               // user code and realCode. One of its columns must hold the allowing value, and
               // another decides whether the user is limited to internal addresses.
               user = getAccess(connectionCode, accessData).getUser(login, accessData.connection());
               if (!user.isManagerOf(getCode()))
               {
                  rs2 = accessData.connection().getResultSetParameterized( a.a(""), rs.getInt( a.a("") ), getRealCode() );
                  if (rs2.next() == false)
                  {
                     throw new WFRUserNotLogged( ExceptionMessage.ERROR_SYSTEM_ACCESS_DENIED, login, password, getDescription() );
                  }
                  if (!rs2.getString( a.a("") ).equals( "" ))
                  {
                     throw new WFRUserNotLogged( ExceptionMessage.ERROR_SYSTEM_ACCESS_DENIED, login, password, getDescription() );
                  }

                  isInternalMode = rs2.getString( a.a("") ).equals( "" );
               }

            }

            boolean isInternal = true;

            List<String> internalRanges = WFRConfig.config().getList( a.a(""), a.a("") );
            for (int i = 0; i < internalRanges.size(); i++)
            {
               Pattern p = Pattern.compile((String)internalRanges.get(i));
               Matcher m = p.matcher(address);
               if (m.matches())
               {
                  isInternal = false;
                  break;
               }
            }

            if (isInternal)
            {
               List<String> externalRanges = WFRConfig.config().getList( a.a(""), a.a("") );

               isInternal = externalRanges.size() > 0 ? false : true;

               for (int i = 0; i < externalRanges.size(); i++)
               {
                  Pattern p = Pattern.compile((String)externalRanges.get(i));
                  Matcher m = p.matcher(address);
                  if (m.matches())
                  {
                     isInternal = true;
                     break;
                  }
               }

            }

            // System managers skip these checks. Others need at least one group, must be internal
            // when their membership demands it, and must not match any blocked-address pattern.
            if (!user.isManagerOf(getCode()))
            {
               if (user.getGroups().isEmpty())
               {
                  throw new WFRUserNotLogged( ExceptionMessage.ERROR_ACCESS_GROUP_NOT_ASSOCIATED, login, password );
               }
               if ((isInternal == false) && (isInternalMode == false))
               {
                  throw new WFRUserNotLogged( ExceptionMessage.ERROR_INTERNAL_ACCESS_ONLY, login, password );
               }

               boolean ip_allow = true;
               List<String> block_ranges = WFRConfig.config().getList( a.a(""), a.a("") );

               for (int i = 0; i < block_ranges.size(); i++)
               {
                  Pattern p = Pattern.compile((String)block_ranges.get(i));
                  Matcher m = p.matcher(address);
                  if (m.matches())
                  {
                     ip_allow = false;
                     break;
                  }
               }

               if (!ip_allow)
               {
                  throw new WFRUserNotLogged( ExceptionMessage.ERROR_BLOCKED_IP, login, password );
               }

            }

            user.checkAccessPeriodExpiredAtLogon();

            user.setInternal(isInternal);
         }

         accessData.setUser(user);
         data.setUser(user);
      }
      catch (Exception e)
      {
         if ((accessData != null) && (close))
         {
            accessData.close();
         }

         throw e;
      }
      finally
      {
         DBConnection.close(rs, rs2);
         // A separate access data is released in every outcome after checkSerial, while data
         // itself is returned to the caller still open.
         if ((accessData != null) && (accessData != data) && (close))
         {
            accessData.close(null, false);
         }

      }

      return data;
   }

   public WFRRuleJSSystemManager getJSManager()
   {
      return jsManager;
   }

   /**
    * Compares the built-in API versions with the system's current API version property, skipping
    * the check when that property is blank.
    */
   public void checkAPIVersion()
      throws Exception
   {
      if (getProperty( ComponentProperty.CURRENT_API_VERSION ).trim().length() > 0)
      {
         checkAPIVersion(API_VERSION, getProperty( ComponentProperty.CURRENT_API_VERSION ) );
      }
   }

   public WFREFile getFile()
   {
      return file;
   }

   /**
    * Instances are chosen in a fixed order. ruleLoaded forces WFRDBSystem. A generated class found
    * by the custom class loader comes next, then one whose class file exists in the class folder.
    * A set command-line parameter gives CommandLineSystem, and the fallback is WFRDBSystem.
    */
   public static WFRSystem getInstance(final WFREFile file, final boolean ruleLoaded, final boolean excluseLoaded)
      throws Exception
   {
      try
      {
         if (ruleLoaded)
         {
            return new WFRDBSystem(file, excluseLoaded);
         }

         if (WebrunClassLoader.classFileExists(a.a("") + file.getCode().toLowerCase() + a.a("") + file.getRealCode().toUpperCase() + a.a("")))
         {
            Class<?> cls = WebrunClassLoader.forName(a.a("") + file.getCode().toLowerCase() + a.a("") + file.getRealCode().toUpperCase() + a.a(""));
            Constructor<?> cons = cls.getConstructor(WFREFile.class);
            return (WFRSystem)cons.newInstance(file);
         }

         File file2 = new File(Functions.classFolder() + a.a("") + file.getCode().toLowerCase() + File.separatorChar + file.getRealCode().toUpperCase() + a.a(""));

         if (file2.exists())
         {
            Class<?> cls = Class.forName(a.a("") + file.getCode().toLowerCase() + a.a("") + file.getRealCode().toUpperCase() + a.a(""));
            Constructor<?> cons = cls.getConstructor(WFREFile.class);
            return (WFRSystem)cons.newInstance(file);
         }

         if (Functions.stringToBoolean(file.getParameter( a.a("") )))
         {
            return new CommandLineSystem(file);
         }

         return new WFRDBSystem(file, excluseLoaded);
      }
      catch (Exception e) {
         // Reflective construction wraps constructor failures in InvocationTargetException;
         // unwrapping lets callers see the real exception, while a cause that is an Error is
         // rethrown still wrapped.
         if ((e instanceof InvocationTargetException)) {
            InvocationTargetException it = (InvocationTargetException)e;
            if ((it.getCause() != null) && (it.getCause() instanceof Exception)) {
               throw ((Exception)it.getCause());
            }
         }

         throw e;
      }
   }

   @Override
   public abstract Map<String, List<WFRAction>> getAllActions();

   public boolean importAllJSScripts()
   {
      return importAllJSScripts;
   }

   /**
    * Uses the bootstrap connection's credentials, so the bootstrap connection's properties must
    * still be readable after create() closed it.
    */
   public DBConnection getNewDBConnection(String entity, WFRData data)
      throws Exception
   {
      return getNewDBConnection(db.getProperties().user, db.getProperties().password, entity, data );
   }

   public Object getSystemConstant(final DBConnection db, final HTMLInterface htmlInterface, final String systemConstant)
      throws Exception
   {
      return getSystemConstant(db, htmlInterface.getData(), htmlInterface.isDevelopmentMode(), systemConstant, null);
   }

   public void manageUploadOnExternalForms()
      throws Exception
   {
   }

   public abstract void updateSubconection(Integer number, String name, WFREFile connectionFile, Boolean flag)
      throws Exception;

   /**
    * Different GUIDs can share a hash, so the result is not unique.
    */
   public int getGuidCode(String guid)
   {
      return Math.abs(guid.hashCode());
   }

   protected void afterCreate()
      throws Exception
   {
   }

   public String getSQLLimitDate()
   {
      return SQLLimitDate;
   }

   /**
    * Deletes cached image files in a config subfolder whose names start with a prefix and this
    * code. For a base system, one whose code lacks a marker, names containing that marker are
    * kept, so files of derived systems survive. Deletion failures are ignored.
    */
   protected void deleteImages()
      throws Exception
   {
      File dir = new File( WFRConfig.dir() + a.a("") );
      File[] files = dir.listFiles();
      boolean baseSystem = code.indexOf( a.a("") ) == -1;

      if (files != null)
      {
         for (File f : files)
         {
            if ( (f.getName().startsWith(a.a("") + code)) && ((!baseSystem) || (baseSystem) && (f.getName().indexOf( a.a("") ) == -1)) )
            {
               try
               {
                  f.delete();
               }
               catch (Exception e)
               {}
            }
         }
      }
   }

   /**
    * Each tuning value is applied only when its advanced property is non-empty; a non-numeric
    * value throws NumberFormatException. The random id gives this system instance its own pool
    * identity.
    */
   private DBPool.DBPoolProperties getPoolProperties()
   {
      if (poolProperties == null)
      {
         poolProperties = new DBPool.DBPoolProperties();

         poolProperties.id = RandomGUID.newGUID();

         if (getAdvancedProperty( a.a("") ).length() > 0)
         {
            poolProperties.initialSize = Integer.parseInt(getAdvancedProperty( a.a("") ));
         }

         if (getAdvancedProperty( a.a("") ).length() > 0)
         {
            poolProperties.maxActive = Integer.parseInt(getAdvancedProperty( a.a("") ));
         }

         if (getAdvancedProperty( a.a("") ).length() > 0)
         {
            poolProperties.maxWait = Integer.parseInt(getAdvancedProperty( a.a("") ));
         }

         if (getAdvancedProperty( a.a("") ).length() > 0)
         {
            poolProperties.minIdle = Integer.parseInt(getAdvancedProperty( a.a("") ));
         }

         if (getAdvancedProperty( a.a("") ).length() > 0)
         {
            poolProperties.maxIdle = Integer.parseInt(getAdvancedProperty( a.a("") ));
         }

      }

      return poolProperties;
   }

   protected abstract List<WebrunProperties> createSystemDataDictionary()
      throws Exception;

   /**
    * Removing before adding keeps exactly one copy of the code and GUID, moved to the end of the
    * list; synchronized because create() and XML loading both modify the list.
    */
   public synchronized void setFormAsExternal(WFRForm form)
   {
      externalForms.remove(form.getCodeStr());
      externalForms.remove(form.getGuid());
      externalForms.add(form.getCodeStr());
      externalForms.add(form.getGuid());
   }

   /**
    * True only when default authentication was computed in create() and the named advanced
    * property does not switch it off.
    */
   public boolean isAuthControlEnabled()
   {
      return (defaultAuthentication) && (!Functions.stringToBoolean(getAdvancedProperty(a.a("")) ));
   }

   /**
    * The order matters. The connection must exist before properties, the dictionary and flow
    * compilation. Advanced properties must be merged before SystemSecurityProperties reads them.
    * Lists of external items must be read before loadSystem and the external form and report
    * loops. The default access entry must exist before the skin asks for access.
    */
   protected void create(WFREFile file, boolean cacheForms)
      throws Exception
   {
      beforeCreate();

      this.file = file;
      this.code = file.getCode();
      // Codes shorter than three characters throw StringIndexOutOfBoundsException here.
      this.realCode = code.substring( 0, 3 );

      dbAuthentication = Functions.stringToBoolean(file.getParameter( a.a("") ));
      // When false, forms and formsByGuid keep whatever they held before.
      if (cacheForms)
      {
         this.forms = new HashMap<String, WFRForm>();
         this.formsByGuid = new HashMap<String, WFRForm>();
      }

      editable = WFRConfig.config().getList( a.a(""), a.a("") ).contains(realCode);

      deleteImages();

      createConnection();

      // Configuration items come first and the system's own advanced text follows, joined by a
      // separator when both are present, and the result is parsed into advancedProperties.
      String advanced_aux = Functions.mapToString(WFRConfig.config().getMapStringItems( a.a("") ), "", "\n").trim();

      String advanced_system = getProperty( ComponentProperty.AVANCADO ).trim();
      if (advanced_aux.length() > 0)
      {
         if (advanced_system.length() > 0)
         {
            advanced_system = "" + advanced_system;
         }
         advanced_system = advanced_aux + advanced_system;
      }

      advancedProperties = Functions.stringToMap(advanced_system, "\n", "" );

      // Constructed here because its constructor reads advancedProperties, which has just been
      // filled.
      securityProperties = new SystemSecurityProperties();

      useGroupsDefaultPermission = Functions.stringToBoolean(getAdvancedProperty( a.a("") , ""));

      htmlUpload = new HTMLUpload(this);

      securityVersion = getAdvancedProperty( a.a("") , "");

      systemAdvancedProperties.disableShortcuts = Functions.stringToBoolean(getAdvancedProperty( a.a("") , a.a("") ));

      systemAdvancedProperties.callOnClickOnFormEnter = Functions.stringToBoolean(getAdvancedProperty( a.a("") , a.a("") ));

      importAllJSScripts = Functions.stringToBoolean( getAdvancedProperty( a.a("") , ""));

      dynamicallyImportJSRule = Functions.stringToBoolean(getAdvancedProperty( a.a("") ));

      List<WebrunProperties> typesProperties = createSystemDataTypes();

      List<WebrunProperties> defaultsProperties = createSystemDataDictionary();

      loadDefaults(typesProperties, defaultsProperties);

      applicationResources = new ApplicationResources(this, db);
      applicationResources.generateTranslationsFile();

      // The platform decides which flow methods manager is used; its functions are compiled
      // against the bootstrap connection before any rule runs.
      if (Functions.isDotNetPlatform())
      {
         flowMethodsManager = new DotNetFlowMethodsManager(this);
      }
      else {
         flowMethodsManager = new FlowMethodsManager(this);
      }

      flowMethodsManager.setWebrunFunctions(db);
      flowMethodsManager.compileJavaFunctions();
      flowMethodsManager.compileJavascriptFunctions();
      flowMethodsManager.removeFromSession();

      // Only database-backed systems have their JS rules processed at this point.
      jsManager = new WFRRuleJSSystemManager(this);
      if ((this instanceof WFRDBSystem)) {
         jsManager.processRules(db);
      }

      ruleManager = new WFRRuleManager(this);

      // Each list is the matching property split into lines.
      externalForms = Functions.stringToList(getProperty( ComponentProperty.FORMULARIOS_EXTERNOS ), "\n");

      externalReports = Functions.stringToList(getProperty( ComponentProperty.RELATORIOS_EXTERNOS ), "\n");

      externalRules = Functions.stringToList(getProperty( ComponentProperty.FLUXOS_EXTERNOS ), "\n");

      webServicesRules = Functions.stringToList(getProperty( ComponentProperty.WEB_SERVICES ), "\n");

      webRules = Functions.stringToList(getProperty( ComponentProperty.FLUXOS_WEB ), "\n");

      loadSystem(properties);

      fileTableExists = Functions.tableExists(a.a(""), db);

      // Default authentication needs no logon action and an authentication property that does not
      // equal the opt-out value; password change is allowed under default authentication or when a
      // change-password action exists.
      defaultAuthentication = ( (getActions( a.a("") ) == null) || (getActions(a.a("") ).size() == 0) ) && !getProperty( ComponentProperty.REQUER_AUTENTICACAO ).equalsIgnoreCase( a.a("") );

      canChangePassword = ( (defaultAuthentication) || ( (getActions( a.a("") ) != null) && (getActions( a.a("") ).size() > 0) ) );

      // The built-in access forms are generated only when authentication control is on and no
      // logon flow replaces it.
      boolean generateForm = isAuthControlEnabled();
      if (generateForm)
      {
         List<WFRAction> logonActions = getActions( a.a("") );
         generateForm = (logonActions == null) || (logonActions.size() == 0);
      }

      if ( generateForm )
      {
         createAccessForms();
      }

      // This default entry is what getAccess() returns when no request data is available, so it
      // must exist before the skin is built.
      access.put( a.a(""), new WFRAccess(this, db));

      skin = new WFRSkin(this, getAccess());

      // A blank configuration value becomes the default. Jobs run only when the flag is true and
      // all three job tables exist; the controller then starts immediately and repeats every 60000
      // ms.
      String jobActivated = WFRConfig.config().get(a.a(""), a.a(""));
      if (jobActivated.trim().length() == 0)
      {
         jobActivated = "";
      }

      isJobActivated = (Functions.stringToBoolean(jobActivated)) && 
         (Functions.tableExists(a.a(""), db)) && (Functions.tableExists(a.a(""), db)) && 
         (Functions.tableExists(a.a(""), db));

      if (isJobActivated)
      {
         FLOW_JOB_CONTROLLER_TIMER.scheduleAtFixedRate(new FlowJobTaskController(this), 0L, 60000L);
         logger.info("", code, a.a(""));
      }
      else
      {
         logger.info("", code, a.a(""));
      }

      String liveUpdate = getAdvancedProperty(a.a(""));
      isLiveUpdateActivated = (liveUpdate.length() > 0);

      // The serial form is loaded now and marked external so it can be opened before the user is
      // logged in.
      String serialCode = getProperty( ComponentProperty.FORMULARIO_DO_SERIAL );
      if ( (serialCode.length() > 0) && (!serialCode.equals( "" )) )
      {
         serialForm = getForm(serialCode, db);
         setFormAsExternal(serialForm);
      }

      logger.debug(a.a(""));

      WEBSERVICE_EXPORTER.export(this, db);

      // Only the entries present before the loop are resolved; the loop appends to the list
      int formsCount = externalForms.size();
      // A form that fails to load is skipped silently; each success appends its code string after
      // the originals.
      for (int i = 0, cont = 0; i < formsCount; cont++, i = cont)
      {
         try
         {
            WFRForm form = getForm((String)externalForms.get(i), db);
            externalForms.add(form.getCodeStr());
         }
         catch (Exception e) {
         }
      }

      // A reloadable system looks each external report up in the database and appends a column of
      // the found row. Otherwise the report is mapped through a file in the config folder,
      // appending a null path when it is not listed. The loop bound is fixed as with forms.
      int reportsCount = externalReports.size();
      for (int i = 0, cont = 0; i < reportsCount; cont++, i = cont)
      {
         String reportCodeStr = (String)externalReports.get(i);
         if (isReloadable())
         {
            ResultSet rs = null;
            try {
               rs = db.getResultSetParameterized( a.a(""), realCode, reportCodeStr);
               if (rs.next())
               {
                  externalReports.add(rs.getString( a.a("") ));
               }

            }
            finally
            {
               DBConnection.close(rs);
            }
         }
         else
         {
            String fileName = WFRConfig.dir() + File.separator + a.a("") + File.separator + a.a("") + getCode().toLowerCase() + File.separator + a.a("");
            StringBuffer text = Functions.getFileContent(fileName);
            Map map = Functions.stringToMap(text.toString(), "\n", "");
            String path = (String)map.get(reportCodeStr);

            externalReports.add(path);
         }
      }
      // Auto-deploy runs only for reloadable systems with the advanced flag set.
      boolean autodeploy = (Functions.stringToBoolean( getAdvancedProperty( a.a(""), "" ))) && (isReloadable());
      if (autodeploy)
      {
         AutoDeploy auto = new AutoDeploy(this);
         auto.process();
      }

      String subreportsDir = WFRConfig.dir() + File.separator + a.a("") + File.separator + a.a("") + getRealCode().toLowerCase();
      hasEmbeddedReports = new File(subreportsDir).exists();

      multiplyUsingHighPrecisionValue = Functions.stringToBoolean(getAdvancedProperty( a.a("") , a.a("") ));

      boolean enableManageDebug = Functions.stringToBoolean(getAdvancedProperty(a.a("")));

      // With debug management enabled, every flow listed by the query is recreated. When the
      // current request has an active debug or profile session, that session is attached, debug
      // taking precedence. Failures are printed and do not stop create().
      if ( (isReloadable()) && (enableManageDebug) )
      {
         ResultSet rs1 = null;
         try
         {
            rs1 = db.getResultSet(a.a(""));

            while (rs1.next())
            {
               String codflux = rs1.getString(a.a(""));
               String debugSessionCode = "";
               HttpServletRequest req = HTMLInterface.CURRENT_REQUEST.get();

               boolean debugActive = false;
               boolean profileActive = false;

               if (req != null)
               {
                  DebugManager debugManager = DebugManager.getDebugManager(req.getSession().getId(), this);
                  ProfileManager profileManager = ProfileManager.getProfileManager(this, req.getSession().getId());

                  if (debugManager.isActive())
                  {
                     debugActive = true;
                     debugSessionCode = a.a("") + debugManager.getSessionID();
                  }
                  else if (profileManager.isActive())
                  {
                     profileActive = true;
                     debugSessionCode = a.a("") + profileManager.getSessionID();
                  }
               }

               ruleManager.create(db, codflux, debugSessionCode, true, true, debugActive, profileActive, true);
            }
         }
         catch (Exception ex)
         {
            ex.printStackTrace();
         }
         finally
         {
            DBConnection.close(rs1);
         }
      }

      manageUploadOnExternalForms();

      afterCreate();

      // The bootstrap connection is closed; afterwards it serves as the template whose credentials
      // and metadata folder getNewDBConnection reuses.
      db.closeConnection();
   }

   /**
    * Resolves a named constant case-insensitively; an unknown name returns null. Prefixed names
    * take their argument from the second element of the split, so an argument-less prefixed name
    * throws ArrayIndexOutOfBoundsException. A null request is replaced by the current thread's
    * request.
    */
   public Object getSystemConstant(DBConnection db, WFRData data, boolean devMode, String systemConstant, HttpServletRequest request)
      throws Exception
   {
      if (request == null)
      {
         request = (HttpServletRequest)HTMLInterface.CURRENT_REQUEST.get();
      }

      Object result = null;

      if (systemConstant.equalsIgnoreCase( a.a("") ))
      {
         result = new java.sql.Date(new Date().getTime());

      }
      else if (systemConstant.equalsIgnoreCase( a.a("") ))
      {
         result = new Timestamp(new Date().getTime());

      }
      else if ( (systemConstant.equalsIgnoreCase( a.a("") )) || (systemConstant.equalsIgnoreCase( a.a("") )) || (systemConstant.equalsIgnoreCase( a.a("") )) )
      {
         result = db.getAccessUser().getCode();

      }
      else if ( (systemConstant.equalsIgnoreCase( a.a("") )) || (systemConstant.equalsIgnoreCase( a.a("") )) )
      {
         result = db.getAccessUser().getLogin();

      }
      else if ( (systemConstant.equalsIgnoreCase( a.a("") )) || (systemConstant.equalsIgnoreCase( a.a("") )) )
      {
         result = (db.getAccessUser().isRootManager() ? "" : "");

      }
      else if ( (systemConstant.equalsIgnoreCase( a.a("") )) || (systemConstant.equalsIgnoreCase( a.a("") )) )
      {
         result = new java.sql.Date(new Date().getTime());

      }
      else if (systemConstant.equalsIgnoreCase( a.a("") ))
      {
         SimpleDateFormat format = new SimpleDateFormat(a.a(""));

         // The formatted current date is parsed back into an Integer, so a format with non-digit
         // characters would throw NumberFormatException.
         result = Integer.valueOf(Integer.parseInt(format.format(new Date())));

      }
      else if (systemConstant.equalsIgnoreCase( a.a("") ))
      {
         SimpleDateFormat format = new SimpleDateFormat(a.a(""));

         result = Integer.valueOf(Integer.parseInt(format.format(new Date())));

      }
      else if (systemConstant.equalsIgnoreCase( a.a("") ))
      {
         SimpleDateFormat format = new SimpleDateFormat(a.a(""));

         result = Integer.valueOf(Integer.parseInt(format.format(new Date())));

      }
      else if (systemConstant.equalsIgnoreCase( a.a("") ))
      {
         result = new RandomGUID().toString();

      }
      else if (systemConstant.equalsIgnoreCase( a.a("") ))
      {
         result = data.connection().getConnectionID();

      }
      else if (systemConstant.equalsIgnoreCase( a.a("") ))
      {
         result = data.connection().getConnectionGUID();

      }
      else if (systemConstant.equalsIgnoreCase( a.a("") ))
      {
         result = data.getHtmlInterface().getRemoteAddress();

      }
      else if (systemConstant.equalsIgnoreCase( a.a("") ))
      {
         result = data.getHtmlInterface().getRemoteHost();

      }
      else if (systemConstant.equalsIgnoreCase( a.a("") ))
      {
         // Math.round(random * 9) yields 0 to 9, with the end values half as likely: only random
         // below 0.0556 gives 0. The sibling branches behave the same with 99, 999, 9999, 99999
         // and 999999.
         result = Long.valueOf(Math.round(Math.random() * 9.0D));

      }
      else if (systemConstant.equalsIgnoreCase( a.a("") ))
      {
         result = Long.valueOf(Math.round(Math.random() * 99.0D));

      }
      else if (systemConstant.equalsIgnoreCase( a.a("") ))
      {
         result = Long.valueOf(Math.round(Math.random() * 999.0D));

      }
      else if (systemConstant.equalsIgnoreCase( a.a("") ))
      {
         result = Long.valueOf(Math.round(Math.random() * 9999.0D));

      }
      else if (systemConstant.equalsIgnoreCase( a.a("") ))
      {
         result = Long.valueOf(Math.round(Math.random() * 99999.0D));

      }
      else if (systemConstant.equalsIgnoreCase( a.a("") ))
      {
         result = Long.valueOf(Math.round(Math.random() * 999999.0D));

      }
      else if ( (systemConstant.equalsIgnoreCase( a.a("") )) || (systemConstant.equalsIgnoreCase( a.a("") )) )
      {
         result = getRealCode();

      }
      else if (systemConstant.equalsIgnoreCase( a.a("") ))
      {
         result = getDescription();

      }
      else if (systemConstant.toLowerCase().startsWith( a.a("") ))
      {
         String[] split = systemConstant.split( "" );
         String constantKey = split[1].trim();

         result = getConfig(constantKey);

      }
      else if (systemConstant.toLowerCase().startsWith( a.a("") ))
      {
         String[] split = systemConstant.split( "" );
         String section = split[1].trim();
         String constantKey = split[2].trim();

         result = WFRConfig.config().get(section, constantKey);

      }
      else if (systemConstant.toLowerCase().startsWith( a.a("") ))
      {
         String[] split = systemConstant.split( "" );

         String propertyName = split[1].trim();

         result = getProperty(ComponentProperty.getByDescription(propertyName));

      }
      else if (systemConstant.toLowerCase().startsWith( a.a("") ))
      {
         String[] split = systemConstant.split( "" );

         String advProperty = split[1].trim();

         result = getAdvancedProperty(advProperty);

      }
      else if (systemConstant.toLowerCase().startsWith( a.a("") ))
      {
         // The first argument names the form and all remaining parts are rejoined as the column
         // key, so keys may themselves contain the separator.
         String[] split = systemConstant.split( "" );
         String form = split[1].trim();
         String key = "";

         for (int i = 2; i < split.length; i++)
         {
            if (key.length() != 0)
            {
               key = key + a.a("");
            }
            key = key + split[i].trim();
         }

         WFRForm wfrForm = null;

         // A 32-character form GUID without separators is rewritten in the stored GUID layout
         if ( (!Functions.isNumeric(form)) && (!form.startsWith( a.a("") )) && (form.length() == 32) )
         {
            form = a.a("") + form.subSequence(0, 8) + a.a("") + form.subSequence(8, 12) + a.a("") + form.subSequence(12, 16) + a.a("") + form.subSequence(16, 20) + a.a("") + form.substring(20) + a.a("");
         }

         wfrForm = getForm(form, db);

         // The value comes from the form's current row in this data; with no data the result stays
         // null.
         ResultSet rs = data.getFormResultSet(wfrForm.getCodeStr());

         if (data.hasData(rs))
         {
            result = rs.getObject(key);
         }

      }
      else if ( systemConstant.toLowerCase().startsWith( a.a("") ) )
      {
         String[] split = systemConstant.split( "" );
         String sessionKey = split[1].trim();

         // A session Variant is unwrapped. A Date with any non-zero hour, minute or second becomes
         // a Timestamp, while one at exactly 00:00:00 stays a Date; for example 14:30 gives a
         // Timestamp.
         Object obj = request.getSession().getAttribute(sessionKey);
         if ( obj instanceof Variant )
         {
            obj = ((Variant)obj).getObject();
         }

         result = obj;
         if ( obj instanceof Date )
         {
            Date dateDate = (Date)Date.class.cast( obj );
            Calendar now = Calendar.getInstance();
            now.setTime((dateDate));

            boolean time = (now.get(Calendar.HOUR_OF_DAY) > 0) || (now.get(Calendar.MINUTE) > 0) || (now.get(Calendar.SECOND) > 0);
            if ( time )
            {
               result = new Timestamp(dateDate.getTime());

            }

         }

      }
      else if ( systemConstant.toLowerCase().startsWith( a.a("") ) )
      {
         // Runs the named flow with its output discarded. The committed result is returned, with
         // dates converted as for session values. Any failure rolls back, is logged and leaves the
         // result null.
         String[] split = systemConstant.split( "" );
         String flowName = split[1].trim();
         try
         {
            WFRRuleClient client = new WFRRuleClient(this, data, new PrintWriter(new StringWriter()), request);
            WFRFormData formData = new WFRFormData();

            WFRRule rule = ruleManager.getRuleClass(flowName, client, data.connection(), formData, devMode);

            data.connection().startTransactionIfNecessary();

            Variant variant = rule.execute();

            data.connection().commitTransaction();

            result = variant.getObject();
            if ( result instanceof Date )
            {
               Date dateDate = (Date)Date.class.cast( result );
               Calendar now = Calendar.getInstance();
               now.setTime((dateDate));

               boolean time = (now.get(Calendar.HOUR_OF_DAY) > 0) || (now.get(Calendar.MINUTE) > 0) || (now.get(Calendar.SECOND) > 0);
               if ( time )
               {
                  result = new Timestamp(dateDate.getTime());
               }
            }

         }
         catch (Exception e)
         {
            data.connection().rollbackTransaction();
            logger.error("", code, a.a("") + flowName + a.a(""), e);
         }

      }
      else if ( (systemConstant.toLowerCase().startsWith(a.a(""))) && (request != null) )
      {
         String[] split = systemConstant.split("");
         String fieldCode = split[1].trim();

         WFRForm form = (WFRForm)data.getSystem().getForm(request.getParameter(a.a("") ), data.connection());
         if (form != null)
         {
            WFRComponent component = form.getComponentByName(fieldCode);
            if (component != null)
            {
               String value = request.getParameter(a.a("") + component.getCode());
               if ((value != null) && (value.length() == 0)) {
                  value = null;
               }
               result = value;
            }

         }

      }

      return result;
   }

   protected abstract List<WebrunProperties> createSystemDataTypes()
      throws Exception;

   @Override
   public abstract List<WFRAction> getActions(String name);

   protected void createXMLForms(File file, boolean external)
      throws Exception
   {
      createXMLForms(file.getCanonicalPath(), external);
   }

   public List<String> getExternalReports()
   {
      return externalReports;
   }

   /**
    * Looks the key up in the configuration section of this system's database type.
    */
   public String getConfig(String key)
   {
      return config.get(database, key);
   }

   public String getCode()
   {
      return this.code;
   }

   public DBMetadata getMetadata()
   {
      return this.metadata;
   }

   public List<String> getWebServicesRules()
   {
      return this.webServicesRules;
   }

   /**
    * Signed texts are at least three characters long and start with a fixed 3-character prefix.
    */
   private boolean isSignatured(String data)
   {
      return (data.length() >= 3) && (data.substring(0, 3).equals(a.a("")));
   }

   public boolean isDbAuthentication()
   {
      return this.dbAuthentication;
   }

   public WebrunProperties getProperties()
   {
      return this.properties;
   }

   public String getSQLEntityData()
   {
      return this.SQLEntityData;
   }

   public List<WFRMenu> getMenus()
   {
      return this.menus;
   }

   protected void create(WFREFile file)
      throws Exception
   {
      create(file, true);
   }

   public SystemSecurityProperties getSecurityProperties()
   {
      return this.securityProperties;
   }

   public DBConnection getNewDBConnection()
      throws Exception
   {
      return getNewDBConnection(this.db.getProperties().user, this.db.getProperties().password);
   }

   @Override
   public abstract WFRForm getForm();

   public abstract WFRReport getReport(String reportCode, DBConnection connection)
      throws Exception;

   @Override
   public String toString()
   {
      return this.code;
   }

   protected void createXMLRules(File file, boolean external)
      throws Exception
   {
      createXMLRules(file.getCanonicalPath(), external);
   }

   protected abstract WFRForm loadForm(DBConnection connection, String formCode)
      throws Exception;

   public WFRForm getSerialForm()
   {
      return this.serialForm;
   }

   /**
    * A named entity connection is opened from the file's connections, and data is switched to that
    * file. Otherwise the bootstrap connection yields a new or pooled connection, forced to admin
    * mode when a file parameter is set. Cursor, page and subconnection settings are then applied.
    * The metadata cache is shared but never saved.
    */
   public DBConnection getNewDBConnection(String login, String password, String conn, WFRData data)
      throws Exception
   {
      boolean isAdmin = false;
      boolean usePool = false;

      if (getAdvancedProperty( a.a("") ).length() > 0)
      {
         usePool = Functions.stringToBoolean(getAdvancedProperty( a.a("") ));
      }

      if (getAdvancedProperty( a.a("") ).length() > 0)
      {
         isAdmin = Functions.stringToBoolean(getAdvancedProperty( a.a("") ));
      }

      if (this.file.getParameter( a.a("") ).length() > 0)
      {
         isAdmin = true;
      }

      DBConnection db = null;

      if ( (conn != null) && (conn.length() > 0) )
      {
         // An unknown entity name is logged and rejected with ERROR_ENTITY_NOT_FOUND before
         // anything is opened.
         if (!this.file.getConnections().containsKey(conn))
         {
            logger.error( "", code, a.a("") + conn + a.a("") );
            throw new WFRException( ExceptionMessage.ERROR_ENTITY_NOT_FOUND, conn );
         }

         db = DBConnection.createConnection((WFREFile)this.file.getConnections().get(conn));

         if (data != null)
         {
            data.setFile((WFREFile)this.file.getConnections().get(conn));
         }

         logger.debug( "", code, a.a("") + ((WFREFile)this.file.getConnections().get(conn)).getFile() + a.a("") );
      }

      if (db == null)
      {
         db = this.db.getNewDBConnection(Boolean.valueOf(isAdmin), getPoolProperties(), Boolean.valueOf(usePool), login, password, this.dbAuthentication);
      }

      if ((getAdvancedProperty( a.a("") ).length() > 0) && 
         (Functions.stringToBoolean(getAdvancedProperty( a.a("") )))) {
         db.setOpenCursorOnNewPage(true);
      }
      // The page limit applies only when the property is numeric; other values are ignored.
      if ((getAdvancedProperty( a.a("") ).length() > 0) && 
         (Functions.isNumeric(getAdvancedProperty( a.a("") )))) {
         db.setMaxPages(Integer.parseInt(getAdvancedProperty( a.a("") )));
      }
      if (getAdvancedProperty( a.a("") ).length() > 0) {
         db.controlSubConnectionsTransactions(Functions.stringToBoolean(getAdvancedProperty( a.a("") )));
      }

      db.setWfreFile(getFile());

      db.setMetadataCacheFolder(this.db.getMetadataCacheFolder());
      db.setUseMetadataCache(!isReloadable());
      db.setSaveMetadataCache(false);
      return db;
   }

   /**
    * Keeps the first form registered under a code, leaving both maps unchanged on a duplicate.
    */
   public void addForm(WFRForm form)
   {
      if (!forms.containsKey(form.getCodeStr()))
      {
         forms.put(form.getCodeStr(), form);
         formsByGuid.put(form.getGuid(), form);
      }
   }

   public WFRForm getFormByGuid(String guid)
   {
      return (WFRForm)formsByGuid.get(guid);
   }

   /**
    * Checks up to ten numbered subconnection properties. Each configured one is resolved to a
    * file, from the config folder when present or else from the property text, and the pool keyed
    * by the pool id plus that file name is closed. Then the main pool closes, flow jobs stop, the
    * timer is cancelled and closed is set.
    */
   public void close()
   {
      for (int index = 1; index <= 10; index++)
      {
         ComponentProperty property = ComponentProperty.getByDescription( a.a("") + index + a.a("") );
         if (property != null)
         {
            if (getProperty(property).length() > 0)
            {
               try
               {
                  String fileName = getProperty(ComponentProperty.getByDescription(a.a("") + index + a.a("")));
                  File ruleFile = new File(WFRConfig.configDir() + a.a("") + getFolderSettingsCode() + a.a(""), fileName + a.a(""));
                  WFREFile file = null;
                  if (ruleFile.exists())
                  {
                     logger.info("", getCode(), a.a("") + ruleFile.getAbsoluteFile());
                     file = new WFREFile(ruleFile);
                  }
                  else
                  {
                     StringBuilder text = new StringBuilder(getProperty(ComponentProperty.getByDescription(a.a("") + index + a.a(""))));
                     file = new WFREFile(text);
                     file.setName(fileName);
                  }

                  // Pools exist only if getPoolProperties ran, so without pool properties nothing
                  // is closed for the entry.
                  if (poolProperties != null)
                  {
                     DBPool.close(poolProperties.id + file.getName());
                  }

               }
               catch (Exception ex)
               {
                  logger.error( "", getCode(), ex );
               }
            }
         }
      }
      try
      {
         // Failures here, including a null poolProperties, are ignored so that jobs and the timer
         // are still shut down.
         DBPool.close(poolProperties);
      }
      catch (Exception e) {
      }
      if (flowJob != null)
      {
         flowJob.killAll();
      }
      FLOW_JOB_CONTROLLER_TIMER.cancel();
      closed = true;
   }

   /**
    * Runs the full create() sequence with form caching on; a failure leaves a half-built system
    * and propagates.
    */
   public WFRSystem(WFREFile file)
      throws Exception
   {
      create(file);
   }

   public List<String> getExternalRules()
   {
      return externalRules;
   }

   public WFRRuleManager getRuleManager()
   {
      return ruleManager;
   }

   /**
    * Reads the stored entity text for realCode. A signed text is decoded and run, and its first
    * value is returned; an unsigned text is returned as stored. With no data, no row or an empty
    * value, the cached entityName is returned.
    */
   public String getEntityName(WFRData data)
      throws Exception
   {
      if (data != null)
      {
         DBConnection db = data.connection();
         ResultSet rs = null;
         String param = realCode;

         String schema = "";

         try
         {
            rs = db.getResultSetParameterized( a.a(""), param);
            if ( (rs.next()) && ((schema = rs.getString( a.a("") )) != null) && (schema.length() > 0) )
            {
               if (isSignatured(schema) )
               {
                  String dados_entidade_sql = Functions.xorDecrypt(Base64Decoder.decode(schema.substring(3)));

                  ResultSet rs1 = null;
                  try
                  {
                     rs1 = db.getResultSet(dados_entidade_sql);
                     if (rs1.next()) {
                        schema = rs1.getString(1);
                     }
                  }
                  finally
                  {
                     DBConnection.close(rs1);
                  }
               }

               return schema;
            }
         }
         finally
         {
            DBConnection.close(rs);
         }
      }

      return getEntityName();
   }

   /**
    * Components are compared pairwise up to the shorter list; any real component greater than its
    * api counterpart throws. Example: api [4, 0] and real [3, 5] throw because 5 > 0, even though
    * 3 < 4. Non-numeric components throw NumberFormatException.
    */
   public void checkAPIVersion(String api, String real)
      throws Exception
   {
      if ( (api != null) && (api.trim().length() > 0) && (real != null) && (real.trim().length() > 0) )
      {
         String[] apis = api.split(a.a(""));
         String[] reals = real.trim().split(a.a(""));

         for (int i = 0, cont = 0; (i < apis.length) && (cont < reals.length); cont++, i = cont)
         {
            int apiI = Integer.parseInt(apis[i].trim());
            if (Integer.parseInt(reals[i].trim()) > apiI)
            {
               throw new WFRException( ExceptionMessage.ERROR_INCOMPATIBLE_API_VERSION, real, api );
            }
         }
      }
   }

   public String getEntityName()
      throws Exception
   {
      return this.entityName;
   }

   protected abstract List<WFRForm> createFormList()
      throws Exception;

   /**
    * True when the rule is listed in webRules, or when the first or second prefixed advanced
    * property is true, each checked only if the previous one failed; a null or blank name is
    * false.
    */
   public boolean ruleTypeIsWebFlow(String ruleName)
   {
      boolean isWebRule = false;

      if ( (ruleName != null) && (ruleName.trim().length() > 0) && (!(isWebRule = this.webRules.contains(ruleName))) && (!(isWebRule = Functions.stringToBoolean((String)this.advancedProperties.get(a.a("") + ruleName)))) )
      {
         isWebRule = Functions.stringToBoolean((String)this.advancedProperties.get(a.a("") + ruleName));
      }

      return isWebRule;
   }

   /**
    * An explicit advanced property overrides the passport result; without it, a system whose key
    * matched no passport counts as legacy.
    */
   public boolean isLegacy()
   {
      if (getAdvancedProperty( a.a("") ).length() > 0) {
         return Functions.stringToBoolean(getAdvancedProperty( a.a("") ));
      }
      return !freePassport;
   }

   /**
    * Returns an empty string rather than null when absent, so callers may call length() directly.
    */
   public String getAdvancedProperty(String name)
   {
      if (advancedProperties.containsKey(name))
      {
         return (String)advancedProperties.get(name);
      }

      return "";
   }

   public boolean getExternalAccess()
   {
      return this.externalAccess;
   }

   public Map<String, WFRDataType> getAllDataTypesByName()
   {
      return this.dataTypesByName;
   }

   public WFRImage getIconImage()
   {
      return this.iconImage;
   }

   public String getSQLInfoData()
   {
      return this.SQLInfoData;
   }

   /**
    * Each form element in the XML becomes a WFRXMLForm; external files also mark their forms
    * external. Errors are logged and not rethrown.
    */
   protected void createXMLForms(String fileOrFolderName, boolean external)
      throws Exception
   {
      try
      {
         Document doc = Functions.parseXML(fileOrFolderName, null, false);

         XPath xpath = XPath.newInstance( a.a("") );

         List<?> forms = xpath.selectNodes(doc);
         if (forms != null)
         {
            for (Object o : forms) {
               Element root = (Element)o;

               WFRForm form = new WFRXMLForm(this, db, root);
               addForm(form);
               if (external)
               {
                  setFormAsExternal(form);
               }
            }
         }
      }
      catch (Exception e)
      {
         logger.error( "", code, Functions.handleUserErrorMessage(e, getResources()), e);
      }
   }

   public String getSubConnectionsList()
   {
      return this.subConnectionsList;
   }

   /**
    * Only the map is copied; the WFRForm objects are shared with the original.
    */
   public Map<String, WFRForm> getFormsClone()
   {
      return (Map)forms.clone();
   }

   public Resources getResources()
   {
      return Resources.getThreadResources();
   }

   /**
    * Reduces code, description and resume to a key string made of MD5 prefixes and returns its
    * character sum through extractPassword. Each dbType branch joins four 5-character prefixes
    * into 20 characters, so no positions are skipped. Codes shorter than three characters throw
    * ERROR_INVALID_VERSION.
    */
   public static int passportCalculate(final String dbType, final String code, final String description, String resume)
      throws WFRException
   {
      String passport = "";

      String CODE = code;
      if (CODE != null)
      {
         CODE = CODE.trim();
      }
      String DESCRIPTION = description;
      if (DESCRIPTION != null)
      {
         DESCRIPTION = DESCRIPTION.trim();
      }
      String RESUME = resume;
      if (RESUME != null)
      {
         // Line breaks in resume are replaced unless it already contains a fixed marker, so the
         // same text hashes alike whichever way it was stored.
         if ( (!resume.contains(a.a(""))) && (resume.contains("\n")) )
         {
            resume = resume.replaceAll("\n", a.a(""));
         }

         RESUME = resume.trim();
      }
      if (CODE == null)
      {
         CODE = "";
      }

      if (CODE.length() >= 3)
      {
         if (dbType.equals(""))
         {
            String tempKey = "";

            for (int i = 0, cont = 0; i < 3; cont++, i = cont)
            {
               String aux = String.valueOf(CODE.charAt(cont));
               tempKey = tempKey + Functions.MD5AsString(aux, "").substring(0, 5);
            }
            tempKey = tempKey + Functions.MD5AsString(tempKey, "").substring(0, 5);

            passport = tempKey;
         }

         if (dbType.equals(""))
         {
            String tempKey = "";

            String tmp = Functions.MD5AsString(CODE + DESCRIPTION + dbType, "");
            tmp = Functions.MD5AsString(tmp + Functions.invert(RESUME), "");

            for (int i = 1, cont = 1; i < 4; cont++, i = cont)
            {
               // For i = 1, 2 and 3 the last 2, 4 and 6 characters of tmp are hashed, and each
               // contributes its first five hex characters.
               tempKey = tempKey + Functions.MD5AsString(tmp.substring(tmp.length() - 2 * i), "").substring(0, 5);
            }

            tempKey = tempKey + Functions.MD5AsString(tempKey + Functions.invert(CODE) + RESUME.length() * 1024, "").substring(0, 5);

            passport = tempKey;
         }

         if (dbType.equals(""))
         {
            String tempKey = "";

            for (int i = 0, cont = 0; i < 3; cont++, i = cont)
            {
               String aux = CODE.charAt(cont) + Functions.invert(DESCRIPTION) + RESUME + DESCRIPTION.length() * 3142;
               aux = Functions.MD5AsString(aux, "");
               tempKey = aux.substring(0, 5) + tempKey;
            }

            tempKey = tempKey + Functions.MD5AsString(tempKey + Functions.MD5AsString(tempKey + Functions.invert(RESUME) + dbType), "").substring(0, 5);

            passport = tempKey;
         }

         if (dbType.equals(""))
         {
            String tempKey = "";

            String tmp = Functions.MD5AsString(Functions.invert(CODE), "");
            tmp = tmp + Functions.MD5AsString(Functions.invert(RESUME) + Functions.invert(DESCRIPTION), "");
            tmp = Functions.MD5AsString(tmp + CODE, "").toUpperCase();

            for (int i = 0, cont = 0; i < 3; cont++, i = cont)
            {
               // Suffixes of tmp starting at offsets 0, 1 and 2, each followed by the code, are
               // hashed for the three segments.
               tempKey = tempKey + Functions.MD5AsString(tmp.substring(cont) + CODE, "").substring(0, 5);
            }

            tempKey = tempKey + Functions.MD5AsString(tempKey, "").substring(0, 5);

            passport = tempKey;
         }

         int senha = extractPassword(passport);

         return senha;
      }

      throw new WFRException( ExceptionMessage.ERROR_INVALID_VERSION, "" );
   }

   /**
    * Uses the access entry of the current request's data connection, creating it if needed; with
    * no request, no data or any error, it returns the default entry registered in create().
    */
   public WFRAccess getAccess() {
      try {
         String dataConn = a.a("");
         HttpServletRequest request = HTMLInterface.CURRENT_REQUEST.get();

         HTMLInterface htmlInterface = null;
         if ( (request != null) && ((htmlInterface = (HTMLInterface)request.getAttribute( a.a("") )) != null) && (htmlInterface.getData() != null) )
         {
            WFRData data = htmlInterface.getData();
            dataConn = data.getDataConnection();
            return getAccess(dataConn, data);
         }
      }
      catch (Exception e)
      {
         logger.error(e);
      }

      return (WFRAccess)access.get(a.a(""));
   }

   /**
    * The code is trimmed and upper-cased, so it must already be in the table, separator, field
    * form used by loadDefaults.
    */
   public WFRField getField(String fieldCode)
   {
      return (WFRField)defaults.get(fieldCode.trim().toUpperCase());
   }

   public String getRealCode()
   {
      return this.realCode;
   }

   /**
    * Same choice as getFRConnection, except that db is also reused when the named advanced flag is
    * off, even if extra connections exist.
    */
   public DBConnection getAccessConnection(DBConnection db)
      throws Exception
   {
      if ( (db != null) && (db.existsSubconnection( a.a("") )) )
      {
         return db.getSubconnection(a.a("") );
      }
      else if ( (db != null) && ((!(file.getConnections().size() > 0)) || (!Functions.stringToBoolean(getAdvancedProperty(a.a(""))))) )
      {
         return db;
      }

      DBConnection newdb = getNewDBConnection();

      newdb.setTempConnection(true);

      return newdb;
   }

   public boolean getFileTableExists()
   {
      return this.fileTableExists;
   }

   public boolean getFreePassport()
   {
      return this.freePassport;
   }

   public Map<String, WFRForm> getForms()
   {
      return this.forms;
   }

   public String getAdvancedProperty(String name, String defaultValue)
   {
      if (advancedProperties.containsKey(name))
      {
         return (String)advancedProperties.get(name);
      }

      return defaultValue;
   }

   public DBConnection getNewDBConnection(String login, String password)
      throws Exception
   {
      return getNewDBConnection(login, password, null, null);
   }

   /**
    * Closes only connections marked temporary, so it is harmless to call with the shared
    * connection; close failures are logged.
    */
   public void closeTempConnection(DBConnection db)
   {
      if ( (db != null) && (db.isTempConnection()) )
      {
         try
         {
            db.closeConnection();
         }
         catch (Exception e)
         {
            logger.error(e);
         }
      }
   }

   public List<String> getSubConnectionsName()
   {
      return this.subConnectionsName;
   }

   public boolean isUploadAllowedOnExternalForm()
   {
      return uploadAllowedOnExternalForm;
   }

   public Map<String, WFRDataType> getAllDataTypes()
   {
      return this.dataTypes;
   }

   public Object getSystemConstant(DBConnection db, WFRData data, boolean devMode, String systemConstant)
      throws Exception
   {
      return getSystemConstant(db, data, devMode, systemConstant, null);
   }

   public abstract void reloadForm(String formCode, DBConnection connection)
      throws Exception;

   public abstract void reloadReport(String reportCode)
      throws Exception;

   public boolean isClosed()
   {
      return this.closed;
   }

   /**
    * Runs the full logon without a request or HTML interface and with output discarded.
    */
   public WFRData logon(String login, String password, String conn, boolean validatePassword, String hostName, String ip)
      throws Exception
   {
      return logon(login, password, conn, validatePassword, hostName, ip, false, new PrintWriter(new StringWriter()), null, null);
   }

   public String getSecurityVersion()
   {
      return this.securityVersion;
   }

   public static boolean isProfessionalType()
   {
      return "".equals("");
   }

   /**
    * Rebuilds the access entry for the current data connection and a skin that uses it.
    */
   public void redoAccess(DBConnection db)
      throws Exception
   {
      logger.info( "", code, a.a("") );

      newAccess(db);

      skin = new WFRSkin(this, getAccess());
   }

   protected abstract void createSystemProperties()
      throws Exception;

   public SystemAdvancedProperties getAdvancedProperties()
   {
      return this.systemAdvancedProperties;
   }

   public WFRImage getImage()
   {
      return this.image;
   }

   public List<String> getExternalForms()
   {
      return this.externalForms;
   }

   /**
    * Checks the code map first, then the GUID map, and only then asks the subclass to load the
    * form; whether loadForm caches the result is up to the subclass.
    */
   public WFRForm getForm(String code, DBConnection db)
      throws Exception
   {
      WFRForm form = null;

      if ((form = (WFRForm)forms.get(code)) == null)
      {
         if ((form = (WFRForm)formsByGuid.get(code)) == null)
         {
            form = loadForm(db, code);
         }
      }

      return form;
   }

   /**
    * A prefix up to and including the separator in table is kept at the front of the key. Example:
    * mainTable "ORDERS", table "ITEMS", field "ID" first tries the key built from ORDERS, ITEMS
    * and ID, then the one built from ITEMS and ID. A blank mainTable goes straight to the second
    * key.
    */
   public WFRField getField(String mainTable, String table, String field)
   {
      String prefix = "";

      if ( (table != null) && (table.contains( "" )) )
      {
         int separatorPos = table.indexOf( "" );
         prefix = table.substring(0, separatorPos + 1);
         table = table.substring(separatorPos + 1);
      }

      WFRField found;
      if ( (mainTable != null) && (mainTable.length() > 0) )
      {
         found = (WFRField)defaults.get((prefix + mainTable + a.a("") + table + a.a("") + field).toUpperCase());
         if (found != null)
         {
            return found;
         }

      }

      return (WFRField)defaults.get((prefix + table + a.a("") + field).toUpperCase());
   }

   public WFRDigitalCapture getDigitalCapture()
   {
      return this.cap;
   }

   public Map<String, WFRField> getAllFields()
   {
      return this.defaults;
   }

   public void endReload()
   {
      reloading = false;
   }

   /**
    * Reads upload and form security settings from the advanced properties once, at construction;
    * the upload checks apply only when isSecurityVersion1 is true.
    */
   public class SystemSecurityProperties
   {
      private boolean permissionRemoveInvisibleFields, formRemoveDBName, formValidateNavigatorAction;
      private List<String> uploadAllowedFolders;
      private List<String> uploadBlockedExtensions;

      SystemSecurityProperties()
      {
         this.permissionRemoveInvisibleFields = Functions.stringToBoolean(WFRSystem.this.getAdvancedProperty(a.a("") ));

         this.formRemoveDBName = Functions.stringToBoolean(WFRSystem.this.getAdvancedProperty(a.a("") ));

         this.formValidateNavigatorAction = Functions.stringToBoolean(WFRSystem.this.getAdvancedProperty(a.a("")));

         // A blank value or a fixed opt-out value means no folder restriction.
         String folders = WFRSystem.this.getAdvancedProperty(a.a("") ).trim();
         if ( (folders.length() > 0) && (!folders.equals( a.a("") )) )
         {
            this.uploadAllowedFolders = Arrays.asList(folders.split( a.a("") ));
         }
         else
         {
            this.uploadAllowedFolders = Collections.emptyList();
         }

         // A non-empty value is split into the blocked list; a blank one leads to either no
         // blocked extensions or the built-in default list.
         String extensions = WFRSystem.this.getAdvancedProperty(a.a("")).trim();
         if (extensions.length() > 0)
         {
            this.uploadBlockedExtensions = Arrays.asList(extensions.split( a.a("") ));
         }
         else if ( extensions.equals(a.a("")))
         {
            this.uploadBlockedExtensions = Collections.emptyList();
         }
         else {
            this.uploadBlockedExtensions = Arrays.asList( a.a(""), a.a(""), a.a(""), a.a(""), a.a(""), a.a(""), a.a(""), a.a(""), a.a(""), a.a(""), a.a(""), a.a("") );
         }
      }

      public boolean permissionRemoveInvisibleFields()
      {
         return this.permissionRemoveInvisibleFields;
      }

      public boolean formRemoveDBName()
      {
         return this.formRemoveDBName;
      }

      public boolean formValidateNavigatorAction()
      {
         return this.formValidateNavigatorAction;
      }

      /**
       * Part of the absolute path is stripped before the check; a blocked file is deleted before
       * the exception is thrown.
       */
      public void uploadValidateExtension(File uploadedFile)
         throws Exception
      {
         String file = uploadedFile.getAbsolutePath().replaceFirst(a.a(""), "");

         if (uploadExtensionBlocked(file))
         {
            uploadedFile.delete();
            throw new Exception( a.a("") + file.toUpperCase() + a.a("") );
         }
      }

      /**
       * Both paths are normalised and lower-cased, and the target is allowed when it starts with
       * any allowed folder; an empty list allows everything.
       */
      public boolean uploadFolderAllowed(String folder)
      {
         if (!WFRSystem.this.isSecurityVersion1())
         {
            return true;
         }
         if (this.uploadAllowedFolders.isEmpty())
         {
            return true;
         }

         for (String allowedFolder : this.uploadAllowedFolders)
         {
            allowedFolder = Functions.getAbsoluteFolder(allowedFolder).replace( a.a(""), "" ).replace( a.a(""), a.a("") ).toLowerCase();
            String targetFolder = Functions.getAbsoluteFolder(folder).replace( a.a(""), "" ).replace( a.a(""), a.a("") ).toLowerCase();

            if (targetFolder.startsWith(allowedFolder))
            {
               return true;
            }
         }

         return false;
      }

      /**
       * Matches when an entry equals the given string ignoring case; an empty list blocks nothing.
       */
      public boolean uploadExtensionBlocked(String fileName)
      {
         if (!WFRSystem.this.isSecurityVersion1())
         {
            return false;
         }
         if (this.uploadBlockedExtensions.isEmpty())
         {
            return false;
         }

         for (String extension : this.uploadBlockedExtensions)
         {
            if (extension.equalsIgnoreCase(fileName))
            {
               return true;
            }
         }

         return false;
      }
   }

   /**
    * Flags filled in create() from advanced properties, both false until then.
    */
   public class SystemAdvancedProperties
   {
      public boolean disableShortcuts = false;
      public boolean callOnClickOnFormEnter = false;

      public SystemAdvancedProperties()
      {
      }
   }
}
