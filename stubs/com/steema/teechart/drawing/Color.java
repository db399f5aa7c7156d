/* Stand-in for a chart renderer (not rebuilt): it only holds what the project sets, so that its chart code runs. */
package com.steema.teechart.drawing;

public class Color {

	public static final Color BLACK = new Color("000000");

	private final String code;

	private Color(String code) {
		this.code = code;
	}

	public static Color fromCode(String code) {
		return new Color(code);
	}
}
