/*
 * Reads and writes whole files as bytes or text, and maps identifiers to file paths. The
 * readStringContent wrappers open a reader and hand it to one private loop, and the
 * writeTextContent overloads funnel into the stream variant. createOuputEntry and createInputEntry
 * both build their path through makeFileAndPath, which cleans the identifier with normalizeName
 * and, when a distributeName is given, spreads files over hashed subdirectories. The read and
 * write helpers close their streams on normal return, while the create methods return open streams
 * to the caller.
 */
package ixvarex.licensing.util.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.text.DecimalFormat;

public abstract class FileHelper {

    public static byte[] readContent(File infile) throws IOException {
        // The file length is truncated to int and fixes the array size; the loop stops early at
        // end of file, leaving any unread tail as zero bytes.
        int contentLength = (int) infile.length();
        byte[] bytes = new byte[contentLength];
        FileInputStream in = new FileInputStream(infile);
        int length = 0;
        int rest = contentLength;
        int offset = 0;
        while (rest > 0 && (length = in.read(bytes, offset, rest)) > 0) {
            offset += length;
            rest -= length;
        }
        in.close();
        return bytes;
    }

    public static String readStringContent(File infile) throws IOException {
        return readStringContent(infile, "UTF-8");
    }

    public static String readStringContent(File infile, String encoding) throws IOException {
        long fileLength = infile.length();
        InputStreamReader in = new InputStreamReader(new FileInputStream(infile), encoding);
        return readStringContent((int) fileLength, in);
    }

    private static String readStringContent(int maxLength, Reader in) throws IOException {
        char[] chars = new char[maxLength];
        int length = 0;
        int rest = maxLength;
        int offset = 0;
        while (rest > 0 && (length = in.read(chars, offset, rest)) > 0) {
            offset += length;
            rest -= length;
        }
        in.close();
        // Only the first offset chars are kept, so text that decodes to fewer chars than the file
        // has bytes gains no trailing NUL chars.
        return new String(chars, 0, offset);
    }

    public static void writeTextContent(File outfile, String content) throws IOException {
        writeTextContent(outfile, content, "UTF-8");
    }

    public static void writeTextContent(File outfile, String content, String encoding)
            throws IOException {
        writeTextContent(new FileOutputStream(outfile), content, encoding);
    }

    public static void writeTextContent(OutputStream outStream, String content,
            String encoding) throws IOException {
        // Closing the writer flushes it and also closes the given stream, so the caller cannot
        // write to that stream afterwards.
        OutputStreamWriter writer = new OutputStreamWriter(outStream, encoding);
        writer.write(content);
        writer.close();

    }

    public static void writeContent(File outfile, byte[] content) throws IOException {

        FileOutputStream out = new FileOutputStream(outfile);
        out.write(content);
        out.close();

    }

    public static String normalizeName(String fileName) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < fileName.length(); i++) {
            char c = fileName.charAt(i);
            // Keeps dots, letters and digits and turns every other char into '_', e.g. "my
            // file-1.txt" becomes "my_file_1.txt".
            if (c == '.' || Character.isLetterOrDigit(c)) {
                builder.append(c);
            } else {
                builder.append('_');
            }
        }
        return builder.toString();
    }

    // Returns the file name without directory and without the part from the last '.'
    public static String getBaseName(String filePath) {
        int sIdx = -1;
        int pIdx = filePath.lastIndexOf('.');
        // A dot before the last separator, as in "dir.v2/readme", is ignored, so that path yields
        // "readme".
        if (pIdx < Math.max(filePath.lastIndexOf('/'), filePath.lastIndexOf('\\'))) {
            pIdx = -1; // the dot is in a directory name
        }
        if (pIdx < 0) {
            if ((sIdx = filePath.lastIndexOf('/')) < 0) {
                sIdx = filePath.lastIndexOf('\\');
            }
            if (sIdx < 0) {
                return filePath;
            }
            return filePath.substring(sIdx + 1);
        }

        // Searches backwards from the dot for a separator, e.g. "C:\data\report.tar.gz" yields
        // "report.tar".
        if ((sIdx = filePath.lastIndexOf('/', pIdx)) < 0) {
            sIdx = filePath.lastIndexOf('\\', pIdx);
        }

        if (sIdx < 0) {
            return filePath.substring(0, pIdx);
        }

        return filePath.substring(sIdx + 1, pIdx);

    }

    /**
     * Zero-pads subdirectory numbers to three digits, e.g. 7 becomes "007".
     */
    private static DecimalFormat highValue = new DecimalFormat("000");

    private static int obtainOrchestraHash(String processIdentifier) {
        int len = processIdentifier.length();
        char val[] = processIdentifier.toCharArray();
        int h = 0;

        // Same 31-based polynomial as String.hashCode, so the result equals
        // processIdentifier.hashCode() and can be negative after overflow.
        for (int i = 0; i < len; i++) {
            h = 31 * h + val[i];
        }
        return h;
    }

    // With a distributeName, files are spread over 250 subdirectories chosen by the identifier's hash
    public static File makeFileAndPath(File basePath, String processIdentifier,
            String ending, String distributeName) {
        File subDir;
        // Slashes become '_' before hashing, so an identifier cannot name nested directories, and
        // "a/b" and "a_b" map to the same file.
        processIdentifier = processIdentifier.replace('/', '_');
        processIdentifier = processIdentifier.replace('\\', '_');
        if (distributeName != null) {
            // The remainder lies in -249..249, so abs gives 0..249; a hash of -503 gives 3 and the
            // directory distributeName + "003".
            int dirID = Math.abs(obtainOrchestraHash(processIdentifier) % 250);
            subDir = new File(basePath, distributeName + highValue.format(dirID));
            // Directories are created whenever a path is built, even for reads.
            if (!subDir.exists()) {
                subDir.mkdirs();
            }
        } else {
            subDir = basePath;
        }
        // The ending is appended as given, after the cleaned identifier.
        return new File(subDir, normalizeName(processIdentifier) + ending);
    }

    public static OutputStream createOuputEntry(File basePath, String identifier,
            String ending, String distributeName) throws IOException {
        // Opening the stream creates or truncates the target file; the caller must close it.
        return new FileOutputStream(makeFileAndPath(basePath, identifier, ending,
                distributeName));
    }

    public static InputStream createInputEntry(File basePath, String identifier,
            String ending, String distributeName) throws IOException {
        File file = makeFileAndPath(basePath, identifier, ending, distributeName);
        // A missing file fails here with its path in the message; otherwise the caller owns and
        // must close the returned stream.
        if (!file.exists()) {
            throw new IOException("Failed to open file: "+ file.getPath() + "/" + file.getName());
        }
        return new FileInputStream(file);
    }
}
