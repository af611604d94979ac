/*
 * Console command that builds an initial node activation request from a license key and a node
 * name, adds the product identifiers given to its constructor, and writes the request as UTF-8
 * text to a file.
 */
package ixvarex.license.client.console.command;

import java.io.File;

import ixvarex.license.client.api.LicenseClientFactory;
import ixvarex.license.util.console.ConsoleCommand;
import ixvarex.license.util.io.FileHelper;

public class ConsoleCommandInitialNodeActivation implements ConsoleCommand
{
	private String[] requiredProducts;
	
	public ConsoleCommandInitialNodeActivation(String...requiredProducts)
	{
		this.requiredProducts = requiredProducts;
	}

	@Override
	public String getCommandName()
	{
		return "createNodeActivation";
	}

	@Override
	public String getCommandLine()
	{
		return "<license-key> <node-name> <output file>";
	}

	@Override
	public boolean isCommandValid(String[] inputArgs)
	{
		// Exactly four entries: the license key at index 1, the node name at 2 and the output file
		// at 3.
		if (inputArgs.length != 4) return false;
		return true;
	}

	@Override
	public void executeCommand(String[] inputArgs)
	{
		try
		{
			String request = LicenseClientFactory.getLicenseClient().createInitialNodeActivationRequest(inputArgs[1], inputArgs[2], requiredProducts);
			FileHelper.writeTextContent(new File(inputArgs[3]), request, "UTF-8");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}		
	}

}
