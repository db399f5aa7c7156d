/*
 * Runs after a user is inserted, with the new user given by the UsrCodigo input. It adds that user
 * to group 2 of the current system and gives the user an access row for that system. It then shows
 * a success alert and closes the form.
 */
package wfr.com.systems.system_ctj.rules;

import wfr.database.DBConnection;
import wfr.rules.Variant;
import wfr.rules.VariantPool;
import wfr.rules.WFRRuleClient;
import wfr.rules.WFRRuleManager;
import wfr.sys.WFRFormData;

public class CadastroDeUsuarioDepoisDeInserir extends WebrunFunctions {

    public CadastroDeUsuarioDepoisDeInserir() {
        init();
    }

    public CadastroDeUsuarioDepoisDeInserir(WFRRuleManager wfrManager, DBConnection dbConnection, WFRRuleClient wfrClient, WFRFormData wfrFormData) {
        super(wfrManager, dbConnection, wfrClient, wfrFormData);
        init();
    }

    private void init() {
        metaData.add("Inteiro");
        variableNames = new String[] {};
        inputNames = new String[] { "UsrCodigo" };
        ruleName = "Cadastro de Usuário - Depois de Inserir";
    }

    @Override
    public Variant run(Variant... inputs) throws Exception {
        checkInterrupt();
        //Variáveis
        currentVariables = new Variant[0];
        currentInputs = inputs;
        //Início das instruções
        ebfSQLExecuteUpdate("INSERT INTO fr_usuario_grupo (grp_codigo, sis_codigo, usr_codigo) VALUES (?, ?, ?)", 3, VariantPool.get(Long.valueOf(2L)), ebfGetSystemID(), inputs[0], Variant.VARIANT_NULL);
        // Nine parameters in column order: user and system, then S for external access, N for
        // administrator, maker access, creating forms and creating reports, S for access, and N
        // for creating rules.
        ebfSQLExecuteUpdate("INSERT INTO fr_usuario_sistema (usr_codigo, sis_codigo, uss_acesso_externo, uss_administrador, uss_acesso_maker, uss_criar_formulario, uss_criar_relatorio, uss_acessar, uss_criar_regra) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)", 9, inputs[0], ebfGetSystemID(), VariantPool.get("S"), VariantPool.get("N"), VariantPool.get("N"), VariantPool.get("N"), VariantPool.get("N"), VariantPool.get("S"), VariantPool.get("N"), Variant.VARIANT_NULL);
        // Reached only after both inserts return, since an exception from either leaves run before
        // the alert and the close.
        ebfAlertMessage(VariantPool.get("Cadastro realizado com sucesso!"));
        ebfCloseForm();
        return Variant.VARIANT_NULL;
    }
}
