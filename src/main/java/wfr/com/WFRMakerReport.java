package wfr.com;

import net.sf.jasperreports.engine.design.JasperDesign;

import wfr.com.report.ScriptletReportScriplet;

/**
 * Relatório feito no editor de relatórios do sistema: um JRXML cujas expressões formatam
 * valores com as máscaras do sistema pelos métodos de ScriptletReportScriplet. Se o
 * desenho não declara scriptlet, ganha esse.
 */
public class WFRMakerReport extends WFRJasperReport {
	private static final long serialVersionUID = 1L;

	public WFRMakerReport(WFRSystem system, StringBuffer source) throws Exception {
		super(system, source);
	}

	@Override
	protected void prepare(JasperDesign design) throws Exception {
		if ((design.getScriptletClass() == null) || (design.getScriptletClass().trim().length() == 0)) {
			design.setScriptletClass(ScriptletReportScriplet.class.getName());
		}
	}
}
