/*
 * Starts the phone from config files and a command line, then reads the resulting form fields and
 * engine state. The first test checks how config lines are parsed, that the second file overrides
 * the first and the command line overrides both, and where each value came from. The second test
 * checks that a name set through the API keeps its value, and that the command line's log level is
 * in force before the config file is read.
 */
package quarivia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The start: config files, then the command line, then the window shows the result. */
class PhoneStartTest {
    @TempDir
    Path home;

    @Test
    void startShowsConfigFilesOverriddenByCommandLine() throws Exception {
        // The test covers these syntax cases: "#" comments, a "/"-prefixed key that must be
        // ignored, ":" as a separator, quotes that are stripped, and both \r\n and \n line ends.
        Phones.config(home, "# a comment\r\n/skipped=1\r\nserveraddress: sip.example.test\r\nusername=\"alice\"\r\n"
            + "password=secret\r\ncallto=100\nsipusername=alice1\ndisplaysipusername=true\n");
        Files.writeString(home.resolve(".quarivia").resolve(Engine.cfgIniSfName), "displayname=Alice A\ndisplaydisplayname=true\ncallto=200\n");
        // callto is 100 in the first file, 200 in the second and 300 on the command line; 300 must
        // win.
        QuariVia phone = Phones.start(home, "callto=300", "loglevel=4", "aec_orig=software");
        assertEquals("sip.example.test", phone.GetFieldServer());
        assertEquals("alice", phone.GetFieldUsername());
        assertEquals("secret", phone.GetFieldPwd());
        assertEquals("alice1", phone.GetFieldAuthusername());
        assertEquals("Alice A", phone.GetFieldDisplayname());
        assertEquals("300", phone.GetFieldCallto());
        // displaydisplayname=true in the second file makes the display-name field visible.
        assertTrue(phone.field_displayname.isVisible());
        Engine e = phone.common;
        assertEquals(4, e.logLevel);
        // the aec choice counts without an agc one
        assertEquals(2, e.aecOrig);
        // aec_orig=software alone gives aecOrig 2 and aec 1.
        assertEquals(1, e.aec);
        assertEquals("", e.getString("/skipped", ""));
        // Value sources: 1 for the main config file, 111 for the second file, 777 for the command
        // line.
        assertEquals(Integer.valueOf(1), e.paramSources.get("serveraddress"));
        assertEquals(Integer.valueOf(111), e.paramSources.get("displayname"));
        assertEquals(Integer.valueOf(777), e.paramSources.get("callto"));
    }

    @Test
    void apiSetNamesKeepTheirValueAndLogLevelIsTakenFirst() throws Exception {
        Phones.config(home, "username=fromfile\nloglevel=2\n");
        // The phone is built by hand here, so the home directory must be set before init runs.
        System.setProperty("user.home", home.toString());
        java.util.List<String> lines = new java.util.Vector<String>();
        Engine engine = new Engine() {
            void log(int level, String msg) {
                // Only lines at or below the current logLevel are kept. A level-6 message is
                // therefore recorded only if level 6 is already set.
                if (level <= logLevel) lines.add(msg);
            }
        };
        engine.apiSettings.put("username", "fromapi");
        QuariVia.commandline = "\r\nloglevel=6\r\n";
        QuariVia phone = new QuariVia();
        phone.isStandalone = true;
        phone.common = engine;
        // init runs on the Swing event thread, and invokeAndWait blocks until it is done.
        javax.swing.SwingUtilities.invokeAndWait(phone::init);
        assertEquals("fromapi", phone.GetFieldUsername());
        // A name set through the API is not copied into parameters, yet the field shows the API
        // value.
        assertEquals(null, engine.parameters.get("username"));
        assertEquals(6, engine.logLevel);
        // logged at level 6 while the file was read, so the command line's level was already in force
        assertTrue(lines.stream().anyMatch(l -> l.contains("keep parameter for username set by API (fromapi)")), lines.toString());
    }
}
