/*
 * Builds the games registration form from XML descriptors stored beside its class.
 * createFormProperties loads the form properties and the action map into fields that getProperty,
 * getActions and getAllActions later read, so it must run before them. createComponentsList adds
 * nine components: three built with 'K', one with 'H', one with 'L' and the rest with 'E'. Each
 * component reads its own descriptor and action XML. updateLog sets FRM_LOG in the form XML.
 */
package wfr.com.systems.system_ctj.forms.cadastrodejogos;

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

public class CadastroDeJogosForm extends WFRForm {

  /**
   * One folder for the whole class, fixed at class load; it ends in the platform separator so file
   * names can be appended directly.
   */
  private static String dir = Functions.classFolder(CadastroDeJogosForm.class) + File.separatorChar;
  protected Map<ComponentProperty, String> componentProperties;
  protected Map<String, List<WFRAction>> actions;

  public CadastroDeJogosForm(WFRSystem system, DBConnection db) throws Exception {
    super(system, db, 7);
  }
  
  @Override
  protected WebrunProperties createFormProperties() throws Exception {
    WebrunProperties formProperties = new WebrunProperties();
    formProperties.load(dir + "CadastroDeJogosForm.xml");
    // This method is the only place componentProperties and actions are set; before it runs,
    // getProperty and getActions hit a null map.
    this.componentProperties = formProperties.getComponentProperties();
    actions = WFRAction.loadActionsFromXML(new File(dir + "CadastroDeJogosForm.actions.xml"));
    return formProperties;
  }

  @Override
  protected List<WFRComponent> createComponentsList() throws Exception {
    List<WFRComponent> components = new ArrayList();
              // Components 33 to 35 are built with 'K'; like every component below, this one's two
              // overrides only load files whose names match the component, here
              // EDTIDCAMPEONATO.actions.xml and EDTIDCAMPEONATO.xml.
              components.add(new WFRComponent(db, this, 33, 'K') {
                protected Map<String, List<WFRAction>> createComponentActions() throws Exception {
                  return WFRAction.loadActionsFromXML(new File(dir + "EDTIDCAMPEONATO.actions.xml"));
                }
                protected WebrunProperties createComponentProperties() throws Exception {
                  WebrunProperties p = new WebrunProperties(); p.load(dir + "EDTIDCAMPEONATO.xml"); return p;
                }
              });

              components.add(new WFRComponent(db, this, 34, 'K') {
                protected Map<String, List<WFRAction>> createComponentActions() throws Exception {
                  return WFRAction.loadActionsFromXML(new File(dir + "EDTIDTIME1.actions.xml"));
                }
                protected WebrunProperties createComponentProperties() throws Exception {
                  WebrunProperties p = new WebrunProperties(); p.load(dir + "EDTIDTIME1.xml"); return p;
                }
              });

              components.add(new WFRComponent(db, this, 35, 'K') {
                protected Map<String, List<WFRAction>> createComponentActions() throws Exception {
                  return WFRAction.loadActionsFromXML(new File(dir + "EDTIDTIME2.actions.xml"));
                }
                protected WebrunProperties createComponentProperties() throws Exception {
                  WebrunProperties p = new WebrunProperties(); p.load(dir + "EDTIDTIME2.xml"); return p;
                }
              });

              // Components 36, 37, 39 and 40 use 'E', as most components in the sibling forms do.
              components.add(new WFRComponent(db, this, 36, 'E') {
                protected Map<String, List<WFRAction>> createComponentActions() throws Exception {
                  return WFRAction.loadActionsFromXML(new File(dir + "EDTDATAJOGO.actions.xml"));
                }
                protected WebrunProperties createComponentProperties() throws Exception {
                  WebrunProperties p = new WebrunProperties(); p.load(dir + "EDTDATAJOGO.xml"); return p;
                }
              });

              components.add(new WFRComponent(db, this, 37, 'E') {
                protected Map<String, List<WFRAction>> createComponentActions() throws Exception {
                  return WFRAction.loadActionsFromXML(new File(dir + "EDTHORAJOGO.actions.xml"));
                }
                protected WebrunProperties createComponentProperties() throws Exception {
                  WebrunProperties p = new WebrunProperties(); p.load(dir + "EDTHORAJOGO.xml"); return p;
                }
              });

              // The only component built with 'H'; it sits between 37 and 39 in list order, and
              // the ArrayList keeps that order.
              components.add(new WFRComponent(db, this, 38, 'H') {
                protected Map<String, List<WFRAction>> createComponentActions() throws Exception {
                  return WFRAction.loadActionsFromXML(new File(dir + "EDTTAGABERTO.actions.xml"));
                }
                protected WebrunProperties createComponentProperties() throws Exception {
                  WebrunProperties p = new WebrunProperties(); p.load(dir + "EDTTAGABERTO.xml"); return p;
                }
              });

              components.add(new WFRComponent(db, this, 39, 'E') {
                protected Map<String, List<WFRAction>> createComponentActions() throws Exception {
                  return WFRAction.loadActionsFromXML(new File(dir + "EDTRESULTADOTIME1.actions.xml"));
                }
                protected WebrunProperties createComponentProperties() throws Exception {
                  WebrunProperties p = new WebrunProperties(); p.load(dir + "EDTRESULTADOTIME1.xml"); return p;
                }
              });

              components.add(new WFRComponent(db, this, 40, 'E') {
                protected Map<String, List<WFRAction>> createComponentActions() throws Exception {
                  return WFRAction.loadActionsFromXML(new File(dir + "EDTRESULTADOTIME2.actions.xml"));
                }
                protected WebrunProperties createComponentProperties() throws Exception {
                  WebrunProperties p = new WebrunProperties(); p.load(dir + "EDTRESULTADOTIME2.xml"); return p;
                }
              });

              // Built with 'L' and, unlike the others, named without the EDT prefix; its files
              // must be named MakerLabel1.xml and MakerLabel1.actions.xml for the loads to find
              // them.
              components.add(new WFRComponent(db, this, 41, 'L') {
                protected Map<String, List<WFRAction>> createComponentActions() throws Exception {
                  return WFRAction.loadActionsFromXML(new File(dir + "MakerLabel1.actions.xml"));
                }
                protected WebrunProperties createComponentProperties() throws Exception {
                  WebrunProperties p = new WebrunProperties(); p.load(dir + "MakerLabel1.xml"); return p;
                }
              });

    // The returned list order matches the add order above, 33 through 41.
    return components;
  }

  @Override
  public WFRForm getForm() {
    return this;
  }

  @Override
  public Map<String, List<WFRAction>> getAllActions() {
    // Exposes the field's own map, not a copy, so changes made through it are seen by getActions.
    return actions;
  }

  @Override
  public String getProperty(ComponentProperty property) {
    String p = componentProperties.get(property);
    if (property == ComponentProperty.FONTEDEDADOS) {
      // A null, blank or case-insensitive "(Conexão Principal)" data source, such as " (CONEXÃO
      // PRINCIPAL)", becomes ""; any other value is returned without trimming.
      if (p == null || p.trim().length() == 0 || p.trim().equalsIgnoreCase("(Conexão Principal)")) {
        p = "";
      }
    }
    // Never null for any property: absent entries come back as "".
    return p != null ? p : "";
  }
  
  @Override
  public List<WFRAction> getActions(String e) {
    // Null for an event name missing from the map, so callers must check.
    return actions.get(e);
  }

  @Override
  protected void updateLog(boolean enabled, DBConnection db) throws Exception {
    // Writes to the inherited formProperties field, not the local in createFormProperties, then
    // saves to the same path it was loaded from, so the next createFormProperties call reads the
    // new "S" or "N".
    formProperties.put("FRM_LOG", enabled ? "S" : "N");
    formProperties.save(dir + "CadastroDeJogosForm.xml");
  }

}
