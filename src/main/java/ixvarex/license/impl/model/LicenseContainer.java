/*
 * Storage contract for licensing state: the customer key, this node's activation, per-product
 * licences keyed by product identifier, a map of license variables and an emergency key. The check
 * methods report whether a stored object is absent, corrupt or valid without returning it. The
 * transaction handler is exposed so callers can group writes.
 */
package ixvarex.license.impl.model;

import java.util.List;

import ixvarex.license.common.model.CustomerKey;
import ixvarex.license.common.model.EmergencyKey;
import ixvarex.license.common.model.LicensingException;
import ixvarex.license.common.model.NodeActivation;
import ixvarex.license.common.model.NodeBoundProductLicense;
import ixvarex.license.util.transaction.TransactionHandler;

public interface LicenseContainer {
	TransactionHandler getTransactionHandler();
	
	void storeCustomerKey(CustomerKey customerKey) throws LicensingException;
	ObjectState checkCustomerKey() throws LicensingException;
	CustomerKey getCustomerKey() throws LicensingException;
	
	ObjectState checkNodeActivation() throws LicensingException;
	NodeActivation getNodeActivation() throws LicensingException;
	void storeNodeActivation(NodeActivation activation) throws LicensingException;
	
	/**
	 * Lookups take a product identifier while removeLicense takes a licence identifier; the file
	 * implementation uses both as the file name stem.
	 */
	ObjectState checkProductLicense(String productIdentifier) throws LicensingException;
	NodeBoundProductLicense getProductLicense(String productIdentifier) throws LicensingException;
	List<NodeBoundProductLicense> getProductLicenses() throws LicensingException;
	void storeLicense(NodeBoundProductLicense license) throws LicensingException;
	void removeLicense(String licenseIdentifier) throws LicensingException;
	
	void storeLicenseVariables(LicenseVariableMap variableContainer) throws LicensingException;
	LicenseVariableMap getLicenseVariables() throws LicensingException;
	EmergencyKey getEmergencyKey() throws LicensingException;
}
