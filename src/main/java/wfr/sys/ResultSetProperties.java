package wfr.sys;

import java.io.Serializable;
import java.sql.ResultSet;

import wfr.database.DBConnection;

/**
 * Utility class for managing properties of a ResultSet within the WFR framework.
 * This class implements various interfaces for serialization and result set modes.
 *
 */
public class ResultSetProperties
implements Serializable, ResultSetModes{

	/**
	 * The current mode of the result set (browse, edit, or include)
	 */
	private int mode;
	
	/**
	 * The link criteria of the result set
	 */
	private Criteria link;
	
	/**
	 * The actual database result set
	 */
	private ResultSet rs;
	
	/**
	 * Flag indicating if the result set is cached
	 */
	private boolean cached;
	
	/**
	 * Database connection associated with this result set
	 */
	private DBConnection con;
	
	/**
	 * Serial version UID for serialization
	 */
	private static final long serialVersionUID = 5547951247548098544L;
	
	/**
	 * The filter criteria for the result set
	 */
	private Criteria filter = Criteria.BLANK_CRITERIA;
	
	/**
	 * The current refresh mode for the result set
	 */
	private int refreshMode;
	
	/**
	 * Checks if the result set is cached
	 * 
	 * @return True if the result set is cached, false otherwise
	 */
	public boolean isCached(){
		return cached;
	}
	
	/**
	 * Closes the result set through the associated connection
	 */
	public void close(){
		con.syncClose(rs);
	}
	
	/**
	 * Gets the current refresh mode
	 * 
	 * @return The current refresh mode
	 * @see ResultSetModes#REFRESH_NONE
	 * @see ResultSetModes#REFRESH_CURRENT
	 * @see ResultSetModes#REFRESH_ALL
	 * @see ResultSetModes#REFRESH_CACHED
	 */
	public int getRefreshMode() {
		return refreshMode;
	}

	/**
	 * Sets the refresh mode for the result set
	 * 
	 * @param refreshMode The refresh mode to set
	 * @see ResultSetModes#REFRESH_NONE
	 * @see ResultSetModes#REFRESH_CURRENT
	 * @see ResultSetModes#REFRESH_ALL
	 * @see ResultSetModes#REFRESH_CACHED
	 */
	public void setRefreshMode(int refreshMode) {
		this.refreshMode = refreshMode;
	}

	/**
	 * Constructor that takes a database connection and result set
	 * 
	 * @param con The database connection
	 * @param rs The result set to manage
	 */
	public ResultSetProperties(DBConnection con, ResultSet rs){
		this.link = Criteria.BLANK_CRITERIA;
		this.rs = rs;
		this.con = con;
	}
	
	/**
	 * Sets the link criteria for the result set
	 * 
	 * @param link The criteria to apply
	 */
	public void setLink(Criteria link){
		this.link = link;
	}
	
	/**
	 * Gets the current link criteria
	 * 
	 * @return The current criteria
	 */
	public Criteria getLink(){
		return link;
	}
	
	/**
	 * Gets the current filter criteria
	 * 
	 * @return The current filter criteria
	 */
	public Criteria getFilter() {
		return filter;
	}
	
	/**
	 * Sets the cached state of the result set
	 * 
	 * @param cached The cached state to set
	 */
	public void setCached(boolean cached){
		this.cached =  cached;
	}
	
	/**
	 * Checks if the result set is in include mode
	 * 
	 * @return True if in include mode, false otherwise
	 * @see ResultSetModes#INCLUDE_MODE
	 */
	public boolean isInIncludeMode(){
		return mode==INCLUDE_MODE;
	}
	
	/**
	 * Checks if the result set is in edit mode
	 * 
	 * @return True if in edit mode, false otherwise
	 * @see ResultSetModes#EDIT_MODE
	 */
	public boolean isInEditMode(){
		return mode==EDIT_MODE;
	}
	
	/**
	 * Sets the filter criteria for the result set
	 * 
	 * @param filter The criteria to set as filter
	 */
	public void setFilter(Criteria filter) {
		this.filter = filter;
	}

	/**
	 * Checks if the result set is in browse mode
	 * 
	 * @return True if in browse mode, false otherwise
	 * @see ResultSetModes#BROWSE_MODE
	 */
	public boolean isInBrowseMode(){
		return mode==BROWSE_MODE;
	}
	
	/**
	 * Sets the mode for the result set
	 * 
	 * @param mode The mode to set
	 * @see ResultSetModes#BROWSE_MODE
	 * @see ResultSetModes#EDIT_MODE
	 * @see ResultSetModes#INCLUDE_MODE
	 */
	public void setMode(int mode){
		this.mode =  mode;
	}
	
	/**
	 * Gets the underlying result set
	 * 
	 * @return The result set being managed
	 */
	public ResultSet getResultSet(){
		return rs;
	}

	/**
	 * Gets the current mode of the result set
	 * 
	 * @return The current mode
	 * @see ResultSetModes#BROWSE_MODE
	 * @see ResultSetModes#EDIT_MODE
	 * @see ResultSetModes#INCLUDE_MODE
	 */
	public int getMode() {	
		return mode;
	}
}
