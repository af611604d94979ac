/*
 * Console command that prints the node's customer, identifier and state, then one row for each
 * licensed product, all read from the shared licensing client.
 */
package ixvarex.license.client.console.command;

import ixvarex.license.client.api.LicenseClientFactory;
import ixvarex.license.client.model.LicensedProduct;
import ixvarex.license.client.model.NodeInfo;
import ixvarex.license.util.console.ConsoleCommand;
import ixvarex.license.util.string.StringFormatter;

public class ConsoleCommandNodeInfo implements ConsoleCommand
{
	@Override
	public String getCommandName()
	{
		return "nodeInfo";
	}

	@Override
	public String getCommandLine()
	{
		return "";
	}
	
	@Override
	public boolean isCommandValid(String[] inputArgs)
	{
		if (inputArgs.length != 1) return false;
		return true;
	}
	
	@Override
	public void executeCommand(String[] inputArgs)
	{
		try
		{
			NodeInfo nodeInfo = LicenseClientFactory.getLicenseClient().getNodeInfo();
			
			System.out.println();
			System.out.println("==[Node information]=========================================================");
			System.out.println("  Customer:   " + nodeInfo.getCustomerName() + ", " + nodeInfo.getDescription());
			System.out.println("  identifier: " + nodeInfo.getNodeIdentifier());
			System.out.println("  state:      " + nodeInfo.getNodeState());
			System.out.println();
			System.out.println("==[Licensed products]========================================================");
			// The product list comes from a second getLicenseClient call, which returns the
			// instance the factory already stored unless reset was called in between.
			for (LicensedProduct product : LicenseClientFactory.getLicenseClient().getLicensedProducts())
			{
				// Each column goes through StringFormatter.fixed, with width 38 for the identifier
				// and 25 for the others, and is followed by a bar separator.
				System.out.print(StringFormatter.fixed(product.getProductIdentifier(), 38) + " | ");
				System.out.print(StringFormatter.fixed(product.getProductName(), 25) + " | ");
				System.out.print(StringFormatter.fixed(product.getProductDescription(), 25) + " | ");
				System.out.print(StringFormatter.fixed(product.getLicenseState().toString(), 25) + " | ");
				System.out.println();
			}			
			System.out.println();
		}
		catch (Exception e)
		{
			// Any failure, such as a null license state, ends the listing with a stack trace, and
			// rows already printed stay on the console.
			e.printStackTrace();
		}
	}

}
