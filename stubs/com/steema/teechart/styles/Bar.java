/* Stand-in for a chart renderer (not rebuilt): it only holds what the project sets, so that its chart code runs. */
package com.steema.teechart.styles;

import com.steema.teechart.Chart;

public class Bar extends Series {

	private MultiBars multiBar = MultiBars.SIDE;

	public Bar(Chart chart) {
		super(chart);
	}

	public void setMultiBar(MultiBars multiBar) {
		this.multiBar = multiBar;
	}
}
