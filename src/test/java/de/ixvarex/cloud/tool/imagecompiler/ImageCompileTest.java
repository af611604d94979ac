/*
 * Tests image-compile in its emit_configuration and compile modes, and its failures on encrypted
 * or broken scenarios. Before each test, two scenario ZIPs with one container property each are
 * written to a source folder. The emitted docker-compose file and Kubernetes ConfigMap are then
 * checked line by line, including indentation and quoting, and compile mode is checked through the
 * written image tar.
 */
package de.ixvarex.cloud.tool.imagecompiler;

import static de.ixvarex.cloud.tool.imagecompiler.ImageManagerRun.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ImageCompileTest {

	@TempDir
	File dir;
	File scenarios;
	File target;

	/**
	 * Two scenarios, so the emitted files must merge properties from both: DB_URL from Orders and
	 * MAIL_TLS from Billing.
	 */
	@BeforeEach
	void scenarios() throws Exception {
		scenarios = new File(dir, "scenarios");
		target = new File(dir, "target");
		scenarios.mkdirs();
		target.mkdirs();
		scenario(new File(scenarios, "orders.psc"), "Orders",
				"<landscapeEntry name='db' type='jdbc'><entry name='DB_URL' value='jdbc:h2:mem' description='the order database'/></landscapeEntry>");
		scenario(new File(scenarios, "billing.psc"), "Billing",
				"<landscapeEntry name='mail' type='smtp'><entry name='MAIL_TLS' value='true' description='use TLS'/></landscapeEntry>");
	}

	/** A process scenario: a ZIP whose entry container/properties holds the container properties */
	static File scenario(File file, String name, String entries) throws Exception {
		// The entries text is inserted without any escaping, which lets the broken-properties test
		// pass an unclosed element; attribute values are single-quoted to fit the fixed wrapper.
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
			zip.putNextEntry(new ZipEntry("process/main.xml"));
			zip.write("<process/>".getBytes(StandardCharsets.UTF_8));
			zip.putNextEntry(new ZipEntry("container/properties"));
			zip.write(("<containerProperties name='" + name + "'>" + entries + "</containerProperties>").getBytes(StandardCharsets.UTF_8));
		}
		return file;
	}

	@Test
	void emitConfigurationWritesComposeAndConfigMap() throws Exception {
		File license = ImageManagerRun.write(new File(dir, "orchestra.lic"), "<license/>");
		// -licenseFile makes the emitted files carry the license file as Base64 under
		// ORCHESTRA_LICENSE.
		String out = run("image-compile", "-source", scenarios.getPath(), "-target", target.getPath(), "-mode", "emit_configuration",
				"-targetImage", "orders:1", "-licenseFile", license.getPath());
		assertTrue(out.contains("Finish compilation."), out);

		String compose = Files.readString(new File(target, "orchestra_docker_compose.yml").toPath());
		assertTrue(compose.contains("    image: orders:1"), compose);
		// In compose, a description becomes a "#" comment line right above its key, indented six
		// spaces like the key.
		assertTrue(compose.contains("      #the order database\n      DB_URL: jdbc:h2:mem\n"), compose);
		// "true" is quoted in compose while the JDBC URL is not, so the emitter must quote values
		// that would otherwise read as YAML booleans.
		assertTrue(compose.contains("      MAIL_TLS: 'true'\n"), compose);
		assertTrue(compose.contains("      ORCHESTRA_LICENSE: " + Base64.getEncoder().encodeToString("<license/>".getBytes())), compose);

		String configMap = Files.readString(new File(target, "kubernetes_template.properties").toPath());
		// In the ConfigMap every value is single-quoted and the comment has a space after "#",
		// unlike the compose file.
		assertTrue(configMap.contains("data:\n  # the order database\n  DB_URL: 'jdbc:h2:mem'\n"), configMap);
		assertTrue(configMap.contains("  MAIL_TLS: 'true'\n"), configMap);
		assertTrue(configMap.contains("  ORCHESTRA_LICENSE: '" + Base64.getEncoder().encodeToString("<license/>".getBytes()) + "'"), configMap);

		// Template paths that do not exist make each emit step report "failed" on its own, and the
		// run still prints both messages.
		String unreadable = run("image-compile", "-source", scenarios.getPath(), "-target", target.getPath(), "-mode", "emit_configuration",
				"-dockerTemplate", new File(dir, "none.yml").getPath(), "-kubernetesTemplate", new File(dir, "none.properties").getPath());
		assertTrue(unreadable.contains("Emitting: docker-compose ... failed"), unreadable);
		assertTrue(unreadable.contains("Emitting: kubernetes ConfigMap ... failed"), unreadable);

		// Without -target the command prints only the missing-parameter line, which is why the
		// trimmed output can be compared exactly.
		assertEquals("Missing parameter: target", run("image-compile", "-source", scenarios.getPath()).trim());
	}

	@Test
	void compileWritesImageWithScenarios() throws Exception {
		File baseImage = ImageManagerRun.baseImage(dir);
		// -targetImage orders:1 gives the file name orders_1.tar, with the colon replaced by an
		// underscore.
		String out = run("image-compile", "-source", scenarios.getPath(), "-target", target.getPath(), "-mode", "compile",
				"-image", baseImage.getPath(), "-targetImage", "orders:1");
		assertTrue(out.contains("Image was created successfully"), out);

		Map<String, String> files = ImageManagerRun.imageFiles(new File(target, "orders_1.tar"));
		assertEquals("base", files.get("etc/base.txt"));
		// Scenarios are copied into the auto-deployment folder of the image, one file per source
		// scenario, keeping their file names.
		assertTrue(files.containsKey("tmp/orchestra/autodeployment/internal/orders.psc"), files.keySet().toString());
		assertTrue(files.containsKey("tmp/orchestra/autodeployment/internal/billing.psc"), files.keySet().toString());
		// Compile mode also writes the compose file next to the image.
		assertTrue(new File(target, "orchestra_docker_compose.yml").exists());
	}

	@Test
	void encryptedScenarioEndsAtTheLicenceCheck() throws Exception {
		File psx = new File(dir, "secret.psx");
		// A .psx file holding an encrypted artifact cannot be read without the customer key, so
		// analysis stops there.
		Files.write(psx.toPath(), "<EncryptedArtifact/>".getBytes(StandardCharsets.UTF_8));
		String out = run("image-compile", "-source", psx.getPath(), "-target", target.getPath());
		assertTrue(out.contains("Failed to analyse scenario " + psx.getPath() + " due to Failed to load customer key. The customer key is missing."), out);
		// A failed analysis leaves the target folder without emitted files.
		assertFalse(new File(target, "orchestra_docker_compose.yml").exists());
	}

	@Test
	void scenarioWithBrokenPropertiesStopsTheCompilation() throws Exception {
		// The unclosed landscapeEntry makes the container properties unparseable.
		File broken = scenario(new File(dir, "broken.psc"), "Broken", "<landscapeEntry name='db'>");
		String out = run("image-compile", "-source", broken.getPath(), "-target", target.getPath());
		assertTrue(out.contains("Failed to analyse scenario " + broken.getPath() + " due to Failed to read container properties"), out);
		// The failure happens before the finishing message, so compilation does not go on with the
		// other scenarios.
		assertFalse(out.contains("Finish compilation."), out);
		assertFalse(new File(target, "orchestra_docker_compose.yml").exists());
	}
}
