/*
 * Request to check a node's activation by customer key, hardware key and node identifier. Its
 * fields are marked @Persist only, with no @Sign and no SignedElement base. Unlike
 * RegisterNodeRequest, it has no unique node identifier and no node type.
 */
package ixvarex.license.common.floating;

import ixvarex.license.common.model.Persist;

public class VerifyNodeActivationRequest {

	@Persist(name="customerKey")
	private String customerKey;

	@Persist(name="hardwareKey")
	private String hardwareKey;

	@Persist(name="nodeIdentifier")
	private String nodeIdentifier;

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
}
