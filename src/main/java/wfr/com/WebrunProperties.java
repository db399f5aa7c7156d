/*
 * Keeps named values in a map whose keys ignore case, filled directly, from JDBC result set
 * columns or from JDOM elements, and read back through typed getters that convert text and
 * numbers. generateXML walks the keys in sorted order, writing each value after an optional entry
 * from a companion metadata instance; save writes that output to a file and load reads such a file
 * back. Values with a three-character marker are Base64-decoded and passed to Functions.xorDecrypt
 * only on output, while the map keeps them as stored.
 */
package wfr.com;

import com.oreilly.servlet.Base64Decoder;

import java.io.File;
import java.io.Serializable;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.xpath.XPath;

import unnamed.a;

import wfr.sys.HTMLInterface.ComponentProperty;
import wfr.util.Functions;
import wfr.util.Settings;

public class WebrunProperties implements Serializable {

	
	private static final long serialVersionUID = -9028988474180070235L;
	/**
	 * Created on demand by getMetadata; when non-null, generateXML writes its value for a key just
	 * before that key's own entry.
	 */
	private WebrunProperties metadata;
	/**
	 * Keys differing only in case are one key, so a later put with another case replaces the
	 * earlier value.
	 */
	private Map<String, Object> properties = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);

	public void save(String path) throws Exception {
		save(new File(path));
	}

	public Object get(String name) {
		return this.properties.get(name);
	}

	/**
	 * Returns the live map, so changes made through it alter this object.
	 */
	public Map<String, Object> getMap() {
		return this.properties;
	}

	public void putRsInt(String fieldName, ResultSet rs) throws Exception {
		this.properties.put(fieldName, rs.getInt(fieldName));
	}

	public Collection<Object> values() {
		return this.properties.values();
	}

	public void putRsObject(String fieldName, ResultSet rs) throws Exception {
		this.properties.put(fieldName, rs.getObject(fieldName));
	}

	public String getString(String name, boolean nullIsEmpty) {
		if (this.properties.get(name) != null) {
			return this.properties.get(name).toString();
		}
		return nullIsEmpty ? "" : null;
	}

	public void putRsString(String fieldName, ResultSet rs) throws Exception {
		this.properties.put(fieldName, rs.getString(fieldName));
	}

	public StringBuffer generateXML(boolean xmlHeader) throws Exception {
		ArrayList<String> keySet = new ArrayList<String>();
		// Sorted in String's case-sensitive order, so "Zeta" precedes "alpha" even though the map
		// itself orders them the other way.
		keySet.addAll(keySey());
		keySet.trimToSize();
		Collections.sort(keySet);

		StringBuffer xml = new StringBuffer();
		if (xmlHeader) {
			xml.append(a.a(""))
					.append(Settings.CHARSET)
					.append(a.a(""));
		}
		xml.append(a.a(""));
		for(String key:keySet){
		 // Getting "" for null values keeps the prefix check below from failing on a missing
		 // value.
		 String property = getString(key, true);
		 if(isSignatured(property)){
			 property = Functions.xorDecrypt(Base64Decoder.decode(property.substring(3)));
		 }
		 if(metadata != null && metadata.containsKey(key)){
			xml.append(a.a(""))
					.append(key).append(a.a(""))
					.append(metadata.getString(key))
					.append(a.a(""));
		 }
				xml.append(a.a("")).append(key).append(a.a(""))
				.append(Functions.stringToXMLString(property))
				.append(a.a(""));
		}
		xml.append(a.a(""));

		return xml;
	}

	public void save(File file) throws Exception {
		Functions.saveBytesToFile(generateXML(), file.getAbsolutePath());
	}

	public Set<String> keySey() {
		return this.properties.keySet();
	}

	/**
	 * Selects one node under props with an XPath built around name; a missing node or any
	 * exception during lookup yields null.
	 */
	private String getXMLString(Element props, String name) {
		String str = null;
		try {
			Element elemento = (Element)XPath.newInstance(a.a("") + name + a.a(""))
					.selectSingleNode(props);
			if (elemento != null) {
				str = elemento.getValue();
			}
		} catch (Exception e) {
			str = null;
		}
		return str;
	}

	public boolean getBoolean(String name) {
		Object arg = this.properties.get(name);
		if (arg == null) {
			return false;
		}
		if ((arg instanceof Boolean)) {
			return ((Boolean)arg).booleanValue();
		}
		return Functions.stringToBoolean(arg.toString());
	}

	public boolean containsKey(String fieldName) {
		return this.properties.containsKey(fieldName);
	}

	public void putAll(WebrunProperties properties) {
		// Entries whose keys match ignoring case are replaced; the other instance's metadata is
		// not copied.
		this.properties.putAll(properties.getMap());
	}

	public void load(String fileName) throws Exception {
		load(new File(fileName));
	}

	public void load(File file) throws Exception {
		// A missing file leaves the properties unchanged without raising an error.
		if (file.exists()) {
			SAXBuilder sb = new SAXBuilder();
			Document audt = sb.build(file);
			load(audt.getRootElement());
		}
	}

	public void putXMLString(String name, Element props) throws Exception {
		this.properties.put(name, getXMLString(props, name));
	}

	public StringBuffer generateXML() throws Exception {
		return generateXML(true);
	}

	private boolean isSignatured(String str) {
		return (str.length() >= 3) && (str.substring(0, 3).equals(a.a("")));
	}

	public void put(String key, Object value) {
		this.properties.put(key, value);
	}

	/**
	 * Null or an empty string give 0, numbers are truncated (3.9 becomes 3), and other text is
	 * parsed, so "abc" throws NumberFormatException.
	 */
	public int getInt(String property) {
		Object arg = this.properties.get(property);
		if ((arg == null) || ((((arg instanceof String)) && (((String)arg).length() == 0)))) {
			return 0;
		}
		if ((arg instanceof Number)) {
			return ((Number)arg).intValue();
		}
		return Integer.parseInt(arg.toString());
	}

	public Map<ComponentProperty, String> getComponentProperties() {
		Map<ComponentProperty, String> result = new HashMap<ComponentProperty, String>();
		// Keys that ComponentProperty.getByDescription does not recognise are skipped; a
		// recognised key with a null value still maps to null.
		for (String fieldName : keySey()) {
			ComponentProperty ctp = ComponentProperty.getByDescription(fieldName);
			if (ctp == null) {
				continue;
			}
			result.put(ctp, getString(fieldName));
		}
		return result;
	}

	public void load(Element properties) throws Exception {
		// Each matching child gives the key from an attribute and the value from its text, so a
		// repeated key keeps the last child's value.
		for (Object child : properties.getChildren(a.a(""))) {
			Element prop = (Element) child;
			put(prop.getAttributeValue(a.a("")), prop.getValue());
		}
	}

	public String getString(String propertyName) {
		return getString(propertyName, false);
	}

	/**
	 * Null gives 0.0, numbers use doubleValue and other values are parsed from their text.
	 */
	public double getDouble(String propertyName) {
		Object value = this.properties.get(propertyName);
		if (value == null) {
			return 0.0;
		}
		if ((value instanceof Number)) {
			return ((Number)value).doubleValue();
		}
		return Double.parseDouble(value.toString());
	}

	public WebrunProperties getMetadata() {
		if(metadata == null){
			metadata = new WebrunProperties();
		}
		return metadata;
	}

}
