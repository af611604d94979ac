/*
 * Request data naming a node to release by customer key, node identifier and unique node
 * identifier. Each field is marked @Persist with an element name equal to the field name. No field
 * carries @Sign, and the class does not extend SignedElement.
 */
package ixvarex.license.common.floating;

import ixvarex.license.common.model.Persist;

public class NodeReleaseRequest {

	@Persist(name="customerKey")
	private String customerKey;

	@Persist(name="nodeIdentifier")
	private String nodeIdentifier;

	@Persist(name="uniqueNodeIdentifier")
	private String uniqueNodeIdentifier;

	public String getCustomerKey() {
		return customerKey;
	}

	public void setCustomerKey(String customerKey) {
		this.customerKey = customerKey;
	}

	public String getNodeIdentifier() {
		return nodeIdentifier;
	}

	public void setNodeIdentifier(String nodeIdentifier) {
		this.nodeIdentifier = nodeIdentifier;
	}

	public String getUniqueNodeIdentifier() {
		return uniqueNodeIdentifier;
	}

	public void setUniqueNodeIdentifier(String uniqueNodeIdentifier) {
		this.uniqueNodeIdentifier = uniqueNodeIdentifier;
	}
}
