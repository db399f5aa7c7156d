package wfr.sys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.SystemNotFoundException;

public class WFRLoaderTest {

	@Test
	public void aSystemMustBeNamedAndKnown() throws Exception {
		try {
			WFRLoader.getWFR("");
			fail();
		} catch (SystemNotFoundException e) {
			assertEquals(ExceptionMessage.ERROR_SPECIFY_SYSTEM_CODE, e.getLabelMessage());
		}
		try {
			WFRLoader.getWFR("XYZ");
			fail();
		} catch (SystemNotFoundException e) {
			assertEquals(ExceptionMessage.ERROR_SYSTEM_NOT_FOUND, e.getLabelMessage());
			assertEquals(ExceptionMessage.ERROR_SYSTEM_NOT_FOUND.getCode(), e.getCode());
		}
	}

}
