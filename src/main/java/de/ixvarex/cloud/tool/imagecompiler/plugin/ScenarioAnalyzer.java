/*
 * Contract for plugins that test whether a file applies, then analyze it against a container
 * configuration.
 */
package de.ixvarex.cloud.tool.imagecompiler.plugin;

import de.ixvarex.cloud.tool.imagecompiler.model.ContainerConfiguration;

import java.io.File;

public interface ScenarioAnalyzer {

    /**
     * Declares any checked exception; analyzeScenarioFile declares none.
     */
    boolean isApplicable(File file) throws Exception;
    void analyzeScenarioFile(ContainerConfiguration containerConfiguration, File file);

}
