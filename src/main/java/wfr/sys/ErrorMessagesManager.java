package wfr.sys;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import wfr.util.RandomGUID;

/**
 * 
 * Manages error messages.
 * 
 * Provides the interface which is going to be used by 
 * members of the system to add and obtain error messages 
 * through a generated key.
 *
 */
public class ErrorMessagesManager implements Serializable {

	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 3137145695061537848L;
	
	/** Errors map which is going to hold all the error messages associated. */
	private Map<String, String> errorMessages = 
		Collections.synchronizedMap(new HashMap<String, String>());

	/**
	 * Obtains the error message associated with the id passed
	 * as parameter. Once obtained the error is removed from the 
	 * internal map holder of error messages. If the id is null
	 * then an empty String value is returned instead.
	 * 
	 * @param id The key used to obtain the error message
	 * @return The error message associated with the key passed,
	 * 			null if no message is associated to that key, or
	 * 			an empty String if the key is null.
	 */
	public synchronized String get(String id) {
		if (id == null) return "";
		return errorMessages.remove(id);
	}
	
	/**
	 * Adds the given String as the error message to be associated with
	 * a key. The key associated with the error message is returned once
	 * the error is added to the internal error messages holder. If a 
	 * null or blank message is passed, an empty String value is returned
	 * and nothing is added to the internal holder.
	 * 
	 * @param message The error message that is going to be added to the
	 * 				  internal map holder of error messages.
	 * @return The key associated to the error message
	 */
	public synchronized String put(String message) {
		if(message == null || message.trim().length()==0) return "";
		String id = RandomGUID.newGUID();
		errorMessages.put(id, message);
		return id;
	}
}
