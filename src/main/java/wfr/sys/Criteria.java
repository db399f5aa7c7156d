package wfr.sys;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import unnamed.a;

import wfr.com.WFRComponent;
import wfr.com.WFRForm;
import wfr.com.WFRMetaData;
import wfr.util.Functions;
import wfr.util.Resources;
import wfr.util.WFRConfig;

/**
 * Criteria implementation provides a way of searching objects by defining 
 * a list of criteria to be used as search arguments. These criteria are based 
 * on fields of the object and can be combined depending on a join type flag.
 *
 */
public class Criteria implements Comparable<Criteria>, Serializable {
	
	/**
	 * Inner class which represents a criteria item. This class holds the object 
	 * to be used and the like modifier which is going to be used.	
	 */
	public class CriteriaItem {
		
		/** The object which represents the criteria item's value */
		public Object value;
		
		/** The like modifier which is going to be used */
		public int type;
		
		/**
		 * Initializes a newly created <code>CriteriaItem</code> object so that 
		 * represents a criteria item created using the given object and the 
		 * like modifier parameters. 
		 * 
		 * @param	value	Represents the criteria item's value
		 * @param	type	The like modifier value which is going to be used.  
		 */
		public CriteriaItem(Object value, int type){
			this.value = value;
			this.type = type;
		}
		
		/**
		 * Returns whether this CriteriaItem object is null or not.
		 * 
		 * @return	Whether the value object is null or not.
		 */
		public boolean isNull(){
			return value == null;
		}
		
		/**
		 * Returns this <code>CriteriaItem</code> object's string representation
		 * 
		 * @return	the string representation of this object. 
		 */
		public String toString(){
			if (value == null) 
				return "";
			else if (Functions.isLong(value))
				return value.toString()+a.a("");
			else if (Functions.isDouble(value))
				return value.toString()+a.a("");
			else if (Functions.isBoolean(value))
				return value.toString()+a.a("");
			else if (isTimestamp(value)){
				SimpleDateFormat dateFormat = 
					new SimpleDateFormat(a.a(""));
				return dateFormat.format(value)+a.a("");
			} else if (isDate(value)){
				SimpleDateFormat dateFormat = 
					new SimpleDateFormat(a.a(""));
				return dateFormat.format(value)+a.a("");
			} else
				return value.toString();
		}
	}
	
	public boolean isEmptyData() {
		return emptyData;
	}

	/**
	 * Value of an auto-increment column, read from the result set on demand.
	 */
	public class AutoincValue {
		
		private String field;
		private ResultSet rs;

		public AutoincValue(String field, ResultSet rs) {
			this.field = field;
			this.rs = rs;
		}
		public String toString() {
			return a.a("")+field+""+rs;
		}
		public Object getObject() throws SQLException {
			return rs.getObject(field);
		}
	}

	private boolean emptyData;

	/**
	 * A blank criteria, it's empty.
	 */
	public static final Criteria BLANK_CRITERIA = new Criteria();
	
	/** Flag used for an and like query */
	public static final int	JOIN_TYPE_AND = 1;
	
	/** Flag used for an or like query */
	public static final int	JOIN_TYPE_OR = 2;
	
	/** Flag used to leave out the items with null values */
	public static final int	JOIN_TYPE_IGNORE_NULL = 3;
	
	/** Regular expression used to find components */
	public static final Pattern COMPONENT_PATTERN = 
		Pattern.compile(a.a(""));
	
	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = -6519269293656705280L;
	
	/**
	 * A join type informed by a flag specified as one of the 
	 * join_type_xxx static attributes.  
	 */
	private int joinType = JOIN_TYPE_AND;
	
	/**
	 * The inner structure which holds the objects and like modifiers which are
	 * going to be used. 
	 */
	private HashMap<String, CriteriaItem> criteria = 
		new HashMap<String, CriteriaItem>();

	/**
	 * Extracts the join type tag returning the link inside.
	 * It parses the join type depending on the tag found.
	 * 
	 * @param link Business link to extract the tag from.
	 * @return The business link extracted.
	 */
	private String extractJoinType(String link) {
		if (link.startsWith(a.a(""),0)){
			joinType = JOIN_TYPE_OR;
			return link.substring(4);
		} else if (link.startsWith(a.a(""),0)){
			joinType = JOIN_TYPE_AND;
			return link.substring(5);
		} else if (link.startsWith(a.a(""),0)){
			joinType = JOIN_TYPE_IGNORE_NULL;
			return link.substring(13);
		} else
			return link;
	}
	
	/**
	 * Obtains the criteria item for the specified field name. 
	 * 
	 * @param field The field name to search the criteria item for.
	 * @return The criteria item for the field name specified.
	 */
	public CriteriaItem getItem(String field){
		return criteria.get(field);
	}
	
	/**
	 * Adds an item to this criteria. The same object passed is used to add
	 * the item and to do the criteria comparisons afterwards and only 
	 * one like modifier is going to be used for all the items. 
	 * 
	 * @param	field	The name of the field that is going to be mapped to 
	 * 					the objects passed as argument
	 * @param	object	The object is going to be used for the query 
	 */
	public void addItem(String field, Object object){
		criteria.put(field, new CriteriaItem(object, 15));
	}
		
	/**
	 * Adds an item to this criteria. The same object passed is used to add
	 * the item and to do the criteria comparisons afterwards. 
	 * 
	 * @param	field	The name of the field that is going to be mapped to 
	 * 					given object
	 * @param	object	The object is going to be used for the query 
	 * @param	type	The like modifier which is going to be used for this 
	 * 					item
	 */
	public void addItem(String field, Object object, int type){
		criteria.put(field, new CriteriaItem(object, type));
	}
	
	/**
	 * Returns a string flag representation for the type of the join type flag 
	 * used. 
	 * 
	 * @return	A string representing the criteria's join type.
	 */
	public String getJoinTypeFlag(){
		switch (joinType){
		case JOIN_TYPE_AND:
			return a.a("");
		case JOIN_TYPE_IGNORE_NULL:
			return a.a("");
		case JOIN_TYPE_OR:
			return a.a("");
		}
		return a.a("");
	}
	
	/**
	 * Returns a string representation for the type of the join type flag used. 
	 * 
	 * @return	A string representing the criteria's join type.
	 */
	public String getJoinType(){
		switch (joinType){
		case JOIN_TYPE_AND:
			return "AND";
		case JOIN_TYPE_OR:
			return a.a("");
		case JOIN_TYPE_IGNORE_NULL:
			return "AND";
		}
		return "AND";
	}

	/**
	 * Returns a string representation for this criteria. 
	 * 
	 * @return	This criteria's string representation
	 */
	public String toString(){
		Iterator i=getKeys();
		StringBuffer buf = new StringBuffer();
		if (joinType!=JOIN_TYPE_AND)
			buf.insert(0,getJoinTypeFlag()+a.a(""));
		while (i.hasNext()){
			String key=(String)i.next();
			buf.append(key+""+criteria.get(key));
			if (i.hasNext())
				buf.append(';');
		}
		return buf.toString();
	}
	
	/**
	 * Verifies if the given object represents a date or not.
	 * 
	 * @param	value	The objec to be verified.
	 * @return <code>true</code> if the given object represents a date,
	 * 		   <code>false</code> otherwise. 
	 */
	private boolean isDate(Object value){
		return (value instanceof Date) || 
			   (value instanceof java.sql.Date);  
	}
	
	/**
	 * Verifies if the given object represents a timestamp or not.
	 * 
	 * @param	value	The objec to be verified.
	 * @return <code>true</code> if the given object represents a timestamp,
	 * 		   <code>false</code> otherwise. 
	 */
	private boolean isTimestamp(Object value){
		return (value instanceof java.sql.Timestamp);
	}
	
	/**
	 * Initializes a newly created Criteria object. 
	 */
	public Criteria(){
	}
	
	/**
	 * Initializes a newly created Criteria object so that it represents a 
	 * list of criteria items created by parsing the given business link.
	 * Once the items are created the fields are compared with the given
	 * result set fields and values are replaced when matched. 
	 * 
	 * @param link The business link used as the search arguments 
	 * @param rs The result set`s fields and values where the search arguments
	 * 			 are going to be obtained from.
	 * @throws Exception If there is any issue parsing the business link.
	 */
	public Criteria(String link, ResultSet rs) throws Exception{
		parseLink(link);
        parseValues(rs);
    }

	/**
	 * Initializes a newly created Criteria object so that it represents a 
	 * list of criteria items created by parsing the given business link.
	 * Once the items are created the fields are compared with the given
	 * result set fields and values are replaced when matched.
	 * If the business link is not empty, every item that represents a web 
	 * component of a web form is replaced with the HTTP request value 
	 * associated to it.  
	 * 
	 * @param link The business link used as the search arguments 
	 * @param rs The result set`s fields and values where the search arguments
	 * 			 are going to be obtained from.
	 * @param datas The WFRData object where the web form is going to be 
	 * 				obtained from.
	 * @param request The HTTP request object where the values are going to be
	 * 				  obtained from.
	 * @throws Exception If there is any issue parsing the business link.
	 */
	public Criteria(
			String link, ResultSet rs, WFRData datas, HttpServletRequest request
	) throws Exception{
		this(link, rs, datas, request, true);
	}
	
	/**
	 * Initializes a newly created Criteria object so that it represents a 
	 * list of criteria items created by parsing the given business link.
	 * Once the items are created the fields are compared with the given
	 * result set fields and values are replaced when matched.
	 * If the business link is not empty, every item that represents a web 
	 * component of a web form is replaced with the HTTP request value 
	 * associated to it.  
	 * 
	 * @param link The business link used as the search arguments 
	 * @param rs The result set`s fields and values where the search arguments
	 * 			 are going to be obtained from.
	 * @param datas The WFRData object where the web form is going to be 
	 * 				obtained from.
	 * @param request The HTTP request object where the values are going to be
	 * 				  obtained from.
	 * @param setCode If this object is going to represent a condition of a 
	 * 				  code link or a work link. Used when items represent
	 * 				  web components of web forms 
	 * @throws Exception If there is any issue parsing the business link.
	 */
	public Criteria(
			String link, ResultSet rs, WFRData datas, 
			HttpServletRequest request, 
			boolean setCode
	) throws Exception{
		parseLink(link);
        parseValues(rs, datas, request, setCode);
    }
	
	/**
	 * Initializes a newly created Criteria object so that it represents a 
	 * list of criteria items created by parsing the given business link.
	 * 
	 * @param link The business link used as the search arguments
	 * @throws Exception If there is any issue parsing the business link.
	 */
	public Criteria(String link) throws Exception{
		parseLink(link);
	}
	
	public Criteria(List<WFRMetaData> fields, ResultSet rs) throws Exception{
        for (WFRMetaData wfrmd:fields)
            criteria.put(
            		wfrmd.getRealField(), new CriteriaItem(
            				rs.getObject(wfrmd.getField()), 1
            		)
            );
	}

	/**
	 * Retrieves the list of the fields whose criteria item value is not null.
	 * 
	 * @return	the fields with a non null value
	 */
	private List<String> getKeyList() {
		List<String> l=new ArrayList<String>();
		Iterator i = criteria.keySet().iterator();
		Object object;
		while (i.hasNext()){
			object=i.next();
			if (!((CriteriaItem)criteria.get(object)).isNull())
				l.add(object.toString());
		}
		return l;
	}
	
	/**
	 * Sets an empty data flag
	 * 
	 * @param emptyData whether the data is going to be empty or not
	 */
	public void setEmptyData(boolean emptyData) {
		this.emptyData = emptyData;
	}
	
	/**
	 * Returns whether this criteria is equals to the one given as argument
	 * or not.
	 *  
	 * @param c The criteria to be compared to
	 * @return	<code>true</code> if the criteria being passed represents 
	 * 			is equals to this one, <code>false</code> otherwise.
	 */
	public boolean equals(Criteria c){
		return toString().equals(c.toString()); 
	}
	
	/**
	 * Compares this criteria with the given one by their string
	 * representations.
	 * 
	 * @param c The criteria to be compared to
	 * @return The result of comparing both string representations.
	 */
	public int compareTo(Criteria c){
		return toString().compareTo(c.toString());
	}
	
	/**
	 * Returns whether any item of this criteria holds the given value.
	 * 
	 * @param object The value to look for
	 * @return <code>true</code> if an item holds an equal value, 
	 * 		   <code>false</code> otherwise or if the value is null.
	 * @throws Exception If there is any issue comparing the values
	 */
	public boolean hasValue(Object object) throws Exception{
		if (object == null)
			return false;
		Iterator<String> keys = criteria.keySet().iterator();
		while (keys.hasNext()){
			CriteriaItem item = getItem(keys.next());
			if (item.value != null && item.value.equals(object))
				return true;
		}
		return false;
	}
	
	/**
	 * Obtains an iterator with all the fields that will be used to search
	 * depending on the joinType flag set.
	 * 
	 * @return	an iterator of the fields used in this criteria. Based on 
	 * 			the what joinType flag says
	 * @see		#JOIN_TYPE_IGNORE_NULL
	 */
	public Iterator<String>	getKeys(){
		if (joinType!=JOIN_TYPE_IGNORE_NULL)
			return criteria.keySet().iterator();
		else
			return getKeyList().iterator();
	}
	
	/**
	 * Returns the number of fields that exist on this criteria
	 * depending on the join type flag used.
	 * 
	 * @return The size of this criteria based on the join type flag.
	 */
	public int size(){
		if (joinType!=JOIN_TYPE_IGNORE_NULL)
			return criteria.size();
		else
			return getKeyList().size();
	}
	
	/**
	 * Parses the join type depending on the tag found and the items from the 
	 * given business link.   
	 * 
	 * @param link the business link to parse
	 * @throws Exception If there is any issue parsing the link.
	 */
	private void parseLink(String link) throws Exception{
		link = extractJoinType(link);
		link = link.replace(';', '\n');
		List<String> 	l=Functions.stringToList(link, "\n");
		String option="",value="";
		for (int i=0; i<l.size();i++){
			String line=l.get(i);
			option=value="";
			int idx;
			if ((idx=line.indexOf(""))!=-1){
				option=line.substring(0, idx);
				value=line.substring(idx+1);
			} else {
				option=line;
			}
			if (option.length()>0){
				if (!Functions.stringToBoolean(WFRConfig.config()
						.get(a.a(""), a.a("")))) {
					Pattern p = Pattern
							.compile(a.a(""));
					Matcher m = p.matcher(option);
					option = "";
					while (m.find()) {
						option += m.group(0);
					}
				}
				Object obj=value;
				if (value.equals("")){
					obj = null;
				} else if(value.endsWith(a.a(""))){
					value=value.replaceAll(a.a(""), "");
					obj = Long.valueOf(value);
				} else if(value.endsWith(a.a(""))){
					value=value.replaceAll(a.a(""), "");
					Resources r = Resources.getThreadResources();
					String group = String.valueOf(r.getDecimalSymbols()
							.getGroupingSeparator());
					String decimal = String.valueOf(r.getDecimalSymbols()
							.getDecimalSeparator());
					value = value.replaceAll(a.a("")
							+ group, "").replaceAll(a.a("")
							+ decimal, a.a(""));
					obj = Double.valueOf(value);
				} else if(value.endsWith(a.a(""))){
					value=value.replaceAll(a.a(""), "");
					obj = Boolean.valueOf(value);
				} else if(value.endsWith(a.a(""))){
					value=value.replaceAll(a.a(""), "");
					obj = new java.sql.Date(
							Functions.toDate(value, Resources.getThreadResources())
							.getTime()
					);
				} else if(value.endsWith(a.a(""))){
					value=value.replaceAll(a.a(""), "");
					obj = new Timestamp(
							Functions
								.toDate(value, Resources.getThreadResources())
								.getTime()
					);
				}
				criteria.put(option, new CriteriaItem(obj, 5));
			}
		}
	}

	/**
	 * Parses this criteria's objects depending on the criteria's items 
	 * field values. If a field has an object which represents a web 
	 * component of the given data's web form, then the value is set to be
	 * the value of the HTTP request's parameter associated to that web
	 * component. Then if the field is represents an identity column, then
	 * the object is replaced with an automatic increase value if the result set
	 * object is null. 
	 *
	 * @param rs The result set used to replace the value on the objects
	 * @param datas where the web form is going to be obtained from
	 * @param r request from where the web form values are going to be obtained
	 * @param setCode If this object is going to represent a condition of a 
	 * 				  code link or a work link. Used when items represent
	 * 				  web components of web forms 
	 * @throws Exception If there is any issue parsing the values
	 */
	public void parseValues(
			ResultSet rs, WFRData datas, HttpServletRequest r, boolean setCode
	) throws Exception {
		Iterator<String> keys = criteria.keySet().iterator();
		String key;
		while (keys.hasNext()){
			key = keys.next();
			CriteriaItem item=getItem(key);
			if (item.value!=null && item.value instanceof String) {
				try {
					String value=item.value.toString();
					Matcher m=COMPONENT_PATTERN.matcher(value);
					if (m.find() && datas!=null && r!=null){
						String componentName=m.group(1);
						WFRForm f=datas.getSystem().getForm(
								r.getParameter(a.a("")),
								datas.connection()
						);
						if (f!=null){
							WFRComponent c=f.getComponentByName(componentName);
							if (c!=null){
								if (
									!setCode &&
									!r.getParameterMap().containsKey(
										a.a("")+c.getCode()
									)
								)
									item.value = a.a("")+
										c.getName()+a.a("")
										+f.getGuid()+a.a("");
								else
									item.value = r.getParameter(
											a.a("")+c.getCode()
									);
								if (
									item.value!=null && 
									item.value.toString().length()==0
								)	item.value = null;
							}
						}
					} else if (WFRData.hasColumn(value, rs)) {
						item.value=rs.getObject(value);
					}
					if (
						item.value==null &&
						rs.getMetaData().isAutoIncrement(rs.findColumn(value))
					){
						item.value = new AutoincValue(value, rs);
					}
				} catch(Exception e){
					item.value=null;
				}
			}
		}
	}
	
	/**
	 * Parses this criteria's objects depending on the criteria's items 
	 * field values. If a field has an object which represents a web 
	 * component of the given data's web form, then the value is set to be
	 * the value of the HTTP request's parameter associated to that web
	 * component. Then if the field is represents an identity column, then
	 * the object is replaced with an automatic increase value if the result set
	 * object is null. 
	 *
	 * @param rs The result set used to replace the value on the objects
	 * @param datas where the web form is going to be obtained from
	 * @param r request from where the web form values are going to be obtained
	 * @throws Exception If there is any issue parsing the values
	 */
	public void parseValues(
			ResultSet rs, WFRData datas, HttpServletRequest r
	) throws Exception {
		parseValues(rs, datas, r, true);
	}

	/**
	 * Parses this criteria's objects depending on the criteria's items 
	 * field values. Then if the field represents an identity column, then
	 * the object is replaced with an automatic increase value if the result set
	 * object is null. 
	 *
	 * @param rs The result set used to replace the value on the objects
	 * @throws Exception If there is any issue parsing the values
	 */
	public void parseValues(
			ResultSet rs
	) throws Exception {
		Iterator<String> keys = criteria.keySet().iterator();
		String key;
		while (keys.hasNext()){
			key = keys.next();
			CriteriaItem item=getItem(key);
			if (item.value!=null && item.value instanceof String) {
				String value=item.value.toString();
				try {
					item.value=rs.getObject(value);
					if (
						item.value==null &&
						rs.getMetaData().isAutoIncrement(rs.findColumn(value))
					){
						item.value = new AutoincValue(value, rs);
					}
				} catch(Exception e){
					item.value=value;
				}
			}
		}
		
	}

	/**
	 * Updates the fields types based on the components that are using them.
	 * Every field that has a WFRComponent on the given form is going to receive
	 * the update field type call with the data type taken from the meta data
	 * of the given component. This allows to specify a concrete type when going 
	 * to perform searches.
	 * 
	 * @param form from where the components are going to be obtained from
	 * @throws Exception If there is an issue during the update
	 */
	public void updateFieldsType(WFRForm form) throws Exception{
		Iterator<String> keys = getKeys();
		while (keys.hasNext()){
			String key = keys.next();
			String field;
			int idx;
			if ((idx = key.lastIndexOf(a.a(""))) > -1){
				field = key.substring(idx+1);
			} else {
				field = key;
			}
			List<WFRComponent> comps = form.getComponentsByField2(field);
			if (!comps.isEmpty()){
				WFRComponent comp = comps.get(0);
				String dType;
				if (
						comp != null && comp.getMetaDatas()!=null && 
						comp.getMetaDatas().length > 0
				){
					WFRMetaData meta = comp.getMetaDatas()[0];
					if (
							meta!=null && (dType=meta.getDataTypeAsString()).length()>0
					){
						CriteriaItem item;
						if ((item=getItem(key)).value!=null && 
								item.value instanceof String
						){
							if (
									COMPONENT_PATTERN
										.matcher((item.value.toString()))
												.find()
							){
								item.value = item.value.toString().replace(
										a.a(""), a.a("")+dType+a.a("")
								);
							} else {
								if (meta.getDataField()!=null && 
								meta.getDataField().getDataType()!=null){
									item.value = meta.getDataField().getDataType()
										.getUpdateObjectValue(item.value.toString()
									);
								}
							}
						}
					}
				}
			}
		}
	}
}
