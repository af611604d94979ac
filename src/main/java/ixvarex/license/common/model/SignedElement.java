package ixvarex.license.common.model;

/**
 * Base of every object that carries a signature (or a message digest) over its @Sign fields.
 */
public class SignedElement {

	@Persist(name="signature")
	private String signature;

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}
}
