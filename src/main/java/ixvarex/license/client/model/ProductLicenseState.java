package ixvarex.license.client.model;

/**
 * This enumeration contains known states of the product license on the current node from the point of view of the Licensing Server Client API.
 * @see NodeState
 */
public enum ProductLicenseState
{
	/**
	 * The user license is corrupt.
	 */
	LICENSE_CORRUPT,
	
	/**
	 * The user license is valid.
	 */
	LICENSE_VALID,
	
	/**
	 * The product license is invalid.
	 */
	PRODUCT_LICENSE_IS_INVALID,
	
	/**
	 * The user license is not available.
	 */
	LICENSE_NOT_AVAILABE,
	
	/**
	 * The user license has expired.
	 */
	LICENSE_EXPIRED,
	
	/**
	 * The user license belongs to the wrong customer.
	 */
	LICENSE_HAS_WRONG_CUSTOMER,
	
	/**
	 * The node license is invalid.
	 */
	NODE_LICENSE_IS_INVALID,
	
	/**
	 * The license has not been granted by the floating server.
	 */
	LICENSE_NOT_GRANTED_BY_FLOATING_SERVER
}
