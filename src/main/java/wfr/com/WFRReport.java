package wfr.com;

import java.io.OutputStream;
import java.io.Serializable;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRException;
import wfr.sys.WFRData;

/**
 * Relatório do sistema: o código-fonte lido do banco ou da pasta de relatórios, com o seu
 * código (ID) e nome. O WFRReportFactory escolhe a classe pelo início do fonte; esta é a
 * de um fonte que este runtime não sabe gerar, e as subclasses geram os que sabem.
 */
public class WFRReport implements Serializable {
	private static final long serialVersionUID = 1L;

	/** Parâmetro em que o relatório recebe os endereços das conexões adicionais. */
	public static final String SUBCONNECTIONS_PARAMETER = "SUBCONNECTIONS";

	protected transient WFRSystem system;
	protected StringBuffer source;
	protected String id;
	protected String name;

	public WFRReport(WFRSystem system, StringBuffer source) throws Exception {
		this.system = system;
		this.source = source;
	}

	public String getID() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public StringBuffer getSource() {
		return source;
	}

	public WFRSystem getSystem() {
		return system;
	}

	/** Tipo MIME do que generate escreve. */
	public String getContentType() {
		return "application/pdf";
	}

	/**
	 * Gera o relatório na conexão dos dados do usuário e o escreve em out.
	 *
	 * @param data dados do usuário (conexão e conexões adicionais)
	 * @param request requisição que pediu o relatório, ou null
	 * @param parameters parâmetros do relatório
	 * @param out destino
	 */
	public void generate(WFRData data, HttpServletRequest request, Map<String, Object> parameters, OutputStream out)
			throws Exception {
		throw new WFRException(ExceptionMessage.ERROR_UNAVAILABLE_REPORT_TYPE);
	}
}
