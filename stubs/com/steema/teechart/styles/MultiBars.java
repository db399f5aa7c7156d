/* Stand-in for a chart renderer (not rebuilt): it only holds what the project sets, so that its chart code runs. */
package com.steema.teechart.styles;

public enum MultiBars {
	NONE, SIDE, STACKED, STACKED100, SIDEALL, SELFSTACK
}
