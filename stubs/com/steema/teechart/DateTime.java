/* Stand-in for a chart renderer (not rebuilt): it only holds what the project sets, so that its chart code runs. */
package com.steema.teechart;

public class DateTime {

	private final long time;

	public DateTime(long time) {
		this.time = time;
	}

	public long getTime() {
		return time;
	}
}
