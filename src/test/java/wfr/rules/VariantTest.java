package wfr.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigDecimal;

import org.junit.Test;

import com.google.gson.JsonParser;

import wfr.exceptions.WFRRuleException;

public class VariantTest {

	@Test
	public void valuesConvertBetweenTypes() throws Exception {
		assertEquals(Long.valueOf(12), new Variant("12").getLong());
		assertEquals(Long.valueOf(7), new Variant(WFRRuleType.LONG, "7").getLong());
		assertTrue(new Variant(WFRRuleType.LONG, " ").isNull());
		assertEquals(Double.valueOf(1), new Variant(Boolean.TRUE).getDouble());
		assertEquals(WFRRuleType.LONG, new Variant((Object) new BigDecimal("2")).getType());
		assertEquals(WFRRuleType.DOUBLE, new Variant((Object) new BigDecimal("2.50")).getType());
		assertEquals(WFRRuleType.LONG, new Variant((Object) Integer.valueOf(3)).getType());
		assertEquals(WFRRuleType.LONG, new Variant((Object) new JsonParser().parse("3")).getType());
		assertTrue(new Variant((Object) null).isNull());
		assertEquals(Double.valueOf(2.5), new Variant(2.5d).toObject(Number.class));
		try {
			new Variant("doze").getLong();
			fail();
		} catch (WFRRuleException expected) {
		}
		try {
			new Variant(WFRRuleType.LONG, "7,5");
			fail();
		} catch (WFRRuleException expected) {
		}
	}

	@Test
	public void valuesCompareByTheTypeOfTheFirst() {
		assertEquals(0, new Variant(3L).compareTo(new Variant("3")));
		assertEquals(-1, new Variant(2.5d).compareTo(new Variant(3L)));
		assertEquals(1, new Variant(4L).compareTo(new Variant(3.5d)));
		assertTrue(new Variant("b").compareTo(new Variant("a")) > 0);
		assertEquals(0, new Variant((Object) null).compareTo(null));
		assertEquals(-1, new Variant((Object) null).compareTo(new Variant(1L)));
		assertEquals(-1, new Variant(3L).compareTo(new Variant("tres")));
		assertTrue(new Variant(Boolean.TRUE).compareTo(new Variant(Boolean.FALSE)) > 0);
		assertTrue(new Variant(Boolean.FALSE).compareTo(new Variant(Boolean.TRUE)) < 0);
		Variant first = new Variant(new Object()), second = new Variant(new Object());
		assertEquals(-first.compareTo(second), second.compareTo(first));
	}

	@Test(timeout = 10000)
	public void replacingAnEmptyTextEnds() throws Exception {
		assertEquals("placar 2x1", new Variant("placar 2x1").replaceAll("", "-").getString());
	}

	public static class Aposta {
		long placar;
		boolean aberta;

		public void setPlacar(long placar) {
			this.placar = placar;
		}

		public void setAberta(boolean aberta) {
			this.aberta = aberta;
		}
	}

	@Test
	public void aJsonObjectFillsABeanWithItsValues() throws Exception {
		Aposta aposta = (Aposta) new Variant((Object) new JsonParser().parse("{\"Placar\": 3, \"Aberta\": true}")).toObject(Aposta.class);

		assertEquals(3, aposta.placar);
		assertTrue(aposta.aberta);
	}
}
