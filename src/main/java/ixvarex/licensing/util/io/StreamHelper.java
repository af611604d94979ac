/*
 * Drains input streams into byte arrays or strings by reading 512-unit chunks until read returns
 * zero or end of stream. readContent enforces a size cap and leaves the stream open, while the
 * string readers wrap the stream in a reader and close it when done.
 */
package ixvarex.licensing.util.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

public class StreamHelper {

  public static byte [] readContent(InputStream in, int maxSize) throws IOException {
    int length;
    ByteArrayOutputStream bOut = new ByteArrayOutputStream();
    byte [] buffer = new byte[512];
    while((length  = in.read(buffer, 0, buffer.length)) > 0 ) {
      bOut.write(buffer, 0, length);
      maxSize-=length;
      // The cap is checked after each chunk, so exactly maxSize bytes pass; with maxSize 1000, two
      // 512-byte reads leave -24 and throw.
      if( maxSize < 0 )  {
        throw new IOException("max packet size exceeded");
      }
    }
    return bOut.toByteArray();
  }
  
  private static String readStringContent(Reader in) throws IOException {
    StringBuilder builder = new StringBuilder();
    char [] buffer = new char[512];
    int length;
    while((length = in.read(buffer, 0, buffer.length)) > 0 ) {
      builder.append(buffer, 0, length);
    }
    in.close();
    return builder.toString();
  }

  public static String readStringContent(InputStream inputStream) throws IOException {
    // Without an encoding the platform default charset decodes the bytes.
    InputStreamReader in = new InputStreamReader(inputStream);
    return readStringContent(in);
  }
  public static String readStringContent(InputStream inputStream, String encoding) throws IOException {
    InputStreamReader in = new InputStreamReader(inputStream, encoding );
    return readStringContent(in);
  }

}
