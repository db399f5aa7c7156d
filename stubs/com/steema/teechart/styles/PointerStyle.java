/* Stand-in for a chart renderer (not rebuilt): it only holds what the project sets, so that its chart code runs. */
package com.steema.teechart.styles;

public enum PointerStyle {
	RECTANGLE, CIRCLE, TRIANGLE, DOWNTRIANGLE, CROSS, DIAGCROSS, STAR, DIAMOND, SMALLDOT, NOTHING, LEFTTRIANGLE, RIGHTTRIANGLE, POLISHEDSPHERE
}
