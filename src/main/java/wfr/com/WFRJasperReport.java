package wfr.com;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.design.JasperDesign;
import net.sf.jasperreports.engine.xml.JRXmlLoader;

import wfr.sys.WFRData;
import wfr.util.Settings;

/**
 * Relatório JasperReports: o fonte é o JRXML. É compilado na primeira geração, preenchido
 * na conexão do usuário e exportado em PDF. As conexões adicionais do sistema são passadas
 * ao relatório (SUBCONNECTIONS_PARAMETER) e os arquivos delas apagados ao fim.
 */
public class WFRJasperReport extends WFRReport {
	private static final long serialVersionUID = 1L;

	private transient JasperReport compiled;

	public WFRJasperReport(WFRSystem system, StringBuffer source) throws Exception {
		super(system, source);
	}

	/** Ajusta o desenho antes da compilação. */
	protected void prepare(JasperDesign design) throws Exception {
	}

	public synchronized JasperReport getJasperReport() throws Exception {
		if (compiled == null) {
			JasperDesign design = JRXmlLoader.load(new ByteArrayInputStream(source.toString().getBytes(Settings.CHARSET)));
			prepare(design);
			compiled = JasperCompileManager.compileReport(design);
		}

		return compiled;
	}

	/**
	 * Preenche o relatório na conexão dos dados.
	 */
	public JasperPrint fill(WFRData data, HttpServletRequest request, Map<String, Object> parameters) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();

		if (parameters != null) {
			params.putAll(parameters);
		}

		ReportSubconnectionData subconnections = new ReportSubconnectionMemoryData(system, data);

		try {
			subconnections.execute(request);
			params.put(SUBCONNECTIONS_PARAMETER, subconnections.getDownloadURL());

			return JasperFillManager.fillReport(getJasperReport(), params, data.connection().getConnection());
		} finally {
			subconnections.deleteSubconnectionsFile();
		}
	}

	@Override
	public void generate(WFRData data, HttpServletRequest request, Map<String, Object> parameters, OutputStream out)
			throws Exception {
		JasperExportManager.exportReportToPdfStream(fill(data, request, parameters), out);
	}
}
