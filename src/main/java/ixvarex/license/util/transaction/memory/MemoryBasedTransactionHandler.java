/*
 * Gives each thread its own nested in-memory transaction through ThreadLocal slots, plus one slot
 * where the active transaction can be parked. A start reuses the thread's active transaction or
 * creates one. Commit and rollback delegate to that transaction and clear the slot once its depth
 * reaches zero. Suspend and resume move the transaction between the two slots.
 */
package ixvarex.license.util.transaction.memory;

import ixvarex.license.common.model.LicensingException;
import ixvarex.license.util.transaction.TransactionHandler;

public class MemoryBasedTransactionHandler implements TransactionHandler {

    // Private transactions for this handler.
    private ThreadLocal <MemoryBasedTransaction> activeTransaction = new ThreadLocal <MemoryBasedTransaction> ();
    /**
     * Holds at most one parked transaction per thread; resuming empties it again.
     */
    private ThreadLocal <MemoryBasedTransaction> suspendedTransaction = new ThreadLocal <MemoryBasedTransaction> ();

    /**
     * Starts a new transaction or Nesting transaction
     * @throws LicensingException
     */
    @Override
    public void startTransaction () throws LicensingException {
        if (activeTransaction.get () == null) {
            activeTransaction.set (new MemoryBasedTransaction ());
        }
        activeTransaction.get ().incrementTransactionDepth ();
    }

    @Override
    public void suspendActiveTransaction () throws LicensingException {
        // Suspending while no transaction is active parks null, which leaves this check open for a
        // later suspend.
        if (suspendedTransaction.get () != null) {
            throw new LicensingException ("Only one transaction can be suspended");
        } else {
            suspendedTransaction.set (activeTransaction.get ());
            activeTransaction.set (null);
        }
    }

    @Override
    public void resumeSuspendedTransaction () {
        // Makes the parked transaction active, or null if none was parked.
        activeTransaction.set (suspendedTransaction.get ());
        suspendedTransaction.set (null);
    }

    /**
     * Return active transaction.
     * @return
     * @throws LicensingException
     */
    public MemoryBasedTransaction getActiveTransaction () throws LicensingException {
        if (activeTransaction.get () == null) {
            throw new LicensingException ("No transaction active.");
        }
        return activeTransaction.get ();
    }

    /**
     * Perform commit of this transaction
     */
    @Override
    public void commitTransaction () throws LicensingException {
        getActiveTransaction ().doCommitTransaction ();
        // The depth reaches zero only on the outermost commit; clearing the slot makes the next
        // start create a fresh transaction.
        if (getActiveTransaction ().getTransactionDepth () <= 0) {
            activeTransaction.set (null);
        }
    }

    /**
     * Rollback current (most recent) transaction.
     */
    @Override
    public void rollbackTransaction () {
        // When no transaction is active, the exception is swallowed and the slot is cleared, so
        // rollback never throws from here.
        try {
            getActiveTransaction ().doRollbackTransaction ();
            if (getActiveTransaction ().getTransactionDepth () > 0) {
                return; // a nested transaction: the outer one still runs
            }
        } catch (LicensingException e) {
        	// Do not throw exceptions when processing rollback.
        }
        activeTransaction.set (null);
    }

}
