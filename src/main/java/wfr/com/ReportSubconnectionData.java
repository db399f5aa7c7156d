/*
 * Builds one download string that lists each subconnection name the system reports, followed by a
 * URL-encoded link to that name's file in the memory report folder; getDownloadURL returns it
 * after execute. This base class keeps no files, so getSubconnections is empty and
 * deleteSubconnectionsFile does nothing; ReportSubconnectionMemoryData overrides all three.
 */
package wfr.com;

import java.net.URLEncoder;
import java.util.Collections;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import unnamed.a;

import wfr.sys.HTMLInterface.HTMLDownload;
import wfr.sys.HTMLInterface.HTMLInterface;
import wfr.util.Functions;
import wfr.util.Settings;

public class ReportSubconnectionData {
	
	public void deleteSubconnectionsFile(){
		
	}
	
	protected String downloadURL;
	protected WFRSystem system;
	
	ReportSubconnectionData(WFRSystem system){
		this.system = system;
	}
	
	ReportSubconnectionData(HTMLInterface html){
		this(html.getSystem());
	}
	
	public String getDownloadURL(){
		return downloadURL;
	}
	
	public List<String> getSubconnections(){
		return Collections.emptyList();
	}
	
	public void execute(HttpServletRequest request) throws Exception{
		StringBuilder downloadURL = new StringBuilder();
		List<String> nameSubconnections = null; 
		if ((nameSubconnections = system.getSubConnectionsName())!=null && !nameSubconnections.isEmpty()) {
			String sessionID = "";
			// A non-empty session id gets a prefix and is appended to every link.
			if ((sessionID = Functions.getSessionID(request)).length() > 0) {
				sessionID = a.a("") + sessionID;
			}
			String outreportFolder = Functions.getMemoryReportSubconnectionFolder(system);
			
			if (request == null) {
				request = HTMLInterface.CURRENT_REQUEST.get();
			}
			String baseRequest = Functions.getURL(request);
			for (String nameSubconnection : nameSubconnections) {
				// Every entry after the first is preceded by a separator.
				if (downloadURL.length() > 0) {
					downloadURL.append(a.a(""));
				}
				String filePath = outreportFolder + a.a("") + nameSubconnection + a.a("");
				String downloadReport = Functions.adjustReportDir(baseRequest + a.a("")
						+ HTMLDownload.createRequest(filePath) + a.a("")+ Functions.hashCode(filePath)
						+ a.a("") + nameSubconnection)
						+ sessionID;
				// The whole link, session suffix included, is URL-encoded before it is appended.
				downloadReport = URLEncoder.encode(downloadReport, Settings.CHARSET);
				downloadURL.append(nameSubconnection).append("").append(downloadReport);
			}
		}
		// Always assigned, so with no subconnection names the URL is an empty string.
		this.downloadURL = downloadURL.toString();
	}

}
