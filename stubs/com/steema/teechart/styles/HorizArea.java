/* Stand-in for a chart renderer (not rebuilt): it only holds what the project sets, so that its chart code runs. */
package com.steema.teechart.styles;

import com.steema.teechart.Chart;

public class HorizArea extends Area {

	public HorizArea(Chart chart) {
		super(chart);
	}
}
