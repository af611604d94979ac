package ixvarex.license.util.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;

/**
 * 
 * This class offers only the functions needed during license processing.
 * We will not implement any logic here that requires any advanced technologies for stream processing.
 * 
 *
 */
public class StreamHelper {

    /**
     * Copies a stream from the inStream to the outStream
     * @return - length of the copied data
     */
	public static long copyToStream(InputStream in, OutputStream out) throws IOException{
		// actually about 1MB of memory is allocated
		byte[] arData = new byte[1024 * 1024];
		
		int length = 0;
		long count = 0;
		// Loops until read signals end of stream with -1.
		while ((length = in.read(arData)) > 0) {
			count += length;
			out.write(arData, 0, length);
		}
		
		// out is flushed but not closed; the caller still owns both streams.
		out.flush();
		return count;
	}
	
	/**
	 * Returns the given data from the inputstream as a byte array
	 */
	public static byte[] readContent(InputStream in) throws IOException {
		// Unlike readStringContent, this leaves in open for the caller to close.
		ByteArrayOutputStream bOut = new ByteArrayOutputStream();
		
		byte[] buffer = new byte[512];
		int length = 0;
		
		while ((length = in.read(buffer, 0, buffer.length)) > 0) {
			bOut.write(buffer, 0, length);
		}
		
		return bOut.toByteArray();
	}
	
	/* **********************************************************************
	 *                     PRIVATE METHODS
	 ***********************************************************************/
	/**
	 * Reads the content given by the Reader as a string and returns the content.
	 * The reader is closed after processing.
	 */
	private static String readStringContent(Reader in) throws IOException {
		StringBuilder builder = new StringBuilder();
		
		char[] buffer = new char[512];
		int length = 0;
		
		while ((length = in.read(buffer, 0, buffer.length)) > 0) {
			builder.append(buffer, 0, length);
		}
		
		in.close();
		
		return builder.toString();
	}
	
	/**
	 * Reads the content from the inputStream using the platform default encoding
	 * and returns it as a string
	 */
	public static String readStringContent(InputStream inputStream) throws IOException {
	    // The result depends on the platform default encoding, so the same bytes can decode
	    // differently on another machine.
	    InputStreamReader in = new InputStreamReader(inputStream);
	    return readStringContent(in);
	}
	
	/**
	 * Reads the content from the inputStream using the given encoding
	 * and returns it as a string
	 */
	public static String readStringContent(InputStream inputStream, String encoding) throws IOException {
	    InputStreamReader in = new InputStreamReader(inputStream, encoding);
	    return readStringContent(in);
	}

}
