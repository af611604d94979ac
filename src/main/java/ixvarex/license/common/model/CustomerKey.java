/*
 * Signed customer record: identifier, name, description and the date after which a license is
 * required. Every field is marked @Sign and @Persist.
 */
package ixvarex.license.common.model;

import java.util.Date;

public class CustomerKey extends SignedElement {

	@Sign
	@Persist(name="customerIdentifier")
	private String customerIdentifier;

	@Sign
	@Persist(name="customerName")
	private String customerName;

	@Sign
	@Persist(name="description")
	private String description;

	/**
	 * A plain Date that is not checked here; null stays null, and no method in this class compares
	 * it with the current time.
	 */
	@Sign
	@Persist(name="licenseRequiredAfter")
	private Date licenseRequiredAfter;

	public String getCustomerIdentifier() {
		return customerIdentifier;
	}

	public void setCustomerIdentifier(String customerIdentifier) {
		this.customerIdentifier = customerIdentifier;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Date getLicenseRequiredAfter() {
		return licenseRequiredAfter;
	}

	public void setLicenseRequiredAfter(Date licenseRequiredAfter) {
		this.licenseRequiredAfter = licenseRequiredAfter;
	}
}
