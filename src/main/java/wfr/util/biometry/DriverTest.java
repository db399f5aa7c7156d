/*
 * Runs one capture on the fingerprint driver with mode 2 and timeout -1, writes the image string's
 * bytes to a file and prints the text result.
 */
package wfr.util.biometry;

import unnamed.a;

import wfr.util.Functions;
import wfr.util.biometry.fingerprint.nitgen.Hamster;

public class DriverTest {
	public static void main(String[] args) throws Exception {
		System.out.println(a.a(""));
		Driver driver = new Hamster();
		driver.capture(2, -1);
		Functions.saveBytesToFile(driver.getLastFIRImage().getBytes(), a.a(""));
		System.out.print(driver.getLastFIRText());
	}
}
