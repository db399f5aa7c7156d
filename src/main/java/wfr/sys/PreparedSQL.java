package wfr.sys;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import unnamed.a;

import wfr.com.WFRComponent;
import wfr.com.WFRForm;

/**
 * An SQL command whose parameters are taken out as <code>?</code> marks, with
 * their values in the same order.
 * <p>
 * A parameter is written <code>:NAME</code> outside quotes. When
 * {@link #COMPONENT_PATTERN} finds a component of the form in it, its value
 * is the one the page sent for that component, as {@link Criteria} reads it;
 * else it names a field, whose value is read from the current row of the
 * result set (or, with no result set, from the page's value of the form's
 * component of that field).
 * </p>
 */
public class PreparedSQL {

	/**
	 * Finds a component of the form in a parameter; the component's name is
	 * in the first group that is not null.
	 */
	public static final Pattern COMPONENT_PATTERN = Criteria.COMPONENT_PATTERN;

	/**
	 * Characters that end the name of a parameter.
	 */
	private static final String PARAM_END = ",;()=<>+-*/|'\"";

	private String sql;

	private List<Object> values = new ArrayList<Object>();

	private WFRData data;

	private ResultSet resultSet;

	private WFRForm form;

	private HttpServletRequest request;

	/**
	 * An SQL command with no parameters.
	 */
	public PreparedSQL(String sql) {
		this.sql = sql;
	}

	public PreparedSQL(String sql, WFRData data, HttpServletRequest request) throws Exception {
		this(sql, data, null, null, request);
	}

	public PreparedSQL(String sql, WFRData data, ResultSet resultSet, HttpServletRequest request) throws Exception {
		this(sql, data, resultSet, null, request);
	}

	public PreparedSQL(String sql, WFRData data, WFRForm form, HttpServletRequest request) throws Exception {
		this(sql, data, null, form, request);
	}

	private PreparedSQL(String sql, WFRData data, ResultSet resultSet, WFRForm form, HttpServletRequest request) throws Exception {
		this.data = data;
		this.resultSet = resultSet;
		this.form = form;
		this.request = request;
		this.sql = parse(sql);
	}

	private String parse(String text) throws Exception {
		StringBuilder out = new StringBuilder();
		boolean quoted = false;
		int i = 0;
		while (i < text.length()) {
			char c = text.charAt(i);
			if (c == ':' && !quoted && isParamStart(text, i)) {
				int end = i + 1;
				while (end < text.length() && !Character.isWhitespace(text.charAt(end)) && PARAM_END.indexOf(text.charAt(end)) == -1)
					end++;
				String param = text.substring(i + 1, end);
				Matcher component = COMPONENT_PATTERN.matcher(param);
				out.append('?');
				if (component.find() && component.end() > component.start())
					values.add(getComponentValue(getComponentName(component)));
				else
					values.add(getFieldValue(param));
				i = end;
			} else {
				if (c == '\'')
					quoted = !quoted;
				out.append(c);
				i++;
			}
		}
		return out.toString();
	}

	/**
	 * A colon starts a parameter when a name follows it and it is not part of
	 * a <code>::</code> cast.
	 */
	private static boolean isParamStart(String text, int i) {
		return i + 1 < text.length() && !Character.isWhitespace(text.charAt(i + 1)) && PARAM_END.indexOf(text.charAt(i + 1)) == -1 && text.charAt(i + 1) != ':'
				&& (i == 0 || text.charAt(i - 1) != ':');
	}

	private static String getComponentName(Matcher matcher) {
		for (int g = 1; g <= matcher.groupCount(); g++)
			if (matcher.group(g) != null)
				return matcher.group(g);
		return null;
	}

	private Object getFieldValue(String field) throws Exception {
		if (resultSet != null) {
			try {
				return resultSet.getObject(field);
			} catch (SQLException e) {
				return null;
			}
		}
		if (form != null) {
			List<WFRComponent> components = form.getComponentsByField2(field);
			if (!components.isEmpty())
				return getRequestValue(components.get(0));
		}
		return null;
	}

	private Object getComponentValue(String name) throws Exception {
		WFRForm f = form;
		if (f == null && data != null && request != null)
			f = data.getSystem().getForm(request.getParameter(a.a("")), data.connection());
		if (f == null || name == null)
			return null;
		WFRComponent component = f.getComponentByName(name);
		return component == null ? null : getRequestValue(component);
	}

	private Object getRequestValue(WFRComponent component) {
		if (request == null)
			return null;
		String value = request.getParameter(a.a("") + component.getCode());
		return value == null || value.length() == 0 ? null : value;
	}

	/**
	 * @return the SQL command, with a <code>?</code> mark for each parameter
	 */
	public String getSQL() {
		return sql;
	}

	/**
	 * @return the values of the parameters, in their order in the command
	 */
	public List<Object> getValues() {
		return values;
	}

	@Override
	public String toString() {
		return sql;
	}

}
