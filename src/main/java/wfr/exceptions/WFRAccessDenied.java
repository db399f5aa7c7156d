package wfr.exceptions;

/**
 * Thrown when the user may not access the system or the requested resource.
 * 
 * @see WebrunException
 */
public class WFRAccessDenied extends WFRException {

	private static final long serialVersionUID = 5124907340178626121L;

	public WFRAccessDenied(ExceptionMessage descriptionKey) {
		super(descriptionKey);
	}

}
