package de.ixvarex.cloud.tool.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class XMLHelperTest {

	@Test
	void charactersBeyondTheBasicPlaneStay() {
		String text = "a\uD83D\uDE00\u0001\uD800b";
		assertEquals("a\uD83D\uDE00  b", XMLHelper.getXMLString(text));
		assertEquals("a\uD83D\uDE00b", XMLHelper.cleanString(text));
	}
}
