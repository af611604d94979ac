/*
 * Builds a LicensingClientCoreImpl and returns it wrapped by TransactionProxy, exposed only
 * through the LicensingClient interface.
 */
package ixvarex.license.impl.logic;

import ixvarex.license.client.api.LicensingClient;
import ixvarex.license.util.transaction.TransactionProxy;

public class LicenseClientFactory {
	
	public static LicensingClient createLicensingClient() {
		LicensingClientCoreImpl client= new LicensingClientCoreImpl();
		return TransactionProxy.newInstance(client, LicensingClient.class);
	}

}
