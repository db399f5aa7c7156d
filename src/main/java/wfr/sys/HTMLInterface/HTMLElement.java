/*
 * Abstract base for form components that write client-side JavaScript to a shared PrintWriter and
 * read or write their bound values. A value comes from the live ResultSet `rs` when one is set;
 * otherwise it comes from the per-form cache in `WFRData`, so the getters and setters all follow
 * the same two-way branch. Rendering starts at `designJsComponent`, which calls `designJs`. That
 * path adds rule-driven scripts from `HTMLAction` to the event lists and then emits the object
 * declaration, the events, state flags, decoration, masks and dependency lines, in that order.
 * Access checks read `perm` only when the interface's access type is not `PERMISSION`.
 */
package wfr.sys.HTMLInterface;

import com.oreilly.servlet.Base64Decoder;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import unnamed.a;

import wfr.com.WFRAccessPermission;
import wfr.com.WFRComponent;
import wfr.com.WFRField;
import wfr.com.WFRForm;
import wfr.com.WFRGridShowInterface;
import wfr.com.WFRSystem;
import wfr.com.WFRTabable;
import wfr.com.WFRTabableField;
import wfr.database.DBConnection;
import wfr.database.WFRResultSet;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRException;
import wfr.sys.Criteria;
import wfr.sys.PreparedSQL;
import wfr.sys.WFRData;
import wfr.sys.WFRPrintWriter;
import wfr.util.Functions;
import wfr.util.Int;
import wfr.util.Logger;
import wfr.util.Resources;

/**
 * Orders elements by `tabIndex` through `compareTo`, so sorting a list of elements gives tab
 * order. Subclasses override the navigation and edit hooks, which do nothing here.
 */
public abstract class HTMLElement
  implements Comparable<HTMLElement>, Cloneable, Serializable, WFRGridShowInterface
{
  private static final long serialVersionUID = 7434101934140084726L;
  protected HttpServletRequest request;
  protected HttpServletResponse response;
  protected boolean report;
  /**
   * Explicit z-order. -1 means none was set, and `getZIndex` and `setZIndexJS` then fall back to
   * the ORDEM property.
   */
  protected int fzIndex;
  protected WFRComponent component;
  protected int contentType;
  protected String name;
  protected ResultSet rs;
  protected WFRData data;
  protected List<String> onClick;
  protected PrintWriter out;
  protected HTMLForm parentForm;
  protected List<String> onKeyPress;
  protected Integer tabIndex;
  protected WFRSystem sys;
  /**
   * Vertical offset added to the position in `getY`. It is set through `setOffSetTop`.
   */
  protected int top;
  protected int grid_width;
  protected boolean dBAware;
  protected HTMLInterface htmli;
  protected List<String> onFocus;
  protected List<String> onBlur;
  protected HTMLAction action;
  /**
   * Start time in milliseconds. It is reset in `designJsComponent`, and `designJs` reports the
   * elapsed time when the access type is DEVELOPMENT.
   */
  protected long tini;
  /**
   * Set by `setReadOnly`. Any of four conditions makes `isReadOnly` true, and this flag is one of
   * them.
   */
  protected boolean forceReadonly;
  protected List<String> onGetDataList;
  /**
   * Horizontal offset added to the position in `getX`. It is set through `setOffSetLeft`.
   */
  protected int left;
  /**
   * Explicit Y position. -1 means the component's own Y is used.
   */
  protected int fY;
  /**
   * Explicit X position. -1 means the component's own X is used.
   */
  protected int fX;
  /**
   * Set to true by `include`. `post`, `error` and `cancel` clear it.
   */
  protected boolean includeMode;
  protected List<String> onChange;
  /**
   * Both constructors point this at the same list as `onChange`, so additions to either list show
   * through `getOnChange`.
   */
  protected List<String> onChangeIsolated;
  protected boolean tabable;
  protected String div;
  /**
   * Holds `HTMLError` entries for exceptions caught in `designJsComponent`, so one failing
   * component does not stop the rest of the page from rendering.
   */
  protected List<Object> errors;
  protected static Logger logger = Logger.getLogger(HTMLElement.class);
  
  public String getJsValue() {
    return toJs(getValue().toString());
  }
  
  /**
   * Joins the non-empty scripts of one event list, putting a fixed separator after each one. Blank
   * entries are skipped. An empty list gives the fixed fallback text instead. `getGridCommand`
   * uses the result as the event body.
   */
  protected String getJsEvent(List<String> evento) {
    if (evento.size() > 0) {
      StringBuffer sb = new StringBuffer();
      for (int i = 0; i < evento.size(); i++) {
        if (((String)evento.get(i)).length() > 0) {
          sb.append((String)evento.get(i) + a.a(""));
        }
      }
      return sb.toString();
    }
    return a.a("");
  }
  
  public static final char COMBOBOX = 'C';
  
  protected String getDiv() {
    return div;
  }
  
  public static final char BUTTON = 'B';
  public static final char LOOKUP = 'K';
  public static final char TREEVIEWLEVEL = 'N';
  public static final char RADIOGROUP = 'R';
  
  /**
   * Writes style script only if the component has a font, or failing that a non-empty color.
   * Otherwise nothing is written. Empty font name, size or color values are replaced by empty
   * text, so a missing setting never prints the word null.
   */
  protected void setDecoration() {
    if (component.getFont() != null) {
      out.print(a.a("") + component.getCode() + a.a(""));
      out.print(a.a("") + (component.getFont().FONT.length() > 0 ? component.getFont().FONT : "") + a.a(""));
      out.print(a.a("") + (component.getFont().SIZE.length() > 0 ? component.getFont().SIZE : "") + a.a(""));
      out.print(component.getFont().BOLD + a.a(""));
      out.print(component.getFont().ITALIC + a.a(""));
      out.print(component.getFont().UNDERLINE + a.a(""));
      out.print(component.getFont().STRIKEOUT + a.a(""));
      // The component color can be null even when a font exists. In that case a fixed fragment is
      // written in place of the color slot.
      if (component.getColor() != null) {
        out.print(a.a("") + (component.getColor().length() > 0 ? component.getColor() : "") + a.a(""));
      } else {
        out.print(a.a(""));
      }
      out.print(a.a("") + (component.getFont().COLOR.length() > 0 ? component.getFont().COLOR : "") + a.a(""));
      
      out.println(a.a(""));
    }
    else if (component.getColor() != null && component.getColor().length() > 0) {
      out.print(a.a("") + component.getCode() + a.a(""));
      out.print(a.a("") + component.getColor() + a.a(""));
      out.println(a.a(""));
    }
  }
  
  public boolean isDBAware()
  {
    return component.isDBAware();
  }
  
  public void delete(boolean shouldCloseResultSet, Int errorCount, WFRForm baseForm)
    throws Exception
  {}
  
  public static final char CHECKBOX = 'H';
  
  /**
   * Ends an insert or edit cycle: it leaves include mode and marks the edit as cancelled, the same
   * as `error` and `cancel`.
   */
  public void post(boolean wasSaved, boolean rtl, int commandIndex, WFRForm executedForm) throws Exception
  {
    includeMode = false;
    cancelEdit = true;
  }
  
  /**
   * Returns true when the access type is `PERMISSION` or no permission record was loaded.
   * Otherwise it returns the permission's enabled flag.
   */
  public boolean accessEnabled() {
    boolean enabled = true;
    if (htmli.getAccess() != AccessType.PERMISSION) {
      if (perm != null) {
        enabled = perm.getEnabled();
      }
    }
    return enabled;
  }
  
  public static final char CHART = 'A';
  
  public static final char LABEL = 'L';
  
  public static final char DETAILPANEL = 'D';
  protected boolean visible;
  protected WFRAccessPermission perm;
  
  /**
   * A component bound to several fields is never treated as a time field. Otherwise the answer
   * comes from the data type of its single bound field.
   */
  public boolean isTime()
  {
    if (component.isMultipleField())
      return false;
    if ((component.getDataFields() != null) && (component.getDataField() != null) && (component.getDataField().getDataType() != null)) {
      return ((WFRField)component.getDataField()).getDataType().isTime();
    }
    return false;
  }
  
  public void endDelete() throws Exception {}
  
  public static final char DUALLIST = 'U';
  public static final char IMAGE = 'I';
  public static final char EDIT = 'E';
  public static final char GRID = 'G';
  public static final char BEVEL = 'V';
  public static final char HIDDEN = 'Z';
  
  protected void setDiv(String div) throws Exception {
    this.div = div;
  }
  
  /**
   * Called from `designJs` only when that method's own `tabable` argument is true. If the field
   * `tabable` is still true, `isTabable` is checked so that fields listed as non-tabable for the
   * form turn it off before the init line is written.
   */
  public void designJsInit(String div) throws Exception {
    if (tabable) {
      tabable = isTabable();
    }
    
    out.println(a.a("") + component.getCode() + a.a("") + div + a.a("") + tabable + a.a(""));
  }
  
  /**
   * Builds the script statement that declares the client object. It holds the element's simple
   * class name, the system, form and component codes, position and size, the escaped description
   * and the escaped display value. `designJsObject` prints it first in `designJs`, before any
   * other line for the component.
   */
  protected String getDefaultScript()
  {
    StringBuilder sb = new StringBuilder();
    sb.append(a.a("")).append(component.getCode()).append(a.a("")).append(getClass().getSimpleName()).append(a.a(""));
    sb.append(component.getForm().getSystem().getCode()).append(a.a(""));
    sb.append(component.getForm().getCode()).append(a.a(""));
    sb.append(component.getCode()).append(a.a(""));
    sb.append(getX()).append(a.a(""));
    sb.append(getY()).append(a.a(""));
    sb.append(getWidth()).append(a.a(""));
    sb.append(getHeight()).append(a.a(""));
    sb.append(Functions.stringToJs(component.getDescription())).append(a.a(""));
    sb.append(getJsShowValue()).append(a.a(""));
    sb.append(a.a(""));
    return sb.toString();
  }
  
  /**
   * Uses the DESCRICAO property when it is non-empty. For a database-bound component it falls back
   * to its field names joined with a separator; any other component gets an empty caption.
   */
  public String getCaption() {
    if (component.getProperty(ComponentProperty.DESCRICAO).length() > 0) {
      return component.getProperty(ComponentProperty.DESCRICAO);
    }
    if (component.isDBAware()) {
      String desc = "";
      String[] arr$ = component.getFields();int len$ = arr$.length;
      for (int i$ = 0; i$ < len$; i$++) {
        String s = arr$[i$];
        desc = desc.length() > 0 ? desc.concat(a.a("")).concat(s) : s;
      }
      return desc;
    }
    return "";
  }
  
  public HTMLForm getParentForm() {
    return parentForm;
  }
  
  public Resources getResources() {
    return htmli == null ? null : htmli.getResources();
  }
  
  public int getWidth() {
    return component.getWidth();
  }
  
  public List<String> getOnDblClick()
  {
    return onDblClick;
  }
  
  /**
   * ANDs the argument into the field `tabable`, so a caller can turn tabbing off but never back
   * on, and then renders the element.
   */
  public final void designJsComponent(boolean tabable) throws Exception {
    this.tabable = (this.tabable && tabable);
    designJsComponent();
  }
  
  public void designJsObject() throws Exception {
    out.println(getDefaultScript());
  }
  
  public void setY(int Y)
  {
    fY = Y;
  }
  
  public final void designJs() throws Exception {
    designJs(true);
  }
  
  /**
   * Builds the click command for a cell of a grid. The escaped form is the default through the
   * three-argument overload.
   */
  public String getGridClickCommand(HTMLElement parentGrid, int row, int column, boolean escape) throws Exception
  {
    return getGridCommand(parentGrid, onClick, row, column, escape);
  }
  
  /**
   * Writes the current display value again through `innerHTML`, which writes to `out` for
   * database-bound components.
   */
  public void refresh() throws Exception
  {
    innerHTML(new WFRPrintWriter(out), "");
  }
  
  public void include(boolean positive)
    throws Exception
  {
    includeMode = true;
  }
  
  /**
   * Writes one dependency line for each other component on the same form that this element's SQL
   * or parameter text refers to. The client can then link this component to the ones it depends
   * on. Elements whose class passes the `HTMLSerie` test return at once.
   */
  public void handleComponentDependence() throws Exception {
    if (getClass().isAssignableFrom(HTMLSerie.class)) {
      return;
    }
    
    // Collects the SQL strings to scan. Their source depends on the element kind: the creation
    // form's SQL for grids and detail panels, both list queries for dual lists, each series' SQL
    // for charts, and the SQL property otherwise.
    List<String> listaSql = new ArrayList();
    
    if (getClass().isAssignableFrom(HTMLGrid.class)) {
      HTMLGrid htmlgrid = (HTMLGrid)this;
      HTMLForm formDaGrid = htmlgrid.getCreationForm();
      String sql = "";
      if ((formDaGrid != null) && (formDaGrid.getWFRForm() != null) && (formDaGrid.getWFRForm().getSQL() != null)) {
        sql = formDaGrid.getWFRForm().getSQL().trim();
      }
      listaSql.add(sql);
    }
    else if (getClass().isAssignableFrom(HTMLDetailPanel.class)) {
      HTMLDetailPanel htmlDetail = (HTMLDetailPanel)this;
      HTMLForm formDaGrid = htmlDetail.getCreationForm();
      String sql = "";
      if ((formDaGrid != null) && (formDaGrid.getWFRForm() != null) && (formDaGrid.getWFRForm().getSQL() != null)) {
        sql = formDaGrid.getWFRForm().getSQL().trim();
      }
      listaSql.add(sql);
    }
    else if (getClass().isAssignableFrom(HTMLDualList.class)) {
      HTMLDualList dsc = (HTMLDualList)this;
      String sqlPrincipal = dsc.getSQL(ComponentProperty.SQL_PRINCIPAL);
      listaSql.add(sqlPrincipal);
      String sqlSelecionados = dsc.getSQL(ComponentProperty.SQL_SELECIONADOS);
      listaSql.add(sqlSelecionados);

    }
    else if (getClass().isAssignableFrom(HTMLChart.class)) {
      HTMLChart chart = (HTMLChart)this;
      List<HTMLSerie> series = chart.getSeries();
      for (HTMLSerie serie : series) {
        listaSql.add(serie.getComponent().getProperty(ComponentProperty.SQL).trim());
      }
    } else {
      String sql = component.getProperty(ComponentProperty.SQL).trim();
      listaSql.add(sql);
    }
    
    // Names already written. Both scanning phases share this list, so a component named in both
    // the SQL and the parameters gets only one dependency line.
    List<String> listaNomePrefixo = new ArrayList();
    for (String sql : listaSql) {
      List<String> params = WFRData.getParams(sql);
      if (params.size() > 0) {
        for (String param : params) {
          Matcher matcher = PreparedSQL.COMPONENT_PATTERN.matcher(param);
          // Only the first match in each parameter is used. `getComponentName` takes the first
          // non-null of groups 1 to 4.
          if (matcher.find()) {
            String compName = getComponentName(matcher);
            if (!listaNomePrefixo.contains(compName)) {
              WFRComponent com = component.getForm().getComponentByName(compName);
              // Names that match no component on the form are skipped and not recorded.
              if (com != null) {
                listaNomePrefixo.add(compName);
                out.println(a.a("") + component.getCode() + a.a("") + com.getCode() + a.a(""));
              }
            }
          }
        }
      }
    }
    
    // Second phase: for grids, detail panels, dual lists and tree views, the PARAMETROS properties
    // are also scanned. Here every match is used, through the `while (find())` loop, and the name
    // is taken from group 1 of `Criteria.COMPONENT_PATTERN`.
    List<String> parametros = new ArrayList();
    if (getClass().isAssignableFrom(HTMLGrid.class)) {
      HTMLGrid grid = (HTMLGrid)this;
      String parametro = grid.getComponent().getProperty(ComponentProperty.PARAMETROS);
      parametros.add(parametro);
    } else if (getClass().isAssignableFrom(HTMLDetailPanel.class)) {
      HTMLDetailPanel htmlDetail = (HTMLDetailPanel)this;
      String parametro = htmlDetail.getComponent().getProperty(ComponentProperty.PARAMETROS);
      parametros.add(parametro);
    } else if (getClass().isAssignableFrom(HTMLDualList.class)) {
      HTMLDualList dsc = (HTMLDualList)this;
      String parametroPrincipal = dsc.getComponent().getProperty(ComponentProperty.PARAMETROS_PRINCIPAL);
      parametros.add(parametroPrincipal);
      String parametroSelecionados = dsc.getComponent().getProperty(ComponentProperty.PARAMETROS_SELECIONADOS);
      parametros.add(parametroSelecionados);

    } else if (getClass().isAssignableFrom(HTMLTreeview.class)) {
      HTMLTreeview treeview = (HTMLTreeview)this;
      String parametro = treeview.getComponent().getProperty(ComponentProperty.PARAMETROS);
      parametros.add(parametro);
    }
    for (String parametro : parametros) {
      Matcher matcher = Criteria.COMPONENT_PATTERN.matcher(parametro);
      while (matcher.find()) {
        String nome = matcher.group(1);
        if (!listaNomePrefixo.contains(nome)) {
          WFRComponent com = component.getForm().getComponentByName(nome);
          if (com != null) {
            listaNomePrefixo.add(nome);
            out.println(a.a("") + component.getCode() + a.a("") + com.getCode() + a.a(""));
          }
        }
      }
    }
  }
  
  public void addOnChange(String javascript) {
    onChange.add(javascript);
  }
  
  /**
   * The no-argument constructor sets the layout and list defaults but leaves `component`, `htmli`,
   * `sys`, `data`, `action` and `onGetDataList` unset. Those must be provided before any rendering
   * or value method runs.
   */
  public HTMLElement() {
    fzIndex = -1;
    fX = -1;
    fY = -1;
    left = 0;
    top = 0;
    tabIndex = new Integer("");
    gridshow = true;
    errors = new ArrayList();
    tabable = true;
    div = "";
    tini = System.currentTimeMillis();
    visible = true;
    contentType = CONTENT_TYPE_FREE;
    onClick = new ArrayList();
    onDblClick = new ArrayList();
    onChange = new ArrayList();
    onBlur = new ArrayList();
    onFocus = new ArrayList();
    onKeyPress = new ArrayList();
    
    onChangeIsolated = onChange;
    
    name = "";
  }
  
  /**
   * A dependency applies only outside browse mode and only when the component declares one.
   */
  public boolean getDependence() {
    return (!isInBrowseMode()) && (component.getDependence());
  }
  
  /**
   * Unlike `doJsEvent`, this always writes something. With scripts and an event name it writes the
   * joined non-empty scripts; otherwise it writes the bare header line without a line break.
   */
  protected void doInnerJsEvent(String evento, List<String> banco) { if ((banco.size() > 0) && (evento.length() > 0)) {
      out.print(a.a("") + component.getCodeStr() + a.a("") + evento + a.a(""));
      for (int i = 0; i < banco.size(); i++) {
        if (((String)banco.get(i)).length() > 0) {
          out.print((String)banco.get(i) + a.a(""));
        }
      }
      out.println(a.a(""));
    } else {
      out.print(a.a("") + component.getCodeStr() + a.a("") + evento + a.a(""));
    }
  }
  
  public void first() throws Exception {}
  
  public void startModify() throws Exception {}
  
  public static final int CONTENT_TYPE_NUMBER = 1;
  public static final int CONTENT_TYPE_DATE = 2;
  public static final int CONTENT_TYPE_UPPERCASE = 3;
  public static final int CONTENT_TYPE_LOWERCASE = 4;
  public static final int CONTENT_TYPE_NUMBER_TWO_DECIMALS = 5;
  protected boolean enabled = true;
  private boolean gridshow;
  protected boolean cancelEdit;
  public static final int CONTENT_TYPE_FREE = 0;
  /**
   * Writes input-mask and validation script for single-field components. Components bound to
   * several fields get nothing.
   */
  private void designJsMask() throws Exception {
    if (!component.isMultipleField()) {
      // Masks bound to a data type apply only when the component is editable, visible,
      // database-bound and its data type has a non-empty web mask.
      if ((!isReadOnly()) && (component.isDBAware()) && (!component.getHidden()) && (component.getDataField().getDataType().getWebMask() != null) && (component.getDataField().getDataType().getWebMask().length() > 0)) {
        out.println(a.a("") + component.getCode() + a.a("") + component.getDataField().getDataType().getTypeName() + a.a(""));
        out.print(a.a("") + component.getCode() + a.a(""));
        
        // Date fields whose type uses a date mask get the lowercased date pattern. Other date
        // fields get the raw web mask. Non-date fields get one of two statements depending on
        // whether the mask type is 1.
        if ((isDate()) || (component.getSQLTypeProperty() == Types.DATE)) {
          if (((WFRField)component.getDataField()).getDataType().isDateMask()) {
            out.println(a.a("") + component.getDataField().getDataType().getDatePattern().toLowerCase() + a.a(""));
          } else {
            out.println(a.a("") + component.getDataField().getDataType().getWebMask() + a.a(""));
          }
        } else if (component.getDataField().getDataType().getMaskType() == 1) {
          out.println(a.a("") + component.getDataField().getDataType().getWebMask() + a.a(""));
        } else
          out.println(a.a("") + component.getDataField().getDataType().getWebMask() + a.a(""));
      } else if ((!isReadOnly()) && (!component.getHidden())) {
        String valor = component.getProperty(ComponentProperty.MASCARA_JS);
        String mask;
        switch (contentType) {
        case CONTENT_TYPE_NUMBER: 
          mask = valor;
          if ((mask == null) || (mask.length() == 0)) {
            mask = a.a("");
          }
          out.println(a.a("") + component.getCode() + a.a(""));
          out.println(a.a("") + component.getCode() + a.a("") + mask + a.a(""));
          
          break;
        case CONTENT_TYPE_DATE: 
          mask = valor;
          if ((mask == null) || (mask.length() == 0)) {
            mask = "";
          }
          out.println(a.a("") + component.getCode() + a.a(""));
          out.println(a.a("") + component.getCode() + a.a("") + mask + a.a(""));
          break;
        case CONTENT_TYPE_UPPERCASE: 
          mask = valor;
          if ((mask == null) || (mask.length() == 0)) {
            mask = a.a("");
          }
          out.println(a.a("") + component.getCode() + a.a(""));
          out.println(a.a("") + component.getCode() + a.a("") + mask + a.a(""));
          break;
        case CONTENT_TYPE_LOWERCASE: 
          mask = valor;
          if ((mask == null) || (mask.length() == 0)) {
            mask = a.a("");
          }
          out.println(a.a("") + component.getCode() + a.a(""));
          out.println(a.a("") + component.getCode() + a.a("") + mask + a.a(""));
          break;
        case CONTENT_TYPE_NUMBER_TWO_DECIMALS: 
          mask = valor;
          
          if ((mask == null) || (mask.length() == 0)) {
            mask = a.a("");
          }
          out.println(a.a("") + component.getCode() + a.a(""));
          out.println(a.a("") + component.getCode() + a.a("") + mask + a.a(""));
          break;
        // For the free content type, nothing is written unless MASCARA_JS is non-empty.
        default: 
          mask = valor;
          if ((mask != null) && (mask.length() > 0)) {
            out.println(a.a("") + component.getCode() + a.a(""));
            out.println(a.a("") + component.getCode() + a.a("") + mask + a.a(""));
          }
          break;
        }
      }
      // The regular-expression check runs even for read-only or hidden components. The component's
      // own expression takes priority over the data type's.
      String valor = component.getProperty(ComponentProperty.REGULAR_EXPRESSION);
      if ((valor != null) && (valor.length() > 0)) {
        out.println(a.a("") + component.getCode() + a.a("") + Functions.stringToJs(valor) + a.a(""));
      }
      else if ((component.getDataField() != null) && (component.getDataField().getDataType() != null) && (component.getDataField().getDataType().getRegularExpression().length() > 0)) {
        out.println(a.a("") + component.getCode() + a.a("") + Functions.stringToJs(component.getDataField().getDataType().getRegularExpression()) + a.a(""));
      }
    }
  }
  
  public void previous() throws Exception
  {}
  
  /**
   * Fills a fixed message template with the form description, form code, component description,
   * component code and the error text, in that order.
   */
  protected String formatError(String error)
  {
    return Functions.formatMessage(a.a(""), component.getForm().getDescription(), component.getForm().getCodeStr(), component.getDescription(), component.getCodeStr(), error);
  }
  
  public String getGridChangeCommand(HTMLElement parentGrid, int row, int column, boolean escape) throws Exception {
    return getGridCommand(parentGrid, onChange, row, column, escape);
  }
  
  /**
   * Entry point for rendering one component. Any exception is caught, recorded in `errors` as an
   * `HTMLError` and logged, so the caller carries on with the next component.
   */
  public final void designJsComponent() throws Exception {
    tini = System.currentTimeMillis();
    try {
      // An element marked as needing a database field fails here when its component is not bound
      // to a query field. The failure goes into `errors` like any other rendering failure.
      if ((dBAware) && (!component.isDBAware())) {
        throw new WFRException(ExceptionMessage.ERROR_ASSOCIATE_COMPONENT_TO_SELECT_QUERY_FIELD);
      }
      designJs();
    } catch (Exception e) {
      HTMLError error = new HTMLError();
      error.COMPONENT = component;
      error.ELEMENT = this;
      error.FORM = component.getForm();
      error.EXCEPTION = e;
      errors.add(error);
      logger.error(htmli.getUser(), sys.getCode(), e);
    }
  }
  
  public List<String> getOnClick()
  {
    return onClick;
  }
  
  public static final char MEMO = 'M';
  protected List<String> onDblClick;
  /**
   * Sets one named field on each component bound to it, under the key built from the field name
   * and the form code. It reports whether this element's own value changed as a result.
   */
  public boolean setValue(String field, String value) throws Exception {
    // The previous value is kept so the return value can compare it with the value read back after
    // the update.
    Object old = getValue();
    List<WFRComponent> components = (List)component.getForm().getComponentsGroupByField2().get(new StringBuilder().append(field).append(a.a("")).append(component.getForm().getCode()).toString());
    if ((components != null) && (components.size() > 0)) {
      if (value.startsWith(a.a(""))) {
        String valores[] = value.split(a.a(""));
        String sql = Base64Decoder.decode(valores[1]);
        if (valores.length > 2) {
          sql = sql.replaceAll(a.a(""), valores[2]);
        } else {
          sql = sql.replaceAll(a.a(""), "");
        }
        ResultSet rsSQL = null;
        try {
          rsSQL = data.connection().getResultSet(sql, 1);
          value = "";
          if (rsSQL.next()) {
            value = rsSQL.getString(1);
          }
        } finally {
          DBConnection.close(rsSQL);
        }
      }
      else if (value.equals(a.a(""))) {
        value = Functions.MD5AsString(new StringBuilder().append(rs.getString(a.a(""))).append(a.a("")).toString());
      }
      // Only the first component bound to the field is updated
      for (WFRComponent WFRCom : components) {
        // A component without that field is skipped. The value is converted by the field's data
        // type, then written to `rs` when the cursor has data, or to the cache when there is no
        // `rs`.
        WFRField dataField = (WFRField)WFRCom.getDataField(field);
        if (dataField != null) {
          Object newValue = dataField.getDataType().getUpdateObjectValue(value);
          if (rs != null) {
            if (data.hasData(rs)) {
              dataField.getDataType().updateObjectResultSet(field, newValue, rs);
            }
          }
          else data.setCachedValue(WFRCom.getForm(), field, newValue);
          break;
        }
      }
      // The comparison uses `equals` on this element's value, which can differ from the field that
      // was set when this element is not bound to it.
      return !old.equals(getValue());
    }
    return !old.equals(getValue());
  }
  
  /**
   * An explicit X wins over the component's X, and the left offset is added in both cases. For
   * example, fX=-1, component X 120 and left 10 give 130; fX=40 with the same offset gives 50.
   */
  public int getX()
  {
    if (fX != -1) {
      return fX + left;
    }
    return component.getX() + left;
  }
  
  /**
   * Returns the raw stored object, with no formatting. Unlike `getValue`, it returns null when
   * there is nothing to read.
   */
  public Object getObjectValue()
  {
    // With `rs` present, only database-bound components are read. Each field read that fails gives
    // empty text, and null values become empty before the composite value is built.
    if (rs != null) {
      if (component.isDBAware()) {
        if (component.isMultipleField()) {
          String field[] = component.getFields();
          String values[] = new String[field.length];
          for (int i = 0; i < field.length; i++) {
            if ((data != null) && (data.hasData(rs))) {
              try {
                Object obj = rs.getObject(field[i]);
                values[i] = (obj != null ? obj.toString() : null);
              } catch (Exception e) {
                values[i] = "";
              }
            }
            if (values[i] == null) {
              values[i] = "";
            }
          }
          return Functions.createCompositeValue(field, values);
        }
        if ((data != null) && (data.hasData(rs))) {
          try {
            return rs.getObject(component.getField());
          } catch (Exception e) {
            return null;
          }
        }
      }
    } else
    {
      if (component.isMultipleField()) {
        String field[] = component.getFields();
        String values[] = new String[field.length];
        for (int i = 0; i < field.length; i++) {
          if (data != null) {
            Object obj = data.getCachedValue(component.getForm(), field[i]);
            if (obj != null) {
              values[i] = obj.toString();
            } else {
              values[i] = "";
            }
          }
        }
        return Functions.createCompositeValue(field, values);
      }
      if ((data != null) && (data.getCachedValue(component.getForm(), component.getField()) != null)) {
        return data.getCachedValue(component.getForm(), component.getField());
      }
    }
    return null;
  }
  
  public String getName()
  {
    return name;
  }
  
  public Object clone() throws CloneNotSupportedException {
    return this;
  }
  
  public int getGridWidth() {
    return grid_width;
  }
  
  /**
   * For the LOOKUP type ('K') the field is the CAMPO_LISTA property. Any other type joins its
   * bound fields with a separator, so a single field comes back as is.
   */
  public String getField() {
    if (component.getType() == 'K')
      return component.getProperty(ComponentProperty.CAMPO_LISTA);
    String K = "";
    String[] tmpK = component.getFields();
    for (String x : tmpK) {
      K = K.length() > 0 ? K.concat(a.a("")).concat(x) : x;
    }
    return K;
  }
  
  public void setHttpServletRequest(HttpServletRequest request) {
    this.request = request;
  }
  
  /**
   * In `PERMISSION` access mode the element is always enabled. Otherwise both the permission
   * record and the component must allow it.
   */
  protected boolean isEnabled() {
    if (htmli.getAccess() != AccessType.PERMISSION) {
      return (accessEnabled()) && (component.isEnabled());
    }
    return true;
  }
  
  public void setPrintWriter(PrintWriter out)
  {
    this.out = out;
  }
  
  /**
   * Priority: explicit `fzIndex`, then the ORDEM property parsed as an int (for example "3" gives
   * 3), then 0. A non-numeric ORDEM throws `NumberFormatException`.
   */
  public int getZIndex() {
    if (fzIndex != -1) {
      return fzIndex;
    }
    String jsvar = component.getProperty(ComponentProperty.ORDEM);
    
    if ((jsvar != null) && (!jsvar.equals(""))) {
      int index = Integer.parseInt(jsvar);
      return index;
    }
    return 0;
  }
  
  public void last() throws Exception {}
  
  /**
   * Wraps the escaped display value in single quotes, ready to place as a string literal in grid
   * script.
   */
  public String getGridShowValue(HTMLElement parentGrid, int row, int column) {
    return '\'' + Functions.stringToJs(getShowValue(), true) + '\'';
  }
  
  /**
   * Returns false when the access type is `PERMISSION` or no permission record was loaded.
   * Otherwise it returns the permission's read-only flag.
   */
  public boolean accessReadOnly() {
    boolean readOnly = false;
    if (htmli.getAccess() != AccessType.PERMISSION) {
      if (perm != null) {
        readOnly = perm.getReadOnly();
      }
    }
    return readOnly;
  }
  
  public void end() throws Exception {}
  
  /**
   * Builds the script a grid cell runs for one event list. A read-only or disabled element gives
   * empty text, so the cell has no command.
   */
  public String getGridCommand(HTMLElement parentGrid, List<String> evento, int row, int column, boolean escape) throws Exception
  {
    if ((!isReadOnly()) && (isEnabled())) {
      String jsevent = getJsEvent(evento);
      StringBuffer sb = new StringBuffer();
      sb.append(a.a(""));
      if ((jsevent != null) && (!jsevent.equals(a.a("")))) {
        // When a rule action is attached, the grid's form components are rendered first as hidden
        // elements. The rule script can then read their current values. This branch requires
        // `parentGrid` to be an `HTMLGrid`.
        if (hasRuleAction()) {
          HTMLGrid grid = (HTMLGrid)parentGrid;
          List<HTMLElement> elements = grid.getCreationForm().getElements();
          List<HTMLElement> selectedElements = grid.getSelectedElements();
          for (HTMLElement element : elements) {
            if (HTMLGrid.isCommandAllowed(element)) {
              HTMLElement hiddenElement = ((HTMLElement)element).getHiddenElement();
              // Each hidden element renders into its own capturing writer, not the page output.
              // The captured text is trimmed, cleaned with a replace and appended to the command.
              WFRPrintWriter newWriter = new WFRPrintWriter(out, false);
              hiddenElement.setPrintWriter(newWriter);
              hiddenElement.designJsComponent();
              sb.append(newWriter.getSaida().trim().replaceAll(a.a(""), a.a("")) + a.a(""));
              // Selected elements that are not bound to the database also get a line with the grid
              // code, the row and their position in the selected list. For example, row 4 and the
              // second selected element give 4 and 1.
              if ((!element.isDBAware()) && (selectedElements.contains(element))) {
                sb.append(a.a("") + element.getComponent().getCode() + a.a("") + parentGrid.getComponent().getCode() + a.a("") + row + a.a("") + selectedElements.indexOf(element) + a.a(""));
              }
            }
          }
          sb.append(jsevent + a.a(""));
          // After the event script, one closing statement is appended for each allowed element, in
          // the same order as the first loop.
          for (HTMLElement hiddenElement : elements) {
            if (HTMLGrid.isCommandAllowed(hiddenElement)) {
              sb.append(a.a("") + hiddenElement.getComponent().getCode() + a.a(""));
            }
          }
        }
        else {
          sb.append(jsevent);
        }
      }
      // The same cleanup runs in both branches. With `escape` the result is also passed through
      // `stringToJs` so it can be embedded in a quoted string.
      return escape ? Functions.stringToJs(sb.toString().replaceAll(a.a(""), "")) : sb.toString().replaceAll(a.a(""), "");
    }

    return "";
  }
  
  /**
   * Same branching as `getObjectValue`, but it reads pre-edit values through
   * `WFRResultSet.getOldObject`. Without `rs` there are no old values, so it returns the current
   * cached value.
   */
  public Object getOldObjectValue()
  {
    Object result = null;
    if (rs != null) {
      if (component.isDBAware()) {
        if (!component.isMultipleField()) {
          if ((data != null) && (data.hasData(rs))) {
            try {
              result = ((WFRResultSet)rs).getOldObject(component.getField());
            } catch (Exception e) {
              result = "";
            }
          }
        } else {
          String field[] = component.getFields();
          String values[] = new String[field.length];
          for (int i = 0; i < field.length; i++) {
            if ((data != null) && (data.hasData(rs))) {
              try {
                Object obj = ((WFRResultSet)rs).getOldObject(field[i]);
                values[i] = (obj != null ? obj.toString() : null);
              } catch (Exception e) {
                values[i] = "";
              }
            }
            if ((values[i] == null) || (values[i].length() == 0)) {
              values[i] = "";
            }
          }
          result = Functions.createCompositeValue(field, values);
        }
      }
    }
    else if (!component.isMultipleField()) {
      if ((data != null) && (data.getCachedValue(component.getForm(), component.getField()) != null)) {
        result = data.getCachedValue(component.getForm(), component.getField());
      }
    } else {
      String field[] = component.getFields();
      String values[] = new String[field.length];
      for (int i = 0; i < field.length; i++) {
        if (data != null) {
          Object obj = data.getCachedValue(component.getForm(), field[i]);
          if (obj != null) {
            values[i] = obj.toString();
          } else {
            values[i] = "";
          }
        }
      }
      result = Functions.createCompositeValue(field, values);
    }
    
    return result;
  }
  
  public HttpServletRequest getRequest()
  {
    return request;
  }
  
  /**
   * Adds the rule scripts that the action returns for the named event to the given list. Because
   * the lists are only added to, each call of `processEvents` appends the scripts again.
   */
  protected void processEvents(String evento, List<String> eventos) throws Exception {
    List<String> scripts = action.getAction(evento);
    if (scripts != null) {
      eventos.addAll(scripts);
    }
  }
  
  public void setReport(boolean report)
  {
    this.report = report;
  }
  
  /**
   * Adds rule scripts to every event list. `designJs` calls this before `doJsEvent`, so the added
   * scripts are included in the event handlers written out.
   */
  public void processEvents() throws Exception {
    processEvents(a.a(""), onDblClick);
    processEvents(a.a(""), onClick);
    processEvents(a.a(""), onBlur);
    processEvents(a.a(""), onFocus);
    processEvents(a.a(""), onChange);
    processEvents(a.a(""), onKeyPress);
    processEvents(a.a(""), onGetDataList);
  }
  
  /**
   * In `PERMISSION` access mode the element is always visible. Otherwise both the permission
   * record and the component must allow it.
   */
  protected boolean isVisible() {
    if (htmli.getAccess() != AccessType.PERMISSION)
      return (accessVisible()) && (component.isVisible());
    return true;
  }
  
  /**
   * Writes one event handler made of the list's non-empty scripts. Nothing is written when the
   * list is empty or the event name is empty. A list with exactly one entry gets an extra fragment
   * before the scripts.
   */
  protected void doJsEvent(String evento, List<String> banco) {
    if ((banco.size() > 0) && (evento.length() > 0)) {
      out.print(a.a("") + component.getCodeStr() + a.a("") + evento + a.a(""));
      if (banco.size() == 1) {
        out.print(a.a(""));
      }
      for (int i = 0; i < banco.size(); i++) {
        if (((String)banco.get(i)).length() > 0) {
          out.print((String)banco.get(i) + a.a(""));
        }
      }
      out.println(a.a(""));
    }
  }
  
  public void addOnKeyPress(String javascript) {
    onKeyPress.add(javascript);
  }
  
  /**
   * Writes nothing for components that are not bound to the database.
   */
  public void innerHTML(WFRPrintWriter writer, String dummy) throws Exception {
    if (component.isDBAware()) {
      out.println(a.a("") + component.getCode() + a.a("") + getJsShowValue() + a.a(""));
    }
  }
  
  public List<String> getOnChange() {
    return onChangeIsolated;
  }
  
  public void edit() throws Exception {}
  
  public void setGridShow(boolean gridshow)
  {
    this.gridshow = gridshow;
  }
  
  public int getHeight() {
    return component.getHeight();
  }
  
  /**
   * Escaped display value, used in the object declaration and by `innerHTML`.
   */
  public String getJsShowValue() {
    return toJs(getShowValue());
  }
  
  /**
   * Inside this method `tabable` means the parameter, not the field. Through `designJs()` it is
   * always true, so `designJsInit` and `handleComponentDependence` run, and `designJsInit` then
   * checks the field.
   */
  public final void designJs(boolean tabable) throws Exception {
    // Components restricted to managers or root managers, and invisible fields removed by the
    // security setting, are skipped entirely. They write no script at all.
    if ((component.onlyManager()) && (!htmli.isManager())) return;
    if ((component.onlyRootManager()) && (!htmli.isRootManager())) return;
    if (securityPermissionRemoveInvisibleFields()) return;
    // The object declaration must come first, because every later line refers to the component by
    // its code.
    designJsObject();
    // Rule scripts must be added to the lists before the handlers below are written, or they would
    // be left out.
    processEvents();
    doJsEvent(a.a(""), onClick);
    doJsEvent(a.a(""), onKeyPress);
    doJsEvent(a.a(""), onDblClick);
    doJsEvent(a.a(""), onChange);
    doJsEvent(a.a(""), onBlur);
    doJsEvent(a.a(""), onFocus);
    // The dependency marker is written only for editable components.
    if ((component.getDependence()) && (!isReadOnly())) {
      out.println(a.a("") + component.getCode() + a.a(""));
    }
    // The required-field marker is left out when the current value is an `AutoincValue`, so such a
    // field is not required on the client.
    if ((component.isDBAware()) && (!component.getHidden()) && (component.isRequired()) && (!(getObjectValue() instanceof Criteria.AutoincValue))) {
      out.println(a.a("") + component.getCode() + a.a(""));
    }
    
    if (isReadOnly()) {
      out.println(a.a("") + component.getCode() + a.a(""));
    }
    if (!isVisible()) {
      out.println(a.a("") + component.getCode() + a.a(""));
    }
    if (!isEnabled()) {
      out.println(a.a("") + component.getCode() + a.a(""));
    }
    
    if (isReport()) {
      out.println(a.a("") + component.getCode() + a.a(""));
    }
    if (!component.isDBAware()) {
      if (component.getProperty(ComponentProperty.CPF).equalsIgnoreCase("")) {
        out.println(a.a("") + component.getCode() + a.a(""));
      }
      if (component.getProperty(ComponentProperty.CNPJ).equalsIgnoreCase("")) {
        out.println(a.a("") + component.getCode() + a.a(""));
      }
    }
    else {
      // When the security setting asks for it, a fixed text replaces the real field names.
      // Otherwise the bound field names are joined with a separator.
      String nomeCampos = null;
      if (sys.getSecurityProperties().formRemoveDBName()) {
        nomeCampos = a.a("");
      } else {
        nomeCampos = "";
        String[] arr$ = component.getFields();int len$ = arr$.length;
        for (int i$ = 0; i$ < len$; i$++) {
          String s = arr$[i$];
          nomeCampos = nomeCampos.length() > 0 ? nomeCampos.concat(a.a("")).concat(s) : s;
        }
      }
      
      out.println(a.a("") + component.getCode() + a.a("") + nomeCampos + a.a(""));
      if (!component.isMultipleField()) {
        if ((((WFRField)component.getDataField()).getDataType().getType().compareToIgnoreCase(a.a("")) == 0) || (component.getProperty(ComponentProperty.CPF).equalsIgnoreCase("")))
          out.println(a.a("") + component.getCode() + a.a(""));
        if ((((WFRField)component.getDataField()).getDataType().getType().compareToIgnoreCase(a.a("")) == 0) || (component.getProperty(ComponentProperty.CNPJ).equalsIgnoreCase("")))
          out.println(a.a("") + component.getCode() + a.a(""));
      }
    }
    // Writes the component name, then decoration, masks, the permission flag, restrictions and
    // z-order, in that order.
    out.println(a.a("") + component.getCode() + a.a("") + component.getName() + a.a(""));
    setDecoration();
    designJsMask();
    if (htmli.getAccess() == AccessType.PERMISSION) {
      out.println(a.a("") + component.getCode() + a.a("") + (htmli.getAccess() == AccessType.PERMISSION) + a.a(""));
    }
    
    if (hasRestrictions()) {
      out.println(a.a("") + component.getCode() + a.a("") + hasRestrictions() + a.a(""));
    }
    setZIndexJS();
    // In DEVELOPMENT access mode, also writes the milliseconds elapsed since `tini` as a timing
    // aid.
    if (htmli.getAccess() == AccessType.DEVELOPMENT) {
      out.println(a.a("") + component.getCode() + a.a("") + (System.currentTimeMillis() - tini) + a.a(""));
    }
    if (tabable) {
      designJsInit(getDiv());
    }
    // The DICA hint is translated with the application resources and escaped before it is written.
    String jsvar = component.getProperty(ComponentProperty.DICA);
    if ((jsvar != null) && (jsvar.length() > 0)) {
      jsvar = Functions.translate(jsvar, component.getForm(), sys.getApplicationResources());
      out.println(a.a("") + component.getCode() + a.a("") + Functions.stringToJs(jsvar, false) + a.a(""));
    }
    if (tabable) {
      handleComponentDependence();
    }
  }
  
  /**
   * Replaces the index computed from the TABULACAO property.
   */
  public void setTabIndex(int index) {
    tabIndex = new Integer(index);
  }
  
  /**
   * Returns false when the component's code appears in the form's list of non-tabable fields. The
   * lists are cached in the interface's map by form code and loaded through `WFRTabable` on first
   * use. An empty list counts as not cached, so it is loaded again on each call.
   */
  public Boolean isTabable() {
    boolean tabable = true;
    List tabableFieldList = (List)htmli.getTabableFieldMap().get(component.getForm().getCodeStr());
    try {
      if ((tabableFieldList == null) || (tabableFieldList.isEmpty())) {
        tabableFieldList = new ArrayList();
        WFRTabable tabDAO = new WFRTabable(htmli);
        tabDAO.loadTabableFieldMap(tabableFieldList, component.getForm().getCodeStr(), sys.getCode());
        htmli.getTabableFieldMap().put(component.getForm().getCodeStr(), tabableFieldList);
      }
      WFRTabableField wtf = new WFRTabableField();
      wtf.setCodigo(component.getCodeStr());
      // The check relies on `WFRTabableField` equality, using a probe that holds only the
      // component code.
      if (tabableFieldList.contains(wtf)) {
        tabable = false;
      }
    }
    catch (IOException e)
    {
      // A failed load is logged and the component is treated as tabable.
      logger.error(htmli.getUser(), sys.getCode(), e.getMessage(), e);
    }
    return Boolean.valueOf(tabable);
  }
  
  public void setZIndex(int index) {
    fzIndex = index;
  }
  
  /**
   * Like `getOldObjectValue`, but each old value is formatted as text with the field data type's
   * date-time pattern. Null or failed reads give empty text.
   */
  public Object getOldValue() {
    Object result = "";
    if (rs != null) {
      if (component.isDBAware()) {
        if (!component.isMultipleField()) {
          if ((data != null) && (data.hasData(rs))) {
            try {
              result = ((WFRResultSet)rs).getOldString(component.getField(), ((WFRField)component.getDataField()).getDataType().getDateTimePattern());
            } catch (Exception e) {
              result = "";
            }
          }
          if (result == null) {
            result = "";
          }
        } else {
          String field[] = component.getFields();
          String values[] = new String[field.length];
          for (int i = 0; i < field.length; i++) {
            if ((data != null) && (data.hasData(rs))) {
              try {
                values[i] = ((WFRResultSet)rs).getOldString(field[i], ((WFRField)component.getDataFields()[i]).getDataType().getDateTimePattern());
              } catch (Exception e) {
                values[i] = "";
              }
            }
            if ((values[i] == null) || (values[i].length() == 0)) {
              values[i] = "";
            }
          }
          result = Functions.createCompositeValue(field, values);
        }
      }
    } else if (!component.isMultipleField()) {
      if ((data != null) && (data.getCachedValue(component.getForm(), component.getField()) != null)) {
        result = data.getCachedValue(component.getForm(), component.getField());
      }
    } else {
      String field[] = component.getFields();
      String values[] = new String[field.length];
      for (int i = 0; i < field.length; i++) {
        if (data != null) {
          Object obj = data.getCachedValue(component.getForm(), field[i]);
          if (obj != null) {
            values[i] = obj.toString();
          } else
            values[i] = "";
        }
      }
      result = Functions.createCompositeValue(field, values);
    }
    
    return result;
  }
  
  /**
   * Builds the per-cell grid properties: enabled, read-only and the translated, escaped hint.
   */
  protected String getGridJSONProperties() {
    String jsvar = component.getProperty(ComponentProperty.DICA);
    if ((jsvar != null) && (jsvar.length() > 0)) {
      jsvar = Functions.translate(jsvar, component.getForm(), sys.getApplicationResources());
    }
    StringBuilder sb = new StringBuilder();
    sb.append(a.a(""));
    sb.append(a.a("")).append(isEnabled());
    sb.append(a.a(""));
    sb.append(a.a("")).append(isReadOnly());
    sb.append(a.a(""));
    sb.append(a.a("")).append(Functions.stringToJs(jsvar)).append(a.a(""));
    sb.append(a.a(""));
    return sb.toString();
  }
  
  /**
   * Script form of `getZIndex`. An explicit `fzIndex` wins; otherwise a non-empty ORDEM is written
   * as is, without parsing, and with neither nothing is written.
   */
  protected void setZIndexJS() {
    if (fzIndex == -1) {
      String jsvar = component.getProperty(ComponentProperty.ORDEM);
      
      if ((jsvar != null) && (!jsvar.equals(""))) {
        out.println(a.a("") + component.getCode() + a.a("") + jsvar + a.a(""));
      }
    } else {
      out.println(a.a("") + component.getCode() + a.a("") + fzIndex + a.a(""));
    }
  }
  
  /**
   * Without an attached action there is no rule action. `getGridCommand` uses this to choose its
   * branch.
   */
  public boolean hasRuleAction() {
    if (action != null) {
      return action.hasRuleAction();
    }
    return false;
  }
  
  public void setName(String name) {
    this.name = name;
  }
  
  /**
   * Builds a hidden counterpart that shares this element's interface, data, component, system,
   * result set and writer.
   */
  public HTMLHidden getHiddenElement() throws Exception {
    return HTMLElementFactory.getHiddenInstance(htmli, data, component, sys, rs, out);
  }
  
  /**
   * True when any bound field reports a change in the `WFRResultSet`. It returns false for
   * components not bound to the database.
   */
  public boolean changed() {
    if (component.isDBAware()) {
      String[] arr$ = component.getFields();int len$ = arr$.length;
      for (int i$ = 0; i$ < len$; i$++) { String str = arr$[i$];
        if (((WFRResultSet)rs).changed(str)) {
          return true;
        }
      }
    }
    return false;
  }
  
  /**
   * Builds the formatted display value. 1 reads the current values; any other value reads the
   * pre-edit values. `getShowValue` passes 1 and `getOldShowValue` passes 2.
   */
  private String getShowValue(int useOldvalue) {
    String result = "";
    if (rs != null) {
      if (component.isDBAware()) {
        if (!component.isMultipleField()) {
          if ((data != null) && (data.hasData(rs))) {
            try {
              Object value = null;
              if (useOldvalue == 1) {
                // Binary columns are turned into text with the platform default charset before
                // masking.
                if (WFRData.isBinary(rs, component.getField()))
                  value = new String(rs.getBytes(component.getField()));
                else {
                  value = rs.getObject(component.getField());
                }
              }
              else {
                value = ((WFRResultSet)rs).getOldObject(component.getField());
              }
              // Values are formatted through the data type's mask. A read failure gives empty
              // text.
              result = ((WFRField)component.getDataField()).getDataType().getMaskedValue(value);
            } catch (Exception e) {
              result = "";
            }
          }
          if (result == null) {
            result = "";
          }
        } else {
          String field[] = component.getFields();
          String values[] = new String[field.length];
          for (int i = 0; i < field.length; i++) {
            try {
              Object value = null;
              if (useOldvalue == 1) {
                if (WFRData.isBinary(rs, field[i]))
                  value = new String(rs.getBytes(field[i]));
                else {
                  value = rs.getObject(field[i]);
                }
              }
              else {
                value = ((WFRResultSet)rs).getOldObject(field[i]);
              }
              values[i] = ((WFRField)component.getDataFields()[i]).getDataType().getMaskedValue(value);
            } catch (Exception e) {
              values[i] = "";
            }
          }
          result = Functions.createCompositeValue(field, values);
        }
      }
    } else {
      // Without `rs`, cached values are masked only for database-bound components; other
      // components use `toString`.
      if (!component.isMultipleField()) {
        if (data != null) {
          Object obj = data.getCachedValue(component.getForm(), component.getField());
          if (obj != null) {
            if (component.isDBAware()) {
              result = ((WFRField)component.getDataField()).getDataType().getMaskedValue(obj);
            } else {
              result = obj.toString();
            }
          }
        }
      } else {
        String field[] = component.getFields();
        String values[] = new String[field.length];
        for (int i = 0; i < field.length; i++) {
          if (data != null) {
            Object obj = data.getCachedValue(component.getForm(), field[i]);
            if (obj != null) {
              if (component.isDBAware()) {
                values[i] = ((WFRField)component.getDataField()).getDataType().getMaskedValue(obj);
              } else {
                values[i] = obj.toString();
              }
            } else {
              values[i] = "";
            }
          }
        }
        result = Functions.createCompositeValue(field, values);
      }
      if (result == null) {
        result = "";
      }
    }
    // Encrypted components always show a fixed text and never reveal the stored value. Other
    // results are trimmed.
    if (component.isCrypt()) {
      return a.a("");
    }
    return result.trim();
  }
  
  /**
   * Read-only when any of these holds: the permission record says so, the component says so,
   * `setReadOnly(true)` was called, or a bound field in the current row holds an `AutoincValue`.
   * The `PERMISSION` access mode is never read-only.
   */
  protected boolean isReadOnly()
  {
    try {
      if (htmli.getAccess() == AccessType.PERMISSION)
        return false;
      boolean temAutoinc = false;
      if ((rs != null) && (data.hasData(rs)) && (component.isDBAware())) {
        String[] arr$ = component.getFields();int len$ = arr$.length;
        for (int i$ = 0; i$ < len$; i$++) { String str = arr$[i$];
          temAutoinc = (temAutoinc) || (rs.getObject(str) instanceof Criteria.AutoincValue);
        }
      }
      return (accessReadOnly()) || (component.isReadOnly()) || (forceReadonly) || (temAutoinc);
    } catch (Exception e) {}
    return false;
  }
  
  public boolean isDate()
  {
    if (component.isMultipleField())
      return false;
    if ((component.getDataFields() != null) && (component.getDataField() != null) && (component.getDataField().getDataType() != null)) {
      return ((WFRField)component.getDataField()).getDataType().isDate();
    }
    return false;
  }
  
  protected int getContentType()
  {
    return contentType;
  }
  
  /**
   * Stores text input as the element's value, converted by the data type, and reports whether the
   * value read back differs from before. The write goes to `rs` when the cursor has data, or to
   * the cache when there is no `rs`.
   */
  public boolean setValue(String value) throws Exception {
    if (!component.isMultipleField()) {
      Object old = getValue();
      Object newValue = ((WFRField)component.getDataField()).getDataType().getUpdateObjectValue(value);
      if (rs != null) {
        if (data.hasData(rs)) {
          ((WFRField)component.getDataField()).getDataType().updateObjectResultSet(component.getField(), newValue, rs);
        }
      } else {
        data.setCachedValue(component.getForm(), component.getField(), newValue);
      }
      return !old.equals(getValue());
    }
    // For several fields the input is a composite value. It is split into a map by field name, and
    // the comparison uses string forms.
    String old = getValue().toString();
    Map map = Functions.extractCompositeValue(value);
    String[] arr$ = component.getFields();int len$ = arr$.length;
    for (int i$ = 0; i$ < len$; i$++) { String field = arr$[i$];
      Object newValue = ((WFRField)component.getDataField(field)).getDataType().getUpdateObjectValue((String)map.get(field));
      if (rs != null) {
        if (data.hasData(rs)) {
          ((WFRField)component.getDataField(field)).getDataType().updateObjectResultSet(field, newValue, rs);
        }
      } else {
        // In cache mode, non-empty parts are converted with `getUpdateValue` before they are
        // stored. Empty or missing parts are cached as they are.
        if ((map.get(field) != null) && (!((String)map.get(field)).equals(""))) {
          map.put(field, ((WFRField)component.getDataField(field)).getDataType().getUpdateValue((String)map.get(field), true, false));
        }
        data.setCachedValue(component.getForm(), field, map.get(field));
      }
    }
    return !old.equals(getValue().toString());
  }
  
  public void setResultSet(ResultSet rs) {
    this.rs = rs;
  }
  
  public String getShowValue() {
    return getShowValue(1);
  }
  
  /**
   * True only when the security setting removes invisible fields and the permission hides this
   * one. `designJs` then writes nothing for it.
   */
  public boolean securityPermissionRemoveInvisibleFields() {
    return (sys.getSecurityProperties().permissionRemoveInvisibleFields()) && (!accessVisible());
  }
  
  public void error() throws Exception {
    includeMode = false;
    cancelEdit = true;
  }
  
  /**
   * Compares only tab indexes, so two elements with the same index compare as equal.
   */
  public int compareTo(HTMLElement o) {
    return tabIndex.compareTo(o.getTabIndex());
  }
  
  public String getGridClickCommand(HTMLElement parentGrid, int row, int column) throws Exception {
    return getGridClickCommand(parentGrid, row, column, true);
  }
  
  /**
   * Restrictions are looked up only in `PERMISSION` access mode; in any other mode the result is
   * false.
   */
  public boolean hasRestrictions() {
    if (htmli.getAccess() == AccessType.PERMISSION) {
      return sys.getAccess().hasComRestrictions(component.getForm().getCodeStr(), component.getCodeStr());
    }
    return false;
  }
  
  public String getGridField() {
    return component.getName();
  }
  
  public String getDescription() {
    return component.getDescription();
  }
  
  public List<Object> getErrors() {
    return errors;
  }
  
  public void setX(int X) {
    fX = X;
  }
  
  /**
   * Returns true when the access type is `PERMISSION` or no permission record was loaded.
   * Otherwise it returns the permission's visible flag.
   */
  public boolean accessVisible() {
    boolean visible = true;
    if (htmli.getAccess() != AccessType.PERMISSION) {
      if (perm != null) {
        visible = perm.getVisible();
      }
    }
    return visible;
  }
  
  /**
   * Current value as stored, with empty text in place of nothing. Fields bound to several columns
   * are read with `getString` and combined into one composite value.
   */
  public Object getValue() {
    Object result = "";
    if (rs != null) {
      if (component.isDBAware()) {
        if (!component.isMultipleField()) {
          if ((data != null) && (data.hasData(rs))) {
            try {
              result = rs.getObject(component.getField());
            } catch (Exception e) {
              result = "";
            }
          }
          if (result == null) {
            result = "";
          }
        } else {
          String field[] = component.getFields();
          String values[] = new String[field.length];
          for (int i = 0; i < field.length; i++) {
            if ((data != null) && (data.hasData(rs))) {
              try {
                values[i] = rs.getString(field[i]);
              } catch (Exception e) {
                values[i] = "";
              }
            }
            if ((values[i] == null) || (values[i].length() == 0)) {
              values[i] = "";
            }
          }
          result = Functions.createCompositeValue(field, values);
        }
      }
    }
    else if (!component.isMultipleField()) {
      if ((data != null) && (data.getCachedValue(component.getForm(), component.getField()) != null)) {
        result = data.getCachedValue(component.getForm(), component.getField());
      }
    } else {
      String field[] = component.getFields();
      String values[] = new String[field.length];
      for (int i = 0; i < field.length; i++) {
        if (data != null) {
          Object obj = data.getCachedValue(component.getForm(), field[i]);
          if (obj != null) {
            values[i] = obj.toString();
          } else {
            values[i] = "";
          }
        }
      }
      result = Functions.createCompositeValue(field, values);
    }
    
    return result;
  }
  
  public WFRComponent getComponent()
  {
    return component;
  }
  
  /**
   * Sets the defaults, stores the shared collaborators, then reads tab, permission, name, action,
   * width and content type from the component. A null component skips the component-based
   * settings, but the action is still created.
   */
  public HTMLElement(HTMLInterface htmli, WFRData data, WFRSystem sys, WFRComponent component, ResultSet rs, PrintWriter out)
    throws Exception
  {
    fzIndex = -1;
    fX = -1;
    fY = -1;
    left = 0;
    top = 0;
    tabIndex = new Integer("");
    gridshow = true;
    errors = new ArrayList();
    tabable = true;
    div = "";
    tini = System.currentTimeMillis();
    visible = true;
    contentType = CONTENT_TYPE_FREE;
    this.htmli = htmli;
    this.data = data;
    this.sys = sys;
    this.component = component;
    this.out = out;
    this.rs = rs;
    
    onClick = new ArrayList();
    onDblClick = new ArrayList();
    onChange = new ArrayList();
    onBlur = new ArrayList();
    onFocus = new ArrayList();
    onKeyPress = new ArrayList();
    
    onGetDataList = new ArrayList();
    onChangeIsolated = onChange;
    if (component != null) {
      tabable = component.getPropertyAsBool(ComponentProperty.TABULAR);
      
      String tab = component.getProperty(ComponentProperty.TABULACAO);
      if (tab.length() > 0) {
        // The tab index is offset by 1000 for each tab page. For example, TABULACAO "5" on tab 0
        // gives 1005, and on tab 2 it gives 3005, so earlier tab pages sort first as long as each
        // value stays below 1000.
        tabIndex = new Integer(Integer.parseInt(tab) + 1000 * (component.getTab() + 1));
      }
      // The permission record is loaded only when an interface is present. Without one, `perm`
      // stays null and the access checks fall back to their defaults.
      if (htmli != null) {
        perm = sys.getAccess().getComponentPermission(htmli.getAcessUser(), component.getForm().getCodeStr(), component.getCodeStr());
      }
      name = a.a("") + component.getCode();
    }
    
    action = new HTMLAction(data, sys, component, rs, this);
    
    grid_width = (component != null ? getWidth() : 0);
    // A non-empty CONTEUDO property is parsed as the content type, one of the `CONTENT_TYPE_*`
    // constants. A non-numeric value throws.
    String conteudo; if ((component != null) && ((conteudo = component.getProperty(ComponentProperty.CONTEUDO)) != null) && (conteudo.trim().length() > 0)) {
      int contentType = Integer.parseInt(conteudo.trim());
      this.contentType = contentType;
    }
  }
  
  public void next() throws Exception {}
  
  /**
   * An explicit Y wins over the component's Y, and the top offset is added in both cases. For
   * example, fY=-1, component Y 80 and top 20 give 100.
   */
  public int getY() {
    if (fY != -1) {
      return fY + top;
    }
    return component.getY() + top;
  }
  
  public boolean getGridShow()
  {
    return gridshow;
  }
  
  public String transHTML(String valor)
  {
    return Functions.stringToHTMLString(valor);
  }
  
  /**
   * Returns the first non-null of groups 1 to 4, or null when none matched.
   */
  private String getComponentName(Matcher matcher) { String nome = matcher.group(1);
    if ((nome == null) && (
      ((nome = matcher.group(2)) == null) && 
      ((nome = matcher.group(3)) == null)))
    {
      nome = matcher.group(4);
    }
    return nome;
  }
  
  /**
   * Never returns normally: it throws an `Exception` carrying the formatted message.
   */
  protected void showError(String msg) throws Exception {
    throw new Exception(formatError(msg));
  }
  
  public Integer getTabIndex() {
    return tabIndex;
  }
  
  public void setOffSetTop(int top) {
    this.top = top;
  }
  
  public List<String> getOnKeyPress() {
    return onKeyPress;
  }
  
  public void absolute(int REGISTRO) throws Exception
  {}
  
  public boolean isReport()
  {
    return report;
  }
  
  public void setGridWidth(int width) {
    grid_width = width;
  }
  
  protected String toJs(String value) {
    return Functions.stringToJs(value);
  }
  
  /**
   * A component bound to several fields is never numeric. Otherwise the answer comes from the data
   * type of its single bound field.
   */
  public boolean isNumeric() {
    if (component.isMultipleField())
      return false;
    if ((component.getDataFields() != null) && (component.getDataField() != null) && (component.getDataField().getDataType() != null)) {
      return ((WFRField)component.getDataField()).getDataType().isNumeric();
    }
    return false;
  }
  
  /**
   * With no parent form the element is never in browse mode.
   */
  public boolean isInBrowseMode() {
    if (parentForm != null) {
      return parentForm.isInBrowseMode();
    }
    return false;
  }
  
  public String getGridChangeCommand(HTMLElement parentGrid, int row, int column) throws Exception {
    return getGridChangeCommand(parentGrid, row, column, true);
  }
  
  public void setReadOnly(boolean ro) {
    forceReadonly = ro;
  }
  
  /**
   * Display value built from the pre-edit values, as `getShowValue(2)`.
   */
  public String getOldShowValue() {
    return getShowValue(2);
  }
  
  public void setOffSetLeft(int left) {
    this.left = left;
  }
  
  public void setHttpServletResponse(HttpServletResponse response) {
    this.response = response;
  }
  
  public void cancel() throws Exception {
    includeMode = false;
    cancelEdit = true;
  }
  
  public void setParentForm(HTMLForm parentForm) {
    this.parentForm = parentForm;
  }
  
  public void addOnClick(String javascript) {
    onClick.add(javascript);
  }
}
