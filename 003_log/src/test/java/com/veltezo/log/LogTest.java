package com.veltezo.log;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class LogTest
{
    static final File ROOT = new File(System.getProperty("LOGROOT"));
    
    /**
     * Waits, at most five seconds, until the file holds the text, and returns its content.
     */
    static String await(File file, String text) throws Exception
    {
        String content = "";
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
    
    @org.junit.Test
    public void testMainWritesItsEntry() throws Exception
    {
        Test.main(new String[0]);
        String log = await(new File(ROOT, "jxj.log"), " INFO [com.veltezo.log.Test test main-");
        assertTrue(log, log.matches("(?s).*\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3} INFO \\[com\\.veltezo\\.log\\.Test test main-\\d+ 17\\] test\r\n.*"));
    }
}
