package wfr.exceptions;

/**
 * Class that represents an issue occured when an entity has expired.
 * 
 * @see WebrunException
 * 
 */
public class WFRSystemExpired extends WebrunException {

	private static final long serialVersionUID = 338300340250435628L;
	
	private String entityName;
	
	public WFRSystemExpired(ExceptionMessage descriptionKey, String entityName) {
		super(descriptionKey);
		this.entityName = entityName;
	}

	public String getEntityName() {
		return entityName;
	}

}
