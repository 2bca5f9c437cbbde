package org.zeroturnaround.exec;

import java.util.concurrent.Future;

/**
 * Reference to a started process.
 *
 * <p>
 * Use {@link #getFuture()} to wait until ASYNC command is finished. See also {@link Future#get()} and
 * {@link Future#get(long, java.util.concurrent.TimeUnit)}.
 *
 * <p>
 * Request the {@link #getProcess()} to access process output and control the life-cycle. See also
 * output streams of {@link Process}: {@link Process#getInputStream()}, {@link Process#getErrorStream()}
 * and {@link Process#destroy()}.
 */
public class StartedProcess {

  /**
   * Both references are stored exactly as passed to the constructor and are never checked for
   * null.
   */
  private final Process process;
  private final Future future;

  /**
   * The future is expected to complete when the process ends; the getters return these same
   * objects.
   */
  public StartedProcess(Process process, Future future) {
    this.process = process;
    this.future = future;
  }

  /**
   * @return Started underlying process that might be still running.
   */
  public Process getProcess() {
    return process;
  }

  /**
   * @return Future object that can be used to join to the running process.
   */
  public Future getFuture() {
    return future;
  }

  /** shortcut to {@link #getProcess()} */
  public Process process() {
    // Alias with the same result as getProcess().
    return getProcess();
  }

  /** shortcut to {@link #getFuture()} */
  public Future future() {
    return getFuture();
  }
}
