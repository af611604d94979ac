/*
 * Hooks through which HttpOutboundHandler lets a caller prepare the connection, send request data
 * and turn the result into a property map. setOutputFlags runs first, then handleRequestParameter.
 * After that exactly one of handleServerError, handleResponse or handleEmptyResponse runs, chosen
 * by the status code and by whether a body is wanted.
 */
package ixvarex.license.impl.http;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Map;

import ixvarex.license.impl.exceptions.CertificateCheckException;
import ixvarex.license.impl.exceptions.EpiBaseException;

public interface HttpOutboundCallback {
	public void handleRequestParameter(HttpURLConnection httpConnection, Map<String,Object> requestProperties, Map<String,Object> configurationProperties) throws EpiBaseException, IOException, CertificateCheckException;
	public void handleResponse(int httpsStatusCode, HttpURLConnection httpConnection, Map<String,Object> resultProperties, Map<String,Object> configurationProperties, boolean optimizeForMassData) throws IOException, EpiBaseException;
	public void handleEmptyResponse(int httpsStatusCode, HttpURLConnection httpConnection, Map<String,Object> resultProperties, boolean optimizeForMassData) throws IOException, EpiBaseException;
	public void handleServerError(int httpsStatusCode, HttpURLConnection httpConnection, Map<String,Object> resultProperties) throws IOException, EpiBaseException;
	public void setOutputFlags(HttpURLConnection connection);
	
}
