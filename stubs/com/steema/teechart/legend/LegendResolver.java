/* Stand-in for a chart renderer (not rebuilt): it only holds what the project sets, so that its chart code runs. */
package com.steema.teechart.legend;

import com.steema.teechart.Rectangle;

/* Lets the chart's user change the legend: its area, each item's place and text. */
public interface LegendResolver {

	LegendItemCoordinates getItemCoordinates(Legend legend, LegendItemCoordinates coordinates);

	Rectangle getBounds(Legend legend, Rectangle bounds);

	String getItemText(Legend legend, LegendStyle style, int index, String text);
}
