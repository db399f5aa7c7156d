/*
 * Writes one line into the page. The line joins fixed text pieces with the trimmed version label
 * and with the path that JS.getPath derives from the trimmed src attribute. The src attribute is
 * required, and the version falls back to JavaScript1.2.
 */
package wfr.tags;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.SimpleTagSupport;

import unnamed.a;

import wfr.exceptions.ExceptionMessage;
import wfr.util.JS;
import wfr.util.Resources;

public class ImportTag extends SimpleTagSupport {

	private String src;
	private static final String DEFAULT_VERSION = "JavaScript1.2";
	private String version = DEFAULT_VERSION;
	
	public String getSrc() {
		return src;
	}

	@Override
	public void doTag() throws JspException, IOException {
		PageContext pageContext = (PageContext) getJspContext();
		JspWriter out = pageContext.getOut();
		Resources resources = Resources.getInstance((HttpServletRequest) pageContext.getRequest());

		// A null or blank src stops rendering with a localized error rather than emitting a line
		// with an empty path.
		if (src == null || src.trim().length() == 0) {
			throw new JspException(resources.getString(ExceptionMessage.ERROR_UNDEFINED_FILE_PATH));
		}
		
		// Overwrites the field itself, so a blank version such as " " becomes JavaScript1.2 before
		// the line is written.
		if (version == null || version.trim().length() == 0) {
			version = DEFAULT_VERSION;
		}
		
		out.println(a.a("")+version.trim()+a.a("")+JS.getPath(src.trim())+a.a(""));
	}

	public void setSrc(String src) {
		this.src = src;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getVersion() {
		return version;
	}
}
