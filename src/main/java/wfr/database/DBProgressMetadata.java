/*
 * Progress version of DBMetadata. It runs the base setConnection and then reloads five settings
 * with its own defaults, so those values win over the ones the base loaded. Procedure queries
 * report nothing.
 */
package wfr.database;

import java.util.Collections;
import java.util.List;

import unnamed.a;

import wfr.util.Functions;

/**
 * Database metadata.
 */
@SuppressWarnings("unused")
public class DBProgressMetadata
                                    extends
                                    DBMetadata
{

    private static final long serialVersionUID = -6292287386896242451L;

    public DBProgressMetadata() {
    }

    @Override
    public void setConnection(final DBConnection db) {
        // This must come first: getConfig needs db and config, which the base sets, and the
        // assignments below overwrite the base values.
        super.setConnection(db);
        this.checkSQLCommand = getConfig(a.a(""),
                                         a.a(""));
        this.concatOpr = getConfig(a.a(""),
                                   a.a(""));
        // The one-argument getConfig applies no default of its own here, and when config is null
        // both markers become empty.
        this.upperFunctionStart = getConfig(a.a(""));
        this.upperFunctionEnd = getConfig(a.a(""));
        this.concatIsOperator = Functions.stringToBoolean(getConfig(a.a(""),
                                                                    a.a("")));
    }

    @Override
    public boolean procedureExists(final String procedure) {
        return false;
    }

    @Override
    public List< String > procedureOUTFields(final String procedure) {
        return Collections.emptyList();
    }

    @Override
    public List< String > procedureINFields(final String procedure) {
        return Collections.emptyList();
    }

}
