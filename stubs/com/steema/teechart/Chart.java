/* Stand-in for a chart renderer (not rebuilt): it only holds what the project sets, so that its chart code runs. */
package com.steema.teechart;

public class Chart {

	private final Object parent;

	public Chart(Object parent) {
		this.parent = parent;
	}

	public Object getParent() {
		return parent;
	}
}
