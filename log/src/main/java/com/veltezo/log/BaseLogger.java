/*
 * Formats single log lines and hands them to one LoggerWriter, dropping any message below the
 * level the logger was built with. Each public logging method checks its level with the matching
 * is...Enable test, then calls output. output stamps the time, level tag, calling class and
 * method, thread name and id, and caller line number. The level, name and writer are fixed at
 * construction; LoggerFactory builds instances and chooses the writer. The date format and the
 * OutputLogName flag are static and shared by every instance.
 */
package com.veltezo.log;

import com.veltezo.common.DateConstant;
import com.veltezo.util.ExceptionUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * @title 日志输出类
 * @describe 设置LOGLEVEL,可以指定输出的最小日志级别
 * 
 * 配置如下:
 * <ul>
 * <li>
 * -DLOGLEVEL=-2,-1,0,1,2</li>
 * <li>
 * -DLOGROOT=.</li>
 * <li>
 * -DOutputLogName=true 时输出日志名称</li>
 * </ul>
 * LOGLEVEL默认值为:0
 */
public class BaseLogger implements Logger
{
    /*
     * 日志输出格式
     */
    private static final SimpleDateFormat sdf = DateConstant.DATETIMEMILLISENCONDFORMAT2;
    
    /**
     * Read once, when the class loads, from the system property OutputLogName; only the exact text
     * "true", in any case, turns it on.
     */
    private static final boolean outputLogName = Boolean.getBoolean("OutputLogName");
    
    /**
     * Minimum level to write: a message of level L passes only when level.ordinal() <=
     * L.ordinal(), so the enum's declaration order is the severity order.
     */
    private final LOGLEVEL level;
    private final String logname;
    private final LoggerWriter logWriter;
    
    /**
     * Package-private, so loggers are obtained through LoggerFactory, which supplies the level
     * parsed from LOGLEVEL.
     */
    BaseLogger(String name, LOGLEVEL logLevel, LoggerWriter writer)
    {
        level = logLevel;
        logname = name;
        this.logWriter = writer;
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
        // With level INFO (ordinal 2), DEBUG is ordinal 1, so 2 <= 1 fails and debug output is
        // dropped; at TRACE (ordinal 0) every test passes.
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
    
    /**
     * Gated by the WARN test rather than an SQL one, so SQL text is written at TRACE through WARN
     * and dropped at ERROR, yet it is tagged SQL.
     */
    @Override
    public void infoSQL(String sql, Object[] params)
    {
        if (isWarnEnable())
        {
            // params must not be null, as its length is read directly. Each parameter is appended
            // on its own line with its value and, for a non-null value, its runtime class.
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
     * 组装日志信息并交给logWriter输出
     */
    protected void output(LOGLEVEL msgType, String msg, Throwable ex)
    {
        
        // Builds "time LEVEL [callerClass method thread-id line] [logname] message", then any
        // exception text; the logname part appears only with OutputLogName set.
        StringBuilder sb = new StringBuilder(sdf.format(new Date())).append(" ");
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
        // Walks up from index 2 past every frame of BaseLogger or MultiLogger, so the first frame
        // outside the logger classes is reported as the caller even when calls pass through
        // several logger methods.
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
            // Repeats the same skip so the line number comes from the same caller frame named
            // above.
            if (BaseLogger.class.getName().equals(stackTrace[i].getClassName()) || MultiLogger.class.getName().equals(stackTrace[i].getClassName()))
            {
                continue;
            }
            sb.append(stackTrace[i].getLineNumber());
            break;
        }
        sb.append("] ");
        if (outputLogName)
        {
            sb.append("[").append(this.logname).append("] ");
        }
        
        sb.append(msg);
        
        if (ex != null)
        {
            // The exception is appended to the same buffer, so the message and its exception reach
            // the writer as one string.
            ExceptionUtil.outputException(ex, sb);
        }
        
        // The writer receives the whole line without a line terminator; adding one is left to the
        // writer.
        logWriter.write(sb.toString());
        
    }
}
