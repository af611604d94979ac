package ixvarex.license.client.api;

/**
 * Pluggable trusted storage can be registered at the state machine and store values in a trusted environment e.g., in the registry
 * or a md5-file which it maintain itself.
 */
public interface TrustedStorage
{
	/**
	 * Stores a value in a trusted secure place under the given key.
	 */
	void storeTrustedValue(String key, String value);
	
	/**
	 * Gets a value of the store.
	 */
	String getTrustedValue(String key);
}
