/*
 * Builds a form whose settings live in XML files in the same folder as the compiled class.
 * createFormProperties loads the form's properties and its action map from two of those files and
 * keeps both maps in fields. getProperty, getAllActions and getActions read those fields, so they
 * depend on createFormProperties having run first. createComponentsList adds one lookup component
 * that loads its own pair of files, and updateLog writes the log flag back into the form's
 * property file.
 */
package wfr.com.systems.system_ctj.forms.usuariosxsistemasxgrupos;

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

public class UsuariosXSistemasXGruposForm extends WFRForm {

	/**
	 * Folder of this class with a trailing separator, so file names can be appended directly; the
	 * anonymous component below reads its files from here too.
	 */
	private static String dir = Functions.classFolder(UsuariosXSistemasXGruposForm.class) + File.separatorChar;
	protected Map<ComponentProperty, String> componentProperties;
	protected Map<String, List<WFRAction>> actions;

	public UsuariosXSistemasXGruposForm(WFRSystem sys, DBConnection db) throws Exception {
		super(sys, db, 607593803);
	}

	@Override
	protected WebrunProperties createFormProperties() throws Exception {
		WebrunProperties p = new WebrunProperties();
		p.load(dir + "UsuariosXSistemasXGruposForm.xml");
		componentProperties = p.getComponentProperties();
		// Actions keyed by component name; getActions and getAllActions read this map.
		actions = WFRAction
				.loadActionsFromXML(new File(dir + "UsuariosXSistemasXGruposForm.actions.xml"));
		return p;
	}

	@Override
	protected List<WFRComponent> createComponentsList() throws Exception {
		List<WFRComponent> components = new ArrayList<WFRComponent>();

		WFRComponent component;

		// Component with id 100000107 and type code 'K'; its actions and properties come from its
		// own MakerLookup1 files through the two overrides below, not from the form's files.
		component = new WFRComponent(db, this, 100000107, 'K') {
			@Override
			protected Map<String, List<WFRAction>> createComponentActions() throws Exception {
				return WFRAction.loadActionsFromXML(
						new File(UsuariosXSistemasXGruposForm.dir + "MakerLookup1.actions.xml"));
			}

			@Override
			protected WebrunProperties createComponentProperties() throws Exception {
				WebrunProperties p = new WebrunProperties();
				p.load(UsuariosXSistemasXGruposForm.dir + "MakerLookup1.xml");
				return p;
			}
		};
		components.add(component);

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
		String r = componentProperties.get(property);
		// For the data source property, null, blank or the main-connection label all become an
		// empty string; for example " (Conexão Principal) " trims to the label, matches ignoring
		// case, and returns "".
		if ((property == ComponentProperty.FONTEDEDADOS)
				&& ((r == null) || (r.trim().length() == 0) || (r.trim().equalsIgnoreCase("(Conexão Principal)"))))
			r = "";
		// Any other missing property also comes back as an empty string, so this method never
		// returns null.
		return r != null ? r : "";
	}

	@Override
	public List<WFRAction> getActions(String componentName) {
		// Returns null when the component name has no entry in the action map.
		return actions.get(componentName);
	}

	@Override
	protected void updateLog(boolean setLog, DBConnection db) throws Exception {
		// Stores S or N under FRM_LOG, then rewrites the same XML file that createFormProperties
		// loads.
		formProperties.put("FRM_LOG", setLog ? "S" : "N");
		formProperties.save(dir + "UsuariosXSistemasXGruposForm.xml");
	}

}
