/*
 * Writes log lines to the file fileName.log in a chosen directory, on a background thread so
 * callers only queue text. write adds a line to an unbounded queue, and run takes lines one at a
 * time and appends each with CRLF. Before each write, getOutput checks the file size; once it
 * exceeds maxSize, it closes the stream and rollFile shifts numbered backups. The constructor
 * takes a lock file and starts the thread. The output stream is used only from run, through
 * getOutput.
 */
package com.veltezo.log;

import com.veltezo.util.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.LinkedBlockingQueue;

public class FileNameSizeRollFileWriter extends Thread implements LoggerWriter
{
    // 输出日志队列,异步输出,避免系统运行线程因为日志IO的等待而变慢
    private LinkedBlockingQueue<String> logQueue = new LinkedBlockingQueue<String>();
    
    // 单个日志文件最大字节数
    private long maxSize = 20 * 1024 * 1024;
    
    /**
     * Number of numbered backups kept, fileName.log.0 to fileName.log.(maxBackupFile - 1); with 10
     * they run from .0 to .9.
     */
    private int maxBackupFile = 10;
    
    private OutputStream output = null;
    
    public static final int CR = 13;
    public static final int LF = 10;
    
    public static final byte[] CRLF_BYTES = new byte[] { CR, LF };
    // 日志产生时,输出到哪个文件中
    private String fileName = "xlm";
    private String parentDir = System.getProperty("LOGROOT", ".");
    
    /**
     * 日志输出到指定日志文件
     * 
     * @param fileName
     */
    public FileNameSizeRollFileWriter(File parentDir, String fileName)
    {
        this(parentDir == null ? null : parentDir.getAbsolutePath(), fileName);
    }
    
    public FileNameSizeRollFileWriter(String parentDir, String fileName)
    {
        // A null or empty directory keeps the default from the LOGROOT property, or "." when it is
        // unset.
        if (!StringUtil.isEmpty(parentDir))
        {
            this.parentDir = parentDir;
        }
        this.fileName = fileName;
        // 检查日志锁文件,防止多个实例指定同一个日志文件
        try
        {
            // The lock file sits beside the log file, in parentDir. If it already exists, another
            // writer has the file and construction fails; else it is made here.
            File lockFile = new File(this.parentDir, ".lock" + fileName);
            lockFile.getParentFile().mkdirs();
            if (!lockFile.createNewFile())
            {
                throw new RuntimeException("Get log file lock failed, maybe another  instances is running!");
            }
            else
            {
                lockFile.deleteOnExit();
            }
        }
        catch (Throwable e)
        {
            throw new RuntimeException(e);
        }
        
        // Priority MIN_PRIORITY + 2 = 3. As a daemon the thread does not keep the JVM alive, so
        // at exit a hook waits for the entries still queued to be written.
        setPriority(Thread.MIN_PRIORITY + 2);
        setDaemon(true);
        start();
        SizeRollFileWriter.writeQueueAtExit(this, logQueue);
    }
    
    public FileNameSizeRollFileWriter(String fileName)
    {
        this((String) null, fileName);
    }
    
    @Override
    public void write(String str)
    {
        // Never blocks, because the queue has no capacity bound; the line is written later by run.
        logQueue.add(str);
    }
    
    @Override
    public void run()
    {
        String msg = null;
        OutputStream logOutput = null;
        
        try
        {
            while (!isInterrupted())
            {
                try
                {
                    // Blocks until a line is queued, so the thread sleeps while there is no
                    // logging.
                    msg = logQueue.take();
                    logOutput = getOutput();
                    // getBytes uses the platform default charset.
                    logOutput.write(msg.getBytes());
                    logOutput.write(CRLF_BYTES);
                }
                catch (IOException e)
                {
                    // An I/O failure loses only this line; the loop goes on with the next one.
                    e.printStackTrace();
                }
            }
        }
        catch (Throwable ex)
        {
            // Any other throwable, including InterruptedException from take, ends the loop and the
            // thread, after which queued lines are no longer written.
            ex.printStackTrace();
        }
    }
    
    /**
     * Recreates the log file if it is missing and keeps one append-mode stream open across calls,
     * replacing it only after a roll.
     */
    private OutputStream getOutput() throws IOException
    {
        // 当前日志父目录,日志文件均在该目录中
        String logRoot = parentDir;
        // 当前日志文件,命名为 fileName.log
        File logFile = new File(logRoot, fileName + ".log");
        
        try
        {
            if (!logFile.exists())
            {
                // 创建目录
                logFile.getParentFile().mkdirs();
                logFile.createNewFile();
            }
            // 超过最大字节数时归档当前日志文件
            if (logFile.length() > maxSize)
            {
                // The stream must be closed before rollFile renames the file; otherwise further
                // writes would go to the renamed backup.
                if (output != null)
                {
                    output.flush();
                    output.close();
                    output = null;
                }
                rollFile();
            }
            
            if (output == null)
            {
                // 文件追加输入
                output = new FileOutputStream(logFile, true);
            }
        }
        catch (IOException e)
        {
            throw new IOException("create log file on[" + logFile.getPath() + "] failed, " + e);
        }
        return output;
    }
    
    private void rollFile()
    {
        // 当前日志父目录,日志文件均在该目录中
        String logRoot = parentDir;
        
        // Shifts from the oldest down so nothing is overwritten before it moves. With
        // maxBackupFile 10, index 8 moves to 9 after the old 9 is deleted, then 7 to 8, and so on
        // down to 0 to 1.
        for (int index = maxBackupFile - 2; index >= 0; index--)
        {
            File backupFile = new File(logRoot, fileName + ".log." + index);
            if (backupFile.exists())
            {
                File destFile = new File(logRoot, fileName + ".log." + (index + 1));
                if (destFile.exists())
                {
                    destFile.delete();
                }
                backupFile.renameTo(destFile);
                backupFile.delete();
            }
        }
        
        File logFile = new File(logRoot, fileName + ".log");
        // With .log.0 now free, the current file becomes the newest backup, and getOutput then
        // creates a fresh fileName.log.
        logFile.renameTo(new File(logRoot, fileName + ".log.0"));
    }
    
    /**
     * Demonstration loop: logs "aa" at INFO every 300 ms through a writer for abc.log.
     */
    public static void main(String[] args)
    {
        Logger logger = LoggerFactory.getLogger(LoggerFactory.class, "abc");
        for (int i = 0; i < 100000; i++)
        {
            logger.info("aa");
            try
            {
                Thread.sleep(300);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }
    }
}
