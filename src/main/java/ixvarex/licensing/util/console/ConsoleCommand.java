package ixvarex.licensing.util.console;

public interface ConsoleCommand {
    public String getCommandName ();
    public String getCommandLine ();

    public boolean isCommandValid (String [] args);

    /**
     * Execute the command with the give command line.
     *
     * @param arg
     */
    public void executeCommand (String [] arg);
}
