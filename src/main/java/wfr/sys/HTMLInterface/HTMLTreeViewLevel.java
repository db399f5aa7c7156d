/*
 * Builds one level of a database-backed tree view, holding the SQL, key, list, parent and
 * parameter settings read from its component's properties. designLevel writes the level's heading
 * lines, asks the owning HTMLTreeview for this component's rows and hands them to insertNodes.
 * insertNodes writes one node per row and, for each row, fetches the next level's rows filtered by
 * that row and nests them under it. setTree must be called first, since both methods go through
 * tree.
 */
package wfr.sys.HTMLInterface;

import java.io.PrintWriter;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import unnamed.a;

import wfr.com.WFRComponent;
import wfr.com.WFRSystem;
import wfr.sys.WFRData;
import wfr.util.Functions;

public class HTMLTreeViewLevel extends HTMLElement {

	/**
	 * CAMPO_CHAVE
	 */
	private String key;

	/**
	 * Owning tree view, which supplies the result sets and the component code written in the
	 * heading.
	 */
	private HTMLTreeview tree;

	/**
	 * CAMPO_LISTA
	 */
	private String description;

	private static final long serialVersionUID = 1L;

	/**
	 * CAMPO_PAI
	 */
	private String selfRelationship;

	/**
	 * PARAMETROS
	 */
	private String parameter;

	/**
	 * RECURSIVO
	 */
	private boolean recursive;

	/**
	 * SQL
	 */
	private String SQL;

	
	/**
	 * @param inf
	 * @param dataProvider
	 * @param system
	 * @param component
	 * @param rs
	 * @param out
	 * @throws Exception
	 */
	public HTMLTreeViewLevel(HTMLInterface inf, WFRData dataProvider,
			WFRSystem system, WFRComponent component, ResultSet rs, PrintWriter out)
			throws Exception {
		super(inf, dataProvider, system, component, rs, out);

		// The setters below can replace any of these property values after construction.
		SQL = component.getProperty(ComponentProperty.SQL);
		
		this.key = component.getProperty(ComponentProperty.CAMPO_CHAVE);
		this.description = component.getProperty(ComponentProperty.CAMPO_LISTA);
		
		this.parameter = component.getProperty(ComponentProperty.PARAMETROS);

		this.recursive = component.getPropertyAsBool(ComponentProperty.RECURSIVO);

		this.selfRelationship = component.getProperty(ComponentProperty.CAMPO_PAI);
	}

	public void setSQL(String SQL) {
		this.SQL = SQL;
	}

	public void setParameter(String parameter) {
		this.parameter = parameter;
	}

	@Override
	public String getDescription() {
		return description;
	}

	public String getKey() {
		return key;
	}

	public String getParameter() {
		return parameter;
	}

	public HTMLTreeview getTree() {
		return tree;
	}

	public void setRecursive(boolean recursive) {
		this.recursive = recursive;
	}

	public String getSelfRelationship() {
		return selfRelationship;
	}

	public String getSQL() {
		return SQL;
	}

	/**
	 * Writes the remaining rows of the result set as nodes, descending into the
	 * component of the next level for each row.
	 * @return the last node index used
	 */
	public int insertNodes(WFRComponent parent, ResultSet rs,String Chave, String Descricao,int i, int index, int idFatherSql, ArrayList componentes) throws SQLException, Exception{

		ResultSet rs2;

		// Each call consumes one row and then calls itself for the next row, so stack depth grows
		// with the rows of a level plus their descendants. i is this level's position in
		// componentes, and a row's children come from element i+1, so element 0 is never read
		// here. An idFatherSql of -1 marks a root node, written without a parent number.
		if(rs.next()){
			if (idFatherSql == -1) {
				out.println(a.a("") + index + a.a("")
						+ Functions.stringToJs(rs.getString(Descricao)) + a.a(""));
			} else {
				out.println(a.a("") + index + a.a("") + idFatherSql + a.a("")
						+ Functions.stringToJs(rs.getString(Descricao)) + a.a(""));
			}

			// Chave and Descricao are column names, read from the current row.
			String Description = rs.getString(Descricao);
			String Key = rs.getString(Chave);

			out.println(a.a("") + Functions.stringToJs(Key) + a.a(""));
			out.println(a.a("") + Functions.stringToJs(Description) + a.a(""));
			out.println(a.a("") + index + a.a(""));
			out.println(a.a("") + index + a.a(""));
			out.println(a.a("") + index + a.a(""));
			out.println(a.a("") + index + a.a(""));
			out.println(a.a("") + index + a.a(""));
			out.println(a.a("") + index + a.a(""));
			out.println(a.a("") + index + a.a(""));

			// i is raised only to pick the child level and lowered again before the sibling call,
			// so every row of rs stays at the same level.
			i++;
			if(i < componentes.size()) {
				WFRComponent com = (WFRComponent) componentes.get(i);
				// The child rows are filtered by the current row of rs, which must stay on that
				// row until this call returns.
				rs2 = tree.getResultsetFilteredByResultSet(com, rs);
				// Children start at index + 1 with this node's index as their parent; the returned
				// value replaces index so the next sibling is numbered after them.
				index = insertNodes(com, rs2, com.getProperty(ComponentProperty.CAMPO_CHAVE), com.getProperty(ComponentProperty.CAMPO_LISTA), i, index + 1, index, componentes);
				rs2.close();

			}
			i--;
			// The value returned is the index given to the call that found no row, which no node
			// took: with root rows A and B, and A having children C1 and C2, A is 0, C1 is 1, C2
			// is 2, the children's call returns 3, and B becomes 4.
			index = insertNodes(parent, rs, Chave, Descricao, i, index + 1, idFatherSql, componentes);
		}

		return index;
	}

	/**
	 * Designa um nivel do treeview no html
	 * @param componentes 
	 * @throws Exception 
	 */
	public void designLevel(ArrayList componentes) throws Exception{

		ResultSet rs;

		out.println(a.a("") + tree.component.getCode() + a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));

		rs = tree.getResultsetFilteredByResultSet(component, null);

		String chave = component.getProperty(ComponentProperty.CAMPO_CHAVE);

		String descricao = component.getProperty(ComponentProperty.CAMPO_LISTA);

		// Numbering starts at 0 at component position 0, with -1 marking the root nodes as having
		// no parent.
		insertNodes(component, rs, chave, descricao, 0, 0, -1, componentes);
		rs.close();
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isRecursive() {
		return recursive;
	}

	public void setTree(HTMLTreeview tree) {
		this.tree = tree;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setSelfRelationship(String selfRelationship) {
		this.selfRelationship = selfRelationship;
	}
}
