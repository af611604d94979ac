/*
 * Request to register a node with a customer. It carries the customer key, the hardware key, a
 * node identifier and a unique node identifier, plus the node's type. No field is marked @Sign and
 * the class does not extend SignedElement, so the request has no signature field.
 */
package ixvarex.license.common.floating;

import ixvarex.license.common.model.NodeType;
import ixvarex.license.common.model.Persist;

public class RegisterNodeRequest {

	@Persist(name="customerKey")
	private String customerKey;

	@Persist(name="hardwareKey")
	private String hardwareKey;

	@Persist(name="nodeIdentifier")
	private String nodeIdentifier;

	@Persist(name="uniqueNodeIdentifier")
	private String uniqueNodeIdentifier;

	/**
	 * One of PRODUCTION, INTEGRATION or DEVELOPMENT; it stays null when never set.
	 */
	@Persist(name="nodeType")
	private NodeType nodeType;

	public String getCustomerKey() {
		return customerKey;
	}

	public void setCustomerKey(String customerKey) {
		this.customerKey = customerKey;
	}

	public String getHardwareKey() {
		return hardwareKey;
	}

	public void setHardwareKey(String hardwareKey) {
		this.hardwareKey = hardwareKey;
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

	public NodeType getNodeType() {
		return nodeType;
	}

	public void setNodeType(NodeType nodeType) {
		this.nodeType = nodeType;
	}
}
