/*
 * For each subconnection name, writes a new randomly named file from that subconnection's
 * properties into the memory report folder, attaches the WFREFile to the subconnection, and
 * records the file path. execute(request) then builds encoded download links the way the parent
 * does. execute() lists the plain file paths instead. getSubconnections returns the recorded paths
 * and deleteSubconnectionsFile removes those files.
 */
package wfr.com;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import unnamed.a;

import wfr.database.DBConnection;
import wfr.sys.HTMLInterface.HTMLDownload;
import wfr.sys.HTMLInterface.HTMLInterface;
import wfr.sys.WFRData;
import wfr.util.Functions;
import wfr.util.RandomGUID;
import wfr.util.Settings;

public class ReportSubconnectionMemoryData  extends ReportSubconnectionData{

	/**
	 * Source of the connection whose subconnections are written. When null, no file is written and
	 * the URL stays empty, but subconnections is still reset to a new empty list.
	 */
	private WFRData data;
	/**
	 * Starts as an empty list so that getSubconnections and deleteSubconnectionsFile work before
	 * any execute.
	 */
	private List<String> subconnections;

	@Override
	public void deleteSubconnectionsFile(){
		for (String subconnection:getSubconnections()){
			new File(subconnection).delete();
		}
	}

	ReportSubconnectionMemoryData(WFRSystem system,WFRData data){
		super(system);
		this.data = data;
		this.subconnections = Collections.emptyList();
	}
	
	@Override
	public void execute(HttpServletRequest request) throws Exception {
		StringBuilder downloadURL = new StringBuilder();
		List<String> nameSubconnections = null; 
		if ((nameSubconnections = system.getSubConnectionsName())!=null && !nameSubconnections.isEmpty()) {
			String sessionID = "";
			if ((sessionID = Functions.getSessionID(request)).length() > 0) {
				sessionID = a.a("") + sessionID;
			}
			subconnections = new ArrayList<String>(nameSubconnections.size());
			String outreportFolder = Functions.getMemoryReportSubconnectionFolder(system);	
			if (data!=null) {
				if (request == null) {
					request = HTMLInterface.CURRENT_REQUEST.get();
				}
				String baseRequest = Functions.getURL(request);
				for (String nameSubconnection : nameSubconnections) {
					if (downloadURL.length() > 0) {
						downloadURL.append(a.a(""));
					}
					// A new GUID for each subconnection gives each file its own name in the shared
					// folder.
					String fileName = RandomGUID.newGUID()+a.a("");
					String filePath = outreportFolder + a.a("") + fileName;
					DBConnection subconnection = data.connection().getSubconnection(nameSubconnection);
					WFREFile wfre = new WFREFile(system,subconnection.getProperties());
					wfre.saveNewWFREFile(outreportFolder,fileName);
					subconnection.setWfreFile(wfre);
					
					// The path is recorded as soon as the file is saved, so
					// deleteSubconnectionsFile can remove it even if building the link fails.
					subconnections.add(filePath);
					String downloadReport = Functions.adjustReportDir(baseRequest + a.a("")
							+ HTMLDownload.createRequest(filePath) + a.a("")+ Functions.hashCode(filePath)
							+ a.a("") + nameSubconnection)
							+ sessionID;
					downloadReport = URLEncoder.encode(downloadReport, Settings.CHARSET);
					downloadURL.append(nameSubconnection).append("").append(downloadReport);
				}
			}
		}
		this.downloadURL = downloadURL.toString();
	}
	
	@Override
	public List<String> getSubconnections(){
		return  this.subconnections;
	}


	/**
	 * Writes the same files as execute(request) but needs no request. The download string pairs
	 * each name with its raw file path, with no session id and no encoding.
	 */
	public void execute() throws Exception {
		StringBuilder downloadURL = new StringBuilder();
		List<String> nameSubconnections = null; 
		if ((nameSubconnections = system.getSubConnectionsName())!=null && !nameSubconnections.isEmpty()) {
			String outreportFolder = Functions.getMemoryReportSubconnectionFolder(system);
			subconnections = new ArrayList<String>(nameSubconnections.size());
			if (data!=null) {
				for (String nameSubconnection : nameSubconnections) {
					if (downloadURL.length() > 0) {
						downloadURL.append(a.a(""));
					}
					String fileName = RandomGUID.newGUID()+a.a("");
					String filePath = outreportFolder + a.a("") + fileName;
					DBConnection subconnection = data.connection().getSubconnection(nameSubconnection);
					WFREFile wfre = new WFREFile(system,subconnection.getProperties());
					wfre.saveNewWFREFile(outreportFolder,fileName);
					subconnection.setWfreFile(wfre);
					subconnections.add(filePath);
					downloadURL.append(nameSubconnection).append("").append(filePath);
				}
			}
		}
		this.downloadURL = downloadURL.toString();
	}
}
