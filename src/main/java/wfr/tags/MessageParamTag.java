/*
 * Supplies one parameter to the nearest enclosing MessageTag. It takes the value attribute, or the
 * trimmed body when that is not blank, and may look it up as a resource key and escape it for
 * JavaScript. It then appends the result to the parent's list, so parameters keep the order in
 * which the tags run.
 */
package wfr.tags;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.SimpleTagSupport;

import wfr.exceptions.ExceptionMessage;
import wfr.util.Functions;
import wfr.util.Resources;

public class MessageParamTag extends SimpleTagSupport {
	
	private boolean js = false;
	private String value;
	private boolean useProperties = false;
	
	public void setJs(boolean js) {
		this.js = js;
	}

	@Override
	public void doTag() throws JspException, IOException {
		PageContext pageContext = (PageContext) getJspContext();
		Resources message = Resources.getInstance((HttpServletRequest) pageContext.getRequest());
		// Searches up the whole tag tree, not only the direct parent, so a parameter nested inside
		// other tags still reaches its MessageTag.
		MessageTag messageTag = (MessageTag) findAncestorWithClass(this, MessageTag.class);
		
		if (messageTag == null) {
			throw new JspException(message.getString(ExceptionMessage.ERROR_UNDEFINED_MESSAGE_TAG));
		} else {
			String s = value;
			
			if (getJspBody() != null) {
				Writer sw = new StringWriter();
				getJspBody().invoke(sw);
				
				// A body of only whitespace keeps the value attribute; for example, value="a" with
				// body " " adds "a".
				if (sw.toString().trim().length() > 0) {
					s = sw.toString().trim();
				}
			}
			
			if (useProperties) {
				// The lookup runs before JavaScript escaping, so the translated text is what gets
				// escaped.
				s = message.getString(s);
			}
			
			if (js) {
				s = Functions.stringToJs(s);
			}
			
			messageTag.addList(s);
		}
	}
	
	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setUseProperties(boolean useProperties) {
		this.useProperties = useProperties;
	}

	public boolean getJs() {
		return js;
	}

	public boolean getUseProperties() {
		return useProperties;
	}
}
