/* Stand-in for a chart renderer (not rebuilt): it only holds what the project sets, so that its chart code runs. */
package com.steema.teechart.styles;

import java.util.ArrayList;
import java.util.List;

public class ValueList {

	private final List<Double> values = new ArrayList<Double>();

	void add(double value) {
		values.add(Double.valueOf(value));
	}

	int count() {
		return values.size();
	}

	public void setValue(int index, double value) {
		values.set(index, Double.valueOf(value));
	}
}
