/*
 * Defines a compiled form whose properties and actions come from CadastroDeApostaForm.xml and
 * CadastroDeApostaForm.actions.xml in its class folder. Its four components are anonymous
 * WFRComponent subclasses, and each one loads its own properties file and actions file.
 * createFormProperties fills componentProperties and actions, and getProperty, getActions and
 * getAllActions read both maps. updateLog writes the log flag back to the form's XML file.
 */
package wfr.com.systems.system_ctj.forms.cadastrodeaposta;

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

public class CadastroDeApostaForm extends WFRForm {
	
	private static String dir = Functions.classFolder(CadastroDeApostaForm.class) + File.separatorChar;
	
	/*
	 * Propriedades de formulario.
	 */
	protected Map<ComponentProperty,String> componentProperties;
	
	protected Map<String, List<WFRAction>> actions; 
	
	public CadastroDeApostaForm(WFRSystem system, DBConnection db) throws Exception {
		super(system, db, 8);
				
	}
	
	@Override
	protected WebrunProperties createFormProperties() throws Exception {
		WebrunProperties wp = new WebrunProperties();
		wp.load(dir+"CadastroDeApostaForm.xml");
		// Both maps are set here as a side effect of building the form properties.
		componentProperties = wp.getComponentProperties();
		actions = WFRAction.loadActionsFromXML(new File(dir+"CadastroDeApostaForm.actions.xml"));
		return wp;
	}
	
	@Override
	protected List<WFRComponent> createComponentsList() throws Exception {
		List<WFRComponent> list = new ArrayList<WFRComponent>();
		
		// Each component reads its actions and properties from files named after it in dir, for
		// example EDTIDJOGO.xml and EDTIDJOGO.actions.xml.
		list.add(new WFRComponent(db,this,43,'K'){
			@Override
			protected Map<String, List<WFRAction>> createComponentActions() throws Exception {
				return WFRAction.loadActionsFromXML(new File(dir+"EDTIDJOGO.actions.xml"));
			}

			@Override
			protected WebrunProperties createComponentProperties() throws Exception {
				WebrunProperties properties = new WebrunProperties();
				properties.load(dir+"EDTIDJOGO.xml");
				return properties;
			}
			
		});
		list.add(new WFRComponent(db,this,44,'E'){
			@Override
			protected Map<String, List<WFRAction>> createComponentActions() throws Exception {
				return WFRAction.loadActionsFromXML(new File(dir+"EDTRESULTADOTIME1.actions.xml"));
			}

			@Override
			protected WebrunProperties createComponentProperties() throws Exception {
				WebrunProperties properties = new WebrunProperties();
				properties.load(dir+"EDTRESULTADOTIME1.xml");
				return properties;
			}
			
		});
		list.add(new WFRComponent(db,this,45,'E'){
			@Override
			protected Map<String, List<WFRAction>> createComponentActions() throws Exception {
				return WFRAction.loadActionsFromXML(new File(dir+"EDTRESULTADOTIME2.actions.xml"));
			}

			@Override
			protected WebrunProperties createComponentProperties() throws Exception {
				WebrunProperties properties = new WebrunProperties();
				properties.load(dir+"EDTRESULTADOTIME2.xml");
				return properties;
			}
			
		});
		list.add(new WFRComponent(db,this,46,'L'){
			@Override
			protected Map<String, List<WFRAction>> createComponentActions() throws Exception {
				return WFRAction.loadActionsFromXML(new File(dir+"MakerLabel2.actions.xml"));
			}

			@Override
			protected WebrunProperties createComponentProperties() throws Exception {
				WebrunProperties properties = new WebrunProperties();
				properties.load(dir+"MakerLabel2.xml");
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

	@Override
	public String getProperty(ComponentProperty property) {
		String retorno;
		retorno = componentProperties.get(property);
		
		//if é FonteDados e Propriedade esta vazia, entao não tem fonte de dados por padrao.
		if(property == ComponentProperty.FONTEDEDADOS && (retorno == null || retorno.trim().length() == 0 || retorno.trim().equalsIgnoreCase("(Conexão Principal)"))){
			retorno = "";
		}
		return retorno != null ? retorno : "";
	}
	
	@Override
	public List<WFRAction> getActions(String event) {
		// Returns null for an event that has no entry.
		return actions.get(event);
	}
	
	@Override
	protected void updateLog(boolean isLog,DBConnection db) throws Exception {
		// Stores "S" or "N" and then saves the whole property set to CadastroDeApostaForm.xml, the
		// file createFormProperties loads, so the setting is kept after restart.
		formProperties.put("FRM_LOG",isLog ? "S" : "N");
		formProperties.save(dir+"CadastroDeApostaForm.xml");
	}
	
}
