/*
 * Executes one HTTP or HTTPS request against a URL set beforehand and delegates request writing
 * and response reading to an HttpOutboundCallback. Callers set the URL, the method and whether a
 * body is expected. executeOperation then opens a fresh connection and configures timeouts,
 * caching and, for HTTPS, its own SSL context. It runs the callback hooks and returns either the
 * caller's map or a new map filled by the callback. Failures other than EpiBaseException are
 * wrapped in a TechnicalException whose retry flag is true only for IOException.
 */
package ixvarex.license.impl.http;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import ixvarex.license.impl.exceptions.EpiBaseException;
import ixvarex.license.impl.exceptions.TechnicalException;

import org.apache.hc.client5.http.ssl.NoopHostnameVerifier;

public class HttpOutboundHandler{
	private String method;
	/**
	 * When false, the body is not read and handleEmptyResponse is called instead of
	 * handleResponse.
	 */
	private boolean needResponse = true;
	private URL dynamicURL;


	public void setNeedResponse(final boolean needResponse) {
		this.needResponse = needResponse;
	}

	/**
	 * Setter for the method.
	 * 
	 * @param method method to be set.
	 */
	public void setRequestMethod(final String method) {
		this.method = method;
	}

	/**
	 * @return the dynamicURL
	 */
	public URL getDynamicURL() {
		return dynamicURL;
	}

	/**
	 * @param dynamicURL
	 *            the dynamicURL to set
	 */
	public void setDynamicURL(final URL dynamicURL) {
		this.dynamicURL = dynamicURL;
	}

	/**
	 * HTTP(s)URLConnection.setRequestMethod method throws an exception for methods it does not know.
	 * In that case the method field is set via reflection.
	 * 
	 * @param httpURLConnection
	 *            Connection to set method on.
	 * @param method
	 *            HTTP method to be added.
	 */
	private static final void setRequestMethodUsingWorkaroundForJREBug(final HttpURLConnection httpURLConnection, final String method) {
		try {
			httpURLConnection.setRequestMethod(method);
		} catch (final ProtocolException pe) {
			try {
				Class<?> parent = null;
				Object instance = httpURLConnection;

				// An HTTPS connection is expected to hold a field named delegate. The method field
				// is looked up three superclasses above that field's declared type and is set on
				// the delegate object itself.
				if (httpURLConnection instanceof HttpsURLConnection) {
					final Class connectionClass = httpURLConnection.getClass();
					final Field delegateField = connectionClass.getDeclaredField("delegate");
					delegateField.setAccessible(true);

					instance = delegateField.get(httpURLConnection);
					final Class delegateType = delegateField.getType();
					final Class delegateSuperType = delegateType.getSuperclass();
					final Class delegateSuperSuperType = delegateSuperType.getSuperclass();
					parent = delegateSuperSuperType.getSuperclass();
				} else {
					// For plain HTTP, the method field is looked up on the direct superclass of
					// the connection's class.
					final Class<?> httpURLConnectionClass = httpURLConnection.getClass();
					parent = httpURLConnectionClass.getSuperclass();
				}

				final Field methodField = parent.getDeclaredField("method");
				methodField.setAccessible(true);
				methodField.set(instance, method);
			} catch (final Exception e) {
				// Any reflection failure, such as a missing field or denied access, becomes an
				// unchecked exception, which executeOperation wraps in a non-retryable
				// TechnicalException.
				throw new RuntimeException(e);
			}
		}
	}

	public Map<String, Object> executeOperation(final HttpOutboundCallback callback, final Map<String, Object> callProperties, boolean optimizeForMassData) throws EpiBaseException {
		URLConnection connection = null;
		HttpURLConnection httpConn = null;

		try {
			// The URL must be set first; a null URL throws NullPointerException here, which ends
			// up as a non-retryable TechnicalException, and there is no connection to disconnect.
			connection = this.getDynamicURL().openConnection();
			httpConn = (HttpURLConnection) connection;
			httpConn.setInstanceFollowRedirects(true);
			// Connecting and each read wait at most 5000 ms. A timeout is a
			// SocketTimeoutException, which is an IOException, so it is reported as retryable.
			httpConn.setConnectTimeout(5000);
			httpConn.setReadTimeout(5000);
			httpConn.setRequestProperty("Cache-Control", "no-cache");
			httpConn.setDefaultUseCaches(false);
			httpConn.setUseCaches(false);
			
			// HTTPS connections use the socket factory of a newly built SSL context, and host name
			// checking is handed to NoopHostnameVerifier.
			if (httpConn instanceof HttpsURLConnection) {
				HttpsURLConnection httpsConnection = (HttpsURLConnection) httpConn;
				httpsConnection.setSSLSocketFactory(setupSSLContext().getSocketFactory());
				httpsConnection.setHostnameVerifier(NoopHostnameVerifier.INSTANCE);
			}
			
			if (this.needResponse) {
				httpConn.setDoInput(true);
			}

			// Output flags must be set before anything connects, because doOutput cannot change on
			// a connected URLConnection.
			callback.setOutputFlags(httpConn);
			
			// The method is set before the callback connects, since setting it on a connected
			// connection throws.
			setRequestMethodUsingWorkaroundForJREBug(httpConn, this.method);			
			callback.handleRequestParameter(httpConn, callProperties, null);
			// Status codes 300 through 600 go to handleServerError, and the caller's
			// callProperties map is returned unchanged. For example, 404 lands here, while 200 or
			// 204 take the response branch. So does -1, which getResponseCode returns when the
			// reply is not valid HTTP.
			if (httpConn.getResponseCode() >= 300 && httpConn.getResponseCode() <= 600) {
				callback.handleServerError(httpConn.getResponseCode(), httpConn, callProperties);
				return callProperties;
			} else {
				final Map<String, Object> responseProps = new HashMap<String, Object>();
				if (this.needResponse) {
					callback.handleResponse(httpConn.getResponseCode(), httpConn, responseProps, null, optimizeForMassData);
				} else {
					callback.handleEmptyResponse(httpConn.getResponseCode(), httpConn, responseProps, optimizeForMassData);
				}

				// The success path returns a new map filled by the callback, not callProperties.
				return responseProps;
			}

		} catch (Exception e) {
			// An EpiBaseException from a callback, such as CertificateCheckException, passes
			// through unwrapped.
			if (e instanceof EpiBaseException) {
				throw (EpiBaseException) e;
			}
			throw new TechnicalException("exception.http-operation_failed", e, canRetryException(e));
		} finally {
			// Disconnect runs on every path, including the early return and any exception.
			if (httpConn != null) {
				httpConn.disconnect();
			}
		}
	}
	
	private static final TrustManager ALL_TRUSTING_TRUST_MANAGER[] = new TrustManager[] { new TrustAllX509TrustManager() };
	
	/**
	 * Builds a new TLS context on every call, with the shared trust manager array and a fresh
	 * SecureRandom; null key managers leave key selection to the installed provider.
	 */
	private SSLContext setupSSLContext() throws KeyManagementException, NoSuchAlgorithmException {
		SSLContext sslContext = null;
		sslContext = SSLContext.getInstance("TLS");
		sslContext.init((KeyManager[]) null, ALL_TRUSTING_TRUST_MANAGER, new SecureRandom());

		return sslContext;
	}
	
	private boolean canRetryException(Exception e) {
	
		// Only IOException and its subclasses count as retryable. For example, a
		// ClassCastException from casting a non-HTTP URL's connection yields false.
		if (e instanceof IOException) {
			return true;
		}
		
		return false;
	}
}
