/*
 * Exception for a user who is not logged in, optionally carrying a user name and password given by
 * two of its constructors. getShowMessage builds the user-facing text from the inherited message
 * key and parameters, or else from the cause, or else from the raw message, in that order of
 * preference.
 */
package wfr.exceptions;

import wfr.util.Functions;
import wfr.util.Resources;

public class WFRUserNotLogged extends WebrunException {

    private static final long serialVersionUID = -139342458314448581L;
    /**
     * Stays empty for constructors that take no user or password.
     */
    private String pass = "";
    private String user = "";
    
    @Override
    public String getShowMessage(Resources resources, boolean showError) {
        
        final StringBuilder builder = new StringBuilder();

        // User defined exception with message
        if (message != null && message != ExceptionMessage.LABEL_EMPTY_STRING) {
            
            final String defaultMessage;
            // Parameters are used only for formatting the key's text; without them the key is
            // resolved alone.
            if (parameters != null) {
                
                // Make a copy of the parameter, translating each position that is a key
                if (this.localizeParameters) {
                    
                    // With localizeParameters set, each parameter is cast to String and resolved
                    // as a key, so a non-String parameter throws ClassCastException.
                    final Object[] temp = new Object[parameters.length];
                    for (int i = 0; i < parameters.length; i++) {
                        temp[i] = resources.getString((String) parameters[i]);
                    }
                    defaultMessage = resources.getString(message, temp);              
                }
                else {
                    defaultMessage = resources.getString(message, parameters);                 
                }
            }
            else {
                defaultMessage = resources.getString(message);                
            }
            builder.append(defaultMessage);
            
            //If the message does not have a text associated with the key, show the exception message
            if(defaultMessage.length() == 0) {
                // An empty translation leads to a line break followed by the raw message, or the
                // not-specified label when that is blank.
                builder.append("\n").append(getExceptionMessage(getMessage(), resources));
            }
            if(showError) {
                // With showError set, the cause message is appended on a new line after the key's
                // text.
                builder.append("\n").append(getCauseMessage());            
            }
        }
        // System exception with cause
        else if (getCause() != null) {
            
            //Cause of the exception in the WFR pattern
            final Throwable cause = getCause();
            if (cause instanceof WebrunException) {
                // A platform cause renders its own message with the same showError flag, so
                // chained platform exceptions delegate down the chain.
                builder.append(((WebrunException) cause).getShowMessage(resources, showError));
            }
            else {
                // A non-platform cause contributes text only when a cause message exists.
                if (getCauseMessage() != null) {
                    builder.append(getCauseMessage());                    
                }
            }
        }
        // System exception without cause
        else if (getMessage() != null) {
            builder.append(getMessage());
        }
        
        // Empty when no key, cause or message is present.
        return builder.toString();
    }
    	
	public String getUser() {
		return user;
	}

	public WFRUserNotLogged(ExceptionMessage descriptionKey) {
		super(descriptionKey);
	}

	public WFRUserNotLogged(Throwable th, ExceptionMessage descriptionKey) {
		super(th, descriptionKey);
	}

	/**
	 * Parameters go to the superclass, which keeps them for formatting the key's text in
	 * getShowMessage.
	 */
	public WFRUserNotLogged(ExceptionMessage descriptionKey, String user, String pass, Object... parameters) {
		super(descriptionKey, parameters);
		this.user = user;
		this.pass = pass;
	}

	public WFRUserNotLogged(ExceptionMessage descriptionKey, String user, String pass) {
		super(descriptionKey);
		this.user = user;
		this.pass = pass;
	}

	public String getPassword() {
		return pass;
	}
	
    /**
     * A null or blank message becomes the localized ERROR_ERROR_NOT_SPECIFIED text; any other
     * message is passed through Functions.handleUserErrorMessage.
     */
    private String getExceptionMessage(String errorMessage, Resources resources) {
        
        if (errorMessage != null && errorMessage.trim().length() > 0) {
            errorMessage = Functions.handleUserErrorMessage(errorMessage);
        }
        else {
            errorMessage = resources.getString(ExceptionMessage.ERROR_ERROR_NOT_SPECIFIED);
        }
        return errorMessage;
    }


	/**
	 * Constructor.
	 * 
	 * @param th previous exception
	 */
	public WFRUserNotLogged(Throwable th) {

		super(th);
	}

}
