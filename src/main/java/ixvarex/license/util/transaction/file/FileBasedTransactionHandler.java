package ixvarex.license.util.transaction.file;

import ixvarex.license.common.model.LicensingException;
import ixvarex.license.util.transaction.TransactionHandler;

/**
 * Handler for handling transactions.
 */
public class FileBasedTransactionHandler implements TransactionHandler {

    // Private transactions for this handler.
    private ThreadLocal <FileBasedTransaction> activeTransaction = new ThreadLocal <FileBasedTransaction> ();
    /**
     * Each thread has its own slots, and at most one transaction per thread can be suspended at a
     * time.
     */
    private ThreadLocal <FileBasedTransaction> suspendedTransaction = new ThreadLocal <FileBasedTransaction> ();

    /**
     * Starts a new transaction or Nesting transaction
     * @throws LicensingException
     */
    @Override
    public void startTransaction () throws LicensingException {
        // A nested start reuses the thread's current transaction and only raises its depth, so
        // inner and outer work share one transaction object.
        if (activeTransaction.get () == null) {
            activeTransaction.set (new FileBasedTransaction ());
        }
        activeTransaction.get ().incrementTransactionDepth ();
    }

    @Override
    public void suspendActiveTransaction () throws LicensingException {
        if (suspendedTransaction.get () != null) {
            throw new LicensingException ("Only one transaction can be suspended");
        } else {
            // Suspending with nothing active stores null, which later counts as nothing suspended,
            // so a second suspend is then allowed.
            suspendedTransaction.set (activeTransaction.get ());
            activeTransaction.set (null);
        }
    }

    @Override
    public void resumeSuspendedTransaction () {
        // Resuming replaces any transaction started since the suspend. With nothing suspended,
        // this clears the active slot.
        activeTransaction.set (suspendedTransaction.get ());
        suspendedTransaction.set (null);
    }

    /**
     * Return active transaction.
     * @return
     * @throws LicensingException
     */
    public FileBasedTransaction getActiveTransaction () throws LicensingException {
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
        // Committing with no active transaction throws here.
        getActiveTransaction ().doCommitTransaction ();
        // The slot is cleared only when the depth read after the commit is zero or less, so an
        // outer transaction stays active.
        if (getActiveTransaction ().getTransactionDepth () <= 0) {
            activeTransaction.set (null);
        }
    }

    /**
     * Rollback current (most recent) transaction.
     */
    @Override
    public void rollbackTransaction () {
        // Rollback never throws. With no active transaction the exception is swallowed and the
        // slot is cleared.
        try {
            getActiveTransaction ().doRollbackTransaction ();
            if (getActiveTransaction ().getTransactionDepth () > 0) {
                return; // a nested transaction: the outer one still runs
            }
        } catch (LicensingException e) {
            // Do not throw exceptions when processing rollback.
        }
        // This is also reached when the rollback itself failed, so a failing rollback drops the
        // transaction whatever its depth.
        activeTransaction.set (null);
    }
}
