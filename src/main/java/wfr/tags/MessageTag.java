/*
 * Prints a message, or stores it in the page attribute named by var. The body runs first so nested
 * MessageParamTag calls can fill the parameter list through addList. The key is then resolved
 * through Resources or formatted directly, and is quote-adjusted and JavaScript-escaped as the
 * flags ask.
 */
package wfr.tags;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.SimpleTagSupport;

import unnamed.a;

import wfr.util.Functions;
import wfr.util.Resources;

public class MessageTag extends SimpleTagSupport {
	private boolean useProperties = true;
	private boolean js = false;
	private boolean useSingleQuotes = false;
	private String var;
	private String key;
	private List<String> parameters;
	
	public boolean getUseSingleQuotes() {
		return useSingleQuotes;
	}
	
	public String getKey() {
		return key;
	}

	public MessageTag() {
		parameters = new LinkedList<String>();
	}
	
	public boolean getUseProperties() {
		return useProperties;
	}

	public void setKey(String key) {
		this.key = key;
	}

	@Override
	public void doTag() throws JspException, IOException {
		PageContext pageContext = (PageContext) getJspContext();
		JspWriter out = pageContext.getOut();
		Resources message = Resources.getInstance((HttpServletRequest) pageContext.getRequest());
		String s;

		if (getJspBody() != null) {
			// Body output goes to the page as is; only the parameters it registers affect the
			// message.
			getJspBody().invoke(out);
		}

		// With useProperties, the default, the key is a resource key. Otherwise the key is the
		// text itself, or the pattern for Functions.formatMessage when parameters exist.
		if (useProperties) {
			if (parameters.size() > 0) {
				s = message.getString(key, parameters.toArray());
			} else {
				s = message.getString(key);
			}
		} else {
			if (parameters.size() > 0) {
				s = Functions.formatMessage(key, parameters.toArray());
			} else {
				s = key;
			}
		}
		
		if (useSingleQuotes) {
			// Replaces one a.a text with another throughout the message, before escaping, so the
			// escaping sees the replaced text.
			s = s.replace(a.a(""), a.a(""));
		}
		
		if (js) {
			s = Functions.stringToJs(s);
		}
		
		// Without var the message is printed; with var it goes only into page scope and nothing is
		// written.
		if (var == null) {
			out.print(s);
		} else {
			pageContext.setAttribute(var, s);
		}
	}

	public void setUseSingleQuotes(boolean useSingleQuotes) {
		this.useSingleQuotes = useSingleQuotes;
	}

	public String getVar() {
		return var;
	}

	public void addList(String obj) {
		parameters.add(obj);
	}

	public void setUseProperties(boolean useProperties) {
		this.useProperties = useProperties;
	}

	public boolean getJs() {
		return js;
	}

	public void setJs(boolean js) {
		this.js = js;
	}

	public void setVar(String key) {
		this.var = key;
	}
}
