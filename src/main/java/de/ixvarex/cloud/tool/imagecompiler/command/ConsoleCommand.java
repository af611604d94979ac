/*
 * Contract for console commands: name, help lines, expert flag, pre-check and execution.
 */
package de.ixvarex.cloud.tool.imagecompiler.command;

import java.util.List;

public interface ConsoleCommand {
    String getName();

    List<String> getDescription();

    boolean isExpertCommand();

    boolean canExecute(String[] args);

    void execute(String[] args);
}
