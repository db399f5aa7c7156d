/* Stand-in for the text out-parameter of the fiscal printer's driver (a device, not rebuilt): holds the text that a call writes back. */
package bemajava;

public class BemaString {

	private String buffer = "";

	public String getBuffer() {
		return buffer;
	}
}
