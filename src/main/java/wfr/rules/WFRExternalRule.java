/*
 * Lets Java code call a named rule of the system registered under the system field, using its own
 * session data and transaction. callRule wraps each argument in a new Variant and starts the rule
 * with the current HTML request. It commits on success, rolls back and rethrows on failure, and
 * always closes the session data.
 */
package wfr.rules;

import java.io.CharArrayWriter;
import java.io.PrintWriter;

import wfr.com.WFRSystem;
import wfr.sys.HTMLInterface.HTMLInterface;
import wfr.sys.WFRData;
import wfr.sys.WFRFormData;
import wfr.sys.WFRLoader;

public class WFRExternalRule {

    public String system = "STR";
    protected String password = "1";
    protected String user = "master";

    protected Variant callRule(String name, Object... objectParams) throws Exception {

        // Arguments are wrapped with the Variant constructor directly rather than through
        // VariantPool, so no cached instances are reused here.
        Variant[] ruleParams = new Variant[objectParams.length];
        for (int i = 0; i < objectParams.length; i++) {
            ruleParams[i] = new Variant(objectParams[i]);
        }
        Variant returnValue = Variant.VARIANT_NULL;

        WFRData data = null;

        try {

            WFRSystem sys = WFRLoader.getWFR(system).getSystem();
            // Rule output goes to an in-memory writer that is never read, so only the returned
            // Variant reaches the caller.
            PrintWriter writer = new PrintWriter(new CharArrayWriter());
            data = new WFRData(sys);

            WFRRuleClient client = new WFRRuleClient(sys, data, writer, HTMLInterface.CURRENT_REQUEST.get());
            WFRRule rule = sys.getRuleManager().getRuleClass(name, client, data.connection(), new WFRFormData(), false);

            try {
                // A transaction is started only when one is needed, while commit or rollback
                // follows in every case.
                data.connection().startTransactionIfNecessary();
                returnValue = rule.start(ruleParams);
                data.connection().commitTransaction();
            } catch (Exception e) {
                data.connection().rollbackTransaction();
                throw e;
            }

        } finally {
            if (data != null) {
                data.close();
            }
        }
        return returnValue;
    }
}
