/*
 * Implements the activateNode console command. It gets a response file path from the -response
 * switch or, when no switches are given, from an interactive prompt. It checks that the file
 * exists, reads it as UTF-8 text and hands the content to the licensing client for processing.
 * Every failure is printed on the terminal and the method returns without throwing.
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

public class CommandProcessActivationResponse implements ConsoleCommand {
    /**
     * Holds the -response and --response forms; the short form is also what the interactive prompt
     * in execute receives.
     */
    private CliSwitch switchResponse = new CliSwitch("-response","--response");
    @Override
    public String getName() {
        return "activateNode";
    }

    @Override
    public List<String> getDescription() {
        List<String> descriptionList = new ArrayList<>();
        descriptionList.add("activate an Orchestra node");
        descriptionList.add("");
        descriptionList.add("Required Switches:");
        descriptionList.add("------------------");
        descriptionList.add("-response < file>\tthe response file");
        descriptionList.add("Optional Switches:");
        descriptionList.add("------------------");
        descriptionList.add("-showStackTrace    use this switch to show stack trace on the console.");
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
        String strResponse = null;

        // A single argument means no switches were given, so the user is prompted and the answer
        // is gathered into newArgs.
        if (args.length == 1) {
            List<String> newArgs = new ArrayList<String>(Arrays.asList(args));

            TerminalHelper.readToArgs("Enter the response file [required] : ", switchResponse.getShortName(), newArgs);

            // toArray reuses args only if newArgs still fits; once the prompt has added entries, a
            // new and longer array is allocated.
            args = newArgs.toArray(args);
        }

        // Runs before any parsing or licensing call, so later error output already follows
        // -showStackTrace.
        TerminalHelper.configurePrintStackTrace(args);
        //get arguments
        strResponse = CliParser.getSwitchValue(args, switchResponse, null);
        if (strResponse == null) {
            TerminalHelper.print("Missing parameter: response");
            return;
        }
        File fileResponse = new File(strResponse);
        if (!fileResponse.exists()) {
            TerminalHelper.print("Invalid parameter: response, file does not exist.");
            return;
        }
        try {
            LicensingClient licensingClient = LicenseHandler.getLicensingClient();

            String content = FileHelper.readStringContent(fileResponse, "UTF-8");
            licensingClient.processActivateResponse(content);
            TerminalHelper.println("Activate node successfully.");

        } catch (Exception e) {
            TerminalHelper.println(e);
            return;
        }

    }
}
