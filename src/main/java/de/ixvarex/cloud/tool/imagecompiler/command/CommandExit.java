/*
 * Console command named "exit" that ends the JVM with status 0 through System.exit. It accepts
 * only an argument array of exactly one element, so any extra switch makes canExecute reject it.
 */
package de.ixvarex.cloud.tool.imagecompiler.command;

import java.util.ArrayList;
import java.util.List;

public class CommandExit implements ConsoleCommand {
	
	@Override
	public String getName() {
		return "exit";
	}

	@Override
	public List<String> getDescription() {
		List<String> descriptionList = new ArrayList<String>();
		descriptionList.add("exits the Image Manager");
		return descriptionList;
	}
	
	@Override
	public boolean isExpertCommand() {
		return false;
	}

	@Override
	public boolean canExecute(String[] args) {
        return args.length == 1;
	}
	
	@Override
	public void execute(String[] args) {
		System.exit(0);
	}
}
