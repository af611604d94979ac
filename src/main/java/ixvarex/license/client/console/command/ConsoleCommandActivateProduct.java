/*
 * Console command that reads a product license response file as UTF-8 text and passes it, with an
 * optional product key, to addLicense on the shared licensing client.
 */
package ixvarex.license.client.console.command;

import java.io.File;

import ixvarex.license.client.api.LicenseClientFactory;
import ixvarex.license.util.console.ConsoleCommand;
import ixvarex.license.util.io.FileHelper;

public class ConsoleCommandActivateProduct implements ConsoleCommand
{
	@Override
	public String getCommandName()
	{
		return "activateProduct";
	}

	@Override
	public String getCommandLine()
	{
		return "<product license> [<product key>]";
	}

	@Override
	public boolean isCommandValid(String[] inputArgs)
	{
		// Accepts two or three entries: index 0 is not read, index 1 is the license file and index
		// 2 the optional product key, which otherwise stays null.
		if (inputArgs.length >= 2 &&
			inputArgs.length <= 3)
		{
			return true;
		}
		return false;
	}

	@Override
	public void executeCommand(String[] inputArgs)
	{
		try
		{
			File licenseFile = new File(inputArgs[1]);			
			String content = FileHelper.readStringContent(licenseFile, "UTF-8");
			String productKey = null;
			if (inputArgs.length == 3) productKey = inputArgs[2]; 
			LicenseClientFactory.getLicenseClient().addLicense(content, productKey);		
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

}
