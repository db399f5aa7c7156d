package wfr.exceptions;

import unnamed.a;

import wfr.util.Resources;

/**
 * Classe que representa os erros de execução de regras especiais.
 * 
 * <p>Carrega o nome da regra, o componente e a descrição do componente que 
 * originou o erro, quando existirem.</p> 
 * 
 * <p>
 * Alguns tipos de erros podem não estar associados com regras.
 * </p>
 * 
 * @see WebrunException
 * 
 */
public class WFRRuleException extends WebrunException {


	private static final long serialVersionUID = 6636051583787149575L;

	private String ruleName;
	
	private String componentName;

	private String componentDescription;
	
	public WFRRuleException(String message, String ruleName) {
		super(message);
		this.ruleName = ruleName;
	}

	public WFRRuleException(ExceptionMessage descriptionKey, String ruleName, Object... parameters) {
		super(descriptionKey, parameters);
		this.ruleName = ruleName;
	}


	public WFRRuleException(ExceptionMessage descriptionKey, String ruleName, ExceptionMessage ... sublabels) {
		super(descriptionKey, sublabels);
		this.ruleName = ruleName;
		this.localizeParameters = true;
	}

	
	/**
	 * Constructor.
	 * 
	 * @param th Encapsulated exception
	 */
	public WFRRuleException(Throwable th) {

		super(th);
	}


	/**
	 * Retrieves the rule name.
	 * 
	 * @return Rule name. May be {@code null}.
	 */
	public String getRuleName() {
		return ruleName;
	}


	public WFRRuleException(ExceptionMessage descriptionKey, Object... parameters) {
		super(descriptionKey, parameters);
	}


	/**
	 * Retrieves the component code associated with the exception. May be {@code null}.
	 * 
	 * @return Component code. May be {@code null}.
	 */
	public String getComponentName() {
		return componentName;
	}


	/**
	 * Composes the message to be shown according to the "resources" manager 
	 * informed.
	 * 
	 * @param resources Resources class
	 * @param showError if {@code true}, show error. If {@code false}, do not.
	 * @param isJson if {@code true}, return JSON string. It {@code false}, do not.
	 * @return The message to be shown to users. May not be {@code null}.
	 */
	@Override
	public String getShowMessage(Resources resources, boolean showError, boolean isJson) {

		final StringBuilder result = new StringBuilder();
		final boolean isRuleSpecified = getRuleName() != null && getRuleName().trim().length() > 0;
		final boolean isComponentSpecified = getComponentName() != null && getComponentName().trim().length() > 0;
		final boolean isComponentDescriptionSpecified = getComponentDescription() != null && getComponentDescription().trim().length() > 0;

		if (isRuleSpecified) {
			result.append(isJson ? a.a("") : "");
			result.append(resources.getString(ExceptionMessage.LABEL_RULE))
				  .append(a.a(""))
				  .append(isJson ? a.a("") : "")
				  .append(getRuleName())
				  .append("\n");			
		}
		if (isComponentSpecified) {
			result.append(isJson ? a.a("") : "");
			result.append(resources.getString(ExceptionMessage.LABEL_COMPONENT_CODE))
				  .append(a.a(""))
				  .append(isJson ? a.a("") : "")
				  .append(getComponentName())
				  .append("\n");			
		}
		if (isComponentDescriptionSpecified) {
			result.append(isJson ? a.a("") : "");
			result.append(resources.getString(ExceptionMessage.LABEL_COMPONENT_DESCRIPTION))
				  .append(a.a(""))
				  .append(isJson ? a.a("") : "")
				  .append(getComponentDescription())
				  .append("\n");			
		}
		if (isRuleSpecified || isComponentSpecified || isComponentDescriptionSpecified) {
			result.append(isJson ? a.a("") : "");
			result.append(resources.getString(ExceptionMessage.LABEL_MESSAGE))
				  .append(a.a(""))
				  .append(isJson ? a.a("") : "");
		}
		result.append(super.getShowMessage(resources, showError, isJson));
		
		return result.toString();
	}

	
	@Override
	public void printStackTrace() {
		if (Resources.getThreadResources()==null){
			System.out.printf(a.a(""), ruleName);
		}
		super.printStackTrace();
	}


	/**
	 * Constructor.
	 * @param descriptionKey 
	 */
	public WFRRuleException(ExceptionMessage descriptionKey) {
		super(descriptionKey);
	}


	/**
	 * Constructor.
	 * @param descriptionKey 
	 */
	public WFRRuleException(String descriptionKey) {
		super(descriptionKey);
	}

	
    public WFRRuleException(ExceptionMessage descriptionKey, String ruleName, 
					        String componentName, String componentDescription) {
    	super(descriptionKey);
    	this.ruleName = ruleName;
    	this.componentName = componentName;
    	this.componentDescription = componentDescription;
    }


	/**
	 * Constructor.
	 * 
	 * @param descriptionKey 
	 */
	public WFRRuleException(ExceptionMessage descriptionKey, String ruleName) {
		super(descriptionKey);
		this.ruleName = ruleName;
	}


	/**
	 * Retrieves the description of the component associated with the exception. 
	 * May be {@code null}.
	 * 
	 * @return Component description. May be {@code null}.
	 */
	public String getComponentDescription() {
		return componentDescription;
	}


	public WFRRuleException(ExceptionMessage descriptionKey, ExceptionMessage ... sublabels) {
		super(descriptionKey, sublabels);
	}

	
}
