/*
 * Builds a form whose settings, component properties and event actions all come from XML files
 * kept next to the compiled class. createFormProperties loads the form XML, keeps its
 * component-property map and loads the form's action map. getProperty and getActions only read
 * those two maps, so they depend on that load having run first. createComponentsList makes five
 * components, each an anonymous WFRComponent that reads its own actions and properties from a pair
 * of XML files named after it. updateLog writes the log flag back into the form properties and
 * saves them over the same form XML.
 */
package wfr.com.systems.system_ctj.forms.cadastrodeusuario;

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

public class CadastroDeUsuarioForm extends WFRForm {

  /**
   * The class folder followed by the platform separator; every file name below is appended to it,
   * so all the XML files must sit beside the class.
   */
  private static String dir = Functions.classFolder(CadastroDeUsuarioForm.class) + File.separatorChar;

  //Guarda as propriedades dos componentes.
  protected Map<ComponentProperty, String> componentProperties;
  /**
   * Maps an event name to its action list; filled from the form's actions XML in
   * createFormProperties and read by getAllActions and getActions.
   */
  protected Map<String, List<WFRAction>> actions;

  public CadastroDeUsuarioForm(WFRSystem owner, DBConnection db) throws Exception {
    super(owner, db, 11);
  }

  @Override
  protected WebrunProperties createFormProperties() throws Exception {
    WebrunProperties fprop = new WebrunProperties();
    // This loads first because the component-property map taken next comes from this same object.
    fprop.load(dir + "CadastroDeUsuarioForm.xml");

    //Guarda as propriedades dos componentes.
    componentProperties = fprop.getComponentProperties();

    //Cria as ações que definem o comportamento de eventos (e ações) nativos
    //do formulário.
    actions = WFRAction.loadActionsFromXML(
      new File(dir + "CadastroDeUsuarioForm.actions.xml")
    );

    return fprop;
  }

  @Override
  protected List<WFRComponent> createComponentsList() throws Exception {
    List<WFRComponent> components = new ArrayList<>();
{
  // Each brace block scopes its own wfrc, so the name can be reused; the anonymous subclass names
  // the two XML files that this component reads its actions and properties from.
  WFRComponent wfrc = new WFRComponent(db, this, (int)60, 'E') {
    @Override
    protected Map<String, List<WFRAction>> createComponentActions() throws Exception {
      return WFRAction.loadActionsFromXML(new File(dir + "EDTUSR_LOGIN.actions.xml"));
    }

    @Override
    protected WebrunProperties createComponentProperties() throws Exception {
      WebrunProperties prop = new WebrunProperties();
      prop.load(dir + "EDTUSR_LOGIN.xml");

      return prop;
    }
  };

  components.add(wfrc);
}
{
  WFRComponent wfrc = new WFRComponent(db, this, (int)61, 'E') {
    @Override
    protected Map<String, List<WFRAction>> createComponentActions() throws Exception {
      return WFRAction.loadActionsFromXML(new File(dir + "EDTUSR_SENHA.actions.xml"));
    }

    @Override
    protected WebrunProperties createComponentProperties() throws Exception {
      WebrunProperties prop = new WebrunProperties();
      prop.load(dir + "EDTUSR_SENHA.xml");

      return prop;
    }
  };

  components.add(wfrc);
}
{
  WFRComponent wfrc = new WFRComponent(db, this, (int)62, 'E') {
    @Override
    protected Map<String, List<WFRAction>> createComponentActions() throws Exception {
      return WFRAction.loadActionsFromXML(new File(dir + "EDTUSR_NOME.actions.xml"));
    }

    @Override
    protected WebrunProperties createComponentProperties() throws Exception {
      WebrunProperties prop = new WebrunProperties();
      prop.load(dir + "EDTUSR_NOME.xml");

      return prop;
    }
  };

  components.add(wfrc);
}
{
  WFRComponent wfrc = new WFRComponent(db, this, (int)63, 'E') {
    @Override
    protected Map<String, List<WFRAction>> createComponentActions() throws Exception {
      return WFRAction.loadActionsFromXML(new File(dir + "EDTUSR_EMAIL.actions.xml"));
    }

    @Override
    protected WebrunProperties createComponentProperties() throws Exception {
      WebrunProperties prop = new WebrunProperties();
      prop.load(dir + "EDTUSR_EMAIL.xml");

      return prop;
    }
  };

  components.add(wfrc);
}
{
  WFRComponent wfrc = new WFRComponent(db, this, (int)64, 'E') {
    @Override
    protected Map<String, List<WFRAction>> createComponentActions() throws Exception {
      return WFRAction.loadActionsFromXML(new File(dir + "MakerEdit1.actions.xml"));
    }

    @Override
    protected WebrunProperties createComponentProperties() throws Exception {
      WebrunProperties prop = new WebrunProperties();
      prop.load(dir + "MakerEdit1.xml");

      return prop;
    }
  };

  components.add(wfrc);
}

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
  public String getProperty(ComponentProperty p) {
    // A property with no entry yields null here and ends as an empty string.
    String s = componentProperties.get(p);

    // For the data-source property, blank text and the label (Conexão Principal), compared trimmed
    // and ignoring case, both become empty: " (conexão principal) " trims, matches and returns "".
    // Other values come back untrimmed.
    if (p == ComponentProperty.FONTEDEDADOS) {
      if (s == null || (s.trim().length() == 0)) {
        s = "";
      } else if (s.trim().equalsIgnoreCase("(Conexão Principal)")) {
        s = "";
      }
    }

    return (s != null) ? s : "";
  }

  @Override
  public List<WFRAction> getActions(String event) {
    // The map entry is returned as is, so an event with no actions gives null, not an empty list.
    return actions.get(event);
  }

  @Override
  protected void updateLog(boolean value, DBConnection db) throws Exception {
    WebrunProperties props = formProperties;
    // The flag is stored as S for true and N for false, then the form XML that
    // createFormProperties read is overwritten, so the setting persists in that file.
    props.put("FRM_LOG", (value ? "S" : "N"));
    props.save(dir + "CadastroDeUsuarioForm.xml");
  }
}
