/*
 * Rule that opens a form with a filter and a mode taken from its three inputs, then returns a null
 * variant.
 */
package wfr.com.systems.system_ctj.rules;

import wfr.database.DBConnection;
import wfr.rules.Variant;
import wfr.rules.WFRRuleClient;
import wfr.rules.WFRRuleManager;
import wfr.sys.WFRFormData;

public class AbrirFormularioFiltroEModoCliente extends WebrunFunctions {

	public AbrirFormularioFiltroEModoCliente() {
		init();
	}

	public AbrirFormularioFiltroEModoCliente(WFRRuleManager wfrManager, DBConnection dbConnection,
			WFRRuleClient wfrClient, WFRFormData wfrFormData) {
		super(wfrManager, dbConnection, wfrClient, wfrFormData);
		init();
	}

	/**
	 * The metaData entries type the inputs in the same order as inputNames: formulario as a form,
	 * filtro as letters, modo as an integer.
	 */
	private void init() {
		metaData.add("Formulário");
		metaData.add("Letras");
		metaData.add("Inteiro");
		variableNames = new String[] {};
		inputNames = new String[] { "formulario", "filtro", "modo" };
		ruleName = "Abrir Formulário Filtro e Modo - Cliente";
	}

	@Override
	public Variant run(Variant... inputs) throws Exception {
		checkInterrupt();
		// Variáveis
		currentVariables = new Variant[0];
		currentInputs = inputs;
		// Início das instruções
		ebfFormOpenFilterAndMode(inputs[0], inputs[1], inputs[2]);
		return Variant.VARIANT_NULL;
	}

}
