/*
 * Implements the licensing client core, which keeps the customer key, the node activation, product
 * licenses and secure variables in a LicenseContainer and checks each signed object against the
 * product owner's public key. initialize must run first: it picks an in-memory container when
 * license data is injected through an environment value and a file-based container otherwise, then
 * builds the secure variable store and starts the lease and async handlers. Incoming documents are
 * parsed with PersistenceHandler, verified with SignatureBuilder and then stored, while outgoing
 * requests are serialized and hybrid-encrypted with the owner key. State queries combine container
 * integrity checks, signatures, dates and a validation strategy chosen by the activation's
 * verification type.
 */
package ixvarex.license.impl.logic;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import ixvarex.license.client.api.LicenseCallback;
import ixvarex.license.client.api.LicensingClient;
import ixvarex.license.client.api.TrustedStorage;
import ixvarex.license.client.model.DecryptedArtifact;
import ixvarex.license.client.model.LicensedProduct;
import ixvarex.license.client.model.NodeInfo;
import ixvarex.license.client.model.NodeState;
import ixvarex.license.client.model.ProductLicenseState;
import ixvarex.license.common.model.ArtifactInfo;
import ixvarex.license.common.model.CustomerKey;
import ixvarex.license.common.model.EmergencyKey;
import ixvarex.license.common.model.LicenseVerificationType;
import ixvarex.license.common.model.LicensingException;
import ixvarex.license.common.model.NodeActivation;
import ixvarex.license.common.model.NodeActivationRequest;
import ixvarex.license.common.model.NodeActivationResponse;
import ixvarex.license.common.model.NodeBoundProductLicense;
import ixvarex.license.common.model.NodeType;
import ixvarex.license.common.model.ProductLicenseRequest;
import ixvarex.license.common.util.Base64Util;
import ixvarex.license.common.util.HybridEncryptionUtil;
import ixvarex.license.common.util.PersistenceHandler;
import ixvarex.license.common.util.SignatureBuilder;
import ixvarex.license.impl.hw.HardwareKey;
import ixvarex.license.impl.logic.decryption.DecryptionHandlerBase;
import ixvarex.license.impl.logic.decryption.XMLDecryptionHandler;
import ixvarex.license.impl.model.LicenseContainer;
import ixvarex.license.impl.model.ObjectState;
import ixvarex.license.impl.persistence.LicenseContainerFile;
import ixvarex.license.impl.persistence.LicenseContainerMemory;
import ixvarex.license.impl.validation.LicenseValidation;
import ixvarex.license.impl.validation.LicenseValidationFactory;
import ixvarex.license.impl.validation.ProductLeaseHandler;
import ixvarex.license.util.container.EnvironmentInjection;
import ixvarex.license.util.transaction.TransactionHandler;
import ixvarex.license.util.transaction.TransactionRequired;

/**
 * Serves as the client API and as a TransactionHandler; the transaction methods forward to the
 * container's handler, so initialize must have set the container before any of them is called.
 */
public class LicensingClientCoreImpl implements LicensingClient, TransactionHandler {

	/**
	 * The overloads of decryptBinaryArtifact without a product key pass this value as the key, and
	 * every XMLDecryptionHandler built here receives it as its first constructor argument.
	 */
	static final String INFER_PRODUCT_KEY = "INFER.PRODUCT.KEY";

	/**
	 * Wait time in milliseconds for the synchronization with the floating server
	 */
	final long WAIT_TIME_FOR_SYNC = 1000l;

	/**
	 * The handler for asynchron check
	 */
	private AsyncLicenseStateHandler asyncHandler;

	/**
	 * The public key of the license owner
	 */
	private PublicKey productOwnerPublicKey;

	/**
	 * Provides access to licensing data and the secure store
	 */
	private LicenseContainer container;

	/**
	 * The application specific properties
	 */
	private Map<String, String> applicationProperties;


	/**
	 * Provides access to the secure variable store
	 */
	private SecureVariablesRepository secureVariableStore;

	/**
	 * The URL of the license server
	 */
	private String licenseServerURL;

	/**
	 * The handler for floating licenses
	 */
	private ProductLeaseHandler leasingHandler;

	/**
	 * The host of the local floating server
	 */
	private String floatingServerHost;

	/**
	 * The port of the local floating server
	 */
	private int floatingServerPort;

	/**
	 * This variable might be used to overwrite the property which is used for
	 * reading the license data
	 */
	private String containerPropertyName = "IXVAREX_LINCENSE_DATA";

	/** whether the client has been initialized */
	private boolean isInitialized = false;

	/*
	 *
	 * (non-Javadoc)
	 *
	 * @see
	 * ixvarex.license.client.api.LicensingClient#initialize(java.io.File,
	 * java.security.PublicKey,
	 * ixvarex.license.client.api.TrustedStorage[])
	 */
	public void initialize(File repositoryDirectory, PublicKey publicKey,
			TrustedStorage... trustedStorages) throws LicensingException {

		// The value is read under containerPropertyName, so overwriteLicenseContainerProperty only
		// takes effect if called before initialize; a non-null value selects the in-memory
		// container and is later processed as an activation response.
		byte[] licenseValue = EnvironmentInjection.getBinaryEnvironmentValue(containerPropertyName);
		productOwnerPublicKey = publicKey;

		if (licenseValue != null) {
			this.container = new LicenseContainerMemory();
		} else {
			// Without injected data the file container in repositoryDirectory is used, and it is
			// also given the encoded bytes of the owner key.
			this.container = new LicenseContainerFile(repositoryDirectory,publicKey.getEncoded());
		}
		// The handlers are created here but started only at the end, after any injected activation
		// has been applied, so they begin from the resulting state.
		leasingHandler = new ProductLeaseHandler(this);
		asyncHandler = new AsyncLicenseStateHandler();
		HardwareKey.updateSnaspShotKey(0L);
		// Initialization of the secure variable store
		this.initializeSecureVariables(trustedStorages);

		// The injected activation is applied in its own transaction; a failure in parsing,
		// signature checks or validation rolls it back and is rethrown with the original cause
		// attached.
		if (licenseValue != null) {
			try {
				this.container.getTransactionHandler().startTransaction();
				// The injected bytes are decoded as UTF-8 and must hold a complete activation
				// response string.
				this.processActivateResponse(new String(licenseValue, "UTF-8"));
				this.container.getTransactionHandler().commitTransaction();
			} catch (Exception e) {
				this.container.getTransactionHandler().rollbackTransaction();
				throw new LicensingException("Failed to active license from container ", e);
			}

			//THis is a security measure. the variable injection is only allowed for the container licenses
			if (this.container.getProductLicense("ecb4886e-1602-4800-8fc5-ba2d9efab93f")==null) {
				// Reached when the injected activation did not supply a product license with this
				// identifier, which isContainerModeEnabled also checks; the throw leaves
				// isInitialized false and neither handler started.
				throw new LicensingException("Dependency injection of container licenses is only allowed when the license for container support is available");
			}
		}

		// isInitialized is set last, so isFloatingLicenseActive keeps returning false if any step
		// above throws.
		asyncHandler.startup(this);
		leasingHandler.startup();
		isInitialized = true;
	}



	/*
	 *
	 * (non-Javadoc)
	 *
	 * @see ixvarex.license.client.api.LicensingClient#
	 * overwriteLicenseContainerProperty(java.lang.String)
	 */
	public void overwriteLicenseContainerProperty(String propertyName)
			throws LicensingException {
		// Null and empty names are rejected, but a name made only of spaces is accepted as is.
		if ((propertyName == null) || (propertyName.length() == 0)) {
			throw new LicensingException(
					"The provided property name is invalid");
		}
		// The name is read only in initialize, so setting it afterwards changes nothing until
		// initialize runs again.
		this.containerPropertyName = propertyName;
	}

	/*
	 *
	 * (non-Javadoc)
	 *
	 * @see ixvarex.license.client.api.LicensingClient#shutdown()
	 */
	public void shutdown() throws InterruptedException {
		// Shutdown of async handler. wait until it has finished
		if (asyncHandler != null) {
			// The null checks let shutdown run when initialize never ran; the async handler is
			// stopped first, and an InterruptedException from it leaves the leasing handler
			// shutdown call unreached.
			asyncHandler.shutdown();
		}

		// shutdown normal leasing handler
		if (leasingHandler != null) {
			leasingHandler.shutdown();
		}
	}

	/**
	 * get the async handler
	 *
	 * @return the async handler
	 */
	public AsyncLicenseStateHandler getAsyncHandler() {
		return asyncHandler;
	}

	/*
	 *
	 * (non-Javadoc)
	 *
	 * @see
	 * ixvarex.license.client.api.LicensingClient#getPublicKeyOfLicenseOwner()
	 */
	public PublicKey getPublicKeyOfLicenseOwner() {
		return productOwnerPublicKey;
	}

	/*
	 *
	 * (non-Javadoc)
	 *
	 * @see
	 * ixvarex.license.client.api.LicensingClient#isFloatingLicenseActive()
	 */
	public boolean isFloatingLicenseActive() throws LicensingException {
		// Checking initialization first avoids touching the container before initialize has
		// assigned it; a missing activation also yields false.
		if (!this.isInitialized()) {
			return false;
		} else {
			NodeActivation nodeActivation = this.container.getNodeActivation();
			if (nodeActivation == null) {
				return false;
			}
			return nodeActivation.getVerificationType() == LicenseVerificationType.FLOATING_ACTIVATION;
		}
	}

	/*
	 *
	 * (non-Javadoc)
	 *
	 * @see
	 * ixvarex.license.client.api.LicensingClient#getNodeIdentifier()
	 */
	public String getNodeIdentifier() throws LicensingException {
		// The container is used without an initialization check, so initialize must have run; no
		// stored activation yields null.
		NodeActivation nodeActivation = this.container.getNodeActivation();

		if (nodeActivation == null) {
			return null;
		} else {
			return nodeActivation.getNodeIdentifier();
		}
	}

	/**
	 * Get the handler for floating licenses
	 *
	 * @return the leasing handler
	 */
	public ProductLeaseHandler getLeasingHandler() {
		return leasingHandler;
	}

	/*
	 *
	 * (non-Javadoc)
	 *
	 * @see
	 * ixvarex.license.client.api.LicensingClient#getFloatingServerHost()
	 */
	public String getFloatingServerHost() {
		return floatingServerHost;
	}

	/*
	 *
	 * (non-Javadoc)
	 *
	 * @see
	 * ixvarex.license.client.api.LicensingClient#getFloatingServerPort()
	 */
	public int getFloatingServerPort() {
		return floatingServerPort;
	}

	/**
	 * Get the public key from the decrypted key material
	 *
	 * @param secureKeyStr
	 *            the encrypted key material
	 * @return the public key of the floating
	 * @throws LicensingException
	 */
	public PublicKey getFloatingClientPublicKey(String secureKeyStr) throws LicensingException {
		// A null key string is reported as a need to reactivate; otherwise the Base64 text is
		// decoded and decrypted through decryptBinaryArtifact with the inferred product key.
		DecryptedArtifact artifact = null;

		if (secureKeyStr == null) {
			throw new LicensingException("Reactiate your node with configuration for floating licenses.");
		} else {
			artifact = this.decryptBinaryArtifact(Base64Util.decode(secureKeyStr));
		}

		// The decrypted bytes are read as an X.509 encoded RSA public key; any failure, such as
		// bytes for another algorithm or malformed content, becomes a LicensingException without
		// the cause.
		try {
			KeyFactory kf = KeyFactory.getInstance("RSA");
			return kf.generatePublic(new X509EncodedKeySpec(artifact.getArtifactContent()));
		} catch (Exception e) {
			throw new LicensingException("Failed to obtain key material from floating client");
		}
	}

	/*
	 *
	 * (non-Javadoc)
	 *
	 * @see
	 * ixvarex.license.client.api.LicensingClient#getFloatingClientPublicKey()
	 */
	public PublicKey getFloatingClientPublicKey() throws LicensingException {
		String secureKeyStr = null;
		// The key text comes from the secure variable store under exactly this name;
		// processActivateResponse stores secure variables supplied by an activation, one path by
		// which such an entry can appear.
		secureKeyStr = this
				.getSecureVariable("INERNAL.FLOATING.CLIENT.PUBLIC.KEY");

		return getFloatingClientPublicKey(secureKeyStr);
	}

	/*
	 *
	 * (non-Javadoc)
	 *
	 * @see
	 * ixvarex.license.client.api.LicensingClient#assignLicenseServer(java.lang
	 * .String, int)
	 */
	public void assignLicenseServer(String host, int port)
			throws LicensingException {

		// The port is checked before the host; zero or negative ports are rejected, while there is
		// no upper bound, so 70000 passes.
		if (port <= 0) {
			throw new LicensingException(
					"Configuration of floating server endponit is invalid. Invalid value for port specified.");
		}

		if ((host == null) || (host.length() == 0)) {
			throw new LicensingException(
					"Configuration of floating server endpoint is invalid. Invalid value for host specified.");
		}

		// The endpoint is stored before synchronizing so the lease handler can read the new host
		// and port; synchronization runs only for a floating activation, with WAIT_TIME_FOR_SYNC
		// (1000 ms) as the wait time.
		this.floatingServerHost = host;
		this.floatingServerPort = port;

		if (this.isFloatingLicenseActive()) {
			this.leasingHandler
					.synchroniszeStateWithFloatingServer(WAIT_TIME_FOR_SYNC);
		}

	}

	/*
	 *
	 * (non-Javadoc)
	 *
	 * @see
	 * ixvarex.license.client.api.LicensingClient#getLicenseServerURL()
	 */
	public String getLicenseServerURL() {
		return this.licenseServerURL;
	}

	/**
	 * Initialize the secure variable store
	 *
	 * @param trustedStorages
	 *            the trusted storages
	 * @throws LicensingException
	 */
	private void initializeSecureVariables(TrustedStorage... trustedStorages)
			throws LicensingException {
		// The repository is built with this client and the container, so the container must
		// already be assigned, which initialize does before calling this.
		this.secureVariableStore = new SecureVariablesRepository(this,
				this.container, trustedStorages);
	}

	/**
	 * Get the public key of the product owner
	 *
	 * @return the public key of the product owner
	 */
	public PublicKey getProductOwnerPublicKey() {
		return this.productOwnerPublicKey;
	}

	/*
	 *
	 * (non-Javadoc)
	 *
	 * @see
	 * ixvarex.license.util.transaction.TransactionHandler#suspendActiveTransaction
	 * ()
	 */
	public void suspendActiveTransaction() throws LicensingException {
		// Each TransactionHandler method here forwards to the handler returned by the container,
		// so transactions opened through this client and those opened in initialize go through the
		// same container.
		this.container.getTransactionHandler().suspendActiveTransaction();
	}

	/*
	 *
	 * (non-Javadoc)
	 *
	 * @see
	 * ixvarex.license.util.transaction.TransactionHandler#resumeSuspendedTransaction
	 * ()
	 */
	public void resumeSuspendedTransaction() throws LicensingException {
		this.container.getTransactionHandler().resumeSuspendedTransaction();
	}

	/*
	 *
	 * (non-Javadoc)
	 *
	 * @see ixvarex.license.util.transaction.TransactionHandler#startTransaction()
	 */
	public void startTransaction() throws LicensingException {
		this.container.getTransactionHandler().startTransaction();
	}

	/*
	 *
	 * (non-Javadoc)
	 *
	 * @see ixvarex.license.util.transaction.TransactionHandler#commitTransaction()
	 */
	public void commitTransaction() throws LicensingException {
		this.container.getTransactionHandler().commitTransaction();
	}

	/*
	 *
	 * (non-Javadoc)
	 *
	 * @see ixvarex.license.util.transaction.TransactionHandler#rollbackTransaction
	 * ()
	 */
	public void rollbackTransaction() throws LicensingException {
		this.container.getTransactionHandler().rollbackTransaction();
	}

	/*
	 *
	 * (non-Javadoc)
	 *
	 * @see
	 * ixvarex.license.client.api.LicensingClient#reSyncLicensing()
	 */
	@TransactionRequired
	public boolean reSyncLicensing() throws LicensingException {
		// intGetEmergencyKey yields null when no key is stored or it has expired, and throws on a
		// bad signature; only with a current, verified key is the secure store resynchronized.
		EmergencyKey emergencyKey = this.intGetEmergencyKey();
		boolean result = false;

		if (emergencyKey != null) {

			// The emergency key's customer key goes through the non-overwriting overload, so this
			// succeeds only while the container returns no customer key.
			if (this.container.checkCustomerKey() != ObjectState.OBJECT_IS_VALID) {
				this.storeCustomerKey(emergencyKey.getCustomerKey());
			}

			// The result is whatever the secure store's resync reports; without a usable emergency
			// key the method returns false.
			result = this.secureVariableStore.reSyncLicensing();

		}

		// Floating synchronization runs whether or not an emergency key was found.
		if (this.isFloatingLicenseActive()) {
			this.leasingHandler
					.synchroniszeStateWithFloatingServer(WAIT_TIME_FOR_SYNC);
		}

		return result;
	}

	/*
	 *
	 * (non-Javadoc)
	 *
	 * @see
	 * ixvarex.license.client.api.LicensingClient#isSecureStoreInitial()
	 */
	public boolean isSecureStoreInitial() {
		return this.secureVariableStore.isSecureStoreInitial();
	}

	/*
	 *
	 * (non-Javadoc)
	 *
	 * @see
	 * ixvarex.license.client.api.LicensingClient#isSystemDateTampered()
	 */
	public boolean isSystemDateTampered() throws LicensingException {
		return this.secureVariableStore.wasSystemDateModified();
	}

	/*
	 *
	 * (non-Javadoc)
	 *
	 * @see
	 * ixvarex.license.client.api.LicensingClient#deleteSecureVariable(java.lang
	 * .String)
	 */
	public void deleteSecureVariable(String variableName)
			throws LicensingException {
		this.secureVariableStore.deleteVariable(variableName);
	}

	/*
	 *
	 * (non-Javadoc)
	 *
	 * @see
	 * ixvarex.license.client.api.LicensingClient#storeSecureVariable(java.lang
	 * .String, java.lang.String)
	 */
	public void storeSecureVariable(String variableName, String value)
			throws LicensingException {
		this.secureVariableStore.storeVariable(variableName, value);
	}

	/*
	 *
	 * (non-Javadoc)
	 *
	 * @see
	 * ixvarex.license.client.api.LicensingClient#getSecureVariable(java.lang
	 * .String)
	 */
	public String getSecureVariable(String variableName) {
		return this.secureVariableStore.getVariable(variableName);
	}

	/*
	 *
	 * (non-Javadoc)
	 *
	 * @see
	 * ixvarex.license.client.api.LicensingClient#isVariableStoreTampered()
	 */
	public boolean isVariableStoreTampered() throws LicensingException {
		return this.secureVariableStore.isVariableStoreTampered();
	}

	/**
	 * Assign the set of application properties for verification. The
	 * application properties must hold the property names which are stored in
	 * the activation properties.
	 *
	 * @param applicationProperties
	 *            the application properties
	 */
	public void assignApplicationProperties(
			Map<String, String> applicationProperties) {
		// The caller's map reference is kept, so later changes to that map affect
		// areApplicationPropsEqual and the requests built by NodeActivationFactory.
		this.applicationProperties = applicationProperties;
	}

	/*
	 *
	 * (non-Javadoc)
	 *
	 * @see
	 * ixvarex.license.client.api.LicensingClient#storeCustomerKey(java.lang
	 * .String)
	 */
	@TransactionRequired
	public void storeCustomerKey(String customerKeyXML)
			throws LicensingException {
		// The single-argument form never overwrites, so it throws when a customer key already
		// exists.
		storeCustomerKey(customerKeyXML, false);
	}

	/*
	 *
	 * (non-Javadoc)
	 *
	 * @see
	 * ixvarex.license.client.api.LicensingClient#storeCustomerKey(java.lang
	 * .String, boolean)
	 */
	public void storeCustomerKey(String customerKeyXML, boolean overwriteKey)
			throws LicensingException {
		CustomerKey customerKey = null;

		// Empty input is rejected before parsing so PersistenceHandler never sees it.
		if ((customerKeyXML == null) || (customerKeyXML.length() == 0)) {
			throw new LicensingException(
					"Invalid customer key. Customer key is empty");
		}

		// Without the overwrite flag any stored key blocks the call; processActivateResponse
		// passes true to replace a key for the same customer.
		if (!overwriteKey) {
			if (this.container.getCustomerKey() != null) {
				throw new LicensingException(
						"Illegal state. Customer key already exists");
			}
		}

		// The key is parsed first and then checked against the owner's public key, so only keys
		// with a valid signature reach the container.
		customerKey = PersistenceHandler.readFromString(CustomerKey.class,
				customerKeyXML);

		if (!SignatureBuilder
				.isSignatureValid(customerKey, this.productOwnerPublicKey)) {
			throw new LicensingException(
					"Invalid customer key. Signature is invalid.");
		}

		this.container.storeCustomerKey(customerKey);
	}

	/**
	 * Check if the specified string is neither null nor blank.
	 *
	 * @param data
	 *      the string to be checked
	 * @return true, if the string is not empty, otherwise false
	 */
	private boolean isStringNonEmpty(String data) {
		// Trimming only affects the local copy; for example "  " trims to "" and yields false.
		if (data == null) {
			return false;
		}

		data = data.trim();

		if (data.length() == 0) {
			return false;
		}
		return true;
	}

	/**
	 * Check in the provided string is a valid software key representation or not
	 * @param productKey the product key string to be checked
	 * @return true, if the string is valid, otherwise false
	 */
	private boolean isSoftwareKeyValid(String productKey) {
		if (productKey == null) {
			return false;
		}

		//Syntax check
		String pattern = "[0-9a-fA-F]{4}(-[0-9a-fA-F]{4})+";
		if (!productKey.matches(pattern)) {
			return false;
		}

		return true;
	}

	/*
	 *
	 * (non-Javadoc)
	 *
	 * @see
	 * ixvarex.license.client.api.LicensingClient#createInitialNodeActivationRequest
	 * (java.lang.String, java.lang.String, ixvarex.license.common.model.NodeType,
	 * java.lang.String[])
	 */
	public String createInitialNodeActivationRequest(String licenseKey, String nodeName,
			NodeType nodeType, String... requiredProducts) throws LicensingException {
 		// Initial activation is allowed only while no customer key is stored, since
 		// processActivateResponse takes the key from the response in that case.
 		CustomerKey customerKey = this.container.getCustomerKey();
		NodeActivationRequest activationRequest = null;
		String request = null;

		if (customerKey != null) {
			throw new LicensingException(
					"Illegal state. Activation with product key is only possible when node has not been activated before");
		}

		if (!this.isStringNonEmpty(nodeName)) {
			throw new LicensingException("Node name is invalid");
		}

		if (!isSoftwareKeyValid(licenseKey)) {
			throw new LicensingException("Invalid product key.");
		}

		// The factory builds the request from the container, the application properties and the
		// requested product identifiers; node type, license key and node name are set afterwards,
		// and nodeType is not checked for null.
		activationRequest = NodeActivationFactory.createNodeActivationRequest(
				this.container, this.applicationProperties, requiredProducts);
		activationRequest.setNodeType(nodeType);
		activationRequest.setLicenseKey(licenseKey);
		activationRequest.setNodeName(nodeName);

		// The request is serialized to text and then hybrid-encrypted with the owner's public key,
		// so only the holder of the matching private key can read it.
		request = PersistenceHandler.writeToString(activationRequest);

		return HybridEncryptionUtil.encrypt(this.productOwnerPublicKey,
				request);
	}

	/*
	 *
	 * (non-Javadoc)
	 *
	 * @see
	 * ixvarex.license.client.api.LicensingClient#createInitialNodeActivationRequest
	 * (java.lang.String, java.lang.String, java.lang.String[])
	 */
	@TransactionRequired
	public String createInitialNodeActivationRequest(String licenseKey, String nodeName,
			String... requiredProducts) throws LicensingException {
		// Same as the full overload with NodeType.PRODUCTION as node type.
		return this.createInitialNodeActivationRequest(licenseKey, nodeName,
				NodeType.PRODUCTION, requiredProducts);
	}


	/*
	 *
	 * (non-Javadoc)
	 *
	 * @see
	 * ixvarex.license.client.api.LicensingClient#createUpdateRequestForNodeActivation
	 * (java.lang.String)
	 */
	public String createUpdateRequestForNodeActivation(String nodeName)
			throws LicensingException {
		// Unlike the initial request, this needs an existing customer key (getExistingCustomerKey
		// throws otherwise), sends no product list and does not check nodeName.
		NodeActivationRequest activationRequest = null;
		CustomerKey customerKey = this.getExistingCustomerKey();
		String request = null;

		activationRequest = NodeActivationFactory.createNodeActivationRequest(
				this.container, this.applicationProperties);
		activationRequest.setCustomerIdentifier(customerKey
				.getCustomerIdentifier());
		activationRequest.setNodeName(nodeName);
		request = PersistenceHandler.writeToString(activationRequest);

		return HybridEncryptionUtil.encrypt(this.productOwnerPublicKey,
				request);
	}

	/**
	 * Check whether the application properties have changed
	 * @param verificationType the actual verificationType
	 * @param other The application properties an internal state
	 * @return if true, the application properties have not changed. Otherwise
	 * false
	 */
	private boolean areApplicationPropsEqual(LicenseVerificationType verificationType,
												Map<String, String> other) {
		// Only node-bound activations compare properties; every other type passes. For example,
		// stored {a=1} and current {a=1} are equal, while a stored null against a current empty
		// map is not, because only two nulls count as equal.
		if (verificationType != LicenseVerificationType.NODE_BOUND_ACTIVATION) {
			return true;
		}

		if ((other == null) && (this.applicationProperties == null)) {
			return true;
		} else if ((other != null) && (this.applicationProperties != null)) {
			return this.applicationProperties.equals(other);
		} else {
			return false;
		}
	}

	/*
	 *
	 * (non-Javadoc)
	 *
	 * @see
	 * ixvarex.license.client.api.LicensingClient#processActivateResponse(java
	 * .lang.String)
	 */
	@TransactionRequired
	public boolean processActivateResponse(String activationResponseString)
			throws LicensingException {
		NodeActivationResponse activationResponse = null;
		NodeActivation nodeActivation = null;
		// Steps run in a fixed order: parse, verify the outer signature, parse and verify the
		// nested activation, reconcile the customer key, run the type-specific check, compare
		// application properties, then persist; the customer key is stored before the later
		// checks, so undoing it on failure relies on the surrounding transaction's rollback.
		if ((activationResponseString == null)
				|| (activationResponseString.length() == 0)) {
			throw new LicensingException(
					"Invalid activationResponse. No data given.");
		}

		activationResponse = PersistenceHandler.readFromString(
				NodeActivationResponse.class, activationResponseString);

		if (!SignatureBuilder.isSignatureValid(activationResponse,
				this.productOwnerPublicKey)) {
			throw new LicensingException(
					"Invalid activation. Signature is invalid.");
		}

		// The activation travels as a separately signed document nested as a string inside the
		// response, and both signatures must verify.
		nodeActivation = PersistenceHandler.readFromString(
				NodeActivation.class, activationResponse.getNodeActivation());


		if (!SignatureBuilder.isSignatureValid(nodeActivation,
				this.productOwnerPublicKey)) {
			throw new LicensingException(
					"Invalid activation. Signature is invalid.");
		}

		// Check whether customer key exists or not
		if (this.container.getCustomerKey() == null) {
			this.storeCustomerKey(activationResponse.getCustomerKey());
		} else {
			CustomerKey customerKey = this.getExistingCustomerKey();

			if (!customerKey.getCustomerIdentifier().equals(
					nodeActivation.getCustomerIdentifier())) {
				throw new LicensingException(
						"Invalid activation. Customer identifier is not equal.");
			} else {
				this.storeCustomerKey(activationResponse.getCustomerKey(), true);
			}
		}

		// The validation strategy is chosen by the activation's verification type and receives
		// this client, the response, the activation and its secure variables.
		LicenseValidation licenseVerification = LicenseValidationFactory
				.createLicenseValidation(nodeActivation.getVerificationType());

		if (!licenseVerification.isNodeActivationPossible(this,
				activationResponse, nodeActivation, nodeActivation.getSecureVariables())) {
			throw new LicensingException(
					"Invalid activation. License verification failed.");
		}

		if (!this.areApplicationPropsEqual(nodeActivation.getVerificationType(),
				nodeActivation.getApplicationProperties())) {
			throw new LicensingException(
					"Invalid activation. Application properties are invalid");
		}

		// The activation must be stored before the licenses are added, because addLicense calls
		// checkActivationStateOfNode, which fails without a stored activation; bundled licenses
		// are added with a null product key.
		this.container.storeNodeActivation(nodeActivation);

		if (activationResponse.getProductLicenses() != null) {
			for (String productLicense : activationResponse.getProductLicenses()) {
				this.addLicense(productLicense, null);
			}
		}

		// At this point of time it is allowed to resync - activation already
		// has been processed
		boolean wasReInitializedDueToTampering = this.secureVariableStore
				.reSyncLicensing();

		// Runs after the secure store resync; activation-supplied variables only fill names that
		// are missing, so existing values survive a reactivation.
		if (nodeActivation.getSecureVariables() != null) {
			for (Map.Entry<String, String> entry : nodeActivation
					.getSecureVariables().entrySet()) {
				if (!this.secureVariableStore.containsVariable(entry.getKey())) {
					this.secureVariableStore.storeVariable(entry.getKey(),
							entry.getValue());
				}
			}
		}

		if (this.isFloatingLicenseActive()) {
			this.leasingHandler
					.synchroniszeStateWithFloatingServer(WAIT_TIME_FOR_SYNC);
		}

		// inform async handler that the node activation status has been
		// modified
		this.asyncHandler.signalConfigurationChanged();
		// The return value is the secure store resync result, not whether activation succeeded;
		// failures are thrown instead.
		return wasReInitializedDueToTampering;
	}

	/*
	 *
	 * (non-Javadoc)
	 *
	 * @see
	 * ixvarex.license.client.api.LicensingClient#createProductLicenseRequest
	 * (java.lang.String)
	 */
	public String createProductLicenseRequest(String productIdentifier)
			throws LicensingException {
		// The customer key is fetched first, so a missing key is reported before an empty product
		// identifier or a missing activation.
		CustomerKey customerKey = this.getExistingCustomerKey();
		NodeActivation nodeActivation = this.container.getNodeActivation();
		ProductLicenseRequest productLicenseRequest = new ProductLicenseRequest();
		String request = null;

		if (!this.isStringNonEmpty(productIdentifier)) {
			throw new LicensingException("Productidentifer is eempty");
		}

		if (nodeActivation == null) {
			throw new LicensingException(
					"Illegal state. Creation of a product license request is only possible when node is activated.");
		}

		// The request names the customer, the owning node and the product, and is encrypted the
		// same way as activation requests.
		productLicenseRequest.setCustomerIdentifier(customerKey
				.getCustomerIdentifier());
		productLicenseRequest.setOwningNodeIdentifier(nodeActivation
				.getNodeIdentifier());
		productLicenseRequest.setProductIdentifier(productIdentifier);

		request = PersistenceHandler.writeToString(productLicenseRequest);

		return HybridEncryptionUtil.encrypt(this.productOwnerPublicKey,
				request);
	}

	/*
	 *
	 * (non-Javadoc)
	 *
	 * @see
	 * ixvarex.license.client.api.LicensingClient#addLicense(java.lang.String,
	 * java.lang.String)
	 */
	@TransactionRequired
	public void addLicense(String licenseFileContent, String productActivationKey)
			throws LicensingException {
		// Throws unless an activation and customer key are stored and both carry valid signatures;
		// the license itself is then checked for its signature, customer and node.
		this.checkActivationStateOfNode();

		CustomerKey customerKey = this.getExistingCustomerKey();
		NodeBoundProductLicense productLincence = null;
		NodeActivation nodeActivation = this.container.getNodeActivation();

		if (!this.isStringNonEmpty(licenseFileContent)) {
			throw new LicensingException("Content of license file empty");
		}

		productLincence = PersistenceHandler.readFromString(
				NodeBoundProductLicense.class, licenseFileContent);

		if (!SignatureBuilder.isSignatureValid(productLincence,
				this.productOwnerPublicKey)) {
			throw new LicensingException(
					"Invalid license received. License was modified.");
		}

		if (!customerKey.getCustomerIdentifier().equals(
				productLincence.getCustomerIdentifier())) {
			throw new LicensingException(
					"Invalid activation request. Customer identifier is not equal.");
		}

		// A license issued for node "A" is rejected on node "B" even when the customer matches.
		if (!nodeActivation.getNodeIdentifier().equals(
				productLincence.getOwningNodeIdentifier())) {
			throw new LicensingException(
					"License is invalid. It was created for a different node");
		}

		// The product activation key is set only after the signature check and may be null, as
		// processActivateResponse passes.
		productLincence.setProductKey(productActivationKey);
		this.container.storeLicense(productLincence);

		// The async handler is told about the change only after the license has been stored.
		this.asyncHandler.signalConfigurationChanged();
	}

	/*
	 *
	 * (non-Javadoc)
	 *
	 * @see
	 * ixvarex.license.client.api.LicensingClient#removeLicense(java.lang.String)
	 */
	@TransactionRequired
	public void removeLicense(String licenseIdentifier)
			throws LicensingException {
		// Removal is left entirely to the container; listeners are notified afterwards in every
		// case where the container does not throw.
		this.container.removeLicense(licenseIdentifier);

		this.asyncHandler.signalConfigurationChanged();
	}

/*
 *
 * (non-Javadoc)
 *
 * @see
 * ixvarex.license.client.api.LicensingClient#decryptBinaryArtifact(byte[])
 */
@TransactionRequired
@Override
public DecryptedArtifact decryptBinaryArtifact(byte[] licencedArtefact)
		throws LicensingException {
	// Uses INFER_PRODUCT_KEY as the product key.
	return decryptBinaryArtifact(LicensingClientCoreImpl.INFER_PRODUCT_KEY,
			licencedArtefact);
}

	/*
	 *
	 * (non-Javadoc)
	 *
	 * @see
	 * ixvarex.license.client.api.LicensingClient#decryptBinaryArtifact(java
	 * .lang.String, byte[])
	 */
	@TransactionRequired
	@Override
	public DecryptedArtifact decryptBinaryArtifact(String productKey,
			byte[] licencedArtefact) throws LicensingException {
		// A new handler is built per call with the inference constant, this client and the
		// container; the caller's productKey is passed only to decryptBinaryArtefact.
		DecryptionHandlerBase decryptionHandler = new XMLDecryptionHandler(
				LicensingClientCoreImpl.INFER_PRODUCT_KEY, this, this.container);
		return decryptionHandler
				.decryptBinaryArtefact(productKey, licencedArtefact);
	}

	/*
	 *
	 * (non-Javadoc)
	 *
	 * @see
	 * ixvarex.license.client.api.LicensingClient#decryptBinaryArtifact(java
	 * .io.InputStream, java.io.OutputStream)
	 */
	@TransactionRequired
	@Override
	public ArtifactInfo decryptBinaryArtifact(InputStream inputStream,
			OutputStream output) throws LicensingException {
		// Uses INFER_PRODUCT_KEY as the product key for the stream variant.
		return decryptBinaryArtifact(
				LicensingClientCoreImpl.INFER_PRODUCT_KEY, inputStream, output);
	}

/*
 *
 * (non-Javadoc)
 *
 * @see
 * ixvarex.license.client.api.LicensingClient#decryptBinaryArtifact(java
 * .lang.String, java.io.InputStream, java.io.OutputStream)
 */
	@TransactionRequired
	@Override
	public ArtifactInfo decryptBinaryArtifact(String productKey,
			InputStream inputStream, OutputStream output)
			throws LicensingException {
		// Same handler setup as the byte-array variant; the decrypted data is written to output
		// and only the artifact info is returned.
		DecryptionHandlerBase decryptionHandler = new XMLDecryptionHandler(
				LicensingClientCoreImpl.INFER_PRODUCT_KEY, this, this.container);
		return decryptionHandler.decryptBinaryArtefact(productKey, inputStream,
				output);
	}

	/*
	 *
	 * (non-Javadoc)
	 *
	 * @see
	 * ixvarex.license.client.api.LicensingClient#getNodeState()
	 */
	@TransactionRequired
	public NodeState getNodeState()
			throws LicensingException {
		// Checks run in order and the first failing one decides: corruption, presence, customer
		// match, signatures, expiry, type-specific check, application properties. For example, a
		// corrupt activation together with a missing customer key yields
		// NODE_ACTIVATION_IS_CORRUPT.
		if (this.container.checkNodeActivation() == ObjectState.OBJECT_IS_CORRUPT) {
			return NodeState.NODE_ACTIVATION_IS_CORRUPT;
		}

		if (this.container.checkCustomerKey() == ObjectState.OBJECT_IS_CORRUPT) {
			return NodeState.CUSTOMER_KEY_CORRUPT;
		}

		CustomerKey customerKey = this.container.getCustomerKey();
		NodeActivation nodeActivation = this.container.getNodeActivation();

		// No key and no activation is the initial state; an activation without a key reports the
		// key as missing.
		if ((customerKey == null) && (nodeActivation == null)) {
			return NodeState.NODE_IS_INITIAL;
		}
		else if (customerKey == null) {
			return NodeState.CUSTOMER_KEY_MISSING;
		}
		else if (nodeActivation == null) {
			// A key without activation counts as valid while licenseRequiredAfter lies in the
			// future; a date of tomorrow gives NODE_IS_VALID_WITH_TRANSITION_ONGOING, while a past
			// or null date gives NODE_ACTIVATION_PENDING.
			if ((customerKey.getLicenseRequiredAfter()!=null) &&
					(customerKey.getLicenseRequiredAfter().after(new Date())) ) {
				return NodeState.NODE_IS_VALID_WITH_TRANSITION_ONGOING;
			}
			else {
				return NodeState.NODE_ACTIVATION_PENDING;
			}

		} else if (!nodeActivation.getCustomerIdentifier().equals(
				customerKey.getCustomerIdentifier())) {
			return NodeState.CUSTOMER_IS_NOT_IDENTICAL;
		}

		if (!SignatureBuilder.isSignatureValid(nodeActivation,
				this.productOwnerPublicKey)) {
			return NodeState.NODE_ACTIVATION_WAS_MODIFIED;
		}

		if (!SignatureBuilder.isSignatureValid(customerKey,
				this.productOwnerPublicKey)) {
			return NodeState.CUSTOMER_KEY_WAS_MODIFIED;
		}

		// A null validTo means the activation never expires; otherwise it has expired once validTo
		// is before now.
		if ((nodeActivation.getValidTo() != null)&&
			nodeActivation.getValidTo().before(new Date())) {
			return NodeState.NODE_ACTIVATION_EXPIRED;
		}

		LicenseValidation licenseVerification = LicenseValidationFactory
				.createLicenseValidation(nodeActivation.getVerificationType());
		// A failure here is not final for floating activations: isNodeStateValid asks the lease
		// handler in that case.
		if (!licenseVerification.checkNodeActivation(this, nodeActivation)) {
			return NodeState.LICENSE_VERIFICATION_FAILED;
		}

		if (!this.areApplicationPropsEqual(nodeActivation.getVerificationType(),
				nodeActivation.getApplicationProperties())) {
			return NodeState.APPLICATION_PROPS_CHANGED;
		}

		return NodeState.NODE_IS_VALID;
	}


	/*
	 *
	 * (non-Javadoc)
	 *
	 * @see
	 * ixvarex.license.client.api.LicensingClient#getTranstitionTime()
	 */
	public Date getTranstitionTime()
				throws LicensingException {
		CustomerKey customerKey = this.container.getCustomerKey();

		// Null both when no key is stored and when the key carries no transition date.
		if (customerKey==null) {
			return null;
		}

		return customerKey.getLicenseRequiredAfter();
	}


	/**
	 * Check if the node state is valid or not
	 * @param nodeState the nodeState to be checked
	 * @return true if the state of the node is valid, otherwise false
	 * @throws LicensingException
	 */
	private boolean isNodeStateValid(NodeState nodeState ) throws LicensingException {
		// Both valid states pass; LICENSE_VERIFICATION_FAILED passes only for a floating
		// activation whose lease handler reports the activation valid, and every other state
		// fails.
		if ((nodeState == NodeState.NODE_IS_VALID)||
		    (nodeState == NodeState.NODE_IS_VALID_WITH_TRANSITION_ONGOING)){
			return true;
		}
		else if (nodeState == NodeState.LICENSE_VERIFICATION_FAILED){
			//it might be a floating license. in this case we check with the floating
			//license server

			if (this.isFloatingLicenseActive()) {
				return this.leasingHandler.isNodeActivationValid();
			}

			return false;
		}

		return false;
	}

	/*
	 *
	 * (non-Javadoc)
	 *
	 * @see
	 * ixvarex.license.client.api.LicensingClient#getStateOfLicense(java.lang
	 * .String)
	 */
	@TransactionRequired
	public ProductLicenseState getStateOfLicense(String productIdentifier)
			throws LicensingException {


		// The node must be valid before any product license is inspected, so an invalid node hides
		// all product-level results.
		NodeState nodeState = this.getNodeState();

		if (!isNodeStateValid(nodeState)) {
			return ProductLicenseState.NODE_LICENSE_IS_INVALID;
		}

		// Corruption is checked before the license is loaded, so a corrupt entry reports
		// LICENSE_CORRUPT rather than a load error.
		if (this.container.checkProductLicense(productIdentifier)==ObjectState.OBJECT_IS_CORRUPT){
			return ProductLicenseState.LICENSE_CORRUPT;
		}

		CustomerKey customerKey = this.container.getCustomerKey();
		NodeBoundProductLicense productLicense = this.container
				.getProductLicense(productIdentifier);
		NodeActivation nodeActivation = this.container.getNodeActivation();

		// The checks below mirror isProductLicenseAvailable, but return a specific state for each
		// failure.
		if (productLicense == null) {
			return ProductLicenseState.LICENSE_NOT_AVAILABE;
		}

		if (!SignatureBuilder.isSignatureValid(productLicense,
				this.productOwnerPublicKey)) {
			return ProductLicenseState.PRODUCT_LICENSE_IS_INVALID;
		}

		if (!customerKey.getCustomerIdentifier().equals(
				productLicense.getCustomerIdentifier())) {
			return ProductLicenseState.LICENSE_HAS_WRONG_CUSTOMER;
		}

		// Check validity to field
		if (productLicense.getValidTo() != null) {
			// A null validTo means no expiry; a validTo of yesterday yields LICENSE_EXPIRED.
			if (productLicense.getValidTo().before(new Date())) {
				return ProductLicenseState.LICENSE_EXPIRED;
			}
		}

		// The final decision is left to the strategy for the activation's verification type.
		LicenseValidation licenseVerification = LicenseValidationFactory
				.createLicenseValidation(nodeActivation.getVerificationType());
		return licenseVerification.verifyProductLicenseState(this,
				productLicense);
	}

	/*
	 *
	 * (non-Javadoc)
	 *
	 * @see
	 * ixvarex.license.client.api.LicensingClient#getCustomerKey()
	 */
	public CustomerKey getCustomerKey() throws LicensingException {
		return this.container.getCustomerKey();
	}

	/**
	 * Get the customer key
	 * @return the customer key. If the key was not found then an exception is
	 * thrown
	 * @throws LicensingException
	 */
	private CustomerKey getExistingCustomerKey() throws LicensingException{
		// Turns a missing key into an exception, for callers that cannot continue without one.
		CustomerKey customerKey = this.getCustomerKey();
		if (customerKey == null) {
			throw new LicensingException(
					"Failed to load customer key. The customer key is missing.");
		}

		return customerKey;
	}


	/**
	 * Check if the node activation object has not been tampered
	 * @throws LicensingException
	 */
	public void checkActivationStateOfNode() throws LicensingException {
		// Throws instead of returning a state; a missing key is reported first, then a missing
		// activation, then the activation signature, then the key signature.
		CustomerKey customerKey = this.getExistingCustomerKey();
		NodeActivation nodeActivation = this.container.getNodeActivation();

		if (nodeActivation == null) {
			throw new LicensingException("Node activation is missing.");
		}

		if (!SignatureBuilder.isSignatureValid(nodeActivation,
				this.productOwnerPublicKey)) {
			throw new LicensingException("Node activation was modified.");
		}

		if (!SignatureBuilder.isSignatureValid(customerKey,
				this.productOwnerPublicKey)) {
			throw new LicensingException("Customer key was modified.");
		}

	}

	/*
	 *
	 * (non-Javadoc)
	 *
	 * @see ixvarex.license.client.api.LicensingClient#getNodeInfo()
	 */
	@TransactionRequired
	public NodeInfo getNodeInfo() throws LicensingException {

		// Each object's state is checked before loading it, so corrupt objects are never read.
		CustomerKey customerKey = null;
		ObjectState customerKeyState = this.container.checkCustomerKey();
		NodeActivation nodeActivation = null;
		ObjectState activationState = this.container.checkNodeActivation();

		if (activationState != ObjectState.OBJECT_IS_CORRUPT) {
			nodeActivation = this.container.getNodeActivation();
		}

		if (customerKeyState != ObjectState.OBJECT_IS_CORRUPT) {
			customerKey = this.container.getCustomerKey();
		}

		// Absent objects show "N/A" and null dates; the verification type defaults to
		// NODE_BOUND_ACTIVATION when no activation is stored.
		String nodeIdentifier = nodeActivation != null ? nodeActivation.getNodeIdentifier() : "N/A";
		NodeState nodeState = this.getNodeState();
		String nodeName = nodeActivation != null ? nodeActivation.getNodeName() : "N/A";
		String customerIdentifier = customerKey != null ? customerKey.getCustomerIdentifier() : "N/A";
		String customerName = customerKey != null ? customerKey.getCustomerName() : "N/A";
		String description = customerKey != null ? customerKey.getDescription() : "N/A";
		Date licenseRequiredAfter = customerKey != null ? customerKey.getLicenseRequiredAfter() : null;
		Date validFrom = nodeActivation != null ? nodeActivation.getValidFrom() : null;
		Date validTo = nodeActivation != null ? nodeActivation.getValidTo() : null;
		LicenseVerificationType verificationType = nodeActivation != null ? nodeActivation
				.getVerificationType() : LicenseVerificationType.NODE_BOUND_ACTIVATION;

		// Corruption overrides the placeholders with "corrupt" and clears the related dates.
		if (customerKeyState == ObjectState.OBJECT_IS_CORRUPT) {
			customerIdentifier = "corrupt";
			customerName = "corrupt";
			description = "corrupt";
			licenseRequiredAfter = null;
		}

		if (activationState == ObjectState.OBJECT_IS_CORRUPT) {
			nodeIdentifier = "corrupt";
			// getNodeState already returns this state for a corrupt activation, so the assignment
			// keeps the two views consistent.
			nodeState = NodeState.NODE_ACTIVATION_IS_CORRUPT;
			nodeName = "corrupt";
			validFrom = null;
			validTo = null;
		}

		return new NodeInfo(nodeIdentifier, nodeState, customerIdentifier,
				customerName, description, licenseRequiredAfter, validFrom,
				validTo, nodeName, verificationType);
	}


	@TransactionRequired
	@Override
	public boolean isValueInActivationProperties(String keyPrefix, String value)
			throws LicensingException {

		// Keys are first filtered by the trimmed prefix, then the value is looked up only among
		// them. For example, {lic.a=x, other=x} with prefix " lic." considers only lic.a and
		// returns true for "x"; an empty prefix matches every key.
		NodeActivation nodeActivation = this.container.getNodeActivation();
		if (nodeActivation == null || nodeActivation.getActivationProperties() == null) {
			return false;
		}
		Map<String, String> activationProperties = nodeActivation
				.getActivationProperties();

		Set<String> keySet = activationProperties.keySet();

		Map<String, String> activationPropertiesWithPrefix = new HashMap<String, String>();
		for (String key : keySet) {
			if (key.startsWith(keyPrefix.trim())) {
				activationPropertiesWithPrefix.put(key,
						activationProperties.get(key));
			}
		}

		return activationPropertiesWithPrefix.containsValue(value);
	}

	@TransactionRequired
	@Override
	public boolean isKeyInActivationProperties(String key)
			throws LicensingException {

		NodeActivation nodeActivation = this.container.getNodeActivation();
		if (nodeActivation == null || nodeActivation.getActivationProperties() == null) {
			return false;
		}
		Map<String, String> activationProperties = nodeActivation
				.getActivationProperties();

		// Only exact key matches count, with no prefix handling.
		return activationProperties.containsKey(key);
	}

	@TransactionRequired
	@Override
	public Map<String, String> getActivationProperties()
			throws LicensingException {

		// Returns null when there is no activation or no properties; otherwise a read-only view of
		// the activation's map.
		NodeActivation nodeActivation = this.container.getNodeActivation();
		if (nodeActivation == null || nodeActivation.getActivationProperties() == null) {
			return null;
		}
		return Collections.unmodifiableMap(nodeActivation
				.getActivationProperties());

	}

	/*
	 *
	 * (non-Javadoc)
	 *
	 * @see ixvarex.license.client.api.LicensingClient#getLicensedProducts()
	 */
	@TransactionRequired
	public List<LicensedProduct> getLicensedProducts()
			throws LicensingException {

		// Each license is mapped with its computed state, so getStateOfLicense, and with it
		// getNodeState, runs once per product.
		List<LicensedProduct> licensedProducts = new ArrayList<LicensedProduct>();

		for (NodeBoundProductLicense nodeLicense : this.container
				.getProductLicenses()) {
			licensedProducts.add(createLicensedProductFromNodeLicense(nodeLicense));
		}

		return licensedProducts;
	}

	/**
	 * @param nodeLicense
	 *            the node bound license
	 * @return the representation of the licenses in the API format
	 * @throws LicensingException
	 */
	private LicensedProduct createLicensedProductFromNodeLicense(NodeBoundProductLicense nodeLicense) throws LicensingException {
		// Null passes through, so getLicensedProduct returns null for an unknown identifier
		// instead of throwing.
		if (nodeLicense == null) {
			return null;
		}

		return new LicensedProduct(nodeLicense.getProductIdentifier(),
				nodeLicense.getProductName(),
				nodeLicense.getProductDescription(),
				this.getStateOfLicense(nodeLicense.getProductIdentifier()),
				nodeLicense.getValidFrom(), nodeLicense.getValidTo(),
				nodeLicense.getFloatingLicenses());
	}

	/*
	 *
	 * (non-Javadoc)
	 *
	 * @see ixvarex.license.client.api.LicensingClient#getLicensedProduct(java.lang.String)
	 */
	public LicensedProduct getLicensedProduct(String productIdentifier) throws LicensingException {

		// Blank identifiers are rejected before the container lookup.
		if (!isStringNonEmpty(productIdentifier)) {
			throw new LicensingException("The product identifier is empty.");
		}

		return createLicensedProductFromNodeLicense(this.container
				.getProductLicense(productIdentifier));
	}

	/**
	 * Get the emergency key
	 * @return the valid emergency key object or null
	 * @throws LicensingException
	 */
	private EmergencyKey intGetEmergencyKey() throws LicensingException {
		// An expired key is dropped silently and its signature is checked only when still valid;
		// for example, a validTo of yesterday yields null without a signature check.
		EmergencyKey emergencyKey = this.container.getEmergencyKey();
		Date now = new Date();

		if (emergencyKey == null) {
			return null;
		}

		if (now.after(emergencyKey.getValidTo())) {
			return null;
		}
		if (!SignatureBuilder.isSignatureValid(emergencyKey,
				this.productOwnerPublicKey)) {
			throw new LicensingException(
					"Invalid emergency key. Signature is invalid.");
		}

		return emergencyKey;
	}

	public EmergencyKey getEmergencyKey() throws LicensingException {
		return this.intGetEmergencyKey();
	}

	/**
	 * Create a random local node identifier and store it as internal secure
	 * variable
	 * @throws LicensingException
	 */
	private void createUniqueNodeIdentifier() throws LicensingException{
		// A random UUID string is stored as an internal secure variable under the name that
		// getOrCreateUniqueNodeIdentifier reads.
		String localNodeIdentifier = UUID.randomUUID().toString();
		this.secureVariableStore.storeInternalVariable("INTERNAL.LOCAL.NODE.ID", localNodeIdentifier);
	}

	/*
	 *
	 * (non-Javadoc)
	 *
	 * @see ixvarex.license.client.api.LicensingClient#getOrCreateUniqueNodeIdentifier()
	 */
	@Override
	@TransactionRequired
	public String getOrCreateUniqueNodeIdentifier() throws LicensingException {
		// The identifier is created only when absent, so repeated calls return the same stored
		// value.
		if (!this.secureVariableStore.containsVariable("INTERNAL.LOCAL.NODE.ID")) {
			this.createUniqueNodeIdentifier();
		}

		return getSecureVariable("INTERNAL.LOCAL.NODE.ID");
	}

	/*
	 *
	 * (non-Javadoc)
	 *
	 * @see ixvarex.license.client.api.LicensingClient#getNodeType()
	 */
	@Override
	public NodeType getNodeType() throws LicensingException {
		NodeActivation nodeActivation = this.container.getNodeActivation();

		if (nodeActivation == null) {
			return null;
		} else {
			return nodeActivation.getNodeType();
		}
	}

	/**
	 * Check if the licensing on the node does allow a certain product licence.
	 * @param productLicenseIdentifier the product license which shall be checked
	 * @return true if the product License shall be available, otherwise false
	 */
	private boolean isProductLicenseAvailable(String productLicenseIdentifier) throws LicensingException {
		// A lighter check than getStateOfLicense: it skips node state and type-specific validation
		// and only requires a stored activation, the license, a valid signature, a matching
		// customer and no past validTo.
		NodeBoundProductLicense productLicense = this.container
				.getProductLicense(productLicenseIdentifier);
		CustomerKey customerKey = this.container.getCustomerKey();
		NodeActivation nodeActivation = this.container.getNodeActivation();

		if (nodeActivation == null) {
			return false;
		}

		if (productLicense == null) {
			return false;
		}

		if (!SignatureBuilder.isSignatureValid(productLicense,
				this.productOwnerPublicKey)) {
			return false;
		}

		if (!customerKey.getCustomerIdentifier().equals(
				productLicense.getCustomerIdentifier())) {
			return false;
		}

		// Check validity to field
		if (productLicense.getValidTo() != null) {
			if (productLicense.getValidTo().before(new Date())) {
				return false;
			}
		}

		return true;
	}

	/*
	 *
	 * (non-Javadoc)
	 *
	 * @see ixvarex.license.client.api.LicensingClient#isVirtualExecutionEnvironment()
	 */
	@Override
	public boolean isVirtualExecutionEnvironment() throws LicensingException {
		// Reports whether a usable product license with this fixed identifier is stored.
		return isProductLicenseAvailable("fa5c8ae0-5802-45b3-adbf-47df85fc8716");
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see ixvarex.license.client.api.LicensingClient#isContainerModeEnabled()
	 */
	@Override
	public boolean isContainerModeEnabled() throws LicensingException {
		// Uses the same identifier that initialize requires whenever license data is injected.
		return isProductLicenseAvailable("ecb4886e-1602-4800-8fc5-ba2d9efab93f");
	}

	/**
	 * {@inheritDoc}
	 * @see ixvarex.license.client.api.LicensingClient#isInitialized()
	 */
	@Override
	public boolean isInitialized() {
		return this.isInitialized;
	}

	/*
	 *
	 * (non-Javadoc)
	 *
	 * @see ixvarex.license.client.api.LicensingClient#registerLicenseStateCallback(ixvarex.license.client.api.LicenseCallback)
	 */
	@Override
	public void registerLicenseStateCallback(LicenseCallback callback) throws LicensingException {
		// asyncHandler is assigned in initialize, so callbacks can only be registered after
		// initialize has run.
		this.asyncHandler.registerLicenseStateCallback(callback);
	}

	/*
	 *
	 * (non-Javadoc)
	 *
	 * @see ixvarex.license.client.api.LicensingClient#unRegisterLicenseStateCallback(ixvarex.license.client.api.LicenseCallback)
	 */
	@Override
	public void unRegisterLicenseStateCallback(LicenseCallback callback) throws LicensingException {
		this.asyncHandler.unRegisterLicenseStateCallback(callback);
	}

}
