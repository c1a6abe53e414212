package com.veltezo.log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Log writer that appends queued messages to jxj.log on a background thread,
 * rolling the file to numbered backups once it grows past the size limit.
 */
public class SizeRollFileWriter extends Thread implements LoggerWriter{

    private LinkedBlockingQueue<String> logQueue = new LinkedBlockingQueue<>();
    private long maxSize = 20 * 1024 * 1024;
	private int maxBackupFile = 10;
	private OutputStream output = null;
	
    {
        try {
            // Startup fails if a .lock file already exists beside jxj.log in LOGROOT, where another
            // process is writing; else this writer makes it, and it is deleted at exit.
            File file = new File(System.getProperty("LOGROOT", "."), ".lock");
            file.getParentFile().mkdirs();
            if(!file.createNewFile()) {
                throw new RuntimeException("Get log file lock failed, maybe another IPX instances is running!");
            }
            file.deleteOnExit();
        } catch(Throwable t) {
            throw new RuntimeException(t);
        }

        setPriority(Thread.NORM_PRIORITY - 2);
        // Daemon, so this writer thread never keeps the JVM alive by itself.
        setDaemon(true);
        // The thread starts as soon as an instance is constructed.
        start();
        writeQueueAtExit(this, logQueue);
    }

    /**
     * The writers are daemon threads, which the JVM stops at exit even with entries still queued,
     * so a shutdown hook waits, two seconds at most, until the writer has drained its queue.
     */
    static void writeQueueAtExit(final Thread writer, final Queue<String> queue) {
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            for(int i = 0; i < 200 && (!queue.isEmpty() || writer.getState() == State.RUNNABLE); i++) {
                try {
                    Thread.sleep(10);
                } catch(InterruptedException e) {
                    return;
                }
            }
        }));
    }

    public void write(String msg){
        // The queue is unbounded, so callers never block here.
        logQueue.add(msg);
    }

    public void run() {
        try {
            while(!isInterrupted()) {
                try {
                    String msg = logQueue.take();
                    OutputStream output = getOutput();
                    output.write(msg.getBytes());
                    output.write(CRLF_BYTES);
                } catch(IOException e) {
                    e.printStackTrace();
                }
            }
        } catch(Throwable t) {
            t.printStackTrace();
        }
    }

    private OutputStream getOutput() throws IOException {
        String logRoot = System.getProperty("LOGROOT", ".");
        File file = new File(logRoot, "jxj.log");
        try {
            if(!file.exists()) {
                file.getParentFile().mkdirs();
                file.createNewFile();
            }

            // Rolls once the file exceeds 20 MiB (20,971,520 bytes), closing the open stream
            // first.
            if(file.length() > maxSize) {
                if(output != null) {
                    output.flush();
                    output.close();
                    output = null;
                }
                rollFile();
            }
            if(output == null) {
                output = new FileOutputStream(file, true);
            }
        } catch(IOException e) {
            throw new IOException("create log file on[" + file.getPath() + "] failed, " + e);
        }
        return output;         
    }

    private void rollFile() {
        String logRoot = System.getProperty("LOGROOT", ".");
        // Shifts oldest first: with 10 backups, .8 becomes .9, down to .0 becoming .1; an existing
        // .9 is deleted.
        for(int i = maxBackupFile - 2; i >= 0; i--) {
            File file = new File(logRoot, "jxj.log." + i);
            if(file.exists()) {
                File nFile = new File(logRoot, "jxj.log." + (i + 1));
                if(nFile.exists()) {
                    nFile.delete();
                }
                file.renameTo(nFile);
                file.delete();
            }
        }
        File file = new File(logRoot, "jxj.log");
        // The next getOutput call then creates a new, empty jxj.log.
        file.renameTo(new File(logRoot, "jxj.log.0"));
    }
    
    public static final int CR = 13;
    public static final int LF = 10;
    public static final byte[] CRLF_BYTES = {CR, LF};

    public static void main(String[] args){
    	Logger logger = LoggerFactory.getLogger(LoggerFactory.class);
    	for(int i=0;i<100000;i++){
    		logger.info("aa");
    		try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
    	}
    }

}
