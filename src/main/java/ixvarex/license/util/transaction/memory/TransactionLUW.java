package ixvarex.license.util.transaction.memory;

/**
 * Interface for units of work.
 */
public interface TransactionLUW {
    /**
     * Called when transaction is committed.
     */
    public void onCommit ();

    /**
     * Called when transaction is rollbacked.
     */
    public void onRollback ();
}
