/*
 * Sub-rule that returns, as an integer, the idinscricao column for the current user's code in
 * tbinscricaocampeonato. The bet insert rule calls it through its ruleName.
 */
package wfr.com.systems.system_ctj.rules;

import wfr.database.DBConnection;
import wfr.rules.Variant;
import wfr.rules.VariantPool;
import wfr.rules.WFRRuleClient;
import wfr.rules.WFRRuleManager;
import wfr.sys.WFRFormData;

public class CadastroDeApostaObterIdinscricao extends WebrunFunctions {

	public CadastroDeApostaObterIdinscricao() {
		init();
	}

	public CadastroDeApostaObterIdinscricao(WFRRuleManager wfrManager, DBConnection dbConnection,
			WFRRuleClient wfrClient, WFRFormData wfrFormData) {
		super(wfrManager, dbConnection, wfrClient, wfrFormData);
		init();
	}

	private void init() {
		metaData.setReturnType("Inteiro");
		variableNames = new String[] { "IDInscricao" };
		inputNames = new String[] {};
		// This name, escaped characters included, is the key that other rules pass to callRule.
		ruleName = "Cadastro de Aposta - Obter IDInscri\u00e7\u00e3o";
	}

	@Override
	public Variant run(Variant... inputs) throws Exception {
		checkInterrupt();
		// Variáveis
		currentVariables = new Variant[1];
		currentInputs = inputs;
		// Início das instruções
		currentVariables[0] = VariantPool.get(0L); // IDInscricao
		// The zero set on the line above is replaced by whatever ebfSQLField reads from the
		// idinscricao column of the query's cursor.
		currentVariables[0] = ebfSQLField(
				ebfSQLExecuteScrollQuery(
						"Select   tbinscricaocampeonato.idinscricao From "
								+ "  tbinscricaocampeonato Where   (tbinscricaocampeonato.idusuario"
								+ " = ?)",
						1, ebfGetUserCode(), Variant.VARIANT_NULL),
				VariantPool.get("idinscricao"));
		// Retorno da sub-regra.
		return currentVariables[0];
	}

}
