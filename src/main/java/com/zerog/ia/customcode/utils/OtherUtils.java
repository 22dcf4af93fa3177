/*
 * Copies bytes from an input stream to an output stream in chunks, and uses that copy to save a
 * URL's content to a file marked executable. All copy overloads end in the byte-array version;
 * extractResource opens the URL, copies through the shared-buffer overload and closes both
 * streams.
 */
package com.zerog.ia.customcode.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class OtherUtils {
  /**
   * 64 KiB, the size of the single static buffer that every two-argument copy shares.
   */
  private static final int BUFFER_SIZE = 65536;
  private static byte[] BUFFER = new byte[BUFFER_SIZE];
  public static long bufStreamCopy(InputStream src, OutputStream dest, int bufsize) throws IOException {
    // A negative bufsize throws NegativeArraySizeException here.
    byte[] buf = new byte[bufsize];
    return bufStreamCopy(src, dest, buf);
  }

  public static long bufStreamCopy(InputStream src, OutputStream dest) throws IOException {
    // the shared buffer is used by one copy at a time
    synchronized(BUFFER) {
      return bufStreamCopy(src, dest, BUFFER);
    }
  }

  public static long bufStreamCopy(InputStream src, OutputStream dest, byte[] buf) throws IOException {
    long total = 0;
    // The loop stops only at end of stream (-1), and total sums the bytes written; for example,
    // reads of 65536 then 100 bytes return 65636.
    int count = src.read(buf, 0, buf.length);
    while (count!=-1) {
      dest.write(buf, 0, count);
      total += count;
      count = src.read(buf, 0, buf.length);
    }
    dest.flush();
    return total;
  }
  
  /**
   * An IOException while opening or copying is printed to stderr and thrown to the caller, so the
   * File is returned only when the copy is complete.
   */
  public static File extractResource(URL extractWhatURL, String targetFileFullPathName) throws IOException {
    File targetFile = new File(targetFileFullPathName);
    InputStream inputStream = null;
    OutputStream outputStream = null;
    
    try {
      System.err.println( "target = " + targetFileFullPathName );
      System.err.println( "extractWhatURL = " + extractWhatURL.toString() );
      inputStream = extractWhatURL.openStream();
      outputStream = new FileOutputStream(targetFile);
      bufStreamCopy(inputStream, outputStream);
      outputStream.flush();
      outputStream.close();
      inputStream.close();
    } catch (IOException e) {
      e.printStackTrace();
      throw e;
    } finally {
      if (outputStream!=null) {
        outputStream.flush();
        outputStream.close();
      }
      if (inputStream!=null) inputStream.close();
    }
    // This runs only after a successful copy, because any failure is rethrown above.
    targetFile.setExecutable(true);
    return targetFile;
  } 
}
