package wfr.util;

/**
 * A changeable integer, handed to a method that sets it for its caller.
 */
public class Int {

	private int value;

	public Int(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

}
