package wfr.sys.HTMLInterface;

import java.io.PrintWriter;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import wfr.com.WFRReport;
import wfr.com.WFRSystem;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRException;
import wfr.sys.WFRData;

/**
 * Gera um relatório do sistema para a página que o pediu: acha o relatório pelo código, na conexão
 * do usuário, e o escreve na resposta, com o tipo do conteúdo que ele gera.
 */
public class HTMLReportBuilder implements Serializable {

	private static final long serialVersionUID = 1L;

	private HTMLInterface htmli;
	private WFRSystem sys;
	private String reportName;
	private WFRData data;
	private PrintWriter out;
	private String condition;
	private boolean runRules;
	private transient HttpServletRequest request;
	private transient HttpServletResponse response;

	public HTMLReportBuilder(HTMLInterface htmli, WFRSystem sys, String reportName, WFRData data, PrintWriter out,
			String condition, boolean runRules, boolean executeGetData, boolean recreateCombo) {
		this.htmli = htmli;
		this.sys = sys;
		this.reportName = reportName;
		this.data = data;
		this.out = out;
		this.condition = condition;
		this.runRules = runRules;
	}

	public void setHttpServletRequest(HttpServletRequest request) {
		this.request = request;
	}

	public void setHttpServletResponse(HttpServletResponse response) {
		this.response = response;
	}

	/** Gera o relatório na resposta. */
	public void design() throws Exception {
		WFRReport report = sys.getReport(reportName, data.connection());
		if (report == null) {
			throw new WFRException(ExceptionMessage.ERROR_REPORT_CODE_NOT_FOUND, reportName);
		}
		Map<String, Object> parameters = new HashMap<String, Object>();
		response.setContentType(report.getContentType());
		report.generate(data, request, parameters, response.getOutputStream());
	}
}
