/*
 * Keeps a signed map of license variables inside a LicenseContainer and writes its signature into
 * each TrustedStorage, so tampering shows up as a mismatch between these copies. The constructor
 * checks the persisted map against the storages. It then creates a fresh map holding INTERNAL init
 * time, state and last access; or it marks tampering when a recorded time lies in the future; or,
 * if already tampered, it starts empty. Public stores and deletes call checkForTampering first.
 * Each write signs the resulting map and saves it to the storages and the container before
 * adopting it. reSyncLicensing rebuilds a tampered store.
 */
package ixvarex.license.impl.logic;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ixvarex.license.client.api.LicensingClient;
import ixvarex.license.client.api.TrustedStorage;
import ixvarex.license.common.model.LicensingException;
import ixvarex.license.common.util.SignatureBuilder;
import ixvarex.license.impl.model.LicenseContainer;
import ixvarex.license.impl.model.LicenseVariableMap;

public class SecureVariablesRepository {

	public static String LICENSE_VARIABLE_DIGEST = "LICENSE_VARIABLE_DIGEST";

	/**
	 * STATE_INITIAL marks a store created on first use, and STATE_SYNCED marks one rebuilt by
	 * reSyncLicensing. isSecureStoreInitial tests for the former.
	 */
	public static String STATE_INITIAL = "Initial";
	public static String STATE_SYNCED = "ReSynced";

	private LicenseContainer container;
	private LicenseVariableMap variableContainer;
	private List<TrustedStorage> trustedStorages = new ArrayList<>();
	/**
	 * Once this flag is true, checkForTampering rejects every write until reSyncLicensing clears
	 * it.
	 */
	private boolean isTampered;
	private LicensingClient client;

	public SecureVariablesRepository(LicensingClient client, LicenseContainer container, TrustedStorage[] trustedStorage)
			throws LicensingException {
		this.client = client;
		this.container = container;
		this.variableContainer = container.getLicenseVariables();
		// An empty array is allowed. isVariableStoreTampered then compares 0 matching digests with
		// size 0 and does not report tampering on that account.
		this.trustedStorages.addAll(Arrays.asList(trustedStorage));

		// Check Digest
		if (!isTampredOnInit()) {
			// no tampering
			if (this.variableContainer == null) {
				// Initial Init
				this.variableContainer = new LicenseVariableMap();
				intStoreVariable("INTERNAL.INIT.TIME", Long.toString(System.currentTimeMillis()));
				intStoreVariable("INTERNAL.STORE.STATE", SecureVariablesRepository.STATE_INITIAL);
				intStoreVariable("INTERNAL.LAST.ACCESS.TIME", Long.toString(System.currentTimeMillis()));

			} else {
				// within variable is signature
				if (wasSystemDateModified()) {
					// find system date modification
					this.isTampered = true;
				} else {
					// everything ok
					intStoreVariable("INTERNAL.LAST.ACCESS.TIME", Long.toString(System.currentTimeMillis()));
					this.isTampered = false;
				}
			}

		} else {
			// store is tampered, so we start with an empty map
			this.variableContainer = new LicenseVariableMap();
			this.isTampered = true;
		}

	}

	public boolean isSecureStoreInitial() {
		String licenseState = getVariable("INTERNAL.STORE.STATE");

		if (licenseState == null) {
			return false;
		}

		return licenseState.equals(SecureVariablesRepository.STATE_INITIAL);
	}

	/**
	 * Returns true when either recorded time is later than now. For example, a last access of 1000
	 * with now at 900 means the clock was set back. Missing variables count as unmodified, and a
	 * non-numeric value makes parseLong throw NumberFormatException.
	 */
	public boolean wasSystemDateModified() {

		String lastAccessTime = getVariable("INTERNAL.LAST.ACCESS.TIME");
		String initTime = getVariable("INTERNAL.INIT.TIME");

		if (lastAccessTime == null || initTime == null) {
			// variables not present
			return false;
		}

		long initMillis = Long.parseLong(initTime);
		long lastAccess = Long.parseLong(lastAccessTime);
		long now = System.currentTimeMillis();

		if (initMillis > now || lastAccess > now) {
			return true;
		}

		return false;
	}

	/**
	 * Empty names pass this check, but intStoreVariable rejects them.
	 */
	private void checkForAllowedVariableName(String variableName) throws LicensingException {
	
		if(variableName==null) {
			throw new LicensingException("Invalid variable name. A variable name must not be empty");
		}
		
		if (variableName.startsWith("INTERNAL.")) {
			throw new LicensingException("Internal variables can't be modified");
		}
	}

	/**
	 * When the store is consistent, this only records INTERNAL.LAST.CHECK and returns false.
	 * Otherwise it drops every variable, including user ones, and starts a new map in state
	 * ReSynced.
	 */
	public boolean reSyncLicensing() throws LicensingException {
		if (!isVariableStoreTampered()) {
			intStoreVariable("INTERNAL.LAST.CHECK", Long.toString(System.currentTimeMillis()));
			return false;
		}

		this.variableContainer = new LicenseVariableMap();
		intStoreVariable("INTERNAL.INIT.TIME", Long.toString(System.currentTimeMillis()));
		intStoreVariable("INTERNAL.LAST.ACCESS.TIME", Long.toString(System.currentTimeMillis()));
		intStoreVariable("INTERNAL.STORE.STATE", SecureVariablesRepository.STATE_SYNCED);

		this.isTampered = false;
		
		return  true;
	}

	/**
	 * The cached flag is checked first, so a store already known to be tampered fails without
	 * re-reading the storages. Otherwise the full check runs and its result is cached.
	 */
	private void checkForTampering() throws LicensingException {
		if (this.isTampered) {
			throw new LicensingException("Modification of license variable is not possible. License store is tampered.");
		}

		this.isTampered = isVariableStoreTampered();

		if (this.isTampered) {
			throw new LicensingException("Modification of license variable is not possible. License store is tampered.");
		}
	}

	/**
	 * Public, and performs no tamper or INTERNAL-prefix check. The map returned by put is what
	 * gets signed and saved, and variableContainer is replaced by it only after every storage and
	 * the container have accepted it.
	 */
	public void intStoreVariable(String variableName, String value) throws LicensingException {

		if(variableName==null || variableName.length()==0) {
			throw new LicensingException("Invalid name for secure variable given. Must be a non empty name");
		}
		
		LicenseVariableMap targetContainer = this.variableContainer.put(variableName, value);

		// We calculate the digest value
		SignatureBuilder.attachMessageDigest(targetContainer);

		try {
			// store signature inside trusted storages.
			for (TrustedStorage trustedStore : this.trustedStorages) {
				trustedStore.storeTrustedValue(SecureVariablesRepository.LICENSE_VARIABLE_DIGEST,
						targetContainer.getSignature());
			}

			// store signature within container
			this.container.storeLicenseVariables(targetContainer);

			// Everything is stored.
			this.variableContainer = targetContainer;

		} catch (LicensingException e) {
			// On failure, the previous map's signature and contents are written back to bring
			// storages and container back into agreement, and then the original exception is
			// rethrown. If this rewrite itself throws, that exception propagates instead.
			for (TrustedStorage trustedStore : this.trustedStorages) {
				trustedStore.storeTrustedValue(SecureVariablesRepository.LICENSE_VARIABLE_DIGEST,
						this.variableContainer.getSignature());
			}

			// store signature within container
			this.container.storeLicenseVariables(this.variableContainer);

			// rethrow
			throw e;
		}
	}

	/**
	 * Checks tampering but not the name, so unlike storeVariable it can write INTERNAL. variables.
	 */
	public void storeInternalVariable(String variableName, String value) throws LicensingException {
		checkForTampering();
		intStoreVariable(variableName, value);
	}

	public void storeVariable(String variableName, String value) throws LicensingException {
		checkForTampering();
		checkForAllowedVariableName(variableName);
		intStoreVariable(variableName, value);
	}

	public void deleteVariable(String variableName) throws LicensingException {
		checkForTampering();
		checkForAllowedVariableName(variableName);
		// Follows the same sign, save and roll-back sequence as intStoreVariable, using remove
		// instead of put.
		LicenseVariableMap targetContainer = this.variableContainer.remove(variableName);
		// We calculate the digest value
		SignatureBuilder.attachMessageDigest(targetContainer);

		try {
			// store signature inside trusted storages.
			for (TrustedStorage trustedStore : this.trustedStorages) {
				trustedStore.storeTrustedValue(SecureVariablesRepository.LICENSE_VARIABLE_DIGEST,
						targetContainer.getSignature());
			}

			// store signature within container
			this.container.storeLicenseVariables(targetContainer);

			// Everything is stored.
			this.variableContainer = targetContainer;

		} catch (LicensingException e) {
			for (TrustedStorage trustedStore : this.trustedStorages) {
				trustedStore.storeTrustedValue(SecureVariablesRepository.LICENSE_VARIABLE_DIGEST,
						this.variableContainer.getSignature());
			}

			// store signature within container
			this.container.storeLicenseVariables(this.variableContainer);

			// rethrow
			throw e;
		}
	}

	public String getVariable(String variableName) {
		if (this.variableContainer == null) {
			return null;
		}
		return this.variableContainer.get(variableName);
	}

	public boolean containsVariable(String variableName) {
		if (this.variableContainer == null) {
			return false;
		}
		return this.variableContainer.contains(variableName);
	}

	/**
	 * With a persisted map, reports tampering if that map's digest is invalid or if any storage
	 * holds a different non-null signature; storages holding no value are ignored. Without a
	 * persisted map, any stored signature counts as tampering, because it has no map to belong to.
	 * Container mode skips the storages in both cases.
	 */
	public boolean isTampredOnInit() throws LicensingException {
		// signature within container
		LicenseVariableMap currentContainer = this.container.getLicenseVariables();
		if (currentContainer != null) {
			// Container must not be tampered
			if (!SignatureBuilder.isMessageDigestValid(currentContainer)) {
				return true;
			}

			// In container mode the trusted storages are not checked
			if (this.client.isContainerModeEnabled()) {
				return false;
			}

			for (TrustedStorage trustedStore : this.trustedStorages) {
				String trustedValue = trustedStore.getTrustedValue(SecureVariablesRepository.LICENSE_VARIABLE_DIGEST);

				if (trustedValue != null) {
					if (!trustedValue.equals(currentContainer.getSignature())) {
						// trusted storage and container is not identical
						return true;
					}
				}
			}

			return false;
		} else {
			// In container mode the trusted storages are not checked
			if (this.client.isContainerModeEnabled()) {
				return false;
			}

			for (TrustedStorage trustedStore : this.trustedStorages) {
				String trustedValue = trustedStore.getTrustedValue(SecureVariablesRepository.LICENSE_VARIABLE_DIGEST);

				if (trustedValue != null) {
					// found Trusted variable
					return true;
				}
			}

			return false;
		}
	}

	/**
	 * Stricter than isTampredOnInit: the in-memory map and the persisted map must both carry valid
	 * digests and be equal. Outside container mode, every storage must also hold exactly the
	 * current signature. For example, with three storages where one returns null, equalDigest is
	 * 2, not 3, so the store counts as tampered.
	 */
	public boolean isVariableStoreTampered() throws LicensingException {

		// signature in License Variable is not equal to digest

		LicenseVariableMap current = this.variableContainer.makeClone();

		LicenseVariableMap presistentContainer = this.container.getLicenseVariables();

		if (presistentContainer == null || !SignatureBuilder.isMessageDigestValid(presistentContainer)) {
			return true;
		}

		if (!SignatureBuilder.isMessageDigestValid(current)) {
			return true;
		}

		if (!SignatureBuilder.isEqual(current, presistentContainer)) {
			return true;
		}

		// Counts storages whose value matches the in-memory signature. A null value is never
		// counted.
		int equalDigest = 0;

		// In container mode the trusted storages are not checked

		if (this.client.isContainerModeEnabled()) {
			return false;
		}

		for (TrustedStorage trustedStore : this.trustedStorages) {
			String trustedValue = trustedStore.getTrustedValue(SecureVariablesRepository.LICENSE_VARIABLE_DIGEST);

			if (trustedValue != null) {
				if (trustedValue.equals(current.getSignature())) {
					equalDigest++;
				}
			}
		}

		// not every trusted storage holds the current digest
		if (equalDigest != this.trustedStorages.size()) {
			return true;
		}

		// digest equal in RAM, present variable container and tursted variable
		// storage
		// everyhting is OK, no tampering
		return false;
	}

}
