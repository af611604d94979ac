/*
 * Result of a container's check methods: absent, present but unreadable, or readable.
 */
package ixvarex.license.impl.model;

public enum ObjectState {
	OBJECT_IS_NOT_EXISTING,OBJECT_IS_CORRUPT,OBJECT_IS_VALID
}
