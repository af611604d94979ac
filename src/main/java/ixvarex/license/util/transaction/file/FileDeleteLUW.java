/*
 * Tracks a file or directory that was renamed to a backup path instead of being deleted: commit
 * removes the backup for good, and rollback renames it back to the original path.
 */
package ixvarex.license.util.transaction.file;

import java.io.File;

/**
 * Unit of work
 */
public class FileDeleteLUW implements TransactionLUW {

    private File previousVersion;
    private File backupFile;

    public FileDeleteLUW (File previousVersion, File backupFile) {
        this.previousVersion = previousVersion;
        this.backupFile = backupFile;
    }

    /**
     * Deletes depth first, so each directory's children go before the directory itself; for a
     * plain file listFiles returns null, so only that file is deleted.
     */
    private void deleteFiles (File currentFile) {
        File [] files = currentFile.listFiles ();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory ()) {
                    deleteFiles (file);
                }
                file.delete ();
            }
        }
        currentFile.delete ();
    }

    @Override
    public void onCommit () {
        deleteFiles (backupFile);
    }

    @Override
    public void onRollback () {
        backupFile.renameTo (previousVersion);
    }

}
