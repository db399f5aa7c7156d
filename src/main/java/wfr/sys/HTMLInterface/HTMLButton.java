package wfr.sys.HTMLInterface;

import java.io.PrintWriter;
import java.sql.ResultSet;

import wfr.com.WFRComponent;
import wfr.com.WFRSystem;
import wfr.sys.WFRData;

/**
 * Botão (tipo B): não mostra dado, só dispara os eventos.
 */
public class HTMLButton extends HTMLElement {

	private static final long serialVersionUID = 1L;

	public HTMLButton(HTMLInterface htmli, WFRData data, WFRSystem sys, WFRComponent component, ResultSet rs,
			PrintWriter out) throws Exception {
		super(htmli, data, sys, component, rs, out);
	}
}
