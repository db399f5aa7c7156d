/*
 * Converts a font description string into a serializable WFRFont and turns color values in several
 * notations into hexadecimal strings. WFRFont's constructor splits the string into a list and
 * reads a face, a size, a four-character style flag field and a color, which it passes through
 * getColor. getColor picks one of three paths: an integer is unpacked byte by byte through
 * tColorToHex and fix, a string with a fixed prefix has its byte pairs reversed, and any other
 * string is compared with a fixed set of strings in convertDelphiColor. All methods are static and
 * share no state.
 */
package wfr.com;

import java.io.Serializable;
import java.util.List;

import unnamed.a;

import wfr.util.Functions;

public class WFRAppearance {

    /**
     * Blue sits in bits 16 to 23; the byte cast and 0xff mask give 0 to 255, so for 0x123456 this
     * returns 0x12.
     */
    private static int getBValue(int color) {
        return 0xff & ((byte) (color >> 16));
    }

    private static int getGValue(int color) {
        return 0xff & ((byte) (color >> 8));
    }

    /**
     * Red is the lowest byte, so for 0x123456 this returns 0x56.
     */
    private static int getRValue(int color) {
        return 0xff & ((byte) color);
    }

    public static WFRFont getFont(String fontProperties) {
        return new WFRFont(fontProperties);
    }
    
    public static class WFRFont implements Serializable{
        private static final long serialVersionUID = -7719607933689463627L;
        public String FONT = "";
        public String SIZE = "";
        public boolean BOLD = false;
        public boolean ITALIC = false;
        public boolean UNDERLINE = false;
        public boolean STRIKEOUT = false;
        public String COLOR = "";
        
        public WFRFont(String propertiesString) {
            List<String> properties;
            // Parsing happens only when the list has more than three items; otherwise every field
            // keeps its default.
            if ((properties = Functions.stringToList(propertiesString, a.a(""))).size() > 3) {
                FONT = properties.get(0);
                if (properties.get(1).length() > 0) {
                    // A fixed suffix is appended only when a size is present; an empty size leaves
                    // SIZE at its default.
                    SIZE = properties.get(1) + a.a("");
                }
                // The third item must hold at least four characters, one per style, and only '1'
                // turns a style on.
                BOLD = properties.get(2).charAt(0) == '1';
                ITALIC = properties.get(2).charAt(1) == '1';
                UNDERLINE = properties.get(2).charAt(2) == '1';
                STRIKEOUT = properties.get(2).charAt(3) == '1';
                COLOR = WFRAppearance.getColor(properties.get(3));
            }
        }
    }
    
    public static String getColor(String colorString) {

        String color = "";

        boolean isInt = true;
        // Any exception from parsing marks the value as not an integer and sends it to the string
        // branches.
        try {
            Integer.parseInt(colorString);
        } catch (Exception exc) {
            isInt = false;
        }

        if (isInt) {
            color = tColorToHex(Integer.parseInt(colorString));
        } else if (colorString.startsWith(a.a(""))) {
            // The prefix is three characters long and is dropped; the remainder needs at least
            // four characters for the substrings below.
            color = colorString.substring(3);
            // reverse the order of the three byte pairs
            color = color.substring(4, color.length()) + color.substring(2, 4) + color.substring(0, 2);
        } else {
            color = convertDelphiColor(colorString);
        }

        // Empty results and one fixed value are returned unchanged.
        if (color.length() > 0 && !color.equals(a.a(""))) {
            color = "" + color;
        }

        return color;
    }

    private static String tColorToHex(int colorString) {
        // -1 maps to a fixed string and any other negative value gives an empty string, so only
        // non-negative values are unpacked.
        if (colorString == -1) {
            return a.a("");
        } else if (colorString < 0) {
            return "";
        }
        // Output order is red, green, then blue, each uppercased; for 0x00123456 this yields
        // "563412".
        return fix(Integer.toHexString(getRValue(colorString))) + fix(Integer.toHexString(getGValue(colorString))) + fix(Integer.toHexString(getBValue(colorString)));
    }

    private static String convertDelphiColor(String delphiColorString) {

        // Checks run in order and the first equal string wins; if nothing matches, an empty string
        // is returned.
        if (delphiColorString.equals(a.a(""))) {
            return a.a("");
        }
        if (delphiColorString.equals(a.a(""))) {
            return a.a("");
        }
        if (delphiColorString.equals(a.a(""))) {
            return a.a("");
        }
        if (delphiColorString.equals(a.a(""))) {
            return a.a("");
        }
        if (delphiColorString.equals(a.a(""))) {
            return a.a("");
        }
        if (delphiColorString.equals(a.a(""))) {
            return a.a("");
        }
        if (delphiColorString.equals(a.a(""))) {
            return a.a("");
        }
        if (delphiColorString.equals(a.a(""))) {
            return a.a("");
        }
        if (delphiColorString.equals(a.a(""))) {
            return a.a("");
        }
        if (delphiColorString.equals(a.a(""))) {
            return a.a("");
        }
        if (delphiColorString.equals(a.a(""))) {
            return a.a("");
        }
        if (delphiColorString.equals(a.a(""))) {
            return a.a("");
        }
        if (delphiColorString.equals(a.a(""))) {
            return a.a("");
        }
        if (delphiColorString.equals(a.a(""))) {
            return a.a("");
        }
        if (delphiColorString.equals(a.a(""))) {
            return a.a("");
        }
        if (delphiColorString.equals(a.a(""))) {
            return a.a("");
        }
        if (delphiColorString.equals(a.a(""))) {
            return a.a("");
        }
        if (delphiColorString.equals(a.a(""))) {
            return a.a("");
        }
        if (delphiColorString.equals(a.a(""))) {
            return a.a("");
        }
        if (delphiColorString.equals(a.a(""))) {
            return a.a("");
        } else if (delphiColorString.equals(a.a("")) || delphiColorString.equals(a.a(""))) {
            return a.a("");
        } else if (delphiColorString.equals(a.a(""))) {
            return a.a("");
        }

        return "";
    }

    /**
     * Uppercases the hex digits, and for a one-character value prepends a fixed literal.
     */
    private static String fix(String colorval) {
        if (colorval.length() < 2) {
            return "" + colorval.toUpperCase();
        } else {
            return colorval.toUpperCase();
        }
    }
}
