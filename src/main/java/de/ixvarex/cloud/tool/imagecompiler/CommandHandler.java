/*
 * Routes console input to registered commands by name. Input either arrives as ready-made
 * arguments or is read line by line from standard input, then split into tokens and dispatched.
 * When the first token matches no command, help is shown; when a command's canExecute check fails,
 * that command's manual is printed instead.
 */
package de.ixvarex.cloud.tool.imagecompiler;

import de.ixvarex.cloud.tool.imagecompiler.command.CommandHelp;
import de.ixvarex.cloud.tool.imagecompiler.command.ConsoleCommand;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CommandHandler {
	/**
	 * Keyed by getName(), so registering a second command with the same name replaces the first.
	 * Insertion order is kept for any code that iterates the map.
	 */
	private Map<String, ConsoleCommand> commandMap = new LinkedHashMap<>();

	void registerCommand(ConsoleCommand command){
		commandMap.put(command.getName(), command);
	}

	Map<String, ConsoleCommand> getCommandMap() {
		return commandMap;
	}

	/**
	 * Splits on spaces, and a token that starts with a quote runs to the next quote, so "a b" c
	 * becomes [a b, c] and help -e becomes [help, -e].
	 */
	private static String[] splitString(String commandLine) {
		List<String> commands = new ArrayList<String>();

		while (commandLine.length() > 0) {
			int nextSpaceId = commandLine.indexOf(" ");
			if (nextSpaceId <= 0) {
				commands.add(commandLine);
				break;
			}

			String command = commandLine.substring(0, nextSpaceId);
			if (command.startsWith("\"") && commandLine.indexOf("\"", 1) > 0) {
				nextSpaceId = commandLine.indexOf("\"", 1);
				command = commandLine.substring(1, nextSpaceId);
			}

			command = command.trim();

			commands.add(command.trim());
			commandLine = commandLine.substring(nextSpaceId + 1).trim();
		}

		if (!commands.isEmpty()) {
			return commands.toArray(new String[0]);
		}

		return new String[0];
	}

	void interactiveMode() throws IOException {
		printWelcome();

		BufferedReader br = new BufferedReader(new InputStreamReader(System.in));

		while (true) {
			TerminalHelper.print("> ");
			String command = br.readLine();
			// readLine returns null at end of input, which ends the loop.
			if (command == null) {
				return;
			}

			// print does not echo typed input, so it is logged here to keep the log file a full
			// transcript.
			TerminalHelper.appendLogLine(command);

			processCommandLine(splitString(command.trim()));
		}
	}

	void processCommandLine(String[] args) {
		if(args == null || args.length == 0) return;
		String command = args[0];
		// The first token names the command, and the full array, name included, is passed on to
		// canExecute and execute.
		if(commandMap.containsKey(command)){
			ConsoleCommand consoleCommand = commandMap.get(command);
			if (consoleCommand.canExecute(args)) {
				consoleCommand.execute(args);
				TerminalHelper.println();
			} else {
				TerminalHelper.println();
				TerminalHelper.println("invalid input for the command!");
				CommandHelp.printCommandManual(consoleCommand);
			}
		} else {
			TerminalHelper.printf("Unknown command received! %n%n");
			printHelp();
		}
	}
	
	private void printHelp() {
		// Relies on a command registered under "help", which is executed with null args.
		ConsoleCommand consoleCommand = commandMap.get("help");
		consoleCommand.execute(null);
	}

	private void printWelcome() {
		TerminalHelper.println("Welcome to the image compiler! Type 'help' to get a list of");
		TerminalHelper.println("all user commands or type 'help -e' to get the expert commands.");
		TerminalHelper.println();
	}
}
