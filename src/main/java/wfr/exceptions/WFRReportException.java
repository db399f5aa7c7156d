package wfr.exceptions;

/**
 * Thrown when a report fails.
 * 
 * @see WebrunException
 */
public class WFRReportException extends WFRException {

	private static final long serialVersionUID = 1839200475176358221L;

	public WFRReportException(Throwable th) {
		super(th);
	}

}
