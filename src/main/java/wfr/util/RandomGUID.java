package wfr.util;

import java.util.UUID;

/**
 * A random globally unique identifier, written as text.
 */
public class RandomGUID {

	private final String guid;

	public RandomGUID() {
		guid = UUID.randomUUID().toString();
	}

	/**
	 * @return a new random identifier
	 */
	public static String newGUID() {
		return new RandomGUID().toString();
	}

	@Override
	public String toString() {
		return guid;
	}

}
