/*
 * Checks whether a node may be activated under a volume license by matching the machine's
 * addresses against the comma-separated LICENSE_IP_RANGE activation property, where each entry is
 * either a single address or an inclusive lower-upper range. An entry matches only if the address
 * is also reported reachable by the network snapshot. Product licenses are reported valid without
 * inspection.
 */
package ixvarex.license.impl.validation;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Map;
import java.util.Set;

import ixvarex.license.client.api.LicensingClient;
import ixvarex.license.client.model.ProductLicenseState;
import ixvarex.license.common.model.LicensingException;
import ixvarex.license.common.model.NodeActivation;
import ixvarex.license.common.model.NodeActivationResponse;
import ixvarex.license.common.model.NodeBoundProductLicense;

public class VolumeLicenseVerification implements  LicenseValidation {

    public long convertIPAddressToLong(InetAddress address) {
        long result = 0;
        byte[] addressBytes = address.getAddress();
        for (int i = 0; i < 8 && i < addressBytes.length; i++) {
            result <<= 8;
            // The 0xff mask stops signed bytes such as 192 from sign-extending and filling the
            // high bits.
            result |= addressBytes[i] & 0xff;
        }
        return result;
    }
	/**
	 * Verify node IP with activation information
	 */
    public boolean isIPVerificationValid(NodeActivation nodeActivation) throws IOException {
    	String ipRange = nodeActivation.getActivationProperty("LICENSE_IP_RANGE");
    	if ((ipRange == null) || ipRange.isEmpty()) {
    		return false;
    	}
    	String[] ipValues = ipRange.split(",");
    	if ((ipValues == null) || (ipValues.length == 0)) {
    		return false;
    	}
    	//list all interfaces and check if one interface matches the range
		NetworkIpDetector ipDetector = NetworkIpDetector.getNetworkSnapshot(60000L);
		Set<InetAddress> ipVariables = ipDetector.getCachedIpAdresses();
    	for (String ipEntry : ipValues) {
    		if (ipEntry.contains("-")) {
    			//range specified
    			int idx = ipEntry.indexOf('-');
    			String lowerAddress = ipEntry.substring(0,idx).trim();
    			String upperAddress = ipEntry.substring(idx + 1).trim();
    			long lower  = convertIPAddressToLong(InetAddress.getByName(lowerAddress));
    			long upper  = convertIPAddressToLong(InetAddress.getByName(upperAddress));
    			for (InetAddress inetEntry : ipVariables) {
    				long current = convertIPAddressToLong(inetEntry);
    				if ((lower <= current) && (current <= upper)) {
    					//range is here ...
    					if (ipDetector.isReachable(inetEntry)) {
							return true;
    					}
    				}
    			}
    		} else {
    			//still matching address?
    			InetAddress adress = InetAddress.getByName(ipEntry.trim());
    			// A single entry must equal a cached address exactly before reachability is
    			// tested.
    			if (ipVariables.contains(adress)) {
    				if (ipDetector.isReachable(adress)) {
						return true;
					}
    			}
    		}
    	}
    	// Reached when no entry yields a reachable matching address.
    	return false;
    }

    /**
     * @return true if the activation for the client is possible.
     */
    @Override
    public boolean isNodeActivationPossible(
    		LicensingClient client,
    		NodeActivationResponse activationResponse,
    		NodeActivation activation,
    		Map<String, String> secureVariables) throws LicensingException {
    	// Short-circuits, so the IP check runs only when the response time is valid.
    	return isResponseActivationTimeValid(activationResponse) && checkNodeActivation(client, activation);
    }

    @Override
    public boolean checkNodeActivation(LicensingClient client, NodeActivation nodeActivation) throws LicensingException {
		try {
			// Lookup failures, such as unresolvable names, count as a failed activation rather
			// than propagating.
			return isIPVerificationValid(nodeActivation);
		} catch (IOException e) {
			return false;
		}
    }

	@Override
	public ProductLicenseState verifyProductLicenseState(LicensingClient client, NodeBoundProductLicense productLicense)
			throws LicensingException {
		// always valid  ...
		return ProductLicenseState.LICENSE_VALID;
	}

}
