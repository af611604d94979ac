/*
 * Implements the activateProduct console command, which passes the contents of a license file and
 * an optional activation key to the licensing client. When called with only its name, it first
 * prompts for both values and appends them as switches. The interactive and argument paths then
 * share the same validation.
 */
package de.ixvarex.cloud.tool.imagecompiler.command;

import de.ixvarex.cloud.tool.imagecompiler.TerminalHelper;
import de.ixvarex.cloud.tool.imagecompiler.command.handler.LicenseHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ixvarex.license.client.api.LicensingClient;
import ixvarex.license.util.io.FileHelper;

public class CommandActivateProduct implements ConsoleCommand {
	private CliSwitch switchLicenseFile = new CliSwitch("-licenseFile", "--licenseFile");
    private CliSwitch switchProductKey = new CliSwitch("-activationKey", "--activationKey");

	@Override
	public String getName() {
		return "activateProduct";
	}

	@Override
	public List<String> getDescription() {
		List<String> descriptionList = new ArrayList<>();
		descriptionList.add("activates product license");
		descriptionList.add("");
		descriptionList.add("Required Switches:");
		descriptionList.add("------------------");
		descriptionList.add("-licenseFile < file>                    the product license file");
		descriptionList.add("");
		descriptionList.add("Optional Switches:");
		descriptionList.add("------------------");
		descriptionList.add("-activationKey <activationKey>         the product activation key");
		descriptionList.add("-showStackTrace                        use this switch to show stack trace on the console.");
		return descriptionList;
	}

	@Override
	public boolean isExpertCommand() {
		return false;
	}

	@Override
	public boolean canExecute(String[] args) {
		// Always accepts. Required switches and file existence are checked inside execute, which
		// prints a message and returns when they fail.
		return true;
	}

	@Override
	public void execute(String[] args) {
		String strLicenseFile = "";
		String strProductKey = null;

		// Only the command name was given, so the values are collected interactively.
		if(args.length == 1) {
            List<String> newArgs = new ArrayList<>(Arrays.asList(args));
            TerminalHelper.readToArgs("Enter the license file [required] : ", switchLicenseFile.getShortName(), newArgs);
            TerminalHelper.readToArgs("Enter the activation key : ", switchProductKey.getShortName(), newArgs);
            // toArray(args) fills args when the list still has one element (both prompts left
            // empty), and otherwise returns a new, larger array.
            args = newArgs.toArray(args);
        }

		// Runs on the final args, so a -showStackTrace passed on the command line governs how the
		// exception below is printed.
		TerminalHelper.configurePrintStackTrace(args);

		if(!CliParser.hasSwitch(args, switchLicenseFile)) {
			TerminalHelper.print("Missing parameter: licenseFile");
			return;
		}
		strLicenseFile = CliParser.getSwitchValue(args, switchLicenseFile);

		File file = new File(strLicenseFile);
		if (!file.exists()) {
			TerminalHelper.print("Invalid parameter: licenseFile, file does not exist.");
			return;
		}

		// Stays null when no activation key is supplied, and is passed to addLicense as it is.
		strProductKey = CliParser.getSwitchValue(args, switchProductKey, null);

		try {
			// The file is read as UTF-8 text. Any failure here or in the licensing client is
			// reported through TerminalHelper.println(Exception), which also logs the trace.
			String content = FileHelper.readStringContent(new File(strLicenseFile), "UTF-8");
			LicensingClient licensingClient = LicenseHandler.getLicensingClient();
			licensingClient.addLicense(content, strProductKey);
			TerminalHelper.println("Activate product successfully.");
		} catch (Exception e) {
			TerminalHelper.println(e);
		}
	}
}
