/*
 * Walks the application's XML resource folder, parsing each file with JDOM, and checks the files
 * against the code. Every PROPERTY key that does not start with FRM_ must name a
 * ComponentProperty. Every ACTION under an EVENT must be of type EXECUTE_RULE, and its REGRA
 * property must name a WFRRule class in the rules package. The top-level CTJSystem files are
 * skipped by the folder walk and added by name.
 */
package wfr.com.systems.system_ctj;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.Test;

import wfr.com.ActionType;
import wfr.rules.WFRRule;
import wfr.rules.WFRRuleManager;
import wfr.sys.HTMLInterface.ComponentProperty;

/**
 * The application's own files (src/main/resources/wfr/com/systems/system_ctj) name only
 * properties, action types and rules that the code holds.
 */
public class ApplicationFilesTest {

	private static final File DIR = new File("src/main/resources/wfr/com/systems/system_ctj");

	/**
	 * Recurses into subfolders and fills list with the .xml files whose ending in .actions.xml
	 * matches actions, skipping files that sit directly in DIR. For example, with actions false a
	 * subfolder's Form.xml is taken and Form.actions.xml is not.
	 */
	private static List<File> files(File dir, boolean actions, List<File> list) {
		for (File f : dir.listFiles()) {
			if (f.isDirectory()) {
				files(f, actions, list);
			} else if (f.getName().endsWith(".xml") && f.getName().endsWith(".actions.xml") == actions
					&& !f.getParentFile().equals(DIR)) {
				list.add(f);
			}
		}
		return list;
	}

	private static Element root(File file) throws Exception {
		return new SAXBuilder().build(file).getRootElement();
	}

	@Test
	public void everyKeyOfAFormOrComponentIsAProperty() throws Exception {
		List<File> list = files(DIR, false, new ArrayList<File>());
		list.add(new File(DIR, "CTJSystem.xml"));
		for (File file : list) {
			for (Object o : root(file).getChildren("PROPERTY")) {
				String key = ((Element) o).getAttributeValue("KEY");
				// Keys with the FRM_ prefix are not looked up in ComponentProperty.
				if (!key.startsWith("FRM_")) {
					assertNotNull(file + ": " + key, ComponentProperty.getByDescription(key));
				}
			}
		}
	}

	@Test
	public void everyBoundRuleIsACompiledRule() throws Exception {
		List<File> list = files(DIR, true, new ArrayList<File>());
		list.add(new File(DIR, "CTJSystem.actions.xml"));
		int rules = 0;
		for (File file : list) {
			for (Object event : root(file).getChildren("EVENT")) {
				for (Object o : ((Element) event).getChildren("ACTION")) {
					Element action = (Element) o;
					assertTrue(file.toString(), ActionType.getByDescription(action.getAttributeValue("TYPE")) == ActionType.EXECUTE_RULE);
					String name = null;
					// If an action has several REGRA properties, the last one gives the name.
					for (Object p : action.getChild("PROPERTIES").getChildren("PROPERTY")) {
						if ("REGRA".equals(((Element) p).getAttributeValue("KEY"))) {
							name = ((Element) p).getText();
						}
					}
					// The class is looked up in the rules package below this test's package, under
					// the name WFRRuleManager derives from the rule's name; if no such class
					// exists, Class.forName throws and the test fails.
					Class<?> rule = Class.forName(getClass().getPackage().getName() + ".rules." + WFRRuleManager.getRuleClassName(name));
					assertTrue(name, WFRRule.class.isAssignableFrom(rule));
					rules++;
				}
			}
		}
		// Keeps the test from passing with nothing checked, for instance when no action files are
		// found.
		assertFalse(rules == 0);
	}
}
