/*
 * Sets up a compiled system whose configuration is read from XML files in its own class folder:
 * dictionary.xml and dataTypes.xml feed the data dictionary and data types, CTJSystem.xml the
 * property map, CTJSystem.actions.xml the event actions and menu.xml the menus. Forms come from a
 * fixed list of seventeen classes built with the same connection, and requests to reload forms or
 * reports are refused. Reports are built on first request and cached in two maps, one by ID and
 * one by name. getProperty, getActions and updateSubconection read the maps filled by
 * createSystemProperties, so that method must run first.
 */
package wfr.com.systems.system_ctj;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.xpath.XPath;

import wfr.com.WFRAction;
import wfr.com.WFREFile;
import wfr.com.WFRForm;
import wfr.com.WFRMenu;
import wfr.com.WFRMenuReport;
import wfr.com.WFRReport;
import wfr.com.WFRReportFactory;
import wfr.com.WFRSystem;
import wfr.com.WebrunProperties;
import wfr.database.DBConnection;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRException;
import wfr.sys.HTMLInterface.ComponentProperty;
import wfr.util.Functions;
import wfr.util.Logger;
import wfr.util.WFRConfig;

public class CTJSystem extends WFRSystem{
	
	private static Logger logger = Logger.getLogger(CTJSystem.class);
	public CTJSystem(WFREFile file) throws Exception {
		super(file);
	}
	
	/**
	 * Built once when the class loads and ends with a separator, so file names can be appended
	 * directly.
	 */
	private static String dir = Functions.classFolder(CTJSystem.class) + File.separatorChar;
	
	protected Map<String, List<WFRAction>> actions;

	protected Map<ComponentProperty,String> systemProperties;
	
	@Override
	protected List<WebrunProperties> createSystemDataDictionary() throws Exception {
		List<WebrunProperties> retorno = new ArrayList<WebrunProperties>();
		SAXBuilder builder;
		Document document;
		List<Element> lista;
		WebrunProperties wp;
		// Any failure, such as a missing file or an entry lacking one of the five children
		// (getChild then returns null), is logged and not rethrown. The entries parsed before the
		// failure are still returned.
		try{
			builder = new SAXBuilder();
			document = builder.build(new File(Functions.classFolder(this.getClass()) + "/dictionary.xml"));
			lista = document.getRootElement().getChildren("DICTIONARY");
			
			// Each DICTIONARY element becomes one property set, with its child texts stored under
			// the dictionary column keys.
			for(Element item:lista){
				wp = new WebrunProperties();
				wp.put("TPD_CODIGO",item.getChild("CODE").getValue());
				wp.put("CMP_DESCRICAO",item.getChild("DESCRIPTION").getValue());
				wp.put("TAB_NOME",item.getChild("TABLENAME").getValue());
				wp.put("CMP_NOME",item.getChild("FIELDNAME").getValue());
				wp.put("CMP_VALORPADRAO",item.getChild("DEFAULT").getValue());
				retorno.add(wp);
			}
		}catch(Exception e){
			logger.error("SYSTEM",code,e);
		}
		return retorno;
	}

	@Override
	protected List<WebrunProperties> createSystemDataTypes() throws Exception {
		List<WebrunProperties> retorno = new ArrayList<WebrunProperties>();
		SAXBuilder builder;
		Document document;
		List<Element> lista;
		WebrunProperties wp;
		// Failures are handled as in the dictionary loader: logged, with the data types parsed so
		// far still returned.
		try{
			builder = new SAXBuilder();
			document = builder.build(new File(Functions.classFolder(this.getClass()) + "/dataTypes.xml"));
			lista = document.getRootElement().getChildren("DATATYPE");
			
			for(Element item:lista){
				wp = new WebrunProperties();
				wp.put("TPD_CODIGO",item.getChild("CODE").getValue());
				wp.put("TPD_DESCRICAO",item.getChild("DESCRIPTION").getValue());
				wp.put("TPD_MASCARAFORMATACAO",item.getChild("DEFINITION").getValue());
				wp.put("TPD_MASCARAEDICAO",item.getChild("EDITMASK").getValue());
				retorno.add(wp);
			}
		}catch(Exception e){
			logger.error("SYSTEM",code,e);
		}
		return retorno;
		
	}

	@Override
	protected void createSystemProperties() throws Exception {
		// The system property map and the action map are both filled from files next to this
		// class.
		properties.load(dir + "CTJSystem.xml");
		systemProperties = properties.getComponentProperties();
		// Maps each event name to its list of actions; getActions and getAllActions read this map.
		actions = WFRAction.loadActionsFromXML(new File(dir + "CTJSystem.actions.xml"));
	}
	
	@Override
	protected List<WFRForm> createFormList() throws Exception {
		
		List<WFRForm> list = new ArrayList<WFRForm>();
		
		list.add(new wfr.com.systems.system_ctj.forms.usuariosxsistemasxgrupos.UsuariosXSistemasXGruposForm(this,db));
		list.add(new wfr.com.systems.system_ctj.forms.grupos.GruposForm(this,db));
		list.add(new wfr.com.systems.system_ctj.forms.sistemaxgrupos.SistemaXGruposForm(this,db));
		list.add(new wfr.com.systems.system_ctj.forms.formulariodosistema.FormularioDoSistemaForm(this,db));
		list.add(new wfr.com.systems.system_ctj.forms.formulariousuariosxsistemas.FormularioUsuariosXSistemasForm(this,db));
		list.add(new wfr.com.systems.system_ctj.forms.cadastrodeusuario.CadastroDeUsuarioForm(this,db));
		list.add(new wfr.com.systems.system_ctj.forms.cadastrodecampeonato.CadastroDeCampeonatoForm(this,db));
		list.add(new wfr.com.systems.system_ctj.forms.formulariodosistema2.FormularioDoSistema2Form(this,db));
		list.add(new wfr.com.systems.system_ctj.forms.listadejogosgrade.ListaDeJogosGradeForm(this,db));
		list.add(new wfr.com.systems.system_ctj.forms.cadastrodejogos.CadastroDeJogosForm(this,db));
		list.add(new wfr.com.systems.system_ctj.forms.inscricaonocampeonato.InscricaoNoCampeonatoForm(this,db));
		list.add(new wfr.com.systems.system_ctj.forms.cadastrodotime.CadastroDoTimeForm(this,db));
		list.add(new wfr.com.systems.system_ctj.forms.cadastrodecriterios.CadastroDeCriteriosForm(this,db));
		list.add(new wfr.com.systems.system_ctj.forms.listadejogos.ListaDeJogosForm(this,db));
		list.add(new wfr.com.systems.system_ctj.forms.cadastrodeaposta.CadastroDeApostaForm(this,db));
		list.add(new wfr.com.systems.system_ctj.forms.usuarios.UsuariosForm(this,db));
		list.add(new wfr.com.systems.system_ctj.forms.usuariosxsistemas.UsuariosXSistemasForm(this,db));
		return list;
	}
	
	@Override
	protected List<WFRMenu> createSystemMenus(DBConnection db) throws Exception {
		return WFRMenu.getListMenu(db,this,Functions.classFolder(this.getClass()) + "/menu.xml");
	}
	
	@Override
	protected WFRForm loadForm(DBConnection db,String code) throws Exception {
		// Always throws form-not-found with the given code; no form is loaded on demand.
		throw new WFRException(ExceptionMessage.ERROR_FORM_CODE_NOT_FOUND,code);
	}

	@Override
	public void reloadForm(String code, DBConnection db) throws Exception {
		throw new WFRException(ExceptionMessage.ERROR_CANNOT_RELOAD_COMPILED_FORM);
	}
	
	@Override
	public synchronized void reloadReport(String code) throws Exception {
		throw new WFRException(ExceptionMessage.ERROR_CANNOT_RELOAD_REPORT);
	}
	
	@Override
	public boolean isReloadable(){
		return false;
	}

	@Override
	protected void createAccessForms() {
		
	}

	@Override
	public WFRForm getForm() {
		return null;
	}
	
	@Override
	public WFRReport getReport(String code, DBConnection db) throws Exception {
		// The code is looked up as a report ID first and then as a report name.
		Object o = reports.get(code);
		if(o == null){
			o = reportsByName.get(code);
		}
		if(o != null){
			// A menu entry is a wrapper that builds its report with the caller's connection on
			// every call, while a plain report is returned as cached.
			if(o instanceof WFRMenuReport){
				return ((WFRMenuReport)o).getReport(db);
			}else{
				return (WFRReport) o;
			}
		}else{
			// Only one thread builds a report at a time. The ID map is checked again inside the
			// lock, so a thread that waited on the lock reuses a report another thread has just
			// added.
			synchronized(this){
				if(!reports.containsKey(code)){
					o = WFRReportFactory.getInstance(this,code,db);
					// The new report is stored under both its ID and its name, so a later call
					// with either code is served from the maps.
					reports.put(((WFRReport)o).getID(),(WFRReport)o);
					reportsByName.put(((WFRReport)o).getName(),(WFRReport)o);
				}else{
					o = reports.get(code);
				}
			}
		}
		return (WFRReport) o;
	}

	@Override
	public Map<String, List<WFRAction>> getAllActions() {
		return actions;
	}

	@Override
	public String getProperty(ComponentProperty property) {
		String retorno = systemProperties.get(property);
		// A property that has no entry comes back as an empty string, never null.
		return retorno != null ? retorno : "";
	}

	@Override
	public List<WFRAction> getActions(String event) {
		if(actions.containsKey(event)){
			return actions.get(event);
		}else{
			// The shared empty list is immutable, so callers cannot add actions to it.
			return Collections.EMPTY_LIST;
		}
	}

	@Override
	public void updateSubconection(Integer idx, String subConnName, WFREFile wfre, Boolean updateOnly) throws Exception {
		// The key is built from the index, so an idx of 2 gives "Conexao2WFRE".
		ComponentProperty pWfre = ComponentProperty.getByDescription("Conexao"+idx+"WFRE");
		// The in-memory property is always updated, and this happens before the file checks below.
		systemProperties.put(pWfre, wfre.getBase64WFRE());
		if(!updateOnly) {
			String file = Functions.classFolder(this.getClass())+File.separator+this.getClass().getSimpleName()+".xml";
			Document doc = Functions.parseXML(file, null, false);
			// Selects the PROPERTY element whose KEY attribute equals that name. If none exists,
			// an exception is thrown, but the in-memory map has already been changed.
			String path = "PROPERTIES/PROPERTY[@KEY = '"+("Conexao"+idx+"WFRE")+"']";
			XPath xpath = XPath.newInstance(path);
			
			Element prop = (Element)xpath.selectSingleNode(doc);
			
			if(prop == null) {
				throw new WFRException(ExceptionMessage.ERROR_SUBCONNECTION_NOT_FOUND);
			}
			
			prop.setText(wfre.getBase64WFRE());
			// The edited document is written back to the same CTJSystem.xml it was parsed from.
			Functions.documentToXMLFile(doc, file);
			
			// A copy is cached under the config directory at saved/<settings folder
			// code>/subConnections/<name>.wfre. mkdirs creates any missing folders first.
			File f = new File(WFRConfig.configDir() + "/saved/"+getFolderSettingsCode()+"/subConnections", wfre.getName() + ".wfre");
			f.getParentFile().mkdirs();
			logger.info("SYSTEM", getCode(), "Salvando conex\u00e3o adicional em cache: " + f.getAbsoluteFile());
			wfre.saveAs(f);
			
		}
	}
}
