package wfr.rules;

import java.util.List;

import wfr.com.WFRSystem;
import wfr.database.DBConnection;
import wfr.util.Logger;

/**
 * Exportador padrão: confere que cada regra publicada como serviço web existe
 * compilada no sistema. O serviço em si é servido pelo contêiner de serviços web
 * que substitui WFRSystem.WEBSERVICE_EXPORTER.
 */
public class WebServiceExporter implements WebServiceExporterFactoryInterface {

	private static Logger logger = Logger.getLogger(WebServiceExporter.class);

	public void export(WFRSystem sys, DBConnection db) throws Exception {
		List<String> rules = sys.getWebServicesRules();
		if (rules != null) {
			for (String rule : rules) {
				if (rule.trim().length() > 0 && sys.getRuleManager().getRuleClass(rule.trim()) == null) {
					logger.error("SYSTEM", sys.getCode(), rule);
				}
			}
		}
	}
}
