/*
 * Turns command-line arguments, optionally extended by an XML document, into a logged-on rule
 * execution. The constructor fills two case-insensitive maps, checks that four required settings
 * are non-blank, then builds the system from a configuration file. run must come after it, because
 * it uses the system that connect creates. run logs on, binds rule inputs by name, executes the
 * rule inside a transaction and writes the result to a file or standard output, closing the
 * session data whatever happens.
 */
package wfr.rules;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.jdom.Element;

import unnamed.a;

import wfr.com.WFREFile;
import wfr.com.WFRSystem;
import wfr.sys.WFRData;
import wfr.sys.WFRFormData;
import wfr.util.Functions;
import wfr.util.Logger;
import wfr.util.Settings;
import wfr.util.WFRConfig;

public class RuleCommandLineExecutor {

    private boolean debug;
    private WFRSystem system;
    private WFRData data;

    private String locale;

    /**
     * Holds settings whose names start with the prefix tested in loadFromArguments. Keys ignore
     * case, so two spellings that differ only in case overwrite each other, and later entries
     * replace earlier ones.
     */
    private Map<String, String> values = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
    /**
     * Holds values for the rule's own inputs, also keyed ignoring case, filled from non-prefixed
     * arguments and from the XML parameters element.
     */
    private Map<String, String> ruleParamsValues;

    public void run() throws Exception {
        try {

            // The session data goes into the field before anything else, so the finally block can
            // close it even when a later step throws; if logon itself fails, data stays null and
            // nothing is closed.
            data = system.logon(values.get(a.a("")), values.get(a.a("")), null, true, a.a(""), a.a(""));

            // The client writes into a StringWriter that nothing reads, so anything the rule
            // prints through it is discarded; only the return value reaches the user.
            WFRRuleClient client = new WFRRuleClient(system, data, new PrintWriter(new StringWriter()), null);
            WFRRule rule = system.getRuleManager().getRuleClass(values.get(a.a("")), client, data.connection(), new WFRFormData(), false);

            Variant[] params = null;
            String[] paramsNames = rule.getInputNames();

            // When the rule declares no inputs, params stays null and is passed to execute as
            // null.
            if (paramsNames != null && paramsNames.length > 0) {

                params = new Variant[paramsNames.length];

                // Inputs are matched by name but typed by position: the i-th metadata entry types
                // the i-th input name. A name with no supplied value gives a null value to the
                // Variant constructor.
                for (int i = 0; i < paramsNames.length; i++) {

                    String value = ruleParamsValues.get(paramsNames[i]);
                    WFRRuleType type = rule.getMetaData().get(i);

                    params[i] = new Variant(type, value);

                }

            }

            Variant value = Variant.VARIANT_NULL;

            try {

                data.connection().startTransaction();
                value = rule.execute(params);
                data.connection().commitTransaction();

            } catch (Exception e) {

                // A rule sempre deve disparar o rollback
                data.connection().rollbackTransaction();
                throw e;

            }

            String fileName;

            // A non-blank output setting sends the result to that file; otherwise it goes to
            // standard output with no trailing newline.
            if ((fileName = values.get(a.a(""))) != null && fileName.trim().length() > 0) {

                File file = new File(fileName);

                if (!file.exists()) {
                    File parent = file.getParentFile();
                    if (parent != null) {
                        parent.mkdirs();
                    }
                }

                FileOutputStream out = null;

                try {

                    out = new FileOutputStream(file);
                    // The whole result text is encoded with Settings.CHARSET and replaces any
                    // previous file contents.
                    out.write(value.toString().getBytes(Settings.CHARSET));

                } finally {

                    if (out != null) {
                        out.close();
                    }

                }

            } else {
                System.out.print(value.toString());
            }

        } finally {

            if (data != null) {
                data.close();
            }

        }
    }

    /**
     * Order matters: validate checks what load stored, including values from the XML, and connect
     * reads settings that load stored.
     */
    public RuleCommandLineExecutor(String[] args) throws Exception {
        ruleParamsValues = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

        load(args);
        validate();
        connect();
    }

    /**
     * Names starting with the prefix go to the settings map and all others become rule inputs; a
     * repeated name keeps its last value.
     */
    private void loadFromArguments(String[] args) throws Exception {

        for (String parameter : args) {
            int pos = parameter.indexOf("");
            String name = parameter.substring(0, pos);
            String value = parameter.substring(pos + 1, parameter.length());

            if (name.startsWith(a.a(""))) {
                values.put(name, value);
            } else {
                ruleParamsValues.put(name, value);
            }

        }

    }

    /**
     * XML is loaded after the arguments, so its entries replace argument values stored under the
     * same name.
     */
    private void load(String[] args) throws Exception {
        loadFromArguments(args);
        loadFromXML();
    }

    private void connect() throws Exception {

        // The configuration file must already exist; otherwise an exception naming the given path
        // is thrown before debug mode or any system state is touched.
        File file = new File(values.get(a.a("")));

        if (!file.exists()) {
            throw new Exception(a.a("") + values.get(a.a("")) + a.a(""));
        }

        debug = Functions.stringToBoolean(values.get(a.a("")));
        // This is a static flag, so the debug setting becomes global for the whole process.
        Logger.debugMode = debug;

        WFREFile configFile = new WFREFile(file);
        configFile.setParameter(a.a(""), "");

        // The context is the canonical path of a directory resolved against the process working
        // directory, and the class and source folders are built by appending to it, so the result
        // depends on where the tool is started.
        String context = new File(a.a("")).getCanonicalPath();
        WFRConfig.setContext(context);
        Functions.setClassFolder(context + a.a(""));
        Functions.setSourceFolder(context + a.a(""));

        system = WFRSystem.getInstance(configFile);
    }

    private void validate() throws Exception {

        boolean validate = true;
        String[] required = new String[] { a.a(""), a.a(""), a.a(""), a.a("") };
        StringBuilder message = new StringBuilder();

        message.append(a.a(""));

        for (String name : required) {
            // A required setting fails when it is missing, null (as an absent XML child stores it)
            // or only whitespace. Each failing name is added on its own line, and one exception
            // then lists them all.
            if (!(values.containsKey(name)) || values.get(name) == null || values.get(name).trim().length() == 0) {
                message.append("\n").append(name);
                validate = false;
            }
        }

        if (!validate) {
            message.append(a.a(""));
            message.append(a.a(""));
            message.append(a.a(""));
            message.append(a.a(""));

            throw new Exception(message.toString());
        }

    }

    public boolean debug() {
        return debug;
    }

    public String getLocale() {
        return locale;
    }

    /**
     * Runs only when the XML setting is present; its trimmed value is passed to Functions.parseXML
     * and the root element is read from the result.
     */
    private void loadFromXML() throws Exception {
        if (values.containsKey(a.a(""))) {

            Element element = Functions.parseXML(values.get(a.a("")).trim(), null, false).getRootElement();

            // getChildTextTrim returns null for an absent child, so each of these four puts can
            // replace an argument value with null, which validate then reports as missing.
            values.put(a.a(""), element.getChildTextTrim(a.a("")));
            values.put(a.a(""), element.getChildTextTrim(a.a("")));
            values.put(a.a(""), element.getChildTextTrim(a.a("")));
            values.put(a.a(""), element.getChildTextTrim(a.a("")));

            Element config = element.getChild(a.a(""));

            // The next two settings are replaced only when their element exists, so command-line
            // values survive when it is absent.
            if (config != null) {
                values.put(a.a(""), config.getTextTrim());
            }

            Element context = element.getChild(a.a(""));

            if (context != null) {
                values.put(a.a(""), context.getTextTrim());
            }

            Element parameters = element.getChild(a.a(""));

            if (parameters != null) {

                List<Element> params = parameters.getChildren(a.a(""));

                // Parameter entries without a non-empty name are skipped; an absent value child is
                // stored as null.
                for (Element param : params) {
                    if (param != null) {

                        String name = param.getChildTextTrim(a.a(""));

                        if (name != null && name.length() > 0) {

                            String value = param.getChildTextTrim(a.a(""));
                            ruleParamsValues.put(name, value);

                        }

                    }

                }

            }

        }

    }

}
