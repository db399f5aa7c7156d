/*
 * Builds a system whose forms, data types, data dictionary, menus, properties and reports come
 * from queries on the inherited db connection, most of them keyed by realCode. The constructor
 * hands control to create(wfre), which drives the create* hooks overridden here.
 * createSystemProperties first locates the system component, and getProperty, getActions,
 * getAllActions, getForm, afterCreate and the upload setting all read or write through it,
 * tolerating null. The forms, formsByGuid, reports and reportsByName maps act as shared caches:
 * loadForm and reloadForm fill the form maps, and getReport and reloadReport manage the report
 * maps.
 */
package wfr.com;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.a;

import wfr.database.DBConnection;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.SystemNotFoundException;
import wfr.exceptions.WFRException;
import wfr.sys.HTMLInterface.ComponentProperty;
import wfr.sys.WFRData;
import wfr.util.Functions;
import wfr.util.Logger;
import wfr.util.Settings;

public class WFRDBSystem extends WFRSystem {
    /**
     * The logger is obtained for WFRSystem, so entries from this subclass are logged under the
     * parent class.
     */
    private static Logger logger = Logger.getLogger(WFRSystem.class);

    private static final long serialVersionUID = -7511906668159907122L;
    /** Componente de sistema, contiene todas las acciones del sistema. */
    protected WFRComponent systemComponent;
    /**
     * Devuelve la lista de formas del sistema.
     * 
     * @return Una lista de WFRForm
     */
    @Override
    protected List<WFRForm> createFormList() throws Exception {
        ArrayList<WFRForm> forms = new ArrayList<WFRForm>();
        // When the advanced property parses as true, no query runs and an empty list is returned.
        if (!Functions.stringToBoolean(getAdvancedProperty(a.a(""), a.a(""))))
        {
            ResultSet rs = null;
            try
            {
                rs = db.getResultSetParameterized(a.a(""), realCode);
                while (rs.next()) {
                    int formId = rs.getInt(a.a(""));
                    try {
                        WFRForm form = new WFRDBForm(this, db, formId);
                        forms.add(form);
                    } catch (Exception e) {
                        logger.error("", code, a.a("") + formId + a.a(""), e);
                    }
                }
                forms.trimToSize();
            } finally
            {
                DBConnection.close(rs);
            }
        }

        return forms;
    }

    @Override
    protected List<WebrunProperties> createSystemDataTypes() throws Exception {
        // Each row becomes one WebrunProperties holding one int column and three string columns;
        // an empty result yields an empty list.
        ArrayList<WebrunProperties> list = new ArrayList<WebrunProperties>();
        ResultSet rs = null;
        try
        {
            rs = db.getResultSet(a.a(""));
            while (rs.next())
            {
                WebrunProperties props = new WebrunProperties();
                props.put(a.a(""), rs.getInt(a.a("")));
                props.put(a.a(""), rs.getString(a.a("")));
                props.put(a.a(""), rs.getString(a.a("")));
                props.put(a.a(""), rs.getString(a.a("")));
                list.add(props);
            }
            list.trimToSize();
        } finally
        {
            // Closing in finally releases the result set even when reading a row throws.
            DBConnection.close(rs);
        }

        return list;
    }

    @Override
    protected List<WFRMenu> createSystemMenus(DBConnection conn) throws Exception {
        // Uses the connection passed in rather than the inherited db.
        return WFRMenu.getListMenu(conn, this);
    }

    @Override
    protected void afterCreate() throws Exception {
        // Without a system component there is no form whose JS manager could be built, so nothing
        // happens.
        if (systemComponent != null)
        {
            systemComponent.getForm().createJSManager();
        }
    }

    @Override
    public Map<String, List<WFRAction>> getAllActions() {
        // Returns an immutable empty map when no system component was found, so callers never
        // receive null.
        if (systemComponent != null)
        {
            return systemComponent.getAllActions();
        }

        return Collections.emptyMap();
    }

    @Override
    protected List<WebrunProperties> createSystemDataDictionary() throws Exception {
        // Same pattern as the data types, but each row carries one int and four string columns.
        ArrayList<WebrunProperties> list = new ArrayList<WebrunProperties>();
        ResultSet rs = null;
        try
        {
            rs = db.getResultSet(a.a(""));
            while (rs.next())
            {
                WebrunProperties props = new WebrunProperties();
                props.put(a.a(""), rs.getInt(a.a("")));
                props.put(a.a(""), rs.getString(a.a("")));
                props.put(a.a(""), rs.getString(a.a("")));
                props.put(a.a(""), rs.getString(a.a("")));
                props.put(a.a(""), rs.getString(a.a("")));
                list.add(props);
            }
            list.trimToSize();
        } finally
        {
            DBConnection.close(rs);
        }

        return list;
    }

    protected WFRComponent createSystemComponent() throws Exception {
        // Stays null, and is returned as null, when no listed form owns a component of type 'S'.
        WFRComponent systemComponent = null;
        ResultSet rs = null;
        try
        {
            rs = db.getResultSetParameterized(a.a(""), realCode);
            while (rs.next())
            {
                // Componentes Propios
                List components = getForm(rs.getString(1), db).getOwnComponents();
                for (int i = 0; i < components.size(); i++)
                {
                    if (((WFRComponent) components.get(i)).getType() == 'S')
                    {
                        systemComponent = (WFRComponent) components.get(i);
                        // Returning from inside the try still runs the finally, so the result set
                        // is closed on this early exit too.
                        return systemComponent;
                    }
                }
            }
        } finally
        {
            DBConnection.close(rs);
        }
        return systemComponent;
    }

    private void allForms(String formCode, DBConnection driver, List<WFRForm> list) throws Exception {
        // Collects the form and, depth first, all its recursive subforms and distinct grids into
        // list, with the root first.
        WFRForm form = getForm(formCode, driver);
        // The contains check stops forms that are reached twice from being visited again, which
        // also ends recursion on cyclic references.
        if (!list.contains(form))
        {
            list.add(form);
            List<WFRForm> subList = form.getRecursiveSubForms();
            // Grids are appended to the same list so that both kinds of child form are walked in
            // one loop.
            subList.addAll(form.getRecursiveDistinctGrids());
            for (int i = 0; i < subList.size(); i++)
            {
                allForms(subList.get(i).getCodeStr(), driver, list);
            }
        }
    }

    @Override
    public synchronized void reloadForm(String formCode, DBConnection driver) throws Exception {
        // Only forms already in the cache are reloaded; an unknown code is silently ignored.
        if (forms.containsKey(formCode))
        {
            // Rules are processed before any form is rebuilt.
            jsManager.processRules(driver);
            // recarga una forma
            WFRForm oldForm = getForm(formCode, driver);
            // Forms loaded from XML are not rebuilt from the database.
            if (! (oldForm instanceof WFRXMLForm))
            {
                logger.info("", code, a.a("") + oldForm.getDescription() + a.a(""));
                ArrayList<WFRForm> list = new ArrayList<WFRForm>();
                allForms(formCode, driver, list);
                list.trimToSize();

                // Walking the list backwards rebuilds the most recently collected descendants
                // first and the requested root form last.
                for (int i = list.size() - 1; i >= 0; i--)
                {
                    WFRForm oldForm2 = list.get(i);
                    WFRForm newForm2 = new WFRDBForm(this, driver, oldForm2.getCode());
                    // The cache entry under the same code is replaced, and the new form is also
                    // registered under its own guid.
                    forms.put(oldForm2.getCodeStr(), newForm2);
                    formsByGuid.put(newForm2.getGuid(), newForm2);
                    // Menu items still pointing at the old instance are redirected to the new one.
                    reloadFormFromMenu(oldForm2, newForm2, menus);
                }
            }
        }
    }

    @Override
    public void manageUploadOnExternalForms() throws Exception {
        // Only security version 1 scans the rules; every other version allows uploads on external
        // forms unconditionally.
        if (isSecurityVersion1())
        {
            logger.info("", code, a.a(""));
            ResultSet rs = null;
            try
            {
                String descriptionRule;
                rs = db.getResultSet(a.a(""));
                while (rs.next())
                {
                    descriptionRule = rs.getString(a.a(""));
                    // Rows whose description is not among the external rules are skipped.
                    if (getExternalRules().contains(descriptionRule))
                    {
                        String expression = null;
                        // The column type of the first result column decides how the expression is
                        // read: binary types as bytes, anything else as a string.
                        switch (rs.getMetaData().getColumnType(1))
                        {
                            case Types.BINARY:
                            case Types.VARBINARY:
                            case Types.LONGVARBINARY:
                            case Types.BLOB:
                                byte[] bytExpresion = rs.getBytes(a.a(""));
                                // Binary content is decompressed when it carries a gzip header,
                                // otherwise decoded with Settings.CHARSET.
                                if (Functions.isGZipCompressed(bytExpresion))
                                {
                                    expression = Functions.uncompressing(bytExpresion);
                                } else
                                {
                                    expression = new String(rs.getBytes(a.a("")), Settings.CHARSET);
                                }
                                break;
                            default:
                                expression = rs.getString(a.a(""));
                        }
                        // The first matching expression enables uploads, sets the component
                        // property to an empty string and returns; the finally still closes the
                        // result set.
                        if ((expression != null) && expression.matches(a.a("")))
                        {
                            logger.info("", code, a.a("") + descriptionRule + a.a(""));
                            uploadAllowedOnExternalForm = true;
                            if (systemComponent != null)
                                systemComponent.setProperty(ComponentProperty.UPLOAD_ALLOWED_ON_EXTERNAL_FORM, "");
                            return;
                        }
                    }
                }
            } finally
            {
                DBConnection.close(rs);
            }
            // Reached only when no external rule matched, so uploads are disabled.
            uploadAllowedOnExternalForm = false;
            if (systemComponent != null)
                systemComponent.setProperty(ComponentProperty.UPLOAD_ALLOWED_ON_EXTERNAL_FORM, a.a(""));
        } else
        {
            uploadAllowedOnExternalForm = true;
            if (systemComponent != null)
                systemComponent.setProperty(ComponentProperty.UPLOAD_ALLOWED_ON_EXTERNAL_FORM, "");
        }
    }

    @Override
    public void updateSubconection(Integer subconectId, String dialect, WFREFile wfre, Boolean isOracle) throws Exception {
        // The property is looked up by a description built around the subconnection id.
        ComponentProperty prop = ComponentProperty.getByDescription(a.a("") + subconectId + a.a(""));
        if (systemComponent != null)
            systemComponent.setProperty(prop, wfre.getBase64WFRE());

        String driver = dialect;
        // Only the first three characters of the dialect are used as the query parameter; for
        // example a five-character dialect "ABCDE" becomes "ABC".
        if (driver.length() > 3)
            driver = driver.substring(0, 3);

        // For Oracle only the component property is updated; no database row is written.
        if (!isOracle)
        {
            DBConnection driverUncommit = null;
            try
            {
                // A separate connection is created from the system file and committed explicitly
                // after the update.
                driverUncommit = DBConnection.createConnection(this.getFile());
                Integer subconnectionIndex = null;
                Integer subconectionDatabaseIndex = null;
                ResultSet rs = null;
                try {
                    rs = driverUncommit.getResultSetParameterized(a.a(""), driver);
                    while (rs.next())
                    {
                        subconnectionIndex = rs.getInt(a.a(""));
                        // Rows with a null index are skipped, and the index is reset so a stale
                        // value is not kept.
                        if (rs.wasNull())
                        {
                            subconnectionIndex = null;
                            continue;
                        }
                        ResultSet rsch = null;
                        try
                        {
                            rsch = driverUncommit.getResultSetParameterized(a.a(""), subconnectionIndex);
                            if (rsch.next())
                            {
                                subconectionDatabaseIndex = rsch.getInt(a.a(""));
                                if (rsch.wasNull())
                                {
                                    subconectionDatabaseIndex = null;
                                } else
                                {
                                    // Leaving the loop here is the only way
                                    // subconectionDatabaseIndex can be non-null, so both indexes
                                    // always belong to the same row.
                                    break;
                                }
                            }
                        } finally
                        {
                            DBConnection.close(rsch);
                        }
                    }
                } finally
                {
                    DBConnection.close(rs);
                }

                // Without a matching pair of indexes the update cannot be targeted, so a
                // WFRException is thrown instead.
                if (subconnectionIndex != null && subconectionDatabaseIndex != null)
                {
                    PreparedStatement ps = null;
                    try {
                        ps = driverUncommit.getPreparedStatement(a.a(""));
                        // The four parameters are the Base64 WFRE, the wrapped subconnection id
                        // and the two indexes found above.
                        ps.setString(1, wfre.getBase64WFRE());
                        ps.setString(2, a.a("") + subconectId + a.a(""));
                        ps.setInt(3, subconnectionIndex);
                        ps.setInt(4, subconectionDatabaseIndex);
                        ps.executeUpdate();
                        driverUncommit.commit();
                    } finally
                    {
                        DBConnection.close(ps);
                    }
                } else
                    throw new WFRException(ExceptionMessage.ERROR_SUBCONNECTION_NOT_FOUND);
            } finally
            {
                // The dedicated connection is closed in every case, including after the thrown
                // exception.
                DBConnection.closeObject(driverUncommit);
            }
        }
    }

    @Override
    public WFRReport getReport(String reportId, DBConnection driver) throws Exception {
        // A report is looked up first by id and then by name without locking; only a miss enters
        // the synchronized block.
        Object object = reports.get(reportId);
        if (object == null)
            object = reportsByName.get(reportId);

        if (object != null)
        {
            // Menu reports wrap a report and supply it from the given connection.
            if (object instanceof WFRMenuReport)
            {
                return ((WFRMenuReport) object).getReport(driver);
            } else
            {
                return (WFRReport) object;
            }
        }

        synchronized (this)
        {
            // Only the id map is rechecked under the lock, so another thread's freshly created
            // report is reused instead of being built twice.
            if (!reports.containsKey(reportId))
            {
                object = WFRReportFactory.getInstance(this, reportId, driver);
                // The new report is stored under both its id and its name so that either key finds
                // it next time.
                reports.put(((WFRReport) object).getID(), object);
                reportsByName.put(((WFRReport) object).getName(), object);
            } else
            {
                object = reports.get(reportId);
            }
        }

        return (WFRReport) object;
    }

    /**
     * Carga las propiedades de un sistema
     * 
     * @throws Exception
     */
    @Override
    protected void createSystemProperties() throws Exception {
        // The system component must be resolved first because its properties are merged in at the
        // end.
        systemComponent = createSystemComponent();
        ResultSet rs = null;
        try
        {
            rs = db.getResultSetParameterized(a.a(""), realCode);
            // An empty result means realCode does not exist and fails with
            // SystemNotFoundException.
            if (!rs.next())
            {
                throw new SystemNotFoundException(ExceptionMessage.ERROR_SYSTEM_CODE_NOT_FOUND, new Object[] { realCode });
            }
            ResultSet rs2 = null;
            try
            {
                rs2 = db.getResultSet(a.a(""));
                if (rs2.next())
                {
                    // Only the first row of this secondary query is read.
                    properties.putRsString(a.a(""), rs2);
                }
            } catch (Exception e)
            {
                // Los errores de esta consulta se ignoran
            } finally
            {
                DBConnection.close(rs2);
            }

            // The remaining values are copied from the first row of the system query.
            properties.putRsString(a.a(""), rs);
            properties.putRsString(a.a(""), rs);
            properties.putRsInt(a.a(""), rs);
            properties.putRsInt(a.a(""), rs);
            properties.putRsString(a.a(""), rs);
            properties.putRsString(a.a(""), rs);
            // This column is copied only when the result set has it and its value is non-blank.
            if (WFRData.hasColumn(a.a(""), rs) &&
                    rs.getString(a.a("")) != null &&
                    rs.getString(a.a("")).trim().length() > 0)
            {
                properties.putRsString(a.a(""), rs);
            }
            properties.putRsString(a.a(""), rs);
        } finally
        {
            DBConnection.close(rs);
        }

        if (systemComponent != null)
        {
            // Component properties are merged after the row values.
            properties.putAll(systemComponent.getComponentProperties());
        }
    }

    @Override
    public String getProperty(ComponentProperty property) {
        // Returns an empty string rather than null when no system component exists.
        if (systemComponent == null)
            return "";
        return systemComponent.getProperty(property);
    }

    private void reloadFormFromMenu(WFRForm sysForm, WFRForm newForm, List<WFRMenu> menus) throws Exception {
        Iterator<WFRMenu> it;
        // Walks the whole menu tree recursively, descending into every menu's submenus.
        for (it = menus.iterator(); it.hasNext();)
        {
            WFRMenu menu = (WFRMenu) it.next();
            // Items are matched by identity with the old instance, not by form code.
            if ((menu instanceof WFRMenuItem) && ((WFRMenuItem) menu).getForm() == sysForm)
            {
                ((WFRMenuItem) menu).setForm(newForm);
            }

            reloadFormFromMenu(sysForm, newForm, menu.getSubMenus());
        }
    }

    /**
     * Carga una forma a partir de su codigo o de su ID de la base de datos.
     * 
     * @param driver Conexion a la base de datos.
     * @param formCode Codigo o ID de la forma.
     * @return La forma cargada.
     * @throws Exception
     */
    @Override
    protected WFRForm loadForm(DBConnection driver, String formCode) throws Exception {
        int formId = -1;
        // A numeric code is used directly as the id, for example "42" gives id 42 with no query;
        // any other code is resolved through a query and fails with WFRException when no row is
        // found.
        if (!Functions.isNumeric(formCode))
        {
            ResultSet rs = null;
            try
            {
                rs = driver.getResultSetParameterized(a.a(""), formCode);
                if (rs.next())
                {
                    formId = rs.getInt(a.a(""));
                } else
                {
                    throw new WFRException(ExceptionMessage.ERROR_FORM_CODE_NOT_FOUND, formCode);
                }
            } finally
            {
                DBConnection.close(rs);
            }
        } else
        {
            formId = Integer.parseInt(formCode);
        }

        WFRForm form = new WFRDBForm(this, driver, formId);
        // The form is cached under its numeric id as a string, even when it was requested by a
        // non-numeric code.
        forms.put(String.valueOf(formId), form);
        formsByGuid.put(form.getGuid(), form);
        return form;
    }

    /**
     * Constructor de la clase WFRDBSystem.
     * 
     * @param wfre Instancia del WFRE correspondiente al sistema.
     * @param forCodeGeneration Indica si el sistema se crea para generacion de codigo.
     * @throws Exception
     */
    public WFRDBSystem(WFREFile wfre, boolean forCodeGeneration) throws Exception {
        // The flag is assigned before create runs, so it is already set while the create hooks
        // execute.
        this.forCodeGeneration = forCodeGeneration;
        create(wfre);
    }

    @Override
    public List<WFRAction> getActions(String trigger) {
        // Returns an immutable empty list when no system component exists.
        if (systemComponent != null)
        {
            return systemComponent.getActions(trigger);
        } else
        {
            return Collections.emptyList();
        }
    }

    @Override
    public synchronized void reloadReport(String reportId) throws Exception {
        // Lookup by id and then by name, mirroring getReport.
        Object object = reports.get(reportId);
        if (object == null)
            object = reportsByName.get(reportId);

        if (object != null)
        {
            // Menu reports are reloaded in place and stay cached.
            if (object instanceof WFRMenuReport)
            {
                ((WFRMenuReport) object).reload();
            } else
            {
                // Plain reports are removed from both maps so the next getReport builds them again
                // through WFRReportFactory.
                reports.remove(((WFRReport) object).getID());
                reportsByName.remove(((WFRReport) object).getName());
            }
        }
    }

    @Override
    public WFRForm getForm() {
        // The system form is the form that owns the system component; without that component the
        // result is null.
        if (systemComponent != null)
        {
            return systemComponent.getForm();
        }

        return null;
    }

}
