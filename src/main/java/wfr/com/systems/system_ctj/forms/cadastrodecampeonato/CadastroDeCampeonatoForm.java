/*
 * Assembles the championship registration form from XML files kept in its class folder.
 * createFormProperties loads the form properties and the action map into fields.
 * createComponentsList builds four components that each load their own pair of XML files, and
 * getProperty, getActions and getAllActions serve the stored maps. Those getters depend on
 * createFormProperties having run first. updateLog persists the FRM_LOG flag into the same form
 * XML.
 */
package wfr.com.systems.system_ctj.forms.cadastrodecampeonato;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import wfr.com.WFRAction;
import wfr.com.WFRComponent;
import wfr.com.WFRForm;
import wfr.com.WFRSystem;
import wfr.com.WebrunProperties;
import wfr.database.DBConnection;
import wfr.sys.HTMLInterface.ComponentProperty;
import wfr.util.Functions;

public class CadastroDeCampeonatoForm extends WFRForm {

  /**
   * Computed once when the class loads; every path in this class, including those built in the
   * anonymous components, is this folder plus a bare file name.
   */
  private static String dir = Functions.classFolder(CadastroDeCampeonatoForm.class) + File.separatorChar;
  protected Map<ComponentProperty, String> componentProperties;
  protected Map<String, List<WFRAction>> actions;

  public CadastroDeCampeonatoForm(WFRSystem system, DBConnection db) throws Exception {
    super(system, db, 2);
  }
  
  @Override
  protected WebrunProperties createFormProperties() throws Exception {
    WebrunProperties formProperties = new WebrunProperties();
    formProperties.load(dir + "CadastroDeCampeonatoForm.xml");
    // Until this runs, componentProperties and actions are null and getProperty or getActions
    // throws NullPointerException; each call replaces both maps with freshly loaded ones.
    this.componentProperties = formProperties.getComponentProperties();
    actions = WFRAction.loadActionsFromXML(new File(dir + "CadastroDeCampeonatoForm.actions.xml"));
    return formProperties;
  }

  @Override
  protected List<WFRComponent> createComponentsList() throws Exception {
    List<WFRComponent> components = new ArrayList();
              // Each component reads files named after itself, so renaming one means renaming both
              // its .xml and .actions.xml files beside this class.
              components.add(new WFRComponent(db, this, 3, 'E') {
                protected Map<String, List<WFRAction>> createComponentActions() throws Exception {
                  return WFRAction.loadActionsFromXML(new File(dir + "EDTNMCAMPEONATO.actions.xml"));
                }
                protected WebrunProperties createComponentProperties() throws Exception {
                  WebrunProperties p = new WebrunProperties(); p.load(dir + "EDTNMCAMPEONATO.xml"); return p;
                }
              });

              components.add(new WFRComponent(db, this, 4, 'E') {
                protected Map<String, List<WFRAction>> createComponentActions() throws Exception {
                  return WFRAction.loadActionsFromXML(new File(dir + "EDTDATAINICIO.actions.xml"));
                }
                protected WebrunProperties createComponentProperties() throws Exception {
                  WebrunProperties p = new WebrunProperties(); p.load(dir + "EDTDATAINICIO.xml"); return p;
                }
              });

              components.add(new WFRComponent(db, this, 5, 'E') {
                protected Map<String, List<WFRAction>> createComponentActions() throws Exception {
                  return WFRAction.loadActionsFromXML(new File(dir + "EDTDATAFIM.actions.xml"));
                }
                protected WebrunProperties createComponentProperties() throws Exception {
                  WebrunProperties p = new WebrunProperties(); p.load(dir + "EDTDATAFIM.xml"); return p;
                }
              });

              components.add(new WFRComponent(db, this, 6, 'E') {
                protected Map<String, List<WFRAction>> createComponentActions() throws Exception {
                  return WFRAction.loadActionsFromXML(new File(dir + "EDTVALORINSCRICAO.actions.xml"));
                }
                protected WebrunProperties createComponentProperties() throws Exception {
                  WebrunProperties p = new WebrunProperties(); p.load(dir + "EDTVALORINSCRICAO.xml"); return p;
                }
              });

    return components;
  }

  @Override
  public WFRForm getForm() {
    return this;
  }

  @Override
  public Map<String, List<WFRAction>> getAllActions() {
    return actions;
  }

  @Override
  public String getProperty(ComponentProperty property) {
    String p = componentProperties.get(property);
    if (property == ComponentProperty.FONTEDEDADOS) {
      // For example, null, "", "  " and " (conexão principal) " all become "", while another
      // source such as " BASE2 " is returned untrimmed.
      if (p == null || p.trim().length() == 0 || p.trim().equalsIgnoreCase("(Conexão Principal)")) {
        p = "";
      }
    }
    // Never null: a missing property yields "".
    return p != null ? p : "";
  }
  
  @Override
  public List<WFRAction> getActions(String e) {
    // Null when the event name has no entry in the loaded map.
    return actions.get(e);
  }

  @Override
  protected void updateLog(boolean enabled, DBConnection db) throws Exception {
    // formProperties is the field inherited from WFRForm, not the local in createFormProperties;
    // true stores "S" and false stores "N", and saving to the form XML keeps the flag for the next
    // load.
    formProperties.put("FRM_LOG", enabled ? "S" : "N");
    formProperties.save(dir + "CadastroDeCampeonatoForm.xml");
  }

}
