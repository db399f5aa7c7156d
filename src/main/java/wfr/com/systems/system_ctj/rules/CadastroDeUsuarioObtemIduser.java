/*
 * Sub-rule that computes a user code one above the highest usr_codigo in fr_usuario and returns it
 * as an integer.
 */
package wfr.com.systems.system_ctj.rules;

import wfr.database.DBConnection;
import wfr.rules.Variant;
import wfr.rules.VariantPool;
import wfr.rules.WFRRuleClient;
import wfr.rules.WFRRuleManager;
import wfr.sys.WFRFormData;

public class CadastroDeUsuarioObtemIduser extends WebrunFunctions {

    public CadastroDeUsuarioObtemIduser() {
        init();
    }

    public CadastroDeUsuarioObtemIduser(WFRRuleManager wfrManager, DBConnection dbConnection, WFRRuleClient wfrClient, WFRFormData wfrFormData) {
        super(wfrManager, dbConnection, wfrClient, wfrFormData);
        init();
    }

    private void init() {
        metaData.setReturnType("Inteiro");
        variableNames = new String[] { "IDUser" };
        inputNames = new String[] {};
        ruleName = "Cadastro de Usuário - Obtem IDUser";
    }

    @Override
    public Variant run(Variant... inputs) throws Exception {
        checkInterrupt();
        //Variáveis
        currentVariables = new Variant[1];
        currentInputs = inputs;
        //Início das instruções
        currentVariables[0] = VariantPool.get(0L); //IDUser
        // Ordering descending with limit 1 yields the largest code; the 0 means no parameters are
        // bound.
        currentVariables[0] = ebfSQLField(ebfSQLExecuteScrollQuery("Select   fr_usuario.usr_codigo From   fr_usuario Order By   fr_usuario.usr_codigo Desc limit 1", 0, Variant.VARIANT_NULL), VariantPool.get("usr_codigo"));
        // For a largest code of 41, the rule returns 42.
        currentVariables[0] = oprAdd(currentVariables[0], VariantPool.get(1L));
        return currentVariables[0];
    }
}
