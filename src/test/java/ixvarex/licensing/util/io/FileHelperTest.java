/*
 * getBaseName strips the extension of the file name only, so the dots in a directory name neither
 * count as an extension nor end up in the result.
 */
package ixvarex.licensing.util.io;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class FileHelperTest {

	@Test
	void baseNameTakesNoDotOfTheDirectory() {
		assertEquals("orchestra", FileHelper.getBaseName("/opt/release_4.15.0/orchestra.tar"));
		assertEquals("orchestra", FileHelper.getBaseName("/opt/release_4.15.0/orchestra"));
	}
}
