/*
 * STAND-IN listener of a floating licence server: it speaks the TCP protocol of the floating client (006)
 * and hands every request to the server that FloatingServerFactory.getFloatingServer() (007) gives, which in
 * this project is the refusing stand-in. It makes its own RSA key pair; its public key is what a client
 * initializes with. Start: java standin.FloatingServerListener <port> <file for the public key (DER)>
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;

import ixvarex.license.common.floating.NodeReleaseRequest;
import ixvarex.license.common.floating.ProductLeasingRequest;
import ixvarex.license.common.floating.RegisterNodeRequest;
import ixvarex.license.common.floating.VerifyNodeActivationRequest;
import ixvarex.license.common.model.SignedElement;
import ixvarex.license.common.util.HybridEncryption;
import ixvarex.license.common.util.PersistenceHandler;
import ixvarex.license.common.util.SignatureBuilder;
import ixvarex.licensing.floatingserver.api.FloatingServerFactory;
import ixvarex.licensing.floatingserver.api.LicensingFloatingServer;

public class FloatingServerListener extends Thread {

	private static final int MAX_REQUEST_SIZE = 100 * 1024;

	private final ServerSocket serverSocket;
	private final KeyPair keyPair;
	private final LicensingFloatingServer server;

	public FloatingServerListener(int port, File publicKeyFile) throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		keyPair = generator.generateKeyPair();
		Files.write(publicKeyFile.toPath(), keyPair.getPublic().getEncoded());
		server = FloatingServerFactory.getFloatingServer();
		// the licensing client of the server itself is not part of this stand-in
		server.initialize(keyPair.getPrivate(), null);
		serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		setDaemon(true);
	}

	public int getPort() {
		return serverSocket.getLocalPort();
	}

	@Override
	public void run() {
		while (!serverSocket.isClosed()) {
			try (Socket socket = serverSocket.accept()) {
				String request = new String(readRequest(socket.getInputStream()), StandardCharsets.UTF_8);
				OutputStream out = socket.getOutputStream();
				out.write(answer(request).getBytes(StandardCharsets.UTF_8));
				out.flush();
			} catch (Exception e) {
				if (!serverSocket.isClosed()) {
					e.printStackTrace();
				}
			}
		}
	}

	private static byte[] readRequest(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int length;
		while ((length = in.read(buffer)) > 0) {
			bytes.write(buffer, 0, length);
			if (bytes.size() > MAX_REQUEST_SIZE) {
				throw new IOException("Request too large");
			}
		}
		return bytes.toByteArray();
	}

	private String answer(String request) throws Exception {
		String plainMethod = "verifyNodeActivation\n";
		if (request.startsWith(plainMethod)) {
			VerifyNodeActivationRequest verify = PersistenceHandler.readFromString(VerifyNodeActivationRequest.class,
					request.substring(plainMethod.length()));
			return sign(server.verifyNodeActivation(verify));
		}
		HybridEncryption encryption = new HybridEncryption(keyPair.getPrivate());
		String payload = encryption.decrypt(request);
		int separator = payload.indexOf('\n');
		String method = payload.substring(0, separator);
		String xml = payload.substring(separator + 1);
		SignedElement response;
		switch (method) {
		case "registerNode":
			response = server.registerNode(PersistenceHandler.readFromString(RegisterNodeRequest.class, xml));
			break;
		case "releaseNodeActivation":
			response = server.releaseNodeActivation(PersistenceHandler.readFromString(NodeReleaseRequest.class, xml));
			break;
		case "leaseProducts":
			response = server.leaseProducts(PersistenceHandler.readFromString(ProductLeasingRequest.class, xml));
			break;
		default:
			throw new IOException("Unknown method " + method);
		}
		return encryption.encryptSymmetric(sign(response));
	}

	private String sign(SignedElement response) throws Exception {
		SignatureBuilder.attachSignature(response, keyPair.getPrivate());
		return PersistenceHandler.writeToString(response, false);
	}

	public void close() throws IOException {
		serverSocket.close();
	}

	public static void main(String[] args) throws Exception {
		FloatingServerListener listener = new FloatingServerListener(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("Floating licence server stand-in listening on 127.0.0.1:" + listener.getPort());
		listener.run();
	}
}
