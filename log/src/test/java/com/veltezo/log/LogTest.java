/*
 * Exercises the logging module end to end. Loggers from LoggerFactory write files under the
 * directory named by the LOGROOT system property. The tests poll those files instead of reading
 * once, since an entry may reach disk after the call returns. Regular expressions for the
 * timestamp and the caller block check the layout of entries, files per name, loggers that write
 * several files, level filtering, the single-writer lock and rolling by size. The directory is
 * wiped once before the class runs, so all tests share and append to the same files.
 */
package com.veltezo.log;

import static org.junit.Assert.*;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.junit.BeforeClass;

import com.veltezo.log.Logger.LOGLEVEL;

public class LogTest
{
    /**
     * System.getProperty returns null when LOGROOT is unset, and new File(null) then throws
     * NullPointerException while the class loads, so the build must pass the property.
     */
    static final File ROOT = new File(System.getProperty("LOGROOT"));
    
    /**
     * Matches a yyyy-MM-dd HH:mm:ss.SSS timestamp.
     */
    static final String TIME = "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3}";
    
    /**
     * The caller block for entries written from this class: the class name, a method name, a
     * main-N token and a number, followed by a space.
     */
    static final String CALLER = "\\[com\\.veltezo\\.log\\.LogTest \\w+ main-\\d+ \\d+\\] ";
    
    @BeforeClass
    public static void clean() throws Exception
    {
        if (ROOT.exists())
        {
            // Reverse order puts children before their parents, so each directory is already empty
            // when its delete runs.
            Files.walk(ROOT.toPath()).sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
        }
    }
    
    /**
     * Waits, at most five seconds, until the file holds the text, and returns its content.
     */
    static String await(File file, String text) throws Exception
    {
        String content = "";
        // 500 polls of 10 ms give the five-second cap, and content keeps the last read so the
        // failure message can show it.
        for (int i = 0; i < 500; i++)
        {
            if (file.exists() && (content = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).contains(text))
            {
                return content;
            }
            Thread.sleep(10);
        }
        fail(file + " lacks " + text + " in: " + content);
        return null;
    }
    
    static void assertMatches(String regex, String content)
    {
        // (?s) lets '.' match line breaks, and matches() needs the whole content to match, so a
        // pattern ends in '.*' only where more text may follow.
        assertTrue(content, content.matches("(?s)" + regex));
    }
    
    @org.junit.Test
    public void testMainWritesItsEntry() throws Exception
    {
        // Test.main logs through a logger whose entry lands in jxj.log with the
        // [com.veltezo.log.Test] label.
        Test.main(new String[0]);
        String log = await(new File(ROOT, "jxj.log"), "[com.veltezo.log.Test] test\r\n");
        // surefire sets -DOutputLogName=true for this module
        assertMatches(".*" + TIME + " INFO \\[com\\.veltezo\\.log\\.Test test main-\\d+ 17\\] \\[com\\.veltezo\\.log\\.Test\\] test\r\n.*", log);
    }
    
    @org.junit.Test
    public void namedLoggersWriteTheirOwnFiles() throws Exception
    {
        // "named" alone, class with name, and class with an empty directory all write named.log;
        // the class with "dir" writes dir/named.log. An empty name falls back to jxj.log, the same
        // file as the logger named jxj.
        LoggerFactory.getLogger("named").info("by name");
        LoggerFactory.getLogger(LogTest.class, "named").warn("by class and name");
        LoggerFactory.getLogger(LogTest.class, new File(ROOT, "dir").getPath(), "named").info("in dir");
        LoggerFactory.getLogger(LogTest.class, "", "named").info("empty dir");
        LoggerFactory.getLogger("jxj").info("jxj name");
        LoggerFactory.getLogger(LogTest.class, "").info("empty name");
        // The bracket after the caller shows the name for a logger made from a name and the class
        // name when a class is given.
        assertMatches(TIME + " INFO " + CALLER + "\\[named\\] by name\r\n" + TIME + " WARN " + CALLER
                + "\\[com\\.veltezo\\.log\\.LogTest\\] by class and name\r\n.*", await(new File(ROOT, "named.log"), "empty dir"));
        assertMatches(TIME + " INFO " + CALLER + "\\[com\\.veltezo\\.log\\.LogTest\\] in dir\r\n", await(new File(ROOT, "dir/named.log"), "in dir\r\n"));
        await(new File(ROOT, "jxj.log"), "empty name");
        assertTrue(await(new File(ROOT, "jxj.log"), "[jxj] jxj name").contains("\r\n"));
        // getLoggerWriter hands out one shared writer per name.
        assertSame(LoggerFactory.getLoggerWriter("named"), LoggerFactory.getLoggerWriter("named"));
    }
    
    @org.junit.Test
    public void multiLoggersWriteEveryFile() throws Exception
    {
        // A multi logger writes each entry to every listed file. The level opens a bracket after
        // the time, and there is no separate name label.
        LoggerFactory.getLogger(new String[] { "m1", "m2" }).info("multi");
        LoggerFactory.getLogger(new File(ROOT, "dir"), new String[] { "m1" }).info("multi dir");
        // The error overload appends the throwable, in the cause-by format, after the message.
        LoggerFactory.getLogger("p1", "p2").error("pair", new RuntimeException("boom"));
        // A multi writer writes the raw text plus CRLF, with no time or level.
        LoggerFactory.getMultiLoggerWriter(new String[] { "w1", "w2" }).write("raw");
        assertMatches(TIME + " \\[INFO " + CALLER + "multi\r\n", await(new File(ROOT, "m1.log"), "multi\r\n"));
        await(new File(ROOT, "m2.log"), "multi");
        assertMatches(TIME + " \\[INFO " + CALLER + "multi dir\r\n", await(new File(ROOT, "dir/m1.log"), "multi dir\r\n"));
        for (String name : new String[] { "p1", "p2" })
        {
            assertMatches(TIME + " \\[ERROR " + CALLER + "pair\r\n\tcause by java.lang.RuntimeException: boom\r\n\t  at com.veltezo.log.LogTest.*",
                    await(new File(ROOT, name + ".log"), "boom"));
        }
        assertEquals("raw\r\n", await(new File(ROOT, "w1.log"), "raw\r\n"));
        assertEquals("raw\r\n", await(new File(ROOT, "w2.log"), "raw\r\n"));
    }
    
    @org.junit.Test
    public void levelsFilterEntries() throws Exception
    {
        List<String> entries = new ArrayList<String>();
        // A BaseLogger that hands entries to a list instead of a file. At WARN it drops debug and
        // info but keeps infoSQL and error; at ERROR below it also drops infoSQL, so SQL ranks
        // from WARN up and below ERROR.
        Logger warn = new BaseLogger("n", LOGLEVEL.WARN, entries::add);
        warn.debug("debug");
        warn.info("info");
        warn.infoSQL("select ?, ?", new Object[] { 1, null });
        warn.error("failed", new RuntimeException("outer", new IllegalStateException("inner")));
        assertEquals(2, entries.size());
        // infoSQL adds one line per parameter: its index, its value, eight spaces, then its class;
        // a null parameter shows no class. These lines are joined by '\n', not CRLF.
        assertMatches(TIME + " SQL " + CALLER + "\\[n\\] select \\?, \\?\nparams\\[0\\]=1        class java.lang.Integer\nparams\\[1\\]=null        ", entries.get(0));
        // Each nested cause gets its own block after the outer one.
        assertMatches(TIME + " ERROR " + CALLER + "\\[n\\] failed\r\n\tcause by java.lang.RuntimeException: outer\r\n\t  at .*"
                + "\r\n\tcause by java.lang.IllegalStateException: inner\r\n\t  at .*", entries.get(1));
        
        Logger error = new BaseLogger("n", LOGLEVEL.ERROR, entries::add);
        error.warn("warn");
        error.infoSQL("select 1", new Object[0]);
        assertEquals(2, entries.size());
        // TRACE lets trace entries through, so the count grows by one.
        new BaseLogger("n", LOGLEVEL.TRACE, entries::add).trace("trace");
        assertEquals(3, entries.size());
        
        // The file must match this pattern with nothing before or after it, so it proves the warn
        // was dropped and only the error was written.
        Logger multi = new MultiLogger(new String[] { "level" }, LOGLEVEL.ERROR);
        multi.warn("warn");
        multi.error("error");
        assertMatches(TIME + " \\[ERROR " + CALLER + "error\r\n", await(new File(ROOT, "level.log"), "error\r\n"));
    }
    
    @org.junit.Test
    public void secondWriterOfALogFails() throws Exception
    {
        // Once a class logger exists, constructing another SizeRollFileWriter throws with a
        // lock-failure message.
        LoggerFactory.getLogger(LogTest.class);
        try
        {
            new SizeRollFileWriter();
            fail();
        }
        catch (RuntimeException e)
        {
            assertTrue(e.getMessage(), e.getMessage().contains("Get log file lock failed"));
        }
    }
    
    @org.junit.Test
    public void bigFilesRoll() throws Exception
    {
        // The roll check runs on the class logger's jxj.log and on a named file.
        roll("jxj", LoggerFactory.getLogger(LogTest.class));
        roll("big", LoggerFactory.getLogger("big"));
    }
    
    private void roll(String name, Logger logger) throws Exception
    {
        logger.info("before");
        File log = new File(ROOT, name + ".log");
        await(log, "before\r\n");
        // Backups .0, .8 and .9 are planted and the live file is stretched just past 20 MiB, so
        // the next entry triggers a roll.
        Files.write(new File(ROOT, name + ".log.0").toPath(), "old0".getBytes());
        Files.write(new File(ROOT, name + ".log.8").toPath(), "old8".getBytes());
        Files.write(new File(ROOT, name + ".log.9").toPath(), "old9".getBytes());
        RandomAccessFile file = new RandomAccessFile(log, "rw");
        file.setLength(20 * 1024 * 1024 + 1);
        file.close();
        logger.info("after");
        // After the roll, the live file holds only the new entry and the old file becomes .0. Each
        // backup moves up one (.0 to .1, .8 to .9), so the former .9 content is gone.
        assertMatches(TIME + " INFO " + CALLER + "\\[[\\w.]+\\] after\r\n", await(log, "after\r\n"));
        assertEquals(20 * 1024 * 1024 + 1, new File(ROOT, name + ".log.0").length());
        assertEquals("old0", await(new File(ROOT, name + ".log.1"), "old0"));
        assertEquals("old8", await(new File(ROOT, name + ".log.9"), "old8"));
    }
}
