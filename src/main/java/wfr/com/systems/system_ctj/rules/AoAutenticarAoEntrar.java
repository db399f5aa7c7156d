/*
 * Rule with no inputs or variables, run on authentication. It runs the database function
 * fr_atualizmercado as a single batch statement and returns a null variant.
 */
package wfr.com.systems.system_ctj.rules;

import wfr.database.DBConnection;
import wfr.rules.Variant;
import wfr.rules.VariantPool;
import wfr.rules.WFRRuleClient;
import wfr.rules.WFRRuleManager;
import wfr.sys.WFRFormData;

public class AoAutenticarAoEntrar extends WebrunFunctions {

	public AoAutenticarAoEntrar() {
		init();
	}

	public AoAutenticarAoEntrar(WFRRuleManager wfrManager, DBConnection dbConnection, WFRRuleClient wfrClient,
			WFRFormData wfrFormData) {
		super(wfrManager, dbConnection, wfrClient, wfrFormData);
		init();
	}

	private void init() {
		variableNames = new String[] {};
		inputNames = new String[] {};
		ruleName = "Ao Autenticar - Ao Entrar";
	}

	@Override
	public Variant run(Variant... inputs) throws Exception {
		checkInterrupt();
		// Variáveis
		currentVariables = new Variant[0];
		currentInputs = inputs;
		// Início das instruções
		ebfSQLExecuteBatch(VariantPool.get("select fr_atualizmercado()"), Variant.VARIANT_NULL);
		return Variant.VARIANT_NULL;
	}

}
