/*
 * Static helpers that read whole files as bytes or text and write bytes or text to files or
 * streams, with UTF-8 as the default text encoding; each method closes the stream it opens or is
 * given after a successful run.
 */
package ixvarex.license.util.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;

public abstract class FileHelper {
	
	public static byte[] readContent(File infile) throws IOException {
		int contentLength = (int)infile.length();
		byte[] bytes = new byte[contentLength];
		FileInputStream in = new FileInputStream(infile);
		int length = 0;
		
		// Reads until the length taken up front is filled or read reports no more data; a 10-byte
		// file read in chunks of 6 and 4 ends with offset 10 and rest 0.
		for (int offset=0, rest=contentLength; rest>0 && (length=in.read(bytes, offset, rest)) > 0; offset+=length, rest-=length);
		
		in.close();
		return bytes;
	}
	
	
	public static String readStringContent(File infile) throws IOException{
		return readStringContent(infile, "UTF-8");
	}
	
	public static String readStringContent(File infile, String encoding) throws IOException{
		long fileLength = infile.length();
		InputStreamReader in = new InputStreamReader(new FileInputStream(infile), encoding);
		// For UTF-8 the byte length bounds the character count, since every character takes at
		// least one byte; the returned string keeps only the characters actually read.
		return readStringContent((int)fileLength, in);
	}
	
	private static String readStringContent(int maxLength, Reader in ) throws IOException{
		
		char[] chars = new char[maxLength];
		
		int offset=0, length=0, rest=maxLength;
		
		while ( rest>0 && (length=in.read(chars, offset, rest)) > 0 ){
			
			offset+=length;
			rest-=length;
			
		}

		in.close();
		
		return new String(chars, 0, offset);
		
	}	
	
	public static void writeTextContent(File outfile, String content) throws IOException {
		writeTextContent(outfile, content, "UTF-8");
	}
	
	public static void writeTextContent(File outfile, String content, String encoding) throws IOException {
		writeTextContent(new FileOutputStream(outfile), content, encoding);
	}
	
	public static void writeTextContent(OutputStream outStream, String content, String encoding) throws IOException {
		OutputStreamWriter writer = new OutputStreamWriter(outStream, encoding);
		
		writer.write(content);
		
		// Closing the writer also closes the caller's stream.
		writer.close();
	}	
	
	public static void writeContent(File outfile, byte[] content) throws IOException{
		
		FileOutputStream out = new FileOutputStream(outfile);
		
		out.write(content);
		
		out.close();
		
	}	
	
	

}
