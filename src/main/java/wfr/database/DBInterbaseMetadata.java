/*
 * DBMetadata for Interbase that reports no stored procedures: procedureExists is always false and
 * both parameter lists are empty, while concatOperator and checkSQL return fixed strings.
 */
package wfr.database;

import java.util.Collections;
import java.util.List;

import unnamed.a;

public class DBInterbaseMetadata extends DBMetadata {

	private static final long serialVersionUID = 1869093060767097996L;

	@Override
	public List<String> procedureOUTFields(String pURL) {
		return Collections.emptyList();
	}

	@Override
	public String concatOperator() {
		return a.a("");
	}

	@Override
	public String checkSQL() {
		return a.a("");
	}

	@Override
	public List<String> procedureINFields(String pURL) {
		return Collections.emptyList();
	}

	@Override
	public boolean procedureExists(String url) {
		return false;
	}

}
