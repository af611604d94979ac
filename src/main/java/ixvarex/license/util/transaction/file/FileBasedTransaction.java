package ixvarex.license.util.transaction.file;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ixvarex.license.common.model.LicensingException;

/**
 * A transaction implemented on files on disk.
 * Simple rollback mechanism is realized.
 */
public class FileBasedTransaction {

    /**
     * Undo/commit records in the order the operations were performed.
     */
    private List <TransactionLUW> luwList = new ArrayList <TransactionLUW> ();
    private int transactionDepth = 0;

    /**
     * Increments transaction depth Counter
     */
    void incrementTransactionDepth () {
        // Called by the handler for each nested start. Only the outermost commit or rollback acts
        // on the records.
        transactionDepth++;
    }

    public FileBasedTransaction () {
        this.transactionDepth = 0;
    }

    public int getTransactionDepth () {
        return transactionDepth;
    }

    /**
     * Prepare Write access on file.
     * Moves an existing file to a backup name. Called as often as needed of the file.
     * @param file
     */
    public void prepareWriteAccess (File file) throws LicensingException {
        prepareFileWrite (file);
    }

    /**
     * Deletes a file. Current file will be moved to a backup name.
     * @param file
     */
    public void deleteFile (File file) throws LicensingException {
        onDeleteFile (file);
    }

    /**
     * Creates a directory
     * @param file
     */
    public void createDirectory(File file) {
        if (file.mkdirs()) {
            luwList.add (new FileCreateLUW(file));
        }
    }

    /**
     * Creates the temporary name of a backup file
     * @param file
     * @return the first non-existing name of the form name.N
     */
    private File createTemporaryName (File file) {
        int i = 0;
        File newFile = new File (file.getParentFile (), file.getName () + "." + i);
        // Picks the first free suffix. If "x.lic.0" already exists, the backup becomes "x.lic.1".
        while (newFile.exists ()) {
            i++;
            newFile = new File (file.getParentFile (), file.getName () + "." + i);
        }
        return newFile;
    }

    /**
     * Called if file should be deleted.
     * Backup file will be deleted on commit.
     * @param currentFile
     */
    private void onDeleteFile (File currentFile) throws LicensingException {
        if (currentFile.exists ()) {
            File newFile = createTemporaryName (currentFile);
            if (!currentFile.renameTo (newFile)) {
                throw new LicensingException ("Failed to delete " + currentFile);
            }
            luwList.add (new FileDeleteLUW (currentFile, newFile));
        }
    }

    /**
     * Prepare writing to this file.
     * Creates a Backup file on writing.
     * @param currentFile
     */
    private void prepareFileWrite (File currentFile) throws LicensingException {
        if (currentFile.exists ()) {
            File newFile = createTemporaryName (currentFile);
            if (!currentFile.renameTo (newFile)) {
                throw new LicensingException ("Failed to back up " + currentFile);
            }
            luwList.add (new FileChangeLUW(currentFile, newFile));
        } else {
            // New files are recorded as created so a rollback can remove them.
            luwList.add (new FileCreateLUW(currentFile));
        }
    }

    /**
     * Called by Handler.
     * Commits all LUWs once the outermost transaction ends.
     */
    void doCommitTransaction () {
        transactionDepth--;
        // Inner commits only decrement the depth. The records are processed once the depth reaches
        // zero.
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
            // Undone in reverse order. For a file written twice, backup ".1" is restored first and
            // the original ".0" last, which leaves the original content in place.
            for (int i = luwList.size () - 1; i >= 0; i--) {
                TransactionLUW luw = luwList.get (i);
                luw.onRollback ();
            }
        }
    }
}
