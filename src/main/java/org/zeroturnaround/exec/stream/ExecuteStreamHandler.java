/*
 * Declares a handler that receives a process's input, error and output streams and can be started
 * and stopped.
 */
package org.zeroturnaround.exec.stream;

import java.io.InputStream;
import java.io.OutputStream;

public interface ExecuteStreamHandler {
    
    void setProcessInputStream(OutputStream os);
    
    void setProcessErrorStream(InputStream is);
    
    void setProcessOutputStream(InputStream is);
    
    void start();

    void stop();

  }
