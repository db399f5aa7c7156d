package wfr.exceptions;

/**
 * Thrown when the user must change the password before entering the system.
 * 
 * @see WebrunException
 */
public class WFRMustChangePassword extends WFRException {

	private static final long serialVersionUID = -4902155731740377015L;

	public WFRMustChangePassword(ExceptionMessage descriptionKey) {
		super(descriptionKey);
	}

}
