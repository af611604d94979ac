/*
 * Finalizes or undoes a write to an existing file whose old content was moved to a backup path:
 * commit discards the backup, and rollback puts the backup back in place of the new version.
 */
package ixvarex.license.util.transaction.file;

import java.io.File;

public class FileChangeLUW implements TransactionLUW {

    private File backupFile;
    private File newVersionOfFile;

    public FileChangeLUW (File newVersionOfFile, File backupFile) {
        this.newVersionOfFile = newVersionOfFile;
        this.backupFile = backupFile;
    }

    @Override
    public void onCommit () {
        backupFile.delete ();
    }

    @Override
    public void onRollback () {
        newVersionOfFile.delete ();
        backupFile.renameTo (newVersionOfFile);
    }

}
