package wfr.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FunctionsTest {

	@Test
	public void numbersAreEqualByTheirValue() {
		assertFalse(Functions.objectEquals(16777217L, 16777216L));
		assertFalse(Functions.objectEquals(0.1d, 0.10000001d));
		assertTrue(Functions.objectEquals(5L, 5.0d));
		assertTrue(Functions.objectEquals(0.1f, 0.1d));
	}
}
