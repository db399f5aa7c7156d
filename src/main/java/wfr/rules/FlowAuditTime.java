/*
 * Appends one timing record for a finished rule to an audit file under the config directory, in a
 * folder named by the lower-cased system code. The file name comes from the current date and time
 * formatted by a pattern. process writes a localized column header only when the file does not yet
 * exist, then appends the record that audit builds. It locks on the rule's system object for the
 * whole check-and-write, and it logs I/O errors instead of throwing them.
 */
package wfr.rules;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

import unnamed.a;

import wfr.exceptions.ExceptionMessage;
import wfr.util.Functions;
import wfr.util.Logger;
import wfr.util.Settings;
import wfr.util.WFRConfig;

public class FlowAuditTime {	
	private static Logger logger = Logger.getLogger(FlowAuditTime.class);
	private WFRRule rule;
	public void process() {
		// Serializes writers sharing one system object; without the lock two threads could both
		// find the file missing and both write a header.
		synchronized (rule.getSystem()) {			 			
			StringBuilder content = new StringBuilder();
			String fileName = Functions.formatDateTime(new Date(), a.a("")) + a.a("");
			// The file's existence before the write decides whether the header is added and the
			// parent folders created.
			if (!new File(WFRConfig.configDir() + File.separator + a.a("") + File.separator + a.a("") + File.separator + rule.getSystem().getCode().toLowerCase(), fileName).exists()) {
				StringBuilder header = new StringBuilder();			
				(new File(WFRConfig.configDir() + File.separator + a.a("") + File.separator + a.a("") + File.separator +  rule.getSystem().getCode().toLowerCase(), fileName)).getParentFile().mkdirs();
				header.append(a.a("")).append(rule.resources.getString(ExceptionMessage.LABEL_INITIAL_DATE)).append(a.a(""));			
				header.append(a.a("")).append(rule.resources.getString(ExceptionMessage.LABEL_FINAL_DATE)).append(a.a(""));			
				header.append(a.a("")).append(rule.resources.getString(ExceptionMessage.LABEL_USER)).append(a.a(""));			
				header.append(a.a("")).append(rule.resources.getString(ExceptionMessage.LABEL_FORM)).append(a.a(""));			
				header.append(a.a(""));
				header.append(a.a("")).append(rule.resources.getString(ExceptionMessage.LABEL_RULE)).append(a.a(""));			
				header.append(a.a("")).append(rule.resources.getString(ExceptionMessage.LABEL_PARENT)).append(a.a(""));			
				header.append(a.a("")).append(rule.resources.getString(ExceptionMessage.LABEL_TOTAL)).append(a.a(""));			
				header.append(a.a("")).append(rule.resources.getString(ExceptionMessage.LABEL_TIME)).append(a.a(""));
				content.append(header);		
			}
			// Every record starts with a newline, which separates it from the header or from the
			// previous record.
			content.append("\n").append(audit());	
			FileOutputStream out = null;
			try {		
				File file = new File(WFRConfig.configDir() + File.separator + a.a("") + File.separator + a.a("") + File.separator + rule.getSystem().getCode().toLowerCase(), fileName);
				// Opens in append mode only when the file exists, so earlier records are kept.
				out = new FileOutputStream(file, file.exists());		
				out.write(content.toString().getBytes(Settings.CHARSET));
			} catch (Exception e) {
				// A failed write is logged with the system code and never propagates to the rule
				// that is being audited.
				logger.error("", rule.getSystem().getCode(), e);					
			} finally {					
				if (out != null) {
					try {
						out.close();
					} catch (IOException e1) {
					}
				}									
			}	
		}
	}
	
	public FlowAuditTime(WFRRule rule) {		 		
		super();
		this.rule = rule;
	}
	
	/**
	 * Builds the record from start and end times, the optional user login and form description,
	 * the rule id and name, the parent's id, the total time and the rule's own time.
	 */
	private StringBuilder audit() {
		StringBuilder line = new StringBuilder();		
		line.append(Functions.formatDateTime(rule.getStartTime(), a.a(""))).append(a.a(""));
		line.append(Functions.formatDateTime(rule.getEndTime(), a.a(""))).append(a.a(""));
		// The login is written only when both data and user are present; the appends after it run
		// in either case.
		if (rule.getData() != null && rule.getData().getUser() != null) {
			line.append(a.a("")).append(rule.getData().getUser().getLogin()).append(a.a(""));
		}
		line.append(a.a(""));
		if (rule.fields != null && rule.fields.getForm() != null) {
			line.append(a.a("")).append(Functions.stringToJava(rule.fields.getForm().getDescription())).append(a.a(""));
		}
		line.append(a.a(""));		
		line.append(rule.getRID()).append(a.a(""));			
		line.append(a.a("")).append(Functions.stringToJava(rule.getRuleName())).append(a.a(""));
		if (rule.getParent() != null) {
			line.append(rule.getParent().getRID());
		}
		line.append(a.a(""));
		// Both times must be set before process runs, or getTime throws. Example: a start at
		// 10:00:00.000 and an end at 10:00:02.500 give 2500; with subflow time 1000 the last field
		// is 1500.
		long totalTime = rule.getEndTime().getTime() - rule.getStartTime().getTime(); 
		line.append(totalTime).append(a.a(""));
		line.append(totalTime - rule.getSubflowsTime());						
		return line;
	}
}
