package wfr.com.systems.system_ctj.rules;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import oracle.sql.TIMESTAMP;

import wfr.database.DBConnection;
import wfr.rules.Variant;
import wfr.rules.VariantPool;
import wfr.rules.WFRRule;
import wfr.rules.WFRRuleClient;
import wfr.rules.WFRRuleManager;
import wfr.rules.WFRRuleType;
import wfr.sys.WFRFormData;
import wfr.util.Functions;

/**
 * Funções que as regras do sistema chamam: SQL pela conexão da regra, usuário e
 * sistema, textos e números, e comandos ao formulário aberto no navegador.
 */
public abstract class WebrunFunctions extends WFRRule {

	@SuppressWarnings("deprecation")
	public WebrunFunctions() {
		super();
	}

	public WebrunFunctions(WFRRuleManager wfrManager, DBConnection dbConnection, WFRRuleClient wfrClient,
			WFRFormData wfrFormData) {
		super(wfrManager, dbConnection, wfrClient, wfrFormData);
	}

	/**
	 * Conexão onde o SQL é executado: a da regra, ou a subconexão de nome dado.
	 */
	private DBConnection getSQLConnection(Variant[] variants, int index) throws Exception {
		return connection.getSubconnection(variants != null && variants.length > index ? variants[index].toString() : null);
	}

	private List<Variant> getSQLParams(int count, Variant[] variants) {
		List<Variant> params = new ArrayList<Variant>(count);
		for (int i = 0; i < count; i++) {
			params.add(variants[i]);
		}
		return params;
	}

	/**
	 * Consulta com os <code>count</code> primeiros valores como parâmetros; o valor
	 * seguinte, se houver, é o nome da conexão. A tabela fica no primeiro registro.
	 */
	protected final Variant ebfSQLExecuteScrollQuery(String sql, int count, Variant... variants) throws Exception {
		DBConnection db = getSQLConnection(variants, count);
		PreparedStatement statement = db.getConnection().prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE,
				ResultSet.CONCUR_READ_ONLY);
		ResultSet resultSet;
		try {
			Functions.setStatementParams(getSQLParams(count, variants), statement);
			resultSet = db.execQueryStatement(statement);
		} catch (Exception e) {
			DBConnection.close(statement);
			throw e;
		}
		openedResultSetList.add(resultSet);
		resultSet.next();
		return new Variant(resultSet);
	}

	/**
	 * Atualização com os <code>count</code> primeiros valores como parâmetros; o
	 * valor seguinte, se houver, é o nome da conexão.
	 */
	protected final Variant ebfSQLExecuteUpdate(String sql, int count, Variant... variants) throws Exception {
		DBConnection db = getSQLConnection(variants, count);
		PreparedStatement statement = db.getPreparedStatement(sql);
		try {
			Functions.setStatementParams(getSQLParams(count, variants), statement);
			db.execStatement(statement);
		} finally {
			DBConnection.close(statement);
		}
		return Variant.VARIANT_NULL;
	}

	/**
	 * Executa o texto SQL na conexão de nome dado (vazio: a da regra), dentro da
	 * transação da regra.
	 */
	protected final Variant ebfSQLExecuteBatch(Variant sql, Variant connectionName) throws Exception {
		getSQLConnection(new Variant[] { connectionName }, 0).executeQuery(sql.toString(), false);
		return Variant.VARIANT_NULL;
	}

	/**
	 * Valor do campo no registro atual da tabela; nulo se a tabela não tem dados.
	 */
	protected final Variant ebfSQLField(Variant table, Variant field) throws Exception {
		ResultSet resultSet = table.getResultSet();
		if (hasData(resultSet)) {
			Object object = resultSet.getObject(field.getString());
			if (object instanceof TIMESTAMP) {
				return VariantPool.get(((TIMESTAMP) object).dateValue());
			}
			return VariantPool.get(object);
		}
		return Variant.VARIANT_NULL;
	}

	/**
	 * Como ebfSQLEOFCloseRS, sem fechar a tabela.
	 */
	protected final Variant ebfSQLEOF(Variant table) throws Exception {
		return VariantPool.get(Boolean.valueOf(hasData(table.getResultSet())));
	}

	/**
	 * Muda o valor de um campo do registro do formulário.
	 */
	protected final Variant ebfSQLSetFormField(Variant field, Variant value) throws Exception {
		fields.changeValue(field.getString(), value.getObject());
		return Variant.VARIANT_NULL;
	}

	protected final Variant ebfGetUserCode() throws Exception {
		return VariantPool.get(Long.valueOf(client.getData().getUser().getCode()));
	}

	protected final Variant ebfGetSystemID() throws Exception {
		return VariantPool.get(getSystem().getRealCode());
	}

	protected final Variant ebfConcat(Variant... variants) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (Variant variant : variants) {
			variant.appendTo(sb);
		}
		return VariantPool.get(sb.toString());
	}

	protected final Variant toString(Variant variant) throws Exception {
		return VariantPool.get(variant.getString());
	}

	protected final Variant ebfTextMD5(Variant variant) throws Exception {
		return VariantPool.get(Functions.MD5AsString(variant.getString()));
	}

	/**
	 * Soma: fracionada se algum valor é fracionado, senão inteira.
	 */
	protected final Variant oprAdd(Variant... variants) throws Exception {
		for (Variant variant : variants) {
			if (variant.getType() == WFRRuleType.DOUBLE) {
				return oprAddDouble(variants);
			}
		}
		return oprAddLong(variants);
	}

	protected final Variant isMinor(Variant variant1, Variant variant2) throws Exception {
		return VariantPool.get(Boolean.valueOf(variant1.compareTo(variant2) < 0));
	}

	protected final Variant isMinorOrEqual(Variant variant1, Variant variant2) throws Exception {
		return VariantPool.get(Boolean.valueOf(variant1.compareTo(variant2) <= 0));
	}

	protected final Variant ebfFormIsInEditMode() throws Exception {
		return VariantPool.get(Boolean.valueOf(client.getData().isInEdit(fields.getResultSet())));
	}

	protected final Variant ebfFormInsertMode() throws Exception {
		client.setInsertMode();
		return Variant.VARIANT_NULL;
	}

	protected final Variant ebfAlertMessage(Variant message) throws Exception {
		client.alertMessage(message.getString());
		return Variant.VARIANT_NULL;
	}

	protected final Variant ebfFormSetBGColor(Variant component, Variant color) throws Exception {
		client.setBGColor(component.getString(), color.getString());
		return Variant.VARIANT_NULL;
	}

	protected final Variant ebfFormSetColor(Variant component, Variant color) throws Exception {
		client.setColor(component.getString(), color.getString());
		return Variant.VARIANT_NULL;
	}

	protected final Variant ebfRemoveSaveMoreButton() throws Exception {
		return callClientFunction("ebfRemoveSaveMoreButton");
	}

	protected final Variant ebfCloseForm() throws Exception {
		return callClientFunction("ebfCloseForm");
	}

	protected final Variant ebfFormSetReadonly(Variant component, Variant readonly) throws Exception {
		return callClientFunction("ebfFormSetReadonly", component, readonly);
	}

	protected final Variant ebfFormChangeComponentValue(Variant form, Variant component, Variant value) throws Exception {
		return callClientFunction("ebfFormChangeComponentValue", form, component, value);
	}

	protected final Variant ebfFormOpenFilterAndMode(Variant form, Variant filter, Variant mode) throws Exception {
		return callClientFunction("ebfFormOpenFilterAndMode", form, filter, mode);
	}

	/**
	 * Tempo máximo de execução da regra, em segundos.
	 */
	protected final Variant ebfRuleSetTimeout(Variant seconds) throws Exception {
		setTimeout(seconds.getLong().longValue());
		return Variant.VARIANT_NULL;
	}
}
