/*
 * Turns certificate text into a Certificate through the standard X.509 CertificateFactory,
 * choosing the input form by a marker test.
 */
package ixvarex.license.impl.http;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

import ixvarex.license.common.util.Base64Util;

public class CertificateHelper {

	/**
	 * Decodes an X.509 certificate given as PEM or as Base64 of its DER form
	 */
	public Certificate decodeCertificate(String certificate) throws CertificateException {
		byte[] data;
		// Any text that contains the PEM marker goes to the factory as ASCII bytes; any other text
		// is taken as Base64 of the DER form and decoded with line breaks ignored.
		if (certificate.contains("-----BEGIN")) {
			data = certificate.getBytes(StandardCharsets.US_ASCII);
		} else {
			try {
				data = Base64Util.decode(certificate.trim());
			} catch (IllegalArgumentException e) {
				// Bad Base64 becomes a CertificateException, so callers have only one exception
				// type to handle.
				throw new CertificateException("The certificate is neither PEM nor Base64", e);
			}
		}
		return CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(data));
	}
}
