/*
 * Builds a form whose settings and behaviour come from XML files kept beside the compiled class.
 * createFormProperties reads the form file and its action file, then stores the component
 * properties and the action map in two fields. getProperty, getActions and getAllActions read
 * those fields, so they depend on createFormProperties having run first. createComponentsList
 * supplies five components, and each one reads its own pair of XML files. updateLog writes the log
 * flag back into the same form file.
 */
package wfr.com.systems.system_ctj.forms.listadejogos;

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

public class ListaDeJogosForm extends WFRForm {

	/**
	 * This is resolved once, when the class loads. Every path in this class is this folder plus a
	 * bare file name, so all the XML files must sit in the class's own folder.
	 */
	private static String dir = Functions.classFolder(ListaDeJogosForm.class) + File.separatorChar;
	/**
	 * This stays null until createFormProperties runs, and getProperty reads it without a null
	 * check.
	 */
	protected Map<ComponentProperty, String> componentProperties;
	protected Map<String, List<WFRAction>> actions;

	public ListaDeJogosForm(WFRSystem system, DBConnection db)throws Exception {
		super(system, db, 9);
	}

	/**
	 * Loading has a side effect: besides returning the form properties, it caches their
	 * component-property map and the form-level action map. Any exception thrown by the loaders
	 * propagates to the caller.
	 */
	@Override
	protected WebrunProperties createFormProperties() throws Exception {
		WebrunProperties properties = new WebrunProperties();
		properties.load(dir + "ListaDeJogosForm.xml");
		componentProperties = properties.getComponentProperties();
		actions = WFRAction.loadActionsFromXML(new File(dir + "ListaDeJogosForm.actions.xml"));
		
		return properties;
	}

	/**
	 * Components appear in the list in the order they are added here. No file is read while the
	 * list is built. Each component reads its files only when its createComponentActions or
	 * createComponentProperties method is invoked.
	 */
	@Override
	protected List<WFRComponent> createComponentsList() throws Exception {
		List<WFRComponent> list = new ArrayList<WFRComponent>();
	
		list.add(new WFRComponent(db, this, 552898, 'V') {
           
			@Override
			protected Map<String, List<WFRAction>> createComponentActions() throws Exception {
				return WFRAction.loadActionsFromXML(new File(dir + "MakerBevel4.actions.xml"));
			}
			
			@Override
			protected WebrunProperties createComponentProperties() throws Exception {
				WebrunProperties properties = new WebrunProperties();
				properties.load(dir + "MakerBevel4.xml");
				return properties;
			}
		});
		list.add(new WFRComponent(db, this, 552899, 'L') {
           
			@Override
			protected Map<String, List<WFRAction>> createComponentActions() throws Exception {
				return WFRAction.loadActionsFromXML(new File(dir + "LabelContagem.actions.xml"));
			}
			
			@Override
			protected WebrunProperties createComponentProperties() throws Exception {
				WebrunProperties properties = new WebrunProperties();
				properties.load(dir + "LabelContagem.xml");
				return properties;
			}
		});
		list.add(new WFRComponent(db, this, 552901, 'B') {
           
			@Override
			protected Map<String, List<WFRAction>> createComponentActions() throws Exception {
				return WFRAction.loadActionsFromXML(new File(dir + "MakerButton1.actions.xml"));
			}
			
			@Override
			protected WebrunProperties createComponentProperties() throws Exception {
				WebrunProperties properties = new WebrunProperties();
				properties.load(dir + "MakerButton1.xml");
				return properties;
			}
		});
		list.add(new WFRComponent(db, this, 552902, 'L') {
           
			@Override
			protected Map<String, List<WFRAction>> createComponentActions() throws Exception {
				return WFRAction.loadActionsFromXML(new File(dir + "AbertoFechado.actions.xml"));
			}
			
			@Override
			protected WebrunProperties createComponentProperties() throws Exception {
				WebrunProperties properties = new WebrunProperties();
				properties.load(dir + "AbertoFechado.xml");
				return properties;
			}
		});
		list.add(new WFRComponent(db, this, 58, 'G') {
           
			@Override
			protected Map<String, List<WFRAction>> createComponentActions() throws Exception {
				return WFRAction.loadActionsFromXML(new File(dir + "TMAKERGRID.actions.xml"));
			}
			
			@Override
			protected WebrunProperties createComponentProperties() throws Exception {
				WebrunProperties properties = new WebrunProperties();
				properties.load(dir + "TMAKERGRID.xml");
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
	 * Only FONTEDEDADOS is normalised. For it, a null value, a blank value, or the connection
	 * label (after trimming and ignoring case) all become "". For example, "  (conexão principal)
	 * " gives "". Other properties keep their raw text, spaces included, and a missing one gives
	 * "" rather than null.
	 */
	@Override
	public String getProperty(ComponentProperty property) {
		String value = componentProperties.get(property);
		if( property == ComponentProperty.FONTEDEDADOS && ( value == null || value.trim().length() == 0 || value.trim().equalsIgnoreCase("(Conex\u00e3o Principal)") ) ){
			value = "";
		}
		return value != null ? value : ""; 
	}

	/**
	 * Following the Map contract, this returns null for a component name that has no entry in the
	 * action file.
	 */
	@Override
	public List<WFRAction> getActions(String componentName) {
		return actions.get(componentName);
	}

	/**
	 * Sets FRM_LOG to "S" or "N" in the inherited formProperties. It then writes them to the same
	 * file that createFormProperties loads, so the flag is still set on the next load.
	 */
	@Override
	protected void updateLog(boolean enabled, DBConnection db)throws Exception {
		this.formProperties.put("FRM_LOG", enabled ? "S" : "N");
		this.formProperties.save(dir + "ListaDeJogosForm.xml");
		
	}
}
