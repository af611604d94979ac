/*
 * Signed reply to a node registration with an activation code and a validity window, normally
 * built by one of the two factories below.
 */
package ixvarex.license.common.floating;

import java.util.Date;

import ixvarex.license.common.model.Persist;
import ixvarex.license.common.model.Sign;
import ixvarex.license.common.model.SignedElement;

public class RegisterNodeResponse extends SignedElement {

	@Sign
	@Persist(name="activationCode")
	private ActivationCode activationCode;

	@Sign
	@Persist(name="validFrom")
	private Date validFrom;

	@Sign
	@Persist(name="validTo")
	private Date validTo;

	/**
	 * Grants ACTIVATION_IS_VALID from now for validityMillis; with 3600000 the window ends one
	 * hour after now. With zero or a negative value, isInValidityPeriod never accepts the window.
	 */
	public static RegisterNodeResponse createPositiveAcknowledge(long validityMillis) {
		RegisterNodeResponse response = new RegisterNodeResponse();
		Date now = new Date();
		response.setActivationCode(ActivationCode.ACTIVATION_IS_VALID);
		response.setValidFrom(now);
		response.setValidTo(new Date(now.getTime() + validityMillis));
		return response;
	}

	/**
	 * Leaves validTo null, so isInValidityPeriod is false for a refusal whatever its code.
	 */
	public static RegisterNodeResponse createNegativeAcknowledge(ActivationCode activationCode) {
		RegisterNodeResponse response = new RegisterNodeResponse();
		response.setActivationCode(activationCode);
		response.setValidFrom(new Date());
		return response;
	}

	/**
	 * Same rule as ProductLease: true for now in [validFrom, validTo), and false when validTo is
	 * null.
	 */
	public boolean isInValidityPeriod() {
		Date now = new Date();
		return validTo != null && now.before(validTo) && (validFrom == null || !now.before(validFrom));
	}

	public ActivationCode getActivationCode() {
		return activationCode;
	}

	public void setActivationCode(ActivationCode activationCode) {
		this.activationCode = activationCode;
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
