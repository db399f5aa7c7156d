/*
 * Builds a form with nine input components, all configured from XML files kept beside the compiled
 * class. createFormProperties loads the form file and fills the componentProperties and actions
 * fields. getProperty, getActions and getAllActions then look values up in those fields, so they
 * rely on that call having come first. createComponentsList wires each component to its own
 * properties file and actions file. updateLog writes the log flag back into the form's own XML
 * file.
 */
package wfr.com.systems.system_ctj.forms.listadejogosgrade;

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

public class ListaDeJogosGradeForm extends WFRForm {

	/**
	 * This is computed once, when the class loads, from the class's own folder plus a trailing
	 * separator. Every file name below is appended to it directly, so every XML file must live in
	 * that folder.
	 */
	private static String dir = Functions.classFolder(ListaDeJogosGradeForm.class) + File.separatorChar;
	/**
	 * This stays null until createFormProperties assigns it, and getProperty uses it without
	 * checking.
	 */
	protected Map<ComponentProperty, String> componentProperties;
	protected Map<String, List<WFRAction>> actions;

	public ListaDeJogosGradeForm(WFRSystem system, DBConnection db)throws Exception {
		super(system, db, 10);
	}

	/**
	 * Besides returning the loaded form properties, this caches two things as side effects: the
	 * component-property map and the action map read from the companion actions file. Exceptions
	 * from either loader propagate unchanged.
	 */
	@Override
	protected WebrunProperties createFormProperties() throws Exception {
		WebrunProperties properties = new WebrunProperties();
		properties.load(dir + "ListaDeJogosGradeForm.xml");
		componentProperties = properties.getComponentProperties();
		actions = WFRAction.loadActionsFromXML(new File(dir + "ListaDeJogosGradeForm.actions.xml"));
		
		return properties;
	}

	/**
	 * Every entry is an anonymous component that reads its actions and properties lazily. The
	 * files are opened only when createComponentActions or createComponentProperties is called,
	 * never while this list is assembled.
	 */
	@Override
	protected List<WFRComponent> createComponentsList() throws Exception {
		List<WFRComponent> list = new ArrayList<WFRComponent>();
	
		list.add(new WFRComponent(db, this, 49, 'K') {
           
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
		list.add(new WFRComponent(db, this, 50, 'K') {
           
			@Override
			protected Map<String, List<WFRAction>> createComponentActions() throws Exception {
				return WFRAction.loadActionsFromXML(new File(dir + "EDTIDTIME1.actions.xml"));
			}
			
			@Override
			protected WebrunProperties createComponentProperties() throws Exception {
				WebrunProperties properties = new WebrunProperties();
				properties.load(dir + "EDTIDTIME1.xml");
				return properties;
			}
		});
		list.add(new WFRComponent(db, this, 51, 'K') {
           
			@Override
			protected Map<String, List<WFRAction>> createComponentActions() throws Exception {
				return WFRAction.loadActionsFromXML(new File(dir + "EDTIDTIME2.actions.xml"));
			}
			
			@Override
			protected WebrunProperties createComponentProperties() throws Exception {
				WebrunProperties properties = new WebrunProperties();
				properties.load(dir + "EDTIDTIME2.xml");
				return properties;
			}
		});
		list.add(new WFRComponent(db, this, 52, 'E') {
           
			@Override
			protected Map<String, List<WFRAction>> createComponentActions() throws Exception {
				return WFRAction.loadActionsFromXML(new File(dir + "EDTDATAJOGO.actions.xml"));
			}
			
			@Override
			protected WebrunProperties createComponentProperties() throws Exception {
				WebrunProperties properties = new WebrunProperties();
				properties.load(dir + "EDTDATAJOGO.xml");
				return properties;
			}
		});
		list.add(new WFRComponent(db, this, 53, 'E') {
           
			@Override
			protected Map<String, List<WFRAction>> createComponentActions() throws Exception {
				return WFRAction.loadActionsFromXML(new File(dir + "EDTHORAJOGO.actions.xml"));
			}
			
			@Override
			protected WebrunProperties createComponentProperties() throws Exception {
				WebrunProperties properties = new WebrunProperties();
				properties.load(dir + "EDTHORAJOGO.xml");
				return properties;
			}
		});
		list.add(new WFRComponent(db, this, 54, 'H') {
           
			@Override
			protected Map<String, List<WFRAction>> createComponentActions() throws Exception {
				return WFRAction.loadActionsFromXML(new File(dir + "EDTTAGABERTO.actions.xml"));
			}
			
			@Override
			protected WebrunProperties createComponentProperties() throws Exception {
				WebrunProperties properties = new WebrunProperties();
				properties.load(dir + "EDTTAGABERTO.xml");
				return properties;
			}
		});
		list.add(new WFRComponent(db, this, 55, 'E') {
           
			@Override
			protected Map<String, List<WFRAction>> createComponentActions() throws Exception {
				return WFRAction.loadActionsFromXML(new File(dir + "EDTRESULTADOTIME1.actions.xml"));
			}
			
			@Override
			protected WebrunProperties createComponentProperties() throws Exception {
				WebrunProperties properties = new WebrunProperties();
				properties.load(dir + "EDTRESULTADOTIME1.xml");
				return properties;
			}
		});
		// List order follows the add calls, not the numeric arguments. This entry therefore comes
		// between the ones built with 55 and 56.
		list.add(new WFRComponent(db, this, 552900, 'E') {
           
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
		list.add(new WFRComponent(db, this, 56, 'E') {
           
			@Override
			protected Map<String, List<WFRAction>> createComponentActions() throws Exception {
				return WFRAction.loadActionsFromXML(new File(dir + "EDTRESULTADOTIME2.actions.xml"));
			}
			
			@Override
			protected WebrunProperties createComponentProperties() throws Exception {
				WebrunProperties properties = new WebrunProperties();
				properties.load(dir + "EDTRESULTADOTIME2.xml");
				return properties;
			}
		});
		// The returned list is a fresh ArrayList each time, so every call produces a new set of
		// component objects.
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
	 * Only FONTEDEDADOS is normalised. A null value, a blank value, or the connection label
	 * (compared after trimming and ignoring case) becomes "". For example, "(CONEXÃO PRINCIPAL)"
	 * returns "". Any other property is returned untrimmed, and a missing key returns "".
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
	 * Under the Map contract, a component name with no entry in the form's action file yields
	 * null, not an empty list.
	 */
	@Override
	public List<WFRAction> getActions(String componentName) {
		return actions.get(componentName);
	}

	/**
	 * Stores "S" when enabled and "N" otherwise under FRM_LOG in the inherited formProperties. It
	 * then saves them over the file read by createFormProperties, so later loads see the new
	 * value.
	 */
	@Override
	protected void updateLog(boolean enabled, DBConnection db)throws Exception {
		this.formProperties.put("FRM_LOG", enabled ? "S" : "N");
		this.formProperties.save(dir + "ListaDeJogosGradeForm.xml");
		
	}
}
