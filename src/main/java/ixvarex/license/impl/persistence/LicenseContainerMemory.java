/*
 * Keeps the customer key, node activation, product licenses and license variables in plain fields.
 * Before it changes a field, every store or remove adds an undo step to the active transaction of
 * the container's own MemoryBasedTransactionHandler. A rollback runs those steps and puts back the
 * value captured just before the change. Commit steps do nothing, so the new values simply stay.
 * Store and remove calls record into whichever transaction the handler reports as active, and
 * callers drive that handler through getTransactionHandler. License variables differ:
 * storeLicenseVariables writes them in a separate transaction of their own.
 */
package ixvarex.license.impl.persistence;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ixvarex.license.common.model.CustomerKey;
import ixvarex.license.common.model.EmergencyKey;
import ixvarex.license.common.model.LicensingException;
import ixvarex.license.common.model.NodeActivation;
import ixvarex.license.common.model.NodeBoundProductLicense;
import ixvarex.license.impl.model.LicenseContainer;
import ixvarex.license.impl.model.LicenseVariableMap;
import ixvarex.license.impl.model.ObjectState;
import ixvarex.license.util.transaction.TransactionHandler;
import ixvarex.license.util.transaction.memory.MemoryBasedTransactionHandler;
import ixvarex.license.util.transaction.memory.TransactionLUW;

public class LicenseContainerMemory implements LicenseContainer
{
	/**
	 * Each container owns its own handler, so rollbacks through it undo changes to this instance's
	 * fields.
	 */
	private MemoryBasedTransactionHandler memoryTransactionHandler = new MemoryBasedTransactionHandler(); 	
	
	private CustomerKey customerKey;
	private NodeActivation nodeActivation;
	/**
	 * Keyed by the license's product identifier, so storing a second license for the same product
	 * replaces the first.
	 */
	private Map<String, NodeBoundProductLicense> productLicenses = new HashMap<String, NodeBoundProductLicense>(); 
	private LicenseVariableMap variableContainer;
	
	public LicenseContainerMemory()
	{
		// Nothing to do here
	}
	
	
	 /**
	  * Returns the same handler whose active transaction receives the undo steps, so callers
	  * start, commit and roll back through it.
	  */
	 public TransactionHandler getTransactionHandler() 
	 {
		 return this.memoryTransactionHandler;
	}

    public void storeCustomerKey(CustomerKey customerKey) throws LicensingException 
    {
    	// Captured before the change so the rollback step can restore it, including null when no
    	// key was stored yet. The undo step is registered before the field is overwritten.
    	final CustomerKey previousKey = this.customerKey;
    	memoryTransactionHandler.getActiveTransaction().add(new TransactionLUW() 
    	{		
			@Override
			public void onRollback() 
			{
				LicenseContainerMemory.this.customerKey = previousKey;
			}
			
			@Override
			public void onCommit() 
			{
			}
		});
    	
    	
    	this.customerKey = customerKey; 
    }

    /**
     * Checks existence only: any non-null key counts as valid and its content is never inspected.
     */
    public ObjectState checkCustomerKey() throws LicensingException 
    {
    	if (this.customerKey == null)
    	{
    		return ObjectState.OBJECT_IS_NOT_EXISTING;
    	}
    	
    	return ObjectState.OBJECT_IS_VALID;
    }

    public CustomerKey getCustomerKey() throws LicensingException 
    {
    	return this.customerKey;
    }
    

    public ObjectState checkNodeActivation() throws LicensingException 
    {
    	if (this.nodeActivation == null)
    	{
    		return ObjectState.OBJECT_IS_NOT_EXISTING;
    	}
    	
    	return ObjectState.OBJECT_IS_VALID;
    }

    public NodeActivation getNodeActivation() throws LicensingException 
    {
    	return this.nodeActivation;
    }

    public void storeNodeActivation(NodeActivation activation) throws LicensingException 
    {
    	// Same capture-then-register pattern as storeCustomerKey. Rolling back restores the
    	// earlier activation, or null if there was none.
    	final NodeActivation previousKey = this.nodeActivation;
    	memoryTransactionHandler.getActiveTransaction().add(new TransactionLUW() 
    	{		
			@Override
			public void onRollback() 
			{
				LicenseContainerMemory.this.nodeActivation = previousKey;
			}
			
			@Override
			public void onCommit() 
			{
			}
		});
    	
    	
    	this.nodeActivation = activation; 
    }

    /**
     * Valid here just means a license is stored under this identifier.
     */
    public ObjectState checkProductLicense(String productIdentifier) throws LicensingException 
    {
    	if (this.productLicenses.containsKey(productIdentifier))
    	{
    		return ObjectState.OBJECT_IS_VALID;
    	}
    	
    	return ObjectState.OBJECT_IS_NOT_EXISTING;
    }

    public NodeBoundProductLicense getProductLicense(String productIdentifier) throws LicensingException 
    {
    	return this.productLicenses.get(productIdentifier);
    }
    
    public List<NodeBoundProductLicense> getProductLicenses() throws LicensingException
    {
    	// Returns a new list, so callers can change it without touching the map. Its order follows
    	// HashMap iteration and is not defined.
    	return new ArrayList<NodeBoundProductLicense>(this.productLicenses.values());
    }

    public void storeLicense(final NodeBoundProductLicense license) throws LicensingException 
    {
    	// Null means the product had no license before. The rollback then removes the entry
    	// instead of putting a null back.
    	final NodeBoundProductLicense previousKey = this.productLicenses.get(license.getProductIdentifier());
    	memoryTransactionHandler.getActiveTransaction().add(new TransactionLUW() 
    	{		
			@Override
			public void onRollback() 
			{
				// Example: storing a license for a new product and then rolling back leaves no
				// entry for that product, exactly as before the store.
				if (previousKey == null)
				{
					LicenseContainerMemory.this.productLicenses.remove(license.getProductIdentifier());
				}
				else
				{
					LicenseContainerMemory.this.productLicenses.put(license.getProductIdentifier(), previousKey);
				}
			}
			
			@Override
			public void onCommit() 
			{
			}
		});
    	
    	this.productLicenses.put(license.getProductIdentifier(), license); 
    }

    public void removeLicense(String licenseIdentifier) throws LicensingException 
    {
    	// If nothing is stored under the identifier, previousKey is null, the undo step does
    	// nothing and the remove below has no effect.
    	final NodeBoundProductLicense previousKey = this.productLicenses.get(licenseIdentifier);
    	memoryTransactionHandler.getActiveTransaction().add(new TransactionLUW() 
    	{		
			@Override
			public void onRollback() 
			{
				if (previousKey != null)
				{
					// Re-inserted under the license's own product identifier, which matches
					// licenseIdentifier because the map is keyed that way.
					LicenseContainerMemory.this.productLicenses.put(previousKey.getProductIdentifier(), previousKey);
				}
			}
			
			@Override
			public void onCommit() 
			{
			}
		});
    	
    	this.productLicenses.remove(licenseIdentifier);
    }    
    
    /**
     * Records the change in whatever transaction is active. storeLicenseVariables calls it inside
     * a dedicated transaction.
     */
    public void intStoreLicenseVariables(final LicenseVariableMap variableContainerNew) throws LicensingException 
    {
     	final LicenseVariableMap previousKey = this.variableContainer;
    	memoryTransactionHandler.getActiveTransaction().add(new TransactionLUW() 
    	{		
			@Override
			public void onRollback() 
			{
				LicenseContainerMemory.this.variableContainer = previousKey;
			}
			
			@Override
			public void onCommit() 
			{
			}
		});
    	
    	
    	this.variableContainer = variableContainerNew; 
    }
    
    @Override
    public void storeLicenseVariables(final LicenseVariableMap variableContainerNew) throws LicensingException 
    {
    	// The variables are stored in an own transaction, independent of the currently active one,
    	// which is suspended meanwhile and resumed afterwards.
    	this.memoryTransactionHandler.suspendActiveTransaction();
    	try 
    	{
    		// Started after the suspend, so the undo step from intStoreLicenseVariables lands in
    		// this new transaction rather than in the caller's.
    		this.memoryTransactionHandler.startTransaction();
    		this.intStoreLicenseVariables(variableContainerNew);
    		// Committed at once, so a later rollback of the resumed transaction does not bring
    		// back the old variables.
    		this.memoryTransactionHandler.commitTransaction();
    	}
    	catch (LicensingException e)
    	{
    		// Only a LicensingException leads here. Rolling back the dedicated transaction
    		// restores the previous map before the exception is rethrown unchanged.
    		this.memoryTransactionHandler.rollbackTransaction();
    		throw e;
    	}
    	finally
    	{
    		// Runs on success and on failure alike, so the caller's transaction is active again
    		// afterwards.
    		this.memoryTransactionHandler.resumeSuspendedTransaction();
    	}
    }
    
    @Override
    public LicenseVariableMap getLicenseVariables() throws LicensingException
    {
    	 return this.variableContainer;
    }


	@Override
	public EmergencyKey getEmergencyKey() throws LicensingException 
	{
		// This container holds no emergency key, so callers always get null.
		return null;
	}	
}
