/*
 * Implements the createNodeActivation console command, which asks the licensing client for an
 * initial node activation request and writes the returned text to a file. execute prompts for
 * customer key, node type, node name and target when args has exactly one element, then requires
 * an existing -target. It reads the other three values and passes them to the client obtained from
 * LicenseHandler. The request is written to a fixed file name inside the target directory, or to
 * the target path itself when that is not a directory.
 */
package de.ixvarex.cloud.tool.imagecompiler.command;

import de.ixvarex.cloud.tool.imagecompiler.TerminalHelper;
import de.ixvarex.cloud.tool.imagecompiler.command.handler.LicenseHandler;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ixvarex.license.client.api.LicensingClient;
import ixvarex.license.common.model.NodeType;

public class CommandInitialNodeActivation implements ConsoleCommand {

    /**
     * The short names of these switches are the keys that the interactive prompts add to the
     * argument list.
     */
    private CliSwitch switchCustomerKey = new CliSwitch("-customerKey", "--customerKey");

    private CliSwitch switchNodeType = new CliSwitch("-nodeType", "--nodeType");
    
    private CliSwitch switchNodeName = new CliSwitch("-nodeName", "--nodeName");
    
    private CliSwitch switchTarget = new CliSwitch("-target", "--target");

    @Override
    public String getName() {
        return "createNodeActivation";
    }

    @Override
    public List<String> getDescription() {
        List<String> descriptionList = new ArrayList<String>();
        descriptionList.add("generates license activation request file");
        descriptionList.add("");
        descriptionList.add("Required Switches:");
        descriptionList.add("------------------");
        descriptionList.add("-customerKey <customerKey>                            the customer key");
        descriptionList.add("-nodeType <Production|Integration|Development>        the type of node");
        descriptionList.add("-nodeName <nodeName>                                  the name of node");
        descriptionList.add("-target <directory>                                   the directory of request file");
        descriptionList.add("Optional Switches:");
        descriptionList.add("------------------");
        descriptionList.add("-showStackTrace                                       use this switch to show stack trace on the console.");
        return descriptionList;
    }

    @Override
    public boolean isExpertCommand() {
        return false;
    }

    @Override
    public boolean canExecute(String[] args) {
        return true;
    }

    @Override
    public void execute(String[] args) {
        String strCustomerKey = "";
        String strNodeType = "";
        String strNodeName = "";
        String strTarget = "";
        String activationRequest = null;

        // prompt input for each parameter if no parameter is given.
        if (args.length == 1) {
            // Copies into a growable list because Arrays.asList is fixed-size; the rebuilt array
            // replaces args so the parsing below treats prompted answers like typed switches.
            List<String> newArgs = new ArrayList<String>(Arrays.asList(args));
            TerminalHelper.readToArgs("Enter the customerKey [required] : ", this.switchCustomerKey.getShortName(), newArgs);
            TerminalHelper.readToArgs("Enter the node type (Production|Integration|Development) [required] : ", this.switchNodeType.getShortName(), newArgs);
            TerminalHelper.readToArgs("Enter the node name [required] : ", this.switchNodeName.getShortName(), newArgs);
            TerminalHelper.readToArgs("Enter the target directory [required] : ", this.switchTarget.getShortName(), newArgs);
            args = newArgs.toArray(args);
        }

        // reconfigure stack trace
        TerminalHelper.configurePrintStackTrace(args);

        // Only the target is checked up front; a missing customer key, node type or node name
        // arrives as null.
        if (CliParser.hasSwitch(args, this.switchTarget)) {
            strTarget = CliParser.getSwitchValue(args, this.switchTarget);
            File file = new File(strTarget);
            // exists is also true for a plain file, so an existing file target is accepted and
            // later overwritten by the writer.
            if (!file.exists()) {
                TerminalHelper.print("Invalid parameter: target, directory does not exist.");
                return;
            }

            strCustomerKey = CliParser.getSwitchValue(args, this.switchCustomerKey, null);
            strNodeType = CliParser.getSwitchValue(args, this.switchNodeType, null);
            strNodeName = CliParser.getSwitchValue(args, this.switchNodeName, null);
            strTarget = CliParser.getSwitchValue(args, this.switchTarget, null);
            
            try {
                LicensingClient licenseClient = LicenseHandler.getLicensingClient();
                // The node type is upper-cased before NodeType.valueOf, so Production and
                // production map to the same constant name; an unknown name throws
                // IllegalArgumentException, which the catch below prints. The last argument is an
                // empty String array.
                activationRequest = licenseClient.createInitialNodeActivationRequest(strCustomerKey, strNodeName, NodeType.valueOf(strNodeType.toUpperCase()), new String[0]);
                
                File targetFile = new File(strTarget);
                // A directory target receives the fixed file name; any other target is used as the
                // output file path directly.
                if (targetFile.isDirectory()) {
                    targetFile = new File(strTarget,"OrchestraNodeActivation.request");
                }
                
                // FileWriter truncates an existing file and uses the platform default charset;
                // try-with-resources flushes and closes the writer before the success message
                // prints.
                try (BufferedWriter writer = new BufferedWriter(new FileWriter(targetFile))){
                    writer.write(activationRequest);
                }
                TerminalHelper.printf("Node activation request was created: %s\n", targetFile.getAbsolutePath());
            } catch (Exception e) {
                // Any failure from getting the client, creating the request, converting the node
                // type or writing the file is printed here, and no success message appears.
                TerminalHelper.println(e);
            }
        } else {
            TerminalHelper.print("Missing parameter: target");
        }
    }
}
