/*
 * Drives LicenseSave.main end to end. console() replaces System.in with the typed lines and both
 * output streams with one buffer, runs main with a certificate and a licence directory, then
 * restores the streams and returns everything printed. The tests check four things: the usage,
 * help and exit handling; that createNodeActivation writes a request that the owner's private key
 * decrypts; that bad keys and names are rejected; and that commands without a customer key or a
 * valid signature fail and write no file. resetClient shuts down and resets the factory's client
 * after each test.
 */
package ixvarex.license.client.console;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.PrivateKey;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ixvarex.license.client.api.LicenseClientFactory;
import ixvarex.license.common.model.ForeignActivation;
import ixvarex.license.common.model.NodeActivationRequest;
import ixvarex.license.common.util.HybridEncryptionUtil;
import ixvarex.license.common.util.PersistenceHandler;
import ixvarex.license.impl.hw.HardwareKey;

/**
 * Runs the licence console as a user does: certificate and licence directory as arguments, commands at its prompt.
 */
class LicenseSaveTest {

	@TempDir
	File dir;

	@AfterEach
	void resetClient() throws Exception {
		LicenseClientFactory.getLicenseClient().shutdown();
		LicenseClientFactory.reset();
	}

	static File placeholderCertificate() throws Exception {
		// File(URI) accepts only file URIs, so this works while the resource lies in a directory
		// on the test classpath, not inside a jar.
		return new File(LicenseSaveTest.class.getResource("/config/security/licensepub.cer").toURI());
	}

	/** Starts LicenseSave, types the lines at its prompt, ends the input, and returns all it printed (standard output and error) */
	static String console(File certificate, File licenceDir, String... lines) throws Exception {
		// The real streams are kept so that finally restores them even when main throws; otherwise
		// later tests would print into this buffer.
		InputStream in = System.in;
		PrintStream out = System.out;
		PrintStream err = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Autoflush makes every println reach the buffer before it is read.
		PrintStream capture = new PrintStream(printed, true, StandardCharsets.UTF_8);
		// Each line gets a trailing newline so the last command is complete; the stream then ends.
		// The test that sends no exit relies on main returning at end of input.
		System.setIn(new ByteArrayInputStream((String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8)));
		System.setOut(capture);
		// Error output goes to the same buffer, so exception messages stay in order with normal
		// output.
		System.setErr(capture);
		try {
			LicenseSave.main(new String[] { certificate.getPath(), licenceDir.getPath() });
		} finally {
			System.setIn(in);
			System.setOut(out);
			System.setErr(err);
		}
		return printed.toString(StandardCharsets.UTF_8);
	}

	@Test
	void nodeInfoHelpAndExit() throws Exception {
		// The unclosed quote yields the usage message. The nodeInfo after exit must never run.
		String printed = console(placeholderCertificate(), new File(dir, "store"), "activateNode \"unclosed name", "nodeInfo", "help",
				"exit", "nodeInfo");
		assertTrue(printed.contains("> Usage: <input file>\n"), printed);
		assertTrue(printed.contains("  state:      NODE_IS_INITIAL"), printed);
		// Output has to end with the help text and the prompt printed before exit, which shows
		// that exit printed nothing and the last nodeInfo was never read.
		assertTrue(printed.endsWith("==[Licensed products]========================================================\n\n"
				+ "> Available commands: \n============================\n"
				+ "   createNodeActivation   <license-key> <node-name> <output file>\n"
				+ "   updateNodeActivation   <output file>\n"
				+ "   activateNode           <input file>\n"
				+ "   decryptArtifact        <encrypted artifact> <output file> <product-key>\n"
				+ "   activateProduct        <product license> [<product key>]\n"
				+ "   nodeInfo               \n"
				+ "   createProductRequest   <productIdentifier> <OutputFile>\n> "), printed);
	}

	@Test
	void createNodeActivationEncryptsTheRequestForTheOwner() throws Exception {
		File keyStore = new File(dir, "owner.p12");
		File certificate = new File(dir, "owner.cer");
		// Uses the keytool of the JDK running the tests.
		String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
		// Creates a 2048-bit RSA key pair in a PKCS12 store; a non-zero exit code fails the test
		// here.
		assertEquals(0, new ProcessBuilder(keytool, "-genkeypair", "-alias", "owner", "-keyalg", "RSA", "-keysize", "2048",
				"-dname", "CN=test owner", "-keystore", keyStore.getPath(), "-storepass", "secret", "-storetype", "PKCS12")
				.inheritIO().start().waitFor());
		// Exports the owner certificate, which is given to the console instead of the bundled one,
		// so the owner's private key can open the request.
		assertEquals(0, new ProcessBuilder(keytool, "-exportcert", "-alias", "owner", "-keystore", keyStore.getPath(),
				"-storepass", "secret", "-file", certificate.getPath()).inheritIO().start().waitFor());
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keyStore)) {
			store.load(in, "secret".toCharArray());
		}
		PrivateKey ownerKey = (PrivateKey) store.getKey("owner", "secret".toCharArray());

		File request = new File(dir, "node.request");
		// Three commands are sent: a valid one, one with the key xyz, and one whose node name is
		// an empty quoted string.
		String printed = console(certificate, new File(dir, "store"), "createNodeActivation 1a2b-3c4d node-1 " + request.getPath(),
				"createNodeActivation xyz node-1 " + new File(dir, "invalid.request").getPath(),
				"createNodeActivation 1a2b-3c4d \"\" " + new File(dir, "unnamed.request").getPath());

		// The file holds the encrypted text; decrypting it with the owner key gives the XML of a
		// NodeActivationRequest.
		NodeActivationRequest activation = PersistenceHandler.readFromString(NodeActivationRequest.class,
				HybridEncryptionUtil.decrypt(ownerKey, Files.readString(request.toPath())));
		assertEquals("1a2b-3c4d", activation.getLicenseKey());
		assertEquals("node-1", activation.getNodeName());
		// The request carries the signature string of this machine's current hardware snapshot.
		assertEquals(HardwareKey.getSnapshotKey().getSignatureString(), activation.getHardwareIdentifier());

		assertTrue(printed.contains("LicensingException: Invalid product key."), printed);
		assertTrue(printed.contains("LicensingException: Node name is invalid"), printed);
		// Rejected commands must not create their output files.
		assertFalse(new File(dir, "invalid.request").exists() || new File(dir, "unnamed.request").exists());
	}

	@Test
	void commandsStopAtTheLicenceChecks() throws Exception {
		File signedByOther = new File(dir, "other.response");
		// The activation is signed by a fresh key, which the bundled certificate does not verify.
		Files.writeString(signedByOther.toPath(), ForeignActivation.signedResponse());
		File empty = new File(dir, "empty.response");
		Files.writeString(empty.toPath(), "");
		File artifact = new File(dir, "artifact.enc");
		// An artifact file that is well-formed XML but has no content.
		Files.writeString(artifact.toPath(), "<?xml version=\"1.0\"?><EncryptedArtifact/>");
		File out = new File(dir, "out");
		// An empty directory that collects every output file, so the test can check that none was
		// written.
		out.mkdirs();

		String printed = console(placeholderCertificate(), new File(dir, "store"),
				"updateNodeActivation " + new File(out, "update.request"),
				"createProductRequest product-1 " + new File(out, "product.request"),
				"activateNode " + signedByOther,
				"activateNode " + empty,
				"activateProduct " + artifact + " 1a2b-3c4d",
				"decryptArtifact " + artifact + " " + new File(out, "artifact.txt") + " 1a2b-3c4d",
				"nodeInfo");

		// With limit -1, split keeps trailing empty pieces, so pieces minus one is the count of
		// the message. Four occurrences give five pieces: one each from updateNodeActivation,
		// createProductRequest, activateProduct and decryptArtifact.
		assertEquals(4, printed.split("Failed to load customer key. The customer key is missing.", -1).length - 1, printed);
		assertTrue(printed.contains("LicensingException: Invalid activation. Signature is invalid."), printed);
		assertTrue(printed.contains("LicensingException: Invalid activationResponse. No data given."), printed);
		// None of the failed commands left a file.
		assertEquals(0, out.list().length);
		// After all refusals the node is still in its initial state.
		assertTrue(printed.contains("  state:      NODE_IS_INITIAL"), printed);
	}
}
