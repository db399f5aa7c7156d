/*
 * Sets up one form whose properties, actions and components are all read from XML files next to
 * the class. createFormProperties loads the form property file and its actions file and stores the
 * component property map and the action map in fields; getProperty, getActions and getAllActions
 * read those fields, so they depend on that load having happened first. createComponentsList
 * registers six components, each loading one property file and one actions file with a shared base
 * name from the same folder. updateLog records the log flag as "S" or "N" in the form properties
 * and saves them back to the file they were loaded from.
 */
package wfr.com.systems.system_ctj.forms.inscricaonocampeonato;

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

public class InscricaoNoCampeonatoForm extends WFRForm {

	/**
	 * Evaluated once per class load; all file names below are appended to this folder path, which
	 * already ends in a separator.
	 */
	private static String dir = Functions.classFolder(InscricaoNoCampeonatoForm.class) + File.separatorChar;
	protected Map<ComponentProperty, String> componentProperties;
	protected Map<String, List<WFRAction>> actions;

	public InscricaoNoCampeonatoForm(WFRSystem system, DBConnection db) throws Exception {
		super(system, db, 6);
	}

	@Override
	protected WebrunProperties createFormProperties() throws Exception {
		WebrunProperties properties = new WebrunProperties();
		properties.load(dir + "InscricaoNoCampeonatoForm.xml");
		componentProperties = properties.getComponentProperties();
		// Both fields assigned here back the getters below; before this call they are still null.
		actions = WFRAction.loadActionsFromXML(new File(dir + "InscricaoNoCampeonatoForm.actions.xml"));
		return properties;
	}

	@Override
	protected List<WFRComponent> createComponentsList() throws Exception {
		List<WFRComponent> componentsList = new ArrayList<WFRComponent>();
		// Each of the six components pairs an actions file and a property file with one base name
		// in dir, so renaming a component's files means changing both strings in its block.
		componentsList.add(new WFRComponent(db, this, 24, 'K') {

			@Override
			protected Map<String, List<WFRAction>> createComponentActions() throws Exception {
				return WFRAction.loadActionsFromXML(new File(dir + "EDTIDCAMPEONATO.actions.xml"));
			}

			@Override
			protected WebrunProperties createComponentProperties() throws Exception {
				WebrunProperties properties = new WebrunProperties();
				properties.load(dir + "EDTIDCAMPEONATO.xml");
				return properties;
			}
			
		});
		componentsList.add(new WFRComponent(db, this, 26, 'H') {

			@Override
			protected Map<String, List<WFRAction>> createComponentActions() throws Exception {
				return WFRAction.loadActionsFromXML(new File(dir + "EDTTAGTAXAPAGA.actions.xml"));
			}

			@Override
			protected WebrunProperties createComponentProperties() throws Exception {
				WebrunProperties properties = new WebrunProperties();
				properties.load(dir + "EDTTAGTAXAPAGA.xml");
				return properties;
			}
			
		});
		componentsList.add(new WFRComponent(db, this, 28, 'E') {

			@Override
			protected Map<String, List<WFRAction>> createComponentActions() throws Exception {
				return WFRAction.loadActionsFromXML(new File(dir + "EDTNMTIME.actions.xml"));
			}

			@Override
			protected WebrunProperties createComponentProperties() throws Exception {
				WebrunProperties properties = new WebrunProperties();
				properties.load(dir + "EDTNMTIME.xml");
				return properties;
			}
			
		});
		componentsList.add(new WFRComponent(db, this, 29, 'I') {

			@Override
			protected Map<String, List<WFRAction>> createComponentActions() throws Exception {
				return WFRAction.loadActionsFromXML(new File(dir + "EDTIMAGEM.actions.xml"));
			}

			@Override
			protected WebrunProperties createComponentProperties() throws Exception {
				WebrunProperties properties = new WebrunProperties();
				properties.load(dir + "EDTIMAGEM.xml");
				return properties;
			}
			
		});
		componentsList.add(new WFRComponent(db, this, 30, 'K') {

			@Override
			protected Map<String, List<WFRAction>> createComponentActions() throws Exception {
				return WFRAction.loadActionsFromXML(new File(dir + "EDTIDUSUARIORECEBIMENTO.actions.xml"));
			}

			@Override
			protected WebrunProperties createComponentProperties() throws Exception {
				WebrunProperties properties = new WebrunProperties();
				properties.load(dir + "EDTIDUSUARIORECEBIMENTO.xml");
				return properties;
			}
			
		});
		componentsList.add(new WFRComponent(db, this, 31, 'L') {

			@Override
			protected Map<String, List<WFRAction>> createComponentActions() throws Exception {
				return WFRAction.loadActionsFromXML(new File(dir + "MakerLabel1.actions.xml"));
			}

			@Override
			protected WebrunProperties createComponentProperties() throws Exception {
				WebrunProperties properties = new WebrunProperties();
				properties.load(dir + "MakerLabel1.xml");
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
		// After trimming and ignoring case, a data-source value equal to "(Conexão Principal)", or
		// a blank or null value, becomes ""; for example "(CONEXÃO PRINCIPAL)  " maps to "".
		if(name == ComponentProperty.FONTEDEDADOS&&(value==null||value.trim().length() == 0 || value.trim().equalsIgnoreCase("(Conexão Principal)"))){
			value = "";
		}
		// This also covers every other property missing from the map, so the result is never null.
		return value != null ? value : "";
	}

	@Override
	public List<WFRAction> getActions(String key) {
		// The lookup result is returned as is, so a key with no entry gets whatever the map gives
		// for an absent key.
		return actions.get(key);
	}

	@Override
	protected void updateLog(boolean showLog, DBConnection db) throws Exception {
		// Saving to the same path that createFormProperties loads makes the new log setting
		// persist for later loads of this form.
		formProperties.put("FRM_LOG", showLog?"S":"N");
		formProperties.save(dir + "InscricaoNoCampeonatoForm.xml");
	}
	
}
