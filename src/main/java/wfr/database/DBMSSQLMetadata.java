/*
 * DBMetadata for MSSQL that, when given a connection, loads every stored procedure and splits its
 * parameter names into IN and OUT lists. The lists are kept in a map keyed by procedure name.
 * procedureExists and the two field methods answer from that map and return empty lists for
 * unknown names or before a connection is set.
 */
package wfr.database;

import java.io.Serializable;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.a;

import wfr.util.Logger;

public class DBMSSQLMetadata extends DBMetadata implements Serializable {
	private static Logger logger = Logger.getLogger(DBMSSQLMetadata.class);
	private static final long serialVersionUID = 6282880415437558374L;
	private Map<String, DBMSSQLProcedure> procedures;

	/**
	 * Parameter names of one procedure, kept in the order the query returns them.
	 */
	private class DBMSSQLProcedure implements Serializable{
		private static final long serialVersionUID = -6176985634673561102L;
		public List<String> IN;
		public List<String> OUT;
		
		public DBMSSQLProcedure() {
			IN=new ArrayList<>();
			OUT=new ArrayList<>();
		}
	}
	
	public DBMSSQLMetadata() {
		procedures = new HashMap<>();
	}

	@Override
	public List<String> procedureINFields(String url) {
		if (procedureExists(url)) {
			// Returns the stored list itself, so callers share it with this map.
			return procedures.get(url).IN;
		}
		return Collections.emptyList();
	}

	@Override
	public List<String> procedureOUTFields(String url) {
		if (procedureExists(url)) {
			return procedures.get(url).OUT;
		}
		return Collections.emptyList();
	}

	@Override
	public void setConnection(DBConnection pcon) {
		super.setConnection(pcon);

		ResultSet rs=null;
		try {
			try {
				rs=pcon.getResultSet(a.a(""));

				while (rs.next()) {
					DBMSSQLProcedure dp = new DBMSSQLProcedure();
					ResultSet rs2=null;
					try {
						rs2=pcon.getResultSetParameterized(a.a(""), rs.getLong(a.a("")));
						while (rs2.next()) {
							// The first character of each parameter name is dropped, and a boolean
							// column decides whether the name joins OUT or IN.
							String f = rs2.getString(a.a("")).substring(1);
							if (rs2.getBoolean(a.a(""))) {
								dp.OUT.add(f);
							}
							else {
								dp.IN.add(f);
							}
						}
					} finally {
						DBConnection.close(rs2);
					}
					// The procedure is registered only after its parameters are read; a later row
					// with the same name replaces the earlier entry.
					procedures.put(rs.getString(a.a("")), dp);
				}
			}
			finally {
				DBConnection.close(rs);
			}
		}
		catch (Exception e) {
			// A failure is only logged; procedures loaded before it stay in the map.
			logger.error("", "", e);
		}
	}
	
	/**
	 * For a WFRResultSet, true when the current row number is non-zero. For any other result set,
	 * reading column 1 is attempted and true is returned unless that read throws.
	 */
	public static boolean hasData(ResultSet rs){
		try {
			if (rs instanceof WFRResultSet)
				return rs.getRow()!=0;
			else {
				rs.getObject(1);
				return true;
			}
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public String suportEmptyINSERT() {
		return a.a("");
	}

	@Override
	public boolean procedureExists(String url) {
		return procedures.containsKey(url);
	}

}
