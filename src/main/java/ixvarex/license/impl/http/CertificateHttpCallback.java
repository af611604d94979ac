/*
 * Callback whose job is to capture the server certificates of an HTTPS exchange. Each handler
 * stores HttpsURLConnection.getServerCertificates in a field that getCertificates returns. A plain
 * HTTP connection leaves the field as it was, which is null if nothing was captured before.
 * Response bodies are read to the end and discarded.
 */
package ixvarex.license.impl.http;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.security.cert.Certificate;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import ixvarex.license.impl.exceptions.CertificateCheckException;
import ixvarex.license.impl.exceptions.EpiBaseException;

public class CertificateHttpCallback implements HttpOutboundCallback {
	private Certificate[] certificates;
	
	public Certificate[] getCertificates() {
		return this.certificates;
	}

	@Override
	public void handleRequestParameter(HttpURLConnection httpConnection, Map<String, Object> requestProperties, Map<String, Object> configurationProperties) throws EpiBaseException, IOException, CertificateCheckException {		
		// Connecting here completes the TLS handshake, so the server certificates exist;
		// getServerCertificates throws IllegalStateException on a connection that is not yet
		// established.
		httpConnection.connect();
		if(httpConnection instanceof HttpsURLConnection){
			certificates = ((HttpsURLConnection)httpConnection).getServerCertificates();			
		}
		
	}

	@Override
	public void handleResponse(int httpsStatusCode, HttpURLConnection httpConnection, Map<String, Object> resultProperties, Map<String, Object> configurationProperties, boolean optimizeForMassData) throws IOException, EpiBaseException {
		// read and discard the whole response body.
		byte data[] = new byte[1024];
		InputStream in = httpConnection.getInputStream();
		while(in.read(data) > -1){} 	
		
		// The certificates are read again after the body, replacing those stored by
		// handleRequestParameter.
		if(httpConnection instanceof HttpsURLConnection){
			certificates = ((HttpsURLConnection)httpConnection).getServerCertificates();			
		}
	}

	@Override
	public void handleEmptyResponse(int httpsStatusCode, HttpURLConnection httpConnection, Map<String, Object> resultProperties, boolean optimizeForMassData) throws IOException, EpiBaseException {
		if(httpConnection instanceof HttpsURLConnection){
			certificates = ((HttpsURLConnection)httpConnection).getServerCertificates();			
		}
		
	}

	@Override
	public void handleServerError(int httpsStatusCode, HttpURLConnection httpConnection, Map<String, Object> resultProperties) throws IOException, EpiBaseException {	
		
		// The chain is recorded even for an error status, so a caller can still inspect it.
		if(httpConnection instanceof HttpsURLConnection){
			certificates = ((HttpsURLConnection)httpConnection).getServerCertificates();			
		}
	}

	/**
	 * Leaves the connection's output flags at their defaults.
	 */
	@Override
	public void setOutputFlags(HttpURLConnection connection) {		
	}

}
