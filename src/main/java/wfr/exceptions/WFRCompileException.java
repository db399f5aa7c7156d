/*
 * Exception for compilation errors; each constructor passes its arguments unchanged to the
 * matching WFRException constructor and adds no state or behaviour.
 */
package wfr.exceptions;

/**
 * Class that holds an exception that occurs during compilation.
 * 
 * @see WebrunException
 *
 */
public class WFRCompileException extends WFRException {

	private static final long serialVersionUID = 633493873649024409L;


	/**
	 * A call with only ExceptionMessage arguments resolves to this sublabels overload rather than
	 * the Object varargs one, because it is the more specific.
	 */
	public WFRCompileException(ExceptionMessage descriptionKey, ExceptionMessage ... sublabels) {
		super(descriptionKey, sublabels);
	}


	public WFRCompileException(Throwable th, ExceptionMessage descriptionKey, Object... parameters) {
		super(th, descriptionKey, parameters);
	}


	public WFRCompileException(ExceptionMessage descriptionKey, Object... parameters) {
		super(descriptionKey, parameters);
	}


	public WFRCompileException(Throwable th, ExceptionMessage descriptionKey) {
		super(th, descriptionKey);
	}


	public WFRCompileException(ExceptionMessage descriptionKey) {
		super(descriptionKey);
	}


	/**
	 * Constructor.
	 * 
	 * @param th previous exception
	 */
	public WFRCompileException(Throwable th) {

		super(th);
	}

}
