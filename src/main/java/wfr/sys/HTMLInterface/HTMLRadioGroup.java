/*
 * Radio-button group element whose options are built from two component properties. VALORES gives
 * the keys and LISTA gives the translated labels, each split into lines and paired by position.
 * The stored value is mapped to its label for display, and the value is written to the page when
 * the component is database-bound. A script object is emitted with geometry, description, value
 * and both option lists as arrays, followed by a column count.
 */
package wfr.sys.HTMLInterface;

import java.io.PrintWriter;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import unnamed.Strings;

import wfr.com.WFRComponent;
import wfr.com.WFRSystem;
import wfr.sys.WFRData;
import wfr.sys.WFRPrintWriter;
import wfr.util.Functions;

public class HTMLRadioGroup extends HTMLElement {
	private static final long serialVersionUID = -3448526679425629566L;
	/**
	 * Labels, parallel to keys by index; the constructor adds to both lists together, so their
	 * lengths match.
	 */
	private List<String> values;
	private List<String> keys = new ArrayList<String>();

	public HTMLRadioGroup (HTMLInterface htmli, WFRData wfrData, WFRSystem wfrSystem, 
		WFRComponent fwc, ResultSet rs, PrintWriter out) throws Exception {
		super (htmli, wfrData, wfrSystem, fwc, rs, out);
		this.values = new ArrayList<String>();
		// Both properties are split into lines after a Strings-supplied separator is turned into a
		// newline; StringTokenizer drops empty lines.
		StringTokenizer stokens = new StringTokenizer(fwc.getProperty(ComponentProperty.VALORES).replaceAll(Strings.get(""),"\n"), "\n");
		StringTokenizer stokenv = new StringTokenizer(fwc.getProperty(ComponentProperty.LISTA).replaceAll(Strings.get(""),"\n"), "\n");
		// Pairing stops at the shorter list, so extra keys or labels are dropped; for example,
		// three keys and two labels give two options.
		while (stokenv.hasMoreTokens() && stokens.hasMoreTokens()) {
			String ks = stokens.nextToken().trim();
			String vs = Functions.translate(stokenv.nextToken().trim(), fwc.getForm(), wfrSystem.getApplicationResources());
			this.keys.add(ks);
			this.values.add(vs);
		}
	}

	@Override
	public  String getShowValue () {
		Object obj = getObjectValue();
		String v = null;
		// When the stored value is numeric, each key is converted to a number before comparing, so
		// a key written as text can match it.
		boolean nobj = Functions.isNumeric(obj);
		for (int i=0; i < keys.size(); i++) {
			v = keys.get(i);
			if (Functions.objectEquals(obj, nobj ? Functions.toNumber(v) : v)) {
				return Functions.translate(values.get(i), component.getForm(), this.sys.getApplicationResources());
			}
		}
		// A value matching no key yields an empty string, not null.
		return "";
	}
	
	public String toArray (List<String> values) {
		// Joins each string, escaped for a script literal and wrapped in Strings-supplied text; a
		// null or empty list gives an empty result.
		StringBuilder sb = new StringBuilder();
		if (values != null) {
			for (String s : values) {
				if (sb.length() > 0) {
					sb.append(Strings.get(""));
				}
				sb.append(Strings.get("")).append(Functions.stringToJs(s)).append(Strings.get(""));
			}
		}
		return "" + sb.toString() + "";
	}

	@Override
	public void innerHTML (WFRPrintWriter out, String cls) throws Exception {
		// Only a database-bound component writes its current value to the page here.
		if (component.isDBAware()) {
			this.out.println(Strings.get("") + 
				this.component.getCode() +
				Strings.get("") + this.getJsValue() +
				Strings.get(""));
		}
	}

	@Override
	public void designJsObject() throws Exception {
		StringBuilder sb = new StringBuilder();
		sb.append(Strings.get("")).append(this.component.getCode()).append(Strings.get(""))
			.append(this.getClass().getSimpleName()).append(Strings.get(""));
		sb.append(this.component.getForm().getSystem().getCode()).append(Strings.get(""));
		sb.append(this.component.getForm().getCode()).append(Strings.get(""));
		sb.append(this.component.getCode()).append(Strings.get(""));
		sb.append(this.getX()).append(Strings.get(""));
		sb.append(this.getY()).append(Strings.get(""));
		sb.append(this.getWidth()).append(Strings.get(""));
		sb.append(this.getHeight()).append(Strings.get(""));
		sb.append(Functions.stringToJs(this.component.getDescription())).append(Strings.get(""));

		sb.append(this.getJsValue()).append(Strings.get(""));

		// Labels are written before keys, so the script side receives the two arrays in that
		// order.
		sb.append(this.toArray(this.values)).append(Strings.get(""));
		sb.append(this.toArray(this.keys)).append(Strings.get(""));
		this.out.println(sb);
		// The column count defaults to 1. An empty property keeps that default, zero or negative
		// values are raised to 1, and non-numeric text makes parseInt throw.
		int qt = 1;
		{
			String qc = component.getProperty(ComponentProperty.QTDE_COLUNAS);
			if (qc.length() > 0) {
				qt = Integer.parseInt(qc);
			}
			if (qt <= 0) {
				qt = 1;
			}	
		}
		this.out.println(Strings.get("") + component.getCode() + Strings.get("") + qt + Strings.get(""));
	}
}
