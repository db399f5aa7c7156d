/* Stand-in for a chart renderer (not rebuilt): it only holds what the project sets, so that its chart code runs. */
package com.steema.teechart.styles;

public class SeriesMarks {

	private boolean visible;
	private MarksStyle style = MarksStyle.VALUE;

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void setStyle(MarksStyle style) {
		this.style = style;
	}
}
