/*
 * Runs before a user is inserted. It replaces the password with the MD5 of the user id text
 * followed by the password, then writes that value into the form field usr_senha.
 */
package wfr.com.systems.system_ctj.rules;

import wfr.database.DBConnection;
import wfr.rules.Variant;
import wfr.rules.VariantPool;
import wfr.rules.WFRRuleClient;
import wfr.rules.WFRRuleManager;
import wfr.sys.WFRFormData;

public class CadastroDeUsuarioAntesDeInserir extends WebrunFunctions {

    public CadastroDeUsuarioAntesDeInserir() {
        init();
    }

    public CadastroDeUsuarioAntesDeInserir(WFRRuleManager wfrManager, DBConnection dbConnection, WFRRuleClient wfrClient, WFRFormData wfrFormData) {
        super(wfrManager, dbConnection, wfrClient, wfrFormData);
        init();
    }

    private void init() {
        metaData.add("Letras");
        metaData.add("Inteiro");
        variableNames = new String[] {};
        inputNames = new String[] { "Senha", "IDUser" };
        ruleName = "Cadastro de Usuário - Antes de Inserir";
    }

    @Override
    public Variant run(Variant... inputs) throws Exception {
        checkInterrupt();
        //Variáveis
        currentVariables = new Variant[0];
        currentInputs = inputs;
        //Início das instruções
        inputs[0] = ebfTextMD5(ebfConcat(toString(inputs[1]), inputs[0]));
        ebfSQLSetFormField(VariantPool.get("usr_senha"), inputs[0]);
        return Variant.VARIANT_NULL;
    }
}
