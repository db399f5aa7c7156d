package wfr.rules;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;
import java.util.Random;

import javax.servlet.http.HttpServletRequest;

import unnamed.a;

import wfr.com.WFRForm;
import wfr.com.WFRSystem;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRRuleStopException;
import wfr.sys.HTMLInterface.HTMLForm;
import wfr.sys.HTMLInterface.HTMLInterface;
import wfr.sys.InnerPrintWriter;
import wfr.sys.WFRData;
import wfr.sys.WFRFormData;
import wfr.util.Functions;
import wfr.util.JS;

/**
 * WFRRuleClient User Client for Rules functions running in Javascript
 */
public class WFRRuleClient {
	private WFRData data;
	private WFRSystem sys;
	private String sessionID;
	private HttpServletRequest request;
	private PrintWriter out;

	/**
	 * Pads the output with filler text, unless writing to an InnerPrintWriter
	 */
	private void increaseBuffer(){
		if (!(out instanceof InnerPrintWriter)){
			out.print(a.a(""));
			for (int i=0;i<500;i++){
				out.print(a.a(""));
			}
			out.println(a.a(""));		
		}
	}	

	/**
	 * Set the request to the attribute
	 * @param request HTTPServletRequest
	 */
	public void setRequest(HttpServletRequest request){
		this.request = request;
		this.defineSessionID();
	}
	
	/**
	 * Get the object with name <name> from request
	 * @param name
	 * @return ObjectFound
	 */
	public Object getRequestAttribute(String name){
		if (getRequest()==null)
			return null;		
		return getRequest().getAttribute(name);
	}

	/**
	 * Get the object with name <name> from session
	 * @param name
	 * @return Object found
	 */
	public Object getAttribute(String name){
		if (getRequest()==null)
			return null;
		return getRequest().getSession().getAttribute(name);
	}
	
	/**
	 * Set the object with name <name> to attribute session
	 * @param name String
	 * @param o Object to be added in session
	 */
	public void setAttribute(String name,Object o){
		if (getRequest()==null)
			return;
		getRequest().getSession().setAttribute(name,o);	
	}

	/**
	 * Check if sessionID is not defined. If not defined, get from httpRequest
	 */
	private void defineSessionID(){
		if (sessionID==null){
			try{
				sessionID = this.getRequest().getSession().getId();
			}catch(Exception err){}
		}
	}
	
	/**
	 * Return sessionID of the client
	 * @return sessionID
	 */
	public String getSessionID(){
		defineSessionID();
		return (sessionID!=null?sessionID:"");
	}	
	
	/**
	 * Execute browser command
	 * @param s javascript command
	 */
	public void command(String s){
		if (!(out instanceof InnerPrintWriter)){
			out.println("");
		}		
		out.println(a.a("")
				+ s
				+a.a(""));		
		if (!(out instanceof InnerPrintWriter)){
			out.println("");
		}		
	}
	
	/**
	 * Return WFRSystem of the Client
	 * @return WFRSystem
	 */
	public WFRSystem getSystem(){
		return sys;
	}
	
	/**
	 * Increase Progress bar by adding <position>
	 * @param position
	 */	
	public void incProgressBar(double position){
		increaseBuffer();		
		command(parent()+a.a("")
					+Math.round(position)
				+a.a(""));
		out.flush();
	}
	
	public void setColor(String name,String position){
		increaseBuffer();		
		command(parent()+a.a("")
				+name
				+a.a("")
				+position
				+a.a(""));
		out.flush();
	}	

	/**
	 * Dynamic load of JS Script for the client
	 * @param fullPath String
	 */
	public void includeJS(String fullPath){
		if (out!=null){
			if (!(out instanceof InnerPrintWriter)){
				out.println(a.a("")
						+JS.getPath(fullPath)
						+a.a(""));
			}			
		}
	}	
	
	public void removeAttribute(String name){
		if (this.getRequest()!=null)
			this.getRequest().getSession().removeAttribute(name);
	}
	
	public void setPrintWriter(PrintWriter out){
		this.out = out;
		if (this.out==null)
			this.out = new PrintWriter(new StringWriter());
		includeJS(a.a(""));
		includeJS(a.a(""));
	}
		
	/**
	 * Set the text for progress bar
	 * @param text String
	 */
	public void setTextProgressBar(String text){
		increaseBuffer();
		command(parent()
				+a.a("") 
					+Functions.stringToJs(text)
				+a.a(""));
		out.flush();
	}	
	

	public void setHeight(String name,Long height){
		increaseBuffer();
		command(parent()
				+a.a("")
					+name
				+a.a("")
					+height
				+a.a(""));
		out.flush();
	}	

	public void setWidth(String name,Long width){
		increaseBuffer();
		command(parent()
				+a.a("")
					+name
				+a.a("")
					+width
				+a.a(""));
		out.flush();
	}	

	public void setPosition(String name,Long x,Long y){
		increaseBuffer();
		command(a.a("")
					+parent()
				+a.a("")
					+name
				+a.a(""));
		command(a.a("")
					+x
				+a.a(""));
		command(a.a("")
					+y
				+a.a(""));
		out.flush();
	}	
	
	
	/**
	 * Show Progress Bar for the Client
	 * @param message String
	 */
	public void showProgressBar(String message){
		increaseBuffer();
		Random randomGen = new Random();
		command(parent()
				+a.a("")
					+parent()
				+a.a("")
					+sys.getCode()
				+a.a("")
					+randomGen.nextInt(100000)
				+a.a("")
					+Functions.stringToJs(message)
				+a.a(""));
		command(parent()
				+a.a("")
					+parent()
				+a.a(""));
		out.flush();
	}

	/**
	 * Close Progress Bar for the Client
	 */
	public void closeProgressBar(){
		increaseBuffer();
		command(parent()
				+a.a(""));
		command(parent()
				+a.a(""));
		out.flush();
	}
	
	/**
	 * Execute Browser Rule
	 * @param ruleName String
	 * @param formData WFRFormData
	 * @param argv Array of Variant containing values for input values
	 */
	public void callJSRule(String ruleName,WFRFormData formData,Variant ...argv){
		StringBuilder sb = new StringBuilder();
		int i;		
		sb.append(parent()
				+a.a("")
					+ruleName
				+a.a(""));
		sb.append(sys.getCode()
				+a.a(""));
		if ((formData!=null)&&(formData.getForm()!=null))
			sb.append(formData.getForm().getCode());
		else
			sb.append(a.a(""));
		if ((argv!=null)&&(argv.length>0)){
			sb.append(a.a(""));			
			i=0;
			for (Variant v : argv){
				if (i>0)
					sb.append(a.a(""));
				sb.append(v.toJS());
				i++;
			}
			sb.append("");			
		}else
			sb.append(a.a(""));
		sb.append(a.a(""));
		increaseBuffer();
		command(sb.toString());
		out.flush();
	}

	/**
	 * Execute Browser Rule
	 * @param ruleName String
	 * @param formData WFRFormData
	 * @param argList variants for input values
	 */	
	public void callJSRule(String ruleName,WFRFormData formData,List<Variant> argList){
		Variant argv[] = new Variant[argList.size()];
		callJSRule(ruleName,formData,argList.toArray(argv));
	}
	
	
	/**
	 * Throws WFRRuleStopException
	 * @param description String
	 * @throws WFRRuleStopException
	 */
	public void stopRuleExecution(String description) throws WFRRuleStopException{
		throw new WFRRuleStopException(ExceptionMessage.ERROR_RULE_EXECUTION_FAILED,description);
	}
	
	/**
	 * PrintWriter associated with Client
	 * @return PrintWriter
	 */
	public PrintWriter getPrintWriter(){
		return out;
	}

	/**
	 * Show Warning for the Client
	 * @param message String
	 */
	public void showWarning(String message){
		increaseBuffer();
		command(parent()
				+a.a("")
					+Functions.stringToJs(message)
				+a.a(""));
		out.flush();		
	}
	
	/**
	 * Show Error for the Client
	 * @param message String
	 */
	public void showError(String message){
		increaseBuffer();
		command(parent()
					+Functions.getInteractionErrorMessage(message));
		out.flush();		
	}
	
	/**
	 * Construcion of WFRRuleClient Object
	 * @param sys WFRSystem
	 * @param data WFRData
	 * @param out PrintWriter
	 * @param request HTTPServletRequest
	 */
	public WFRRuleClient(WFRSystem sys,WFRData data,PrintWriter out,HttpServletRequest request){
		this.sys = sys;						
		this.data = data;
		this.request = request;
		this.defineSessionID();
		this.setPrintWriter(out);
	}	
		
	/**
	 * Construcion of WFRRuleClient Object
	 * @param sys WFRSystem
	 * @param data WFRData
	 * @param out PrintWriter
	 */
	public WFRRuleClient(WFRSystem sys,WFRData data,PrintWriter out){
		this.sys = sys;						
		this.data = data;
		this.setPrintWriter(out);
	}

	/**
	 * Show Message for the Client
	 * @param message String
	 */
	public void alertMessage(String message){
		increaseBuffer();
		command(a.a("")
				+Functions.stringToJs(message)
				+a.a(""));
		out.flush();
	}
	
	
	/**
	 * Set Design mode to form
	 */
	public void setDesignMode(){
		increaseBuffer();
		command(parent()
				+a.a(""));
		out.flush();		
	}

	/**
	 * Set Edit Mode to form
	 */
	public void setEditMode(){
		increaseBuffer();
		command(parent()
				+a.a(""));		
		out.flush();		
	}	

	/**
	 * Set Normal Mode to form
	 */
	public void setNormalMode(){
		increaseBuffer();
		command(parent()
				+a.a(""));
		out.flush();		
	}	

	/**
	 * Set Insert Mode to form
	 */
	public void setInsertMode(){
		increaseBuffer();
		command(parent()
				+a.a(""));
		out.flush();		
	}	
	
	/**
	 * Open the Form
	 * @param form WFRForm
	 * @param activTab int
	 */
	public void openForm(WFRForm form,int activTab){
		openForm(form);
	}	
	
	/**
	 * Open the Form
	 * @param form WFRForm
	 */
	public void openForm(WFRForm form){
		openFilteredForm(form,"");
	}
	
	/**
	 * Open the Form filtered by filter
	 * @param form WFRForm
	 * @param filter String
	 */
	public void openFilteredForm(WFRForm form,String filter){
		openFilteredForm(form,filter,-1);
	}
	
	/**
	 * Open the Form filtered by filter
	 * @param form WFRForm
	 * @param filter String
	 * @param activTab int
	 */
	public void openFilteredForm(WFRForm form,String filter,int activTab){
		increaseBuffer();
		command(parent()+HTMLForm.getFormOpenCommand(form,filter.toString(),activTab));
		out.flush();				
	}
	
	/**
	 * Refresh Component for the Client
	 * @param name component name
	 */
	public void refreshComponent(String name){
		increaseBuffer();
		command(parent()
					+a.a("")
						+name
					+a.a(""));
		out.flush();
	}

	public void openTab(String name){
		increaseBuffer();
		command(parent()
					+a.a("")
						+name
					+a.a(""));
		out.flush();
	}

	public void showTab(String name,boolean status){
		increaseBuffer();
		command(parent()
					+a.a("")
						+name
					+a.a("")
						+status
					+a.a(""));
		out.flush();
	}

	public void setVisible(String name,boolean status){
		increaseBuffer();
		command(parent()
					+a.a("")
						+name
					+a.a("")
						+status
					+a.a(""));
		out.flush();
	}
	
	/**
	 * Set the enabled/disabled state of a component
	 * @param name component name 
	 * @param status enabled state
	 */
	public void setEnabled(String name,boolean status){
		increaseBuffer();
		command(parent()
					+a.a("")
						+name
					+a.a("")
						+status
					+a.a(""));
		out.flush();
	}	
	
	/**
	 * Set the focus of the Component
	 * @param componentName
	 */
	public void setFocus(String componentName){
		increaseBuffer();
		command(parent()
					+a.a("")
						+componentName
					+a.a(""));
		out.flush();
	}
	
	public void setBGColor(String componentName,String color){
		increaseBuffer();
		command(parent()
					+a.a("")
						+componentName
					+a.a("")
						+color
					+a.a(""));
		out.flush();
	}	
	
	/**
	 * Return parent prefix in JS unless writing to an InnerPrintWriter, otherwise return empty
	 * @return String
	 */
	public String parent(){
		if (!(out instanceof InnerPrintWriter)){
			return a.a("");
		}
		return "";
	}	
	
	
	/**
	 * Execute JS Script
	 * @param JSCode to be executed
	 */
	public void executeJavascript(String JSCode){
		increaseBuffer();	
		command(JSCode);
	}	

	
	/**
	 * Execute JS Script with the rule's variables and inputs it references
	 * @param JSCode to be executed
	 * @param rule WFRRule
	 */
	public void executeJavascript(String JSCode,WFRRule rule){
		if (!(out instanceof InnerPrintWriter)){
			out.println("");
		}		
		increaseBuffer();
		out.println(a.a(""));
		out.println(a.a(""));
		for (int k=0;k<rule.getVariableNames().length;k++){
			if (JSCode.contains(a.a("")+rule.getVariableNames()[k]+a.a(""))
					||JSCode.contains(a.a("")+rule.getVariableNames()[k]+a.a(""))){
				out.println(a.a("")
						+rule.getVariableNames()[k]+a.a("")+rule.getCurrentVariables()[k].toJS()+a.a(""));
			}
		}
		for (int k=0;k<rule.getInputNames().length;k++){
			if (JSCode.contains(a.a("")+rule.getInputNames()[k]+a.a(""))||
				JSCode.contains(a.a("")+rule.getInputNames()[k]+a.a(""))){
				out.println(a.a("")
						+rule.getInputNames()[k]+a.a("")+rule.getCurrentInputs()[k].toJS()+a.a(""));
			}
		}		
		out.println(a.a("")
				+Functions.stringToJs(JSCode)
				+a.a(""));
		if (!(out instanceof InnerPrintWriter)){
			out.println("");
		}		
	}	
	
	
	/**
	 * Return the WFRData of the Client
	 * @return WFRData
	 */
	public WFRData getData(){
		return data;
	}

	/**
	 * Return the HTTPServletRequest. If there is none in attributes, get from CURRENT_REQUEST
	 * @return HTTPServletRequest
	 */
	public HttpServletRequest getRequest(){
		if (request!=null)
			return request;			
		return HTMLInterface.CURRENT_REQUEST.get();
	}
	
}
