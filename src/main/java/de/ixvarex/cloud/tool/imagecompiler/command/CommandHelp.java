/*
 * Prints the help screen from a shared map of commands. User commands are always listed, and
 * expert commands only when -e or --expert is present. Each command is printed by the static
 * printCommandManual as its name followed by indented description lines.
 */
package de.ixvarex.cloud.tool.imagecompiler.command;

import de.ixvarex.cloud.tool.imagecompiler.TerminalHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CommandHelp implements ConsoleCommand {

	public static final String HELP = "help";

	/**
	 * The caller's map is stored as a reference, not copied, so commands in it at the time execute
	 * runs are listed in the map's iteration order.
	 */
	private Map<String, ConsoleCommand> commandMap;
	
	private CliSwitch switchExpert = new CliSwitch("-e", "--expert");
	
	public CommandHelp(Map<String, ConsoleCommand> commandMap) {
		super();
		this.commandMap = commandMap;
	}

	@Override
	public String getName() {
		return HELP;
	}

	@Override
	public List<String> getDescription() {
		List<String> descriptionList = new ArrayList<String>();
		descriptionList.add("prints this help screen with a list of all available command and their description");
		descriptionList.add("");
		descriptionList.add("Optional Switches:");
		descriptionList.add("------------------");
		descriptionList.add("-e, --expert   prints also the expert commands");
		return descriptionList;
	}
	
	@Override
	public boolean isExpertCommand() {
		return false;
	}

	@Override
	public boolean canExecute(String[] args) {
		// Accepts either the command alone or the command plus exactly one expert switch. Any
		// other argument count or switch is rejected.
		if (args.length == 1) {
			return true;
		}
		if (args.length == 2 && CliParser.hasSwitch(args, switchExpert)) {
			return true;
		}
		return false;
	}

	@Override
	public void execute(String[] args) {

		List<ConsoleCommand> userCommandList = new ArrayList<>();
		List<ConsoleCommand> expertCommandList = new ArrayList<>();

		// Commands are split by isExpertCommand first, so the two groups can be printed under
		// separate headings.
		for (ConsoleCommand command: commandMap.values()) {
			if (command.isExpertCommand()) {
				expertCommandList.add(command);
			} else {
				userCommandList.add(command);
			}
		}

		TerminalHelper.println("User Commands");
		TerminalHelper.println("-------------");
		TerminalHelper.println();
		for (ConsoleCommand userCommand : userCommandList) {
			printCommandManual(userCommand);
		}
		if (CliParser.hasSwitch(args, switchExpert)) {
			TerminalHelper.println("Expert Commands");
			TerminalHelper.println("---------------");
			TerminalHelper.println();
			for (ConsoleCommand expertCommand : expertCommandList) {
				printCommandManual(expertCommand);
			}
		}
	}

	/**
	 * Static so a single command's manual can be printed from elsewhere. A null or empty
	 * description prints a placeholder line. Each description line is prefixed by seven spaces
	 * plus a separator space through the printf format.
	 */
	public static void printCommandManual(ConsoleCommand command) {
		List<String> description = command.getDescription();
		TerminalHelper.println(command.getName());
		if (description == null || description.isEmpty()) {
			TerminalHelper.println("no description available");
		} else {
			for(String line : description) {
				TerminalHelper.printf("%s %s %n", "       ", line);
			}
		}
		TerminalHelper.println();
	}

}
