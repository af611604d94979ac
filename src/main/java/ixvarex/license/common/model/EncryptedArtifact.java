/*
 * Signed container for an encrypted artifact, together with its product identifier, name and
 * properties. Every field, the encrypted bytes included, is marked @Sign and @Persist.
 */
package ixvarex.license.common.model;

import java.util.Map;

public class EncryptedArtifact extends SignedElement {

	@Sign
	@Persist(name="productIdentifier")
	private String productIdentifier;

	@Sign
	@Persist(name="artifactName")
	private String artifactName;

	@Sign
	@Persist(name="artifactProperties")
	private Map<String, String> artifactProperties;

	/**
	 * Stored and returned by reference: the getter hands back the very array that the setter
	 * received.
	 */
	@Sign
	@Persist(name="encryptedArtifact")
	private byte[] encryptedArtifact;

	public String getProductIdentifier() {
		return productIdentifier;
	}

	public void setProductIdentifier(String productIdentifier) {
		this.productIdentifier = productIdentifier;
	}

	public String getArtifactName() {
		return artifactName;
	}

	public void setArtifactName(String artifactName) {
		this.artifactName = artifactName;
	}

	public Map<String, String> getArtifactProperties() {
		return artifactProperties;
	}

	public void setArtifactProperties(Map<String, String> artifactProperties) {
		this.artifactProperties = artifactProperties;
	}

	public byte[] getEncryptedArtifact() {
		return encryptedArtifact;
	}

	public void setEncryptedArtifact(byte[] encryptedArtifact) {
		this.encryptedArtifact = encryptedArtifact;
	}
}
