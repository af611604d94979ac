/*
 * Request for leases of the listed products for the node named by its unique identifier; neither
 * field is marked @Sign.
 */
package ixvarex.license.common.floating;

import java.util.List;

import ixvarex.license.common.model.Persist;

public class ProductLeasingRequest {

	@Persist(name="uniqueNodeIdentifier")
	private String uniqueNodeIdentifier;

	/**
	 * The setter keeps the caller's list itself rather than a copy, so later changes to that list
	 * show through here.
	 */
	@Persist(name="productIdentifiers")
	private List<String> productIdentifiers;

	public String getUniqueNodeIdentifier() {
		return uniqueNodeIdentifier;
	}

	public void setUniqueNodeIdentifier(String uniqueNodeIdentifier) {
		this.uniqueNodeIdentifier = uniqueNodeIdentifier;
	}

	public List<String> getProductIdentifiers() {
		return productIdentifiers;
	}

	public void setProductIdentifiers(List<String> productIdentifiers) {
		this.productIdentifiers = productIdentifiers;
	}
}
