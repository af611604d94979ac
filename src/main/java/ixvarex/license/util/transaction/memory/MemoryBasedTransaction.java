/*
 * Collects the units of work of one thread's transaction and counts how deeply it is nested, with
 * the handler raising the depth on each start and lowering it on each commit or rollback. Units
 * run only when the depth returns to zero: commits in the order the units were added, and
 * rollbacks in reverse so later changes are undone first.
 */
package ixvarex.license.util.transaction.memory;

import java.util.ArrayList;
import java.util.List;

public class MemoryBasedTransaction {
    private List <TransactionLUW> luwList = new ArrayList<TransactionLUW> ();
    private int transactionDepth = 0;

    /**
     * Increments transaction depth Counter
     */
    void incrementTransactionDepth () {
        transactionDepth++;
    }

    public MemoryBasedTransaction () {
        this.transactionDepth = 0;
    }

    public int getTransactionDepth () {
        return transactionDepth;
    }

    public void add (TransactionLUW luw) {
        luwList.add (luw);
    }

    /**
     * Called by Handler.
     * Commits all LUWs once the outermost transaction ends.
     */
    void doCommitTransaction () {
        transactionDepth--;
        // Example: after two starts the depth is 2, so the first commit or rollback only lowers it
        // to 1 and runs nothing; the second call decides the outcome for every unit.
        if (transactionDepth == 0) {
            for (TransactionLUW luw : luwList) {
                luw.onCommit ();
            }
        }
    }

    /**
     * Called by Handler on Rollback Operation.
     */
    void doRollbackTransaction () {
        transactionDepth--;
        if (transactionDepth == 0) {
            for (int i = luwList.size () - 1; i >= 0; i--) {
                TransactionLUW luw = luwList.get (i);
                luw.onRollback ();
            }
        }
    }
}
