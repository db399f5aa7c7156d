/*
 * Runs a rule whose body executes elsewhere. run stores the inputs and blocks, polling once a
 * second, until endExecution clears dummyRunning or a resume flag is set. Input and variable names
 * come from the PARAM and VAR elements of the rule definition. Names passed to setVariableValue
 * are recorded so hasChanged reports them until the next debug call.
 */
package wfr.rules;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

import wfr.exceptions.WFRRuleException;
import wfr.sys.WFRFormData;
import wfr.util.Logger;

public class WFRJSRule extends WFRRule implements RulesConstants{
	/**
	 * Set true by run and false by endExecution; run and waitEnd poll it once a second.
	 */
	protected boolean dummyRunning = false;
	protected List<String> changedVariables;
	private static Logger logger = Logger.getLogger(WFRJSRule.class);
	protected Object variableSemaphore = new Object();
	
	public void waitEnd(){
		try{
			while (dummyRunning){
				try{
					Thread.sleep(1000);
				}catch(Exception err){}
				checkInterrupt();
				if (resumedAll||resumedCurrent)
					break;
			}
		}catch(Exception err){
			logger.error(err);
		}		
	}

	private void init() throws Exception{
		// Needs ruleName and connection already set, which is why the client constructor assigns
		// ruleName before calling init.
		Element root = manager.getRuleDefinition(connection,ruleName).getRoot();
		List childs = root.getChildren("PARAM");
		inputNames = new String[childs.size()];
		currentInputs = new Variant[childs.size()];
		for (int i=0;i<childs.size();i++){
			Element el = (Element)childs.get(i);
			inputNames[i] = el.getValue();	
			currentInputs[i] = Variant.VARIANT_NULL;
			metaData.add(el.getAttributeValue("TYPE"));
		}
		childs = root.getChildren("VAR");
		variableNames = new String[childs.size()];
		currentVariables = new Variant[childs.size()];
		for (int i=0;i<childs.size();i++){
			Element el = (Element)childs.get(i);
			variableNames[i] = el.getValue();	
			currentVariables[i] = Variant.VARIANT_NULL;
		}
	}
	
	public void setVariableValue(String varName,Variant value) throws WFRRuleException{
		changedVariables.add(varName);
		super.setVariableValue(varName, value);
	}
	public Variant execute(Variant... argv) throws Exception{
		return execute(true,argv);
	}
	public WFRJSRule(WFRRuleManager mr,WFRRuleClient client,String ruleName) throws Exception {
		super(mr,client.getData().connection(),client,new WFRFormData());
		changedVariables = new ArrayList<String>();
		this.ruleName = ruleName;
		init();
	}
	public WFRJSRule() throws Exception{
		changedVariables = new ArrayList<String>();
		init();
	}

	
	public void endExecution() {
		Iterator i = children.iterator();
		WFRRule child;
		while (i.hasNext()){
			child = (WFRRule)i.next();
			if (child instanceof WFRJSRule){
				((WFRJSRule)child).endExecution();
				((WFRJSRule)child).waitEnd();
			}
		}
		// Cleared only after each WFRJSRule child has been ended and waited for, so a blocked
		// parent run returns after its children.
		dummyRunning = false;
	}		

	private void clearChangedVariables(){
		changedVariables.clear();
	}
	
	public boolean hasChanged(String name){
		return changedVariables.contains(name);
	}		
	
	public Variant debug(Variant v1,Variant v2) throws Exception{
		clearChangedVariables();
		return super.debug(v1, v2);
	}
	
	public Variant run(Variant ...variants) throws Exception {		
		// The timeout is raised to its maximum because this call blocks until endExecution or a
		// resume.
		setTimeout(java.lang.Long.MAX_VALUE);
		for (int i=0;i<variants.length;i++){
			// Only variants.length inputs are copied, and the others keep their values; more
			// arguments than inputNames throws ArrayIndexOutOfBoundsException.
			currentInputs[i] = variants[i];	
		}
		dummyRunning = true;
		while (dummyRunning){
			try{
				Thread.sleep(1000);
			}catch(Exception err){}
			checkInterrupt();
			if (resumedAll||resumedCurrent)
				break;
		}
		return Variant.VARIANT_NULL;
	}
}
