/*
 * A WFRForm built only from a system and a numeric code, with resources taken from the system. Its
 * property and component factories return null, and updateLog does nothing.
 */
package wfr.com;

import java.util.List;

import wfr.database.DBConnection;

public class WFRCustomForm extends WFRForm {

    private static final long serialVersionUID = 5031870524615146789L;

    @Override
    protected WebrunProperties createFormProperties() throws Exception {
        return null;
    }
    
    public WFRCustomForm(WFRSystem webrunSystem, int formCode) throws Exception {
        this.sys = webrunSystem;
        this.code = formCode;
        // codeStr is derived from code here, so the two stay consistent.
        this.codeStr = String.valueOf(code);
        this.resources = webrunSystem.getResources();
    }

    @Override
    protected List<WFRComponent> createComponentsList() throws Exception {
        return null;
    }

    @Override
    public void updateLog(boolean logFormAccess, DBConnection conn) throws Exception {
    }
}
