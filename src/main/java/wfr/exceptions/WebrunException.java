/*
 * Base checked exception that carries a localizable ExceptionMessage key, optional literal text, a
 * numeric code and format parameters. getShowMessage builds the user text through Resources: it
 * uses the key if one is set, else the literal text, else the cause's message, recursing into a
 * wrapped WebrunException. toXML and printStackTrace both reuse that text. Constructors that take
 * ExceptionMessage varargs set localizeParameters, so each parameter is translated before
 * formatting.
 */
package wfr.exceptions;

import java.io.Serializable;
import java.text.DecimalFormat;

import unnamed.a;

import wfr.util.Functions;
import wfr.util.Resources;
import wfr.util.Settings;

public abstract class WebrunException extends Exception implements Serializable {

	private static final long serialVersionUID = -3195506377273098927L;

	protected ExceptionMessage message;
	protected String messageStr;
	protected long code;
	protected Object[] parameters;
	protected boolean localizeParameters;
	/**
	 * Template passed to Functions.formatMessage in toXML together with the code, the message and
	 * the stack trace; built once, with Settings.CHARSET inserted.
	 */
	public static final StringBuilder XML_ERROR;

	static {
		XML_ERROR = new StringBuilder();
		XML_ERROR.append(a.a("")).append(
				Settings.CHARSET).append(a.a(""));
		XML_ERROR.append(a.a(""));
		XML_ERROR.append(a.a(""));
		XML_ERROR
				.append(a.a(""));
		XML_ERROR.append(a.a(""));
	}

	protected String getCauseMessage() {
		if (getCause() != null) {
			return getCause().getMessage();
		} else {
			return null;
		}
	}

	public boolean localizeParameters() {
		return localizeParameters;
	}

	public Object[] getParameters() {
		return parameters;
	}

	public WebrunException(ExceptionMessage message, String messageStr, Object... parameters) {
		this.message = message;
		this.messageStr = messageStr;
		// A null key leaves code at 0, which is also the default for the constructors that take
		// only a string or only a cause.
		code = message == null ? 0 : message.getCode();
		this.parameters = parameters;
	}

	public WebrunException(ExceptionMessage message, String messageStr) {
		this.message = message;
		this.messageStr = messageStr;
		code = message == null ? 0 : message.getCode();
	}

	public WebrunException(String messageStr) {
		this.messageStr = messageStr;
	}
	
	@Override
	public String getMessage() {
		// Blank literal text falls back to Throwable's detail message, which for cause-only
		// constructors is the cause's toString and otherwise null.
		if (messageStr != null && messageStr.trim().length() > 0) {
			return messageStr;
		} else {
			return super.getMessage();
		}
	}

	public WebrunException(ExceptionMessage message, Object... parameters) {
		this(message);
		this.parameters = parameters;
	}

	/**
	 * Java picks this overload over the Object varargs one when every argument is an
	 * ExceptionMessage, and that choice is what turns on parameter localization.
	 */
	public WebrunException(ExceptionMessage message, ExceptionMessage... parameters) {
		this(message);
		this.parameters = parameters;
		localizeParameters = true;
	}

	public ExceptionMessage getLabelMessage() {
		return message;
	}

	public WebrunException(Throwable cause, ExceptionMessage message, Object... parameters) {
		this(cause, message);
		this.parameters = parameters;
	}

	public WebrunException(Throwable cause, ExceptionMessage message, ExceptionMessage... parameters) {
		this(cause, message);
		this.parameters = parameters;
		localizeParameters = true;
	}

	public WebrunException(Throwable cause, ExceptionMessage message) {
		// messageStr stays null here, so getShowMessage relies on the key alone.
		this(cause);
		this.message = message;
		code = message == null ? 0 : message.getCode();
	}

	public WebrunException(ExceptionMessage message) {
		this.message = message;
		code = message == null ? 0 : message.getCode();
	}

	public WebrunException(Throwable cause) {
		super(cause);
	}

	public String toXML(Resources res) {
		// In this class showString is only forwarded to a wrapped WebrunException cause.
		String cad = getShowMessage(res, false, false);
		cad = Functions.stringToXMLString(cad);
		String systemError = Functions.getStackTrace(this, res, false);
		systemError = Functions.stringToXMLString(systemError);
		// The code is formatted with a fixed DecimalFormat pattern and prefixed before it goes
		// into the template.
		DecimalFormat df = new DecimalFormat(a.a(""));
		String codeStr = a.a("") + df.format(code);
		String msg = Functions.formatMessage(XML_ERROR.toString(), codeStr, cad, systemError);
		return msg;
	}

	public final String getShowMessage(Resources res) {
		return getShowMessage(res, false);
	}

	public String getShowMessage(Resources res, boolean context) {
		return getShowMessage(res, context, true);
	}

	public long getCode() {
		return code;
	}

	@Override
	public void printStackTrace() {
		// Without thread Resources no key can be resolved, so only the literal text is printed
		// before the standard trace.
		Resources res = Resources.getThreadResources();
		if (res != null) {
			System.out.println(getShowMessage(res, true, false));
		} else {
			if (messageStr != null && messageStr.trim().length() > 0) {
				System.out.println(a.a("") + messageStr);
			}
		}
		super.printStackTrace();
	}

	public String getShowMessage(Resources res, boolean context, boolean showString) {
		StringBuilder out = new StringBuilder();
		if (message == null) {
			if (messageStr != null && messageStr.trim().length() > 0) {
				out.append(messageStr);
			} else {
				if (getCause() != null) {
					Throwable ex = getCause();
					if (ex instanceof WebrunException) {
						// Recursion keeps the cause's own key and parameters, rather than using
						// its raw getMessage.
						String msg = ((WebrunException) ex).getShowMessage(res, context, showString);
						out.append(msg);
					} else {
						String cmsg = getCauseMessage();
						if (cmsg != null && cmsg.trim().length() > 0) {
							out.append(cmsg);
						}
					}
				} else {
					String msg = getMessage();
					if (msg != null && msg.trim().length() > 0) {
						out.append(msg);
					}
				}
			}
		} else {
			String msg = null;
			if (parameters != null) {
				if (localizeParameters) {
					Object[] params = new Object[parameters.length];
					for (int i = 0; i < parameters.length; i++) {
						if (parameters[i] instanceof ExceptionMessage) {
							ExceptionMessage msgEx = (ExceptionMessage) parameters[i];
							params[i] = res.getString(msgEx);
						} else {
							// Any parameter that is not an ExceptionMessage is treated as a String
							// resource key and translated too.
							String msgString = (String) parameters[i];
							params[i] = res.getString(msgString);
						}
					}
					msg = res.getString(message, params);
				} else {
					msg = res.getString(message, parameters);
				}
			} else {
				msg = res.getString(message);
			}
			out.append(msg);
			// Records whether the key resolved to any text, before the fallback below changes out.
			boolean exception = out.length() > 0;
			if (!exception) { // si no hay mensaje por defecto para la excepción
				out.append(res.getString(ExceptionMessage.ERROR_ERROR_NOT_SPECIFIED));
			}
			// se añade también el mensaje pasado en el campo interno
			if (messageStr != null && messageStr.trim().length() > 0) {
				// The newline is added only after text resolved from the key. For example, "File
				// not found" plus "a.txt" gives "File not found\na.txt", while the not-specified
				// fallback is followed directly by "a.txt".
				if (exception) {
					out.append("\n");
				}
				out.append(messageStr);
			}
		}
		return out.toString();
	}
}
