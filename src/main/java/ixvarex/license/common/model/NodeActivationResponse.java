/*
 * Signed reply to an activation request. The node activation and the customer key are held as
 * strings, the product licenses as a list of strings, and there is a validity window. Every field
 * is marked @Sign and @Persist.
 */
package ixvarex.license.common.model;

import java.util.Date;
import java.util.List;

public class NodeActivationResponse extends SignedElement {

	/**
	 * A string, not a NodeActivation object; this class never turns it into one.
	 */
	@Sign
	@Persist(name="nodeActivation")
	private String nodeActivation;

	@Sign
	@Persist(name="customerKey")
	private String customerKey;

	@Sign
	@Persist(name="productLicenses")
	private List<String> productLicenses;

	@Sign
	@Persist(name="validFrom")
	private Date validFrom;

	@Sign
	@Persist(name="validTo")
	private Date validTo;

	public String getNodeActivation() {
		return nodeActivation;
	}

	public void setNodeActivation(String nodeActivation) {
		this.nodeActivation = nodeActivation;
	}

	public String getCustomerKey() {
		return customerKey;
	}

	public void setCustomerKey(String customerKey) {
		this.customerKey = customerKey;
	}

	public List<String> getProductLicenses() {
		return productLicenses;
	}

	public void setProductLicenses(List<String> productLicenses) {
		this.productLicenses = productLicenses;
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
}
