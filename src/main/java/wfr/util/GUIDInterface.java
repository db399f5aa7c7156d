package wfr.util;

/**
 * An object known by a globally unique identifier.
 */
public interface GUIDInterface {

	/**
	 * @return the identifier of the object
	 */
	String getGUID();

}
