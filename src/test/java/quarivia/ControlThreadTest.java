package quarivia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * The control thread calls each engine hook once per change of request. Each change goes through
 * 0 (no request), because the idle branch reads the request twice and a jump from 1 to 2 may
 * pass it as idle.
 */
class ControlThreadTest {
    volatile int starts, shutdowns, idles;

    @Test
    void hooksFireOncePerChangeAndTheThreadEnds() throws Exception {
        Engine e = new Engine() {
            void onStart(String tag) { super.onStart(tag); starts++; }
            void onShutdown(String tag) { super.onShutdown(tag); shutdowns++; }
            void onIdle(String tag) { super.onIdle(tag); idles++; }
        };
        ControlThread t = new ControlThread(e);
        assertTrue(t.startWorker());
        Phones.waitFor(() -> idles == 2);
        e.controlRequest = 1;
        Phones.waitFor(() -> starts == 1);
        assertFalse(e.stopping);
        e.controlRequest = 0;
        Phones.waitFor(() -> idles == 3);
        e.controlRequest = 2;
        Phones.waitFor(() -> shutdowns == 1);
        assertTrue(e.stopping);
        e.controlRequest = 0;
        Phones.waitFor(() -> idles == 4);
        t.requestStop();
        t.join(2000);
        assertFalse(t.isAlive());
        assertEquals(1, starts);
        assertEquals(1, shutdowns);
        assertEquals(4, idles);
        assertTrue(e.hasWorker);
    }
}
