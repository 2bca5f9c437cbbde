package org.zeroturnaround.exec.stream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public abstract class LogOutputStream extends OutputStream {

  /** Initial buffer size. */
  private static final int INTIAL_SIZE = 132;

  /** Carriage return */
  private static final int CR = 0x0d;

  /** Line feed */
  private static final int LF = 0x0a;

  /** The internal buffer. */
  private final ByteArrayOutputStream buffer = new ByteArrayOutputStream(INTIAL_SIZE);

  /** Set when the last seen byte was a carriage return, so a following line feed is skipped. */
  private boolean skip = false;

  /**
   * Write the data to the buffer and flush the buffer, if a line break is detected.
   *
   * @param cc data to log (byte).
   * @see java.io.OutputStream#write(int)
   */
  public void write(final int cc) {
    final byte c = (byte) cc;
    if ((c == '\n') || (c == '\r')) {
      // Any separator right after a carriage return is ignored, so "\r\n" and also "\r\r" end one
      // line, while "\n\n" ends two, the second empty.
      if (!skip) {
        processBuffer();
      }
    } else {
      buffer.write(cc);
    }
    // Any other byte clears the flag, so the skip covers only the next byte, even across separate
    // write calls.
    skip = (c == '\r');
  }

  /**
   * Flush this log stream.
   *
   * @see java.io.OutputStream#flush()
   */
  public void flush() {
    // Emits a trailing partial line; with nothing pending no empty line is emitted.
    if (buffer.size() > 0) {
      processBuffer();
    }
  }

  /**
   * Closes this output stream and releases any system resources associated with this stream.
   *
   * @exception  IOException  if an I/O error occurs.
   * @see java.io.OutputStream#close()
   */
  public void close() throws IOException {
    if (buffer.size() > 0) {
      processBuffer();
    }
    super.close();
  }

  /**
   * Writes <code>len</code> bytes from the specified
   * byte array starting at offset <code>off</code> to
   * this output stream.
   * <p>
   *
   * @param b     the data.
   * @param off   the start offset in the data.
   * @param len   the number of bytes to write.
   */
  public void write(final byte b[], final int off, final int len) {
    int offset = off;
    int blockStartOffset = offset;
    int remaining = len;
    while (remaining > 0) {
      // Copies each run of non-separator bytes as one block instead of byte by byte.
      while (remaining > 0 && b[offset] != LF && b[offset] != CR) {
        offset++;
        remaining--;
      }
      // either end of buffer or a line separator char
      final int blockLength = offset - blockStartOffset;
      if (blockLength > 0) {
        buffer.write(b, blockStartOffset, blockLength);
      }
      while (remaining > 0 && (b[offset] == LF || b[offset] == CR)) {
        // Separators go through write(int) so the carriage-return skip rule also applies here.
        write(b[offset]);
        offset++;
        remaining--;
      }
      blockStartOffset = offset;
    }
  }

  /**
   * Called whenever a line in the stream is detected.
   */
  protected abstract void processLine(final String line);

  protected void processBuffer() {
    // decodes the buffered bytes with the platform default charset
    processLine(buffer.toString());
    // Reset only after processLine returns; if it throws, the bytes stay buffered.
    buffer.reset();
  }

}
