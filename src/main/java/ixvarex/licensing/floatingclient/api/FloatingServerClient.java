/*
 * Declares the operations a client uses against a floating license server: one setup call with the
 * product owner's public key and the server's host and port, and four request/response exchanges
 * for node activation checks, node registration, node release and product leasing. Every method
 * can fail with LicensingException.
 */
package ixvarex.licensing.floatingclient.api;

import java.security.PublicKey;

import ixvarex.license.common.floating.NodeReleaseRequest;
import ixvarex.license.common.floating.NodeReleaseResponse;
import ixvarex.license.common.floating.ProductLeasingRequest;
import ixvarex.license.common.floating.ProductLeasingResponse;
import ixvarex.license.common.floating.RegisterNodeRequest;
import ixvarex.license.common.floating.RegisterNodeResponse;
import ixvarex.license.common.floating.VerifyNodeActivationRequest;
import ixvarex.license.common.floating.VerifyNodeActivationResponse;
import ixvarex.license.common.model.LicensingException;

public interface FloatingServerClient {
    /**
     * Only this method takes the server address and key; the request methods take nothing but
     * their request object.
     */
    void initialize(
        PublicKey productOwnerPublicKey,
        String host,
        int port
    ) throws LicensingException;

    VerifyNodeActivationResponse verifyNodeActivation(final VerifyNodeActivationRequest request) throws LicensingException;

    RegisterNodeResponse registerNode(final RegisterNodeRequest request) throws LicensingException;

    NodeReleaseResponse releaseNodeActivation(final NodeReleaseRequest request) throws LicensingException;

    /**
     * Each request type has a matching response type, pairing every call with its own result.
     */
    ProductLeasingResponse leaseProducts(final ProductLeasingRequest request) throws LicensingException;
}
