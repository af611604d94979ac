/*
 * Signed key tied to a customer key string and valid up to validTo. Both fields are under @Sign,
 * and no method here checks the date.
 */
package ixvarex.license.common.model;

import java.util.Date;

public class EmergencyKey extends SignedElement {

	@Sign
	@Persist(name="customerKey")
	private String customerKey;

	@Sign
	@Persist(name="validTo")
	private Date validTo;

	public String getCustomerKey() {
		return customerKey;
	}

	public void setCustomerKey(String customerKey) {
		this.customerKey = customerKey;
	}

	public Date getValidTo() {
		return validTo;
	}

	public void setValidTo(Date validTo) {
		this.validTo = validTo;
	}
}
