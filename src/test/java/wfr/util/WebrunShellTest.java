package wfr.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class WebrunShellTest {

	@Test
	public void aCommandsOutputComesBackLineByLine() throws Exception {
		assertEquals("ola\n", WebrunShell.exec2("echo ola"));
	}

	@Test
	public void aQuotedArgumentStaysWholeAndTheLastArgumentIsKept() throws Exception {
		assertEquals("a b|c|\n", WebrunShell.execCommandAsList("printf %s| \"a b\" c"));
	}

	@Test(timeout = 20000)
	public void aCommandWithMoreOutputThanThePipeHoldsEnds() throws Exception {
		WebrunShell.exec("seq 1 200000");
	}
}
