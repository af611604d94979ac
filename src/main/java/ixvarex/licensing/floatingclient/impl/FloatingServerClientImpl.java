/*
 * Talks to a floating license server over a new TCP socket per call, sending a method name plus an
 * XML-serialized request and parsing the XML reply into a typed response. initialize must run
 * first, since every call reads the host, port and public key it stores. registerNode,
 * releaseNodeActivation and leaseProducts go through sendAndReceiveSecure, which encrypts the
 * payload with that key, decrypts the reply and rejects it unless its signature verifies.
 * verifyNodeActivation uses the plain path, and both paths share sendRequest for the socket
 * exchange.
 */
package ixvarex.licensing.floatingclient.impl;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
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
import ixvarex.license.common.model.SignedElement;
import ixvarex.license.common.util.HybridEncryption;
import ixvarex.license.common.util.PersistenceHandler;
import ixvarex.license.common.util.SignatureBuilder;
import ixvarex.licensing.floatingclient.api.FloatingServerClient;
import ixvarex.licensing.util.io.ResourceHelper;
import ixvarex.licensing.util.io.StreamHelper;

public class FloatingServerClientImpl implements FloatingServerClient
{
    /**
     * 100 * 1024 = 102,400 bytes, passed as maxCapacity to StreamHelper.readContent on every
     * reply.
     */
    private final int DEFAULT_MAX_CAPACITY = 100 * 1024;

    private int maxCapacity = DEFAULT_MAX_CAPACITY;

    /**
     * Encrypts requests and verifies reply signatures on the secure path; initialize accepts null
     * here, and only a secure call rejects it.
     */
    private PublicKey productOwnerPublicKey;

    private String host;
    private int port;

    /**
     * Only validates and stores the endpoint; no connection is opened until a request is sent.
     */
    public void initialize(PublicKey productOwnerPublicKey, String host, int port) throws LicensingException
    {
        if (port <= 0) throw new LicensingException("Configuration of floating server endpont is invalid. " +
                "Invalid value for port specified.");

        if (host == null || host.length() == 0) throw new LicensingException("Configuration of floating server endpont is invalid. " +
                    "Invalid value for host specified.");

        this.productOwnerPublicKey = productOwnerPublicKey;
        this.host = host;
        this.port = port;
    }

    private String sendRequest(String request) throws LicensingException
    {
        Socket socket = null;
        OutputStream out = null;
        InputStream in = null;

        try
        {
            // One connection per request, closed in the finally block, so nothing is kept between
            // calls.
            socket = new Socket(host, port);

            out = socket.getOutputStream();
            in = socket.getInputStream();

            // A read waiting over 30,000 ms throws, and the catch below wraps it.
            socket.setSoTimeout(30000); // 30 sec. timeout

            out.write(request.getBytes("UTF-8"));
            // Half-closing marks the request as complete while the input side stays open for the
            // reply.
            socket.shutdownOutput();

            byte[] data = StreamHelper.readContent(in, maxCapacity);

            return new String(data, "UTF-8");
        }
        catch(Exception ex)
        {
            // Unknown host, refused connection, timeout and encoding errors all surface as this
            // one exception type, with the cause attached.
            throw new LicensingException("Failed to send request to licensing server", ex);
        }
        finally
        {
            // Any of these may still be null if the connect failed before they were assigned.
            ResourceHelper.close(out);
            ResourceHelper.close(in);
            ResourceHelper.close(socket);
        }
    }

    private<T extends SignedElement> T sendAndReceiveSecure(String method, Object requestObject, Class<T> responseType) throws LicensingException
    {
        // Checked per call rather than in initialize, so the plain verifyNodeActivation path runs
        // without a key.
        if (productOwnerPublicKey == null) throw new LicensingException("Configuration of floating server endpont is invalid. " +
                "Public key of floating server is empty.");

        /* create hybrid encryption based on the public key of the product owner */
        HybridEncryption encryption = new HybridEncryption(productOwnerPublicKey);

        /* prepare xml string and encrypt before sending to the server */
        String xmlRequest = PersistenceHandler.writeToString(requestObject);
        // Wire layout is the method name, a newline, then the XML, for example leaseProducts
        // followed by a line break and the request XML; sendAndReceive sends the same layout
        // unencrypted.
        String payload = method + "\n" + xmlRequest;

        String encryptedRequest = encryption.encrypt(payload);

        /* send encrypted message and receive encrypted answer */
        String encryptedResult = sendRequest(encryptedRequest);

        /* decrypt result */
        String xmlResult = encryption.decryptSymmetric(encryptedResult);

        // The reply must parse as responseType before its signature can be checked against the key
        // that encrypted the request.
        T responseObject = PersistenceHandler.readFromString(responseType, xmlResult);

        /* verify signature of the signed element against publickey of the product owner */
        if (!SignatureBuilder.isSignatureValid(responseObject, productOwnerPublicKey)) throw new LicensingException("Invalid response of floating server. " +
                "Signature is invalid.");

        return responseObject;
    }

    /**
     * Sends and parses plain text, and the reply's signature is not checked here.
     */
    private<T extends SignedElement> T sendAndReceive(String method, Object requestObject, Class<T> responseType) throws LicensingException
    {
        String xmlRequest = PersistenceHandler.writeToString(requestObject);
        String payload = method + "\n" + xmlRequest;

        /* send plain message and receive plain answer */
        String xmlResult = sendRequest(payload);

        return PersistenceHandler.readFromString(responseType, xmlResult);
    }

    @Override
    public RegisterNodeResponse registerNode(RegisterNodeRequest request) throws LicensingException
    {
        return sendAndReceiveSecure("registerNode", request, RegisterNodeResponse.class);
    }

    @Override
    public VerifyNodeActivationResponse verifyNodeActivation(VerifyNodeActivationRequest request) throws LicensingException
    {
        // The only operation on the unencrypted, unverified path.
        return sendAndReceive("verifyNodeActivation", request, VerifyNodeActivationResponse.class);
    }

    @Override
    public NodeReleaseResponse releaseNodeActivation(NodeReleaseRequest request) throws LicensingException
    {
        return sendAndReceiveSecure("releaseNodeActivation", request, NodeReleaseResponse.class);
    }

    @Override
    public ProductLeasingResponse leaseProducts(ProductLeasingRequest leasingRequest) throws LicensingException
    {
        // Encrypted and signature-checked like registerNode and releaseNodeActivation.
        return sendAndReceiveSecure("leaseProducts", leasingRequest, ProductLeasingResponse.class);
    }
}
