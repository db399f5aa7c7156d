package wfr.util;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * Reads a settings file of the runtime. The file is XML: a root element
 * holding groups, each group holding items, each named by its
 * <code>name</code> attribute; an item's value is its text. An item
 * repeated under the same name makes a list.
 * 
 * <pre>
 * &lt;config&gt;
 *   &lt;group name="group"&gt;
 *     &lt;item name="key"&gt;value&lt;/item&gt;
 *   &lt;/group&gt;
 * &lt;/config&gt;
 * </pre>
 */
public class Config implements Serializable {

	private static final long serialVersionUID = -3705817407524461317L;

	private static Logger logger = Logger.getLogger(Config.class);

	private String file;

	private Map<String, Map<String, List<String>>> groups = new LinkedHashMap<String, Map<String, List<String>>>();

	public Config(String file) {
		this.file = file;
		File f = new File(file);
		if (!f.isFile())
			return;
		try {
			Document doc = new SAXBuilder().build(f);
			for (Object g : doc.getRootElement().getChildren()) {
				Element group = (Element) g;
				Map<String, List<String>> items = groups.get(group.getAttributeValue("name"));
				if (items == null) {
					items = new LinkedHashMap<String, List<String>>();
					groups.put(group.getAttributeValue("name"), items);
				}
				for (Object i : group.getChildren()) {
					Element item = (Element) i;
					List<String> values = items.get(item.getAttributeValue("name"));
					if (values == null) {
						values = new ArrayList<String>();
						items.put(item.getAttributeValue("name"), values);
					}
					values.add(item.getText());
				}
			}
		} catch (Exception e) {
			logger.error("", "", e);
		}
	}

	/**
	 * @return the path of the settings file
	 */
	public String getFile() {
		return file;
	}

	/**
	 * @return the value of the key in the group, or an empty string if there is none
	 */
	public String get(String group, String key) {
		List<String> values = getList(group, key);
		return values.isEmpty() ? "" : values.get(0);
	}

	/**
	 * @return the value of the key in the group as a number, or 0 if there is none
	 */
	public int getInt(String group, String key) {
		return getInt(group, key, 0);
	}

	/**
	 * @return the value of the key in the group as a number, or the default value
	 *         if there is none
	 */
	public int getInt(String group, String key, int defaultValue) {
		try {
			return Integer.parseInt(get(group, key).trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public boolean getBoolean(String group, String key) {
		return Boolean.parseBoolean(get(group, key).trim());
	}

	/**
	 * @return every value of the key in the group
	 */
	public List<String> getList(String group, String key) {
		List<String> values = getList(group).get(key);
		return values == null ? new ArrayList<String>() : values;
	}

	/**
	 * @return the items of the group, each key with all its values
	 */
	public Map<String, List<String>> getList(String group) {
		Map<String, List<String>> items = groups.get(group);
		return items == null ? new LinkedHashMap<String, List<String>>() : items;
	}

	/**
	 * @return the items of the group, each key with its value
	 */
	public Map<String, String> getMapItems(String group) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (String key : getList(group).keySet())
			map.put(key, get(group, key));
		return map;
	}

	public Map<String, String> getMapStringItems(String group) {
		return getMapItems(group);
	}

	public List<String> getGroupsNames() {
		return new ArrayList<String>(groups.keySet());
	}

	public boolean exists(String group) {
		return groups.containsKey(group);
	}

	public boolean exists(String group, String key) {
		return getList(group).containsKey(key);
	}

}
