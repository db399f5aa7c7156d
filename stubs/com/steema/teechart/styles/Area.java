/* Stand-in for a chart renderer (not rebuilt): it only holds what the project sets, so that its chart code runs. */
package com.steema.teechart.styles;

import com.steema.teechart.Chart;

public class Area extends Series {

	private MultiAreas multiArea = MultiAreas.NONE;
	private boolean stairs;

	public Area(Chart chart) {
		super(chart);
	}

	public void setMultiArea(MultiAreas multiArea) {
		this.multiArea = multiArea;
	}

	public void setStairs(boolean stairs) {
		this.stairs = stairs;
	}
}
