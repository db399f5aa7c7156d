/*
 * Shows a component whose stored value is a key into the rows of the component's own SQL query,
 * and lists those rows page by page. getShowValue reruns the query to turn the current value into
 * its description. For navigation, getNavigationResultSet builds the list once per component code,
 * filtered by the search text, and keeps it in WFRData. searchResults changes the filter and drops
 * that stored list so the next page is rebuilt from it. showResult then writes each row's key and
 * description, escaped for JavaScript.
 */
package wfr.sys.HTMLInterface;

import java.io.PrintWriter;
import java.sql.ResultSet;
import java.util.List;

import unnamed.a;

import wfr.com.WFRComponent;
import wfr.com.WFRSystem;
import wfr.database.CachedRowSetImpl2;
import wfr.database.DBConnection;
import wfr.sys.PreparedSQL;
import wfr.sys.WFRData;
import wfr.util.Functions;

/**
 * Lista de busca (tipo K): guarda a chave (CAMPO_CHAVE) de uma linha da consulta do componente
 * (SQL) e mostra a sua descrição (CAMPO_LISTA). A lista é paginada e filtrada na pesquisa.
 */
public class HTMLLookup extends HTMLElement implements HTMLNavigationShow {

	private static final long serialVersionUID = 1L;
	private static final int PAGE_SIZE = 20;
	private HTMLNavigation nav;
	private String filter = "";

	public HTMLLookup(HTMLInterface htmli, WFRData data, WFRSystem sys, WFRComponent component, ResultSet rs,
			PrintWriter out) throws Exception {
		super(htmli, data, sys, component, rs, out);
		this.nav = new HTMLNavigation(htmli, this, PAGE_SIZE, data, sys, component, rs, "", out);
	}

	/**
	 * The parameters of the SQL come from the current record and the request; each call opens a
	 * new result set that the caller must close.
	 */
	private ResultSet openList() throws Exception {
		PreparedSQL sql = data.parseParams(component.getProperty(ComponentProperty.SQL), rs, request);
		return data.connection(component.getProperty(ComponentProperty.FONTEDEDADOS)).getResultSet(sql);
	}

	@Override
	public String getShowValue() {
		Object value = getObjectValue();
		// A null or empty value skips the query.
		if (value == null || value.toString().length() == 0) {
			return "";
		}
		ResultSet list = null;
		try {
			list = openList();
			String key = component.getProperty(ComponentProperty.CAMPO_CHAVE);
			while (list.next()) {
				// Both sides are trimmed and compared as text, so a key column holding the Integer
				// 5 matches a value of "5 ".
				if (value.toString().trim().equals(String.valueOf(list.getObject(key)).trim())) {
					String description = list.getString(component.getProperty(ComponentProperty.CAMPO_LISTA));
					return description != null ? description.trim() : "";
				}
			}
		} catch (Exception e) {
			logger.error(htmli.getUser(), sys.getCode(), e);
		} finally {
			// Runs even when the loop returns early, so the list is closed on every path.
			DBConnection.close(list);
		}
		return "";
	}

	public ResultSet getNavigationResultSet() throws Exception {
		ResultSet list = data.getObjectResultSet(component.getCodeStr());
		// A stored list is returned as it is; only the first call after searchResults rebuilds it.
		if (list == null) {
			list = openList();
			if (filter.length() > 0) {
				// the search keeps the matching rows alone, so that the pages are made of them
				CachedRowSetImpl2 found = new CachedRowSetImpl2();
				found.populate(list);
				DBConnection.close(list);
				// The match ignores case and needs only a substring: filter "ana" keeps "Mariana",
				// and a null description is always dropped.
				while (found.next()) {
					String description = found.getString(component.getProperty(ComponentProperty.CAMPO_LISTA));
					if (description == null || !description.toUpperCase().contains(filter.toUpperCase()))
						found.deleteRow();
				}
				list = found;
			}
			data.setObjectResultSet(component.getCodeStr(), list);
			// Filtering leaves the cursor past the last row, so it is rewound before navigation
			// reads it.
			list.beforeFirst();
		}
		return list;
	}

	public void navigateResults(String go, boolean next, boolean last) throws Exception {
		// Makes sure the list is built and stored before HTMLNavigation pages through it.
		getNavigationResultSet();
		nav.navigateResults(component.getCodeStr(), go, 2, request);
	}

	public void showResultsTop() throws Exception {
	}

	public void showResult(ResultSet list) throws Exception {
		String key = list.getString(component.getProperty(ComponentProperty.CAMPO_CHAVE));
		String description = list.getString(component.getProperty(ComponentProperty.CAMPO_LISTA));
		if (description == null) {
			description = "";
		}
		out.println(a.a("") + Functions.stringToJs(key) + a.a("") + Functions.stringToJs(description) + a.a(""));
	}

	public boolean searchResults(List<String> names, List<String> values, List<String> operators,
			boolean intersection, boolean hasParents) throws Exception {
		// Only the first searched value is used; names and operators are ignored.
		filter = (values != null && !values.isEmpty() && values.get(0) != null) ? values.get(0).trim() : "";
		data.closeObjectResultSet(component);
		navigateResults("", intersection, hasParents);
		return true;
	}

	public void showResultsDown() throws Exception {
	}
}
