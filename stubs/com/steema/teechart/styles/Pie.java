/* Stand-in for a chart renderer (not rebuilt): it only holds what the project sets, so that its chart code runs. */
package com.steema.teechart.styles;

import com.steema.teechart.Chart;

public class Pie extends Series {

	private boolean circled;
	private int explodeBiggest;

	public Pie(Chart chart) {
		super(chart);
	}

	public void setCircled(boolean circled) {
		this.circled = circled;
	}

	public void setExplodeBiggest(int explodeBiggest) {
		this.explodeBiggest = explodeBiggest;
	}
}
