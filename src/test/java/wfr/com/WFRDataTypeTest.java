/*
 * Checks how WFRDataType converts between the masked text a form shows and the value the database
 * keeps, and which kind tests it answers true, on types that differ only in SQL type and format
 * mask. A date typed as dd/MM/yyyy must come back as yyyy-MM-dd, quoted when asked, and a date
 * that does not exist must throw ParseException. The mask decides the time and full-timestamp
 * kinds, integer types come back as Long, and a presentation mask between slashes is read as a
 * regular expression.
 */
package wfr.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Types;
import java.text.ParseException;

import org.junit.Test;

/**
 * The conversions a data type makes between what a form shows and what the database keeps,
 * and the kind tests WFRDefaultValue and WFRField branch on.
 */
public class WFRDataTypeTest {

	/**
	 * Passes null as the second constructor argument and sets only the format mask, so each test
	 * varies just the SQL type and the mask.
	 */
	private static WFRDataType type(int sqlType, String mask) {
		WFRDataType type = new WFRDataType(sqlType, null);
		type.setFormatMask(mask);
		return type;
	}

	@Test
	public void aDateGoesFromTheDatabaseToTheScreenAndBack() throws Exception {
		WFRDataType date = type(Types.DATE, "dd/MM/yyyy");

		assertEquals("05/03/2024", date.getMaskedValue("2024-03-05"));
		assertEquals(java.sql.Date.valueOf("2024-03-05"), date.getUpdateObjectValue("05/03/2024"));
		assertEquals("2024-03-05", date.getUpdateValue("05/03/2024", true, false));
		// The last flag adds the quotes: the same entry gives 2024-03-05 with false and
		// '2024-03-05' with true.
		assertEquals("'2024-03-05'", date.getUpdateValue("05/03/2024", true, true));
		// A blank entry gives an empty string rather than a date or an exception.
		assertEquals("", date.getUpdateValue(" ", true, false));
	}

	@Test
	public void aDateThatDoesNotExistIsRefused() {
		try {
			// February has no 31st, so the test passes only if ParseException is thrown; a value
			// rolled over into March would reach fail().
			type(Types.DATE, "dd/MM/yyyy").getUpdateObjectValue("31/02/2024");
			fail();
		} catch (ParseException expected) {
		}
	}

	@Test
	public void aTimeMaskMakesATextColumnATime() {
		// For a text column the mask decides: HH:mm makes it a time and an empty mask does not; a
		// DATE column is not a time even with HH:mm, and a TIME column is one with no mask at all.
		assertTrue(type(Types.VARCHAR, "HH:mm").isTime());
		assertFalse(type(Types.VARCHAR, "").isTime());
		assertFalse(type(Types.DATE, "HH:mm").isTime());
		assertTrue(type(Types.TIME, "").isTime());
	}

	@Test
	public void onlyATimestampMaskWithTheHourIsFull() {
		// A timestamp mask counts as full only when it has the hour part; with an empty mask the
		// timestamp still counts as a date.
		assertTrue(type(Types.TIMESTAMP, "dd/MM/yyyy HH:mm").isFullTimestampFormat());
		assertFalse(type(Types.TIMESTAMP, "dd/MM/yyyy").isFullTimestampFormat());
		assertTrue(type(Types.TIMESTAMP, "").isDate());
	}

	@Test
	public void numbersAreDoublesOrIntegers() throws Exception {
		assertTrue(type(Types.NUMERIC, "").isDouble());
		assertFalse(type(Types.INTEGER, "").isDouble());
		assertTrue(type(Types.INTEGER, "").isNumeric());
		// Both BIGINT and INTEGER come back as Long: "12" gives 12L and "7" gives 7L.
		assertEquals(Long.valueOf(12), type(Types.BIGINT, "").getUpdateObjectValue("12", false));
		assertEquals(Long.valueOf(7), type(Types.INTEGER, "").getMaskedObject("7"));
	}

	@Test
	public void aSlashedPresentationMaskIsARegularExpression() {
		// The slashes mark the mask as a pattern, so only the text between them is returned;
		// "!99999-999;1;_" has none, gives "" as its expression, and convertStringMask keeps
		// "99999-999", dropping the "!" and everything from the first semicolon.
		WFRDataType cep = new WFRDataType(1, "CEP", "/[0-9]{5}-[0-9]{3}/", "", null);
		WFRDataType plain = new WFRDataType(2, "Nome", "!99999-999;1;_", "", null);

		assertEquals("[0-9]{5}-[0-9]{3}", cep.getRegularExpression());
		assertEquals("", plain.getRegularExpression());
		assertEquals("99999-999", WFRDataType.convertStringMask(plain.getPresentationMask()));
	}
}
