package ixvarex.license.common.model;

/**
 * Raised by the licensing client when a licensing operation fails or is refused.
 */
public class LicensingException extends Exception {

	/**
	 * Checked exception, so every caller must handle or declare it.
	 */
	private static final long serialVersionUID = 1L;

	public LicensingException(String message) {
		super(message);
	}

	public LicensingException(String message, Throwable cause) {
		super(message, cause);
	}

	public LicensingException(Throwable cause) {
		super(cause);
	}
}
