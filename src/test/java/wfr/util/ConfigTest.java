package wfr.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConfigTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void readsGroupsItemsAndLists() throws Exception {
		File file = folder.newFile("database.xml");
		Files.write(file.toPath(), ("<config>"
				+ "<group name=\"postgresql\"><item name=\"url\">jdbc:postgresql://localhost/ctj</item>"
				+ "<item name=\"fetchsize\">50</item><item name=\"fetchsize2\">x</item><item name=\"trim\">true</item>"
				+ "<item name=\"except\">a</item><item name=\"except\">b</item></group>"
				+ "<group name=\"other\"/></config>").getBytes(StandardCharsets.UTF_8));
		Config config = new Config(file.getPath());

		assertEquals("jdbc:postgresql://localhost/ctj", config.get("postgresql", "url"));
		assertEquals("", config.get("postgresql", "missing"));
		assertEquals("", config.get("missing", "url"));
		assertEquals(50, config.getInt("postgresql", "fetchsize"));
		assertEquals(120, config.getInt("postgresql", "fetchsize2", 120));
		assertTrue(config.getBoolean("postgresql", "trim"));
		assertFalse(config.getBoolean("postgresql", "url"));
		assertEquals(Arrays.asList("a", "b"), config.getList("postgresql", "except"));
		assertEquals("a", config.get("postgresql", "except"));
		assertEquals(Arrays.asList("a", "b"), config.getList("postgresql").get("except"));
		assertEquals("50", config.getMapItems("postgresql").get("fetchsize"));
		assertEquals(Arrays.asList("postgresql", "other"), config.getGroupsNames());
		assertTrue(config.exists("other"));
		assertTrue(config.exists("postgresql", "url"));
		assertFalse(config.exists("other", "url"));
	}

	@Test
	public void missingOrBrokenFileReadsAsEmpty() throws Exception {
		Config missing = new Config(new File(folder.getRoot(), "none.xml").getPath());
		assertEquals("", missing.get("g", "k"));
		assertTrue(missing.getGroupsNames().isEmpty());

		File broken = folder.newFile("broken.xml");
		Files.write(broken.toPath(), "<config><group".getBytes(StandardCharsets.UTF_8));
		assertEquals(0, new Config(broken.getPath()).getInt("g", "k"));
	}

}
