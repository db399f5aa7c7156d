package wfr.rules;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Test;

public class RuleCommandLineTest {

	@Test
	public void theRunnerReadsItsSettingsFileAndReportsWhereItStops() throws Exception {
		File settings = File.createTempFile("rule", ".xml");
		settings.deleteOnExit();
		Files.write(settings.toPath(), "<run/>".getBytes("UTF-8"));
		PrintStream err = System.err;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setErr(new PrintStream(out, true, "UTF-8"));
		try {
			// the name of each argument is hidden, so an argument is "=value"
			RuleCommandLine.main(new String[] { "=" + settings.getPath() });
		} finally {
			System.setErr(err);
		}
		// the file is read and handed to the XML parser, whose settings name is hidden
		assertTrue(out.toString("UTF-8"), out.toString("UTF-8").contains("property not recognized"));
	}
}
