/*
 * Saves a value through one WFRPersistence and reads it through a new instance with the same name,
 * so the value has to pass through the file in WFRConfig.configDir(). The finally block deletes
 * that file whether or not the assertion holds.
 */
package wfr.com;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Test;

import wfr.util.WFRConfig;

public class WFRPersistenceTest {

	@Test
	public void savedValuesAreReadBackByTheNextInstance() throws Exception {
		File file = new File(WFRConfig.configDir() + "persistencia-teste");
		try {
			WFRPersistence persistence = new WFRPersistence("persistencia-teste");
			persistence.setPersistence("placar", "3x1");
			persistence.save();

			assertEquals("3x1", new WFRPersistence("persistencia-teste").getPersistence("placar"));
		} finally {
			file.delete();
		}
	}
}
