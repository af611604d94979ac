/*
 * Tests the command dispatch of the Image Manager: the help text, handling of unknown commands,
 * the license-key command, and the interactive mode used when no arguments are given. All runs go
 * through ImageManagerRun.run, and the interactive test also replaces System.in and restores it
 * afterwards.
 */
package de.ixvarex.cloud.tool.imagecompiler;

import static de.ixvarex.cloud.tool.imagecompiler.ImageManagerRun.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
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
		// The -e switch adds the expert section to the help text.
		assertTrue(run("help", "-e").contains("Expert Commands"));

		// An unknown command prints a notice first, then the same user help.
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
		// A missing license file yields an error message and no ORCHESTRA_LICENSE line.
		assertTrue(missing.contains("Failed to read license information from"), missing);
		assertFalse(missing.contains("ORCHESTRA_LICENSE"), missing);
		// Only the license file written above is in the folder, so the failing run creates no file
		// there.
		assertEquals(1, dir.list().length);
	}

	@Test
	void interactiveModeTakesQuotedArgumentsUntilTheInputEnds() throws Exception {
		File license = ImageManagerRun.write(new File(dir, "orchestra.lic"), "<license/>");
		InputStream in = System.in;
		// The command line reads "-licenseFile" with quotes, so the interactive parser must strip
		// the quotes from arguments.
		System.setIn(new ByteArrayInputStream(("license-key \"-licenseFile\" " + license.getPath() + "\n").getBytes(StandardCharsets.UTF_8)));
		try {
			// No arguments start interactive mode, which reads commands from System.in until the
			// input ends.
			String out = run();
			assertTrue(out.startsWith("Welcome to the image compiler!"), out);
			assertTrue(out.contains("ORCHESTRA_LICENSE: " + Base64.getEncoder().encodeToString("<license/>".getBytes())), out);
			// The output ends with a blank line and a fresh prompt, printed after the command
			// finished and before the end of input stopped the loop.
			assertTrue(out.endsWith("Finish license preparation.\n\n> "), out);
		} finally {
			System.setIn(in);
		}
	}
}
