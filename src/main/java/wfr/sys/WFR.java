package wfr.sys;

import wfr.com.WFREFile;
import wfr.com.WFRSystem;

/**
 * A loaded system: the system started from its WFRE file.
 */
public class WFR {

	private WFRSystem system;

	public WFR(WFREFile file) throws Exception {
		this.system = WFRSystem.getInstance(file);
	}

	public WFRSystem getSystem() {
		return system;
	}

}
