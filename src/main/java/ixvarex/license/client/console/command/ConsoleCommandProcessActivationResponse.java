/*
 * Console command that reads an activation response file as UTF-8 text and passes it to
 * processActivateResponse on the shared licensing client.
 */
package ixvarex.license.client.console.command;

import java.io.File;

import ixvarex.license.client.api.LicenseClientFactory;
import ixvarex.license.util.console.ConsoleCommand;
import ixvarex.license.util.io.FileHelper;

public class ConsoleCommandProcessActivationResponse implements ConsoleCommand
{
	@Override
	public String getCommandName()
	{
		return "activateNode";
	}

	@Override
	public String getCommandLine()
	{
		return "<input file>";
	}

	@Override
	public boolean isCommandValid(String[] inputArgs)
	{
		// Exactly two entries, with index 1 naming the response file.
		if (inputArgs.length != 2) return false;
		return true;
	}

	@Override
	public void executeCommand(String[] inputArgs)
	{
		try
		{
			File xmlFile = new File(inputArgs[1]);
			
			String content = FileHelper.readStringContent(xmlFile, "UTF-8");
			// The boolean result is discarded, so failures show only as a printed stack trace.
			LicenseClientFactory.getLicenseClient().processActivateResponse(content);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}	
	}
}
