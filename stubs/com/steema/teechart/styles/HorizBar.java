/* Stand-in for a chart renderer (not rebuilt): it only holds what the project sets, so that its chart code runs. */
package com.steema.teechart.styles;

import com.steema.teechart.Chart;

public class HorizBar extends Bar {

	public HorizBar(Chart chart) {
		super(chart);
	}
}
