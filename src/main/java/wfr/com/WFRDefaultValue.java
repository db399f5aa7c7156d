/*
 * Keeps per-user, per-form default field values in step between a map held by the HTMLInterface
 * (form code, then field name), the form's current result set and an XML file saved through
 * Functions.saveDBFile. setFieldDefaultValue reads one field's current value, stores it in the
 * map, turns all of the form's values into text by data type, writes them as XML with XStream,
 * then turns the text back into typed objects. loadFieldDefaultValuesMap reads the same file back
 * into a caller's map with typed values, and removeFieldDefaultValue drops one entry and rewrites
 * the file.
 */
package wfr.com;

import com.thoughtworks.xstream.XStream;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.Time;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

import unnamed.a;

import wfr.sys.HTMLInterface.HTMLInterface;
import wfr.util.Functions;
import wfr.util.Logger;
import wfr.util.WFRConfig;

public class WFRDefaultValue implements Serializable
{
   private static final long serialVersionUID = 6538508515137509111L;
   /**
    * One XStream shared by all instances; the static block registers its aliases once, before any
    * instance can serialize.
    */
   private static final XStream stream = new XStream();
   private WFRForm form;
   private HTMLInterface htmlInterface;
   private static Logger logger = Logger.getLogger(WFRDefaultValue.class);   
   
   
   /**
    * Sets the element names XStream writes for the list and for each entry in the files produced
    * by updateXML.
    */
   static
   {
      stream.alias(a.a(""),ArrayList.class);
      stream.alias(a.a(""),WFRFieldDefaultValue.class);
   }
   
   /**
    * Rewrites every default value of the form as text, taken from the same-named column of the
    * current result set rather than the stored value. Dates and non-character times become their
    * millisecond count plus a suffix, doubles their decimal text, and anything else getString.
    * valuesFromString relies on that suffix to turn the text back.
    */
   private void valuesToString() throws Exception
   {
      ResultSet                    rs  = htmlInterface.getData().
                                            getFormResultSet(form.getCodeStr(),
                                                             HTMLInterface.CURRENT_REQUEST.get());
      WFRFieldDefaultValue		   fd = null;
      WFRDataType				   dt = null;
      WFRComponent                  c = null;
      Map<String,WFRFieldDefaultValue> dfValues = htmlInterface.
         getDefaultValuesMap().get(form.getCodeStr());
      for(String name : dfValues.keySet())
      {
         fd = dfValues.get(name);
         // The first component bound to the field decides which data type branch is used.
         c  = form.getComponentsByField2(name).get(0);
                        
         if (c != null)
         {
             dt = c.getDataField().getDataType();
             if (dt.isDate())
             {
                 // A SQL NULL date stays null instead of becoming text; a date 1000 ms after the
                 // epoch becomes "1000" followed by the suffix.
                 fd.setFieldValue(rs.getDate(name) == null ? null : rs.getDate(name).getTime()+a.a(""));
             }
             else
             {
                 // Times stored in CHAR or VARCHAR columns are already text, so they fall through
                 // to getString.
                 if (dt.isTime() && dt.getSQLType()!=java.sql.Types.CHAR 
                 && dt.getSQLType()!=java.sql.Types.VARCHAR)
                     fd.setFieldValue(rs.getTime(name) == null ? null : rs.getTime(name).getTime() +a.a(""));
                 else
                 {                    
                    // getDouble returns 0 for SQL NULL, so an empty double column is saved as zero
                    // text.
                    if (dt.isDouble())
                       fd.setFieldValue(rs.getDouble(name)+a.a(""));
                    else
                    {
                        fd.setFieldValue(rs.getString(name));
                    }
                 }
             }
         }
      }
   }

   
   
   /**
    * Parses the file with jdom; each direct child of the root becomes one entry, whose name and
    * value are the trimmed text of two named child elements. Any exception is logged with the user
    * and system code, and the entries read so far are returned, so the list may be partial or
    * empty.
    */
   private List<WFRFieldDefaultValue> readXmlDefaultValues(final File file)
   {
      final ArrayList<WFRFieldDefaultValue> result = new ArrayList<WFRFieldDefaultValue>();
      try
      {
         final Element rootElem = Functions.parseXML(file.getAbsolutePath(),
                                                     null,
                                                     false).getRootElement();

         // 查询所有子元素
         Element childElem;
         for (Iterator iterator = rootElem.getChildren().iterator(); iterator.hasNext();)
         {
             childElem = (Element) iterator.next();
             WFRFieldDefaultValue dfValue 
                     = new WFRFieldDefaultValue();
             dfValue.setFieldName(childElem.
                     getChildTextTrim(a.a("")));
             dfValue.setFieldValue(childElem.
                     getChildTextTrim(a.a("")));
             result.add(dfValue);
         }
         result.trimToSize();
         // Date, time and double values are still text here; this turns them back into typed
         // objects before callers see them.
         valuesFromString(result);
      }catch(Exception ex)
      {
         logger.error(htmlInterface.getUser(), htmlInterface.getSystem().getCode(), ex);
      }

      return result;
   }

   
   
   
   @SuppressWarnings("unchecked")
   public void setFieldDefaultValue(final String fieldName) throws Exception
   {
      Map<String,Map<String,WFRFieldDefaultValue>> dfValuesMap = 
         htmlInterface.getDefaultValuesMap();
      Map<String,WFRFieldDefaultValue> dfValues;
      if (dfValuesMap!= null && dfValuesMap.containsKey(form.getCodeStr()))
         dfValues = dfValuesMap.get(form.getCodeStr());
      else
         dfValues = new HashMap<String,WFRFieldDefaultValue>();
      WFRFieldDefaultValue  fd = new WFRFieldDefaultValue();
      fd.setFieldName(fieldName);
      ResultSet rs = htmlInterface.getData().
                           getFormResultSet(form.getCodeStr(),
                                            HTMLInterface.CURRENT_REQUEST.get());
      // The raw JDBC object is stored only briefly; valuesToString replaces it with text taken
      // from the same result set.
      fd.setFieldValue(rs.getObject(fieldName));
      dfValues.put(fieldName, fd);
      // Putting the map back lets valuesToString, which reads it through htmlInterface, see the
      // new entry.
      dfValuesMap.put(form.getCodeStr(), dfValues);
      this.valuesToString();
      // The XML is written while all values are text, so the file holds the suffixed strings.
      this.updateXML(dfValues);
      dfValues = htmlInterface.getDefaultValuesMap().get(form.getCodeStr());
      // Converts the in-memory values back to Date, Time or Double after saving, so the map holds
      // typed values again.
      this.valuesFromString(dfValues.values());
   }
   
   
   
   /**
    * Copies the values into a list, serializes it with the shared XStream into a byte buffer and
    * saves the bytes under the per-user, per-form name. Save errors propagate to the caller; only
    * close errors are ignored.
    */
   private void updateXML(final Map<String,WFRFieldDefaultValue> dfValues)
   {
      // Backslashes in the user name become underscores, for example "DOM\bob" becomes "DOM_bob".
      // This name must match the one built in loadFieldDefaultValuesMap.
      final String fileName = WFRConfig.configDir()+a.a("")
                                +htmlInterface.getSystem().getFolderSettingsCode()+a.a("")
                                +htmlInterface.getUser().replace('\\', '_')+a.a("")
                                +form.getCodeStr()+a.a("");
      ByteArrayOutputStream xmlBAOStream = null;
      try
      {
         xmlBAOStream    = new ByteArrayOutputStream();
         final ArrayList<WFRFieldDefaultValue> xlist = new ArrayList<WFRFieldDefaultValue>();
         xlist.addAll(dfValues.values());
         xlist.trimToSize();
         stream.toXML(xlist, xmlBAOStream);
         Functions.saveDBFile(htmlInterface.getSystem(),
                              htmlInterface.getData().connection(),
                              fileName,
                              xmlBAOStream.toByteArray(),
                              htmlInterface.isExternalUserOrForm());
      }finally
      {
         if (xmlBAOStream!=null)
            try{xmlBAOStream.close();}catch(IOException ex){/** do nothing;*/}
      }
   }

   
   

   public void removeFieldDefaultValue(final String fieldName)
   {
      Map<String,WFRFieldDefaultValue> dfValues;
      Map<String,Map<String,WFRFieldDefaultValue>> dfValuesMap = 
         htmlInterface.getDefaultValuesMap();
      dfValues = dfValuesMap.get(form.getCodeStr());
      // Removing a field that has no entry leaves the map as it was, but the file is still
      // rewritten.
      dfValues.remove(fieldName);
      dfValuesMap.put(form.getCodeStr(), dfValues);
      this.updateXML(dfValues);      
   }
   
   
   
   /**
    * Reads the file saved by updateXML and merges its entries into the given map by field name,
    * replacing existing keys. Within the file, a later duplicate name wins. When no file is found,
    * the map is left untouched.
    */
   public void loadFieldDefaultValuesMap(Map<String,WFRFieldDefaultValue> dfValuesMap)
   {
      final String fileName = WFRConfig.configDir()+a.a("")
                              +htmlInterface.getSystem().getFolderSettingsCode()+a.a("")
                              +htmlInterface.getUser().replace('\\', '_')+a.a("")
                              +form.getCodeStr()+a.a("");
      File fieldDefaultValueFile = Functions.
                                         getDBFile(htmlInterface.getSystem(),
                                                   htmlInterface.getData().connection(),
                                                   fileName,
                                                   htmlInterface.isExternalUserOrForm());
      if (fieldDefaultValueFile!=null && fieldDefaultValueFile.exists())
      {
          for(WFRFieldDefaultValue fd : readXmlDefaultValues(fieldDefaultValueFile))
             dfValuesMap.put(fd.getFieldName(), fd);
      }
   }
   
   

   /**
    * <p>缺省值解析</p>
    * @param htmlInterface 跟用户请求HTTP的变量和返回HTTP请求相应的Html字符串集合
    * @param form          WFRForm
    */
   public WFRDefaultValue(final HTMLInterface htmlInterface,final WFRForm form)
   {
      this.htmlInterface = htmlInterface;
      this.form = form;
   }  
   
   
   
   /**
    * Reverses valuesToString for each entry that has a component and a non-null value. Text ending
    * in the suffix is reduced with Functions.getIniString and parsed into a java.util.Date, a
    * java.sql.Time or a Double, depending on the field's type. Other values are kept as they are.
    */
   private void valuesFromString(Collection<WFRFieldDefaultValue> fds)
   {
      WFRDataType				   dt 	= null;
      WFRComponent                  c   	= null;
      Object                        obj 	= null;
      for(WFRFieldDefaultValue fd:fds)
      {
         c = form.getComponentsByField2(fd.getFieldName()).get(0);
         if (c != null && (obj = fd.getFieldValue()) != null)
         {
             dt = c.getDataField().getDataType();
             if (dt.isDate())
             {
                 // Values without the suffix stay strings; for these, Long.parseLong is never
                 // reached.
                 if (obj.toString().endsWith(a.a("")))
                 {
                     obj = new Date(Long.parseLong(
                     Functions.getIniString(obj.toString(), a.a(""))));
                     fd.setFieldValue(obj);
                 }
             }
             else
             {
                if (dt.isTime() && dt.getSQLType()!=java.sql.Types.CHAR
                && dt.getSQLType()!=java.sql.Types.VARCHAR)
                {
                    if (obj.toString().endsWith(a.a("")))
                    {
                        obj = new Time(Long.parseLong(
                              Functions.getIniString(obj.toString(), a.a(""))));
                        fd.setFieldValue(obj);
                    }
                }
                else
                {
                    if (dt.isDouble() && obj.toString().endsWith(a.a("")))
                    {
                        obj = Double.valueOf(Functions.getIniString(obj.toString(),
                                                                      a.a("")));
                        fd.setFieldValue(obj);
                    }
                }
             }
         }
      }
   }
}
