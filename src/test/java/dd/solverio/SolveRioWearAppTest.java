/*
 * Checks that WatchHost.startApp replaces the default uncaught-exception handler with one that
 * logs the throwable under the CrashReporter tag. The previous handler is saved first and put back
 * in finally, so later tests run with the handler they had before.
 */
package dd.solverio;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import dd.solverio.start.WatchHost;

@RunWith(RobolectricTestRunner.class)
public class SolveRioWearAppTest {

    @Test
    public void startReportsCrashes() {
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // A no-op handler with a known identity, so assertNotSame can tell whether startApp
        // installed its own.
        Thread.UncaughtExceptionHandler system = (thread, e) -> { };
        try {
            Thread.setDefaultUncaughtExceptionHandler(system);
            WatchHost.startApp();
            Thread.UncaughtExceptionHandler reporter = Thread.getDefaultUncaughtExceptionHandler();
            assertNotSame(system, reporter);

            reporter.uncaughtException(Thread.currentThread(), new IllegalStateException("face crashed"));
            boolean reported = false;
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CrashReporter")) {
                reported |= item.throwable != null && "face crashed".equals(item.throwable.getMessage());
            }
            assertTrue(reported);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
