/* Stand-in for a chart renderer (not rebuilt): it only holds what the project sets, so that its chart code runs. */
package com.steema.teechart.styles;

import com.steema.teechart.Chart;

public class FastLine extends Series {

	private boolean drawAllPoints = true;

	public FastLine(Chart chart) {
		super(chart);
	}

	public void setDrawAllPoints(boolean drawAllPoints) {
		this.drawAllPoints = drawAllPoints;
	}
}
