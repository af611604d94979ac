/*
 * Reads license data for the image build and provides a licensing client that is set up on first
 * use. appendLicenseInformation adds the license file content to the container configuration as a
 * Base64 property in its own scenario entry, so it reaches the container the same way as scenario
 * properties. getLicensingClient initializes the client with a public key bundled as a classpath
 * resource and a license store under the current working directory.
 */
package de.ixvarex.cloud.tool.imagecompiler.command.handler;

import de.ixvarex.cloud.tool.imagecompiler.TerminalHelper;
import de.ixvarex.cloud.tool.imagecompiler.model.ContainerConfiguration;
import de.ixvarex.cloud.tool.imagecompiler.model.ScenarioContainerConfiguration;
import de.ixvarex.cloud.tool.imagecompiler.model.ScenarioElementContainerConfiguration;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.PublicKey;
import java.util.Base64;

import ixvarex.license.client.api.LicenseClientFactory;
import ixvarex.license.client.api.LicensingClient;
import ixvarex.license.client.api.TrustedStorage;
import ixvarex.license.common.crypt.KeyHandler;

public class LicenseHandler {

    private static final String LICENSE_FILE_RESOURCE_PATH = "/config/security/licensepub.cer";

    /**
     * Returns the whole file as bytes, or null after printing and logging the error when it cannot
     * be read.
     */
    static public byte[] getContentFromLicenseFile(String licenseFilePath) {

        Path pathLicense = Paths.get(licenseFilePath);
        try {
            return Files.readAllBytes(pathLicense);
        } catch (IOException e) {
            TerminalHelper.println("Failed to read license information from " + licenseFilePath);
            TerminalHelper.println("Error: " + e.getMessage());
            TerminalHelper.println("Please see logfiles for details.");
            TerminalHelper.appendLog( e);
        }
        return null;
        
    }

    /**
     * Returns true when no license path is configured, in which case nothing is added, or when the
     * license was added. Only an unreadable license file gives false.
     */
    static public boolean appendLicenseInformation(ContainerConfiguration configuration) {

        if (configuration.getLicenseFileBasePath() != null) {

            byte[] licenseContent = getContentFromLicenseFile(configuration.getLicenseFileBasePath());
            if (licenseContent == null) {
                return false;
            }
                    
            // The license gets a dedicated scenario and element so it appears as an ordinary
            // property, ORCHESTRA_LICENSE, holding the file content Base64 encoded.
            ScenarioContainerConfiguration configSc = configuration.addConfiguration("__license_configuration__");
            ScenarioElementContainerConfiguration configElement = configSc.addElementConfiguration("license_configuration",
                    "license_configuration");
            configElement.addProperty("ORCHESTRA_LICENSE", Base64.getEncoder().encodeToString(licenseContent));

        }

        return true;

    }
    
    static public LicensingClient getLicensingClient() throws Exception {
        
        LicensingClient licensingClient = LicenseClientFactory.getLicenseClient();
        
        // Initialization runs only while the factory's client reports itself uninitialized; a
        // client that is already initialized is returned as is.
        if (!licensingClient.isInitialized()) {
        
            try (InputStream in =  LicenseHandler.class.getResourceAsStream(LICENSE_FILE_RESOURCE_PATH)) {
                PublicKey publicKey = KeyHandler.loadPublicKey(in);
                String workingDir = System.getProperty("user.dir");
                // The store is "licensestore" under the directory the JVM was started in, so its
                // location depends on where the tool is run.
                File licenseDir = new File(workingDir, "licensestore");
                TerminalHelper.println("initialize license in directory " +  workingDir);
                licensingClient.initialize(licenseDir, publicKey, new TrustedStorage[0]);
            }
        }
        return licensingClient;
    }
   
}
