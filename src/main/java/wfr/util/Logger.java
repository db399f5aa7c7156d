/*
 * Writes log entries to standard output through printf with format strings from unnamed.a.a, every
 * entry going date and time first, then the given fields, then the trailing text from blankLines.
 * getLogger hands out one shared instance whatever class is passed, and the static debugMode flag
 * gates all output. Every info and error overload forwards its arguments unchanged to the matching
 * debug overload, so all levels print identically. Throwables are printed as stack traces via
 * Throwable.printStackTrace, which writes to standard error, not standard output.
 */
package wfr.util;

import java.util.Calendar;

public class Logger {

    /**
     * Sole instance, created once at class load, with the constructor private.
     */
    private final static Logger logger = new Logger();

    /**
     * Public and static, so one assignment silences or enables every entry from every caller at
     * once.
     */
    public static boolean debugMode = true;

    public void debug(String source, String method, String message, String detail) {
        if (debugMode) {
            printDateTime();
            System.out.printf(unnamed.a.a(""), source);
            System.out.printf(unnamed.a.a(""), method);
            System.out.printf(unnamed.a.a(""), message);
            System.out.printf(unnamed.a.a(""), detail);
            blankLines();
        }
    }

    public void info(String source, String method, String message, String detail) {
        // Resolves to the four-String debug overload, since all arguments are Strings.
        debug(source,method,message,detail);
    }

    public void error(String source, String method, Object message) {
        // A Throwable passed as message reaches the instanceof branch of debug and prints as a
        // stack trace.
        debug(source, method, message);
    }

    public void error(String source, String method, Object message, Throwable error) {
        debug(source, method, message, error);
    }

    public void info(String source, String method, Object message, Throwable error) {
        debug(source, method, message, error);
    }

    public void debug(String source, String method, Object message) {
        if (debugMode) {
            printDateTime();
            System.out.printf(unnamed.a.a(""), source);
            System.out.printf(unnamed.a.a(""), method);
            // A Throwable message is printed as a stack trace instead of being formatted as text.
            if (message instanceof Throwable) {
                printStackTrace((Throwable) message);
            } else {
                System.out.printf(unnamed.a.a(""), message);
            }
            blankLines();
        }
    }

    public void debug(Object message) {
        if (debugMode) {
            printDateTime();
            if (message instanceof Throwable) {
                printStackTrace((Throwable) message);
            } else {
                System.out.printf(unnamed.a.a(""), message);
            }
            blankLines();
        }
    }

    public static Logger getLogger(Class<?> c) {
        // The class argument is ignored; every caller gets the same object.
        return logger;
    }

    private void printStackTrace(Throwable e) {
        // A null throwable prints nothing, not even the header line.
        if (e != null) {
            System.out.println(unnamed.a.a(""));
            e.printStackTrace();
        }
    }

    public void debug(String source, String method, Object message, Throwable error) {
        if (debugMode) {
            printDateTime();
            System.out.printf(unnamed.a.a(""), source);
            System.out.printf(unnamed.a.a(""), method);
            if (message instanceof Throwable) {
                printStackTrace((Throwable) message);
            } else {
                System.out.printf(unnamed.a.a(""), message);
            }
            // With no error, a line is printed in place of the stack trace, so the entry's layout
            // stays the same.
            if (error != null) {
                printStackTrace(error);
            } else {
                System.out.println(unnamed.a.a(""));
            }
            blankLines();
        }
    }

    private Logger() { }

    private void printDateTime() {
        Calendar now = Calendar.getInstance();
        // One Calendar snapshot fills all four format arguments, so the printed date and time
        // parts come from the same instant.
        System.out.printf(unnamed.a.a(""), now, now, now, now);
    }

    @Deprecated
    public void sql(String source, String method, String query, long time) {
        if (debugMode) {
            printDateTime();
            System.out.printf(unnamed.a.a(""), source);
            System.out.printf(unnamed.a.a(""), method);
            System.out.printf(unnamed.a.a(""), query);
            Calendar startTime = Calendar.getInstance();
            // The time argument is read as epoch milliseconds and printed as a calendar value.
            startTime.setTimeInMillis(time);
            System.out.printf(unnamed.a.a(""), startTime);
            blankLines();
        }
    }

    public void error(String source, String method, String message, String detail, Throwable error) {
        debug(source, method, message, detail, error);
    }

    public void error(Object message) {
        debug(message);
    }

    public void info(String source, String method, Object message) {
        debug(source,method,message);
    }

    @Deprecated
    public void sql(String source, String method, String query, String parameters, long time) {
        if (debugMode) {
            printDateTime();
            System.out.printf(unnamed.a.a(""), source);
            System.out.printf(unnamed.a.a(""), method);
            // This overload prints the parameters before the query.
            System.out.printf(unnamed.a.a(""), parameters);
            System.out.printf(unnamed.a.a(""), query);
            Calendar startTime = Calendar.getInstance();
            startTime.setTimeInMillis(time);
            System.out.printf(unnamed.a.a(""), startTime);
            blankLines();
        }
    }

    public void debug(String source, String method, String message, String detail, Throwable error) {
        if (debugMode) {
            printDateTime();
            System.out.printf(unnamed.a.a(""), source);
            System.out.printf(unnamed.a.a(""), method);
            System.out.printf(unnamed.a.a(""), message);
            System.out.printf(unnamed.a.a(""), detail);
            if (error != null) {
                printStackTrace(error);
            } else {
                System.out.println(unnamed.a.a(""));
            }
            blankLines();
        }
    }

    private void blankLines() {
        // Closes each entry; every public output path ends here while debugMode is on.
        System.out.print(unnamed.a.a(""));
    }

    public void info(Object message) {
        debug(message);
    }

}
