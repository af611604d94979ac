/*
 * Checks a business-partner activation by fetching the certificates that a configured endpoint
 * presents and testing them against a root certificate carried in the activation. The endpoint URL
 * comes from the system property ixvarex.licensing.businessEndpoint when set, else from the
 * activation's BUSINESS_ENDPOINT property. The root certificate comes from BUSINESS_PUBLIC_KEY.
 * Both node-activation checks end in that test, and isNodeActivationPossible first requires the
 * response's activation time window to hold. Product licenses are not checked individually and
 * always come back as valid.
 */
package ixvarex.license.impl.validation;

import java.net.MalformedURLException;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import ixvarex.license.client.api.LicensingClient;
import ixvarex.license.client.model.ProductLicenseState;
import ixvarex.license.common.model.LicensingException;
import ixvarex.license.common.model.NodeActivation;
import ixvarex.license.common.model.NodeActivationResponse;
import ixvarex.license.common.model.NodeBoundProductLicense;
import ixvarex.license.impl.exceptions.CertificateCheckException;
import ixvarex.license.impl.exceptions.EpiBaseException;
import ixvarex.license.impl.http.CertificateHelper;
import ixvarex.license.impl.http.CertificateHttpCallback;
import ixvarex.license.impl.http.HttpOutboundHandler;
import ixvarex.license.impl.http.TrustStoreManager;

public class BusinessPartnerLicenseValidation implements LicenseValidation {
	/**
	 * Returns false when either value is missing or no certificates come back, and true when the
	 * trust store check returns normally. Every parse, transport and certificate error is wrapped
	 * in a LicensingException rather than turned into false.
	 */
	private boolean isBusinessPartnerLicenseValid(NodeActivation activation) throws LicensingException {
		String business_endpoint;
		// The system property takes precedence, so the check can be pointed at another server
		// without changing the activation.
		if (System.getProperty("ixvarex.licensing.businessEndpoint") != null) {
			business_endpoint = System.getProperty("ixvarex.licensing.businessEndpoint");
		} else {
			business_endpoint = activation.getActivationProperty("BUSINESS_ENDPOINT");
		}
		String business_public_key = activation.getActivationProperty("BUSINESS_PUBLIC_KEY");

		if (business_endpoint == null || business_public_key == null) {
			return false;
		}

		// decode the issuer X.509 certificate
		CertificateHelper certificateHelper = new CertificateHelper();
		X509Certificate rootCertificate = null;
		URL url = null;
		try {
			// Both the URL and the certificate are parsed before any connection is made. A
			// malformed value fails here with a LicensingException.
			url = new URL(business_endpoint);
			rootCertificate = (X509Certificate) certificateHelper.decodeCertificate(business_public_key);
		} catch (MalformedURLException | CertificateException e) {
			throw new LicensingException(e);
		}

		// create a HTTP initiator to get the call back with the server certificate
		HttpOutboundHandler httpOutboundHandler = new HttpOutboundHandler();
		// Only the certificates collected by the callback are read afterwards, not any response
		// content.
		httpOutboundHandler.setRequestMethod("GET");
		httpOutboundHandler.setDynamicURL(url);

		CertificateHttpCallback certificateHttpCallback = new CertificateHttpCallback();
		try {
			httpOutboundHandler.executeOperation(certificateHttpCallback, null, true);
		} catch (EpiBaseException e) {
			throw new LicensingException(e);
		}

		// Endpoint certification path is part of the callback
		Certificate[] certificates = certificateHttpCallback.getCertificates();
		// An empty chain counts as not valid rather than as an error.
		if (certificates.length == 0) {
			return false;
		}

		// transform the certificate array to a  list
		List<X509Certificate> certificateList = Arrays.asList((X509Certificate[]) certificates);

		// The check runs against a trust store seeded with the root certificate decoded from the
		// activation.
		TrustStoreManager trustStoreManager = new TrustStoreManager(rootCertificate);
		try {
			// Success is signalled by checkIsInTruststore returning normally. Any of the listed
			// exceptions is rethrown wrapped in LicensingException.
			trustStoreManager.checkIsInTruststore(certificateList);
			return true;
		} catch (CertificateCheckException | CertificateException | NoSuchAlgorithmException | SignatureException
				| InvalidKeyException | NoSuchProviderException e) {
			throw new LicensingException(e);
		}
	}
	
    /**
     * The time window check runs first and throws outside the window, so the endpoint is contacted
     * only for a response within it.
     */
    public boolean isNodeActivationPossible(LicensingClient client, NodeActivationResponse activationResponse, NodeActivation activation, Map<String, String> secureVariables) throws LicensingException
    {
    	return isResponseActivationTimeValid(activationResponse) && checkNodeActivation(client, activation);
    }

	@Override
	public boolean checkNodeActivation(LicensingClient client, NodeActivation activation) throws LicensingException 
	{
		return this.isBusinessPartnerLicenseValid(activation);
	}
    
	@Override
	public ProductLicenseState verifyProductLicenseState(LicensingClient client, NodeBoundProductLicense productLicense) throws LicensingException 
	{
		// Returns LICENSE_VALID for every product without inspecting it.
		return ProductLicenseState.LICENSE_VALID;
	}	
}
