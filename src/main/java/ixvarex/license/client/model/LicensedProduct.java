package ixvarex.license.client.model;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

import ixvarex.license.common.model.NodeType;
import ixvarex.license.common.model.Persist;
import ixvarex.license.common.model.Sign;

/**
 * This class is part of the Licensing Server Client API. An instance of this class
 * represents a licensed product together with the state of its license.
 * @see ProductLicenseState
 */
public class LicensedProduct implements Serializable
{
	/**
	 * Fixed serialization version, checked when deserializing; change it if the fields change
	 * incompatibly.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * This member variable contains the identifier of the licensed product.
	 */
	private String productIdentifier;
	
	/**
	 * This member variable contains a name of the licensed product. The value is optional and may be empty.
	 */
	private String productName;
	
	/**
	 * This member variable contains a description of the licensed product. The value is optional and may be empty.
	 */
	private String productDescription;
	
	/**
	 * This member variable contains the state of the current product license.
	 */
	private ProductLicenseState licenseState;
	
	/**
	 * This member variable contains the date from which the user license is valid.
	 */
	private Date validFrom;
	
	/**
	 * This member variable contains the date up to which the user license is valid.
	 */
	private Date validTo;
	
	/**
	 * This member variable contains the private cloud key data.
	 */
	private byte[] cloudPrivate;
	
	/**
	 * This member variable contains the public cloud key data.
	 */
	private byte[] cloudPublic;
	
	
	/**
	 * This member variable contains the signature for the {@link #cloudPublic}.
	 */
	private String signatureCloudPublic;
	
	/**
	 * This member variable contains the number of the floating licenses for each node type.
	 */
	@Sign
	@Persist(name="floatingLicensese")
	private Map<NodeType, Long> floatingLicenses;
	
	/**
	 * This public default constructor creates an empty {@link LicensedProduct}.
	 */
	public LicensedProduct()
	{
	}
	
	/**
	 * This public constructor creates the immutable {@link LicensedProduct} with all the given values.
	 * @param productIdentifier identifier of the product
	 * @param productName product name
	 * @param productDescription product description
	 * @param licenseState state of the current product license 
	 * @param validFrom date from which the user license is valid.
	 * @param validTo date up to which the user license is valid.
	 * @param floatingLicenses number of floating licenses for each node type
	 */
	public LicensedProduct(String productIdentifier, String productName, String productDescription, ProductLicenseState licenseState, Date validFrom, Date validTo, Map<NodeType, Long> floatingLicenses)
	{
		super();
		// All arguments are stored as given, without copies or checks. Nulls are accepted, and
		// later changes by the caller to the Date objects or the map show up in this instance.
		this.productIdentifier=productIdentifier;
		this.productName=productName;
		this.productDescription=productDescription;
		this.licenseState=licenseState;
		this.validFrom=validFrom;
		this.validTo=validTo;
		this.floatingLicenses = floatingLicenses;
	}
	
	/**
	 * This method returns the product identifier.
	 * @see #productIdentifier
	 * @return identifier of the product
	 */
	public String getProductIdentifier()
	{
		// The default constructor leaves every field null and there are no setters. A product
		// built that way returns null from every getter except getFloatingLicense.
		return productIdentifier;
	}
	
	/**
	 * This method returns the product name.
	 * @see #productName
	 * @return name of the product
	 */
	public String getProductName()
	{
		return productName;
	}
	
	/**
	 * This method returns the product description.
	 * @see #productDescription
	 * @return description of the product
	 */
	public String getProductDescription()
	{
		return productDescription;
	}
	
	/**
	 * This method returns the state of the current product license.
	 * @see #licenseState
	 * @return the state of the product license
	 */
	public ProductLicenseState getLicenseState()
	{
		return licenseState;
	}

	/**
	 * This method returns the date from which the user license is valid.
	 * @see #validFrom
	 * @see #getValidTo()
	 * @return date from which the user license is valid.
	 */
	public Date getValidFrom()
	{
		return validFrom;
	}

	/**
	 * This method returns the date up to which the user license is valid.
	 * @see #validTo
	 * @see #getValidFrom()
	 * @return date up to which the user license is valid.
	 */
	public Date getValidTo()
	{
		return validTo;
	}

	/**
	 * This method returns the floating licenses map. Each entry
	 * maps a node type to its number of floating licenses.
	 * @return floating licenses for each type of the nodes.
	 */
	public Map<NodeType, Long> getFloatingLicenses() {
		// Returns the stored map itself, which is null after the default constructor;
		// getFloatingLicense counts that case as zero licenses.
		return floatingLicenses;
	}
	
	/**
	 * This method provides the floating license for a given node type. If no floating license exists for a given node type, 0 will be returned.
	 * @param nodeType node type {@link NodeType}, production if null
	 * @return floating license for the node or 0 if there is none.
	 */
	public long getFloatingLicense(NodeType nodeType) {
		//Without a floating licenses map there are no floating licenses at all.
		if(floatingLicenses == null) {
			return 0;
		}
		
		//A missing node type falls back to the production node type.
    	nodeType = nodeType == null ? NodeType.PRODUCTION: nodeType;
		
		// Node types absent from the map count as zero. For example, with only PRODUCTION mapped
		// to 5, both null and PRODUCTION give 5 and any other type gives 0.
		if(floatingLicenses.containsKey(nodeType)) {
			return floatingLicenses.get(nodeType);
		} 
		
		return 0;
		
	}
}
