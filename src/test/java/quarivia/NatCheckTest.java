/*
 * Runs NatChecker against a local NatCheckServer, or against nothing when no server is started,
 * and waits for it to end. When answered, the engine must reach state 2 with no-answer unset, a
 * local port one above the RTP setting, recorded network activity, no public IP taken from
 * loopback, and a media failure count of 1. When unanswered, it must reach state 2 with no-answer
 * set and no activity.
 */
package quarivia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The NAT check against the stand-in server on this machine. */
class NatCheckTest {
    @TempDir
    Path home;

    @BeforeEach
    void pointAtThisMachine() {
        // Each test gets its own home directory, and the statics send both STUN addresses to this
        // machine.
        System.setProperty("user.home", home.toString());
        Engine.customStunServer1 = "127.0.0.1";
        Engine.stunServer = "127.0.0.1";
    }

    Engine check() throws Exception {
        Engine e = new Engine();
        // The result is odd and in the range 20001 to 23999. For example, pid 4321 gives 20643, so
        // natLocalPort must be the even 20644.
        e.rtpPortSetting = 20001 + 2 * (int) (ProcessHandle.current().pid() % 2000);
        NatChecker checker = new NatChecker(e);
        checker.start();
        // The checker thread gets up to 20 s to finish before the results are read.
        checker.join(20000);
        return e;
    }

    @Test
    void answeredCheckBindsAnEvenPortAndDoesNotTakeLoopbackAsPublic() throws Exception {
        Engine.mediaenchEnabled = 1;
        Engine.upnpNat = 1;
        NatCheckServer server = new NatCheckServer("127.0.0.1");
        try {
            Engine e = check();
            assertEquals(2, e.natCheckState);
            assertFalse(e.natCheckNoAnswer);
            assertEquals(e.rtpPortSetting + 1, e.natLocalPort);
            assertTrue(e.lastNetworkActivity > 0);
            assertEquals("", e.publicIp);
            assertEquals(1L, e.natCheckStartTime);
            assertEquals(1, e.getIntSetting("stat_mediaenchfailcount", 0));
        }
        finally {
            // The server is stopped even when an assertion fails.
            server.stop();
        }
    }

    @Test
    void unansweredCheckIsMarked() throws Exception {
        Engine e = check();
        assertEquals(2, e.natCheckState);
        assertTrue(e.natCheckNoAnswer);
        // a timed-out receive is no network activity
        assertEquals(0, e.lastNetworkActivity);
    }
}
