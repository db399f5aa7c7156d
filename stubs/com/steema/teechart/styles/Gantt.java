/* Stand-in for a chart renderer (not rebuilt): it only holds what the project sets, so that its chart code runs. */
package com.steema.teechart.styles;

import com.steema.teechart.Chart;
import com.steema.teechart.DateTime;
import com.steema.teechart.drawing.ChartPen;

/* A bar per task, from its start (x) to its end, on row y; a next task of -1 is none. */
public class Gantt extends Series {

	private final ValueList endValues = new ValueList();
	private final ValueList nextTasks = new ValueList();
	private final ChartPen linePen = new ChartPen();
	private final ChartPen connectingPen = new ChartPen();

	public Gantt(Chart chart) {
		super(chart);
	}

	public void add(DateTime start, DateTime end, double y, String label) {
		add(start.getTime(), y, label);
		endValues.add(end.getTime());
		nextTasks.add(-1);
	}

	public ValueList getNextTasks() {
		return nextTasks;
	}

	public ChartPen getLinePen() {
		return linePen;
	}

	public ChartPen getConnectingPen() {
		return connectingPen;
	}
}
