/*
 * Reads container properties from a scenario archive and turns them into scenario, element and
 * property entries of a ContainerConfiguration. Names ending in psc are read as plain zip files,
 * and names ending in psx are first decrypted in memory through the licensing client. isApplicable
 * and loadContainerProperties each open the archive anew and scan for the entry
 * container/properties. analyzeScenarioFile parses that XML, adds one scenario named after the
 * root element, and fills it with landscape entries followed by credential entries. Binary
 * credential values are decoded here so a later build step can write them as files.
 */
package de.ixvarex.cloud.tool.imagecompiler.command.handler;

import de.ixvarex.cloud.tool.helper.XMLHelper;
import de.ixvarex.cloud.tool.imagecompiler.TerminalHelper;
import de.ixvarex.cloud.tool.imagecompiler.model.ContainerConfiguration;
import de.ixvarex.cloud.tool.imagecompiler.model.ContainerProperty;
import de.ixvarex.cloud.tool.imagecompiler.model.ScenarioContainerConfiguration;
import de.ixvarex.cloud.tool.imagecompiler.model.ScenarioElementContainerConfiguration;
import de.ixvarex.cloud.tool.imagecompiler.plugin.ScenarioAnalyzer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Base64;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import ixvarex.license.client.api.LicensingClient;
import ixvarex.license.client.model.DecryptedArtifact;

/**
 *
 * This analyzer reads the container properties file from the psx or psc file.
 *
 */
public class PscOnlyAnalyser implements ScenarioAnalyzer {

    /**
     * Scans entries in archive order and stops at the first one named exactly
     * container/properties; an archive without it returns false. Errors from opening or decrypting
     * propagate to the caller.
     */
    @Override
    public boolean isApplicable(File pscFile) throws Exception  {

        try (ZipInputStream zipIn = createPscInputStream(pscFile)) {
            ZipEntry entry = zipIn.getNextEntry();
            while (entry != null) {
                if (entry.getName().equals("container/properties")) {

                    return true;
                }
                entry = zipIn.getNextEntry();
            }
        }
        return false;
    }

    /**
     * Returns null both when the entry is missing and when opening or parsing fails; in the
     * failure case the error is printed and logged first.
     */
    private Document loadContainerProperties(File pscFile) {

        try (ZipInputStream zipIn = createPscInputStream(pscFile)) {
            ZipEntry entry = zipIn.getNextEntry();
            while (entry != null) {
                if (entry.getName().equals("container/properties")) {

                    // The parser sees only the current entry's data, because ZipInputStream
                    // reports end of stream at the entry boundary.
                    return XMLHelper.getDocumentBuilder().parse(new FilterInputStream(zipIn) {
                        @Override
                        public void close() throws IOException {
                            // as ZipInputStream must not be close overwrite
                            // close() with empty method.
                        }
                    });
                }
                entry = zipIn.getNextEntry();
            }

        } catch (Exception e) {
            TerminalHelper.println("Failed to read container properties from " + pscFile);
            TerminalHelper.println("Error: " + e.getMessage());
            TerminalHelper.println("Please see logfiles for details.");
            TerminalHelper.appendLog(e);
            
        }
        return null;
    }

    
    /**
     * Each credentialEntry becomes an element configuration named and typed by its attributes,
     * with one property for each nested entry element.
     */
    private void analyzeCredential(Document containerProperties, ContainerConfiguration configuration, ScenarioContainerConfiguration configSc) {
        
         
        // getElementsByTagName matches at any depth in the document, not only among the direct
        // children of the root.
        NodeList nodeList = containerProperties.getElementsByTagName("credentialEntry");
        // if there are credential entries then search for container properties
        if (nodeList != null && nodeList.getLength() > 0) {
            
            for (int i = 0; i < nodeList.getLength(); i++) {

                Element credentialEntry = (Element) nodeList.item(i);

                // credential entries
                
                ScenarioElementContainerConfiguration configElement = configSc.addElementConfiguration(credentialEntry.getAttribute("name"),
                        credentialEntry.getAttribute("type"));
                NodeList entries = credentialEntry.getElementsByTagName("entry");
                for (int e = 0; e < entries.getLength(); e++) {
                    Element landscapeProp = (Element) entries.item(e);
                    ContainerProperty containerProp = configElement.addProperty(landscapeProp.getAttribute("name"),
                            landscapeProp.getAttribute("value"));
                    containerProp.setPropertyDescription(landscapeProp.getAttribute("description"));
                    // Missing attributes read as empty strings, so only an explicit binary="true"
                    // counts. In BASE64 mode the encoded value stays as the property value.
                    // Otherwise the decoded bytes are attached as file data, and an invalid Base64
                    // value throws IllegalArgumentException, which ends the analysis of this
                    // scenario.
                    if (landscapeProp.getAttribute("binary").equals("true") && !configuration.getBinaryMode().equals(ContainerConfiguration.BINARYMODE_BASE64)) {
                        containerProp.setPropertyFileData(Base64.getDecoder().decode(landscapeProp.getAttribute("value")));
                    }

                    configElement.addProperty(containerProp);
                }
            }
          
        }
         
    }
    
    /**
     * Works like analyzeCredential but for landscapeEntry elements, and without any binary
     * handling, so every value is kept as text.
     */
    private void analyzeLandscapeEntries(Document containerProperties,
            ScenarioContainerConfiguration configSc) {

        
        NodeList nodeList = containerProperties.getElementsByTagName("landscapeEntry");
        // if there are landscape entries then search for container properties
        if (nodeList != null && nodeList.getLength() > 0) {

            for (int i = 0; i < nodeList.getLength(); i++) {

                Element landscape = (Element) nodeList.item(i);

                // landscape entries
                ScenarioElementContainerConfiguration configElement = configSc
                        .addElementConfiguration(landscape.getAttribute("name"), landscape.getAttribute("type"));
                NodeList entries = landscape.getElementsByTagName("entry");
                for (int e = 0; e < entries.getLength(); e++) {
                    Element landscapeProp = (Element) entries.item(e);
                    ContainerProperty containerProp = configElement.addProperty(landscapeProp.getAttribute("name"),
                            landscapeProp.getAttribute("value"));
                    containerProp.setPropertyDescription(landscapeProp.getAttribute("description"));
                    
                    configElement.addProperty(containerProp);
                }
            }
        }
    }

    /**
     * Throws IllegalStateException when no properties document can be read; ScenarioHandler
     * catches and reports it.
     */
    @Override
    public void analyzeScenarioFile(ContainerConfiguration containerConfiguration, File filePsc) {

        TerminalHelper.println("Analyzing process scenario: "+filePsc.getAbsolutePath());

        Document propertiesDocument = loadContainerProperties(filePsc);

        if (propertiesDocument == null) {
            throw new IllegalStateException("Failed to read container properties from " + filePsc);
        }

        // add a new scenario
        String scenarioName = propertiesDocument.getDocumentElement().getAttribute("name");
        ScenarioContainerConfiguration configSc = new ScenarioContainerConfiguration(scenarioName);

        // The scenario is added to the configuration before it is filled, so it stays there even
        // if filling throws partway through.
        containerConfiguration.addScenarioConfiguration(configSc);

        // Landscape elements are added before credential elements, which fixes their order inside
        // the scenario.
        this.analyzeLandscapeEntries(propertiesDocument, configSc);
        this.analyzeCredential(propertiesDocument, containerConfiguration, configSc);

    }
    
    /**
     * The psx branch loads both the whole file and its decrypted content into memory and goes
     * through the licensing client. A name ending in neither psx nor psc gives null.
     */
    public ZipInputStream createPscInputStream(File pscFile) throws Exception {
    
        ZipInputStream zipIn = null;
       if (pscFile.getName().endsWith("psx")) {
           LicensingClient licenseClient =  LicenseHandler.getLicensingClient();     
           byte[] psxBytes = Files.readAllBytes(pscFile.toPath());
           DecryptedArtifact decryptedScenario = licenseClient.decryptBinaryArtifact(psxBytes);
           zipIn = new ZipInputStream(new ByteArrayInputStream(decryptedScenario.getArtifactContent()));  
       }
       if (pscFile.getName().endsWith("psc")) {
           zipIn = new ZipInputStream(new FileInputStream(pscFile));
       }
       return zipIn;
    
    }

}
