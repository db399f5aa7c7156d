package wfr.sys;

import java.io.PrintWriter;
import java.io.Writer;

import unnamed.a;

/**
 * A simple PrintWriter whose write and println methods drop blank strings
 * and strings starting with certain prefixes.
 */
public class InnerPrintWriter extends PrintWriter {

	/**
	 * Initializes a new instance of this class given a wrapped writer.
	 * 
	 * @param writer The wrapped writer.
	 */
	public InnerPrintWriter(Writer writer) {
		super(writer, false);
	} 
	
	public void write(String str){
		 if (
				 str.trim().length()>0 &&
				 !str.trim().startsWith(a.a("")) &&
				 !str.trim().startsWith(a.a("")) &&
				 !str.trim().startsWith(a.a(""))
		 ) {
			 super.write(str);
		 }
	}
	
	public void println(String str){
		 if (
				 str.trim().length()>0 &&
				 !str.trim().startsWith(a.a("")) &&
				 !str.trim().startsWith(a.a("")) &&
				 !str.trim().startsWith(a.a(""))
		 ) {
			 super.println(str);
		 }
	}
}
