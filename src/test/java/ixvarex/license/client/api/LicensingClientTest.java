/*
 * Exercises the client library directly, without the console. Each test builds its client through
 * start(), which resets the factory and initialises the new client on the JUnit temporary
 * directory with the public key read from the bundled certificate. After each test, resetClient
 * undoes any resolver override, shuts the factory's client down and resets the factory. The tests
 * cover three things: secure variables across a restart and a rolled-back store file, the empty
 * answers of a node with no activation, and the refusal of container activation data signed by a
 * key other than the certificate's.
 */
package ixvarex.license.client.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Base64;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ixvarex.license.client.model.NodeState;
import ixvarex.license.client.model.ProductLicenseState;
import ixvarex.license.common.crypt.KeyHandler;
import ixvarex.license.common.model.ForeignActivation;
import ixvarex.license.common.model.LicensingException;
import ixvarex.license.util.container.EnvironmentInjection;

/**
 * The library calls that no console command reaches, as a caller makes them (README).
 */
class LicensingClientTest {

	@TempDir
	File dir;

	@AfterEach
	void resetClient() throws Exception {
		// Undoes the override made by the container-mode test before the client is shut down and
		// the factory cleared.
		EnvironmentInjection.reset();
		LicenseClientFactory.getLicenseClient().shutdown();
		LicenseClientFactory.reset();
	}

	private LicensingClient start() throws Exception {
		// Resetting first lets a second start() in the same test create a new client that reads
		// the store back from dir; the restart in the first test relies on this.
		LicenseClientFactory.reset();
		LicensingClient client = LicenseClientFactory.getLicenseClient();
		// The stream is closed by try-with-resources once the key is loaded; the key and the
		// directory are all that initialize receives.
		try (InputStream in = getClass().getResourceAsStream("/config/security/licensepub.cer")) {
			client.initialize(dir, KeyHandler.loadPublicKey(in));
		}
		return client;
	}

	@Test
	void secureVariablesSurviveARestartAndTamperingIsSeen() throws Exception {
		LicensingClient client = start();
		client.storeSecureVariable("last.run", "2026-12-10");
		client.storeSecureVariable("gone", "soon");
		client.deleteSecureVariable("gone");
		// A reserved internal name is refused with a LicensingException, even though ordinary
		// names are stored freely.
		LicensingException internal = assertThrows(LicensingException.class, () -> client.storeSecureVariable("INTERNAL.LOCAL.NODE.ID", "x"));
		assertEquals("Internal variables can't be modified", internal.getMessage());
		String nodeId = client.getOrCreateUniqueNodeIdentifier();
		assertFalse(client.isVariableStoreTampered());
		client.shutdown();

		// A second client on the same directory must get the stored value, the deletion and the
		// node identifier back from disk.
		LicensingClient restarted = start();
		assertEquals("2026-12-10", restarted.getSecureVariable("last.run"));
		assertNull(restarted.getSecureVariable("gone"));
		assertEquals(nodeId, restarted.getOrCreateUniqueNodeIdentifier());
		assertFalse(restarted.isVariableStoreTampered());

		Path store = new File(dir, "licenses/license.info").toPath();
		Path saved = new File(dir, "saved.info").toPath();
		// Saves a copy of the valid store, lets the client write a newer one, then puts the older
		// copy back. The running client must report this rollback as tampering, although the file
		// is a well-formed earlier version.
		Files.copy(store, saved);
		restarted.storeSecureVariable("last.run", "2026-12-11");
		Files.copy(saved, store, StandardCopyOption.REPLACE_EXISTING);
		assertTrue(restarted.isVariableStoreTampered());
	}

	@Test
	void initialNodeHasNoLicences() throws Exception {
		LicensingClient client = start();
		// With no activation, the licence state is invalid and there are no products. Activation
		// properties are null, and key or value lookups answer false rather than throwing.
		assertEquals(NodeState.NODE_IS_INITIAL, client.getNodeState());
		assertEquals(ProductLicenseState.NODE_LICENSE_IS_INVALID, client.getStateOfLicense("product-1"));
		assertTrue(client.getLicensedProducts().isEmpty());
		assertEquals(NodeState.NODE_IS_INITIAL, client.getNodeInfo().getNodeState());
		assertNull(client.getActivationProperties());
		assertFalse(client.isKeyInActivationProperties("feature"));
		assertFalse(client.isValueInActivationProperties("feature", "on"));
	}

	@Test
	void containerModeRefusesAnActivationNotSignedByTheOwner() throws Exception {
		// The response XML is encoded as UTF-8, then Base64, as the client reads it from the
		// environment.
		String data = Base64.getEncoder().encodeToString(ForeignActivation.signedResponse().getBytes(StandardCharsets.UTF_8));
		// The resolver answers only that exact variable name; every other lookup gets null.
		EnvironmentInjection.overwriteResolver(name -> "IXVAREX_LINCENSE_DATA".equals(name) ? data : null);

		// initialize itself fails. The outer message wraps a cause that carries the signature
		// failure.
		LicensingException refused = assertThrows(LicensingException.class, this::start);
		assertEquals("Failed to active license from container ", refused.getMessage());
		assertEquals("Invalid activation. Signature is invalid.", refused.getCause().getMessage());
		// A refused container activation leaves no licences directory behind.
		assertFalse(new File(dir, "licenses").exists());
	}
}
