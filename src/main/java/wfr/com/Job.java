/*
 * Serializable holder for a scheduled job's id, rule name and parameter list. FlowJobController
 * fills one from each query row and passes it to a FlowJob.
 */
package wfr.com;

import java.io.Serializable;
import java.util.List;

public class Job implements Serializable {

	private static final long serialVersionUID = 3914775896044682611L;

	private Long id;
	private String ruleName;
	private List<String> parameters;

	public void setRuleName(String ruleName) {
		this.ruleName = ruleName;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setParameters(List<String> parameters) {
		this.parameters = parameters;
	}

	public String getRuleName() {
		return ruleName;
	}

	public List<String> getParameters() {
		return parameters;
	}
}
