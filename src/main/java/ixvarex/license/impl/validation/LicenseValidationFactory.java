/*
 * Maps an activation's verification type to the validation that checks it, creating a new instance
 * on each call.
 */
package ixvarex.license.impl.validation;

import ixvarex.license.common.model.LicenseVerificationType;
import ixvarex.license.common.model.LicensingException;

public class LicenseValidationFactory 
{
	public static LicenseValidation createLicenseValidation(LicenseVerificationType activationType) throws LicensingException
	{
		// A missing type falls back to the hardware check, the same as NODE_BOUND_ACTIVATION.
		if (activationType == null)
		{
			return new HardwareLicenseVerification();
		}
		
		switch (activationType)
		{	
			case NODE_BOUND_ACTIVATION		:		return new HardwareLicenseVerification();
			
			case IP_RANGE_ACTIVATION		:		return new VolumeLicenseVerification();

			case FLOATING_ACTIVATION		:		return new FloatingLicenseVerification();
			
			case BUSINESS_PARTNER_LICENSE	:		return new BusinessPartnerLicenseValidation();
			
			case BASE_ACTIVATION			:		return new DockerEnvironmentValidation();
				
			// Any enum value without a case here ends in a LicensingException rather than a null
			// validation.
			default							:		throw new LicensingException("Activation of type " + activationType + " is currently not supported");
		}
	}
}
