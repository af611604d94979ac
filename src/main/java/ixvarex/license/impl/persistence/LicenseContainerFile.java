/*
 * Stores licensing state as UTF-8 text files under a repository directory. The customer key, node
 * activation and emergency key sit at the top level, while each product licence is a
 * <productIdentifier>.lic file in a licenses subdirectory next to the encrypted variable file.
 * Reads go straight to disk with no caching. Each write or delete is registered with the active
 * transaction of a FileBasedTransactionHandler, and the variable map alone is written in its own
 * transaction while any outer one is suspended.
 */
package ixvarex.license.impl.persistence;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import ixvarex.license.common.model.CustomerKey;
import ixvarex.license.common.model.EmergencyKey;
import ixvarex.license.common.model.LicensingException;
import ixvarex.license.common.model.NodeActivation;
import ixvarex.license.common.model.NodeBoundProductLicense;
import ixvarex.license.common.util.PersistenceHandler;
import ixvarex.license.impl.model.LicenseContainer;
import ixvarex.license.impl.model.LicenseVariableMap;
import ixvarex.license.impl.model.ObjectState;
import ixvarex.license.util.transaction.TransactionHandler;
import ixvarex.license.util.transaction.file.FileBasedTransactionHandler;

public class LicenseContainerFile implements LicenseContainer {
	private static final Logger logger = Logger.getLogger("ixvarex.licensing");

	/**
	 * Kept in the licenses directory but without the .lic suffix, so getProductLicenses skips it.
	 */
	private static final String LICENSE_VARIABLES_FILE = "license.info";
	private static final String CUSTOMER_KEY_FILE = "customerKey.lic";
	private static final String NODE_ACTIVATION_FILE = "nodeActivation.lic";
	private static final String EMERGENCY_KEY = "emergency.key";
	private static final String LICENSE_DIRECTORY = "licenses";
	private File repositoryLocation;
	private File licenseDirectory;
	private FileBasedTransactionHandler transactionHandler;
	/**
	 * Used only for the license variable file; the other files are written with writeToString
	 * instead.
	 */
	private byte[] encryptionKey;

	public LicenseContainerFile(File repositoryLocation, byte[] encryptionKey) {
		this.repositoryLocation = repositoryLocation;
		licenseDirectory = new File(repositoryLocation, LICENSE_DIRECTORY);
		transactionHandler = new FileBasedTransactionHandler();
		this.encryptionKey = encryptionKey;
		this.repositoryLocation.mkdirs();
		// Both directories are created up front so later reads and listings find them.
		licenseDirectory.mkdirs();

	}

	@Override
	public TransactionHandler getTransactionHandler() {
		return transactionHandler;
	}

	/**
	 * Read a complete text content from the reader and close it.
	 */
	private static String readTextContent(Reader reader) throws IOException {
		BufferedReader bufReader = new BufferedReader(reader);
		StringBuilder builder = new StringBuilder(1024);
		// Reads char by char; the BufferedReader keeps this from hitting the underlying stream per
		// character.
		for (int c = bufReader.read(); c >= 0; c = bufReader.read()) {
			builder.append((char) c);
		}
		// Closing the BufferedReader also closes the wrapped reader; on an exception this close is
		// skipped, so readData's try-with-resources is what closes the file then.
		bufReader.close();
		return builder.toString();
	}

	/**
	 * Read a complete non binary data file. Relative to the provided location
	 *
	 * @return the content, or null if the file does not exist
	 */
	private String readData(File location, String filename) throws LicensingException {
		File dataFile = new File(location, filename);
		// A missing file yields null rather than an error; callers turn null into
		// OBJECT_IS_NOT_EXISTING or return null.
		if (!dataFile.exists()) {
			return null;
		}
		try {
			try (FileInputStream fIn = new FileInputStream(new File(location, filename));) {
				// UTF-8 matches the encoding used by writeDataToFileWithTransaction.
				InputStreamReader reader = new InputStreamReader(fIn, "UTF-8");
				return readTextContent(reader);
			}
		} catch (Exception ex) {
			throw new LicensingException("Failed to load data.", ex);
		}
	}

	/**
	 * Write content to a file. The name of the file is set to filename. The location of the file is relative to
	 * location. The access is monitored by a transaction
	 */
	private void writeDataToFileWithTransaction(File location, String filename, String data)
			throws LicensingException {
		location.mkdirs();
		File dataFile = new File(location, filename);
		// prepareWriteAccess is called before FileOutputStream opens and truncates the file.
		transactionHandler.getActiveTransaction().prepareWriteAccess(dataFile);
		try {
			try (FileOutputStream fOut = new FileOutputStream(dataFile)) {
				fOut.write(data.getBytes("UTF-8"));
			}

		} catch (Exception ex) {
			throw new LicensingException("Failed to store data.", ex);
		}
	}

	@Override
	public void storeCustomerKey(CustomerKey customerKey) throws LicensingException {
		if (customerKey == null) {
			throw new LicensingException("CustomerKey is null.");
		}
		String encodedData = PersistenceHandler.writeToString(customerKey);
		writeDataToFileWithTransaction(repositoryLocation, CUSTOMER_KEY_FILE, encodedData);
	}

	@Override
	public ObjectState checkCustomerKey() throws LicensingException {
		String encodedData = readData(repositoryLocation, CUSTOMER_KEY_FILE);
		if (encodedData == null) {
			return ObjectState.OBJECT_IS_NOT_EXISTING;
		}
		try {
			// Parsing is the only test: a file that parses counts as valid and the parsed object
			// is discarded.
			PersistenceHandler.readFromString(CustomerKey.class, encodedData);
		} catch (LicensingException pException) {
			return ObjectState.OBJECT_IS_CORRUPT;
		}

		return ObjectState.OBJECT_IS_VALID;
	}

	@Override
	public CustomerKey getCustomerKey() throws LicensingException {
		String encodedData = readData(repositoryLocation, CUSTOMER_KEY_FILE);
		if (encodedData == null) {
			return null;
		}
		return PersistenceHandler.readFromString(CustomerKey.class, encodedData);
	}

	@Override
	public NodeActivation getNodeActivation() throws LicensingException {
		String encodedData = readData(repositoryLocation, NODE_ACTIVATION_FILE);
		if (encodedData == null) {
			return null;
		}
		return PersistenceHandler.readFromString(NodeActivation.class, encodedData);
	}

	@Override
	public ObjectState checkNodeActivation() throws LicensingException {
		String encodedData = readData(repositoryLocation, NODE_ACTIVATION_FILE);
		if (encodedData == null) {
			return ObjectState.OBJECT_IS_NOT_EXISTING;
		}
		try {
			PersistenceHandler.readFromString(NodeActivation.class, encodedData);
		} catch (LicensingException pException) {
			return ObjectState.OBJECT_IS_CORRUPT;
		}

		return ObjectState.OBJECT_IS_VALID;
	}

	@Override
	public void storeNodeActivation(NodeActivation nodeActivation) throws LicensingException {
		if (nodeActivation == null) {
			throw new LicensingException("NodeActivation is null.");
		}
		String encodedData = PersistenceHandler.writeToString(nodeActivation);
		writeDataToFileWithTransaction(repositoryLocation, NODE_ACTIVATION_FILE, encodedData);
	}

	@Override
	public NodeBoundProductLicense getProductLicense(String productIdentifier)
			throws LicensingException {
		if (productIdentifier == null) {
			return null;
		}
		// The identifier becomes part of the file name, e.g. product abc maps to licenses/abc.lic.
		String encodedData = readData(licenseDirectory, productIdentifier + ".lic");
		if (encodedData == null) {
			return null;
		}
		return PersistenceHandler.readFromString(NodeBoundProductLicense.class,
				encodedData);
	}

	@Override
	public ObjectState checkProductLicense(String productIdentifier)
			throws LicensingException {
		// Unlike getProductLicense there is no null guard, so a null identifier looks up a file
		// named null.lic.
		String encodedData = readData(licenseDirectory, productIdentifier + ".lic");
		if (encodedData == null) {
			return ObjectState.OBJECT_IS_NOT_EXISTING;
		}
		try {
			PersistenceHandler.readFromString(NodeBoundProductLicense.class, encodedData);
		} catch (LicensingException pException) {
			return ObjectState.OBJECT_IS_CORRUPT;
		}

		return ObjectState.OBJECT_IS_VALID;
	}

	@Override
	public List<NodeBoundProductLicense> getProductLicenses() throws LicensingException {
		File[] licenseFiles = licenseDirectory.listFiles();
		List<NodeBoundProductLicense> result = new ArrayList<NodeBoundProductLicense>();
		// listFiles returns null when the directory is missing or unreadable, and an empty list is
		// returned then.
		if (licenseFiles == null)
			return result;
		for (File file : licenseFiles) {
			if (file.isDirectory())
				continue;
			if (!file.getName().endsWith(".lic")) {
				continue;
			}
			String fileName = file.getName();
			NodeBoundProductLicense productLicense = getProductLicense(
					fileName.substring(0, fileName.length() - 4));
			if (productLicense != null) {
				result.add(productLicense);
			}
		}
		return result;
	}

	@Override
	public void storeLicense(NodeBoundProductLicense license) throws LicensingException {
		if (license == null) {
			throw new LicensingException("License is null.");
		}
		String encodedData = PersistenceHandler.writeToString(license);
		// The file name comes from the licence's own product identifier, so storing a second
		// licence for the same product replaces the first.
		writeDataToFileWithTransaction(licenseDirectory, license.getProductIdentifier() + ".lic", encodedData);
	}

	@Override
	public void removeLicense(String licenseIdentifier) throws LicensingException {
		if (licenseIdentifier == null) {
			throw new LicensingException("licenseIdentifier is null");
		}
		File licenseFile = new File(licenseDirectory, licenseIdentifier + ".lic");
		// Deletion is handed to the active transaction rather than done directly.
		transactionHandler.getActiveTransaction().deleteFile(licenseFile);
	}

	@Override
	public void storeLicenseVariables(LicenseVariableMap variableContainer)
			throws LicensingException {
		// secure and encode
		String encryptedValue = PersistenceHandler.writeEncryptedContent(variableContainer, encryptionKey);
		// create an isolated transaction
		transactionHandler.suspendActiveTransaction();
		try {
			transactionHandler.startTransaction();
			writeDataToFileWithTransaction(licenseDirectory, LICENSE_VARIABLES_FILE, encryptedValue);
			transactionHandler.commitTransaction();
		} catch (LicensingException pException) {
			transactionHandler.rollbackTransaction();
			throw pException;
		} finally {
			transactionHandler.resumeSuspendedTransaction();
		}
	}

	@Override
	public LicenseVariableMap getLicenseVariables()
			throws LicensingException {
		String encodedData = readData(licenseDirectory, LICENSE_VARIABLES_FILE);
		if (encodedData == null) {
			return null;
		}
		// A file that exists but cannot be decrypted or parsed is logged and reported as null, the
		// same as a missing file.
		try {
			return PersistenceHandler.readEncryptedContent(LicenseVariableMap.class,encodedData,encryptionKey);
		} catch (Exception pException) {
			logger.log(Level.SEVERE, "Failed to encrypt secure variables", pException);
		}
		return null;
	}

	@Override
	public EmergencyKey getEmergencyKey() throws LicensingException {
		// This class only reads the emergency key; it has no method that writes it.
		String data = readData(repositoryLocation, EMERGENCY_KEY);
		if (data == null) {
			return null;
		}
		return PersistenceHandler.readFromString(EmergencyKey.class, data);
	}
}
