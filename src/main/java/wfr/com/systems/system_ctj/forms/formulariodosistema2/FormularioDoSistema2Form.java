/*
 * Builds one form from XML files kept beside the compiled class. createFormProperties loads the
 * form's property file and its actions file, and keeps the component property map and the action
 * map in fields that getProperty, getActions and getAllActions read later, so those methods depend
 * on it having run first. createComponentsList adds a single component whose properties and
 * actions come from its own pair of files. updateLog writes the log flag back into the same form
 * property file that createFormProperties loads.
 */
package wfr.com.systems.system_ctj.forms.formulariodosistema2;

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

public class FormularioDoSistema2Form extends WFRForm {

	/**
	 * Resolved once when the class loads; the trailing separator lets every file name below be
	 * appended directly.
	 */
	private static String dir = Functions.classFolder(FormularioDoSistema2Form.class) + File.separatorChar;
	protected Map<ComponentProperty, String> componentProperties;
	protected Map<String, List<WFRAction>> actions;

	public FormularioDoSistema2Form(WFRSystem system, DBConnection db) throws Exception {
		super(system, db, 1);
	}

	@Override
	protected WebrunProperties createFormProperties() throws Exception {
		WebrunProperties properties = new WebrunProperties();
		properties.load(dir + "FormularioDoSistema2Form.xml");
		// This is the only place componentProperties and actions are assigned, so the lookups
		// below see null fields until this method has run.
		componentProperties = properties.getComponentProperties();
		actions = WFRAction.loadActionsFromXML(new File(dir + "FormularioDoSistema2Form.actions.xml"));
		return properties;
	}

	@Override
	protected List<WFRComponent> createComponentsList() throws Exception {
		List<WFRComponent> componentsList = new ArrayList<WFRComponent>();
		componentsList.add(new WFRComponent(db, this, 1, 'S') {

			@Override
			protected Map<String, List<WFRAction>> createComponentActions() throws Exception {
				return WFRAction.loadActionsFromXML(new File(dir + "MakerHidden1.actions.xml"));
			}

			@Override
			protected WebrunProperties createComponentProperties() throws Exception {
				WebrunProperties properties = new WebrunProperties();
				properties.load(dir + "MakerHidden1.xml");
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
		// The comparison trims and ignores case, so a data-source value of " (conexão principal) "
		// or one made only of spaces is reported as the empty string.
		if(name == ComponentProperty.FONTEDEDADOS&&(value==null||value.trim().length() == 0 || value.trim().equalsIgnoreCase("(Conexão Principal)"))){
			value = "";
		}
		// Any property missing from the map also yields "", so callers never receive null here.
		return value != null ? value : "";
	}

	@Override
	public List<WFRAction> getActions(String key) {
		return actions.get(key);
	}

	@Override
	protected void updateLog(boolean showLog, DBConnection db) throws Exception {
		formProperties.put("FRM_LOG", showLog?"S":"N");
		formProperties.save(dir + "FormularioDoSistema2Form.xml");
	}
	
}
