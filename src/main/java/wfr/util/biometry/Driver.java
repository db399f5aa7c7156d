/*
 * Abstract contract for a biometric reader: capture(mode, timeout) performs one reading or throws
 * BiometricDriverError, and the two getters return its text and image results.
 */
package wfr.util.biometry;

public abstract class Driver {

	public abstract String getLastFIRText();

	public abstract String getLastFIRImage();

	public abstract boolean capture(int mode, int timeout) throws Driver.BiometricDriverError;

	public static class BiometricDriverError extends Exception {

		private static final long serialVersionUID = 7608738164363771181L;

		public BiometricDriverError(String message) {
			super(message);
		}

	}
}
