/*
 * Names an image by numeric code and a per-system path built from IMAGE_PATH, filled with the
 * system code and the image code. For WFRDBSystem instances, create writes the image bytes from a
 * database query to that path under WFRConfig.dir() when the file is missing. The hash code then
 * comes from the file, if it exists.
 */
package wfr.com;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.sql.ResultSet;

import unnamed.a;

import wfr.database.DBConnection;
import wfr.util.Functions;
import wfr.util.WFRConfig;

public class WFRImage implements Serializable {
	private int code;
	private static final long serialVersionUID = 1565941894096126233L;
	private String sysCode = "";
	private static final String IMAGE_FOLDER = "images/images_{0}";
	private static final String IMAGE_PATH = "images/images_{0}/IMG_{1}.gif";
	private String mainImage = "";
	private int hashCode;

	private void writeFile(DBConnection db) throws Exception {
		File f;
		// Skips the query when the file already exists or the code is 0; if the query finds no
		// row, no file is created.
		if (!(f = new File(WFRConfig.dir() + a.a("") + mainImage)).exists() && code != 0) {
			f.getParentFile().mkdirs();
			ResultSet r = null;
			try {
				r = db.getResultSetParameterized(a.a(""), code);
				if (r.next()) {
					OutputStream fos = new FileOutputStream(f);
					try {
						byte[] arquivo = r.getBytes(a.a(""));
						fos.write(arquivo, 0, arquivo.length);
					} finally {
						if (fos != null) {
							fos.close();
						}
					}
				}
			} finally {
				DBConnection.close(r);
			}
		}
	}

	public static String getImageFolder(String sysName) {
		return Functions.formatMessage(IMAGE_FOLDER, sysName);
	}

	public String getSystem() {
		return sysCode;
	}

	public String getMainImage() {
		return mainImage;
	}

	public int getImageHashCode(boolean abs) {
		if (abs) {
			// Math.abs leaves Integer.MIN_VALUE negative.
			return Math.abs(hashCode);
		} else {
			return hashCode;
		}
	}

	private void create(WFRSystem sys, DBConnection db, int cod) throws Exception {
		code = cod;

		sysCode = sys.getCode();
		mainImage = Functions.formatMessage(IMAGE_PATH, sysCode, cod);

		if (sys instanceof WFRDBSystem) {
			writeFile(db);
		}
		File f;
		if ((f = new File(WFRConfig.dir() + a.a("") + mainImage)).exists()) {
			// File.hashCode depends on the path, not the contents; it stays 0 when the file is
			// absent.
			hashCode = f.hashCode();
		}
	}

	public WFRImage(WFRSystem sys, DBConnection db, String constantKey) throws Exception {
		ResultSet r = null;
		try {
			// With no matching row, the object keeps code 0 and empty paths.
			r = db.getResultSetParameterized(a.a(""), constantKey);
			if (r.next()) {
				create(sys, db, r.getInt(a.a("")));
			}
		} finally {
			DBConnection.close(r);
		}
	}

	@Override
	public String toString() {
		return mainImage;
	}

	public WFRImage(WFRSystem sys, DBConnection db, int cod) throws Exception {
		create(sys, db, cod);
	}

	public int getImageHashCode() {
		return getImageHashCode(false);
	}

	/**
	 * Sets only the code: system and path stay empty and the hash code stays 0.
	 */
	public WFRImage(int code) {
		this.code = code;
	}

	public static String getImagePath(String sysName, String imageName) {
		return Functions.formatMessage(IMAGE_PATH, sysName, imageName);
	}

	public int getCode() {
		return code;
	}
}
