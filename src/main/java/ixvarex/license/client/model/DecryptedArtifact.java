/*
 * Adds the artifact's raw content bytes to the inherited artifact info; the setter stores the
 * array reference without copying.
 */
package ixvarex.license.client.model;

import ixvarex.license.common.model.ArtifactInfo;

public class DecryptedArtifact extends ArtifactInfo {
	
	/**
	 * Null until setArtifactContent is called.
	 */
	private byte[] artifactContent;

	public byte[] getArtifactContent() {
		return artifactContent;
	}

	public void setArtifactContent(byte[] artifactContent) {
		this.artifactContent = artifactContent;
	}
	

}
