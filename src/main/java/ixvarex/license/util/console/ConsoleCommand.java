package ixvarex.license.util.console;

/**
 * Interface for command processing in console applications like commandline or
 * console mode. Register the commands to the CommandHandler.
 * 
 */
public interface ConsoleCommand {

	/**
	 * Returns the name of the command used in the commandline to access this feature
	 */
	public String getCommandName();
	
	/**
	 * Returns a command with just the name of the command and the corresponding arguments
	 */
	public String getCommandLine(); 
	
	/**
	 * Returns true, if the given args are valid for execution
	 */
	public boolean isCommandValid(String[] args);
	
	/**
	 * Executes the command with the given args
	 */
	public void executeCommand(String[] args);
	
}
