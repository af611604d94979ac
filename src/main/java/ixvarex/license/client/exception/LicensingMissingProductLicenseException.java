package ixvarex.license.client.exception;

import ixvarex.license.common.model.LicensingException;

/**
 * This class is part of the Licensing Server Client API. This class describes
 * a special exception which occurs when a product is missing a license.
 * @see LicensingException
 */
public class LicensingMissingProductLicenseException extends LicensingException {

	/**
	 * Fixed serialization version, checked when deserializing; change it if the fields change
	 * incompatibly.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * This member variable contains the identifer of the product which has no license.
	 */
	private String productIdentifier;
	

	/**
	 * Creates an instance of that exception
	 * @param message a description of the exception
	 * @param productIdentifier an identifier of the product
	 */
	public LicensingMissingProductLicenseException(String message, String productIdentifier) {
		super(message);
		// Kept apart from the message so callers can read the product without parsing text.
		this.productIdentifier=productIdentifier;
	}

	/**
	 * Returns the product identifer which has been transferred when the exception was created.
	 * @return the product identifier
	 */
	public String getProductIdentifier() {
		return productIdentifier;
	}
}
