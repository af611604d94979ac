/*
 * Looks up the machine's serial number on macOS by running system_profiler, and keeps the first
 * value found in a static field so later calls skip the command.
 */
package ixvarex.license.impl.hw.os;

import java.io.IOException;

public class Hardware4Mac {

	private static String sn = null;

	/**
	 * @return the serial number of the machine, read with system_profiler
	 */
	public static final String getSerialNumber() throws IOException {
		if (sn == null) {
			String serial = "";
			for (String line : OsCheck.readCommandOutput("system_profiler", "SPHardwareDataType").split("\n")) {
				if (line.contains("Serial Number")) {
					// Takes the text after the first colon on the first matching line, so "Serial
					// Number (system): C02X" yields "C02X".
					serial = line.substring(line.indexOf(':') + 1).trim();
					break;
				}
			}
			// When nothing is found it throws, and sn stays null, so the next call runs the
			// command again.
			if (serial.isEmpty()) {
				throw new IOException("Cannot find the serial number of this machine");
			}
			sn = serial;
		}
		return sn;
	}
}
