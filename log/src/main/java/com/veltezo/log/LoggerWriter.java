/*
 * Receives each fully formatted log line and sends it onward.
 */
package com.veltezo.log;

public interface LoggerWriter
{
    public void write(String str);
}
