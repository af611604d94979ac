package ixvarex.license.client.api;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.PublicKey;
import java.util.Date;
import java.util.List;
import java.util.Map;

import ixvarex.license.client.model.DecryptedArtifact;
import ixvarex.license.client.model.LicensedProduct;
import ixvarex.license.client.model.NodeInfo;
import ixvarex.license.client.model.NodeState;
import ixvarex.license.client.model.ProductLicenseState;
import ixvarex.license.common.model.ArtifactInfo;
import ixvarex.license.common.model.CustomerKey;
import ixvarex.license.common.model.EmergencyKey;
import ixvarex.license.common.model.LicensingException;
import ixvarex.license.common.model.NodeType;

public interface LicensingClient
{
	/**
	 * Initialize the licensing system. Checks the system if activated and switch to operational mode.
	 * At first startup:
	 * - generates a pair of private and public key an stores them at the license container directory if in trial-mode
	 * - init the local secure store
	 * - create the public and private keys of the container for transfer to the server
	 * - if trial mode is supported store trial license if in trial mode
	 * @param containerDir Home directory of the license container.
	 * @param ownerPublicKey Public key of the product vendor/or owner of a simple encryptor
	 * @param trustedStorageImplementations Optional trusted storage implementations
	 * @throws LicensingException 
	 */
	void initialize(File containerDir, PublicKey ownerPublicKey, TrustedStorage...trustedStorageImplementations) throws LicensingException;
	
	/**
	 * Overwrites the license container property at runtime
	 */
	void overwriteLicenseContainerProperty(String property) throws LicensingException;
		
	/**
	 * Returns the public key of the license owner
	 */
	PublicKey getPublicKeyOfLicenseOwner();
	
	/**
	 * Sets a new license server which is called by the license client when creating an activation request.
	 * 
	 * @param serverUrl URL of the new license server
	 * @throws LicensingException 
	 */
	void assignLicenseServer(String serverUrl, int connectTimeoutInMs) throws LicensingException;
	
	/**
	 * Method to get the last set license server or null
	 */
	String getLicenseServerURL();
	
	/**
	 * Verifies the whole license system and syncs all data again with the <em>last after assigning</em> license server
	 * 
	 * @return true if the license system was changed due to the synchronization process
	 * @throws LicensingException  if e.g. no license server was assigned or the license server could not be requested  
	 */
	boolean reSyncLicensing() throws LicensingException;
	
	/**
	 * Checks if the secure store is in its initial state.
	 */
	boolean isSecureStoreInitial();

	/**
	 * Stores a variable at the secure store. 
	 * 
	 * @param variable 
	 * @param value
	 * @throws LicensingException 
	 */
	void storeSecureVariable(String variable, String value) throws LicensingException;
	
	/**
	 * Deletes a variable from the secure store. 
	 * 
	 * @param variable 
	 * @throws LicensingException 
	 */
	void deleteSecureVariable(String variable) throws LicensingException;
	
	/**
	 * Returns the value of a variable from the secure store. 
	 * 
	 * @param variable 
	 */
	String getSecureVariable(String variable);
	
	/**
	 * Returns true if the store was manipulated
	 */
	boolean isVariableStoreTampered() throws LicensingException;

	/**
	 * Returns true if an attack at system date was detected.
	 */
	boolean isSystemDateTampered() throws LicensingException;
	
	/**
	 * Adds optional application properties that are stored with the license container. 
	 * The properties are transfered to the server as part of the activation request.  
	 */
	void assignApplicationProperties(Map<String, String> applicationProperties);
	
	/**
	 * Stores the customer specific part of the initial license container key that was previously created by the vendor.
	 * After storing the key, the vemdor specific part and the customer specific part must match. 
	 * @param customerKey
	 * @throws LicensingException if key does not match.
	 */
	void storeCustomerKey(String customerKey) throws LicensingException;

	/**
	 * Returns the customer specific part of the initial license container key passed by storeCustomerKey
	 * @throws LicensingException if key does not match.
	 */
	CustomerKey getCustomerKey() throws LicensingException;
	
	 /**
	  * Creates a request for activation of this node.
	  * @param licenseKey The complete license key in the format vendorKey-customerKey  
	  * @throws LicensingException
	  */
	 String createInitialNodeActivationRequest(String licenseKey, String clearNodename, String...productIdentifier) throws LicensingException;
	
	 /**
	  * Creates a request for activation of this node of a specified type.
	  * @param licenseKey The complete license key in the format vendorKey-customerKey
	  * @param clearNodename name of the new client node
	  * @param nodeType type of the client node  
	  * @throws LicensingException
	  */
	 String createInitialNodeActivationRequest(String licenseKey, String clearNodename, NodeType nodeType, String...productIdentifier) throws LicensingException;
	 
	 /**
	  * Creates a request for a already activated node.
	  * @throws LicensingException
	  */
	 String createUpdateRequestForNodeActivation(String clearNodename) throws LicensingException;
	
	 /**
	  * Processes a activation response and activates the system.
	  * @param activationResponse
	  * @throws LicensingException
	  */
	 boolean processActivateResponse(String activationResponse) throws LicensingException;
	 
	/**
	 * Creates a product license request. Called by the Application via 
	 * command-line tool that eventually contacts a server and the server creates a
	 * product license request file.
	 * 
	 * @throws LicensingException if it fails to create the product license request.
	 */
	String createProductLicenseRequest(String productIdentifier) throws LicensingException;
	
	/**
	 * Adds a (product) license to the license container.
	 *  
	 * @param licenseResponse	<ixvarex-response>-XML structure (can contain multiple <product-response>-elements)
	 * @param productKey 		The product-key is optional. It can be always null except when 
	 * 							the response was created with 'isAllowProductKeyRequired' 
	 *                          set to true. If it is not provided we handle this via an exception. 
	 * @throws LicensingException If it fails 
	 */
	void addLicense(String licenseResponse, String productKey) throws LicensingException;
	
	/**
	 * Removes the (product) license from the license container.
	 *  
	 * @param productIdentifier Identifier of the product to be removed
	 * @throws LicensingException If it fails 
	 */
	void removeLicense(String productIdentifier) throws LicensingException;
	
	
	/**
	 * Returns the current node state. To avoid problems at transitions the node state 
	 * is verified and a synchronization to a server is performed if possible.
	 * @throws LicensingException If it fails 
	 */
	NodeState getNodeState() throws LicensingException;
	
	/**
	 * Returns the time when the local grace time or trial time ends. 
	 * If returning null the current state of the licensing system is frozen.
	 * Otherwise a transition to the returned state takes place.
	 * @throws LicensingException If it fails 
	 */
	Date getTranstitionTime() throws LicensingException;

	
	/**
	 * Returns the state of the license for the given product. 
	 * To avoid problems at transitions the node state  and the product license state
	 * is verified and a synchronization is performed if possible.
	 * @throws LicensingException If it fails 
	 */
	ProductLicenseState getStateOfLicense(String productIdentifier) throws LicensingException;
	
	/**
	 * Returns the content of the encrypted binary artifact with the key generated for the given product. 
	 * 
	 * @param productKey the product key of the bought product
	 * @param encryptedContent 
	 * @throws LicensingException if the decryption keys are not available
	 */
	DecryptedArtifact decryptBinaryArtifact(String productKey, byte[] encryptedContent) throws LicensingException;


	/**
	 * Returns the content of the encrypted binary artifact. The product key of the bought product is detected from the artifact meta-data. 
	 * @throws LicensingException if the decryption keys are not available
	 */
	DecryptedArtifact decryptBinaryArtifact(byte[] encryptedContent) throws LicensingException;
	
	/**
	 * Decrypts the content of the encrypted binary artifact. The product key of the bought product is detected from the artifact meta-data. 
	 * @throws LicensingException if the decryption keys are not available
	 */
	ArtifactInfo decryptBinaryArtifact(InputStream encryptedInput, OutputStream decryptedOutput) throws LicensingException;

	/**
	 * Decrypts the content of the encrypted binary artifact with the key generated for the given product.
	 * @throws LicensingException if the decryption keys are not available
	 */
	ArtifactInfo decryptBinaryArtifact(String productKey, InputStream encryptedInput, OutputStream decryptedOutput) throws LicensingException;


	/**
	 * Returns the type of the node
	 */
	NodeType getNodeType() throws LicensingException;

	/**
	 * Returns the node informations.
	 * @throws LicensingException 
	 */
	NodeInfo getNodeInfo() throws LicensingException;

	/**
	 * Returns the last retrieved node activated properties or null.
	 */
	Map<String, String> getActivationProperties() throws LicensingException;

	/**
	 * Returns true if the property key is in the last retrieved node activated information
	 */
	boolean isKeyInActivationProperties(String key) throws LicensingException;

	/**
	 * Returns true if the property entry (key-value) is in the last retrieved node activated information
	 */
	boolean isValueInActivationProperties(String key, String value) throws LicensingException;

	/**
	 * Returns all licensed products
	 * @throws LicensingException 
	 */
	List<LicensedProduct> getLicensedProducts() throws LicensingException;

	/**
	 * Returns the licensed product for the given product identifier
	 * @throws LicensingException 
	 */
	LicensedProduct getLicensedProduct(String productIdentifier) throws LicensingException;

	/**
	 * Returns the emergency key, which should be stored externally.
	 * @throws LicensingException if no emergency key available. 
	 */
	EmergencyKey getEmergencyKey() throws LicensingException;
	
	/**
	 * returns an unique node identifier
	 */
	String getOrCreateUniqueNodeIdentifier() throws LicensingException;
		
	/**
	 * Is called to understand if the application becomes executed in a virtual machine (not necessarily a virtual execution environment).
	 * @throws LicensingException
	 */
	boolean isVirtualExecutionEnvironment() throws LicensingException;

	/**
	 * Is called to understand if the container mode is applied.
	 * @throws LicensingException
	 */
	boolean isContainerModeEnabled() throws LicensingException;

	
	/**
	 * Reports whether initialize(...) has taken effect. It declares no checked exception, so
	 * callers can test it before the client is set up instead of catching LicensingException from
	 * other methods.
	 */
	boolean isInitialized();

	/**
	 * Registers a callback that it informed about state changes of the node and registered product licenses.
	 * 
	 * @param licensingSystemCallback callback executed on state changes of the node or product licenses.
	 * @throws LicensingException
	 */
	void registerLicenseStateCallback(LicenseCallback licensingSystemCallback) throws LicensingException;

	
	/**
	 * Unregisters a callback that was previously registered for getting informed about state changes of 
	 * the node and registered product licenses.
	 * 
	 * @param licensingSystemCallback callback executed on state changes of the node or product licenses.
	 * @throws LicensingException
	 */
	void unRegisterLicenseStateCallback(LicenseCallback licensingSystemCallback) throws LicensingException;


	/** 
	 * Invoked by shutdown hook or other libraries to set an shutdown. 
	 */
	void shutdown() throws InterruptedException;

}
