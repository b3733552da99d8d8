/*
 * Runs a background thread that watches the engine's start and shutdown requests and calls
 * onStart, onShutdown or onIdle once per change of state, until requestStop is called. startWorker
 * launches it, requestStop sets a volatile flag that the loop polls, and markExited records that
 * the worker is done. If the loop ends by an exception instead of a stop request, the thread fires
 * onStart if it had not already done so. It then waits up to 12 seconds for a stop and finally
 * flags itself stopped.
 */
package quarivia;

/**
 * Template for threads based on Thread class
 */
public class ControlThread extends Thread {
    Engine engine = null;
    /**
     * Declared volatile so that a requestStop call from another thread is seen by the polling loop
     * in run.
     */
    volatile boolean stopRequested = false;
    boolean exited = false;

//==========================================================================================================
//  log
//==========================================================================================================
    void log(int level, String msg) {
        if (engine != null) {
            // Levels 0 and 1 always pass the filter. The source tag is added for level 2 and
            // above, or for any level once the engine logs above 5.
            if ((level <= 1) || (level <= engine.logLevel)) {
                if ((level >= 2) || (engine.logLevel > 5))
                    engine.log(level, msg + " [ThreadTemplate]");
                else
                    engine.log(level, msg);
            }
        }
    }

//==========================================================================================================
//  constructor
//==========================================================================================================
    public ControlThread(Engine engine) {
        this.engine = engine;
    }

//==========================================================================================================
//  startWorker
//==========================================================================================================
    boolean startWorker() {
        boolean started = false;
        try {
            if (!started) {
                // Thread.start throws IllegalThreadStateException if this thread was already
                // started. The exception lands in the catch, after which the method marks the
                // worker exited and returns false.
                start();
                return true;
            }
        } catch (Throwable ex) {
            engine.logException(3, "ThreadTemplate.Init", ex);
        }
        markExited();
        return false;
    }

//==========================================================================================================
//  requestStop
//==========================================================================================================
    void requestStop() {
        stopRequested = true;
    }

//==========================================================================================================
//  markExited
//==========================================================================================================
    void markExited() {
        // Idempotent, because the flag only ever goes from false to true.
        if (exited)
            return;
        exited = true;
    }

//==========================================================================================================
//  run
//==========================================================================================================
    @Override
    public void run() {
        // mode remembers the last state handled, so each callback fires once per transition rather
        // than on every pass of the loop.
        int mode = 0; // 0=initial, 1=start handled, 3=shutdown handled, 2=idle handled
        try {
            engine.onThreadEnter("ThreadTemplate");
            Bootstrap.init();
            engine.onIdle("ThreadTemplate1");
            while (!stopRequested) {
                // Start is checked before shutdown, so it takes precedence when both are requested
                // on the same pass.
                if (mode != 1)
                if (engine.isStartRequested()) {
                    mode = 1;
                    engine.onStart("ThreadTemplate2");
                    continue;
                }

                if (mode != 3)
                if (engine.isShutdownRequested()) {
                    mode = 3;
                    engine.onShutdown("ThreadTemplate3");
                    continue;
                }

                if (mode != 2)
                if (!engine.isShutdownRequested())
                if (!engine.isStartRequested()) {
                    mode = 2;
                    engine.onIdle("ThreadTemplate4");
                    continue;
                }
            }
        } catch (Throwable ex) {
            engine.logException(3, "ThreadTemplate.Run", ex);
        }
        markExited();
        // Reached only when the loop was left through an exception. 120 sleeps of 100 ms give a
        // stop request up to 12 seconds to arrive.
        if (!stopRequested) {
            try {
                if (mode != 1)
                    engine.onStart("ThreadTemplate5");

                for (int ii=0; ii < 120; ii++) {
                    if (stopRequested)
                        break;
                    sleep(100);
                }
            } catch (Throwable ex) {
            }
        }
        requestStop();
    }

//==========================================================================================================
//  end of class
//==========================================================================================================
}
