package wfr.com;

import java.io.Serializable;

/**
 * Esta classe armazena a informacao do nome do campo de um valor padrao
 * 
 */
public class WFRFieldDefaultValue implements Serializable {
	private String fieldName;
	private static final long serialVersionUID = -7307930508243479967L;
	private Object fieldValue;

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public void setFieldValue(Object fieldValue) {
		this.fieldValue = fieldValue;
	}

	public Object getFieldValue() {
		return fieldValue;
	}

	public String getFieldName() {
		return fieldName;
	}
}
