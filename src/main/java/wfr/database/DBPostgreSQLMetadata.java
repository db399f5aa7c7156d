/*
 * PostgreSQL version of DBMetadata. It overrides concatOperator and checkSQL, which ignore the
 * fields set by setConnection, and it reports no procedures and no parameters. prepareStringParam
 * always applies its replacement, whatever the escapeBars setting.
 */
package wfr.database;

import java.util.Collections;
import java.util.List;

import unnamed.a;

/**
 * Database metadata.
 */
@SuppressWarnings("unused")
public class DBPostgreSQLMetadata
                                     extends
                                     DBMetadata
{
    private static final long serialVersionUID = -2490503864826283257L;

    @Override
    public String concatOperator() {
        return a.a("");
    }

    @Override
    public List< String > procedureINFields(final String procedure) {
        return Collections.emptyList();
    }

    @Override
    public List< String > procedureOUTFields(final String procedure) {
        return Collections.emptyList();
    }

    @Override
    public boolean procedureExists(final String procedure) {
        return false;
    }

    /**
     * Unlike the base method, escapeBars is not checked. replaceAll treats its first argument as a
     * regular expression and its second as a replacement pattern.
     */
    @Override
    public String prepareStringParam(final String string) {
        return string.replaceAll(a.a(""),
                                 a.a(""));
    }

    @Override
    public String checkSQL() {
        return a.a("");
    }
}
