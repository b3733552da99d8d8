/*
 * Tests for the engine's settings lookup, logging and string helpers. The first test adds one
 * value at a time to maps of rising priority and checks that getString returns the newest one; it
 * also checks that getInt and getBoolean fall back to the default on text they cannot read. The
 * log test checks level filtering, a size-bounded log.txt and the clamping done by applyLogLevel.
 * The last test pins down the substring helpers when the separator is missing.
 */
package quarivia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules under the engine's lookup, log and text helpers. */
class EngineTest {
    @TempDir
    Path dir;

    @Test
    void lookupAsksTheMapsInOrderWithoutRegardToCase() {
        Engine e = new Engine();
        assertEquals("x", e.getString("k", "x"));
        // Listed from lowest to highest priority: after each put, the lookup must return the value
        // just added, so each map must override all the maps before it.
        String[] expected = { "d", "s", "p", "o", "t", "a" };
        // setParam is given "K" and the other maps "k", and the lookup uses "K", so a match must
        // ignore case.
        Runnable[] puts = { () -> e.defaults.put("k", "d"), () -> e.saved.put("k", "s"), () -> e.setParam("K", "p"),
            () -> e.overrides.put("k", "o"), () -> e.tempSettings.put("k", "t"), () -> e.apiSettings.put("k", "a") };
        for (int i = 0; i < puts.length; i++) {
            puts[i].run();
            assertEquals(expected[i], e.getString("K", "x"));
        }
        e.setParam("n", "abc");
        // "abc" is not a number, so the default 7 comes back.
        assertEquals(7, e.getInt("n", 7));
        e.setParam("b", "yes");
        assertTrue(e.getBoolean("b", false));
        e.setParam("b", "maybe");
        // An unrecognised word must not turn the default true into false.
        assertTrue(e.getBoolean("b", true));
    }

    @Test
    void logKeepsLevelsWithinLogLevelInABoundedFile() throws Exception {
        Engine e = new Engine();
        e.logLevel = 3;
        e.canLogToFile = true;
        // The trailing slash is needed because the test reads the log from dir/log.txt.
        e.logPath = dir + "/";
        e.maxLogSize = 300;
        // With logLevel 3, level 4 is dropped, while levels 1 and 3 are written.
        e.log(4, "hidden");
        e.log(1, "always");
        e.log(3, "kept");
        String text = Files.readString(dir.resolve("log.txt"));
        assertTrue(text.contains("always") && text.contains("kept"));
        assertFalse(text.contains("hidden"));
        for (int i = 0; i < 50; i++) e.log(2, "line " + i);
        // Fifty lines would be well over 300 bytes, but the file must stay under 300 plus 40 bytes
        // of slack.
        assertTrue(Files.size(dir.resolve("log.txt")) < 300 + 40);
        Engine.maxLogLevel = 11;
        e.logLevel = 20;
        // Clamped to the static bounds: 20 becomes 11, and below, 0 becomes 2.
        e.applyLogLevel();
        assertEquals(11, e.logLevel);
        Engine.minLogLevel = 2;
        e.logLevel = 0;
        e.applyLogLevel();
        assertEquals(2, e.logLevel);
    }

    @Test
    void textSplitsEndAtAMissingSeparator() {
        Engine e = new Engine();
        assertEquals("a=1", e.substringBefore("a=1\r\nb=2", "\r\n", false));
        assertEquals("b=2", e.substringAfter("a=1\r\nb=2", "\r\n", false));
        // With no separator, substringBefore returns the whole string and substringAfter returns
        // "".
        assertEquals("b=2", e.substringBefore("b=2", "\r\n", false));
        assertEquals("", e.substringAfter("b=2", "\r\n", false));
        // When the last argument is true, "loglevel=" matches "LogLevel=". When it is false,
        // nothing matches and the result is "".
        assertEquals("5", e.between("\r\nLogLevel=5\r\n", "\r\nloglevel=", "\r\n", true));
        assertEquals("", e.between("\r\nLogLevel=5\r\n", "\r\nloglevel=", "\r\n", false));
    }
}
