/*
 * Describes one action configured for a form: its ActionType, a numeric code taken from that type,
 * a moment, a parameter set, and, for CHANGE_VALUE actions, the names of dependent fields parsed
 * from one parameter. loadActionsFromXML reads an XML file into a map from each grouping element's
 * TYPE attribute to that element's actions, and passes the same attribute as each action's moment.
 * The rule checks combine isRule with the value of one parameter.
 */
package wfr.com;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

import unnamed.a;

@SuppressWarnings("unchecked")
public class WFRAction implements Serializable {
    private static final long serialVersionUID = -7563937872655087659L;

    /**
     * The no-argument constructor never calls create, so code stays 0 and parameters stays null,
     * and getParam then throws NullPointerException.
     */
    protected ActionType type = ActionType.UNKNOW;
    protected int code;
    protected String moment;
    protected WebrunProperties parameters;
    protected ArrayList<String> fields;

    public int getCode() {
        return code;
    }

    public WFRAction() throws Exception {
    }

    public String getParam(String param) {
        return parameters.getString(param);
    }

    public boolean isClientRule() {
        String value = getParam(a.a(""));
        return isRule() && value != null && value.equals("");
    }

    protected void create(ActionType type, String moment, WebrunProperties params) throws Exception {
        this.type = type;
        // code is copied from the type, so isRule compares this copy and not the type itself.
        code = type.getCode();
        this.moment = moment;
        this.parameters = params;

        fields = new ArrayList<String>();
        if (this.type == ActionType.CHANGE_VALUE) {
            String data = getParam(a.a(""));
            // A null parameter makes StringTokenizer throw. Otherwise each newline-separated line
            // is cut with substring, and its leading part is kept as one dependent field name.
            StringTokenizer tokfields = new StringTokenizer(data, "\n");
            while (tokfields.hasMoreTokens()) {
                String field = tokfields.nextToken();
                field = field.substring(0, field.indexOf(""));
                fields.add(field);
            }

            fields.trimToSize();
        }
    }

    public static Map<String, List<WFRAction>> loadActionsFromXML(File input) throws Exception {
        Document doc = null;
        Map<String, List<WFRAction>> ret = new HashMap<String, List<WFRAction>>();

        // A missing file gives an empty map and no error.
        if (input.exists()) {
            SAXBuilder sax = new SAXBuilder();
            // external entities are not resolved
            sax.setFeature("http://xml.org/sax/features/external-general-entities", false);
            sax.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            doc = sax.build(input);

            for (Iterator i = doc.getRootElement().getChildren(a.a("")).iterator(); i.hasNext(); ) {
                Element expr = (Element)i.next();
                // This TYPE attribute is both the map key and the moment of every action below it.
                // A repeated value replaces the earlier list in the map.
                String formName = expr.getAttributeValue("TYPE");

                List<Element> actions = expr.getChildren("ACTION");
                ArrayList<WFRAction> userDef = new ArrayList<WFRAction>();

                for (Iterator j = actions.iterator(); j.hasNext(); ) {
                    Element action = (Element)j.next();

                    // The action's own TYPE attribute is resolved to an ActionType by its
                    // description.
                    ActionType type = ActionType.getByDescription(action.getAttributeValue("TYPE"));
                    WebrunProperties params = new WebrunProperties();
                    Element parameters = action.getChild(a.a(""));
                    params.load(parameters);

                    WFRAction userAction = new WFRAction(type, formName, params);
                    userDef.add(userAction);
                }

                // Each list is trimmed after it is filled, as is the field list in create.
                userDef.trimToSize();
                ret.put(formName, userDef);
            }
        }

        return ret;
    }

    public String getMoment() {
        return moment;
    }

    public WFRAction(ActionType type, String moment, WebrunProperties params) throws Exception {
        create(type, moment, params);
    }

    public WebrunProperties getParameters() {
        return parameters;
    }

    public boolean isServerRule() {
        String value = getParam(a.a(""));
        return isRule() && value != null && value.equals(a.a(""));
    }

    // code of the rule action type
    public boolean isRule() {
        return code == ActionType.EXECUTE_RULE.getCode();
    }

    public ActionType getType() {
        return type;
    }

    public List<String> getDependentFields() {
        return fields;
    }
}
