/*
 * Loads a connection descriptor from an encoded file, from a Base64 string, or builds a new one
 * from database connection properties, and keeps it as a DOM in which one element carries the
 * code, database type, instance and a newline-separated parameter list. Every load path ends in
 * process(Document), which fills code, dbtype, instance and params from that element, applies a
 * deployment-folder override, then loads each nested descriptor file from a subfolder as its own
 * WFREFile. Saving writes params, code, type and instance back onto that element, serializes the
 * DOM, passes the bytes through Functions.fileDescrypt and stores or encodes them. Static state
 * shared by all instances records archive signatures, so that extractSystem does not unpack an
 * unchanged archive again.
 */
package wfr.com;

import com.oreilly.servlet.Base64Decoder;
import com.oreilly.servlet.Base64Encoder;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import unnamed.a;

import wfr.database.DBConnection;
import wfr.rules.RulesFunctions;
import wfr.sys.WFRLoader;
import wfr.util.Functions;
import wfr.util.Logger;
import wfr.util.WFRConfig;

public class WFREFile implements Cloneable, Serializable {

	private static final long serialVersionUID = -5422926062074541104L;

	private static Logger logger = Logger.getLogger(WFREFile.class);
	private String code;
	
	private boolean ADO;
	
	private String name;
	/**
	 * Set before checkDeployment does any work, so the reload it triggers does not repeat the
	 * override; every save path clears it so the next load checks again.
	 */
	private boolean deploymentChecked;
	
	/**
	 * Keyed by each nested descriptor's name; processConnections rebuilds both this map and
	 * connectionsName from the folder listing.
	 */
	private Map<String, WFREFile> connections;

	private Map<String, String> params;

	private Document doc;
	private List<String> connectionsName;

	/**
	 * Maps an archive's absolute path to the signature it had when last extracted; it is loaded
	 * from and stored to a state file under WFRConfig.dir().
	 */
	private static Properties processedFiles = new Properties();
	private static boolean processedFilesLoaded = false;

	private String dbtype;

	/**
	 * Hash of the bytes before they pass through fileDescrypt, so a file load and a Base64 load of
	 * the same content give the same value.
	 */
	private String md5 = "";
	private String folder;
	private String file;
	/**
	 * Element inside doc that holds the descriptor attributes; setting attributes on it changes
	 * what documentToString serializes.
	 */
	private Element pe;
	
	private String wfre64;
	private String instance = ""; 

	/**
	 * When notused is true the text is Base64 and is decoded first; otherwise its characters
	 * become bytes in the platform default charset. Either way the hash is taken before the
	 * transform, and wfre64 is left unchanged.
	 */
	private void process(StringBuilder string, boolean notused) throws Exception {
	
		String wfre;
		byte[] wfrereal = null;
		
		if (notused) {
			wfrereal = Base64Decoder.decodeToBytes(string.toString());
			md5 = Functions.MD5AsString(wfrereal); 
			wfrereal = Functions.fileDescrypt(wfrereal);
		}
		else {
			wfre = string.toString();
			wfrereal = wfre.getBytes();
			md5 = Functions.MD5AsString(wfrereal); 
			wfrereal = Functions.fileDescrypt(wfrereal);			
		}

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// external entities are not resolved
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		DocumentBuilder builder = factory.newDocumentBuilder();
		ByteArrayInputStream bais = null;
		try {
			bais = new ByteArrayInputStream(wfrereal);
			Document document = builder.parse(bais);
			process(document);
		} finally {
			if (bais != null)
				bais.close();
		}
	}

	/**
	 * Serializes the whole current DOM, including any attributes just written onto pe.
	 */
	private String documentToString() throws Exception {
		OutputFormat format = new OutputFormat(doc);
		StringWriter stringOut = new java.io.StringWriter();
		XMLSerializer serial = new XMLSerializer(stringOut, format);
		serial.serialize(doc);
		return stringOut.toString();
	}

	private void checkDeployment() throws Exception {
		
		if (deploymentChecked)
			return;
			
		deploymentChecked = true;
	
		// The flag is set first because process(String) ends in process(Document), which calls
		// this method again; without it, a deployed file would be reloaded over and over. When the
		// named parameter points at an existing file under the deploy directory, folder and file
		// are switched to that file before it is reloaded.
		if (getParameter(a.a("")).length() > 0) {
			File f = new File(WFRConfig.deployDir() + a.a("")  + getParameter(a.a("")));
			if (f.exists()) {
				 file = f.getName();
				 folder = f.getParent() + File.separatorChar;
				 process(f.getAbsolutePath());
			}
		}
	}
	
	/**
	 * Expects a fixed nesting of two child elements under the root; a missing element gives a
	 * NullPointerException, and a code attribute shorter than three characters makes substring
	 * fail.
	 */
	private void process(Document document) throws Exception {

		doc = document;

		Element element1 = doc.getDocumentElement();
		Element element2 = (Element) element1.getElementsByTagName(a.a("")).item(0);
		Element element3 = (Element) element2.getElementsByTagName(a.a("")).item(0);
		pe = element3;
		

		if (element3.getAttribute(a.a("")) != null && element3.getAttribute(a.a("")).trim().length() > 0)
			instance = element3.getAttribute(a.a("")).trim();

		// The code keeps three characters; a non-empty instance appends a separator and the
		// reduced instance, which getRealCode later cuts off again.
		code = element3.getAttribute(a.a("")).substring(0, 3);
		
		if (instance  .length() > 0)
			code += a.a("") + RulesFunctions.reduceVariable(instance, true);

		dbtype = element3.getAttribute(a.a(""));

		String ps = element3.getAttribute(a.a(""));
		
		// For all database types but one, a marker in the parameter text is turned into newlines
		// before the text is split into the map.
		if (!dbtype.equals(a.a(""))) {			
			ps = ps.replaceAll(a.a(""), "\n");
		}
		
		
		// load params

		params = Functions.stringToMap(ps, "\n", "");
		// Runs before processConnections, so nested files are looked up in the folder chosen by
		// the deployment override.
		checkDeployment();
		processConnections();

	}
	
	/**
	 * Lists a fixed subfolder of the folder named after this descriptor. listFiles returns null
	 * when that folder is missing, which leaves both collections empty. Each matching file is
	 * loaded through the File constructor, which scans its own subfolder in turn, so nesting is
	 * followed to any depth.
	 */
	public synchronized void processConnections() throws Exception {

		connections.clear();
		connectionsName.clear();
		
		File files[] = new File(folder + getName() + File.separatorChar + a.a("") + File.separatorChar).listFiles();
		if (files != null) {
			for (File file : files) {
				if (file != null && file.isFile() && Functions.extensionIS(file, a.a(""))) {
					WFREFile connection = new WFREFile(file);
					connections.put(connection.getName(), connection);
					connectionsName.add(connection.getName());
					// Keeps connectionsName in alphabetical order as names are added.
					Collections.sort(connectionsName);
				}
			}
		}
	}
	
	/**
	 * Changes the live map; the change reaches the stored element only when one of the save or
	 * update methods runs.
	 */
	public void setParameter(String key, String value) {
		params.put(key, value);
	}

	public String getJsName() {
		return Functions.stringToJs(name);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMD5() {
		return md5;
	}
	
	public String getInstance() {
		return instance;
	}

	/**
	 * Returns the live map rather than a copy.
	 */
	public Map<String, String> getParameters() {
		return params;
	}

	public void setInstance(String instance) {
		if (instance != null)
			this.instance = instance;
	}

	/**
	 * setFile(String) also resets name from the new file name.
	 */
	public String saveAs(String folder, String file) throws Exception {
		setFolder(folder);
		setFile(file);
		return save();
	}

	/**
	 * Writes the same bytes as save to another path but does not change folder or file and does
	 * not reload; saveInMemory still rewrites pe and clears deploymentChecked.
	 */
	public String saveOtherCopy(File output) throws Exception {

		byte[] bytes = saveInMemory();
		Functions.saveBytesToFile(bytes, output.getAbsolutePath());
		return output.getAbsolutePath();

	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Each entry is written as key, value and terminator in the map's iteration order. The code
	 * attribute gets the three-character code without the instance suffix, because the instance is
	 * stored in its own attribute.
	 */
	private byte[] saveInMemory() throws Exception {
		deploymentChecked = false;
		
		
		String ps = "";
		Object ikeys[] = params.keySet().toArray();
		for (int i = 0; i < ikeys.length; i++)
			ps += ikeys[i] + "" + params.get(ikeys[i]) + a.a("");
		pe.setAttribute(a.a(""), ps);
		pe.setAttribute(a.a(""), getRealCode());
		pe.setAttribute(a.a(""), dbtype);
		pe.setAttribute(a.a(""), instance);


		String xml = documentToString();
		return Functions.fileDescrypt(xml.getBytes(""));
	}
	
	/**
	 * After writing, the file is reloaded, so md5, wfre64, params and connections match what was
	 * stored; the deployment check runs again and can redirect folder and file.
	 */
	public String save() throws Exception{
	
		byte[] bytes = saveInMemory();
		Functions.saveBytesToFile(bytes, folder + file);
		process(folder + file);
		return folder + file;

	}

	public String getBase64WFRE() {
		return wfre64;
	}
	
	public String getFile() {
		return file;
	}

	public File getLocalFile() {
		return new File(folder + file);
	}

	public void setDBType(String value) {
		dbtype = value;
	}

	public String getDBType() {
		return dbtype;
	}

	public String getName() {
		return name;
	}

	public void setFolder(String folder) {
		this.folder = folder;
	}

	public String getFolder() {
		return folder;
	}

	/**
	 * Derives name, file and folder from the File, with folder ending in a separator because paths
	 * are built by plain concatenation.
	 */
	public void setFile(File fichwfre) {
		name = fichwfre.getName().replaceAll(a.a(""), "");
		file = fichwfre.getName();
		folder = fichwfre.getParentFile().getPath() + File.separatorChar;
	}

	public void setFile(String file) {
		name = file.replaceAll(a.a(""), "");
		this.file = file;
	}

	public String saveAs(File file) throws Exception {
		setFile(file);
		return save();
	}

	/**
	 * Serializes the DOM as it is, without first writing params or code onto pe, and does not
	 * reload afterwards.
	 */
	public void saveNewWFREFile(String folder, String file) throws Exception {
		setFolder(folder);
		setFile(file);

		String xml = documentToString();

		byte[] bytes = Functions.fileDescrypt(xml.getBytes(""));

		Functions.saveBytesToFile(bytes, folder + a.a("")  + file);
	}

	public WFREFile(StringBuilder wfreencripted) throws Exception {
		this.connections = new HashMap<String, WFREFile>();
		this.connectionsName = new ArrayList<String>();
		this.name = "";
		this.file = "";
		this.folder = "";
		process(wfreencripted, true);
	}

	/**
	 * folder must end with a separator, because it is joined to file without one.
	 */
	public WFREFile(String folder, String file) throws Exception {
		this.connections = new HashMap<String, WFREFile>();
		this.connectionsName = new ArrayList<String>();
		this.name = file.replaceAll(a.a(""), "");
		this.file = file;
		this.folder = folder;
		process(this.folder + this.file);
	}

	/**
	 * Builds a fresh DOM with a fixed skeleton instead of reading a file. params holds host,
	 * database, user and password, plus port only when it is non-empty. pe is set to the new
	 * element so the save methods work. Nested connections are not scanned, and md5 stays empty.
	 */
	public WFREFile(WFRSystem chart, DBConnection.DBConnectionProperties props) throws Exception {
		
		connections = new HashMap<String, WFREFile>();
		connectionsName = new ArrayList<String>();
		code = chart.getRealCode();
		dbtype = props.drivername;

		params = new HashMap<String, String>(5);
		params.put(a.a(""), props.fullHostname);
		params.put(a.a(""), props.database);
		params.put(a.a(""), props.user);
		params.put(a.a(""), props.password);

		if (props.port.length() > 0)
			params.put(a.a(""), props.port);
		
	
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder documentBuilder = factory.newDocumentBuilder();
		doc = documentBuilder.newDocument();

		Element root = doc.createElement(a.a(""));
		root.setAttribute(a.a(""), a.a(""));
		doc.appendChild(root);

		Element subel11 = doc.createElement(a.a(""));
		root.appendChild(subel11);

		Element s1 = doc.createElement(a.a(""));
		subel11.appendChild(s1);

		Element d = doc.createElement(a.a(""));

		d.setAttribute(a.a(""), a.a(""));
		d.setAttribute(a.a(""), a.a(""));
		d.setAttribute(a.a(""), "");
		d.setAttribute(a.a(""), a.a(""));

		s1.appendChild(d);

		d = doc.createElement(a.a(""));

		d.setAttribute(a.a(""), a.a(""));
		d.setAttribute(a.a(""), a.a(""));
		d.setAttribute(a.a(""), "");
		d.setAttribute(a.a(""), a.a(""));

		s1.appendChild(d);

		d = doc.createElement(a.a(""));

		d.setAttribute(a.a(""), a.a(""));
		d.setAttribute(a.a(""), a.a(""));
		d.setAttribute(a.a(""), "");
		d.setAttribute(a.a(""), a.a(""));
		d.setAttribute(a.a(""), a.a(""));

		s1.appendChild(d);

		d = doc.createElement(a.a(""));

		d.setAttribute(a.a(""), a.a(""));
		d.setAttribute(a.a(""), a.a(""));
		d.setAttribute(a.a(""), a.a(""));

		s1.appendChild(d);

		subel11.appendChild(doc.createElement(""));


		Element s4 = doc.createElement(a.a(""));

		root.appendChild(s4);

		Element newwfre = doc.createElement(a.a(""));
		newwfre.setAttribute(a.a(""), chart.getRealCode() );
		newwfre.setAttribute(a.a(""), props.drivername);
		newwfre.setAttribute(a.a(""), Functions.mapToString(params, "", a.a("")) );
		newwfre.setAttribute(a.a(""), "");

		s4.appendChild(newwfre);
		pe = newwfre;
	}

	/**
	 * When the ADO flag is set, a fixed type is reported in place of dbtype; only the update
	 * methods write this value.
	 */
	public String getADODBType() {
		return isADO() ? a.a("") : dbtype;
	}

	/**
	 * Writes the attributes with the ADO-adjusted type, transforms and Base64-encodes the result,
	 * then reloads from that encoded text, so the fields match exactly what is handed to the
	 * chart. The Base64 reload computes md5 again from the same bytes, so it ends with the same
	 * value.
	 */
	public void updateAsSubconnection(Integer myid, WFRSystem chart, Boolean notify) throws Exception {

		deploymentChecked = false;

		String ps = "";

		Object ikeys[] = params.keySet().toArray();

		for (int i = 0; i < ikeys.length; i++)
			ps += ikeys[i] + "" + params.get(ikeys[i]) + a.a("");

		pe.setAttribute(a.a(""), ps);
		pe.setAttribute(a.a(""), getRealCode());
		pe.setAttribute(a.a(""), getADODBType());
		pe.setAttribute(a.a(""), instance);


		String xml = documentToString();

		byte[] temp = Functions.fileDescrypt(xml.getBytes(""));

		md5 = Functions.MD5AsString(temp);
		wfre64 = Base64Encoder.encode(temp);

		process(new StringBuilder(wfre64), true);
		chart.updateSubconection(myid, chart.getCode(), this, notify);
	}

	/**
	 * Same as the other overload, but the system is looked up by code through WFRLoader.
	 */
	public void updateAsSubconnection(Integer myid, String chartCode, Boolean notify) throws Exception {

		deploymentChecked = false;

		String ps = "";

		Object ikeys[] = params.keySet().toArray();

		for (int i = 0; i < ikeys.length; i++)
			ps += ikeys[i] + "" + params.get(ikeys[i]) + a.a("");

		pe.setAttribute(a.a(""), ps);
		pe.setAttribute(a.a(""), getRealCode());
		pe.setAttribute(a.a(""), getADODBType());
		pe.setAttribute(a.a(""), instance);


		String xml = documentToString();

		byte[] temp = Functions.fileDescrypt(xml.getBytes(""));

		md5 = Functions.MD5AsString(temp);
		wfre64 = Base64Encoder.encode(temp);

		process(new StringBuilder(wfre64), true);
		WFRLoader.getSystem(chartCode).updateSubconection(myid, chartCode, this, notify);
	}

	/**
	 * The getter is found by reflection on every comparison: the attribute has its first letter
	 * upper-cased and is appended to a fixed prefix, so "name" becomes a method ending in "Name".
	 * Null objects and null values sort first. String results compare ignoring case, other
	 * Comparable values use compareTo, and anything else counts as equal. A lookup or call failure
	 * is rethrown as a RuntimeException.
	 */
	public static Comparator<WFREFile> getComparator(final String atributo) {
		return new Comparator<WFREFile>() {
			public int compare(WFREFile p1, WFREFile p2) {

				if (p1 == null && p2==null)
					return 0;

				if (p1 == null )
					return -1;
	
				if (p2 == null )
					return 1;
				
				Object c1 = null;
				Object c2 = null;
				Method m = null;
				try {
					m = WFREFile.class.getMethod(unnamed.a.a("") + Functions.firstToUpper(atributo).trim(), (Class<?>[]) null);
					c1 = m.invoke(p1, (Object[]) null);
					c2 = m.invoke(p2, (Object[]) null);
				} catch (Exception err) {
					throw new RuntimeException(err);
				}
				
				if (c1 == null && c2==null)
					return 0;

				if (c1 == null )
					return -1;
	
				if (c2 == null )
					return 1;
				
				if (String.class.isAssignableFrom(m.getReturnType()))
					return ((String) c1).compareToIgnoreCase(c2.toString());
				else if (Comparable.class.isInstance(c1))
					return Comparable.class.cast(c1).compareTo(c2);
				else 
					return 0;
			}
		};
	}

	public void removeParameter(String parametro) {
		if (parametro != null)
			params.remove(parametro);
	}

	public boolean hasParameter(String key) {
		return params.containsKey(key);
	}

	/**
	 * Returns an empty string for a missing key, so callers can test length without a null check.
	 */
	public String getParameter(String key) {

		String res = "";
		if (params.containsKey(key)) {
			res = params.get(key);
		}
		return res;
	}

	public boolean isADO() {
		return ADO;
	}

	public void setADO(boolean ado) {
		ADO = ado;
	}

	/**
	 * Returns an array snapshot of the keys, so later map changes do not affect it.
	 */
	public Object[] getKeys() {
		return params.keySet().toArray();
	}

	public Map<String, WFREFile> getConnections() {
		return connections;
	}
	
	public WFREFile(File fichwfre) throws Exception {
		this.connections = new HashMap<String, WFREFile>();
		this.connectionsName = new ArrayList<String>();
		this.name = fichwfre.getName().replaceAll(a.a(""), "");
		this.file = fichwfre.getName();
		this.folder = fichwfre.getParent() + File.separatorChar;
		process(folder + file);
	}
	
	/**
	 * md5 is taken over the stored bytes, and wfre64 holds the Base64 of the bytes after the
	 * transform.
	 */
	private void process(String file2) throws Exception {
		byte[] thefilereal = Functions.getBytesFromFile(file2);
		byte[] wfre = Functions.fileDescrypt(thefilereal);

		md5 = Functions.MD5AsString(thefilereal);
		
		wfre64 = Base64Encoder.encode(wfre);
		
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// external entities are not resolved
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		DocumentBuilder builder = factory.newDocumentBuilder();
		ByteArrayInputStream bais = null;
		
		try {
			bais = new ByteArrayInputStream(wfre);
			Document document = builder.parse(bais);
			process(document);
		} finally {
			if (bais != null)
				bais.close();
		}
	}
	
	/**
	 * Not free of side effects: saveInMemory rewrites pe and clears deploymentChecked. The hash
	 * covers the transformed output, the same kind of bytes that a file load hashes.
	 */
	public String caculateMemoryMD5() throws Exception {
		return Functions.MD5AsString(saveInMemory());
	}
	
	public List<String> getConnectionsName() {
		return connectionsName;
	}
	
	/**
	 * Does nothing without a name. Three sources are applied in order: an archive whose suffix
	 * depends on the platform, extracted only when its signature changed; a folder with the
	 * descriptor's name; and a shared folder. The two folders are copied with
	 * copyIfNotExistsFolderTo.
	 */
	public void extractSystem() throws Exception {
		loadProcessedFiles();
		
		if (name != null && name.length() > 0) {
			File f = new File(WFRConfig.systemsDir() + File.separatorChar + name + (Functions.isDotNetPlatform() ? a.a("") : a.a("")) );
			if (f.exists()) {
				logger.debug(a.a("") + f.getAbsolutePath() + a.a(""));
				if (!isProcessed(f)) {
					logger.debug(a.a("") + f.getAbsolutePath() + a.a(""));
					extractJar(f, new File(WFRConfig.dir()));
					addProcessed(f);
				}	
			}
			
			f = new File(WFRConfig.systemsDir() + File.separatorChar + name );
			if (f.exists()) {
				logger.debug(a.a("") + f.getAbsolutePath() + a.a(""));
				Functions.copyIfNotExistsFolderTo(f, new File(WFRConfig.dir()), false);
			}
			
			f = new File(WFRConfig.systemsDir() + File.separatorChar + a.a("") );
			if (f.exists()) {
				logger.debug(a.a("") + f.getAbsolutePath() + a.a(""));
				Functions.copyIfNotExistsFolderTo(f, new File(WFRConfig.dir()), false);
			}
			
		}
	}

	/**
	 * A path with no recorded signature gives null, and equalsIgnoreCase(null) is false, so the
	 * archive counts as unprocessed. If reading the signature fails, the initial value is compared
	 * instead.
	 */
	private static synchronized boolean isProcessed(File file) {
		String h = processedFiles.getProperty(file.getAbsolutePath());
		String signature = a.a(""); 
		try {
			signature = Functions.getSignatureFromFile(file);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return signature.equalsIgnoreCase(h);
	}

	/**
	 * Rewrites the whole state file on each call. Errors are printed and swallowed, so an unstored
	 * entry causes extraction again the next time the state is loaded.
	 */
	private static synchronized void addProcessed(File file) {
		try {
			processedFiles.put(file.getAbsolutePath(), Functions.getSignatureFromFile(file));

			File stateFile = new File(WFRConfig.dir() + a.a(""));
			FileOutputStream fos = new FileOutputStream(stateFile);
			try {
				processedFiles.store(fos, "");
			} finally {
				fos.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs at most once per class load; the flag is set even when loading fails, so a failed load
	 * is not retried.
	 */
	private static synchronized void loadProcessedFiles() {
		if (!processedFilesLoaded) {
			try {
				File stateFile = new File(WFRConfig.dir() + a.a(""));
				if (stateFile.exists()) {
					FileInputStream fis = new FileInputStream(stateFile);
					try {
						processedFiles.load(fis);
					} finally {
						fis.close();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			processedFilesLoaded = true;
		}
	}

	/**
	 * Entries under one prefix are skipped. An entry whose canonical path leaves the target, such
	 * as "../x", is dropped. Parent folders are created before each file is copied in 2048-byte
	 * chunks.
	 */
	private void extractJar(File file, File target) throws Exception {
		JarFile jarFile = new JarFile(file);
		Enumeration<JarEntry> enumEntries = jarFile.entries();
		while (enumEntries.hasMoreElements()) {
			JarEntry file1 = (JarEntry) enumEntries.nextElement();
			if (file1.getName().startsWith(a.a("")) )  {
				continue;
			}			
			String fullName = file1.getName();
			File f = new File(target.getAbsoluteFile() + File.separator + fullName);
			if (!isInsideFolder(target, f)) {
				continue;
			}
			f.getParentFile().mkdirs();
			if (file1.isDirectory()) {
				f.mkdirs();
				continue;
			}

			InputStream is = null;
			OutputStream os = null;
			try {
				is = new BufferedInputStream(jarFile.getInputStream(file1));
				os = new BufferedOutputStream(new FileOutputStream(f));
				byte[] buffer = new byte[2048];
				int readCount;
				while ((readCount = is.read(buffer)) > 0) {
					os.write(buffer, 0, readCount);
				}
				os.flush();
			} finally {
				if (is != null)
					is.close();
				if (os != null)
					os.close();
			}
		}
	}

	/**
	 * Canonical paths resolve ".." and links. The trailing separator on the prefix keeps
	 * "/opt/app2" from counting as inside "/opt/app".
	 */
	private static boolean isInsideFolder(File base, File f) throws Exception {
		String basePath = base.getCanonicalPath();
		String path = f.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return path.equals(basePath) || path.startsWith(prefix);
	}

	/**
	 * Cuts the code to three characters, which removes the instance suffix that process(Document)
	 * adds.
	 */
	public String getRealCode() {
		String cod = code.substring(0, 3);
		return cod;
	}

	/**
	 * Gives the copy its own params, connections and name list, but the nested WFREFile objects,
	 * doc and pe stay shared, so saving a clone rewrites attributes on the original's DOM. The new
	 * params map ignores case, so keys "Host" and "host" collapse into one entry.
	 */
	public Object clone() throws CloneNotSupportedException {

		 WFREFile tmp = (WFREFile)super.clone();
		
		
		tmp.params = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

		for(Iterator<String> itr = params.keySet().iterator(); itr.hasNext();) {
			String key = (String) itr.next();
			tmp.params.put(key, params.get(key));			
		}

		tmp.connections = new HashMap<String, WFREFile>();
		
		for(Iterator<String> itr = connections.keySet().iterator(); itr.hasNext();) {
			String key = (String) itr.next();
			tmp.connections.put(key, connections.get(key));			
		}

		tmp.connectionsName = new ArrayList<String>();

		for(Iterator<String> itr = connectionsName.iterator(); itr.hasNext();) {
			String key = (String) itr.next();
			tmp.connectionsName.add(key);			
		}

		return tmp;
	}

	/**
	 * Deletes only this descriptor's file; the result of delete is ignored and nested connection
	 * files are left in place.
	 */
	public void remove() throws Exception {
		new File(getFolder(), getFile()).delete();
	}
	
}
