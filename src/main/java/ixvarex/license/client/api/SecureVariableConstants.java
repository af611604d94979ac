/*
 * Key names for internal entries of the secure variable store, all sharing the INTERNAL prefix.
 */
package ixvarex.license.client.api;

public interface SecureVariableConstants
{
	String INIT_TIME = "INTERNAL.INIT.TIME";
	String LAST_ACCESS_TIME = "INTERNAL.LAST.ACCESS.TIME";
	String STORE_STATE = "INTERNAL.STORE.STATE";
	String LAST_CHECK = "INTERNAL.LAST.CHECK";
	String LOCAL_NODE_ID = "INTERNAL.LOCAL.NODE.ID";
}
