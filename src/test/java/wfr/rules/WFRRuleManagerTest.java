package wfr.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.StringWriter;

import org.junit.Test;

import wfr.exceptions.WFRCompileException;
import wfr.sys.WFRFormData;

public class WFRRuleManagerTest {

	private RulesTestSystem sys = new RulesTestSystem();

	@Test
	public void runsTheApplicationRuleOfAName() throws Exception {
		StringWriter page = new StringWriter();

		WFRRule rule = sys.getRuleManager().getRuleClass("Cadastro de Usuário - Ao Entrar", sys.client(page), null,
				new WFRFormData(), false);
		rule.execute();

		assertEquals("CadastroDeUsuarioAoEntrar", rule.getClass().getSimpleName());
		assertTrue(page.toString().contains("ebfRemoveSaveMoreButton"));
		assertEquals(0, sys.getRuleManager().getRunningRules().length);
	}

	@Test
	public void aNameWithoutRuleIsNotFound() throws Exception {
		String name = "Cadastro de Usuário - Regra Que Não Existe";

		assertNull(sys.getRuleManager().getRuleClass(name));
		try {
			sys.getRuleManager().getRuleClass(name, sys.client(new StringWriter()), null, new WFRFormData(), false);
			fail();
		} catch (WFRCompileException expected) {
		}
	}
}
