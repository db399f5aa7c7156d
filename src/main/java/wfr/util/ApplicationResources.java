/*
 * Holds per-system translations in a three-level map (source language, then target language, then
 * key to translated text) and answers lookups through translate. The constructor fixes the base
 * language, turns on database loading only when three tables exist, and then calls create. create
 * merges two XML resources under the class folder, then loads either database rows under the base
 * language (reloadable systems) or a per-system translations file. Later loads overwrite earlier
 * entries with the same key. generateTranslationsFile goes the other way for reloadable systems,
 * reading keys and their translations from the database and writing one XML document to two
 * folders.
 */
package wfr.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.Serializable;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;

import unnamed.a;

import wfr.com.WFRSystem;
import wfr.database.DBConnection;
import wfr.sys.HTMLInterface.ComponentProperty;

public class ApplicationResources implements Serializable {
	
	private static Logger logger = Logger.getLogger(ApplicationResources.class);
	
	private static final long serialVersionUID = -7363217491942147645L;
	
	private WFRSystem system;
	
	private DBConnection connection;
	
	/**
	 * Set once by defineBaseLanguage; it is the source-language key for everything loaded from the
	 * database and the parameter of the language queries.
	 */
	private String BASE_LANGUAGE;
	
	/**
	 * Only the outer map is synchronized; the target-language maps and key maps inside it are
	 * plain HashMaps filled during create.
	 */
	private Map<String, Map<String, Map<String, String>>> translationsLanguage = Collections.synchronizedMap(new HashMap<String, Map<String, Map<String, String>>>());
	
	private String translationsFilePath;
	
	/**
	 * Replaced in the constructor by the table-existence check; it gates both database paths,
	 * loading in create and writing in generateTranslationsFile.
	 */
	private boolean isDBTranslationActivated = true;

	/**
	 * One database row: a numeric code plus a language or type string; in create the
	 * three-argument form carries the label type in lang, which becomes the target-language key.
	 */
	private class ApplicationResourcesLanguage {
		Long code;
		String name;
		String lang;
		
		ApplicationResourcesLanguage(Long code, String name, String lang) {
			this.code=code;
			this.name=name;
			this.lang=lang;
		}
		
		ApplicationResourcesLanguage(Long code, String lang) {
			this(code, null, lang);
		}
	}
	
	private static final String TRANSLATIONS_QUERY = "";
	
	/**
	 * Run in create with BASE_LANGUAGE; each row becomes one ApplicationResourcesLanguage whose
	 * code is then passed to TRANSLATIONS_QUERY in createFromDB.
	 */
	private static final String LANGUAGES_QUERY = "";
	
	// Two indentation units per level
	private String ident(int cant) {
		int count = cant * 2;
		String tabs = "";
		while (count-- > 0) tabs+=a.a("");
		return tabs;
	}
	
	/**
	 * Keeps the stored connection and writes the web copy under Functions.classFolder().
	 */
	public void generateTranslationsFile() throws Exception {
		generateTranslationsFile(null, null);
	}
	
	/**
	 * Does nothing unless the system is reloadable and database translation is on. A non-null
	 * connection replaces the stored one, so later calls keep using it. First it collects every
	 * language row for the base language. Then, for each key row, it writes an entry holding the
	 * key text, with one nested element per translation row of each language.
	 */
	public void generateTranslationsFile(String classFolderWeb, DBConnection connection) throws Exception {
		if (system.isReloadable() && isDBTranslationActivated) {
			if (connection!=null) this.connection = connection;
			
			// Collected fully before the key loop so that the list can be walked again for every
			// key without repeating this query.
			List<ApplicationResourcesLanguage> languages = new ArrayList<ApplicationResourcesLanguage>();
			ResultSet rsLabels = null;
			try {
				
				StringBuilder sb = new StringBuilder();
				sb.append(""+a.a("")+"");
				sb.append(""+a.a("")+"");
				sb.append(""+a.a("")+"");
				
				rsLabels = this.connection.getResultSetParameterized(sb.toString(), BASE_LANGUAGE);
				while(rsLabels.next()) {
					long code = rsLabels.getLong(""+a.a("")+"");
					String lang =rsLabels.getString(""+a.a("")+"");
					ApplicationResourcesLanguage item = new ApplicationResourcesLanguage(code,lang);
					languages.add(item);
				}
			}
			finally {
				DBConnection.close(rsLabels);
			}
			
			// The whole document is built in memory and saved only after every result set has been
			// read, so a query failure leaves both files untouched.
			StringBuffer content = new StringBuffer();
			content.append(""+a.a("")+"")
				.append(Settings.CHARSET)
				.append(""+a.a("")+"");
			
			content.append(""+a.a("")+""); 
			content.append(ident(1)+""+a.a("")+"" +BASE_LANGUAGE+""+a.a("")+"");
			
			
			ResultSet rs = null;

			try {
				rs = this.connection.getResultSetParameterized(""+a.a("")); 

				while (rs.next()) {
					long key1 = rs.getLong(""+a.a("")+"");
					String text1 = Functions.stringToXMLString(rs.getString(""+a.a("")+""));
					content.append(ident(2)+""+a.a("")+"" +text1+ ""+a.a("")+"");
					
					Iterator<ApplicationResourcesLanguage> itLang = languages.iterator();
					
					while(itLang.hasNext()) {
						ApplicationResourcesLanguage item = itLang.next();
						
						ResultSet rsTrans = null;
						
						try {
							
							StringBuilder sb = new StringBuilder();
							sb.append(""+a.a("")+"");
							sb.append(""+a.a("")+"");
							
							// One query per key and language, so 100 keys and 3 languages issue
							// 300 queries; a language with no row is simply absent from that key's
							// entry.
							rsTrans = this.connection.getResultSetParameterized(sb.toString(), key1, item.code);
							
							while (rsTrans.next()) {
								String text2 = Functions.stringToXMLString(rsTrans.getString(""+a.a("")+""));
								content.append(ident(3)+""+a.a("")+""+item.lang+""+a.a("")+"" +text2+ ""+a.a("")+"");
							}
						}
						finally {
							// Each inner result set is closed in its own finally, so an exception
							// while reading one still closes it before the outer finally closes
							// rs.
							DBConnection.close(rsTrans);
						}
						
					}
					
					content.append(ident(2)+""+a.a("")+"");
				}	
					
			}
			finally {
				DBConnection.close(rs);
			}	
			
			content.append(ident(1)+""+a.a("")+"");
			content.append(""+a.a("")+"");
			
			String sep = File.separator; 
			// Relative path that ends with the lowercased system code and a separator; it is
			// appended to both base folders below.
			String path = ""+a.a("") +sep+ ""+a.a("")+sep+ ""+a.a("")+ 
					sep+""+a.a("")+ system.getCode().toLowerCase() +sep;
			
			String filePath = null;
			
			filePath = Functions.rulesSourceFolder() + sep + path;
			String webPathFile = Functions.classFolder() + sep + path;
			
			// A null or blank classFolderWeb falls back to Functions.classFolder() for the second
			// copy.
			if (classFolderWeb!=null && classFolderWeb.trim().length()>0) webPathFile = classFolderWeb + sep + path;
			
			filePath+=""+a.a("");
			webPathFile+=""+a.a("");
			
			// The same content goes to the rules source folder and to the class or web folder.
			Functions.saveBytesToFile(content, filePath);
			Functions.saveBytesToFile(content, webPathFile);
		}
	}
	
	/**
	 * Must run before create, which uses BASE_LANGUAGE as a map key and query parameter; a blank
	 * property falls back to Resources.DEFAULT_LOCALE.
	 */
	private void defineBaseLanguage() {
		BASE_LANGUAGE = system.getProperty(ComponentProperty.IDIOMA_BASE);
		if (BASE_LANGUAGE.trim().length()==0) BASE_LANGUAGE=Resources.DEFAULT_LOCALE.toString();
	}
	
	/**
	 * Runs once from the constructor. Exceptions from the first parse are not caught here, while a
	 * missing second file is ignored silently. Because createFromXML uses put, a key loaded later
	 * replaces the same key from an earlier file, and database rows replace file entries under the
	 * base language.
	 */
	private void create() throws Exception {
		String filePath = Functions.classFolder() +""+a.a("") ;
		translationsFilePath = filePath+ ""+a.a("") + system.getCode().toLowerCase() + 
		        ""+a.a("")	;
		Document doc;
		
		doc = Functions.parseXML(Functions.classFolder() + 
		        ""+a.a("")	, 
				null, false);
		
		if (doc!=null){
			Element root = doc.getRootElement();
			List elementsLanguage = root.getChildren(""+a.a("")	);
			Iterator itElements = elementsLanguage.iterator();
			while(itElements.hasNext()) {
				Element element = (Element)itElements.next();
				if (element!=null) {
					String lang = element.getAttributeValue(""+a.a("")	);
					// A language seen again in a later element or file reuses its map, so the
					// entries of both are merged.
					if (!translationsLanguage.containsKey(lang)) {
						Map<String, Map<String, String>> lngMap = new HashMap<String, Map<String,String>>();
						translationsLanguage.put(lang, lngMap);
					}
					List elementsTranslation = element.getChildren(""+a.a("")	);
					if (elementsTranslation!=null && elementsTranslation.size()>0) {
						Iterator itElementsTranslation =  elementsTranslation.iterator();
						while(itElementsTranslation.hasNext()) {
							Element elementTranslation = (Element)itElementsTranslation.next();
							createFromXML(lang, elementTranslation);
						}
					}
				}
			}
		}
		
		try{
			Document doc1 = Functions.parseXML(filePath + ""+a.a("")	, 
					null, false);
			if (doc1!=null){
				Element root1 = doc1.getRootElement();
				List elementsLanguage1 = root1.getChildren(""+a.a("")	);
				Iterator itElements1 = elementsLanguage1.iterator();
				while(itElements1.hasNext()) {
					Element element = (Element)itElements1.next();
					if (element!=null) {
						String lang = element.getAttributeValue(""+a.a("")	);
						if (!translationsLanguage.containsKey(lang)) {
							Map<String, Map<String, String>> lngMap = new HashMap<String, Map<String,String>>();
							translationsLanguage.put(lang, lngMap);
						}
						List elementsTranslation = element.getChildren(""+a.a("")	);
						if (elementsTranslation!=null && elementsTranslation.size()>0) {
							Iterator itElementsTranslation =  elementsTranslation.iterator();
							while(itElementsTranslation.hasNext()) {
								Element elementTranslation = (Element)itElementsTranslation.next();
								createFromXML(lang, elementTranslation);
							}
						}
					}
				}
			}
		} catch (FileNotFoundException fnfe) {
		}
		

		
		// Reloadable systems read the database; the others read the generated per-system file at
		// translationsFilePath instead.
		if (system.isReloadable()) {
			if (isDBTranslationActivated) {
				ResultSet rsLang = null;
				try {
					StringBuilder sb = new StringBuilder();
					sb.append(""+a.a("")+"" +
							""+a.a("")+"");
					sb.append(""+a.a("")+"");
					
					// Each returned row appends its value; the list is not cleared, and duplicate
					// rows stay duplicated.
					rsLang = connection.getResultSetParameterized(sb.toString(), BASE_LANGUAGE);
					
					while(rsLang.next()) {
						translatedLangList.add(rsLang.getString(""+a.a("")+""));
					}
				}
				finally {
					DBConnection.close(rsLang);
				}
				
				
				
				
				ResultSet rs=null;
				try {
					// Needed because the loop below calls get(BASE_LANGUAGE) directly and would
					// fail on a missing map.
					if (!translationsLanguage.containsKey(BASE_LANGUAGE)) {
						Map<String, Map<String, String>> lngMap = new HashMap<String, Map<String,String>>();
						translationsLanguage.put(BASE_LANGUAGE, lngMap);
					}
					
					rs = this.connection.getResultSetParameterized(LANGUAGES_QUERY, BASE_LANGUAGE);
					
					while(rs.next()) {	
						Long labelKey = rs.getLong(""+a.a("")+"");
						String labelText = rs.getString(""+a.a("")+"");
						String labelType = rs.getString(""+a.a("")+"");
						
						ApplicationResourcesLanguage labelItem = new ApplicationResourcesLanguage(labelKey, labelText, labelType);
						
						// createFromDB fetches this target map with get and writes into it, so it
						// has to exist before that call.
						if (!translationsLanguage.get(BASE_LANGUAGE).containsKey(labelType)) {
							Map<String, String> map = new HashMap<String, String>();
							this.translationsLanguage.get(BASE_LANGUAGE).put(labelType, map);
						}
						
						createFromDB(labelItem);
					}
				} 
				finally {
					DBConnection.close(rs);
				}
			}
		} else {
			try{
				Document docl = Functions.parseXML(translationsFilePath, null, false);
				if (docl!=null){
					Element root = docl.getRootElement();
					List elementsLanguage = root.getChildren(""+a.a("")	);
					Iterator itElements = elementsLanguage.iterator();
					while(itElements.hasNext()) {
						Element element = (Element)itElements.next();
						if (element!=null) {
							String lang = element.getAttributeValue(""+a.a("")	);
							if (!translationsLanguage.containsKey(lang)) {
								Map<String, Map<String, String>> lngMap = new HashMap<String, Map<String,String>>();
								translationsLanguage.put(lang, lngMap);
							}
							List elementsTranslation = element.getChildren(""+a.a("")	);
							if (elementsTranslation!=null && elementsTranslation.size()>0) {
								Iterator itElementsTranslation =  elementsTranslation.iterator();
								while(itElementsTranslation.hasNext()) {
									Element elementTranslation = (Element)itElementsTranslation.next();
									createFromXML(lang, elementTranslation);
								}
							}
						}
					}
				}
			} catch (FileNotFoundException fnfe) {
				// Unlike the silent catch above, a missing generated file is logged with the
				// system code.
				logger.info("", system.getCode(), a.a(""), fnfe);
			}
		}
	}

	/**
	 * Reads the key attribute and strips a fixed substring from it, then stores each child's text,
	 * with the same substring stripped, under that child's language attribute. The caller must
	 * already have put a map for lang, since translationsLanguage.get(lang) is used without a
	 * check. A repeated key for the same target keeps the last value read.
	 */
	private void createFromXML(String lang, Element translation) throws Exception {
		if (translation!=null) {
			String key = translation.getAttributeValue(""+a.a("")	);
			key = key.replace(""+a.a("")+"", "");
			List transTranslation = translation.getChildren(""+a.a("")	);
			if (transTranslation!=null && transTranslation.size()>0) {
				Iterator itTransTranslation = transTranslation.iterator();
				while(itTransTranslation.hasNext()) {
					Element transTranslationItem = (Element)itTransTranslation.next();
					String lngTranslation = transTranslationItem.getAttributeValue(""+a.a("")	);
					String translationValue = transTranslationItem.getValue();
					
					translationValue=translationValue.replace(""+a.a("")+"","");
					
					if (!translationsLanguage.get(lang).containsKey(lngTranslation)) {
						Map<String, String> map = new HashMap<String, String>();
						translationsLanguage.get(lang).put(lngTranslation, map);
					}
					translationsLanguage.get(lang).get(lngTranslation).put(key, translationValue);
				}
			}
		}
	}
	
	/**
	 * Precondition: create has already made the map for BASE_LANGUAGE and labelItem.lang. Each row
	 * of TRANSLATIONS_QUERY for the label code adds a key and value after stripping, overwriting
	 * any value loaded from XML.
	 */
	private void createFromDB(ApplicationResourcesLanguage labelItem) throws Exception {
		Map<String, String> translationMap = translationsLanguage.get(BASE_LANGUAGE).get(labelItem.lang);
		ResultSet rsTrans = null;
		
		try {
			rsTrans = connection.getResultSetParameterized(TRANSLATIONS_QUERY, labelItem.code);
			
			while(rsTrans.next()) {
				
				String key = rsTrans.getString(""+a.a("")+"");
				key = key.replace(""+a.a("")+"", "");
				
				String value = rsTrans.getString(""+a.a("")+"");
				value = value.replace(""+a.a("")+"", "");
				
				translationMap.put(key, value);
			}
		} 
		finally {
			DBConnection.close(rsTrans);
		}
	}
	
	/**
	 * A null or empty langInput means the base language. The key itself comes back when the source
	 * and target match, when any map level is missing, or when the stored text is null or empty.
	 * Example: with base "pt" and pt→en→{"Salvar":"Save"}, translate("Salvar", null, "en") gives
	 * "Save", and translate("Salvar", null, "pt") gives "Salvar".
	 */
	public String translate(String key, String langInput, String langTarget) {
		String lang = langInput;
		if (lang==null || lang.length()==0) lang=getBaseLanguage();
		
		if (lang.equals(langTarget)) return key;
		
		String translation = key;
		
		if (translationsLanguage.containsKey(lang) && translationsLanguage.get(lang).containsKey(langTarget)) {
			if (translationsLanguage.get(lang).get(langTarget).containsKey(key)) {
				translation = translationsLanguage.get(lang).get(langTarget).get(key);
				if (translation==null || translation.length()==0) translation=key;
			}
		}
		
		return translation;
	}

	/**
	 * Field initializers run before the constructor body, so this list already exists when create
	 * adds to it.
	 */
	private List<String> translatedLangList = new ArrayList<String>();
	
	public String getBaseLanguage() {
		return BASE_LANGUAGE;
	}
	
	public boolean isDBTranslationActivated() {
		return isDBTranslationActivated;
	}
	
	/**
	 * Returns the live map itself, so callers see and can change the loaded translations.
	 */
	public Map<String, Map<String, Map<String, String>>> getTranslationsLanguage() {
		return translationsLanguage;
	}
	
	public String getTranslationsFilePath() {
		return translationsFilePath;
	}
	
	/**
	 * The order matters: create reads system, connection, BASE_LANGUAGE and
	 * isDBTranslationActivated, so all four are set before it runs.
	 */
	public ApplicationResources(WFRSystem sys, DBConnection connection) throws Exception {
		super();
		system = sys;
		this.connection = connection;
		defineBaseLanguage();
		// All three tables must exist; the && chain stops at the first one that is missing.
		isDBTranslationActivated = Functions.tableExists(""+a.a("")+"", connection) &&
			Functions.tableExists(""+a.a("")+"", connection) && 
			Functions.tableExists(""+a.a("")+"", connection);
		create();
	}

	public List<String> getTranslatedLangList() {
		return translatedLangList;
	}

}
