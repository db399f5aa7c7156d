/*
 * Builds a form from XML files stored beside the class: the form's own properties and actions,
 * plus four components that each load their own pair of files. createFormProperties must run
 * before getProperty, getActions or getAllActions, because it fills the componentProperties and
 * actions maps that those methods read. getProperty folds a blank or default data-source value
 * into an empty string. updateLog rewrites the log flag into the loaded form properties and saves
 * them back to the form XML.
 */
package wfr.com.systems.system_ctj.forms.cadastrodotime;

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

public class CadastroDoTimeForm extends WFRForm {

  /**
   * Every XML path in this class is this folder plus a file name, so the files are expected next
   * to the compiled class.
   */
  private static String dir = Functions.classFolder(CadastroDoTimeForm.class) + File.separatorChar;

  //Guarda as propriedades dos componentes.
  protected Map<ComponentProperty, String> componentProperties;
  /**
   * Event name to action list, set once from the form's actions XML and handed out by
   * getAllActions and getActions.
   */
  protected Map<String, List<WFRAction>> actions;

  public CadastroDoTimeForm(WFRSystem owner, DBConnection db) throws Exception {
    super(owner, db, 5);
  }

  @Override
  protected WebrunProperties createFormProperties() throws Exception {
    WebrunProperties fprop = new WebrunProperties();
    // The component-property map and the actions file are both taken after this load, so this step
    // comes first.
    fprop.load(dir + "CadastroDoTimeForm.xml");

    //Guarda as propriedades dos componentes.
    componentProperties = fprop.getComponentProperties();

    //Cria as ações que definem o comportamento de eventos (e ações) nativos
    //do formulário.
    actions = WFRAction.loadActionsFromXML(
      new File(dir + "CadastroDoTimeForm.actions.xml")
    );

    return fprop;
  }

  @Override
  protected List<WFRComponent> createComponentsList() throws Exception {
    List<WFRComponent> components = new ArrayList<>();
{
  // The local name wfrc is reused in each brace block; each anonymous subclass supplies the XML
  // files for one component, and the list keeps the order they are added in.
  WFRComponent wfrc = new WFRComponent(db, this, (int)19, 'E') {
    @Override
    protected Map<String, List<WFRAction>> createComponentActions() throws Exception {
      return WFRAction.loadActionsFromXML(new File(dir + "EDTNMTIME.actions.xml"));
    }

    @Override
    protected WebrunProperties createComponentProperties() throws Exception {
      WebrunProperties prop = new WebrunProperties();
      prop.load(dir + "EDTNMTIME.xml");

      return prop;
    }
  };

  components.add(wfrc);
}
{
  WFRComponent wfrc = new WFRComponent(db, this, (int)20, 'H') {
    @Override
    protected Map<String, List<WFRAction>> createComponentActions() throws Exception {
      return WFRAction.loadActionsFromXML(new File(dir + "EDTTAGATIVO.actions.xml"));
    }

    @Override
    protected WebrunProperties createComponentProperties() throws Exception {
      WebrunProperties prop = new WebrunProperties();
      prop.load(dir + "EDTTAGATIVO.xml");

      return prop;
    }
  };

  components.add(wfrc);
}
{
  WFRComponent wfrc = new WFRComponent(db, this, (int)21, 'I') {
    @Override
    protected Map<String, List<WFRAction>> createComponentActions() throws Exception {
      return WFRAction.loadActionsFromXML(new File(dir + "MakerImage1.actions.xml"));
    }

    @Override
    protected WebrunProperties createComponentProperties() throws Exception {
      WebrunProperties prop = new WebrunProperties();
      prop.load(dir + "MakerImage1.xml");

      return prop;
    }
  };

  components.add(wfrc);
}
{
  WFRComponent wfrc = new WFRComponent(db, this, (int)22, 'L') {
    @Override
    protected Map<String, List<WFRAction>> createComponentActions() throws Exception {
      return WFRAction.loadActionsFromXML(new File(dir + "MakerLabel1.actions.xml"));
    }

    @Override
    protected WebrunProperties createComponentProperties() throws Exception {
      WebrunProperties prop = new WebrunProperties();
      prop.load(dir + "MakerLabel1.xml");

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
    // This is null if the property was never set in the form XML; the final line turns that into
    // "".
    String s = componentProperties.get(p);

    // Only the data-source property is normalised: empty, all-space or "(Conexão Principal)" in
    // any case, with surrounding spaces, all become "". Any other text is returned as stored.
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
    // The result can be null when the event has no entry in the actions map.
    return actions.get(event);
  }

  @Override
  protected void updateLog(boolean value, DBConnection db) throws Exception {
    WebrunProperties props = formProperties;
    // S marks true and N false; saving to the same path replaces the file that
    // createFormProperties loads.
    props.put("FRM_LOG", (value ? "S" : "N"));
    props.save(dir + "CadastroDoTimeForm.xml");
  }
}
