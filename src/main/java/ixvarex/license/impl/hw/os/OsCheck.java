/*
 * Detects the operating system once and caches the result, and runs external tools for the
 * Hardware4* classes, returning their combined output.
 */
package ixvarex.license.impl.hw.os;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import ixvarex.license.util.io.StreamHelper;

public final class OsCheck {

	public enum OSType {
		Windows, MacOS, Linux, Other
	};

	private static OSType detectedOS;

	/**
	 * @return the operating system this program runs on, from the property os.name
	 */
	public static OSType getOperatingSystemType() {
		if (detectedOS == null) {
			// Lower-casing with the English locale keeps the matches independent of the default
			// locale; a missing property gives "generic", which ends as Other.
			String os = System.getProperty("os.name", "generic").toLowerCase(Locale.ENGLISH);
			// Mac is tested first because "darwin" contains "win", so testing Windows first would
			// misread it; for example, "Mac OS X" gives MacOS and "SunOS" gives Other.
			if (os.contains("mac") || os.contains("darwin")) {
				detectedOS = OSType.MacOS;
			} else if (os.contains("win")) {
				detectedOS = OSType.Windows;
			} else if (os.contains("nux") || os.contains("nix")) {
				detectedOS = OSType.Linux;
			} else {
				detectedOS = OSType.Other;
			}
		}
		return detectedOS;
	}

	/**
	 * Runs a tool of the operating system and returns what it prints
	 */
	static String readCommandOutput(String... command) throws IOException {
		// stderr is merged into stdout, so one stream is read to its end before waitFor and error
		// text lands in the exception message.
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		try (InputStream in = process.getInputStream()) {
			String output = StreamHelper.readStringContent(in);
			// Any non-zero exit code turns into an IOException that carries the tool's trimmed
			// output.
			if (process.waitFor() != 0) {
				throw new IOException("Command " + command[0] + " failed: " + output.trim());
			}
			return output;
		} catch (InterruptedException e) {
			throw new IOException("Command " + command[0] + " was interrupted", e);
		}
	}
}
