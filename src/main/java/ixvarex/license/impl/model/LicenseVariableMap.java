/*
 * Signed string key/value pairs used as a value object. Put and remove return modified copies and
 * leave the receiver unchanged, and getLicenseVariables hands out a copy, so changes only take
 * effect once the returned object is stored.
 */
package ixvarex.license.impl.model;

import java.util.HashMap;
import java.util.Map;

import ixvarex.license.common.model.Persist;
import ixvarex.license.common.model.Sign;
import ixvarex.license.common.model.SignedElement;

/**
 * Loading the map always results in a new object. Therefore
 * manipulating the map and saving it is the only way to change
 * values
 *
 */
public class LicenseVariableMap extends SignedElement {
	private @Sign
	@Persist(name = "licenseVariables") Map<String, String> licenseVariables;

	public LicenseVariableMap() {
		licenseVariables = new HashMap<String, String>();
	}

	public LicenseVariableMap put(String key, String value) {
		LicenseVariableMap result = makeClone();
		result.licenseVariables.put(key, value);
		return result;
	}

	public LicenseVariableMap remove(String key) {
		LicenseVariableMap result = makeClone();
		result.licenseVariables.remove(key);
		return result;
	}

	public Map<String, String> getLicenseVariables() {
		return new HashMap<String, String>(licenseVariables);
	}

	public String get(String key) {
		return licenseVariables.get(key);

	}

	public boolean contains(String key) {
		return licenseVariables.containsKey(key);
	}

	public LicenseVariableMap makeClone() {
		LicenseVariableMap backup = new LicenseVariableMap();
		backup.licenseVariables.putAll(licenseVariables);
		// The signature is copied as it stands, so after put or remove it still belongs to the
		// previous contents.
		backup.setSignature(getSignature());
		return backup;
	}
}
