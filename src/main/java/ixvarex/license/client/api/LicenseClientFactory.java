package ixvarex.license.client.api;

import java.lang.reflect.Method;

import ixvarex.license.common.model.LicensingException;

public class LicenseClientFactory
{
	/**
	 * volatile is required by the double-checked locking. Without it, another thread could see the
	 * reference before the client is fully built.
	 */
	private static volatile LicensingClient licensingClient = null;
	
	public static LicensingClient getLicenseClient() throws LicensingException
	{
		if (licensingClient == null) { // work with 'double-checked locking' to prevent overhead of synchronization  
			synchronized (LicenseClientFactory.class) {
				if (licensingClient == null)
				{
					try
					{
						// The implementing factory is loaded by reflection
						// in order to prevent linking these two classes hard.
						Class<?> licenseFactoryClass = LicenseClientFactory.class.getClassLoader().loadClass("ixvarex.license.impl.logic.LicenseClientFactory");
						// The target method must be public, static and take no parameters, since
						// it is invoked with a null receiver.
						Method factoryMethod = licenseFactoryClass.getMethod("createLicensingClient");
						licensingClient = (LicensingClient) factoryMethod.invoke(null);
					}
					catch (Exception e) {
						// Nothing is cached on failure, so the next call tries again.
						throw new LicensingException("Failed to create licensing client", e);
					}					
				}
			}
		}
		return licensingClient;
	}
	
	/**
	 * Returns null until getLicenseClient has succeeded, and never creates a client.
	 */
	public static LicensingClient getLicenseClientPlain() {
		return licensingClient;
	}
	
	/**
	 * The next getLicenseClient call creates a new client.
	 */
	public static void reset() {
		licensingClient = null;
	}
}
