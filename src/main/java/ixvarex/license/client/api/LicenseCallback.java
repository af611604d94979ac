package ixvarex.license.client.api;

import ixvarex.license.client.model.NodeState;
import ixvarex.license.client.model.ProductLicenseState;

/**
 * Callback class registered via LicensingClient::registerLicenseStateCallback() to inform about state changes of the
 * node and the registered product licenses.
 *
 */
public interface LicenseCallback
{
	/**
	 * Called when the state of the node changes.
	 * 
	 * @param oldState state the node was in before the change
	 * @param newState currently active state of the node
	 */
	void onNodeStateChanged(NodeState oldState, NodeState newState);
	
	/**
	 * Called when the state of a license changes.
	 * 
	 * @param productIdentifier identifier of the product for which state of the license changes
	 * @param oldState state the license was in before the change
	 * @param newState current state of the license
	 */
	void onLicenseStateChanges(String productIdentifier, ProductLicenseState oldState, ProductLicenseState newState);
	
	/**
	 * Called when the state of a license stays the same.
	 * 
	 * @param productIdentifier identifier of the product for which state of the license stays the same
	 * @param currentState current state of the license
	 */
	void onLicenseStateNotModified(String productIdentifier, ProductLicenseState currentState);	
	
}
