/*
 * Decides whether a certificate chain, ordered from leaf toward issuer, reaches the root
 * certificate given at construction. While walking the list, it checks that each certificate was
 * signed by the one after it and that each is currently valid. It stops successfully at the first
 * certificate that equals the root or is signed by it; otherwise it throws
 * CertificateCheckException.
 */
package ixvarex.license.impl.http;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.List;

import ixvarex.license.impl.exceptions.CertificateCheckException;

public class TrustStoreManager {
	private X509Certificate root;
	
	public TrustStoreManager(X509Certificate root) {
		this.root = root;
	}

	public void checkIsInTruststore(List<X509Certificate> certificates) throws CertificateCheckException, CertificateException, NoSuchAlgorithmException, SignatureException, InvalidKeyException, NoSuchProviderException  {
		X509Certificate lastCertificate = null;
		for(X509Certificate entry: certificates) {		
			if(lastCertificate != null){
				try {
					lastCertificate.verify(entry.getPublicKey());
				} catch (Exception e) {				
					String msg = String.format("Invalid certificate chain found %s was not sigend by the given certificate %s.", lastCertificate.getSubjectDN(), entry.getSubjectDN());
					throw new CertificateCheckException(msg);
				}				
			}
			
			// An expired or not-yet-valid entry throws a CertificateException subclass before any
			// root match is tried.
			entry.checkValidity();
			
			if(entry.equals(root)) {
				return;
			}
			
			// A failed verification against the root is not an error here; the loop moves on to
			// the next certificate.
			try {
				 entry.verify(root.getPublicKey());
				 return;
			} catch (Exception e) {}	
			
			lastCertificate = entry;			
		}	
		// Reached only when no entry matched. An empty list fails here with
		// IndexOutOfBoundsException from get(0) instead.
		String msg = String.format("None of the certificates in the certificate chain of certificate %s is in truststore.", certificates.get(0).getSubjectDN());
		throw new CertificateCheckException(msg);
	}
}
