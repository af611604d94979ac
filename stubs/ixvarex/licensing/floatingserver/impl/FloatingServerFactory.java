/*
 * STAND-IN for the floating licence server implementation, which is not part of this project.
 * FloatingServerFactory (007) loads this class by name. Its server refuses every call: no node is
 * registered or verified, no activation released, no product leased.
 */
package ixvarex.licensing.floatingserver.impl;

import java.security.PrivateKey;

import ixvarex.license.client.api.LicensingClient;
import ixvarex.license.common.floating.ActivationCode;
import ixvarex.license.common.floating.NodeReleaseRequest;
import ixvarex.license.common.floating.NodeReleaseResponse;
import ixvarex.license.common.floating.ProductLeasingRequest;
import ixvarex.license.common.floating.ProductLeasingResponse;
import ixvarex.license.common.floating.RegisterNodeRequest;
import ixvarex.license.common.floating.RegisterNodeResponse;
import ixvarex.license.common.floating.VerifyNodeActivationRequest;
import ixvarex.license.common.floating.VerifyNodeActivationResponse;
import ixvarex.licensing.floatingserver.api.LicensingFloatingServer;

public class FloatingServerFactory {

	public static LicensingFloatingServer createFloatingServer() {
		return new RefusingFloatingServer();
	}

	static class RefusingFloatingServer implements LicensingFloatingServer {

		@Override
		public void initialize(PrivateKey privateKey, LicensingClient licenseServer) {
		}

		@Override
		public RegisterNodeResponse registerNode(RegisterNodeRequest registerNodeRequest) {
			return RegisterNodeResponse.createNegativeAcknowledge(ActivationCode.ACTIVATION_IS_INVALID);
		}

		@Override
		public VerifyNodeActivationResponse verifyNodeActivation(VerifyNodeActivationRequest verifyNodeActivationRequest) {
			VerifyNodeActivationResponse response = new VerifyNodeActivationResponse();
			response.setActivationCode(ActivationCode.ACTIVATION_IS_NOT_POSSIBLE);
			return response;
		}

		@Override
		public NodeReleaseResponse releaseNodeActivation(NodeReleaseRequest nodeReleaseRequest) {
			NodeReleaseResponse response = new NodeReleaseResponse();
			response.setActivationCode(ActivationCode.ACTIVATION_IS_INVALID);
			return response;
		}

		@Override
		public ProductLeasingResponse leaseProducts(ProductLeasingRequest productLeasingRequest) {
			return new ProductLeasingResponse();
		}
	}
}
