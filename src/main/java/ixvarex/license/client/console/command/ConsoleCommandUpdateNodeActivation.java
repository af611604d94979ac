/*
 * Console command that creates an update request for an already activated node and writes it as
 * UTF-8 text to the file named at index 1.
 */
package ixvarex.license.client.console.command;

import java.io.File;

import ixvarex.license.client.api.LicenseClientFactory;
import ixvarex.license.util.console.ConsoleCommand;
import ixvarex.license.util.io.FileHelper;

public class ConsoleCommandUpdateNodeActivation implements ConsoleCommand
{
	@Override
	public String getCommandName()
	{
		return "updateNodeActivation";
	}

	@Override
	public String getCommandLine()
	{
		return "<output file>";
	}

	@Override
	public boolean isCommandValid(String[] inputArgs)
	{
		if (inputArgs.length != 2) return false;
		return true;
	}

	@Override
	public void executeCommand(String[] inputArgs)
	{
		try
		{
			// The node name comes from the stored node info first; if that lookup fails, no
			// request is created and no file is written.
			String nodeName = LicenseClientFactory.getLicenseClient().getNodeInfo().getNodeName();
			String request = LicenseClientFactory.getLicenseClient().createUpdateRequestForNodeActivation(nodeName);
			FileHelper.writeTextContent(new File(inputArgs[1]), request, "UTF-8");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}		
	}

}
