/*
 * Collects the shared static helpers that the runtime calls from many places: SQL type checks and
 * JDBC parameter binding, file and folder copying, hashing, Base64 and GZIP, XML parsing, URL
 * fetching, error rendering for servlet and JSP output, string escaping, cookies, date and number
 * parsing, and in-process compilation of generated sources. The only state is a set of static
 * fields (platform code, OS word, several folders, drive, temp counter). Each accessor fills its
 * field on first use and reuses it afterwards, and the two setters can replace a cached folder at
 * any time. The static initializer builds the content-type table and installs a default HTTPS
 * socket factory before any method runs. Error output runs from formatFinalException and
 * showException through handleUserErrorMessage and getInteractionErrorMessage, then getStackTrace
 * and the escaping helpers.
 */
package wfr.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.oreilly.servlet.Base64Decoder;
import com.oreilly.servlet.Base64Encoder;
import com.sun.tools.javac.Main;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.CodeSource;
import java.security.MessageDigest;
import java.security.ProtectionDomain;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.DecimalFormatSymbols;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspWriter;

import net.tanesha.recaptcha.ReCaptchaImpl;
import net.tanesha.recaptcha.ReCaptchaResponse;

import org.apache.xerces.parsers.DOMParser;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.jdom.xpath.XPath;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.xml.sax.InputSource;

import unnamed.a;

import wfr.com.WFRComponent;
import wfr.com.WFRForm;
import wfr.com.WFRSystem;
import wfr.database.DBConnection;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRCompileException;
import wfr.exceptions.WFRException;
import wfr.exceptions.WFRReportException;
import wfr.exceptions.WFRUserNotLogged;
import wfr.exceptions.WebrunException;
import wfr.rules.Variant;
import wfr.rules.WFRRuleType;
import wfr.sys.Criteria;
import wfr.sys.Data;
import wfr.sys.HTMLInterface.ComponentProperty;
import wfr.sys.HTMLInterface.HTMLAdminInterface;
import wfr.sys.HTMLInterface.HTMLElementFactory;
import wfr.sys.HTMLInterface.HTMLError;
import wfr.sys.HTMLInterface.HTMLInterface;
import wfr.sys.InnerPrintWriter;

public class Functions
{
	/**
	 * Cookie name shared by getWebrunSelectedSystemCookie and setWebrunSelectedSystemCookie, so
	 * reads and writes always address the same cookie.
	 */
	private static final String	WEBRUN_SELECTED_SYSTEM_COOKIE	= "";
	/**
	 * Lazily filled results of systemFolder, userFolder and sharedFolder; null means the accessor
	 * has not run yet.
	 */
	private static String		SYSTEM_FOLDER					= null;
	private static String		USER_FOLDER						= null;
	private static String		SHARED_FOLDER					= null;

	/**
	 * TEMP_FOLDER, SO, PLATFORM (-1 until platform() runs), SOURCE_FOLDER, CLASS_FOLDER and DRIVE
	 * are filled on first use by their accessors. Only setSourceFolder and setClassFolder ever
	 * overwrite one of them afterwards.
	 */
	private static String		TEMP_FOLDER						= null;
	private static String		SO								= null;
	private static int			PLATFORM						= -1;
	private static String		SOURCE_FOLDER					= null;
	private static String		CLASS_FOLDER					= null;
	private static String		DRIVE							= null;
	/**
	 * Running number for generateTempFile names; -1 tells the first call to seed it with a random
	 * value in 0..65535.
	 */
	private static int			tmpCounter						= -1;
	/**
	 * The two codes platform() can return and isJavaPlatform and isDotNetPlatform compare against.
	 */
	public static final int		JAVA							= 1;
	public static final int		DOTNET							= 2;
	/**
	 * Markers around each pair in a composite value: createCompositeValue writes start + key +
	 * middle + value + final for every pair, and replaceCompositeValue and extractCompositeValue
	 * search for the same markers, so changing one breaks the readers.
	 */
	public static final String	startCompositeValue				= "";
	public static final String	middleCompositeValue			= "";
	public static final String	finalCompositeValue				= "";
	public static final String	regexStartCompositeValue		= "";
	public static final String	regexFinalCompositeValue		= "";
	private static Logger		logger							= Logger.getLogger(Functions.class);
	/**
	 * Maps a file extension to the content type sent by forwardResource; filled once in the static
	 * block and only read afterwards.
	 */
	private static HashMap<String, String> contentType;
	/**
	 * Runs once at class load. It fills the content-type table, where the first entry has the
	 * configured charset appended, and then calls acceptSSL, so every later HTTPS connection in
	 * the JVM uses the factory installed there.
	 */
	static
	{
		contentType = new HashMap<String, String>();
		contentType.put(a.a(""), a.a("") + Settings.CHARSET);
		contentType.put(a.a(""), a.a(""));
		contentType.put(a.a(""), a.a(""));
		contentType.put(a.a(""), a.a(""));
		contentType.put(a.a(""), a.a(""));
		contentType.put(a.a(""), "");
		contentType.put(a.a(""), "");
		contentType.put(a.a(""), a.a(""));
		contentType.put(a.a(""), a.a(""));
		contentType.put(a.a(""), a.a(""));
		acceptSSL();
	}
	public static void setSourceFolder(String sourceFolder)
	{
		SOURCE_FOLDER = sourceFolder;
	}
	public static void setClassFolder(String classFolder)
	{
		CLASS_FOLDER = classFolder;
	}
	/**
	 * Computes the folder once from this class's own location without path fixing, unless
	 * setClassFolder supplied it first; later calls return the cached string.
	 */
	public static String classFolder()
	{
		if (CLASS_FOLDER == null)
		{
			CLASS_FOLDER = Functions.classFolder(Functions.class, false);
		}
		return CLASS_FOLDER;
	}
	public static String classFolder(Class<?> referenciaClasse)
	{
		return classFolder(referenciaClasse, true);
	}
	/**
	 * Delegates to WebrunClassLoader and turns any exception into a logged error and a null
	 * result, so failures reach callers as null rather than as an exception.
	 */
	public static String classFolder(Class<?> referenciaClasse, boolean fixPath)
	{
		try
		{
			return WebrunClassLoader.classFolder(referenciaClasse, fixPath);
		}
		catch (Exception e)
		{
			logger.error(e);
			return null;
		}
	}
	/**
	 * Decides the platform once by comparing a system property with a fixed value: DOTNET on a
	 * match, JAVA otherwise. The answer is cached in PLATFORM for every later call.
	 */
	public static int platform()
	{
		if (Functions.PLATFORM == -1)
		{
			if (System.getProperty(a.a("")).equals(a.a("")))
			{
				Functions.PLATFORM = DOTNET;
			}
			else
			{
				Functions.PLATFORM = JAVA;
			}
		}

		return Functions.PLATFORM;
	}
	public static String platformName()
	{
		if (Functions.platform() == Functions.JAVA)
		{
			return a.a("");
		}
		return a.a("");
	}
	/**
	 * True only for NUMERIC or DECIMAL with both a positive size and positive decimal digits, e.g.
	 * NUMERIC(10,2); NUMERIC(10,0) fails the digit test.
	 */
	public static boolean isSQLNumeric(int sqlType, int columnSize, int decimalDigits)
	{
		if (((sqlType == Types.NUMERIC) || (sqlType == Types.DECIMAL)) && ((columnSize > 0) && (decimalDigits > 0)))
		{
			return true;
		}
		return false;
	}
	/**
	 * The four integer types always qualify, while DECIMAL or NUMERIC qualify only with columnSize
	 * 0 and non-zero decimalDigits, so NUMERIC(10,2) is not an integer here.
	 */
	public static boolean isSQLInteger(int sqlType, int columnSize, int decimalDigits)
	{
		if (((sqlType == Types.TINYINT) || (sqlType == Types.BIGINT) || (sqlType == Types.SMALLINT) || (sqlType == Types.INTEGER) || (((sqlType == Types.DECIMAL) || (sqlType == Types.NUMERIC)) && (columnSize == 0) && (decimalDigits != 0))))
		{
			return true;
		}
		return false;
	}
	/**
	 * FLOAT, DOUBLE, REAL and the raw codes 100 and 101 always count. NUMERIC with size and digits
	 * both 0 counts, and so does any NUMERIC or DECIMAL with non-zero size. NUMERIC(10,2) is
	 * therefore both numeric and double, and the order in which callers test decides which one
	 * wins.
	 */
	public static boolean isSQLDouble(int sqlType, int columnSize, int decimalDigits)
	{
		if (((sqlType == Types.FLOAT) || (sqlType == Types.DOUBLE) || (sqlType == Types.REAL) || (sqlType == 101) || (sqlType == 100) || ((sqlType == Types.NUMERIC) && ((columnSize == 0) && (decimalDigits == 0))) || ((((sqlType == Types.NUMERIC) || (sqlType == Types.DECIMAL)) && (columnSize != 0)))))
		{
			return true;
		}
		return false;
	}
	public static boolean isSQLChar(int sqlType)
	{
		if (sqlType == Types.CHAR)
		{
			return true;
		}
		return false;
	}
	public static boolean isSQLTimestamp(int sqlType)
	{
		if (sqlType == Types.TIMESTAMP)
		{
			return true;
		}
		return false;
	}
	/**
	 * TIMESTAMP counts as a date as well, so a timestamp column passes both isSQLDate and
	 * isSQLTimestamp.
	 */
	public static boolean isSQLDate(int sqlType)
	{
		if ((sqlType == Types.DATE) || (sqlType == Types.TIMESTAMP))
		{
			return true;
		}
		return false;
	}
	public static boolean isSQLTime(int sqlType)
	{
		if (sqlType == Types.TIME)
		{
			return true;
		}
		return false;
	}
	public static boolean isSQLBoolean(int sqlType)
	{
		if ((sqlType == Types.BIT) || (sqlType == Types.BOOLEAN))
		{
			return true;
		}
		return false;
	}
	public static boolean isDotNetPlatform()
	{
		return Functions.platform() == Functions.DOTNET;
	}
	/**
	 * Builds a classpath string from every file in a library folder beside the class folder whose
	 * path ends with either of two fixed suffixes, followed by the code locations of the four
	 * servlet API types. Each entry ends with the platform path separator, so compileFile can
	 * append further entries directly.
	 */
	public static String getJarsPath() throws Exception
	{

		String classFolder = Functions.classFolder();
		// Cuts the class folder at the last occurrence of a fixed marker to reach its parent;
		// without the marker, lastIndexOf returns -1 and substring throws
		// StringIndexOutOfBoundsException.
		int pos = classFolder.lastIndexOf(a.a(""));
		String flexWarPath = classFolder.substring(0, pos);
		StringBuilder sb = new StringBuilder();

		File flexLib = new File(flexWarPath + a.a(""));
		if (flexLib.exists() && flexLib.isDirectory())
		{
			for (File file : flexLib.listFiles())
			{
				String filePath = file.getCanonicalPath();
				if (filePath.endsWith(a.a("")) || filePath.endsWith(a.a("")))
				{
					sb.append(filePath).append(File.pathSeparatorChar);
				}
			}
		}

		// Each call appends that type's code source and loader URLs, so the same location can
		// appear several times when the four types come from one archive.
		sb.append(Functions.getClassPathFromClass(ServletRequest.class));
		sb.append(Functions.getClassPathFromClass(ServletResponse.class));
		sb.append(Functions.getClassPathFromClass(HttpServletRequest.class));
		sb.append(Functions.getClassPathFromClass(HttpServletResponse.class));

		return sb.toString();
	}
	public static String getWebrunSelectedSystemCookie(HttpServletRequest request)
	{
		return Functions.getCookie(request, Functions.WEBRUN_SELECTED_SYSTEM_COOKIE);
	}
	/**
	 * Pattern.LITERAL makes every character of the search text match itself, with no regex
	 * meaning; the find check only avoids the replaceAll call when nothing matches.
	 */
	public static String fixPath(String folder)
	{
		Matcher m = Pattern.compile(a.a(""), Pattern.LITERAL).matcher(folder);
		if (m.find())
		{
			folder = m.replaceAll(a.a(""));
		}
		return folder;
	}
	public static void formatFinalException(Throwable e, PrintWriter out, HttpServletResponse response, Resources rb)
	{
		formatFinalException(e, out, response, rb, null, null);
	}
	/**
	 * Writes an error for the final response in one of two shapes chosen by the response content
	 * type: an HTML page with the escaped message and stack trace, or the script built by
	 * getInteractionErrorMessage. WebrunException uses getShowMessage. Any other throwable uses
	 * its own message, then its cause's, then the generic text, and a non-blank message passes
	 * through handleUserErrorMessage. Opening and closing lines are written only when out is not
	 * an InnerPrintWriter.
	 */
	public static void formatFinalException(Throwable e, PrintWriter out, HttpServletResponse response, Resources rb, WFRForm form, ApplicationResources ab)
	{
		if (e instanceof WebrunException)
		{
			if (!(out instanceof InnerPrintWriter))
			{
				out.println(a.a(""));
				out.println("");
				out.println(a.a(""));
			}

			// Precondition: the response content type must already be set, because a null value
			// here throws before anything is printed.
			if (response.getContentType().startsWith(a.a("")))
			{
				String errorMsg = ((WebrunException) e).getShowMessage(rb);
				if ((errorMsg == null) || (errorMsg.trim().length() == 0))
				{
					errorMsg = rb.getString(ExceptionMessage.ERROR_ERROR_NOT_SPECIFIED);
				}
				out.print(a.a("") + Settings.CHARSET + a.a(""));
				out.print(a.a(""));
				out.print(a.a("") + Functions.stringToHTMLString(errorMsg) + a.a("") + Functions.stringToHTMLString(Functions.getStackTrace(e, rb)) + a.a(""));
				out.print(a.a(""));
			}
			else
			{
				out.println(Functions.getInteractionErrorMessage((WebrunException) e, rb));
			}

			if (!(out instanceof InnerPrintWriter))
			{
				out.println(a.a(""));
				out.println("");
			}
		}
		else if (out != null)
		{
			// Only one level of cause is consulted for a message; deeper causes appear only in the
			// stack trace.
			String errorMsg = e.getMessage();
			if ((errorMsg == null) || (errorMsg.trim().length() == 0))
			{
				if (e.getCause() != null)
				{
					errorMsg = e.getCause().getMessage();
				}
			}
			if ((errorMsg != null) && (errorMsg.trim().length() > 0))
			{
				errorMsg = handleUserErrorMessage(errorMsg, form, ab);
			}
			else
			{
				errorMsg = rb.getString(ExceptionMessage.ERROR_ERROR_NOT_SPECIFIED);
			}
			if (response.getContentType().startsWith(a.a("")))
			{
				out.print(a.a("") + Settings.CHARSET + a.a(""));
				out.print(a.a(""));
				out.print(a.a("") + Functions.stringToHTMLString(errorMsg) + a.a("") + Functions.stringToHTMLString(Functions.getStackTrace(e, rb)) + a.a(""));
				out.print(a.a(""));
			}
			else
			{
				if (!(out instanceof InnerPrintWriter))
				{
					out.println(a.a("") + JS.getPath(a.a("")) + a.a(""));
					out.println("");
					out.println(a.a(""));
				}

				out.println(Functions.getInteractionErrorMessage(errorMsg, e, rb));
				// Report exceptions get one extra fixed line after the script message.
				if (e instanceof WFRReportException)
				{
					out.println(a.a(""));
				}

				if (!(out instanceof InnerPrintWriter))
				{
					out.println(a.a(""));
					out.println("");
				}
			}
		}
	}
	/**
	 * Reads the OS-name property once and keeps only its first word, e.g. 'Alpha Beta' becomes
	 * 'Alpha'. isWindows, isLinux and drive all compare against this cached word.
	 */
	public static String so()
	{
		if (Functions.SO == null)
		{
			Functions.SO = System.getProperty(a.a(""));
			if (Functions.SO.indexOf(' ') > -1)
			{
				Functions.SO = Functions.SO.substring(0, Functions.SO.indexOf(' '));
			}
		}
		return Functions.SO;
	}
	/**
	 * Turns both slash styles into the local separator, e.g. with separator '/' the input 'a\b/c'
	 * becomes 'a/b/c'.
	 */
	public static String adjustPath(String pathName)
	{
		return pathName.replace('\\', File.separatorChar).replace('/', File.separatorChar);
	}
	/**
	 * XORs the array in place with a fixed key repeated cyclically (byte i with key byte i mod key
	 * length) and returns the same array. The key comes from the platform charset, and since XOR
	 * undoes itself, a second call restores the input.
	 */
	public static byte[] fileDescrypt(byte[] bytes) throws Exception
	{
		byte[] chave = a.a("").getBytes();
		int j = -1;
		for (int i = 0; i < bytes.length; i++)
		{
			j++;
			if (j >= chave.length)
			{
				j = 0;
			}
			bytes[i] ^= chave[j];
		}

		return bytes;
	}
	/**
	 * Finds the first start + name + middle marker, then the next final marker after it, and
	 * splices propertyValue between them while keeping both markers. Precondition: tagStr must
	 * contain the marker for propertyName, because indexOf gives -1 otherwise and the splice
	 * position becomes meaningless.
	 */
	public static String replaceCompositeValue(String tagStr, String propertyName, String propertyValue)
	{
		String compositeValueStart = Functions.startCompositeValue + propertyName + Functions.middleCompositeValue;
		int compositeValueStartPos = tagStr.indexOf(compositeValueStart) + compositeValueStart.length();
		int compositeValueFinalPos = tagStr.substring(compositeValueStartPos).indexOf(Functions.finalCompositeValue);

		String begin = tagStr.substring(0, compositeValueStartPos);
		String end = tagStr.substring(compositeValueStartPos + compositeValueFinalPos);
		return begin + propertyValue + end;
	}
	/**
	 * exec2, execCommandAsList and exec only forward to WebrunShell; waiting, output capture and
	 * errors are handled there.
	 */
	public static String exec2(String command) throws Exception
	{
		return WebrunShell.exec2(command);
	}
	public static String execCommandAsList(String path) throws Exception
	{
		return WebrunShell.execCommandAsList(path);
	}
	public static void exec(String command)
	{
		WebrunShell.exec(command);
	}
	/**
	 * Sets JVM-wide proxy system properties, which affect every later URL connection in the
	 * process. A blank host or null port leaves everything unchanged. User and password are set
	 * only when given, and a later call never clears values from an earlier one.
	 */
	public static void setProxyServer(String ProxyHost, String ProxyPort, String ProxyUser, String ProxyPassword)
	{

		if ((ProxyHost == null) || (ProxyHost.trim().length() <= 0) || (ProxyPort == null))
		{
			return;
		}

		System.setProperty(a.a(""), "");
		System.setProperty(a.a(""), ProxyHost);
		System.setProperty(a.a(""), ProxyPort);
		System.setProperty(a.a(""), a.a(""));

		if (ProxyUser != null)
		{
			System.setProperty(a.a(""), ProxyUser);
		}

		if (ProxyPassword != null)
		{
			System.setProperty(a.a(""), ProxyPassword);
		}

	}
	public static Map<String, String> stringToMap(String str, String itemSep, String ValSep)
	{
		return Functions.stringToMap(str, itemSep, ValSep, false);
	}
	/**
	 * Every match of expReg becomes itemSep before splitting, so several alternative separators
	 * act as one; a null str skips the replace and yields an empty map.
	 */
	public static Map<String, String> stringToMap(String str, String itemSep, String ValSep, String expReg)
	{
		if (str != null)
		{
			return Functions.stringToMap(str.replaceAll(expReg, itemSep), itemSep, ValSep);
		}
		return Functions.stringToMap(str, itemSep, ValSep);
	}
	/**
	 * Splits with stringToList, then cuts each item at the first occurrence of a fixed marker: the
	 * text before it is the key and the text one character after it is the value. Items without
	 * the marker become a key with an empty value, and empty keys are dropped. The TreeMap ignores
	 * case, so 'Key' and 'KEY' collide and the later item wins.
	 */
	public static Map<String, String> stringToMap(String str, String itemSep, String ValSep, boolean upperCase)
	{
		List<String> lista = Functions.stringToList(str, itemSep);

		Map<String, String> mapa = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
		for (int i = 0; i < lista.size(); i++)
		{
			String par = lista.get(i);
			String key = "";
			String value = "";

			int pos;
			if ((pos = par.indexOf("")) != -1)
			{
				key = par.substring(0, pos);
				value = par.substring(pos + 1);
			}
			else
			{
				key = par;
			}
			if (key.length() > 0)
			{

				if (upperCase)
				{
					key = key.toUpperCase();
				}
				mapa.put(key, value);
			}
		}
		return mapa;
	}
	public static boolean isJavaPlatform()
	{
		return Functions.platform() == Functions.JAVA;
	}
	public static byte[] getBytesFromFile(String filePath) throws Exception
	{

		File file = new File(filePath);
		InputStream is = null;
		try
		{
			is = new FileInputStream(file);
			// The array is sized from File.length once; a length above Integer.MAX_VALUE does not
			// survive the int cast.
			byte[] bytes = new byte[(int) file.length()];
			int offset = 0;
			int numRead = 0;
			// A single read may return fewer bytes than asked, so the loop continues until the
			// array is full or the stream ends (-1).
			while (offset < bytes.length && (numRead = is.read(bytes, offset, bytes.length - offset)) >= 0)
			{
				offset += numRead;
			}
			// A stream that ends early, for instance because the file shrank while being read,
			// raises WFRException instead of returning an array with a zero-filled tail.
			if (offset < bytes.length)
			{
				throw new WFRException(ExceptionMessage.ERROR_COULD_NOT_READ_FILE, file.getName());
			}

			return bytes;
		}
		finally
		{
			if (is != null)
			{
				is.close();
			}
		}
	}
	/**
	 * Returns the trimmed text after the last fixed marker in the absolute path; with no marker,
	 * lastIndexOf gives -1 and the whole path comes back.
	 */
	public static String getFileExtension(File file)
	{
		String fileName = file.getAbsolutePath();
		int extensionPos = fileName.lastIndexOf(a.a(""));
		return fileName.substring(extensionPos + 1).trim();
	}
	public static boolean isWindows()
	{
		return so().equalsIgnoreCase(a.a(""));
	}
	public static boolean isLinux()
	{
		return so().equalsIgnoreCase(a.a(""));
	}
	/**
	 * Splits the version on a fixed separator, pads each field through fix4Zeros and parses the
	 * concatenation as one long, so versions compare field by field as numbers. Every field must
	 * parse as an int, and too many fields overflow Long.parseLong.
	 */
	public static long convertVersion(String version)
	{
		String[] fields = version.split(a.a(""));
		String str = "";
		for (int i = 0; i < fields.length; i++)
		{
			str += Functions.fix4Zeros(fields[i]);
		}
		return Long.parseLong(str);
	}
	/**
	 * Values below 10 and below 100 get their own fixed prefixes; from 100 upward the number is
	 * returned as plain text.
	 */
	public static String fix4Zeros(String str)
	{
		int num = Integer.parseInt(str);

		if (num < 10)
		{
			return a.a("") + num;
		}
		else if (num < 100)
		{
			return a.a("") + num;
		}
		else if (num < 1000)
		{
			return "" + num;
		}
		return String.valueOf(num);
	}
	public static Document parseXML(String fileName, String xsdFileName) throws Exception
	{
		return Functions.parseXML(fileName, xsdFileName, true);
	}
	/**
	 * A missing file returns null. Otherwise the text comes from getFileContent, which logs read
	 * errors and returns what it has, and is then parsed.
	 */
	public static Document parseXML(String fileName, String xsdFileName, boolean isValid) throws Exception
	{
		if (exists(fileName))
		{
			String s = getFileContent(fileName).toString();
			return Functions.parseXMLString(s, xsdFileName, isValid);
		}
		return null;
	}
	/**
	 * Blank input returns null before any builder is created. The builder validates only when
	 * isValid is set, and external general and parameter entities are switched off. The schema
	 * file is attached only when its path exists, so a wrong path is ignored rather than reported.
	 */
	public static Document parseXMLString(String xmlString, String xsdFileName, boolean isValid) throws Exception
	{
		SAXBuilder builder = null;
		InputSource inputSource = null;
		Reader reader = null;
		Document doc = null;

		try
		{
			if ((xmlString == null) || (xmlString.trim().length() <= 0))
			{
				return null;
			}
			reader = new StringReader(xmlString);
			inputSource = new InputSource();
			inputSource.setCharacterStream(reader);
			// With a character stream the parser reads already-decoded characters, so this
			// encoding value does not change how the string is decoded.
			inputSource.setEncoding(Settings.CHARSET);

			builder = new SAXBuilder(isValid);
			// Do not resolve external entities
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			builder.setProperty(a.a(""), a.a(""));

			if (xsdFileName != null)
			{
				File xsdFile = new File(xsdFileName);
				if (xsdFile.exists())
				{
					builder.setProperty(a.a(""), xsdFile);
				}
			}
			doc = builder.build(inputSource);
		}
		finally
		{
			if (reader != null)
			{
				reader.close();
			}
		}

		return doc;
	}

	/**
	 * For each match, whichever of groups 1 and 2 matched is replaced by splitValue's two halves
	 * joined by a fixed separator, and the text between matches is copied unchanged. Example: a
	 * group text 'abcd' becomes 'ab' + separator + 'cd'.
	 */
	public static String splitTags(String value)
	{
		StringBuilder newValue = new StringBuilder();
		Pattern p = Pattern.compile(a.a(""));
		Matcher m = p.matcher(value);
		int last = 0;
		while (m.find())
		{
			String tag = m.group(1);
			int start;
			int end;
			if (tag != null)
			{
				start = m.start(1);
				end = m.end(1);
			}
			else
			{
				tag = m.group(2);
				start = m.start(2);
				end = m.end(2);
			}
			newValue.append(value.substring(last, start));
			newValue.append(Functions.splitValue(tag, a.a("")));
			last = end;
		}
		newValue.append(value.substring(last));
		return newValue.toString();
	}
	public static String reduceVariable(String str)
	{
		return Functions.reduceVariable(str, false);
	}
	/**
	 * Turns free text into an identifier-like name. In upper mode it removes accents, upper-cases,
	 * trims and applies two pattern replacements. Otherwise it removes accents, applies several
	 * replacements, title-cases the whole, and then capitalises the text after each remaining
	 * marker while dropping the marker. A blank result triggers a retry with a fixed prefix in
	 * front of the original text.
	 */
	public static String reduceVariable(String str, boolean allUpper)
	{
		String str2 = null;
		if (str != null)
		{
			if (allUpper)
			{
				str2 = Functions.translateAcentos(str.toUpperCase()).trim().replaceAll("", a.a(""));
				Pattern ptP = Pattern.compile(a.a(""));
				Matcher mP = ptP.matcher(str2);
				str2 = mP.replaceAll(a.a(""));
			}
			else
			{
				str2 = Functions.translateAcentos(str);
				Pattern ptP = Pattern.compile(a.a(""));
				Matcher mP = ptP.matcher(str2);
				str2 = mP.replaceAll(a.a(""));
				str2 = str2.trim();
				Pattern ptP2 = Pattern.compile(a.a(""));
				Matcher mP2 = ptP2.matcher(str2);
				str2 = mP2.replaceAll(a.a("")).trim();
				str2 = str2.replaceAll(a.a(""), a.a("")).replaceAll(a.a(""), a.a("")).trim();
				str2 = Functions.firstToUpper(str2);
				int pos;
				// Each pass removes one single-character marker and runs firstToUpper on the tail,
				// so the loop ends when none is left. With marker m, 'Ab' + m + 'cD' becomes
				// 'AbCd', because the tail is lower-cased after its first letter.
				while ((pos = str2.indexOf(a.a(""))) != -1)
				{
					String s1 = str2.substring(pos + 1);
					String s2 = str2.substring(0, pos) + Functions.firstToUpper(s1);
					str2 = s2;
				}
			}
		}
		if ((str2 != null) && (str2.trim().length() != 0))
		{
			return str2;
		}
		else
		{
			return Functions.reduceVariable(a.a("") + str, allUpper);
		}
	}
	/**
	 * Upper-cases the first character and lower-cases the rest, so 'mIXED' becomes 'Mixed'.
	 * Strings shorter than two characters are only upper-cased, and an empty string stays empty.
	 */
	public static String firstToUpper(String str)
	{
		if (str.length() >= 2)
		{
			return str.substring(0, 1).toUpperCase() + str.substring(1).toLowerCase();
		}
		else
		{
			return str.toUpperCase();
		}
	}
	/**
	 * The whole path must match a pattern built around ext, so ext is read as regex text rather
	 * than as a literal. A null path returns false, and a null ext is replaced before the match.
	 */
	public static boolean extensionIS(String caminho, String ext)
	{
		if (caminho == null)
		{
			return false;
		}
		if (ext == null)
		{
			ext = "";
		}
		return caminho.matches(a.a("") + ext + a.a(""));
	}
	public static boolean extensionIS(File arquivo, String ext)
	{
		if (arquivo == null)
		{
			return false;
		}
		return Functions.extensionIS(arquivo.getName(), ext);
	}
	/**
	 * Blank values are ignored, so this method never clears the cookie; the stored value is
	 * trimmed.
	 */
	public static void setWebrunSelectedSystemCookie(HttpServletResponse response, String value)
	{
		if ((value != null) && (value.trim().length() > 0))
		{
			Functions.setCookie(response, Functions.WEBRUN_SELECTED_SYSTEM_COOKIE, value.trim(), a.a(""));
		}
	}
	/**
	 * Reads the private key from configuration, verifies the captcha answer in the request and, on
	 * failure, maps the returned error code to one of three messages. Any other code falls back to
	 * the generic incorrect-captcha message. A normal return means the captcha passed.
	 */
	public static void checkLoginReCaptcha(HttpServletRequest req) throws WFRUserNotLogged
	{

		String privateKey = WFRConfig.config().get(a.a(""), a.a(""));

		ReCaptchaResponse reCaptchaResponse = Functions.getReCaptchaResponse(req, privateKey);

		if (!reCaptchaResponse.isValid())
		{
			String error = reCaptchaResponse.getErrorMessage();
			if ((a.a("").equals(error)))
			{
				throw new WFRUserNotLogged(ExceptionMessage.ERROR_INCORRECT_CAPTCHA);
			}
			else if ((a.a("").equals(error)))
			{
				throw new WFRUserNotLogged(ExceptionMessage.ERROR_INCORRECT_CAPTCHA_CHALLENGE);
			}
			else if ((a.a("").equals(error)))
			{
				throw new WFRUserNotLogged(ExceptionMessage.ERROR_INCORRECT_CAPTCHA_PRIVATE_KEY);
			}
			else
			{
				throw new WFRUserNotLogged(ExceptionMessage.ERROR_INCORRECT_CAPTCHA);
			}
		}
	}
	/**
	 * Stores a file's bytes in the system file table and keeps the local copy in step, with all
	 * work for one path serialised through StringSemaphore. Without a file table it only writes
	 * the local file. Otherwise it updates or inserts the row with bytes, MD5 and timestamps, and
	 * rewrites the local file when the row was new or the file is missing. Database errors are
	 * logged and do not block the local write; report files are skipped entirely.
	 */
	public static void saveDBFile(WFRSystem system, DBConnection connWFR, String fileName, byte[] content, boolean reportFile)
	{
		if (reportFile)
		{
			return;
		}
		// Normalising to forward slashes makes backslash and slash spellings of a path share one
		// lock key, and, after lower-casing, one database row.
		fileName = fileName.replace('\\', '/');
		File arquivo = new File(fileName);
		boolean reload = false;

		StringSemaphore.acquire(fileName, 10000L);
		try
		{
			if (!system.getFileTableExists())
			{
				reload = true;
			}
			else
			{
				boolean exists = false;

				Timestamp date = new Timestamp(Calendar.getInstance().getTimeInMillis());
				ResultSet resultset = null;
				try
				{
					resultset = connWFR.getResultSetParameterized(a.a(""), fileName.toLowerCase());
					if (resultset.next())
					{
						exists = true;
					}
				}
				catch (Exception e1)
				{
					logger.error("", system.getCode(), e1);
				}
				finally
				{
					DBConnection.close(resultset);
				}

				String sql = null;

				if (exists)
				{
					sql = a.a("");
				}
				else
				{
					sql = a.a("");

				}

				// Parameter order depends on the branch: content, MD5, an extra timestamp only
				// when inserting, then the timestamp and the lower-cased name. Either SQL text
				// must keep this order.
				int column = 1;
				PreparedStatement ps = null;
				try
				{
					ps = connWFR.getPreparedStatement(sql);
					ps.setBytes(column++, content);
					ps.setString(column++, MD5AsString(content));
					if (!exists)
					{
						ps.setTimestamp(column++, date);
					}
					ps.setTimestamp(column++, date);
					ps.setString(column++, fileName.toLowerCase());
					ps.executeUpdate();
				}
				catch (Exception e)
				{
					logger.error("", system.getCode(), e);
				}
				finally
				{
					DBConnection.close(ps);
				}

				if (!exists || !arquivo.exists())
				{
					reload = true;

					arquivo.setLastModified(date.getTime());
				}
			}

			if (reload)
			{
				try
				{
					saveBytesToFile(content, arquivo);
				}
				catch (IOException e1)
				{
					logger.error("", system.getCode(), e1);
				}
			}
		}
		finally
		{
			StringSemaphore.release(fileName);
		}
	}
	public static File getDBFile(WFRSystem system, DBConnection connWFR, String fileName, boolean reportFile)
	{
		return getDBFile(system, connWFR, fileName, reportFile, true);
	}
	/**
	 * Returns the local copy of a stored file and refreshes it from the table when consultarBD is
	 * false or when the local copy is older than a system advanced-property interval. The query
	 * receives the lower-cased name and the local modification time, and a returned row is written
	 * to disk. Without a refresh it returns the existing local file, or null when none exists or
	 * when reportFile is set.
	 */
	public static File getDBFile(WFRSystem system, DBConnection connWFR, String fileName, boolean reportFile, boolean consultarBD)
	{
		if (reportFile)
		{
			return null;
		}

		fileName = fileName.replace('\\', '/');

		StringSemaphore.acquire(fileName, 10000L);
		try
		{
			File arquivo = new File(fileName);

			if (system.getFileTableExists())
			{
				long db = arquivo.lastModified();
				long now = Calendar.getInstance().getTimeInMillis();
				// The interval is parsed as a long and compared with now minus lastModified in
				// milliseconds; e.g. a file touched 5000 ms ago with an interval of 3000 triggers
				// the query. A missing file reports lastModified 0, so it always exceeds the
				// interval.
				if (!consultarBD || (now - db > Long.parseLong(system.getAdvancedProperty(a.a(""), a.a("")))))
				{
					byte[] file = null;
					ResultSet resultset = null;

					try
					{
						resultset = connWFR.getResultSetParameterized(a.a(""), fileName.toLowerCase(), new Timestamp(db));
						if (resultset.next())
						{
							file = resultset.getBytes(a.a(""));

							arquivo.setLastModified(now);
							saveBytesToFile(file, arquivo);
							return arquivo;
						}
					}
					catch (Exception e1)
					{
						logger.error("", system.getCode(), e1);
					}
					finally
					{
						DBConnection.close(resultset);
					}
				}
			}

			if (arquivo.exists())
			{
				return arquivo;
			}
		}
		finally
		{
			StringSemaphore.release(fileName);
		}

		return null;
	}
	/**
	 * Returns false when the first configured value is blank. Otherwise the configured threshold
	 * is clamped to 0..5, and unparsable text counts as 0. A threshold of 0 always requires the
	 * captcha; any other value requires it once failedAttempts reaches the threshold. Example: a
	 * configured 9 clamps to 5, so the fifth failure turns it on.
	 */
	public static boolean isReCaptchaDefined(int failedAttempts)
	{
		if (WFRConfig.config().get(a.a(""), a.a("")).trim().length() == 0)
		{
			return false;
		}

		int maxFailedAttempts = 0;
		String error = WFRConfig.config().get(a.a(""), a.a("")).trim();
		if (error.length() > 0)
		{
			try
			{
				maxFailedAttempts = Integer.parseInt(error);
				maxFailedAttempts = Math.max(maxFailedAttempts, 0);
				maxFailedAttempts = Math.min(maxFailedAttempts, 5);
			}
			catch (NumberFormatException e1)
			{

			}
		}

		if (maxFailedAttempts <= 0)
		{
			return true;
		}

		if (failedAttempts >= maxFailedAttempts)
		{
			return true;
		}

		return false;
	}
	/**
	 * Builds a verifier with the given private key and checks the challenge and response request
	 * parameters together with the client address.
	 */
	public static ReCaptchaResponse getReCaptchaResponse(HttpServletRequest req, String privateKey) throws WFRUserNotLogged
	{
		String remoteAddr = req.getRemoteAddr();
		ReCaptchaImpl reCaptcha = new ReCaptchaImpl();
		reCaptcha.setPrivateKey(privateKey);

		String challenge = req.getParameter(a.a(""));
		String uresponse = req.getParameter(a.a(""));

		ReCaptchaResponse reCaptchaResponse = reCaptcha.checkAnswer(remoteAddr, challenge, uresponse);

		return reCaptchaResponse;
	}
	/**
	 * Deletes a tree depth first, because File.delete only removes empty folders, and removes the
	 * folder itself last. Exceptions for single entries are ignored and deletion continues.
	 */
	public static void cleanPath(File file)
	{
		File[] subs = file.listFiles();
		if (subs != null)
		{
			for (File sub : subs)
			{
				try
				{
					if (sub.isDirectory())
					{
						Functions.cleanPath(sub);
					}
					else
					{
						sub.delete();
					}
				}
				catch (Exception e)
				{
				}
			}
		}
		file.delete();
	}
	public static void copyFolderTo(File origin, File destination, boolean createFolderName)
	{
		copyFolderTo(origin, destination, createFolderName, false);
	}
	public static void copyIfNotExistsFolderTo(File origin, File destination, boolean createFolderName)
	{
		copyFolderTo(origin, destination, createFolderName, true);
	}
	/**
	 * Copies a folder tree recursively, and both arguments must be existing directories or nothing
	 * happens. createFolderName places the copy in a subfolder named after origin. With
	 * checkSignature, a file is skipped when the target already has the same size-and-timestamp
	 * signature. Any exception stops the whole copy and is only logged.
	 */
	public static void copyFolderTo(File origin, File destination, boolean createFolderName, boolean checkSignature)
	{
		try
		{
			if (origin.isDirectory() && destination.isDirectory())
			{
				File copy = null;
				if (createFolderName)
				{
					copy = new File(destination.getAbsolutePath() + File.separatorChar + origin.getName());
				}
				else
				{
					copy = destination;
				}
				copy.mkdirs();
				File[] files = origin.listFiles();
				if (files != null)
				{
					File arquivo;
					for (int i = 0; i < files.length; i++)
					{
						arquivo = files[i];
						if (arquivo.isFile())
						{
							File newFile = new File(copy.getAbsolutePath() + File.separatorChar + arquivo.getName());

							boolean saveFile = true;

							if (checkSignature)
							{
								logger.debug(a.a("") + arquivo.getAbsolutePath() + a.a(""));
								// Only copies the file when its signature differs from the existing one
								if (newFile.exists())
								{
									saveFile = !Functions.getSignatureFromFile(arquivo).equals(Functions.getSignatureFromFile(newFile));
								}
								if (saveFile)
								{
									logger.debug(a.a("") + arquivo.getAbsolutePath() + a.a(""));
								}
							}

							if (saveFile)
							{
								// SALVA O ARQUIVO
								Functions.copyFileTo(arquivo, newFile);
							}
						}
						else if (arquivo.isDirectory())
						{
							// Subfolders recurse into copy with createFolderName true, so a
							// subfolder x of origin lands at copy/x and nesting is kept at every
							// depth.
							Functions.copyFolderTo(arquivo, copy, true, checkSignature);
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			logger.error("", "", e.getMessage(), e);
		}
	}
	/**
	 * Hashes the length and modification time instead of the contents, so files with equal size
	 * and timestamp count as equal. copyFileTo copies the origin timestamp, which is what lets a
	 * later comparison match. A missing file gives an empty signature.
	 */
	public static String getSignatureFromFile(File arquivo) throws Exception
	{
		if (arquivo.exists())
		{
			return MD5AsString(String.valueOf(arquivo.length()) + String.valueOf(arquivo.lastModified()));
		}
		return "";
	}

	/**
	 * Writes one marked pair per index up to the shorter array's length, reading keys and values
	 * at j, which always equals i.
	 */
	public static String createCompositeValue(String[] keys, String[] value)
	{
		String str = "";
		for (int i = 0, j = 0; ((i < keys.length) && (j < (value.length))); i++, j++)
		{
			str += Functions.startCompositeValue + keys[j] + Functions.middleCompositeValue + value[j] + Functions.finalCompositeValue;
		}
		return str;
	}

	/**
	 * Each match's first group is split at the first middle marker, and the value starts one
	 * character after it, so the middle marker must be one character long. LinkedHashMap keeps the
	 * first position of a repeated key but stores its last value.
	 */
	public static Map<String, String> extractCompositeValue(String str)
	{
		Map<String, String> map = new LinkedHashMap<String, String>();
		Pattern p = Pattern.compile(a.a(""));
		Matcher m = p.matcher(str);
		while (m.find())
		{
			String par = m.group(1);
			int pos = par.indexOf(Functions.middleCompositeValue);
			String key = par.substring(0, pos);
			String value = par.substring(pos + 1);
			map.put(key, value);
		}
		return map;
	}

	/**
	 * Builds a script fragment with the message and, when a trace exists, the trace. Both pass
	 * through stringToJs, which rewrites backslashes, quotes and newlines before they are
	 * embedded.
	 */
	public static String getInteractionErrorMessage(String repError, Throwable e, Resources rb)
	{

		StringBuilder builder = new StringBuilder();
		builder.append(a.a("") + Functions.stringToJs(repError) + a.a(""));
		String trace = Functions.getStackTrace(e, rb);
		if (trace != null)
		{
			builder.append(a.a("")).append(Functions.stringToJs(trace)).append(a.a(""));
		}
		builder.append(a.a(""));

		return builder.toString();
	}
	/**
	 * Same fragment without any trace section.
	 */
	public static String getInteractionErrorMessage(String repError)
	{
		StringBuilder builder = new StringBuilder();
		builder.append(a.a("") + Functions.stringToJs(repError) + a.a("")).append(a.a(""));
		return builder.toString();
	}
	/**
	 * Chooses the text as the other error paths do (WebrunException display text, the raw message,
	 * or the generic message) and formats it into a component-level or form-level template. form
	 * must not be null in either branch, since its description and code are always read.
	 */
	public static String formatError(Exception e, WFRComponent component, WFRForm form, Resources rb)
	{
		String s = null;

		if (e instanceof WebrunException)
		{
			s = ((WebrunException) e).getShowMessage(rb);
		}
		else if (e.getMessage() != null)
		{
			s = e.getMessage();
		}
		else
		{
			s = rb.getString(ExceptionMessage.ERROR_ERROR_NOT_SPECIFIED);
		}

		if (component != null)
		{
			return Functions.formatMessage(rb.getString(ExceptionMessage.ERROR_FORMATED_COMPONENT_ERROR,
					form.getDescription(), form.getCodeStr(), component.getDescription(), component.getCodeStr(),
					HTMLElementFactory.getComponentName(component, rb), s));
		}

		return Functions.formatMessage(rb.getString(ExceptionMessage.ERROR_FORMATED_FORM_ERROR,
				form.getDescription(), form.getCodeStr(), s));

	}
	/**
	 * A blank display message is replaced by the generic text before the trace is added.
	 */
	public static String getInteractionErrorMessage(WebrunException webrunE, Resources rb)
	{

		String factoryMessage = webrunE.getShowMessage(rb);

		if ((factoryMessage == null) || (factoryMessage.trim().length() == 0))
		{
			factoryMessage = rb.getString(ExceptionMessage.ERROR_ERROR_NOT_SPECIFIED);
		}
		return Functions.getInteractionErrorMessage(factoryMessage, webrunE, rb);
	}
	/**
	 * Binds one value by its runtime type. A Data wrapper supplies both the SQL type and the real
	 * value, and a null value tries that type first, falling back to VARCHAR when the driver
	 * rejects it. java.sql.Date, Time and Timestamp are tested before java.util.Date, since each
	 * is also a Date; reordering would send them to the generic Date branch.
	 */
	public static void setParam(PreparedStatement ps, int pos, Object value) throws SQLException
	{
		int sqlType = Types.OTHER;
		if (value instanceof Data)
		{
			sqlType = ((Data) value).getType();
			value = ((Data) value).getValue();
		}
		if (value == null)
		{
			try
			{
				ps.setNull(pos, sqlType);
			}
			catch (SQLException e)
			{
				ps.setNull(pos, Types.VARCHAR);
			}
		}
		else if (value instanceof String)
		{
			String s = (String) value;
			if ((s.length() > 0) && !s.equals(""))
			{
				ps.setString(pos, s);
			}
			else
			{
				ps.setNull(pos, Types.VARCHAR);
			}
		}
		else if (value instanceof Double)
		{
			ps.setDouble(pos, (Double) value);
		}
		else if (value instanceof Long)
		{
			ps.setLong(pos, (Long) value);
		}
		else if (value instanceof Integer)
		{
			ps.setInt(pos, (Integer) value);
		}
		else if (value instanceof BigDecimal)
		{
			ps.setBigDecimal(pos, (BigDecimal) value);
		}
		else if (value instanceof java.sql.Date)
		{
			ps.setDate(pos, (java.sql.Date) value);
		}
		else if (value instanceof Time)
		{
			ps.setTime(pos, (Time) value);
		}
		else if (value instanceof Timestamp)
		{
			ps.setTimestamp(pos, (Timestamp) value);
		}
		else if (value instanceof Date)
		{
			// A plain Date at exactly 00:00:00 local time binds as DATE, and one at 00:00:01 binds
			// as TIMESTAMP; milliseconds are not checked, so 00:00:00.500 still binds as DATE.
			Calendar cal = Calendar.getInstance();
			cal.setTime((Date) value);
			if ((cal.get(Calendar.HOUR_OF_DAY) == 0) && (cal.get(Calendar.MINUTE) == 0) && (cal.get(Calendar.SECOND) == 0))
			{
				ps.setDate(pos, new java.sql.Date(((Date) value).getTime()));
			}
			else
			{
				ps.setTimestamp(pos, new Timestamp(((Date) value).getTime()));
			}
		}
		else if (value instanceof Criteria.AutoincValue)
		{
			// An autoincrement wrapper with no value binds as null the same way as a plain null.
			Object autoValue = (((Criteria.AutoincValue) value).getObject());
			if (autoValue == null)
			{
				try
				{
					ps.setNull(pos, sqlType);
				}
				catch (SQLException e)
				{
					ps.setNull(pos, Types.VARCHAR);
				}
			}
			else
			{
				ps.setObject(pos, autoValue);
			}
		}
		else if (value instanceof byte[])
		{
			// Closing a ByteArrayInputStream has no effect on its data, so the driver can still
			// read the stream after this close.
			byte[] byteArr = (byte[]) value;
			ByteArrayInputStream bais = new ByteArrayInputStream(byteArr);
			ps.setBinaryStream(pos, bais, byteArr.length);
			try
			{
				bais.close();
			}
			catch (Exception e)
			{
			}
		}
		else
		{
			ps.setObject(pos, value);
		}
	}
	public static void setParams(PreparedStatement ps, List<?> values) throws SQLException
	{
		setParams(ps, values, null);
	}
	/**
	 * Binds values in list order to 1-based positions. When logStr is given it also appends one
	 * line per parameter with its position and either a null marker or the value's toString.
	 */
	public static void setParams(PreparedStatement ps, List<?> values, StringBuffer logStr) throws SQLException
	{
		for (int i = 0; i < values.size(); i++)
		{
			setParam(ps, i + 1, values.get(i));
			if (logStr != null)
			{
				if (values.get(i) == null)
				{
					logStr.append("\n").append((i + 1) + a.a(""));
				}
				else
				{
					logStr.append("\n").append((i + 1) + a.a("") + values.get(i).toString());
				}
			}
		}
	}

	/**
	 * MessageFormat treats single quotes and braces as syntax, so an apostrophe in msg can vanish
	 * or stop a placeholder from being filled.
	 */
	public static String formatMessage(String msg, Object... obj)
	{
		return new MessageFormat(msg).format(obj);
	}

	public static void showException(JspWriter out, Exception e, Resources rb, WFRForm systemForm)
	{
		showException(out, e, rb, systemForm, null);
	}
	/**
	 * Prints only the script message, without any page wrapping. The blank check uses
	 * getExceptionMessage, and the shown text is then recomputed from the exception by
	 * handleUserErrorMessage.
	 */
	public static void showException(Exception e, PrintWriter out, Resources rb, WFRForm systemForm, ApplicationResources ab)
	{
		if (e != null)
		{
			String errorMsg = getExceptionMessage(e, rb);
			if ((errorMsg != null) && (errorMsg.trim().length() > 0))
			{
				errorMsg = handleUserErrorMessage(e, rb, systemForm, ab);
			}
			else
			{
				errorMsg = rb.getString(ExceptionMessage.ERROR_ERROR_NOT_SPECIFIED);
			}
			out.println(Functions.getInteractionErrorMessage(errorMsg, e, rb));
		}
	}
	/**
	 * JSP variant: surrounds the script message with fixed opening and closing lines and ignores
	 * any write failure.
	 */
	public static void showException(JspWriter out, Exception e, Resources rb, WFRForm systemForm, ApplicationResources ab)
	{
		if (e != null)
		{
			String errorMsg = handleUserErrorMessage(e, rb, systemForm, ab);
			try
			{
				out.println(a.a("") + JS.getPath(a.a("")) + a.a(""));
				out.println("");
				out.println(a.a(""));
				out.println(Functions.getInteractionErrorMessage(errorMsg, e, rb));
				out.println(a.a(""));
				out.println("");
			}
			catch (Exception e2)
			{
			}
		}
	}

	public static String getStackTrace(Throwable e, Resources rb)
	{
		return Functions.getStackTrace(e, rb, true);
	}
	/**
	 * Concatenates the exception's printed trace under a label, then each cause's trace under a
	 * cause label, stopping after 10 causes or at a self-referencing cause. html only switches the
	 * separators between fixed markup and plain text. printStackTrace already prints causes, so
	 * nested causes appear more than once. Returns null for a null throwable.
	 */
	public static String getStackTrace(Throwable e, Resources rb, boolean html)
	{
		StringBuilder sb = null;

		if (e != null)
		{
			PrintWriter writer = null;
			StringWriter stringWriter = null;

			stringWriter = new StringWriter();
			writer = new PrintWriter(stringWriter);

			e.printStackTrace(writer);
			sb = new StringBuilder();
			sb.append(html ? a.a("") : "").append(rb.getString(ExceptionMessage.LABEL_GENERATED_EXCEPTION)).append("").append(html ? a.a("") : "\n");
			sb.append(stringWriter.getBuffer().toString().trim());

			Throwable cause = null;
			if ((cause = e.getCause()) != null)
			{
				int max = 10;
				int iMax = 0;
				while (cause != null)
				{
					iMax++;

					stringWriter = new StringWriter();
					writer = new PrintWriter(stringWriter);

					cause.printStackTrace(writer);
					sb.append(html ? a.a("") : a.a("")).append(rb.getString(ExceptionMessage.LABEL_CAUSE)).append("").append(html ? a.a("") : "\n");
					sb.append(stringWriter.getBuffer().toString().trim());

					// A cause that returns itself would loop forever; the iMax cap of 10 also ends
					// longer cycles such as A to B to A.
					if (cause == cause.getCause())
					{
						cause = null;
					}
					else
					{
						cause = cause.getCause();
					}
					if (iMax >= max)
					{
						break;
					}
				}
			}
		}

		return (sb == null) ? null : sb.toString();
	}
	/**
	 * Keeps the request URL up to the first occurrence of the servlet path and appends a fixed
	 * suffix; e.g. a URL ending in '/app/run' with servlet path '/run' is cut after '/app'.
	 */
	public static String getURL(HttpServletRequest request)
	{
		String result = request.getRequestURL().toString();
		result = result.substring(0, result.indexOf(request.getServletPath())) + a.a("");
		return result;
	}
	/**
	 * Rebuilds the full URL with every parameter, taking only the first value of a repeated name.
	 * The first pair gets one fixed prefix and later pairs another. Values are converted with
	 * fromISOtoBASE and URL-encoded in the configured charset, while names are appended unencoded.
	 */
	public static String getURLTotal(HttpServletRequest request) throws Exception
	{
		String url = request.getRequestURL().toString();
		Enumeration<String> params = request.getParameterNames();
		StringBuffer strReturn = new StringBuffer();
		for (; params.hasMoreElements();)
		{
			if (strReturn.length() == 0)
			{
				strReturn.append(a.a(""));
			}
			else
			{
				strReturn.append(a.a(""));
			}
			String name = params.nextElement();
			strReturn.append(name).append("").append(URLEncoder.encode(Functions.fromISOtoBASE(request.getParameter(name)), Settings.CHARSET));
		}

		return url + strReturn.toString();
	}
	public static String getURLContent(String URL) throws Exception
	{
		return Functions.getURL(URL, null, 0, null, null);
	}
	/**
	 * Reads the whole response as text line by line and joins the lines with nothing between them,
	 * so line breaks are dropped. Decoding uses the platform default charset.
	 */
	public static String getURL(String urlInput, String method, long bytes, String postData, String userAgent) throws Exception
	{

		DataInputStream ins = null;

		BufferedReader reader = null;
		StringBuffer sb = new StringBuffer();
		try
		{
			ins = new DataInputStream(Functions.getURLInputStream(urlInput, method, bytes, postData, userAgent));

			reader = new BufferedReader(new InputStreamReader(ins));

			String str = null;

			while ((str = reader.readLine()) != null)
			{
				sb.append(str);
			}

		}
		finally
		{
			if (ins != null)
			{
				ins.close();
			}

			if (reader != null)
			{
				reader.close();
			}
		}

		return sb.toString();
	}
	/**
	 * Opens the URL and adds one request header when a system property is set and the URL starts
	 * with none of four fixed prefixes. The header value ends with the Base64 of two other system
	 * properties joined together. Input and output are enabled, and the returned stream is open
	 * for the caller to close.
	 */
	public static InputStream getURLInputStream(String urlInput, String method, long bytes, String postData, String userAgent) throws Exception
	{
		URL url = new URL(urlInput);

		URLConnection urlConnection = null;

		urlConnection = url.openConnection();

		if ((System.getProperty(a.a("")) != null) && !urlInput.toLowerCase().startsWith(a.a("")) && !urlInput.toLowerCase().startsWith(a.a("")) && !urlInput.toLowerCase().startsWith(a.a("")) && !urlInput.toLowerCase().startsWith(a.a("")))
		{
			String basicUserPass = System.getProperty(a.a("")) + "" + System.getProperty(a.a(""));
			String basicUserBase64Pass = new com.thoughtworks.xstream.core.util.Base64Encoder().encode(basicUserPass.getBytes());
			urlConnection.setRequestProperty(a.a(""), a.a("") + basicUserBase64Pass);
		}

		urlConnection.setDoInput(true);
		urlConnection.setDoOutput(true);
		urlConnection.setAllowUserInteraction(false);

		return urlConnection.getInputStream();
	}
	/**
	 * Parses the URL content into a DOM with external general and parameter entities switched off.
	 */
	public static org.w3c.dom.Document getDocument(String urlInput) throws Exception
	{
		DOMParser parser = new DOMParser();
		// Do not resolve external entities
		parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
		parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

		parser.parse(new InputSource(Functions.getURLInputStream(urlInput, null, 0, null, null)));
		org.w3c.dom.Document doc = parser.getDocument();
		return doc;
	}
	/**
	 * Reads the URL in 10240-byte chunks, decoding each chunk with the platform charset. On any
	 * failure it returns a buffer with a fixed prefix plus the exception message instead of
	 * throwing, so error text and content arrive through the same result.
	 */
	public static StringBuffer getSBURL(String urlInput)
	{

		logger.info("", "", a.a("") + urlInput);

		StringBuffer sb = new StringBuffer();
		try
		{
			URL url = new URL(urlInput);

			InputStream is = url.openStream();
			byte[] datos = new byte[10240];
			int cnt = -1;
			while ((cnt = is.read(datos)) >= 0)
			{
				sb.append(new String(datos, 0, cnt));
			}
			is.close();
		}
		catch (Exception e)
		{
			sb = new StringBuffer();
			sb.append(a.a("") + e.getMessage());
			logger.error("", "", e);
		}
		return sb;
	}
	/**
	 * Same as getSBURL but builds a String by repeated concatenation; errors also come back as
	 * text.
	 */
	public static String getURL(String urlInput)
	{

		logger.info("", "", a.a("") + urlInput);

		String result = "";
		try
		{
			URL url = new URL(urlInput);

			InputStream is = url.openStream();
			byte[] datos = new byte[10240];
			int cnt = -1;
			while ((cnt = is.read(datos)) >= 0)
			{
				result += new String(datos, 0, cnt);
			}
			is.close();
		}
		catch (Exception e)
		{
			result = a.a("") + e.getMessage();
			logger.error("", "", e);
		}
		return result;
	}
	/**
	 * Copies in 1 KiB chunks, creating the parent folders first. In finally it stamps the
	 * destination with origin's modification time, which is what getSignatureFromFile relies on,
	 * even when the copy failed. Null arguments return without action.
	 */
	public static void copyFileTo(File origin, File destination) throws Exception
	{
		if ((origin == null) || (destination == null))
		{
			return;
		}
		if (!destination.exists())
		{
			destination.getParentFile().mkdirs();
		}
		InputStream in = null;
		OutputStream out = null;
		try
		{
			in = new FileInputStream(origin);
			out = new FileOutputStream(destination);
			destination.getParentFile().mkdirs();
			
			byte[] buf = new byte[1024];

			int len;
			while ((len = in.read(buf)) > 0)
			{
				out.write(buf, 0, len);
			}
		}
		finally
		{
			if (in != null)
			{
				in.close();
			}
			if (out != null)
			{
				out.close();
			}
			destination.setLastModified(origin.lastModified());
		}

	}

	public static void compileFile(String[] fontePath, String pathSystemCode, String dynamicClassName) throws Exception
	{
		compileFile(fontePath, pathSystemCode, dynamicClassName, Functions.classFolder());
	}
	/**
	 * Compiles sources with a user-defined compiler when one is configured, otherwise with javac
	 * in-process. The javac arguments are fixed option names paired with the configured charset,
	 * the JRE setting twice, a classpath built from getJarsPath plus the application root and
	 * class folder, and classPath. The source files follow. A non-zero result turns the captured
	 * messages into a WFRCompileException, and nothing runs when the class folder is empty.
	 */
	public static void compileFile(String[] fontePath, String pathSystemCode, String dynamicClassName, String classPath) throws Exception
	{

		logger.info("", "", a.a("") + pathSystemCode);

		if (WebrunCompiler.hasUserDefinedCompiler())
		{
			WebrunCompiler.compileFile(fontePath, pathSystemCode, classPath);
		}
		else
		{
			// The target folder is created before the compiler runs.
			new File(classPath).mkdirs();
			if (Functions.classFolder().length() > 0)
			{
				int pos = Functions.classFolder().lastIndexOf(a.a(""));
				String rootFile = Functions.classFolder().substring(0, pos);

				String[] arrayBase = new String[]{a.a(""), Settings.CHARSET, a.a(""), Settings.JRE, a.a(""), Settings.JRE, a.a(""), Functions.getJarsPath() + rootFile + File.pathSeparatorChar + Functions.classFolder(), a.a(""), classPath};

				// Options come first and sources after them: arraycopy places fontePath directly
				// behind the fixed options in one array.
				String[] fonteArray = new String[arrayBase.length + fontePath.length];

				System.arraycopy(arrayBase, 0, fonteArray, 0, arrayBase.length);
				System.arraycopy(fontePath, 0, fonteArray, arrayBase.length, fontePath.length);

				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw, true);
				// A non-zero return means failure, and sw then holds the compiler messages used
				// for the logged exception and the thrown one.
				if (Main.compile(fonteArray, pw) != 0)
				{
					Exception e = new Exception(sw.getBuffer().toString());
					if ((dynamicClassName != null) && (dynamicClassName.trim().length() != 0))
					{
						logger.error("", "", a.a("") + pathSystemCode, dynamicClassName, e);
					}
					else
					{
						logger.error("", "", a.a("") + pathSystemCode, e);
					}
					throw new WFRCompileException(e, ExceptionMessage.ERROR_COMPILE_FAIL, pathSystemCode);
				}
				else
				{
					logger.info("", "", "" + pathSystemCode + a.a(""));
				}
			}
		}
	}

	public static boolean tableExists(String tabela, DBConnection conn)
	{
		return tableExists(tabela, conn, false);
	}
	/**
	 * Existence is inferred from whether the metadata query succeeds, so any exception, whatever
	 * its cause, reads as missing. A null connection or blank name returns false without querying.
	 */
	public static boolean tableExists(String tabela, DBConnection conn, boolean considerarSchema)
	{
		boolean exists = false;
		if ((conn != null) && (tabela != null) && (tabela.trim().length() > 0))
		{
			ResultSet checkTable = null;
			try
			{
				// Table exists?
				checkTable = conn.getResultSet4Metadata(a.a("") + tabela.trim(), considerarSchema);
				exists = true;
			}
			catch (Exception e)
			{}
			finally
			{
				DBConnection.close(checkTable);
			}
		}
		return exists;
	}
	/**
	 * True when the file built from the reports folder, system code and report name with fixed
	 * pieces between them exists.
	 */
	public static boolean reportHasBridge(WFRSystem system, String nomeRelatorio)
	{
		return new File(WFRConfig.reportsDir() + a.a("") + system.getCode() + a.a("") + nomeRelatorio + a.a("")).exists();
	}
	/**
	 * Deletes files and subfolders depth first and returns whether the final delete of dir
	 * succeeded; a plain file passed in is simply deleted.
	 */
	public static boolean deleteFolder(File dir)
	{
		if (dir.isDirectory())
		{
			File[] children = dir.listFiles();
			for (int i = 0; i < children.length; i++)
			{
				File f = children[i];
				if (f.isDirectory())
				{
					Functions.deleteFolder(f);
				}
				else
				{
					f.delete();
				}
			}
		}
		return dir.delete();
	}
	public static boolean exists(String caminhoArquivo)
	{
		return new File(caminhoArquivo).exists();
	}
	/**
	 * True when myClass is implement itself or any subclass or implementor of it.
	 */
	public static boolean implementsOrExtends(Class<?> myClass, Class<?> implement)
	{
		return implement.isAssignableFrom(myClass);
	}

	/**
	 * Walks the client's locales in preference order and returns the first whose toString is a
	 * known language key; otherwise, or for a null request, the default locale.
	 */
	public static Locale getLocale(HttpServletRequest request)
	{
		if (request != null)
		{
			Enumeration<Locale> locales = request.getLocales();
			while (locales.hasMoreElements())
			{
				Locale locale = (Locale) locales.nextElement();
				if (Resources.getLanguages().get(locale.toString()) != null)
				{
					return locale;
				}
			}
		}

		return Resources.DEFAULT_LOCALE;
	}

	/**
	 * Digests the bytes with a fixed algorithm and renders each digest byte as hex text through
	 * convertBytes and fix2Zeros. Any exception, including an unsupported algorithm, gives an
	 * empty string.
	 */
	public static String MD5AsString(byte bytes[])
	{
		try
		{
			MessageDigest md = MessageDigest.getInstance(a.a(""));
			md.update(bytes);
			byte[] hash = md.digest();
			String result = "";
			int b[] = Functions.convertBytes(hash);
			for (int i = 0; i < b.length; i++)
			{
				result += Functions.fix2Zeros(Integer.toHexString(b[i]));
			}

			return result;
		}
		catch (Exception e)
		{
			return "";
		}
	}
	/**
	 * Streams the file through the digest in 254-byte reads, so the file is never held in memory
	 * whole; the loop stops when available() reports 0.
	 */
	public static String MD5AsStringFromFile(File file) throws Exception
	{
		DataInputStream ins = null;
		FileInputStream fin = null;
		try
		{
			MessageDigest md = MessageDigest.getInstance(a.a(""));
			fin = new FileInputStream(file);
			ins = new DataInputStream(fin);
			byte buf[] = new byte[254];
			int len = 0;

			while (ins.available() != 0)
			{
				len = ins.read(buf);
				md.update(buf, 0, len);
			}

			byte[] digest = md.digest();

			String result = "";
			int b[] = Functions.convertBytes(digest);
			for (int i = 0; i < b.length; i++)
			{
				result += Functions.fix2Zeros(Integer.toHexString(b[i]));
			}

			return result;
		}
		finally
		{
			if (ins != null)
			{
				ins.close();
			}
			if (fin != null)
			{
				fin.close();
			}
		}
	}
	/**
	 * Reads the whole file into memory first, unlike MD5AsStringFromFile, and hashes it with the
	 * same digest.
	 */
	public static String fileMD5(File f) throws Exception
	{
		return MD5AsString(getBytesFromFile(f.getAbsolutePath()));
	}
	public static String MD5AsString(String str)
	{
		return Functions.MD5AsString(str, Settings.CHARSET);
	}
	/**
	 * Null input and an unsupported encoding both give an empty string, the same result as a
	 * digest failure.
	 */
	public static String MD5AsString(String str, String encoding)
	{
		if (str != null)
		{
			try
			{
				return MD5AsString(str.getBytes(encoding));
			}
			catch (UnsupportedEncodingException e)
			{
				return "";
			}
		}
		else
		{
			return "";
		}
	}

	/**
	 * Masking with 0xFF undoes sign extension: byte -1 becomes 255, so toHexString yields 'ff'
	 * rather than 'ffffffff'.
	 */
	public static int[] convertBytes(byte b[])
	{
		int result[] = new int[b.length];

		for (int i = 0; i < b.length; i++)
		{
			result[i] = (int) (0xFF & b[i]);
		}

		return result;
	}
	/**
	 * Empty input returns a fixed value and one-character input has its own branch; longer input
	 * is returned unchanged.
	 */
	public static String fix2Zeros(String str)
	{
		if (str.length() == 0)
		{
			return a.a("");
		}
		else if (str.length() == 1)
		{
			return "" + str;
		}
		else
		{
			return str;
		}
	}
	/**
	 * Both encode overloads pass null through as null instead of encoding it.
	 */
	public static String encodeStringToBase64(byte bytes[])
	{
		if (bytes == null)
		{
			return null;
		}

		return Base64Encoder.encode(bytes);
	}
	public static String encodeStringToBase64(String str)
	{
		if (str == null)
		{
			return null;
		}

		return Base64Encoder.encode(str);
	}
	/**
	 * Returns null unless there is non-empty text to decode.
	 */
	public static byte[] getFromBase64(String value)
	{
		byte[] result = null;

		if ((value != null) && !value.equals(""))
		{
			result = Base64Decoder.decodeToBytes(value);
		}

		return result;
	}
	public static String getStringFromBase64(String value)
	{
		String result = null;
		if ((value != null) && (value.length() > 0))
		{
			result = Base64Decoder.decode(value);
		}

		return result;
	}
	public static List<String> stringToList(String str, String itemSep)
	{
		return Functions.stringToList(str, itemSep, false);
	}
	/**
	 * Like the map variant, every regex match becomes itemSep before tokenising.
	 */
	public static List<String> stringToList(String str, String itemSep, String expReg)
	{
		if (str != null)
		{
			return Functions.stringToList(str.replaceAll(expReg, itemSep), itemSep);
		}
		else
		{
			return Functions.stringToList(str, itemSep);
		}
	}
	/**
	 * StringTokenizer treats each character of itemSep as its own delimiter, and runs of
	 * delimiters produce no empty items; e.g. itemSep ',;' on 'a,,b;c' gives a, b, c. Items are
	 * trimmed, blanks dropped, one trailing fixed character removed, and items optionally
	 * upper-cased.
	 */
	public static List<String> stringToList(String str, String itemSep, boolean toUpperCase)
	{

		List<String> lista = new ArrayListCI<String>();

		if (str != null)
		{

			StringTokenizer st = new StringTokenizer(str.trim(), itemSep);
			String temp = "";
			while (st.hasMoreTokens())
			{
				temp = st.nextToken().trim();
				if (temp.length() > 0)
				{
					if (temp.endsWith(a.a("")))
					{
						temp = temp.substring(0, temp.length() - 1);
					}
					if (toUpperCase)
					{
						temp = temp.toUpperCase();
					}
					lista.add(temp);
				}
			}
		}
		return lista;
	}

	/**
	 * Joins key + sepaMap + value for each index with a fixed separator between pairs; values must
	 * have at least as many entries as keys, otherwise get throws.
	 */
	public static String listToMapString(List<?> keys, List<?> values, String sepaMap)
	{
		String str = "";
		for (int i = 0; i < keys.size(); i++)
		{
			if (str.length() > 0)
			{
				str += a.a("");
			}
			str += keys.get(i) + sepaMap + values.get(i);
		}
		return str;
	}

	public static void appendBytesToFile(String conteudoAppend, String caminhoArquivo) throws IOException
	{
		Functions.appendBytesToFile(conteudoAppend.getBytes(Settings.CHARSET), caminhoArquivo);
	}
	public static void appendBytesToFile(StringBuilder conteudoAppend, String caminhoArquivo) throws IOException
	{
		Functions.appendBytesToFile(conteudoAppend.toString(), caminhoArquivo);
	}
	public static void appendBytesToFile(StringBuffer conteudoAppend, String caminhoArquivo) throws IOException
	{
		Functions.appendBytesToFile(conteudoAppend.toString(), caminhoArquivo);
	}
	public static void appendBytesToFile(byte[] conteudoAppend, String caminhoArquivo) throws IOException
	{
		Functions.saveBytesToFile(conteudoAppend, caminhoArquivo, true);
	}
	public static void saveBytesToFile(String conteudoSalvar, String caminhoArquivo) throws IOException
	{
		Functions.saveBytesToFile(conteudoSalvar.getBytes(Settings.CHARSET), caminhoArquivo);
	}
	public static void saveBytesToFile(StringBuilder conteudoSalvar, String caminhoArquivo) throws IOException
	{
		Functions.saveBytesToFile(conteudoSalvar.toString(), caminhoArquivo);
	}
	public static void saveBytesToFile(StringBuffer conteudoSalvar, String caminhoArquivo) throws IOException
	{
		Functions.saveBytesToFile(conteudoSalvar.toString(), caminhoArquivo);
	}
	public static void saveBytesToFile(byte[] conteudoSalvar, String caminhoArquivo) throws IOException
	{
		Functions.saveBytesToFile(conteudoSalvar, caminhoArquivo, false);
	}
	/**
	 * Creates the parent folders and writes the whole array, appending when appendBytes is set and
	 * truncating otherwise. caminhoArquivo needs a folder part, because getParent returns null for
	 * a bare name and new File(null) throws.
	 */
	public static void saveBytesToFile(byte[] conteudoSalvar, String caminhoArquivo, boolean appendBytes) throws IOException
	{
		new File(new File(caminhoArquivo).getParent()).mkdirs();

		InputStream is = null;
		OutputStream fos = null;
		try
		{
			is = new ByteArrayInputStream(conteudoSalvar);
			fos = new FileOutputStream(caminhoArquivo, appendBytes);

			int tamanho = 0;
			int len;
			byte[] buf = new byte[1024];
			while ((len = is.read(buf)) >= 0)
			{
				fos.write(buf, 0, len);
				tamanho += len;
			}
		}
		finally
		{
			if (is != null)
			{
				is.close();
			}
			if (fos != null)
			{
				fos.close();
			}
		}

	}
	/**
	 * Same as the path variant but always truncates the target.
	 */
	public static void saveBytesToFile(byte[] conteudoSalvar, File arquivo) throws IOException
	{
		new File(arquivo.getParent()).mkdirs();

		InputStream is = null;
		OutputStream fos = null;
		try
		{
			is = new ByteArrayInputStream(conteudoSalvar);
			fos = new FileOutputStream(arquivo);

			int tamanho = 0;
			int len;
			byte[] buf = new byte[1024];
			while ((len = is.read(buf)) >= 0)
			{
				fos.write(buf, 0, len);
				tamanho += len;
			}
		}
		finally
		{
			if (is != null)
			{
				is.close();
			}
			if (fos != null)
			{
				fos.close();
			}
		}

	}
	/**
	 * Writes key + sepaMap + value for each entry in the map's iteration order with sepaItem only
	 * between entries; e.g. {a=1, b=2} with '=' and ';' gives 'a=1;b=2'.
	 */
	public static String mapToString(Map<?, ?> mapa, String sepaMap, String sepaItem)
	{
		Object keys[] = mapa.keySet().toArray();
		StringBuffer bufResult = new StringBuffer();
		for (int i = 0; i < keys.length; i++)
		{
			Object object = keys[i];
			bufResult.append(object).append(sepaMap).append(mapa.get(object));
			if (i != keys.length - 1)
			{
				bufResult.append(sepaItem);
			}
		}
		return bufResult.toString();
	}
	/**
	 * Loads the whole file into memory before encoding it.
	 */
	public static String getBase64File(String rootPath) throws Exception
	{
		return Base64Encoder.encode(Functions.getBytesFromFile(rootPath));
	}
	/**
	 * Runs a query built by concatenating rootIn into fixed SQL text and streams the first row's
	 * binary column into the given file, creating its parent folders. No row or a null stream
	 * writes nothing. directory is used as the target file itself.
	 */
	public static void writeImageFromGalery(DBConnection conn, String rootIn, File directory) throws Exception
	{

		ResultSet imageGallery = null;
		try
		{
			imageGallery = conn.getResultSet(a.a("") + rootIn + a.a(""));
			if (imageGallery.next())
			{
				InputStream in = null;
				OutputStream os = null;
				try
				{
					in = imageGallery.getBinaryStream(a.a(""));
					if (in != null)
					{
						int tamanho = 0;
						if (directory.getParentFile() != null)
						{
							directory.getParentFile().mkdirs();
						}
						os = new FileOutputStream(directory);
						int len;
						byte[] buf = new byte[1024];
						while ((len = in.read(buf)) >= 0)
						{
							os.write(buf, 0, len);
							tamanho += len;
						}
					}
				}
				finally
				{
					if (in != null)
					{
						in.close();
					}
					if (os != null)
					{
						os.close();
					}
				}
			}
		}
		finally
		{
			DBConnection.close(imageGallery);
		}
	}
	/**
	 * Known extensions return their mapped type; anything else gets a fixed default type.
	 */
	public static String getContentType(String extensaoArquivo)
	{
		if (contentType.containsKey(extensaoArquivo))
		{
			return contentType.get(extensaoArquivo.toLowerCase());
		}
		return a.a("");
	}

	/**
	 * True only for arrays longer than 10 bytes whose first two bytes, as hex text from
	 * byteToHexString, equal two fixed values.
	 */
	public static boolean isGZipCompressed(byte bytes[])
	{
		return (bytes != null)
				&& (bytes.length > 10)
				&& byteToHexString(bytes[0]).equals(a.a(""))
				&& byteToHexString(bytes[1]).equals(a.a(""));
	}
	/**
	 * Splits the unsigned value into high and low nibbles and indexes a digit table with each; for
	 * byte -1, 255 / 16 = 15 and 255 % 16 = 15 select the same entry twice.
	 */
	public static String byteToHexString(byte b)
	{
		String Digits = a.a("");
		StringBuffer buf = new StringBuffer();
		int intValue = b & 0xff;
		buf.append(Digits.charAt(intValue / 16)).append(Digits.charAt(intValue % 16));
		return buf.toString();
	}
	/**
	 * Closing zipOut in finally writes the GZIP trailer, so the destination is complete only after
	 * that close.
	 */
	public static void compressWithGZIP(File origin, File destination) throws Exception
	{
		GZIPOutputStream zipOut = null;
		FileInputStream is = null;
		try
		{
			is = new FileInputStream(origin);
			zipOut = new GZIPOutputStream(new FileOutputStream(destination));

			byte[] buffer = new byte[1024];
			int i;
			while ((i = is.read(buffer)) > 0)
			{
				zipOut.write(buffer, 0, i);
			}
		}
		finally
		{
			if (is != null)
			{
				is.close();
			}
			if (zipOut != null)
			{
				zipOut.close();
			}
		}
	}

	/**
	 * Decompresses fully into memory and decodes the bytes with the platform default charset.
	 * Closing a ByteArrayOutputStream keeps its contents, so toByteArray still works after
	 * finally.
	 */
	public static String uncompressing(byte fileInBytes[]) throws IOException
	{
		GZIPInputStream zipIn = null;
		ByteArrayOutputStream baos = null;
		try
		{
			zipIn = new GZIPInputStream(new ByteArrayInputStream(fileInBytes));
			baos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int i;
			while ((i = zipIn.read(buffer)) > 0)
			{
				baos.write(buffer, 0, i);
			}
		}
		finally
		{
			if (zipIn != null)
			{
				zipIn.close();
			}
			if (baos != null)
			{
				baos.close();
			}
		}

		return ((baos == null) ? null : new String(baos.toByteArray()));
	}
	/**
	 * The date pattern comes from the current thread's Resources, and a new SimpleDateFormat per
	 * call avoids sharing that class, which is not thread-safe.
	 */
	public static String date()
	{
		Resources rb = Resources.getThreadResources();
		return new SimpleDateFormat(rb.getDatePattern()).format(new Date());
	}

	public static String formatDate(Date date)
	{
		Resources rb = Resources.getThreadResources();
		return new SimpleDateFormat(rb.getDatePattern()).format(date);
	}
	public static String formatDateTime(Date date)
	{
		Resources rb = Resources.getThreadResources();
		return new SimpleDateFormat(rb.getDateTimePattern()).format(date);
	}

	public static String formatDateTime(Date date, String pattern)
	{
		return new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * Joins each parameter name with its converted first value using fixed separators and adds a
	 * fixed prefix only when at least one parameter exists. Unlike getURLTotal, values are not
	 * URL-encoded.
	 */
	public static String getParamString(HttpServletRequest request)
	{
		String params = "";
		Enumeration<?> paramNames = request.getParameterNames();
		while (paramNames.hasMoreElements())
		{
			if (params.length() > 0)
			{
				params += a.a("");
			}
			String name = (String) paramNames.nextElement();
			params += name + "" + Functions.fromISOtoBASE(request.getParameter(name));
		}
		if (params.length() > 0)
		{
			return a.a("") + params;
		}
		return "";
	}

	/**
	 * A null form means no base language is passed to the translator.
	 */
	public static String translate(String strToTranslate, WFRForm form, ApplicationResources ab, Object... objects)
	{
		if (form == null)
		{
			return translate(strToTranslate, (String) null, ab, objects);
		}
		return translate(strToTranslate, form.getProperty(ComponentProperty.IDIOMA_BASE), ab, objects);
	}

	/**
	 * The target language is the thread's Resources locale when present, else the application's
	 * base language. Placeholders are filled with formatMessage only when arguments are given, so
	 * braces in a translation are left intact otherwise.
	 */
	public static String translate(String strToTranslate, String baseLanguage, ApplicationResources ab, Object... objects)
	{

		String langTo = ab.getBaseLanguage();

		Resources rb = Resources.getThreadResources();
		if (rb != null)
		{
			langTo = rb.getLocale().toString();
		}

		String result = ab.translate(strToTranslate, baseLanguage, langTo);

		if ((objects != null) && (objects.length > 0))
		{
			return formatMessage(result, objects);
		}
		else
		{
			return result;
		}

	}

	/**
	 * Without a form or application, the extracted message comes back untranslated.
	 */
	public static String handleUserErrorMessage(String originalErrorMessage)
	{
		return handleUserErrorMessage(originalErrorMessage, null, null);
	}

	/**
	 * DOTALL lets an embedded user message span line breaks; the message sits in group 1 or group
	 * 2, depending on which alternative matched.
	 */
	public static final Pattern	USER_ERROR_MESSAGE_PATTERN	= Pattern.compile(a.a(""), Pattern.DOTALL);

	public static String handleUserErrorMessage(Exception e, Resources rb)
	{
		return handleUserErrorMessage(e, rb, null, null);
	}

	public static String handleUserErrorMessage(Exception e, Resources rb, WFRForm form, ApplicationResources application)
	{
		if (e == null)
		{
			return null;
		}

		return handleUserErrorMessage(getExceptionMessage(e, rb), form, application);
	}

	/**
	 * Extracts an embedded user message when the pattern finds one and translates it when an
	 * application is given. An extracted text shorter than 10 characters is rejected and the
	 * original returned whole. Null returns null, and no match returns the input unchanged.
	 */
	public static String handleUserErrorMessage(String originalErrorMessage, WFRForm form, ApplicationResources application)
	{
		if (originalErrorMessage == null)
		{
			return null;
		}
		Matcher m = Functions.USER_ERROR_MESSAGE_PATTERN.matcher(originalErrorMessage);

		if (m.find())
		{
			String errorMessage = null;

			if ((errorMessage = m.group(1)) == null)
			{
				errorMessage = m.group(2);
			}

			if (errorMessage.length() < 10)
			{
				return originalErrorMessage;
			}

			if (application != null)
			{
				return Functions.translate(errorMessage, form, application);
			}
			else
			{
				return errorMessage;
			}
		}
		else
		{
			return originalErrorMessage;
		}
	}

	/**
	 * Only reports whether the pattern occurs and applies no length rule, so it can be true where
	 * handleUserErrorMessage keeps the original text.
	 */
	public static boolean isPipeUserErrorMessage(String originalErrorMessage)
	{
		if (originalErrorMessage == null)
		{
			return false;
		}

		Matcher m = Functions.USER_ERROR_MESSAGE_PATTERN.matcher(originalErrorMessage);

		return m.find();

	}

	public static String getExceptionMessage(Throwable e, Resources rb)
	{
		return getExceptionMessage(e, rb, true);
	}
	/**
	 * WebrunException supplies its display text with the second flag false and translation chosen
	 * by the caller; other throwables give getMessage, which may be null.
	 */
	public static String getExceptionMessage(Throwable e, Resources rb, boolean translateErrorMessage)
	{
		if (e == null)
		{
			return null;
		}

		String message = null;
		if (e instanceof WebrunException)
		{
			message = ((WebrunException) e).getShowMessage(rb, false, translateErrorMessage);
		}
		else
		{
			message = e.getMessage();
		}

		return message;
	}

	/**
	 * Prints a fixed loading block that names nomeFuncao and shows the localized loading label;
	 * prototipo adds one extra line before and after it.
	 */
	public static void createLoading(PrintWriter pw, String nomeFuncao, boolean prototipo, Resources rb)
	{
		if (prototipo)
		{
			pw.println("");
		}
		pw.println(a.a(""));
		pw.println(a.a(""));
		pw.println(a.a(""));
		pw.println(a.a(""));
		pw.println(a.a("") + nomeFuncao + a.a(""));
		pw.println(a.a("") + rb.getString(ExceptionMessage.LABEL_LOADING) + a.a(""));
		pw.println(a.a(""));
		pw.println(a.a(""));
		pw.println(a.a(""));
		pw.println(a.a(""));
		pw.println(a.a(""));
		if (prototipo)
		{
			pw.println("");
		}
	}

	/**
	 * Installs, for every later HttpsURLConnection, a socket factory from a context built with the
	 * JVM's default key and trust managers, which is what passing null for both selects. Any
	 * exception is ignored and the previous default stays.
	 */
	public static void acceptSSL()
	{
		try
		{
			SSLContext sslContext = SSLContext.getInstance(a.a(""));
			sslContext.init(null, null, new SecureRandom());
			HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Applies a chain of fixed replacements, then repeatedly finds a fixed operator marker and
	 * rewrites the nearest operand on each side, plus the marker, into a wrapped form. An operand
	 * that ends or starts with a parenthesis grows to a balanced group. The loop ends only because
	 * each rewrite removes that marker occurrence, and the result is wrapped once more at the end.
	 */
	public static String normalizeExpression(String expression)
	{
		expression = expression.replaceAll(a.a(""), a.a("")).replaceAll(a.a(""), a.a("")).replaceAll(a.a(""), a.a(""))
				.replaceAll(a.a(""), a.a("")).replaceAll(a.a(""), "").replaceAll(a.a(""), a.a(""))
				.replaceAll(a.a(""), "").replaceAll(a.a(""), a.a("")).replaceAll(a.a(""), a.a(""))
				.replaceAll(a.a(""), a.a("")).replaceAll("", a.a("")).replaceAll(a.a(""), a.a(""))
				.replaceAll(a.a(""), a.a("")).replaceAll(a.a(""), a.a(""))
				.replaceAll(a.a(""), a.a(""));
		while (expression.contains(a.a("")))
		{
			int pos = expression.indexOf(a.a(""));
			// pos + 5 skips the marker, so the marker is five characters long.
			String[] parts = {expression.substring(0, pos).trim(), expression.substring(pos + 5).trim()};
			String left = null;
			String right = null;
			String[] tokens = null;
			int index = 0;
			if (parts[0].charAt(parts[0].length() - 1) != ')')
			{
				tokens = parts[0].split(a.a(""));
				left = tokens[tokens.length - 1];
			}
			else
			{
				tokens = parts[0].split(a.a(""));
				index = tokens.length - 1;
				left = a.a("").concat(tokens[index--]);
				// Adds tokens leftwards until the counts of '(' and ')' match, so an operand like
				// '(x (y z))' is taken whole rather than just its last token.
				while (countOpenParenthesis(left) != countCloseParenthesis(left))
				{
					left = a.a("").concat(tokens[index--]).concat(left);
				}
			}
			if (parts[1].charAt(0) != '(')
			{
				tokens = parts[1].split(a.a(""));
				right = tokens[0];
			}
			else
			{
				tokens = parts[1].split(a.a(""));
				index = 0;
				right = tokens[index++].concat(a.a(""));
				// Mirror of the left side: adds tokens rightwards until the parentheses balance.
				while (countOpenParenthesis(right) != countCloseParenthesis(right))
				{
					right = tokens[index++].concat(a.a("")).concat(right);
				}
			}
			expression = expression.replace(left.concat(a.a("")).concat(right),
					a.a("").concat(left).concat(a.a("")).concat(right).concat(a.a("")));
		}
		return a.a("").concat(expression).concat(a.a(""));
	}

	/**
	 * True only for text Integer.parseInt accepts (optional sign, digits, int range), so '12.5', '
	 * 7' and '9999999999' all give false.
	 */
	public static boolean isNumeric(String str)
	{
		try
		{
			Integer.parseInt(str);
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	/**
	 * Any Number subclass counts, including BigDecimal and Double.
	 */
	public static boolean isNumeric(Object obj)
	{
		return obj instanceof Number;
	}

	/**
	 * Same tokenising as stringToList but keeps items otherwise unchanged and returns a plain
	 * ArrayList.
	 */
	public static List<String> clearStringToList(String str, String itemSep)
	{
		List<String> lista = new ArrayList<String>();
		if (str != null)
		{
			StringTokenizer st = new StringTokenizer(str.trim(), itemSep);
			while (st.hasMoreTokens())
			{
				String temp = st.nextToken().trim();
				if (temp.length() > 0)
				{
					lista.add(temp);
				}
			}
		}
		return lista;
	}

	/**
	 * Inserts separator at floor(length / 2); e.g. 'abcde' becomes 'ab' + separator + 'cde'. Null
	 * returns null, and length 0 or 1 is returned unchanged.
	 */
	public static String splitValue(String value, String separator)
	{
		if (value == null)
		{
			return null;
		}
		if (value.length() <= 1)
		{
			return value;
		}
		int middle = (int) Math.floor(value.length() / 2.0);
		return value.substring(0, middle) + separator + value.substring(middle, value.length());
	}

	public static String removeChar(String str, char c)
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < str.length(); i++)
		{
			if (str.charAt(i) != c)
			{
				sb.append(str.charAt(i));
			}
		}
		return sb.toString();
	}

	/**
	 * Drops every character that occurs anywhere in chars; e.g. 'a-b_c' with chars '-_' gives
	 * 'abc'.
	 */
	public static String removeChars(String str, String chars)
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < str.length(); i++)
		{
			if (chars.indexOf(str.charAt(i)) == -1)
			{
				sb.append(str.charAt(i));
			}
		}
		return sb.toString();
	}

	/**
	 * A null map is serialised as an empty map, so the output is JSON for an empty object rather
	 * than null.
	 */
	public static final String toJson(Map<String, String> map)
	{
		if (map == null)
		{
			map = Collections.emptyMap();
		}
		Gson gson = new GsonBuilder().create();
		Type type = new TypeToken<Map<String, String>>()
		{
		}.getType();
		return gson.toJson(map, type);
	}

	/**
	 * A null argument is first replaced by a fixed string, and when Gson returns null the method
	 * returns an immutable empty map instead; malformed JSON still throws from Gson.
	 */
	public static final Map<String, String> fromJson(String json)
	{
		if (json == null)
		{
			json = "";
		}
		Gson gson = new GsonBuilder().create();
		Type type = new TypeToken<Map<String, String>>()
		{
		}.getType();
		Map<String, String> result = gson.fromJson(json, type);
		if (result == null)
		{
			return Collections.emptyMap();
		}
		return result;
	}

	/**
	 * Rewrites an expression so its variables refer to component codes. Fields found by
	 * LogicalExpression are replaced by their first component's code, then component names, then
	 * descriptions, or for components without one their joined field list. A chain of fixed
	 * operator replacements follows. Parse failures are ignored so the later passes still run.
	 * Every pass uses replaceAll, so names and descriptions are read as regular expressions.
	 */
	public static String translateExpressionForGrid(String expression, WFRForm form)
	{
		if ((expression = expression.replaceAll(a.a(""), a.a(""))).length() > 0)
		{
			try
			{
				LogicalExpression logicalExpression = new LogicalExpression(expression);
				for (int i = 0; i < logicalExpression.variableNames().length; i++)
				{
					List<?> components = form.getComponentsByField(logicalExpression.variableNames()[i]);
					if ((components != null) && (components.size() > 0))
					{
						WFRComponent component = (WFRComponent) components.get(0);
						expression = expression.replaceAll(logicalExpression.variableNames()[i], a.a("") + component.getCode() + a.a(""));
					}
				}
			}
			catch (Exception e)
			{
			}
			Iterator<?> it = form.getAllComponents().iterator();
			while (it.hasNext())
			{
				WFRComponent component = (WFRComponent) it.next();
				expression = expression.replaceAll(a.a("") + component.getName() + a.a(""), a.a("") + component.getCode() + a.a(""));
			}
			it = form.getAllComponents().iterator();
			while (it.hasNext())
			{
				WFRComponent component = (WFRComponent) it.next();
				if (component.getDescription().length() > 0)
				{
					expression = expression.replaceAll(a.a("") + component.getDescription() + a.a(""), a.a("") + component.getCode() + a.a(""));
					continue;
				}
				String fields = "";
				for (String field : component.getFields())
				{
					if (fields.length() > 0)
					{
						fields = fields + a.a("") + field;
					}
					else
					{
						fields = field;
					}
				}
				expression = expression.replaceAll(a.a("") + fields + a.a(""), a.a("") + component.getCode() + a.a(""));
			}
			expression = expression.replaceAll(a.a(""), a.a("")).replaceAll(a.a(""), a.a("")).replaceAll("", a.a(""))
					.replaceAll(a.a(""), a.a("")).replaceAll(a.a(""), a.a("")).replaceAll(a.a(""), a.a(""))
					.replaceAll(a.a(""), a.a("")).replaceAll(a.a(""), a.a(""));
		}
		return expression;
	}

	/**
	 * Rewrites backslash, single quote, double quote and newline with fixed replacements and drops
	 * carriage returns; keepNewLine picks one of two newline replacements. Null gives an empty
	 * string.
	 */
	public static String stringToJava(String str)
	{
		return stringToJava(str, false);
	}

	public static String stringToJava(String str, boolean keepNewLine)
	{
		if (str != null)
		{
			StringBuffer sb = new StringBuffer(str.length());
			int length = str.length();
			for (int i = 0; i < length; i++)
			{
				char c = str.charAt(i);
				if (c == '\\')
				{
					sb.append(a.a(""));
				}
				else if (c == '\'')
				{
					sb.append(a.a(""));
				}
				else if (c == '"')
				{
					sb.append(a.a(""));
				}
				else if (c == '\n')
				{
					if (!keepNewLine)
					{
						sb.append(a.a(""));
					}
					else
					{
						sb.append(a.a(""));
					}
				}
				else if (c != '\r')
				{
					sb.append(c);
				}
			}
			return sb.toString();
		}
		return "";
	}

	public static String stringToJs(String str)
	{
		return stringToJs(str, false);
	}

	public static String stringToJs(String str, boolean keepNewLine)
	{
		return stringToJs(str, keepNewLine, false);
	}

	/**
	 * Same character rewriting as stringToJava. With splitTags the text then goes through
	 * splitTags; otherwise two more fixed replacements run. Null gives an empty string.
	 */
	public static String stringToJs(String str, boolean keepNewLine, boolean splitTags)
	{
		if (str != null)
		{
			StringBuffer sb = new StringBuffer(str.length());
			int length = str.length();
			for (int i = 0; i < length; i++)
			{
				char c = str.charAt(i);
				if (c == '\\')
				{
					sb.append(a.a(""));
				}
				else if (c == '\'')
				{
					sb.append(a.a(""));
				}
				else if (c == '"')
				{
					sb.append(a.a(""));
				}
				else if (c == '\n')
				{
					if (!keepNewLine)
					{
						sb.append(a.a(""));
					}
					else
					{
						sb.append(a.a(""));
					}
				}
				else if (c != '\r')
				{
					sb.append(c);
				}
			}
			if (splitTags)
			{
				return Functions.splitTags(sb.toString());
			}
			return sb.toString().replaceAll(a.a(""), a.a("")).replaceAll(a.a(""), a.a(""));
		}
		return "";
	}

	/**
	 * Same cyclic XOR as fileDescrypt, applied to the string's platform-charset bytes and decoded
	 * back with that charset.
	 */
	public static String xorDecrypt(String str) throws Exception
	{
		byte[] bytes = str.getBytes();
		byte[] chave = a.a("").getBytes();
		int j = -1;
		for (int i = 0; i < bytes.length; i++)
		{
			j++;
			if (j >= chave.length)
			{
				j = 0;
			}
			bytes[i] ^= chave[j];
		}
		return new String(bytes);
	}

	/**
	 * The four converters share one shape. Each returns the input when Settings.CHARSET equals a
	 * fixed name. Otherwise non-null input that does not match a fixed value is re-read through
	 * changeStringCharset between Settings.CHARSET and a second fixed charset, in the direction
	 * the method name gives. An unsupported charset prints a message and returns the input.
	 */
	public static String fromUTFtoBASE(String str)
	{
		if (Settings.CHARSET.equals(""))
		{
			return str;
		}
		String result = null;
		if ((null != str) && !str.equals(""))
		{
			try
			{
				result = changeStringCharset(str, "", Settings.CHARSET);
			}
			catch (UnsupportedEncodingException e)
			{
				System.out.println(a.a("") + e.getMessage());
				result = str;
			}
		}
		else
		{
			result = str;
		}
		return result;
	}

	public static String fromBASEtoUTF(String str)
	{
		if (Settings.CHARSET.equals(""))
		{
			return str;
		}
		String result = null;
		if ((null != str) && !str.equals(""))
		{
			try
			{
				result = changeStringCharset(str, Settings.CHARSET, "");
			}
			catch (UnsupportedEncodingException e)
			{
				System.out.println(a.a("") + e.getMessage());
				result = str;
			}
		}
		else
		{
			result = str;
		}
		return result;
	}

	/**
	 * getURLTotal and getParamString apply this to each request parameter value.
	 */
	public static String fromISOtoBASE(String str)
	{
		if (Settings.CHARSET.equals(""))
		{
			return str;
		}
		String result = null;
		if ((null != str) && !str.equals(""))
		{
			try
			{
				result = changeStringCharset(str, "", Settings.CHARSET);
			}
			catch (UnsupportedEncodingException e)
			{
				System.out.println(a.a("") + e.getMessage());
				result = str;
			}
		}
		else
		{
			result = str;
		}
		return result;
	}

	public static String fromBASEtoISO(String str)
	{
		if (Settings.CHARSET.equals(""))
		{
			return str;
		}
		String result = null;
		if ((null != str) && !str.equals(""))
		{
			try
			{
				result = changeStringCharset(str, Settings.CHARSET, "");
			}
			catch (UnsupportedEncodingException e)
			{
				System.out.println(a.a("") + e.getMessage());
				result = str;
			}
		}
		else
		{
			result = str;
		}
		return result;
	}

	/**
	 * Encodes with fromCharset and decodes those bytes as toCharset, reinterpreting bytes rather
	 * than converting characters; this repairs text that was first decoded with the wrong charset.
	 */
	public static String changeStringCharset(String str, String fromCharset, String toCharset) throws UnsupportedEncodingException
	{
		if ((str != null) && !str.equals(""))
		{
			return new String(str.getBytes(fromCharset), toCharset);
		}
		return str;
	}

	/**
	 * Creates the folder tree when missing and returns the File either way; a failed mkdirs is not
	 * reported.
	 */
	public static File getDir(String path)
	{
		File dir = new File(path);
		if (!dir.exists())
		{
			dir.mkdirs();
		}
		return dir;
	}

	/**
	 * Exports a result set through a JDBC driver loaded by name. It deletes any existing target,
	 * creates a table named after the file with columns typed by getDBFType, then inserts and
	 * commits one row at a time. The do-while starts with the current row, so the caller must have
	 * moved the cursor onto the first row. A failing row is logged and skipped.
	 */
	public static void exportResultSetToDBF(ResultSet resultSet, String fileName) throws Exception
	{
		fileName = fileName.replace('\\', File.separatorChar).replace('/', File.separatorChar);
		Class.forName(a.a(""));
		File file = new File(fileName);
		new File(file.getParent()).mkdirs();
		String tableName = file.getName();
		if (file.exists())
		{
			file.delete();
		}
		// The table name is the upper-cased file name with the first match of a fixed pattern
		// removed.
		tableName = tableName.toUpperCase().replaceFirst(a.a(""), "");
		Properties properties = new Properties();
		properties.setProperty(a.a(""), a.a(""));
		Connection conn;
		// The connection URL has one fixed form on Linux and another elsewhere; both point at the
		// target file's folder.
		if (isLinux())
		{
			conn = DriverManager.getConnection(a.a("") + file.getParent(), properties);
		}
		else
		{
			conn = DriverManager.getConnection(a.a("") + file.getParent(), properties);
		}
		String createSql = a.a("") + tableName + a.a("");
		ResultSetMetaData metaData = resultSet.getMetaData();
		for (int i = 1; i <= metaData.getColumnCount(); i++)
		{
			createSql = createSql + metaData.getColumnName(i) + a.a("") + getDBFType(resultSet, i);
			if (i != metaData.getColumnCount())
			{
				createSql = createSql + a.a("");
			}
		}
		createSql = createSql + a.a("");
		Statement statement = null;
		try
		{
			statement = conn.createStatement();
			statement.executeUpdate(createSql);
		}
		finally
		{
			DBConnection.close(statement);
		}
		do
		{
			try
			{
				String insertSql = a.a("") + tableName + a.a("");
				for (int i = 1; i <= metaData.getColumnCount(); i++)
				{
					insertSql = insertSql + a.a("");
					if (i != metaData.getColumnCount())
					{
						insertSql = insertSql + a.a("");
					}
				}
				insertSql = insertSql + a.a("");
				PreparedStatement ps = null;
				try
				{
					ps = conn.prepareStatement(insertSql);
					for (int i = 1; i <= metaData.getColumnCount(); i++)
					{
						// Integer values bind through setInt, other values through setObject, and
						// nulls bind with Types.NULL.
						if (resultSet.getObject(i) != null)
						{
							if (resultSet.getObject(i) instanceof Integer)
							{
								ps.setInt(i, (Integer) resultSet.getObject(i));
							}
							else
							{
								ps.setObject(i, resultSet.getObject(i));
							}
						}
						else
						{
							ps.setNull(i, Types.NULL);
						}
					}
					ps.execute();
					conn.commit();
				}
				finally
				{
					DBConnection.close(ps);
				}
			}
			catch (Exception e)
			{
				logger.error("", "", e);
			}
		}
		while (resultSet.next());
		conn.close();
	}

	/**
	 * Maps each JDBC column type to a column definition for the export, embedding precision and
	 * scale where the type needs them; e.g. DECIMAL with precision 10 and scale 2 gives a
	 * definition built from 10 and 2. Unlisted types keep the source type name.
	 */
	private static String getDBFType(ResultSet resultSet, int column) throws Exception
	{
		ResultSetMetaData metaData = resultSet.getMetaData();
		String typeName = metaData.getColumnTypeName(column);
		int scale = metaData.getScale(column);
		int precision = metaData.getPrecision(column);
		switch (metaData.getColumnType(column))
		{
			case Types.BIT:
				typeName = a.a("");
				break;
			case Types.TINYINT:
				typeName = a.a("") + precision + a.a("");
				break;
			case Types.BIGINT:
				typeName = a.a("") + precision + a.a("") + scale + a.a("");
				break;
			case Types.LONGVARBINARY:
				typeName = a.a("");
				break;
			case Types.VARBINARY:
				typeName = a.a("");
				break;
			case Types.BINARY:
				typeName = a.a("");
				break;
			case Types.CHAR:
				typeName = a.a("") + precision + a.a("");
				break;
			case Types.NUMERIC:
				typeName = a.a("") + precision + a.a("") + scale + a.a("");
				break;
			case Types.DECIMAL:
				typeName = a.a("") + precision + a.a("") + scale + a.a("");
				break;
			case Types.INTEGER:
				typeName = a.a("") + precision + a.a("");
				break;
			case Types.SMALLINT:
				typeName = a.a("") + precision + a.a("");
				break;
			case Types.FLOAT:
				typeName = a.a("");
				break;
			case Types.REAL:
				typeName = a.a("");
				break;
			case Types.DOUBLE:
				typeName = a.a("");
				break;
			case Types.VARCHAR:
				typeName = a.a("") + precision + a.a("");
				break;
			case Types.BOOLEAN:
				typeName = a.a("");
				break;
			case Types.DATE:
				typeName = "";
				break;
			case Types.TIME:
				typeName = a.a("");
				break;
			case Types.TIMESTAMP:
				typeName = "";
				break;
			case Types.OTHER:
				typeName = a.a("");
				break;
			case Types.JAVA_OBJECT:
				typeName = a.a("");
				break;
			case Types.BLOB:
				typeName = a.a("");
				break;
			case Types.CLOB:
				typeName = a.a("");
				break;
			default:
				typeName = metaData.getColumnTypeName(column);
				break;
		}
		return typeName;
	}

	public static <T> boolean compareObjects(T first, T second, String... properties) throws Exception
	{
		return compareObjects(first, second, false, false, false, properties);
	}

	/**
	 * The same reference, including both null, is equal. Otherwise both objects must be non-null
	 * with at least one property given, or the result is false. Each property is read through a
	 * public no-arg getter, named as given or as a fixed prefix plus firstToUpper, which
	 * lower-cases the rest, so 'firstName' looks for a getter ending in 'Firstname'. Values
	 * compare as strings after optional accent removal, upper-casing and trimming; two null values
	 * match, one null does not. A missing getter throws NoSuchMethodException.
	 */
	public static <T> boolean compareObjects(T first, T second, boolean ignoreAccents, boolean ignoreCase, boolean trim, String... properties) throws Exception
	{
		if (first == second)
		{
			return true;
		}
		if ((first != null) && (second != null) && (properties != null) && (properties.length != 0))
		{
			for (String property : properties)
			{
				Method firstMethod = first.getClass().getMethod(property.startsWith(a.a("")) ? property : a.a("") + firstToUpper(property), (Class[]) null);
				Method secondMethod = second.getClass().getMethod(property.startsWith(a.a("")) ? property : a.a("") + firstToUpper(property), (Class[]) null);
				Object firstValue = firstMethod.invoke(first, (Object[]) null);
				Object secondValue = secondMethod.invoke(second, (Object[]) null);
				if ((firstValue != null) && (secondValue != null))
				{
					String firstStr = firstValue.toString();
					String secondStr = secondValue.toString();
					if (ignoreAccents)
					{
						firstStr = translateAcentos(firstStr);
						secondStr = translateAcentos(secondStr);
					}
					if (ignoreCase)
					{
						firstStr = firstStr.toUpperCase();
						secondStr = secondStr.toUpperCase();
					}
					if (trim)
					{
						firstStr = firstStr.trim();
						secondStr = secondStr.trim();
					}
					if (!firstStr.equals(secondStr))
					{
						return false;
					}
				}
				else if (firstValue != secondValue)
				{
					return false;
				}
			}
			return true;
		}
		return false;
	}

	public static <T> boolean listFindObject(List<T> list, T obj, String... properties) throws Exception
	{
		return listFindObject(list, obj, false, false, false, properties);
	}

	/**
	 * Linear scan that returns true at the first element compareObjects accepts; null or empty
	 * lists give false.
	 */
	public static <T> boolean listFindObject(List<T> list, T obj, boolean ignoreAccents, boolean ignoreCase, boolean trim, String... properties) throws Exception
	{
		if ((list != null) && !list.isEmpty())
		{
			for (int i = 0; i < list.size(); i++)
			{
				if (compareObjects(obj, list.get(i), ignoreAccents, ignoreCase, trim, properties))
				{
					return true;
				}
			}
			return false;
		}
		return false;
	}

	/**
	 * Adds a key byte to each charset byte except the last two, advancing the key position per
	 * byte and wrapping it one short of the key length; a byte reached just after the position
	 * wrapped to 0 is left unshifted. For 5 bytes, indices 0 to 2 change. The bytes are decoded
	 * with Settings.CHARSET, and any exception gives an empty string.
	 */
	public static String encrypt(String str)
	{
		try
		{
			byte[] bytes = str.getBytes(Settings.CHARSET);
			byte[] chave = a.a("").getBytes(Settings.CHARSET);
			char[] chars = str.toCharArray();
			int length = bytes.length;
			int keyLength = chave.length;
			int keyPos = 0;
			for (int i = 0; i <= length - 2; i++)
			{
				if (i != 0)
				{
					int value = bytes[i - 1];
					int keyValue = 0;
					if (keyPos != 0)
					{
						keyValue = chave[keyPos - 1];
					}
					bytes[i - 1] = (byte) (value + keyValue);
					chars[i - 1] = (char) (value + keyValue);
				}
				keyPos++;
				if (keyPos == keyLength - 1)
				{
					keyPos = 0;
				}
			}
			return new String(bytes, Settings.CHARSET);
		}
		catch (Exception e)
		{
			return "";
		}
	}

	/**
	 * Walks the same positions as encrypt and subtracts the key byte that encrypt adds at each
	 * one; null gives an empty string.
	 */
	public static String dencrypt(String str)
	{
		try
		{
			if (str == null)
			{
				return "";
			}
			byte[] bytes = new String(str).getBytes(Settings.CHARSET);
			byte[] chave = a.a("").getBytes(Settings.CHARSET);
			int length = bytes.length;
			int keyLength = chave.length;
			int keyPos = 0;
			for (int i = 0; i <= length - 2; i++)
			{
				if (i != 0)
				{
					int value = bytes[i - 1];
					int keyValue = 0;
					if (keyPos != 0)
					{
						keyValue = chave[keyPos - 1];
					}
					bytes[i - 1] = (byte) (value - keyValue);
				}
				keyPos++;
				if (keyPos == keyLength - 1)
				{
					keyPos = 0;
				}
			}
			return new String(bytes, Settings.CHARSET);
		}
		catch (Exception e)
		{
			return "";
		}
	}

	/**
	 * Returns the hash column of the first row for ruleName, or an empty result when no row
	 * matches.
	 */
	public static String getRuleHash(String ruleName, DBConnection conn) throws Exception
	{
		String hash = "";
		ResultSet rs = conn.getResultSetParameterized(a.a(""), ruleName);
		if (rs.next())
		{
			hash = rs.getString(a.a(""));
		}
		DBConnection.close(rs);
		return hash;
	}

	/**
	 * True only when the first matching row's type column equals 1; with no row, type stays -1 and
	 * the result is false.
	 */
	public static boolean isJSRule(String ruleName, DBConnection conn) throws Exception
	{
		int type = -1;
		ResultSet rs = conn.getResultSetParameterized(a.a(""), ruleName);
		if (rs.next())
		{
			type = rs.getInt(a.a(""));
		}
		DBConnection.close(rs);
		return type == 1;
	}

	/**
	 * Splits on a fixed separator and rejoins every segment except the last; a single-segment name
	 * keeps nothing.
	 */
	public static String getPackage(String className)
	{
		String[] parts = className.split(a.a(""));
		String result = "";
		for (int i = 0; i < parts.length - 1; i++)
		{
			if (result.length() > 0)
			{
				result = result + a.a("");
			}
			result = result + parts[i];
		}
		return result;
	}

	/**
	 * In the three type checks, a value whose toString is empty counts as absent and gives false
	 * before the type test.
	 */
	public static boolean isBoolean(Object obj)
	{
		if ((obj != null) && (obj.toString().length() != 0))
		{
			if (obj instanceof Boolean)
			{
				return true;
			}
			return false;
		}
		return false;
	}

	/**
	 * Integral types plus BigDecimal count, so a BigDecimal of 2.5 passes; Float and Double do
	 * not.
	 */
	public static boolean isLong(Object obj)
	{
		if ((obj != null) && (obj.toString().length() != 0))
		{
			if (!(obj instanceof Integer) && !(obj instanceof Long) && !(obj instanceof Byte) && !(obj instanceof BigDecimal) && !(obj instanceof Short))
			{
				return false;
			}
			return true;
		}
		return false;
	}

	public static boolean isDouble(Object obj)
	{
		if ((obj != null) && (obj.toString().length() != 0))
		{
			if (!(obj instanceof Float) && !(obj instanceof Double))
			{
				return false;
			}
			return true;
		}
		return false;
	}

	/**
	 * Reads the named columns from the current row as strings, in the order given; the cursor must
	 * already be on a row.
	 */
	public static List<String> resultSetToList(ResultSet rs, List<String> columns) throws Exception
	{
		List<String> result = new ArrayList<String>();
		for (int i = 0; i < columns.size(); i++)
		{
			result.add(rs.getString(columns.get(i)));
		}
		return result;
	}

	/**
	 * Joins File.hashCode with the modification time and removes one fixed pattern, so the value
	 * changes whenever the file is modified.
	 */
	public static String hashCode(String fileName)
	{
		File file = new File(fileName);
		return (file.hashCode() + "" + file.lastModified()).replaceAll(a.a(""), "");
	}

	/**
	 * Looks up a public no-arg method, inherited ones included; any lookup failure returns null.
	 */
	public static Method getMethod(Object obj, String methodName)
	{
		try
		{
			return obj.getClass().getMethod(methodName);
		}
		catch (Exception e)
		{
			return null;
		}
	}

	public static Date toDate(String str)
	{
		return toDate(str, "");
	}

	public static Date toDate(String str, Resources rb)
	{
		return toDate(str, "", rb);
	}

	/**
	 * Tries format first, then a fixed list of fallback patterns, and returns the first successful
	 * parse, skipping blank patterns. SimpleDateFormat parses leniently and may stop before the
	 * end of the text, so an earlier, looser pattern can accept input meant for a later one. No
	 * match returns null.
	 */
	public static Date toDate(String str, String format)
	{
		if (str == null)
		{
			return null;
		}
		String[] patterns = new String[]{format, a.a(""), a.a(""), a.a(""), a.a(""), a.a(""), a.a(""), a.a(""), a.a(""), a.a(""), a.a("")};
		Date date = null;
		for (int i = 0; i < patterns.length; i++)
		{
			if ((patterns[i] != null) && (patterns[i].length() > 0))
			{
				try
				{
					date = new SimpleDateFormat(patterns[i]).parse(str);
					return date;
				}
				catch (Exception e)
				{
				}
			}
		}
		return date;
	}

	/**
	 * Like the two-argument version, but most fallbacks are built from the thread's date pattern
	 * in rb plus fixed time parts.
	 */
	public static Date toDate(String str, String format, Resources rb)
	{
		if (str == null)
		{
			return null;
		}
		String datePattern = rb.getDatePattern();
		String[] patterns = new String[]{format, datePattern + a.a(""), datePattern + a.a(""), datePattern + a.a(""), a.a(""), a.a(""), a.a(""), datePattern, a.a(""), a.a(""), a.a("")};
		for (int i = 0; i < patterns.length; i++)
		{
			if ((patterns[i] != null) && (patterns[i].length() > 0))
			{
				try
				{
					return new SimpleDateFormat(patterns[i]).parse(str);
				}
				catch (Exception e)
				{
				}
			}
		}
		return null;
	}

	/**
	 * Reads a system property once and caches it without a trailing separator, e.g. '/srv/app/'
	 * becomes '/srv/app'.
	 */
	public static String userFolder()
	{
		if (USER_FOLDER == null)
		{
			USER_FOLDER = System.getProperty(a.a(""));
			if (USER_FOLDER.endsWith(File.separator))
			{
				USER_FOLDER = USER_FOLDER.substring(0, USER_FOLDER.length() - 1);
			}
		}
		return USER_FOLDER;
	}

	public static String temporaryFolder()
	{
		if (TEMP_FOLDER == null)
		{
			TEMP_FOLDER = System.getProperty(a.a(""));
			if (TEMP_FOLDER.endsWith(File.separator))
			{
				TEMP_FOLDER = TEMP_FOLDER.substring(0, TEMP_FOLDER.length() - 1);
			}
		}
		return TEMP_FOLDER;
	}

	/**
	 * On Windows it uses an environment variable. On Linux it uses the user folder, unless that
	 * equals a fixed value or is empty, in which case the temporary folder. Other systems use the
	 * temporary folder. A trailing separator is removed once before caching.
	 */
	public static String sharedFolder()
	{
		if (SHARED_FOLDER == null)
		{
			if (isWindows())
			{
				SHARED_FOLDER = System.getenv(a.a(""));
			}
			else if (isLinux())
			{
				SHARED_FOLDER = userFolder();
				if (SHARED_FOLDER.equals(a.a("")) || (SHARED_FOLDER.length() == 0))
				{
					SHARED_FOLDER = temporaryFolder();
				}
			}
			else
			{
				SHARED_FOLDER = temporaryFolder();
			}
			if (SHARED_FOLDER.endsWith(File.separator))
			{
				SHARED_FOLDER = SHARED_FOLDER.substring(0, SHARED_FOLDER.length() - 1);
			}
		}
		return SHARED_FOLDER;
	}

	/**
	 * On Windows it prefers the first candidate path when it exists, else a second one, and Linux
	 * uses a fixed value. On other systems the field stays null, so each call repeats the checks.
	 */
	public static String systemFolder()
	{
		if (SYSTEM_FOLDER == null)
		{
			if (isWindows())
			{
				if (exists(System.getenv(a.a("")) + a.a("")))
				{
					SYSTEM_FOLDER = System.getenv(a.a("")) + a.a("");
				}
				else
				{
					SYSTEM_FOLDER = System.getenv(a.a("")) + a.a("");
				}
			}
			else if (isLinux())
			{
				SYSTEM_FOLDER = "";
			}
		}
		return SYSTEM_FOLDER;
	}

	/**
	 * Parses a string accepted by isTime into a Date on a fixed base day. Group 1 is the hour, 2
	 * the minutes, 3 optional seconds, 4 optional milliseconds and 5 an optional AM/PM match;
	 * missing parts become 0. Invalid text returns null.
	 */
	public static Date getTimeAsDate(String time)
	{
		if (!isTime(time))
		{
			return null;
		}
		Calendar cal = Calendar.getInstance();
		cal.set(1980, Calendar.JANUARY, 1);
		Matcher m = Pattern.compile(a.a("")).matcher(time);
		if (m.find())
		{
			String amPm = m.group(5);
			if (amPm != null)
			{
				// With an AM/PM match the hour is set on the 12-hour field, e.g. 3 with the PM
				// branch gives 15:00 on HOUR_OF_DAY.
				cal.set(Calendar.HOUR, Integer.parseInt(m.group(1)));
				cal.set(Calendar.AM_PM, amPm.equalsIgnoreCase(a.a("")) ? Calendar.PM : Calendar.AM);
			}
			else
			{
				cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(m.group(1)));
			}
			cal.set(Calendar.MINUTE, Integer.parseInt(m.group(2)));
			String seconds = m.group(3);
			if (seconds != null)
			{
				cal.set(Calendar.SECOND, Integer.parseInt(seconds));
			}
			else
			{
				cal.set(Calendar.SECOND, 0);
			}
			String millis = m.group(4);
			if (millis != null)
			{
				cal.set(Calendar.MILLISECOND, Integer.parseInt(millis));
			}
			else
			{
				cal.set(Calendar.MILLISECOND, 0);
			}
		}
		return cal.getTime();
	}

	/**
	 * Reads until available() reports 0 and decodes each 254-byte chunk with the platform charset.
	 * Errors are logged and the text read so far is returned. The stream is closed here, not by
	 * the caller.
	 */
	public static StringBuffer getFileContent(FileInputStream input)
	{
		StringBuffer sb = new StringBuffer();
		DataInputStream ins = null;
		try
		{
			ins = new DataInputStream(input);
			byte[] buf = new byte[254];
			while (ins.available() != 0)
			{
				int len = ins.read(buf);
				sb.append(new String(buf, 0, len));
			}
		}
		catch (Exception e)
		{
			logger.error("", "", e.getMessage(), e);
		}
		finally
		{
			if (ins != null)
			{
				try
				{
					ins.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		return sb;
	}

	/**
	 * Same loop, but each chunk is decoded with Settings.CHARSET; a missing file logs and returns
	 * an empty buffer.
	 */
	public static StringBuffer getFileContent(String fileName)
	{
		StringBuffer sb = new StringBuffer();
		DataInputStream ins = null;
		FileInputStream fin = null;
		try
		{
			fin = new FileInputStream(fileName);
			ins = new DataInputStream(fin);
			byte[] buf = new byte[254];
			while (ins.available() != 0)
			{
				int len = ins.read(buf);
				sb.append(new String(buf, 0, len, Settings.CHARSET));
			}
		}
		catch (Exception e)
		{
			logger.error("", "", e.getMessage(), e);
		}
		finally
		{
			if (ins != null)
			{
				try
				{
					ins.close();
				}
				catch (IOException e)
				{
				}
			}
			if (fin != null)
			{
				try
				{
					fin.close();
				}
				catch (IOException e)
				{
				}
			}
		}
		return sb;
	}

	/**
	 * Zero or negative times gives an empty string.
	 */
	public static String stringRepeat(String str, int times)
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < times; i++)
		{
			sb.append(str);
		}
		return sb.toString();
	}

	public static File generateTempFile(String prefix, String suffix) throws Exception
	{
		return generateTempFile(prefix, suffix, null);
	}

	/**
	 * Only builds a name and does not create the file. Each call increments the static counter,
	 * seeded randomly on the first call. A suffix starting with '.' must have at least four
	 * characters, e.g. '.pdf', or WFRException is thrown. Other suffixes get a fixed extension
	 * appended, and no suffix gets a default. The file goes in directory, or under a folder taken
	 * from a system property.
	 */
	public static File generateTempFile(String prefix, String suffix, File directory) throws Exception
	{
		if (tmpCounter == -1)
		{
			tmpCounter = new Random().nextInt() & 0xffff;
		}
		tmpCounter++;
		StringBuilder name = new StringBuilder();
		if ((prefix != null) && !prefix.equals(""))
		{
			name.append(prefix);
		}
		name.append(tmpCounter);
		if ((suffix != null) && !suffix.trim().equals(""))
		{
			suffix = suffix.trim();
			if (suffix.charAt(0) == '.')
			{
				if (suffix.length() < 4)
				{
					throw new WFRException(ExceptionMessage.ERROR_FILE_SUFIX_MINIMUM_THREE_CHARACTERS);
				}
				name.append(suffix);
			}
			else
			{
				name.append(suffix).append(a.a(""));
			}
		}
		else
		{
			name.append(a.a(""));
		}
		File file;
		if (directory == null)
		{
			file = new File(System.getProperty(a.a("")) + a.a("") + name.toString());
		}
		else
		{
			file = new File(directory, name.toString());
		}
		return file;
	}

	/**
	 * Collects the class's code-source location and every URL of its class loader, or of the
	 * context loader when it has none, as decoded entries each ending with the path separator.
	 * Each entry has two fixed substrings removed, chosen by OS. A loader that exposes a method
	 * with a fixed name is queried reflectively, then URLClassLoader is tried. Any failure logs
	 * and returns an empty result.
	 */
	public static String getClassPathFromClass(Class<?> clazz)
	{
		try
		{
			String location = null;
			try
			{
				ProtectionDomain domain = clazz.getProtectionDomain();
				CodeSource codeSource;
				if ((domain != null) && ((codeSource = domain.getCodeSource()) != null))
				{
					location = URLDecoder.decode(codeSource.getLocation().toString(), "");
					if (isWindows())
					{
						location = location.replace(a.a(""), "").replace(a.a(""), "");
					}
					else
					{
						location = location.replace(a.a(""), "").replace(a.a(""), "");
					}
				}
			}
			catch (Throwable e)
			{
				logger.error(e);
			}
			StringBuilder sb = new StringBuilder();
			if ((location != null) && (location.length() > 0))
			{
				sb.append(location).append(File.pathSeparatorChar);
			}
			if (clazz != null)
			{
				URL[] urls = new URL[0];
				ClassLoader loader = clazz.getClassLoader();
				if (loader == null)
				{
					loader = Thread.currentThread().getContextClassLoader();
				}
				if (getMethod(loader, a.a("")) != null)
				{
					urls = (URL[]) getMethod(loader, a.a("")).invoke(loader);
				}
				else if (loader instanceof URLClassLoader)
				{
					urls = ((URLClassLoader) loader).getURLs();
				}
				// The assignment inside the condition switches to the context loader only when no
				// URLs were found so far.
				if ((urls.length == 0) && ((loader = Thread.currentThread().getContextClassLoader()) instanceof URLClassLoader))
				{
					urls = ((URLClassLoader) loader).getURLs();
				}
				for (int i = 0; i < urls.length; i++)
				{
					String path = URLDecoder.decode(urls[i].toString(), "");
					if (isWindows())
					{
						path = path.replace(a.a(""), "").replace(a.a(""), "");
					}
					else
					{
						path = path.replace(a.a(""), "").replace(a.a(""), "");
					}
					sb.append(path).append(File.pathSeparatorChar);
				}
			}
			return sb.toString();
		}
		catch (Exception e)
		{
			logger.error(e);
			return "";
		}
	}

	/**
	 * Sets rb on the error before toString, so the rendered text uses those resources.
	 */
	public static String getInteractionErrorMessage(HTMLError error, Resources rb)
	{
		error.setResources(rb);
		return getInteractionErrorMessage(error.toString(), error.EXCEPTION, rb);
	}

	/**
	 * Like the message-based variant but derives the message itself, falling back to the generic
	 * text when it is blank.
	 */
	public static String getInteractionErrorMessage(Throwable e, Resources rb)
	{
		String message;
		if (e instanceof WebrunException)
		{
			message = ((WebrunException) e).getShowMessage(rb);
		}
		else
		{
			message = e.getMessage();
		}
		if ((message == null) || (message.trim().length() == 0))
		{
			message = rb.getString(ExceptionMessage.ERROR_ERROR_NOT_SPECIFIED);
		}
		StringBuilder builder = new StringBuilder();
		builder.append(a.a("") + Functions.stringToJs(message) + a.a(""));
		String trace = Functions.getStackTrace(e, rb);
		if (trace != null)
		{
			builder.append(a.a("")).append(Functions.stringToJs(trace)).append(a.a(""));
		}
		builder.append(a.a(""));
		return builder.toString();
	}

	/**
	 * Raw format keeps the document's own whitespace but still applies the two-space indent and
	 * writes the configured encoding in the declaration.
	 */
	public static String documentToString(Document doc)
	{
		Format format = Format.getRawFormat();
		format.setEncoding(Settings.CHARSET);
		format.setIndent("  ");
		return new XMLOutputter(format).outputString(doc);
	}

	public static void documentToXMLFile(Document doc, String fileName) throws Exception
	{
		saveBytesToFile(documentToString(doc).getBytes(Settings.CHARSET), fileName);
	}

	/**
	 * A null or missing file reports the local epoch start set through Calendar, so it sorts
	 * before any existing file.
	 */
	public static Date getLastModifiedDate(File file) throws Exception
	{
		Calendar cal = Calendar.getInstance();
		if ((file != null) && file.exists())
		{
			cal.setTimeInMillis(file.lastModified());
		}
		else
		{
			cal.set(1970, Calendar.JANUARY, 1, 0, 0, 0);
		}
		return cal.getTime();
	}

	public static Date getLastModifiedDate(String fileName) throws Exception
	{
		return getLastModifiedDate(new File(fileName));
	}

	/**
	 * Splits on spaces but keeps double-quoted text, without the quotes, as one argument; e.g. run
	 * "a b" c gives run, a b, c. A closing quote always adds the quoted text, even when empty, and
	 * an unclosed quote keeps the rest of the line. Blank input returns an immutable empty list.
	 */
	public static List<String> commandToList(String command)
	{
		if ((command != null) && (command.trim().length() != 0))
		{
			ArrayList<String> list = new ArrayList<String>();
			String current = "";
			boolean quoted = false;
			boolean inToken = false;
			int length = command.length();
			for (int i = 0; i < length; i++)
			{
				char c = command.charAt(i);
				if (c == '"')
				{
					if (!quoted)
					{
						quoted = true;
						inToken = true;
					}
					else
					{
						list.add(current);
						quoted = false;
						inToken = false;
						current = "";
					}
				}
				else
				{
					if (!inToken)
					{
						inToken = true;
					}
					if (inToken && (quoted || (c != ' ')))
					{
						current = current + c;
					}
					if (inToken && (c == ' ') && !quoted)
					{
						if (current.length() > 0)
						{
							list.add(current);
						}
						inToken = false;
						current = "";
					}
				}
			}
			if (current.length() > 0)
			{
				list.add(current);
			}
			list.trimToSize();
			return list;
		}
		return Collections.emptyList();
	}

	/**
	 * Trims, then compares with a fixed set of true spellings, all but the first ignoring case;
	 * anything else, including null, is false.
	 */
	public static boolean stringToBoolean(String str)
	{
		if (str == null)
		{
			return false;
		}
		str = str.trim();
		return str.equals("") || str.equalsIgnoreCase("") || str.equalsIgnoreCase(a.a("")) || str.equalsIgnoreCase(a.a(""))
				|| str.equalsIgnoreCase(a.a("")) || str.equalsIgnoreCase("") || str.equalsIgnoreCase(a.a(""))
				|| str.equalsIgnoreCase(a.a("")) || str.equalsIgnoreCase(a.a("")) || str.equalsIgnoreCase(a.a(""))
				|| str.equalsIgnoreCase(a.a(""));
	}

	/**
	 * Escapes quote, ampersand and angle brackets, turns \n and \r into fixed markup, and writes
	 * characters with code 160 or above as numeric entities; e.g. é (233) becomes a fixed prefix +
	 * '233;'.
	 */
	public static String stringToHTMLDebug(String str)
	{
		StringBuffer sb = new StringBuffer();
		if (str != null)
		{
			int length = str.length();
			for (int i = 0; i < length; i++)
			{
				char c = str.charAt(i);
				if (c == ' ')
				{
					sb.append(' ');
				}
				else if (c == '"')
				{
					sb.append(a.a(""));
				}
				else if (c == '&')
				{
					sb.append(a.a(""));
				}
				else if (c == '<')
				{
					sb.append(a.a(""));
				}
				else if (c == '>')
				{
					sb.append(a.a(""));
				}
				else if (c == '\n')
				{
					sb.append(a.a(""));
				}
				else if (c == '\r')
				{
					sb.append(a.a(""));
				}
				else
				{
					int code = 0xffff & c;
					if (code < 160)
					{
						sb.append(c);
					}
					else
					{
						sb.append(a.a(""));
						sb.append(Integer.toString(code));
						sb.append(';');
					}
				}
			}
		}
		return sb.toString();
	}

	/**
	 * XML variant: keeps \n as is, replaces \r with a fixed value, and otherwise encodes like the
	 * HTML methods.
	 */
	public static String stringToXMLString(String str)
	{
		StringBuffer sb = new StringBuffer();
		if (str != null)
		{
			int length = str.length();
			for (int i = 0; i < length; i++)
			{
				char c = str.charAt(i);
				if (c == ' ')
				{
					sb.append(' ');
				}
				else if (c == '"')
				{
					sb.append(a.a(""));
				}
				else if (c == '&')
				{
					sb.append(a.a(""));
				}
				else if (c == '<')
				{
					sb.append(a.a(""));
				}
				else if (c == '>')
				{
					sb.append(a.a(""));
				}
				else if (c == '\n')
				{
					sb.append("\n");
				}
				else if (c == '\r')
				{
					sb.append(a.a(""));
				}
				else
				{
					int code = 0xffff & c;
					if (code < 160)
					{
						sb.append(c);
					}
					else
					{
						sb.append(a.a(""));
						sb.append(Integer.toString(code));
						sb.append(';');
					}
				}
			}
		}
		return sb.toString();
	}

	/**
	 * HTML variant used by the error pages: \n becomes fixed markup, while \r goes to the plain
	 * branch and is kept as is.
	 */
	public static String stringToHTMLString(String str)
	{
		StringBuffer sb = new StringBuffer();
		if (str != null)
		{
			int length = str.length();
			for (int i = 0; i < length; i++)
			{
				char c = str.charAt(i);
				if (c == ' ')
				{
					sb.append(' ');
				}
				else if (c == '"')
				{
					sb.append(a.a(""));
				}
				else if (c == '&')
				{
					sb.append(a.a(""));
				}
				else if (c == '<')
				{
					sb.append(a.a(""));
				}
				else if (c == '>')
				{
					sb.append(a.a(""));
				}
				else if (c == '\n')
				{
					sb.append(a.a(""));
				}
				else
				{
					int code = 0xffff & c;
					if (code < 160)
					{
						sb.append(c);
					}
					else
					{
						sb.append(a.a(""));
						sb.append(Integer.toString(code));
						sb.append(';');
					}
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Trims each line, removes two fixed patterns, converts it with the single-line routine and
	 * joins the lines with nothing between them.
	 */
	public static String delphiStringToJavaString(String str)
	{
		StringBuilder sb = new StringBuilder();
		if ((str != null) && (str.length() > 0))
		{
			String[] lines = str.split("\n");
			for (String line : lines)
			{
				line = line.trim().replaceAll(a.a(""), "").replaceAll(a.a(""), "");
				line = delphiStringToJavaStringSingleLine(line);
				sb.append(line);
			}
		}
		return sb.toString();
	}

	/**
	 * Toggles inString at each single quote. Outside quotes, '#' followed by digits becomes the
	 * character with that code, e.g. #65 becomes 'A'. Three fixed replacements run at the end.
	 */
	public static String delphiStringToJavaStringSingleLine(String str)
	{
		boolean inString = false;
		if ((str == null) || str.equals(a.a("")))
		{
			str = "";
		}
		for (int i = 0; i < str.length(); i++)
		{
			if (str.charAt(i) == '\'')
			{
				inString = !inString;
			}
			// Outside quotes, #nnn stands for the character with that code
			if (!inString && (str.charAt(i) == '#'))
			{
				int j = i + 1;
				String code = "";
				while ((j < str.length()) && (str.charAt(j) != ' ') && isNumeric(String.valueOf(str.charAt(j))))
				{
					code = code + str.charAt(j);
					j++;
				}
				if (code.length() > 0)
				{
					// str is rebuilt while i stays put, so position i now holds the new character
					// and scanning resumes right after it.
					str = str.substring(0, i) + (char) Integer.parseInt(code) + str.substring(j, str.length());
				}
			}
		}
		String result = new String(str);
		result = result.replaceAll(a.a(""), a.a("")).replaceAll(a.a(""), "").replaceAll(a.a(""), a.a(""));
		return result;
	}

	/**
	 * Trims each item, writes null items as empty text, and places the separator only between
	 * items.
	 */
	public static String listToString(List<?> list, String separator)
	{
		String result = "";
		for (int i = 0; i < list.size(); i++)
		{
			if (i != 0)
			{
				result = result + separator;
			}
			Object item = list.get(i);
			result = result + (item == null ? "" : item.toString()).trim();
		}
		return result;
	}

	public static int countCloseParenthesis(String str)
	{
		int count = 0;
		for (int i = 0; i < str.length(); i++)
		{
			if (str.charAt(i) == ')')
			{
				count++;
			}
		}
		return count;
	}

	public static int countOpenParenthesis(String str)
	{
		int count = 0;
		for (int i = 0; i < str.length(); i++)
		{
			if (str.charAt(i) == '(')
			{
				count++;
			}
		}
		return count;
	}

	/**
	 * key goes into the pattern unescaped, so it acts as regex text; returns group 1 of the first
	 * match, or an empty result when none.
	 */
	public static String getIniString(String content, String key)
	{
		String result = "";
		Matcher m = Pattern.compile(a.a("") + key + a.a("")).matcher(content);
		if (m.find())
		{
			result = m.group(1);
		}
		return result;
	}

	/**
	 * Same pattern scheme as getIniString but returns group 2.
	 */
	public static String getEndString(String content, String key)
	{
		String result = "";
		Matcher m = Pattern.compile(a.a("") + key + a.a("")).matcher(content);
		if (m.find())
		{
			result = m.group(2);
		}
		return result;
	}

	/**
	 * When the element has the reference attribute, resolves it with an XPath built from the
	 * element name and the reference and returns the target. An unresolved reference throws
	 * WFRException, and without the attribute the element comes back unchanged.
	 */
	public static Element checkRuleReference(Element element) throws Exception
	{
		String reference = element.getAttributeValue("");
		if (reference != null)
		{
			Element referenced = (Element) XPath.newInstance(a.a("") + element.getName() + a.a("") + reference + a.a("")).selectSingleNode(element);
			if (referenced == null)
			{
				throw new WFRException(ExceptionMessage.ERROR_INVALID_XML_REFERENCE_NOT_FOUND, reference);
			}
			element = referenced;
		}
		return element;
	}

	/**
	 * appendReplacement with an empty replacement deletes each match while copying the text
	 * between matches, and appendTail adds the rest.
	 */
	public static String removeTags(String str)
	{
		StringBuffer sb = new StringBuffer();
		Matcher m = Pattern.compile(a.a("")).matcher(str);
		while (m.find())
		{
			m.appendReplacement(sb, "");
		}
		m.appendTail(sb);
		return sb.toString();
	}

	public static boolean isExternalUserOrForm(String str)
	{
		return (str == null) || (str.length() == 0) || a.a("").equals(str) || a.a("").equals(str);
	}

	/**
	 * Calls every public no-arg method whose name starts with a fixed prefix and stores the result
	 * under the name minus its first three characters. A failing call is stored under the full
	 * name with null. Null input gives an immutable empty map.
	 */
	public static Map<String, Object> objectToMap(Object obj)
	{
		if (obj == null)
		{
			return Collections.emptyMap();
		}
		Map<String, Object> map = new HashMap<String, Object>();
		Method[] methods = obj.getClass().getMethods();
		for (Method method : methods)
		{
			String name = method.getName();
			if (name.startsWith(a.a("")) && (method.getParameterTypes().length == 0))
			{
				try
				{
					map.put(name.substring(3), method.invoke(obj));
				}
				catch (Exception e)
				{
					map.put(name, null);
				}
			}
		}
		return map;
	}

	/**
	 * WebrunException renders itself. Other throwables fill a shared XML template with the
	 * XML-escaped message and the plain-text trace. A null rb falls back to the thread's
	 * resources.
	 */
	public static String exceptionToXML(Throwable e, Resources rb)
	{
		if (rb == null)
		{
			rb = Resources.getThreadResources();
		}
		if (e instanceof WebrunException)
		{
			return ((WebrunException) e).toXML(rb);
		}
		String message = stringToXMLString(getExceptionMessage(e, rb, false));
		String trace = stringToXMLString(getStackTrace(e, rb, false));
		return formatMessage(WebrunException.XML_ERROR.toString(), a.a(""), message, trace);
	}

	/**
	 * Replaces two fixed placeholders with the configured folder and the drive. The folder's
	 * backslashes become slashes first, because replaceAll treats backslashes in replacement text
	 * as escapes.
	 */
	public static String adjustReportDir(String dir)
	{
		if ((dir != null) && (dir.length() > 0))
		{
			dir = dir.replace('\\', '/').replaceAll(a.a(""), WFRConfig.dir().replace('\\', '/')).replaceAll(a.a(""), WFRConfig.drive());
		}
		return dir;
	}

	/**
	 * Lists only plain files in the folder, sorted by name; a missing folder gives an empty list.
	 */
	public static List<String> getDirList(String path)
	{
		List<String> list = new ArrayList<String>();
		File[] files = new File(path).listFiles();
		if (files != null)
		{
			for (File file : files)
			{
				if (file.isFile())
				{
					list.add(file.getName());
				}
			}
		}
		Collections.sort(list);
		return list;
	}

	/**
	 * Builds a per-deployment log path from a system-property base, a fixed subfolder and the hash
	 * of a classpath resource URL with one fixed pattern removed, ending with a separator.
	 * Deployments whose resource URLs differ get different folders.
	 */
	public static String logFolder()
	{
		URL url = Functions.class.getClassLoader().getResource(a.a(""));
		if (url == null)
		{
			url = Functions.class.getClassLoader().getResource(a.a(""));
		}
		String folder = System.getProperty(a.a(""));
		if (folder.endsWith(File.separator))
		{
			folder = folder.substring(0, folder.length() - 1);
		}
		return folder + File.separator + a.a("") + File.separator + String.valueOf(url.toString().hashCode()).replaceAll(a.a(""), "") + File.separator;
	}

	/**
	 * Binds each Variant by rule type at position i + 1. Nulls use the type from the parameter
	 * metadata and fall back to Types.NULL when the driver cannot report it. Dates always bind as
	 * timestamps.
	 */
	public static void setStatementParams(List<Variant> params, PreparedStatement ps) throws Exception
	{
		if ((ps != null) && (params != null))
		{
			for (int i = 0; i < params.size(); i++)
			{
				Variant param = params.get(i);
				if (param.getType() == WFRRuleType.NULL)
				{
					try
					{
						ps.setNull(i + 1, ps.getParameterMetaData().getParameterType(i + 1));
					}
					catch (Exception e)
					{
						ps.setNull(i + 1, Types.NULL);
					}
				}
				else if (param.getType() == WFRRuleType.LONG)
				{
					ps.setLong(i + 1, param.getLong());
				}
				else if (param.getType() == WFRRuleType.DOUBLE)
				{
					ps.setDouble(i + 1, param.getDouble());
				}
				else if (param.getType() == WFRRuleType.BOOLEAN)
				{
					ps.setBoolean(i + 1, param.getBoolean());
				}
				else if (param.getType() == WFRRuleType.DATE)
				{
					ps.setTimestamp(i + 1, new Timestamp(param.getDate().getTime()));
				}
				else if (param.getType() == WFRRuleType.STRING)
				{
					ps.setString(i + 1, param.getString());
				}
				else
				{
					ps.setObject(i + 1, param.getObject());
				}
			}
		}
	}

	/**
	 * On the matching OS it takes the first two characters of the class folder, e.g. 'C:' from
	 * 'C:/app/classes'; elsewhere a fixed value. Cached after the first call.
	 */
	public static String drive()
	{
		if (DRIVE == null)
		{
			if (so().equalsIgnoreCase(a.a("")))
			{
				DRIVE = classFolder().substring(0, 2);
			}
			else
			{
				DRIVE = "";
			}
		}
		return DRIVE;
	}

	/**
	 * Replaces each character found in one fixed table with the character at the same index in a
	 * second table and copies all others, so the two tables must stay aligned and equally long.
	 */
	public static String translateAcentos(String str)
	{
		a.a("");
		a.a("");
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < str.length(); i++)
		{
			int pos = a.a("").indexOf(str.charAt(i));
			if (pos != -1)
			{
				sb.append(a.a("").charAt(pos));
			}
			else
			{
				sb.append(str.charAt(i));
			}
		}
		return sb.toString();
	}

	public static HTMLError formatHTMLError(Exception e, WFRForm form)
	{
		return formatHTMLError(e, null, form);
	}

	/**
	 * Only packs the exception, component and form into an HTMLError;
	 * getInteractionErrorMessage(HTMLError, Resources) renders it later.
	 */
	public static HTMLError formatHTMLError(Exception e, WFRComponent component, WFRForm form)
	{
		HTMLError error = new HTMLError();
		error.COMPONENT = component;
		error.FORM = form;
		error.EXCEPTION = e;
		return error;
	}

	/**
	 * Reuses the admin interface stored in the session, or creates one and stores it with a
	 * 3600-second idle timeout, then lets it check access. Any exception is logged and reported as
	 * false.
	 */
	public static boolean checkJSPAccess(HttpServletRequest request, Writer out) throws Exception
	{
		boolean result = true;
		HTMLAdminInterface adminInterface = null;
		try
		{
			adminInterface = (HTMLAdminInterface) request.getSession().getAttribute(a.a(""));
			if (adminInterface == null)
			{
				Resources rb = Resources.getInstance(request);
				adminInterface = new HTMLAdminInterface(rb);
				request.getSession().setAttribute(a.a(""), adminInterface);
				request.getSession().setMaxInactiveInterval(3600);
			}
			adminInterface.checkJSPAccess(out);
		}
		catch (Exception e)
		{
			result = false;
			logger.error("", "", e.getMessage(), e);
		}
		return result;
	}

	/**
	 * Keeps the first occurrence of each element by equals and preserves order; each contains call
	 * scans the result, so n distinct items cost about n²/2 comparisons.
	 */
	public static <E> List<E> extractDistinctList(List<E> list)
	{
		List<E> result = new ArrayList<E>(list.size());
		Iterator<E> it = list.iterator();
		while (it.hasNext())
		{
			E item = it.next();
			if (!result.contains(item))
			{
				result.add(item);
			}
		}
		return result;
	}

	/**
	 * Finds a fixed marker in the file and parses the integer between marker position plus 7 and
	 * the next newline, so the marker is seven characters long. A missing file, a missing marker
	 * or unparsable text returns -1.
	 */
	public static int getHashInFileComment(String fileName)
	{
		int hash = -1;
		String content;
		int pos;
		if (exists(fileName) && ((pos = (content = getFileContent(fileName).toString()).indexOf(a.a(""))) > -1))
		{
			int end = content.indexOf("\n", pos);
			try
			{
				hash = Integer.valueOf(content.substring(pos + 7, end));
			}
			catch (NumberFormatException e)
			{
			}
			return hash;
		}
		return hash;
	}

	public static void compileFile(String fontePath, String pathSystemCode) throws Exception
	{
		compileFile(new String[]{fontePath}, pathSystemCode, null);
	}

	public static void compileFile(String fontePath, String pathSystemCode, String classPath) throws Exception
	{
		compileFile(new String[]{fontePath}, pathSystemCode, null, classPath);
	}

	/**
	 * A boolean advanced property chooses the folder under the systems directory: the
	 * folder-settings code when true, the system code otherwise.
	 */
	public static String getMemoryReportSubconnectionFolder(WFRSystem system)
	{
		if (stringToBoolean(system.getAdvancedProperty(a.a(""))))
		{
			return WFRConfig.systemsDir() + a.a("") + system.getFolderSettingsCode();
		}
		return WFRConfig.systemsDir() + a.a("") + system.getCode();
	}

	/**
	 * Headers come from the file under the configured folder at the decoded request path: content
	 * type by extension, modification time in a US-locale date format, and a value from the file's
	 * hash. The body is streamed from the file argument. IOExceptions while streaming are logged,
	 * not thrown.
	 */
	public static void forwardResource(HttpServletRequest request, HttpServletResponse response, File file) throws Exception
	{
		SimpleDateFormat dateFormat = new SimpleDateFormat(a.a(""), Locale.US);
		URL url = new URL(URLDecoder.decode(request.getRequestURL().toString(), ""));
		String extension = url.getFile().toLowerCase().substring(url.getFile().toLowerCase().lastIndexOf(a.a("")) + 1);
		File resource = new File(WFRConfig.dir() + url.getFile().replaceFirst(request.getContextPath(), ""));
		response.addHeader(a.a(""), getContentType(extension));
		response.addHeader(a.a(""), dateFormat.format(new Date(resource.lastModified())));
		response.addHeader(a.a(""), String.valueOf(Math.abs(resource.hashCode())));
		response.addHeader(a.a(""), a.a(""));
		response.addHeader(a.a(""), a.a(""));
		InputStream in = null;
		try
		{
			in = new FileInputStream(file);
			OutputStream out = response.getOutputStream();
			int len = 0;
			byte[] buf = new byte[1024];
			while ((len = in.read(buf)) >= 0)
			{
				out.write(buf, 0, len);
			}
			out.flush();
		}
		catch (IOException e)
		{
			logger.error("", "", e);
		}
		finally
		{
			if (in != null)
			{
				in.close();
			}
		}
	}

	/**
	 * Evaluates a boolean expression with Rhino against the current row. Operators are first
	 * rewritten by fixed replacements, then each column becomes a script variable set from its
	 * string value ahead of the expression. Any error, including a non-Boolean result failing the
	 * cast, returns false.
	 */
	public static boolean evaluate(String expression, ResultSet rs)
	{
		Context context = Context.enter();
		Scriptable scope = context.initStandardObjects();
		try
		{
			expression = expression.replaceAll(a.a(""), a.a("")).replaceAll(a.a(""), a.a("")).replaceAll("", a.a(""))
					.replaceAll(a.a(""), a.a("")).replaceAll(a.a(""), a.a("")).replaceAll(a.a(""), a.a(""))
					.replaceAll(a.a(""), a.a("")).replaceAll(a.a(""), a.a(""));
			StringBuilder variables = new StringBuilder();
			for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
			{
				variables.append(rs.getMetaData().getColumnName(i) + a.a("") + rs.getString(i) + a.a(""));
			}
			Object result = context.evaluateString(scope, variables.toString() + a.a("") + expression + a.a(""), a.a(""), 1, null);
			return (Boolean) result;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	public static boolean isTime(String str)
	{
		return str.matches(a.a(""));
	}

	public static boolean isDotNetSource(String str)
	{
		return str.matches(a.a(""));
	}

	/**
	 * Falls back to the thread's current response when none is given; a max age of
	 * Integer.MAX_VALUE seconds keeps the cookie for the longest time a cookie allows.
	 */
	public static void setCookie(HttpServletResponse response, String name, String value, String comment)
	{
		if (response == null)
		{
			response = HTMLInterface.CURRENT_RESPONSE.get();
		}
		Cookie cookie = new Cookie(name, value);
		cookie.setComment(comment);
		cookie.setMaxAge(Integer.MAX_VALUE);
		response.addCookie(cookie);
	}

	/**
	 * Returns the first cookie whose name matches exactly, otherwise null; a null request falls
	 * back to the thread's current request.
	 */
	public static String getCookie(HttpServletRequest request, String name)
	{
		if (request == null)
		{
			request = HTMLInterface.CURRENT_REQUEST.get();
		}
		String value = null;
		Cookie[] cookies = request.getCookies();
		if (cookies != null)
		{
			for (Cookie cookie : cookies)
			{
				if (cookie.getName().equals(name))
				{
					value = cookie.getValue();
					return value;
				}
			}
			return value;
		}
		return value;
	}

	/**
	 * Prefers a cookie with a fixed name, then the session id. getSession() creates a session when
	 * none exists, so this call can start one.
	 */
	public static String getSessionID(HttpServletRequest request)
	{
		if (request != null)
		{
			if (request.getCookies() != null)
			{
				for (Cookie cookie : request.getCookies())
				{
					if (a.a("").equals(cookie.getName()))
					{
						return cookie.getValue();
					}
				}
			}
			if (request.getSession() != null)
			{
				return request.getSession().getId();
			}
		}
		return "";
	}

	/**
	 * Reverses by swapping mirrored positions up to the midpoint; the middle character of an odd
	 * length stays in place.
	 */
	public static String invert(String str)
	{
		StringBuffer sb = new StringBuffer(str);
		int length = sb.length();
		for (int i = 0; i < length / 2; i++)
		{
			char c = sb.charAt(i);
			sb.setCharAt(i, sb.charAt(length - i - 1));
			sb.setCharAt(length - i - 1, c);
		}
		return sb.toString();
	}

	/**
	 * Replaces every case-insensitive match of a pattern built around param with value. A blank
	 * value reuses group 2 of the first match, so the parameter keeps its old value. value gets
	 * one fixed replacement first and is then used as replacement text, where $ and backslash have
	 * special meaning.
	 */
	public static String replaceParam(String str, String param, String value)
	{
		if (value != null)
		{
			value = value.replaceAll(a.a(""), a.a(""));
		}
		Matcher m = Pattern.compile(a.a("") + param + a.a(""), Pattern.CASE_INSENSITIVE).matcher(str);
		String oldValue = null;
		if (m.find())
		{
			oldValue = m.group(2);
		}
		if ((value == null) || (value.trim().length() == 0))
		{
			if (oldValue != null)
			{
				value = oldValue;
			}
			else
			{
				value = "";
			}
		}
		str = m.replaceAll(value);
		return str;
	}

	public static Number toNumber(String str)
	{
		return toNumber(str, Resources.BRAZIL);
	}

	/**
	 * Removes the locale's grouping separator and turns its decimal separator into '.', then tries
	 * Long and finally Double; unparsable text gives null. Example for a locale with '.' grouping
	 * and ',' decimals: '1.234,5' gives Double 1234.5 and '1.234' gives Long 1234.
	 */
	public static Number toNumber(String str, Locale locale)
	{
		if (str == null)
		{
			return null;
		}
		DecimalFormatSymbols symbols = new DecimalFormatSymbols(locale);
		str = str.trim().replace(String.valueOf(symbols.getGroupingSeparator()), "").replace(symbols.getDecimalSeparator(), '.');
		boolean isLong = true;
		Number number = null;
		try
		{
			number = Long.valueOf(str);
		}
		catch (NumberFormatException e)
		{
			isLong = false;
		}
		if (!isLong)
		{
			try
			{
				number = Double.valueOf(str);
			}
			catch (NumberFormatException e)
			{
			}
		}
		return number;
	}

	/**
	 * Defaults to a fixed subfolder of the configured folder unless setSourceFolder ran first.
	 */
	public static String rulesSourceFolder()
	{
		if (SOURCE_FOLDER == null)
		{
			SOURCE_FOLDER = WFRConfig.dir() + a.a("");
		}
		return SOURCE_FOLDER;
	}

	/**
	 * Trims the folder and appends a separator when a first pattern matches. It then returns the
	 * folder unchanged when a second pattern matches, otherwise places it under the configured
	 * folder. Blank input gives the configured folder itself.
	 */
	public static String getAbsoluteFolder(String folder)
	{
		if ((folder != null) && (folder.trim().length() != 0))
		{
			folder = folder.trim();
			if (folder.matches(a.a("")))
			{
				folder = folder + File.separator;
			}
			if (folder.matches(a.a("")))
			{
				return folder;
			}
			return WFRConfig.dir() + File.separator + folder;
		}
		return WFRConfig.dir() + File.separator;
	}

	/**
	 * Unwraps Data values first. Two Numbers compare by BigDecimal value, so Integer 2 equals
	 * Double 2.0; other types use equals. Two nulls are equal.
	 */
	public static boolean objectEquals(Object first, Object second)
	{
		first = Data.getObject(first);
		second = Data.getObject(second);
		if ((first == null) && (second == null))
		{
			return true;
		}
		if ((first != null) && (second != null))
		{
			if (isNumeric(first) && isNumeric(second))
			{
				return new BigDecimal(first.toString()).compareTo(new BigDecimal(second.toString())) == 0;
			}
			return first.equals(second);
		}
		return false;
	}

	/**
	 * Splits on a fixed separator into language, country and variant, ignoring parts beyond the
	 * third; blank input gives the default locale.
	 */
	public static Locale getLocale(String str)
	{
		Locale locale = null;
		if ((str != null) && (str.trim().length() > 0))
		{
			String[] parts = str.split(a.a(""));
			if (parts.length == 1)
			{
				locale = new Locale(parts[0], "", "");
			}
			else if (parts.length == 2)
			{
				locale = new Locale(parts[0], parts[1], "");
			}
			else
			{
				locale = new Locale(parts[0], parts[1], parts[2]);
			}
		}
		else
		{
			locale = Resources.DEFAULT_LOCALE;
		}
		return locale;
	}
}
