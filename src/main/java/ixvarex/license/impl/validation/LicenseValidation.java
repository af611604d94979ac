package ixvarex.license.impl.validation;

import java.util.Date;
import java.util.Map;

import ixvarex.license.client.api.LicensingClient;
import ixvarex.license.client.model.ProductLicenseState;
import ixvarex.license.common.model.LicensingException;
import ixvarex.license.common.model.NodeActivation;
import ixvarex.license.common.model.NodeActivationResponse;
import ixvarex.license.common.model.NodeBoundProductLicense;

public interface LicenseValidation 
{
    /**
	 * This method is called to check, whether the activation is valid and can installed on this system. 
	 * Sometime it is also required to check the cryptographic checksum of the license variable map.
	 * 
	 * @param nodeActivation The node activation, which will be checked
	 * @return true if the activation is possible.
	 */
    public boolean isNodeActivationPossible(LicensingClient client, NodeActivationResponse activationResponse, NodeActivation nodeActivation, Map<String, String> secureVariables) throws LicensingException;
	
	/**
	 * This method is called to check, whether the currently installed activation is fine.
	 * 
	 * @param nodeActivation the installed node activation, which will be used
	 * @return true if thats ok.
	 * @throws LicensingException thrown on any error
	 */
	public boolean checkNodeActivation(LicensingClient client, NodeActivation nodeActivation) throws LicensingException;
	
	
	/**
	 * Returns the state of the product license.
	 */
	public ProductLicenseState verifyProductLicenseState(LicensingClient client, NodeBoundProductLicense productLicense) throws LicensingException;		
	
	
	/**
	 * This method is called to verify the activation time of the response from the seller.
	 * @return true if the current time lies within the activation time.
	 * @throws LicensingException if the activation is not valid anymore or not valid yet
	 */
	public default boolean isResponseActivationTimeValid(NodeActivationResponse activationResponse)  throws LicensingException
	{
		// Avoid activation after the end of the activation time
		if (activationResponse.getValidTo() != null)
		{
			Date now = new Date();
			if (activationResponse.getValidTo().after(now) == false)
			{
				throw new LicensingException("Invalid activation. The activation is not valid anymore. Please check the validation time.");
			}		
		}

		// Avoid activation before the start of the activation time
		if (activationResponse.getValidFrom() != null)
		{
			Date now = new Date();
			if (now.after(activationResponse.getValidFrom()) == false)
			{
				throw new LicensingException("Invalid activation. The activation is not valid yet. Please check the validation time.");
			}		
		}	

		return true;
	}
}
