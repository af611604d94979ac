/*
 * Collects written bytes in memory and rejects any write that would push the running total past
 * 100 KiB, so a packet can be buffered and then fetched with getContent. All three write overloads
 * check the limit before copying and update count only after a successful copy.
 */
package ixvarex.licensing.util.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class BoundedOutputStream extends OutputStream {
	private final int DEFAULT_MAX_CAPACITY = 100 * 1024; 
	private int maxCapacity = DEFAULT_MAX_CAPACITY;
	private int count = 0;
	private ByteArrayOutputStream bOut; 
	public BoundedOutputStream() {
		this.bOut = new ByteArrayOutputStream();
	}
	public void write(int b) throws IOException {
		// A rejected write stores nothing and leaves count unchanged, so smaller writes can still
		// follow.
		if( (count +1) > maxCapacity ) {
			throw new IOException("Maximum packet size reaced");
		}
		bOut.write(b);
		count++;
	}

	public void write(byte[] b, int off, int len) throws IOException {
		if( (count + len) > maxCapacity ) {
			throw new IOException("Maximum packet size reaced");
		}
		bOut.write(b, off, len);
		count += len;
	}

	public void write(byte[] b) throws IOException {
		if( (count + b.length) > maxCapacity ) {
			throw new IOException("Maximum packet size reaced");
		}
		bOut.write(b);
		count += b.length;
	}

	public void close() throws IOException {
		bOut.close();
	}
	public byte [] getContent() {
		// Returns a new copy of the buffered bytes; close does not clear them.
		return bOut.toByteArray();
	}
}
