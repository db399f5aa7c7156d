/*
 * Holds one dynamically typed rule value: a WFRRuleType tag selects which of several slots (long,
 * double, string builder, date, result set, boolean, arbitrary object) is meaningful, and setNull
 * resets the others to shared defaults. Constructors and the private setValue overloads inspect
 * the runtime class of incoming data, including Gson JSON trees, JDBC LOBs and arrays, and route
 * it to a slot. The get methods then convert the held value to whatever kind a caller asks for.
 * Built on those are renderers for script literals (toJS), nested debug XML (getXMLString),
 * truncated summaries (getReducedString), reflective targets (toObject(Class)) and JNA call
 * arguments. Shared constant instances are flagged static so the in-place string mutators refuse
 * to change them.
 */
package wfr.rules;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.jna.NativeLong;
import com.sun.jna.Pointer;

import java.io.ByteArrayInputStream;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.xml.stream.XMLStreamReader;

import oracle.sql.CLOB;

import org.apache.axiom.om.util.StAXUtils;

import unnamed.a;

import wfr.database.DBConnection;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRException;
import wfr.exceptions.WFRRuleException;
import wfr.sys.Data;
import wfr.util.Functions;
import wfr.util.Logger;
import wfr.util.Resources;
import wfr.util.Settings;
import wfr.util.WebrunClassLoader;

/**
 * Instances are mutable: the setters, not, replaceAll, replaceFirst and append change the held
 * value in place, so a Variant referenced from several places changes for all of them.
 */
public class Variant implements Comparable<Variant> {

  /**
   * Decides which value field is meaningful; every getter switches on it, and the fields it does
   * not select hold shared defaults rather than stale data after setNull.
   */
  private WFRRuleType type;

  private Long vlong = LONG_ZERO;

  private Double vdouble = DOUBLE_ZERO;

  /**
   * Starts as the shared empty STRING_CLEAN builder; the string setters replace it with a fresh
   * builder whenever there is text, and append checks for this identity so it never writes into
   * the shared instance.
   */
  private StringBuilder vstr = STRING_CLEAN;

  private Date vdate = DATE_1980;

  private ResultSet vrset;

  /**
   * Payload for the OBJECT type; arrays other than byte[] are stored as ArrayList copies by
   * checkObjectType.
   */
  private Object vobject;

  /**
   * When true, replaceAll, replaceFirst and append throw instead of editing; the static block sets
   * it on the shared VARIANT_ constants.
   */
  private boolean staticVariant;

  private Boolean vbool = BOOLEAN_FALSE;

  /**
   * Native type names recognised by getJNAValue and getJNAType; both methods test the same names
   * in the same order.
   */
  private static final String NATIVE_TYPE_LPCSTR = "";

  private static final String NATIVE_TYPE_CHARARRAY = "char*";

  private static final String NATIVE_TYPE_LPVOID = "";

  private static final String NATIVE_TYPE_POINTER = "void*";

  private static final String NATIVE_TYPE_FLOAT = "float";

  private static final String NATIVE_TYPE_DOUBLE = "double";

  private static final String NATIVE_TYPE_LONG64 = "long64";

  private static final String NATIVE_TYPE_LONG = "long";

  private static final String NATIVE_TYPE_WCHAR = "wchar";

  private static final String NATIVE_TYPE_WORD = "WORD";

  private static final String NATIVE_TYPE_SHORT = "short";

  private static final String NATIVE_TYPE_TCHAR = "TCHAR";

  private static final String NATIVE_TYPE_BYTE = "BYTE";

  private static final String NATIVE_TYPE_CHAR = "char";

  private static final String NATIVE_TYPE_DWORD = "DWORD";

  private static final String NATIVE_TYPE_INT = "int";

  private static final String NATIVE_TYPE_HANDLE = "HANDLE";

  private static final String NATIVE_TYPE_BOOL = "bool";

  /**
   * Prefix of every debug XML document, embedding the configured Settings.CHARSET; getXMLMap and
   * getXMLIterable start with it as well.
   */
  private static final String DEBUG_XML_HEADER = a.a("") + Settings.CHARSET + a.a("");

  /**
   * Placeholders are column name, null flag and value; getXMLResultSetCurrentRow fills one per
   * column only when the result set reports data.
   */
  private static final String DEBUG_XML_FIELD = "<FIELD NAME=\"{0}\" ISNULL=\"{1}\">{2}</FIELD>";

  /**
   * Filled with the table and catalog names read from column 1's metadata.
   */
  private static final String DEBUG_XML_ENTITY = "<ENTITY NAME=\"{0}\" FRIENDLY_NAME=\"{1}\">";

  /**
   * Outer template for getXMLString, which passes six arguments in order: null flag, field tag,
   * type flow name, end tag, hash code and the escaped value.
   */
  private static final String DEBUG_XML_VARIABLE = DEBUG_XML_HEADER + a.a("");

  /**
   * Placeholders 3 to 5 receive the length, precision and scale fragments, which stay empty
   * strings unless the column's type branch assigns them.
   */
  private static final String DEBUG_XML_ATTRIBUTE = "<ATTRIBUTE NAME=\"{0}\" FRIENDLY_NAME=\"{1}\" TYPE=\"{2}\"{3}{4}{5}/>";

  /**
   * One builder shared by every empty string value; text appended to it would show up in all empty
   * variants, which is why append and the setters replace it instead of writing into it.
   */
  private static final StringBuilder STRING_CLEAN = new StringBuilder();

  /**
   * Shared defaults assigned by the field initialisers and by setNull, so unused slots never hold
   * null.
   */
  private static final Long LONG_ZERO = 0L;

  private static final Double DOUBLE_ZERO = 0d;

  private static final Date DATE_1980 = Functions.toDate(a.a(""), a.a(""));

  private static final Boolean BOOLEAN_FALSE = false;

  private static final Boolean BOOLEAN_TRUE = true;

  /**
   * Default cut-off for getReducedString: longer text keeps its first 100 characters.
   */
  private static final int VALUE_MAX_CHARS = 100;

  /**
   * getXMLString expands nested objects at levels 0 to 2; at level 3 and deeper it prints the
   * plain string form, which stops the recursion through nested collections and maps.
   */
  private static final int MAX_OBJECT_XML_LEVEL = 2;

  private static Logger logger = Logger.getLogger(Variant.class);

  public static final String TABX = "  ";

  /**
   * These constants come after the default constants because static fields initialise in textual
   * order; their construction runs the instance field initialisers, which read LONG_ZERO,
   * STRING_CLEAN and the others and would see null if those were declared later.
   */
  public static final Variant VARIANT_LONG_ZERO = new Variant(LONG_ZERO);

  public static final Variant VARIANT_DOUBLE_ZERO = new Variant(DOUBLE_ZERO);

  public static final Variant VARIANT_DATE_1980 = new Variant(DATE_1980);

  public static final Variant VARIANT_TRUE = new Variant(BOOLEAN_TRUE);

  public static final Variant VARIANT_FALSE = new Variant(BOOLEAN_FALSE);

  /**
   * The cast selects the Object constructor, which maps null to the NULL type; a bare null
   * argument would be ambiguous between the overloads.
   */
  public static final Variant VARIANT_NULL = new Variant((Object) null);

  public static final Variant VARIANT_STRING_EMPTY = new Variant("");

  static {
    // Flags the shared constants so the mutators that check isStatic refuse them; copies made
    // through Variant(Variant) start unflagged and are editable.
    VARIANT_LONG_ZERO.setStatic(true);
    VARIANT_DOUBLE_ZERO.setStatic(true);
    VARIANT_DATE_1980.setStatic(true);
    VARIANT_TRUE.setStatic(true);
    VARIANT_FALSE.setStatic(true);
    VARIANT_NULL.setStatic(true);
    VARIANT_STRING_EMPTY.setStatic(true);
  }

  /**
   * Changes only the tag; the value fields stay as they are, so getters then read whichever field
   * the new tag names, possibly one still holding its default.
   */
  public void setType(WFRRuleType ptype) {
    this.type = ptype;
  }

  public WFRRuleType getType() {
    return type;
  }

  /**
   * Starts at level 0, so nested objects expand down to MAX_OBJECT_XML_LEVEL before being
   * flattened.
   */
  public String getXMLString() {
    return getXMLString(0);
  }

  @Override
  public String toString() {
    return getString();
  }

  /**
   * Result of getReducedString: value is the display text and reduced is true when the text was
   * cut or replaced by a placeholder such as [Table]; as an inner class each instance keeps a
   * reference to the enclosing Variant.
   */
  public class VariantReducedInfo {
    String value;
    boolean reduced;
  }

  /**
   * Replaces every occurrence of old scanning left to right. For a STRING variant the edits land
   * in the live vstr builder; for other types getStringBuilder returns a copy, so the result is
   * stored with setValue and the variant becomes a STRING. The constant guards run first so shared
   * instances are never edited.
   */
  public Variant replaceAll(String old, String newS) throws Exception {
    if (this == VARIANT_NULL)
      throw new Exception(a.a(""));
    if (isStatic())
      throw new Exception(a.a(""));
    StringBuilder sb = getStringBuilder();
    int index = 0;
    int found;
    // An empty old would match at the same index forever, so the length test ends the loop at
    // once. Example: aXbXc with old X and new YY finds 1, then searching from 3 finds 4, ending
    // with aYYbYYc.
    while (old.length() > 0 && (found = sb.indexOf(old, index)) != -1) {
      int finalIndex = found + old.length();
      // Searching resumes after the inserted text, so a replacement containing old (old a, new aa)
      // is not matched again and the loop terminates.
      index = found + newS.length();
      if (found >= 0 && finalIndex <= sb.length())
        sb.replace(found, finalIndex, newS);
    }
    if (type != WFRRuleType.STRING)
      setValue(sb);
    return this;
  }

  /**
   * Only the first occurrence is replaced; when old is absent indexOf gives -1 and the builder is
   * untouched, yet a non-STRING variant is still rewritten below as a STRING holding its text.
   */
  public Variant replaceFirst(String old, String newS) throws Exception {
    if (this == VARIANT_NULL)
      throw new Exception(a.a(""));
    if (isStatic())
      throw new Exception(a.a(""));
    StringBuilder sb = getStringBuilder();
    int index = sb.indexOf(old);
    int finalIndex = index + old.length();
    if (index >= 0 && finalIndex <= sb.length())
      sb.replace(index, finalIndex, newS);
    if (type != WFRRuleType.STRING)
      setValue(sb);
    return this;
  }

  /**
   * For strings the live builder is appended directly, avoiding an intermediate String; other
   * types append their getString text.
   */
  public StringBuilder appendTo(StringBuilder out) {
    if (type == WFRRuleType.STRING) {
      if (vstr != null)
        out.append(vstr);
    } else
      out.append(toString());
    return out;
  }

  /**
   * Concatenates the string form of each argument. Only STRING or NULL variants accept it; the
   * first text written into a NULL or shared-empty variant goes through setValue, which allocates
   * a private builder, so STRING_CLEAN is never appended to. An argument with empty text leaves
   * vstr at STRING_CLEAN, and the next argument again takes the setValue route.
   */
  public Variant append(Variant... values) throws Exception {
    if (this == VARIANT_NULL)
      throw new Exception(a.a(""));
    if (isStatic())
      throw new Exception(a.a(""));
    if (type != WFRRuleType.STRING && type != WFRRuleType.NULL)
      throw new Exception(a.a(""));
    for (Variant v : values) {
      if (type == WFRRuleType.NULL || vstr == STRING_CLEAN)
        setValue(v.getStringBuilder());
      else
        vstr.append(v.getStringBuilder());
    }
    return this;
  }

  /**
   * Uses pooled element values; toObject(Class) calls the two-argument form without pooling.
   */
  public Object toArray(Class<?> returnType) throws Exception {
    return toArray(returnType, true);
  }

  /**
   * Builds an array of returnType's component type, or of returnType itself when it is not an
   * array class. A null payload gives a zero-length array, an existing array is returned unchanged
   * whatever its component type, a List is copied element by element, and any other value becomes
   * a one-element array.
   */
  public Object toArray(Class<?> returnType, boolean pooledValues) throws Exception {
    Class<?> componentType = returnType.isArray() ? returnType.getComponentType() : returnType;
    Object vinner = getObject();
    if (vinner == null) {
      return Array.newInstance(componentType, 0);
    }
    if (vinner.getClass().isArray()) {
      return vinner;
    }
    if (vinner instanceof List) {
      List<?> vinnerList = (List<?>) vinner;
      Object array = Array.newInstance(componentType, vinnerList.size());
      for (int i = 0; i < vinnerList.size(); i++) {
        // With pooling each element goes through VariantPool.get; without it Variant elements are
        // converted to the component type via toObject(Class) and other elements are stored as
        // they are. Array.set throws IllegalArgumentException when an element does not fit the
        // component type.
        if (pooledValues)
          Array.set(array, i, VariantPool.get(vinnerList.get(i)));
        else
          Array.set(array, i, vinnerList.get(i) instanceof Variant ? ((Variant) vinnerList.get(i)).toObject(componentType) : vinnerList.get(i));
      }
      return array;
    } else {
      Object array = Array.newInstance(componentType, 1);
      Array.set(array, 0, vinner);
      return array;
    }
  }

  /**
   * For STRING this is the internal builder itself, so edits by the caller change this variant,
   * which replaceAll and replaceFirst rely on; every other type yields a fresh copy of getString.
   */
  public StringBuilder getStringBuilder() {
    return type == WFRRuleType.STRING ? vstr : new StringBuilder(getString());
  }

  /**
   * Parses text as the given type, treating blank text as NULL.
   */
  public Variant(WFRRuleType ptype, String value) throws WFRRuleException {
    this(ptype, value, true);
  }

  /**
   * Null text, or blank text when withoutBlanks is set, gives a NULL variant whatever ptype is.
   * Parse failures for LONG and DOUBLE become WFRRuleException carrying the offending text.
   */
  public Variant(WFRRuleType ptype, String value, boolean withoutBlanks) throws WFRRuleException {
    if (value == null || withoutBlanks && value.trim().length() == 0)
      setNull();
    else {
      switch (ptype) {
      case STRING:
        setValue(value);
        break;
      case LONG:
        try {
          setValue(Long.valueOf(value));
        } catch (NumberFormatException e) {
          throw new WFRRuleException(ExceptionMessage.ERROR_LONG_CONVERSION, value);
        }
        break;
      case DOUBLE:
        try {
          Resources res = Resources.getThreadResources();
          // The thread's grouping separator is removed and its decimal separator rewritten before
          // Double.valueOf, so locale-formatted input can be read; each separator is concatenated
          // into the regular expression passed to replaceAll.
          String grouping = String.valueOf(res.getDecimalSymbols().getGroupingSeparator());
          String decimal = String.valueOf(res.getDecimalSymbols().getDecimalSeparator());
          value = value.replaceAll(a.a("") + grouping, "").replaceAll(a.a("") + decimal, a.a(""));
          setValue(Double.valueOf(value));
        } catch (NumberFormatException e) {
          throw new WFRRuleException(ExceptionMessage.ERROR_DOUBLE_CONVERSION, value);
        }
        break;
      case BOOLEAN:
        // Boolean.valueOf yields true only for true in any letter case; every other text, for
        // instance yes or 1, becomes false.
        setValue(Boolean.valueOf(value));
        break;
      case DATE:
        manageDate(value);
        break;
      default:
        // Other types fall to setValue(Object), which handles the text as a String: the result is
        // a STRING, or parsed JSON when checkJSObject recognises the wrapping, never the requested
        // ptype.
        setValue((Object) value);
        break;
      }
    }
  }

  /**
   * Picks one of three parsers: text matching a fixed pattern has the part between position 9 and
   * the last character parsed as a millisecond count for a Timestamp; time-only text goes through
   * Functions.getTimeAsDate; anything else is parsed with the thread's date settings. A null parse
   * result makes the variant NULL through setValue(Date).
   */
  private void manageDate(String value) {
    Date value2;
    if (value.matches(a.a(""))) {
      value = value.substring(9, value.length() - 1);
      value2 = new Timestamp(Long.parseLong(value));
    } else if (Functions.isTime(value)) {
      value2 = Functions.getTimeAsDate(value);
    } else {
      Resources res = Resources.getThreadResources();
      value2 = Functions.toDate(value, res);
    }
    setValue(value2);
  }

  public Variant(Date date) {
    setValue(date);
  }

  public Variant(Long number) {
    setValue(number);

  }

  public Variant(Double number) {
    setValue(number);
  }

  /**
   * Null maps to NULL; otherwise the value is widened to double, so 1.5f gives a DOUBLE 1.5.
   */
  public Variant(Float number) {
    if (number == null)
      setNull();
    else
      setValue(number.doubleValue());
  }

  public Variant(String string) {
    setValue(string);
  }

  public Variant(Boolean bol) {
    setValue(bol);
  }

  /**
   * The calendar must not be null, since getTime is called on it directly.
   */
  public Variant(Calendar calendar) {
    setValue(calendar.getTime());
  }

  public Variant(StringBuilder sd) {
    setValue(sd);
  }

  /**
   * The buffer's text is copied into a new builder, so later changes to sb are not seen here.
   */
  public Variant(StringBuffer sb) {
    setValue(new StringBuilder(sb));
  }

  public Variant(ResultSet rset) {
    setValue(rset);
  }

  /**
   * Dispatches on the runtime class, tested in order after unwrapping Data. Unlike
   * setValue(Object), strings and characters take the String overload and skip the JSON wrapper
   * check, and Integer, BigInteger, BigDecimal, Calendar, LOBs and JsonElement are converted
   * instead of being kept as OBJECT.
   */
  public Variant(Object obj) {
    if (obj instanceof Data) {
      obj = ((Data) obj).getValue();
    }
    if (obj == null) {
      setNull();
    } else if (obj instanceof String || obj instanceof Character) {
      setValue(obj.toString());
    } else if (obj instanceof StringBuilder) {
      setValue((StringBuilder) obj);
    } else if (obj instanceof StringBuffer) {
      setValue((StringBuffer) obj);
    } else if (obj instanceof Double) {
      setValue((Double) obj);
    } else if (obj instanceof Float) {
      setValue((Float) obj);
    } else if (obj instanceof BigDecimal) {
      // A BigDecimal without fractional digits becomes LONG, otherwise DOUBLE: 100 at scale 0
      // gives 100L, 12.50 at scale 2 gives 12.5. longValue keeps only the low 64 bits when the
      // number exceeds the long range.
      if (((BigDecimal) obj).scale() == 0) {
        setValue(((BigDecimal) obj).longValue());
      } else {
        setValue(((BigDecimal) obj).doubleValue());
      }
    } else if (obj instanceof Long) {
      setValue((Long) obj);
    } else if (obj instanceof BigInteger) {
      // BigInteger.longValue keeps only the low 64 bits, so values beyond the long range wrap
      // around.
      setValue(((BigInteger) obj).longValue());
    } else if (obj instanceof Integer) {
      setValue(((Integer) obj).longValue());
    } else if (obj instanceof Date || obj instanceof java.sql.Date) {
      setValue((Date) obj);
    } else if (obj instanceof Calendar) {
      setValue((Calendar) obj);
    } else if (obj instanceof Timestamp) {
      long time = ((Timestamp) obj).getTime();
      setValue(new Date(time));
    } else if (obj instanceof Boolean) {
      setValue((Boolean) obj);
    } else if (obj instanceof ResultSet) {
      setValue((ResultSet) obj);
    } else if (Blob.class.isAssignableFrom(obj.getClass())) {
      setValue((Blob) obj);
    } else if (Clob.class.isAssignableFrom(obj.getClass())) {
      setValue((Clob) obj);
    } else if (obj instanceof JsonElement) {
      setValue((JsonElement) obj);
    } else {
      // Unrecognised classes are stored as OBJECT after checkObjectType turns non-byte arrays into
      // lists.
      vobject = checkObjectType(obj);
      type = WFRRuleType.OBJECT;
    }
  }

  /**
   * Arrays other than byte[] are replaced by list copies so later code handles them as List;
   * byte[] is kept because the XML and summary renderers treat it as binary data.
   */
  private Object checkObjectType(Object obj) {
    if (obj == null)
      return null;
    else if (obj.getClass().isArray() && !(obj instanceof byte[]))
      return convertToList(obj);
    else
      return obj;
  }

  /**
   * Array.get boxes primitive elements, so an int[] holding 1 and 2 becomes a list of Integer 1
   * and Integer 2.
   */
  private List<Object> convertToList(Object o) {
    List<Object> value = new ArrayList<Object>(Array.getLength(o));
    for (int i = 0; i < Array.getLength(o); i++)
      value.add(Array.get(o, i));
    return value;
  }

  /**
   * Copies through the typed getters, so a STRING gets its own builder while result sets and
   * OBJECT payloads are shared by reference. The static flag is not copied, and a null argument
   * gives NULL.
   */
  public Variant(Variant v) throws WFRRuleException {
    if (v == null)
      setNull();
    else
      switch (v.type) {
      case STRING:
        setValue(v.getStringBuilder());
        break;
      case LONG:
        setValue(v.getLong());
        break;
      case DOUBLE:
        setValue(v.getDouble());
        break;
      case DATE:
        setValue(v.getDate());
        break;
      case RESULTSET:
        setValue(v.getResultSet());
        break;
      case BOOLEAN:
        setValue(v.getBoolean());
        break;
      case OBJECT:
        // setValue(Object) dispatches again on the payload's class, so a list or map stays OBJECT.
        setValue(v.getObject());
        break;
      default:
        setNull();
      }
  }

  /**
   * Runtime dispatch used by the typed-text constructor, the copy constructor and the JSON
   * conversion. Text types are first offered to checkJSObject. Classes without a branch here, such
   * as Integer, BigDecimal, Calendar or Character, are kept as OBJECT, unlike in the
   * Variant(Object) constructor.
   */
  private void setValue(Object obj) {
    if (obj instanceof Data) {
      obj = ((Data) obj).getValue();
    }
    if (obj == null) {
      setNull();
    } else if (obj instanceof String) {
      if (!checkJSObject(obj))
        setValue((String) obj);
    } else if (obj instanceof Double) {
      setValue((Double) obj);
    } else if (obj instanceof Long) {
      setValue((Long) obj);
    } else if (obj instanceof Float) {
      setValue(((Float) obj).doubleValue());
    } else if (obj instanceof Date) {
      setValue((Date) obj);
    } else if (obj instanceof ResultSet) {
      setValue((ResultSet) obj);
    } else if (obj instanceof Boolean) {
      setValue((Boolean) obj);
    } else if (obj instanceof StringBuilder) {
      if (!checkJSObject(obj))
        setValue((StringBuilder) obj);
    } else if (obj instanceof StringBuffer) {
      if (!checkJSObject(obj))
        setValue((StringBuffer) obj);
    } else {
      vobject = checkObjectType(obj);
      type = WFRRuleType.OBJECT;
    }
  }

  /**
   * Converts a Gson tree into plain values: JSON null becomes NULL, arrays become lists,
   * primitives become BOOLEAN, LONG, DOUBLE, STRING or DATE, and objects become sorted maps.
   */
  private void setValue(JsonElement obj) {
    if (obj == null) {
      setNull();
    } else if (obj.isJsonNull()) {
      setNull();
    } else if (obj.isJsonArray()) {
      JsonArray arr = obj.getAsJsonArray();
      // This list's toString drops the outer brackets, so a list of 1 and 2 prints as 1, 2
      // wherever its text is used, for instance by getString.
      List<Object> lista = new ArrayList<Object>(arr.size()) {
        private static final long serialVersionUID = -5842769661952492603L;

        @Override
        public String toString() {
          String retorno = super.toString();
          retorno = retorno.substring(1, retorno.length() - 1);
          return retorno;
        }
      };
      for (int i = 0; i < arr.size(); i++) {
        try {
          // Each element is converted through a new Variant and unwrapped with getObject, so
          // nested arrays become nested lists; an element whose conversion throws is logged and
          // left out, shortening the list.
          lista.add(new Variant(arr.get(i)).getObject());
        } catch (WFRRuleException e) {
          logger.error(e);
        }
      }
      setValue(lista);
    } else if (obj.isJsonPrimitive()) {
      JsonPrimitive arr = obj.getAsJsonPrimitive();
      if (arr.isBoolean()) {
        setValue(arr.getAsBoolean());
      } else if (arr.isNumber()) {
        // Integral numbers become LONG and others DOUBLE: 3.0 equals its long 3 and gives 3L,
        // while 2.5 differs from 2 and stays 2.5.
        if (arr.getAsDouble() == arr.getAsLong()) {
          setValue(arr.getAsLong());
        } else {
          setValue(arr.getAsDouble());
        }
      } else {
        String aux = arr.getAsString();
        // Strings matching a fixed pattern are read as dates through manageDate; all others stay
        // STRING.
        if (aux.matches(a.a(""))) {
          manageDate(aux);
        } else {
          setValue(aux);
        }
      }
    } else {
      JsonObject arr = obj.getAsJsonObject();
      Set<Map.Entry<String, JsonElement>> entries = arr.entrySet();
      // Keys come from Variant(String), which keeps them as String, so the TreeMap orders them by
      // natural String order; values stay wrapped as Variant objects, unlike list elements.
      Map<?, ?> mapa = new TreeMap<Object, Object>();
      for (Map.Entry<String, JsonElement> entry : entries) {
        try {
          ((Map<Object, Object>) mapa).put(new Variant(entry.getKey()).getObject(), new Variant(entry.getValue()));
        } catch (WFRRuleException e) {
          logger.error(e);
        }
      }
      setValue(mapa);
    }
  }

  /**
   * Detects text wrapped in either of two fixed prefix and suffix pairs; the characters after the
   * prefix (13 or 14 long) up to the last character are parsed as JSON and stored through
   * setValue(JsonElement). Returning true tells the caller the value is already stored. Malformed
   * JSON makes Gson throw out of the setter.
   */
  private boolean checkJSObject(Object obj) {
    String value = obj.toString();
    if (value.startsWith(a.a("")) && value.endsWith(a.a(""))) {
      value = value.substring(13, value.length() - 1);
      JsonElement json = new JsonParser().parse(value);
      setValue(json);
      return true;
    } else if (value.startsWith(a.a("")) && value.endsWith(a.a(""))) {
      value = value.substring(14, value.length() - 1);
      JsonElement json = new JsonParser().parse(value);
      setValue(json);
      return true;
    }
    return false;
  }

  /**
   * DOUBLE truncates toward zero (2.9 gives 2, -2.9 gives -2), STRING is parsed by
   * Functions.toNumber and throws when that yields null, DATE gives epoch milliseconds, BOOLEAN
   * gives 1 or 0, and NULL or non-numeric objects give 0. Only RESULTSET and unparsable strings
   * throw.
   */
  public Long getLong() throws WFRRuleException {
    Long result;
    switch (type) {
    case LONG:
      result = this.vlong;
      break;
    case DOUBLE:
      result = this.vdouble.longValue();
      break;
    case STRING:
      Number parsedNumber = Functions.toNumber(vstr.toString());
      if (parsedNumber == null) {
        throw new WFRRuleException(ExceptionMessage.ERROR_LONG_CONVERSION, vstr);
      } else {
        result = parsedNumber.longValue();
      }
      break;
    case DATE:
      result = this.vdate.getTime();
      break;
    case RESULTSET:
      throw new WFRRuleException(ExceptionMessage.ERROR_DOUBLE_CONVERSION, ExceptionMessage.LABEL_TABLE);
    case BOOLEAN:
      result = vbool ? 1L : 0L;
      break;
    case OBJECT:
      if (vobject instanceof Number) {
        result = ((Number) vobject).longValue();
      } else
        result = 0L;
      break;
    default:
      result = 0L;
    }
    return result;
  }

  /**
   * Same coercion rules as getLong without truncation; NULL and non-numeric objects yield 0.0,
   * booleans 1.0 or 0.0.
   */
  public Double getDouble() throws WFRRuleException {
    Double result;
    switch (type) {
    case DOUBLE:
      result = vdouble;
      break;
    case STRING:
      Number parsedNumber = Functions.toNumber(vstr.toString());
      if (parsedNumber == null) {
        throw new WFRRuleException(ExceptionMessage.ERROR_DOUBLE_CONVERSION, vstr);
      } else {
        result = parsedNumber.doubleValue();
      }
      break;
    case DATE:
      result = ((Long) this.vdate.getTime()).doubleValue();
      break;
    case LONG:
      result = ((Long) this.vlong.longValue()).doubleValue();
      break;
    case RESULTSET:
      throw new WFRRuleException(ExceptionMessage.ERROR_DOUBLE_CONVERSION, ExceptionMessage.LABEL_TABLE);
    case BOOLEAN:
      result = vbool ? 1.0d : 0.0d;
      break;
    case OBJECT:
      if (vobject instanceof Number) {
        result = ((Number) vobject).doubleValue();
      } else
        result = 0.0d;
      break;
    default:
      result = 0.0d;
    }
    return result;
  }

  /**
   * Doubles use the thread's locale without grouping and with no fraction limit, so 1234.5 in a
   * locale with a comma decimal prints 1234,5 and 2.0 prints 2. Dates use the thread's date-time
   * pattern.
   */
  public String getString() {
    String valor;
    switch (this.type) {
    case DOUBLE:
      Resources res = Resources.getThreadResources();
      NumberFormat nf = NumberFormat.getNumberInstance(res.getLocale());
      nf.setGroupingUsed(false);
      nf.setMaximumFractionDigits(Integer.MAX_VALUE);
      valor = nf.format(this.vdouble);
      break;
    case LONG:
      valor = String.valueOf(this.vlong);
      break;
    case STRING:
      valor = vstr.toString();
      break;
    case DATE:
      if (this.vdate != null) {
        Calendar c = Calendar.getInstance();
        c.setTime(this.vdate);
        res = Resources.getThreadResources();
        SimpleDateFormat sdf = new SimpleDateFormat(res.getDateTimePattern());
        valor = sdf.format(c.getTime());
      } else
        valor = "";
      break;
    case RESULTSET:
      valor = a.a("");
      break;
    case BOOLEAN:
      valor = vbool ? "true" : a.a("");
      break;
    case OBJECT:
      // LOB contents are read whole, and blob bytes are decoded with the platform default charset;
      // if reading fails the error is logged and the object's own toString is returned instead.
      if (vobject instanceof Blob) {
        Blob blob = ((Blob) vobject);
        try {
          return new String(blob.getBytes(1, (int) blob.length()));
        } catch (SQLException e) {
          logger.error(e);
        }
      } else if (vobject instanceof Clob) {
        Clob clob = ((Clob) vobject);
        try {
          return clob.getSubString(1, (int) clob.length());
        } catch (SQLException e) {
          logger.error(e);
        }
      }
      valor = vobject.toString();
      break;
    default:
      valor = "";
    }
    return valor;
  }

  /**
   * Renders each element's toJS in iteration order with a separator between consecutive items;
   * non-Variant elements are wrapped in a new Variant first, so nested lists and maps recurse
   * through toJS.
   */
  public String iterableToJs(Iterable<?> iterable) {
    StringBuilder sb = new StringBuilder();
    sb.append("");
    boolean start = true;
    if (iterable != null) {
      for (Iterator<?> itMap = iterable.iterator(); itMap.hasNext();) {
        Object value = itMap.next();
        if (!start) {
          sb.append(a.a(""));
        } else {
          start = false;
        }
        if (value instanceof Variant) {
          sb.append(((Variant) value).toJS());
        } else {
          sb.append(new Variant(value).toJS());
        }

      }
    }
    sb.append("");
    return sb.toString();
  }

  /**
   * A null array has its own literal; otherwise Arrays.asList views the array as a list without
   * copying.
   */
  public String iterableToJs(Object[] pobjs) {
    if (pobjs == null) {
      return a.a("");
    } else {
      return iterableToJs(Arrays.asList(pobjs));
    }
  }

  /**
   * Emits key and value pairs in the map's iteration order, each rendered with toJS; a null or
   * empty map returns a separate fixed literal instead.
   */
  public String mapToJs(Map<?, ?> map) {
    StringBuilder sb = new StringBuilder();
    if (map != null && map.size() != 0) {
      sb.append(a.a(""));
      Set<?> keys = map.keySet();
      for (Iterator<?> itMap = keys.iterator(); itMap.hasNext();) {
        Object key = itMap.next();
        sb.append(a.a(""));
        if (key instanceof Variant) {
          sb.append(((Variant) key).toJS());
        } else {
          sb.append(new Variant(key).toJS());
        }
        sb.append(a.a(""));
        Object value = map.get(key);
        if (value instanceof Variant) {
          sb.append(((Variant) value).toJS());
        } else {
          sb.append(new Variant(value).toJS());
        }
        sb.append(a.a(""));
      }
      return sb.toString();
    }
    return a.a("");
  }

  /**
   * Numbers use Java's own formatting rather than the locale of getString, so a double of 1e10
   * renders as 1.0E10. Strings are escaped by Functions.stringToJs between fixed delimiters.
   */
  public String toJS() {
    StringBuilder out = new StringBuilder();
    switch (this.type) {
    case LONG:
      out.append(this.vlong.longValue());
      break;
    case DOUBLE:
      out.append(this.vdouble.doubleValue());
      break;
    case STRING:
      out.append(a.a("")).append(Functions.stringToJs(vstr.toString())).append(a.a(""));
      break;
    case DATE:
      if (this.vdate != null) {
        Calendar c = Calendar.getInstance();
        c.setTime(this.vdate);
        // Fields come from a default-timezone Calendar; Calendar.MONTH is zero-based, so a March
        // date emits 2.
        out.append(a.a("")).append(c.get(Calendar.YEAR)).append(a.a("")).append(c.get(Calendar.MONTH)).append(a.a("")).append(c.get(Calendar.DAY_OF_MONTH))
            .append(a.a("")).append(c.get(Calendar.HOUR_OF_DAY)).append(a.a("")).append(c.get(Calendar.MINUTE)).append(a.a("")).append(c.get(Calendar.SECOND))
            .append(a.a(""));

      } else
        out.append(a.a(""));
      break;
    case RESULTSET:
      // Only the cursor's current row is rendered, keyed by column name in a HashMap, so column
      // order in the output is unspecified and a repeated column name keeps its last value. An
      // SQLException stops collection and renders the columns read so far.
      Map<Object, Variant> map = new HashMap<Object, Variant>();
      try {
        for (int i = 1; i <= vrset.getMetaData().getColumnCount(); i++) {
          map.put(vrset.getMetaData().getColumnName(i), new Variant(vrset.getObject(i)));
        }
      } catch (SQLException e) {
        logger.error(e);
      }
      out.append(mapToJs(map));
      break;
    case BOOLEAN:
      out.append(vbool);
      break;
    case OBJECT:
      if (vobject instanceof Time) {
        Time time = (Time) vobject;
        if (time != null) {
          Calendar c = Calendar.getInstance();
          c.setTimeInMillis(time.getTime());
          // Renders hour, minute, second and millisecond taken from a default-timezone Calendar.
          out.append(a.a("")).append(c.get(Calendar.HOUR_OF_DAY)).append(a.a("")).append(c.get(Calendar.MINUTE)).append(a.a(""))
              .append(c.get(Calendar.SECOND)).append(a.a("")).append(c.get(Calendar.MILLISECOND)).append(a.a(""));
        } else
          out.append(a.a(""));
      } else {
        if (vobject instanceof List) {
          out.append(iterableToJs((List<?>) vobject));
        } else if (vobject instanceof Object[]) {
          out.append(iterableToJs((Object[]) vobject));
        } else if (vobject instanceof Map) {
          out.append(mapToJs((Map<?, ?>) vobject));
        } else {
          // Any other object is serialized through its string form.
          out.append(a.a(""));
          if (vobject != null)
            out.append(Functions.stringToJs(vobject.toString()));

          out.append(a.a(""));
        }
      }
      break;
    default:
      out.append(a.a(""));
    }
    return out.toString();
  }

  /**
   * Numbers are true only when strictly positive, so -1 and 0 are false; NULL and objects other
   * than Boolean are false, and only RESULTSET throws.
   */
  public Boolean getBoolean() throws WFRRuleException {
    Boolean result;
    switch (this.type) {
    case BOOLEAN:
      result = this.vbool;
      break;
    case DOUBLE:
      result = vdouble > 0;
      break;
    case LONG:
      result = vlong > 0;
      break;
    case STRING:
      String str = vstr.toString();
      // The text is matched against a fixed list of literals, one exactly and the rest ignoring
      // case, including true; the matching branch and the fallback each pick the literal passed to
      // Boolean.valueOf.
      if (str.equals("") || str.equalsIgnoreCase("") || str.equalsIgnoreCase(a.a("")) || str.equalsIgnoreCase(a.a("")) || str.equalsIgnoreCase(a.a(""))
          || str.equalsIgnoreCase("true"))
        str = a.a("");
      else
        str = a.a("");
      result = Boolean.valueOf(str);
      break;
    case RESULTSET:
      throw new WFRRuleException(ExceptionMessage.ERROR_BOOLEAN_CONVERSION, ExceptionMessage.LABEL_TABLE);
    case OBJECT:
      if (vobject instanceof Boolean) {
        result = (Boolean) vobject;
      } else
        result = false;
      break;
    default:
      result = false;
    }
    return result;
  }

  /**
   * Only a RESULTSET variant has a table; every other type throws rather than converting.
   */
  public ResultSet getResultSet() throws WFRRuleException {
    if (this.type != WFRRuleType.RESULTSET)
      throw new WFRRuleException(ExceptionMessage.ERROR_DEFINE_VALUE_TABLE_OBJECT);

    return this.vrset;
  }

  /**
   * LONG is epoch milliseconds, DOUBLE is rounded first (1.6 gives 2 ms), STRING is parsed with
   * the thread's date settings, and OBJECT accepts a Date or its text parsed the same way,
   * throwing when that gives null. Unlike getLong and getDouble, NULL throws here.
   */
  public Date getDate() throws WFRRuleException {
    Date result;
    switch (this.type) {
    case LONG:
      result = new Date(this.vlong);
      break;
    case DOUBLE:
      result = new Date(Math.round(vdouble));
      break;
    case STRING:
      Resources res = Resources.getThreadResources();
      result = Functions.toDate(vstr.toString(), res);
      break;
    case DATE:
      result = this.vdate;
      break;
    case RESULTSET:
      throw new WFRRuleException(ExceptionMessage.ERROR_DOUBLE_CONVERSION, ExceptionMessage.LABEL_TABLE);
    case OBJECT:
      if (vobject instanceof Date) {
        result = (Date) vobject;
      } else
        result = Functions.toDate(vobject.toString(), Resources.getThreadResources());
      if (result == null)
        throw new WFRRuleException(ExceptionMessage.ERROR_VALUE_MUST_BE_DATE, vobject.toString());
      break;
    default:
      throw new WFRRuleException(ExceptionMessage.ERROR_NULL_CONVERSION_NOT_ALLOWED);
    }
    return result;
  }

  public Object getObject() throws WFRRuleException {
    return toObject();
  }

  /**
   * Boxes the held value through the typed getters: STRING gives a new String each call, RESULTSET
   * the live cursor, OBJECT the stored payload itself, NULL gives null.
   */
  public Object toObject() throws ClassCastException, WFRRuleException {
    Object result;
    switch (this.type) {
    case BOOLEAN:
      result = getBoolean();
      break;
    case LONG:
      result = getLong();
      break;
    case DOUBLE:
      result = getDouble();
      break;
    case DATE:
      result = getDate();
      break;
    case STRING:
      result = getString();
      break;
    case RESULTSET:
      result = getResultSet();
      break;
    case OBJECT:
      result = vobject;
      break;
    default:
      result = null;
    }
    return result;
  }

  /**
   * Converts to a requested class for reflective calls; checks run in order and the first match
   * wins. Because String.class is assignable to Object, CharSequence and similar supertypes, a
   * request for Object returns the string form. Primitive classes match only themselves, wrapper
   * classes are handled near the end, and unmatched classes fall back to toObject().
   */
  public Object toObject(Class<?> clazz) throws Exception {

    if (clazz.isAssignableFrom(String.class)) {
      return getString();
    } else if (clazz == BigInteger.class) {
      // Parses the string form, so only integral text works: a LONG 42 gives 42, while text with a
      // decimal separator throws NumberFormatException.
      return new BigInteger(this.toString());
    } else if (clazz == BigDecimal.class) {
      // Built from the double, so it holds that double's exact binary value rather than its
      // decimal text.
      return new BigDecimal(this.getDouble());
    } else if (clazz.isAssignableFrom(byte.class)) {
      return new Byte(getLong().byteValue());
    } else if (clazz.isAssignableFrom(boolean.class)) {
      return this.getBoolean();
    } else if (clazz.isAssignableFrom(double.class)) {
      return this.getDouble();
    } else if (clazz.isAssignableFrom(float.class)) {
      return new Float(this.getDouble().floatValue());
    } else if (clazz.isAssignableFrom(int.class)) {
      return new Integer(getLong().intValue());
    } else if (clazz.isAssignableFrom(long.class)) {
      return getLong();
    } else if (clazz.isAssignableFrom(short.class)) {
      return new Short(getLong().shortValue());
    } else if (clazz.isAssignableFrom(Number.class)) {
      // A LONG stays Long; every other type goes through getDouble.
      if (type == WFRRuleType.LONG)
        return getLong();
      else
        return getDouble();
    } else if (clazz.isAssignableFrom(Date.class)) {
      return getDate();
    } else if (clazz.isAssignableFrom(Boolean.class)) {
      return getBoolean();
    } else if (clazz.isAssignableFrom(Calendar.class)) {
      Calendar cal = Calendar.getInstance();
      cal.setTime(getDate());
      return cal;
    } else if (clazz.isArray()) {
      // Array targets are filled element by element without pooling, each converted to the
      // component type.
      return toArray(clazz, false);
    } else if (vobject instanceof Map && !Map.class.isAssignableFrom(clazz)) {
      // The value is a map: fill a bean of the requested class from it
      try {
        Map<?, ?> vinner = (Map<?, ?>) vobject;
        // First collect the setter methods by property name
        Map<String, Method> accesors = new TreeMap<String, Method>(String.CASE_INSENSITIVE_ORDER);
        for (Method m : clazz.getMethods()) {
          // Collects public one-argument methods whose name starts with a fixed three-character
          // prefix, keyed by the rest of the name ignoring case; among methods sharing that key,
          // the last one returned by getMethods wins.
          if (m.getName().startsWith(a.a("")) && m.getParameterTypes().length == 1) {
            accesors.put(m.getName().substring(3), m);
          }
        }
        // The target needs a public no-argument constructor; its absence, a non-String map key in
        // the cast below, or a failing setter is logged, and execution falls through to return the
        // map itself via toObject().
        Constructor<?> c = clazz.getConstructor();
        Object result = c.newInstance();
        Iterator<?> itKeys = vinner.keySet().iterator();
        while (itKeys.hasNext()) {
          String key = (String) itKeys.next();
          if (accesors.containsKey(key)) {
            // Non-Variant values are wrapped, and each is converted recursively to the setter's
            // parameter type, so nested maps fill nested beans.
            Variant value = vinner.get(key) instanceof Variant ? (Variant) vinner.get(key) : new Variant(vinner.get(key));
            accesors.get(key).invoke(result, value.toObject(accesors.get(key).getParameterTypes()[0]));
          }
        }
        return result;
      } catch (Exception e) {
        logger.error(e);
      }
    } else if (type == WFRRuleType.STRING && hasFactory(clazz.getName())) {
      Method m = getFactoryParser(clazz.getName());
      // Applies only to strings: a class named after clazz plus a fixed suffix must expose a
      // public method with a fixed name taking an XMLStreamReader. It is invoked with a null
      // receiver, so it must be static, and the reader reads getString's bytes in the platform
      // default charset.
      return m.invoke(null, StAXUtils.createXMLStreamReader(new ByteArrayInputStream(getString().getBytes())));
    } else
      // Else try standard conversion
      if (clazz.isAssignableFrom(Byte.class)) {
        return getLong().byteValue();
      } else if (clazz.isAssignableFrom(Double.class)) {
        return getDouble();
      } else if (clazz.isAssignableFrom(Float.class)) {
        return getDouble().floatValue();
      } else if (clazz.isAssignableFrom(Integer.class)) {
        return getLong().intValue();
      } else if (clazz.isAssignableFrom(Long.class)) {
        return getLong();
      } else if (clazz.isAssignableFrom(Short.class)) {
        return getLong().shortValue();
      }
    return toObject();
  }

  /**
   * Negates in place: numbers change sign, a STRING is parsed with getDouble and becomes a DOUBLE
   * (text 5 becomes -5.0, non-numeric text throws), BOOLEAN flips, and other types are left
   * unchanged.
   */
  public void not() throws WFRRuleException {
    switch (this.type) {
    case DOUBLE:
      setValue(Double.valueOf(-getDouble()));
      break;
    case LONG:
      setValue(-getLong());
      break;
    case STRING:
      setValue(-getDouble());
      break;
    case BOOLEAN:
      setValue(!getBoolean());
      break;
    default:
      break;
    }
  }

  /**
   * Returns a boxed Boolean; callers use it directly in conditions through unboxing.
   */
  public Boolean isNull() {
    return Boolean.valueOf(this.type == WFRRuleType.NULL);
  }

  /**
   * Resets every slot to the shared defaults and drops the references to any result set or object,
   * so later getters see defaults rather than the previous value.
   */
  private void setNull() {
    this.type = WFRRuleType.NULL;
    this.vdouble = DOUBLE_ZERO;
    this.vlong = LONG_ZERO;
    this.vstr = STRING_CLEAN;
    this.vdate = DATE_1980;
    this.vrset = null;
    this.vbool = BOOLEAN_FALSE;
    this.vobject = null;
  }

  private void setValue(Double number) {
    if (number == null) {
      setNull();
    } else {
      this.vdouble = number;
      this.type = WFRRuleType.DOUBLE;
    }
  }

  private void setValue(Long number) {
    if (number == null) {
      setNull();
    } else {
      this.vlong = number;
      this.type = WFRRuleType.LONG;
    }
  }

  /**
   * Empty text reuses the shared STRING_CLEAN instead of allocating, and non-empty text gets a
   * private builder; append relies on that sentinel identity.
   */
  private void setValue(String string) {
    if (string == null) {
      setNull();
    } else {
      if (string.length() == 0)
        vstr = STRING_CLEAN;
      else
        vstr = new StringBuilder(string);
      type = WFRRuleType.STRING;
    }
  }

  /**
   * The incoming builder is copied, so the caller can keep editing it without affecting this
   * variant.
   */
  private void setValue(StringBuilder stb) {
    if (stb == null) {
      setNull();
    } else {
      if (stb.length() == 0)
        vstr = STRING_CLEAN;
      else
        vstr = new StringBuilder(stb);
      type = WFRRuleType.STRING;
    }
  }

  private void setValue(StringBuffer stb) {
    if (stb == null) {
      setNull();
    } else {
      setValue(new StringBuilder(stb));
    }
  }

  private void setValue(Date date) {
    if (date == null) {
      setNull();
    } else {
      this.vdate = date;
      this.type = WFRRuleType.DATE;
    }
  }

  private void setValue(Calendar calendar) {
    if (calendar == null) {
      setNull();
    } else {
      this.vdate = calendar.getTime();
      this.type = WFRRuleType.DATE;
    }
  }

  /**
   * The driver's oracle.sql.CLOB is read through its character stream one char at a time and
   * stored as a STRING; other Clob implementations are stored as an OBJECT holding the text's
   * bytes in the platform default charset, so the resulting type depends on the driver. A read
   * failure is logged and leaves type and slots as they were.
   */
  private void setValue(Clob clob) {
    if (clob == null) {
      setNull();
    } else {
      try {
        if (clob instanceof oracle.sql.CLOB) {
          CLOB bb = (CLOB) clob;
          Reader r = bb.getCharacterStream();
          int aux = -1;
          CharArrayWriter caa = new CharArrayWriter();
          while ((aux = r.read()) != -1) {
            caa.write(aux);
          }
          vstr = new StringBuilder(new String(caa.toCharArray()));
          this.type = WFRRuleType.STRING;
        } else {
          vobject = clob.getSubString(1, (int) clob.length()).getBytes();
          type = WFRRuleType.OBJECT;
        }
      } catch (SQLException e) {
        logger.error(e);
      } catch (IOException e) {
        logger.error(e);
      }
    }
  }

  /**
   * Stores the whole content as a byte[] OBJECT; getBytes counts positions from 1 and takes the
   * length narrowed to int.
   */
  private void setValue(Blob blob) {
    if (blob == null) {
      setNull();
    } else {
      try {
        this.vobject = blob.getBytes(1, (int) blob.length());
      } catch (SQLException e) {
        logger.error(e);
      }
      this.type = WFRRuleType.OBJECT;
    }
  }

  private void setValue(Boolean bol) {
    if (bol == null) {
      setNull();
    } else {
      this.vbool = bol;
      this.type = WFRRuleType.BOOLEAN;
    }
  }

  /**
   * Keeps a reference to the live cursor; getters and renderers read its current row, so moving
   * the cursor changes what they show.
   */
  private void setValue(ResultSet rset) {
    if (rset == null) {
      setNull();
    } else {
      this.vrset = rset;
      this.type = WFRRuleType.RESULTSET;
    }
  }

  /**
   * Scalars embed getString, result sets embed their current row, and objects choose a tag and
   * body by kind, with nested elements calling back here at level plus one. The body is escaped by
   * stringToXMLString before going into DEBUG_XML_VARIABLE, so inner XML appears as text in the
   * outer document.
   */
  private String getXMLString(int level) {
    String returnValue = "";
    String endTag = "";
    String fieldTag = a.a("");
    // tag is the type's flow name; endTag and fieldTag start at fixed values and are overridden
    // per kind below.
    String tag = this.type.getFlowName();
    if (!isNull()) {
      switch (this.type) {
      case LONG:
      case DOUBLE:
      case STRING:
      case DATE:
      case BOOLEAN:
        returnValue = getString();
        break;
      case RESULTSET:
        // A null result means the cursor reference is null, so the placeholder [Table] is shown
        // instead.
        returnValue = getXMLResultSetCurrentRow();
        if (returnValue != null) {
          fieldTag = a.a("");
          endTag = a.a("");
        } else {
          returnValue = "[Table]";
        }
        break;
      case OBJECT:
        endTag = vobject.getClass().getSimpleName();
        // The top variant is level 0, its children level 1 and grandchildren level 2; anything at
        // level 3 is flattened to its string form.
        if (level > MAX_OBJECT_XML_LEVEL) {
          returnValue = getString();
        } else {
          if (vobject instanceof byte[]) {
            returnValue = Functions.encodeStringToBase64((byte[]) vobject);
            endTag = a.a("");
            fieldTag = a.a("");
          } else if (vobject.getClass().isArray()) {
            returnValue = getXMLIterable((Object[]) vobject, level);
            endTag = a.a("");
            fieldTag = a.a("");
          } else if (vobject instanceof Iterable) {
            returnValue = getXMLIterable((Iterable<?>) vobject, level);
            endTag = a.a("");
            fieldTag = a.a("");
          } else if (vobject instanceof Map<?, ?>) {
            returnValue = getXMLMap((Map<?, ?>) vobject, vobject.getClass().getSimpleName(), level);
            endTag = a.a("");
            fieldTag = a.a("");
          } else if (vobject instanceof Blob) {
            Blob blob = ((Blob) vobject);
            try {
              returnValue = Functions.encodeStringToBase64(blob.getBytes(1, (int) blob.length()));
            } catch (SQLException e) {
              logger.error(e);
            }
            endTag = a.a("");
            fieldTag = a.a("");
          } else if (vobject instanceof Clob) {
            Clob clob = (Clob) vobject;
            try {
              returnValue = clob.getSubString(1, (int) clob.length());
            } catch (SQLException e) {
              logger.error(e);
            }
            endTag = "";
          } else {
            // Objects of other classes are turned into a property map by Functions.objectToMap and
            // rendered like a map under their simple class name.
            returnValue = getXMLMap(Functions.objectToMap(vobject), vobject.getClass().getSimpleName(), level);
            endTag = a.a("");
            fieldTag = a.a("");
          }
        }
        break;
      default:
        break;
      }
    }
    // Variant does not override hashCode, so the identity hash gives each rendered variant a
    // distinguishing id.
    return Functions.formatMessage(DEBUG_XML_VARIABLE, isNull(), fieldTag, tag, endTag, String.valueOf(hashCode()), Functions.stringToXMLString(returnValue));
  }

  /**
   * Writes the header, then for each entry a short summary and the full nested XML of key and
   * value at level plus one, both escaped. One specific String key is skipped, while null and
   * non-String keys are always written. Keys and values that are not Variants are obtained through
   * VariantPool.get.
   */
  private String getXMLMap(Map<?, ?> vobject2, String name, int level) {
    StringBuilder sb = new StringBuilder();
    sb.append(DEBUG_XML_HEADER);
    sb.append(a.a("")).append(name).append(a.a(""));
    if (vobject2 != null) {
      int i = 1;
      Set<?> keys = vobject2.keySet();
      for (Iterator<?> it = keys.iterator(); it.hasNext(); i++) {
        Object label = it.next();
        if (label == null || !(label instanceof String) || !label.equals(a.a(""))) {
          Object value = vobject2.get(label);
          sb.append(a.a(""));
          Variant labeln = VariantPool.get(label);
          VariantReducedInfo info = getReducedString(labeln);
          sb.append(a.a("")).append(Functions.stringToXMLString(info.value)).append(a.a(""));
          if (label instanceof Variant)
            sb.append(Functions.stringToXMLString(((Variant) label).getXMLString(level + 1)));
          else
            sb.append(Functions.stringToXMLString(VariantPool.get(label).getXMLString(level + 1)));
          sb.append(a.a(""));
          info = getReducedString(VariantPool.get(value));
          sb.append(a.a("")).append(Functions.stringToXMLString(info.value)).append(a.a(""));
          if (value instanceof Variant)
            sb.append(Functions.stringToXMLString(((Variant) value).getXMLString(level + 1)));
          else
            sb.append(Functions.stringToXMLString(VariantPool.get(value).getXMLString(level + 1)));
          sb.append(a.a(""));
          sb.append(a.a(""));
        }
      }
    }
    sb.append(a.a(""));
    return sb.toString();
  }

  /**
   * Describes the cursor's current row: an entity element from column 1's table and catalog names,
   * one attribute element per column with type, length, precision and scale derived from JDBC
   * metadata, and, when DBConnection reports data, one field element per column with its value.
   * Returns null for non-RESULTSET variants or a null cursor.
   */
  public String getXMLResultSetCurrentRow() {
    String xml = null;
    if (type == WFRRuleType.RESULTSET && vrset != null) {
      boolean hasData = DBConnection.resultSetHasData(vrset);
      StringBuilder sbAttributes = new StringBuilder();
      StringBuilder sbFields = new StringBuilder();
      StringBuilder sb = new StringBuilder();
      sb.append(a.a(""));
      try {
        ResultSetMetaData rsetMetaData = vrset.getMetaData();
        // Table and catalog names come from column 1 only; blank names are replaced by fixed
        // defaults.
        String tableName = Functions.stringToXMLString(rsetMetaData.getTableName(1));
        if (tableName == null || tableName.trim().length() == 0)
          tableName = a.a("");
        String catalogName = Functions.stringToXMLString(rsetMetaData.getCatalogName(1));
        if (catalogName == null || catalogName.trim().length() == 0)
          catalogName = a.a("");
        String entity = Functions.formatMessage(DEBUG_XML_ENTITY, tableName, catalogName);
        sbAttributes.append(a.a(""));
        sbAttributes.append(entity);
        sbFields.append(a.a(""));
        if (hasData)
          sbFields.append(a.a(""));
        for (int i = 1; i <= rsetMetaData.getColumnCount(); i++) {
          String name = Functions.stringToXMLString(rsetMetaData.getColumnName(i));
          String label = Functions.stringToXMLString(rsetMetaData.getColumnLabel(i));
          String type = rsetMetaData.getColumnTypeName(i);
          int jdbcType = rsetMetaData.getColumnType(i);
          int scale = rsetMetaData.getScale(i);
          // A driver failure on getPrecision is logged and precision stays 0, which then feeds the
          // integer, double and numeric classification below.
          int precision = 0;
          try {
            precision = rsetMetaData.getPrecision(i);
          } catch (Exception e) {
            logger.error(e);
          }
          String length = "";
          String precisionS = "";
          String scaleS = "";
          boolean isDate = Functions.isSQLDate(jdbcType);
          boolean isTimeStamp = Functions.isSQLTimestamp(jdbcType);
          boolean isTime = Functions.isSQLTime(jdbcType);
          // The first matching rule decides: a type name match or CLOB, then the Functions
          // integer, double and numeric tests using scale and precision, boolean, date, timestamp,
          // time and binary; anything else is text with the display size as length. Only the
          // numeric branch writes the real precision and scale, for example precision 10 and scale
          // 2.
          if (type.equalsIgnoreCase(a.a("")) || jdbcType == Types.CLOB) {
            length = a.a("");
            type = a.a("");
          } else if (Functions.isSQLInteger(jdbcType, scale, precision)) {
            length = a.a("");
            type = a.a("");
          } else if (Functions.isSQLDouble(jdbcType, scale, precision)) {
            length = a.a("");
            scaleS = a.a("");
            type = NATIVE_TYPE_FLOAT;
          } else if (Functions.isSQLNumeric(jdbcType, scale, precision)) {
            precisionS = a.a("") + precision + a.a("");
            scaleS = a.a("") + scale + a.a("");
            type = NATIVE_TYPE_FLOAT;
          } else if (Functions.isSQLBoolean(jdbcType)) {
            type = a.a("");
          } else if (isDate) {
            type = a.a("");
          } else if (isTimeStamp) {
            type = a.a("");
          } else if (isTime) {
            type = a.a("");
          } else if (jdbcType == Types.BINARY || jdbcType == Types.BLOB || jdbcType == Types.VARBINARY || jdbcType == Types.LONGVARBINARY) {
            type = a.a("");
          } else {
            type = a.a("");
            length = a.a("") + rsetMetaData.getColumnDisplaySize(i) + a.a("");
          }

          String fieldMetaData = Functions.formatMessage(DEBUG_XML_ATTRIBUTE, name, label, type, length, precisionS, scaleS);
          sbAttributes.append(fieldMetaData);
          if (hasData) {
            String fieldValue = "";
            Object o = vrset.getObject(i);
            boolean isNull = o == null;
            if (!isNull) {
              // Binary values are Base64 encoded, date, timestamp and time columns use fixed
              // patterns, and everything else is XML escaped; a SQL NULL leaves the value empty
              // and passes true as the null flag.
              if (o instanceof byte[])
                fieldValue = Functions.encodeStringToBase64((byte[]) o);
              else if (isDate)
                fieldValue = new SimpleDateFormat(a.a("")).format(vrset.getDate(i));
              else if (isTimeStamp)
                fieldValue = new SimpleDateFormat(a.a("")).format(vrset.getTimestamp(i));
              else if (isTime)
                fieldValue = new SimpleDateFormat(a.a("")).format(vrset.getTime(i));
              else
                fieldValue = Functions.stringToXMLString(o.toString());
            }
            String field = Functions.formatMessage(DEBUG_XML_FIELD, name, isNull, fieldValue);
            sbFields.append(field);
          }
        }
        if (hasData)
          sbFields.append(a.a(""));
        sbFields.append(a.a(""));
        sbAttributes.append(a.a(""));
        sbAttributes.append(a.a(""));
        // Both sections are appended only after every column succeeds; an SQLException skips them,
        // leaving only the outer opening and closing parts.
        sb.append(sbAttributes);
        sb.append(sbFields);
      } catch (SQLException e) {
      }
      sb.append(a.a(""));
      xml = sb.toString();
    }
    return xml;
  }

  /**
   * A null array yields null instead of an empty document.
   */
  private String getXMLIterable(Object[] vobject2, int level) {
    if (vobject2 == null) {
      return null;
    } else {
      return getXMLIterable(Arrays.asList(vobject2), level);
    }
  }

  /**
   * Writes the header and, per element in iteration order, its short summary followed by its
   * nested XML at level plus one, escaped; non-Variant elements are obtained through
   * VariantPool.get.
   */
  private String getXMLIterable(Iterable<?> vobject2, int level) {
    StringBuilder sb = new StringBuilder();
    sb.append(DEBUG_XML_HEADER);
    sb.append(a.a(""));
    if (vobject2 != null) {
      int i = 1;
      Iterator<?> keys = vobject2.iterator();
      for (Iterator<?> it = keys; it.hasNext(); i++) {
        Object aux = keys.next();
        Variant naux = VariantPool.get(aux);
        VariantReducedInfo info = getReducedString(naux);
        sb.append(a.a("")).append(Functions.stringToXMLString(info.value)).append(a.a(""));
        if (aux instanceof Variant)
          sb.append(Functions.stringToXMLString(((Variant) aux).getXMLString(level + 1)));
        else
          sb.append(Functions.stringToXMLString(VariantPool.get(aux).getXMLString(level + 1)));
        sb.append(a.a(""));
      }
    }
    sb.append(a.a(""));
    return sb.toString();
  }

  public String getTrimString() {
    return getString().trim();
  }

  public VariantReducedInfo getReducedString(int size) {
    return getReducedString(this, size);
  }

  public VariantReducedInfo getReducedString() {
    return getReducedString(this, VALUE_MAX_CHARS);
  }

  public VariantReducedInfo getReducedString(Variant value) {
    return getReducedString(value, VALUE_MAX_CHARS);
  }

  /**
   * Scalars use their full getString text, while tables, binary data, collections, maps and other
   * objects become a placeholder marked reduced; a Clob is read in full. Text not yet reduced and
   * longer than size keeps its first size characters plus a fixed suffix, so a 150-character
   * string with size 100 keeps 100. A negative size disables truncation.
   */
  public VariantReducedInfo getReducedString(Variant value, int size) {
    VariantReducedInfo retorno = new VariantReducedInfo();
    retorno.value = "";
    if (!value.isNull()) {
      switch (value.type) {
      case LONG:
      case DOUBLE:
      case STRING:
      case DATE:
      case BOOLEAN:
        retorno.value = value.getString();
        break;
      case RESULTSET:
        retorno.value = "[Table]";
        retorno.reduced = true;
        break;
      case OBJECT:
        if (value.vobject instanceof byte[] || value.vobject instanceof Blob) {
          retorno.value = "[Binary]";
          retorno.reduced = true;
        } else if (value.vobject instanceof Iterable || value.vobject.getClass().isArray()) {
          retorno.value = "[Collection]";
          retorno.reduced = true;
        } else if (value.vobject instanceof Map<?, ?>) {
          retorno.value = "[Map]";
          retorno.reduced = true;
        } else if (value.vobject instanceof Clob) {
          retorno.value = value.getString();
        } else {
          retorno.value = a.a("") + value.vobject.getClass().getSimpleName() + "";
          retorno.reduced = true;
        }
        break;
      default:
        break;
      }
    }
    if (!retorno.reduced && size > -1 && retorno.value.length() > size) {
      retorno.reduced = true;
      retorno.value = retorno.value.substring(0, size) + a.a("");
    }
    return retorno;
  }

  /**
   * Looks up the class named clazzName plus a fixed suffix through WebrunClassLoader, throwing
   * ClassNotFoundException when it is absent.
   */
  public static Class<?> getFactory(String clazzName) throws ClassNotFoundException {
    Class<?> myClass = WebrunClassLoader.forName(clazzName + a.a(""));
    return myClass;
  }

  public static Method getFactoryParser(String clazzName) throws NoSuchMethodException, ClassNotFoundException {
    Class<?> myClass = getFactory(clazzName);
    // The parser must be a public method with a fixed name taking a single XMLStreamReader.
    Method factoryParse = myClass.getMethod(a.a(""), XMLStreamReader.class);
    return factoryParse;
  }

  /**
   * Any failure, a missing class or a missing method, counts as no factory; each call repeats the
   * lookup.
   */
  public static boolean hasFactory(String clazzName) {
    try {
      getFactoryParser(clazzName);
      return true;
    } catch (Exception e) {
      return false;
    }
  }

  /**
   * Strings are measured without copying; other types measure their getString text, so the size of
   * numbers and dates depends on the thread's locale.
   */
  public int getStringSize() {
    if (this.type == WFRRuleType.STRING) {
      return vstr != null ? vstr.length() : 0;
    } else {
      return toString().length();
    }
  }

  /**
   * Converts the value into the Java object JNA expects for a native parameter type name;
   * getJNAType must map the same names to matching classes. Integer-like types narrow from
   * getDouble, so 3.9 gives 3 for int, and 300 as BYTE gives 44 after narrowing through int.
   */
  public Object getJNAValue(String nativeType) throws Exception {
    String temporal;
    if (nativeType.equals(NATIVE_TYPE_CHARARRAY) || nativeType.equals(NATIVE_TYPE_LPCSTR)) {
      temporal = getString();
      return temporal;
    } else if (nativeType.equals(NATIVE_TYPE_INT) || nativeType.equals(NATIVE_TYPE_DWORD)) {
      return getDouble().intValue();
    } else if (nativeType.equals(NATIVE_TYPE_BOOL)) {
      return getBoolean();
    } else if (nativeType.equals(NATIVE_TYPE_CHAR) || nativeType.equals(NATIVE_TYPE_BYTE) || nativeType.equals(NATIVE_TYPE_TCHAR)) {
      return getDouble().byteValue();
    } else if (nativeType.equals(NATIVE_TYPE_SHORT) || nativeType.equals(NATIVE_TYPE_WORD)) {
      return getDouble().shortValue();
    } else if (nativeType.equals(NATIVE_TYPE_WCHAR)) {
      // Only the first character is passed; empty text throws StringIndexOutOfBoundsException.
      return getString().charAt(0);
    } else if (nativeType.equals(NATIVE_TYPE_LONG)) {
      // NativeLong takes the width of the platform's C long.
      return new NativeLong(getLong());
    } else if (nativeType.equals(NATIVE_TYPE_LONG64)) {
      return getLong();
    } else if (nativeType.equals(NATIVE_TYPE_FLOAT)) {
      return getDouble().floatValue();
    } else if (nativeType.equals(NATIVE_TYPE_DOUBLE)) {
      return getDouble();
    } else if (nativeType.equals(NATIVE_TYPE_POINTER) || nativeType.equals(NATIVE_TYPE_LPVOID) || nativeType.equals(NATIVE_TYPE_HANDLE)) {
      // The numeric value becomes the raw address of a constant Pointer.
      return Pointer.createConstant(getLong());
    } else
      throw new WFRException(ExceptionMessage.ERROR_UNSUPPORTED_NATIVE_TYPE, nativeType);
  }

  /**
   * Parameter classes for the native type names, matching what getJNAValue returns; unsupported
   * names throw WFRException.
   */
  public static Class<?> getJNAType(String nativeType) throws WFRException {
    if (nativeType.equals(NATIVE_TYPE_CHARARRAY) || nativeType.equals(NATIVE_TYPE_LPCSTR)) {
      return String.class;
    } else if (nativeType.equals(NATIVE_TYPE_INT) || nativeType.equals(NATIVE_TYPE_DWORD)) {
      return Integer.class;
    } else if (nativeType.equals(NATIVE_TYPE_BOOL)) {
      return Boolean.class;
    } else if (nativeType.equals(NATIVE_TYPE_CHAR) || nativeType.equals(NATIVE_TYPE_BYTE) || nativeType.equals(NATIVE_TYPE_TCHAR)) {
      return Byte.class;
    } else if (nativeType.equals(NATIVE_TYPE_SHORT) || nativeType.equals(NATIVE_TYPE_WORD)) {
      return Short.class;
    } else if (nativeType.equals(NATIVE_TYPE_WCHAR)) {
      return Character.class;
    } else if (nativeType.equals(NATIVE_TYPE_LONG)) {
      return NativeLong.class;
    } else if (nativeType.equals(NATIVE_TYPE_LONG64)) {
      return Long.class;
    } else if (nativeType.equals(NATIVE_TYPE_FLOAT)) {
      return Float.class;
    } else if (nativeType.equals(NATIVE_TYPE_DOUBLE)) {
      return Double.class;
    } else if (nativeType.equals(NATIVE_TYPE_POINTER) || nativeType.equals(NATIVE_TYPE_LPVOID) || nativeType.equals(NATIVE_TYPE_HANDLE)) {
      return Pointer.class;
    } else
      throw new WFRException(ExceptionMessage.ERROR_UNSUPPORTED_NATIVE_TYPE, nativeType);
  }

  /**
   * Stores any non-null value as OBJECT without the class dispatch of setValue, so a String or
   * Long passed here stays OBJECT and getString uses its toString; arrays other than byte[] become
   * lists.
   */
  public void setObject(Object obj) {
    if (obj == null) {
      setNull();
    } else {
      vobject = checkObjectType(obj);
      type = WFRRuleType.OBJECT;
    }
  }

  public void setDate(Date date) {
    // The current slot value is removed from VariantPool before being replaced; setDouble, setLong
    // and setString do the same with their own slot, while setObject and setResultSet do not.
    VariantPool.remove(vdate);
    if (date == null) {
      setNull();
    } else {
      this.vdate = date;
      this.type = WFRRuleType.DATE;
    }
  }

  public void setDouble(Double number) {
    VariantPool.remove(vdouble);
    if (number == null) {
      setNull();
    } else {
      this.vdouble = number;
      this.type = WFRRuleType.DOUBLE;
    }
  }

  public void setLong(Long number) {
    VariantPool.remove(vlong);
    if (number == null) {
      setNull();
    } else {
      this.vlong = number;
      this.type = WFRRuleType.LONG;
    }
  }

  public void setString(String string) {
    VariantPool.remove(vstr.toString());

    if (string == null) {
      setNull();
    } else {
      // Even empty text gets a fresh builder here, unlike setValue(String), which reuses
      // STRING_CLEAN.
      vstr = new StringBuilder(string);
      this.type = WFRRuleType.STRING;
    }
  }

  public void setResultSet(ResultSet rset) {
    if (rset == null) {
      setNull();
    } else {
      this.vrset = rset;
      this.type = WFRRuleType.RESULTSET;
    }
  }

  /**
   * Within this class, replaceAll, replaceFirst and append consult the flag.
   */
  public void setStatic(boolean value) {
    this.staticVariant = value;
  }

  public boolean isStatic() {
    return staticVariant;
  }

  /**
   * A new variant starts as NULL with all slots at their defaults.
   */
  public Variant() {
    setNull();
  }

  /**
   * Strings are not numeric here even when they hold digits; only DOUBLE, LONG or an OBJECT
   * holding a Number count.
   */
  public Boolean isNumeric() {
    return type == WFRRuleType.DOUBLE || type == WFRRuleType.LONG || type == WFRRuleType.OBJECT && vobject instanceof Number;
  }

  @Override
  public int compareTo(Variant o) throws ClassCastException {
    try {

      int result = -1;
      if (this.type == WFRRuleType.NULL && o == null)
        result = 0;
      else if (this.type == WFRRuleType.NULL && o != null) {
        if (o.type == WFRRuleType.NULL)
          result = 0;
      } else if (this.type != WFRRuleType.NULL && o != null)
        switch (this.type) {
        case LONG:
          if (this.vlong.longValue() == o.getLong().longValue())
            result = 0;
          else if (this.vlong.longValue() > o.getLong().longValue())
            result = 1;
          else
            result = -1;
          break;
        case DOUBLE:
          if (this.vdouble.doubleValue() == o.getDouble().doubleValue())
            result = 0;
          else if (this.vdouble.doubleValue() > o.getDouble().doubleValue())
            result = 1;
          else
            result = -1;
          break;
        case STRING:
          // Strings compare lexicographically with the other operand's getString, so numbers
          // compare as text: 10 sorts before 9.
          result = this.vstr.toString().compareTo(o.getString());
          break;
        case DATE:
          try {
            result = this.vdate.compareTo(o.getDate());
          } catch (Exception e) {
            result = -1;
          }
          break;
        case RESULTSET:
          // Result sets are equal only when identical; otherwise identity hash codes give an
          // arbitrary but fixed order.
          result = (this.vrset == o.getResultSet()) ? 0 : Integer.compare(System.identityHashCode(this.vrset), System.identityHashCode(o.getResultSet()));
          break;
        case BOOLEAN:
          result = this.vbool.compareTo(o.getBoolean());
          break;
        case OBJECT:
          boolean equals = this.vobject.equals(o.getObject());
          if (equals) {
            result = 0;
          } else {
            // Unequal objects use their own compareTo when Comparable, else identity hash codes.
            if (this.vobject instanceof Comparable) {
              Comparable<Object> comparable = (Comparable<Object>) vobject;
              result = comparable.compareTo(o.getObject());
            } else {
              result = Integer.compare(System.identityHashCode(this.vobject), System.identityHashCode(o.getObject()));
            }
          }
          break;
        default:
          break;
        }
      return result;
    } catch (Exception e) {
      // Conversion failures, such as a non-numeric string compared with a LONG, are logged here
      // and the method returns -1.
      logger.error("SYSTEM", "", e);
    }
    return -1;
  }
}
