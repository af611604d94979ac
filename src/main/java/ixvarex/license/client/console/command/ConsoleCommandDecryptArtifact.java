/*
 * Console command that reads an encrypted artifact file as bytes, decrypts it through the shared
 * licensing client and writes the decrypted content to an output file.
 */
package ixvarex.license.client.console.command;

import java.io.File;

import ixvarex.license.client.api.LicenseClientFactory;
import ixvarex.license.client.model.DecryptedArtifact;
import ixvarex.license.util.console.ConsoleCommand;
import ixvarex.license.util.io.FileHelper;

public class ConsoleCommandDecryptArtifact implements ConsoleCommand
{
	@Override
	public String getCommandName()
	{
		return "decryptArtifact";
	}

	@Override
	public String getCommandLine()
	{
		return "<encrypted artifact> <output file> <product-key>";
	}

	@Override
	public boolean isCommandValid(String[] inputArgs)
	{
		// Three or more entries pass, with index 1 as the encrypted file and index 2 as the output
		// file.
		if (inputArgs.length < 3) return false;
		return true;
	}

	@Override
	public void executeCommand(String[] inputArgs)
	{
		try
		{
			File encryptedFile = new File(inputArgs[1]);
			File decryptedFile = new File(inputArgs[2]);
			String productKey = null;
			
			byte[] content = FileHelper.readContent(encryptedFile);
			// The key at index 3 is used only when exactly four entries are given; with three or
			// five or more, null goes to decryptBinaryArtifact.
			if (inputArgs.length == 4) productKey = inputArgs[3];
			
			DecryptedArtifact decryptedArtifact = LicenseClientFactory.getLicenseClient().decryptBinaryArtifact(productKey, content);
			FileHelper.writeContent(decryptedFile, decryptedArtifact.getArtifactContent());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}	
	}
}
