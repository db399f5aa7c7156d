/*
 * Writes a form's query rows to the shared PrintWriter in four layouts: a plain table, delimited
 * text, a document keyed by field names, and a page with titles, column widths and a record total.
 * Each export runs the SQL and parameters held by the given CachedResultSet again instead of
 * reading its cursor, and closes its own result set in a finally block. Only entries whose
 * getGridShow is true produce output. Header and row loops apply the same filter, so cells line up
 * with headers. Cell text always comes from getCheckNull.
 */
package wfr.com;

import java.io.PrintWriter;
import java.io.Writer;
import java.sql.ResultSet;
import java.util.List;

import unnamed.a;

import wfr.database.CachedResultSet;
import wfr.database.DBConnection;
import wfr.exceptions.ExceptionMessage;
import wfr.sys.WFRData;
import wfr.util.Functions;
import wfr.util.Logger;
import wfr.util.Resources;
import wfr.util.Settings;

public class WFRExport {

	private DBConnection db;
	private static Logger _logger = Logger.getLogger(WFRExport.class);
	private PrintWriter out;

	public void exportSimpleHtml(WFRForm form, ResultSet rst, List<WFRMetaData> lista) throws Exception {
		ResultSet rs = null;
		try {
			// rst must be a CachedResultSet, or the cast throws before anything is printed; the
			// query runs again, so the position of rst's own cursor does not matter.
			rs = db.getResultSet(((CachedResultSet) rst).getSQL(), ((CachedResultSet) rst).getParams());
			out.println(a.a(""));
			for (int i = 0; i < lista.size(); i++) {
				WFRMetaData meta = (WFRMetaData) lista.get(i);
				if (meta.getGridShow()) {
					out.println(a.a("") + Functions.stringToHTMLString(Functions.translate(meta.getDescription(), form, form.getSystem().getApplicationResources())) + a.a(""));
				}
			}
			out.println(a.a(""));
			int count = 0;
			while (rs.next()) {
				count++;
				out.println(a.a(""));
				for (int i = 0; i < lista.size(); i++) {
					WFRMetaData meta = (WFRMetaData) lista.get(i);
					if (meta.getGridShow()) {
						// Even rows take the first prefix and odd rows the second, so row 1
						// differs from row 2 and rows alternate.
						if (count % 2 == 0)
							out.println(a.a(""));
						else
							out.println(a.a(""));
						out.println(Functions.stringToHTMLString(getCheckNull(meta, rs.getObject(meta.getField()))) + a.a(""));
					}
				}
			}
			out.println(a.a(""));
			out.println(a.a(""));
		} finally {
			DBConnection.close(rs);
		}
	}

	/**
	 * Never returns null: a null value, a null masked result or any exception (logged, not thrown)
	 * gives an empty string. Non-null values are formatted by the data type of the entry's data
	 * field.
	 */
	public String getCheckNull(WFRMetaData meta, Object val) {
		String data = "";
		try {
			if (val != null) {
				data = meta.getDataField().getDataType().getMaskedValue(val);
				if (data == null)
					data = "";
			}
		} catch (Exception e) {
			_logger.error(e);
		}
		return data;
	}

	/**
	 * Builds all the text in memory and prints it once at the end, so a failing query leaves the
	 * writer untouched. A separator comes before every visible column except the first.
	 */
	public void exportToText(WFRForm form, ResultSet rst, List<WFRMetaData> lista) throws Exception {
		StringBuilder sb = new StringBuilder();
		boolean first = true;
		for (int i = 0; i < lista.size(); i++) {
			WFRMetaData meta = (WFRMetaData) lista.get(i);
			if (meta.getGridShow()) {
				if (!first)
					sb.append(a.a(""));
				first = false;
				sb.append(a.a("")).append(Functions.translate(meta.getDescription(), form, form.getSystem().getApplicationResources())).append(a.a(""));
			}
		}
		ResultSet rs = null;
		try {
			rs = db.getResultSet(((CachedResultSet) rst).getSQL(), ((CachedResultSet) rst).getParams());
			while (rs.next()) {
				first = true;
				// The newline comes before each row, so the header is line one and nothing follows
				// the last row; with no rows only the header is written.
				sb.append("\n");
				for (int i = 0; i < lista.size(); i++) {
					WFRMetaData meta = (WFRMetaData) lista.get(i);
					if (meta.getGridShow()) {
						if (!first)
							sb.append(a.a(""));
						first = false;
						String aspa = "";
						// Non-numeric values are wrapped in the same fixed text on both sides;
						// numeric ones are written bare.
						if (!meta.isNumeric())
							aspa = a.a("");
						sb.append(aspa).append(getCheckNull(meta, rs.getObject(meta.getField()))).append(aspa);
					}
				}
			}
		} finally {
			DBConnection.close(rs);
		}
		out.print(sb.toString());
	}

	public void exportToXml(WFRForm form, ResultSet rst, List<WFRMetaData> lista) throws Exception {
		ResultSet rs = null;
		try {
			rs = db.getResultSet(((CachedResultSet) rst).getSQL(), ((CachedResultSet) rst).getParams());
			// The opening line embeds Settings.CHARSET; each visible column then writes its field
			// name before and after the escaped value.
			out.println(a.a("") + Settings.CHARSET + a.a(""));
			out.println(a.a(""));
			while (rs.next()) {
				out.println(a.a(""));
				for (int i = 0; i < lista.size(); i++) {
					WFRMetaData meta = (WFRMetaData) lista.get(i);
					if (meta.getGridShow()) {
						out.println(a.a("") + meta.getField() + a.a("") + Functions.stringToXMLString(getCheckNull(meta, rs.getObject(meta.getField()))) + a.a("") + meta.getField() + a.a(""));
					}
				}
				out.println(a.a(""));
			}
			out.println(a.a(""));

		} finally {
			DBConnection.close(rs);
		}
	}

	public WFRExport(DBConnection db, Writer w) {
		out = new PrintWriter(w);
		this.db = db;
	}

	/**
	 * Unlike exportToText, titles and headers are printed before the query runs, so a failing
	 * query leaves partial output in the writer.
	 */
	public void exportToHtml(WFRForm form, ResultSet rst, List<WFRMetaData> lista, WFRData data) throws Exception {
		Resources messageResource = form.getSystem().getResources();

		// Sums the grid widths of the visible columns and counts them; the count is printed
		// several times, and the sum scales each header width.
		int width = 0;
		int numberOfColumns = 0;
		for (int i = 0; i < lista.size(); i++) {
			WFRMetaData meta = (WFRMetaData) lista.get(i);
			if (meta.getGridShow()) {
				width += meta.getGridWidth();
				numberOfColumns++;
			}
		}

		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a("") + form.getDescription() + a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		String identificationString = form.getSystem().getEntityName(data);
		if (identificationString != null) {
			identificationString = Functions.translate(identificationString, form, form.getSystem().getApplicationResources());
		}
		if (identificationString == null) {
			identificationString = "";
		}
		out.println(a.a(""));
		out.println(a.a("") + identificationString + a.a(""));
		out.println(a.a("") + form.getSystem().getDescription());
		out.println(a.a("") + messageResource.getString(ExceptionMessage.LABEL_LISTING) + a.a(""));
		out.println(a.a("") + form.getDescription() + a.a(""));
		out.println(a.a(""));
		out.println(a.a("") + numberOfColumns + a.a(""));
		out.println(a.a(""));
		for (int i = 0; i < lista.size(); i++) {
			WFRMetaData meta = (WFRMetaData) lista.get(i);
			if (meta.getGridShow()) {
				double t = meta.getGridWidth();
				// This is the percent of the total width, truncated: widths 100, 50, 50 give 50,
				// 25, 25, and widths 1, 1, 1 give 33 each, summing to 99. Because t is a double, a
				// zero total yields NaN, which the int cast turns into 0 instead of throwing.
				double javaScriptPercentage = (t / width) * 100.0;
				out.println(a.a("") +

				(int) javaScriptPercentage + a.a(""));
				out.println(Functions.stringToHTMLString(Functions.translate(meta.getDescription(), form, form.getSystem().getApplicationResources())) + a.a(""));
			}
		}

		out.println(a.a(""));
		out.println(a.a("") + numberOfColumns + a.a(""));
		int count = 0;
		ResultSet rs = null;
		try {
			rs = db.getResultSet(((CachedResultSet) rst).getSQL(), ((CachedResultSet) rst).getParams());
			while (rs.next()) {
				count++;
				out.println(a.a(""));
				for (int i = 0; i < lista.size(); i++) {
					WFRMetaData meta = (WFRMetaData) lista.get(i);
					if (meta.getGridShow()) {
						out.println(a.a("") + Functions.stringToHTMLString(getCheckNull(meta, rs.getObject(meta.getField()))) + a.a(""));
					}
				}
			}
			out.println(a.a(""));
			out.println(a.a("") + numberOfColumns + a.a(""));
			out.println(a.a("") + numberOfColumns + a.a("") + messageResource.getString(ExceptionMessage.INFO_TOTAL_RECORDS) + a.a("") + count + a.a(""));
			out.println(a.a(""));
			out.println(a.a(""));
			out.println(a.a(""));
		} finally {
			DBConnection.close(rs);
		}
	}
}
