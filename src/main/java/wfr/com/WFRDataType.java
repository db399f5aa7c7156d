package wfr.com;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

import wfr.util.Resources;

/**
 * Tipo de dados de um campo: o tipo SQL da coluna e as máscaras do tipo de dados do sistema
 * (máscara de formatação, ou de apresentação, e máscara de edição, usada no cliente).
 * Converte valores entre o que o banco guarda e o que a tela mostra.
 */
public class WFRDataType implements Serializable, Cloneable {
	private static final long serialVersionUID = 1L;

	/** Máscara de apresentação que é uma expressão regular: o texto entre barras. */
	public static final Pattern REGULAR_EXPRESSION_PATTERN = Pattern.compile("^/(.+)/$", Pattern.DOTALL);

	/** Formato do JDBC para datas, horas e data/hora. */
	private static final String SQL_DATE = "yyyy-MM-dd";
	private static final String SQL_TIME = "HH:mm:ss";
	private static final String SQL_TIMESTAMP = "yyyy-MM-dd HH:mm:ss";

	private int code;
	private String description = "";
	private String presentationMask = "";
	private String webMask = "";
	private String type = "";
	private String formatMask = "";
	private int sqlType = Types.VARCHAR;

	/**
	 * Tipo de dados do sistema (tabela de tipos de dados).
	 */
	public WFRDataType(int code, String description, String presentationMask, String webMask, WFRSystem sys) {
		this.code = code;
		this.description = (description == null) ? "" : description.trim();
		this.presentationMask = (presentationMask == null) ? "" : presentationMask;
		this.webMask = (webMask == null) ? "" : webMask;
		this.type = this.description;
		this.formatMask = this.presentationMask;
	}

	/**
	 * Tipo de dados de uma coluna sem tipo definido no sistema.
	 */
	public WFRDataType(int sqlType, WFRSystem sys) {
		this.sqlType = sqlType;
	}

	/**
	 * Cópia do tipo de dados do sistema com esse nome, ou um tipo sem máscaras.
	 */
	public static WFRDataType getDataType(String name, WFRSystem sys) {
		WFRDataType dt = null;

		if ((sys != null) && (sys.getAllDataTypesByName() != null)) {
			dt = sys.getAllDataTypesByName().get(name);
		}

		return (dt == null) ? new WFRDataType(Types.VARCHAR, sys) : dt.cloneObj();
	}

	public WFRDataType cloneObj() {
		try {
			return (WFRDataType) clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Toma o tipo SQL da coluna index do ResultSet.
	 */
	public void setSQLType(int index, ResultSet rs, WFRSystem sys) throws SQLException {
		sqlType = rs.getMetaData().getColumnType(index);
	}

	public int getSQLType() {
		return sqlType;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTypeName() {
		if (isTimestamp()) {
			return "timestamp";
		} else if (isDate()) {
			return "date";
		} else if (isTime()) {
			return "time";
		} else if (isNumeric()) {
			return "number";
		} else if (isBoolean()) {
			return "boolean";
		}

		return "string";
	}

	public String getPresentationMask() {
		return presentationMask;
	}

	public void setFormatMask(String mask) {
		this.formatMask = (mask == null) ? "" : mask;
	}

	public String getWebMask() {
		return webMask;
	}

	/** 1 para máscara numérica, 0 para as demais. */
	public int getMaskType() {
		return isNumeric() ? 1 : 0;
	}

	public boolean isDateMask() {
		return isDatePattern(webMask);
	}

	public String getRegularExpression() {
		java.util.regex.Matcher m = REGULAR_EXPRESSION_PATTERN.matcher(presentationMask);

		return m.find() ? m.group(1) : "";
	}

	public boolean isDate() {
		return (sqlType == Types.DATE) || isTimestamp();
	}

	public boolean isTimestamp() {
		return (sqlType == Types.TIMESTAMP) || (sqlType == Types.TIMESTAMP_WITH_TIMEZONE);
	}

	public boolean isTime() {
		return (sqlType == Types.TIME) || (sqlType == Types.TIME_WITH_TIMEZONE)
				|| (!isDate() && isTimePattern(formatMask));
	}

	public boolean isDouble() {
		return (sqlType == Types.DOUBLE) || (sqlType == Types.FLOAT) || (sqlType == Types.REAL)
				|| (sqlType == Types.DECIMAL) || (sqlType == Types.NUMERIC);
	}

	public boolean isInteger() {
		return (sqlType == Types.INTEGER) || (sqlType == Types.SMALLINT) || (sqlType == Types.TINYINT)
				|| (sqlType == Types.BIGINT);
	}

	public boolean isNumeric() {
		return isDouble() || isInteger();
	}

	public boolean isBoolean() {
		return (sqlType == Types.BOOLEAN) || (sqlType == Types.BIT);
	}

	/** A máscara de uma data mostra também a hora. */
	public boolean isFullTimestampFormat() {
		return isTimePattern(formatMask) && isDatePattern(formatMask.replaceAll("[Hhms:]", ""));
	}

	/** Padrão de data para a tela: a máscara de data do tipo, ou a do idioma. */
	public String getDatePattern() {
		if (isDatePattern(formatMask)) {
			return formatMask;
		}

		return Resources.getThreadResources().getDatePattern();
	}

	/** Padrão com que um valor do tipo é mostrado; null para os que não são data nem hora. */
	public String getDateTimePattern() {
		if (formatMask.length() > 0 && (isDatePattern(formatMask) || isTimePattern(formatMask))) {
			return formatMask;
		} else if (isTimestamp()) {
			return Resources.getThreadResources().getDateTimePattern();
		} else if (isDate()) {
			return Resources.getThreadResources().getDatePattern();
		} else if (isTime()) {
			return Resources.getThreadResources().getTimePattern();
		}

		return null;
	}

	/**
	 * Valor como o banco o devolve em texto, formatado para a tela.
	 */
	public String getMaskedValue(String value) {
		if ((value == null) || (value.length() == 0)) {
			return "";
		}

		try {
			if (isDate() || (isTime() && (sqlType == Types.TIME || sqlType == Types.TIME_WITH_TIMEZONE))) {
				return getMaskedValue(parseSQLDate(value));
			} else if (isNumeric()) {
				return getMaskedValue(new BigDecimal(value.trim()));
			}
		} catch (Exception e) {
			// valor fora do formato do banco: mostrado como está
		}

		return value;
	}

	/**
	 * Valor formatado para a tela.
	 */
	public String getMaskedValue(Object value) {
		if (value == null) {
			return "";
		} else if (value instanceof Date) {
			return new SimpleDateFormat(getDateTimePattern() == null ? SQL_TIMESTAMP : getDateTimePattern())
					.format((Date) value);
		} else if (value instanceof Number) {
			return numberFormat().format(value);
		}

		return getMaskedValue(value.toString());
	}

	/**
	 * Valor padrão escrito no dicionário, como objeto do tipo.
	 */
	public Object getMaskedObject(String value) {
		if ((value == null) || (value.length() == 0)) {
			return value;
		} else if (isInteger()) {
			return Long.valueOf(value.trim());
		} else if (isBoolean()) {
			return Boolean.valueOf(value.trim());
		}

		return value;
	}

	public Object getUpdateObjectValue(String value) throws ParseException {
		return getUpdateObjectValue(value, true);
	}

	/**
	 * Valor digitado na tela (com máscara, se masked) como objeto a gravar.
	 */
	public Object getUpdateObjectValue(String value, boolean masked) throws ParseException {
		if ((value == null) || (value.trim().length() == 0)) {
			return null;
		}

		value = value.trim();

		if (isTimestamp()) {
			return new java.sql.Timestamp(parseDate(value, masked).getTime());
		} else if (isDate()) {
			return new java.sql.Date(parseDate(value, masked).getTime());
		} else if (sqlType == Types.TIME || sqlType == Types.TIME_WITH_TIMEZONE) {
			return new java.sql.Time(parseDate(value, masked).getTime());
		} else if (isInteger()) {
			return Long.valueOf(parseNumber(value, masked).longValue());
		} else if (isDouble()) {
			return parseNumber(value, masked);
		} else if (isBoolean()) {
			return Boolean.valueOf(value);
		}

		return value;
	}

	/**
	 * Valor digitado na tela como texto no formato do banco; entre aspas simples se quoted.
	 */
	public String getUpdateValue(String value, boolean masked, boolean quoted) throws ParseException {
		Object obj = getUpdateObjectValue(value, masked);

		if (obj == null) {
			return "";
		}

		String result;

		if (obj instanceof java.sql.Timestamp) {
			result = new SimpleDateFormat(SQL_TIMESTAMP).format((Date) obj);
		} else if (obj instanceof java.sql.Date) {
			result = new SimpleDateFormat(SQL_DATE).format((Date) obj);
		} else if (obj instanceof java.sql.Time) {
			result = new SimpleDateFormat(SQL_TIME).format((Date) obj);
		} else if (obj instanceof BigDecimal) {
			result = ((BigDecimal) obj).toPlainString();
		} else {
			result = obj.toString();
		}

		return quoted ? "'" + result.replace("'", "''") + "'" : result;
	}

	public void updateObjectResultSet(String field, Object value, ResultSet rs) throws SQLException {
		if (value == null) {
			rs.updateNull(field);
		} else {
			rs.updateObject(field, value);
		}
	}

	/** Máscara de texto em estilo EditMask ("!99999-999;1;_") sem os modificadores. */
	public static String convertStringMask(String mask) {
		if (mask == null) {
			return "";
		}

		String result = mask;
		int sep = result.indexOf(';');

		if (sep >= 0) {
			result = result.substring(0, sep);
		}

		return result.replace("!", "");
	}

	/** Máscara numérica: a parte positiva do padrão. */
	public static String convertNumberMask(String mask) {
		if (mask == null) {
			return "";
		}

		int sep = mask.indexOf(';');

		return (sep >= 0) ? mask.substring(0, sep).trim() : mask.trim();
	}

	/** Máscara de data para o cliente, em minúsculas. */
	public static String convertDateMask(String mask) {
		return (mask == null) ? "" : mask.trim().toLowerCase();
	}

	private DecimalFormat numberFormat() {
		String pattern = convertNumberMask(formatMask);
		DecimalFormat df = new DecimalFormat();

		df.setDecimalFormatSymbols(Resources.getThreadResources().getDecimalSymbols());

		if (pattern.length() > 0 && pattern.matches("[#0.,%\\-+ ]+")) {
			df.applyPattern(pattern);
		} else if (isInteger()) {
			df.setGroupingUsed(false);
			df.setMaximumFractionDigits(0);
		} else {
			df.setGroupingUsed(false);
			df.setMaximumFractionDigits(340);
		}

		return df;
	}

	private BigDecimal parseNumber(String value, boolean masked) throws ParseException {
		if (!masked) {
			return new BigDecimal(value);
		}

		DecimalFormat df = numberFormat();
		df.setParseBigDecimal(true);
		java.text.ParsePosition pos = new java.text.ParsePosition(0);
		Number n = df.parse(value, pos);

		if ((n == null) || (pos.getIndex() != value.length())) {
			throw new ParseException(value, pos.getErrorIndex() < 0 ? pos.getIndex() : pos.getErrorIndex());
		}

		return (BigDecimal) n;
	}

	private Date parseDate(String value, boolean masked) throws ParseException {
		if (masked && (getDateTimePattern() != null)) {
			SimpleDateFormat sdf = new SimpleDateFormat(getDateTimePattern());
			sdf.setLenient(false);

			try {
				return sdf.parse(value);
			} catch (ParseException e) {
				// pode vir no formato do banco
			}
		}

		return parseSQLDate(value);
	}

	private static Date parseSQLDate(String value) throws ParseException {
		value = value.trim();

		if (value.indexOf('.') > 0 && value.indexOf(':') > 0) {
			value = value.substring(0, value.indexOf('.'));
		}

		String pattern = (value.indexOf(':') < 0) ? SQL_DATE
				: (value.indexOf('-') < 0) ? SQL_TIME : SQL_TIMESTAMP;
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		sdf.setLenient(false);

		return sdf.parse(value);
	}

	private static boolean isDatePattern(String mask) {
		return (mask != null) && mask.matches("[dMy/\\-. ]+") && (mask.indexOf('d') >= 0 || mask.indexOf('y') >= 0);
	}

	private static boolean isTimePattern(String mask) {
		return (mask != null) && mask.matches(".*[Hh]{1,2}:mm.*");
	}
}
