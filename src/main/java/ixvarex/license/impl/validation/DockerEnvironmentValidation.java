/*
 * Accepts any node activation and any product license. The only real check is the activation time
 * window of the response, applied in isNodeActivationPossible.
 */
package ixvarex.license.impl.validation;

import java.util.Map;

import ixvarex.license.client.api.LicensingClient;
import ixvarex.license.client.model.ProductLicenseState;
import ixvarex.license.common.model.LicensingException;
import ixvarex.license.common.model.NodeActivation;
import ixvarex.license.common.model.NodeActivationResponse;
import ixvarex.license.common.model.NodeBoundProductLicense;

public class DockerEnvironmentValidation implements LicenseValidation 
{
	@Override
	public boolean isNodeActivationPossible(LicensingClient client, NodeActivationResponse activationResponse, NodeActivation activation, Map<String, String> secureVariables) throws LicensingException
	{
		return isResponseActivationTimeValid(activationResponse) && checkNodeActivation(client, activation);
	}

	@Override
	public boolean checkNodeActivation(LicensingClient client, NodeActivation nodeActivation) throws LicensingException 
	{
		// Always true, so an installed activation is never rejected here.
		return true;
	}

	@Override
	public ProductLicenseState verifyProductLicenseState(LicensingClient client, NodeBoundProductLicense productLicense) throws LicensingException 
	{
		return ProductLicenseState.LICENSE_VALID;
	}

	@Override
	public boolean isResponseActivationTimeValid(NodeActivationResponse activationResponse) throws LicensingException 
	{
		// Delegates to the interface default, which throws a LicensingException outside the window
		// rather than returning false.
		return LicenseValidation.super.isResponseActivationTimeValid(activationResponse);
	}	
}
