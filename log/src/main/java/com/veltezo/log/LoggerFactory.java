/*
 * Builds loggers and caches their file writers. A static block turns the LOGLEVEL property into
 * one level shared by every logger made here. Loggers built by class alone use the shared
 * SizeRollFileWriter. Loggers given a file name use a FileNameSizeRollFileWriter looked up or
 * created in fileWriteMap. MultiLogger and MultiLoggerWriter call the same synchronized lookups
 * for each line they write.
 */
package com.veltezo.log;

import com.veltezo.util.StringUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public final class LoggerFactory
{
    /**
     * Default writer for loggers made without a file name, for an empty name and for the name
     * "jxj".
     */
    private final static SizeRollFileWriter logFileWriter = new SizeRollFileWriter();
    
    /**
     * Writers are cached by name, or by dir + name, so a FileNameSizeRollFileWriter and its thread
     * are built only on the first request for that key. The lookups are synchronized, so two
     * threads asking for a new key at once get the same writer.
     */
    private static final Map<String, LoggerWriter> fileWriteMap = new HashMap<String, LoggerWriter>();
    
    private static Logger.LOGLEVEL logLevel;
    
    static
    {
        // Read once, when the class loads. -2 maps to TRACE, -1 to DEBUG, 0 to INFO, 1 to WARN, 2
        // to ERROR; changing the property later has no effect.
        int level = Integer.getInteger("LOGLEVEL", 0);
        switch (level)
        {
            case -2:
                logLevel = Logger.LOGLEVEL.TRACE;
                break;
            case -1:
                logLevel = Logger.LOGLEVEL.DEBUG;
                break;
            case 0:
                logLevel = Logger.LOGLEVEL.INFO;
                break;
            case 1:
                logLevel = Logger.LOGLEVEL.WARN;
                break;
            case 2:
                logLevel = Logger.LOGLEVEL.ERROR;
                break;
            // Any other number, such as 5, falls back to INFO.
            default:
                logLevel = Logger.LOGLEVEL.INFO;
                break;
        }
    }
    
    public static Logger getLogger(File dir, final String[] lognames)
    {
        
        return new MultiLogger(dir, lognames, logLevel);
    }
    
    public static Logger getLogger(final String[] lognames)
    {
        return new MultiLogger(lognames, logLevel);
    }
    
    public static Logger getLogger(final String logname)
    {
        return new BaseLogger(logname, logLevel, getLoggerWriter(logname));
    }
    
    public static Logger getLogger(final Class<?> logClass)
    {
        // The class name becomes the logger name, and all such loggers share one writer.
        return new BaseLogger(logClass.getName(), logLevel, logFileWriter);
    }
    
    public static LoggerWriter getMultiLoggerWriter(final String[] fileNames)
    {
        return new MultiLoggerWriter(fileNames);
    }
    
    public static synchronized LoggerWriter getLoggerWriter(String fileName)
    {
        // null and empty both select the shared writer, so no file writer or thread is created.
        if (StringUtil.isEmpty(fileName))
        {
            return logFileWriter;
        }
        
        if (fileWriteMap.get(fileName) != null)
        {
            return fileWriteMap.get(fileName);
        }
        
        // "jxj" is routed to the shared writer without being cached, so this test runs again on
        // every lookup of that name.
        if ("jxj".equals(fileName))
        {
            return logFileWriter;
        }
        
        FileNameSizeRollFileWriter fileNameWriter = new FileNameSizeRollFileWriter(fileName);
        fileWriteMap.put(fileName, fileNameWriter);
        return fileNameWriter;
    }
    
    public static synchronized LoggerWriter getLoggerWriter(String fileName, File dir)
    {
        // The key is the directory's text joined directly to the name, so a null dir gives the key
        // "null" plus the name.
        if (fileWriteMap.get(dir + fileName) != null)
        {
            return fileWriteMap.get(dir + fileName);
        }
        
        if ("jxj".equals(fileName))
        {
            return logFileWriter;
        }
        
        FileNameSizeRollFileWriter fileNameWriter = new FileNameSizeRollFileWriter(dir, fileName);
        fileWriteMap.put(dir + fileName, fileNameWriter);
        return fileNameWriter;
    }
    
    public static synchronized LoggerWriter getLoggerWriter(String fileName, String dir)
    {
        if (fileWriteMap.get(dir + fileName) != null)
        {
            return fileWriteMap.get(dir + fileName);
        }
        
        // Here "jxj" is tested against the joined directory and name, not the name alone.
        if ("jxj".equals(dir + fileName))
        {
            return logFileWriter;
        }
        
        FileNameSizeRollFileWriter fileNameWriter = new FileNameSizeRollFileWriter(dir, fileName);
        fileWriteMap.put(dir + fileName, fileNameWriter);
        return fileNameWriter;
    }
    
    public static Logger getLogger(String logname, String fileName)
    {
        // Each line from the returned logger is written to both the logname file and the fileName
        // file.
        return LoggerFactory.getLogger(new String[] { logname, fileName });
    }
    
    public static Logger getLogger(Class<?> logClass, String fileName)
    {
        return new BaseLogger(logClass.getName(), logLevel, getLoggerWriter(fileName));
    }
    
    public static Logger getLogger(final Class<?> logClass, String dir, String fileName)
    {
        if (StringUtil.isEmpty(dir))
        {
            return getLogger(logClass, fileName);
        }
        else
        {
            return new BaseLogger(logClass.getName(), logLevel, getLoggerWriter(fileName, dir));
        }
    }
    
}
