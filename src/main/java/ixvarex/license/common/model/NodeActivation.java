/*
 * Signed activation of one node for a customer. It holds the node's identity and type, the
 * verification type, a validity window, three string maps and a decryption key. Every field
 * carries @Sign and @Persist, so the maps and the key bytes are among the signed fields of this
 * SignedElement. getActivationProperty is the only method besides the plain accessors.
 */
package ixvarex.license.common.model;

import java.util.Date;
import java.util.Map;

public class NodeActivation extends SignedElement {

	@Sign
	@Persist(name="nodeIdentifier")
	private String nodeIdentifier;

	@Sign
	@Persist(name="nodeName")
	private String nodeName;

	@Sign
	@Persist(name="customerIdentifier")
	private String customerIdentifier;

	@Sign
	@Persist(name="nodeType")
	private NodeType nodeType;

	/**
	 * One of the LicenseVerificationType kinds; null if never set.
	 */
	@Sign
	@Persist(name="verificationType")
	private LicenseVerificationType verificationType;

	@Sign
	@Persist(name="validFrom")
	private Date validFrom;

	/**
	 * No method here tests the window against the current time, unlike ProductLease and
	 * RegisterNodeResponse.
	 */
	@Sign
	@Persist(name="validTo")
	private Date validTo;

	/**
	 * getActivationProperty reads only this map; the application properties and secure variables
	 * have accessors alone.
	 */
	@Sign
	@Persist(name="activationProperties")
	private Map<String, String> activationProperties;

	@Sign
	@Persist(name="applicationProperties")
	private Map<String, String> applicationProperties;

	@Sign
	@Persist(name="secureVariables")
	private Map<String, String> secureVariables;

	/**
	 * Raw key bytes, stored and returned as the same array.
	 */
	@Sign
	@Persist(name="decryptionKey")
	private byte[] decryptionKey;

	/**
	 * Lookup that tolerates a null map. It returns null when the map is missing, when the key is
	 * absent, or when the key maps to null, so a caller cannot tell these three cases apart.
	 */
	public String getActivationProperty(String key) {
		if (activationProperties == null) {
			return null;
		}
		return activationProperties.get(key);
	}

	public String getNodeIdentifier() {
		return nodeIdentifier;
	}

	public void setNodeIdentifier(String nodeIdentifier) {
		this.nodeIdentifier = nodeIdentifier;
	}

	public String getNodeName() {
		return nodeName;
	}

	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}

	public String getCustomerIdentifier() {
		return customerIdentifier;
	}

	public void setCustomerIdentifier(String customerIdentifier) {
		this.customerIdentifier = customerIdentifier;
	}

	public NodeType getNodeType() {
		return nodeType;
	}

	public void setNodeType(NodeType nodeType) {
		this.nodeType = nodeType;
	}

	public LicenseVerificationType getVerificationType() {
		return verificationType;
	}

	public void setVerificationType(LicenseVerificationType verificationType) {
		this.verificationType = verificationType;
	}

	public Date getValidFrom() {
		return validFrom;
	}

	public void setValidFrom(Date validFrom) {
		this.validFrom = validFrom;
	}

	public Date getValidTo() {
		return validTo;
	}

	public void setValidTo(Date validTo) {
		this.validTo = validTo;
	}

	public Map<String, String> getActivationProperties() {
		return activationProperties;
	}

	public void setActivationProperties(Map<String, String> activationProperties) {
		this.activationProperties = activationProperties;
	}

	public Map<String, String> getApplicationProperties() {
		return applicationProperties;
	}

	public void setApplicationProperties(Map<String, String> applicationProperties) {
		this.applicationProperties = applicationProperties;
	}

	public Map<String, String> getSecureVariables() {
		return secureVariables;
	}

	public void setSecureVariables(Map<String, String> secureVariables) {
		this.secureVariables = secureVariables;
	}

	public byte[] getDecryptionKey() {
		return decryptionKey;
	}

	public void setDecryptionKey(byte[] decryptionKey) {
		this.decryptionKey = decryptionKey;
	}
}
