/*
 * Builds one series of a chart component and fills it with data. designSerie reads TIPO_GRAFICO to
 * pick the series class, applies the stacking disposition, and calls the fillChart overload for
 * that type. Each fillChart applies display settings, then calls a plotChart overload that reads
 * rows and adds points. Rows come from the component's SQL through getSeriesResultSet or, when
 * ORIGEM_DADOS is 2, from a server rule whose List or Map result is wrapped into an in-memory row
 * set with fixed column names. The rule loaders overwrite the component's field-name properties
 * first, so the plotting loops then read those fixed columns; plotChart(Series) also needs
 * htmlChart set before it reaches its first row.
 */
package wfr.sys.HTMLInterface;

import com.steema.teechart.DateTime;
import com.steema.teechart.Rectangle;
import com.steema.teechart.TChart;
import com.steema.teechart.drawing.ChartPen;
import com.steema.teechart.drawing.Color;
import com.steema.teechart.drawing.DashStyle;
import com.steema.teechart.legend.Legend;
import com.steema.teechart.legend.LegendItemCoordinates;
import com.steema.teechart.legend.LegendResolver;
import com.steema.teechart.legend.LegendStyle;
import com.steema.teechart.legend.LegendTextStyle;
import com.steema.teechart.styles.Area;
import com.steema.teechart.styles.Bar;
import com.steema.teechart.styles.Bubble;
import com.steema.teechart.styles.CustomStack;
import com.steema.teechart.styles.FastLine;
import com.steema.teechart.styles.Gantt;
import com.steema.teechart.styles.HorizArea;
import com.steema.teechart.styles.HorizBar;
import com.steema.teechart.styles.HorizLine;
import com.steema.teechart.styles.Line;
import com.steema.teechart.styles.MarksStyle;
import com.steema.teechart.styles.MultiAreas;
import com.steema.teechart.styles.MultiBars;
import com.steema.teechart.styles.Pie;
import com.steema.teechart.styles.PointerStyle;
import com.steema.teechart.styles.Series;
import com.steema.teechart.styles.SeriesPointer;
import com.steema.teechart.styles.ValueList;
import wfr.database.CachedRowSetImpl2;

import java.io.PrintWriter;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.a;

import wfr.com.WFRAccessPermission;
import wfr.com.WFRAppearance;
import wfr.com.WFRComponent;
import wfr.com.WFRSystem;
import wfr.database.DBConnection;
import wfr.database.WFRResultSet;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRException;
import wfr.rules.Variant;
import wfr.rules.VariantPool;
import wfr.rules.WFRRule;
import wfr.rules.WFRRuleClient;
import wfr.sys.Criteria;
import wfr.sys.PreparedSQL;
import wfr.sys.WFRData;
import wfr.sys.WFRFormData;
import wfr.sys.WFRPrintWriter;
import wfr.util.Functions;

public class HTMLSerie
  extends HTMLElement
{
  private static final long serialVersionUID = 2748977133443478746L;
  /**
   * Codes read from CONTEUDO_MARCAS and matched in setMarks; any other value falls back to the
   * VALUE marks style.
   */
  public static final int LABEL = 1;
  public static final int XVALUE = 9;
  public static final int VALUE = 8;
  public static final int LEGEND = 5;
  public static final int LABELPERCENT = 2;
  public static final int LABELPERCENTTOTAL = 3;
  public static final int LABELVALUE = 4;
  public static final int PERCENT = 6;
  public static final int PERCENTTOTAL = 7;
  public static final int XY = 10;
  /**
   * DOTS and PEN are codes for TIPO_PLOTAGEM; setSeriesProperties(Line) compares against PEN and
   * treats every other value as the pointer style.
   */
  public static final int DOTS = 2;
  public static final int PEN = 1;
  public static final int SELFSTACK = 3;
  public static final int FLOW = 2;
  public static final int STACKED = 2;
  public static final int SIDE = 4;
  public static final int SIDEALL = 1;
  /**
   * ORIGEM_DADOS value that loads rows from the component's SQL; the plot methods treat value 2 as
   * the rule-based source.
   */
  public static final int RESULTSET = 1;
  /**
   * Owning chart, read by plotChart(Series) for the chart name in error messages; it must be set
   * through setHtmlChart before rows are plotted.
   */
  public HTMLChart htmlChart = null;
  /**
   * Handlers registered for the plot-series event; created empty in the constructor and handed to
   * the event machinery in processEvents.
   */
  protected List<String> onPlotSerie;
  
  /**
   * Shows or hides marks from MOSTRAR_MARCAS and maps the CONTEUDO_MARCAS code to a marks style.
   * Because each plotChart calls this after fillChart has run setSeriesProperties, its visibility
   * setting replaces the one set from VISIVEL there.
   */
  public void setMarks(Series series)
  {
    series.getMarks().setVisible(this.component.getPropertyAsBool(ComponentProperty.MOSTRAR_MARCAS));
    switch (this.component.getPropertyAsInt(ComponentProperty.CONTEUDO_MARCAS))
    {
    case LABEL: 
      series.getMarks().setStyle(MarksStyle.LABEL);
      break;
    case LABELPERCENT: 
      series.getMarks().setStyle(MarksStyle.LABELPERCENT);
      break;
    case LABELPERCENTTOTAL: 
      series.getMarks().setStyle(MarksStyle.LABELPERCENTTOTAL);
      break;
    case LABELVALUE: 
      series.getMarks().setStyle(MarksStyle.LABELVALUE);
      break;
    case LEGEND: 
      series.getMarks().setStyle(MarksStyle.LEGEND);
      break;
    case PERCENT: 
      series.getMarks().setStyle(MarksStyle.PERCENT);
      break;
    case PERCENTTOTAL: 
      series.getMarks().setStyle(MarksStyle.PERCENTTOTAL);
      break;
    case VALUE: 
      series.getMarks().setStyle(MarksStyle.VALUE);
      break;
    case XVALUE: 
      series.getMarks().setStyle(MarksStyle.XVALUE);
      break;
    case XY: 
      series.getMarks().setStyle(MarksStyle.XY);
      break;
    default: 
      series.getMarks().setStyle(MarksStyle.VALUE);
    }
  }
  
  /**
   * No Gantt overload of setSeriesProperties exists, so the generic Series one runs; plotting then
   * uses the Gantt-specific loader.
   */
  public void fillChart(Gantt gantt)
    throws Exception
  {
    setSeriesProperties(gantt);
    plotChart(gantt);
  }
  
  public void innerHTML(WFRPrintWriter writer, String value)
    throws Exception
  {}
  
  /**
   * Line-specific properties run first; no Line overload of plotChart exists, so points go through
   * the generic plotChart(Series) type dispatch.
   */
  public void fillChart(Line line)
    throws Exception
  {
    setSeriesProperties(line);
    plotChart(line);
  }
  
  /**
   * Resolves to the Bubble overloads of both steps, so the pointer style and the radius column are
   * both applied.
   */
  public void fillChart(Bubble bubble)
    throws Exception
  {
    setSeriesProperties(bubble);
    plotChart(bubble);
  }
  
  /**
   * Plots one value per row with an optional label, without the per-row type checks of
   * plotChart(Series); fillChart(Bar) picks this path when a system advanced property evaluates to
   * true.
   */
  public void plotChartLegacy(Bar bar)
    throws Exception
  {
    ResultSet resultSet = null;
    try
    {
      // Value 2 uses the label/value rule loader, which also accepts a Map result; the field names
      // read below are read after this call so they see the fixed column names that loader sets.
      switch (this.component.getPropertyAsInt(ComponentProperty.ORIGEM_DADOS))
      {
      case RESULTSET: 
        resultSet = getSeriesResultSet();
        break;
      case 2: 
        resultSet = getBarAndPieResultSet(1, null);
      }
      setMarks(bar);
      String labelField = this.component.getProperty(ComponentProperty.CAMPO_ETIQUETA);
      // The label column is used only when configured; a row whose label is null or empty is added
      // without one.
      boolean hasLabelField = labelField.length() > 0;
      String valueField = this.component.getProperty(ComponentProperty.CAMPO_VALOR);
      while (resultSet.next()) {
        if (hasLabelField)
        {
          String label = resultSet.getString(labelField);
          boolean hasLabel = (label != null) && (label.length() > 0);
          if (hasLabel) {
            bar.add(resultSet.getDouble(valueField), label);
          } else {
            bar.add(resultSet.getDouble(valueField));
          }
        }
        else
        {
          bar.add(resultSet.getDouble(valueField));
        }
      }
    }
    finally
    {
      DBConnection.close(resultSet);
    }
  }
  
  /**
   * Converts a date, time or timestamp column to the chart's DateTime from its epoch milliseconds;
   * any other column type is read as a string and parsed by Functions.toDate. Returns null when
   * the result set or field name is missing or empty, and findColumn throws SQLException for an
   * unknown column.
   */
  private DateTime getDateTime(ResultSet resultSet, String field)
    throws SQLException
  {
    DateTime dateTime = null;
    if ((resultSet != null) && (field != null) && (field.length() > 0))
    {
      int column = resultSet.findColumn(field);
      switch (resultSet.getMetaData().getColumnType(column))
      {
      case Types.DATE: 
        dateTime = new DateTime(resultSet.getDate(field).getTime());
        break;
      case Types.TIME: 
        dateTime = new DateTime(resultSet.getTime(field).getTime());
        break;
      case Types.TIMESTAMP: 
        dateTime = new DateTime(resultSet.getTimestamp(field).getTime());
        break;
      default: 
        dateTime = new DateTime(Functions.toDate(resultSet.getString(field)).getTime());
      }
    }
    return dateTime;
  }
  
  /**
   * Generic point loader used by Line, Bar, Area, HorizLine, HorizBar, HorizArea and FastLine
   * through fillChart. For each row it decides, from the column types of the x field (CAMPO_VALOR)
   * and the y field (CAMPO_VALOR_Y), which chart add overload to call, and it throws a
   * WFRException with a type-specific message for combinations it cannot plot.
   */
  public void plotChart(Series series)
    throws Exception
  {
    ResultSet resultSet = null;
    try
    {
      switch (this.component.getPropertyAsInt(ComponentProperty.ORIGEM_DADOS))
      {
      case RESULTSET: 
        resultSet = getSeriesResultSet();
        break;
      case 2: 
        // Rule source: the loader sets the label, x and y field properties to the fixed column
        // names, so the properties are read after this call.
        resultSet = getSeriesResultSet(1, null);
      }
      setMarks(series);
      
      String labelField = this.component.getProperty(ComponentProperty.CAMPO_ETIQUETA).trim();
      boolean hasLabelField = labelField.length() > 0;
      
      String valueField = this.component.getProperty(ComponentProperty.CAMPO_VALOR).trim();
      // With no x field configured every row falls into the no-value branch below and is plotted
      // by its y value alone.
      boolean hasValueField = valueField.length() > 0;
      
      String yValueField = this.component.getProperty(ComponentProperty.CAMPO_VALOR_Y).trim();
      while (resultSet.next())
      {
        // Column types are rechecked on each row; an empty field name yields false for both
        // checks, so an empty y field makes any row that has an x value reach an error branch.
        boolean xIsDate = isDate(resultSet, valueField);
        boolean xIsNumeric = isNumeric(resultSet, valueField);
        boolean yIsDate = isDate(resultSet, yValueField);
        boolean yIsNumeric = isNumeric(resultSet, yValueField);
        
        String chartName;
        // The error messages identify the chart by its description, or by its name when the
        // description is blank.
        if (((chartName = this.htmlChart.getDescription()) == null) || (chartName.trim().length() == 0)) {
          chartName = this.htmlChart.getName();
        }
        String label = null;
        if (hasLabelField) {
          label = resultSet.getString(labelField);
        }
        boolean hasLabel = (label != null) && (label.length() > 0);
        
        boolean hasValue = false;
        if (hasValueField) {
          hasValue = resultSet.getObject(valueField) != null;
        }
        // A null x value, or no x field, plots only the y value; getDouble returns 0 for a null y,
        // so such a row becomes a zero point.
        if (!hasValue)
        {
          if (hasLabel) {
            series.add(resultSet.getDouble(yValueField), label);
          } else {
            series.add(resultSet.getDouble(yValueField));
          }
        }
        else if (xIsDate)
        {
          if (yIsDate)
          {
            series.add(getDateTime(resultSet, valueField), getDateTime(resultSet, yValueField));
          }
          else if (yIsNumeric)
          {
            if (hasLabel) {
              series.add(getDateTime(resultSet, valueField), resultSet.getDouble(yValueField), label);
            } else {
              series.add(getDateTime(resultSet, valueField), resultSet.getDouble(yValueField), "");
            }
          }
          else
          {
            String message = getResources().getString(ExceptionMessage.ERROR_TEXT_X_Y_AXIS);
            throw new WFRException(ExceptionMessage.ERROR_CHART_ERROR_MESSAGE, series.getDescription(), chartName, message);
          }
        }
        else if (xIsNumeric)
        {
          if (yIsNumeric)
          {
            if (hasLabel) {
              series.add(resultSet.getDouble(valueField), resultSet.getDouble(yValueField), label);
            } else {
              series.add(resultSet.getDouble(valueField), resultSet.getDouble(yValueField));
            }
          }
          else
          {
            String message = getResources().getString(ExceptionMessage.ERROR_DATE_TIME_Y_AXIS);
            throw new WFRException(ExceptionMessage.ERROR_CHART_ERROR_MESSAGE, series.getDescription(), chartName, message);
          }
        }
        else
        {
          String message = getResources().getString(ExceptionMessage.ERROR_TEXT_X_AXIS_EXIST_Y_AXIS);
          throw new WFRException(ExceptionMessage.ERROR_CHART_ERROR_MESSAGE, series.getDescription(), chartName, message);
        }
      }
    }
    finally
    {
      // The result set is closed whether plotting finished or threw; points already added stay on
      // the series.
      DBConnection.close(resultSet);
    }
  }
  
  /**
   * Same row loop as plotChartLegacy: one slice per row from CAMPO_VALOR, labelled from
   * CAMPO_ETIQUETA when that column is configured and the row's label is non-empty.
   */
  public void plotChart(Pie pie)
    throws Exception
  {
    ResultSet resultSet = null;
    try
    {
      switch (this.component.getPropertyAsInt(ComponentProperty.ORIGEM_DADOS))
      {
      case RESULTSET: 
        resultSet = getSeriesResultSet();
        break;
      case 2: 
        resultSet = getBarAndPieResultSet(1, null);
      }
      setMarks(pie);
      String labelField = this.component.getProperty(ComponentProperty.CAMPO_ETIQUETA);
      boolean hasLabelField = labelField.length() > 0;
      
      String valueField = this.component.getProperty(ComponentProperty.CAMPO_VALOR);
      while (resultSet.next()) {
        if (hasLabelField)
        {
          String label = resultSet.getString(labelField);
          boolean hasLabel = (label != null) && (label.length() > 0);
          if (hasLabel) {
            pie.add(resultSet.getDouble(valueField), label);
          } else {
            pie.add(resultSet.getDouble(valueField));
          }
        }
        else
        {
          pie.add(resultSet.getDouble(valueField));
        }
      }
    }
    finally
    {
      DBConnection.close(resultSet);
    }
  }
  
  public void setHtmlChart(HTMLChart htmlChart)
  {
    this.htmlChart = htmlChart;
  }
  
  /**
   * The parent constructor receives the interface, data access, system, component, current row and
   * output writer; this class only adds the empty handler list.
   */
  public HTMLSerie(HTMLInterface htmli, WFRData data, WFRSystem sys, WFRComponent component, ResultSet rs, PrintWriter out)
    throws Exception
  {
    super(htmli, data, sys, component, rs, out);
    this.onPlotSerie = new ArrayList();
  }
  
  /**
   * Runs the inherited event processing, then registers and emits the plot-series event from
   * onPlotSerie.
   */
  public void processEvents()
    throws Exception
  {
    super.processEvents();
    processEvents(a.a(""), this.onPlotSerie);
    doJsEvent(a.a(""), this.onPlotSerie);
  }
  
  /**
   * True only for the JDBC numeric types listed, BIT included; false for an empty field name or a
   * null result set, and findColumn throws for an unknown column.
   */
  private boolean isNumeric(ResultSet resultSet, String field)
    throws SQLException
  {
    if ((resultSet != null) && (field != null) && (field.length() > 0))
    {
      int column = resultSet.findColumn(field);
      switch (resultSet.getMetaData().getColumnType(column))
      {
      case Types.BIT: 
      case Types.TINYINT: 
      case Types.BIGINT: 
      case Types.NUMERIC: 
      case Types.DECIMAL: 
      case Types.INTEGER: 
      case Types.SMALLINT: 
      case Types.FLOAT: 
      case Types.REAL: 
      case Types.DOUBLE: 
        return true;
      }
    }
    return false;
  }
  
  /**
   * Settings shared by every series type, called last by the type-specific overloads. The value
   * format is the fixed prefix followed by one '#' per decimal place, taken from
   * SERIES_PRECISAO_CASAS_DECIMAIS when positive, otherwise from a system advanced property; for
   * example 3 places appends "###". Zero or negative leaves the library's default format, and a
   * non-numeric advanced property throws NumberFormatException.
   */
  public void setSeriesProperties(Series series)
  {
    series.getMarks().setVisible(Boolean.parseBoolean(this.component.getProperty(ComponentProperty.VISIVEL)));
    series.setShowInLegend(this.component.getPropertyAsBool(ComponentProperty.APARECER_EM_LEGENDA));
    // The color is set only when COR is non-empty, converted through the appearance palette into a
    // chart color code.
    if ((this.component.getProperty(ComponentProperty.COR) != null) && (!this.component.getProperty(ComponentProperty.COR).isEmpty())) {
      series.setColor(Color.fromCode(WFRAppearance.getColor(this.component.getProperty(ComponentProperty.COR))));
    }
    series.setTitle(this.component.getProperty(ComponentProperty.TITULO));
    series.setColorEach(Boolean.parseBoolean(this.component.getProperty(ComponentProperty.COR_PARA_CADA)));
    
    int decimalPlaces = 0;
    if (this.component.getPropertyAsInt(ComponentProperty.SERIES_PRECISAO_CASAS_DECIMAIS) > 0) {
      decimalPlaces = this.component.getPropertyAsInt(ComponentProperty.SERIES_PRECISAO_CASAS_DECIMAIS);
    } else if (this.sys.getAdvancedProperty(a.a("")).length() > 0) {
      decimalPlaces = Integer.parseInt(this.sys.getAdvancedProperty(a.a("")));
    }
    if (decimalPlaces > 0)
    {
      String valueFormat = a.a("") + Functions.stringRepeat("#", decimalPlaces);
      series.setValueFormat(valueFormat);
    }
    // The legend resolver is installed only when the chart sits inside a TChart; each series
    // replaces the previous resolver with an identical one.
    if ((series.getChart().getParent() instanceof TChart)) {
      ((TChart) series.getChart().getParent()).setLegendResolver(new LegendResolver()
      {
        public LegendItemCoordinates getItemCoordinates(Legend legend, LegendItemCoordinates coordinates)
        {
          return coordinates;
        }
        
        public Rectangle getBounds(Legend legend, Rectangle bounds)
        {
          return bounds;
        }
        
        // Only percent-style legend text is rewritten: the last character is dropped, the text
        // trimmed and one substring replaced, then the number is parsed as a fraction and scaled
        // by 100, so a parsed 0.25 is formatted from 25.0 with the fixed pattern and suffix. Text
        // that does not parse throws NumberFormatException.
        public String getItemText(Legend legend, LegendStyle style, int index, String text)
        {
          if (legend.getTextStyle() != LegendTextStyle.PERCENT) {
            return text;
          }
          text = text.substring(0, text.length() - 1).trim();
          DecimalFormat format = new DecimalFormat(a.a(""));
          text = text.replace(a.a(""), a.a(""));
          double percent = Double.parseDouble(text) * 100.0D;
          return format.format(percent) + a.a("");
        }
      });
    }
  }
  
  /**
   * Static lookup tables from configured integer codes to chart enums, filled in the static block;
   * the sizes passed are only initial capacities.
   */
  private static final Map<Integer, MultiBars> BAR_STACK_MAPPING = new HashMap(6);
  private static final Map<Integer, CustomStack> LINE_STACK_MAPPING = new HashMap(4);
  private static final Map<Integer, MultiAreas> AREA_STACK_MAPPING = new HashMap(3);
  private static final Map<Integer, PointerStyle> BUBBLE_STACK_MAPPING = new HashMap();
  /**
   * Fixed column names used for row sets built from rule results; the loaders also write them into
   * the component's field properties so the plot loops read these columns.
   */
  private static final String LABEL_FIELD = "LabelField";
  private static final String VALUE_FIELD = "ValueField";
  private static final String START_DATE_FIELD = "StartDateField";
  private static final String END_DATE_FIELD = "EndDateField";
  private static final String RADIUS_FIELD = "RadiusField";
  private static final String Y_VALUE_FIELD = "YValueField";
  private static final String TASK_FIELD = "TaskField";
  private static final String NEXT_TASK_FIELD = "NextTaskField";
  
  /**
   * Rule-backed loader for bubble charts: a non-empty List becomes a row set with columns label
   * (VARCHAR) and x, y and radius (DOUBLE). Any other result, including an empty list or no rule
   * configured, falls back to the component's SQL.
   */
  private ResultSet getBubbleResultSet(int mode, Criteria criteria)
    throws Exception, SQLException
  {
    ResultSet resultSet = null;
    this.component.setProperty(ComponentProperty.CAMPO_ETIQUETA, LABEL_FIELD);
    this.component.setProperty(ComponentProperty.CAMPO_VALOR, VALUE_FIELD);
    this.component.setProperty(ComponentProperty.CAMPO_VALOR_Y, Y_VALUE_FIELD);
    this.component.setProperty(ComponentProperty.CAMPO_VALOR_RAIO, RADIUS_FIELD);
    
    // Returns null when no rule is configured, which leads to the SQL fallback below.
    Object result = executeGetDataListRule(mode, criteria);
    if ((result instanceof List))
    {
      List rows = (List) result;
      if (rows.size() > 0)
      {
        ArrayList fieldNames = new ArrayList(2);
        fieldNames.add(LABEL_FIELD);
        fieldNames.add(VALUE_FIELD);
        fieldNames.add(Y_VALUE_FIELD);
        fieldNames.add(RADIUS_FIELD);
        ArrayList fieldTypes = new ArrayList(4);
        fieldTypes.add(Integer.valueOf(Types.VARCHAR));
        fieldTypes.add(Integer.valueOf(Types.DOUBLE));
        fieldTypes.add(Integer.valueOf(Types.DOUBLE));
        fieldTypes.add(Integer.valueOf(Types.DOUBLE));
        resultSet = new CachedRowSetImpl2();
        ((CachedRowSetImpl2) resultSet).populateList(fieldNames, fieldTypes, rows);
        // Positions before the first row so the caller's next() loop starts at row one.
        resultSet.beforeFirst();
      }
      else
      {
        resultSet = getSeriesResultSet();
      }
    }
    else
    {
      resultSet = getSeriesResultSet();
    }
    return resultSet;
  }
  
  /**
   * Rule-backed loader for bar and pie charts. A Map result becomes one two-element row per entry,
   * key as label and value as value, in the map's own iteration order; for example {"A"=3, "B"=5}
   * gives rows [A,3] and [B,5]. A List is used as rows directly. An empty result or any other type
   * falls back to the component's SQL.
   */
  private ResultSet getBarAndPieResultSet(int mode, Criteria criteria)
    throws Exception, SQLException
  {
    ResultSet resultSet = null;
    this.component.setProperty(ComponentProperty.CAMPO_ETIQUETA, LABEL_FIELD);
    this.component.setProperty(ComponentProperty.CAMPO_VALOR, VALUE_FIELD);
    
    Object result = executeGetDataListRule(mode, criteria);
    if (((result instanceof Map)) || ((result instanceof List)))
    {
      List rows;
      if ((result instanceof Map))
      {
        Map map = (Map) result;
        if (map.size() == 0)
        {
          rows = Collections.emptyList();
        }
        else
        {
          rows = new ArrayList(map.size());
          for (Iterator iterator = map.keySet().iterator(); iterator.hasNext();)
          {
            Object key = iterator.next();
            ArrayList row = new ArrayList(2);
            row.add(key);
            row.add(map.get(key));
            rows.add(row);
          }
          // The rule's map is emptied once its entries have been copied into rows.
          map.clear();
        }
        result = rows;
      }
      if ((result instanceof List))
      {
        rows = (List) result;
        if (rows.size() > 0)
        {
          ArrayList fieldNames = new ArrayList(2);
          fieldNames.add(LABEL_FIELD);
          fieldNames.add(VALUE_FIELD);
          ArrayList fieldTypes = new ArrayList(2);
          fieldTypes.add(Integer.valueOf(Types.VARCHAR));
          fieldTypes.add(Integer.valueOf(Types.DOUBLE));
          resultSet = new CachedRowSetImpl2();
          ((CachedRowSetImpl2) resultSet).populateList(fieldNames, fieldTypes, rows);
          resultSet.beforeFirst();
        }
        else
        {
          resultSet = getSeriesResultSet();
        }
      }
    }
    else
    {
      resultSet = getSeriesResultSet();
    }
    return resultSet;
  }
  
  public void fillChart(Area area)
    throws Exception
  {
    setSeriesProperties(area);
    plotChart(area);
  }
  
  /**
   * Wraps a Map result into a row set through populate2 using the CAMPO_CHAVE and CAMPO_LISTA
   * properties, building one [key, value] row per entry and clearing the map. Mode 1 moves the
   * cursor to the first row. Any non-Map result returns null.
   */
  protected ResultSet getResultSetFromMap(Object result, int mode)
    throws SQLException
  {
    ResultSet resultSet = null;
    if ((result instanceof Map))
    {
      Map map = (Map) result;
      List rows;
      if (map.size() == 0)
      {
        rows = Collections.emptyList();
      }
      else
      {
        rows = new ArrayList(map.size());
        for (Iterator iterator = map.keySet().iterator(); iterator.hasNext();)
        {
          Object key = iterator.next();
          ArrayList row = new ArrayList(2);
          row.add(key);
          row.add(map.get(key));
          rows.add(row);
        }
        map.clear();
      }
      resultSet = new CachedRowSetImpl2();
      ((CachedRowSetImpl2)resultSet).populate2(rows, this.component.getProperty(ComponentProperty.CAMPO_CHAVE), this.component.getProperty(ComponentProperty.CAMPO_LISTA));
      if (mode == 1) {
        resultSet.first();
      }
    }
    return resultSet;
  }
  
  /**
   * Adds one bubble per row from the x, y and radius columns, labelled when a non-empty label is
   * available; getDouble turns null values into 0.
   */
  public void plotChart(Bubble bubble)
    throws Exception
  {
    ResultSet resultSet = null;
    try
    {
      switch (this.component.getPropertyAsInt(ComponentProperty.ORIGEM_DADOS))
      {
      case RESULTSET: 
        resultSet = getSeriesResultSet();
        break;
      case 2: 
        // Rule source: the bubble loader sets all four field properties, so they are read after
        // this call.
        resultSet = getBubbleResultSet(1, null);
      }
      setMarks(bubble);
      
      String labelField = this.component.getProperty(ComponentProperty.CAMPO_ETIQUETA);
      boolean hasLabelField = labelField.length() > 0;
      
      String valueField = this.component.getProperty(ComponentProperty.CAMPO_VALOR);
      String yValueField = this.component.getProperty(ComponentProperty.CAMPO_VALOR_Y);
      String radiusField = this.component.getProperty(ComponentProperty.CAMPO_VALOR_RAIO);
      while (resultSet.next()) {
        if (hasLabelField)
        {
          String label = resultSet.getString(labelField);
          boolean hasLabel = (label != null) && (label.length() > 0);
          if (hasLabel) {
            bubble.add(resultSet.getDouble(valueField), resultSet.getDouble(yValueField), resultSet.getDouble(radiusField), label);
          } else {
            bubble.add(resultSet.getDouble(valueField), resultSet.getDouble(yValueField), resultSet.getDouble(radiusField));
          }
        }
        else
        {
          bubble.add(resultSet.getDouble(valueField), resultSet.getDouble(yValueField), resultSet.getDouble(radiusField));
        }
      }
    }
    finally
    {
      DBConnection.close(resultSet);
    }
  }
  
  public void designJsObject()
    throws Exception
  {
    super.designJsObject();
  }
  
  /**
   * Bar series have no specific setSeriesProperties overload, so the generic one runs; the
   * advanced property chooses between the label/value legacy loader and the typed
   * plotChart(Series) loader.
   */
  public void fillChart(Bar bar)
    throws Exception
  {
    setSeriesProperties(bar);
    if (Functions.stringToBoolean(this.sys.getAdvancedProperty(a.a("")))) {
      plotChartLegacy(bar);
    } else {
      plotChart(bar);
    }
  }
  
  /**
   * Stores the access permission in the inherited perm field.
   */
  public void setPermission(WFRAccessPermission permission)
  {
    this.perm = permission;
  }
  
  /**
   * Fallback overload for series types without a more specific fillChart; HorizLine, HorizBar and
   * HorizArea from designSerie resolve to the most specific overload for their static type.
   */
  public void fillChart(Series series)
    throws Exception
  {
    setSeriesProperties(series);
    plotChart(series);
  }
  
  /**
   * Rule-backed loader for Gantt charts: a non-empty List becomes a row set with columns label
   * (VARCHAR), task id (INTEGER), start and end (DATE) and next task id (INTEGER). An empty list
   * or a non-list result falls back to the component's SQL.
   */
  private ResultSet getGanttResultSet(int mode, Criteria criteria)
    throws Exception, SQLException
  {
    ResultSet resultSet = null;
    this.component.setProperty(ComponentProperty.CAMPO_ETIQUETA, LABEL_FIELD);
    this.component.setProperty(ComponentProperty.CAMPO_TAREFA, TASK_FIELD);
    this.component.setProperty(ComponentProperty.CAMPO_DATA_INICIO, START_DATE_FIELD);
    this.component.setProperty(ComponentProperty.CAMPO_DATA_FIM, END_DATE_FIELD);
    this.component.setProperty(ComponentProperty.CAMPO_PROXIMA_TAREFA, NEXT_TASK_FIELD);
    
    Object result = executeGetDataListRule(mode, criteria);
    if ((result instanceof List))
    {
      List rows = (List) result;
      if (rows.size() > 0)
      {
        ArrayList fieldNames = new ArrayList(2);
        fieldNames.add(LABEL_FIELD);
        fieldNames.add(TASK_FIELD);
        fieldNames.add(START_DATE_FIELD);
        fieldNames.add(END_DATE_FIELD);
        fieldNames.add(NEXT_TASK_FIELD);
        ArrayList fieldTypes = new ArrayList(4);
        fieldTypes.add(Integer.valueOf(Types.VARCHAR));
        fieldTypes.add(Integer.valueOf(Types.INTEGER));
        fieldTypes.add(Integer.valueOf(Types.DATE));
        fieldTypes.add(Integer.valueOf(Types.DATE));
        fieldTypes.add(Integer.valueOf(Types.INTEGER));
        resultSet = new CachedRowSetImpl2();
        ((CachedRowSetImpl2) resultSet).populateList(fieldNames, fieldTypes, rows);
        resultSet.beforeFirst();
      }
      else
      {
        resultSet = getSeriesResultSet();
      }
    }
    else
    {
      resultSet = getSeriesResultSet();
    }
    return resultSet;
  }
  
  /**
   * Applies the CIRCULAR flag, then the shared settings.
   */
  public void setSeriesProperties(Pie pie)
  {
    pie.setCircled(this.component.getPropertyAsBool(ComponentProperty.CIRCULAR));
    setSeriesProperties((Series)pie);
  }
  
  /**
   * Pointer style comes from BUBBLE_STACK_MAPPING using the ESTILO_BOLHA code (1 to 13); the 3D,
   * margin and transparency flags are copied from component properties before the shared settings.
   */
  public void setSeriesProperties(Bubble bubble)
  {
    bubble.getPointer().setStyle(BUBBLE_STACK_MAPPING.get(Integer.valueOf(this.component.getPropertyAsInt(ComponentProperty.ESTILO_BOLHA))));
    bubble.getPointer().setDark3D(this.component.getPropertyAsBool(ComponentProperty.MOSTRAR_3D_ESCURO_BOLHA));
    bubble.getPointer().setDraw3D(this.component.getPropertyAsBool(ComponentProperty.MOSTRAR_3D_BOLHA));
    bubble.getPointer().setInflateMargins(this.component.getPropertyAsBool(ComponentProperty.INFLAR_MARGENS));
    bubble.getPointer().setTransparency(this.component.getPropertyAsInt(ComponentProperty.TRANSPARENCIA));
    setSeriesProperties((Series)bubble);
  }
  
  /**
   * Creates the series on the given chart by TIPO_GRAFICO code: 1 line, 2 bar, 3 pie, 4 area, 5
   * horizontal line, 6 horizontal bar, 7 horizontal area, 8 Gantt, 9 bubble, 10 fast line. Only
   * the line, bar and area kinds get a stacking disposition; any other code creates nothing, and a
   * non-numeric code throws NumberFormatException.
   */
  public void designSerie(TChart chart)
    throws Exception
  {
    switch (Integer.parseInt(this.component.getProperty(ComponentProperty.TIPO_GRAFICO)))
    {
    case 1: 
      Line line = new Line(chart.getChart());
      setDisposition(line);
      fillChart(line);
      break;
    case 2: 
      Bar bar = new Bar(chart.getChart());
      setDisposition(bar);
      fillChart(bar);
      break;
    case 3: 
      Pie pie = new Pie(chart.getChart());
      fillChart(pie);
      break;
    case 4: 
      Area area = new Area(chart.getChart());
      setDisposition(area);
      fillChart(area);
      break;
    case 5: 
      HorizLine horizLine = new HorizLine(chart.getChart());
      setDisposition(horizLine);
      fillChart(horizLine);
      break;
    case 6: 
      HorizBar horizBar = new HorizBar(chart.getChart());
      setDisposition(horizBar);
      fillChart(horizBar);
      break;
    case 7: 
      HorizArea horizArea = new HorizArea(chart.getChart());
      setDisposition(horizArea);
      fillChart(horizArea);
      break;
    case 8: 
      Gantt gantt = new Gantt(chart.getChart());
      fillChart(gantt);
      break;
    case 9: 
      Bubble bubble = new Bubble(chart.getChart());
      fillChart(bubble);
      break;
    case 10: 
      FastLine fastLine = new FastLine(chart.getChart());
      fillChart(fastLine);
    }
  }
  
  /**
   * TIPO_PLOTAGEM equal to PEN draws a dash-dot line of LINHA_ESPESSURA width with a 1-pixel black
   * visible outline; any other value shows rectangle pointers at the points instead. Shared
   * settings are applied afterwards.
   */
  public void setSeriesProperties(Line line)
  {
    if (this.component.getPropertyAsInt(ComponentProperty.TIPO_PLOTAGEM) == PEN)
    {
      ChartPen pen = line.getLinePen();
      pen.setWidth(this.component.getPropertyAsInt(ComponentProperty.LINHA_ESPESSURA));
      pen.setStyle(DashStyle.DASHDOT);
      
      pen = line.getOutLine();
      pen.setWidth(1);
      pen.setColor(Color.BLACK);
      pen.setVisible(true);
    }
    else
    {
      SeriesPointer pointer = line.getPointer();
      pointer.setInflateMargins(true);
      pointer.setStyle(PointerStyle.RECTANGLE);
      pointer.setVisible(true);
      pointer.setInflateMargins(true);
    }
    setSeriesProperties((Series)line);
  }
  
  /**
   * Applies DISPOSICAO only when it is positive and present in the map for the series kind; for
   * example 3 gives a bar SELFSTACK, while a line has no entry for 3 and stays unchanged. Bars and
   * horizontal bars share BAR_STACK_MAPPING, areas share AREA_STACK_MAPPING, and lines share
   * LINE_STACK_MAPPING.
   */
  private void setDisposition(Series series)
  {
    int disposition;
    if ((disposition = this.component.getPropertyAsInt(ComponentProperty.DISPOSICAO)) > 0) {
      if ((series instanceof Bar))
      {
        if (BAR_STACK_MAPPING.containsKey(Integer.valueOf(disposition))) {
          ((Bar) series).setMultiBar(BAR_STACK_MAPPING.get(Integer.valueOf(disposition)));
        }
      }
      else if ((series instanceof HorizBar))
      {
        if (BAR_STACK_MAPPING.containsKey(Integer.valueOf(disposition))) {
          ((HorizBar) series).setMultiBar(BAR_STACK_MAPPING.get(Integer.valueOf(disposition)));
        }
      }
      else if ((series instanceof Area))
      {
        if (AREA_STACK_MAPPING.containsKey(Integer.valueOf(disposition))) {
          ((Area) series).setMultiArea(AREA_STACK_MAPPING.get(Integer.valueOf(disposition)));
        }
      }
      else if ((series instanceof HorizArea))
      {
        if (AREA_STACK_MAPPING.containsKey(Integer.valueOf(disposition))) {
          ((HorizArea) series).setMultiArea(AREA_STACK_MAPPING.get(Integer.valueOf(disposition)));
        }
      }
      else if ((series instanceof Line))
      {
        if (LINE_STACK_MAPPING.containsKey(Integer.valueOf(disposition))) {
          ((Line) series).setStacked(LINE_STACK_MAPPING.get(Integer.valueOf(disposition)));
        }
      }
      else if (((series instanceof HorizLine)) && (LINE_STACK_MAPPING.containsKey(Integer.valueOf(disposition)))) {
        ((HorizLine) series).setStacked(LINE_STACK_MAPPING.get(Integer.valueOf(disposition)));
      }
    }
  }
  
  /**
   * Adds one bar per row, with start and end dates, its row index as the y position and the label,
   * then links tasks. Each task id is mapped to its row index and each row's next-task id is
   * stored in a list kept in row order, so the links can be resolved once all rows are known.
   */
  public void plotChart(Gantt gantt)
    throws Exception
  {
    ResultSet resultSet = null;
    try
    {
      switch (this.component.getPropertyAsInt(ComponentProperty.ORIGEM_DADOS))
      {
      case RESULTSET: 
        resultSet = getSeriesResultSet();
        break;
      case 2: 
        // Rule source: the Gantt loader sets the five field properties, so they are read after
        // this call.
        resultSet = getGanttResultSet(1, null);
      }
      setMarks(gantt);
      
      int i = 0;
      
      String labelField = this.component.getProperty(ComponentProperty.CAMPO_ETIQUETA);
      String taskField = this.component.getProperty(ComponentProperty.CAMPO_TAREFA);
      String startDateField = this.component.getProperty(ComponentProperty.CAMPO_DATA_INICIO);
      String endDateField = this.component.getProperty(ComponentProperty.CAMPO_DATA_FIM);
      
      String nextTaskField = this.component.getProperty(ComponentProperty.CAMPO_PROXIMA_TAREFA);
      boolean hasNextTaskField = nextTaskField.length() > 0;
      
      ArrayList nextTaskIds = new ArrayList();
      HashMap rowByTaskId = new HashMap();
      while (resultSet.next())
      {
        String label = resultSet.getString(labelField);
        int taskId = resultSet.getInt(taskField);
        Date startDate = resultSet.getDate(startDateField);
        // Start and end dates must be non-null; a null date throws NullPointerException here.
        DateTime start = new DateTime(startDate.getTime());
        
        Date endDate = resultSet.getDate(endDateField);
        DateTime end = new DateTime(endDate.getTime());
        
        gantt.add(start, end, i, label);
        
        // When two rows share a task id, the later row's index replaces the earlier one.
        rowByTaskId.put(Integer.valueOf(taskId), Integer.valueOf(i));
        // A null next-task column or no next-task field stores null, keeping nextTaskIds aligned
        // with row indexes.
        if (hasNextTaskField) {
          if (resultSet.getObject(nextTaskField) != null)
          {
            Integer nextTaskId = Integer.valueOf(resultSet.getInt(nextTaskField));
            nextTaskIds.add(nextTaskId);
          }
          else
          {
            nextTaskIds.add(null);
          }
        } else {
          nextTaskIds.add(null);
        }
        i++;
      }
      ValueList nextTasks = gantt.getNextTasks();
      Integer nextTaskRow;
      // Resolves each stored next-task id to the row holding that task, or -1 when the id is null
      // or matches no row. For example task ids 10 and 20 at rows 0 and 1, with row 0 pointing to
      // 20, give next tasks [1, -1].
      for (int k = 0; k < nextTaskIds.size(); k++) {
        if ((nextTaskRow = (Integer)rowByTaskId.get(nextTaskIds.get(k))) != null) {
          nextTasks.setValue(k, nextTaskRow.intValue());
        } else {
          nextTasks.setValue(k, -1.0D);
        }
      }
      // Connecting lines between linked tasks are made visible and drawn with the series' own line
      // pen.
      gantt.getConnectingPen().setVisible(true);
      gantt.getConnectingPen().assign(gantt.getLinePen());
      gantt.getConnectingPen().setUsesVisible(true);
    }
    finally
    {
      DBConnection.close(resultSet);
    }
  }
  
  /**
   * Turns off drawing every point before the shared settings are applied.
   */
  public void setSeriesProperties(FastLine fastLine)
  {
    fastLine.setDrawAllPoints(false);
    setSeriesProperties((Series)fastLine);
  }
  
  /**
   * The explode distance for the biggest slice is set from DISTANCIA_MAIOR_FATIA after the slices
   * have been added.
   */
  public void fillChart(Pie pie)
    throws Exception
  {
    setSeriesProperties(pie);
    plotChart(pie);
    pie.setExplodeBiggest(this.component.getPropertyAsInt(ComponentProperty.DISTANCIA_MAIOR_FATIA));
  }
  
  /**
   * Default data path: the component's SQL has its parameters filled from the current row and
   * request, then runs on the connection named by FONTEDEDADOS.
   */
  public ResultSet getSeriesResultSet()
    throws Exception
  {
    PreparedSQL preparedSQL = this.data.parseParams(this.component.getProperty(ComponentProperty.SQL), this.rs, this.request);
    return this.data.connection(this.component.getProperty(ComponentProperty.FONTEDEDADOS)).getResultSet(preparedSQL);
  }
  
  /**
   * Applies the DEGRAU flag as the stairs mode, then the shared settings.
   */
  public void setSeriesProperties(Area area)
  {
    area.setStairs(this.component.getPropertyAsBool(ComponentProperty.DEGRAU));
    setSeriesProperties((Series)area);
  }
  
  /**
   * True only for DATE, TIME and TIMESTAMP columns; false for an empty field name or a null result
   * set.
   */
  private boolean isDate(ResultSet resultSet, String field)
    throws SQLException
  {
    if ((resultSet != null) && (field != null) && (field.length() > 0))
    {
      int column = resultSet.findColumn(field);
      switch (resultSet.getMetaData().getColumnType(column))
      {
      case Types.DATE: 
      case Types.TIME: 
      case Types.TIMESTAMP: 
        return true;
      }
    }
    return false;
  }
  
  /**
   * Rule-backed loader for plotChart(Series): a non-empty List becomes a row set with columns
   * label (VARCHAR) and x and y values (both DOUBLE), so the typed dispatch there sees a numeric x
   * and y. Any other result falls back to the component's SQL.
   */
  protected ResultSet getSeriesResultSet(int mode, Criteria criteria)
    throws Exception
  {
    ResultSet resultSet = null;
    this.component.setProperty(ComponentProperty.CAMPO_ETIQUETA, LABEL_FIELD);
    this.component.setProperty(ComponentProperty.CAMPO_VALOR, VALUE_FIELD);
    this.component.setProperty(ComponentProperty.CAMPO_VALOR_Y, Y_VALUE_FIELD);
    
    Object result = executeGetDataListRule(mode, criteria);
    if ((result instanceof List))
    {
      List rows = (List) result;
      if (rows.size() > 0)
      {
        ArrayList fieldNames = new ArrayList(2);
        fieldNames.add(LABEL_FIELD);
        fieldNames.add(VALUE_FIELD);
        fieldNames.add(Y_VALUE_FIELD);
        ArrayList fieldTypes = new ArrayList(2);
        fieldTypes.add(Integer.valueOf(Types.VARCHAR));
        fieldTypes.add(Integer.valueOf(Types.DOUBLE));
        fieldTypes.add(Integer.valueOf(Types.DOUBLE));
        resultSet = new CachedRowSetImpl2();
        ((CachedRowSetImpl2) resultSet).populateList(fieldNames, fieldTypes, rows);
        resultSet.beforeFirst();
      }
      else
      {
        resultSet = getSeriesResultSet();
      }
    }
    else
    {
      resultSet = getSeriesResultSet();
    }
    return resultSet;
  }
  
  public void fillChart(FastLine fastLine)
    throws Exception
  {
    setSeriesProperties(fastLine);
    plotChart(fastLine);
  }
  
  /**
   * Fills the lookup tables: bar dispositions 1 to 6, line dispositions 2, 4, 5 and 7, area
   * dispositions 2, 4 and 5, and bubble pointer styles 1 to 13; codes without an entry are ignored
   * by setDisposition.
   */
  static
  {
    BAR_STACK_MAPPING.put(Integer.valueOf(1), MultiBars.SIDE);
    BAR_STACK_MAPPING.put(Integer.valueOf(2), MultiBars.STACKED);
    BAR_STACK_MAPPING.put(Integer.valueOf(3), MultiBars.SELFSTACK);
    BAR_STACK_MAPPING.put(Integer.valueOf(4), MultiBars.NONE);
    BAR_STACK_MAPPING.put(Integer.valueOf(5), MultiBars.STACKED100);
    BAR_STACK_MAPPING.put(Integer.valueOf(6), MultiBars.SIDEALL);
    LINE_STACK_MAPPING.put(Integer.valueOf(2), CustomStack.STACK);
    LINE_STACK_MAPPING.put(Integer.valueOf(4), CustomStack.NONE);
    LINE_STACK_MAPPING.put(Integer.valueOf(5), CustomStack.STACK100);
    LINE_STACK_MAPPING.put(Integer.valueOf(7), CustomStack.OVERLAP);
    
    AREA_STACK_MAPPING.put(Integer.valueOf(2), MultiAreas.STACKED);
    AREA_STACK_MAPPING.put(Integer.valueOf(4), MultiAreas.NONE);
    AREA_STACK_MAPPING.put(Integer.valueOf(5), MultiAreas.STACKED100);
    
    BUBBLE_STACK_MAPPING.put(Integer.valueOf(1), PointerStyle.RECTANGLE);
    BUBBLE_STACK_MAPPING.put(Integer.valueOf(2), PointerStyle.CIRCLE);
    BUBBLE_STACK_MAPPING.put(Integer.valueOf(3), PointerStyle.TRIANGLE);
    BUBBLE_STACK_MAPPING.put(Integer.valueOf(4), PointerStyle.DOWNTRIANGLE);
    BUBBLE_STACK_MAPPING.put(Integer.valueOf(5), PointerStyle.CROSS);
    BUBBLE_STACK_MAPPING.put(Integer.valueOf(6), PointerStyle.DIAGCROSS);
    BUBBLE_STACK_MAPPING.put(Integer.valueOf(7), PointerStyle.STAR);
    BUBBLE_STACK_MAPPING.put(Integer.valueOf(8), PointerStyle.DIAMOND);
    BUBBLE_STACK_MAPPING.put(Integer.valueOf(9), PointerStyle.SMALLDOT);
    BUBBLE_STACK_MAPPING.put(Integer.valueOf(10), PointerStyle.NOTHING);
    BUBBLE_STACK_MAPPING.put(Integer.valueOf(11), PointerStyle.LEFTTRIANGLE);
    BUBBLE_STACK_MAPPING.put(Integer.valueOf(12), PointerStyle.RIGHTTRIANGLE);
    BUBBLE_STACK_MAPPING.put(Integer.valueOf(13), PointerStyle.POLISHEDSPHERE);
  }
  
  public HTMLChart getHtmlChart()
  {
    return this.htmlChart;
  }
  
  /**
   * Runs the rule named by NOME_FLUXO and returns its result object, or null when no name is set;
   * JavaScript rules are rejected with an exception. The rule gets three arguments: the mode, then
   * the value and type of the criteria's first key, or two nulls when criteria is null or empty.
   * It runs in a transaction that is committed on success; on failure it is logged, rolled back
   * and rethrown.
   */
  private Object executeGetDataListRule(int mode, Criteria criteria)
    throws Exception
  {
    String ruleName = this.component.getProperty(ComponentProperty.NOME_FLUXO);
    Object result = null;
    if ((ruleName != null) && (ruleName.length() > 0))
    {
      if (this.sys.getJSManager().isJSRule(ruleName)) {
        throw new Exception(a.a(""));
      }
      Variant[] arguments = new Variant[3];
      arguments[0] = VariantPool.get(Long.valueOf(mode));
      if ((criteria == null) || (criteria.size() == 0))
      {
        arguments[1] = Variant.VARIANT_NULL;
        arguments[2] = Variant.VARIANT_NULL;
      }
      else
      {
        String field = criteria.getKeys().next();
        Criteria.CriteriaItem item = criteria.getItem(field);
        arguments[1] = VariantPool.get(item.value);
        arguments[2] = VariantPool.get(Integer.valueOf(item.type));
      }
      DBConnection connection = this.data.connection();
      try
      {
        WFRRuleClient ruleClient = new WFRRuleClient(this.sys, this.data, null, this.request);
        // The current row must be a WFRResultSet, since the form data is built and filled from it
        // by cast.
        WFRFormData formData = new WFRFormData((WFRResultSet)this.rs, this.request, this.component.getForm(), this.data, this.out);
        formData.fill((WFRResultSet)this.rs);
        
        WFRRule rule = this.sys.getRuleManager().getRuleClass(ruleName, ruleClient, connection, formData, this.htmli.isDevelopmentMode());
        
        connection.startTransactionIfNecessary();
        result = rule.execute(arguments).getObject();
        connection.commitTransaction();
      }
      catch (Exception exception)
      {
        logger.error("SYSTEM", this.sys.getCode(), a.a("") + ruleName + a.a(""), exception);
        // A rollback failure is only logged, so the original exception is the one rethrown.
        try
        {
          if (connection != null) {
            connection.rollbackTransaction();
          }
        }
        catch (Exception rollbackException)
        {
          logger.error("SYSTEM", this.sys.getCode(), a.a("") + ruleName + a.a(""), rollbackException);
        }
        throw exception;
      }
    }
    return result;
  }
  
  /**
   * True only for LONGVARCHAR, CHAR and VARCHAR columns; false for an empty field name or a null
   * result set.
   */
  private boolean isString(ResultSet resultSet, String field)
    throws SQLException
  {
    if ((resultSet != null) && (field != null) && (field.length() > 0))
    {
      int column = resultSet.findColumn(field);
      switch (resultSet.getMetaData().getColumnType(column))
      {
      case Types.LONGVARCHAR: 
      case Types.CHAR: 
      case Types.VARCHAR: 
        return true;
      }
    }
    return false;
  }
}
