/*
 * Console command that asks the shared licensing client for a product license request for one
 * product identifier and writes the returned text as UTF-8 to a file.
 */
package ixvarex.license.client.console.command;

import java.io.File;

import ixvarex.license.client.api.LicenseClientFactory;
import ixvarex.license.util.console.ConsoleCommand;
import ixvarex.license.util.io.FileHelper;

public class ConsoleCommandCreateProductRequest implements ConsoleCommand
{
	private String[] requiredProducts;
	
	public ConsoleCommandCreateProductRequest( String...requiredProducts )
	{
		this.requiredProducts = requiredProducts;
	}

	@Override
	public String getCommandName()
	{
		return "createProductRequest";
	}

	@Override
	public String getCommandLine()
	{
		return "<productIdentifier> <OutputFile>";
	}

	@Override
	public boolean isCommandValid(String[] inputArgs)
	{
		// Exactly three entries: index 1 is the product identifier and index 2 the output file,
		// while index 0 is not read.
		return inputArgs.length == 3;
	}

	@Override
	public void executeCommand(String[] inputArgs)
	{
		try
		{
			String request = LicenseClientFactory.getLicenseClient().createProductLicenseRequest(inputArgs[1]);
			
			FileHelper.writeTextContent(new File(inputArgs[2]), request, "UTF-8");

		}
		catch (Exception e)
		{
			System.err.println("Maybe a Node is not licensed yet!");
			e.printStackTrace();
		}		
	}
}
