/*
 * Implements the license-key command, which reads a license file through LicenseHandler and prints
 * its bytes Base64-encoded inside a ready-made configuration line for a container configuration.
 */
package de.ixvarex.cloud.tool.imagecompiler.command;

import de.ixvarex.cloud.tool.imagecompiler.TerminalHelper;
import de.ixvarex.cloud.tool.imagecompiler.command.handler.LicenseHandler;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

public class CommandLicenseKey implements ConsoleCommand {

    private CliSwitch switchLicense = new CliSwitch("-licenseFile", "--licenseFile");    

    @Override
    public String getName() {
        return "license-key";
    }

    @Override
    public List<String> getDescription() {
        List<String> descriptionList = new ArrayList<String>();
        descriptionList.add("prepare license key for container");
        descriptionList.add("");
        descriptionList.add("Required Switches:");
        descriptionList.add("------------------");
        descriptionList.add("-licenseFile <licensepath>     the path to the orchestra license that should be added to the container");
        descriptionList.add("Optional Switches:");
        descriptionList.add("------------------");
        descriptionList.add("-showStackTrace                use this switch to show stack trace on the console.");
        return descriptionList;
    }

    @Override
    public boolean isExpertCommand() {
        return false;
    }

    @Override
    public boolean canExecute(String[] args) {
        // Accepted only when a -licenseFile switch appears in args.
        if (!CliParser.hasSwitch(args, this.switchLicense)) {
            return false;
        }
        return true;        
    }

    @Override
    public void execute(String[] args) {

        String licenseFile = null;
        // With more than one argument the switch value is used, or null when it is absent;
        // otherwise the path is prompted for. A prompted path is not added to args, so the
        // stack-trace setup below sees only the original arguments.
        if (args.length>1) {
            licenseFile = CliParser.getSwitchValue(args, this.switchLicense, null);        
        } else {
            licenseFile = TerminalHelper.read("Enter the license file [required]: ");
        }
        
        // reconfigure stack trace
        TerminalHelper.configurePrintStackTrace(args);    
        
        byte[] licenseContent = LicenseHandler.getContentFromLicenseFile(licenseFile);
        // A null result means no content was obtained; the command returns without printing
        // anything itself.
        if (licenseContent == null) {
            return;
        }
        // Uses the standard Base64 alphabet with padding and no line breaks, e.g. the bytes 1, 2,
        // 3 encode to AQID.
        String licenseData = Base64.getEncoder().encodeToString(licenseContent);
        TerminalHelper.println("Please append the folling line to your container configuration");
        TerminalHelper.println("       ORCHESTRA_LICENSE: "+licenseData);
        TerminalHelper.println("");
        TerminalHelper.println("Finish license preparation.");
    }    
}
