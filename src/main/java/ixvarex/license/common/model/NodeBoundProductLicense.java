/*
 * Signed license for one product, bound to an owning node of a customer. It holds product data, a
 * validity window, floating license counts per node type, a license secret and a decryption key.
 * Every field except productKey carries @Sign. productKey has only @Persist, so it is stored but
 * lies outside the fields marked for the signature.
 */
package ixvarex.license.common.model;

import java.util.Date;
import java.util.Map;

public class NodeBoundProductLicense extends SignedElement {

	@Sign
	@Persist(name="productIdentifier")
	private String productIdentifier;

	@Sign
	@Persist(name="productName")
	private String productName;

	@Sign
	@Persist(name="productDescription")
	private String productDescription;

	@Sign
	@Persist(name="customerIdentifier")
	private String customerIdentifier;

	/**
	 * Identifier of the node this license is bound to; it is a plain string and is not checked
	 * here.
	 */
	@Sign
	@Persist(name="owningNodeIdentifier")
	private String owningNodeIdentifier;

	@Sign
	@Persist(name="validFrom")
	private Date validFrom;

	/**
	 * No method here tests the window against the current time; ProductLease and
	 * RegisterNodeResponse have isInValidityPeriod, and this class does not.
	 */
	@Sign
	@Persist(name="validTo")
	private Date validTo;

	/**
	 * Maps each NodeType to a count held as a Long; for a type missing from the map, get returns
	 * null, not zero.
	 */
	@Sign
	@Persist(name="floatingLicenses")
	private Map<NodeType, Long> floatingLicenses;

	/**
	 * Raw bytes kept by reference, like decryptionKey below.
	 */
	@Sign
	@Persist(name="licenseSecret")
	private byte[] licenseSecret;

	@Sign
	@Persist(name="decryptionKey")
	private byte[] decryptionKey;

	@Persist(name="productKey")
	private String productKey;

	public String getProductIdentifier() {
		return productIdentifier;
	}

	public void setProductIdentifier(String productIdentifier) {
		this.productIdentifier = productIdentifier;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getProductDescription() {
		return productDescription;
	}

	public void setProductDescription(String productDescription) {
		this.productDescription = productDescription;
	}

	public String getCustomerIdentifier() {
		return customerIdentifier;
	}

	public void setCustomerIdentifier(String customerIdentifier) {
		this.customerIdentifier = customerIdentifier;
	}

	public String getOwningNodeIdentifier() {
		return owningNodeIdentifier;
	}

	public void setOwningNodeIdentifier(String owningNodeIdentifier) {
		this.owningNodeIdentifier = owningNodeIdentifier;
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

	public Map<NodeType, Long> getFloatingLicenses() {
		return floatingLicenses;
	}

	public void setFloatingLicenses(Map<NodeType, Long> floatingLicenses) {
		this.floatingLicenses = floatingLicenses;
	}

	public byte[] getLicenseSecret() {
		return licenseSecret;
	}

	public void setLicenseSecret(byte[] licenseSecret) {
		this.licenseSecret = licenseSecret;
	}

	public byte[] getDecryptionKey() {
		return decryptionKey;
	}

	public void setDecryptionKey(byte[] decryptionKey) {
		this.decryptionKey = decryptionKey;
	}

	public String getProductKey() {
		return productKey;
	}

	public void setProductKey(String productKey) {
		this.productKey = productKey;
	}
}
