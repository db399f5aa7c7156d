/*
 * Key-value store held in memory and written with XStream as XML to a file in the config directory
 * named from code. The constructor creates the directory and, if the file exists, replaces the
 * empty map with the one read from it. setPersistence changes only memory until save writes the
 * whole map.
 */
package wfr.com;

import com.thoughtworks.xstream.XStream;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

import unnamed.a;

import wfr.util.WFRConfig;

public class WFRPersistence {
	private String code;
	private HashMap <Object, Object> map;
	private XStream xstream;
	/**
	 * Overwrites the file with the full map. The stream is closed even when serialisation fails.
	 */
	public void save() throws Exception {
		FileOutputStream out = new FileOutputStream(WFRConfig.configDir() + a.a("")+code+a.a(""));
		try {
			xstream.toXML(map, out);
		} finally {
			out.close();
		}
	}
	public void  setPersistence(Object key, Object value) {
		map.put(key, value);
	}	
	public String getCode() {
		return code;
	}
	public WFRPersistence(String code) throws Exception {
		map = new HashMap();
		xstream = new XStream();		
		this.code = code;
		String fileName = WFRConfig.configDir() + a.a("")+code+a.a("");
		(new File(WFRConfig.configDir() + a.a(""))).mkdirs();		
		File xmlFile = new File(fileName);
		if(xmlFile.exists()) {
			// The cast requires the file to hold a HashMap; anything else throws
			// ClassCastException.
			HashMap  tmpmap = (HashMap)xstream.fromXML(xmlFile);
			map = tmpmap;			
		}
	}
	public Object getPersistence(Object key) {
		return map.get(key);
	}	
}
