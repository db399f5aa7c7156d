/*
 * Rule run on entering the user sign-up form: it switches the form to insert mode, removes the
 * save-more button and returns a null variant.
 */
package wfr.com.systems.system_ctj.rules;

import wfr.database.DBConnection;
import wfr.rules.Variant;
import wfr.rules.WFRRuleClient;
import wfr.rules.WFRRuleManager;
import wfr.sys.WFRFormData;

public class CadastroDeUsuarioAoEntrar extends WebrunFunctions {

    public CadastroDeUsuarioAoEntrar() {
        init();
    }

    public CadastroDeUsuarioAoEntrar(WFRRuleManager wfrManager, DBConnection dbConnection, WFRRuleClient wfrClient, WFRFormData wfrFormData) {
        super(wfrManager, dbConnection, wfrClient, wfrFormData);
        init();
    }

    private void init() {
        variableNames = new String[] {};
        inputNames = new String[] {};
        ruleName = "Cadastro de Usuário - Ao Entrar";
    }

    @Override
    public Variant run(Variant... inputs) throws Exception {
        checkInterrupt();
        //Variáveis
        currentVariables = new Variant[0];
        currentInputs = inputs;
        //Início das instruções
        ebfFormInsertMode();
        ebfRemoveSaveMoreButton();
        return Variant.VARIANT_NULL;
    }
}
