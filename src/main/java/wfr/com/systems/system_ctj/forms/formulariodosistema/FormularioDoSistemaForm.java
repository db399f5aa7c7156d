/*
 * Builds a form from XML files kept next to its class, with one component that loads its own
 * actions and properties file. createFormProperties loads the form XML, keeps its component
 * properties and loads the form actions; getProperty, getActions and getAllActions read the
 * results, so that load has to come first. updateLog saves the log flag back into the form XML.
 */
package wfr.com.systems.system_ctj.forms.formulariodosistema;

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

public class FormularioDoSistemaForm extends WFRForm {

  /**
   * A separator is appended so file names can be joined directly to this folder.
   */
  private static String dir = Functions.classFolder(FormularioDoSistemaForm.class) + File.separatorChar;

  //Guarda as propriedades dos componentes.
  protected Map<ComponentProperty, String> componentProperties;
  protected Map<String, List<WFRAction>> actions;

  public FormularioDoSistemaForm(WFRSystem owner, DBConnection db) throws Exception {
    super(owner, db, 761572655);
  }

  @Override
  protected WebrunProperties createFormProperties() throws Exception {
    WebrunProperties fprop = new WebrunProperties();
    fprop.load(dir + "FormularioDoSistemaForm.xml");

    //Guarda as propriedades dos componentes.
    componentProperties = fprop.getComponentProperties();

    //Cria as ações que definem o comportamento de eventos (e ações) nativos
    //do formulário.
    actions = WFRAction.loadActionsFromXML(
      new File(dir + "FormularioDoSistemaForm.actions.xml")
    );

    return fprop;
  }

  @Override
  protected List<WFRComponent> createComponentsList() throws Exception {
    List<WFRComponent> components = new ArrayList<>();
{
  // This is the form's only component, so the list returned below has exactly one element.
  WFRComponent wfrc = new WFRComponent(db, this, (int)100000108, 'S') {
    @Override
    protected Map<String, List<WFRAction>> createComponentActions() throws Exception {
      return WFRAction.loadActionsFromXML(new File(dir + "MakerHidden100000108.actions.xml"));
    }

    @Override
    protected WebrunProperties createComponentProperties() throws Exception {
      WebrunProperties prop = new WebrunProperties();
      prop.load(dir + "MakerHidden100000108.xml");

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
    // A missing property gives null here and "" on return; for the data-source property, a trimmed
    // value of "(Conexão Principal)" in any case is also turned into "".
    String s = componentProperties.get(p);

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
    // An event with no entry in the map gives null.
    return actions.get(event);
  }

  @Override
  protected void updateLog(boolean value, DBConnection db) throws Exception {
    WebrunProperties props = formProperties;
    // The value true is saved as S and false as N, overwriting the same form XML that
    // createFormProperties reads.
    props.put("FRM_LOG", (value ? "S" : "N"));
    props.save(dir + "FormularioDoSistemaForm.xml");
  }
}
