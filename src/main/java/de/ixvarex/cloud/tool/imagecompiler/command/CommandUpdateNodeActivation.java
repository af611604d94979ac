/*
 * Implements the updateNodeActivation console command. It takes a target directory from the
 * -target switch or an interactive prompt, asks the licensing client for this node's name and
 * builds an updated node-activation request for it. The request is written as UTF-8 text to a
 * fixed file name in that directory. A missing or nonexistent target, and any licensing or write
 * failure, is printed, and the command returns without throwing.
 */
package de.ixvarex.cloud.tool.imagecompiler.command;

import de.ixvarex.cloud.tool.imagecompiler.TerminalHelper;
import de.ixvarex.cloud.tool.imagecompiler.command.handler.LicenseHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ixvarex.license.client.api.LicensingClient;
import ixvarex.license.util.io.FileHelper;

public class CommandUpdateNodeActivation implements ConsoleCommand {
    private CliSwitch switchTarget = new CliSwitch("-target","--target");
    @Override
    public String getName() {
        return "updateNodeActivation";
    }

    @Override
    public List<String> getDescription() {
        List<String> descriptionList = new ArrayList<>();
        descriptionList.add("generates updated license activation request file");
        descriptionList.add("");
        descriptionList.add("Required Switches:");
        descriptionList.add("------------------");
        descriptionList.add("-target <directory>        the directory of request file");
        descriptionList.add("Optional Switches:");
        descriptionList.add("------------------");
        descriptionList.add("-showStackTrace            use this switch to show stack trace on the console.");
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
        String strTarget = "";

        // A single argument means no switches were given, so the directory is prompted for and
        // added to newArgs.
        if (args.length == 1) {
            List<String> newArgs = new ArrayList<String>(Arrays.asList(args));

            TerminalHelper.readToArgs("Enter the target directory [required] : ", switchTarget.getShortName(), newArgs);

            // toArray allocates a longer array once the prompt has extended newArgs.
            args = newArgs.toArray(args);
        }

        // Configured before validation, so any error printed later already follows
        // -showStackTrace.
        TerminalHelper.configurePrintStackTrace(args);
        //get arguments
        if (CliParser.hasSwitch(args, switchTarget)) {
            strTarget = CliParser.getSwitchValue(args, switchTarget);
            File file = new File(strTarget);
            // Only existence is tested here; the path is then used as the parent of the request
            // file.
            if(!file.exists()){
                TerminalHelper.print("Invalid parameter: target, directory does not exist.");
                return;
            }
        } else {
            TerminalHelper.print("Missing parameter: target");
            return;
        }
        // The file name is fixed, so every run that uses the same directory targets the same file.
        File targetFile = new File(strTarget, "OrchestraNodeActivation.request");
        try {
            LicensingClient licensingClient = LicenseHandler.getLicensingClient();

            String request = null;
            // The node name comes from the licensing client itself, so the request is built for
            // the node that the client reports.
            String nodeName = licensingClient.getNodeInfo().getNodeName();
            request = licensingClient.createUpdateRequestForNodeActivation(nodeName);
            FileHelper.writeTextContent(targetFile, request, "UTF-8");
            TerminalHelper.printf("Node activation request was created: %s\n", targetFile.getAbsolutePath());
        }catch (Exception e){
            TerminalHelper.println(e);
            return;
        }
    }

}
