/*
 * Menu entry with no behaviour of its own that marks a break between entries and may carry a code.
 */
package wfr.com;

public class WFRMenuSeparator extends WFRMenu {
	public WFRMenuSeparator () {
	}
	public WFRMenuSeparator (WFRSystem system, String code) {
		super(system);
		this.code = code;
	}	
}
