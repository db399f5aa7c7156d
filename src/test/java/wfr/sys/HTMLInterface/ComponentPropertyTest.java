package wfr.sys.HTMLInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Map;

import org.junit.Test;

import wfr.com.WebrunProperties;

public class ComponentPropertyTest {

	@Test
	public void propertiesAreKeyedByTheirDescription() {
		WebrunProperties p = new WebrunProperties();
		p.put("SQL", "select * from tbjogos");
		p.put("conexao2wfre", "wfre");
		p.put("FRM_LOG", "N");

		Map<ComponentProperty, String> map = p.getComponentProperties();

		assertEquals("select * from tbjogos", map.get(ComponentProperty.SQL));
		assertEquals("wfre", map.get(ComponentProperty.getByDescription("Conexao" + 2 + "WFRE")));
		assertEquals(2, map.size());
		assertNull(ComponentProperty.getByDescription("Conexao11WFRE"));
		assertNull(ComponentProperty.getByDescription(null));
	}
}
