/*
 * Runs operating-system commands, or hands them to a WebrunShellInterface set through
 * setOtherShell. exec splits the command on whitespace, discards all output, waits for the process
 * and logs failures without rethrowing. exec2 and execCommandAsList return the process's standard
 * output, one newline-terminated line each, but tokenize the command differently. With another
 * shell set, execCommandAsList also goes to its exec2.
 */
package wfr.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class WebrunShell {
	private static Logger logger=Logger.getLogger(Functions.class);
	private static WebrunShellInterface otherShell=null;
	
	public static void setOtherShell(WebrunShellInterface otherShell) {
		WebrunShell.otherShell = otherShell;
	}

	public static void exec(String command) {
		if(otherShell!=null)
			otherShell.exec(command);
		else
			try {
				// Splits on runs of whitespace, so "ls  -l /tmp" becomes [ls, -l, /tmp] and
				// quoting is not honoured.
				Process p = new ProcessBuilder(command.trim().split("\\s+")).redirectOutput(ProcessBuilder.Redirect.DISCARD)
						.redirectError(ProcessBuilder.Redirect.DISCARD).start();
				// Blocks until the process exits; the exit code is ignored.
				p.waitFor();		
			} catch (Exception e) {logger.error("SYSTEM","", e.getMessage(), e);}
	}

	public static String exec2(String command) throws Exception {
		if(otherShell!=null)
			return otherShell.exec2(command);
		else {
			String ret="";
			String line="";
		    // Runtime.exec tokenizes on whitespace; only standard output is collected, and the
		    // method returns once that stream closes.
		    Process p = Runtime.getRuntime().exec(command);
		    BufferedReader reader = null;
		    try {
		    	reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
		    	while ((line = reader.readLine()) != null) {
		    		// readLine strips line endings, so "a\r\nb" comes back as "a\nb\n".
		    		ret+=line+"\n";
		    	}
		    }
			finally {
				if(reader!=null)
					reader.close();
			}
		    return ret;
		}
	}
	
	public static String execCommandAsList(String command) throws Exception {
		if(otherShell!=null)
			return otherShell.exec2(command);
		else {
			String ret="";
		    // Functions.commandToList supplies the argument list, in place of whitespace
		    // splitting.
		    Process p = new ProcessBuilder (Functions.commandToList(command)).start();
		    BufferedReader reader = null;
		    try {
		    	reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
		    	String line=null;
		    	while ((line = reader.readLine()) != null) {
		    		ret+=line+"\n";
		    	}
		    }
			finally {
				if(reader!=null)
					reader.close();
			}
		    return ret;
		}
	}
}
