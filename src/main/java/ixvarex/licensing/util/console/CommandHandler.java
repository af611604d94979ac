/*
 * Runs a small text console. Commands register under their names, and each line read from standard
 * input is split into words. The first word selects a registered command, which checks the words
 * and then either executes or prints its usage line. The words help and exit are handled before
 * any registered command, and the registration order drives the help listing.
 */
package ixvarex.licensing.util.console;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ixvarex.licensing.util.string.StringFormatter;

public class CommandHandler {
    private Map <String, ConsoleCommand> consoleCommands = new HashMap <String, ConsoleCommand> ();
    /**
     * Keeps names in registration order for help output, since the map has no order.
     */
    private List <String> commandOrder = new ArrayList <String> ();

    public void registerCommand (ConsoleCommand command) {
        // A second command with the same name replaces the map entry while its name is appended
        // again, so help lists it twice.
        consoleCommands.put (command.getCommandName (), command);
        commandOrder.add (command.getCommandName ());
    }

    public void printHelp () {
        System.out.println ("Available commands: ");
        System.out.println ("============================");
        // The column width is the longest name plus two; the names list and install give 9.
        int max = 0;
        for (String command : commandOrder) {
            if (command.length () > max) {
                max = command.length ();
            }
        }
        max += 2;

        for (String command : commandOrder) {
            System.out.println ("   " + StringFormatter.fixed (command, max) + " " + consoleCommands.get (command).getCommandLine ());
        }
    }

    /**
     * Splits on spaces and lets a word starting with a double quote run to the next quote; for
     * example, a "b c" d yields a, b c and d.
     */
    private String [] splitString (String commandLine) {
        List <String> commands = new ArrayList <String> ();
        while (commandLine.length () > 0) {
            int nextSpaceId = commandLine.indexOf (" ");
            if (nextSpaceId <= 0) {
                commands.add (commandLine);
                break;
            } else {
                String command = commandLine.substring (0, nextSpaceId);
                if (command.startsWith ("\"") && commandLine.indexOf ("\"", 1) > 0) {
                    // Quoted argument: take everything up to the closing quote
                    nextSpaceId = commandLine.indexOf ("\"", 1);
                    command = commandLine.substring (1, nextSpaceId);

                }
                command = command.trim ();
                commands.add (command.trim ());
                commandLine = commandLine.substring (nextSpaceId + 1).trim ();
            }
        }
        return commands.toArray (new String [commands.size()]);
    }
    
    public void interactiveMode () throws IOException {
        BufferedReader br = new BufferedReader (new InputStreamReader (System.in));
        while (true) {
            System.out.print ("> ");
            String command = br.readLine ();
            // readLine returns null at end of input, which ends the loop.
            if (command == null) {
                return;
            }
            // An empty line splits into no words and is ignored by processCommandLine.
            processCommandLine (splitString (command.trim ()));
        }
    }

    public void processCommandLine (String [] args) {
        if (args.length == 0) {
            return ;
        }
        final String command = args [0];
        if (args == null || args.length == 0 || args [0].equals ("help")) {
            printHelp ();

        } else if (args [0].equals ("exit")) {
            // Ends the whole JVM, not just the loop in interactiveMode.
            System.exit (0);
        } else if (consoleCommands.containsKey (command)) {
            ConsoleCommand consoleCommand = consoleCommands.get (command);
            if (consoleCommand.isCommandValid (args)) {
                consoleCommand.executeCommand (args);
            } else {
                System.out.println ("Usage: " + consoleCommand.getCommandLine ());
            }
        } else {
            System.out.println ("Invalid command received. ");
            System.out.println ("Available commands: " + commandOrder);
        }
    }

}
