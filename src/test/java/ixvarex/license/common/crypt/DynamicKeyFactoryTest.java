/*
 * Checks that createDynamicAESKey is deterministic and depends on every input. With size 128 it
 * gives 16 bytes, equal bytes for equal inputs (a cloned secret too), and different bytes when the
 * secret, one string, or the split between the strings changes.
 */
package ixvarex.license.common.crypt;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class DynamicKeyFactoryTest {

	@Test
	void sameInputsGiveSameKeyOtherInputsAnother() throws Exception {
		byte[] secret = { 1, 2, 3 };
		byte[] key = DynamicKeyFactory.createDynamicAESKey(128, secret, "customer", "node");

		assertEquals(16, key.length);
		// A clone has equal content but is a different array, so the key depends on the bytes, not
		// on the array instance.
		assertArrayEquals(key, DynamicKeyFactory.createDynamicAESKey(128, secret.clone(), "customer", "node"));
		assertFalse(Arrays.equals(key, DynamicKeyFactory.createDynamicAESKey(128, new byte[] { 1, 2, 4 }, "customer", "node")));
		assertFalse(Arrays.equals(key, DynamicKeyFactory.createDynamicAESKey(128, secret, "customer", "other")));
		// customer plus node as one string must differ, so the key depends on how the strings are
		// split, not only on their concatenation.
		assertFalse(Arrays.equals(key, DynamicKeyFactory.createDynamicAESKey(128, secret, "customernode")));
	}
}
