/*
 * Builds WFRReport objects from a report code or from report source text. getInstance(system,
 * code, connection) first tries getReportFromRTM, which reads a relations file and a source file
 * under the configured directory for the system. Only when that returns null does it query the
 * database and turn the content column (Blob, Clob, byte array or any other object) into text.
 * Both paths pass the text to getInstance(system, source), which picks the subclass from the
 * text's leading marker or from a class name matched by a regular expression. Name and id are set
 * on the report after it is built.
 */
package wfr.com;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.lang.reflect.Constructor;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.ResultSet;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.a;

import wfr.database.DBConnection;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRException;
import wfr.util.Functions;
import wfr.util.Logger;
import wfr.util.Settings;
import wfr.util.WFRConfig;

public class WFRReportFactory {

	private static Logger logger = Logger.getLogger(WFRReportFactory.class);

	private WFRReportFactory() {
	}

	/**
	 * Retorna uma instancia de report conforme o que esta no RTM ou no banco
	 * 
	 * @param pSystem
	 * @param pCode
	 * @param pConn
	 * @return {@link WFRReport}
	 * @throws Exception
	 */
	public static final WFRReport getInstance(WFRSystem pSystem, String pCode, DBConnection pConn) throws Exception {

		StringBuffer report = null;

		WFRReport instance = null;

		// A report found on disk wins, and the database is not queried at all.
		if ((instance = getReportFromRTM(pSystem, pCode)) != null) {
			return instance;
		}
		ResultSet rs = null;

		// Numeric codes are bound as one long parameter; any other code is bound together with the
		// system's real code, so the two branches use different parameter lists.
		if (Functions.isNumeric(pCode)) {
			rs = pConn.getResultSetParameterized(a.a(""), Long.parseLong(pCode));
		} else {
			rs = pConn.getResultSetParameterized(a.a(""), pSystem.getRealCode(), pCode);
		}

		try {

			// Only the first row is read; no row at all means the code is unknown.
			if (!rs.next()) {
				throw new WFRException(ExceptionMessage.ERROR_REPORT_CODE_NOT_FOUND, pCode);
			}

			Object object = rs.getObject(a.a(""));

			if (object == null) {
				throw new WFRException(ExceptionMessage.ERROR_REPORT_EMPTY, pCode);
			}

			String stringObj = "";

			// Blob and Clob positions start at 1, so these reads take the whole content; byte
			// content is decoded with the configured charset, and anything else goes through
			// toString.
			if (object instanceof Blob) {
				Blob blob = (Blob) object;
				stringObj = new String(blob.getBytes(1, (int) blob.length()), Settings.CHARSET);
			} else if (object instanceof Clob) {
				Clob clob = (Clob) object;
				stringObj = new String(clob.getSubString(1, (int) clob.length()));
			} else if (object instanceof byte[]) {
				stringObj = new String((byte[]) object, Settings.CHARSET);
			} else {
				stringObj = object.toString();
			}

			// A null column and an empty text both end in the same empty-report error.
			if (stringObj.length() == 0) {
				throw new WFRException(ExceptionMessage.ERROR_REPORT_EMPTY, pCode);
			}

			report = new StringBuffer(stringObj);

			instance = getInstance(pSystem, report);

			instance.setName(rs.getString(a.a("")));

			instance.setId(rs.getString(a.a("")));

		} finally {

			// The result set is closed even when parsing or construction throws; the connection
			// belongs to the caller and stays open.
			DBConnection.close(rs);
		}

		return instance;
	}

	/**
	 * Chooses the report class from the start of the source: the three markers are tested in
	 * order, and the first one found at index 0 wins. Otherwise group 1 of the pattern must name a
	 * class with a public (WFRSystem, StringBuffer) constructor whose instance is a WFRReport. Any
	 * reflection or cast failure becomes an unavailable-report-type error with the cause attached;
	 * no match at all gives the same error without one.
	 */
	public static final WFRReport getInstance(WFRSystem pSystem, StringBuffer pReport) throws WFRException, Exception {

		WFRReport wfrReport = null;

		if (pReport.indexOf(a.a("")) == 0) {
			wfrReport = new WFRMakerReport(pSystem, pReport);
		} else if (pReport.indexOf(a.a("")) == 0) {
			wfrReport = new WFRReport(pSystem, pReport);
		} else if (pReport.indexOf(a.a("")) == 0) {
			wfrReport = new WFRJasperReport(pSystem, pReport);
		} else {

			Pattern p = Pattern.compile(a.a(""));

			Matcher m = p.matcher(pReport.toString());

			if (m.find()) {

				String implClass = m.group(1);

				try {
					Class<?> cls = Class.forName(implClass);
					Constructor<?> cons = cls.getConstructor(WFRSystem.class, StringBuffer.class);
					wfrReport = (WFRReport) WFRReport.class.cast(cons.newInstance(pSystem, pReport));
				} catch (Exception e) {
					throw new WFRException(e, ExceptionMessage.ERROR_UNAVAILABLE_REPORT_TYPE);
				}

			} else {

				throw new WFRException(ExceptionMessage.ERROR_UNAVAILABLE_REPORT_TYPE);
			}
		}

		return wfrReport;
	}

	/**
	 * Returns null, so the caller falls back to the database, when the system directory is
	 * missing, the code has no numeric id in the relations file, or a file is not found; other
	 * errors propagate.
	 */
	private static WFRReport getReportFromRTM(WFRSystem pSystem, String pReportCode) throws WFRException, Exception {

		try {

			char systemSeparator = File.separatorChar;

			String dir = WFRConfig.dir() + systemSeparator + a.a("") + systemSeparator + a.a("")
					+ pSystem.getCode().toLowerCase() + systemSeparator;

			logger.debug(a.a("") + dir + a.a("") + Functions.exists(dir));

			if (!Functions.exists(dir)) {
				return null;
			}

			String id = "";
			String name = "";

			StringBuffer buffer = Functions.getFileContent(dir + a.a(""));

			Map<String, String> relations = Functions.stringToMap(buffer.toString(), "\n", "");

			// A numeric code is itself the id and the map supplies its name; a non-numeric code is
			// the name and the map supplies its id.
			if (Functions.isNumeric(pReportCode)) {
				id = pReportCode;
				name = relations.get(pReportCode);
			} else {
				id = relations.get(pReportCode);
				name = pReportCode;
			}

			if (!Functions.isNumeric(id)) {
				return null;
			}

			StringBuffer reportSource = null;

			File file = new File(WFRConfig.reportsDir() + a.a("") + pSystem.getCode() + a.a("") + pReportCode
					+ a.a(""));

			// With a bridge the source is read from the reports directory, and the file is named
			// by the given code rather than by the id; each line gets the value of a system
			// property appended.
			if (Functions.reportHasBridge(pSystem, pReportCode)) {

				logger.debug(a.a("") + file.getAbsolutePath() + a.a(""));

				FileReader fileReader = null;

				BufferedReader buffReader = null;

				try {

					fileReader = new FileReader(file);

					buffReader = new BufferedReader(fileReader);

					reportSource = new StringBuffer();

					String line = null;

					while ((line = buffReader.readLine()) != null) {
						reportSource.append(line).append(System.getProperty(a.a("")));
					}

				} finally {

					// Both readers are closed in finally, so the file is released even if reading
					// fails.
					if (fileReader != null) {
						fileReader.close();
					}

					if (buffReader != null) {
						buffReader.close();
					}
				}

			} else {

				String systemFilePath = dir + id + a.a("");

				logger.debug(a.a("") + systemFilePath + a.a(""));
				reportSource = Functions.getFileContent(systemFilePath);

			}
			
			// Name and id from the relations file are applied only after the subclass has been
			// constructed.
			WFRReport rpt = WFRReportFactory.getInstance(pSystem, reportSource);
			rpt.setName(name);
			rpt.setId(id);
			
			return rpt;
			

		} catch (FileNotFoundException fnfe) {

			return null;
		}

	}

}
