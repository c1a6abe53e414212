/*
 * Defines the logging calls, one set per level, plus a level test for each so callers can skip
 * building costly messages. LOGLEVEL orders the levels from TRACE up to SQL.
 */
package com.veltezo.log;

/**
 * @title 简单日志输出接口
 * @describe 配置:
 * <ul>
 * <li>-DLOGROOT=日志目录,默认为.</li>
 * <li>-DLOGLEVEL=-2,-1,0,1,2</li>
 * </ul>
 * 
 */
public interface Logger
{
    /**
     * 日志级别
     */
    public static enum LOGLEVEL
    {
        /**
         * Implementations compare ordinals, so reordering these constants changes which messages
         * pass each level test.
         */
        TRACE, DEBUG, INFO, WARN, ERROR, SQL
    }
    
    boolean isTraceEnable();
    
    void trace(String msg);
    
    void trace(String msg, Throwable ex);
    
    // 调用方法前,先调用该方法
    boolean isDebugEnable();
    
    void debug(String msg);
    
    void debug(String msg, Throwable ex);
    
    boolean isInfoEnable();
    
    void info(String msg);
    
    void info(String msg, Throwable ex);
    
    boolean isWarnEnable();
    
    void warn(String msg);
    
    void warn(String msg, Throwable ex);
    
    boolean isErrorEnable();
    
    void error(String msg);
    
    void error(Throwable ex);
    
    void error(String msg, Throwable ex);
    
    void infoSQL(String sql, Object[] params);
}
