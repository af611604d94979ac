/*
 * Tracks a file or directory that the transaction created: commit keeps it, and rollback deletes
 * it.
 */
package ixvarex.license.util.transaction.file;

import java.io.File;

public class FileCreateLUW implements TransactionLUW {

    private File newCreatedFile;

    public FileCreateLUW (File newCreatedFile) {
        this.newCreatedFile = newCreatedFile;
    }

    @Override
    public void onCommit () {
    }

    @Override
    public void onRollback () {
        // File.delete removes a directory only if it is empty.
        newCreatedFile.delete ();
    }

}
