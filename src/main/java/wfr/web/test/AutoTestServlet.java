/*
 * Serves a diagnostics page to users who hold either of two roles and answers everyone else with
 * 403. doGet sets up WFRConfig on the first request. It then runs restart or reconfig if the op
 * parameter asks for one. After that, loadInfo runs five groups of checks: home location,
 * configuration file validation, folder write probes, environment variables and memory. Each group
 * stores its own AutoTestResult as a request attribute before the request is forwarded to a page.
 * The flag `first` and the cached `variables` map are static, so they are shared by every request.
 */
package wfr.web.test;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import unnamed.a;

import wfr.exceptions.ExceptionMessage;
import wfr.util.Config;
import wfr.util.Functions;
import wfr.util.Resources;
import wfr.util.Settings;
import wfr.util.WFRConfig;

/**
 * Checks the status of the webrun deploy for users with the proper role.
 * The page attributes represent all the successful or failed tests made to verify whether
 * the web application is ready to go.
 */
public class AutoTestServlet extends HttpServlet
{
	private static final long serialVersionUID = -7932811339055338443L;
	/**
	 * Name of the environment variable read in webrunHome; if it is unset, that test is marked
	 * failed.
	 */
	private final static String	WEBRUN_HOME = "";
	
	/**
	 * Label-to-variable-name map that getVariables builds on first use and reuses afterwards, so
	 * its labels come from the Resources of the request that built it.
	 */
	private static Map<String, String>	variables;
	
	/**
	 * Lets WFRConfig.setContext run only on the first doGet; it is shared across all requests.
	 */
	private static boolean first = true;
	
	/**
	 * @param request
	 * @param resources
	 */
	private void enviromentVariable(HttpServletRequest request, Resources resources)
	{
		// One AutoTest per getVariables entry, keyed by its localized label;
		// testEnviromentVariable then fills in either the variable's value or an error.
		AutoTestResult result = new AutoTestResult();
		request.setAttribute(a.a(""), result);
		
		AutoTest test;
		Map<String, String> env = getVariables(resources);
		for(String key: env.keySet())
		{
			test = new AutoTest(key);
			result.put(test);
			// Passes the variable name (the map value), not the label (the map key).
			testEnviromentVariable(env.get(key), test, resources);
		}
	}
	
	/**
	 * @param path
	 * @param test
	 * @param resources
	 */
	private void configFileExistsAndValidate(String path, AutoTest test, Resources resources)
	{
		// The path stays as the value only while the file exists and parses; both failure branches
		// overwrite it with a localized message and set the error flag.
		test.setValue(path);
		
		File file = new File(path);
		if(file.exists() == false)
		{
			test.setValue(resources.getString(ExceptionMessage.ERROR_AUTO_TEST_FILE_NOT_FOUND));
			test.setError(true);
			return;
		}
		
		try
		{
			// Parses the file against a schema in WFRConfig.schemasDir(); any exception thrown
			// here becomes the test's message via ex.getMessage().
			Functions.parseXML(path,
				WFRConfig.schemasDir() + File.separatorChar + a.a(""),
				true);
		}
		catch(Exception ex)
		{
			test.setValue(resources.getString(
					ExceptionMessage.ERROR_AUTO_TEST_INVALID_CONTENT, ex.getMessage()));
			
			test.setError(true);
		}
	}

	/**
	 * @param folder
	 * @param test
	 * @param resources
	 */
	private void testWriting(String folder, AutoTest test, Resources resources)
	{
		// Starts with the OK label; only an IOException while creating the probe file turns it
		// into an error.
		test.setValue(resources.getString(ExceptionMessage.LABEL_OK));
		File file = new File(folder);
		// The mkdirs result is ignored; a folder that could not be created surfaces as the
		// IOException from createNewFile below.
		file.mkdirs();

		try
		{
			// Probe file inside the folder; if it already exists, no creation is attempted and the
			// test stays OK.
			file = new File(file, a.a(""));
			if(file.exists() == false)
				file.createNewFile();
		}
		catch(IOException ex)
		{
			test.setValue(resources.getString(ExceptionMessage
					.LABEL_AUTO_TEST_ERROR_MESSAGE, ex.getMessage()));
			
			test.setError(true);
		}
		finally
		{
			// Deletes the probe file in every case, whether it was created here or already
			// existed.
			if(file != null)
				file.delete();
		}
	}

	/**
	 * @param request
	 * @param resources
	 */
	private void memory(HttpServletRequest request, Resources resources)
	{
		// Records the JVM's total and free memory in bytes from Runtime; these entries never set
		// the error flag.
		AutoTestResult result = new AutoTestResult();
		request.setAttribute(a.a(""), result);

		AutoTest test;
		test = new AutoTest(resources
				.getString(ExceptionMessage.LABEL_AUTO_TEST_TOTAL_MEMORY));
		
		test.setValue(String.valueOf(Runtime.getRuntime().totalMemory()));
		result.put(test);

		test = new AutoTest(resources
				.getString(ExceptionMessage.LABEL_AUTO_TEST_FREE_MEMORY));
		
		test.setValue(String.valueOf(Runtime.getRuntime().freeMemory()));
		result.put(test);
	}

	/**
	 * @param request
	 * @param resources
	 */
	private void folderWriting(HttpServletRequest request, Resources resources)
	{
		// Two write probes, each with an explanatory note: the config directory plus a suffix, and
		// the systems directory.
		AutoTestResult result = new AutoTestResult();
		request.setAttribute(a.a(""), result);

		AutoTest test;
		
		test = new AutoTest(resources
						.getString(ExceptionMessage.LABEL_AUTO_TEST_USER_DEFINITIONS),
				resources
						.getString(ExceptionMessage.INFO_AUTO_TEST_SAVING_USERS));
		
		result.put(test);
		testWriting(WFRConfig.configDir() + a.a(""), test, resources);

		test = new AutoTest(resources.getString(ExceptionMessage.LABEL_SYSTEMS),
				resources
						.getString(ExceptionMessage.INFO_AUTO_TEST_SAVING_SYSTEMS));
		
		result.put(test);
		testWriting(WFRConfig.systemsDir(), test, resources);
	}

	/**
	 * @param request
	 * @param resources
	 */
	private void webrunHome(HttpServletRequest request, Resources resources)
	{
		// Checks a file inside Functions.systemFolder() and the directory named by the WEBRUN_HOME
		// variable; whichever is missing marks its own test failed.
		AutoTestResult result = new AutoTestResult();
		request.setAttribute(a.a(""), result);
		AutoTest test;
		
		test = new AutoTest(resources
				.getString(ExceptionMessage.LABEL_AUTO_TEST_WEBRUN_HOME_SO_FOLDER),
				resources.getString(ExceptionMessage.INFO_AUTO_TEST_WEBRUN_INI));
		
		result.put(test);
		File file;
		file = new File(Functions.systemFolder(),
				a.a(""));

		if(file.exists())
			test.setValue(file.getAbsolutePath());
		else
		{
			test.setValue(
					resources.getString(
							ExceptionMessage.ERROR_FILE_NOT_FOUND,
							file.getAbsolutePath()));
			
			test.setError(true);
		}
		
		test = new AutoTest(resources
				.getString(ExceptionMessage.LABEL_AUTO_TEST_WEBRUN_HOME_ENV),
				resources.getString(ExceptionMessage.INFO_AUTO_TEST_WEBRUN_HOME));
		
		result.put(test);
		// If the variable is unset, getenv returns null and the message names the variable; if it
		// is set but its path is missing, the message shows that absolute path.
		String home = System.getenv(WEBRUN_HOME);
		if(home == null)
		{
			test.setValue(
					resources.getString(
							ExceptionMessage.ERROR_ENV_VARIABLE_NOT_FOUND,
							WEBRUN_HOME));
			
			test.setError(true);
		}
		else
		{
			file = new File(home);
			if(file.exists())
				test.setValue(file.getAbsolutePath());
			else
			{
				test.setValue(
						resources.getString(
								ExceptionMessage.ERROR_FILE_NOT_FOUND,
								file.getAbsolutePath()));
				
				test.setError(true);
			}
		}
	}

	/**
	 * @param request
	 * @param response
	 * @throws ServletException
	 * @throws IOException
	 */
	protected void doPost(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException
	{
		// POST is handled exactly like GET, so the op parameter works with either method.
		doGet(request, response);
	}
	
	/**
	 * @param request
	 * @param response
	 * @param resources
	 */
	private void reconfig(
			HttpServletRequest request,
			HttpServletResponse response,
			Resources resources)
		throws Exception
	{
		// Acts only if this path under WFRConfig.dir() exists; the target folder is then emptied,
		// recreated and filled with a copy of it.
		File webrunConfig = new File(WFRConfig.dir() + a.a(""));
		
		if(webrunConfig.exists())
		{
			// Climbs two parents above configDir: for example, if configDir is /x/y/config, then
			// /x is deleted and rebuilt, not only the config folder.
			File configDir = new File(WFRConfig.configDir()).getParentFile().getParentFile();
			Functions.deleteFolder(configDir);
			configDir.mkdirs();
			
			Functions.copyFolderTo(webrunConfig, configDir, true);
		}
		
		// The completion message is set whether or not the copy branch ran.
		request.setAttribute(a.a(""),
			Functions.stringToJs(resources.getString(
					ExceptionMessage.INFO_SETUP_COMPLETED_RESTART_WEBRUN)));
	}

	/**
	 * @param request
	 * @param response
	 * @param resources
	 * @throws Exception
	 */
	private void loadInfo(
			HttpServletRequest request,
			HttpServletResponse response,
			Resources resources)
		throws Exception
	{
		// Runs after any restart or reconfig in doGet, so the results reflect the configuration as
		// it stands after that action.
		webrunHome(request, resources);
		configFiles(request, resources);
		folderWriting(request, resources);
		enviromentVariable(request, resources);
		memory(request, resources);
	}

	/**
	 * @param request
	 * @param response
	 * @throws ServletException
	 * @throws IOException
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException
	{
		// Per-request Resources that supply every localized label and message used below.
		Resources resources = Resources.getInstance(request);
		
		if(first)
		{
			// WFRConfig gets the servlet context here, before the dir() call and any later
			// WFRConfig use in this request.
			WFRConfig.setContext(getServletContext(), request);
			first = false;
		}
		
		File webrunConfig = new File(WFRConfig.dir() + a.a(""));
		// Stored as a Boolean from exists(), before the role check runs.
		request.setAttribute(a.a(""), webrunConfig.exists());
		try
		{
			// Access needs either of two roles; anyone else receives 403 with a localized message,
			// and no checks or actions run.
			if(request.isUserInRole(a.a("") ) == false &&
				request.isUserInRole(a.a("") ) == false )
			{
				response.sendError(HttpServletResponse.SC_FORBIDDEN,
						resources
							.getString(ExceptionMessage.INFO_FORBIDDEN_ACCESS));
			}
			else
			{
				// op is compared case-insensitively with a literal as the receiver, so a null or
				// unknown op skips both actions and just loads the info.
				String op = request.getParameter(a.a(""));
				
				//-- Clears the configuration information and load
				//-- the info again. 
				if(a.a("").equalsIgnoreCase(op))
					restart(request, response, resources);
				
				// Independent if statements: when both match, restart runs before reconfig.
				if(a.a("").equalsIgnoreCase(op))
					reconfig(request, response, resources);
				
				loadInfo(request, response, resources);
				// Forwards to a page name followed by Settings.PAGES_EXTENSION, which renders the
				// request attributes set above.
				request.getRequestDispatcher(a.a("")+
								Settings.PAGES_EXTENSION)
							.forward(request, response);
			}
		}
		catch(Exception ex)
		{
			// Any exception from the actions, the checks or the forward is wrapped in a
			// ServletException.
			throw new ServletException(ex);
		}
	}
	
	/**
	 * @param resources
	 * @return the environment variables names and labels.
	 */
	private Map<String, String> getVariables(Resources resources)
	{
		// Filled once; later calls return the cached map whatever Resources they receive, and the
		// TreeMap sorts entries by label.
		if(variables == null)
		{
			variables = new TreeMap<String, String>();
			
			// Each platform branch maps the same five labels to its own variable names.
			if(Functions.isWindows())
			{
				variables
					.put(resources.getString(
						ExceptionMessage.LABEL_AUTO_TEST_HOME),a.a("")
				);
				
				variables
					.put(resources.getString(
						ExceptionMessage.LABEL_USER),a.a("")
				);
				
				variables
					.put(resources.getString(
						ExceptionMessage.LABEL_AUTO_TEST_COMPUTER_NAME),a.a("")
				);
				
				variables
					.put(resources.getString(
						ExceptionMessage.LABEL_OPERATIONAL_SYSTEM),a.a("")
				);
				
				variables
					.put(resources.getString(
						ExceptionMessage.LABEL_AUTO_TEST_SYSTEM_DRIVE),a.a("")
				);
			}
			else
			{
				variables
					.put(resources.getString(
								ExceptionMessage.LABEL_AUTO_TEST_HOME),
							a.a(""));
				
				variables
					.put(resources.getString(
						ExceptionMessage.LABEL_USER),a.a("")
				);
				
				variables
					.put(resources.getString(
								ExceptionMessage.LABEL_AUTO_TEST_COMPUTER_NAME),
							a.a(""));
				
				variables
					.put(resources.getString(
						ExceptionMessage.LABEL_OPERATIONAL_SYSTEM),a.a("")
				);
				
				variables
					.put(resources.getString(
								ExceptionMessage.LABEL_AUTO_TEST_SYSTEM_DRIVE),
							a.a(""));
			}
		}
		
		return variables;
	}

	/**
	 * @param request
	 * @param resources
	 */
	private void configFiles(HttpServletRequest request, Resources resources)
	{
		// Five configuration files obtained from WFRConfig, each checked by
		// configFileExistsAndValidate under a localized label with an explanatory note.
		AutoTestResult result = new AutoTestResult();
		request.setAttribute(a.a(""), result);

		AutoTest test;
		
		test = new AutoTest(resources
				.getString(ExceptionMessage.LABEL_CONFIGURATION),
				resources.getString(ExceptionMessage
						.INFO_AUTO_TEST_CONFIG_CONFIG));
		
		result.put(test);
		Config config = WFRConfig.config();
		configFileExistsAndValidate(config.getFile(), test, resources);

		test = new AutoTest(resources.getString(ExceptionMessage.LABEL_DATABASE),
				resources.getString(ExceptionMessage
						.INFO_AUTO_TEST_CONFIG_DATABASE));
		
		result.put(test);
		Config database = WFRConfig.database();
		configFileExistsAndValidate(database.getFile(), test, resources);

		test = new AutoTest(resources
				.getString(ExceptionMessage.LABEL_ADMINISTRATION),
				resources.getString(
						ExceptionMessage.INFO_AUTO_TEST_CONFIG_ADMIN));
		
		result.put(test);
		Config admin = WFRConfig.admin();
		configFileExistsAndValidate(admin.getFile(), test, resources);

		test = new AutoTest(resources.getString(ExceptionMessage.LABEL_SKINS),
				resources.getString(ExceptionMessage.INFO_AUTO_TEST_CONFIG_SKINS));
		
		result.put(test);
		Config skins = WFRConfig.skins();
		configFileExistsAndValidate(skins.getFile(), test, resources);

		test = new AutoTest(resources.getString(ExceptionMessage.LABEL_USERS),
				resources.getString(ExceptionMessage.INFO_AUTO_TEST_CONFIG_USERS));
		
		result.put(test);
		Config users = WFRConfig.users();
		configFileExistsAndValidate(users.getFile(), test, resources);
	}

	/**
	 * @param request
	 * @param response
	 * @param resources
	 * @throws Exception
	 */
	private void restart(
			HttpServletRequest request,
			HttpServletResponse response,
			Resources resources)
		throws Exception
	{
		// WFRConfig.reset reloads the configuration from the context and request; the success
		// message is then stored for the page after stringToJs escaping.
		WFRConfig.reset(getServletContext(), request);
		
		request.setAttribute(a.a(""),
				Functions.stringToJs(
						resources.getString(ExceptionMessage.INFO_SUCCESSFULL_RELOADED_DATA))
			);
	}
	
	/**
	 * @param name
	 * @param test
	 * @param resources
	 */
	private void testEnviromentVariable(String name, AutoTest test, Resources resources)
	{
		String value;
		// An unset variable gives null from getenv; the message names the test key, meaning the
		// label, not the variable name.
		if((value = System.getenv(name)) == null)
		{
			test.setValue(resources.getString(
					ExceptionMessage.ERROR_AUTO_TEST_VARIABLE_NOT_FOUND, test.getKey()));
			test.setError(true);
		}
		else
			test.setValue(value);
	}
}
