/*
 * Sub-rule that returns a boolean from a query of tbinscricaocampeonato for the current user's
 * code: true when the cursor reports end of data, false otherwise.
 */
package wfr.com.systems.system_ctj.rules;

import wfr.database.DBConnection;
import wfr.rules.Variant;
import wfr.rules.VariantPool;
import wfr.rules.WFRRuleClient;
import wfr.rules.WFRRuleManager;
import wfr.sys.WFRFormData;

public class InscricaoNoCampeonatoBuscaInscricao extends WebrunFunctions {

    public InscricaoNoCampeonatoBuscaInscricao() {
        init();
    }

    public InscricaoNoCampeonatoBuscaInscricao(WFRRuleManager wfrManager, DBConnection dbConnection, WFRRuleClient wfrClient, WFRFormData wfrFormData) {
        super(wfrManager, dbConnection, wfrClient, wfrFormData);
        init();
    }

    private void init() {
        metaData.setReturnType("Lógico");
        variableNames = new String[] { "BuscaInscricao", "Inscricao" };
        inputNames = new String[] {};
        ruleName = "Inscrição no Campeonato - Busca Inscrição";
    }

    @Override
    public Variant run(Variant... inputs) throws Exception {
        checkInterrupt();
        //Variáveis
        currentVariables = new Variant[2];
        currentInputs = inputs;
        //Início das instruções
        currentVariables[0] = VariantPool.get((Object) null); //BuscaInscricao
        currentVariables[1] = VariantPool.get(false); //Inscricao
        // One bound parameter, the current user's code; the cursor kept in BuscaInscricao is only
        // tested, and no field is read from it.
        currentVariables[0] = ebfSQLExecuteScrollQuery("Select   tbinscricaocampeonato.idusuario From "
        		+ "  tbinscricaocampeonato Where   (tbinscricaocampeonato.idusuario = ?)",
        		1, ebfGetUserCode(), Variant.VARIANT_NULL);
        // Same query and end-of-data test as the bet form's navigation rule, so both rules send
        // the same users to the same branch.
        if (ebfSQLEOF(currentVariables[0]).getBoolean()) {
            // Retorno da sub-função.
            return Variant.VARIANT_TRUE;
        }
        // Retorno da sub-função.
        return Variant.VARIANT_FALSE;
    }
}
