/*
 * Menu entry carrying a command string, with the owning system's code prefixed to its code.
 */
package wfr.com;

public class WFRMenuGeneric extends WFRMenu {
	private String command;
	/**
	 * Example: system code "AB" with code "7" gives entry code "AB7".
	 */
	public WFRMenuGeneric(WFRSystem system, String description, String code, String command) {
		super(system, description, system.getCode() + code);
		this.command = command;
	}
	public String getCommand () {
		return command;
	}
}
