/*
 * Accepts an activation only when the hardware key stored in it matches a fresh snapshot key taken
 * from this machine.
 */
package ixvarex.license.impl.validation;

import java.util.Map;

import ixvarex.license.client.api.LicensingClient;
import ixvarex.license.client.model.ProductLicenseState;
import ixvarex.license.common.model.LicensingException;
import ixvarex.license.common.model.NodeActivation;
import ixvarex.license.common.model.NodeActivationResponse;
import ixvarex.license.common.model.NodeBoundProductLicense;
import ixvarex.license.impl.hw.HardwareKey;

public class HardwareLicenseVerification implements LicenseValidation
{
    /**
     * No activation time window is checked here. The decision rests on the hardware match alone.
     */
    public boolean isNodeActivationPossible(LicensingClient client, NodeActivationResponse activationResponse, NodeActivation activation, Map<String, String> secureVariables) throws LicensingException
    {
    	return this.checkNodeActivation(client, activation);
    }
    
	@Override
	public boolean checkNodeActivation(LicensingClient client, NodeActivation nodeActivation) throws LicensingException 
	{
		if (nodeActivation.getActivationProperty("HARDWARE.KEY") == null)
		{
			return false;
		}
		
		HardwareKey originalKey = new HardwareKey(nodeActivation.getActivationProperty("HARDWARE.KEY"));
		// Only a match of 1.0 or more passes, so a partial match such as 0.9 is rejected.
		if (originalKey.getPercentualMatch(HardwareKey.getSnapshotKey()) < 1.0)
		{
			return false;
		}
		
		return true;
	}

	@Override
	public ProductLicenseState verifyProductLicenseState(LicensingClient client, NodeBoundProductLicense productLicense) throws LicensingException 
	{
		return ProductLicenseState.LICENSE_VALID;
	}
}
