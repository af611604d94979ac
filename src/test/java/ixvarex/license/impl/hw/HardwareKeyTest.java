/*
 * Checks that a HardwareKey's text survives parsing and that getPercentualMatch gives the fraction
 * of matching entries.
 */
package ixvarex.license.impl.hw;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class HardwareKeyTest {

	@Test
	void textRoundTripAndMatch() throws Exception {
		HardwareKey snapshot = HardwareKey.getSnapshotKey();
		String text = snapshot.getSignatureString();
		assertTrue(text.contains("os.name=" + System.getProperty("os.name")), text);

		HardwareKey read = new HardwareKey(text);
		assertEquals(text, read.toString());
		assertEquals(1.0, read.getPercentualMatch(snapshot));

		// A backslash escapes a semicolon or equals sign inside a value, so this text has two
		// entries: a, whose value contains both characters, and b=2.
		HardwareKey escaped = new HardwareKey("a=x\\;y\\=z;b=2");
		assertEquals("a=x\\;y\\=z;b=2", new HardwareKey(escaped.toString()).toString());
		// Entry a matches and b differs, so one of two entries matches: 0.5.
		assertEquals(0.5, escaped.getPercentualMatch(new HardwareKey("a=x\\;y\\=z;b=3")));
		// Changing only the os.arch value must lower the match below 1.0.
		assertTrue(read.getPercentualMatch(new HardwareKey(text.replace("os.arch=", "os.arch=other"))) < 1.0);
	}
}
