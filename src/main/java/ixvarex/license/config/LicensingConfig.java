/*
 * Loads the licensing settings once from the classpath resource config/LicenseConfig.properties
 * and returns the same cached Properties object on every later call. The class cannot be
 * instantiated, so all access goes through the static getter.
 */
package ixvarex.license.config;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import ixvarex.license.common.model.LicensingException;

/**
 * The LicensingConfig class gives access to the license configuration 
 * parameters from the config file. 
 * 
 */

public class LicensingConfig {
	private static Properties properties = null;
		
	private LicensingConfig() {
	    // prevent creating direct instances
	}
	
	public static Properties getProperties() throws LicensingException {
		if (properties==null) {
			// Created before loading because loadProperties fills this static field; once it is
			// non-null, later calls skip loading.
			properties = new Properties();
			loadProperties();
		}

		return properties;
	}
	
	
	/* **********************************************************************
	 *                     PRIVATE METHODS
	 * ********************************************************************** */
	private static void loadProperties() throws LicensingException {
		try {
			InputStream licenseConfigData = LicensingConfig.class.getClassLoader().getResourceAsStream("config/LicenseConfig.properties");
			properties.load(licenseConfigData);
			licenseConfigData.close();
		} catch (IOException e) {
			throw new LicensingException("Failed to load properties", e);
		}
		
	}
}
