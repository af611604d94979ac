/*
 * Data a node sends to ask for activation: hardware and node identifiers, a license key, the
 * node's name, customer and type, an issue date, application properties and the product licenses
 * it needs. Every field carries @Sign and @Persist, yet the class does not extend SignedElement
 * and has no signature field of its own.
 */
package ixvarex.license.common.model;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class NodeActivationRequest {

	@Sign
	@Persist(name="hardwareIdentifier")
	private String hardwareIdentifier;

	@Sign
	@Persist(name="nodeIdentifier")
	private String nodeIdentifier;

	@Sign
	@Persist(name="licenseKey")
	private String licenseKey;

	@Sign
	@Persist(name="nodeName")
	private String nodeName;

	@Sign
	@Persist(name="customerIdentifier")
	private String customerIdentifier;

	/**
	 * Set by the caller; nothing in this class fills it in or checks it against the current time.
	 */
	@Sign
	@Persist(name="issueDate")
	private Date issueDate;

	@Sign
	@Persist(name="nodeType")
	private NodeType nodeType;

	/**
	 * The setter keeps the caller's map itself, not a copy.
	 */
	@Sign
	@Persist(name="applicationProperties")
	private Map<String, String> applicationProperties;

	/**
	 * Strings naming the required product licenses; the list is stored as given, and null is
	 * allowed.
	 */
	@Sign
	@Persist(name="requiredProductLicenses")
	private List<String> requiredProductLicenses;

	public String getHardwareIdentifier() {
		return hardwareIdentifier;
	}

	public void setHardwareIdentifier(String hardwareIdentifier) {
		this.hardwareIdentifier = hardwareIdentifier;
	}

	public String getNodeIdentifier() {
		return nodeIdentifier;
	}

	public void setNodeIdentifier(String nodeIdentifier) {
		this.nodeIdentifier = nodeIdentifier;
	}

	public String getLicenseKey() {
		return licenseKey;
	}

	public void setLicenseKey(String licenseKey) {
		this.licenseKey = licenseKey;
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

	public Date getIssueDate() {
		return issueDate;
	}

	public void setIssueDate(Date issueDate) {
		this.issueDate = issueDate;
	}

	public NodeType getNodeType() {
		return nodeType;
	}

	public void setNodeType(NodeType nodeType) {
		this.nodeType = nodeType;
	}

	public Map<String, String> getApplicationProperties() {
		return applicationProperties;
	}

	public void setApplicationProperties(Map<String, String> applicationProperties) {
		this.applicationProperties = applicationProperties;
	}

	public List<String> getRequiredProductLicenses() {
		return requiredProductLicenses;
	}

	public void setRequiredProductLicenses(List<String> requiredProductLicenses) {
		this.requiredProductLicenses = requiredProductLicenses;
	}
}
