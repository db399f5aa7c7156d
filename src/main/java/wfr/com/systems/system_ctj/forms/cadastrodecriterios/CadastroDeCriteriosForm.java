/*
 * Builds the criteria registration form. createFormProperties reads the form XML and the action
 * XML from the class folder into fields. createComponentsList adds three components, the last
 * built with 'M' rather than 'E', and each loads its own descriptor and action files. getProperty
 * and getActions read those fields, so createFormProperties must run before them, and updateLog
 * saves the FRM_LOG flag back to the form XML.
 */
package wfr.com.systems.system_ctj.forms.cadastrodecriterios;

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

public class CadastroDeCriteriosForm extends WFRForm {

  /**
   * Shared by the form and its anonymous components, which read it to build their file paths.
   */
  private static String dir = Functions.classFolder(CadastroDeCriteriosForm.class) + File.separatorChar;
  protected Map<ComponentProperty, String> componentProperties;
  protected Map<String, List<WFRAction>> actions;

  public CadastroDeCriteriosForm(WFRSystem system, DBConnection db) throws Exception {
    super(system, db, 4);
  }
  
  @Override
  protected WebrunProperties createFormProperties() throws Exception {
    WebrunProperties formProperties = new WebrunProperties();
    formProperties.load(dir + "CadastroDeCriteriosForm.xml");
    this.componentProperties = formProperties.getComponentProperties();
    // Loaded together with the properties; a later call discards both earlier maps rather than
    // merging into them.
    actions = WFRAction.loadActionsFromXML(new File(dir + "CadastroDeCriteriosForm.actions.xml"));
    return formProperties;
  }

  @Override
  protected List<WFRComponent> createComponentsList() throws Exception {
    List<WFRComponent> components = new ArrayList();
              // List order is the order of the add calls; each component's overrides only build
              // paths under dir.
              components.add(new WFRComponent(db, this, 15, 'E') {
                protected Map<String, List<WFRAction>> createComponentActions() throws Exception {
                  return WFRAction.loadActionsFromXML(new File(dir + "EDTDESCRICAO.actions.xml"));
                }
                protected WebrunProperties createComponentProperties() throws Exception {
                  WebrunProperties p = new WebrunProperties(); p.load(dir + "EDTDESCRICAO.xml"); return p;
                }
              });

              components.add(new WFRComponent(db, this, 16, 'E') {
                protected Map<String, List<WFRAction>> createComponentActions() throws Exception {
                  return WFRAction.loadActionsFromXML(new File(dir + "EDTPONTO.actions.xml"));
                }
                protected WebrunProperties createComponentProperties() throws Exception {
                  WebrunProperties p = new WebrunProperties(); p.load(dir + "EDTPONTO.xml"); return p;
                }
              });

              components.add(new WFRComponent(db, this, 17, 'M') {
                protected Map<String, List<WFRAction>> createComponentActions() throws Exception {
                  return WFRAction.loadActionsFromXML(new File(dir + "EDTEXPLICACAO.actions.xml"));
                }
                protected WebrunProperties createComponentProperties() throws Exception {
                  WebrunProperties p = new WebrunProperties(); p.load(dir + "EDTEXPLICACAO.xml"); return p;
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
      // A null or blank value, or "(Conexão Principal)" in any case after trimming, maps to "";
      // other data-source values keep their original spacing.
      if (p == null || p.trim().length() == 0 || p.trim().equalsIgnoreCase("(Conexão Principal)")) {
        p = "";
      }
    }
    // Covers the remaining properties: an absent entry means "", so callers never see null.
    return p != null ? p : "";
  }
  
  @Override
  public List<WFRAction> getActions(String e) {
    // Returns the list object held in the shared map, or null for an unknown event.
    return actions.get(e);
  }

  @Override
  protected void updateLog(boolean enabled, DBConnection db) throws Exception {
    // Changes the inherited formProperties and rewrites CadastroDeCriteriosForm.xml, storing "S"
    // when enabled and "N" otherwise.
    formProperties.put("FRM_LOG", enabled ? "S" : "N");
    formProperties.save(dir + "CadastroDeCriteriosForm.xml");
  }

}
