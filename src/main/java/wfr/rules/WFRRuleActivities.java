/*
 * Static rule activities that each pass their first argument to a WFRRuleClient progress-bar or
 * warning call and return VARIANT_NULL. ActErrorMessage instead throws a WFRRuleException. All
 * share a leading parameter list of manager, connection, client and form data.
 */
package wfr.rules;

import wfr.database.DBConnection;
import wfr.exceptions.WFRRuleException;
import wfr.sys.WFRFormData;

public class WFRRuleActivities {

	public static Variant ActIncProgressBar(WFRRuleManager mr,DBConnection connection,WFRRuleClient rc,WFRFormData rcData, Variant ...argv)throws Exception{
		// argv[0] is read as a double, and the client rounds it to a whole number before sending
		// it.
		rc.incProgressBar(argv[0].getDouble());	
		return Variant.VARIANT_NULL;
	}
		
	public static Variant ActErrorMessage(WFRRuleManager mr,DBConnection connection,WFRRuleClient rc, WFRFormData rcData,Variant ...argv)throws Exception{		
		// Throwing stops the rule with argv[0] as the message instead of returning a value.
		throw new WFRRuleException(argv[0].getString());	
	}

	/**
	 * Takes no activity arguments, unlike the others.
	 */
	public static Variant ActCloseProgressBar(WFRRuleManager mr,DBConnection connection,WFRRuleClient rc, WFRFormData rcData)throws Exception{
		rc.closeProgressBar();	
		return Variant.VARIANT_NULL;
	}
	
	public static Variant ActWarningMessage(WFRRuleManager mr,DBConnection connection,WFRRuleClient rc,WFRFormData rcData,Variant ...argv)throws Exception{
		rc.showWarning(argv[0].getString());
		return Variant.VARIANT_NULL;
	}

	public static Variant ActShowProgressBar(WFRRuleManager mr,DBConnection connection,WFRRuleClient rc, WFRFormData rcData,Variant ...argv)throws Exception{
		rc.showProgressBar(argv[0].getString());
		return Variant.VARIANT_NULL;
	}

	public static Variant ActSetTextProgressBar(WFRRuleManager mr,DBConnection connection,WFRRuleClient rc, WFRFormData rcData,Variant ...argv)throws Exception{
		rc.setTextProgressBar(argv[0].getString());
		return Variant.VARIANT_NULL;
	}	
}
