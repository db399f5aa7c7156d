/*
 * Result set that holds its rows as a list of CachedRowSetImpl2 pages in the inherited cache, with
 * rs as the current page. A new row can be inserted at once through insertRow, or deferred through
 * cacheInsert. cacheInsert puts a one-row page after the current one and records it in ucache with
 * its WFRFormData in updates. applyCachedUpdates later replays each recorded page that is still in
 * cache: it runs the before-insert trigger and rules, executes the insert SQL, and writes back any
 * generated key. Primary-key and foreign-key failures are turned into form-specific or standard
 * messages by checkException.
 */
package wfr.database;


import java.io.PrintWriter;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;

import unnamed.a;

import wfr.com.WFRForm;
import wfr.com.WFRMetaData;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRException;
import wfr.sys.Criteria;
import wfr.sys.HTMLInterface.ComponentProperty;
import wfr.sys.WFRData;
import wfr.sys.WFRFormData;
import wfr.util.Functions;
import wfr.util.Logger;

public class CachedResultSet extends WFRResultSet {
	private static Logger logger = Logger.getLogger(CachedResultSet.class);

	/**
	 * Only set and read through setDoCache and doCache; no other method here consults it.
	 */
	private boolean docache;
	/**
	 * Pages with a pending insert, in the order they were added; applyCachedUpdates replays them
	 * in this order.
	 */
	private List<Object> ucache;
	private static final long serialVersionUID = 1L;
	/**
	 * Maps each pending page to the form data that supplies its insert SQL, triggers and rules.
	 */
	private HashMap<Object, WFRFormData> updates;

	/**
	 * Removes and closes every empty page. The j-- keeps the element that shifts into index j from
	 * being skipped. Closing in finally means the page is closed even if removal throws.
	 */
	private void checkCacheContent() {
		for (int j = 0; j < cache.size(); j++) {
			if (cache.get(j).size() <= 0) {
				CachedRowSetImpl2 cr = cache.get(j);
				try {
					cache.remove(cr);
					j--;
				}
				finally {
					DBConnection.close(cr);
				}
			}
		}
	}

	/**
	 * Re-queries the current row by its key fields and copies each column of the first fetched row
	 * into the current row by position. Returns false when getRow yields null or no row.
	 */
	public boolean refreshRow(List<WFRMetaData> keyFields, WFRData data, String sqlOriginal, HttpServletRequest request)
		throws Exception {
		boolean ret = false;

		ResultSet rslt = getRow(keyFields, data, sqlOriginal, request);
		if (rslt != null && rslt.next()) {
			for (int i = 1; i <= rslt.getMetaData().getColumnCount(); i++) {
				updateObject(i, rslt.getObject(i));
			}
			ret = true;
		}
		return ret;
	}

	/**
	 * Always throws. Primary-key substrings are checked first, then foreign-key substrings. A
	 * non-blank form message is translated and thrown; otherwise a WFRException with the standard
	 * text and em is thrown. Any other exception is rethrown unchanged.
	 */
	private void checkException(WFRForm form, Exception e, ExceptionMessage em, DBConnection con) throws Exception {
		if (con.getExceptionPrimaryKey() != null && containsString(con.getExceptionPrimaryKey(), e.getMessage())) {
			String error = form.getProperty(ComponentProperty.MENSAGEM_ERRO_CHAVE_PRIMARIA).trim();
			if (error.length() > 0) {
				error = Functions.translate(error, form, form.getSystem().getApplicationResources());
				throw new Exception(error, e);
			}
			else {
				throw new WFRException(e, ExceptionMessage.ERROR_RECORD_MAY_ALREADY_EXIST, new ExceptionMessage[] {
					em });
			}
		}
		else {
			String error = form.getProperty(ComponentProperty.MENSAGEM_ERRO_CHAVE_ESTRANGEIRA)
				.trim();
			if (con.getExceptionForeignKey() != null && containsString(con.getExceptionForeignKey(), e.getMessage())) {
				if (error.length() > 0) {
					error = Functions.translate(error, form, form.getSystem().getApplicationResources());
					throw new Exception(error, e);
				}
				else {
					throw new WFRException(e, ExceptionMessage.ERROR_RECORD_MAY_ALREADY_BE_USED_ANOTHER_INSERT,
						new ExceptionMessage[] { em });
				}
			}
			else {
				throw e;
			}
		}
	}

	public CachedResultSet(String sql, DBConnection con) throws Exception {
		super(sql, Collections.EMPTY_LIST, con, -1, -1, -1, null);
		updates = new HashMap<Object, WFRFormData>();
		ucache = new ArrayList<Object>();
		docache = false;
	}

	/**
	 * Nulls every auto-increment column of the current row. Any exception is swallowed, so columns
	 * after a failing one are left as they were.
	 */
	public void setNullAutoincValues() {
		try {
			for (int j = 1; j <= getMetaData().getColumnCount(); j++) {
				if (getMetaData().isAutoIncrement(j)) {
					updateNull(j);
				}
			}
		}
		catch (Exception e) {
		}
	}

	/**
	 * Discards all pending inserts without executing them.
	 */
	public void cleanCachedUpdates() {
		ucache.clear();
		updates.clear();
	}

	/**
	 * Works on a copy of ucache. An entry whose page is no longer in cache is skipped. ucache is
	 * not cleared here, so the entries stay pending until cleanCachedUpdates runs.
	 */
	public void applyCachedUpdates(DBConnection con, PrintWriter writer) throws Exception {
		Object[] ucach = ucache.toArray();

		for (int i = 0; i < ucach.length; i++) {

			if (cache.contains(ucach[i])) {

				CachedRowSetImpl2 rs = (CachedRowSetImpl2) ucach[i];

				// The page is made current and positioned on its row before the trigger runs;
				// positioning errors are ignored.
				try {
					this.rs = rs;
					rs.first();

				}
				catch (Exception ignoreException) {
				}

				WFRFormData formData = updates.get(ucach[i]);
				formData.setPrintWriter(writer);

				StringBuffer action = new StringBuffer();
				formData.executeTrigger("_BEFORE_INS", false);
				formData.executeRule("Antes de Inserir", false);
				action.append(formData.getInsertSQL());

				PreparedStatement stmt = null;
				try {

					Object insertId = null;

					// When a generated key is returned, it is written both to the form data and to
					// the auto-increment column of the current row, before updateResultSet runs.
					if ((insertId = con.execInsertStatement(formData.getInsertSQL(), formData.getForm().getTable(),
						formData.getAutoincField() != null ? formData.getAutoincField().field : null, formData,
						action)) != null) {

						formData.changeValue(formData.getAutoincField().field, insertId);
						this.rs.updateObject(formData.getAutoincField().field, insertId);
					}
					formData.updateResultSet();

				}
				catch (Exception e) {
					ExceptionMessage em = ExceptionMessage.LABEL_INCLUDE;
					// checkException always throws, so a failed insert skips the "Depois de
					// Inserir" rule and stops the remaining entries.
					checkException(formData.getForm(), e, em, con);
				}
				finally {
					DBConnection.close(stmt);
				}

				formData.executeRule("Depois de Inserir", false);
			}
		}
	}

	/**
	 * Inserts only when every key field of the current row is non-null and readable. Returns true
	 * only when InsertResultSet yields exactly one row.
	 */
	public boolean insertRow(List<WFRMetaData> keyFields, WFRData data, String sqlOriginal) throws SQLException {
		boolean ret = false;

		boolean go = true;
		for (int i = 0; i < keyFields.size(); i++) {
			try {
				if (getObject(keyFields.get(i).toString()) == null) {
					go = false;
				}
			}
			catch (Exception e) {
				go = false;
			}
		}

		ResultSet rslt;
		if (go) {

			if ((rslt = new InsertResultSet(this)) != null) {

				CachedRowSetImpl2 newRS = new CachedRowSetImpl2();

				newRS.populate(rslt);
				if (newRS.size() == 1) {
					// The new page goes right after the current one. For example, with cache [A,
					// B] and rs = A at position 0, the result is [A, N, B]; with rs = B at the
					// last position, N is appended.
					int pos = cache.indexOf(rs);
					if (pos == cache.size() - 1) {
						cache.add(newRS);
					}
					else {
						cache.add(pos + 1, newRS);
					}

					rs.moveToCurrentRow();
					// The old page is dropped if it became empty; otherwise page advances to point
					// at the new page.
					if (rs.size() == 0) {
						rs.close();
						cache.remove(rs);
					}
					else {
						page++;
					}

					rs = newRS;
					rs.next();

					ret = true;

					checkCacheContent();

					storeRow();

					// Maps key field names, case-insensitively, to their string values in the new
					// row; ignoreInserted is called only when there is at least one key field.
					Map<String, Object> ignore = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);
					for (int i = 0; i < keyFields.size(); i++) {
						ignore.put(keyFields.get(i).getField(), rs.getString(keyFields.get(i).getField()));
					}
					if (ignore.size() > 0) {
						ignoreInserted(ignore);
					}

				}
			}
		}
		return ret;
	}

	@Override
	public void deleteRow() throws SQLException {
		// The current page is dropped from the pending structures before deletion, so a deleted
		// row is never replayed as an insert.
		ucache.remove(rs);
		updates.remove(rs);
		super.deleteRow();
	}

	public void setDoCache(boolean docache) {
		this.docache = docache;
	}

	public boolean doCache() {
		return docache;
	}

	/**
	 * Works like insertRow, but without the key-field check and without removing an emptied old
	 * page. page advances only while it is below the last index. The new page and wd are
	 * registered as a pending insert, and wd's SQL is logged.
	 */
	public boolean cacheInsert(WFRFormData wd) throws SQLException {
		boolean ret = false;
		ResultSet rslt;
		if ((rslt = new InsertResultSet(this)) != null) {

			CachedRowSetImpl2 newRS = new CachedRowSetImpl2();

			newRS.populate(rslt);
			if (newRS.size() == 1) {
				int pos = cache.indexOf(rs);
				if (pos == cache.size() - 1) {
					cache.add(newRS);
				}
				else {
					cache.add(pos + 1, newRS);
				}

				rs.moveToCurrentRow();

				if (page() < cache.size() - 1) {
					page++;
				}
				rs = newRS;
				rs.next();

				ret = true;

				ucache.add(rs);
				updates.put(rs, wd);

				checkCacheContent();
				storeRow();

				logger.info("SYSTEM", "", a.a("") + wd.getSQL());
			}
		}

		return ret;
	}

	public boolean isCached() {
		// True while at least one insert is pending.
		return !ucache.isEmpty();
	}

	@Override
	public void moveToInsertRow() throws SQLException {
		super.moveToInsertRow();
	}

	public CachedResultSet(String sql, List<Object> fields, DBConnection con, int resultSetConcurrency,
		int resultSetType, int forceFetchSize) throws Exception {
		super(sql, fields, con, resultSetConcurrency, resultSetType, forceFetchSize, null);
		updates = new HashMap<Object, WFRFormData>();
		ucache = new ArrayList<Object>();
		docache = false;
	}

	public CachedResultSet(String sql, DBConnection con, int resultSetConcurrency, int resultSetType, int forceSize)
		throws Exception {
		super(sql, Collections.emptyList(), con, resultSetConcurrency, resultSetType, forceSize, null);
		updates = new HashMap<Object, WFRFormData>();
		ucache = new ArrayList<Object>();
		docache = false;
	}

	/**
	 * Builds one criteria item per key field and searches with the original SQL, joined by AND.
	 * Returns null when data has nothing for this set or when anything throws.
	 */
	private ResultSet getRow(List<WFRMetaData> metaData, WFRData data, String sqlOriginal, HttpServletRequest request) {
		ResultSet r = null;

		try {

			if (data.hasData(this)) {

				Criteria c = new Criteria();
				boolean qb = true;
				for (int i = 0; i < metaData.size(); i++) {
					c.addItem(metaData.get(i).getRealField(), metaData.get(i), 15);
				}

				if (qb) {
					r = data.search(this, sqlOriginal, c, "AND", true, null, 2, con, request);
				}
			}
		}
		catch (Exception ignore) {
			r = null;
		}
		return r;
	}

	/**
	 * Replaces the form data stored for the current page, then logs its SQL and each value,
	 * numbered from 1.
	 */
	public void updateSQLInsert(WFRFormData wd) {
		updates.put(rs, wd);
		logger.info("SYSTEM", "", a.a("") + wd.getSQL());
		for (int i = 0; i < wd.getValues().size(); i++) {
			logger.info("SYSTEM", "", "" + (i + 1) + a.a("") + wd.getValues().get(i));
		}
	}

	/**
	 * Substring match against each entry. A null message or an empty list gives false.
	 */
	private boolean containsString(List<String> list, String valor) {
		if (valor != null) {
			for (String s : list) {
				if (valor.contains(s)) {
					return true;
				}
			}
		}
		return false;
	}
}
