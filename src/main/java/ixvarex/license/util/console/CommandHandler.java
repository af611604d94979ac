package ixvarex.license.util.console;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ixvarex.license.util.string.StringFormatter;

/**
 * The CommandHandler can be used for implementing console applications that provide
 * command line or interactive mode. 
 * 
 * The CommandHandler provides the functionality for creating the interactive console mode (a
 * console in which the commands can be typed), the help mode (in case help is required, i.e.
 * output all available commands) and react to new coming commands.
 * 
 * Use this CommandHandler by calling the registerCommand() method either in the main or in the 
 * constructor of the main class and afterwards call interactiveMode() to start the interactive
 * console (if no command line arguments are provided) or the processCommandLine() method with the command
 * line arguments as input.
 * 
 *
 */
public class CommandHandler {

    private Map<String, ConsoleCommand> consoleCommands = new HashMap<>();
	private List<String> commandOrder = new ArrayList<>();
	
	/**
	 * Registers the specified command for the CommandHandler. You must call this method before
	 * calling the processCommandLine() or interactiveMode() method 
	 * @param command The command that needs to be added
	 */
	public void registerCommand(ConsoleCommand command) {
		// Registering a name again replaces the command, but the name is added to the order list a
		// second time.
		consoleCommands.put(command.getCommandName(), command);
		commandOrder.add(command.getCommandName());
	}
	
	/**
	 * This is a help function which just has to be called as soon is a command "help" is entered in the
	 * console input. It will output all available commands and how to use them. It justs call the 
	 * print functions of the registered commands.
	 */
	public void printHelp() {
	    System.out.println("Available commands: ");
	    System.out.println("============================");
	    
	    //determine the longest command
	    int max = 0;
	    for (String command : commandOrder) {
	        
	        if (command.length()>max) {
	            max = command.length();
	        }
	    }
	    // Column width is the longest name plus two, e.g. "install" (7) gives width 9.
	    max+=2;
	    
		for (String command : commandOrder) {
		    System.out.println("   " + StringFormatter.fixed(command, max) + " " + consoleCommands.get(command).getCommandLine());
		}
	}
	
	/**
	 * Splits the command line into its parts at spaces. Parts enclosed in quotes are kept
	 * together as a single argument, so that arguments may contain spaces.
	 */
	private String[] splitString(String commandLine) {
		List<String> commands = new ArrayList<>();
		while (commandLine.length() > 0) {
			
			int nextSpaceId = commandLine.indexOf(" ");
			// With trimmed input a space is never at index 0, so this branch only handles the last
			// token.
			if (nextSpaceId <= 0) { //no more space in command
				commands.add(commandLine);
				break;
			}
			else {
				String command = commandLine.substring(0, nextSpaceId);
				
				// A token only counts as quoted if a closing quote exists. For `"a b" c`, the
				// closing quote is at index 4, giving "a b", and the rest is "c".
				if (command.startsWith("\"") && commandLine.indexOf("\"", 1) > 0) {
					nextSpaceId = commandLine.indexOf("\"", 1);
					command = commandLine.substring(1, nextSpaceId);
				}
				
				command = command.trim();
				
				commands.add(command.trim());
				// Trimming collapses runs of spaces between arguments.
				commandLine = commandLine.substring(nextSpaceId + 1).trim();
			}
		}
		return commands.toArray(new String[commands.size()]);
	}
	
	/**
	 * Starts the commandline interface in interactive mode. Prints a ">" to the console and waits
	 * for a command to come in. Returns if exit is being entered
	 * @throws IOException In case the enviroment doesn't allow commandline mode   
	 */
	public void interactiveMode() throws IOException {
		BufferedReader br = new BufferedReader(new InputStreamReader(System.in)); 
		
		boolean running = true;
		while (running) {
			System.out.print("> ");
			String command = br.readLine();
			if (command == null) {
				// End of input (EOF) leaves interactive mode, just like "exit".
				return;
			}
			
			String[] args = splitString(command.trim());
			
			// Blank input yields an empty array, and processCommandLine returns true for it.
			running = processCommandLine(args);
		}
	}
	
	/**
	 * Will process the given commandLine as console commandline. Therefore each part of the 
	 * command arguments need to be separated. Quotes can be used in case some parts should be
	 * put together like they should be part of a command.
	 */
	public boolean processCommandLine(String[] args) {
		if (args.length == 0) {
			return true;
		}
		
		String command = args[0];
		
		if (args == null || args.length == 0 || args[0].equals("help")) {
			printHelp();
		}
		else if (args[0].equals("exit")) 
			return false;
		else if (consoleCommands.containsKey(command)) {
		    ConsoleCommand consoleCommand = consoleCommands.get(command);
		    if (consoleCommand.isCommandValid(args)) 
		    	consoleCommand.executeCommand(args);
			else 
			    System.out.println("Usage: " + consoleCommand.getCommandLine());			
		}
		else {
			System.out.println("Invalid command received. ");
			System.out.println("Available commands: " + commandOrder);
		}
		
		return true;
	}

}
