/*
 * Tests the license commands for nodes: creating an encrypted activation request, refusing the
 * commands that need a stored customer key, and refusing an activation response with a bad
 * signature. Each run goes through ImageManagerRun.run, and the results are judged from the
 * printed output and the files left in the target folder. Any customer key that is set is not
 * reused by the later commands checked here, since they still report it as missing.
 */
package de.ixvarex.cloud.tool.imagecompiler;

import static de.ixvarex.cloud.tool.imagecompiler.ImageManagerRun.run;
import static de.ixvarex.cloud.tool.imagecompiler.ImageManagerRun.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ixvarex.license.common.model.ForeignActivation;

class LicenceCommandsTest {

	@TempDir
	File dir;

	@Test
	void createNodeActivationWritesEncryptedRequest() throws Exception {
		// A key in the accepted format gives a request file with a fixed name in the target
		// folder.
		String out = run("createNodeActivation", "-customerKey", "1a2b-3c4d", "-nodeType", "Production", "-nodeName", "n1",
				"-target", dir.getPath());
		File request = new File(dir, "OrchestraNodeActivation.request");
		assertTrue(out.contains("Node activation request was created: " + request.getAbsolutePath()), out);
		String content = Files.readString(request.toPath());
		// the AES key, encrypted with the 2048 bit RSA key of the licence owner, then the request encrypted with it
		assertEquals(256, Base64.getDecoder().decode(content.substring(0, content.indexOf('\n'))).length);
		// Neither the customer key nor any XML appears in the file, so the request is written only
		// in encrypted form.
		assertFalse(content.contains("1a2b-3c4d") || content.contains("<"), content);

		File other = new File(dir, "other");
		other.mkdirs();
		// A malformed key is rejected before any file is written, which the empty folder confirms.
		out = run("createNodeActivation", "-customerKey", "xyz", "-nodeType", "Production", "-nodeName", "n1",
				"-target", other.getPath());
		assertTrue(out.contains("LicensingException: Invalid product key."), out);
		assertEquals(0, other.list().length);
	}

	@Test
	void updateNodeActivationAndActivateProductNeedACustomerKey() throws Exception {
		// Without a stored customer key, updateNodeActivation fails and writes no request file.
		String out = run("updateNodeActivation", "-target", dir.getPath());
		assertTrue(out.contains("Failed to load customer key. The customer key is missing."), out);
		assertFalse(new File(dir, "OrchestraNodeActivation.request").exists());

		File license = write(new File(dir, "product.lic"), "<?xml version=\"1.0\"?><NodeBoundProductLicense/>");
		// activateProduct also needs the customer key, even with a license file that looks valid.
		out = run("activateProduct", "-licenseFile", license.getPath());
		assertTrue(out.contains("Failed to load customer key. The customer key is missing."), out);
		assertFalse(out.contains("Activate product successfully."), out);
	}

	@Test
	void activateNodeRefusesResponseNotSignedByTheOwner() throws Exception {
		File file = write(new File(dir, "activation.response"), ForeignActivation.signedResponse());

		// The response from ForeignActivation.signedResponse is expected to fail the signature
		// check.
		String out = run("activateNode", "-response", file.getPath());
		assertTrue(out.contains("Invalid activation. Signature is invalid."), out);
		assertFalse(out.contains("Activate node successfully."), out);
		// After the refused activation, nodeInfo still reports the initial state, so a failed
		// activation leaves the node state unchanged.
		assertTrue(run("nodeInfo").contains("state:      NODE_IS_INITIAL"));
	}
}
