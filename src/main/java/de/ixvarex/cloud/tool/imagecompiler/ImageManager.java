/*
 * Starts the tool by building a command handler and registering every command. It then either runs
 * the program arguments as a single command line or, when there are none, enters the interactive
 * prompt. Any exception is reported through the terminal helper, and the log file is flushed and
 * closed on every exit path.
 */
package de.ixvarex.cloud.tool.imagecompiler;

import de.ixvarex.cloud.tool.imagecompiler.command.CommandActivateProduct;
import de.ixvarex.cloud.tool.imagecompiler.command.CommandBuildImage;
import de.ixvarex.cloud.tool.imagecompiler.command.CommandCreateBaseImage;
import de.ixvarex.cloud.tool.imagecompiler.command.CommandExit;
import de.ixvarex.cloud.tool.imagecompiler.command.CommandHelp;
import de.ixvarex.cloud.tool.imagecompiler.command.CommandImageCompile;
import de.ixvarex.cloud.tool.imagecompiler.command.CommandInitialNodeActivation;
import de.ixvarex.cloud.tool.imagecompiler.command.CommandLicenseKey;
import de.ixvarex.cloud.tool.imagecompiler.command.CommandNodeInfo;
import de.ixvarex.cloud.tool.imagecompiler.command.CommandProcessActivationResponse;
import de.ixvarex.cloud.tool.imagecompiler.command.CommandPushImage;
import de.ixvarex.cloud.tool.imagecompiler.command.CommandUpdateImage;
import de.ixvarex.cloud.tool.imagecompiler.command.CommandUpdateNodeActivation;

public class ImageManager {

	public static void main(String[] args) {
		try {
			CommandHandler commandHandler = new CommandHandler();

			// The handler's map keeps commands in this registration order.
			commandHandler.registerCommand(new CommandImageCompile());
			commandHandler.registerCommand(new CommandCreateBaseImage());
			commandHandler.registerCommand(new CommandBuildImage());
			commandHandler.registerCommand(new CommandUpdateImage());
			commandHandler.registerCommand(new CommandPushImage());
			commandHandler.registerCommand(new CommandLicenseKey());
			commandHandler.registerCommand(new CommandInitialNodeActivation());
			commandHandler.registerCommand(new CommandUpdateNodeActivation());
			commandHandler.registerCommand(new CommandProcessActivationResponse());
			commandHandler.registerCommand(new CommandActivateProduct());
			commandHandler.registerCommand(new CommandNodeInfo());
			commandHandler.registerCommand(new CommandExit());
			// Registered last and given the handler's map, which at this point already holds all
			// the other commands.
			commandHandler.registerCommand(new CommandHelp(commandHandler.getCommandMap()));

			if (args.length > 0) {
				// The first program argument is taken as the command name, e.g. activateProduct
				// -licenseFile lic.txt.
				commandHandler.processCommandLine(args);
			} else {
				commandHandler.interactiveMode();
			}
		} catch (Exception e) {
			e.printStackTrace();
			TerminalHelper.println(e);
		} finally {
			// Runs after both success and failure, so buffered log output is still written.
			TerminalHelper.shutdown();
		}

	}
}
