package wfr.sys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.sql.Types;
import java.util.Arrays;

import org.junit.Test;

public class WFRFormDataTest {

	@Test
	public void onlyChangedFieldsThatTheDatabaseDoesNotGiveAreSent() throws Exception {
		WFRFormData formData = new WFRFormData();
		Criteria.AutoincValue id = new Criteria().new AutoincValue("idtime", null);
		formData.add("idtime", id, null);
		formData.add("nmtime", "Time", null, false);
		formData.add("imagem", new Data(new byte[] { 1 }, Types.BINARY), null, false);
		formData.changeValue("tagativo", Boolean.TRUE, true);

		assertSame(id, formData.getItems().get(0).value);
		assertEquals("idtime", formData.getAutoincField().field);
		assertEquals(Arrays.<Object>asList("Time"), formData.getValues());
		assertEquals(Boolean.TRUE, formData.getValue("TAGATIVO"));

		formData.changeValue("tagativo", Boolean.FALSE);
		assertEquals(Arrays.<Object>asList("Time", Boolean.FALSE), formData.getValues());
		assertNull(formData.getValue("missing"));
	}

	@Test
	public void withNoFormTriggersPassAndRulesReturnNothing() throws Exception {
		WFRFormData formData = new WFRFormData();
		assertEquals(true, formData.executeTrigger("_BEFORE_INS"));
		assertNull(formData.executeRule("Antes de Inserir"));
	}

}
