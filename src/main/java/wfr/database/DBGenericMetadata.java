package wfr.database;

import java.util.Collections;
import java.util.List;

/**
 * Metadata of a database with no metadata class of its own: its settings
 * come from the database settings file alone, and it knows no stored
 * procedures.
 */
public class DBGenericMetadata extends DBMetadata {

	private static final long serialVersionUID = -5052317270462781536L;

	@Override
	public boolean procedureExists(String procedure) {
		return false;
	}

	@Override
	public List<String> procedureINFields(String procedure) {
		return Collections.emptyList();
	}

	@Override
	public List<String> procedureOUTFields(String procedure) {
		return Collections.emptyList();
	}

}
