/*
 * Describes one column of a query result for grid display: its label, width, source expression,
 * table and typed field. The constructor caps a width, then processField finds the column's line
 * in the normalised SQL by its result-set position to derive realField, wellformated and table.
 * The ResultSet is kept only during construction, so setDataType must be given one again. Until
 * setDataType runs, dataField is null and the type checks return their defaults. compareTo orders
 * instances by description.
 */
package wfr.com;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.List;

import unnamed.a;

import wfr.sys.WFRData;
import wfr.util.Functions;

public class WFRMetaData implements Comparable<WFRMetaData>, Cloneable, Serializable, WFRGridShowInterface {
	private int size;
	private boolean wellformated, gridshow;
	/**
	 * Set to null right after processField, so later clones and serialised copies carry no result
	 * set.
	 */
	private ResultSet rs;
	private static final long serialVersionUID = 5353193316999307296L;
	private String SQL;
	private String description = "", table;
	private String name;
	private WFRField dataField;
	private String realField = "";
	private String field = "";
	private String connectionKey = "";
	
	public boolean isDouble() {
		boolean result = false;
		if (dataField != null) {
			result = dataField.getDataType().isDouble();
		}
		return result;
	}
	public String getTable () {
		return table;
	}
	public void setGridWidth(int tamanho) {
		this.size = tamanho;
	}
	/**
	 * Returns true when no field type is known; otherwise returns true only when the type is
	 * neither date nor numeric.
	 */
	public boolean isString() {
		boolean result = true;
		if (dataField != null) {
			result &= ! dataField.getDataType().isDate() && ! dataField.getDataType().isNumeric();
		}
		return result;
	}
	public String getRealField () {
		return realField;
	}
	public boolean isWellFormated () {
		return wellformated;
	}
    public void setGridShow(boolean gridShow) {
        this.gridshow = gridShow;
    }
	public boolean isTime () {
		boolean result = false;
		if (dataField != null) {
			result = dataField.getDataType().isTime();
		}
		return result;
	}
    public WFRField getDataField() {
        return dataField;
    }
    /**
     * Falls back to the table alone when connectionKey is null, blank, or equal to the compared
     * value ignoring case.
     */
    public String getConnectionKeyAndTable() {
        if (connectionKey == null
                || connectionKey.trim().length() == 0
                || connectionKey.trim().equalsIgnoreCase(""))
      return table;
        else
      return connectionKey + ""+table;
   }
    /**
     * Object.clone makes a shallow copy, so the clone shares dataField with the original.
     */
    public Object clone() throws CloneNotSupportedException{
      Object novaSerie = super.clone();
      return novaSerie;
    }
    public String getConnectionKey() {
        return connectionKey;
    }
	public void setGridField(String gridField) {
		this.name = gridField;
	}
	/**
	 * pos is the column's zero-based index from findColumn. The SQL is normalised by the
	 * replacements and split into lines. Each line is trimmed and a trailing suffix is removed.
	 * Lines matching the skip test are dropped, and the list is cut off at the first line matching
	 * the stop test. The line at pos is then taken as this column's expression. Example: column 3
	 * gives pos 2, the third remaining line.
	 */
	private void processField () {
		try {
			int pos = rs.findColumn(field) - 1;
			String text = SQL;
			text = text.replaceAll(a.a(""),a.a("")).
					    replaceAll(a.a(""),a.a("")).
						replaceAll(a.a(""),a.a("")).
			            replaceAll(a.a(""),a.a("")).
					    replaceAll(a.a(""),a.a("")).
					    replaceAll(a.a(""),a.a("")).
					    replaceAll(a.a(""),a.a("")).
					    replaceAll(a.a(""),a.a(""));
			List<String> list = Functions.stringToList(text, "\n");
			int pos2 = 0;
			for (int i = 0; i < list.size(); i++) {
				String fields = list.get(i);
				fields = fields.trim();
				if (fields.endsWith(a.a(""))) {
					fields = fields.substring(0,fields.length() - a.a("").length());
				}
				list.set(i,  fields);
				if(fields.toUpperCase().startsWith("") || fields.startsWith(a.a(""))) {
					list.remove(i);
					// Steps back after remove so the line that shifted into index i is not
					// skipped.
					--i;
					continue;
				}
				if(fields.toUpperCase().startsWith(a.a(""))) {
					pos2 = i;
					// subList keeps only the lines before the stop line; break ends the scan
					// there.
					list = list.subList(0, pos2);
					break;
				}
			}
			pos2 = -1;
			if(pos < list.size()) {
				String upperCasestr = list.get(pos).trim();
				// The line counts as well formed only if, ignoring case, it ends with the field
				// name, bare or wrapped in surrounding text. realField is then the text before the
				// last marker, or the whole line if there is none.
				if(!(upperCasestr.toUpperCase().endsWith(field.toUpperCase()) || upperCasestr.toUpperCase().endsWith(a.a("")+field.toUpperCase()+a.a("")) || upperCasestr.toUpperCase().endsWith(a.a("")+field.toUpperCase()+a.a("")) || upperCasestr.toUpperCase().endsWith(""+field.toUpperCase()+""))) {
					wellformated = false;
				} else {
					if((pos2 = upperCasestr.toUpperCase().lastIndexOf(a.a(""))) != -1) {
						realField = upperCasestr.substring(0,pos2).trim();
						wellformated = true;
					} else {
						realField = upperCasestr.trim();
					    wellformated = true;
				    }
			    }
		    } else {
				wellformated = false;
		    }
		} catch (Exception ex) {
		}
		
		// A table is derived only when realField lacks the marker. Two parts give the first part;
		// three parts join the first two. Any other count leaves table as "".
		if(realField.length()>0 && realField.indexOf(a.a(""))==-1) { // pode ser formula.
			List <String> realFields = Functions.stringToList(realField, a.a(""));
			if (realFields.size() == 2) {
			   this.table = realFields.get(0);
			} else  if (realFields.size() == 3) {
			   this.table = realFields.get(0) + a.a("") + realFields.get(1);
			}			
		}
		// Resets the grid field name to the column name.
		this.name = this.field;
	}
	public void setDescription(String descricao) {
		this.description = descricao;
	}
	public WFRMetaData(String field, String description, int size, String sql, ResultSet rs) {
       this(field,description,size,sql,rs,null);
	}
	/**
	 * Looks the field up in the system by schema, table and column name and works on cloneObj's
	 * result rather than the system's instance. If the field is not found, or has no data type, a
	 * type is built from the result set's integer type code. setSQLType then applies the column's
	 * SQL type.
	 */
	public void setDataType (WFRSystem system, ResultSet rs) throws Exception {
		String table = WFRData.getTable(rs, this.field);
		WFRField field = system.getField(rs.getMetaData().getSchemaName(rs.findColumn(this.field)), table, this.field);
		if (field == null) {
			WFRDataType dtt = new WFRDataType(WFRData.getIntDataType(rs,this.field), system);
			field = new WFRField(system, description, table, this.field,"", dtt);
		} else {				
			field = field.cloneObj();
		}
		
		if (field.getDataType() == null) {
			WFRDataType dtt = new WFRDataType(WFRData.getIntDataType(rs,this.field), system);
			field.setDataType(dtt);
		}
		field.getDataType().setSQLType(rs.findColumn(this.field), rs, system);
		this.dataField = field;
	}
	public String getDescription() {
		return description;
	}
	public boolean isBooolean() {
		boolean result = false;
		if (dataField != null) {
			result = dataField.getDataType().isBoolean();
		}
		return result;
	}
	/**
	 * The width is size*9 capped at 160. Example: 10 gives 90 and 20 gives 180, capped to 160.
	 * Date and timestamp widths override this only when dataField is already set.
	 */
	public WFRMetaData(String field, String description, int size, String sql, ResultSet rs, String connectionKey) {
		this.table = "";
		this.gridshow = true;
		this.field = field;
		this.realField = field;
		// Underscores become spaces; a null description throws NullPointerException.
		this.description = description.replace('_', ' ');
		this.rs  = rs;
        this.connectionKey = connectionKey;
		if (size * 9 > 160) {
			size = 160;
		} else {
			size =  size * 9;
		}
		this.size = size;
		this.SQL = sql;
		processField();
		this.rs = null;
		if (dataField != null && dataField.getDataType().getSQLType() == Types.DATE) 
			this.size = 60;
		if(dataField != null && dataField.getDataType().getSQLType() == Types.TIMESTAMP) 
			this.size = 100;		
	}
	public String toString() {
		return field;
	}
	public boolean isInteger() {
		boolean result = false;
		if (dataField != null) {
			result = dataField.getDataType().isInteger();
		}
		return result;
	}
	public int getGridWidth() {
		return size;
	}
	/**
	 * The checks run in order integer, double, boolean, timestamp, date, and the first true check
	 * decides the label. If none matches, an empty string is returned.
	 */
	public String getDataTypeAsString () {
		String type = "";
		if (isInteger()) {
			type = "";
		} else if (isDouble()) {
			type = "";
		} else if (isBooolean()) {
			type = a.a("");
		} else if (isTimestamp()) {
			type = a.a("");
		} else if (isDate()) {
			type = a.a("");
		}
		return type;
	}
	public boolean getGridShow() {
		return this.gridshow;
	}
	public int compareTo(WFRMetaData object) {
		return description.compareTo(object.getDescription());
	}
    public boolean isTimestamp() {
		boolean result = false;
		if (dataField != null) {
			result = dataField.getDataType().isTimestamp();
		}
		return result;
	}
	public String getGridField() {
		return name;
	}
	public String getField () {
		return field;
	}
	public boolean isDate() {
		boolean result = false;
		if (dataField != null) {
			result = dataField.getDataType().isDate();
		}
		return result;		
	}
	public boolean isNumeric () {
		boolean result = false;
		if (dataField != null) {
			result = dataField.getDataType().isNumeric();
		}
		return result;
	}
}
