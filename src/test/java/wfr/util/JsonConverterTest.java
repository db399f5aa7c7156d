package wfr.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class JsonConverterTest {

	@Test
	public void valuesAreReadAsTheirTypesAndWhatIsNotANumberCountsAsZero() {
		JsonConverter json = new JsonConverter("{\"idjogo\":\"12\",\"valor\":\"2.5\",\"ativo\":\"true\",\"nome\":\"Time\"}");

		assertEquals(12, json.getValueAsInt("idjogo"));
		assertEquals(12L, json.getValueAsLong("idjogo"));
		assertEquals(2.5d, json.getValueAsDouble("valor"), 0d);
		assertTrue(json.getValueAsBoolean("ativo"));
		assertEquals(0, json.getValueAsInt("nome"));
		assertEquals(0L, json.getValueAsLong("ausente"));
		assertEquals(4, json.getKeys().size());
	}

	@Test
	public void noTextIsAnEmptySet() {
		assertTrue(new JsonConverter((String) null).getMappings().isEmpty());
	}
}
