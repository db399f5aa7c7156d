/*
 * Runs a rule from the command line. main prints a banner and answers a help flag by printing the
 * assembled help text; otherwise it hands the arguments to RuleCommandLineExecutor, whose
 * constructor loads, validates and connects before run executes the rule. On any failure main
 * rescans the raw arguments for locale and debug settings, prints a localized or plain message to
 * standard error, and rethrows only in debug mode.
 */
package wfr.rules;

import java.util.Locale;

import unnamed.a;

import wfr.exceptions.WebrunException;
import wfr.util.Functions;
import wfr.util.Resources;

public class RuleCommandLine {

    /**
     * Concatenates the help texts in order with no separator added between them, so any line
     * breaks must come from the appended texts themselves.
     */
    private static String help() {
        // Output help

        StringBuilder builder = new StringBuilder();

        builder.append(a.a(""));
        builder.append(a.a(""));
        builder.append(a.a(""));
        builder.append(a.a(""));
        builder.append(a.a(""));
        builder.append(a.a(""));
        builder.append(a.a(""));
        builder.append(a.a(""));
        builder.append(a.a(""));
        builder.append(a.a(""));
        builder.append(a.a(""));
        builder.append(a.a(""));
        builder.append(a.a(""));
        builder.append(a.a(""));
        builder.append(a.a(""));
        builder.append(a.a(""));
        builder.append(a.a(""));
        builder.append(a.a(""));
        builder.append(a.a(""));
        builder.append(a.a(""));
        builder.append(a.a(""));
        builder.append(a.a(""));
        builder.append(a.a(""));
        builder.append(a.a(""));
        builder.append(a.a(""));
        builder.append(a.a(""));
        builder.append(a.a(""));
        builder.append(a.a(""));
        builder.append(a.a(""));
        builder.append(a.a(""));
        builder.append(a.a(""));
        builder.append(a.a(""));
        builder.append(a.a(""));
        builder.append(a.a(""));
        builder.append(a.a(""));
        builder.append(a.a(""));
        builder.append(a.a(""));
        builder.append(a.a(""));
        builder.append(a.a(""));
        builder.append(a.a(""));
        builder.append(a.a(""));
        builder.append(a.a(""));
        builder.append(a.a(""));
        builder.append(a.a(""));
        builder.append(a.a(""));
        builder.append(a.a(""));

        return builder.toString();
    }

    public static void main(String[] args) throws Exception {
        System.out.println(a.a(""));
        for (String param : args) {
            // The help flag is compared ignoring case and wins over every other argument, so
            // nothing is loaded or connected when it appears anywhere in args.
            if (a.a("").equalsIgnoreCase(param)) {
                System.out.println(help());
                return;
            }
        }

        boolean debug = false;
        String locale = null;
        // Declared outside the try so the catch can tell whether the constructor finished; it
        // stays null when loading, validation or connection throws.
        RuleCommandLineExecutor ern = null;

        try {
            // Run the rule
            ern = new RuleCommandLineExecutor(args);
            ern.run();
        } catch (Exception e) {
            // If there is an error, show the error and exit

            // Search for the parameters
            for (String parameter : args) {
                // Each argument is split at the position indexOf finds: the text before it is the
                // name and the text after it is the value. Names are compared exactly here, unlike
                // the case-insensitive maps in the executor.
                int pos = parameter.indexOf("");

                String name = parameter.substring(0, pos);
                String value = parameter.substring(pos + 1, parameter.length());

                if (a.a("").equals(name) && value.trim().length() > 0) {
                    locale = value;
                } else if (a.a("").equals(name) && value.trim().length() > 0) {
                    debug = Functions.stringToBoolean(value);
                }
            }

            // A blank or absent locale falls back to the US locale string, en_US.
            if (locale == null || locale.trim().length() == 0) {
                locale = Locale.US.toString();
            }

            // Once the executor was built, its debug flag, read from the configured values in
            // connect, replaces whatever the argument scan found.
            if (ern != null) {
                debug = ern.debug();
            }

            // Handle the user exception
            handleException(e, locale);

            // Outside debug mode the exception is dropped after printing, so main returns
            // normally.
            if (debug) {
                // Throw the exception if it is on debug mode
                throw e;
            }
        }
    }

    /**
     * WebrunException supplies its own localized text through a Resources instance for the locale;
     * any other exception prints getMessage, which println shows as null when there is no message.
     */
    private static void handleException(Exception e, String locale) {
        String message;

        if (e instanceof WebrunException) {
            if (locale == null) {
                locale = Locale.US.toString();
            }
            message = ((WebrunException) e).getShowMessage(Resources.getInstance(null, locale));
        } else {
            message = e.getMessage();
        }

        System.err.println(message);
    }

}
