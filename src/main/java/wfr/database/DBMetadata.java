package wfr.database;

import java.io.Serializable;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import unnamed.a;

import wfr.util.Config;
import wfr.util.Functions;
import wfr.util.WFRConfig;

/**
 * Database metadata.
 */
@SuppressWarnings("unused")
public abstract class DBMetadata
                    implements
                    Serializable
{
    private static final long serialVersionUID = 1287129153162621938L;

    protected boolean     escapeBars;
    protected boolean     caseSensitive;
    protected boolean     concatIsOperator;
    protected boolean     forceLowerCase;
    protected boolean     autoincSuport;
    protected boolean     removeNonAsciiCharsOnTextSearch;

    protected String      upperFunctionStart;
    protected String      upperFunctionEnd;
    protected String      concatOpr;
    protected String      checkSQLCommand;
    protected String      emptyINSERT;
    protected DBConnection db;
    protected Config      config;

    public boolean isCaseSensitive() {
        return this.caseSensitive;
    }

    /**
     * Retorno um SQL usado para verificar se a conexao a base esta ok ou nao. Caso '', nao foi
     * definida uma ou nao precisa.
     * 
     * @return SQL
     */
    public String checkSQL() {
        return checkSQLCommand;
    }

    /**
     * Verifica se uma procedure existe procedure no banco.
     */
    public abstract boolean procedureExists(String procedure);

    public String getUpperFunctionStart() {
        return upperFunctionStart;
    }

    /**
     * Concatena uma serie de campos da table ignorando os valores vazios ou nulos utilizando o
     * separador do banco.
     */
    public String concatMasked(String... fields) {
        final List< String > values = new ArrayList< String >();
        String value = null;
        for (int i = 0, length = fields.length; i < length; i++) {
            value = fields[i];

            if (value != null && value.length() > 0) {
                values.add(value);
            }
        }

        String sql = null;
        if (values.size() > 1) {
            sql = values.get(0);
            for (int i = 1, length = values.size(); i < length; i++) {
                sql = Functions.formatMessage(concatOperator(), sql, values.get(i));
            }
        } else if (values.size() == 1) {
            sql = values.get(0);
        } else {
            sql = "";
        }

        return sql;
    }

    public static boolean hasData(final ResultSet rs) {
        try {
            return rs.getRow() != 0;
        } catch (final Exception e) {
            return false;
        }
    }

    /**
     * Retorna uma configuracao para o tipo do banco ou '', caso nao exista.
     * 
     * @param key
     *            Chave
     * @return Valor
     */
    public String getConfig(final String key) {
        if (config != null) {
            return config.get(db.getDriverName(), key);
        } else {
            return "";
        }
    }

    /**
     * Indica que a conexao nao sera mais utilizada.
     */
    public void releaseConnection() {
        db = null;
    }

    public boolean isRemoveNonAsciiCharsOnTextSearch() {
        return removeNonAsciiCharsOnTextSearch;
    }

    private String concatFunctionValues(final String... fields) {
        final StringBuilder builder = new StringBuilder();

        int countValues = 0;
        String lastValue = null;

        if (fields != null && fields.length > 0) {
            final String operatorConcat = this.concatOperator() + a.a("");
            for (final String field : fields) {
                if (field != null && field.trim().length() != 0) {
                    lastValue = field;
                    if (countValues == 0) {
                        builder.append(operatorConcat).append(field);
                    } else {
                        if (countValues > 1) {
                            builder.insert(0, operatorConcat);
                        }
                        builder.append(a.a("")).append(field).append(a.a(""));
                    }

                    countValues++;
                }
            }

            if (countValues == 1) {
                return lastValue;
            }
        }

        return builder.toString();
    }

    /**
     * Retorna uma configuracao para o tipo do banco ou o valor padrao, caso a chave nao exista.
     * 
     * @param key
     *            Chave
     * @param defaultValue
     *            Valor padrao, caso nao exista
     * @return Valor
     */
    public String getConfig(final String key,
                            final String defaultValue) {
        if (config != null && existsKey(key)) {
            return config.get(db.getDriverName(), key);
        } else {
            return defaultValue;
        }
    }

    public String concatOperator() {
        return concatOpr;
    }

    public final boolean hasAutoincSuport() {
        return this.autoincSuport;
    }

    /**
     * Retorna se o banco esta configurado forcadamente para retornar os metodos em lowercase.
     */
    public boolean isForceLowerCase() {
        return this.forceLowerCase;
    }

    /**
     * Concatenadados campos/strings separadando adequadamente para o banco.
     */
    public String concatValues(final String... fields) {
        if (fields == null || fields.length == 0) {
            return "";
        } else if (fields.length == 1) {
            return fields[0];
        }

        if (concatOperator().contains(a.a(""))) {
            return concatMasked(fields);
        } else if (concatIsOperator) {
            return concatOperatorValues(fields);
        } else {
            return concatFunctionValues(fields);
        }
    }

    public void setConnection(final DBConnection db) {
        this.db = db;
        this.config = WFRConfig.database();

        this.checkSQLCommand = getConfig(a.a(""),
                                         "");
        this.concatOpr = getConfig(a.a(""),
                                   a.a(""));
        this.autoincSuport = Functions.stringToBoolean(getConfig(a.a(""),
                                                                 ""));
        this.emptyINSERT = getConfig(a.a(""),
                                     "");
        this.upperFunctionStart = getConfig(a.a(""),
                                            a.a(""));
        this.upperFunctionEnd = getConfig(a.a(""),
                                          a.a(""));
        this.removeNonAsciiCharsOnTextSearch = Functions.stringToBoolean(getConfig(a.a(""),
                                                                                   a.a("")));

        this.concatIsOperator = Functions.stringToBoolean(getConfig(a.a(""),
                                                                    ""));
        this.escapeBars = Functions.stringToBoolean(getConfig(a.a(""),
                                                              a.a("")));
        this.forceLowerCase = Functions.stringToBoolean(getConfig(a.a(""),
                                                                  a.a("")));
        this.caseSensitive = Functions.stringToBoolean(getConfig(a.a(""),
                                                                 ""));
    }

    public String getUpperFunctionEnd() {
        return upperFunctionEnd;
    }

    public abstract List< String > procedureINFields(String procedure);

    /**
     * Verifica se uma determinada chave existe no arquivo conf fornecido.
     * 
     * @param key
     *            Chave.
     * @return <code>true</code> caso exista.
     */
    public boolean existsKey(final String key) {
        return config != null ? config.exists(db.getDriverName(), key) : false;
    }

    /**
     * Retorna um SQL suportado para execucao de INSERT com template vazio. Caso '', nao foi definido
     * um SQL.
     * 
     * @return SQL
     */
    public String suportEmptyINSERT() {
        return emptyINSERT;
    }

    public String prepareStringParam(final String string) {
        return escapeBars ? string.replaceAll(a.a(""),
                                              a.a(""))
                                      : string;
    }

    public abstract List< String > procedureOUTFields(String procedure);

    private String concatOperatorValues(final String... fields) {
        final StringBuilder builder = new StringBuilder();

        boolean first = true;
        for (final String field : fields) {
            if (field == null || field.length() == 0) {
                continue;
            }

            if (first) {
                builder.append(field);
                first = false;
            } else {
                builder.append(a.a("")).append(concatOperator()).append(a.a("")).append(field);
            }
        }

        return builder.toString();
    }
}
