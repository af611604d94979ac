/*
 * Console entry point that expects exactly two arguments, a public key file and a license
 * directory. It loads the key, initializes the license client with the key and the directory,
 * registers the console commands with a CommandHandler and then hands control to its interactive
 * mode. The key is kept in a static field that init fills, and main runs init before it registers
 * any command.
 */
package ixvarex.license.client.console;

import java.io.File;
import java.io.FileInputStream;
import java.security.PublicKey;

import ixvarex.license.client.api.LicenseClientFactory;
import ixvarex.license.client.api.TrustedStorage;
import ixvarex.license.client.console.command.ConsoleCommandActivateProduct;
import ixvarex.license.client.console.command.ConsoleCommandCreateProductRequest;
import ixvarex.license.client.console.command.ConsoleCommandDecryptArtifact;
import ixvarex.license.client.console.command.ConsoleCommandInitialNodeActivation;
import ixvarex.license.client.console.command.ConsoleCommandNodeInfo;
import ixvarex.license.client.console.command.ConsoleCommandProcessActivationResponse;
import ixvarex.license.client.console.command.ConsoleCommandUpdateNodeActivation;
import ixvarex.license.common.crypt.KeyHandler;
import ixvarex.license.util.console.CommandHandler;

/**
 * main class of application.
 */
public class LicenseSave {
	
	/** publicKey of the client. */
	private static PublicKey publicKey;
	
	/**
	 * initializes client code.
	 * 
	 * @param args program arguments
	 * @throws Exception
	 * 
	 * @see TrustedStorage
	 * @throws IOException
	 * @throws FileNotFoundException
	 */
	@SuppressWarnings("rawtypes")
	private static void init(final String[] args) throws Exception {
		// args[0] is read as the key file; try-with-resources closes the stream even when loading
		// the key throws.
		try (final FileInputStream in = new FileInputStream(args[0])) {
			publicKey = KeyHandler.loadPublicKey(in);
		}
		// args[1] becomes the license directory, and an empty TrustedStorage array is passed along
		// with the loaded key.
		LicenseClientFactory.getLicenseClient().initialize(new File(args[1]), publicKey, new TrustedStorage[] {});
	}
	
	/**
	 * main method of the application.
	 * 
	 * @param args program arguments
	 * @throws Exception
	 */
	@SuppressWarnings("rawtypes")
	public static void main(String[] args) throws Exception {
		final CommandHandler commandHandler = new CommandHandler();
		// Any other argument count prints the usage line and exits with status 0, so init never
		// reads a short array.
		if (args.length != 2) {
			System.out.println("Usage: <public-key-file> <license-directory>");
			System.exit(0);
		}
		init(args);
		commandHandler.registerCommand(new ConsoleCommandInitialNodeActivation(new String[0]));
		commandHandler.registerCommand(new ConsoleCommandUpdateNodeActivation());
		commandHandler.registerCommand(new ConsoleCommandProcessActivationResponse());
		commandHandler.registerCommand(new ConsoleCommandDecryptArtifact());
		commandHandler.registerCommand(new ConsoleCommandActivateProduct());
		commandHandler.registerCommand(new ConsoleCommandNodeInfo());
		commandHandler.registerCommand(new ConsoleCommandCreateProductRequest(new String[0]));
		// Interactive mode starts only after every command is registered.
		commandHandler.interactiveMode();
	}
}
