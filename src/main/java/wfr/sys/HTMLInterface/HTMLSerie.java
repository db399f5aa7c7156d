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
  public static final int DOTS = 2;
  public static final int PEN = 1;
  public static final int SELFSTACK = 3;
  public static final int FLOW = 2;
  public static final int STACKED = 2;
  public static final int SIDE = 4;
  public static final int SIDEALL = 1;
  public static final int RESULTSET = 1;
  public HTMLChart htmlChart = null;
  protected List<String> onPlotSerie;
  
  public void setMarks(Series paramSeries)
  {
    paramSeries.getMarks().setVisible(this.component.getPropertyAsBool(ComponentProperty.MOSTRAR_MARCAS));
    switch (this.component.getPropertyAsInt(ComponentProperty.CONTEUDO_MARCAS))
    {
    case 1: 
      paramSeries.getMarks().setStyle(MarksStyle.LABEL);
      break;
    case 2: 
      paramSeries.getMarks().setStyle(MarksStyle.LABELPERCENT);
      break;
    case 3: 
      paramSeries.getMarks().setStyle(MarksStyle.LABELPERCENTTOTAL);
      break;
    case 4: 
      paramSeries.getMarks().setStyle(MarksStyle.LABELVALUE);
      break;
    case 5: 
      paramSeries.getMarks().setStyle(MarksStyle.LEGEND);
      break;
    case 6: 
      paramSeries.getMarks().setStyle(MarksStyle.PERCENT);
      break;
    case 7: 
      paramSeries.getMarks().setStyle(MarksStyle.PERCENTTOTAL);
      break;
    case 8: 
      paramSeries.getMarks().setStyle(MarksStyle.VALUE);
      break;
    case 9: 
      paramSeries.getMarks().setStyle(MarksStyle.XVALUE);
      break;
    case 10: 
      paramSeries.getMarks().setStyle(MarksStyle.XY);
      break;
    default: 
      paramSeries.getMarks().setStyle(MarksStyle.VALUE);
    }
  }
  
  public void fillChart(Gantt paramGantt)
    throws Exception
  {
    setSeriesProperties(paramGantt);
    plotChart(paramGantt);
  }
  
  public void innerHTML(WFRPrintWriter paramWFRPrintWriter, String paramString)
    throws Exception
  {}
  
  public void fillChart(Line paramLine)
    throws Exception
  {
    setSeriesProperties(paramLine);
    plotChart(paramLine);
  }
  
  public void fillChart(Bubble paramBubble)
    throws Exception
  {
    setSeriesProperties(paramBubble);
    plotChart(paramBubble);
  }
  
  public void plotChartLegacy(Bar paramBar)
    throws Exception
  {
    ResultSet localResultSet = null;
    try
    {
      switch (this.component.getPropertyAsInt(ComponentProperty.ORIGEM_DADOS))
      {
      case 1: 
        localResultSet = getSeriesResultSet();
        break;
      case 2: 
        localResultSet = getBarAndPieResultSet(1, null);
      }
      setMarks(paramBar);
      String str1 = "";
      str1 = this.component.getProperty(ComponentProperty.CAMPO_ETIQUETA);
      boolean bool = str1.length() > 0;
      String str2 = this.component.getProperty(ComponentProperty.CAMPO_VALOR);
      while (localResultSet.next()) {
        if (bool)
        {
          String str3 = null;
          str3 = localResultSet.getString(str1);
          boolean bool1 = (str3 != null) && (str3.length() > 0);
          if (bool1) {
            paramBar.add(localResultSet.getDouble(str2), str3);
          } else {
            paramBar.add(localResultSet.getDouble(str2));
          }
        }
        else
        {
          paramBar.add(localResultSet.getDouble(str2));
        }
      }
    }
    finally
    {
      DBConnection.close(localResultSet);
    }
  }
  
  private DateTime getDateTime(ResultSet paramResultSet, String paramString)
    throws SQLException
  {
    DateTime localDateTime = null;
    if ((paramResultSet != null) && (paramString != null) && (paramString.length() > 0))
    {
      int i = paramResultSet.findColumn(paramString);
      switch (paramResultSet.getMetaData().getColumnType(i))
      {
      case 91: 
        localDateTime = new DateTime(paramResultSet.getDate(paramString).getTime());
        break;
      case 92: 
        localDateTime = new DateTime(paramResultSet.getTime(paramString).getTime());
        break;
      case 93: 
        localDateTime = new DateTime(paramResultSet.getTimestamp(paramString).getTime());
        break;
      default: 
        localDateTime = new DateTime(Functions.toDate(paramResultSet.getString(paramString)).getTime());
      }
    }
    return localDateTime;
  }
  
  public void plotChart(Series paramSeries)
    throws Exception
  {
    ResultSet localResultSet = null;
    try
    {
      switch (this.component.getPropertyAsInt(ComponentProperty.ORIGEM_DADOS))
      {
      case 1: 
        localResultSet = getSeriesResultSet();
        break;
      case 2: 
        localResultSet = getSeriesResultSet(1, null);
      }
      setMarks(paramSeries);
      
      String str1 = "";
      str1 = this.component.getProperty(ComponentProperty.CAMPO_ETIQUETA).trim();
      boolean bool1 = str1.length() > 0;
      
      String str2 = "";
      str2 = this.component.getProperty(ComponentProperty.CAMPO_VALOR).trim();
      boolean bool2 = str2.length() > 0;
      
      String str3 = "";
      str3 = this.component.getProperty(ComponentProperty.CAMPO_VALOR_Y).trim();
      while (localResultSet.next())
      {
        boolean bool3 = isDate(localResultSet, str2);
        boolean bool4 = isNumeric(localResultSet, str2);
        boolean bool5 = isDate(localResultSet, str3);
        boolean bool6 = isNumeric(localResultSet, str3);
        
        String str4;
        if (((str4 = this.htmlChart.getDescription()) == null) || (str4.trim().length() == 0)) {
          str4 = this.htmlChart.getName();
        }
        String str5 = null;
        if (bool1) {
          str5 = localResultSet.getString(str1);
        }
        boolean bool7 = (str5 != null) && (str5.length() > 0);
        
        boolean bool8 = false;
        if (bool2) {
          bool8 = localResultSet.getObject(str2) != null;
        }
        if (!bool8)
        {
          if (bool7) {
            paramSeries.add(localResultSet.getDouble(str3), str5);
          } else {
            paramSeries.add(localResultSet.getDouble(str3));
          }
        }
        else if (bool3)
        {
          if (bool5)
          {
            paramSeries.add(getDateTime(localResultSet, str2), getDateTime(localResultSet, str3));
          }
          else if (bool6)
          {
            if (bool7) {
              paramSeries.add(getDateTime(localResultSet, str2), localResultSet.getDouble(str3), str5);
            } else {
              paramSeries.add(getDateTime(localResultSet, str2), localResultSet.getDouble(str3), "");
            }
          }
          else
          {
            String str6 = getResources().getString(ExceptionMessage.ERROR_TEXT_X_Y_AXIS);
            throw new WFRException(ExceptionMessage.ERROR_CHART_ERROR_MESSAGE, paramSeries.getDescription(), str4, str6);
          }
        }
        else if (bool4)
        {
          if (bool6)
          {
            if (bool7) {
              paramSeries.add(localResultSet.getDouble(str2), localResultSet.getDouble(str3), str5);
            } else {
              paramSeries.add(localResultSet.getDouble(str2), localResultSet.getDouble(str3));
            }
          }
          else
          {
            String str6 = getResources().getString(ExceptionMessage.ERROR_DATE_TIME_Y_AXIS);
            throw new WFRException(ExceptionMessage.ERROR_CHART_ERROR_MESSAGE, paramSeries.getDescription(), str4, str6);
          }
        }
        else
        {
          String str6 = getResources().getString(ExceptionMessage.ERROR_TEXT_X_AXIS_EXIST_Y_AXIS);
          throw new WFRException(ExceptionMessage.ERROR_CHART_ERROR_MESSAGE, paramSeries.getDescription(), str4, str6);
        }
      }
    }
    finally
    {
      DBConnection.close(localResultSet);
    }
  }
  
  public void plotChart(Pie paramPie)
    throws Exception
  {
    ResultSet localResultSet = null;
    try
    {
      switch (this.component.getPropertyAsInt(ComponentProperty.ORIGEM_DADOS))
      {
      case 1: 
        localResultSet = getSeriesResultSet();
        break;
      case 2: 
        localResultSet = getBarAndPieResultSet(1, null);
      }
      setMarks(paramPie);
      String str1 = "";
      str1 = this.component.getProperty(ComponentProperty.CAMPO_ETIQUETA);
      boolean bool1 = str1.length() > 0;
      
      String str2 = "";
      str2 = this.component.getProperty(ComponentProperty.CAMPO_VALOR);
      while (localResultSet.next()) {
        if (bool1)
        {
          String str3 = null;
          str3 = localResultSet.getString(str1);
          boolean bool2 = (str3 != null) && (str3.length() > 0);
          if (bool2) {
            paramPie.add(localResultSet.getDouble(str2), str3);
          } else {
            paramPie.add(localResultSet.getDouble(str2));
          }
        }
        else
        {
          paramPie.add(localResultSet.getDouble(str2));
        }
      }
    }
    finally
    {
      DBConnection.close(localResultSet);
    }
  }
  
  public void setHtmlChart(HTMLChart paramHTMLChart)
  {
    this.htmlChart = paramHTMLChart;
  }
  
  public HTMLSerie(HTMLInterface paramHTMLInterface, WFRData paramWFRData, WFRSystem paramWFRSystem, WFRComponent paramWFRComponent, ResultSet paramResultSet, PrintWriter paramPrintWriter)
    throws Exception
  {
    super(paramHTMLInterface, paramWFRData, paramWFRSystem, paramWFRComponent, paramResultSet, paramPrintWriter);
    this.onPlotSerie = new ArrayList();
  }
  
  public void processEvents()
    throws Exception
  {
    super.processEvents();
    processEvents(a.a(""), this.onPlotSerie);
    doJsEvent(a.a(""), this.onPlotSerie);
  }
  
  private boolean isNumeric(ResultSet paramResultSet, String paramString)
    throws SQLException
  {
    if ((paramResultSet != null) && (paramString != null) && (paramString.length() > 0))
    {
      int i = paramResultSet.findColumn(paramString);
      switch (paramResultSet.getMetaData().getColumnType(i))
      {
      case -7: 
      case -6: 
      case -5: 
      case 2: 
      case 3: 
      case 4: 
      case 5: 
      case 6: 
      case 7: 
      case 8: 
        return true;
      }
    }
    return false;
  }
  
  public void setSeriesProperties(Series paramSeries)
  {
    paramSeries.getMarks().setVisible(Boolean.parseBoolean(this.component.getProperty(ComponentProperty.VISIVEL)));
    paramSeries.setShowInLegend(this.component.getPropertyAsBool(ComponentProperty.APARECER_EM_LEGENDA));
    if ((this.component.getProperty(ComponentProperty.COR) != null) && (!this.component.getProperty(ComponentProperty.COR).isEmpty())) {
      paramSeries.setColor(Color.fromCode(WFRAppearance.getColor(this.component.getProperty(ComponentProperty.COR))));
    }
    paramSeries.setTitle(this.component.getProperty(ComponentProperty.TITULO));
    paramSeries.setColorEach(Boolean.parseBoolean(this.component.getProperty(ComponentProperty.COR_PARA_CADA)));
    
    int i = 0;
    if (this.component.getPropertyAsInt(ComponentProperty.SERIES_PRECISAO_CASAS_DECIMAIS) > 0) {
      i = this.component.getPropertyAsInt(ComponentProperty.SERIES_PRECISAO_CASAS_DECIMAIS);
    } else if (this.sys.getAdvancedProperty(a.a("")).length() > 0) {
      i = Integer.parseInt(this.sys.getAdvancedProperty(a.a("")));
    }
    if (i > 0)
    {
      String str = a.a("");
      str = str + Functions.stringRepeat("#", i);
      paramSeries.setValueFormat(str);
    }
    if ((paramSeries.getChart().getParent() instanceof TChart)) {
      ((TChart)TChart.class.cast(paramSeries.getChart().getParent())).setLegendResolver(new LegendResolver()
      {
        public LegendItemCoordinates getItemCoordinates(Legend paramAnonymousLegend, LegendItemCoordinates paramAnonymousLegendItemCoordinates)
        {
          return paramAnonymousLegendItemCoordinates;
        }
        
        public Rectangle getBounds(Legend paramAnonymousLegend, Rectangle paramAnonymousRectangle)
        {
          return paramAnonymousRectangle;
        }
        
        public String getItemText(Legend paramAnonymousLegend, LegendStyle paramAnonymousLegendStyle, int paramAnonymousInt, String paramAnonymousString)
        {
          if (paramAnonymousLegend.getTextStyle() != LegendTextStyle.PERCENT) {
            return paramAnonymousString;
          }
          paramAnonymousString = paramAnonymousString.substring(0, paramAnonymousString.length() - 1).trim();
          DecimalFormat localDecimalFormat = new DecimalFormat(a.a(""));
          paramAnonymousString = paramAnonymousString.replace(a.a(""), a.a(""));
          double d = Double.parseDouble(paramAnonymousString) * 100.0D;
          return localDecimalFormat.format(d) + a.a("");
        }
      });
    }
  }
  
  private static final Map<Integer, MultiBars> BAR_STACK_MAPPING = new HashMap(6);
  private static final Map<Integer, CustomStack> LINE_STACK_MAPPING = new HashMap(4);
  private static final Map<Integer, MultiAreas> AREA_STACK_MAPPING = new HashMap(3);
  private static final Map<Integer, PointerStyle> BUBBLE_STACK_MAPPING = new HashMap();
  private static final String LABEL_FIELD = "LabelField";
  private static final String VALUE_FIELD = "ValueField";
  private static final String START_DATE_FIELD = "StartDateField";
  private static final String END_DATE_FIELD = "EndDateField";
  private static final String RADIUS_FIELD = "RadiusField";
  private static final String Y_VALUE_FIELD = "YValueField";
  private static final String TASK_FIELD = "TaskField";
  private static final String NEXT_TASK_FIELD = "NextTaskField";
  
  private ResultSet getBubbleResultSet(int paramInt, Criteria paramCriteria)
    throws Exception, SQLException
  {
    ResultSet localResultSet = null;
    this.component.setProperty(ComponentProperty.CAMPO_ETIQUETA, "LabelField");
    this.component.setProperty(ComponentProperty.CAMPO_VALOR, "ValueField");
    this.component.setProperty(ComponentProperty.CAMPO_VALOR_Y, "YValueField");
    this.component.setProperty(ComponentProperty.CAMPO_VALOR_RAIO, "RadiusField");
    
    Object localObject = executeGetDataListRule(paramInt, paramCriteria);
    if ((localObject instanceof List))
    {
      List localList1 = (List)List.class.cast(localObject);
      if (localList1.size() > 0)
      {
        ArrayList localArrayList1 = new ArrayList(2);
        localArrayList1.add("LabelField");
        localArrayList1.add("ValueField");
        localArrayList1.add("YValueField");
        localArrayList1.add("RadiusField");
        ArrayList localArrayList2 = new ArrayList(4);
        localArrayList2.add(Integer.valueOf(12));
        localArrayList2.add(Integer.valueOf(8));
        localArrayList2.add(Integer.valueOf(8));
        localArrayList2.add(Integer.valueOf(8));
        localResultSet = new CachedRowSetImpl2();
        ((CachedRowSetImpl2)CachedRowSetImpl2.class.cast(localResultSet)).populateList(localArrayList1, localArrayList2, localList1);
        localResultSet.beforeFirst();
      }
      else
      {
        localResultSet = getSeriesResultSet();
      }
    }
    else
    {
      localResultSet = getSeriesResultSet();
    }
    return localResultSet;
  }
  
  private ResultSet getBarAndPieResultSet(int paramInt, Criteria paramCriteria)
    throws Exception, SQLException
  {
    ResultSet localResultSet = null;
    this.component.setProperty(ComponentProperty.CAMPO_ETIQUETA, "LabelField");
    this.component.setProperty(ComponentProperty.CAMPO_VALOR, "ValueField");
    
    Object localObject = executeGetDataListRule(paramInt, paramCriteria);
    if (((localObject instanceof Map)) || ((localObject instanceof List)))
    {
      Object localObject1;
      if ((localObject instanceof Map))
      {
        Map localMap = (Map)Map.class.cast(localObject);
        if (localMap.size() == 0)
        {
          localObject1 = Collections.emptyList();
        }
        else
        {
          localObject1 = new ArrayList(localMap.size());
          for (Object localObject2 = localMap.keySet().iterator(); ((Iterator)localObject2).hasNext();)
          {
            Object localObject3 = ((Iterator)localObject2).next();
            ArrayList localArrayList = new ArrayList(2);
            localArrayList.add(localObject3);
            localArrayList.add(localMap.get(localObject3));
            ((List)localObject1).add(localArrayList);
          }
          localMap.clear();
        }
        localObject = localObject1;
      }
      if ((localObject instanceof List))
      {
        localObject1 = (List)List.class.cast(localObject);
        if (((List)localObject1).size() > 0)
        {
          ArrayList localArrayList1 = new ArrayList(2);
          localArrayList1.add("LabelField");
          localArrayList1.add("ValueField");
          ArrayList localArrayList2 = new ArrayList(2);
          localArrayList2.add(Integer.valueOf(12));
          localArrayList2.add(Integer.valueOf(8));
          localResultSet = new CachedRowSetImpl2();
          ((CachedRowSetImpl2)CachedRowSetImpl2.class.cast(localResultSet)).populateList(localArrayList1, localArrayList2, (List)localObject1);
          localResultSet.beforeFirst();
        }
      }
    }
    else
    {
      localResultSet = getSeriesResultSet();
    }
    return localResultSet;
  }
  
  public void fillChart(Area paramArea)
    throws Exception
  {
    setSeriesProperties(paramArea);
    plotChart(paramArea);
  }
  
  protected ResultSet getResultSetFromMap(Object paramObject, int paramInt)
    throws SQLException
  {
    ResultSet localResultSet = null;
    if ((paramObject instanceof Map))
    {
      Object localObject1 = (Map)Map.class.cast(paramObject);
      List localList;
      if (((Map)localObject1).size() == 0)
      {
        localList = Collections.emptyList();
      }
      else
      {
        localList = new ArrayList(((Map)localObject1).size());
        for (Iterator localIterator = ((Map)localObject1).keySet().iterator(); localIterator.hasNext();)
        {
          Object localObject2 = localIterator.next();
          ArrayList localArrayList = new ArrayList(2);
          localArrayList.add(localObject2);
          localArrayList.add(((Map)localObject1).get(localObject2));
          localList.add(localArrayList);
        }
        ((Map)localObject1).clear();
      }
      localResultSet = new CachedRowSetImpl2();
      ((CachedRowSetImpl2)localResultSet).populate2(localList, this.component.getProperty(ComponentProperty.CAMPO_CHAVE), this.component.getProperty(ComponentProperty.CAMPO_LISTA));
      if (paramInt == 1) {
        localResultSet.first();
      }
    }
    return localResultSet;
  }
  
  public void plotChart(Bubble paramBubble)
    throws Exception
  {
    ResultSet localResultSet = null;
    try
    {
      switch (this.component.getPropertyAsInt(ComponentProperty.ORIGEM_DADOS))
      {
      case 1: 
        localResultSet = getSeriesResultSet();
        break;
      case 2: 
        localResultSet = getBubbleResultSet(1, null);
      }
      setMarks(paramBubble);
      
      String str1 = "";
      str1 = this.component.getProperty(ComponentProperty.CAMPO_ETIQUETA);
      boolean bool = str1.length() > 0;
      
      String str2 = "";
      str2 = this.component.getProperty(ComponentProperty.CAMPO_VALOR);
      String str3 = this.component.getProperty(ComponentProperty.CAMPO_VALOR_Y);
      String str4 = this.component.getProperty(ComponentProperty.CAMPO_VALOR_RAIO);
      while (localResultSet.next()) {
        if (bool)
        {
          String str5 = null;
          str5 = localResultSet.getString(str1);
          boolean bool2 = (str5 != null) && (str5.length() > 0);
          if (bool2) {
            paramBubble.add(localResultSet.getDouble(str2), localResultSet.getDouble(str3), localResultSet.getDouble(str4), str5);
          } else {
            paramBubble.add(localResultSet.getDouble(str2), localResultSet.getDouble(str3), localResultSet.getDouble(str4));
          }
        }
        else
        {
          paramBubble.add(localResultSet.getDouble(str2), localResultSet.getDouble(str3), localResultSet.getDouble(str4));
        }
      }
    }
    finally
    {
      DBConnection.close(localResultSet);
    }
  }
  
  public void designJsObject()
    throws Exception
  {
    super.designJsObject();
  }
  
  public void fillChart(Bar paramBar)
    throws Exception
  {
    setSeriesProperties(paramBar);
    if (Functions.stringToBoolean(this.sys.getAdvancedProperty(a.a("")))) {
      plotChartLegacy(paramBar);
    } else {
      plotChart(paramBar);
    }
  }
  
  public void setPermission(WFRAccessPermission paramWFRAccessPermission)
  {
    this.perm = paramWFRAccessPermission;
  }
  
  public void fillChart(Series paramSeries)
    throws Exception
  {
    setSeriesProperties(paramSeries);
    plotChart(paramSeries);
  }
  
  private ResultSet getGanttResultSet(int paramInt, Criteria paramCriteria)
    throws Exception, SQLException
  {
    ResultSet localResultSet = null;
    this.component.setProperty(ComponentProperty.CAMPO_ETIQUETA, "LabelField");
    this.component.setProperty(ComponentProperty.CAMPO_TAREFA, "TaskField");
    this.component.setProperty(ComponentProperty.CAMPO_DATA_INICIO, "StartDateField");
    this.component.setProperty(ComponentProperty.CAMPO_DATA_FIM, "EndDateField");
    this.component.setProperty(ComponentProperty.CAMPO_PROXIMA_TAREFA, "NextTaskField");
    
    Object localObject = executeGetDataListRule(paramInt, paramCriteria);
    if ((localObject instanceof List))
    {
      List localList1 = (List)List.class.cast(localObject);
      if (localList1.size() > 0)
      {
        ArrayList localArrayList1 = new ArrayList(2);
        localArrayList1.add("LabelField");
        localArrayList1.add("TaskField");
        localArrayList1.add("StartDateField");
        localArrayList1.add("EndDateField");
        localArrayList1.add("NextTaskField");
        ArrayList localArrayList2 = new ArrayList(4);
        localArrayList2.add(Integer.valueOf(12));
        localArrayList2.add(Integer.valueOf(4));
        localArrayList2.add(Integer.valueOf(91));
        localArrayList2.add(Integer.valueOf(91));
        localArrayList2.add(Integer.valueOf(4));
        localResultSet = new CachedRowSetImpl2();
        ((CachedRowSetImpl2)CachedRowSetImpl2.class.cast(localResultSet)).populateList(localArrayList1, localArrayList2, localList1);
        localResultSet.beforeFirst();
      }
      else
      {
        localResultSet = getSeriesResultSet();
      }
    }
    else
    {
      localResultSet = getSeriesResultSet();
    }
    return localResultSet;
  }
  
  public void setSeriesProperties(Pie paramPie)
  {
    paramPie.setCircled(this.component.getPropertyAsBool(ComponentProperty.CIRCULAR));
    setSeriesProperties((Series)paramPie);
  }
  
  public void setSeriesProperties(Bubble paramBubble)
  {
    paramBubble.getPointer().setStyle((PointerStyle)BUBBLE_STACK_MAPPING.get(Integer.valueOf(this.component.getPropertyAsInt(ComponentProperty.ESTILO_BOLHA))));
    paramBubble.getPointer().setDark3D(this.component.getPropertyAsBool(ComponentProperty.MOSTRAR_3D_ESCURO_BOLHA));
    paramBubble.getPointer().setDraw3D(this.component.getPropertyAsBool(ComponentProperty.MOSTRAR_3D_BOLHA));
    paramBubble.getPointer().setInflateMargins(this.component.getPropertyAsBool(ComponentProperty.INFLAR_MARGENS));
    paramBubble.getPointer().setTransparency(this.component.getPropertyAsInt(ComponentProperty.TRANSPARENCIA));
    setSeriesProperties((Series)paramBubble);
  }
  
  public void designSerie(TChart paramTChart)
    throws Exception
  {
    switch (Integer.parseInt(this.component.getProperty(ComponentProperty.TIPO_GRAFICO)))
    {
    case 1: 
      Line localLine = new Line(paramTChart.getChart());
      setDisposition(localLine);
      fillChart(localLine);
      break;
    case 2: 
      Bar localBar = new Bar(paramTChart.getChart());
      setDisposition(localBar);
      fillChart(localBar);
      break;
    case 3: 
      Pie localPie = new Pie(paramTChart.getChart());
      fillChart(localPie);
      break;
    case 4: 
      Area localArea = new Area(paramTChart.getChart());
      setDisposition(localArea);
      fillChart(localArea);
      break;
    case 5: 
      HorizLine localHorizLine = new HorizLine(paramTChart.getChart());
      setDisposition(localHorizLine);
      fillChart(localHorizLine);
      break;
    case 6: 
      HorizBar localHorizBar = new HorizBar(paramTChart.getChart());
      setDisposition(localHorizBar);
      fillChart(localHorizBar);
      break;
    case 7: 
      HorizArea localHorizArea = new HorizArea(paramTChart.getChart());
      setDisposition(localHorizArea);
      fillChart(localHorizArea);
      break;
    case 8: 
      Gantt localGantt = new Gantt(paramTChart.getChart());
      fillChart(localGantt);
      break;
    case 9: 
      Bubble localBubble = new Bubble(paramTChart.getChart());
      fillChart(localBubble);
      break;
    case 10: 
      FastLine localFastLine = new FastLine(paramTChart.getChart());
      fillChart(localFastLine);
    }
  }
  
  public void setSeriesProperties(Line paramLine)
  {
    if (this.component.getPropertyAsInt(ComponentProperty.TIPO_PLOTAGEM) == 1)
    {
      ChartPen localChartPen = paramLine.getLinePen();
      localChartPen.setWidth(this.component.getPropertyAsInt(ComponentProperty.LINHA_ESPESSURA));
      localChartPen.setStyle(DashStyle.DASHDOT);
      
      localChartPen = paramLine.getOutLine();
      localChartPen.setWidth(1);
      localChartPen.setColor(Color.BLACK);
      localChartPen.setVisible(true);
    }
    else
    {
      SeriesPointer localSeriesPointer = paramLine.getPointer();
      localSeriesPointer.setInflateMargins(true);
      localSeriesPointer.setStyle(PointerStyle.RECTANGLE);
      localSeriesPointer.setVisible(true);
      localSeriesPointer.setInflateMargins(true);
    }
    setSeriesProperties((Series)paramLine);
  }
  
  private void setDisposition(Series paramSeries)
  {
    int i;
    if ((i = this.component.getPropertyAsInt(ComponentProperty.DISPOSICAO)) > 0) {
      if ((paramSeries instanceof Bar))
      {
        if (BAR_STACK_MAPPING.containsKey(Integer.valueOf(i))) {
          ((Bar)Bar.class.cast(paramSeries)).setMultiBar((MultiBars)BAR_STACK_MAPPING.get(Integer.valueOf(i)));
        }
      }
      else if ((paramSeries instanceof HorizBar))
      {
        if (BAR_STACK_MAPPING.containsKey(Integer.valueOf(i))) {
          ((HorizBar)HorizBar.class.cast(paramSeries)).setMultiBar((MultiBars)BAR_STACK_MAPPING.get(Integer.valueOf(i)));
        }
      }
      else if ((paramSeries instanceof Area))
      {
        if (AREA_STACK_MAPPING.containsKey(Integer.valueOf(i))) {
          ((Area)Area.class.cast(paramSeries)).setMultiArea((MultiAreas)AREA_STACK_MAPPING.get(Integer.valueOf(i)));
        }
      }
      else if ((paramSeries instanceof HorizArea))
      {
        if (AREA_STACK_MAPPING.containsKey(Integer.valueOf(i))) {
          ((HorizArea)HorizArea.class.cast(paramSeries)).setMultiArea((MultiAreas)AREA_STACK_MAPPING.get(Integer.valueOf(i)));
        }
      }
      else if ((paramSeries instanceof Line))
      {
        if (LINE_STACK_MAPPING.containsKey(Integer.valueOf(i))) {
          ((Line)Line.class.cast(paramSeries)).setStacked((CustomStack)LINE_STACK_MAPPING.get(Integer.valueOf(i)));
        }
      }
      else if (((paramSeries instanceof HorizLine)) && (LINE_STACK_MAPPING.containsKey(Integer.valueOf(i)))) {
        ((HorizLine)HorizLine.class.cast(paramSeries)).setStacked((CustomStack)LINE_STACK_MAPPING.get(Integer.valueOf(i)));
      }
    }
  }
  
  public void plotChart(Gantt paramGantt)
    throws Exception
  {
    ResultSet localResultSet = null;
    try
    {
      switch (this.component.getPropertyAsInt(ComponentProperty.ORIGEM_DADOS))
      {
      case 1: 
        localResultSet = getSeriesResultSet();
        break;
      case 2: 
        localResultSet = getGanttResultSet(1, null);
      }
      setMarks(paramGantt);
      
      int i = 0;
      
      String str1 = this.component.getProperty(ComponentProperty.CAMPO_ETIQUETA);
      String str2 = this.component.getProperty(ComponentProperty.CAMPO_TAREFA);
      String str3 = this.component.getProperty(ComponentProperty.CAMPO_DATA_INICIO);
      String str4 = this.component.getProperty(ComponentProperty.CAMPO_DATA_FIM);
      
      String str5;
      boolean bool3 = (str5 = this.component.getProperty(ComponentProperty.CAMPO_PROXIMA_TAREFA)).length() > 0;
      
      ArrayList localArrayList1 = new ArrayList();
      HashMap localHashMap = new HashMap();
      ResultSet localObject;
      for (localObject = localResultSet; ((ResultSet)localObject).next(); localObject = localResultSet)
      {
        String str6 = localResultSet.getString(str1);
        int j = localResultSet.getInt(str2);
        Date localDate1 = localResultSet.getDate(str3);
        DateTime localDateTime1 = new DateTime(localDate1.getTime());
        
        Date localDate2 = localResultSet.getDate(str4);
        DateTime localDateTime2 = new DateTime(localDate2.getTime());
        
        paramGantt.add(localDateTime1, localDateTime2, i, str6);
        
        localHashMap.put(Integer.valueOf(j), Integer.valueOf(i));
        if (bool3) {
          if ((Object)localResultSet.getObject(str5) != null)
          {
            Integer localInteger1 = Integer.valueOf(localResultSet.getInt(str5));
            localArrayList1.add(localInteger1);
          }
          else
          {
            localArrayList1.add(null);
          }
        } else {
          localArrayList1.add(null);
        }
        i++;
      }
      ValueList localValueList = paramGantt.getNextTasks();
      Integer localInteger2 = Integer.valueOf(0);
      for (int k = 0; k < localArrayList1.size(); k++) {
        if ((localInteger2 = (Integer)localHashMap.get(localArrayList1.get(k))) != null) {
          localValueList.setValue(k, localInteger2.intValue());
        } else {
          localValueList.setValue(k, -1.0D);
        }
      }
      paramGantt.getConnectingPen().setVisible(true);
      paramGantt.getConnectingPen().assign(paramGantt.getLinePen());
      paramGantt.getConnectingPen().setUsesVisible(true);
    }
    finally
    {
      DBConnection.close(localResultSet);
    }
  }
  
  public void setSeriesProperties(FastLine paramFastLine)
  {
    paramFastLine.setDrawAllPoints(false);
    setSeriesProperties((Series)paramFastLine);
  }
  
  public void fillChart(Pie paramPie)
    throws Exception
  {
    setSeriesProperties(paramPie);
    plotChart(paramPie);
    paramPie.setExplodeBiggest(this.component.getPropertyAsInt(ComponentProperty.DISTANCIA_MAIOR_FATIA));
  }
  
  public ResultSet getSeriesResultSet()
    throws Exception
  {
    PreparedSQL localPreparedSQL = null;
    localPreparedSQL = this.data.parseParams(this.component.getProperty(ComponentProperty.SQL), this.rs, this.request);
    ResultSet localResultSet = this.data.connection(this.component.getProperty(ComponentProperty.FONTEDEDADOS)).getResultSet(localPreparedSQL);
    return localResultSet;
  }
  
  public void setSeriesProperties(Area paramArea)
  {
    paramArea.setStairs(this.component.getPropertyAsBool(ComponentProperty.DEGRAU));
    setSeriesProperties((Series)paramArea);
  }
  
  private boolean isDate(ResultSet paramResultSet, String paramString)
    throws SQLException
  {
    if ((paramResultSet != null) && (paramString != null) && (paramString.length() > 0))
    {
      int i = paramResultSet.findColumn(paramString);
      switch (paramResultSet.getMetaData().getColumnType(i))
      {
      case 91: 
      case 92: 
      case 93: 
        return true;
      }
    }
    return false;
  }
  
  protected ResultSet getSeriesResultSet(int paramInt, Criteria paramCriteria)
    throws Exception
  {
    ResultSet localResultSet = null;
    this.component.setProperty(ComponentProperty.CAMPO_ETIQUETA, "LabelField");
    this.component.setProperty(ComponentProperty.CAMPO_VALOR, "ValueField");
    this.component.setProperty(ComponentProperty.CAMPO_VALOR_Y, "YValueField");
    
    Object localObject = executeGetDataListRule(paramInt, paramCriteria);
    if ((localObject instanceof List))
    {
      List localList1 = (List)List.class.cast(localObject);
      if (localList1.size() > 0)
      {
        ArrayList localArrayList1 = new ArrayList(2);
        localArrayList1.add("LabelField");
        localArrayList1.add("ValueField");
        localArrayList1.add("YValueField");
        ArrayList localArrayList2 = new ArrayList(2);
        localArrayList2.add(Integer.valueOf(12));
        localArrayList2.add(Integer.valueOf(8));
        localArrayList2.add(Integer.valueOf(8));
        localResultSet = new CachedRowSetImpl2();
        ((CachedRowSetImpl2)CachedRowSetImpl2.class.cast(localResultSet)).populateList(localArrayList1, localArrayList2, localList1);
        localResultSet.beforeFirst();
      }
      else
      {
        localResultSet = getSeriesResultSet();
      }
    }
    else
    {
      localResultSet = getSeriesResultSet();
    }
    return localResultSet;
  }
  
  public void fillChart(FastLine paramFastLine)
    throws Exception
  {
    setSeriesProperties(paramFastLine);
    plotChart(paramFastLine);
  }
  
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
    BUBBLE_STACK_MAPPING.put(Integer.valueOf(12), PointerStyle.POLISHEDSPHERE);
  }
  
  public HTMLChart getHtmlChart()
  {
    return this.htmlChart;
  }
  
  private Object executeGetDataListRule(int paramInt, Criteria paramCriteria)
    throws Exception
  {
    String str1 = this.component.getProperty(ComponentProperty.NOME_FLUXO);
    Object localObject1 = null;
    if ((str1 != null) && (str1.length() > 0))
    {
      if (this.sys.getJSManager().isJSRule(str1)) {
        throw new Exception(a.a(""));
      }
      Variant[] localArrayOfVariant = new Variant[3];
      localArrayOfVariant[0] = VariantPool.get(Long.valueOf(paramInt));
      if ((paramCriteria == null) || (paramCriteria.size() == 0))
      {
        localArrayOfVariant[1] = Variant.VARIANT_NULL;
        localArrayOfVariant[2] = Variant.VARIANT_NULL;
      }
      else
      {
        String str2 = (String)paramCriteria.getKeys().next();
        Criteria.CriteriaItem localCriteriaItem = paramCriteria.getItem(str2);
        localArrayOfVariant[1] = VariantPool.get(localCriteriaItem.value);
        localArrayOfVariant[2] = VariantPool.get(Integer.valueOf(localCriteriaItem.type));
      }
      DBConnection localDBConnection = this.data.connection();
      try
      {
        Object localObject2 = new WFRRuleClient(this.sys, this.data, null, this.request);
        WFRFormData localWFRFormData = new WFRFormData((WFRResultSet)this.rs, this.request, this.component.getForm(), this.data, this.out);
        localWFRFormData.fill((WFRResultSet)this.rs);
        
        WFRRule localWFRRule = this.sys.getRuleManager().getRuleClass(str1, (WFRRuleClient)localObject2, localDBConnection, localWFRFormData, this.htmli.isDevelopmentMode());
        
        localDBConnection.startTransactionIfNecessary();
        localObject1 = localWFRRule.execute(localArrayOfVariant).getObject();
        localDBConnection.commitTransaction();
      }
      catch (Exception localException)
      {
        logger.error("SYSTEM", this.sys.getCode(), a.a("") + str1 + a.a(""), localException);
        try
        {
          if (localDBConnection != null) {
            localDBConnection.rollbackTransaction();
          }
        }
        catch (Exception localException1)
        {
          logger.error("SYSTEM", this.sys.getCode(), a.a("") + str1 + a.a(""), localException1);
        }
        throw localException;
      }
    }
    return localObject1;
  }
  
  private boolean isString(ResultSet paramResultSet, String paramString)
    throws SQLException
  {
    if ((paramResultSet != null) && (paramString != null) && (paramString.length() > 0))
    {
      int i = paramResultSet.findColumn(paramString);
      switch (paramResultSet.getMetaData().getColumnType(i))
      {
      case -1: 
      case 1: 
      case 12: 
        return true;
      }
    }
    return false;
  }
}
