/*
 * Runs when navigating the bet form and queries tbinscricaocampeonato for the current user's code.
 * When the cursor reports end of data, the game field EDTIDJOGO changes with the form mode. In
 * edit mode it becomes read-only with a pale yellow background, otherwise editable with a white
 * one. The flow then ends through FlowEnd1. Any other result shows a message asking the user to
 * register before betting.
 */
package wfr.com.systems.system_ctj.rules;

import wfr.database.DBConnection;
import wfr.rules.Variant;
import wfr.rules.VariantPool;
import wfr.rules.WFRRuleActivities;
import wfr.rules.WFRRuleClient;
import wfr.rules.WFRRuleManager;
import wfr.sys.WFRFormData;

public class CadastroDeApostaAoNavegar extends WebrunFunctions {

	public CadastroDeApostaAoNavegar() {
		init();
	}

	public CadastroDeApostaAoNavegar(WFRRuleManager wfrManager, DBConnection dbConnection, WFRRuleClient wfrClient,
			WFRFormData wfrFormData) {
		super(wfrManager, dbConnection, wfrClient, wfrFormData);
		init();
	}

	private void init() {
		variableNames = new String[] { "BuscaInscricao" };
		inputNames = new String[] {};
		ruleName = "Cadastro de Aposta - Ao Navegar";
	}

	@Override
	public Variant run(Variant... inputs) throws Exception {
		checkInterrupt();
		// Variáveis
		currentVariables = new Variant[1];
		currentInputs = inputs;
		// Início das instruções
		currentVariables[0] = VariantPool.get((Object) null); // BuscaInscricao
		// One bound parameter, the logged-in user's code from ebfGetUserCode.
		currentVariables[0] = ebfSQLExecuteScrollQuery("Select   tbinscricaocampeonato.idusuario From "
				+ "  tbinscricaocampeonato Where   (tbinscricaocampeonato.idusuario = ?)", 1, ebfGetUserCode(),
				Variant.VARIANT_NULL);
		if (ebfSQLEOF(currentVariables[0]).getBoolean()) {
			// Após Teste
			if (ebfFormIsInEditMode().getBoolean()) {
				// Instruções
				ebfFormSetReadonly(VariantPool.get("EDTIDJOGO"), Variant.VARIANT_TRUE);
				ebfFormSetBGColor(VariantPool.get("EDTIDJOGO"), VariantPool.get("#FFFFD7"));
				// Término da Estrutura ConDiv.
				return FlowEnd1(currentVariables, inputs);
			} else {
				ebfFormSetReadonly(VariantPool.get("EDTIDJOGO"), Variant.VARIANT_FALSE);
				ebfFormSetBGColor(VariantPool.get("EDTIDJOGO"), VariantPool.get("#FFFFFF"));
				// Término da Estrutura ConDiv.
				return FlowEnd1(currentVariables, inputs);
			}
		}
		WFRRuleActivities.ActErrorMessage(manager, connection, client, fields,
				VariantPool.get("Favor efetuar sua inscrição antes de apostar."));
		return Variant.VARIANT_NULL;
	}

	/**
	 * End of the flow for both mode branches; it ignores its arguments and returns a null variant.
	 */
	protected Variant FlowEnd1(Variant[] currentVariables, Variant[] inputs) throws Exception {
		// Instruções
		return Variant.VARIANT_NULL;
	}

}
