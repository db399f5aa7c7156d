/*
 * Runs before a bet is inserted. It gets the user's registration id from the sub-rule "Cadastro de
 * Aposta - Obter IDInscrição". It then queries tbrodada for a row that matches the game id input
 * and that registration id. When the query's cursor reports end of data, an error message is
 * shown. Both paths end in FlowEnd1, which returns a null variant.
 */
package wfr.com.systems.system_ctj.rules;

import wfr.database.DBConnection;
import wfr.rules.Variant;
import wfr.rules.VariantPool;
import wfr.rules.WFRRuleActivities;
import wfr.rules.WFRRuleClient;
import wfr.rules.WFRRuleManager;
import wfr.sys.WFRFormData;

public class CadastroDeApostaAntesDeInserir extends WebrunFunctions {

	public CadastroDeApostaAntesDeInserir() {
		init();
	}

	public CadastroDeApostaAntesDeInserir(WFRRuleManager wfrManager, DBConnection dbConnection, WFRRuleClient wfrClient,
			WFRFormData wfrFormData) {
		super(wfrManager, dbConnection, wfrClient, wfrFormData);
		init();
	}

	/**
	 * One metaData entry types the single input IDJogo as an integer; the two variables hold the
	 * query cursor and the registration id.
	 */
	private void init() {
		metaData.add("Inteiro");
		variableNames = new String[] { "BuscaInscricao", "IDInscricao" };
		inputNames = new String[] { "IDJogo" };
		ruleName = "Cadastro de Aposta - Antes de Inserir";
	}

	@Override
	public Variant run(Variant... inputs) throws Exception {
		checkInterrupt();
		// Variáveis
		currentVariables = new Variant[2];
		currentInputs = inputs;
		// Início das instruções
		currentVariables[0] = VariantPool.get((Object) null); // BuscaInscricao
		currentVariables[1] = VariantPool.get(0L); // IDInscricao
		// Calls the sibling rule by its display name with no inputs, so this string must match
		// that rule's ruleName exactly, escapes included.
		currentVariables[1] = callRule(this, "Cadastro de Aposta - Obter IDInscri\u00e7\u00e3o", developmentMode,
				(Variant[]) null);
		// The 2 is the count of bound parameters and matches the two question marks: the game id
		// input first, then the registration id.
		currentVariables[0] = ebfSQLExecuteScrollQuery(
				"Select   tbrodada.idjogo,   tbrodada.idinscricao From   tbrodada Where (   (tbrodada.idjogo = ?)"
						+ " And   (tbrodada.idinscricao = ?))",
				2, inputs[0], currentVariables[1], Variant.VARIANT_NULL);
		if (ebfSQLEOF(currentVariables[0]).getBoolean()) {
			WFRRuleActivities.ActErrorMessage(manager, connection, client, fields,
					VariantPool.get("Você já fez sua aposta para esse jogo! \nFavor escolher outro jogo para apostar."));
			// Início das instruções do fluxo "<END>"
			return FlowEnd1(currentVariables, inputs);
			// Fim das instruções do fluxo "<END>"
		}
		// Início das instruções do fluxo "<END>"
		return FlowEnd1(currentVariables, inputs);
		// Fim das instruções do fluxo "<END>"
	}

	/**
	 * Shared end of the flow; it ignores its arguments and returns a null variant.
	 */
	protected Variant FlowEnd1(Variant[] currentVariables, Variant[] inputs) throws Exception {
		// Instruções
		return Variant.VARIANT_NULL;
	}

}
