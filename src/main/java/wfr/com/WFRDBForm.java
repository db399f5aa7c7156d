package wfr.com;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.List;

import unnamed.a;

import wfr.database.DBConnection;

/**
 * Formulário descrito nas tabelas de metadados do sistema: o registro do formulário dá as suas
 * propriedades e cada registro de componente cria um WFRComponent, que lê as próprias
 * propriedades e ações.
 */
public class WFRDBForm extends WFRForm {
	private static final long serialVersionUID = 1L;

	public WFRDBForm(WFRSystem sys, DBConnection con, int code) throws Exception {
		super(sys, con, code);
	}

	/** Cada coluna do registro do formulário é uma propriedade. */
	@Override
	protected WebrunProperties createFormProperties() throws Exception {
		WebrunProperties props = new WebrunProperties();
		ResultSet rs = null;

		try {
			rs = db.getResultSetParameterized(a.a(""), code);

			if (rs.next()) {
				ResultSetMetaData md = rs.getMetaData();

				for (int i = 1; i <= md.getColumnCount(); i++) {
					props.put(md.getColumnName(i).toUpperCase(), rs.getObject(i));
				}
			}
		} finally {
			DBConnection.close(rs);
		}

		return props;
	}

	@Override
	protected List<WFRComponent> createComponentsList() throws Exception {
		List<WFRComponent> list = new ArrayList<WFRComponent>();
		ResultSet rs = null;

		try {
			rs = db.getResultSetParameterized(a.a(""), code);

			while (rs.next()) {
				String type = rs.getString(a.a(""));

				list.add(new WFRComponent(db, this, rs.getInt(a.a("")),
						(type == null || type.length() == 0) ? ' ' : type.charAt(0)));
			}
		} finally {
			DBConnection.close(rs);
		}

		return list;
	}

	@Override
	protected void updateLog(boolean logable, DBConnection conn) throws Exception {
		PreparedStatement ps = conn.getPreparedStatement(a.a(""));

		try {
			ps.setString(1, logable ? "S" : "N");
			ps.setInt(2, code);
			conn.execStatement(ps);
		} finally {
			ps.close();
		}

		this.logable = logable;
	}
}
