/* Stand-in for a chart renderer (not rebuilt): it only holds what the project sets, so that its chart code runs. */
package com.steema.teechart.drawing;

public class ChartPen {

	private int width = 1;
	private DashStyle style = DashStyle.SOLID;
	private Color color = Color.BLACK;
	private boolean visible = true;
	private boolean usesVisible;

	public void setWidth(int width) {
		this.width = width;
	}

	public void setStyle(DashStyle style) {
		this.style = style;
	}

	public void setColor(Color color) {
		this.color = color;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void setUsesVisible(boolean usesVisible) {
		this.usesVisible = usesVisible;
	}

	/* Copies the other pen's look. */
	public void assign(ChartPen pen) {
		width = pen.width;
		style = pen.style;
		color = pen.color;
		visible = pen.visible;
	}
}
