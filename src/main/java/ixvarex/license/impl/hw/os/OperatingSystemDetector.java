/*
 * Records operating-system facts into a caller-supplied map: a serial number chosen by the
 * detected OS type, then the type, architecture and name read from system properties.
 */
package ixvarex.license.impl.hw.os;

import java.io.IOException;
import java.util.Map;

import ixvarex.license.impl.hw.NodeIdDetector;

public class OperatingSystemDetector implements NodeIdDetector {
	
	public OperatingSystemDetector() {

	}

	@Override
	public final void detectAndAppendNodeIdentifier(Map<String, String> propreties) throws IOException {
		OsCheck.OSType osType=OsCheck.getOperatingSystemType();
		// An exception from a serial lookup is caught and leaves os.sn unset, so the type, arch
		// and name keys below are still written.
		try {
			switch (osType) {
			case Windows:
				propreties.put("os.sn", Hardware4Win.getSerialNumber());
				break;
			case MacOS:
				propreties.put("os.sn", Hardware4Mac.getSerialNumber());
				break;
			case Linux:
				propreties.put("os.sn", Hardware4Nix.getSerialNumber());
				break;
			default:
				propreties.put("os.sn", "not found");
				break;
			}
		} catch (Exception e) {
			
		}
		
		propreties.put("os.type",osType.toString());
		propreties.put("os.arch", System.getProperty("os.arch"));
		propreties.put("os.name", System.getProperty("os.name"));
		
	}



}
