package wfr.rules;

import wfr.com.WFRSystem;
import wfr.database.DBConnection;

/**
 * Exporta como serviços web as regras que um sistema publica.
 */
public interface WebServiceExporterFactoryInterface {

	void export(WFRSystem sys, DBConnection db) throws Exception;
}
