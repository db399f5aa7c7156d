package wfr.exceptions;

import wfr.util.Functions;
import wfr.util.Resources;

/**
 * Class that holds an exception that occurs when changing passwords.
 * 
 * @see WebrunException
 *
 */
public class ChangePasswordException extends WebrunException{
    

	private static final long serialVersionUID = 792080059029109860L;
	
	/** New password */
	private String newPassword;
	
	/** Auxiliary field - represents the user name*/
	private String user = "";
	
	/** Auxiliary field - represents the user password */
	private String password = "";

	
	/**
	 * Constructor. 
	 */
	public ChangePasswordException(ExceptionMessage descriptionKey) {
		super(descriptionKey);
		newPassword = "";
		password = "";
	}


	/**
	 * Retrieves the new password.
	 * 
	 * @return The new password.
	 */
	public String getNewPassword() {
		return newPassword;
	}


	/**
	 * Retrieves the user.
	 * 
	 * @return User's name.
	 */
	public String getUser() {
		return user;
	}

	
	/**
	 * Retrieves the error message from WFR session. If errorMessage is {@code null} or blank,
	 * a default label.
	 * 
	 * @param errorMessage WFR error message.
	 * @param resources Resources instance. May not be {@code null}.
	 * @return Error message.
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
	 * Retrieves the current password.
	 * 
	 * @return Current password.
	 */
	public String getPassword() {
		return password;
	}

		
	/**
	 * Constructor.
	 * 
	 * @param descriptionKey exception key.
	 * @param user user.
	 * @param pwd password.
	 * @param newPwd new password.
	 */
	public ChangePasswordException(ExceptionMessage descriptionKey, String user, 
	                               String pwd, String newPwd) {
		
	    super(descriptionKey);
	    
		password = "";
		newPassword = "";
		this.user = user;
		this.password = pwd;
		this.newPassword = newPwd;
	}

	
	/**
	 * Composes the message to be shown according to the "resources" manager informed.
	 * 
	 * @param resources Resources instance.
	 * @param showCause if {@code true}, show cause. If {@code false}, do not.
	 * @return The message to be shown to users. May not be {@code null}.
	 */
	@Override
	public String getShowMessage(Resources resources, boolean showCause) {

		final StringBuilder builder = new StringBuilder();

		// User defined exception with message
		if (message != null && message != ExceptionMessage.LABEL_EMPTY_STRING) {
			
			final String defaultMessage;
			if (parameters != null) {
				
				// Make a copy of the parameter, translating each position that is a key
				if (this.localizeParameters) {
					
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
			
			// If the message does not have a text associated with the key, show the exception message.
        	if (defaultMessage.length() == 0) {
        		builder.append("\n").append(getExceptionMessage(getMessage(), resources));
        	}
        	if (showCause) {
        		builder.append("\n").append(getCauseMessage());        		
        	}
		}
		// System exception with cause
		else if (getCause() != null) {
			
			// Cause of the exception in the WFR pattern
			final Throwable cause = getCause();
			if (cause instanceof WebrunException) {
				builder.append(((WebrunException) cause).getShowMessage(resources, showCause));
			}
			else {
				if (getCauseMessage() != null) {
					builder.append(getCauseMessage());					
				}
			}
		}
		// System exception without cause
    	else if (getMessage() != null) {
    		builder.append(getMessage());
    	}
		
		return builder.toString();
	}
	

	/**
	 * Constructor.
	 * 
	 * @param descriptionKey exception key.
	 * @param user user.
	 * @param pwd password.
	 * @param newPwd new password.
	 * @param parameters message parameters.
	 */
	public ChangePasswordException(ExceptionMessage descriptionKey, 
								   String user, 
	                               String pwd,
	                               String newPwd,
	                               Object ... parameters) {

	    super(descriptionKey, parameters);
	    
		this.password = "";
		this.newPassword = "";
		this.user = user;
		this.password = pwd;
		this.newPassword = newPwd;
	}
	

	/**
	 * Constructor.
	 */
	public ChangePasswordException(Throwable cause, ExceptionMessage descriptionKey) {
	    super(cause, descriptionKey);
		password = "";
		newPassword = "";
	}


	/**
	 * Constructor.
	 */
	public ChangePasswordException(Throwable cause) {
		super(cause);
		password = "";
		newPassword = "";
	}


	
}
