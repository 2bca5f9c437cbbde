package org.zeroturnaround.exec.close;

/**
 * Closes the process when called {@link #close(Process)}.
 **/
public interface ProcessCloser {

  /**
   * Close the process.
   *
   * @param process
   *    a process which to close
   * @throws InterruptedException
   *    if waiting for process result was interrupted
   */
  void close(Process process) throws InterruptedException;

}
