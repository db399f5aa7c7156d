/*
 * Describes one form component without drawing it: its property values keyed by ComponentProperty,
 * its actions grouped by event name, and the parameter names that its SQL and parameter properties
 * reference. The database constructor first loads this component's raw properties and action rows
 * by component and form code, then hands both to create(), which resets layout and flags and runs
 * createProperties. createProperties copies recognised keys into the properties map, rebuilds
 * parameters and reads font, color and the TIPO flags, then calls findMoreParameters to append
 * further names. Readers such as getProperty, toInt and the getPropertyAs helpers all go through
 * the properties map, and FONTEDEDADOS falls back to the owning form's connection property.
 * createSQLMetaData fills a column metadata cache from the SQL property once and reuses it
 * afterwards.
 */
package wfr.com;

import java.io.IOException;
import java.io.Serializable;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;

import unnamed.a;

import wfr.database.DBConnection;
import wfr.sys.Criteria;
import wfr.sys.HTMLInterface.ComponentProperty;
import wfr.sys.HTMLInterface.HTMLInterface;
import wfr.sys.WFRData;
import wfr.util.ArrayListCI;
import wfr.util.Functions;
import wfr.util.Logger;

/**
 * Description of a GUI component used in WFRForm
 * This is not a Graphical class.
 */
public class WFRComponent implements Cloneable, Serializable, ComponentInterface {

    public boolean visible = true;
    /** Empty actions map */
    public static final Map<String, List<WFRAction>> EMPTY_ACTIONS = Collections.emptyMap();
    /** Component type */
    protected char type;
    /** Component code */
    protected int code;
    /** Component actions by event */
    protected Map<String, List<WFRAction>> actions = new TreeMap<String, List<WFRAction>>(String.CASE_INSENSITIVE_ORDER);
    /** Check is it is crypt field */
    protected boolean cript = false;
    /**
     * Shared by all instances; createSQLMetaData and isTabable report their swallowed exceptions
     * through it.
     */
    private static Logger logger = Logger.getLogger(WFRComponent.class);
    /**
     * Data-source name taken from the owning form. getProperty returns it for FONTEDEDADOS when
     * the component's own value is missing or blank. It starts empty and is set by create,
     * defineParentForm and the property-map constructor.
     */
    protected String formConnectionProperty = "";
    /** Owning form code */
    protected int formCode;
    /** Component color */
    protected String color = "";
    /**
     * Built in create from a numeric entry of the raw property set; the property-map constructor
     * leaves it null.
     */
    protected WFRImage image;
    /**
     * Set from markers in the TIPO property by createProperties, or directly through
     * setOnlyRootManager.
     */
    protected boolean onlyRootManager = false;
    /**
     * Parsed property values; only keys that ComponentProperty.getByDescription recognises end up
     * here. The property-map constructor replaces this map with the caller's own map, so later
     * setProperty calls write into that caller's map.
     */
    protected Map<ComponentProperty, String> properties = new HashMap<ComponentProperty, String>();
    /** Pointer to WFRForm object */
    protected WFRForm form;
    /** Minimum value of generated component codes */
    private static final int HIDDEN_FIELDS_INC_VALUE = 90000000;
    /**
     * Changed only through setRequired; nothing in this class derives it from the properties.
     */
    protected boolean required;
    private static final long serialVersionUID = -2926302044046636030L;
    /**
     * Assigned only through setTables; no method here fills it.
     */
    protected String[] tables;
    /**
     * Vertical offset added to POSICAO_Y in getY. Both create and the property-map constructor
     * reset it to 0.
     */
    protected int top;
    /**
     * Set like onlyRootManager: from TIPO markers in createProperties or through setOnlyManager.
     */
    protected boolean onlyManager = false;
    /** Fields the component's actions depend on */
    protected ArrayList<String> dependentFields = new ArrayListCI<String>();
    /** Is the component hidden? */
    protected boolean hidden;
    /** If it is DBAware, contains a list of fields */
    protected WFRField[] fields;
    /** Parameters from the SQL sentence and other properties */
    protected ArrayList<String> parameters = new ArrayListCI<String>();
    /** identifier */
    protected String name = null;
    /**
     * Raw property set handed to create, keyed by property description. setProperty writes through
     * to it so it stays in step with the properties map. It stays null for components built by the
     * property-map constructor.
     */
    protected WebrunProperties componentProperties;
    /**
     * Column metadata cache, null until createSQLMetaData runs. Keys are upper-cased column names
     * in a case-insensitive map. getSQLMetaData reads it directly, so createSQLMetaData must be
     * called first.
     */
    protected Map<String, WFRMetaData> SQLMetaData;
    /** Tab order */
    protected int tab = 1;
    /** the component has dependence with another components? */
    protected boolean hasDependence = false;
    /**
     * Horizontal offset added to POSICAO_X in getX.
     */
    protected int left;
    /**
     * Assigned through setMetaDatas; getWidth sums their grid widths when no TAMANHO is set.
     */
    protected WFRMetaData[] metadatas;
    /**
     * database connection object
     */
    protected DBConnection db;
    /**
     * does not allow changes on data?
     */
    protected boolean ro;
    /**
     * Parsed from a property in createProperties. It is set back to null when the parsed font
     * matches the exact face, size, empty color and absence of all four style flags tested there.
     */
    protected WFRAppearance.WFRFont font;

    /**
     * Returns true as soon as one non-blank parameter fails to match Criteria.COMPONENT_PATTERN.
     * An empty list, or one holding only blank entries, gives false.
     */
    public boolean hasDBAwareParamsDependence() {
        boolean result = false;
        for (String parameter : getParameters()) {
            // Null and whitespace-only entries come from parsing and are skipped, so they never
            // count as a mismatch.
            if ((parameter == null) || (parameter.trim().length() <= 0)) {
                continue;
            }

            Matcher matcher = Criteria.COMPONENT_PATTERN.matcher(parameter.trim());

            if (!matcher.find()) {
                result = true;

                break;
            }
        }

        return result;
    }

    /**
     * @return Propriedades do componente.
     * @throws Exception
     */
    protected WebrunProperties createComponentProperties() throws Exception {
        // Needs db, code and formCode set beforehand, since the query is bound to the component
        // and form codes. Each row adds one key, trimmed, and its value; a later row with the same
        // key overwrites an earlier one. The result set is closed in finally even when reading
        // fails.
        WebrunProperties props = new WebrunProperties();
        ResultSet rs = null;

        try {
            rs = db.getResultSetParameterized(a.a(""),
                                              code,
                                              formCode);

            while (rs.next()) {
                props.put(rs.getString(a.a("")).trim(),
                          rs.getString(a.a("")));
            }
        } finally {
            DBConnection.close(rs);
        }

        return props;
    }

    public int getTab() {
        return tab;
    }

    /**
     * used to check if this component needs to be updated as there are changes on others
     *
     * @return parameter names
     */
    public List<String> getParameters() {
        return parameters;
    }

    /**
     * Searches fields for an exact, case-sensitive name match. If nothing matches, it falls back
     * to the first field, or to null when the array is empty. The loop reads fields directly, so
     * setDataFields must have been called.
     */
    public WFRField getDataField(String fieldName) {
        for (WFRField field : fields) {
            if (field.getField().equals(fieldName)) {
                return field;
            }
        }

        return getDataField();
    }

    /**
     * @return eventos do componente
     * @throws Exception
     */
    protected Map<String, List<WFRAction>> createComponentActions() throws Exception {
        // Each action row of this component triggers a second query, keyed by values from that
        // row, that loads the action's own properties. EXECUTE_RULE actions need a third lookup.
        // The surviving actions go through addEvent, which also collects their dependent fields,
        // and the instance map is returned so create can assign it back.
        ResultSet rs = null;

        try {
            rs = db.getResultSetParameterized(a.a(""),
                                              code,
                                              formCode);

            while (rs.next()) {
                WebrunProperties props = new WebrunProperties();
                ResultSet auxRs = null;

                try {
                    auxRs = db.getResultSetParameterized(a.a(""),
                                                         rs.getInt(a.a("")),
                                                         formCode,
                                                         code,
                                                         rs.getString(a.a("")));

                    while (auxRs.next()) {
                        props.put(auxRs.getString(a.a("")),
                                  auxRs.getString(a.a("")));
                    }
                } finally {
                    DBConnection.close(auxRs);
                }

                // An action is kept by default; only an EXECUTE_RULE whose lookup finds no row is
                // dropped.
                boolean add = true;

                if (ActionType.getByCode(rs.getInt(a.a(""))) == ActionType.EXECUTE_RULE) {
                    ResultSet scriptRs = null;

                    try {
                        scriptRs = db.getResultSetParameterized(a.a(""),
                                                                props.getString(a.a("")));

                        // Only the first row of the lookup is used; its value is stored in the
                        // action's properties before the action is built.
                        if (scriptRs.next()) {
                            props.put(a.a(""),
                                      scriptRs.getString(a.a("")));
                        } else {
                            add = false;
                        }
                    } finally {
                        DBConnection.close(scriptRs);
                    }
                }

                if (add) {
                    WFRAction action = new WFRAction(ActionType.getByCode(rs.getInt(a.a(""))),
                                                     rs.getString(a.a("")),
                                                     props);

                    // The actions map is case-insensitive, so event names that differ only in case
                    // share one list.
                    addEvent(rs.getString(a.a("")),
                             action);
                }
            }
        } finally {
            DBConnection.close(rs);
        }

        return actions;
    }

    public boolean containsSQLMetaData(String fieldName) {
        // Returns false until createSQLMetaData has run. Upper-casing matches how keys are stored
        // there.
        return (SQLMetaData != null) && SQLMetaData.containsKey(fieldName.toUpperCase());
    }

    /**
     * List of tables used to construct the update and insert sentences
     *
     * @return list
     */
    public String[] getTables() {
        return tables;
    }

    /**
     * posição vertical do componente
     *
     * @return posição vertical de desenho do componente
     */
    public int getY() {
        // A missing POSICAO_Y counts as 0. For example, POSICAO_Y "40" with top 10 gives 50. A
        // non-numeric value makes toInt throw NumberFormatException.
        return toInt(ComponentProperty.POSICAO_Y) + top;
    }

    public int getCode() {
        return code;
    }

    /**
     * retorna a descrição principal traduzida.
     *
     * @return descrição
     */
    public String getDescriptionPrincipal() {
        // The translation looks up the form's application resources, so form must be set.
        return Functions.translate(getProperty(ComponentProperty.DESCRICAO_PRINCIPAL), form, this.form.getSystem().getApplicationResources());
    }

    public boolean isVisible() {
        // getProperty yields an empty string for a missing property, so trim never sees null. A
        // blank or absent VISIVEL means the component is visible.
        String value = getProperty(ComponentProperty.VISIVEL).trim().toLowerCase();

        if (value.length() == 0) {
            return true;
        }

        return value.equals("");
    }

    /**
     * Returns true if there is more than one field
     * To be used together with DBAware
     */
    public boolean isMultipleField() {
        // An empty CAMPO still splits into one empty element, so a component with no field reports
        // false here.
        return getFields().length > 1;
    }

    public int getPropertyAsInt(ComponentProperty property) {
        return getPropertyAsInt(property,
                                0);
    }

    /**
     * Keys that getByDescription does not recognise are skipped before any of the special handling
     * below. The loop follows the order of p's keys. Because the SQL key replaces parameters while
     * two other keys append to it, an SQL key met later discards names appended earlier.
     * findMoreParameters then appends names from the three PARAMETROS properties.
     */
    private void createProperties(WebrunProperties p) throws Exception {
        for (String property : p.keySey()) {
            ComponentProperty code = ComponentProperty.getByDescription(property);

            if (code == null) {
                continue;
            }

            properties.put(code,
                           p.getString(property));

            if (property.equalsIgnoreCase("SQL")) {
                // Replaces the list rather than appending to it, which drops parameters gathered
                // from keys handled earlier in this loop.
                parameters = (ArrayList<String>) WFRData.getParams(p.getString(property));
            }

            if (property.equalsIgnoreCase(a.a(""))) {
                parameters.addAll(WFRData.getParams(p.getString(property)));
            }

            if (property.equalsIgnoreCase(a.a(""))) {
                parameters.addAll(WFRData.getParams(p.getString(property)));
            }

            if (property.equalsIgnoreCase(a.a(""))) {
                font = WFRAppearance.getFont(p.getString(property));

                if ((font != null) && (font.FONT.length() > 0) && font.FONT.equals(a.a("")) && (font.SIZE.length() > 0) && font.SIZE.equals(a.a("")) && (font.COLOR != null) && (font.COLOR.length() == 0) && !font.BOLD && !font.ITALIC && !font.STRIKEOUT && !font.UNDERLINE) {
                    font = null;
                }
            }

            if (property.equalsIgnoreCase(ComponentProperty.COR.getDescription())) {
                color = WFRAppearance.getColor(p.getString(property));

                // An empty parsed color becomes null. A component with no COR key keeps its
                // initial empty string, so getColor can return either one.
                if ((color != null) && (color.length() == 0)) {
                    color = null;
                }
            }

            // The three access flags are tested independently against markers in the TIPO value,
            // so one value can set more than one flag.
            if (property.equalsIgnoreCase(ComponentProperty.TIPO.getDescription()) && (p.getString(property) != null) && p.getString(property).startsWith("")) {
                cript = p.getString(property).contains(a.a(""));
                onlyRootManager = p.getString(property).contains(a.a(""));
                onlyManager = p.getString(property).contains(a.a(""));
            }
        }

        findMoreParameters();
    }

    public WFRMetaData[] getMetaDatas() {
        return metadatas;
    }

    /**
     * Generates codes based on the form guid and component name
     *
     * @param form
     * @param componentName
     * @return component code
     */
    protected static synchronized int getGenCode(WFRForm form, String componentName) {
        // The code is the absolute hash of the form guid joined to the name. Any result below
        // 90000000 is lifted by that amount: a hash of 12345 gives 90012345, while 95000000 stays
        // as it is. Math.abs of Integer.MIN_VALUE stays negative, so that hash gives -2057483648.
        // Different names can produce the same code.
        int theCode = Math.abs((form.getGuid() +
                componentName).hashCode());

        if (theCode < HIDDEN_FIELDS_INC_VALUE) {
            theCode += HIDDEN_FIELDS_INC_VALUE;
        }

        return theCode;
    }

    public void setRequired(boolean b) {
        required = b;
    }

    /**
     * clones the component. Shallow cloning...
     *
     * @return clone
     */
    @Override
    public Object clone() throws java.lang.CloneNotSupportedException {
        // Object.clone is shallow, so the clone shares its properties, actions, parameters and
        // dependentFields with the original. addEvent or setProperty on either one affects both.
        return super.clone();
    }

    public int getHeight() {
        return toInt(ComponentProperty.ALTURA);
    }

    public String getCodeStr() {
        return String.valueOf(code);
    }

    /**
     * fill the parameters list from the SQL sentence
     */
    public void findParameters() {
        // Keeps only the SQL parameters, discarding any that findMoreParameters or the other
        // property keys added.
        parameters = (ArrayList<String>) WFRData.getParams(getProperty(ComponentProperty.SQL));
    }

    /**
     * is this component depends on other components in any way?
     *
     * @return true if depends
     */
    public boolean getDependence() {
        return hasDependence;
    }

    /**
     * Obtem um conjunto de WFRMetaData que representa cada uma das colunas declaradas
     * na SQL_sentence sem executar a SQL
     *
     * @param db Conexao com o banco de dados
     * @return Conjunto de WFRMetaData
     */
    public Map<String, WFRMetaData> createSQLMetaData(DBConnection db) {
        // Computed once: later calls return the cached map even if SQL has changed. An empty SQL
        // gives an empty map. A non-empty SQL with a null db leaves the cache null and returns
        // null.
        String sqlName = "";

        if (SQLMetaData == null) {
            if (getProperty(ComponentProperty.SQL).length() == 0) {
                SQLMetaData = new TreeMap<String, WFRMetaData>(String.CASE_INSENSITIVE_ORDER);
            } else if (db != null) {
                SQLMetaData = new TreeMap<String, WFRMetaData>(String.CASE_INSENSITIVE_ORDER);

                try {
                    String edName = getProperty(ComponentProperty.FONTEDEDADOS);
                    // Switches the local connection to the data source named by FONTEDEDADOS,
                    // which may be the form's fallback; the db field is unchanged.
                    db = db.getDBConnection(edName);

                    {
                        sqlName = getProperty(ComponentProperty.SQL);
                    }

                    ResultSet rs = db.getResultSet4Metadata(sqlName);

                    try {
                        // Binary columns are skipped. Every other column becomes one WFRMetaData
                        // whose description is the system field's description when one is found,
                        // and otherwise the column name.
                        for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                            if (!WFRData.isBinary(rs,
                                                  rs.getMetaData().getColumnName(i))) {
                                WFRField theField;

                                // With a named data source, the table name is prefixed by that
                                // name and a separator before the system field lookup.
                                if (edName.length() > 0) {
                                    theField = form.getSystem().getField(rs.getMetaData().getSchemaName(i),
                                                                         edName + "" + rs.getMetaData().getTableName(i),
                                                                         rs.getMetaData().getColumnName(i));
                                } else {
                                    theField = form.getSystem().getField(rs.getMetaData().getSchemaName(i),
                                                                         rs.getMetaData().getTableName(i),
                                                                         rs.getMetaData().getColumnName(i));
                                }

                                String desc = rs.getMetaData().getColumnName(i);

                                if (theField != null) {
                                    desc = theField.getDescription();
                                }

                                WFRMetaData aux = new WFRMetaData(rs.getMetaData().getColumnName(i),
                                                                  desc,
                                                                  rs.getMetaData().getColumnDisplaySize(i),
                                                                  getProperty(ComponentProperty.SQL),
                                                                  rs,
                                                                  edName);

                                aux.setDataType(form.getSystem(),
                                                rs);
                                // Keys are upper-cased so containsSQLMetaData and getSQLMetaData
                                // can find them by upper-casing their argument.
                                SQLMetaData.put(rs.getMetaData().getColumnName(i).toUpperCase(),
                                                aux);
                            }
                        }
                    } finally {
                        DBConnection.close(rs);
                    }
                } catch (Exception e) {
                    // Any failure is logged together with the SQL text and then swallowed. Columns
                    // already added stay in the cached map, and later calls do not retry.
                    logger.info("",
                                getForm().getSystem().getCode(),
                                sqlName);
                    logger.error("",
                                 getForm().getSystem().getCode(),
                                 e);
                }
            }
        }

        return SQLMetaData;
    }

    public WFRComponent(String code, WFRForm form) throws Exception {
        WebrunProperties prop = new WebrunProperties();

        // Builds a hidden synthetic component. Its code comes from getGenCode, and the given name
        // becomes both CAMPO and NOME.
        this.code = getGenCode(form,
                               code);
        this.type = 'Z';
        this.form = form;
        this.formCode = form.getCode();
        prop.put(ComponentProperty.CAMPO.getDescription(),
                 code);
        prop.put(ComponentProperty.NOME.getDescription(),
                 code);

        // Passes EMPTY_ACTIONS, an immutable map, so addEvent on this component throws
        // UnsupportedOperationException.
        create(db,
               form,
               prop,
               WFRComponent.EMPTY_ACTIONS);
        // Set after create because create resets hidden to false.
        this.hidden = true;
    }

    public boolean onlyManager() {
        return onlyManager;
    }

    public int getX() {
        return toInt(ComponentProperty.POSICAO_X) + this.left;
    }

    public boolean getHidden() {
        return this.hidden;
    }

    public boolean hasFormReference() {
        return (getProperty(ComponentProperty.CODIGO_FORM).length() != 0) && !getProperty(ComponentProperty.CODIGO_FORM).equals("");
    }

    public boolean canChange(String fieldName) {
        // True when the field is among the actions' dependent fields or matches, ignoring case,
        // any field in CAMPO. Components of type 'Z' always return false.
        boolean result = dependentFields.contains(fieldName);

        for (String field : this.getFields()) {
            result = result || field.equalsIgnoreCase(fieldName);
        }

        return (type == 'Z') ? false : result;
    }

    /**
     * define conjunto de campos do WFRField
     *
     * @param fields campos
     */
    public void setDataFields(WFRField[] fields) {
        this.fields = fields;
    }

    public String getDescription() {
        return Functions.translate(getProperty(ComponentProperty.DESCRICAO), form, this.form.getSystem().getApplicationResources());
    }

    @Override
    public List<WFRAction> getActions(String event) {
        // Returns null, not an empty list, for an event with no actions.
        return actions.get(event);
    }

    @Override
    public Map<String, List<WFRAction>> getAllActions() {
        return actions;
    }

    public boolean isPassword() {
        return cript || getProperty(ComponentProperty.CRIPTOGRAFADO).trim().equalsIgnoreCase("") || getProperty(ComponentProperty.SENHA).trim().equalsIgnoreCase("");
    }

    @Override
    public WFRForm getForm() {
        return this.form;
    }

    public void setDependence(boolean dep) {
        this.hasDependence = dep;
    }

    /**
     * Sets the connection property taken from the parent form
     *
     * @param form form that contains this component
     */
    public void defineParentForm(WFRForm form) {
        // Updates only the connection fallback; form and formCode are left as they are.
        this.formConnectionProperty = form.getProperty(ComponentProperty.FONTEDEDADOS);
    }

    protected int toInt(ComponentProperty property, int defaultValue) {
        // Missing or empty values use the default. The value is not trimmed, so " 12" throws
        // NumberFormatException here, while getPropertyAsInt would accept it.
        String value = properties.get(property);

        if ((value == null) || (value.length() == 0)) {
            value = "" + defaultValue;
        }

        return Integer.parseInt(value);
    }

    /**
     * Each of the three parameter properties is split by newline into a map whose keys are
     * discarded. Each value keeps only the text after the first marker, when one is present, and
     * is appended to parameters. Duplicates are kept.
     */
    protected void findMoreParameters() {
        if (getProperty(ComponentProperty.PARAMETROS).length() > 0) {
            Map map = Functions.stringToMap(getProperty(ComponentProperty.PARAMETROS),
                                            "\n",
                                            "");

            for (Object offset : map.values().toArray()) {
                String value = (String) offset;

                if (value.indexOf(a.a("")) != -1) {
                    value = value.substring(value.indexOf(a.a("")) + 1);
                }

                parameters.add(value);
            }
        }

        if (getProperty(ComponentProperty.PARAMETROS_PRINCIPAL).length() > 0) {
            Map map = Functions.stringToMap(getProperty(ComponentProperty.PARAMETROS_PRINCIPAL),
                                            "\n",
                                            "");

            for (Object offset : map.values().toArray()) {
                String value = (String) offset;

                if (value.indexOf(a.a("")) != -1) {
                    value = value.substring(value.indexOf(a.a("")) + 1);
                }

                parameters.add(value);
            }
        }

        if (getProperty(ComponentProperty.PARAMETROS_SELECIONADOS).length() > 0) {
            Map map = Functions.stringToMap(getProperty(ComponentProperty.PARAMETROS_SELECIONADOS),
                                            "\n",
                                            "");

            for (Object offset : map.values().toArray()) {
                String value = (String) offset;

                if (value.indexOf(a.a("")) != -1) {
                    value = value.substring(value.indexOf(a.a("")) + 1);
                }

                parameters.add(value);
            }
        }

        parameters.trimToSize();
    }

    public List<String> getDependentFields() {
        return this.dependentFields;
    }

    public String getColor() {
        return color;
    }

    public String getField() {
        // getFields always returns at least one element, so this returns the first CAMPO entry,
        // which may be empty.
        if (getFields().length > 0) {
            return getFields()[0];
        }

        return "";
    }

    public int getSQLTypeProperty() {
        return toInt(ComponentProperty.TIPO_SQL,
                     0);
    }

    public WFRField[] getDataFields() {
        return this.fields;
    }

    /**
     * get the width in pixels of this component
     *
     * @return width in pixels
     */
    public int getWidth() {
        // An explicit TAMANHO of -1 is treated the same as a missing one. Either way the width
        // falls back to the sum of the metadata grid widths, for example 80 + 120 = 200, or to 0
        // when no metadata is set.
        int width = toInt(ComponentProperty.TAMANHO,
                          -1);

        if (width == -1) {
            if (this.metadatas != null) {
                width = 0;

                for (WFRMetaData metadata : this.metadatas) {
                    width += metadata.getGridWidth();
                }
            } else {
                width = 0;
            }
        }

        return width;
    }

    public int getPropertyAsInt(ComponentProperty property, int defaultValue) {
        String value = getProperty(property,
                                   null);

        // Blank values use the default; other values are trimmed, and non-numeric text throws
        // NumberFormatException.
        if ((value == null) || (value.trim().length() == 0)) {
            return defaultValue;
        }

        return Integer.parseInt(value.trim());
    }

    public void setOnlyManager(boolean b) {
        onlyManager = b;
    }

    public boolean isCrypt() {
        return cript || getProperty(ComponentProperty.CRIPTOGRAFADO).trim().equalsIgnoreCase("");
    }

    public void setTab(int tab) {
        this.tab = tab;
    }

    @Override
    public String getProperty(ComponentProperty property) {
        // For properties other than FONTEDEDADOS, a missing value yields an empty string, so
        // callers can call trim or length without checking for null.
        return getProperty(property,
                           "");
    }

    protected int toInt(ComponentProperty property) {
        return toInt(property,
                     0);
    }

    /**
     * Construct a WFRComponent object from a WFR_Components record
     *
     * @param db database connection
     * @param form Form owner
     * @param code code of the component in the screen
     * @param type component type
     * @throws Exception
     */
    public WFRComponent(DBConnection db, WFRForm form, int code, char type) throws Exception {
        // code, formCode and db must be assigned before the two loading calls below, because both
        // queries are bound to them.
        this.code = code;
        this.type = type;
        this.formCode = form.getCode();
        this.db = db;
        this.form = form;

        WebrunProperties properties = createComponentProperties();

        create(db,
               form,
               properties,
               createComponentActions());
    }

    public void addEvent(String name, WFRAction action) {
        // Creates the event's list on first use, then appends the action. Its dependent fields are
        // merged into dependentFields without removing duplicates.
        List l = actions.get(name);

        if (l == null) {
            l = new ArrayList<WFRAction>();
            actions.put(name,
                        l);
        }

        l.add(action);
        this.dependentFields.addAll(action.getDependentFields());
        this.dependentFields.trimToSize();
    }

    public String[] getFields() {
        // An empty CAMPO splits into a single empty element, which isDBAware and getField depend
        // on.
        return getProperty(ComponentProperty.CAMPO).split(a.a(""));
    }

    public boolean isReadOnly() {
        // Either the APENAS_LEITURA property or the flag set through setReadOnly makes the
        // component read-only.
        return (getProperty(ComponentProperty.APENAS_LEITURA).trim().compareToIgnoreCase(a.a("")) == 0) || ro;
    }

    public WFRMetaData getSQLMetaData(String field) {
        return SQLMetaData.get(field.toUpperCase());
    }

    public void setProperty(ComponentProperty property, String value) {
        if (properties == null) {
            properties = new HashMap<ComponentProperty, String>();
        }

        // Writes to the parsed map and, when present, to the raw property set under the property's
        // description, so the two stay in step.
        properties.put(property,
                       value);

        if (componentProperties != null) {
            componentProperties.put(property.getDescription(),
                                    value);
        }
    }

    /**
     * indicate that this component is a required entry
     *
     * @return true is required
     */
    public boolean isRequired() {
        return required;
    }

    public WFRComponent(WFRForm form, Map<ComponentProperty, String> properties, char type) throws Exception {
        // Does not call create, so componentProperties stays null, parameters stay empty and
        // actions keep the default case-insensitive map.
        this.top = 0;
        this.left = 0;
        ro = false;
        // A missing CAMPO becomes the text "null" in the concatenation. Every component made by
        // getComponent on the same form therefore gets the same code.
        this.code = WFRComponent.getGenCode(form,
                                            properties.get(ComponentProperty.CAMPO));
        this.formConnectionProperty = form.getProperty(ComponentProperty.FONTEDEDADOS);
        this.formCode = this.code;
        this.form = form;
        image = null;
        this.type = type;
        this.properties = properties;
    }

    public static WFRComponent getComponent(WFRForm form, char type) throws Exception {
        // Starts from an empty map, so the new component has no CAMPO and shares its generated
        // code as described above.
        Map properties = new HashMap<ComponentProperty, String>();

        return new WFRComponent(form, properties, type);
    }

    public double getPropertyAsDouble(ComponentProperty property, double defaultValue) {
        String value = getProperty(property,
                                   null);

        // Blank values use the default; other values are trimmed and parsed, and non-numeric text
        // throws NumberFormatException.
        if ((value == null) || (value.trim().length() == 0)) {
            return defaultValue;
        }

        return Double.parseDouble(value.trim());
    }

    public char getType() {
        return this.type;
    }

    public WebrunProperties getComponentProperties() {
        return componentProperties;
    }

    public void setMetaDatas(WFRMetaData[] metadatas) {
        this.metadatas = metadatas;
    }

    public boolean getPropertyAsBool(ComponentProperty property, boolean defaultValue) {
        String value = getProperty(property,
                                   null);

        // Blank or missing values return the default.
        if ((value == null) || (value.trim().length() == 0)) {
            return defaultValue;
        }

        return value.trim().equalsIgnoreCase("");
    }

    /**
     * verifica se o componente está desabilitado para navegação via tab e armazena
     * os que estão no tableFieldMap
     *
     * @param htmlInterface interface que guarda o Map com os códigos de componentes desabilitados para navegação via tab de cada Form
     * @return true, se o componente pode ser acessado via tab
     */
    public Boolean isTabable(HTMLInterface htmlInterface) {
        boolean result = true;
        // The list of components excluded from tab navigation is cached per form code in the
        // interface's map. It is loaded and stored on first use.
        ArrayList fildList = (ArrayList) htmlInterface.getTabableFieldMap().get(this.getForm().getCodeStr());

        try {
            // An empty cached list counts as not loaded, so a form with no excluded components
            // reloads the list on every call.
            if ((fildList == null) || fildList.isEmpty()) {
                fildList = new ArrayList();

                WFRTabable tabable = new WFRTabable(htmlInterface);

                tabable.loadTabableFieldMap(fildList,
                                            this.getForm().getCodeStr(),
                                            this.getForm().getSystem().getCode());
                htmlInterface.getTabableFieldMap().put(this.getForm().getCodeStr(),
                                                       fildList);
            }

            WFRTabableField sqlField = new WFRTabableField();
            sqlField.setCodigo(getCodeStr());

            // Membership is decided by WFRTabableField equality, using a probe that carries only
            // this component's code.
            if (fildList.contains(sqlField)) {
                result = false;
            }
        } catch (IOException e) {
            logger.error(htmlInterface.getUser(),
                         this.getForm().getSystem().getCode(),
                         e.getMessage(),
                         e);
        }

        return result;
    }

    public WFRComponent(DBConnection db, WFRForm form, WebrunProperties properties) throws Exception {
        this.form = form;
        this.formCode = form.getCode();
        create(db, form, properties, new TreeMap<String, List<WFRAction>>(String.CASE_INSENSITIVE_ORDER));
    }

    public boolean getPropertyAsBool(ComponentProperty property) {
        return getPropertyAsBool(property,
                                 false);
    }

    public void setOnlyRootManager(boolean b) {
        onlyRootManager = b;
    }

    /**
     * return if the component is bound to a field
     *
     * @return true if it is
     */
    public boolean isDBAware() {
        // True when the first CAMPO entry is non-empty.
        return (getFields()[0].length() > 0);
    }

    public String getProperty(ComponentProperty property, String defaultValue) {
        // For FONTEDEDADOS the default argument is ignored: a missing or blank value returns the
        // form's connection property instead.
        if (property == ComponentProperty.FONTEDEDADOS) {
            String value = properties.get(property);

            if ((value == null) || (value.trim().length() == 0)) {
                return formConnectionProperty;
            } else {
                return value;
            }
        } else {
            String value =  (String) properties.get(property);

            if (value == null) {
                return defaultValue;
            } else {
                return value;
            }
        }
    }

    public void setTables(String[] tables) {
        this.tables = tables;
    }

    /**
     * send the main field of the component
     *
     * @return main field
     */
    public WFRField getDataField() {
        // Returns null when setDataFields has not been called or was given an empty array.
        if ((fields != null) && (fields.length > 0)) {
            return fields[0];
        }

        return null;
    }

    public WFRAppearance.WFRFont getFont() {
        return font;
    }

    public String getDescriptionSelecionados() {
        return Functions.translate(getProperty(ComponentProperty.DESCRICAO_SELECIONADOS), form, this.form.getSystem().getApplicationResources());
    }

    /**
     * Constroi um WFRComponent a partir dos dados de um WFR_COMPONENTS
     * Os dados podem vir de uma WFR_COMPONENTS ou de um novo WFR_COMPONENTS
     * de um componente dbaware.
     *
     * @param db Acesso ao banco de dados
     * @param parentForm formulário a que o componente pertence
     * @param props Propriedades do componente
     * @param actions Eventos do componente
     * @throws Exception
     */
    protected void create(DBConnection db, WFRForm parentForm, WebrunProperties props, Map<String, List<WFRAction>> actions) throws Exception {
        // Resets offsets and flags, so constructors that want a hidden component must set hidden
        // afterwards.
        this.db = db;
        top = 0;
        left = 0;
        ro = false;
        hidden = false;
        // The form's data source is stored first so that getProperty(FONTEDEDADOS) falls back
        // correctly from this point on.
        formConnectionProperty = parentForm.getProperty(ComponentProperty.FONTEDEDADOS);
        image = new WFRImage(parentForm.getSystem(), db, props.getInt(a.a("")));
        // A fresh list is needed because createProperties and findMoreParameters append to it.
        parameters = new ArrayList<String>();
        this.componentProperties = props;
        createProperties(props);
        // Assigned last; the database constructor passes the same map that createComponentActions
        // filled.
        this.actions = actions;
    }

    public WFRComponent() {
    }

    /**
     * acesso as propriedades
     *
     * @param property nome da propriedade
     * @return valor
     */
    public double getPropertyAsDouble(ComponentProperty property) {
        return getPropertyAsDouble(property,
                                   0);
    }

    /**
     * marca o campo como readonly.
     *
     * @param value true se apenas leitura.
     */
    public void setReadOnly(boolean value) {
        ro = value;
    }

    public boolean isEnabled() {
        // A blank or absent HABILITADO means the component is enabled.
        String value = getProperty(ComponentProperty.HABILITADO).trim().toLowerCase();

        if (value.length() == 0) {
            return true;
        }

        return value.equals("");
    }

    public boolean onlyRootManager() {
        return this.onlyRootManager;
    }

    public String getName() {
        // Computed once and cached, so a later setProperty for NOME does not change it. Without
        // NOME, the name is built from a fixed prefix and the component code.
        if (name == null) {
            name = getProperty(ComponentProperty.NOME);

            if (name.length() == 0) {
                name = a.a("") + code;
            }
        }

        return name;
    }
}
