package wfr.sys.HTMLInterface;

import java.io.PrintWriter;
import java.io.Serializable;
import java.sql.ResultSet;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import unnamed.a;

import wfr.com.WFRMetaData;
import wfr.com.WFRSystem;
import wfr.sys.Criteria;
import wfr.sys.WFRData;
import wfr.util.Functions;

/**
 * A pesquisa de um formulário: lista, página a página, os registros da consulta do formulário,
 * todos ou os que atendem aos valores pesquisados em cada campo.
 */
public class HTMLFormSearch implements HTMLNavigationShow, Serializable {

	private static final long serialVersionUID = 1L;
	private static final int PAGE_SIZE = 20;

	private HTMLForm htmlForm;
	private ResultSet rs;
	private WFRSystem sys;
	private String code;
	private WFRData data;
	private PrintWriter out;
	private HttpServletRequest request;
	private HTMLNavigation nav;
	private int showType;

	public HTMLFormSearch(HTMLForm htmlForm, ResultSet rs, WFRSystem sys, String code, WFRData data,
			PrintWriter out, HttpServletRequest request) throws Exception {
		this.htmlForm = htmlForm;
		this.rs = rs;
		this.sys = sys;
		this.code = code;
		this.data = data;
		this.out = out;
		this.request = request;
		this.nav = new HTMLNavigation(htmlForm.getHTMLInterface(), this, PAGE_SIZE, data, sys,
				htmlForm.getWFRForm(), rs, "", out);
	}

	/** Como a lista é mostrada: em tabela (1, HTMLNavigation.NAV_TYPE_TABLE) ou em XML (2). */
	public void setShowType(int showType) {
		this.showType = showType;
		if (showType == HTMLNavigation.NAV_TYPE_TABLE || showType == HTMLNavigation.NAV_TYPE_XML) {
			nav.setNavigationType(showType);
		}
	}

	public void setRequest(HttpServletRequest request) {
		this.request = request;
	}

	public void setHttpServletRequest(HttpServletRequest request) {
		setRequest(request);
	}

	public ResultSet getNavigationResultSet() throws Exception {
		return rs;
	}

	public void navigateResults(String go, boolean next, boolean last) throws Exception {
		nav.navigateResults(htmlForm.getWFRForm().getCodeStr(), go, 1, request);
	}

	public void showResultsTop() throws Exception {
	}

	public void showResult(ResultSet row) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (WFRMetaData field : htmlForm.getWFRForm().getAllFields()) {
			Object value = row.getObject(field.getField());
			if (sb.length() > 0) {
				sb.append(a.a(""));
			}
			sb.append(Functions.stringToJs(value != null ? value.toString().trim() : ""));
		}
		out.println(a.a("") + row.getRow() + a.a("") + sb + a.a(""));
	}

	/**
	 * Reabre a consulta do formulário com um critério por campo pesquisado e mostra a primeira
	 * página. O operador de cada campo, quando numérico, é o modo de comparação do critério.
	 */
	public boolean searchResults(List<String> names, List<String> values, List<String> operators,
			boolean intersection, boolean hasParents) throws Exception {
		Criteria criteria = new Criteria();
		for (int i = 0; names != null && i < names.size(); i++) {
			String operator = operators != null && i < operators.size() ? operators.get(i) : null;
			// the values may come typed from the page (HTMLInterface.designComSearch)
			Object value = ((List<?>) values).get(i);
			if (operator != null && Functions.isNumeric(operator)) {
				criteria.addItem(names.get(i), value, Integer.parseInt(operator.trim()));
			} else {
				criteria.addItem(names.get(i), value);
			}
		}
		rs = data.getFormResultSet(htmlForm.getWFRForm(), criteria, request);
		navigateResults("", intersection, hasParents);
		return true;
	}

	public void showResultsDown() throws Exception {
	}
}
