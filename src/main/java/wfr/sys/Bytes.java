package wfr.sys;

import java.io.Serializable;

/**
 * Utility class for handling binary data (byte arrays) in the WFR framework.
 * This class provides a wrapper around byte arrays to support serialization
 * and type-safe binary data operations.
 *
 */
public class Bytes implements Serializable {
	
	/**
	 * Serial version UID for serialization compatibility
	 */
	private static final long serialVersionUID = 5631251665827046907L;
	
	/**
	 * The byte array containing the binary data
	 */
	private byte[] bytes;

	/**
	 * Constructs a new Bytes object with the specified byte array
	 * 
	 * @param bytes The byte array to wrap
	 */
	public Bytes(byte[] bytes){
		this.bytes = bytes;
	}

	/**
	 * Returns the wrapped byte array
	 * 
	 * @return The byte array contained in this object
	 */
	public byte[] getBytes() {
		return bytes ;
	}

}
