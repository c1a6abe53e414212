/*
 * Sends each log line to the cached writer for every listed file name, in array order, resolving
 * writers through LoggerFactory on each call.
 */
package com.veltezo.log;

public class MultiLoggerWriter implements LoggerWriter
{
    private String[] logFileNames;
    
    public MultiLoggerWriter(String[] logFileNames)
    {
        this.logFileNames = logFileNames;
    }
    
    @Override
    public void write(String logInfo)
    {
        for (int i = 0; i < this.logFileNames.length; i++)
        {
            LoggerFactory.getLoggerWriter(logFileNames[i]).write(logInfo);
        }
    }
}
