/* Small replacement for a data-set library's mask formatter that no registry serves: the members the report scriptlet calls, with own code. */
package com.borland.dx.text;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Locale;

import com.borland.dx.dataset.Variant;

/*
 * Formats a value with a mask, by the value's type:
 * numbers with a java.text.DecimalFormat pattern, dates and times with a java.text.SimpleDateFormat pattern,
 * text with an edit mask ("mask;...": what follows the first ';' is not part of the mask). In an edit mask
 * 0 9 # L l ? A a C c & each take the next character of the text, '\' makes the next character plain,
 * and any other character is written as it stands; placeholders left after the text ends are dropped.
 */
public class VariantFormatStr {

	private static final String PLACEHOLDERS = "09#Ll?AaCc&";

	private final String pattern;
	private final int variantType;
	private final Locale locale;

	public VariantFormatStr(String pattern, int variantType, Locale locale) {
		this.pattern = pattern;
		this.variantType = variantType;
		this.locale = locale;
	}

	/* The formatted text, or null when the variant holds no value. */
	public String format(Variant value) {
		Object object = value.getAsObject();
		if (object == null) {
			return null;
		}
		switch (variantType) {
		case Variant.INT:
		case Variant.DOUBLE:
		case Variant.BIGDECIMAL:
			return new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(locale)).format(object);
		case Variant.DATE:
		case Variant.TIME:
		case Variant.TIMESTAMP:
			return new SimpleDateFormat(pattern, locale).format(object);
		default:
			return applyEditMask(object.toString());
		}
	}

	private String applyEditMask(String text) {
		StringBuilder result = new StringBuilder();
		int next = 0;
		for (int i = 0; i < pattern.length(); i++) {
			char c = pattern.charAt(i);
			if (c == ';') {
				break;
			}
			if (c == '\\' && i + 1 < pattern.length()) {
				result.append(pattern.charAt(++i));
			} else if (PLACEHOLDERS.indexOf(c) >= 0) {
				if (next < text.length()) {
					result.append(text.charAt(next++));
				}
			} else {
				result.append(c);
			}
		}
		return result.toString();
	}
}
