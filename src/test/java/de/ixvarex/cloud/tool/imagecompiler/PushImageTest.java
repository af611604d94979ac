/*
 * Tests pushImage and image-compile with -pushRegistry against a docker-registry process started
 * for each test, so the docker-registry command must be on the PATH. The registry listens on a
 * free local port and stores data in the temp folder, and tags() asks it over its HTTP API which
 * tags a repository holds.
 */
package de.ixvarex.cloud.tool.imagecompiler;

import static de.ixvarex.cloud.tool.imagecompiler.ImageManagerRun.run;
import static de.ixvarex.cloud.tool.imagecompiler.ImageManagerRun.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Pushes to the container registry of Debian's package docker-registry, started on 127.0.0.1.
 */
class PushImageTest {

	@TempDir
	File dir;
	Process registry;
	String address;

	@BeforeEach
	void startRegistry() throws Exception {
		int port;
		// Binding port 0 lets the OS pick a free port; the socket is closed right away so the
		// registry can bind that port.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		address = "127.0.0.1:" + port;
		// Minimal registry configuration: storage below the temp folder and plain HTTP on the
		// chosen address.
		File config = write(new File(dir, "registry.yml"), "version: 0.1\nlog:\n  level: warn\nstorage:\n  filesystem:\n    rootdirectory: "
				+ new File(dir, "storage").getAbsolutePath() + "\nhttp:\n  addr: " + address + "\n");
		registry = new ProcessBuilder("docker-registry", "serve", config.getPath()).inheritIO().start();
		// Waits until the port accepts connections, checking 100 times with 100 ms pauses, about
		// ten seconds in all.
		for (int i = 0; i < 100; i++) {
			try (Socket socket = new Socket("127.0.0.1", port)) {
				return;
			} catch (Exception e) {
				Thread.sleep(100);
			}
		}
		throw new IllegalStateException("docker-registry did not start");
	}

	@AfterEach
	void stopRegistry() throws Exception {
		// Waiting for the process to end frees the port and the storage folder before the temp
		// folder is removed.
		registry.destroy();
		registry.waitFor();
	}

	private String tags(String repository) throws Exception {
		// Lists the tags of the repository through the registry's /v2/<name>/tags/list endpoint.
		try (InputStream in = new URL("http://" + address + "/v2/" + repository + "/tags/list").openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	void pushImageAndCompileWithPush() throws Exception {
		File image = ImageManagerRun.baseImage(dir);
		// The registry is plain HTTP, so the push uses -ignoreSslCertificateCheck.
		String out = run("pushImage", "-image", image.getPath(), "-registry", address, "-targetImage", "demo/app:1", "-ignoreSslCertificateCheck");
		assertTrue(out.contains("ok"), out);
		assertEquals("{\"name\":\"demo/app\",\"tags\":[\"1\"]}", tags("demo/app").trim());

		File scenarios = new File(dir, "scenarios");
		scenarios.mkdirs();
		// An empty entries text gives a scenario with no container properties, which is enough to
		// compile an image.
		ImageCompileTest.scenario(new File(scenarios, "orders.psc"), "Orders", "");
		// -pushRegistry pushes the compiled image to the registry after building it, under the
		// -targetImage name.
		out = run("image-compile", "-source", scenarios.getPath(), "-target", dir.getPath(), "-mode", "compile", "-image", image.getPath(),
				"-targetImage", "demo/orders:2", "-pushRegistry", address, "-ignoreSslCertificateCheck");
		assertTrue(out.contains("Finish compilation."), out);
		assertEquals("{\"name\":\"demo/orders\",\"tags\":[\"2\"]}", tags("demo/orders").trim());
	}
}
