/*
 * Defines a form whose layout and behaviour come from XML files in the class's own folder.
 * createFormProperties loads the form property file and its actions file, and stores the component
 * property map and the action map in the fields that getProperty, getActions and getAllActions
 * read, so those methods rely on it having run first. createComponentsList builds three anonymous
 * components, each loading its own pair of properties and actions files by name from the same
 * folder. updateLog stores the log flag as "S" or "N" and saves it to the same form file that
 * createFormProperties reads, so the setting is there on the next load.
 */
package wfr.com.systems.system_ctj.forms.formulariousuariosxsistemas;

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

public class FormularioUsuariosXSistemasForm extends WFRForm {

	/**
	 * Computed once per class load from the class's folder plus a separator; every path below is
	 * this prefix plus a bare file name.
	 */
	private static String dir = Functions.classFolder(FormularioUsuariosXSistemasForm.class) + File.separatorChar;
	protected Map<ComponentProperty, String> componentProperties;
	protected Map<String, List<WFRAction>> actions;

	public FormularioUsuariosXSistemasForm(WFRSystem system, DBConnection db) throws Exception {
		super(system, db, 153373837);
	}

	@Override
	protected WebrunProperties createFormProperties() throws Exception {
		WebrunProperties properties = new WebrunProperties();
		properties.load(dir + "FormularioUsuariosXSistemasForm.xml");
		componentProperties = properties.getComponentProperties();
		actions = WFRAction.loadActionsFromXML(new File(dir + "FormularioUsuariosXSistemasForm.actions.xml"));
		return properties;
	}

	@Override
	protected List<WFRComponent> createComponentsList() throws Exception {
		List<WFRComponent> componentsList = new ArrayList<WFRComponent>();
		// Each entry overrides both factory methods so that its actions and properties come from
		// files named after that component; the list keeps the order of these add calls.
		componentsList.add(new WFRComponent(db, this, 100000103, 'E') {

			@Override
			protected Map<String, List<WFRAction>> createComponentActions() throws Exception {
				return WFRAction.loadActionsFromXML(new File(dir + "MakerEdit1.actions.xml"));
			}

			@Override
			protected WebrunProperties createComponentProperties() throws Exception {
				WebrunProperties properties = new WebrunProperties();
				properties.load(dir + "MakerEdit1.xml");
				return properties;
			}
			
		});
		componentsList.add(new WFRComponent(db, this, 100000104, 'E') {

			@Override
			protected Map<String, List<WFRAction>> createComponentActions() throws Exception {
				return WFRAction.loadActionsFromXML(new File(dir + "MakerEdit3.actions.xml"));
			}

			@Override
			protected WebrunProperties createComponentProperties() throws Exception {
				WebrunProperties properties = new WebrunProperties();
				properties.load(dir + "MakerEdit3.xml");
				return properties;
			}
			
		});
		componentsList.add(new WFRComponent(db, this, 100000105, 'G') {

			@Override
			protected Map<String, List<WFRAction>> createComponentActions() throws Exception {
				return WFRAction.loadActionsFromXML(new File(dir + "MakerGrid1.actions.xml"));
			}

			@Override
			protected WebrunProperties createComponentProperties() throws Exception {
				WebrunProperties properties = new WebrunProperties();
				properties.load(dir + "MakerGrid1.xml");
				return properties;
			}
			
		});
		return componentsList;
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
	public String getProperty(ComponentProperty name) {
		String value = componentProperties.get(name);
		// Only the data-source property is normalised: after trimming, null, blank or the literal
		// "(Conexão Principal)" in any letter case all become "".
		if(name == ComponentProperty.FONTEDEDADOS&&(value==null||value.trim().length() == 0 || value.trim().equalsIgnoreCase("(Conexão Principal)"))){
			value = "";
		}
		return value != null ? value : "";
	}

	@Override
	public List<WFRAction> getActions(String key) {
		// Returns the map's own result for the key, with none of the defaulting that getProperty
		// applies.
		return actions.get(key);
	}

	@Override
	protected void updateLog(boolean showLog, DBConnection db) throws Exception {
		// formProperties is inherited; the flag is saved over the same XML file read in
		// createFormProperties, so it persists across reloads.
		formProperties.put("FRM_LOG", showLog?"S":"N");
		formProperties.save(dir + "FormularioUsuariosXSistemasForm.xml");
	}
	
}
