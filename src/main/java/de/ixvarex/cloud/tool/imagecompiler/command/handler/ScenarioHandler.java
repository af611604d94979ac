/*
 * Runs each configured scenario file through the psc/psx analyzer in input order, adding its
 * properties to the shared configuration. Processing stops at the first file that lacks container
 * properties or fails, and the method then returns false. Scenarios analyzed before that point
 * stay in the configuration. An empty path list returns true without doing anything.
 */
package de.ixvarex.cloud.tool.imagecompiler.command.handler;

import de.ixvarex.cloud.tool.imagecompiler.TerminalHelper;
import de.ixvarex.cloud.tool.imagecompiler.model.ContainerConfiguration;

import java.io.File;

/**
 * The scenario handler iterates over the given scenario files and calls the corresponding analyzer
 *
 */
public class ScenarioHandler {


    static public boolean analyzeScenarioFiles(ContainerConfiguration configuration) {

        String[] paths = configuration.getPscInputPaths();
        
        PscOnlyAnalyser pscOnly = new PscOnlyAnalyser();
        

        
        for (String entry : paths) {
            
            // Each file is opened twice, once to check applicability and once to analyze it, and
            // for a psx file each pass decrypts the archive again.
            File pscFileRef = new File(entry);

            try {
            
               if (pscOnly.isApplicable(pscFileRef)) {
                   TerminalHelper.println("Using container properties provided by the psc file");
                   pscOnly.analyzeScenarioFile(configuration, pscFileRef);
               } else {
                   
                   TerminalHelper.println("Scenario " + entry + " is skipped. The scenario was created with an Orchestra Version less than 4.10.");
                   TerminalHelper.println("Please use a new orchestra version for generating the psc or psx file");
                   return false;
               }
            
               
            } catch (Exception e) {
               
                // The stack trace goes to standard error in addition to the log file.
                e.printStackTrace();
                TerminalHelper.println("Failed to analyse scenario " + entry + " due to " + e.getMessage());
                TerminalHelper.println("Please see logfiles for details.");
                TerminalHelper.appendLog(e);
                return false;
            }
            

        }
        return true;
    }

}
