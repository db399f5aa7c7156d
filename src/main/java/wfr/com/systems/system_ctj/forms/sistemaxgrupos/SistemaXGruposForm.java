/*
 * Builds a form from XML files stored in the folder of its compiled class, and it has one
 * component. createFormProperties loads the form file and fills the componentProperties and
 * actions fields. The lookup methods read those fields, so they depend on that load having
 * happened first. updateLog saves the log flag back into the same form file.
 */
package wfr.com.systems.system_ctj.forms.sistemaxgrupos;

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

public class SistemaXGruposForm extends WFRForm {

	/**
	 * This is resolved once, when the class loads. Every file name is appended to it directly.
	 */
	private static String dir = Functions.classFolder(SistemaXGruposForm.class) + File.separatorChar;
	/**
	 * This stays null until createFormProperties runs, and getProperty reads it without a check.
	 */
	protected Map<ComponentProperty, String> componentProperties;
	protected Map<String, List<WFRAction>> actions;

	public SistemaXGruposForm(WFRSystem system, DBConnection db)throws Exception {
		super(system, db, 1036069641);
	}

	@Override
	protected WebrunProperties createFormProperties() throws Exception {
		WebrunProperties properties = new WebrunProperties();
		properties.load(dir + "SistemaXGruposForm.xml");
		componentProperties = properties.getComponentProperties();
		actions = WFRAction.loadActionsFromXML(new File(dir + "SistemaXGruposForm.actions.xml"));
		
		return properties;
	}

	/**
	 * The only component reads MakerEdit3 files, and only when its create methods are invoked.
	 */
	@Override
	protected List<WFRComponent> createComponentsList() throws Exception {
		List<WFRComponent> list = new ArrayList<WFRComponent>();
	
		list.add(new WFRComponent(db, this, 100000094, 'E') {
           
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
		return list;
	}

	@Override
	public WFRForm getForm() {
		return this;
	}

	@Override
	public Map<String, List<WFRAction>> getAllActions() {
		return actions;
	}

	/**
	 * For FONTEDEDADOS, a null value, a blank value, or the trimmed connection label (ignoring
	 * case) becomes "". Other properties come back unchanged, and a missing one comes back as "".
	 */
	@Override
	public String getProperty(ComponentProperty property) {
		String value = componentProperties.get(property);
		if( property == ComponentProperty.FONTEDEDADOS && ( value == null || value.trim().length() == 0 || value.trim().equalsIgnoreCase("(Conex\u00e3o Principal)") ) ){
			value = "";
		}
		return value != null ? value : ""; 
	}

	@Override
	public List<WFRAction> getActions(String componentName) {
		return actions.get(componentName);
	}

	/**
	 * Writes "S" or "N" as FRM_LOG and saves it over the file loaded at startup.
	 */
	@Override
	protected void updateLog(boolean enabled, DBConnection db)throws Exception {
		this.formProperties.put("FRM_LOG", enabled ? "S" : "N");
		this.formProperties.save(dir + "SistemaXGruposForm.xml");
		
	}
}
