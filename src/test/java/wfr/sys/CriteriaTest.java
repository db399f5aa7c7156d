package wfr.sys;

import static org.junit.Assert.assertEquals;

import java.sql.Types;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

import wfr.database.CachedRowSetImpl2;

public class CriteriaTest {

	@Test
	public void aLinkItemTakesTheRowsColumnAndKeepsALiteral() throws Exception {
		CachedRowSetImpl2 rs = new CachedRowSetImpl2();
		rs.populateList(Arrays.asList("COD_TIME"), Arrays.asList(Integer.valueOf(Types.INTEGER)),
				Collections.singletonList(Arrays.asList(Integer.valueOf(7))));
		rs.next();
		Criteria criteria = new Criteria();
		criteria.addItem("TIME", "COD_TIME");
		criteria.addItem("NOME", "Flamengo");

		criteria.parseValues(rs, null, null);

		assertEquals(Integer.valueOf(7), criteria.getItem("TIME").value);
		assertEquals("Flamengo", criteria.getItem("NOME").value);
	}
}
