/*
 * Builds a tree component's output from its configured SQL query, writing generated lines to the
 * element's writer `out`. loadTreeView picks one of two paths. If NIVEIS is empty, it builds a
 * single-query tree. Otherwise each component named in NIVEIS becomes an HTMLTreeViewLevel, and
 * the first one draws the levels. In the single-query path, getResultsetFiltered returns the rows
 * whose CAMPO_PAI matches a given key, or the roots when the key is null. insertNodes then walks
 * the whole hierarchy recursively, or, when CARGA_POSTERGADA is set, insertSingleNode writes only
 * the top rows and checks whether each has children. The constructor sets hasDependence, which
 * innerHTML uses to decide whether an incoming value redraws the tree.
 */
package wfr.sys.HTMLInterface;

import java.io.PrintWriter;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import unnamed.a;

import wfr.com.WFRAppearance;
import wfr.com.WFRComponent;
import wfr.com.WFRForm;
import wfr.com.WFRSystem;
import wfr.exceptions.ExceptionMessage;
import wfr.sys.Criteria;
import wfr.sys.PreparedSQL;
import wfr.sys.WFRData;
import wfr.sys.WFRPrintWriter;
import wfr.util.Functions;
import wfr.util.Resources;

public class HTMLTreeview extends HTMLElement
{

	private static final long serialVersionUID = -1539993806327604851L;

	protected boolean autoCollapse = false;

	/**
	 * onBeforeOpenList is created here and the other three in the constructor, so all four are
	 * non-null once an instance exists.
	 */
	protected List<String> onBeforeCloseList, onAfterOpenList, onBeforeOpenList = new ArrayList<String>(), onAfterCloseList;

	/**
	 * Set once in the constructor: true if PARAMETROS is non-empty, if WFRData.getParams finds
	 * parameters in the SQL, or if the SQL matches PreparedSQL.COMPONENT_PATTERN.
	 */
	protected boolean hasDependence;

	@Override
	public void designJsInit(String treeId) throws Exception
	{
		// The parent's designJsInit runs between the BORDA line and the AUTO_EXPANDIR and colour
		// lines, and loadTreeView runs last, so node lines always follow the tree setup lines.
		out.println(a.a("") + component.getCode() + a.a("")
				+ component.getPropertyAsBool(ComponentProperty.BORDA) + a.a(""));

		// The component description is written only when the interface access type is PERMISSION.
		if (htmli.getAccess() == AccessType.PERMISSION)
		{
			out.println(a.a("") + component.getCode() + a.a("")
					+ Functions.stringToJs(component.getDescription()) + a.a(""));
		}

		super.designJsInit(treeId);

		out.println(a.a("") + component.getCode() + a.a(""));

		out.println(a.a("") + component.getCode() + a.a("")
				+ component.getPropertyAsBool(ComponentProperty.AUTO_EXPANDIR) + a.a(""));

		out.println(a.a("") + component.getCode() + a.a("")
				+ WFRAppearance.getColor(component.getProperty(ComponentProperty.COR_ELEMENTO_ATIVO)) + a.a(""));

		loadTreeView();
	}

	private String toJavascript(String value)
	{
		// Null becomes an empty string; other values are trimmed first, so " Foo " and "Foo" give
		// the same output.
		return (value == null)
				? ""
				: Functions.stringToJs(value.trim());
	}

	@Override
	public void innerHTML(WFRPrintWriter writer, String value) throws Exception
	{
		// Redraws when the tree depends on other values, or when the value is empty or equals the
		// first marker string. The inner test then skips the redraw for the value it compares
		// against, even when hasDependence is true. Output goes to the element's own out, not to
		// the writer argument.
		if (hasDependence || (value != null && (value.equals("") || value.equals(a.a("")))))
		{
			if (!a.a("").equals(value))
			{
				out.println(a.a("") + component.getCode() + a.a(""));

				out.println(a.a("") + component.getCode() + a.a("")
						+ WFRAppearance.getColor(component.getProperty(ComponentProperty.COR_ELEMENTO_ATIVO)) + a.a(""));

				loadTreeView();
			}
		}
	}

	/**
	 * Empty body: calling setZIndexJS on a tree writes nothing.
	 */
	@Override
	protected void setZIndexJS()
	{}

	/**
	 * Insere o Objeto de Node
	 * 
	 * @param rs
	 * @param field
	 * @param descr_field
	 * @throws Exception
	 */

	public void insertSingleNode(ResultSet rs, String field, String descr_field) throws Exception
	{
		// Deferred-load mode: writes one node for the current row without descending. The child
		// query is run only to learn whether at least one child exists.
		String nodeName;
		String value;
		int level;
		String icon = null;

		boolean hasFilho;

		nodeName = toJavascript(rs.getString(descr_field));
		value = toJavascript(rs.getString(field));

		out.println(a.a("") + nodeName + a.a(""));
		out.println(a.a("") + value + a.a(""));
		out.println(a.a("") + nodeName + a.a(""));
		out.println(a.a(""));

		ResultSet rChild = getResultsetFiltered(component, rs.getObject(field));
		// Only the first next() is needed to know whether a child exists, and the child result set
		// is closed right away.
		hasFilho = rChild.next();
		rChild.close();

		// Nivel do Node
		level = 2;
		// The level defaults to 2. If reading the level column throws, the node becomes level 1
		// only when it has children, so a leaf without that column stays at 2. A level read from
		// the row is kept even when the node has children.
		try
		{
			level = rs.getInt(a.a(""));
		}
		catch (Exception e)
		{
			if (hasFilho)
				level = 1;
		}

		try
		{
			// Optional icon column: if it is missing, the exception is swallowed and icon stays
			// null. A non-empty value is wrapped with the system code and form code.
			icon = rs.getString(a.a(""));
			if (icon != null && icon.length() > 0)
				icon = a.a("") + sys.getCode() + a.a("")
						+ component.getForm().getCodeStr() + a.a("") + icon + a.a("");
		}
		catch (Exception e)
		{}
		// When CAMPO_ICONE is set, its column replaces the icon found above. A value that starts
		// and ends with the given markers is wrapped with the system and form codes, and any other
		// value is used as-is. A null or empty value keeps the earlier icon.
		String custom_icon = null;

		// se possui campo, pega o valor da imagem montando o LINK
		if (component.getProperty(ComponentProperty.CAMPO_ICONE).length() > 0)
		{
			custom_icon = rs.getString(component.getProperty(ComponentProperty.CAMPO_ICONE));
			if (custom_icon != null && custom_icon.length() > 0)
			{
				if (custom_icon.startsWith(a.a("")) && custom_icon.endsWith(a.a("")))
				{
					icon = a.a("") + sys.getCode() + a.a("")
							+ component.getForm().getCodeStr() + a.a("") + custom_icon
							+ a.a("");
				}
				else
				{
					icon = custom_icon;
				}
			}
		}

		// Only level-1 nodes get these extra lines. A leaf without an icon gets two fixed lines,
		// and a node with children gets the LABEL_LOADING text localized for the request.
		if (level == 1)
		{
			if (!hasFilho)
			{
				if (icon == null)
				{
					out.println(a.a(""));
					out.println(a.a(""));
				}
			}
			else
			{
				out.println(a.a("")
						+ Resources.getInstance(request).getString(ExceptionMessage.LABEL_LOADING)
						+ a.a(""));
				out.println(a.a(""));
			}
		}

		// Icon lines are written whenever an icon was resolved, whatever the level.
		if (icon != null)
		{
			out.println(a.a("") + icon + a.a(""));
			out.println(a.a(""));
		}

		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
	}

	/**
	 * Carrega os dados do componente filtrados pelo valor do campo pai
	 * 
	 * @return ResultSet
	 */
	public ResultSet getResultsetFiltered(WFRComponent component, Object pai) throws Exception
	{
		// Parameters come from the element's own rs field, not from a method argument.
		Object params = data.parseParams(component.getProperty(ComponentProperty.SQL), rs, request);
		String crp = component.getProperty(ComponentProperty.PARAMETROS);
		Criteria criteria = null;

		// Three cases. A Criteria passed in is used unchanged, with no parent condition. A null
		// key selects the roots: PARAMETROS criteria if set, otherwise CAMPO_PAI paired with null.
		// Any other key pairs CAMPO_PAI with that key. CAMPO_PAI is mapped to its real field
		// whenever the component has SQL metadata for that name.
		if (pai instanceof Criteria)
		{
			criteria = (Criteria) pai;
		}
		else
		{
			if (pai == null)
			{
				if (crp.length() > 0)
				{
					criteria = new Criteria(crp, rs, data, request);
				}
				else
				{
					criteria = new Criteria();

					if (component.containsSQLMetaData(component.getProperty(ComponentProperty.CAMPO_PAI)))
					{
						criteria.addItem(
								component.getSQLMetaData(component.getProperty(ComponentProperty.CAMPO_PAI)).getRealField(),
								null);
					}
					else
					{
						criteria.addItem(component.getProperty(ComponentProperty.CAMPO_PAI), null);
					}
				}

			}
			else
			{
				criteria = new Criteria();
				if (component.containsSQLMetaData(component.getProperty(ComponentProperty.CAMPO_PAI)))
				{
					criteria.addItem(
							component.getSQLMetaData(component.getProperty(ComponentProperty.CAMPO_PAI)).getRealField(),
							pai);
				}
				else
				{
					criteria.addItem(component.getProperty(ComponentProperty.CAMPO_PAI), pai);

				}
			}
		}
		// Items are joined with "AND", and the query runs on the connection named by FONTEDEDADOS.
		return data.search(rs, params, criteria, "AND", false, null,
				1, data.connection(component.getProperty(ComponentProperty.FONTEDEDADOS)),
				request);
	}

	protected void loadTreeView() throws Exception
	{
		// A null or empty NIVEIS builds the simple tree starting from the roots (null criteria).
		String nivel;
		// sem niveis, monta a arvore simples
		if ((nivel = component.getProperty(ComponentProperty.NIVEIS)) == null || nivel.isEmpty())
		{
			buildSimpleTreeView(null);
		}
		else
		{
			handleComponentsLevels(nivel);
		}
	}

	public int insertNodes(WFRComponent component, ResultSet rs, String field, String descr_field, int count,
			int filho) throws SQLException, Exception
	{
		// Depth-first walk that consumes one row of rs per call. count is the next node id and
		// filho is the parent id (-1 at the top); it returns the last id consumed. Example with
		// roots A (child A1) and B: A gets 0, A1 gets 1, the empty calls under A1 use up 2 and 3,
		// and B gets 4. Ids are unique and increasing but not consecutive.
		if (rs.next())
		{
			String custom_icon = null;

			// Propriedades do Node
			int level = 2;
			try
			{
				// Unlike insertSingleNode, a missing level column keeps 2 and never falls back on
				// whether the node has children.
				level = rs.getInt(a.a(""));
			}
			catch (Exception e)
			{}

			String icon = null;
			try
			{
				icon = rs.getString(a.a(""));
				if (icon != null && icon.length() > 0)
					icon = a.a("") + sys.getCode() + a.a("")
							+ component.getForm().getCodeStr() + a.a("") + icon + a.a("");
			}
			catch (Exception e)
			{}

			if (component.getProperty(ComponentProperty.CAMPO_ICONE).length() > 0)
			{
				custom_icon = rs.getString(component.getProperty(ComponentProperty.CAMPO_ICONE));
				if (custom_icon != null && custom_icon.length() > 0)
				{
					if (custom_icon.startsWith(a.a("")) && custom_icon.endsWith(a.a("")))
					{
						icon = a.a("") + sys.getCode() + a.a("")
								+ component.getForm().getCodeStr() + a.a("") + custom_icon
								+ a.a("");
					}
					else
					{
						icon = custom_icon;
					}
				}
			}

			// IDs para Controle de Relacoes
			if (filho == -1)
				out.println(a.a("") + count + a.a("") + toJavascript(rs.getString(descr_field))
						+ a.a(""));
			else
			{
				out.println(a.a("") + count + a.a("") + filho + a.a("")
						+ toJavascript(rs.getString(descr_field)) + a.a(""));
			}

			// Propriedades do Node (nome & value)
			String nome = toJavascript(rs.getString(descr_field));
			String value = toJavascript(rs.getString(field));

			out.println(a.a("") + value + a.a(""));
			out.println(a.a("") + nome + a.a(""));

			// An icon takes precedence; otherwise only level-1 nodes get a default line for their
			// id.
			if (icon != null)
			{
				out.println(a.a("") + count + a.a("") + icon + a.a(""));
			}
			else if (level == 1)
			{
				out.println(a.a("") + count
						+ a.a(""));
			}

			out.println(a.a("") + count + a.a(""));
			out.println(a.a("") + count + a.a(""));
			out.println(a.a("") + count + a.a(""));
			out.println(a.a("") + count + a.a(""));
			out.println(a.a("") + count + a.a(""));
			out.println(a.a("") + count + a.a(""));
			out.println(a.a("") + count + a.a(""));

			// Child rows are selected by this row's key. The child result set is closed after its
			// subtree is written and before the siblings continue on rs.
			ResultSet newrs = getResultsetFiltered(component, rs.getObject(field));

			// filhos do node atual e, depois, os irmaos seguintes
			count = insertNodes(component, newrs, field, descr_field, count + 1, count);
			newrs.close();
			count = insertNodes(component, rs, field, descr_field, count + 1, filho);

		}
		return count;
	}

	/**
	 * Refresh com ResultSet dos Dados
	 * 
	 * @return
	 * @throws Exception
	 */
	public ResultSet getResultsetFilteredByResultSet(WFRComponent component, ResultSet rs) throws Exception
	{
		// Here rs is the parameter, which shadows the field, so parameters come from the passed
		// rows. There is no parent condition: the criteria come only from PARAMETROS, or are null.
		Object params = data.parseParams(component.getProperty(ComponentProperty.SQL), rs, request);
		String crp = component.getProperty(ComponentProperty.PARAMETROS);
		Criteria criteria = null;

		if (crp.length() > 0)
		{
			criteria = new Criteria(crp, rs, data, request);
		}

		return data.search(rs, params, criteria, "AND", false, null,
				1, data.connection(component.getProperty(ComponentProperty.FONTEDEDADOS)),
				request);
	}

	/**
	 * Registra os eventos de abertura e fechamento dos nos
	 * 
	 * @throws Exception
	 */
	@Override
	public void processEvents() throws Exception
	{
		// Each of the four open/close lists goes through processEvents first and then doJsEvent,
		// in the same order.
		super.processEvents();

		processEvents(a.a(""), onBeforeOpenList);
		processEvents(a.a(""), onAfterOpenList);
		processEvents(a.a(""), onBeforeCloseList);
		processEvents(a.a(""), onAfterCloseList);

		doJsEvent(a.a(""), onBeforeOpenList);
		doJsEvent(a.a(""), onAfterOpenList);
		doJsEvent(a.a(""), onBeforeCloseList);
		doJsEvent(a.a(""), onAfterCloseList);
	}

	public void filter(String filter) throws Exception
	{

		// The tree is reset (component code, active colour) before being rebuilt.
		out.println(a.a("") + component.getCode() + a.a(""));

		out.println(a.a("") + component.getCode() + a.a("")
				+ WFRAppearance.getColor(component.getProperty(ComponentProperty.COR_ELEMENTO_ATIVO)) + a.a(""));

		Criteria critchave = null;
		// A null or empty filter leaves critchave null, so the roots are loaded as in
		// loadTreeView. Because getResultsetFiltered uses a given Criteria unchanged, filtered
		// rows are not limited to roots.
		if (filter != null && filter.length() > 0)
		{
			String crp = component.getProperty(ComponentProperty.PARAMETROS);
			if (crp.length() > 0)
			{
				critchave = new Criteria(crp, rs, data, request);
			}
			else
			{
				critchave = new Criteria();
			}

			// Adds a CAMPO_LISTA condition for the filter text, with mode 2, on top of the
			// PARAMETROS criteria or on an empty Criteria.
			critchave.addItem(component.getProperty(ComponentProperty.CAMPO_LISTA), filter, 2);
		}

		buildSimpleTreeView(critchave);

	}

	/**
	 * Lida com Multiplos Niveis
	 * 
	 * @throws Exception
	 */
	public void handleComponentsLevels(String niveis) throws Exception
	{
		if (niveis == null || niveis.isEmpty())
			return;

		String[] valores = niveis.split(a.a(""));

		// The form is fetched again from sys by GUID, and each level name is looked up in it.
		WFRForm form = sys.getFormByGuid(component.getForm().getGuid());

		// Constroi o Vetor de Com
		ArrayList<WFRComponent> coms = new ArrayList<WFRComponent>();
		HTMLTreeViewLevel treeLevel;
		ArrayList<HTMLTreeViewLevel> treeLevels = new ArrayList<HTMLTreeViewLevel>();

		for (int i = 0; i < valores.length; i++)
		{
			WFRComponent com = form.getComponentByName(valores[i]);
			// The factory result is cast to HTMLTreeViewLevel, and each level is linked back to
			// this tree with setTree.
			treeLevel = (HTMLTreeViewLevel) HTMLElementFactory.getInstance(htmli, data, com, sys, rs, out);
			treeLevel.setTree(this);
			treeLevels.add(treeLevel);

			coms.add(com);
		}

		// Only the first level's designLevel is called, and it receives the components of every
		// level.
		treeLevel = (HTMLTreeViewLevel) treeLevels.get(0);
		treeLevel.designLevel(coms);
	}

	/**
	 * Constroi o TreeView Simples (executado quando nao tem níveis)
	 * 
	 * @throws Exception
	 */
	public void buildSimpleTreeView(Criteria critchave) throws Exception
	{
		ResultSet rDados = getResultsetFiltered(component, critchave);

		String field, descr_field;
		field = component.getProperty(ComponentProperty.CAMPO_CHAVE);
		descr_field = component.getProperty(ComponentProperty.CAMPO_LISTA);

		out.println(a.a("") + component.getCode() + a.a(""));
		out.println(a.a(""));

		out.println(a.a(""));
		// With CARGA_POSTERGADA, only the query's rows are written via insertSingleNode. Otherwise
		// insertNodes walks the full hierarchy, starting at id 0 with parent -1.
		if (component.getPropertyAsBool(ComponentProperty.CARGA_POSTERGADA))
		{
			while (rDados.next())
			{
				insertSingleNode(rDados, component.getProperty(ComponentProperty.CAMPO_CHAVE),
						component.getProperty(ComponentProperty.CAMPO_LISTA));
			}
		}
		else
		{
			insertNodes(component, rDados, field, descr_field, 0, -1);
		}
		rDados.close();
	}

	public HTMLTreeview(HTMLInterface htmli, WFRData data, WFRSystem sys, WFRComponent com, ResultSet rs,
			PrintWriter out) throws Exception
	{
		super(htmli, data, sys, com, rs, out);
		onAfterOpenList = new ArrayList<String>();

		onBeforeCloseList = new ArrayList<String>();

		onAfterCloseList = new ArrayList<String>();

		// Any PARAMETROS value makes the tree dependent; otherwise the SQL is checked for
		// parameters and then for the component pattern.
		hasDependence = com.getProperty(ComponentProperty.PARAMETROS).length() > 0;
		if (!hasDependence)
		{
			String sql = com.getProperty(ComponentProperty.SQL);
			hasDependence = WFRData.getParams(sql).size() > 0;
			if (!hasDependence && PreparedSQL.COMPONENT_PATTERN.matcher(sql).find())
			{
				hasDependence = true;
			}
		}
	}

	@Override
	public int getWidth()
	{
		return component.getWidth();
	}

	/**
	 * Runs the configured SQL with no criteria on the FONTEDEDADOS connection; the caller must
	 * close the result.
	 */
	public ResultSet getResultset() throws Exception
	{
		PreparedSQL sql = data.parseParams(component.getProperty(ComponentProperty.SQL), rs, request);
		ResultSet rDados = data.connection(component.getProperty(ComponentProperty.FONTEDEDADOS)).getResultSet(sql);
		return rDados;
	}

}
