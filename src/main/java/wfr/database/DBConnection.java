/*
 * Wraps one JDBC Connection, described by a DBConnectionProperties, and runs queries, inserts, ID
 * generation and transactions on it. A non-pooled connection is opened when the object is built,
 * from a JNDI DataSource or from DriverManager; a pooled one is borrowed from DBPool on first use
 * and handed back by endWork. Almost every statement method first calls checkOpen, which reopens a
 * dead non-pooled connection, and then checkStartTransaction, which starts a transaction requested
 * earlier through startTransactionIfNecessary. Connections form a tree: a root keeps
 * subconnections by key, and subconnection lookups on a child are passed up to the root. The
 * static createConnection factories build the properties from per-database-type settings in
 * WFRConfig.database() and fill in the URL template.
 */
package wfr.database;

import com.thoughtworks.xstream.XStream;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.io.Writer;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

import unnamed.a;

import wfr.com.WFRAccessUser;
import wfr.com.WFREFile;
import wfr.com.WFRSystem;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRException;
import wfr.exceptions.WFRUserNotLogged;
import wfr.sys.HTMLInterface.ComponentProperty;
import wfr.sys.PreparedSQL;
import wfr.sys.WFRData;
import wfr.sys.WFRFormData;
import wfr.util.Config;
import wfr.util.Functions;
import wfr.util.Logger;
import wfr.util.RandomGUID;
import wfr.util.Resources;
import wfr.util.Settings;
import wfr.util.WFRConfig;

/**
 * Objeto que representa a conexão com um banco de dados.
 */
public class DBConnection implements Serializable {
	private static final long serialVersionUID = 8690242470616275204L;
	private static Logger logger = Logger.getLogger(DBConnection.class);
	/**
	 * Shared by every instance and keyed in create() by driver name, URL and user, so all
	 * connections to the same database and account reuse one DBMetadata. The map object is also
	 * the lock that create() holds while it assigns connection IDs.
	 */
	public static final HashMap<String,DBMetadata> metadataCache = new HashMap<String,DBMetadata>() ; 
	/**
	 * getSubconnection, existsSubconnection and setSubconnection treat an id equal to this
	 * constant (ignoring case), a null id or a blank id as the root connection itself.
	 */
	public static final String MAIN_CONNECTION = "";
	/**
	 * Starts at a random value between 0 and 9999 and is pre-incremented under the metadataCache
	 * lock in create(), so IDs from one JVM run are distinct and increasing.
	 */
	private static long lastConnectionID = Math.round(Math.random() * 9999);
	private String metadataCacheFolder = "";
	private String key = "";
	/**
	 * Set when this object is registered as a subconnection. closeConnection clears it and
	 * reconnect puts it back.
	 */
	private DBConnection parent;
	private WFREFile wfreFile;
	private WFREFile originalWfreFile;
	/**
	 * Holds the auto-commit mode read from the live connection just before a transaction starts.
	 * commitTransaction and rollbackTransaction restore it. It is separate from
	 * properties.autocommit, which setAutoCommit overwrites while the transaction runs.
	 */
	protected boolean autocommit;
	private boolean transactionStarted;
	/**
	 * spname and sp are filled only on the savepoint path of startTransaction, which is used when
	 * no start-transaction clause is configured. They are cleared on commit or rollback.
	 */
	protected String spname;
	private Savepoint sp;
	/**
	 * Created only for pooled connections, in create(). Callers register through beginWork(Object)
	 * and leave through endWork(Object), and the borrowed connection goes back only when the last
	 * one has left.
	 */
	private Map<Object,Object> poolRequesters;
	/**
	 * Static counters keyed by generator name, used by getGenID when no generator query is
	 * configured. They are shared by all DBConnection instances and guarded by synchronizing on
	 * the map itself.
	 */
	private static Map<String,Integer> genValues = new HashMap<String,Integer>();
	
	public static final String POSTGRESQL = "";
	public static final String ORACLE = "";
	public static final String ISO8859 = "";
	public static final String MYSQL = "";
	public static final String FIREBIRD = "";
	public static final String MSSQL = "";
	public static final String DB2 = "";
		
	/**
	 * Stays -1 until create() assigns a value from lastConnectionID. create() runs again on every
	 * reconnect, so the value changes each time the connection is re-created.
	 */
	private long connectionID = -1;
	private String connectionGUID = "";
	/**
	 * Created lazily by getSubConnections or createSubconnection. Only the root of a tree uses its
	 * map for lookups.
	 */
	private HashMap<String,DBConnection> subConnections;
	/**
	 * When set, getResultSet4Metadata writes metadata query results to XML files in the cache
	 * folder. useMetadataCache makes it read those files back instead of querying. Both flags are
	 * copied to each subconnection when it is created.
	 */
	private boolean saveMetadataCache;
	private boolean useMetadataCache;
	private DBMetadata metadata;
	private boolean tempConnection;
	/**
	 * Read from configuration in create(). When true, the query methods print the SQL and the
	 * elapsed milliseconds to standard output.
	 */
	private boolean logSQL;
	private DBConnectionProperties properties = new DBConnectionProperties();
	private String sessionID = "";
	/**
	 * A pending transaction request. startTransactionIfNecessary sets it, and the next statement
	 * method turns it into a real transaction through checkStartTransaction.
	 */
	private boolean canStartTransaction;
	

	private String server;
	
	private WFRAccessUser accessUser;
		
	/**
	 * Not serialized, so a deserialized object has no live connection. For pooled connections
	 * beginWork borrows a fresh one on the next use.
	 */
	private transient Connection connection ;
	
	/**
	 * All setup happens in create(), so a connection that cannot be opened or initialized makes
	 * the constructor throw.
	 */
	public DBConnection(DBConnectionProperties properties) throws Exception {
		create(properties);
	}
	
	/**
	 * Does nothing for non-pooled connections or when a connection is already held. Otherwise it
	 * borrows one from DBPool, applies the stored auto-commit mode and, if updateSession is set,
	 * replays the stored session values so each borrowed connection carries the same session.
	 */
	private synchronized void beginWork() throws Exception{
		if(properties.pooled && connection == null){
			connection = DBPool.getConnection(properties, properties.poolProperties);
			connection.setAutoCommit(properties.autocommit);
			if(properties.updateSession){
				setSession(properties.session_sys, properties.session_user, properties.session_name, properties.session_host, properties.session_ip);
			}
		}
	}
	
	/**
	 * create() loads metadata only when this field is null, so metadata set here survives
	 * reconnects.
	 */
	public void setMetaData(DBMetadata metaData){
		this.metadata = metaData;	
	}
	
	/**
	 * Uses a plain Statement that is closed in every case. With commitTransaction true, commit()
	 * returns false both on failure and in auto-commit mode, so the SQLException is thrown only
	 * when manual commit fails. That exception, like any other, is caught below and triggers a
	 * rollback before it is rethrown. Errors during the rollback are swallowed so the original
	 * error reaches the caller.
	 */
	public synchronized void executeQuery(String query, boolean commitTransaction) throws Exception{
		checkOpen();
		checkStartTransaction();
		Statement stmt = connection.createStatement();
		try{
	    	stmt.execute(query);
		    if(commitTransaction){
			   if(!commit() && !properties.autocommit)
				   throw new SQLException();
		    }
		}catch(Exception e){
			try{
				if(commitTransaction && !properties.autocommit){
					connection.rollback();
				}
			}catch(Exception ex){				
			}
			throw e;
		}finally{
			close(stmt);
		}
	}
	
	/**
	 * @return Insert a ser efetuado nos Metadados
	 */
	public String getInsert4MeataData(){
		return properties.insert4MeataData;
	}
	
	public String getConnectionGUID(){
		return connectionGUID;
	}
	
	
	/**
	 * Tries an environment subcontext lookup first, then a second subcontext attempt, and finally
	 * a direct lookup of the name on the initial context. Only the exception from the last attempt
	 * reaches the caller.
	 */
	public static DataSource getDataSource(String dataSourceName) throws Exception{
		DataSource dataSource;
		Context initCtx = new InitialContext();
		try{  
			Context envContext = (Context) initCtx.lookup(a.a(""));
			dataSource = (DataSource)envContext.lookup(dataSourceName) ;
		} catch(Exception e) { 
			try{
				Context envContext = (Context) initCtx.lookup(a.a(""));
				dataSource = (DataSource)envContext.lookup(dataSourceName);			
			} catch(Exception e2) { 
				dataSource = (DataSource)initCtx.lookup(dataSourceName);
			}
		}
		return dataSource ;
	}
	
	/**
	 * create() resets this folder to its default, so a value set here is replaced whenever the
	 * connection is re-created by checkOpen or reconnect.
	 */
	public void setMetadataCacheFolder(String folder){
		this.metadataCacheFolder = folder;
	}
	
	/**
	 * Returns the argument unchanged unless its database type matches one fixed type. In that case
	 * it works on a clone, and any exception is logged and the untouched original is returned.
	 */
	public static WFREFile convert(WFREFile connectionObject) {
		try {			
			if(!connectionObject.getDBType().equals(a.a("")))
				return connectionObject;
			WFREFile returning = (WFREFile)connectionObject.clone();
			// Splits one parameter of the connection file into key/value pairs. A result without
			// the URL key skips both branches below, and the clone comes back with its type
			// unchanged.
			Map<String,String> connectionMap = Functions.stringToMap(connectionObject.getParameter(a.a("")),  a.a(""), "");
			
			if(connectionMap.containsKey(a.a(""))){
                List<String> compatibleDBTypes = WFRConfig.database().getGroupsNames();
                String url = connectionMap.get(a.a(""));
                
                 // For a URL without the expected prefix, the configured database groups are
                 // searched for one whose setting equals the URL exactly. The first match sets the
                 // type and the ADO flag; with no match the clone is returned as it is.
                 if(!url.startsWith(a.a(""))) {
                             Iterator<String> it = compatibleDBTypes.iterator();
                             while(it.hasNext()) {
                                     String dbType = it.next();
                                     String odbc = WFRConfig.database().get(dbType,a.a(""));
                                     if(odbc.length() > 0 && url.equals(odbc)) {
                                             returning.setDBType(dbType);
                                             returning.setADO(true);	
                                             return returning;
                                     }
                             }
                             return returning;
                 }

                 // For a URL with the prefix, the type comes from another parameter, which must
                 // name an existing database configuration group, otherwise a WFRException is
                 // thrown. That exception is caught by the outer handler, which logs it and
                 // returns the original file.
                 String idConfig = connectionObject.getParameter(a.a(""));

                 if (!WFRConfig.database().exists(idConfig)) {
                     throw new WFRException(ExceptionMessage.ERROR_DATABASE_PARAMETER_NOT_FOUND, a.a(""), idConfig);
                 }else {
	            	 	returning.setDBType(idConfig);
	            	 	returning.setADO(true); 
                 }
            }
		
			  return returning;
		}catch(Exception e) {
			logger.error(e);
			return connectionObject;
		}
	}
	
	/**
	 * @return Comandos de inicialização do banco de dados
	 */
	public List<String> getInitializeCommand(){
		return properties.initializeCommand;
	}
	
	
	/**
	 * Obtém um {@link ResultSet} pela instrução <code>query</code> com parâmetros <code>list</code>
	 * <b>NÃO utilize os métodos de refresh com esse ResultSet, é possível que ocorra erro ou perca de parâmetros</b>
	 * @param query Instrução String a ser enviada
	 * @param list List de parâmetros a ser inserida na ordem
	 * @return ResultSet obtido
	 * @throws Exception Disparado caso ocorra algum erro
	 */
	public synchronized ResultSet getResultSet(String query, List<Object> list ) throws Exception {
		// Prepares a forward-only, read-only statement and leaves it open so the ResultSet can be
		// read. The caller releases both with close(ResultSet), which closes the statement first.
		// The statement is closed here only when preparing, binding or executing fails. Unlike
		// getResultSet(String), the result is never wrapped in a TrimResultSet.
		checkOpen();
		checkStartTransaction();
		PreparedStatement pstmt = null;
		ResultSet ret = null;
		try {
			pstmt = connection.prepareStatement(query, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
			// A fetch size of -1 means the driver default is kept.
			if(properties.fetchsize != -1) {
				pstmt.setFetchSize(properties.fetchsize);
			}
			Functions.setParams(pstmt, list);
			long time = System.currentTimeMillis();
			
			if(logSQL){
				System.out.printf(a.a(""), query);
			}

			ret = pstmt.executeQuery();
			
			if(logSQL){
				System.out.printf(a.a(""), System.currentTimeMillis() - time);
			}
			return ret;
	
		}catch(Exception e){
				close(pstmt);
			throw e;
		}
	}
	
	/**
	 * Obtém um {@link ResultSet} pela instrução <code>query</code> com parâmetros <code>params</code>
	 * <b>NÃO utilize os métodos de refresh com esse ResultSet, é possível que ocorra erro ou perca de parâmetros</b>
	 * @param query Instrução String a ser enviada
	 * @param list Parâmetros a ser inseridos na instrução <code>query</code> na ordem passada
	 * @return ResultSet Resultado obtido em cache
	 * @throws Exception Disparado caso ocorra algum erro
	 */	
	public synchronized ResultSet getResultSetParameterized2(String query, Object... list) throws Exception {
		// Copies the varargs into a list for getResultSet2, so the result is a fully cached
		// CachedResultSet. Passing a single null array argument throws NullPointerException at
		// list.length.
		List<Object> params = new ArrayList<Object>(list.length);
		for(Object param : list){
			params.add(param);
		}
		return getResultSet2(query, params );
	}
	
	/**
	 * Obtém um {@link ResultSet} pela instrução <code>query</code> com parâmetros <code>params</code>
	 * <b>NÃO utilize os métodos de refresh com esse ResultSet, é possível que ocorra erro ou perca de parâmetros</b>
	 * @param query Instrução String a ser enviada
	 * @param list Parâmetros a ser inseridos na instrução <code>query</code> na ordem passada
	 * @return ResultSet Resultado obtido
	 * @throws Exception Disparado caso ocorra algum erro
	 */
	public synchronized ResultSet getResultSetParameterized(String query, Object... list) throws Exception {
		// Same copy as getResultSetParameterized, but delegates to the uncached
		// getResultSet(String, List).
		List<Object> params = new ArrayList<Object>(list.length);
		for(Object param : list){
			params.add(param);
		}
		return getResultSet(query, params );
	}
	
	
	public void setParent(DBConnection dbConnection){
		this.parent = dbConnection;
	}
	
	/**
	 * Salva todas as Subconexões do DBConnection atual
	 * @param path Caminho utilizado para salvar as conexões
	 * @return Parâmetro de conexões
	 * @throws Exception Caso ocorra erro
	 */
	public String saveSubConnections(String path) throws Exception {
		// For each subconnection key, appends an entry made from the key and the target path to
		// the returned string, separated from earlier entries by a delimiter. It also writes a
		// copy of that subconnection's original connection file to path + key + suffix. The file
		// name is a plain concatenation, so path must already end with whatever separator the
		// caller needs.
		String params = "";
		Iterator<String> it = getSubConnections().keySet().iterator();
		while(it.hasNext()){
			String key = it.next();
			if(params.length() != 0)
				params += a.a("");
			params +=  key + ""+  path + key + a.a("");
			getSubconnection(key).getOriginalWfreFile().saveOtherCopy(new File(path + key + a.a("")));
		}
		return params;
	}
	
	/**
	 * Cria uma nova conexão utilizando como base a conexão atual
	 * @return Nova DBConnection
	 * @throws Exception
	 */
	public DBConnection getNewDBConnection() throws Exception {
		// Null arguments keep the pooling, pool and session settings of this connection. The
		// credentials are kept through the three-argument overload.
		return getNewDBConnection(null, null,null);
	}
	
	/**
	 * Executa uma instrução de inserção
	 * @param query Instrução que será executada
	 * @param sequenceName Nome da sequência
	 * @param returnKey Nome da coluna que corresponde a chave da tabela em questão
	 * @param params Valores ou lista de valores que irá ser inserido em substituição das interrogações (?)
	 * @param executedQueryLog StringBuffer que irá receber a query com os valores inseridos
	 * @return Valor de retorno
	 * @throws Exception
	 */
	public synchronized Object execInsertStatement(String query, String sequenceName, String returnKey, Object params, StringBuffer executedQueryLog) throws Exception {
		// Generated keys are requested from the driver only when the metadata reports
		// auto-increment support and no autoinc query is configured. With a configured query, the
		// key is read after the insert by running that query instead.
		checkOpen();
		checkStartTransaction();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			if(getMetaData().hasAutoincSuport() && getAutoinc().length() == 0) {
				pstmt = getConnection().prepareStatement(query, Statement.RETURN_GENERATED_KEYS);
			}else {
				pstmt = getConnection().prepareStatement(query);
			}
			if(params != null) {
				// A WFRFormData binds its own values and fills the log. Any other non-null params
				// must be a List<Object>, otherwise the cast throws ClassCastException.
				if(params instanceof WFRFormData) {
					((WFRFormData)params).setParams(pstmt, executedQueryLog);
				}else {
					Functions.setParams(pstmt, (List<Object>)params, executedQueryLog);
				}
			}
			if(executedQueryLog != null && executedQueryLog.toString().trim().length() > 0) {
				logger.info("","", a.a(""), executedQueryLog.toString());
			}
			pstmt.executeUpdate();
			Object value = null;
			// The returned value stays null unless the metadata reports auto-increment support and
			// returnKey is given. It also stays null when the key query returns no row.
			if(getMetaData().hasAutoincSuport() && returnKey != null) {				
				try {
					if(getAutoinc().length() > 0) {
						// Both names go in through replaceAll, so they are read as regex
						// replacement text, where $ and backslash have special meaning.
						String query2 = getAutoinc().replaceAll(a.a(""), sequenceName);
							   query2 = query2.replaceAll(a.a(""), returnKey);
						
						rs = getResultSet(query2);
					}else {
						rs = pstmt.getGeneratedKeys();
					}
					if(rs.next()) {
						if(returnKey != null) {
							value = rs.getObject(1);
						}
					}
				}finally {
					close(rs);
				}
			}
			return value;
		}finally {
			close(pstmt);
		}
	}
	
	
	
	/**
	 * The subconnection map is detached before closeConnection, because closeConnection would
	 * otherwise close and clear every subconnection. The parent link is saved because
	 * closeConnection nulls it. Both are restored, and create() then reopens with the same
	 * properties. Any Throwable during reopening gives false.
	 */
	private boolean reconnect() {
		DBConnection parent = this.parent;
		HashMap<String,DBConnection> subConnections = this.subConnections;
		this.subConnections = null;
		try {
			closeConnection();
		}catch(Throwable e) {
		}
		this.parent = parent;
		this.subConnections = subConnections;
		try {
			connection = null;
			create(this.properties);
			return true;
		}catch(Throwable e1) {
			return false;
		}
	}
	

	
	/**
	 * Always runs on the root. If the root fails its check, only the root is reconnected and the
	 * map holds that single result. Otherwise each failing subconnection is reconnected and its
	 * key is mapped to the outcome. Healthy connections are absent, so an empty map means every
	 * check passed.
	 */
	public Map<String,Boolean> checkAllConnection(){
		
		if(this.parent != null) {
			return parent.checkAllConnection();
		}
		
		Map<String,Boolean> resultMap = new LinkedHashMap<String,Boolean>();
		if(!isConnected()) {
			resultMap.put("", reconnect());
		}else {
			if(subConnections != null) {
				Iterator<String> keys = subConnections.keySet().iterator();
				while(keys.hasNext()) {
					String key = keys.next();
					if(!subConnections.get(key).isConnected()) {
						resultMap.put(key, subConnections.get(key).reconnect());
					}
				}
			}
			
		}
		return resultMap;
	}
	
	
	public void createSubconnections(WFRSystem system) throws Exception {
		// Looks at up to ten numbered subconnection slots of the system. A slot is skipped when
		// its property description is unknown or its value is empty.
		for(int i = 1; i <= 10; i++) {
			ComponentProperty property = ComponentProperty.getByDescription(a.a("") + i  + a.a(""));
			if(property == null)continue;
			if(system.getProperty(property).length() <= 0)continue;
			
			String fileName = system.getProperty(ComponentProperty.getByDescription(a.a("") + i  + a.a("")));
			
			File file = new File(WFRConfig.configDir() + a.a("") + system.getFolderSettingsCode() + a.a(""),  fileName + a.a(""));
			
			WFREFile wfreFile = null;
			
			//Se possuir o arquivo criado como "filho", abre
			if(file.exists()) {
				logger.info("", system.getCode(), a.a("") + file.getAbsoluteFile());
				
				wfreFile = new WFREFile(file);
			}else { //Se não possuir, o cria pela string de conexão
				StringBuilder params = new StringBuilder(system.getProperty(ComponentProperty.getByDescription(a.a("") + i  + a.a(""))));
				
				wfreFile = new WFREFile(params);
				wfreFile.setName(fileName);
			}
			// A failing slot is only logged, so the remaining slots are still created.
			try {
				createSubconnection(fileName, wfreFile);
			}catch(Exception e) {
				logger.error("", system.getCode(), e);
			}	
		}
		
	}
	
	public boolean useMetadataCache() {
		return useMetadataCache;
	}
	
	public WFRAccessUser getAccessUser() {
		// Always answers from the root, so every subconnection reports the root's access user.
		if(parent != null) return parent.getAccessUser();
		return accessUser;
	}

	/**
	 * Executa o comando Schema do banco de dados e os comandos de inicialização do banco de dados
	 * @throws Exception
	 */
	public void initialize() throws Exception {
		// Runs the schema command and then each non-blank initialization command through
		// executeQuery(String), which commits after each one. create() calls this method, and the
		// static factories call it again after construction, which is when the schema command they
		// set takes effect.
		if(getSchemaCommand().length() > 0){
			executeQuery(getSchemaCommand());
		}
		for(int i = 0; i < getInitializeCommand().size(); i++){
			String q = getInitializeCommand().get(i);
			if(q != null && q.trim().length() > 0){
				executeQuery(q);
			}
		}
	}
	
	/**
	 * Obtém um ResultSet utilizado para obter dados de metadados
	 * @param query Instrução String a ser enviada
	 * @return ResultSet resultado
	 * @throws Exception Disparado caso ocorra algum erro
	 */
	public synchronized ResultSet getResultSet4Metadata(String query) throws Exception {
		return getResultSet4Metadata(query, true);
	}
	
	/**
	 * Cria uma cópia da atual DBConnection fornecida
	 * @param pooled Se é conexão com pool
	 * @param poolProperties Configurações do pool
	 * @param updateSession Se atualiza a sessão
	 * @param user Nome do usuário
	 * @param password Senha do usuário
	 * @return Nova DBConnection
	 * @throws Exception
	 */
	public DBConnection getNewDBConnection(Boolean pooled, DBPool.DBPoolProperties poolProperties, Boolean updateSession, String user, String password) throws Exception{
		return getNewDBConnection(pooled, poolProperties, updateSession, user, password, false);
	}
	
	
	/**
	 * Runs the metadata's check SQL on a throwaway Statement. Any Throwable, including one caused
	 * by missing metadata or a failed pool borrow, counts as disconnected.
	 */
	private boolean isConnected() {
	  Statement s = null;
	 
	  try {
	   String query = metadata.checkSQL();
	   s = getConnection().createStatement();
	   s.execute(query);
	   return true;
	  } catch (Throwable e) {
	    return false;
	  } finally {
	    close(s);
	  }
	}
	 
	/**
	 * Manual test entry point: opens a non-pooled, manual-commit connection, prints the first
	 * column of each row of one query, and closes it.
	 */
	public static void main(String[] argv) throws Exception {		
		System.out.println(a.a(""));
		DBConnectionProperties properties = new DBConnectionProperties();
		properties.className = "";
		properties.url = "";
		properties.drivername = "";
		properties.fetchsize = -1;
		properties.autocommit = false;
		DBConnection con = new DBConnection(properties);
		ResultSet rs = null;
		for(rs = con.getResultSet(a.a("")); rs.next(); ) {
			System.out.println(rs.getString(1));
		}
		rs.close();
		con.closeConnection();
	}
	
	/**
	 * Obtém um {@link CachedResultSet} (ResultSet completamente em cache) pela instrução <code>query</code>
	 * @param query Instrução String a ser enviada
	 * @return CachedResultSet Resultado obtido em cache
	 * @throws Exception Disparado caso ocorra algum erro
	 */
	public synchronized CachedResultSet getResultSet2(PreparedSQL query) throws Exception {
		// Opening the CachedResultSet runs the query. The -1 is the argument that
		// getResultSet2(String, int) fills with its row limit. maxPages and openCursorOnNewPage
		// are copied from the properties at this moment, so later setter calls do not affect
		// result sets that already exist.
		checkOpen();
		checkStartTransaction();
		CachedResultSet ret = new CachedResultSet(query.getSQL(), query.getValues(), this, properties.fetchsize, properties.timeout, -1);
		
		ret.setMaxPages(properties.maxPages);
		ret.setOpenCursorOnNewPage(properties.openCursorOnNewPage);
		
		long time = System.currentTimeMillis();
		
		if(logSQL){
			System.out.printf(a.a(""), query.getSQL());
		}
		
		ret.open();
		
		if(logSQL){
			System.out.printf(a.a(""), System.currentTimeMillis() - time);
		}
		return ret;
	}
	
	
	public void setPooled(boolean pooled){
		this.properties.pooled = pooled;
	}
		
	/**
	 * Null-safe: skips a null array or null entries and swallows close errors, so it can be called
	 * from finally blocks.
	 */
	public static void close(Statement... stmts){
		if(stmts != null){
			for(Statement stmt : stmts){
				if(stmt != null)
					try {
						stmt.close();
					}catch (Exception e) {	}
			}
		}
	}
	
	/**
	 * Verifica se as conexões do objeto estão abertas.
	 * <b>Caso não esteja ativa, a conexão será reiniciada.</b>
	 * @throws Exception
	 */
	public void checkOpen() throws Exception {
		// beginWork runs first so a pooled connection is borrowed before use. Only non-pooled open
		// connections are probed with the check SQL; pooled connections are never probed here, and
		// an empty check query skips the probe.
		beginWork();
		if(connection != null && !properties.pooled) {
			try {
				String checkQuery = metadata.checkSQL();
				if(checkQuery != null && checkQuery.length() > 0) {
			  	    Statement stmt = null;
				    ResultSet rset = null;
			 
				    try {
							rset = (stmt = connection.createStatement()).executeQuery(checkQuery);
					}
					finally {
							close(rset);
							close(stmt);
					}
				}

			}catch(Exception e){
				try{
					// The field must be cleared first, because create() opens through
					// DriverManager only while connection is still null. The stored session values
					// are replayed on the new connection. A second failure is logged and reported
					// as connection refused.
					connection = null;
					create(properties);
					setSession(properties.session_sys, properties.session_user, properties.session_name, properties.session_host,properties.session_ip );
				}catch(Exception e2){
					logger.error(e2);
					throw new Exception(Resources.getThreadResources().getString(ExceptionMessage.ERROR_CONNECTION_REFUSED, e2.getMessage()));
				}
			}
		}
	}
	
	public WFREFile getOriginalWfreFile() {
		return originalWfreFile;
	}
	
	public void setMaxPages(int maxPages){
		this.properties.maxPages = maxPages;
	}

	public int getMaxPages() {
		return properties.maxPages;
	}

	public boolean useCachedResultset4Metadata() {
		return properties.useCachedResultset4Metadata;
	}
	
	/**
	 * Obtém um {@link CachedResultSet} (ResultSet completamente em cache) pela instrução <code>query</code> com parâmetros <code>list</code>
	 * @param query Instrução String a ser enviada
	 * @param list List de parâmetros a ser inserida na ordem
	 * @return CachedResultSet Resultado obtido em cache
	 * @throws Exception Disparado caso ocorra algum erro
	 */
	public synchronized CachedResultSet getResultSet2(String query, List<Object> list) throws Exception {
		checkOpen();
		checkStartTransaction();
		CachedResultSet ret = new CachedResultSet(query, list, this, properties.fetchsize, properties.timeout, -1);
		
		ret.setMaxPages(properties.maxPages);
		ret.setOpenCursorOnNewPage(properties.openCursorOnNewPage);
		
		long time = System.currentTimeMillis();
		
		if(logSQL){
			System.out.printf(a.a(""), query);
		}
		
		ret.open();
		
		if(logSQL){
			System.out.printf(a.a(""), System.currentTimeMillis() - time);
		}
		return ret;
	}
	
	/**
	 * Fecha os ResultSets e os seus Statements
	 */
	public static void close(ResultSet... rsets){		
		// Closes each result set's Statement before the result set itself, so result sets from
		// getResultSet(String) or getStatement-based code release their statements. Errors are
		// swallowed, and a failure on one entry does not stop the others.
		if(rsets != null){
			for(ResultSet rset : rsets){
				if(rset != null)
					try{
						if(rset.getStatement() != null)
							close(rset.getStatement());
						rset.close();
					}catch (Exception e) {				
					}
			}
		}
	}
	
	
	public List<String> getExceptionForeignKey(){
		return properties.exceptForeignKey;
	}
	
	/**
	 * Removes this holder and returns the pooled connection only when no holder is left. Without a
	 * requester map, which is the non-pooled case, it calls endWork(), which does nothing unless
	 * the connection is pooled.
	 */
	public synchronized void endWork(Object pooledRef){
		if(poolRequesters != null){
			poolRequesters.remove(pooledRef);
			if(poolRequesters.isEmpty())
				endWork();
		}else
			endWork();
	}
	
	/**
	 * When this query is non-empty, execInsertStatement runs it after the insert instead of asking
	 * the driver for generated keys.
	 */
	public String getAutoinc() {
		return properties.autoinc;
	}
	
	
	/**
	 * 
	 * @return Lista de colunas PRIMARY KEY excetuadas
	 */
	public List<String> getExceptionPrimaryKey(){
		return properties.exceptPrimaryKey;
	}
	
	/**
	 * Seta a lista de comandos de inicialização do banco de dados
	 * @param initializeCommand Lista de Instruções SQL para inicialização
	 */
	public void setInitializeCommand(List<String> initializeCommand){
		properties.initializeCommand = initializeCommand;
	}
	
	/**
	 * Only records the holder and does not borrow a connection; that happens on the next
	 * beginWork() or checkOpen(). The same reference is stored once, so a single endWork(Object)
	 * releases it even after repeated registrations.
	 */
	public synchronized void beginWork(Object pooledRef){
		if(poolRequesters != null){
			poolRequesters.put(pooledRef, pooledRef);
		}
	}
	
	/**
	 * Obtém uma conexão a partir da Chave idKey
	 * @param idKey ID da Subconexão
	 * @return Connection representada
	 * @throws Exception Caso ocorra algum erro
	 */
	public Connection getConnection(String idKey) throws Exception {
		// The key is resolved from the root, so this works from any connection in the tree.
		return getSubconnection(idKey).getConnection();
	}
	
	public synchronized int getSelectMax(String table, String field) throws Exception {
		// Calls beginWork instead of checkOpen, but getResultSet(String) below runs checkOpen
		// anyway.
		beginWork();
		checkStartTransaction();
		ResultSet rs = null;
		int value = 1;
		try{
			// Returns the first column of the first row plus one, or 1 when there is no row.
			// getInt reads SQL NULL as 0, so a NULL result also gives 1, and a value of 41 gives
			// 42.
			if((rs = getResultSet(a.a("") + table + a.a("") + field)).next())
				value = rs.getInt(1) + 1;
		}finally{
			close(rs);
		}
		return value;
	}
	
	public void setOpenCursorOnNewPage(boolean open) {
		 properties.openCursorOnNewPage = open;
	}
	
	/**
	 * Lets callers skip the liveness probe. Any pending transaction request is still started.
	 */
	public synchronized Connection getConnection(boolean checkOpen) throws Exception{
		if(checkOpen)
			checkOpen();
		else
			beginWork();
		checkStartTransaction();
		return connection;
	}
	
	public DBConnectionProperties getProperties() {
		try {
			// Returns a clone, so changing the returned object does not affect this connection.
			// The clone shares list fields and poolProperties and has session_connection reset.
			// Cloning cannot fail here because the class implements Cloneable, so the null return
			// is not reached.
			return (DBConnectionProperties)this.properties.clone();
		}catch(CloneNotSupportedException e) {}
		return null;
	}
	
	public String getServer() {
		return server;
	}
	
	/**
	 * Cria uma cópia da atual DBConnection fornecida
	 * @param pooled Se é conexão com pool
	 * @param poolProperties Configurações do pool
	 * @param updateSession Se atualiza a Session
	 * @param user Novo nome de Usuário
	 * @param password Nova senha
	 * @param dbAuthentication Se usou autenticação DB
	 * @return Nova DBConnection
	 * @throws Exception
	 */
	public DBConnection getNewDBConnection(Boolean pooled, DBPool.DBPoolProperties poolProperties, Boolean updateSession, String user, String password, boolean dbAuthentication) throws Exception {
		// Builds a separate physical connection with a new ID. Null arguments keep this
		// connection's values, but user, password and dbAuthentication are always replaced.
		// Parent, subconnections and connection files are not carried over. The cloned
		// session_connection is -1, so the new connection sends its session again when
		// updateSession applies.
		DBConnectionProperties newProperties = (DBConnectionProperties)this.properties.clone();
		if(pooled != null) {
			newProperties.pooled = pooled;
		}
		if(poolProperties != null) {
			newProperties.poolProperties = poolProperties;
		}
		if(updateSession != null) {
			newProperties.updateSession = updateSession;
		}
		newProperties.user = user;
		newProperties.password = password;
		newProperties.dbAuthentication = dbAuthentication;
		return new DBConnection(newProperties);
	}
	
	public boolean isMicrosoftSQLServerDriver() {
		// Compares the class name of the live Connection object with a fixed name. It returns
		// false while no connection is open, for example before a pooled connection has been
		// borrowed.
		if(connection == null)return false;
		return a.a("").equals(connection.getClass().getCanonicalName());
	}
	
	public void setWfreFile(WFREFile connFile){
		this.wfreFile = connFile;
	}
	

	/**
	 * Closes subconnections recursively and empties the map, then detaches from the parent. In
	 * manual-commit mode it rolls back uncommitted work, swallowing rollback errors. A non-pooled
	 * connection is then closed, and a close error propagates; a pooled one goes back through
	 * endWork.
	 */
	public synchronized void closeConnection() throws Exception{
		if(subConnections != null) {
			Iterator<DBConnection> it = subConnections.values().iterator();
			while(it.hasNext()) {
				DBConnection dbConn = it.next();					
				dbConn.closeConnection();
			}		
			subConnections.clear();
		}
		this.parent = null;
		try{
			if(!properties.autocommit && connection != null){
				try{
					connection.rollback();
				}catch(Exception e){}
			}
			
		}catch(Exception e){
			
		}finally {
			if(!properties.pooled){
				if(connection != null) {
					connection.close();
					connection = null;
				}
			}else 
				endWork();
		}
	}
	
	public long getConnectionID() {
		return connectionID;
	}
	
	/**
	 * Obtém um {@link ResultSet} pela instrução <code>query</code>.
	 * <b>NÃO utilize os métodos de refresh com esse ResultSet</b><br><br>
	 * É recomendado usar getResultSet2()
	 * @param query Instrução String a ser enviada
	 * @return ResultSet Resultado obtido
	 * @throws Exception Disparado caso ocorra algum erro
	 */
	public synchronized ResultSet getResultSet( String query ) throws Exception{
		// Uses getStatement, which checks the connection again. The Statement stays open and is
		// owned by the returned result set, so release both with close(ResultSet). With trimstr
		// set, the result is wrapped in a TrimResultSet.
		checkOpen();
		checkStartTransaction();
		Statement stmt = getStatement() ;
		ResultSet wfrRset = null;
		ResultSet ret = null;
		
		long time = System.currentTimeMillis();
		
		if(logSQL){
			System.out.printf(a.a(""), query);
		}
		
		ret = stmt.executeQuery( query );
		
		if(logSQL){
			System.out.printf(a.a(""), System.currentTimeMillis() - time);
		}
		if(properties.trimstr){			
			wfrRset = new TrimResultSet( ret  );
		}else
			wfrRset = ret;						

		return wfrRset;
	}
	
	/**
	 * Obtém um {@link ResultSet} pela instrução <code>query</code>, limitado a <code>maxRows</code> registros.
	 * @param query Instrução String a ser enviada
	 * @param maxRows Número máximo de registros
	 * @return ResultSet Resultado obtido
	 * @throws Exception Disparado caso ocorra algum erro
	 */
	public synchronized ResultSet getResultSet( String query, int maxRows ) throws Exception{
		checkOpen();
		checkStartTransaction();
		Statement stmt = getStatement() ;
		// The limit applies to this statement only. Under JDBC, 0 means no limit.
		stmt.setMaxRows(maxRows);
		ResultSet wfrRset = null;
		ResultSet ret = null;
		
		long time = System.currentTimeMillis();
		
		if(logSQL){
			System.out.printf(a.a(""), query);
		}
		
		ret = stmt.executeQuery( query );
		
		if(logSQL){
			System.out.printf(a.a(""), System.currentTimeMillis() - time);
		}
		if(properties.trimstr){			
			wfrRset = new TrimResultSet( ret  );
		}else
			wfrRset = ret;						

		return wfrRset;
	}
	
	/**
	 * Seta a instrução de geração do ID
	 * @param idGen String de busca no banco de dados
	 */
	public void setGenerator(String idGen){
		// Null or blank input is ignored, so an existing generator query cannot be cleared through
		// this setter.
		if(idGen != null && idGen.trim().length() > 0)
			properties.generator = idGen.trim();
	}
	
	/**
	 * Seta as colunas PRIMARY KEY excetuadas
	 * @param exceptPrimaryKey Lista de colunas PRIMARY KEY excetuadas
	 */
	public void setExceptionPrimaryKey(List<String> exceptPrimaryKey){
		properties.exceptPrimaryKey = exceptPrimaryKey;
	}
	
	public void setKey(String key){
		this.key = key;
	}
	
	public boolean isPooled(){
		return properties.pooled;
	}
	
	public static DBConnection createConnection(WFREFile wfreFile) throws Exception {
		return createConnection(wfreFile, null, null, null);
	}

	/**
	 * Forward-only and read-only, with the configured fetch size unless it is -1. The caller must
	 * close it.
	 */
	public synchronized Statement getStatement() throws Exception {
		checkOpen();
		checkStartTransaction();
		Statement ret = connection.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
		if(properties.fetchsize != -1)
			ret.setFetchSize(properties.fetchsize);
		return ret;
	}

	/**
	 * Updates both the stored mode and the live connection. The stored mode is what beginWork
	 * applies to pooled connections borrowed later.
	 */
	public void setAutoCommit(boolean autocommit) throws Exception{
		properties.autocommit = autocommit;		
		if(connection != null){
			connection.setAutoCommit(autocommit);
		}
	}
	
	/**
	 * Seta o append a ser efetuado nos metadados
	 */
	public void setAppend4MetaData(String append){
		if(append != null && append.trim().length() > 0)
			properties.append4MeataData = append;
	}

	public void setModify4MetaData(String modify){
		if(modify != null && modify.trim().length() > 0)
			properties.modify4MeataData = modify;
	}

	public boolean getAutoCommit(){
		return properties.autocommit;
	}

	/**
	 * The cache file name is the MD5 of the query after newlines are removed, another pattern is
	 * stripped and the result is trimmed, so queries that differ only in that removed text share
	 * one file.
	 */
	public synchronized ResultSet getResultSet4Metadata(String query, boolean saveCache) throws Exception {
		File cacheFile = null;
		if(saveCache){
			String path = this.getMetadataCacheFolder() +  File.separatorChar + Functions.MD5AsString(query.replaceAll("\n", "").replaceAll(a.a(""), "").trim()) + a.a("");
			cacheFile = new File(path);	
		}
		// A cache hit returns an XMLResultSet read from the file without checking or touching the
		// database.
		if(saveCache && useMetadataCache && cacheFile.exists()) {
			return new XMLResultSet(cacheFile);
		}
		// On a miss the SQL is rewritten by WFRData.modifySQL before it runs. The cached or
		// uncached path is chosen by useCachedResultset4Metadata, and when saving is enabled the
		// result set is passed to saveResultSetForMetadata before it is returned.
		query = WFRData.modifySQL(query, this);		
		
		ResultSet ret = null;
		
		if(useCachedResultset4Metadata()){
			ret = getResultSet2(new PreparedSQL(query));
		}else{
			ret = getResultSet(new PreparedSQL(query));
		}
		if(saveCache && saveMetadataCache) saveResultSetForMetadata(ret, cacheFile);

		return ret;
	}
	
	public void setInsert4MeataData(String insert4MeataData){
		properties.insert4MeataData = insert4MeataData;
	}

	public DBConnection getParent() {
		return parent;
	}

	/**
	 * Resolution always happens at the root. A null, blank or main id returns the root even when
	 * called on a child. An unknown id throws a WFRException rather than returning null.
	 */
	public DBConnection getSubconnection(String id) throws Exception {
		if(this.parent != null){
			return this.parent.getSubconnection(id);
		}else{
			if(id != null && id.trim().length() != 0 && !id.trim().equalsIgnoreCase(MAIN_CONNECTION)){
				if(subConnections != null && subConnections.containsKey(id)) {
					return subConnections.get(id);
				}else{
					throw new WFRException(ExceptionMessage.ERROR_UNDEFINED_CONNECTION_KEY, id);
				}
			}else
				return DBConnection.this;
		}
	}

	public HashMap<String,DBConnection> getSubConnections() {
		if(subConnections == null){
			subConnections = new HashMap<String,DBConnection>();
		}
		return subConnections;
	}

	public synchronized Connection getConnection() throws Exception{
		return this.getConnection(false);
	}

	/**
	 * Returns the next ID by one of three strategies, and each result is an Integer. When the
	 * generator name equals one fixed value, the first column of a query on the table and column
	 * is read and incremented, and any error yields 1.
	 */
	public synchronized Object getGenID(String generatorName, String tableName, String genId) {		
		if(generatorName.equals(a.a(""))){
			ResultSet rs = null;
			try{
				checkOpen();
				checkStartTransaction();
				if((rs = getResultSet(a.a("") + tableName + a.a("") + genId)).next())
					return rs.getInt(1) + 1;
				else
					return 1;
			}catch(Exception e){
				return 1;
			}finally{
				close(rs);
			}
		}else{
			// The name is cleaned by removing a pattern before it is used as a counter key and as
			// a query substitution.
			generatorName = generatorName.replaceAll(a.a(""), "");
			try {
				checkOpen();
				checkStartTransaction();
				int value = 1;
				ResultSet rs = null;
				if(getGenerator().trim().length() == 0){
					// Without a generator query, a JVM-wide counter per name is used. The first
					// call seeds it from the database, then later calls add one in memory without
					// reading the table again. A database value of 7 stores and returns 8, and the
					// next call returns 9.
					synchronized(genValues){
						if(!genValues.containsKey(generatorName)){
							try{
								if((rs = getResultSet(a.a("") + tableName + a.a("") + genId)).next())
									value = rs.getInt(1) + 1;
							}finally{
								close(rs);
							}
						}else{
							value = ((genValues.get(generatorName)) + 1);
							genValues.remove(generatorName);
						}
						genValues.put(generatorName, value);
					}
				}else{
					// With a generator query, the cleaned name is substituted into it and the
					// first column of the first row is the ID. If no row is returned, the value
					// stays 1.
					String query = getGenerator();
					query = query.replaceAll(a.a(""), generatorName);
					if(isMicrosoftSQLServerDriver()){
						PreparedStatement st = null;
						try{
							st = connection.prepareStatement(query);
							st.execute();
							// On the driver matched by isMicrosoftSQLServerDriver, the ID is read
							// from the result after the first one, reached through getMoreResults.
							if (st.getMoreResults() && (rs = st.getResultSet()).next()) {
								value = rs.getInt(1);
							}
						}finally{
							close(rs);
							close(st);
						}
					}else{
						try{
							if((rs = getResultSet2(query)).next())
								value = rs.getInt(1);
						}finally{
							close(rs);
						}
					}
				}
				return value;
			} catch (Exception e) {
				logger.error("","", e);
			}
		}		
		return "";
	}

	public boolean existsSubconnection(String id) throws Exception {
		// Answered by the root. A null, blank or main id always counts as existing.
		if(this.parent != null){
			return this.parent.existsSubconnection(id);
		}else{
			if(id == null || id.trim().length() == 0 || id.trim().equalsIgnoreCase(MAIN_CONNECTION))
				return true;
			else{
				return (subConnections != null && subConnections.containsKey(id));
			}
		}
	}
	
	/**
	 * The argument must be a CachedResultSet, otherwise a ClassCastException is thrown. The same
	 * SQL and parameters run again with the current paging settings, and the old result set is
	 * closed only after the new one opens.
	 */
	public synchronized CachedResultSet refreshResultSet(ResultSet rset) throws Exception {
		checkOpen();
		checkStartTransaction();
		CachedResultSet ret = new CachedResultSet(((CachedResultSet)rset).getSQL(), ((CachedResultSet)rset).getParams(), this, properties.fetchsize, properties.timeout, -1);
		
		ret.setMaxPages(properties.maxPages);
		ret.setOpenCursorOnNewPage(properties.openCursorOnNewPage);
		ret.open();
		close(rset);
		return ret;
	}
	
	/**
	 * Runs startTransaction only when a request is pending.
	 */
	private void checkStartTransaction() throws Exception {
		if(this.canStartTransaction) {
			startTransaction();		
		}
	}

	public boolean isTempConnection() {
		return tempConnection;
	}

	public String getKey() {
		return key;
	}

	public String getAppend4MetaData() {
		return properties.append4MeataData;
	}

	public boolean getSupportTransaction() {
		return properties.supportTransaction;
	}
	
	/**
	 * Requires an open connection, because connection.hashCode() is read before anything else. The
	 * session is sent only when that hash differs from the recorded one, so repeated calls on the
	 * same physical connection do nothing, while a newly borrowed pooled connection triggers a
	 * resend.
	 */
	public void setSession(String system, String user, String projectID, String remoteHost, String remoteIP) throws Exception{
		if(properties.session_connection != connection.hashCode()){
			ResultSet rs = null;	
			try{
				// The user is upper-cased before being joined with the other values into one
				// statement. executeQuery commits after it runs, and the session ID is then read
				// from the first column of a second query.
				executeQuery(a.a("") + user.toUpperCase() + a.a("") + projectID + a.a("") + remoteHost + a.a("") + remoteIP + a.a("") + system + a.a(""));
				if((rs = getResultSet(a.a(""))).next()){
					this.sessionID = rs.getString(1);
				}
				
			     // The values are recorded only after the statements succeed, so beginWork and
			     // checkOpen can replay them. On error the failure is logged, nothing is recorded,
			     // and the next call tries again.
			     properties.session_connection = connection.hashCode();
				 properties.session_sys = system;
				 properties.session_user  = user;
				 properties.session_name = projectID;
				 properties.session_host = remoteHost;
				 properties.session_ip  = remoteIP;
			
			}catch(Exception e){
				logger.error(user,system, e);
			}finally{
				close(rs);
			}
		}		
	}
	
	/**
	 * Same as close(ResultSet...) but synchronized on this connection, so it cannot interleave
	 * with the other synchronized methods.
	 */
	public synchronized void syncClose(ResultSet... rsets) {		
		if(rsets != null) {
			for(ResultSet rset : rsets) {
				if(rset != null) {
					try {
						if(rset.getStatement() != null) {
							syncClose(rset.getStatement());
						}
						rset.close();
					}catch (Exception e) {}
				}
			}
		}
	}

	public void setExceptionForeignKey(List<String> exceptForeignKey){
		this.properties.exceptForeignKey = exceptForeignKey;
	}

	public void setSupportTransaction(boolean supportTransaction){
		properties.supportTransaction = supportTransaction;
	}

	/**
	 * Runs for construction and for every reconnect from checkOpen or reconnect. Each run assigns
	 * a new ID and GUID and resets the metadata cache folder to its default under the class
	 * folder.
	 */
	private void create(DBConnectionProperties properties) throws Exception{
		synchronized (metadataCache) {
			connectionID = ++lastConnectionID;
			connectionGUID = new RandomGUID().toString();	
		}
		
		this.metadataCacheFolder = Functions.classFolder() + File.separatorChar + a.a("");
		
		this.properties = properties;
		
		// Edition checks: the professional edition rejects the driver names listed here, and the
		// standard edition accepts only the names listed below. Both throw before any driver is
		// loaded.
		if(WFRSystem.isProfessionalType() ) {
			if(properties.drivername.equals("")
					|| properties.drivername.equals("")
					)
			throw new WFRException(ExceptionMessage.ERROR_DATABASE_NOT_SUPPORTED_BY_VERSION, properties.drivername, "");
		}
		
		if(WFRSystem.isStandardType()) {
			if(!properties.drivername.equals("")
					&& !properties.drivername.equals("")
					&& !properties.drivername.equals("")
					) 
			throw new WFRException(ExceptionMessage.ERROR_DATABASE_NOT_SUPPORTED_BY_VERSION, properties.drivername, "");
		}
				
		Class.forName(this.properties.className);		
        // DriverManager's login timeout is JVM-wide and is given in seconds, so this setting also
        // applies to connections opened by other code.
        DriverManager.setLoginTimeout(this.properties.loginTimeout);
		// A pooled connection gets its requester map and is opened lazily by beginWork.
		// openCursorOnNewPage is forced on for it.
		if(this.properties.pooled){
			this.poolRequesters = new HashMap<Object,Object>();
			this.properties.openCursorOnNewPage = true;
		}else{
			DataSource ds = null;
			// A configured DataSource name takes priority. DriverManager is used only when no
			// DataSource connection was obtained.
			if(properties.dataSource != null && properties.dataSource.length() > 0 &&  (ds = getDataSource(properties.dataSource)) != null){
					connection = ds.getConnection();
			}
			if(connection == null){			
				try {
					connection = DriverManager.getConnection(this.properties.url, this.properties.user, this.properties.password);
				}catch(Exception e) {
					// A configured failure message replaces the driver's exception. With database
					// authentication it is raised as WFRUserNotLogged.
					if(properties.connectionFailMessage != null && properties.connectionFailMessage.length() > 0) {
						if(properties.dbAuthentication) {
							throw new WFRUserNotLogged(new Exception(properties.connectionFailMessage));
						}else {
							throw new Exception(properties.connectionFailMessage);
						}
					}else {
						throw e;
					}
				}
				// A driver that refuses the auto-commit setting is only logged, so the connection
				// stays usable in its default mode.
				try{
					connection.setAutoCommit(this.properties.autocommit);
				}catch(Exception e){
					logger.error(e);
				}
			}
		}
		
		this.logSQL = Functions.stringToBoolean(WFRConfig.config().get(a.a(""), a.a("")));
		
		// Metadata is reused from the shared cache when possible. Otherwise a class whose name is
		// built from the driver name is instantiated, falling back to DBGenericMetadata.
		// setConnection is followed by releaseConnection, so the cached shared instance does not
		// stay tied to this connection.
		if(this.metadata == null) {			
			String key = this.getDriverName() + a.a("") + this.properties.url + a.a("") + this.properties.user;
			this.metadata  = metadataCache.get(key);
			if(this.metadata == null) {
				try {
					this.metadata = (DBMetadata)Class.forName(a.a("") + this.getDriverName() +  a.a("")).newInstance();
				}catch(Exception e) {
					this.metadata = new DBGenericMetadata();
				}
				this.metadata.setConnection(this);
				this.metadata.releaseConnection();
				synchronized (metadataCache) {
					metadataCache.put(key, metadata);	
				}
			}			
		}
		initialize();
	}
	
	/**
	 * Does nothing and returns false in auto-commit mode. Otherwise it runs the configured commit
	 * clause if there is one, or JDBC commit. Failures are logged and reported as false instead of
	 * thrown, except that creating the Statement for the clause can still throw.
	 */
	public synchronized boolean commit() throws SQLException{
		if(!this.properties.autocommit){
			if(this.properties.commitClausule.length() <= 0){
				try{
					connection.commit();
					return true;
				}catch(Exception e){
					logger.error(e);
				}
			}else{
				Statement stmt = connection.createStatement() ;	      
				try{
			    	stmt.execute(this.properties.commitClausule);
			    	return true;
				}catch(Exception e){
					logger.error(e) ;
				}finally{
					close(stmt);
				}
			}
		}
		return false;
	}


	/**
	 * An existing entry with the same id is closed first, with errors ignored, and replaced. The
	 * new child gets the key, the parent link, a metadata folder under this one named by the MD5
	 * of the id, and this connection's cache flags.
	 */
	public DBConnection createSubconnection(String id, DBConnection subconnection) throws Exception{
		if(subConnections == null){
			subConnections = new HashMap<String,DBConnection>();
		}
		if(subConnections.containsKey(id)){
			try{
				subConnections.get(id).closeConnection();			
			} catch (Exception e) { }
		}
		subconnection.setKey(id);
		subconnection.setParent(DBConnection.this);
		subconnection.setMetadataCacheFolder(metadataCacheFolder + File.separatorChar + Functions.MD5AsString(id));
		subconnection.setUseMetadataCache(useMetadataCache);
		subconnection.setSaveMetadataCache(saveMetadataCache);
		subConnections.put(id, subconnection);
		return subconnection;
	}

	public DBConnection createSubconnection(String id, WFREFile wfreFile) throws Exception{
		if(subConnections == null){
			subConnections = new HashMap<String,DBConnection>();
		}
		if(subConnections.containsKey(id)){
			try{
				subConnections.get(id).closeConnection();			
			} catch (Exception e) { }
		}
		// The subconnection inherits the pooled and updateSession settings. It gets the result of
		// cloning the pool properties, with an id made from the parent pool id followed by the
		// file name, so a parent pool id "P" and a file named "erp" give "Perp".
		DBPool.DBPoolProperties poolProperties = (DBPool.DBPoolProperties)properties.poolProperties.clone();
		poolProperties.id = properties.poolProperties.id + wfreFile.getName();
		DBConnection subconnection = createConnection(wfreFile, Boolean.valueOf(properties.pooled), poolProperties, Boolean.valueOf(properties.updateSession));
		subconnection.setKey(id);
		subconnection.setParent(DBConnection.this);
		subconnection.setMetadataCacheFolder(metadataCacheFolder + File.separatorChar + Functions.MD5AsString(id));
		subconnection.setUseMetadataCache(useMetadataCache);
		subconnection.setSaveMetadataCache(saveMetadataCache);
		subConnections.put(id, subconnection);
		return subconnection;
	}

	/**
	 * Pooled connections only. Subconnections give theirs back first, then this connection is
	 * closed and cleared so the next beginWork borrows a fresh one. Close errors are ignored.
	 */
	private synchronized void endWork(){
		if(properties.pooled && connection != null){
			if(subConnections != null){
				Iterator<DBConnection> it = subConnections.values().iterator();
				while(it.hasNext()) {
					DBConnection dbConn = it.next();					
					dbConn.endWork();
				}				
			}
			
			if(connection != null){
				try{
					connection.close();
				}catch(Exception ex){
				}
				
				connection = null;
			}
		}
	}

	/**
	 * When controlSubConnectionsTransactions is set, subconnections commit first, and the result
	 * is the AND of every outcome. A pending lazy start is cancelled. If a transaction was
	 * started, the whole connection is committed even on the savepoint path, then the auto-commit
	 * mode saved at start is restored.
	 */
	public synchronized boolean commitTransaction() throws Exception {
		boolean success = true;
		if(properties.controlSubConnectionsTransactions && subConnections != null){
			Iterator<DBConnection> it = subConnections.values().iterator();
			while(it.hasNext()){
				DBConnection dbc = it.next();
				success &= dbc.commitTransaction();
			}
		}
		canStartTransaction = false;
		if(transactionStarted) {
			if(sp != null){
				logger.info("","",a.a("") + spname);
			}else{
				logger.info("","",a.a(""));
			}
			
			success &= this.commit();
			sp = null; spname = null;
			
			setAutoCommit(autocommit);
			transactionStarted = false;
		}
		return success;
	}	

	public synchronized ResultSet execQueryStatement(PreparedStatement pstmt)
			throws Exception {
		checkOpen();
		checkStartTransaction();
		try {
			// On the driver matched by isMicrosoftSQLServerDriver, the first result is skipped and
			// the next one is returned, which can be null if there is none. On failure the
			// statement is closed before the exception is rethrown.
			if(isMicrosoftSQLServerDriver()) {
				pstmt.execute();
				pstmt.getMoreResults();
				return pstmt.getResultSet();
			} else {
				return pstmt.executeQuery();
			}
		}catch(Exception e){
			close(pstmt);
			throw e;
		}
	}

	public String getMetadataCacheFolder() {
		return metadataCacheFolder;
	}

	/**
	 * Subconnections roll back first when controlSubConnectionsTransactions is set, and a pending
	 * lazy start is cancelled. With a rollback clause configured, the clause runs only if a
	 * transaction was started.
	 */
	public synchronized boolean rollbackTransaction() throws Exception {
		boolean success = true;
		if(properties.controlSubConnectionsTransactions && subConnections != null){
			Iterator<DBConnection> it = subConnections.values().iterator();
			while(it.hasNext()){
				DBConnection dbc = it.next();
				success &= dbc.rollbackTransaction();
			}
		}
		canStartTransaction = false;
		if(properties.rollbackTransactionClausule.length() > 0){
			if(transactionStarted) {
				Statement stmt = connection.createStatement();
				try{
					logger.info("","",a.a("") + properties.rollbackTransactionClausule);
					stmt.execute(properties.rollbackTransactionClausule);
				}catch(Exception e){
					success = false;
					logger.error(e);
				}finally{
					close(stmt);
				}
			}
		}else{
			// Without a clause, a savepoint transaction rolls back to its savepoint. Otherwise the
			// whole connection is rolled back, even when no transaction was started. Failures make
			// the result false but are not thrown.
			if(sp != null){
				logger.info("","",a.a("") + spname);
				try{
					getConnection(false).rollback(sp);					
				}catch(Exception e){
					success = false;
					logger.error(e);
				}
				sp = null; spname = null;
			}else{
				logger.info("","",a.a(""));
				try{
					getConnection(false).rollback();				
				}catch(Exception e){
					success = false;
					logger.error(e);
				}
			}	
		}	
		// Auto-commit is restored only when a transaction had been started, because only then does
		// the saved mode hold a real value.
		if(transactionStarted)
			setAutoCommit(autocommit);
		transactionStarted = false;
		return success;
	}


	public void setTempConnection(boolean tempConnection) {
		this.tempConnection = tempConnection;
	}

	public void setSaveMetadataCache(boolean saveMetadataCache) {
		this.saveMetadataCache = saveMetadataCache;
	}

	public void setUseMetadataCache(boolean useMetadataCache) {
		this.useMetadataCache = useMetadataCache;
	}
	
	public String getSchemaCommand(){
		return properties.schemaCommand;
	}

	/**
	 * The caller owns the returned statement and must close it. The fetch size is applied unless
	 * it is -1.
	 */
	public synchronized PreparedStatement getPreparedStatement(String sql) throws Exception{
		checkOpen();
		checkStartTransaction();
		PreparedStatement ret = connection.prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
		if(properties.fetchsize != -1)
			ret.setFetchSize(properties.fetchsize);
		return ret;
	}

	public void setSchemaCommand(String schemaCommand){
		properties.schemaCommand = schemaCommand;
	}	
	
	public boolean hasGeneratorSupport(){
		return getGenerator().length() > 0;
	}
	
	public boolean hasStartedTransaction(){
		// True only for savepoint-based transactions. A transaction started through a start clause
		// leaves sp null, so this returns false for it.
		return this.sp != null;
	}
	
	/**
	 * The same flow as getResultSet(String, List), with SQL and values taken from the PreparedSQL.
	 * The statement stays open for the caller unless execution fails.
	 */
	public synchronized ResultSet getResultSet(PreparedSQL psql) throws Exception {
		checkOpen();
		checkStartTransaction();
		PreparedStatement pstmt = null;
		ResultSet ret = null;
		try {
			pstmt = connection.prepareStatement(psql.getSQL(), ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
			if(properties.fetchsize != -1) {
				pstmt.setFetchSize(properties.fetchsize);
			}
			Functions.setParams(pstmt, psql.getValues());
			long time = System.currentTimeMillis();
			
			if(logSQL){
				System.out.printf(a.a(""), psql.getSQL());
			}

			ret = pstmt.executeQuery();
			
			if(logSQL){
				System.out.printf(a.a(""), System.currentTimeMillis() - time);
			}
			return ret;
		}catch(Exception e) {
			close(pstmt);
			throw e;
		}
	}

	public synchronized void syncClose(Statement... stmts) {
		if(stmts != null) {
			for(Statement stmt : stmts) {
				if(stmt != null)
					try {
						stmt.close();
					}catch (Exception e) {	}
			}
		}
	}

	public String getModify4MetaData() {
		return properties.modify4MeataData;
	}
	
	public WFREFile getWfreFile(){
		return wfreFile;
	}

	/**
	 * Creates the cache folder, writes a charset header and the XStream XML of the result set into
	 * memory, and only then writes the file. If serialization fails, no cache file is created or
	 * overwritten.
	 */
	public synchronized void saveResultSetForMetadata(ResultSet ret, File cacheFile) throws Exception {
			File file = new File(getMetadataCacheFolder());
			file.mkdirs();
			XStream xs = new XStream();
			xs.alias(a.a(""), XMLResultSetMetaData.class);
			xs.alias(a.a(""), HashMap.class);
			
			ByteArrayOutputStream bytes = null;
			Writer fos = null;
			try{				
				bytes = new ByteArrayOutputStream();
				fos = new OutputStreamWriter(bytes, Settings.CHARSET);
				fos.write(a.a("") + Settings.CHARSET + a.a(""));
				xs.toXML(new XMLResultSet(ret), fos);	
				Functions.saveBytesToFile(bytes.toByteArray(), cacheFile);
			}finally{
				if(fos != null)
					fos.close();
				if(bytes != null)
					bytes.close();
			}		
	}
	
	/**
	 * getMetaData is called first so a missing metadata class makes the answer false. The check
	 * itself is delegated to DBMetadata.hasData.
	 */
	public boolean hasData(ResultSet rset){
		try{
			getMetaData();
			return DBMetadata.hasData(rset);
		}catch(Exception e){
			return false;
		}
	}
	

	/**
	 * Only marks a pending request, cascading to subconnections when
	 * controlSubConnectionsTransactions is set. The transaction actually starts on the next
	 * statement method, so a request with no statements after it opens nothing.
	 */
	public synchronized void startTransactionIfNecessary() throws Exception {
		if(properties.controlSubConnectionsTransactions && subConnections != null){
			Iterator<DBConnection> it = subConnections.values().iterator();
			while(it.hasNext()){
				DBConnection dbc = it.next();
				dbc.startTransactionIfNecessary();
			}
		}
		canStartTransaction = true;
	}
	
	/**
	 * Obtém o {@link DBMetadata} para a atual conexão
	 * @return Metadados da conexão
	 * @throws Exception
	 */
	public DBMetadata getMetaData() throws Exception {
		// Unlike create(), this lazy load neither falls back to DBGenericMetadata nor stores the
		// result in metadataCache, so a missing class throws.
		if(this.metadata == null) {
			this.metadata = (DBMetadata)Class.forName(a.a("") + this.getDriverName() +  a.a("")).newInstance();
			this.metadata.setConnection(this);
		}
		return this.metadata;
	}

	public void setTimeOut(int timeOut) {
		properties.timeout = timeOut;
	}

	/**
	 * Executa uma query no banco de dados atual
	 * @param query Instrução a ser executada
	 * @throws Exception
	 */
	public void executeQuery(String query ) throws Exception{
		// Commits after the statement runs; use executeQuery(query, false) inside a transaction
		// that must stay open.
		executeQuery(query, true);
	}

	public void setAutoinc(String autoInc) {
		properties.autoinc = autoInc;
	}

	public boolean isOpenCursorOnNewPage() {
		return  properties.openCursorOnNewPage;
	}
	
	public void setSubconnection(String id, Object subConnection) throws Exception {
		// The connection must be open and the argument must be a DBConnection, otherwise
		// ERROR_UNDEFINED_CONNECTION is thrown. The change is applied at the root and only to an
		// existing key; the main connection cannot be replaced. The old entry is not closed, and
		// the new one's key and parent are not set here.
		if(connection != null && subConnection instanceof DBConnection){
			DBConnection connection = (DBConnection)subConnection;
			if(this.parent != null){
				this.parent.setSubconnection(id, connection);
			}else{
				if(id == null || id.trim().length() == 0 || id.trim().equalsIgnoreCase(MAIN_CONNECTION))
					throw new WFRException(ExceptionMessage.ERROR_IMMUTABLE_MAIN_CONNECTION);
				else{
					if(subConnections != null && subConnections.containsKey(id)) {
						this.subConnections.put(id, connection);
					}else{
						throw new WFRException(ExceptionMessage.ERROR_UNDEFINED_CONNECTION_KEY, id);
					}
				}
			}
		}else{
			throw new WFRException(ExceptionMessage.ERROR_UNDEFINED_CONNECTION);
		}
	}

	public void setAccessUser(WFRAccessUser accessUser) {
		this.accessUser = accessUser;
	}
	
	public String getGenerator(){
		return properties.generator;
	}
	
	
	/**
	 * Borrows a pooled connection first and cascades to subconnections when
	 * controlSubConnectionsTransactions is set. If transactions are unsupported it returns false
	 * and leaves any pending request set.
	 */
	public synchronized boolean startTransaction() throws Exception {
		beginWork();
		if(properties.controlSubConnectionsTransactions && subConnections != null){
			Iterator<DBConnection> it = subConnections.values().iterator();
			while(it.hasNext()){
				DBConnection dbc = it.next();
				dbc.startTransaction();
			}
		}
		if(!properties.supportTransaction) return false;
		canStartTransaction = false;
		// Clause path: the current auto-commit mode is saved, auto-commit is disabled, and the
		// clause is executed unless it equals one fixed value. If the clause fails, the error is
		// logged, false is returned, and auto-commit stays off without a transaction being marked
		// as started.
		if(properties.startTransactionClausule.length() > 0) {
			if(!transactionStarted){			
				Statement stmt = connection.createStatement();
				try{
					logger.info("","",a.a(""));
					autocommit = getConnection().getAutoCommit();					
					this.setAutoCommit(false);
					try{						
						if(!properties.startTransactionClausule.equals(a.a(""))){
							stmt.execute(properties.startTransactionClausule);
						}
						transactionStarted = true;
						return true;
					}catch(Exception e){
						logger.error(e);
					}			
				}finally{
					close(stmt);
				}			
			}
		}else {		
			// Savepoint path: runs only when no savepoint exists, so a nested call returns false.
			// The name is "S" followed by a random number from 0 to 9999, for example "S37".
			if(sp == null){
				autocommit = getConnection().getAutoCommit();
				this.setAutoCommit(false);				
				sp = getConnection().setSavepoint('S' + String.valueOf(Math.round(Math.random() * 9999)));
				spname = sp.getSavepointName();
				transactionStarted = true;
				logger.info("","",a.a("") + spname);
				return true;
			}
		}
		
		return false;
	}

	/**
	 * Cria uma cópia da conexão atual utilizando as configurações do Pool
	 * @param pooled Se deseja ativar o pool para a conexão
	 * @param poolProperties Configurações do Pool para esta conexão
	 * @param updateSession Se deseja atualizar a Sessão
	 * @return Conexão criada
	 * @throws Exception
	 */
	public DBConnection getNewDBConnection(Boolean pooled, DBPool.DBPoolProperties poolProperties, Boolean updateSession) throws Exception {
		// Keeps this connection's user and password.
		return getNewDBConnection(pooled, poolProperties, updateSession, properties.user, properties.password);
	}

	private void setOriginalWfreFile(WFREFile wfreFile) {
		this.originalWfreFile = wfreFile;
	}

	/**
	 * The caller keeps the statement after a success. It is closed here only when execution
	 * throws.
	 */
	public synchronized void execStatement(PreparedStatement pstmt)throws Exception {
		checkOpen();
		checkStartTransaction();
		try {
			pstmt.execute();
		}catch(Exception e){
			close(pstmt);
			throw e;
		}
	}

	public void setServer(String server) {
		this.server = server;
	}

	/**
	 * When set, startTransaction, startTransactionIfNecessary, commitTransaction and
	 * rollbackTransaction also act on every subconnection.
	 */
	public void controlSubConnectionsTransactions(boolean flag) {
		properties.controlSubConnectionsTransactions = flag;		
	}

	/**
	 * 
	 * @return Driver utilizado pela DBConnection
	 */
	public String getDriverName() {
		return properties.drivername;
	}

	public synchronized CachedResultSet getResultSet2(String query) throws Exception {
		checkOpen();
		checkStartTransaction();
		// Unlimited variant: -1 is passed where getResultSet2(String, int) passes maxRows.
		CachedResultSet ret = new CachedResultSet(query, this, properties.fetchsize, properties.timeout, -1);
		
		ret.setMaxPages(properties.maxPages);
		ret.setOpenCursorOnNewPage(properties.openCursorOnNewPage);
		
		long time = System.currentTimeMillis();
		
		if(logSQL){
			System.out.printf(a.a(""), query);
		}
		
		ret.open();
		
		if(logSQL){
			System.out.printf(a.a(""), System.currentTimeMillis() - time);
		}
		return ret;
	}

	public synchronized CachedResultSet getResultSet2(String query, int maxRows) throws Exception {
		checkOpen();
		checkStartTransaction();
		CachedResultSet ret = new CachedResultSet(query, this, properties.fetchsize, properties.timeout, maxRows);
		
		ret.setMaxPages(properties.maxPages);
		ret.setOpenCursorOnNewPage(properties.openCursorOnNewPage);
		
		long time = System.currentTimeMillis();
		
		if(logSQL){
			System.out.printf(a.a(""), query);
		}
		
		ret.open();
		
		if(logSQL){
			System.out.printf(a.a(""), System.currentTimeMillis() - time);
		}
		return ret;
	}

	
	/**
	 * 
	 * @param resultSet
	 * @return Se um RS possui dados
	 */
	public static boolean resultSetHasData(ResultSet resultSet){
		// The branch is chosen from the result set's toString text. For matching types, a
		// WFRResultSet is judged by its row number, and any other result set by whether column 1
		// can be read. All other result sets use getRow, which JDBC returns as 0 when there is no
		// current row. Any exception means false.
		String s = resultSet.toString();
		try{
			if(s.contains(a.a("")) || s.contains(a.a("")) || s.contains(a.a(""))){
				if(resultSet instanceof WFRResultSet){
					return resultSet.getRow() != 0;
				}else{
					resultSet.getObject(1);
					return true;
				}
			}else{			
				return resultSet.getRow() != 0;
			}
		}catch(Exception e){
			return false;
		}
	}

	public String getSessionID() {
		return sessionID;
	}
	
	/**
	 * Same as getSubconnection(key).
	 */
	public DBConnection getDBConnection(String key) throws Exception {
		return getSubconnection(key);
	}

	/**
	 * Cria uma DBConnection a partir dos parâmetros fornecidos
	 * @param databaseType Tipo de Banco de Dados
	 * @param host Host do banco de dados
	 * @param database Database a ser aberto
	 * @param configParam Parâmetro Extra
	 * @param user Usuário de conexão
	 * @param password Senha de conexão
	 * @return Nova conexão
	 * @throws Exception
	 */
	public static DBConnection createConnection(String databaseType, String host, String database, String configParam, String user, String password) throws Exception {
		DBConnectionProperties properties = new DBConnectionProperties();
		properties.fullHostname = host;
		String url = "";		
		// The URL template and every other setting are read from the configuration group named by
		// databaseType.
		Config dbConfig = WFRConfig.database();
		url = dbConfig.get(databaseType, a.a(""));
		String dbParam = dbConfig.get(databaseType, a.a(""));
		// The database and host values go into the template only when the configuration names a
		// placeholder for them. The extra parameter is always substituted.
		if(dbParam.length() > 0){
			url = Functions.replaceParam(url, dbConfig.get(databaseType, a.a("")), database);
		}
		String hostParam = dbConfig.get(databaseType, a.a(""));
		if(hostParam.length() > 0){
			url = Functions.replaceParam(url, dbConfig.get(databaseType, a.a("")), host);
		}
		url = Functions.replaceParam(url, a.a(""), configParam);
		// Each match of the pattern is replaced by its first capture group, keeping the inner text
		// of marked sections. appendReplacement reads $ and backslash in that text as special. A
		// second pattern then removes whatever marker text is left.
		if(url.indexOf(a.a("")) != -1) {
			Pattern p = Pattern.compile(a.a(""), Pattern.CASE_INSENSITIVE);
			Matcher matcher = p.matcher(url);
			StringBuffer sb = new StringBuffer();
			while(matcher.find()) {
				 String subPart = matcher.group(1);
				 matcher.appendReplacement(sb, subPart);
			}
			matcher.appendTail(sb);
			url = sb.toString();
		}
		if(url.indexOf(a.a("")) != -1) {
			Pattern p = Pattern.compile(a.a(""));
			Matcher matcher = p.matcher(url);
        	url = matcher.replaceAll("");
        }
		properties.hostname = host;
		properties.database = database;
		properties.drivername = databaseType;
		properties.className = dbConfig.get(databaseType, a.a(""));
		properties.url = url;
		properties.user = user;
		properties.password = password;
		properties.autocommit = dbConfig.getBoolean(databaseType, a.a(""));
		properties.commitClausule = dbConfig.get(databaseType, a.a("")).trim();			
		properties.startTransactionClausule = dbConfig.get(databaseType, a.a("")).trim();			
		properties.rollbackTransactionClausule = dbConfig.get(databaseType, a.a("")).trim();
		properties.trimstr = dbConfig.getBoolean(databaseType, a.a(""));
		properties.fetchsize = dbConfig.getInt(databaseType, a.a(""));
		properties.caseSensitive = dbConfig.getBoolean(databaseType, a.a(""));
		properties.forceLowerCase = dbConfig.getBoolean(databaseType, a.a(""));
		properties.generator = dbConfig.get(databaseType, a.a(""));
		
		properties.append4MeataData = dbConfig.get(databaseType, a.a(""));
		properties.modify4MeataData = dbConfig.get(databaseType, a.a(""));
		properties.insert4MeataData = dbConfig.get(databaseType, a.a(""));
		properties.addCondition4MeataData = dbConfig.get(databaseType, a.a(""));
		properties.removeOrderBy4MeataData = Functions.stringToBoolean(dbConfig.get(databaseType, a.a("")));
		properties.useCachedResultset4Metadata = Functions.stringToBoolean(dbConfig.get(databaseType, a.a("")));					
		
		properties.connectionFailMessage = dbConfig.get(databaseType, a.a(""));
		
		properties.timeout = dbConfig.getInt(databaseType, a.a(""));
		
		properties.exceptForeignKey =  dbConfig.getList(databaseType, a.a(""));
		properties.exceptPrimaryKey =  dbConfig.getList(databaseType, a.a(""));
		properties.autoinc = dbConfig.get(databaseType, a.a(""));
		properties.initializeCommand =  dbConfig.getList(databaseType, a.a(""));

		properties.insertBeforeParameter = dbConfig.get(databaseType, a.a(""));
		properties.appendAfterParameter = dbConfig.get(databaseType, a.a(""));
		
		// Transaction support is overridden only when configured. Declaring it unsupported also
		// forces auto-commit.
		if(dbConfig.get(databaseType, a.a("")).trim().length() > 0){
			properties.supportTransaction = dbConfig.getBoolean(databaseType, a.a(""));
			if(!properties.supportTransaction){
				properties.autocommit = true;
			}
		}
		// The constructor already runs initialize(). The explicit call below runs the
		// initialization commands a second time after the server name is set.
		DBConnection connection = new DBConnection(properties);
		String server = host;
		if(host != null && server.indexOf("") != -1){
			server = server.substring(0,server.indexOf(""));
		}
		connection.setServer(server);
		connection.initialize();
		return connection;
	}	

	/**
	 * Cria uma DBConnection a partir de um arquivo de conexão
	 * @param wfreFile Arquivo de conexão
	 * @param pooled Se é conexão com pool
	 * @param poolProperties Configurações do pool
	 * @param updateSession Se atualiza a sessão
	 * @return Nova conexão
	 * @throws Exception
	 */
	public static DBConnection createConnection(WFREFile wfreFile, Boolean pooled, DBPool.DBPoolProperties poolProperties, Boolean updateSession) throws Exception {
		// The file first goes through convert, which may change its database type. The unconverted
		// original is kept, and saveSubConnections writes it back.
		WFREFile originalFile = wfreFile;
		wfreFile = convert(wfreFile);
		DBConnectionProperties properties = new DBConnectionProperties();
		String databaseType = wfreFile.getDBType();
		Config dbConfig = WFRConfig.database();
		String url = dbConfig.get(databaseType, a.a(""));
		String host = wfreFile.getParameter(dbConfig.get(databaseType, a.a("")));
		properties.fullHostname = host;
		// For one database type, a host containing a marker is cut at that marker and cleaned. The
		// template's host placeholder is then replaced, falling back to the default captured in
		// group 2 of the first match when the host is blank.
		if(databaseType.equals("") && host.indexOf(a.a("")) != -1) {
			host = host.substring(0, host.indexOf(a.a("")));
			host = host.replaceAll(a.a(""), a.a(""));
			Pattern p = Pattern.compile(a.a("") + dbConfig.get(databaseType, a.a("")) + a.a(""), Pattern.CASE_INSENSITIVE);
			Matcher matcher = p.matcher(url);
			String defaultValue = null;
			if(matcher.find()) {
				defaultValue = matcher.group(2);
			}
			if(host == null || host.trim().length() == 0) {
				if(defaultValue != null) {
					host = defaultValue;
				}else {
					host = "";
				}
			}
			url = matcher.replaceAll(host);
		}
		// Every parameter of the file is substituted into the URL through its own placeholder
		// pattern. A blank value falls back to group 2 of the first match, or to an empty value
		// when there is none. replaceAll reads the value as replacement text, where $ and
		// backslash are special.
		Object[] keys = wfreFile.getKeys();
		for(int i = 0; i < keys.length; i++) {
			String param = (String)keys[i];
			String value = wfreFile.getParameter(param);
			value = value.replaceAll(a.a(""), a.a(""));
			Pattern p = Pattern.compile(a.a("") + param + a.a(""), Pattern.CASE_INSENSITIVE);
			Matcher matcher = p.matcher(url);
			String defaultValue = null;
			if(matcher.find()) {
				defaultValue = matcher.group(2);
			}
			if(value == null || value.trim().length() == 0) {
				if(defaultValue != null) {
					value = defaultValue;
				}else {
					value = "";
				}
			}
			url = matcher.replaceAll(value);
		}
		if(url.indexOf(a.a("")) != -1) {
			Pattern p = Pattern.compile(a.a(""), Pattern.CASE_INSENSITIVE);
			Matcher matcher = p.matcher(url);
			StringBuffer sb = new StringBuffer();
			while(matcher.find()) {
				 String subPart = matcher.group(1);
				 matcher.appendReplacement(sb, subPart);
			}
			matcher.appendTail(sb);
			url = sb.toString();
		}
		if(url.indexOf(a.a("")) != -1) {
			Pattern p = Pattern.compile(a.a(""));
			Matcher matcher = p.matcher(url);
        	url = matcher.replaceAll("");
        }
		properties.hostname = host;
		properties.database = wfreFile.getParameter(dbConfig.get(databaseType, a.a("")));
		properties.port = wfreFile.getParameter(dbConfig.get(databaseType, a.a("")));
		properties.drivername = databaseType;
		properties.className = dbConfig.get(databaseType, a.a(""));
		properties.url = url;
		// The DataSource name comes directly from the file. create() tries it before
		// DriverManager, whatever URL was built here.
		properties.dataSource = wfreFile.getParameter(a.a(""));
		properties.user = wfreFile.getParameter(dbConfig.get(databaseType, a.a("")));
		properties.password = wfreFile.getParameter(dbConfig.get(databaseType, a.a("")));
		properties.autocommit = dbConfig.getBoolean(databaseType, a.a(""));
		properties.commitClausule = dbConfig.get(databaseType, a.a("")).trim();			
		properties.startTransactionClausule = dbConfig.get(databaseType, a.a("")).trim();			
		properties.rollbackTransactionClausule = dbConfig.get(databaseType, a.a("")).trim();
		properties.caseSensitive = dbConfig.getBoolean(databaseType, a.a(""));
		properties.forceLowerCase = dbConfig.getBoolean(databaseType, a.a(""));
		properties.trimstr = dbConfig.getBoolean(databaseType, a.a(""));
		properties.fetchsize = dbConfig.getInt(databaseType, a.a(""));
		properties.generator = dbConfig.get(databaseType, a.a(""));
		
		properties.append4MeataData = dbConfig.get(databaseType, a.a(""));
		properties.modify4MeataData = dbConfig.get(databaseType, a.a(""));
		properties.insert4MeataData = dbConfig.get(databaseType, a.a(""));
		properties.addCondition4MeataData = dbConfig.get(databaseType, a.a(""));
		properties.removeOrderBy4MeataData = Functions.stringToBoolean(dbConfig.get(databaseType, a.a("")));
		properties.useCachedResultset4Metadata = Functions.stringToBoolean(dbConfig.get(databaseType, a.a("")));					
		
		properties.connectionFailMessage = dbConfig.get(databaseType, a.a(""));
		
		properties.timeout = dbConfig.getInt(databaseType, a.a(""));
		
		properties.exceptForeignKey =  dbConfig.getList(databaseType, a.a(""));
		properties.exceptPrimaryKey =  dbConfig.getList(databaseType, a.a(""));
		properties.autoinc = dbConfig.get(databaseType, a.a(""));
		properties.initializeCommand =  dbConfig.getList(databaseType, a.a(""));

		properties.insertBeforeParameter = dbConfig.get(databaseType, a.a(""));
		properties.appendAfterParameter = dbConfig.get(databaseType, a.a(""));
		
		if(dbConfig.get(databaseType, a.a("")).trim().length() > 0){
			properties.supportTransaction = dbConfig.getBoolean(databaseType, a.a(""));
			if(!properties.supportTransaction){
				properties.autocommit = true;
			}
		}
		// Non-null overrides from the caller, such as createSubconnection, take priority over the
		// file's defaults.
		if(pooled != null) {
			properties.pooled = pooled;
		}
		if(poolProperties != null) {
			properties.poolProperties = poolProperties;
		}
		if(updateSession != null) {
			properties.updateSession = updateSession;
		}
		DBConnection connection = new DBConnection(properties);
		connection.setWfreFile(wfreFile);
		connection.setOriginalWfreFile(originalFile);
		String schemaCommand = dbConfig.get(databaseType, a.a(""));
		String schemaParam = dbConfig.get(databaseType, a.a(""));
		// A schema command is kept only when both the command and its parameter name are
		// configured and the file gives a non-blank value. Otherwise a debug message is logged and
		// no schema command is set.
		if(schemaCommand.trim().length() > 0) {
			if(schemaParam.trim().length() > 0) {
				String schema = wfreFile.getParameter(schemaParam);
				if(schema != null && schema.trim().length() != 0) {
					schemaCommand = Functions.replaceParam(schemaCommand, a.a(""), wfreFile.getParameter(schemaParam));
					connection.setSchemaCommand(schemaCommand);
				}else {
					logger.debug("", "", a.a("") + schemaParam + a.a(""));
				}
			}else {
				logger.debug("", "", a.a(""));
			}
		}
		String server = host;
		if(host != null && server.indexOf("") != -1){
			server = server.substring(0,server.indexOf(""));
		}
		connection.setServer(server);
		connection.initialize();
		return connection;
	}

	/**
	 * Plain mutable settings shared by create(), the factories and the query methods. Copies are
	 * made only through clone(), which is shallow.
	 */
	public static class DBConnectionProperties implements Cloneable, Serializable {
		private static final long serialVersionUID = -191559481547978787L;
		public boolean dbAuthentication;
		public String port = "";
		public String database = "";
		public String className = "";
		public String user = "";
		public String password = "";
		public String hostname = "";
		public String url = "";
		public String drivername = "";
		public String dataSource = "";
		/**
		 * -1 means the fetch size is never set on statements, so the driver default is used.
		 */
		public int fetchsize = 100;
		public boolean autocommit;
		/**
		 * Passed to DriverManager.setLoginTimeout, which takes seconds.
		 */
		public int loginTimeout = 20;
		public boolean forceLowerCase;
		public boolean caseSensitive;
		public String generator = "";
		/**
		 * Hash code of the physical connection the session was last sent on; -1 means none, so
		 * setSession sends it.
		 */
		public int session_connection = -1;
		public String commitClausule = "";
		public String startTransactionClausule = "";
		public String rollbackTransactionClausule = "";
		/**
		 * When false, startTransaction returns false and works in auto-commit mode.
		 */
		public boolean supportTransaction = true;
		public DBPool.DBPoolProperties poolProperties = new DBPool.DBPoolProperties();
		public boolean openCursorOnNewPage;
		public boolean trimstr;
		public int maxPages;
		/**
		 * Collections.emptyList is immutable, so code must replace these lists through the setters
		 * instead of adding to them.
		 */
		public List<String> exceptForeignKey = Collections.emptyList();
		public List<String> exceptPrimaryKey = Collections.emptyList();
		public String autoinc =  "";
		/**
		 * A mutable list that clones share, so adding to it through one connection changes its
		 * copies too.
		 */
		public List<String> initializeCommand = new ArrayList<String>();
		public String append4MeataData = "";
		public String modify4MeataData = "";
		public String insert4MeataData = "";
		public String addCondition4MeataData = "";
		public String schemaCommand = "";
		public boolean removeOrderBy4MeataData;
		public boolean useCachedResultset4Metadata;
		public boolean updateSession;
		public String connectionFailMessage = "";
		public boolean pooled;
		public String session_sys = "";
		public String session_user = "";
		public String session_name = "";
		public String session_host = "";
		public String session_ip = "";
		public int timeout;
		public String fullHostname = "";
		public boolean controlSubConnectionsTransactions;
		public String insertBeforeParameter = "";
		public String appendAfterParameter = "";
		
		@Override
		protected Object clone() throws CloneNotSupportedException {
			// Resets session_connection so a copy sends its session again, and shares
			// poolProperties with the original. Lists and other references are shared as well.
			DBConnectionProperties props = (DBConnectionProperties)super.clone();
			props.session_connection = -1;
			props.poolProperties = this.poolProperties;
			return props;
		}
	}

	/**
	 * Fecha um ou mais Objetos Statement, PreparedStatement, ResultSet ou DBConnection. 
	 * @param obj Objetos a serem fechados
	 */
	public static void closeObject(Object... obj){
		// ResultSets are tested before Statements, and anything that is neither these nor a
		// DBConnection is ignored. Exceptions are swallowed per object, so one failure does not
		// stop the others.
		if(obj != null){
			for(Object o : obj){
				try{
					 if(o instanceof ResultSet )
						close((ResultSet)o);
					 else if( o instanceof Statement)
						close((Statement)o);
					 else if(o instanceof DBConnection){
						 ((DBConnection)o).closeConnection();
					 }
				}catch(Exception e){}
			}
		}
	}


}
