/*
 * Serves a JasperReports report with values fetched by SQL and with formatted text. Queries run on
 * the connection taken from a report parameter, and each result set is cached by its SQL string
 * after moving to its first row, so getString and getBinaryStream read that first row on every
 * later call with the same SQL. Binary columns are copied into memory once and handed back
 * rewound; the masked helpers each pass a Variant and a type code to getMasked, which formats with
 * VariantFormatStr.
 */
package wfr.com.report;

import com.borland.dx.dataset.Variant;
import com.borland.dx.text.VariantFormatStr;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.sf.jasperreports.engine.JRDefaultScriptlet;
import net.sf.jasperreports.engine.JRScriptletException;

import unnamed.a;

public class ScriptletReportScriplet extends JRDefaultScriptlet{

	/**
	 * Keyed by the SQL's hashCode joined with the field name, for example hash 12345 and field
	 * foto give "12345foto".
	 */
	private final Map<String, InputStream> streamMap = new HashMap<String, InputStream>();
	private final Map<String, ResultSet> resultSetMap = new HashMap<String, ResultSet>();
	
	public InputStream getBinaryStream(String sql, String fieldName) throws JRScriptletException{
		try{
			InputStream result = streamMap.get(sql.hashCode() + fieldName);
			if(result == null){
				ByteArrayOutputStream out = new ByteArrayOutputStream();	    
				// The whole column is copied byte by byte into memory so the cached copy can be
				// replayed later.
				InputStream in = getResultSet(sql).getBinaryStream(fieldName);
				int b = in.read();
				while(b != -1){
					out.write(b);
					b = in.read();
				}
				result = new ByteArrayInputStream(out.toByteArray());
				streamMap.put(sql.hashCode() + fieldName, result);
				// ByteArrayInputStream ignores the limit, but marking at position zero lets reset
				// rewind to the first byte for the next caller, who receives the same stream
				// object.
				result.mark(result.available());
			}else{
				result.reset();
			}
			return result;
		}catch(SQLException e){
			throw new JRScriptletException(e.getMessage());
		}catch(IOException e){
			throw new JRScriptletException(e.getMessage());
		}
	}
	
	public String getDateMasked(Date value, String mascara){
		// The mask is rewritten with replaceAll, so the first argument of each call is a regular
		// expression.
		mascara = mascara.replaceAll(a.a(""), a.a(""));
		mascara = mascara.replaceAll(a.a(""), a.a(""));
		Variant v = new Variant();
		v.setDate(value);
		mascara = getMasked(v, mascara, 13);
		//Retirando os valores residuais
		mascara = mascara.replace(a.a(""), "");
		mascara = mascara.replace(a.a(""), "");
		mascara = mascara.replace(a.a(""), "");
		mascara = mascara.trim();
		return mascara;
	}
	
	public String getTimestampMasked(Timestamp value, String mascara){
		mascara = mascara.replaceAll(a.a(""), a.a(""));
		mascara = mascara.replaceAll(a.a(""), a.a(""));
		Variant v = new Variant();
		v.setTimestamp(value);
		return getMasked(v, mascara, 15);
	}
	
	private ResultSet getResultSet(String sql) throws JRScriptletException{
		try{
			ResultSet rs = resultSetMap.get(sql);
			if(rs == null){
				Connection con = (Connection) getParameterValue(a.a(""));
				Statement stmt = con.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
				rs = stmt.executeQuery(sql);
				// Only this call advances the cursor, so every later lookup reads the first row;
				// with no rows, getters on it throw SQLException, rewrapped as
				// JRScriptletException.
				rs.next();
				resultSetMap.put(sql, rs); 
			}
			return rs;
		}catch(SQLException e){
			throw new JRScriptletException(e.getMessage());
		}
	}
	

	public String getDoubleMasked(BigDecimal value, String mascara){
		Variant v = new Variant();
		v.setBigDecimal(value);
		return getMasked(v, mascara, 10);
	}
	

	private String getMasked(Variant v, String mascara, int variantType){
		String result = v.toString();
		// An empty mask skips formatting and uses the Variant's own text, and a null result
		// becomes an empty string.
		if(mascara.length() > 0){
			result = new VariantFormatStr(mascara, variantType, new Locale(a.a(""), a.a(""))).format(v);
		}
		if(result == null){
			result = "";
		}
		return result;
	}
	
	
	/**
	 * Shares resultSetMap with getResultSet, so a query already run by getBinaryStream is not run
	 * again.
	 */
	public String getString(String sql, String fileName) throws JRScriptletException{
		try{
			ResultSet rs = resultSetMap.get(sql);
			if(rs == null){
				Connection con = (Connection) getParameterValue(a.a(""));
				Statement stmt = con.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
				rs = stmt.executeQuery(sql);
				rs.next();
				resultSetMap.put(sql, rs); 
			}
			return rs.getString(fileName);
		}catch(SQLException e){
			throw new JRScriptletException(e.getMessage());
		}
	}
	
	public String getTimeMasked(Time time, String mascara){
		mascara = mascara.replaceAll(a.a(""), a.a(""));
		mascara = mascara.replaceAll(a.a(""), a.a(""));
		Variant v = new Variant();
		v.setTime(time);
		return getMasked(v, mascara, 14);
	}
	
	public String getDoubleMasked(Double value, String mascara){
		Variant v = new Variant();
		v.setDouble(value);
		return getMasked(v, mascara, 7);
	}
	
	public String getIntegerMasked(Integer value, String mascara){
		Variant v = new Variant();
		v.setInt(value);
		return getMasked(v, mascara, 4);
	}
	
	
	public static void main(String[] args) {
		System.out.println(a.a(""));
		ScriptletReportScriplet srs = new ScriptletReportScriplet();
		System.out.println(srs.getStringMasked(a.a(""), a.a("")));
		System.out.println(srs.getDoubleMasked(Double.valueOf(1.57777454454E08), a.a("")));
		// Prints sample output for a string, a double and the date at epoch zero.
		System.out.println(srs.getDateMasked(new Date(0L), a.a("")));
	}
	
	public String getStringMasked(String value, String mascara){
		Variant v = new Variant();
		v.setString(value);
		return getMasked(v, mascara, 16);
	}
}
