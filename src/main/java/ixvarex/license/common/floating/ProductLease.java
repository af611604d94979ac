/*
 * Lease of one product for a validity window. Its fields are marked @Sign and @Persist, though the
 * class does not extend SignedElement.
 */
package ixvarex.license.common.floating;

import java.util.Date;

import ixvarex.license.common.model.Persist;
import ixvarex.license.common.model.Sign;

public class ProductLease {

	@Sign
	@Persist(name="productIdentifier")
	private String productIdentifier;

	@Sign
	@Persist(name="validFrom")
	private Date validFrom;

	@Sign
	@Persist(name="validTo")
	private Date validTo;

	/**
	 * True only when now lies in [validFrom, validTo). A null validTo gives false, and a null
	 * validFrom sets no lower bound.
	 */
	public boolean isInValidityPeriod() {
		Date now = new Date();
		return validTo != null && now.before(validTo) && (validFrom == null || !now.before(validFrom));
	}

	public String getProductIdentifier() {
		return productIdentifier;
	}

	public void setProductIdentifier(String productIdentifier) {
		this.productIdentifier = productIdentifier;
	}

	public Date getValidFrom() {
		return validFrom;
	}

	public void setValidFrom(Date validFrom) {
		this.validFrom = validFrom;
	}

	public Date getValidTo() {
		return validTo;
	}

	public void setValidTo(Date validTo) {
		this.validTo = validTo;
	}
}
