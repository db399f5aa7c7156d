package wfr.exceptions;

import wfr.util.Resources;

/**
 * Class referring to an execution error of special rules.
 * 
 * @see WebrunException
 * 
 */
public class WFRRuleStopException extends WebrunException {

	private static final long serialVersionUID = -7239048541562004504L;


	public WFRRuleStopException(ExceptionMessage descriptionKey, String description) {
		super(descriptionKey, description);
	}
	
	@Override
	public String getShowMessage(Resources resources, boolean showCause) {
	    if (messageStr != null && messageStr.length() != 0){
	        return messageStr;
	    }
	    return "";
	}

}
