package ixvarex.license.impl.hw;

import java.io.IOException;
import java.util.Map;

/**
 * A detector adds the properties that identify this machine to the hardware key.
 */
public interface NodeIdDetector {

	/**
	 * Adds this machine's entries to the given map. An IOException makes the snapshot update fail
	 * and keeps the previous key.
	 */
	public void detectAndAppendNodeIdentifier(Map<String, String> properties) throws IOException;
}
