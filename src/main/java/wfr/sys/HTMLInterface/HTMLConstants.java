/*
 * Holds the opening and closing script tag strings for emitted inline JavaScript.
 */
package wfr.sys.HTMLInterface;

public class HTMLConstants
{
    public static final String
      OPEN_TAG_SCRIPT            = "<script type=\"text/javascript\" language=\"JavaScript1.2\">",
      CLOSE_TAG_SCRIPT           = "</script>";
}
