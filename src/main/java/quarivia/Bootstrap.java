package quarivia;

/**
 * Set-up that every thread of the phone runs first.
 */
public class Bootstrap {
    /** Errors that escape a thread go to the log instead of standard error. */
    static void init() {
        Thread.currentThread().setUncaughtExceptionHandler((t, e) -> Engine.logException(1, "thread " + t.getName(), e));
    }
}
