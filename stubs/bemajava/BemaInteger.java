/* Stand-in for the numeric out-parameter of the fiscal printer's driver (a device, not rebuilt): holds the number that a call writes back. */
package bemajava;

public class BemaInteger {

	private int number;

	public int getNumber() {
		return number;
	}
}
