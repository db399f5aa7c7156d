/*
 * Exposes three Functions helpers as static methods in the rules package; each call forwards its
 * arguments and returns the result unchanged.
 */
package wfr.rules;

import wfr.util.Functions;

public class RulesFunctions {

    public static String reduceVariable(String var, boolean spaces) {
        return Functions.reduceVariable(var, spaces);
    }

    public static String translateAcentos(String texto) {
        return Functions.translateAcentos(texto);
    }

    public static String reduceVariable(String var) {
        return Functions.reduceVariable(var);
    }

}
