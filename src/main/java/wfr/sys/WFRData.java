package wfr.sys;

import java.io.File;
import java.io.PrintWriter;
import java.io.Serializable;
import java.sql.CallableStatement;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import unnamed.a;

import wfr.com.WFRAccessPermission;
import wfr.com.WFRAccessUser;
import wfr.com.WFRComponent;
import wfr.com.WFREFile;
import wfr.com.WFRForm;
import wfr.com.WFRMetaData;
import wfr.com.WFRSystem;
import wfr.database.CachedResultSet;
import wfr.database.DBConnection;
import wfr.database.DBMetadata;
import wfr.database.WFRResultSet;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRException;
import wfr.rules.Variant;
import wfr.sys.HTMLInterface.ComponentProperty;
import wfr.sys.HTMLInterface.HTMLInterface;
import wfr.util.ArrayListCI;
import wfr.util.Functions;
import wfr.util.Logger;

/**
 * 
 * This class is a data access class. Its main goal is to
 * provide a simple interface between forms and the table
 * data.
 *   
 * The class manages forms data and keeps it locally in maps
 * to reuse data while the session is active, it executes
 * the actions on forms and their components like:
 * include, update, delete and manages binary data stored in the tables.
 */
public class WFRData implements Serializable, ResultSetModes {

	private static Logger logger = Logger.getLogger(WFRData.class);

	public final static int SEARCH_TYPE_EQUAL_CASE_INSENSITIVE = 1;

	public final static int SEARCH_TYPE_LIKE_FULL = 2;

	public final static int SEARCH_TYPE_LIKE_POS = 3;

	public final static int SEARCH_TYPE_LIKE_PRE = 4;

	public final static int SEARCH_TYPE_EQUAL_CASE_SENSITIVE = 5;

	public final static int SEARCH_TYPE_GREATER = 6;

	public final static int SEARCH_TYPE_LOWER = 7;

	public final static int SEARCH_TYPE_GREATER_OR_EQUAL = 8;

	public final static int SEARCH_TYPE_LOWER_OR_EQUAL = 9;

	public final static int SEARCH_TYPE_EQUAL_DATE = 10;

	public final static int SEARCH_TYPE_GREATER_DATE = 11;

	public final static int SEARCH_TYPE_LOWER_DATE = 12;

	public final static int SEARCH_TYPE_GREATER_OR_EQUAL_DATE = 13;

	public final static int SEARCH_TYPE_LOWER_OR_EQUAL_DATE = 14;

	public final static int SEARCH_TYPE_EQUAL_NUMERIC = 15;

	public final static int SEARCH_TYPE_EQUAL_OLD_NUMERIC = 16;

	public final static int SEARCH_TYPE_EQUAL_NUMERIC_NEW = 17;

	public final static int SEARCH_TYPE_GREATER_NUMERIC_NEW = 18;

	public final static int SEARCH_TYPE_LOWER_NUMERIC_NEW = 19;

	public final static int SEARCH_TYPE_GREATER_THAN_NUMERIC_NEW = 20;

	public final static int SEARCH_TYPE_LOWER_THAN_NUMERIC_NEW = 21;

	private final static String CANCELPOST = "";

	private static final long serialVersionUID = 2071112251852839067L;

	private static final Pattern TABLE_NAME_PATTERN = Pattern.compile(a.a(""), Pattern.DOTALL);

	private DBConnection db;

	private WFRSystem sys;

	private WFREFile file;

	private HashMap<String, Object> cache;

	private WFRAccessUser user;

	private BinaryData originalData = new BinaryData(), newData = new BinaryData();

	private boolean isClosing = false;

	private HTMLInterface htmlInterface;

	private Map<ResultSet, ResultSetProperties> rowResultSets = new HashMap<ResultSet, ResultSetProperties>();

	/**
	 * Form result sets, keyed by the form code.
	 */
	private Map<String, ResultSetProperties> formResultSets = new TreeMap<String, ResultSetProperties>();

	/**
	 * Component result sets, keyed by the component code.
	 */
	private Map<String, ResultSetProperties> objectResultSets = new TreeMap<String, ResultSetProperties>();

	private String dataConnection = "";

	// Adds a condition to a query.
	public static String addCondition(String condition, String sql) {
		if (sql.indexOf(a.a("")) >= 0) {
			sql = sql.replaceAll(a.a(""), a.a("") + condition + a.a(""));
			sql = sql.replaceAll(a.a(""), a.a("") + condition + a.a(""));
			sql = sql.replaceAll(a.a(""), a.a(""));
		} else {
			Pattern p = Pattern.compile(a.a(""));
			Matcher m = p.matcher(sql.toUpperCase());
			String orderBy = "";
			if (m.find()) {
				orderBy = sql.substring(m.start());
				sql = sql.substring(0, m.start());
			}
			if (orderBy.length() == 0)
				orderBy = a.a("");
			sql = sql + a.a("") + a.a("") + condition + a.a("") + a.a("") + orderBy;
		}
		return sql;
	}

	/**
	 * Get the all selected fields from a SQL
	 */
	public static List<String> getAllFields(String query, DBConnection db, boolean isUpper) throws Exception {
		List<String> columnsNames = new ArrayListCI<String>();
		query = a.a("") + query;

		ResultSetMetaData rsmd = null;
		ResultSet rs = null;
		try {
			rs = db.getResultSet4Metadata(query);
			rsmd = rs.getMetaData();
			int numberOfColumns = rsmd.getColumnCount();
			for (int i = 1; i <= numberOfColumns; i++) {
				if (isUpper) {
					columnsNames.add(rsmd.getColumnName(i).toUpperCase());
				} else {
					columnsNames.add(rsmd.getColumnName(i));
				}
			}
		} finally {
			DBConnection.close(rs);
		}

		return columnsNames;
	}

	/**
	 * Executes a trigger procedure passing the form fields as parameters.
	 * When canUpdate is set, the returned columns update the form data.
	 * 
	 * @param form
	 * @param formData
	 * @param procName
	 * @param canUpdate
	 * @return false when the procedure cancels the posting.
	 * @throws Exception
	 */
	public boolean execTriggerBefore(WFRForm form, WFRFormData formData, String procName, boolean canUpdate) throws Exception {
		CallableStatement cstmt = null;
		boolean ok = true;
		try {
			DBConnection db = form.getConnection(connection());
			boolean readOnly = procName.endsWith("");
			StringBuffer label = new StringBuffer();
			if (db.getMetaData().procedureExists(procName)) {
				List<String> param = db.getMetaData().procedureINFields(procName);
				String params = "";
				for (int i = 0; i < param.size(); i++) {
					if (params.length() > 0)
						params += a.a("");
					params += a.a("");
				}
				cstmt = db.getConnection().prepareCall(a.a("") + procName + a.a("") + params + a.a(""));

				label.append(a.a("") + procName + a.a("") + params + a.a(""));
				for (int i = 0; i < param.size(); i++) {
					String field = param.get(i);
					Object value = formData.getValue(field);
					Functions.setParam(cstmt, i + 1, value);

					if (value != null) {
						label.append(a.a("") + field + a.a("") + (i + 1) + a.a("") + value.toString() + "\n");
					} else {
						label.append(a.a("") + field + a.a("") + (i + 1) + a.a(""));
					}
				}
				logger.info("", sys.getCode(), a.a("") + procName, label.toString());

				if (canUpdate) {
					label = new StringBuffer();
					ResultSet rs = null;
					try {
						rs = db.execQueryStatement(cstmt);
						
						boolean acceptFields = true;
						if (rs != null && rs.next()) {
							for (int ii = 1; ii <= rs.getMetaData().getColumnCount(); ii++) {
								String col = rs.getMetaData().getColumnName(ii);
								if (col.equalsIgnoreCase(a.a("")))
									acceptFields = false;
								if (col.equalsIgnoreCase(""))
									ok = false;

								if (acceptFields) {
									if (!formData.contains(col)) {
										List<WFRComponent> compn = form.getComponentsByField2(col);
										if (compn.size() > 0) {
											WFRComponent cmpn = compn.get(0);
											formData.add(col, rs.getObject(col), cmpn, false);
										}
									} else {
										// Updates the field with the trigger output
										formData.changeValue(col, rs.getObject(col), readOnly);
									}
									if (formData.contains(col))
										if (rs.getObject(col) != null) {
											label.append(a.a("") + col + a.a("") + rs.getObject(col).toString() + "\n");
										} else {
											label.append(a.a("") + col + a.a(""));
										}
									else {
										throw new WFRException(ExceptionMessage.ERROR_PROCEDURE_OUT_FIELD_DOESNT_EXIST, col, procName, form.getDescription(), form.getCode());
									}
								}
							}
						}
					} finally {
						DBConnection.close(rs);
					}
					if (label.length() > 0)
						logger.info("", sys.getCode(), a.a(""), label.toString());
				} else {
					db.execStatement(cstmt);
				}
			}
		} catch (Exception e) {
			throw e;
		} finally {
			DBConnection.close(cstmt);
		}
		return ok;
	}

	/**
	 * Instantiate a WFRData engine.
	 */
	public WFRData(WFRSystem sys) throws Exception {
		this.sys = sys;
		db = sys.getNewDBConnection();
		cache = new HashMap<String, Object>();
		db.createSubconnections(sys);
	}

	public ResultSet search(ResultSet resultSet, Object query, Criteria filter, String junction, boolean ignoreCase, Criteria criteriaOrFilter, int isRow, DBConnection db, HttpServletRequest request)
			throws Exception {
		if (query instanceof String) {
			if (resultSet != null) {
				query = new PreparedSQL(parseSystemParams(query.toString()), this, resultSet, request);
			} else {
				query = new PreparedSQL(parseSystemParams(query.toString()), this, request);
			}
		}

		String sql = parseSystemParams(query.toString());
		String where = "";

		List<Object> param;
		if (query instanceof PreparedSQL) {
			param = new ArrayList<Object>(((PreparedSQL) query).getValues());
		} else {
			param = new ArrayList<Object>();
		}

		// Builds the conditions of both filters
		if (filter != null && filter.size() > 0) {
			Iterator iter = filter.getKeys();
			while (iter.hasNext()) {
				String field = (String) iter.next();
				where = doOperator(resultSet, where, field, filter.getItem(field), junction, ignoreCase, param, db, request);
			}
		}
		if (criteriaOrFilter != null && criteriaOrFilter.size() > 0) {
			Iterator iter = criteriaOrFilter.getKeys();
			while (iter.hasNext()) {
				String field = (String) iter.next();
				where = doOperator(resultSet, where, field, criteriaOrFilter.getItem(field), "AND", ignoreCase, param, db, request);
			}
		}
		if (where.length() > 1) {
			where += a.a("");
			if ((sql.indexOf(a.a(""))) >= 0) {
				sql = sql.replaceAll(a.a(""), a.a("") + where + a.a(""));
				sql = sql.replaceAll(a.a(""), a.a("") + where + a.a(""));
				sql = sql.replaceAll(a.a(""), a.a(""));
			} else {
				Pattern p = Pattern.compile(a.a(""));
				Matcher m = p.matcher(sql.toUpperCase());
				String orderBy = "";
				if (m.find()) {
					orderBy = sql.substring(m.start());
					sql = sql.substring(0, m.start());
				}
				if (orderBy.length() == 0)
					orderBy = a.a("");
				sql = sql + a.a("") + a.a("") + where + a.a("") + a.a("") + orderBy;
			}
		}
		if (filter != null && filter.isEmptyData()) {
			sql = addSQLCondition(sql, a.a(""));
		}

		ResultSet rs = null;
		try {
			if (isRow == 0) {
				if ("".equalsIgnoreCase(db.getProperties().drivername)) {
					sql += a.a("") + Math.random() + a.a("");
				}
				rs = db.getResultSet2(sql, param);
				rs.next();
			} else {
				rs = db.getResultSet(sql, param);
			}
		} catch (Exception e) {
			StringBuffer strParams = new StringBuffer();
			strParams.append(sql);
			for (int i = 0; i < param.size(); i++) {
				if (param.get(i) != null) {
					strParams.append(i + a.a("") + param.get(i).toString());
				} else {
					strParams.append(i + a.a(""));
				}
			}
			logger.info("", sys.getCode(), a.a(""), strParams.toString());
			logger.info("", sys.getCode(), a.a(""), e);
			throw e;
		}

		return rs;
	}

	/**
	 * Include a form or component fields.
	 * 
	 * @param form
	 *            which contains those components or fields.
	 * @param resultSet
	 *            which contains those components or fields.
	 * @param request
	 *            which contains all (HTML) requested components or fields.
	 * @param debug
	 *            the writer.
	 * @param developmentMode
	 * 
	 * @return WFRFormData object with updated fields.
	 * @throws Exception
	 *             when a mandatory field is empty or invalid.
	 */
	public WFRFormData doInclude(WFRForm form, WFRResultSet resultSet, HttpServletRequest request, PrintWriter debug, boolean developmentMode) throws Exception {
		return doInclude(form, resultSet, request, debug, developmentMode, false);
	}

	/**
	 * Writes the pending binary data of a component directly to the table.
	 * 
	 * @param cp
	 *            the component holding the binary fields.
	 * @param rs
	 *            the current record.
	 * @throws Exception
	 */
	public void doUpdateStream(WFRComponent cp, ResultSet rs) throws Exception {

		String[] fields = cp.getFields();
		for (int i = 0; i < fields.length; i++) {
			String fld = fields[i];
			String fldCodImpDigital = cp.getProperty(ComponentProperty.CAMPO_COD_IMP_DIGITAL).trim();
			String key = fld + a.a("") + cp.getForm().getCode();
			if (getNewData().existsBytes(key)) {
				Object dataToWrite = getNewData().getObject(key);
				List<Object> param = new ArrayList<Object>();
				String sqlDigital = a.a("");
				param.add(dataToWrite);
				if (fldCodImpDigital.length() > 0) {
					sqlDigital += a.a("") + fldCodImpDigital + a.a("");
					param.add(rs.getObject(fldCodImpDigital));
				}
				String sql = a.a("") + cp.getForm().getTable() + a.a("") + fld + a.a("") + sqlDigital + a.a("");
				try {
					List<WFRMetaData> keys = cp.getForm().getPrimaryKeys();

					for (int ii = 0; ii < keys.size(); ii++) {
						if (ii != 0)
							sql += a.a("");
						sql += keys.get(ii) + a.a("");
						param.add(rs.getObject(keys.get(ii).toString()));
					}
				} catch (SQLException e) {
					logger.error("", sys.getCode(), e);
					sendError(ExceptionMessage.ERROR_PRIMARY_KEY_UNDEFINED_IN_FORM_SELECT, e);
				}
				logger.info("", sys.getCode(), sql);

				PreparedStatement ps = null;
				try {
					ps = connection(cp.getForm().getProperty(ComponentProperty.FONTEDEDADOS)).getConnection().prepareStatement(sql);
					Functions.setParams(ps, param);
					connection(cp.getForm().getProperty(ComponentProperty.FONTEDEDADOS)).execStatement(ps);
				} finally {
					DBConnection.close(ps);
				}

				getNewData().updateResultSet(key, rs, fld);
			}
			getOriginalData().rollBack(key);
			getNewData().removeBytes(key);
		}
	}

	/**
	 * @return the newData
	 */
	public BinaryData getNewData() {
		return newData;
	}

	/**
	 * @param name
	 * @return
	 * @throws Exception
	 */
	public ResultSet getFormResultSet(String name) throws Exception {
		return getFormResultSet(name, null);
	}

	public void rollBackImages(WFRForm form, ResultSet rs, boolean clear) throws Exception {
		for (int i = 0; i < form.getMainImages().size(); i++) {
			WFRComponent compn = (WFRComponent) form.getMainImages().get(i);
			String[] fields = compn.getFields();
			for (int ii = 0; ii < fields.length; ii++) {
				String fld = fields[ii];
				String key = fld + a.a("") + form.getCode();

				if (getOriginalData().existsBytes(key)) {
					getOriginalData().updateResultSet(key, rs, fld);
					getOriginalData().removeBytes(key);

					getNewData().rollBack(key, clear);
				}
			}
		}
	}

	/**
	 * Refreshes the data from a passed form.
	 * 
	 * @param name
	 *            the form's name.
	 * @throws Exception
	 */
	public ResultSet refreshData(String name, WFRResultSet resultSet) throws Exception {
		ResultSet refreshed = resultSet.getConnection().refreshResultSet(resultSet);
		setFormResultSet(name, refreshed);
		refreshed.next();
		return refreshed;
	}

	/**
	 * Returns a WFRFormData object which contains all data from a HTML Form
	 * 
	 * @param currentCompn
	 *            components to be conveyed
	 * @param isAllFieldsIncluded
	 * 
	 * @param request
	 *            holds the users browser requests
	 * @param resultSet
	 *            the data
	 * @param isForString
	 * @param writer
	 * @param postBlobs
	 * @return the data object.
	 * @throws Exception
	 */
	private WFRFormData checkFields(List<WFRComponent> currentCompn, boolean isAllFieldsIncluded, HttpServletRequest request, WFRForm form, WFRResultSet resultSet, boolean isForString, boolean postBlobs,
			PrintWriter writer) throws Exception {
		WFRFormData formData = new WFRFormData(resultSet, request, form, this, writer);

		boolean isCleanField = (request.getParameter(a.a("")) != null && request.getParameter(a.a("")).equals(""));

		// Check current components
		for (int i = 0; i < currentCompn.size(); i++) {
			WFRComponent cp = (WFRComponent) currentCompn.get(i);
			// Check each form field
			String[] fields = cp.getFields();
			for (int ii = 0; ii < fields.length; ii++) {
				String fld = fields[ii];
				// If we have not added this field in the form data
				if (!formData.contains(fld)) {
					// If field is not an Image ready to be posted
					if (cp.getType() != 'I') {
						// Autoincrement values are kept as they are
						if (!(resultSet.getObject(fld) instanceof Criteria.AutoincValue)) {
							// Skips components the user may not change
							if (cp.onlyRootManager() && !user.isRootManager())
								continue;
							if (cp.onlyManager() && !user.isManagerOf(sys.getRealCode()))
								continue;

							String value = "";
							try {
								// Get from user the data
								value = Functions.fromISOtoBASE(request.getParameter(a.a("") + cp.getCode())).trim();
								if (cp.isMultipleField()) {
									value = (String) Functions.extractCompositeValue(value).get(fld);
								}
								if (a.a("").equalsIgnoreCase(value)) {
									value = "";
								}
							} catch (Exception e) {
								// A missing parameter leaves the value empty
							}

							if (isCleanField && value.length() == 0) {
								value = a.a("");
							}

							// A required field must not be empty
							if (isForString && cp.isRequired() && value.length() == 0) {
								sendError(ExceptionMessage.ERROR_REQUIRED_FIELD, null, fld);
							}

							if (!value.equals(a.a(""))) {

								if (cp.isCrypt()) {
									if (fld.equalsIgnoreCase(a.a("")))
										value = resultSet.getString(a.a("")) + value;
									value = Functions.MD5AsString(value);
								}

								Object objValue = null;
								if (value.equals(a.a(""))) {
									objValue = resultSet.getObject(fld);
								} else {

									objValue = cp.getDataField(fld).getDataType().getUpdateObjectValue(value, true);

								}

								// Empty values are added only when all fields are included
								if (isAllFieldsIncluded) {
									formData.add(fld, objValue, cp, postBlobs);
								} else if (value.length() > 0) {
									formData.add(fld, objValue, cp, postBlobs);
								}
							}
						} else {
							// Keeps the autoincrement value
							formData.add(fld, resultSet.getObject(fld), cp, postBlobs);
						}
					} else {
						String fldCodImpDigital = cp.getProperty(ComponentProperty.CAMPO_COD_IMP_DIGITAL).trim();
						String key = fld + a.a("") + cp.getForm().getCode();
						if (getNewData().existsBytes(key)) {
							Object dataToWrite = getNewData().getObject(key);

							// Adds the new binary data of the image
							Data data = new Data(dataToWrite, cp.getDataField(fld).getDataType().getSQLType());
							formData.add(fld, data, cp, postBlobs);

							if (fldCodImpDigital.length() > 0) {
								formData.add(fldCodImpDigital, resultSet.getObject(fldCodImpDigital), cp, postBlobs);
							}
						}
					}
				}
			}
		}

		return formData;
	}

	/**
	 * Returns the data type from a passed table's field
	 * 
	 * @param rs
	 *            the ResultSet
	 * @param fldName
	 *            The field we want the data type
	 * @return The data type
	 * @throws Exception
	 */
	public static String getDataType(ResultSet rs, String fldName) throws Exception {
		return rs.getMetaData().getColumnTypeName(rs.findColumn(fldName));
	}

	/**
	 * Set a ResultSet to a form. - It's used by the inner methods.
	 * 
	 * @param name
	 *            the form's name.
	 * @param resultSet
	 *            ResultSet plugged into the form.
	 * @throws Exception
	 */
	public void setFormResultSet(String name, ResultSet resultSet) throws Exception {
		createFormResultSetProperties(name, resultSet);
	}

	/**
	 * Just checks whether the ResultSet is filled or not.
	 * 
	 * @param resultSet
	 * @return true when it contains data or insert mode and false otherwise.
	 */
	public boolean hasData(ResultSet resultSet) {
		if (isInInsert(resultSet))
			return true;
		return connection().hasData(resultSet);
	}

	/**
	 * Throws an exception when the check is enabled and the permission is
	 * missing.
	 * 
	 * @param mode
	 *            whether the permission is checked.
	 * @param state
	 *            true or false
	 * @throws Exception
	 */
	public void checkActionPermission(boolean mode, boolean state) throws WFRException {
		if (mode && !state)
			throw new WFRException(ExceptionMessage.ERROR_DENIED_ACTION_PERMISSION);
	}

	private ResultSetProperties createResultSetProperties(Map<String, ResultSetProperties> maps, String mapKey, ResultSet resultSet) {
		if (maps.containsKey(mapKey)) {
			ResultSetProperties gfp = maps.get(mapKey);
			if (gfp.getResultSet() == resultSet)
				return gfp;

			gfp.close();
			rowResultSets.remove(gfp.getResultSet());
		}

		ResultSetProperties gfp = new ResultSetProperties(db, resultSet);
		maps.put(mapKey, gfp);
		rowResultSets.put(resultSet, gfp);
		return gfp;
	}

	/**
	 * Modifies the query command
	 * 
	 * @param sql
	 *            substring with the SQL query
	 * @return modified SQL for metadata
	 */
	private static String modifySQL(String sql, String modify, String append, String insert) {
		sql = sql.trim();
		List<String> listBylines = Functions.clearStringToList(sql, "\n");
		int totSelect = 6;
		if (modify.length() > 0) {
			for (int i = 0; i < listBylines.size(); i++) {
				String line = listBylines.get(i);
				line = line.toUpperCase().trim();
				if (line.startsWith("") && !line.endsWith(a.a("")) && (line.indexOf(a.a("")) == -1)) {
					totSelect = line.length();
					break;
				}
			}

			int first = sql.toUpperCase().indexOf("");
			sql = sql.substring(first + totSelect);
			sql = a.a("") + modify + sql;
		}

		sql = insert + a.a("") + sql + a.a("") + append;

		return sql.trim();
	}

	/**
	 * Return a WFRFormData object which contains all data from the current
	 * record, taking the fields that belong to a form component.
	 * 
	 * @param form
	 *            the form
	 * @param rs
	 *            the data
	 * @param request
	 *            holds the users browser requests
	 * @param debug
	 *            the writer
	 * @return the data object.
	 * @throws Exception
	 */
	private WFRFormData checkRsFields(WFRForm form, WFRResultSet rs, HttpServletRequest request, PrintWriter debug) throws Exception {
		WFRFormData formData = new WFRFormData(rs, request, form, this, debug);

		for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
			List<WFRComponent> compn = form.getComponentsByField2(rs.getMetaData().getColumnName(i));
			if (compn.size() > 0) {
				WFRComponent cmpn = (WFRComponent) compn.get(0);
				Object value = rs.getObject(rs.getMetaData().getColumnName(i));
				formData.add(rs.getMetaData().getColumnName(i), value, cmpn);
			}
		}

		return formData;
	}

	public void rollBackImages(WFRForm form, ResultSet rs) throws Exception {
		rollBackImages(form, rs, true);
	}

	/**
	 * Search and update ResultSet content in the db
	 * 
	 * @param resultSet
	 *            the master data
	 * @param query
	 *            is the SQL instruction
	 * @param filter
	 *            are search parameters
	 */
	public ResultSet doMasterDetail(ResultSet resultSet, Object query, Criteria filter, boolean ignoreCase, DBConnection db) throws Exception {
		return search(resultSet, query, filter, "AND", ignoreCase, null, 0, db);
	}

	/**
	 * Sets a new WFRAccessUser instance to this WFRData instance.
	 * 
	 * @param user
	 *            the new user.
	 */
	public void setUser(WFRAccessUser user) {
		this.user = user;
		connection().setAccessUser(user);
	}

	/**
	 * Return the user's form permission.
	 * 
	 * @param form
	 *            the wanted permission form.
	 * @return the permission.
	 * @throws Exception
	 */
	private WFRAccessPermission getFormPermission(WFRForm form) throws Exception {
		return sys.getAccess().getFormPermission(getUser(), form.getCodeStr());
	}

	/**
	 * Parse system parameters and open the query
	 * 
	 * @param sql
	 *            is the sql.
	 * @param resultSet
	 *            the data where the parameter values are looked.
	 * @return the data
	 * @throws Exception
	 */
	public ResultSet parseParamsRs(String sql, ResultSet resultSet, HttpServletRequest request) throws Exception {
		return connection().getResultSet(new PreparedSQL(parseSystemParams(sql), this, resultSet, request));
	}

	public void endWork(HttpServletRequest request) {
		db.endWork(request);
	}

	public void close() {
		try {
			close((HttpSession) null);
		} catch (Exception e) {
		}
	}

	public ResultSet search(ResultSet resultSet, Object query, Criteria filter, String junction, boolean ignoreCase, Criteria criteriaOrFilter, int isRow, DBConnection db) throws Exception {
		return search(resultSet, query, filter, junction, ignoreCase, criteriaOrFilter, isRow, db, null);
	}

	public Criteria parseFilter(ResultSet resultSet, String command, HttpServletRequest request) throws Exception {
		return parseFilter(resultSet, command, request, true);
	}

	/**
	 * Executes a stored procedure with a single string parameter.
	 * 
	 * @param procName
	 *            the procedure name.
	 * @param param
	 *            the parameter value.
	 * @throws Exception
	 */
	public void exeStoredProcedure(String procName, String param) throws Exception {
		CallableStatement st = db.getConnection().prepareCall(a.a("") + procName + a.a(""));
		st.setString(1, param);
		connection().execStatement(st);
		st.close();
	}

	public ResultSetProperties getObjectResultSetProperties(String componentKey) {
		return objectResultSets.get(componentKey);
	}

	public ResultSet getObjectResultSet(String componentKey) throws Exception {
		if (objectResultSets.containsKey(componentKey)) {
			return objectResultSets.get(componentKey).getResultSet();
		}
		return null;
	}

	/**
	 * Appends the condition of one criteria item to the WHERE clause and adds
	 * its values to the parameter list.
	 * 
	 * @return the WHERE clause with the new condition.
	 * @throws Exception
	 *             when a date or number value is invalid.
	 */
	private String doOperator(ResultSet resultSet, String where, String field, Criteria.CriteriaItem item, String junction, boolean fromResultSet, List<Object> param, DBConnection db,
			HttpServletRequest request) throws Exception {
		String fieldName = field.replaceAll(a.a(""), "");
		Object itemValue = item.value;
		String operator = "";
		String upperStart = "";
		String upperEnd = "";
		String prefix = "";
		String suffix = "";
		boolean toUpper = false;
		boolean isDate = false;
		boolean isNumber = false;
		boolean removeAccents = false;
		boolean isLike = false;
		boolean caseSensitive = db.getMetaData().isCaseSensitive();
		PreparedSQL preparedField = new PreparedSQL(fieldName, this, resultSet, request);

		switch (item.type) {
		case SEARCH_TYPE_EQUAL_CASE_INSENSITIVE:
			operator = "";
			upperStart = caseSensitive ? a.a("") + db.getMetaData().getUpperFunctionStart() : "";
			upperEnd = caseSensitive ? a.a("") + db.getMetaData().getUpperFunctionEnd() : "";
			prefix = "";
			suffix = "";
			toUpper = caseSensitive;
			removeAccents = db.getMetaData().isRemoveNonAsciiCharsOnTextSearch();
			break;
		case SEARCH_TYPE_LIKE_FULL:
			operator = a.a("");
			upperStart = caseSensitive ? a.a("") + db.getMetaData().getUpperFunctionStart() : "";
			upperEnd = caseSensitive ? a.a("") + db.getMetaData().getUpperFunctionEnd() : "";
			prefix = a.a("");
			suffix = a.a("");
			toUpper = caseSensitive;
			removeAccents = db.getMetaData().isRemoveNonAsciiCharsOnTextSearch();
			isLike = true;
			break;
		case SEARCH_TYPE_LIKE_POS:
			operator = a.a("");
			upperStart = caseSensitive ? a.a("") + db.getMetaData().getUpperFunctionStart() : "";
			upperEnd = caseSensitive ? a.a("") + db.getMetaData().getUpperFunctionEnd() : "";
			prefix = "";
			suffix = a.a("");
			toUpper = caseSensitive;
			removeAccents = db.getMetaData().isRemoveNonAsciiCharsOnTextSearch();
			isLike = true;
			break;
		case SEARCH_TYPE_LIKE_PRE:
			operator = a.a("");
			upperStart = caseSensitive ? a.a("") + db.getMetaData().getUpperFunctionStart() : "";
			upperEnd = caseSensitive ? a.a("") + db.getMetaData().getUpperFunctionEnd() : "";
			prefix = a.a("");
			suffix = "";
			toUpper = caseSensitive;
			removeAccents = db.getMetaData().isRemoveNonAsciiCharsOnTextSearch();
			isLike = true;
			break;
		case SEARCH_TYPE_EQUAL_CASE_SENSITIVE:
			operator = a.a("");
			upperStart = "";
			upperEnd = "";
			prefix = "";
			suffix = "";
			toUpper = false;
			break;
		case SEARCH_TYPE_GREATER:
			operator = a.a("");
			upperStart = "";
			upperEnd = "";
			prefix = "";
			suffix = "";
			toUpper = false;
			break;
		case SEARCH_TYPE_LOWER:
			operator = a.a("");
			upperStart = "";
			upperEnd = "";
			prefix = "";
			suffix = "";
			toUpper = false;
			break;
		case SEARCH_TYPE_GREATER_OR_EQUAL:
			operator = a.a("");
			upperStart = "";
			upperEnd = "";
			prefix = "";
			suffix = "";
			toUpper = false;
			break;
		case SEARCH_TYPE_LOWER_OR_EQUAL:
			operator = a.a("");
			upperStart = "";
			upperEnd = "";
			prefix = "";
			suffix = "";
			toUpper = false;
			break;
		case SEARCH_TYPE_EQUAL_DATE:
			operator = a.a("");
			upperStart = "";
			upperEnd = "";
			prefix = "";
			suffix = "";
			isDate = true;
			break;
		case SEARCH_TYPE_GREATER_DATE:
			operator = a.a("");
			upperStart = "";
			upperEnd = "";
			prefix = "";
			suffix = "";
			isDate = true;
			break;
		case SEARCH_TYPE_LOWER_DATE:
			operator = a.a("");
			upperStart = "";
			upperEnd = "";
			prefix = "";
			suffix = "";
			isDate = true;
			break;
		case SEARCH_TYPE_GREATER_OR_EQUAL_DATE:
			operator = a.a("");
			upperStart = "";
			upperEnd = "";
			prefix = "";
			suffix = "";
			isDate = true;
			break;
		case SEARCH_TYPE_LOWER_OR_EQUAL_DATE:
			operator = a.a("");
			upperStart = "";
			upperEnd = "";
			prefix = "";
			suffix = "";
			isDate = true;
			break;
		case SEARCH_TYPE_EQUAL_NUMERIC:
		case SEARCH_TYPE_EQUAL_OLD_NUMERIC:
			operator = a.a("");
			upperStart = "";
			upperEnd = "";
			prefix = "";
			suffix = "";
			break;
		case SEARCH_TYPE_EQUAL_NUMERIC_NEW:
			operator = a.a("");
			upperStart = "";
			upperEnd = "";
			prefix = "";
			suffix = "";
			isNumber = true;
			break;
		case SEARCH_TYPE_GREATER_NUMERIC_NEW:
			operator = a.a("");
			upperStart = "";
			upperEnd = "";
			prefix = "";
			suffix = "";
			isNumber = true;
			break;
		case SEARCH_TYPE_LOWER_NUMERIC_NEW:
			operator = a.a("");
			upperStart = "";
			upperEnd = "";
			prefix = "";
			suffix = "";
			isNumber = true;
			break;
		case SEARCH_TYPE_GREATER_THAN_NUMERIC_NEW:
			operator = a.a("");
			upperStart = "";
			upperEnd = "";
			prefix = "";
			suffix = "";
			isNumber = true;
			break;
		case SEARCH_TYPE_LOWER_THAN_NUMERIC_NEW:
			operator = a.a("");
			upperStart = "";
			upperEnd = "";
			prefix = "";
			suffix = "";
			isNumber = true;
			break;
		default:
			break;
		}

		if (where.length() == 0) {
			where = a.a("");
		} else {
			where = where + a.a("") + junction;
		}
		fieldName = upperStart + preparedField.toString() + upperEnd;
		where = where + a.a("") + a.a("") + fieldName;

		// The value comes from the master record or from the criteria itself
		Object value = null;
		if (fromResultSet) {
			if (itemValue != null) {
				value = resultSet.getObject(itemValue.toString());
			}
		} else if (itemValue instanceof Data) {
			value = ((Data) itemValue).getValue();
		} else {
			value = itemValue;
		}

		if (value != null && value instanceof String && value.toString().toUpperCase().equals("")) {
			value = null;
		}

		if (value == null) {
			where = where + a.a("");
			param.addAll(preparedField.getValues());
		} else {
			if (isDate && value instanceof String) {
				try {
					param.add(new Date(Functions.toDate(value.toString()).getTime()));
				} catch (Exception e) {
					throw new WFRException(ExceptionMessage.ERROR_INVALID_DATE_FORMAT_ALLOWED_FORMAT, value);
				}
			} else if (isNumber && value instanceof String) {
				Object number = Functions.toNumber(value.toString());
				if (number == null) {
					throw new WFRException(ExceptionMessage.ERROR_INVALID_NUMBER_FORMAT_ALLOWED_FORMAT, value);
				}
				value = number;
				param.add(value);
			} else {
				if (value instanceof String) {
					if (toUpper) {
						if (db.getMetaData().isForceLowerCase()) {
							value = value.toString().toLowerCase();
						} else {
							value = value.toString().toUpperCase();
						}
					}
					if (removeAccents) {
						value = Functions.translateAcentos(value.toString());
					}
				} else if (isLike && value != null && !(value instanceof String)) {
					value = value.toString();
				}
				param.addAll(preparedField.getValues());
				param.add(value);
			}

			String paramMark;
			if (isLike) {
				paramMark = db.getProperties().insertBeforeParameter + a.a("") + db.getProperties().appendAfterParameter;
			} else {
				paramMark = a.a("");
			}
			where = where + a.a("") + operator + a.a("") + db.getMetaData().concatValues(prefix, paramMark, suffix);

			if (item.type == SEARCH_TYPE_LIKE_FULL) {
				where = where + a.a("") + fieldName + a.a("") + operator + a.a("") + db.getMetaData().concatValues(a.a(""), paramMark);
				where = where + a.a("") + fieldName + a.a("") + operator + a.a("") + db.getMetaData().concatValues(paramMark, a.a(""));
				where = where + a.a("") + fieldName + a.a("") + operator + paramMark;
				param.addAll(preparedField.getValues());
				param.add(value);
				param.addAll(preparedField.getValues());
				param.add(value);
				param.addAll(preparedField.getValues());
				param.add(value);
			}
		}

		return where + a.a("");
	}

	public ResultSet search(ResultSet resultSet, Object query, Criteria filter, String junction, boolean ignoreCase, DBConnection db, HttpServletRequest request) throws Exception {
		return search(resultSet, query, filter, junction, ignoreCase, null, 0, db, request);
	}

	/**
	 * Set a link to a form.
	 * 
	 * @param formKey
	 *            the form's name.
	 * @param link
	 *            the link.
	 */
	public void setFormLink(String formKey, Criteria link) {
		if (formResultSets.containsKey(formKey)) {
			formResultSets.get(formKey).setLink(link);
		}
	}

	/**
	 * Checks that the stored record still has the version read by the form.
	 * 
	 * @throws Exception
	 *             when the record was changed meanwhile.
	 */
	private void checkCompetition(WFRForm form, DBConnection db, WFRFormData formData) throws Exception {
		if (form.getProperty(ComponentProperty.CAMPO_VERSAO).length() <= 0) {
			return;
		}
		if (formData.getResultSet().getObject(form.getProperty(ComponentProperty.CAMPO_VERSAO)) == null) {
			return;
		}

		List<WFRMetaData> keys = form.getPrimaryKeys();
		StringBuilder sql = new StringBuilder();
		sql.append(a.a("") + keys.get(0) + a.a("") + form.getTable() + a.a("") + form.getProperty(ComponentProperty.CAMPO_VERSAO) + a.a(""));
		for (WFRMetaData key : keys) {
			sql.append(a.a("") + key.getField() + a.a(""));
		}

		PreparedStatement st = null;
		ResultSet rs = null;
		try {
			st = db.getPreparedStatement(sql.toString());
			st.setObject(1, formData.getResultSet().getObject(form.getProperty(ComponentProperty.CAMPO_VERSAO)));
			for (int i = 1; i <= keys.size(); i++) {
				st.setObject(i + 1, formData.getResultSet().getObject(keys.get(i - 1).getField()));
			}
			rs = st.executeQuery();
			if (!rs.next()) {
				throw new WFRException(ExceptionMessage.ERROR_CHECK_COMPETITION_FAILED);
			}
		} finally {
			DBConnection.close(rs);
			DBConnection.close(st);
		}
	}

	public ResultSet search(ResultSet resultSet, Object query, Criteria criteriaANDFilter, String juntion, boolean ignoreCase, Criteria filter, DBConnection db) throws Exception {
		return search(resultSet, query, criteriaANDFilter, juntion, ignoreCase, filter, 0, db);
	}

	/**
	 * Write digital capture data to a binary field and store the capture code.
	 * 
	 * @param fld
	 *            is the binary field.
	 * @param fldCodImpDigital
	 *            is the field which receives the capture code.
	 * @param data
	 *            is the data to be written into the binary field.
	 * @param formatBioData
	 * @param isDgtHorizontal
	 * @param form
	 * @param resultSet
	 */
	public void writeDigitalToStream(String fld, String fldCodImpDigital, byte[] data, String formatBioData, boolean isDgtHorizontal, WFRForm form, ResultSet resultSet) throws Exception {
		File temp = new File(BinaryData.generateFullFile(data, a.a("")));
		String key = fld + a.a("") + form.getCode();

		if (!getOriginalData().existsBytes(key))
			getOriginalData().setBytesFromResultSet(key, resultSet, fld);
		getNewData().setBytes(key, temp, resultSet, fld);
		getNewData().updateResultSet(key, resultSet, fld);

		try {
			int codImpDigital = sys.getDigitalCapture().add(formatBioData);
			resultSet.updateInt(fldCodImpDigital, codImpDigital);
			logger.info("", sys.getCode(), a.a("") + codImpDigital);
		} catch (Exception e) {
			logger.error("", sys.getCode(), e);
		}

		temp.delete();
	}

	/**
	 * Close all form and component ResultSets and, if asked, the connection.
	 * 
	 * @param session
	 *            the session for which the forms are closed.
	 * @param closeConnection
	 *            whether the connection is closed too.
	 * @throws Exception
	 */
	public void close(HttpSession session, boolean closeConnection) throws Exception {
		isClosing = true;
		Object[] keys = formResultSets.keySet().toArray();
		for (int i = 0; i < keys.length; i++) {
			closeFormResultSet((String) keys[i], session);
		}

		keys = objectResultSets.keySet().toArray();
		for (int i = 0; i < keys.length; i++) {
			String guid = (String) keys[i];

			ResultSetProperties gfp = objectResultSets.get(guid);
			gfp.close();
			objectResultSets.remove(guid);
		}

		keys = rowResultSets.keySet().toArray();
		for (int i = 0; i < keys.length; i++) {
			ResultSet rs = (ResultSet) keys[i];
			ResultSetProperties gfp = rowResultSets.get(rs);
			gfp.close();
			db.syncClose(rs);
			rowResultSets.remove(rs);
		}

		if (closeConnection) {
			db.closeConnection();
		}
	}

	/**
	 * Instantiate a WFRData engine.
	 * 
	 * @param sys
	 * @param htmlInterface
	 * @param arg1
	 * @param arg2
	 * @param dataConnectionName
	 * @throws Exception
	 */
	public WFRData(WFRSystem sys, HTMLInterface htmlInterface, String arg1, String arg2, String dataConnectionName) throws Exception {
		this.sys = sys;
		this.htmlInterface = htmlInterface;
		this.dataConnection = dataConnectionName;
		db = sys.getNewDBConnection(arg1, arg2, dataConnectionName, this);
		cache = new HashMap<String, Object>();
		db.createSubconnections(sys);
	}

	/**
	 * @return the htmlInterface
	 */
	public HTMLInterface getHtmlInterface() {
		return htmlInterface;
	}

	private ResultSetProperties createObjectResultSetProperties(String componentKey, ResultSet resultSet) {
		return createResultSetProperties(objectResultSets, componentKey, resultSet);
	}

	/**
	 * Include a form or component fields.
	 * 
	 * @param form
	 *            which contains those components or fields.
	 * @param resultSet
	 *            which contains those components or fields.
	 * @param request
	 *            which contains all (HTML) requested components or fields.
	 * @param debug
	 *            the writer.
	 * @return WFRFormData object with updated fields.
	 * @throws Exception
	 *             when a mandatory field is empty or invalid.
	 */
	public WFRFormData doInclude(WFRForm form, WFRResultSet resultSet, HttpServletRequest request, PrintWriter debug, boolean developmentMode, boolean upd) throws Exception {

		// Tests WFRData user's permission to the wanted action.
		checkActionPermission(sys.getSecurityProperties().formValidateNavigatorAction(), getFormPermission(form).getInclude() && form.getIMGInclude());

		// Get database
		DBConnection db = resultSet.getConnection();

		// Build WFRFormData
		WFRFormData formData = checkFields(sortVisibleComponents(form.getMainComponents()), true, request, form, resultSet, true, !upd, debug);
		formData.setDevelopmentMode(developmentMode);

		boolean cached = ((CachedResultSet) resultSet).doCache();
		formData.setCached(cached);

		boolean ok = true;
		try {
			// On-INS Trigger
			ok = formData.executeTrigger("");
			formData.updateResultSet();

			String sql = "";
			if (ok) {
				if (!cached) {
					StringBuffer label = new StringBuffer();
					// On-INS Rule
					Variant rule = formData.executeRule("");
					if (rule != null && CANCELPOST.equals(rule.toString()))
						ok = false;

					if (ok) {
						// Inserting value of fields using SQL
						sql = getInsertSQL(form, resultSet, formData);
						label.append(sql);
						Object generatedId = db.execInsertStatement(sql, form.getTable(), (formData.getAutoincField() != null ? formData.getAutoincField().field : null), formData, label);
						if (generatedId != null) {
							formData.changeValue(formData.getAutoincField().field, generatedId);
							resultSet.updateObject(formData.getAutoincField().field, generatedId);
						}
						// Puts the values just set in the ResultSet into the
						// form data
						formData.updateResultSet();

						// Checks if one must redo the WFR-access for this form.
						if (form.redoAccess()) {
							sys.redoAccess(connection());
						}
					}
				} else {
					// Cached mode: the insert is kept in the cached result set
					sql = getInsertSQL(form, resultSet, formData);
					formData.setSQL(sql);
					if (upd) {
						((CachedResultSet) resultSet).updateSQLInsert(formData);
					} else {
						((CachedResultSet) resultSet).cacheInsert(formData);
					}
					getResultSetProperties(resultSet).setRefreshMode(3);
				}
			}

			// Executes the stored procedure requested by the page
			String strToPrc = request.getParameter(a.a(""));
			if (strToPrc != null && strToPrc.length() > 0) {
				String data = Functions.fromISOtoBASE(request.getParameter(a.a("")));
				exeStoredProcedureParams(form, strToPrc, data, false, request);
			}
			// Releases the image data kept for the form
			rollBackImages(form, resultSet, false);

		} catch (Exception e) {
			logger.error("", sys.getCode(), e);
			checkException(form, e, ExceptionMessage.LABEL_INCLUDE, db);
		}

		return formData;
	}

	/**
	 * Instantiate a WFRData engine.
	 * 
	 * @param sys
	 * @param htmlInterface
	 * @throws Exception
	 */
	public WFRData(WFRSystem sys, HTMLInterface htmlInterface) throws Exception {
		this.sys = sys;
		this.htmlInterface = htmlInterface;

		db = sys.getNewDBConnection();
		cache = new HashMap<String, Object>();

		db.createSubconnections(sys);
	}

	/**
	 * Write bytes into a ResultSet binary field.
	 * 
	 * @param fld
	 *            is the binary field.
	 * @param data
	 *            is the data to be written into the binary field.
	 * @param form
	 * @param resultSet
	 *            is the ResultSet where the content will be updated.
	 */
	public void writeBytesToStream(String fld, byte[] data, WFRForm form, ResultSet resultSet) throws Exception {
		String key = fld + a.a("") + form.getCode();

		if (!getOriginalData().existsBytes(key))
			getOriginalData().setBytesFromResultSet(key, resultSet, fld);
		getNewData().setBytes(key, data, resultSet, fld);
		getNewData().updateResultSet(key, resultSet, fld);
	}

	/**
	 * Get a filter from a form.
	 * 
	 * @param name
	 *            the form's name.
	 * @return the filter.
	 */
	public Criteria getFormFilter(String name) {
		if (formResultSets.containsKey(name)) {
			return formResultSets.get(name).getFilter();
		}

		return Criteria.BLANK_CRITERIA;
	}

	/**
	 * Return the current WFRAccessUser instance for this WFRData instance.
	 * 
	 * @return the user.
	 */
	public WFRAccessUser getUser() {
		return user;
	}

	public ResultSetProperties getFormResultSetProperties(String formKey) {
		return formResultSets.get(formKey);
	}

	public static String modifySQL(String sql, DBConnection db) {
		sql = WFRData.modifySQL(sql, db.getModify4MetaData(), db.getAppend4MetaData(), db.getInsert4MeataData());
		if (db.getProperties().addCondition4MeataData.length() > 0) {
			sql = addCondition(db.getProperties().addCondition4MeataData, sql);
		}
		
		if (db.getProperties().removeOrderBy4MeataData) {
			sql = removeOrderBy(sql);
		}
		
		return sql;
	}

	/**
	 * Determines whether a field is readOnly
	 * 
	 * @param cp
	 *            the component of the field
	 * @param resultSet
	 *            information from database
	 * @return true if is readonly false otherwise
	 * @throws Exception
	 */
	public static boolean isReadOnly(WFRComponent cp, ResultSet resultSet) throws Exception {
		return isReadOnly(cp.getForm().getSQL(), resultSet, cp.getProperty(ComponentProperty.CAMPO));
	}

	/**
	 * Associates a ResultSet-(SQL)object to a WFRData instance.
	 * 
	 * @param componentKey
	 *            the object component.
	 * @param resultSet
	 *            the ResultSet.
	 * @throws Exception
	 */
	public void setObjectResultSet(String componentKey, ResultSet resultSet) throws Exception {
		createObjectResultSetProperties(componentKey, resultSet);

		try {
			resultSet.next();
		} catch (Exception e) {
		}
	}

	/**
	 * Get the table name of a ResultSet field.
	 * 
	 * @param resultSet
	 *            the data where the metadata is looked.
	 * @param fieldName
	 *            the field name whose metadata will be returned.
	 * @return the table name of the field.
	 * @throws Exception
	 */
	public static String getTable(ResultSet resultSet, String fieldName) throws Exception {
		return resultSet.getMetaData().getTableName(resultSet.findColumn(fieldName));
	}

	/**
	 * Close all form components' ResultSet.
	 * 
	 * @param session
	 *            the session for which the components are closed.
	 * @throws Exception
	 */
	public void close(HttpSession session) throws Exception {
		close(session, true);
	}

	/**
	 * Drill down dataset using Criteria master detail
	 * 
	 * @param resultSet
	 *            Data to get values from retrieve value from master form
	 * @param query
	 *            is the SQL instruction
	 * @param filter
	 *            are search parameters
	 */
	public ResultSet doMasterDetail(ResultSet resultSet, Object query, Criteria filter, boolean ignoreCase) throws Exception {
		return search(resultSet, query, filter, "AND", ignoreCase, null, 0, db);
	}

	/**
	 * Check if a field is from boolean dataType.
	 * 
	 * @param resultSet
	 *            the data where the metadata is looked.
	 * @param fieldName
	 *            the field whose metadata will be returned.
	 * @return true whether is boolean dataType in the table false otherwise.
	 * @throws Exception
	 */
	public static boolean isBoolean(ResultSet resultSet, String fieldName) throws Exception {
		int sqlType = resultSet.getMetaData().getColumnType(resultSet.findColumn(fieldName));
		return sqlType == Types.BOOLEAN || sqlType == Types.BIT;
	}

	/**
	 * Return the current dbConnection instance for this WFRData instance.
	 * 
	 * @return dbConnection.
	 */
	public DBConnection connection() {
		return db;
	}

	/**
	 * returns if the sql type is Date or SQL
	 * 
	 * @param sqlType
	 *            type of the value parametere
	 * @return true if is a SQLDate
	 */
	public static boolean isSQLDate(int sqlType) {
		return sqlType == Types.DATE || sqlType == Types.TIMESTAMP;
	}

	/**
	 * Add a condition to the query.
	 * 
	 * @param sql
	 *            in which the condition must be inserted.
	 * @param comma
	 *            the condition.
	 * @return the sql string with the condition.
	 */
	public String addSQLCondition(String sql, String comma) {
		if (comma.length() > 1) {
			if (sql.indexOf(a.a("")) >= 0) {
				sql = sql.replaceAll(a.a(""), a.a("") + comma + a.a(""));
				sql = sql.replaceAll(a.a(""), a.a("") + comma + a.a(""));
				sql = sql.replaceAll(a.a(""), a.a(""));
			} else {
				Pattern p = Pattern.compile(a.a(""));
				Matcher m = p.matcher(sql.toUpperCase());
				String orderBy = "";
				if (m.find()) {
					orderBy = sql.substring(m.start());
					sql = sql.substring(0, m.start());
				}
				if (orderBy.length() == 0)
					orderBy = a.a("");
				sql = sql + a.a("") + a.a("") + comma + a.a("") + a.a("") + orderBy;
			}
		}

		return sql;
	}

	/**
	 * Get the all fields from a query command
	 */
	public static List<String> getAllFields(ResultSet rs, boolean isUpper) throws Exception {
		List<String> columnsNames = new ArrayListCI<String>();

		ResultSetMetaData rsmd = rs.getMetaData();
		int numberOfColumns = rsmd.getColumnCount();
		for (int i = 1; i <= numberOfColumns; i++) {
			if (isUpper) {
				columnsNames.add(rsmd.getColumnName(i).toUpperCase());
			} else {
				columnsNames.add(rsmd.getColumnName(i));
			}
		}

		return columnsNames;
	}

	/***
	 * 
	 * Remove the "order by" part from a SQL object.
	 * 
	 * @param sql
	 *            SQL object to be parsed.
	 * @return SQL parsed.
	 */
	public static String removeOrderBy(String sql) {
		Pattern p = Pattern.compile(a.a(""));
		Matcher m = p.matcher(sql.toUpperCase());
		if (m.find()) {
			sql = sql.substring(0, m.start());
		}
		return sql;
	}

	/**
	 * Retrieve rows from a query and plug them into the form.
	 * 
	 * @param form
	 *            the form.
	 * @param command
	 *            the filter.
	 * @return the data
	 * @throws Exception
	 */
	public ResultSet getFormResultSet(WFRForm form, Criteria command) throws Exception {
		return getFormResultSet(form, command, null);
	}

	/**
	 * Closes resultSet and remove from the session.
	 * 
	 * @param name
	 *            the form's name.
	 * @param session
	 *            the session for which the components are closed.
	 * @throws Exception
	 */
	public void closeFormResultSet(String name, HttpSession session) throws Exception {
		WFRForm form = sys.getForm(name, db);
		closeFormResultSet(form, session);
	}

	public boolean isInInsert(ResultSet resultSet) {
		if (rowResultSets.containsKey(resultSet)) {
			return rowResultSets.get(resultSet).getMode() == 2;
		}
		return false;
	}

	/**
	 * Returns a complex exception containing a java basic exception and a
	 * system exception.
	 * 
	 * @param message
	 *            the system exception information
	 * @param e
	 *            the java basic exception.
	 * @throws Exception
	 */
	public void sendError(ExceptionMessage message, Exception e, Object... params) throws Exception {
		String exMsg = Functions.getExceptionMessage(e, sys.getResources());
		if (Functions.isPipeUserErrorMessage(exMsg)) {
			throw e;
		} else {
			throw new WFRException(message, params);
		}
	}

	/**
	 * Get the type of a ResultSet field.
	 * 
	 * @param resultSet
	 *            the data where the metadata is looked.
	 * @param fieldName
	 *            the field name whose metadata will be returned.
	 * @return the int data type.
	 * @throws Exception
	 */
	public static int getIntDataType(ResultSet resultSet, String fieldName) throws Exception {
		return resultSet.getMetaData().getColumnType(resultSet.findColumn(fieldName));
	}

	private ResultSetProperties createFormResultSetProperties(String name, ResultSet resultSet) {
		return createResultSetProperties(formResultSets, name, resultSet);
	}

	/**
	 * Deletes the current register.
	 * 
	 * @param form
	 *            which contains the data.
	 * @param resultSet
	 *            the data.
	 * @param request
	 *            holds the users browser requests.
	 * @param debug
	 *            the writer.
	 * @param commit
	 *            enables or disables the transaction.
	 * @param developmentMode
	 * @throws Exception
	 */
	public WFRFormData doDelete(WFRForm form, WFRResultSet resultSet, HttpServletRequest request, PrintWriter debug, boolean commit, boolean developmentMode) throws Exception {

		// Tests WFRData user's permission to the wanted action.
		checkActionPermission(sys.getSecurityProperties().formValidateNavigatorAction(), getFormPermission(form).getDelete() && form.getIMGDelete());

		// Get database
		DBConnection db = resultSet.getConnection();

		// Cancels pending updates before deleting
		resultSet.cancelRowUpdates();

		WFRFormData formData = checkRsFields(form, resultSet, request, debug);
		formData.setDevelopmentMode(developmentMode);

		boolean ok = true;
		boolean cached = ((CachedResultSet) resultSet).isCached();
		formData.setCached(cached);

		// On-DEL Trigger
		ok = formData.executeTrigger("");

		// Primary key
		StringBuilder sql = new StringBuilder(a.a("") + form.getTable() + a.a(""));

		// Keys
		List<WFRMetaData> keys = form.getPrimaryKeys();
		List<Object> param = new ArrayList<Object>();
		for (int i = 0; i < keys.size(); i++) {
			if (i != 0)
				sql.append(a.a(""));

			String field = ((WFRMetaData) keys.get(i)).toString();
			Object value = resultSet.getObject(field);
			int sqlType = resultSet.getMetaData().getColumnType(resultSet.findColumn(field));
			sql.append(keys.get(i) + a.a(""));
			param.add(new Data(value, sqlType));
		}

		PreparedStatement st = null;
		try {
			if (ok && !cached) {
				StringBuffer strParams = new StringBuffer();
				strParams.append(sql);

				// Rule
				Variant rule = formData.executeRule("");
				if (rule != null && CANCELPOST.equals(rule.toString()))
					ok = false;

				if (ok) {
					// Executes
					st = db.getConnection().prepareStatement(sql.toString());
					Functions.setParams(st, param, strParams);

					logger.info("", sys.getCode(), a.a(""), strParams.toString());
					checkCompetition(form, db, formData);
					db.execStatement(st);

					if (commit)
						db.getConnection().commit();
				}
			}
		} catch (Exception e) {
			logger.error("", sys.getCode(), e);
			checkException(form, e, ExceptionMessage.LABEL_DELETE, db);
		} finally {
			DBConnection.close(st);
		}
		return formData;
	}

	/**
	 * returns if the sql type is number
	 * 
	 * @param sqlType
	 *            type of the value parametere
	 * @return true if is a SQLNumber
	 */
	public static boolean isSQLNumber(int sqlType) {
		return sqlType == Types.TINYINT || sqlType == Types.INTEGER || sqlType == Types.BIGINT || sqlType == Types.SMALLINT || sqlType == Types.DECIMAL || sqlType == Types.NUMERIC
				|| sqlType == Types.FLOAT || sqlType == Types.REAL || sqlType == Types.DOUBLE;
	}

	/**
	 * Plug a new ResultSet to a WFRForm.
	 * 
	 * @param form
	 *            the form, component or field we wish to link the data.
	 * @param command
	 *            the filter.
	 * 
	 * @param request
	 * @return the data
	 * @throws Exception
	 */
	public ResultSet getFormResultSet(WFRForm form, Criteria command, HttpServletRequest request) throws Exception {
		ResultSet resultSet = search(null, new PreparedSQL(parseSystemParams(form.getSQL()), this, request), command, command.getJoinType(), false, form.getConnection(db));
		createFormResultSetProperties(form.getCodeStr(), resultSet).setFilter(command);
		return resultSet;
	}

	/**
	 * Returns all editables of the sql command
	 * 
	 * @param formSQL
	 *            sql which was performed
	 * @param resultSet
	 *            information from database
	 * @return collection with registers are editables
	 * @throws Exception
	 */
	public static List<String> getEditablesFields(String formSQL, ResultSet resultSet) throws Exception {
		List<String> v = new ArrayList<String>();
		String key = getMainTable(formSQL);

		ResultSetMetaData meta = resultSet.getMetaData();
		int tot = meta.getColumnCount();

		for (int i = 1; i <= tot; i++) {
			String reg = meta.getColumnName(i);
			if (meta.getTableName(i).compareToIgnoreCase(key) == 0)
				v.add(reg);
		}

		return v;
	}

	/**
	 * Write a regular file to a ResultSet binary field.
	 * 
	 * @param fld
	 *            is the binary field.
	 * @param file
	 *            the file with the content.
	 * @param form
	 * @param rs
	 *            is the ResultSet where the content will be updated.
	 * @throws Exception by IO.
	 */
	public void writeFileToStream(String fld, File file, WFRForm form, ResultSet rs) throws Exception {
		String key = fld + a.a("") + form.getCode();

		if (!getOriginalData().existsBytes(key))
			getOriginalData().setBytesFromResultSet(key, rs, fld);
		getNewData().setBytes(key, file, rs, fld);
		getNewData().updateResultSet(key, rs, fld);
	}

	public boolean isInEdit(ResultSet resultSet) {
		if (rowResultSets.containsKey(resultSet)) {
			return rowResultSets.get(resultSet).getMode() == 1;
		}
		return false;
	}

	/**
	 * @return the orignalData
	 */
	public BinaryData getOriginalData() {
		return originalData;
	}

	/**
	 * Return the current WFRSystem instance for this WFRData instance.
	 * 
	 * @return the system.
	 */
	public WFRSystem getSystem() {
		return sys;
	}

	public boolean isBrowse(ResultSet resultSet) {
		if (rowResultSets.containsKey(resultSet)) {
			return rowResultSets.get(resultSet).getMode() == 0;
		}
		return true;
	}

	/**
	 * Get a cached object value.
	 * 
	 * @param form
	 *            the base form of the WFRComponent.
	 * @param fld
	 *            the field name in the database.
	 * @return the object value.
	 */

	public Object getCachedValue(WFRForm form, String fld) {
		String key = fld + a.a("") + form.getCode();
		return cache.get(key);
	}

	/**
	 * Get the link of a form.
	 * 
	 * @param name
	 *            the form's name.
	 */
	public Criteria getFormLink(String name) {
		if (formResultSets.containsKey(name)) {
			return formResultSets.get(name).getLink();
		}

		return Criteria.BLANK_CRITERIA;
	}

	public ResultSet search(ResultSet resultSet, Object query, Criteria filter, String juntion, boolean ignoreCase) throws Exception {
		return search(resultSet, query, filter, juntion, ignoreCase, null, 0, db);
	}

	/**
	 * Verify if is a binary field.
	 * 
	 * @param resultSet
	 *            the data where the metadata is looked.
	 * @param fieldName
	 *            the field whose metadata will be returned.
	 * @return true whether is binary dataType in the table false otherwise.
	 * @throws Exception
	 */
	public static boolean isBinary(ResultSet resultSet, String fieldName) throws Exception {
		int sqlType = resultSet.getMetaData().getColumnType(resultSet.findColumn(fieldName));
		return sqlType == Types.BINARY || sqlType == Types.LONGVARBINARY || sqlType == Types.BLOB || sqlType == Types.CLOB || sqlType == Types.VARBINARY;
	}

	/**
	 * Parse filter operations between values.
	 * 
	 * @param resultSet
	 *            the content where the schema is looked.
	 * @param command
	 *            the sql which params must be parsed.
	 * @return the filter with the parsed params.
	 * @throws Exception
	 */
	public Criteria parseFilter(ResultSet resultSet, String command, HttpServletRequest request, boolean ignoreCase) throws Exception {
		return new Criteria(command, resultSet, this, request, ignoreCase);
	}

	/***
	 * 
	 * Parse a filter and turn it into a sql filter.
	 * 
	 * @param resultSet
	 *            The filter's setters table Metadata.
	 * @param command
	 *            SQL
	 * @return SQL parsed.
	 * @throws Exception
	 */
	public String parseFilter(ResultSet resultSet, String command) throws Exception {
		return new Criteria(command, resultSet).toString();
	}

	/**
	 * Set a filter to a form.
	 * 
	 * @param formKey
	 *            the form's name.
	 * @param filter
	 *            the filter.
	 */
	public void setFormFilter(String formKey, Criteria filter) {
		if (formResultSets.containsKey(formKey)) {
			formResultSets.get(formKey).setFilter(filter);
		}
	}

	/**
	 * Determines whether a field is readOnly
	 * 
	 * @param formSQL
	 *            sql which was performed
	 * @param resultSet
	 *            information from database
	 * @param field
	 *            registe name
	 * @return true if is readonly false otherwise
	 * @throws Exception
	 */
	public static boolean isReadOnly(String formSQL, ResultSet resultSet, String field) throws Exception {
		return (resultSet.getMetaData().getTableName(resultSet.findColumn(field)).compareToIgnoreCase(getMainTable(formSQL)) != 0);
	}

	/**
	 * Cache fixed values such as login, data, etc.
	 * 
	 * @param form
	 *            the base form of the WFRComponent.
	 * @param field
	 *            the field name in the database.
	 * @param value
	 *            the object value to be cached.
	 */

	public void setCachedValue(WFRForm form, String field, Object value) {
		String key = field + a.a("") + form.getCode();

		value = Data.getObject(value);

		if ("".equals(value)) {
			cache.remove(key);
		} else {
			cache.put(key, value);
		}
	}

	/**
	 * Update the current register.
	 * 
	 * @param form
	 *            which contains the data.
	 * @param resultSet
	 *            the data.
	 * @param request
	 *            holds the users browser requests.
	 * @param debug
	 *            the writer.
	 * @param developmentMode
	 * @throws Exception
	 */
	public WFRFormData doUpdate(WFRForm form, WFRResultSet resultSet, HttpServletRequest request, PrintWriter debug, boolean developmentMode) throws Exception {

		// Tests WFRData user's permission to the wanted action.
		checkActionPermission(sys.getSecurityProperties().formValidateNavigatorAction(),
				!getFormPermission(form).getReadOnly() && form.getIMGAlter());

		WFRFormData formData = null;

		// we will get the current database
		DBConnection db = resultSet.getConnection();

		// this will hold the sql to be updated
		String sql = "";

		// OnUpdate SQL Command Generation
		PreparedStatement st = null;

		try {
			boolean ok = true;
			boolean cached = ((CachedResultSet) resultSet).isCached();
			if (cached) {
				// In cached mode the update is handled as an include
				return doInclude(form, resultSet, request, debug, developmentMode, true);
			}

			formData = checkFields(sortVisibleComponents(form.getMainComponents()), true, request, form, resultSet, true, true, debug);
			formData.setDevelopmentMode(developmentMode);
			formData.setCached(cached);

			// On-Alt Trigger

			ok = formData.executeTrigger("");

			// On-UPD Rule
			Variant rule = formData.executeRule("");
			if (rule != null && CANCELPOST.equals(rule.toString()))
				ok = false;

			if (ok)
				sql = getUpdateSQL(form, resultSet, formData);

			if (ok && sql.length() > 0) {
				if (!((CachedResultSet) resultSet).isCached()) {
					StringBuffer strParams = new StringBuffer();
					strParams.append(sql);

					st = db.getConnection().prepareStatement(sql);
					formData.setParams(st, strParams);

					logger.info("", sys.getCode(), a.a(""), strParams.toString());

					checkCompetition(form, db, formData);
					db.execStatement(st);

					// Checks if one must redo the WFR-access for this form.
					if (form.redoAccess()) {
						sys.redoAccess(connection());
					}
				} else {
					getResultSetProperties(resultSet).setRefreshMode(3);
				}
			}

			// Updates the result set with the form data
			formData.updateResultSet();

			// Executes the stored procedure requested by the page
			String strToPrc = request.getParameter(a.a(""));
			if (strToPrc != null && strToPrc.length() > 0) {
				String data = Functions.fromISOtoBASE(request.getParameter(a.a("")));
				exeStoredProcedureParams(form, strToPrc, data, false, request);
			}
			// Releases the image data kept for the form
			rollBackImages(form, resultSet, false);

		} catch (Exception e) {
			checkException(form, e, ExceptionMessage.LABEL_UPDATE, db);

		} finally {
			DBConnection.close(st);
		}
		return formData;
	}

	/**
	 * Retrieve rows from a query and plug them into a form and cache the output
	 * ResultSet. It is the equivalent to a Master/Detail from an external table.
	 * 
	 * @param linkedResultSet
	 *            ResultSet wherein from the filter will be bonded.
	 * @param form
	 *            the form.
	 * @param link
	 *            the link criteria.
	 * @return the data
	 * @throws Exception
	 */
	public ResultSet getFormResultSet(ResultSet linkedResultSet, WFRForm form, Criteria link) throws Exception {
		ResultSet resultSet = doMasterDetail(linkedResultSet, parseSystemParams(form.getSQL()), link, true, form.getConnection(db));
		createFormResultSetProperties(form.getCodeStr(), resultSet).setLink(link);
		return resultSet;
	}

	/**
	 * Parse the parameters
	 * 
	 * @param sql
	 *            is the sql.
	 * @return the sql query
	 */
	public String parseSystemParams(String sql) {
		if (user != null) {
			DBMetadata metadata = null;

			try {
				metadata = connection().getMetaData();
			} catch (Exception e) {
				logger.debug(e);
			}

			sql = sql.replaceAll(a.a(""), String.valueOf(user.getCode()));
			if (metadata != null) {
				// Escapes the login for the SQL
				sql = sql.replaceAll(a.a(""), a.a("") + metadata.prepareStringParam(user.getLogin()).replaceAll(a.a(""), a.a("")) + a.a(""));
			} else {
				sql = sql.replaceAll(a.a(""), a.a("") + user.getLogin() + a.a(""));
			}

			sql = sql.replaceAll(a.a(""), String.valueOf(user.isRootManager()));
		}

		sql = sql.replaceAll(a.a(""), a.a("") + sys.getRealCode() + a.a(""));
		return sql;
	}

	/**
	 * Raise an error, checking if it is primary/foreign key violation.
	 * 
	 * @param form
	 *            the base form for the component.
	 * @param e
	 *            the error which will return.
	 * @param event
	 *            the current event.
	 * 
	 * @param db
	 *            the connection
	 * @throws Exception
	 */
	public void checkException(WFRForm form, Exception e, ExceptionMessage event, DBConnection db) throws Exception {

		// Primary key violation
		if (db.getExceptionPrimaryKey() != null && containsString(db.getExceptionPrimaryKey(), e.getMessage())) {
			String msgAutoEx = form.getProperty(ComponentProperty.MENSAGEM_ERRO_CHAVE_PRIMARIA).trim();
			// throw Message
			if (msgAutoEx.length() > 0) {
				String msg = Functions.translate(msgAutoEx, form, sys.getApplicationResources());
				throw new Exception(msg, e);
			} else {
				throw new WFRException(e, ExceptionMessage.ERROR_RECORD_MAY_ALREADY_EXIST,
						new ExceptionMessage[] { event });
			}
		}

		// Foreign key violation
		String msgAutoExF = form.getProperty(ComponentProperty.MENSAGEM_ERRO_CHAVE_ESTRANGEIRA).trim();
		if (db.getExceptionForeignKey() != null && containsString(db.getExceptionForeignKey(), e.getMessage())) {
			if (msgAutoExF.length() > 0) {
				String msg = Functions.translate(msgAutoExF, form, sys.getApplicationResources());
				throw new Exception(msg, e);
			} else {
				throw new WFRException(e, ExceptionMessage.ERROR_RECORD_MAY_ALREADY_BE_USED_ANOTHER_INSERT,
						new ExceptionMessage[] { event });
			}
		} else {
			throw e;
		}
	}

	/**
	 * Parse filter operations between values.
	 * 
	 * @param command
	 *            the sql which params must be parsed.
	 * @param resultSet
	 *            the content where the schema is looked.
	 * @return the filter with the parsed params.
	 * @throws Exception
	 */
	public Criteria parseMasterDetail(ResultSet resultSet, String command, HttpServletRequest request) throws Exception {
		return new Criteria(command, resultSet, this, request);
	}

	/**
	 * Executes stored procedure and updates form's ResultSet
	 * 
	 * @param form
	 *            the form whose fields are passed
	 * @param procName
	 *            procedure name
	 * @param procParams
	 *            procedure parameter fields
	 * @param refreshform
	 *            redo form
	 * 
	 * @throws Exception
	 */
	public void exeStoredProcedureParams(WFRForm form, String procName, String procParams, boolean refreshform, HttpServletRequest request) throws Exception {

		CachedResultSet resultSet = (CachedResultSet) getFormResultSet(String.valueOf(form.getCode()));

		DBConnection db = form.getConnection(this.db);

		List<String> params = Functions.stringToList(procParams, a.a(""));

		String param = "";
		for (int i = 0; i < params.size(); i++) {
			if (param.length() > 0)
				param += a.a("");
			param += a.a("");
		}
		if (param.length() > 0)
			param = a.a("") + param + a.a("");

		if (!db.getMetaData().procedureExists(procName))
			throw new WFRException(ExceptionMessage.ERROR_PROCEDURE_EXECUTION_FAILED);

		// Procedure
		CallableStatement st = null;
		try {
			st = db.getConnection().prepareCall(a.a("") + procName + "" + param + a.a(""));

			logger.info("", sys.getCode(), a.a("") + procName + "" + param + a.a(""));

			// The same index walks the names and the statement parameters; a
			// component with several fields takes several parameters
			for (int i = 0; i < params.size(); i++) {
				String nameParam = (String) params.get(i);
				List<WFRComponent> compn = form.getComponentsByField2(nameParam);

				if (compn.size() > 0) {
					WFRComponent cmpn = compn.get(0);

					// Hold the fields data
					String data = null;

					for (int ii = 0; ii < cmpn.getDataFields().length && i < params.size(); ii++) {
						data = cmpn.getDataFields()[ii].getDataType().getMaskedValue(resultSet.getString(cmpn.getFields()[ii]));

						data = cmpn.getDataFields()[ii].getDataType().getUpdateValue(data, true, false);

						if (ii > 0)
							i++;

						if (data == null || data.equals("")) {
							st.setNull((i + 1), Types.NULL);
						} else {
							st.setString((i + 1), data);

						}

						logger.info("", sys.getCode(), (i + 1) + a.a("") + data);
					}
				} else
					throw new WFRException(ExceptionMessage.ERROR_PROCEDURE_EXECUTION_FAILED);
			}

			// Executes
			db.execStatement(st);

		} finally {
			DBConnection.close(st);
		}

		if (refreshform) {
			if (!resultSet.refreshRow(form.getPrimaryKeys(), this, form.getSQL(), request)) {
				refreshData(form.getCodeStr(), resultSet);
			}
		}
	}

	/**
	 * @return the dataConnection
	 */
	public String getDataConnection() {
		return dataConnection;
	}

	public ResultSet search(ResultSet resultSet, Object query, Criteria filter, String junction, boolean ignoreCase, Criteria filter2) throws Exception {
		return search(resultSet, query, filter, junction, ignoreCase, filter2, 0, db);
	}

	/**
	 * Builds the update command for the changed fields and adds the primary
	 * key values to the form data.
	 * 
	 * @param form
	 *            the form.
	 * @param resultSet
	 *            the data.
	 * @param formData
	 * @return sql string, or an empty string when no field changed.
	 * @throws Exception
	 *             by not caught SQLExceptions.
	 */
	private String getUpdateSQL(WFRForm form, WFRResultSet resultSet, WFRFormData formData) throws Exception {
		// Tables
		String sql = a.a("") + form.getTable() + a.a("");

		// Changed fields
		List<WFRFormData.FormFieldItem> items = formData.getItems();
		boolean sette = true;
		for (int i = 0; i < items.size(); i++) {
			// Builds up the new sql
			WFRFormData.FormFieldItem it = (WFRFormData.FormFieldItem) items.get(i);

			if (!it.autoinc && it.changed) {
				if (!sette) {
					sql += a.a("");
				}
				sql += it.field + a.a("");

				sette = false;
			}
		}
		sql += a.a("");
		// keys
		try {
			List<WFRMetaData> keys = form.getPrimaryKeys();
			// Builds up the key primary fields on the where clausule
			for (int i = 0; i < keys.size(); i++) {
				if (i != 0)
					sql += a.a("");

				Object value = null;
				if (resultSet.hasOldValue(((WFRMetaData) keys.get(i)).toString())) {
					value = resultSet.getOldObject(((WFRMetaData) keys.get(i)).toString());
				} else {
					value = resultSet.getObject(((WFRMetaData) keys.get(i)).toString());
				}

				sql += keys.get(i) + a.a("");
				if (value == null) {
					formData.add(((WFRMetaData) keys.get(i)).toString() + a.a(""), "", null, false);
				} else {
					formData.add(((WFRMetaData) keys.get(i)).toString() + a.a(""), value, null, false);
				}
			}
		} catch (Exception e) {
			logger.error("", sys.getCode(), e);
			sendError(ExceptionMessage.ERROR_RECORD_UPDATE_FAILED, e, e.getMessage());
		}
		// If empty returns empty token meaning that no updates were made or performed.
		if (sette)
			return "";
		else {
			return sql;
		}
	}

	/**
	 * Returns the names of the parameters marked with ':' in a query,
	 * ignoring quoted text.
	 * 
	 * @param sql
	 *            is the sql.
	 * @return the parameter names
	 */
	public static List<String> getParams(String sql) {
		sql += a.a("");

		List<String> params = new ArrayList<String>();
		char sep;

		String temp = "";
		boolean addChar = false;
		boolean dojo = false;
		for (int i = 0; i < sql.length(); i++) {
			sep = sql.charAt(i);
			if (addChar) {
				if (a.a("").indexOf(sep) >= 0) {
					addChar = false;
					params.add(temp);

					temp = "";
				} else {
					temp += sep;
				}
			}
			if (sep == '\'') {
				dojo = !dojo;
			}
			if (dojo == false && sep == ':') {
				temp = "";
				addChar = true;
			}
		}

		if (temp.length() > 0) {
			params.add(temp);
		}

		return params;
	}

	/**
	 * convert a sql statement into a sql main table string
	 * 
	 * @param formSQL
	 *            is the sql.
	 * @return the main table
	 */
	public static String getMainTable(String formSQL) {

		if ((formSQL != null) && (formSQL.trim().length() > 0)) {
			// Takes the first word after the keyword
			int pos = formSQL.toUpperCase().indexOf(a.a(""));
			if (pos == -1) {
				pos = formSQL.toUpperCase().indexOf(a.a(""));
			} else {
				pos++;
			}
			formSQL = formSQL.substring(pos + 4).trim();

			formSQL += ' ';
			formSQL = formSQL.replace('\n', ' ');
			formSQL = formSQL.replace('\r', ' ');
			formSQL = formSQL.replace('\t', ' ');
			formSQL = formSQL.replace(',', ' ');

			int pos2 = formSQL.indexOf(' ');

			formSQL = formSQL.substring(0, pos2).trim();
			Matcher matcher = TABLE_NAME_PATTERN.matcher(formSQL);

			if (matcher.find()) {
				formSQL = matcher.group();
			} else {
				formSQL = "";
			}
		} else {
			formSQL = "";
		}

		return formSQL;
	}

	/**
	 * Just closes the ResultSet and stills on the session.
	 * 
	 * @param name
	 *            the form's name.
	 * @throws Exception
	 */
	public void justCloseFormResultSet(String name) throws Exception {
		ResultSetProperties gfp = formResultSets.get(name);

		if (gfp != null) {
			formResultSets.remove(name);

			gfp.close();
		}
	}

	private boolean containsString(List<String> lst, String keyName) {
		if (keyName != null) {
			Iterator<String> it = lst.iterator();
			while (it.hasNext()) {
				String value = it.next();

				if (keyName.contains(value)) {
					return true;
				}

			}
		}

		return false;
	}

	/**
	 * Verify if the field does not accept null.
	 * 
	 * @param resultSet
	 *            the data where the metadata is looked.
	 * @param fldName
	 *            the field name whose metadata will be returned.
	 * @return true whether the field is not nullable in the table false otherwise.
	 * @throws Exception
	 */
	public static boolean isNoNull(ResultSet resultSet, String fldName) throws Exception {
		boolean ret = resultSet.getMetaData().isNullable(resultSet.findColumn(fldName)) == ResultSetMetaData.columnNoNulls;

		return ret;
	}

	/**
	 * Get the file
	 * 
	 * @return file
	 */
	public WFREFile getFile() {
		if (file == null) {
			return sys.getFile();
		}

		return file;
	}

	/**
	 * Get ResultSetProperties from ResultSet
	 * 
	 * @return ResultSetProperties
	 */
	public ResultSetProperties getResultSetProperties(ResultSet resultSet) {
		return rowResultSets.get(resultSet);
	}

	public ResultSet search(ResultSet resultSet, Object query, Criteria filter, String juntion, boolean ignoreCase, DBConnection db) throws Exception {
		return search(resultSet, query, filter, juntion, ignoreCase, null, 0, db);
	}

	/**
	 * Instantiate a WFRData engine.
	 * 
	 * @param sys
	 * @param htmlInterface
	 * @param dataConnectionName
	 * @throws Exception
	 */
	public WFRData(WFRSystem sys, HTMLInterface htmlInterface, String dataConnectionName) throws Exception {
		this.sys = sys;
		this.htmlInterface = htmlInterface;
		this.dataConnection = dataConnectionName;
		db = sys.getNewDBConnection(dataConnectionName, this);
		cache = new HashMap<String, Object>();
		db.createSubconnections(sys);
	}

	/**
	 * Parse paramaters
	 * 
	 * @param sql
	 *            is the sql.
	 * @param resultSet
	 *            the data where the parameter values are looked.
	 * @return the sql query
	 */
	public PreparedSQL parseParams(String sql, ResultSet resultSet, HttpServletRequest request) throws Exception {
		return new PreparedSQL(parseSystemParams(sql), this, resultSet, request);
	}

	/**
	 * Parse filter operations between values.
	 * 
	 * @param command
	 *            the sql which params must be parsed.
	 * @param resultSet
	 *            the content where the schema is looked.
	 * @return the filter with the parsed params.
	 * @throws Exception
	 */
	public Criteria parseMasterDetail(ResultSet resultSet, String command) throws Exception {
		return new Criteria(command, resultSet);
	}

	/**
	 * Builds the insert command for the changed fields of a WFRFormData.
	 * 
	 * @param form
	 * @param resultSet
	 *            contains the data which will be inserted.
	 * @param formData
	 * @return the sql string.
	 * @throws Exception
	 *             when no field has data and the database does not support
	 *             an empty insert.
	 */
	public String getInsertSQL(WFRForm form, WFRResultSet resultSet, WFRFormData formData) throws Exception {
		StringBuilder colString = new StringBuilder();
		StringBuilder valString = new StringBuilder();

		DBConnection db = form.getConnection(this.db);

		// Tables
		List<WFRFormData.FormFieldItem> items = formData.getItems();

		colString.append(a.a("") + form.getTable());
		valString.append(a.a(""));

		// Changed fields
		boolean mySep = true;
		for (int i = 0; i < items.size(); i++) {

			WFRFormData.FormFieldItem it = items.get(i);

			// Builds up the new sql
			if (!it.autoinc && it.changed) {
				if (!mySep) {
					valString.append(a.a(""));
					colString.append(a.a(""));
				} else {
					valString.append(a.a(""));
					colString.append(a.a(""));
				}
				// append
				colString.append(it.field);
				valString.append(a.a(""));
				mySep = false;
			}
		}
		if (!mySep) {
			valString.append(a.a(""));
			colString.append(a.a(""));
			colString.append(a.a("")).append(valString);
		} else {
			// No field with data: uses the empty insert of the database, if any
			String supEmpty = db.getMetaData().suportEmptyINSERT();
			if (supEmpty.length() > 0) {
				colString.append(supEmpty);
			} else {
				throw new WFRException(ExceptionMessage.ERROR_AT_LEAST_ONE_FIELD_WITH_DATA);
			}
		}

		return colString.toString();
	}

	/**
	 * Search and update ResultSet content in the db
	 * 
	 * @param resultSet
	 *            the master data
	 * @param query
	 *            is the SQL instruction
	 * @param filter
	 *            are search parameters
	 */
	public ResultSet doMasterDetail(ResultSet resultSet, Object query, Criteria filter, HttpServletRequest request, boolean ignoreCase) throws Exception {
		return search(resultSet, query, filter, "AND", ignoreCase, null, 0, db, request);
	}

	/**
	 * Order dataset
	 * 
	 * @param sql
	 *            sql which was performed by the dataset
	 * @param order
	 *            fields or string that is about to be ordered
	 * @return the ordered data
	 */
	public ResultSet order2(String sql, String order) throws Exception {
		String orderBy = order;

		if (order.trim().length() > 0) {
			if (sql.indexOf(a.a("")) >= 0) {
				sql = sql.replaceAll(a.a(""), a.a("") + orderBy + a.a(""));
			} else if (sql.indexOf(a.a("")) >= 0) {
				sql = sql.replaceAll(a.a(""), a.a("") + orderBy + a.a(""));
			} else {
				sql += a.a("") + order + a.a("");
			}
		} else {
			sql = sql.replaceAll(a.a(""), "");
			sql = sql.replaceAll(a.a(""), "");

			Pattern p = Pattern.compile(a.a(""));
			Matcher m = p.matcher(sql.toUpperCase());

			if (m.find()) {
				sql = sql.substring(0, m.start()) + a.a("");
			}
		}

		ResultSet resultSet = null;
		try {
			resultSet = db.getResultSet2(sql);
			resultSet.next();
		} catch (Exception e) {
			logger.info("", sys.getCode(), a.a("") + sql);
			logger.error("", "", e);
		}

		return resultSet;
	}

	/**
	 * Parse params
	 * 
	 * @param sql
	 *            is the sql.
	 * @param form
	 *            the form where the parameter values are looked.
	 * @return the sql query
	 */
	public PreparedSQL parseParams(String sql, WFRForm form, HttpServletRequest request) throws Exception {
		return new PreparedSQL(parseSystemParams(sql), this, form, request);
	}

	/**
	 * Order dataset
	 * 
	 * @param resultSet
	 *            ResultSet where the sql is extracted
	 * @param order
	 *            fields or string that is about to be ordered
	 * @return the ordered data
	 */

	public ResultSet order(CachedResultSet resultSet, String order) throws Exception {
		String orderBy = order;

		String sql = resultSet.getSQL();
		DBConnection db = resultSet.getConnection();

		if (order.trim().length() > 0) {
			if (sql.indexOf(a.a("")) >= 0) {
				sql = sql.replaceAll(a.a(""), a.a("") + orderBy + a.a(""));
			} else {
				sql = sql.replaceAll(a.a(""), "");

				Pattern p = Pattern.compile(a.a(""));
				Matcher m = p.matcher(sql.toUpperCase());

				if (m.find()) {
					sql = sql.substring(0, m.start()) + a.a("") + order + a.a("");
				} else {
					sql += a.a("") + order;
				}

				sql += a.a("");
			}
		} else {
			sql = sql.replaceAll(a.a(""), "");
			sql = sql.replaceAll(a.a(""), "");

			Pattern p = Pattern.compile(a.a(""));
			Matcher m = p.matcher(sql.toUpperCase());

			if (m.find()) {
				sql = sql.substring(0, m.start());
			}

			sql += a.a("");
		}

		ResultSet rs = null;
		try {
			rs = db.getResultSet2(sql, resultSet.getParams());
			rs.next();
		} catch (Exception e) {
			logger.info("", sys.getCode(), a.a("") + sql);
			logger.error("", "", e);
		}

		return rs;
	}

	/**
	 * Close a form with its session and recursively also all
	 * ResultSets-subcomponents' ResultSets.
	 * 
	 * @param form
	 *            to be closed
	 * @throws Exception
	 */
	public void closeFormResultSet(WFRForm form, HttpSession session) throws Exception {
		if (!isClosing && session != null) {
			if (session.getAttribute(form.getGuid() + a.a("")) != null)
				return;
		}

		String formKey = form.getCodeStr();
		String formKeyGUID = form.getGuid();

		ResultSetProperties gfp = formResultSets.get(formKey);
		if (gfp == null) {
			gfp = formResultSets.get(formKeyGUID);
		}

		if (gfp != null) {
			gfp.close();

			formResultSets.remove(formKey);
			formResultSets.remove(formKeyGUID);

			rowResultSets.remove(gfp.getResultSet());
		}

		for (int i = 0; i < form.getOwnComponents().size(); i++) {
			WFRComponent cp = (WFRComponent) form.getOwnComponents().get(i);

			gfp = objectResultSets.get(cp.getCodeStr());
			if (gfp != null) {
				gfp.close();
				objectResultSets.remove(cp.getCodeStr());
				rowResultSets.remove(gfp.getResultSet());
			}

			cache.remove(cp.getCodeStr());

			String codeForm = cp.getProperty(ComponentProperty.CODIGO_FORM);
			if (codeForm.length() > 0) {
				if (!codeForm.equals("") && (cp.getType() == 'D' || cp.getType() == 'G')) {
					WFRForm subForm = sys.getForm(codeForm, connection());

					try {
						if (session != null)
							session.removeAttribute(subForm.getGuid() + a.a(""));
					} catch (Exception e) {
						logger.error("", "", e);
					}

					try {
						if (session != null)
							session.removeAttribute(subForm.getGuid() + a.a("") + cp.getName());
					} catch (Exception e) {
						logger.error("", "", e);
					}

					closeFormResultSet(cp.getProperty(ComponentProperty.CODIGO_FORM), session);
				}
			}
		}
	}

	/**
	 * Sort components putting the visible ones first.
	 * 
	 * @param currentCompn
	 * @return List<WFRComponent> with properly sorted components.
	 */
	private List<WFRComponent> sortVisibleComponents(List<WFRComponent> currentCompn) {
		List<WFRComponent> visptr = new ArrayList<WFRComponent>();
		List<WFRComponent> hidptr = new ArrayList<WFRComponent>();
		Iterator<WFRComponent> it = currentCompn.iterator();

		while (it.hasNext()) {
			WFRComponent cp = (WFRComponent) it.next();
			if (cp.isVisible())
				visptr.add(cp);
			else
				hidptr.add(cp);
		}

		List<WFRComponent> sorted = new ArrayList<WFRComponent>(currentCompn.size());
		sorted.addAll(visptr);
		sorted.addAll(hidptr);

		return sorted;
	}

	/**
	 * Set a File (or directory) to a form.
	 * 
	 * @param file
	 *            new file.
	 */
	public void setFile(WFREFile file) {
		this.file = file;
	}

	/**
	 * Instantiate a WFRData engine.
	 * 
	 * @param sys
	 * @param htmlInterface
	 * @param arg1
	 * @param arg2
	 * @throws Exception
	 */
	public WFRData(WFRSystem sys, HTMLInterface htmlInterface, String arg1, String arg2) throws Exception {
		this.sys = sys;
		this.htmlInterface = htmlInterface;
		db = sys.getNewDBConnection(arg1, arg2);
		cache = new HashMap<String, Object>();

		db.createSubconnections(sys);
	}

	/**
	 * executes stored procedures with the given parameter values and
	 * refreshes the current row of the form.
	 * 
	 * @param form
	 * @param procName
	 * @param strParams
	 * @throws Exception
	 */
	public boolean exeStroredProcedure(WFRForm form, String procName, String strParams, HttpServletRequest request) throws Exception {
		String name = String.valueOf(form.getCode());

		String param = "";

		List<String> params = Functions.stringToList(strParams, a.a(""));

		for (int i = 0; i < params.size(); i++) {
			if (param.length() > 0)
				param += a.a("");
			param += a.a("");
		}

		DBConnection db = form.getConnection(this.db);
		if (!db.getMetaData().procedureExists(procName))
			throw new WFRException(ExceptionMessage.ERROR_PROCEDURE_EXECUTION_FAILED);
		CallableStatement st = null;
		try {
			st = db.getConnection().prepareCall(a.a("") + procName + a.a("") + param + a.a(""));
			for (int i = 0; i < params.size(); i++) {
				String value = (String) params.get(i);

				if (value.compareTo("") == 0) {
					st.setNull((i + 1), Types.NULL);
				} else {
					st.setString((i + 1), value);
				}
			}

			db.execStatement(st);
		} finally {
			DBConnection.close(st);
		}

		CachedResultSet resultSet = (CachedResultSet) getFormResultSet(name);
		return resultSet.refreshRow(form.getPrimaryKeys(), this, form.getSQL(), request);
	}

	/**
	 * Initiate thread controlled transactions.
	 */
	public void beginWork(HttpServletRequest request) {
		db.beginWork(request);
	}

	/**
	 * Check whether a field is in a <code>ResultSet</code> or not.
	 * 
	 * @param field
	 *            the field to be checked.
	 * @param resultSet
	 *            the <code>ResultSet</code> for which will be tested.
	 * @return true whether the field exists in the <code>ResultSet</code>.
	 */
	public static boolean hasColumn(String field, ResultSet resultSet) {
		boolean hasColumn = false;
		try {
			for (int i = 1; i <= resultSet.getMetaData().getColumnCount(); i++) {
				if (resultSet.getMetaData().getColumnName(i).equalsIgnoreCase(field)) {
					hasColumn = true;
					break;
				}
			}

		} catch (Exception e) {
			hasColumn = false;
		}
		return hasColumn;
	}

	/**
	 * @param dbConnectionName
	 * @return
	 * @throws Exception
	 */
	public DBConnection connection(String dbConnectionName) throws Exception {
		return db.getDBConnection(dbConnectionName);
	}

	/**
	 * Search and update ResultSet content in the db
	 * 
	 * @param name
	 *            the form's name.
	 * @param request
	 *            the HttpServletRequest
	 * @return the data
	 * @throws Exception
	 */
	public ResultSet getFormResultSet(String name, HttpServletRequest request) throws Exception {
		ResultSet resultSet = null;

		if (!formResultSets.containsKey(name)) {
			// Loads the form and opens its result set
			WFRForm form = sys.getForm(name, db);

			if (form.getSQL().length() > 0) {
				String query = parseSystemParams(form.getSQL());
				if ((form.getProperty(ComponentProperty.ENTRAR_COMO_PESQUISA)).equalsIgnoreCase(""))
					query = addSQLCondition(query, a.a(""));

				resultSet = db.getDBConnection(form.getProperty(ComponentProperty.FONTEDEDADOS)).getResultSet2(new PreparedSQL(query, this, request));
				resultSet.next();

				createFormResultSetProperties(name, resultSet);
			}
		} else {
			resultSet = formResultSets.get(name).getResultSet();
		}

		return resultSet;
	}

	/**
	 * Closes object edition window and resultset
	 * 
	 * @param component
	 * @throws Exception
	 */
	public void closeObjectResultSet(WFRComponent component) throws Exception {
		ResultSetProperties gfp = objectResultSets.get(component.getCodeStr());

		if (gfp != null) {
			gfp.close();

			objectResultSets.remove(component.getCodeStr());

			rowResultSets.remove(gfp.getResultSet());
		}
	}
}
