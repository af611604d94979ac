package ixvarex.license.util.transaction;

import ixvarex.license.common.model.LicensingException;

/**
 * 
 * a TransactionHandler is used for transactional execution of content in different contexts
 * 
 */
public interface TransactionHandler {
	
	public void suspendActiveTransaction() throws LicensingException;
	
	public void resumeSuspendedTransaction() throws LicensingException;

	/**
	 * TransactionProxy calls this before a TransactionRequired method, then commit on success or
	 * rollback on any exception.
	 */
	public void startTransaction() throws LicensingException;
	
	public void commitTransaction() throws LicensingException;
	
	public void rollbackTransaction() throws LicensingException;
}
