/*
 * Checks the crash path end to end. Building an ImeHarness creates the service, whose default
 * uncaught-exception handler must then be a CrashHandler. Calling that handler with a two-level
 * exception must write error.log as a Properties file, kill the process and call System.exit with
 * status 10. NoExit turns that exit into a SecurityException so the test JVM survives. The
 * security manager is installed only around the handler call and is removed again in finally.
 */
package com.dalsalix.softkeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Build;
import android.os.Process;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.io.FileInputStream;
import java.security.Permission;
import java.util.Properties;

/** The service's crash handler writes error.log, then ends the process (System.exit, held off here). */
@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {
    /** Lets everything but the handler's System.exit through, so the test JVM lives on. */
    @SuppressWarnings("removal")
    static final class NoExit extends SecurityManager {
        /**
         * An empty body permits every other permission check, so installing this manager blocks
         * nothing but exit.
         */
        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkExit(int status) {
            // The status goes into the message so the test can assert which code the handler exits
            // with.
            throw new SecurityException("exit " + status);
        }
    }

    @Test
    @SuppressWarnings("removal")
    public void uncaughtExceptionIsReportedToErrorLogThenTheProcessEnds() throws Exception {
        new ImeHarness();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(handler instanceof CrashHandler); // the service installed it in onCreate
        File log = RuntimeEnvironment.getApplication().getFileStreamPath("error.log");
        System.setSecurityManager(new NoExit());
        try {
            handler.uncaughtException(Thread.currentThread(),
                    new IllegalStateException("外层", new ArithmeticException("除以零")));
            fail("the process should end");
        } catch (SecurityException exit) {
            assertEquals("exit 10", exit.getMessage());
        } finally {
            System.setSecurityManager(null);
        }
        // Robolectric's ShadowProcess records the kill of the handler's own pid instead of ending
        // the JVM.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        Properties report = new Properties();
        try (FileInputStream in = new FileInputStream(log)) {
            report.load(in);
        }
        // the whole cause chain and the device's Build fields
        String trace = report.getProperty("STACK_TRACE");
        assertTrue(trace, trace.contains("IllegalStateException: 外层") && trace.contains("ArithmeticException: 除以零"));
        assertEquals(Build.MODEL, report.getProperty("MODEL"));
    }
}
