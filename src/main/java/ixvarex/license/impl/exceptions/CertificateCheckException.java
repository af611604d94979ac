package ixvarex.license.impl.exceptions;

/**
 * Thrown by TrustStoreManager when a certificate chain does not lead to its root certificate.
 */
public class CertificateCheckException extends EpiBaseException {
	/** Determines the serial version id. Update this, if the serialization/deserialization has changed. */
	private static final long serialVersionUID = 1L;
	
	/**
	 * constructor of the CertificateCheckException.
	 * 
	 */
	public CertificateCheckException() {
		super();
	}
	
	/**
	 * constructor of the CertificateCheckException.
	 * 
	 * @param message
	 *            as string message.
	 */
	
	public CertificateCheckException(final String message) {
		super(message);
	}
	
	/**
	 * constructor of the CertificateCheckException.
	 * 
	 * @param message
	 *            as string value.
	 * @param cause
	 *            as Exception.
	 */
	
	public CertificateCheckException(final String message, final Exception cause) {
		super(message, cause);
	}
	
	/** {@inheritDoc} */
	
	@Override
	public boolean canRepeatAction() {
		// A failed certificate check is always reported as repeatable.
		return true;
	}
}
