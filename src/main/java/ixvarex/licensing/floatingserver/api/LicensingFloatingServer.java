/*
 * Declares the operations of a floating license server, which is set up with a private key and a
 * licensing client and then answers node registration, activation verification, node release and
 * product leasing requests, each taking one request object and returning its matching response
 * type.
 */
package ixvarex.licensing.floatingserver.api;

import java.security.PrivateKey;

import ixvarex.license.client.api.LicensingClient;
import ixvarex.license.common.floating.NodeReleaseRequest;
import ixvarex.license.common.floating.NodeReleaseResponse;
import ixvarex.license.common.floating.ProductLeasingRequest;
import ixvarex.license.common.floating.ProductLeasingResponse;
import ixvarex.license.common.floating.RegisterNodeRequest;
import ixvarex.license.common.floating.RegisterNodeResponse;
import ixvarex.license.common.floating.VerifyNodeActivationRequest;
import ixvarex.license.common.floating.VerifyNodeActivationResponse;
import ixvarex.license.common.model.LicensingException;

public interface LicensingFloatingServer {
	/**
	 * Unlike the four request handlers below, may throw any Exception rather than only
	 * LicensingException.
	 */
	public void initialize(PrivateKey privateKey, LicensingClient licenseServer) throws Exception;

	public RegisterNodeResponse registerNode(RegisterNodeRequest registerNodeRequest) throws LicensingException;

	public VerifyNodeActivationResponse verifyNodeActivation(
			VerifyNodeActivationRequest verifyNodeActivationRequest) throws LicensingException;

	public NodeReleaseResponse releaseNodeActivation(NodeReleaseRequest nodeReleaseRequest)
			throws LicensingException;

	public ProductLeasingResponse leaseProducts(ProductLeasingRequest productLeasingRequest)
			throws LicensingException;
}
