/*
 * Builds a two-list picker: the left list comes from the principal SQL, the right list from the
 * selected SQL, and any key already on the right is dropped from the left. Both lists are then
 * written as key/description arrays into a JavaScript constructor call and into HTML. getMap reads
 * each list into an insertion-ordered key-to-description map, formatting keys and descriptions
 * through WFRDataType. On submit, post first calls setFieldsAndValues, which fills parallel lists
 * of column names, values and SQL types from the selected-side parameter lines. delete and then
 * include build statements that bind those lists to their leading placeholders and rebind the last
 * placeholder for each posted key.
 */
package wfr.sys.HTMLInterface;

import java.io.PrintWriter;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;

import javax.servlet.http.HttpServletRequest;

import unnamed.a;

import wfr.com.WFRAppearance;
import wfr.com.WFRComponent;
import wfr.com.WFRDataType;
import wfr.com.WFRForm;
import wfr.com.WFRSystem;
import wfr.database.DBConnection;
import wfr.sys.Criteria;
import wfr.sys.PreparedSQL;
import wfr.sys.WFRData;
import wfr.sys.WFRFormData;
import wfr.sys.WFRPrintWriter;
import wfr.util.Functions;
import wfr.util.Logger;

public class HTMLDualList extends HTMLElement {
	
	private static final long serialVersionUID = -8580739982870645581L;
	
	/**
	 * Values bound to the leading placeholders of the statements built by include and delete;
	 * index i lines up with fieldsList and typesList.
	 */
	private ArrayList<Object> valuesList;
	/**
	 * java.sql.Types code for each entry of valuesList, taken from the selected SQL's metadata or
	 * from the current record.
	 */
	private ArrayList<Integer> typesList;
	/**
	 * Column names parsed from each selected-side parameter line; include and delete write them
	 * into the statement text in this order.
	 */
	private ArrayList<String> fieldsList;
	
	/**
	 * True when the principal list has parameters configured; getMap then filters its query with
	 * criteria from those parameters instead of running it directly.
	 */
	private boolean hasParamsLEFT;
	/**
	 * Same flag for the selected list, decided only by the parameter property being non-empty.
	 */
	private boolean hasParamsRIGHT;
	
	private static final String LEFT = "";
	private static final String RIGHT = "";
	
	private static Logger logger = Logger.getLogger(HTMLDualList.class);
	
	/**
	 * Description font for the principal list, or null when the configured font adds nothing;
	 * setDecorationDescription prints nothing for a null font.
	 */
	protected WFRAppearance.WFRFont fontPrincipal = null;
	protected WFRAppearance.WFRFont fontSelecionados = null;
	
	/**
	 * Handler lists for each add and remove action, filled by processEvents and then passed to
	 * doJsEvent.
	 */
	protected List<String> onBeforeAddItem = null, onAfterAddItem = null,
	                        onBeforeAddAll = null, onAfterAddAll = null,
	                       onBeforeRemItem = null, onAfterRemItem = null,
	                        onBeforeRemAll = null, onAfterRemAll = null;
	
	public HTMLDualList(HTMLInterface htmlInterface, WFRData data, WFRSystem sys, WFRComponent component, ResultSet rs, PrintWriter out) throws Exception {
		super(htmlInterface, data, sys, component, rs, out);
		
		// Only emptiness is tested here; the parameter text itself is parsed later in getMap and
		// setFieldsAndValues.
		hasParamsLEFT  = component.getProperty(ComponentProperty.PARAMETROS_PRINCIPAL).length() > 0 ;
		hasParamsRIGHT = component.getProperty(ComponentProperty.PARAMETROS_SELECIONADOS).length() > 0;
		
		// Lists start empty so processEvents can append to them and later reads never meet null.
		onBeforeAddItem = new ArrayList<String>(); onAfterAddItem = new ArrayList<String>();
		onBeforeAddAll = new ArrayList<String>(); onAfterAddAll = new ArrayList<String>();
		
		onBeforeRemItem = new ArrayList<String>(); onAfterRemItem = new ArrayList<String>();
		onBeforeRemAll = new ArrayList<String>(); onAfterRemAll = new ArrayList<String>();
		
		fieldsList = new ArrayList<String>();
		valuesList = new ArrayList<Object>();
		typesList = new ArrayList<Integer>();
		
		// getFont may return null, in which case the reduction below is skipped.
		fontPrincipal = WFRAppearance.getFont( component.getProperty(ComponentProperty.FONTE_DESCRICAO_PRINCIPAL) );
		// The font is dropped when its name and size equal fixed values, its color is empty and no
		// bold, italic, strikeout or underline flag is set.
		if (fontPrincipal != null)
			if ( fontPrincipal.FONT.length() > 0 && fontPrincipal.FONT.equals(a.a("")) && fontPrincipal.SIZE.length() > 0 && fontPrincipal.SIZE.equals(a.a("")) && 
			     fontPrincipal.COLOR != null && fontPrincipal.COLOR.length() == 0 && !fontPrincipal.BOLD && !fontPrincipal.ITALIC && !fontPrincipal.STRIKEOUT && !fontPrincipal.UNDERLINE )
				fontPrincipal = null;
		
		// Same reduction as for the principal font, applied to the selected-list font.
		fontSelecionados = WFRAppearance.getFont( component.getProperty(ComponentProperty.FONTE_DESCRICAO_SELECIONADOS) );
		if (fontSelecionados != null)
			if ( fontSelecionados.FONT.length() > 0 && fontSelecionados.FONT.equals(a.a("")) && fontSelecionados.SIZE.length() > 0 && fontSelecionados.SIZE.equals(a.a("")) && 
			     fontSelecionados.COLOR != null && fontSelecionados.COLOR.length() == 0 && !fontSelecionados.BOLD && !fontSelecionados.ITALIC && !fontSelecionados.STRIKEOUT && !fontSelecionados.UNDERLINE )
				fontSelecionados = null;
	}
	
	/**
	 * Each call appends to the handler lists without clearing them, so calling it twice collects
	 * every handler twice; onDblClick is filled here but not passed to doJsEvent.
	 */
	@Override
	public void processEvents() throws Exception {
		processEvents(a.a(""), onBeforeAddItem);
		processEvents(a.a(""), onBeforeAddAll);
		processEvents(a.a(""), onBeforeRemItem);
		processEvents(a.a(""), onBeforeRemAll);
		processEvents(a.a(""), onDblClick);
		processEvents(a.a(""), onAfterAddItem);
		processEvents(a.a(""), onAfterAddAll);
		processEvents(a.a(""), onAfterRemItem);
		processEvents(a.a(""), onAfterRemAll);
		
		// doJsEvent receives each list only after all collection above has finished, so every list
		// is complete when passed on.
		doJsEvent(a.a(""), onBeforeAddItem);
		doJsEvent(a.a(""), onBeforeAddAll);
		doJsEvent(a.a(""), onAfterAddItem);
		doJsEvent(a.a(""), onAfterAddAll);
		doJsEvent(a.a(""), onBeforeRemItem);
		doJsEvent(a.a(""), onBeforeRemAll);
		doJsEvent(a.a(""), onAfterRemItem);
		doJsEvent(a.a(""), onAfterRemAll);
	}
	
	/**
	 * Prints one JavaScript statement that constructs the client object from codes, geometry, both
	 * captions, both item arrays and five behaviour flags, then prints font decoration.
	 */
	@Override
	public void designJsObject() throws Exception {		
		StringBuilder sb = new StringBuilder();
		// The runtime simple class name is written into the statement, so a subclass emits its own
		// name; the component code appears again among the arguments.
		sb.append(a.a("")).append(this.component.getCode()).append(a.a("")).append(this.getClass().getSimpleName()).append(a.a(""));
		sb.append(this.component.getForm().getSystem().getCode()).append(a.a(""));
		sb.append(this.component.getForm().getCode()).append(a.a(""));
		sb.append(this.component.getCode()).append(a.a(""));
		sb.append(getX()).append(a.a(""));
		sb.append(getY()).append(a.a(""));
		sb.append(getWidth()).append(a.a(""));
		sb.append(getHeight()).append(a.a(""));
		// Captions pass through stringToJs before being placed in the script.
		sb.append(Functions.stringToJs(this.component.getDescriptionPrincipal())).append(a.a(""));
		sb.append(Functions.stringToJs(this.component.getDescriptionSelecionados())).append(a.a(""));
		
		// Both queries are parsed against the current record rs and the request, so their
		// parameters resolve to the record being shown.
		PreparedSQL cutPrepared = data.parseParams( component.getProperty(ComponentProperty.SQL_PRINCIPAL), this.rs, this.request);
		PreparedSQL cutSelected = data.parseParams( component.getProperty(ComponentProperty.SQL_SELECIONADOS), this.rs, this.request);
		
		// The new map is replaced by getMap's result, which is empty when the query fails after
		// the error is recorded.
		Map<String, String> mapLeft = new LinkedHashMap<String, String>();
		mapLeft = getMap(cutPrepared, hasParamsLEFT, LEFT);

		Map<String, String> mapRight = new LinkedHashMap<String, String>();
		mapRight = getMap(cutSelected, hasParamsRIGHT, RIGHT);
		Object[] keysRight = mapRight.keySet().toArray();
		
		// Every key present on the right is removed from the left, so an item shows in one list
		// only; e.g. left {1,2,3} and right {2} leave left {1,3}.
		for(int i = 0; i < keysRight.length; i++ ) {
			if ( mapLeft.containsKey(keysRight[i].toString()) )
				mapLeft.remove(keysRight[i].toString());
		}	
		
		// getValue turns each map into a descriptions array and a keys array, in map insertion
		// order.
		sb.append( getValue(mapLeft) ).append(a.a(""));
		sb.append( getValue(mapRight) ).append(a.a(""));
		
		// Lower-casing makes the flags case-insensitive in the emitted script; e.g. a property of
		// TRUE is written as true.
		sb.append( component.getProperty(ComponentProperty.DUPLO_CLICAR).toLowerCase() ).append(a.a("")); //Duplo-Clicar
		sb.append( component.getProperty(ComponentProperty.ADICIONAR_ITEM).toLowerCase() ).append(a.a("")); //Adicionar Item
		sb.append( component.getProperty(ComponentProperty.ADICIONAR_TODOS).toLowerCase() ).append(a.a("")); //Adicionar Todos
		sb.append( component.getProperty(ComponentProperty.REMOVER_ITEM).toLowerCase() ).append(a.a("")); //Remover Item
		sb.append( component.getProperty(ComponentProperty.REMOVER_TODOS).toLowerCase()); //Remover Todos
		
		sb.append(a.a(""));
		this.out.println(sb);
		
		// Decoration is printed after the constructor statement, and only when getFontDescription
		// resolves a non-null font.
		setDecorationDescription("");
		setDecorationDescription("");
	}

	/**
	 * Output goes to this.out; the list contents are rebuilt here exactly as in designJsObject.
	 */
	@Override
	public void innerHTML(WFRPrintWriter out, String decoration) throws Exception {	
		
		// Handlers are collected before markup is built; each call appends to the handler lists
		// again.
		processEvents();

		// Same parsing, reading and right-over-left filtering as designJsObject, so both outputs
		// show the same split.
		PreparedSQL cutPrepared = data.parseParams( component.getProperty(ComponentProperty.SQL_PRINCIPAL), this.rs, this.request);
		Map<String, String> mapLeft = new LinkedHashMap<String, String>();
		mapLeft = getMap(cutPrepared, hasParamsLEFT, LEFT);
		
		PreparedSQL cutSelected = data.parseParams( component.getProperty(ComponentProperty.SQL_SELECIONADOS), this.rs, this.request);
		Map<String, String> mapRight = new LinkedHashMap<String, String>();
		mapRight = getMap(cutSelected, hasParamsRIGHT, RIGHT);
		
		Object[] keysRight = mapRight.keySet().toArray();
		
		for(int i = 0; i < keysRight.length; i++ ) {
			if ( mapLeft.containsKey(keysRight[i].toString()) )
				mapLeft.remove(keysRight[i].toString());
		}
		
		StringBuilder html = new StringBuilder();
		// The component code is inserted between fixed fragments, making the markup specific to
		// this component.
		html.append( a.a("") ).append(component.getCode()).append( a.a("") );
		
		html.append(a.a(""));
		html.append(a.a(""));
		// Left items are written before right items, each rendered by getValue.
		html.append( a.a("") ).append( getValue(mapLeft) ).append( a.a("") );
		html.append( a.a("") ).append( getValue(mapRight) ).append( a.a("") );
		
		this.out.println(html.toString());
	}

	/**
	 * Fills the parallel name, value and type lists from the selected-side parameter property, and
	 * leaves them untouched when that property is empty. Values come from a form component's
	 * request parameter, a literal in the line, or a column of the current record rs.
	 */
	public void setFieldsAndValues() throws Exception {
		ResultSet resultSet = null;
		
		try {
			String fields = component.getProperty(ComponentProperty.PARAMETROS_SELECIONADOS);
			
			if (fields.length() > 0) {
				// Semicolons become newlines so both separators split the property into lines;
				// e.g. a;b gives two lines.
				fields = fields.replace(';', '\n');
				List<String> lines =  Functions.stringToList(fields, "\n");	
				
				// Names and values are cleared so a repeated post does not keep the previous
				// entries.
				this.fieldsList.clear();
				this.valuesList.clear();
				
				// Column types for component and literal values come from the metadata of the
				// selected SQL on the component's data source.
				DBConnection con = data.connection( component.getProperty(ComponentProperty.FONTEDEDADOS) );
				resultSet = con.getResultSet4Metadata( component.getProperty(ComponentProperty.SQL_SELECIONADOS) );
				
				for(String line : lines) {
					
					String field = line.split("")[0];
					// When the searched text is absent, indexOf gives -1 and substring starts at
					// 0, keeping the whole piece as the column name.
					field = field.substring( field.indexOf(a.a("")) + 1, field.length() );
					
					this.fieldsList.add(field);
					
					Object value = null;
					// A line that refers to a non-data-aware form field takes its value from that
					// field's request parameter.
					Matcher matcher = WFRFormData.FIELD_NO_DBAWARE_PATTERN.matcher(line);
					if ( matcher.find() ) {
						value = getColumnValueFromComponent(line);
						this.typesList.add( getColumnTypeFromComponent(resultSet, line) );
					} else {
						// Otherwise a literal in the line supplies the value from the pattern's
						// first group.
						Matcher literalMat = WFRFormData.LITERAL_PATTERN.matcher(line);
						if (literalMat.find()) {
							value = literalMat.group(1);
							this.typesList.add( getColumnTypeFromComponent(resultSet, line) );
						} else {
							// Otherwise the second piece names a column of the current record,
							// whose value and type are read from rs.
							String columnName = line.split("")[1];
							value = rs.getObject(columnName);
							this.typesList.add( getColumnType(this.rs, columnName) );
						}
					}
					
					// Every branch adds one value per line, keeping valuesList as long as
					// fieldsList; the value is null when no matching component is found.
					this.valuesList.add(value);
				}
			}
		} finally {
			// The metadata result set is closed in finally, even when parsing throws.
			DBConnection.close(resultSet);
		}
	}
	
	/**
	 * Builds a statement naming the main table of tableName, the parameter columns and the
	 * selected key column, binds the parameter values once, then rebinds the key placeholder and
	 * executes once for each posted key.
	 */
	public void include(String tableName, String keys) throws Exception {
		// includeMode is set before any SQL runs and stays set if the statement fails.
		this.includeMode = true;
		ResultSet resultSet = null;
		PreparedStatement prep = null;
		
		try {
			DBConnection con = data.connection(component.getProperty(ComponentProperty.FONTEDEDADOS));
			
			StringBuilder sbSQL = new StringBuilder();
			sbSQL.append(a.a("")).append( WFRData.getMainTable(tableName) ).append(a.a(""));
			
			// Parameter columns come before the key column, so their placeholders take indexes
			// 1..n and the key takes n+1; e.g. two parameters put the key at index 3.
			if (this.fieldsList.size() > 0) {
				sbSQL.append( this.fieldsList.get(0) );
				for(int i = 1; i < this.fieldsList.size(); i++) {
					sbSQL.append(a.a("")).append( fieldsList.get(i) );
				}
				sbSQL.append(a.a(""));
			}
			
			sbSQL.append(component.getProperty(ComponentProperty.CAMPO_CHAVE_SELECIONADOS));
			sbSQL.append(a.a(""));
			sbSQL.append(a.a(""));
			
			// one placeholder per parameter value
			if (this.valuesList.size() > 0) {
				for(int i = 0; i < this.valuesList.size(); i++) {
					sbSQL.append(a.a(""));
				}
			}
			
			sbSQL.append(a.a(""));
			prep = con.getPreparedStatement( sbSQL.toString() );
			
			String sql = component.getProperty(ComponentProperty.SQL_SELECIONADOS);
			// Only the metadata of the selected SQL is used here, to find the key column's type.
			resultSet = con.getResultSet4Metadata(sql);
			
			for(int i = 0; i < this.valuesList.size(); i++) {
				// Values bind in the order setFieldsAndValues parsed them, matching the column
				// order written above.
				setStatementValue(prep, i+1, this.valuesList.get(i), this.typesList.get(i));
			}
			
			int indice = this.valuesList.size() + 1;
			// The key type is read once and reused for every key in the loop.
			int type = getColumnType(resultSet, component.getProperty(ComponentProperty.CAMPO_CHAVE_SELECIONADOS));
			
			// Each key runs its own executeUpdate; an exception part way stops the loop after the
			// earlier keys have already executed.
			for(String k : keys.split(a.a("")) ) {
				setStatementValue(prep, indice, k, type);
				prep.executeUpdate();
			}
				
		} finally {
			// Both the metadata result set and the statement are closed in finally.
			DBConnection.close(resultSet);
			DBConnection.close(prep);
		}
	}
	
	/**
	 * Builds a statement naming the main table of tableName, with a condition on each parameter
	 * column and then on the selected key column, binds the parameter values first, and executes
	 * once per posted key.
	 */
	public void delete(String tableName, String keys) throws Exception {		
		PreparedStatement prep = null;
		ResultSet resultSet = null;
		
		try {
			DBConnection con = data.connection(component.getProperty(ComponentProperty.FONTEDEDADOS));
			
			StringBuilder sb = new StringBuilder();
			sb.append(a.a("")).append( WFRData.getMainTable(tableName) );
			sb.append(a.a(""));
			
			// The binding below assumes one placeholder per parameter column in order 1..n, with
			// the key column last at n+1.
			if (this.fieldsList.size() > 0) {
				sb.append( this.fieldsList.get(0) ).append( a.a(""));
				for(int i = 1; i < this.fieldsList.size(); i++) {
					sb.append(a.a("")).append( fieldsList.get(i) ).append( a.a(""));
				}
				sb.append(a.a(""));
			}
			
			sb.append( component.getProperty(ComponentProperty.CAMPO_CHAVE_SELECIONADOS) ).append( a.a(""));
			prep = con.getPreparedStatement( sb.toString() );
			
			String sql = component.getProperty(ComponentProperty.SQL_SELECIONADOS);
			resultSet = con.getResultSet4Metadata(sql);
			
			for(int i = 0; i < this.valuesList.size(); i++) {
				setStatementValue(prep, i+1, this.valuesList.get(i), this.typesList.get(i));
			}
			
			// The key index follows the parameter values; e.g. one parameter puts each key at
			// index 2.
			int indice = this.valuesList.size() + 1;
			int type = getColumnType(resultSet, component.getProperty(ComponentProperty.CAMPO_CHAVE_SELECIONADOS));
			
			// Only the key placeholder changes between executions; the parameter bindings stay
			// from the loop above.
			for(String k : keys.split(a.a("")) ) {
				setStatementValue(prep, indice, k, type);
				prep.executeUpdate();
			}
			
		} finally {
			DBConnection.close(resultSet);
			DBConnection.close(prep);
		}
	}
	
	@Override
	public void post(boolean postFilter, boolean insertingListener, int dbCutCount, WFRForm form) throws Exception {
		String sql = component.getProperty(ComponentProperty.SQL_SELECIONADOS);
		
		// Must run before delete and include, which bind from the lists it fills.
		setFieldsAndValues();
		
		String cutRemovedKeysList = this.request.getParameter(a.a("") + this.component.getCode());
		// The removed-key list is processed before the added-key list, so a key found in both is
		// handled by delete and then by include.
		if (cutRemovedKeysList != null && cutRemovedKeysList.length() > 0)
			delete(sql, cutRemovedKeysList);
		
		String cutAddedKeysList = this.request.getParameter(a.a("") + this.component.getCode());
		if (cutAddedKeysList != null && cutAddedKeysList.length() > 0)
			include(sql, cutAddedKeysList);
	}
	
	/**
	 * Returns VARCHAR unless the line matches the field or literal pattern; on a match it returns
	 * the type of the column named by the line's first piece, read from resultSet's metadata.
	 */
	private int getColumnTypeFromComponent(ResultSet resultSet, String textSQL) throws SQLException {
		int type = Types.VARCHAR;
		boolean exists = WFRFormData.FIELD_NO_DBAWARE_PATTERN.matcher(textSQL).find() || WFRFormData.LITERAL_PATTERN.matcher(textSQL).find();
		
		if (exists) {
			String[] items = textSQL.split("");
			String fieldName = items[0].substring( items[0].indexOf(a.a("")) + 1, items[0].length() );
			type = getColumnType(resultSet, fieldName);
		}
		
		return type;
	}
	
	/**
	 * Returns the request parameter of the form component named by the pattern's first group.
	 * Returns null when the line does not match or no component on the form has that name.
	 */
	private String getColumnValueFromComponent(String fieldLine) {
		Matcher matcher = WFRFormData.FIELD_NO_DBAWARE_PATTERN.matcher(fieldLine);
		String res = null;
		
		if ( matcher.find() ) {
			String componentId = matcher.group(1);
			WFRComponent component = this.component.getForm().getComponentByName(componentId);
			
			if (component != null) {
				HttpServletRequest req = this.request;
				// When this element has no request, the CURRENT_REQUEST holder supplies one
				// instead.
				if (req == null)
					req = HTMLInterface.CURRENT_REQUEST.get();
				
				res = req.getParameter(a.a("") + component.getCode());
			}
		}
		
		return res;
	}
	
	/**
	 * Returns the parsed SQL text for the principal or selected property, and an empty string for
	 * any other property.
	 */
	public String getSQL(ComponentProperty property) throws Exception {
		PreparedSQL cutPrepared = getPreparedSQL(property);
		if (cutPrepared != null)
			return cutPrepared.getSQL();
		return "";
	}
	
	/**
	 * Only the two list queries are parsed; every other property yields null, which getSQL turns
	 * into an empty string.
	 */
	public PreparedSQL getPreparedSQL(ComponentProperty property) throws Exception {
		switch ( property ) {		
			case SQL_PRINCIPAL:
			case SQL_SELECIONADOS:
				return data.parseParams( component.getProperty(property), this.rs, this.request );
			default:
				return null;
		}
	}
	
	public WFRAppearance.WFRFont getFontDescription(String decoration) {
		if ( "".equals(decoration) )
			return this.fontPrincipal;
		return this.fontSelecionados;
	}
	
	/**
	 * Prints description font settings only when a font is resolved. Name, size and color fall
	 * back to empty text, and the four style flags print as true or false.
	 */
	protected void setDecorationDescription(String decoration) {
		//Fonte da Descrição
		if ( getFontDescription(decoration) != null) {
			out.print( a.a("") + component.getCode() + a.a("") + decoration + a.a("") );
			out.print( a.a("") + (getFontDescription(decoration).FONT.length()  > 0 ? getFontDescription(decoration).FONT  : "") + a.a(""));
			out.print( a.a("") + (getFontDescription(decoration).SIZE.length()  > 0 ? getFontDescription(decoration).SIZE  : "") + a.a("") );
			out.print( getFontDescription(decoration).BOLD                  + a.a("") );
			out.print( getFontDescription(decoration).ITALIC                + a.a("") );
			out.print( getFontDescription(decoration).UNDERLINE             + a.a("") );
			out.print( getFontDescription(decoration).STRIKEOUT             + a.a(""));
			out.print( a.a("") + ( getFontDescription(decoration).COLOR.length() > 0 ? getFontDescription(decoration).COLOR : "")  + a.a("") );
			out.println( a.a("") );
		}
	}
	
	/**
	 * Appends the handlers configured for key to cmds; nothing is added when the action has no
	 * entry for key, and entries already in cmds stay.
	 */
	@Override
	protected void processEvents(String key, List<String> cmds) throws Exception {		
		List<String> events = (List<String>)this.action.getAction(key);
		if (events != null)
			cmds.addAll(events);
	}
	
	/**
	 * Type of the column found by getColumnIdx; when no column matches, the index given to the
	 * metadata is -1.
	 */
	public int getColumnType(ResultSet rs, String fieldName) throws SQLException {
		int idx = getColumnIdx(rs, fieldName);
		return rs.getMetaData().getColumnType(idx);		
	}
	
	/**
	 * Matches column names case-insensitively first, and tries labels only if no name matches, so
	 * a real name wins over an alias; returns -1 when neither matches. E.g. with columns ID
	 * labelled CODE and NAME, "code" finds index 1 on the label pass.
	 */
	public int getColumnIdx(ResultSet rs, String fieldName) throws SQLException {
		ResultSetMetaData rsMD = rs.getMetaData();
		int idx;
		
		for(idx=1; idx<=rsMD.getColumnCount(); idx++)
			if (rsMD.getColumnName(idx).equalsIgnoreCase(fieldName))
				return idx;
		
		for(idx=1; idx<=rsMD.getColumnCount(); idx++)
			if (rsMD.getColumnLabel(idx).equalsIgnoreCase(fieldName))
				return idx;
		return -1;
	}
	
	/**
	 * Builds a descriptions array and a keys array from the map, each item escaped by stringToJs.
	 * After the loop, the text from the last separator occurrence onward is cut from both buffers.
	 */
	private String getValue(Map<String, String> map) {
		StringBuilder valueList = new StringBuilder();
		StringBuilder options = new StringBuilder();
		StringBuilder values = new StringBuilder();

		Set<String> keys = map.keySet();
		options.append("");
		values.append("");
		
		for(String key : keys) {
			options.append(a.a("")).append( Functions.stringToJs(key) ).append(a.a(""));
			values.append(a.a("")).append( Functions.stringToJs(map.get(key)) ).append(a.a(""));
		}
		
		if (options.length() > 1) {		
			options.delete(options.lastIndexOf(a.a("")), options.length() );
			values.delete( values.lastIndexOf(a.a("")), values.length() );
		}
		
		options.append("");
		values.append("");
		
		// Descriptions come first, then keys, joined by a fixed separator.
		valueList.append(values).append(a.a("")).append(options);
		
		return valueList.toString();
	}
	
	/**
	 * Runs the query for one list and returns its rows as key to description, each formatted
	 * through WFRDataType for its column's SQL type. A repeated key overwrites the description but
	 * keeps its first position. On any exception the error is added to errors and logged, and the
	 * rows read so far are returned.
	 */
	private Map<String, String> getMap(PreparedSQL codeNameSQL, boolean hasParams, String list) throws Exception {
		Map<String, String> map = new LinkedHashMap<String, String>();
		ResultSet resultSet = null;
		Criteria criteria = null;
		
		String fieldKey = null, fieldValue= null, fieldParams= null;
		
		try {
			
			// The list argument is compared by reference with LEFT to choose the principal-side
			// properties; any other value selects the selected-side ones.
			if ( list == LEFT ) {
				fieldKey   = component.getProperty(ComponentProperty.CAMPO_CHAVE_PRINCIPAL);
				fieldValue = component.getProperty(ComponentProperty.CAMPO_LISTA_PRINCIPAL);
				fieldParams= component.getProperty(ComponentProperty.PARAMETROS_PRINCIPAL);
			} else {
				fieldKey   = component.getProperty(ComponentProperty.CAMPO_CHAVE_SELECIONADOS);
				fieldValue = component.getProperty(ComponentProperty.CAMPO_LISTA_SELECIONADOS);
				fieldParams= component.getProperty(ComponentProperty.PARAMETROS_SELECIONADOS);
			}
				
				// With parameters, the query runs through data.search using master-detail criteria
				// joined with AND; without them, it runs directly on the component's data source.
				if (hasParams) {
					criteria = data.parseMasterDetail(this.rs, fieldParams, this.request);
					resultSet = data.search(this.rs, codeNameSQL, criteria, "AND", false);
					
					// first() reads row one here because the while loop below starts with next()
					// and would otherwise skip it.
					if ( resultSet.first() ) {
						int index = getColumnIdx( resultSet, fieldKey );
						WFRDataType typeKey = WFRDataType.getDataType("", sys);
						typeKey.setSQLType( index, resultSet, sys );
						String key = typeKey.getMaskedValue( resultSet.getString(index) );
						
						index = getColumnIdx( resultSet, fieldValue );
						WFRDataType typeValue = WFRDataType.getDataType("", sys);
						typeValue.setSQLType( getColumnIdx( resultSet, fieldValue ), resultSet, sys );
						String value = typeValue.getMaskedValue( resultSet.getString(index) );
						
						map.put(key, value);
					}
					
				} else {
					resultSet = data.connection( component.getProperty(ComponentProperty.FONTEDEDADOS) ).getResultSet(codeNameSQL);
				}
				
				// The key and description columns are located by name again for every row.
				while ( resultSet.next() ) {
					int idx = getColumnIdx( resultSet, fieldKey );
					WFRDataType keyType = WFRDataType.getDataType("", sys);
					keyType.setSQLType(idx, resultSet, sys);
					String k = keyType.getMaskedValue( resultSet.getString(idx) );
					
					idx = getColumnIdx( resultSet, fieldValue );
					WFRDataType valueType = WFRDataType.getDataType("", sys);
					valueType.setSQLType( getColumnIdx( resultSet, fieldValue ), resultSet, sys);
					String v = valueType.getMaskedValue( resultSet.getString(idx) );
					
					map.put(k, v);
				}
			
		} catch(Exception e) {
			// The error is recorded and logged rather than rethrown, so the caller continues with
			// a partial or empty map.
			this.errors.add( Functions.formatHTMLError(e, this.component, this.component.getForm()) );
			logger.error(this.htmli.getUser(), sys.getCode(), e);
		} finally {
			DBConnection.close(resultSet);
		}
		
		return map;
	}
	
	/**
	 * Reads fieldName with the getter that fits the java.sql.Types code: NUMERIC reads as float,
	 * and unknown types read as string. Primitive getters box their result, so SQL NULL in an
	 * INTEGER column yields 0 rather than null.
	 */
	public Object getResultSetFieldValue(ResultSet rs, String fieldName, int dataType) throws SQLException {
		Object obj = null;
		
		switch(dataType) {
			case Types.VARCHAR:
				obj = rs.getString(fieldName); 
				break;
				
			case Types.CHAR:
				obj = rs.getString(fieldName); 
				break;
				
			case Types.INTEGER:
				obj = rs.getInt(fieldName);
				break;
			
			case Types.FLOAT:
				obj = rs.getFloat(fieldName); 
			    break;
			    
			case Types.NUMERIC:
				obj = rs.getFloat(fieldName); 
			    break;
			    
			case Types.DOUBLE:
				obj = rs.getDouble(fieldName); 
				break;    
			    
			case Types.BOOLEAN:
				obj = rs.getBoolean(fieldName);
			    break;    
    
			case Types.DATE:
				obj = rs.getDate(fieldName); 
			    break;
			    
			case Types.TIMESTAMP:
				obj = rs.getTimestamp(fieldName); 
			    break;
			default:
				obj = rs.getString(fieldName);
				break;
		}
		
		return obj;
	}

	/**
	 * Binds value at indice by converting its string form for the given type. BIGINT shares the
	 * int path, NUMERIC goes through BigDecimal, DATE expects yyyy-mm-dd text and TIMESTAMP
	 * expects yyyy-mm-dd hh:mm:ss text. A null value throws from toString, and unparseable text
	 * throws NumberFormatException or IllegalArgumentException.
	 */
	public void setStatementValue(PreparedStatement prep, int indice, Object value, int dataType) throws SQLException {
		switch(dataType) {
			case Types.VARCHAR:
				prep.setString(indice, value.toString()); 
				break;
				
			case Types.CHAR:
				prep.setString(indice, value.toString()); 
				break;
				
			case Types.BIGINT:
			case Types.INTEGER:
				prep.setInt(indice, Integer.parseInt(value.toString()));
				break;
			
			case Types.FLOAT:
				prep.setFloat(indice, Float.parseFloat( value.toString() )); 
			    break;
			    
			case Types.NUMERIC:
				prep.setBigDecimal(indice, new java.math.BigDecimal( value.toString() )); 
			    break;
			    
			case Types.DOUBLE:
				prep.setDouble(indice, Double.parseDouble( value.toString() )); 
				break;    
			    
			case Types.BOOLEAN:
				prep.setBoolean(indice, Boolean.valueOf(value.toString()));
			    break;    
    
			case Types.DATE:
				prep.setDate(indice, java.sql.Date.valueOf( value.toString() ) ); 
			    break;
			    
			case Types.TIMESTAMP:
				prep.setTimestamp(indice, Timestamp.valueOf( value.toString() ) ); 
			    break;
			    
			default:
				prep.setString(indice, value.toString());
				break;
		}
	}
}
