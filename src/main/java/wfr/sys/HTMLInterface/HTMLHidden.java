package wfr.sys.HTMLInterface;

import java.io.PrintWriter;
import java.sql.ResultSet;

import wfr.com.WFRComponent;
import wfr.com.WFRSystem;
import wfr.sys.WFRData;

/**
 * Campo oculto (tipo Z): guarda o valor do campo na página sem mostrá-lo, e não recebe o foco.
 */
public class HTMLHidden extends HTMLElement {

	private static final long serialVersionUID = 1L;

	public HTMLHidden(HTMLInterface htmli, WFRData data, WFRSystem sys, WFRComponent component, ResultSet rs,
			PrintWriter out) throws Exception {
		super(htmli, data, sys, component, rs, out);
		this.tabable = false;
	}
}
