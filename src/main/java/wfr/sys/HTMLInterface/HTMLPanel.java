/*
 * Panel element that hands all setup to HTMLElement and overrides the z-index script step and the
 * inner HTML step with empty bodies, so it writes no inner content of its own.
 */
package wfr.sys.HTMLInterface;

import java.io.PrintWriter;
import java.sql.ResultSet;

import wfr.com.WFRComponent;
import wfr.com.WFRSystem;
import wfr.sys.WFRData;
import wfr.sys.WFRPrintWriter;

public class HTMLPanel extends HTMLElement {

	private static final long serialVersionUID = 3609711386278830056L;

	public HTMLPanel (HTMLInterface htmli, WFRData wfrData, WFRSystem wfrSystem, WFRComponent fwc, ResultSet rs, PrintWriter out) throws Exception {
		super (htmli, wfrData, wfrSystem, fwc, rs, out);
	}
	
	@Override
	protected void setZIndexJS () { }

	@Override
	public void innerHTML (WFRPrintWriter out, String cls) throws Exception {
	}
}
