/*
 * Exposes the licensing library's node-info console command under the name nodeInfo, delegating
 * both argument validation and execution to one ConsoleCommandNodeInfo instance held in a field.
 */
package de.ixvarex.cloud.tool.imagecompiler.command;

import de.ixvarex.cloud.tool.imagecompiler.TerminalHelper;
import de.ixvarex.cloud.tool.imagecompiler.command.handler.LicenseHandler;

import java.util.ArrayList;
import java.util.List;

import ixvarex.license.client.console.command.ConsoleCommandNodeInfo;

public class CommandNodeInfo implements ConsoleCommand {

    private ConsoleCommandNodeInfo command = new ConsoleCommandNodeInfo();

    @Override
    public String getName() {
        return "nodeInfo";
    }

    @Override
    public List<String> getDescription() {
        List<String> descriptionList = new ArrayList<String>();
        descriptionList.add("displays node information");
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
        // Whether the arguments are acceptable is decided entirely by the library command.
        return command.isCommandValid(args);
    }

    @Override
    public void execute(String[] args) {
        try {
            TerminalHelper.configurePrintStackTrace(args);
            // The returned client is discarded; the call runs before the delegated command, so an
            // exception it throws skips that command.
            LicenseHandler.getLicensingClient();
            command.executeCommand(args);        
        } catch (Exception e) {
            // Any exception from setup or from the delegated command is printed here instead of
            // propagating to the caller.
            TerminalHelper.println(e);
        }
    }    
}
