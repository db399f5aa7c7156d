/*
 * Contract for a replacement shell: exec runs a command without a result, and exec2 returns its
 * output.
 */
package wfr.util;

public interface WebrunShellInterface {
	public void exec(String command);
	public String exec2(String command) throws Exception;
}
