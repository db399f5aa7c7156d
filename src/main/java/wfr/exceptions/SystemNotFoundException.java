package wfr.exceptions;

/**
 * Thrown when the requested system is not specified or is not found.
 * 
 * @see WebrunException
 */
public class SystemNotFoundException extends WFRException {

	private static final long serialVersionUID = -2419463958412683742L;

	public SystemNotFoundException(ExceptionMessage descriptionKey) {
		super(descriptionKey);
	}

	public SystemNotFoundException(ExceptionMessage descriptionKey, Object... parameters) {
		super(descriptionKey, parameters);
	}

}
