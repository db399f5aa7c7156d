/*
 * Base exception of the platform; each constructor only forwards its arguments to the matching
 * WebrunException constructor.
 */
package wfr.exceptions;

/**
 * Base class for the exceptions of the WFR platform.
 */
public class WFRException extends WebrunException {
    

    private static final long serialVersionUID = 633493873649024409L;
    

    public WFRException(Throwable th, ExceptionMessage descriptionKey, Object... parameters) {
	super(th, descriptionKey, parameters);
    }


    public WFRException(Throwable th, ExceptionMessage descriptionKey) {
	super(th, descriptionKey);
    }


    /**
     * Calls whose varargs are all ExceptionMessage values bind here, not to the Object parameters
     * overload, since this signature is the more specific.
     */
    public WFRException(ExceptionMessage descriptionKey, ExceptionMessage... sublabels) {
	super(descriptionKey, sublabels);
    }
    

    public WFRException(ExceptionMessage descriptionKey) {
	super(descriptionKey);
    }


    /**
     * Constructor.
     * 
     * @param th previous exception
     */
    public WFRException(Throwable th) {

	super(th);
    }


    public WFRException(ExceptionMessage descriptionKey, Object... parameters) {
	super(descriptionKey, parameters);
    }


    /**
     * Combines a cause with sublabel keys; the other overloads take either a cause or sublabels,
     * not both.
     */
    public WFRException(Throwable th, ExceptionMessage descriptionKey, ExceptionMessage ... sublabels) {
        super(th, descriptionKey, sublabels);
    }


}
