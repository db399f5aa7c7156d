/* Stand-in for a chart renderer (not rebuilt): it only holds what the project sets, so that its chart code runs. */
package com.steema.teechart.styles;

public class SeriesPointer {

	private PointerStyle style = PointerStyle.RECTANGLE;
	private boolean dark3D;
	private boolean draw3D;
	private boolean inflateMargins;
	private int transparency;
	private boolean visible;

	public void setStyle(PointerStyle style) {
		this.style = style;
	}

	public void setDark3D(boolean dark3D) {
		this.dark3D = dark3D;
	}

	public void setDraw3D(boolean draw3D) {
		this.draw3D = draw3D;
	}

	public void setInflateMargins(boolean inflateMargins) {
		this.inflateMargins = inflateMargins;
	}

	public void setTransparency(int transparency) {
		this.transparency = transparency;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}
}
