/*
 * Runs real children through ProcessUtil.execute to check the exit code, separate stdout and
 * stderr capture and the time limit, and checks that getProcEnvironment matches this JVM's
 * environment; it needs sh and sleep.
 */
package jp.co.beltelio.docushare.util;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.util.Map;

import org.junit.Test;

public class ProcessUtilTest {

    @Test
    public void runsAChildAndReadsItsEnvironment() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        Integer exit = ProcessUtil.execute(new String[] { "sh", "-c", "echo out; echo err >&2; exit 3" },
            null, null, out, err, 10000L);
        assertEquals(Integer.valueOf(3), exit);
        assertEquals("out\n", out.toString());
        assertEquals("err\n", err.toString());

        Map env = ProcessUtil.getProcEnvironment();
        assertEquals(System.getenv("PATH"), env.get("PATH"));
    }

    @Test
    public void aChildPastItsTimeLimitIsKilled() throws Exception {
        long start = System.currentTimeMillis();
        Integer exit = ProcessUtil.execute(new String[] { "sleep", "30" }, null, null, null, null, 300L);
        // A null exit code stands for a child stopped at its limit; the elapsed-time check shows
        // that execute did not wait out the 30 seconds.
        assertNull(exit);
        assertTrue(System.currentTimeMillis() - start < 10000L);
    }
}
