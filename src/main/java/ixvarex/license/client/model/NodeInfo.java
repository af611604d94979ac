package ixvarex.license.client.model;

import java.io.Serializable;
import java.util.Date;

import ixvarex.license.common.model.LicenseVerificationType;

/**
 * This class is part of the Licensing Server Client API. An instance of this class contains
 * informations about the current node.
 */
public class NodeInfo implements Serializable
{
	/**
	 * Fixed serialization version, checked when deserializing; change it if the fields change
	 * incompatibly.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * This member variable contains the identifier of the node.
	 */
	private String nodeIdentifier;
	
	/**
	 * This member variable contains the name of the node.
	 * This value is optional and may be empty.
	 */
	private String nodeName;
	
	/**
	 * This member variable contains the state of the node from the point of view of the Licensing Server Client API.
	 */
	private NodeState nodeState;
	
	/**
	 * This member variable contains the identifier of the customer to which the node belongs.
	 */
	private String customerIdentifier;
	
	/**
	 * This member variable contains the name of the customer to which the node belongs. The value may be empty.
	 */
	private String customerName;
	
	/**
	 * This member variable contains the description of the node. This value is optional and may be empty.
	 */
	private String description;
	
	/**
	 * This member variable contains the date after which the user license is required.
	 */
	private Date licenseRequiredAfter;
	
	/**
	 * This member variable contains the date from which the user license is valid.
	 */
	private Date validFrom;
	
	/**
	 * This member variable contains the date up to which the user license is valid.
	 */
	private Date validTo;
	
	/**
	 * This member variable contains the type of the license verification.
	 */
	private LicenseVerificationType licenseVerification;
	
	/**
	 * This public default constructor creates an empty {@link NodeInfo}.
	 */
	public NodeInfo()
	{
	}
	
	/**
	 * This public constructor creates the immutable {@link NodeInfo} with all the given values.
	 * @param nodeIdentifier identifier of the node
	 * @param nodeState state of the node
	 * @param customerIdentifier identifier of the customer to which the node belongs
	 * @param customerName name of the customer to which the node belongs. The value may be empty.
	 * @param description description of the node. This value is optional and may be empty.
	 * @param licenseRequiredAfter date after which the user license is required.
	 * @param validFrom date from which the user license is valid.
	 * @param validTo date up to which the user license is valid.
	 * @param nodeName name of the node. This value is optional and may be empty.
	 * @param licenseVerification type of the license verification
	 */
	public NodeInfo(String nodeIdentifier, NodeState nodeState, String customerIdentifier, String customerName, String description, Date licenseRequiredAfter, Date validFrom, Date validTo, String nodeName, LicenseVerificationType licenseVerification)
	{
		super();
		// The parameter order differs from the field order: nodeName comes ninth, after validTo.
		// Four String and three Date parameters sit side by side, so swapped arguments compile
		// without error.
		this.nodeIdentifier=nodeIdentifier;
		// Values are stored as given without checks; null is accepted for every field, including
		// the state and the verification type.
		this.nodeState=nodeState;
		this.customerIdentifier=customerIdentifier;
		this.customerName=customerName;
		this.description=description;
		this.licenseRequiredAfter=licenseRequiredAfter;
		// The Date objects are kept by reference, so later changes by the caller show through the
		// getters.
		this.validFrom=validFrom;
		this.validTo=validTo;
		this.nodeName=nodeName;
		this.licenseVerification=licenseVerification;
	}
	
	/**
	 * This method returns the identifier of the node.
	 * @see #nodeIdentifier
	 * @return identifier of the node
	 */
	public String getNodeIdentifier()
	{
		// There are no setters, so fields are only filled by the full constructor or by
		// deserialization. After the default constructor every getter returns null.
		return nodeIdentifier;
	}

	/**
	 * This method returns the state of the node.
	 * @see #nodeState
	 * @return state of the node
	 */
	public NodeState getNodeState()
	{
		return nodeState;
	}

	/**
	 * This method returns the identifier of the customer to which the node belongs.
	 * @see #customerIdentifier
	 * @return identifier of the customer to which the node belongs
	 */
	public String getCustomerIdentifier()
	{
		return customerIdentifier;
	}

	/**
	 * This method returns the name of the customer to which the node belongs. The value may be empty.
	 * @see #customerName
	 * @return name of the customer to which the node belongs.
	 */
	public String getCustomerName()
	{
		return customerName;
	}

	/**
	 * This method returns the description of the node. This value is optional and may be empty.
	 * @see #description
	 * @return description of the node
	 */
	public String getDescription()
	{
		return description;
	}

	/**
	 * This method returns the date after which the user license is required.
	 * @see #licenseRequiredAfter
	 * @return date after which the user license is required.
	 */
	public Date getLicenseRequiredAfter()
	{
		// Nothing here orders this date against validFrom and validTo; any relation between them
		// comes from whoever builds the instance.
		return licenseRequiredAfter;
	}

	/**
	 * This method returns the date from which the user license is valid.
	 * @see #validFrom
	 * @see #getValidTo()
	 * @return date from which the user license is valid
	 */
	public Date getValidFrom()
	{
		return validFrom;
	}

	/**
	 * This method returns the date up to which the user license is valid.
	 * @see #validTo
	 * @see #getValidFrom()
	 * @return date up to which the user license is valid
	 */
	public Date getValidTo()
	{
		return validTo;
	}

	/**
	 * This method returns the name of the node. This value is optional and may be empty.
	 * @see #nodeName
	 * @return the name of the node. This value is optional and may be empty.
	 */
	public String getNodeName()
	{
		return nodeName;
	}

	/**
	 * This method returns the type of the license verification.
	 * @see #licenseVerification
	 * @return the type of the license verification.
	 */
	public LicenseVerificationType getLicenseVerification()
	{
		return licenseVerification;
	}
}
