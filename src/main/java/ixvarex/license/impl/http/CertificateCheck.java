/*
 * Contract for validating a server's X.509 certificate chain for a URL, rejecting it by throwing
 * CertificateCheckException.
 */
package ixvarex.license.impl.http;

import java.security.cert.X509Certificate;
import java.util.List;

import ixvarex.license.impl.exceptions.CertificateCheckException;

public interface CertificateCheck {
	public void check(List<X509Certificate> certificates, String url) throws CertificateCheckException;
	public String getName();
}
