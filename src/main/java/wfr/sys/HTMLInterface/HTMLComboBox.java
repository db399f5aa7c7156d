/*
 * Renders a drop-down whose entries are fixed key/label pairs read from two newline-separated
 * component properties rather than from a query. The constructor fills the parallel keys and
 * values lists once, and getShowValue, designJsObject and navigateResult all read them by shared
 * index. designJsObject emits the client-side object with both lists as JavaScript arrays plus the
 * initial filter type. navigateResults prints the whole entry list and searchResults prints it
 * filtered by text. The navigation result set is always null and the result-display hooks do
 * nothing.
 */
package wfr.sys.HTMLInterface;

import java.io.PrintWriter;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import unnamed.a;

import wfr.com.WFRComponent;
import wfr.com.WFRSystem;
import wfr.sys.WFRData;
import wfr.sys.WFRPrintWriter;
import wfr.util.Functions;
import wfr.util.Settings;
import wfr.util.WFRConfig;

public class HTMLComboBox  extends HTMLElement implements HTMLNavigationShow
{
	private static final long serialVersionUID = -8687293613567996523L;
    /**
     * Parallel lists: the entry at index i of keys is the stored value, and the entry at the same
     * index of values is the label shown for it. Both stay the same length because the constructor
     * adds to them together.
     */
    private List<String> values, keys = new ArrayList<String>(); 
    
    /**
     * Joins the list into one JavaScript-literal string, escaping each element with
     * Functions.stringToJs and wrapping it. The separator is added only before the second and
     * later items. A null or empty list yields an empty string.
     */
    public String toArray(List<String> values)
    {
        StringBuilder sb = new StringBuilder();
        
        if ( values != null )
        {
            for ( String s : values )
            {
                if ( sb.length() > 0 ) sb.append(a.a(""));
                
                sb.append(a.a("")).append(Functions.stringToJs(s)).append(a.a(""));
            }
        }
        
        return "" + sb.toString() + "";
    }
    
    private String getLookupDefaultText()
    {
        return WFRConfig.config().get(a.a(""), a.a("")); 
    }
    
	/**
	 * Returns the translated label whose key equals the current value, or the configured default
	 * lookup text when no key matches. Keys are stored as strings, so each is first converted to a
	 * number or boolean when the value is one; this lets a numeric value 5 match the key "5". The
	 * first matching index wins.
	 */
	public String getShowValue()
	{
		String ret = getLookupDefaultText();
	    Object o = getObjectValue();
        boolean n = Functions.isNumeric(o);
	    boolean b = Functions.isBoolean(o);
	    
	    for ( int ai = 0; ai < keys.size(); ai++ )
	    {
	        Object k = keys.get(ai); 
	        
	        if ( n )
	        	k = Functions.toNumber((String)k); 
	        else if ( b )
	        	k = Boolean.parseBoolean((String) k);
	        
	        if ( Functions.objectEquals(o, k) )
	        {
	            ret = Functions.translate(values.get(ai), component.getForm(), sys.getApplicationResources());
	            break;
	        }
	    }
	    
	    return ret;
	}

	/**
	 * The arguments are not used: the full, unfiltered entry list is printed.
	 */
	public void navigateResults(String textFilter, boolean ignoreStateAdvancedProp, boolean restoreInitialValue) throws Exception
	{
		navigateResult(false, "", -1);
	}
	
	/**
	 * Keys come from the VALORES property and labels from LISTA, one per line. Labels are
	 * translated against the form and application resources, while keys are only trimmed. Pairing
	 * stops at the shorter list, so three keys and two labels keep only two entries.
	 */
	public HTMLComboBox( HTMLInterface htmli, WFRData data, WFRSystem sys, WFRComponent comp, ResultSet rs, PrintWriter out ) throws Exception
    {
        super(htmli, data, sys, comp, rs, out);
        StringTokenizer ak, av;
        String k, v;
        values = new ArrayList<String>();
        av = new StringTokenizer(component.getProperty(ComponentProperty.VALORES), "\n");
        ak = new StringTokenizer(component.getProperty(ComponentProperty.LISTA), "\n");
        
        while ( ak.hasMoreTokens() && av.hasMoreTokens() )
        {
            k = av.nextToken().trim();
            v = Functions.translate(ak.nextToken().trim(), component.getForm(), sys.getApplicationResources());
            keys.add(k);
            values.add(v);
        }
    }

	
	public void showResultsTop() throws Exception
    {}

	@Override
	public ResultSet getNavigationResultSet() throws Exception
	{
		return null;
	}
	
	/**
	 * Prints the client-side object declaration, then the label and key arrays, then the default
	 * lookup text both raw and XML-escaped. After that come the incremental search flag when set
	 * and the initial filter type.
	 */
	public void designJsObject() throws Exception 
    {
	    StringBuilder sb = new StringBuilder();
        String busca;
        // The initial filter type defaults to 3, the starts-with code used in navigateResult.
        int t = 3;
        
        sb.append(a.a("")).append(component.getCode()).append(a.a(""));
        sb.append(getClass().getSimpleName()).append(a.a(""));
        sb.append(component.getForm().getSystem().getCode()).append(a.a(""));
	    sb.append(component.getForm().getCode()).append(a.a(""));
        sb.append(component.getCode()).append(a.a(""));
        sb.append(getX()).append(a.a(""));
        sb.append(getY()).append(a.a(""));
        sb.append(getWidth()).append(a.a(""));
        sb.append(getHeight()).append(a.a(""));
        sb.append(Functions.stringToJs(component.getDescription())).append(a.a(""));
        sb.append(getJsValue()).append(a.a(""));
        sb.append(getJsShowValue()).append(a.a(""));
        sb.append(a.a(""));
        out.println(sb);
        
        out.println(a.a("") + component.getCodeStr() + a.a("") + toArray(values) + a.a(""));
        out.println(a.a("") + component.getCodeStr() + a.a("") + toArray(keys) + a.a(""));
        out.println(a.a("") + component.getCode() + a.a("") + Functions.stringToJs(getLookupDefaultText()) + a.a(""));
        out.println(a.a("") + component.getCode() + a.a("") + Functions.stringToJs(Functions.stringToXMLString(getLookupDefaultText())) + a.a(""));
        
        // The incremental search line is written only when the property is non-empty.
        if ( (busca = component.getProperty(ComponentProperty.BUSCA_INCREMENTAL)).length() > 0 )
        {
            out.println(a.a("") + component.getCode() + a.a("") + Functions.stringToBoolean(busca) + a.a(""));
        }
        
        // The component's own TIPO_FILTRO_INICIAL takes precedence, and the system advanced
        // property is consulted only when it is empty. A non-numeric value is ignored and leaves
        // the default 3.
        if ( (busca = component.getProperty(ComponentProperty.TIPO_FILTRO_INICIAL)).length() > 0 )
        {
            if ( busca.length() > 0 )
            {
                try { t = Integer.parseInt(busca); }
                catch ( NumberFormatException e ) {}
            }
        }
        else
        {
            busca = sys.getAdvancedProperty(a.a(""));
            
            if ( busca.length() > 0 )
            {
                try { t = Integer.parseInt(busca); }
                catch ( NumberFormatException e ) {}
            }
        }
        
        // Values outside 1 to 4 are not emitted: a property of 7 parses, but it produces no line.
        if ( t >= 1 && t <= 4 )
        {
            out.println(a.a("") + component.getCode() + a.a("") + t + a.a(""));
        }
    }
	
	/**
	 * Writes through the element's own out stream, not the WFRPrintWriter argument, and only for
	 * DB-aware components.
	 */
	public void innerHTML( WFRPrintWriter out, String tabIndex ) throws Exception
    { 
        if ( component.isDBAware() )
        {
            this.out.println(a.a("") + component.getCode() + a.a("") + getJsValue() + a.a(""));
        }
    }
	
	public Object getValue()
    {
        return super.getValue();
    }
	
	public void showResultsDown() throws Exception
    {}

	@Override
	public void showResult(ResultSet drs) throws Exception {}
	
	/**
	 * Prints the entry list framed by the charset header, with the default lookup text as the
	 * first entry. Keys and labels are HTML-escaped.
	 */
	private void navigateResult(boolean updateResutls, String value, int filterType)
    {
        boolean update;
        
        out.print(a.a("") + Settings.CHARSET + a.a(""));
        out.print(a.a(""));
        out.print(a.a("") + Functions.stringToXMLString(getLookupDefaultText()) + a.a(""));
        
        for ( int v = 0; v < values.size(); v++ )
        {
            String key, v1;
            update = true;
            key = keys.get(v);
            v1 = values.get(v);
            
            // Filtering happens only when requested and value is non-empty. Any filterType other
            // than 2, 3 or 4, such as -1, leaves update true so every entry is printed. Both sides
            // are upper-cased, so "ab" with type 2 matches the label "CAB".
            if ( updateResutls && !value.equals("") )
            {
                // 2: contains, 3: starts with, 4: ends with
                switch ( filterType )
                {
                    case 2:
                        update = v1.toUpperCase().indexOf(value.toUpperCase(), 0) != -1;
                        break;
                    case 3:
                        update = v1.toUpperCase().startsWith(value.toUpperCase());
                        break;
                    case 4:
                        update = v1.toUpperCase().endsWith(value.toUpperCase());
                        break;
                }
            }
            
            if ( update )
            {
                out.print(a.a(""));
                out.print( Functions.stringToHTMLString(key) );
                out.print(a.a(""));
                out.print(Functions.stringToHTMLString(v1));
                out.print(a.a(""));
            }
        }
        
        out.print(a.a(""));
        out.print(a.a(""));
        out.print(a.a(""));
        out.print(a.a(""));
        out.print(a.a(""));
        out.print(a.a(""));
        out.print(a.a(""));
    }
	
	/**
	 * Uses only the first search value, and the first operation parsed as the filter type code;
	 * fields, intersection and hasParents are not used. A non-numeric operation makes
	 * Integer.parseInt throw NumberFormatException. With no values the text is empty and every
	 * entry is printed.
	 */
	public boolean searchResults( List<String> fields, List<String> values, List<String> operations, boolean intersection, boolean hasParents ) throws Exception
	{
	    String value = "";
	    int type = -1;
	    
	    if ( values != null && !values.isEmpty() )
	        value = values.iterator().next();
	    
	    if ( operations != null && !operations.isEmpty() )
	        type = Integer.parseInt(operations.iterator().next().toString());
	    
	    navigateResult(true, value, type);
	    
	    return true;
	}
	
}
