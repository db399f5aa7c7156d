/*
 * Assembles a form from XML descriptions stored in the class's folder. createFormProperties loads
 * the form's own property file and actions file and caches the component property map and the
 * action map in fields, so getProperty, getActions and getAllActions return meaningful data only
 * after it has run. createComponentsList creates six anonymous components, each of which reads a
 * property file and an actions file sharing its base name from that same folder. getProperty turns
 * a null, blank or main-connection data-source value into an empty string, and updateLog rewrites
 * the log flag in the form file so the change persists.
 */
package wfr.com.systems.system_ctj.forms.grupos;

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

public class GruposForm extends WFRForm {

	/**
	 * Static and computed once from the class location; the appended separator lets each file name
	 * be concatenated without a slash.
	 */
	private static String dir = Functions.classFolder(GruposForm.class) + File.separatorChar;
	protected Map<ComponentProperty, String> componentProperties;
	protected Map<String, List<WFRAction>> actions;

	public GruposForm(WFRSystem system, DBConnection db) throws Exception {
		super(system, db, 1320149358);
	}

	@Override
	protected WebrunProperties createFormProperties() throws Exception {
		WebrunProperties properties = new WebrunProperties();
		properties.load(dir + "GruposForm.xml");
		componentProperties = properties.getComponentProperties();
		actions = WFRAction.loadActionsFromXML(new File(dir + "GruposForm.actions.xml"));
		return properties;
	}

	@Override
	protected List<WFRComponent> createComponentsList() throws Exception {
		List<WFRComponent> componentsList = new ArrayList<WFRComponent>();
		// Components are added in this order; each anonymous subclass supplies its own file names,
		// so adding a component means adding another such block with its matching pair of XML
		// files.
		componentsList.add(new WFRComponent(db, this, 100000096, 'V') {

			@Override
			protected Map<String, List<WFRAction>> createComponentActions() throws Exception {
				return WFRAction.loadActionsFromXML(new File(dir + "MakerBevel1.actions.xml"));
			}

			@Override
			protected WebrunProperties createComponentProperties() throws Exception {
				WebrunProperties properties = new WebrunProperties();
				properties.load(dir + "MakerBevel1.xml");
				return properties;
			}
			
		});
		componentsList.add(new WFRComponent(db, this, 100000097, 'E') {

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
		componentsList.add(new WFRComponent(db, this, 100000098, 'E') {

			@Override
			protected Map<String, List<WFRAction>> createComponentActions() throws Exception {
				return WFRAction.loadActionsFromXML(new File(dir + "MakerEdit2.actions.xml"));
			}

			@Override
			protected WebrunProperties createComponentProperties() throws Exception {
				WebrunProperties properties = new WebrunProperties();
				properties.load(dir + "MakerEdit2.xml");
				return properties;
			}
			
		});
		componentsList.add(new WFRComponent(db, this, 100000099, 'G') {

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
		componentsList.add(new WFRComponent(db, this, 100000100, 'L') {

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
		componentsList.add(new WFRComponent(db, this, 100000101, 'L') {

			@Override
			protected Map<String, List<WFRAction>> createComponentActions() throws Exception {
				return WFRAction.loadActionsFromXML(new File(dir + "MakerLabel2.actions.xml"));
			}

			@Override
			protected WebrunProperties createComponentProperties() throws Exception {
				WebrunProperties properties = new WebrunProperties();
				properties.load(dir + "MakerLabel2.xml");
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
		// For FONTEDEDADOS, a stored value of " (CONEXÃO PRINCIPAL) " trims and matches ignoring
		// case, so it comes back as "" just like a missing or blank value; other properties pass
		// through untouched.
		if(name == ComponentProperty.FONTEDEDADOS&&(value==null||value.trim().length() == 0 || value.trim().equalsIgnoreCase("(Conexão Principal)"))){
			value = "";
		}
		// A property absent from the map is returned as "" rather than null.
		return value != null ? value : "";
	}

	@Override
	public List<WFRAction> getActions(String key) {
		// No default is applied here: the caller receives exactly what the cached action map holds
		// for the key.
		return actions.get(key);
	}

	@Override
	protected void updateLog(boolean showLog, DBConnection db) throws Exception {
		// The flag goes into the inherited formProperties as "S" or "N" and is saved over
		// GruposForm.xml, the same file createFormProperties loads, so the choice is still there
		// after a reload.
		formProperties.put("FRM_LOG", showLog?"S":"N");
		formProperties.save(dir + "GruposForm.xml");
	}
	
}
