package ixvarex.license.impl.hw.os;

import java.io.IOException;

public class Hardware4Nix {

	private static String sn = null;

	/**
	 * @return the serial number of the machine, read with dmidecode
	 */
	public static final String getSerialNumber() throws IOException {
		// The first non-empty result is cached. Empty output throws and caches nothing, so a later
		// call runs dmidecode again.
		if (sn == null) {
			String serial = OsCheck.readCommandOutput("dmidecode", "-s", "system-serial-number").trim();
			if (serial.isEmpty()) {
				throw new IOException("Cannot find the serial number of this machine");
			}
			sn = serial;
		}
		return sn;
	}
}
