/* Stand-in for a chart renderer (not rebuilt): it only holds what the project sets, so that its chart code runs. */
package com.steema.teechart.styles;

import java.util.ArrayList;
import java.util.List;

import com.steema.teechart.Chart;
import com.steema.teechart.DateTime;
import com.steema.teechart.drawing.Color;

/* A series of points: x values, y values and labels. A point added without x takes its index as x. */
public class Series {

	private final Chart chart;
	private final SeriesMarks marks = new SeriesMarks();
	final ValueList xValues = new ValueList();
	final ValueList yValues = new ValueList();
	final List<String> labels = new ArrayList<String>();
	private String title = "";
	private Color color;
	private boolean colorEach;
	private boolean showInLegend = true;
	private String valueFormat;

	public Series(Chart chart) {
		this.chart = chart;
	}

	public Chart getChart() {
		return chart;
	}

	public SeriesMarks getMarks() {
		return marks;
	}

	public void setShowInLegend(boolean showInLegend) {
		this.showInLegend = showInLegend;
	}

	public void setColor(Color color) {
		this.color = color;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return title;
	}

	public void setColorEach(boolean colorEach) {
		this.colorEach = colorEach;
	}

	public void setValueFormat(String valueFormat) {
		this.valueFormat = valueFormat;
	}

	public void add(double value) {
		add(value, "");
	}

	public void add(double value, String label) {
		add(xValues.count(), value, label);
	}

	public void add(double x, double y) {
		add(x, y, "");
	}

	public void add(double x, double y, String label) {
		xValues.add(x);
		yValues.add(y);
		labels.add(label);
	}

	public void add(DateTime x, DateTime y) {
		add(x.getTime(), y.getTime(), "");
	}

	public void add(DateTime x, double y, String label) {
		add(x.getTime(), y, label);
	}
}
