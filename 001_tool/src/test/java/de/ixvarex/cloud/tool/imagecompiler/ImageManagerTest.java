package de.ixvarex.cloud.tool.imagecompiler;

import static de.ixvarex.cloud.tool.imagecompiler.ImageManagerRun.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ImageManagerTest {

	@TempDir
	File dir;

	@Test
	void helpListsCommandsAndUnknownCommandShowsHelp() {
		String help = run("help");
		assertTrue(help.contains("User Commands"));
		assertTrue(help.contains("image-compile") && help.contains("compiles image from process scenarios"), help);
		assertTrue(help.contains("license-key") && help.contains("nodeInfo"), help);
		assertTrue(run("help", "-e").contains("Expert Commands"));

		String unknown = run("frobnicate");
		assertTrue(unknown.startsWith("Unknown command received!"), unknown);
		assertTrue(unknown.contains("User Commands"), unknown);
	}

	@Test
	void licenseKeyPrintsTheFileAsBase64() throws Exception {
		File license = ImageManagerRun.write(new File(dir, "orchestra.lic"), "<license/>");
		String out = run("license-key", "-licenseFile", license.getPath());
		assertTrue(out.contains("ORCHESTRA_LICENSE: " + Base64.getEncoder().encodeToString(Files.readAllBytes(license.toPath()))), out);

		String missing = run("license-key", "-licenseFile", new File(dir, "none.lic").getPath());
		assertTrue(missing.contains("Failed to read license information from"), missing);
		assertFalse(missing.contains("ORCHESTRA_LICENSE"), missing);
		assertEquals(1, dir.list().length);
	}
}
