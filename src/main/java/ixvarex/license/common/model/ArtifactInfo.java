/*
 * Plain description of an artifact by product identifier, name and string properties. None of its
 * fields is marked @Persist or @Sign, unlike the matching fields of EncryptedArtifact, which also
 * holds the encrypted bytes and a signature.
 */
package ixvarex.license.common.model;

import java.util.Map;

public class ArtifactInfo {

	private String productIdentifier;

	private String artifactName;

	private Map<String, String> artifactProperties;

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
}
