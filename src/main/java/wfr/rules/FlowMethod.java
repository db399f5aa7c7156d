/*
 * Serializable holder for one flow function's definition: its name, code and call name, its Java,
 * .NET, JavaScript and bd sources, its category and type, its parameter list and descriptive text.
 * DotNetFlowMethodsManager reads isDotNetFunction, getDotNetSource and getDescription to build and
 * hash the generated .NET class. Setters store values without checks, and the parameter list is
 * kept by reference.
 */
package wfr.rules;

import java.io.Serializable;
import java.util.List;

public class FlowMethod implements Serializable {
	
	/**
	 * Also written as a comment above the method's .NET source in the generated class.
	 */
	private String description;
	private String name;
	private Long code;
	private String javaSource;
	/**
	 * Used by the .NET generator only while dotNetFunction is true; editing it changes the source
	 * hash and forces regeneration.
	 */
	private String dotNetSource;
	private String javascriptSource;
	private FlowMethodCategory category;
	private Integer type;
	private List<String> params;		
	/**
	 * Defaults to false, so a method is left out of the .NET class until it is set.
	 */
	private boolean dotNetFunction;
	
	private String callName;
	private String variantReturn;
	private String bdSource;	
	private String compatibility;		
	private String summary;
	
	public String getJavascriptSource() {
		return javascriptSource;
	}
	public void setSummary(String a) {
		this.summary = a;
	}
	public String getDescription() {
		return description;
	}
	public void setJavascriptSource(String javascriptSource) {
		this.javascriptSource = javascriptSource;
	}	
	
	public void setCompatibility(String a) {
		this.compatibility = a;
	}
	
	
	public void setDotNetFunction(boolean a) {
		this.dotNetFunction = a;
	}

	public Long getCode() {
		return code;
	}
	public String getSummary() {
		return summary;
	}
	public void setJavaSource(String javaSource) {
		this.javaSource = javaSource;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	
	
	/**
	 * Stores the caller's list itself, so later changes the caller makes to that list show up
	 * through getParams.
	 */
	public void setParams(List<String> params) {
		this.params = params;
	}
	public String getCallName() {
		return callName;
	}
	public String getDotNetSource() {
		return dotNetSource;
	}
	public List<String> getParams() {
		return params;
	}
	public void setCode(Long code) {
		this.code = code;
	}
	
	public String getJavaSource() {
		return javaSource;
	}
	
	public FlowMethodCategory getCategory() {
		return category;
	}

	
	public void setName(String name) {
		this.name = name;
	}	
	
	public boolean isDotNetFunction() {
		return dotNetFunction;
	}

	public void setCategory(FlowMethodCategory category) {
		this.category = category;
	}
	public Integer getType() {
		return type;
	}
	public void setType(Integer type) {
		this.type = type;
	}
	
	public String getBdSource() {
		return bdSource;
	}
	
	
	/**
	 * Changing this value makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 2956791296062691057L;
	public String getName() {
		return name;
	}
	public String getCompatibility() {
		return compatibility;
	}
	public String getVariantReturn() {
		return variantReturn;
	}
	public void setBdSource(String bdSource) {
		this.bdSource = bdSource;
	}
	public void setCallName(String callName) {
		this.callName = callName;
	}
	public void setVariantReturn(String variantReturn) {
		this.variantReturn = variantReturn;
	}
	public void setDotNetSource(String dotNetSource) {
		this.dotNetSource = dotNetSource;
	}
	
	
	

}
