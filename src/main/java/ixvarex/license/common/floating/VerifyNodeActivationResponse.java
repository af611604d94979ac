/*
 * Signed reply to an activation check; its only @Sign field is the activation code, and the
 * signature field comes from the SignedElement base.
 */
package ixvarex.license.common.floating;

import ixvarex.license.common.model.Persist;
import ixvarex.license.common.model.Sign;
import ixvarex.license.common.model.SignedElement;

public class VerifyNodeActivationResponse extends SignedElement {

	@Sign
	@Persist(name="activationCode")
	private ActivationCode activationCode;

	public ActivationCode getActivationCode() {
		return activationCode;
	}

	public void setActivationCode(ActivationCode activationCode) {
		this.activationCode = activationCode;
	}
}
