/*
 * Assembles a NodeActivationRequest from the hardware snapshot signature, the current time, the
 * given application properties, the container's existing node identifier if any, and the required
 * product names.
 */
package ixvarex.license.impl.logic;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import ixvarex.license.common.model.LicensingException;
import ixvarex.license.common.model.NodeActivation;
import ixvarex.license.common.model.NodeActivationRequest;
import ixvarex.license.impl.hw.HardwareKey;
import ixvarex.license.impl.model.LicenseContainer;

public class NodeActivationFactory {

	public static NodeActivationRequest createNodeActivationRequest(LicenseContainer container, Map<String, String> applicationProperties,
			String... requiredProducts) throws LicensingException {

		NodeActivationRequest activationRequest = new NodeActivationRequest();

		NodeActivation nodeActivation = container.getNodeActivation();

		activationRequest.setHardwareIdentifier(HardwareKey.getSnapshotKey().getSignatureString());
		activationRequest.setIssueDate(new Date());
		activationRequest.setApplicationProperties(applicationProperties);

		// Without a previous activation in the container, no node identifier is set on the
		// request.
		if (nodeActivation != null) {
			activationRequest.setNodeIdentifier(nodeActivation.getNodeIdentifier());
		}

		// A null varargs array leaves the required products unset, while an empty array sets an
		// empty list.
		if (requiredProducts != null) {
			List<String> productLicenses = new ArrayList<String>();
			for (String entry : requiredProducts) {
				productLicenses.add(entry);
			}
			activationRequest.setRequiredProductLicenses(productLicenses);
		}

		return activationRequest;
	}

}
