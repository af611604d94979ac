package ixvarex.license.impl.hw;

import java.io.IOException;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import ixvarex.license.common.model.LicensingException;
import ixvarex.license.impl.hw.os.OperatingSystemDetector;

/**
 * The hardware key identifies this machine by the properties that the node id detectors find.
 * Its text form holds the sorted entries as key=value, separated by ';'; '\', '=' and ';' are escaped with '\'.
 */
public class HardwareKey {

	/**
	 * Detectors run in array order and all write into the same map, so a later detector replaces
	 * an earlier one's entry when the key is the same.
	 */
	private static final NodeIdDetector[] DETECTORS = { new OperatingSystemDetector() };

	private static HardwareKey snapshotKey;
	private static long snapshotTime;

	/**
	 * The TreeMap keeps entries sorted by key, so the same entries always give the same signature
	 * text, whatever order the detectors add them in.
	 */
	private final SortedMap<String, String> properties = new TreeMap<>();

	private HardwareKey() {
	}

	/**
	 * Reads a hardware key from its text form
	 */
	public HardwareKey(String keyText) {
		// A backslash takes the next character literally. Only the first unescaped '=' of an entry
		// splits key from value; any later '=' stays in the value. A segment without '=' is
		// dropped. Example: "a=1;b\;c=x=y" gives a→"1" and "b;c"→"x=y".
		StringBuilder current = new StringBuilder();
		String key = null;
		for (int i = 0; i < keyText.length(); i++) {
			char c = keyText.charAt(i);
			// A backslash as the very last character has nothing to escape, so it is kept as a
			// plain character.
			if (c == '\\' && i + 1 < keyText.length()) {
				current.append(keyText.charAt(++i));
			} else if (c == '=' && key == null) {
				key = current.toString();
				current.setLength(0);
			} else if (c == ';') {
				addEntry(key, current);
				key = null;
			} else {
				current.append(c);
			}
		}
		// The last entry has no closing ';', so it is added here.
		addEntry(key, current);
	}

	/**
	 * The buffer is cleared even when the key is null, so text from a dropped segment never
	 * reaches the next entry.
	 */
	private void addEntry(String key, StringBuilder value) {
		if (key != null) {
			properties.put(key, value.toString());
		}
		value.setLength(0);
	}

	/**
	 * @return the key of this machine; taken once, renewed by updateSnaspShotKey
	 */
	public static synchronized HardwareKey getSnapshotKey() throws LicensingException {
		if (snapshotKey == null) {
			updateSnaspShotKey(0L);
		}
		return snapshotKey;
	}

	/**
	 * Takes the key of this machine anew with every detector when the current one is older than maxAgeMillis
	 */
	public static synchronized void updateSnaspShotKey(long maxAgeMillis) throws LicensingException {
		long now = System.currentTimeMillis();
		// A maxAgeMillis of 0 fails this test for any non-negative age, so the key is always taken
		// anew.
		if (snapshotKey != null && now - snapshotTime < maxAgeMillis) {
			return;
		}
		// Detection fills a fresh key and replaces the snapshot only on success. A failing
		// detector leaves the previous key and its time in place.
		HardwareKey key = new HardwareKey();
		try {
			for (NodeIdDetector detector : DETECTORS) {
				detector.detectAndAppendNodeIdentifier(key.properties);
			}
		} catch (IOException e) {
			throw new LicensingException("Failed to detect the hardware key", e);
		}
		snapshotKey = key;
		snapshotTime = now;
	}

	/**
	 * @return share (0.0 to 1.0) of the entries of this key that the other key holds with the same value
	 */
	public double getPercentualMatch(HardwareKey other) {
		// An empty key matches nothing, even another empty key.
		if (properties.isEmpty()) {
			return 0.0;
		}
		int matches = 0;
		for (Map.Entry<String, String> entry : properties.entrySet()) {
			if (entry.getValue().equals(other.properties.get(entry.getKey()))) {
				matches++;
			}
		}
		// Only this key's entries count. Extra entries in the other key do not lower the share.
		// Example: 2 of 3 entries equal gives 0.666.
		return (double) matches / properties.size();
	}

	public String getSignatureString() {
		StringBuilder result = new StringBuilder();
		for (Map.Entry<String, String> entry : properties.entrySet()) {
			if (result.length() > 0) {
				result.append(';');
			}
			result.append(escape(entry.getKey())).append('=').append(escape(entry.getValue()));
		}
		return result.toString();
	}

	private static String escape(String text) {
		// Backslashes are doubled first, so the backslashes added before '=' and ';' are not
		// doubled again. A null becomes the text "null". Example: "a=b" becomes "a\=b".
		return String.valueOf(text).replace("\\", "\\\\").replace("=", "\\=").replace(";", "\\;");
	}

	@Override
	public String toString() {
		return getSignatureString();
	}
}
