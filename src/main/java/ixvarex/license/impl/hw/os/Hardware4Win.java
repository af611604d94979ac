/*
 * Looks up the machine's serial number on Windows from the BIOS through wmic, and caches the first
 * value found in a static field.
 */
package ixvarex.license.impl.hw.os;

import java.io.IOException;

public class Hardware4Win {

	private static String sn = null;

	/**
	 * @return the serial number of the machine, read with wmic
	 */
	public static final String getSerialNumber() throws IOException {
		if (sn == null) {
			String serial = "";
			for (String line : OsCheck.readCommandOutput("wmic", "bios", "get", "serialnumber").split("\n")) {
				// The output is split on "\n" alone, so trim also removes the carriage return left
				// at the end of each CRLF line.
				line = line.trim();
				// Skips blank lines and the "SerialNumber" column header, so the first other line
				// is taken as the value.
				if (!line.isEmpty() && !line.equalsIgnoreCase("SerialNumber")) {
					serial = line;
					break;
				}
			}
			if (serial.isEmpty()) {
				throw new IOException("Cannot find the serial number of this machine");
			}
			sn = serial;
		}
		return sn;
	}
}
