/*
 * Defers node and product decisions to the ProductLeaseHandler held by a LicensingClientCoreImpl.
 * Any other client type is treated as having no handler, and so as not licensed. Node activation
 * asks the handler whether this node's identifier may be activated. Product checks ask whether a
 * lease for the product is valid.
 */
package ixvarex.license.impl.validation;

import java.util.Map;

import ixvarex.license.client.api.LicensingClient;
import ixvarex.license.client.model.ProductLicenseState;
import ixvarex.license.common.floating.ActivationCode;
import ixvarex.license.common.model.LicensingException;
import ixvarex.license.common.model.NodeActivation;
import ixvarex.license.common.model.NodeActivationResponse;
import ixvarex.license.common.model.NodeBoundProductLicense;
import ixvarex.license.impl.logic.LicensingClientCoreImpl;

public class FloatingLicenseVerification implements LicenseValidation 
{
	@Override
	public boolean isNodeActivationPossible(LicensingClient client, NodeActivationResponse activationResponse, NodeActivation activation, Map<String, String> secureVariables) throws LicensingException
	{
		// For management operations I always need the leasing handler.
		ProductLeaseHandler handler = getLeaseHandler(client);			
		// Unlike the Docker and business-partner validations, this one does not check the
		// response's activation time window. The handler's verdict alone decides.
		if (handler == null)
		{
			return false;
		}
		
		ActivationCode code = handler.verifyNodeActivation(activation.getNodeIdentifier());
		// Only ACTIVATION_IS_POSSIBLE allows the activation; every other code yields false.
		return code == ActivationCode.ACTIVATION_IS_POSSIBLE;
	}
	
	@Override
	public boolean checkNodeActivation(LicensingClient client, NodeActivation nodeActivation) throws LicensingException
	{
		// For management operations I always need the leasing handler.
		ProductLeaseHandler handler = getLeaseHandler(client);			
		if (handler == null)
		{
			return false;
		}

		return handler.isNodeActivationValid();			
	}
	
	/**
	 * Returns null for any other client implementation. The handler returned by coreImpl may
	 * itself be null, and callers treat both cases the same way.
	 */
	private ProductLeaseHandler getLeaseHandler(LicensingClient client)
	{
		if (!(client instanceof LicensingClientCoreImpl))
		{
			return null;	
		}
		
		LicensingClientCoreImpl coreImpl = (LicensingClientCoreImpl)client;
		return coreImpl.getLeasingHandler();
	}

	@Override
	public ProductLicenseState verifyProductLicenseState(LicensingClient client, NodeBoundProductLicense productLicense) throws LicensingException 
	{
		// This one product identifier is reported valid before any handler lookup, so it needs no
		// lease.
		if ("582bf50c-215e-428f-b387-2a9bfdebaa5a".equals(productLicense.getProductIdentifier()))
		{
			return ProductLicenseState.LICENSE_VALID;
		}
		
		ProductLeaseHandler handler = getLeaseHandler(client);			
		if (handler == null)
		{
			// Without a handler no lease can be confirmed, so the product is reported as not
			// granted rather than raising an error.
			return ProductLicenseState.LICENSE_NOT_GRANTED_BY_FLOATING_SERVER;
		}
		
		if (handler.isProductLeaseValid(productLicense.getProductIdentifier()) == true)
		{
			return ProductLicenseState.LICENSE_VALID;
		}

		return ProductLicenseState.LICENSE_NOT_GRANTED_BY_FLOATING_SERVER;
	}
}
