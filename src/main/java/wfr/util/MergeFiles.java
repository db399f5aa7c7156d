package wfr.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.List;

/**
 * Joins text files of a folder, one after the other, into one file of the
 * same folder.
 */
public class MergeFiles {

	/**
	 * @param dir folder of the files
	 * @param files names of the files to join, in order
	 * @param fileName name of the joined file
	 */
	public static synchronized void merge(String dir, List<String> files, String fileName) throws IOException {
		OutputStream out = new FileOutputStream(new File(dir, fileName));
		try {
			for (String file : files) {
				out.write(Files.readAllBytes(new File(dir, file).toPath()));
				out.write('\n');
			}
		} finally {
			out.close();
		}
	}

}
