/*
 * Writes a construction line for a wait element, then an initialization line keyed by its
 * component code. designJsObject builds the first line from the simple class name, the system,
 * form and component codes, position and size, and either the shown value or the description. The
 * constructor marks the element as not tabable.
 */
package wfr.sys.HTMLInterface;

import java.io.PrintWriter;
import java.sql.ResultSet;

import unnamed.a;

import wfr.com.WFRComponent;
import wfr.com.WFRSystem;
import wfr.sys.WFRData;

public class HTMLWait extends HTMLElement
{
	private static final long serialVersionUID = 1L;

	public HTMLWait(HTMLInterface htmli, WFRData data, WFRSystem sys, WFRComponent com, ResultSet set,
			PrintWriter out) throws Exception
	{
		super(htmli, data, sys, com, set, out);
		this.tabable = false;
	}

	@Override
	public void designJsObject() throws Exception
	{
		// Pieces are appended in a fixed order, each followed by its separator, so a reader of the
		// line depends on this sequence.
		StringBuilder readFieldScript = new StringBuilder();
		readFieldScript.append(a.a(""))
				.append(component.getCode())
				.append(a.a(""))
				.append(getClass().getSimpleName())
				.append(a.a(""));
		readFieldScript.append(component.getForm().getSystem().getCode()).append(a.a(""));
		readFieldScript.append(component.getForm().getCode()).append(a.a(""));
		readFieldScript.append(component.getCode()).append(a.a(""));
		// posizionamento e dimensionamento
		readFieldScript.append(getX()).append(a.a(""));
		readFieldScript.append(getY()).append(a.a(""));
		readFieldScript.append(getWidth()).append(a.a(""));
		readFieldScript.append(getHeight()).append(a.a(""));
		// DB-aware components write getJsShowValue(); others write their description.
		if (component.isDBAware())
			readFieldScript.append(getJsShowValue()).append(a.a(""));
		else
			readFieldScript.append(getDescription()).append(a.a(""));
		readFieldScript.append(a.a(""));
		// The construction line is printed before initializeComponent, so the initialization line
		// always follows it.
		this.out.println(readFieldScript);
		initializeComponent(this.out);

	}

	/**
	 * Writes to the writer passed in; designJsObject passes the element's own out.
	 */
	public void initializeComponent(PrintWriter out)
	{
		out.println(a.a("") + component.getCode() + a.a(""));
	}

	/**
	 * Returns the component's width directly.
	 */
	@Override
	public int getWidth()
	{
		return component.getWidth();
	}
}
