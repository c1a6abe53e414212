/*
 * Formats a log line as BaseLogger does and writes it to every file named in lognames, optionally
 * under one directory. Level tests and the caller lookup match BaseLogger. Writers are not stored
 * here: each output call asks LoggerFactory for the writer of every name, so a new name's writer
 * and thread are created by the first message sent to it. The date format is static and shared by
 * every instance.
 */
package com.veltezo.log;

import com.veltezo.common.DateConstant;
import com.veltezo.util.ExceptionUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MultiLogger implements Logger
{
    /*
     * 日志输出格式
     */
    private static final SimpleDateFormat sdf = DateConstant.DATETIMEMILLISENCONDFORMAT2;
    
    /**
     * Level, names and directory are fixed at construction; a null dir means each name's writer
     * uses the default log directory.
     */
    private final LOGLEVEL level;
    private final String[] lognames;
    private final File dir;
    
    /**
     * Package-private; LoggerFactory creates instances with the level parsed from LOGLEVEL.
     */
    MultiLogger(String[] names, LOGLEVEL logLevel)
    {
        this(null, names, logLevel);
    }
    
    MultiLogger(File dir, String[] names, LOGLEVEL logLevel)
    {
        this.dir = dir;
        level = logLevel;
        this.lognames = names;
    }
    
    @Override
    public void debug(String msg)
    {
        if (isDebugEnable())
        {
            output(LOGLEVEL.DEBUG, msg, null);
        }
    }
    
    @Override
    public void debug(String msg, Throwable ex)
    {
        if (isDebugEnable())
        {
            output(LOGLEVEL.DEBUG, msg, ex);
        }
    }
    
    @Override
    public void error(String msg)
    {
        if (isErrorEnable())
        {
            output(LOGLEVEL.ERROR, msg, null);
        }
    }
    
    @Override
    public void error(Throwable ex)
    {
        if (isErrorEnable())
        {
            output(LOGLEVEL.ERROR, "", ex);
        }
    }
    
    @Override
    public void error(String msg, Throwable ex)
    {
        if (isErrorEnable())
        {
            output(LOGLEVEL.ERROR, msg, ex);
        }
    }
    
    @Override
    public void info(String msg)
    {
        if (isInfoEnable())
        {
            output(LOGLEVEL.INFO, msg, null);
        }
    }
    
    @Override
    public void info(String msg, Throwable ex)
    {
        if (isInfoEnable())
        {
            output(LOGLEVEL.INFO, msg, ex);
        }
    }
    
    @Override
    public boolean isDebugEnable()
    {
        if (this.level.ordinal() <= LOGLEVEL.DEBUG.ordinal())
        {
            return true;
        }
        return false;
    }
    
    @Override
    public boolean isErrorEnable()
    {
        if (this.level.ordinal() <= LOGLEVEL.ERROR.ordinal())
        {
            return true;
        }
        return false;
    }
    
    @Override
    public boolean isInfoEnable()
    {
        if (this.level.ordinal() <= LOGLEVEL.INFO.ordinal())
        {
            return true;
        }
        return false;
    }
    
    @Override
    public boolean isTraceEnable()
    {
        if (this.level.ordinal() <= LOGLEVEL.TRACE.ordinal())
        {
            return true;
        }
        return false;
    }
    
    @Override
    public boolean isWarnEnable()
    {
        if (this.level.ordinal() <= LOGLEVEL.WARN.ordinal())
        {
            return true;
        }
        return false;
    }
    
    @Override
    public void trace(String msg)
    {
        if (isTraceEnable())
        {
            output(LOGLEVEL.TRACE, msg, null);
        }
    }
    
    @Override
    public void trace(String msg, Throwable ex)
    {
        if (isTraceEnable())
        {
            output(LOGLEVEL.TRACE, msg, ex);
        }
    }
    
    @Override
    public void warn(String msg)
    {
        if (isWarnEnable())
        {
            output(LOGLEVEL.WARN, msg, null);
        }
    }
    
    @Override
    public void warn(String msg, Throwable ex)
    {
        if (isWarnEnable())
        {
            output(LOGLEVEL.WARN, msg, ex);
        }
    }
    
    @Override
    public void infoSQL(String sql, Object[] params)
    {
        // Gated by the WARN test, as in BaseLogger: SQL text is dropped at ERROR level, and params
        // must not be null.
        if (isWarnEnable())
        {
            StringBuilder buf = new StringBuilder(sql);
            for (int i = 0; i < params.length; i++)
            {
                buf.append("\nparams[").append(i).append("]=").append(params[i]).append("        ");
                if (params[i] != null)
                {
                    buf.append(params[i].getClass());
                }
            }
            output(LOGLEVEL.SQL, buf.toString(), null);
        }
    }
    
    /**
     * 组装日志信息并输出到各个日志文件
     */
    protected void output(LOGLEVEL msgType, String msg, Throwable ex)
    {
        
        // The line begins "time [LEVEL [caller ...] message"; unlike BaseLogger, it opens a
        // bracket before the level and never prints a logger name.
        StringBuilder sb = new StringBuilder(sdf.format(new Date())).append(" [");
        switch (msgType)
        {
            case TRACE:
                sb.append("TRACE");
                break;
            case DEBUG:
                sb.append("DEBUG");
                break;
            case INFO:
                sb.append("INFO");
                break;
            case WARN:
                sb.append("WARN");
                break;
            case ERROR:
                sb.append("ERROR");
                break;
            case SQL:
                sb.append("SQL");
                break;
            default:
                break;
        }
        
        sb.append(" [");
        // 输出Logger调用者
        final StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        // Skips the frames of both logger classes so the first other frame, the real caller,
        // supplies the class and method.
        for (int i = 2; i < stackTrace.length; i++)
        {
            if (BaseLogger.class.getName().equals(stackTrace[i].getClassName()) || MultiLogger.class.getName().equals(stackTrace[i].getClassName()))
            {
                continue;
            }
            sb.append(stackTrace[i].getClassName()).append(" ");
            sb.append(stackTrace[i].getMethodName()).append(" ");
            break;
        }
        
        // 输出线程名称
        sb.append(Thread.currentThread().getName()).append("-").append(Thread.currentThread().getId()).append(" ");
        // 输出当前行数
        for (int i = 2; i < stackTrace.length; i++)
        {
            if (BaseLogger.class.getName().equals(stackTrace[i].getClassName()) || MultiLogger.class.getName().equals(stackTrace[i].getClassName()))
            {
                continue;
            }
            sb.append(stackTrace[i].getLineNumber());
            break;
        }
        sb.append("] ");
        sb.append(msg);
        if (ex != null)
        {
            ExceptionUtil.outputException(ex, sb);
        }
        
        // The same text goes to each name in turn; an empty names array writes nothing. Each
        // lookup goes through a synchronized factory method, once per name on every message.
        for (int i = 0; i < this.lognames.length; i++)
        {
            // Without a dir, a null or empty name, or "jxj", is sent to the shared default writer.
            if (this.dir == null)
            {
                LoggerFactory.getLoggerWriter(lognames[i]).write(sb.toString());
            }
            else
            {
                // The File overload keys its cache by the directory text plus the name.
                LoggerFactory.getLoggerWriter(lognames[i], this.dir).write(sb.toString());
            }
        }
    }
}
