/*
 * The first test starts a FloatingServerListener on port 0 and asks it for its port. It reads the
 * RSA public key stored in keyFile and checks that each of the four client calls gets a refusing
 * answer. It then points the client at a port with nothing listening and expects a send failure.
 * The second test plays the server on a loopback socket: it decrypts the request with the private
 * key and answers with a well-formed but unsigned registration acknowledge, which the client must
 * reject.
 */
package ixvarex.licensing.floatingclient.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ixvarex.license.common.floating.ActivationCode;
import ixvarex.license.common.floating.NodeReleaseRequest;
import ixvarex.license.common.floating.ProductLeasingRequest;
import ixvarex.license.common.floating.RegisterNodeRequest;
import ixvarex.license.common.floating.RegisterNodeResponse;
import ixvarex.license.common.floating.VerifyNodeActivationRequest;
import ixvarex.license.common.model.LicensingException;
import ixvarex.license.common.model.NodeType;
import ixvarex.license.common.util.HybridEncryption;
import ixvarex.license.common.util.PersistenceHandler;
import standin.FloatingServerListener;

class FloatingServerClientTest {

	@TempDir
	File dir;

	@Test
	void everyCallIsRefusedByTheStandIn() throws Exception {
		File keyFile = new File(dir, "floating.der");
		FloatingServerListener listener = new FloatingServerListener(0, keyFile);
		listener.start();
		try {
			// The file holds the key in X.509 DER form, which is what X509EncodedKeySpec parses.
			PublicKey serverKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Files.readAllBytes(keyFile.toPath())));
			FloatingServerClient client = FloatingServerClientFactory.getFloatingServer();
			client.initialize(serverKey, "127.0.0.1", listener.getPort());

			VerifyNodeActivationRequest verify = new VerifyNodeActivationRequest();
			verify.setNodeIdentifier("node-1");
			assertEquals(ActivationCode.ACTIVATION_IS_NOT_POSSIBLE, client.verifyNodeActivation(verify).getActivationCode());

			RegisterNodeRequest register = new RegisterNodeRequest();
			register.setNodeIdentifier("node-1");
			register.setNodeType(NodeType.PRODUCTION);
			RegisterNodeResponse registered = client.registerNode(register);
			assertEquals(ActivationCode.ACTIVATION_IS_INVALID, registered.getActivationCode());
			// A negative acknowledge carries no validity end.
			assertNull(registered.getValidTo());

			NodeReleaseRequest release = new NodeReleaseRequest();
			release.setNodeIdentifier("node-1");
			assertEquals(ActivationCode.ACTIVATION_IS_INVALID, client.releaseNodeActivation(release).getActivationCode());

			ProductLeasingRequest lease = new ProductLeasingRequest();
			lease.setProductIdentifiers(Arrays.asList("product-1"));
			// A refused lease has no list at all, null rather than empty.
			assertNull(client.leaseProducts(lease).getProductLeases());
		} finally {
			listener.close();
		}

		int freePort;
		// Binding port 0 gets a free port from the system; closing the socket leaves nothing
		// listening there.
		try (ServerSocket socket = new ServerSocket(0)) {
			freePort = socket.getLocalPort();
		}
		FloatingServerClient client = FloatingServerClientFactory.getFloatingServer();
		// A null key is enough, as this call is expected to fail while sending.
		client.initialize(null, "127.0.0.1", freePort);
		LicensingException refused = assertThrows(LicensingException.class, () -> client.verifyNodeActivation(new VerifyNodeActivationRequest()));
		assertEquals("Failed to send request to licensing server", refused.getMessage());
	}

	@Test
	void unsignedResponseIsRefused() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		KeyPair serverKeys = generator.generateKeyPair();
		// Backlog 1 on the loopback address: the server serves exactly one connection, from this
		// test.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			// a server that answers the registration in the protocol's form, but without a signature
			Thread answer = new Thread(() -> {
				try (Socket socket = server.accept()) {
					HybridEncryption encryption = new HybridEncryption(serverKeys.getPrivate());
					// readAllBytes blocks until end of stream, so the client has to end its output
					// before it waits for the answer. The decrypted request itself is not used.
					encryption.decrypt(new String(socket.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
					String response = PersistenceHandler.writeToString(RegisterNodeResponse.createPositiveAcknowledge(60000), false);
					socket.getOutputStream().write(encryption.encryptSymmetric(response).getBytes(StandardCharsets.UTF_8));
				} catch (Exception e) {
					// Failures here are only printed; the test fails through the client's
					// exception or the join.
					e.printStackTrace();
				}
			});
			answer.start();
			FloatingServerClient client = FloatingServerClientFactory.getFloatingServer();
			client.initialize(serverKeys.getPublic(), "127.0.0.1", server.getLocalPort());

			LicensingException refused = assertThrows(LicensingException.class, () -> client.registerNode(new RegisterNodeRequest()));
			assertEquals("Invalid response of floating server. Signature is invalid.", refused.getMessage());
			// Waits for the server thread to finish before the server socket is closed.
			answer.join();
		}
	}
}
