/* Stand-in for a chart renderer (not rebuilt): it only holds what the project sets, so that its chart code runs. */
package com.steema.teechart.styles;

import com.steema.teechart.Chart;

public class Bubble extends Series {

	private final SeriesPointer pointer = new SeriesPointer();
	private final ValueList radiusValues = new ValueList();

	public Bubble(Chart chart) {
		super(chart);
	}

	public SeriesPointer getPointer() {
		return pointer;
	}

	public void add(double x, double y, double radius) {
		add(x, y, radius, "");
	}

	public void add(double x, double y, double radius, String label) {
		add(x, y, label);
		radiusValues.add(radius);
	}
}
