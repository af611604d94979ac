package ixvarex.license.common.crypt;

import java.io.InputStream;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

import ixvarex.license.common.model.LicensingException;

public class KeyHandler {

	/**
	 * Loads the public key of an X.509 certificate (DER or PEM)
	 * @param in stream of the certificate
	 * @return the public key of the certificate
	 * @throws LicensingException the certificate is missing or can't be read
	 */
	public static PublicKey loadPublicKey(InputStream in) throws LicensingException {
		// A null stream is reported as a missing certificate instead of failing later with a
		// NullPointerException.
		if (in == null) {
			throw new LicensingException("The certificate of the license owner was not found");
		}
		try {
			// Only the first certificate is read, and the stream is left open for the caller to
			// close.
			return CertificateFactory.getInstance("X.509").generateCertificate(in).getPublicKey();
		} catch (CertificateException e) {
			throw new LicensingException("Failed to read the certificate of the license owner", e);
		}
	}
}
