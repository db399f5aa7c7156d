/*
 * Client for a remote HTTP service. The constructor builds a base URL from host and port; query
 * and add append a request string and a code, fetch the reply text and parse it as an integer
 * count.
 */
package wfr.com;

import java.io.Serializable;

import unnamed.a;

import wfr.util.Functions;
import wfr.util.Logger;

public class WFRDigitalCapture implements Serializable
{
    private static final long serialVersionUID = -8926334146214558820L;
    private String            url;
	private static Logger     logger = Logger.getLogger(WFRDigitalCapture.class);
    
    public WFRDigitalCapture(final String host,final int port)
    {
        this.url = a.a("") +
                   host+""+
                   port+a.a("");
    }
    
    /**
     * An empty reply, including one from a failed request, yields -2. A non-numeric reply throws
     * NumberFormatException.
     */
    public int query(final String vCode)
    {
        final String vCount = getServer(a.a("")+vCode);
        if (vCount.trim().length()==0)
            return -2;
        else
            return Integer.parseInt(vCount);
    }
	
	// 入库
	public int add(final String vCode)
    {
        // An empty reply here yields -1, so callers can tell a failed add from a failed query.
        final String vCount = getServer(a.a("")+vCode);
        if (vCount.trim().length()==0)
            return -1;
        else
            return Integer.parseInt(vCount);
    }
    
    /**
     * Any exception is logged at debug level and turned into an empty string, which the callers
     * map to their error codes.
     */
    private String getServer(final String parameters)
    {
        String responseStr = "";
        try{
            responseStr = Functions.getURLContent(url+parameters);
        }catch(Exception ex)
        {
            logger.debug("", "", ex);
        }
        return responseStr;
    }
}
