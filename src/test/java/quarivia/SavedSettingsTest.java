/*
 * Checks what the phone keeps in its settings file between starts in one temporary home, where
 * that file goes when userdirectory is set, and what resetsettings clears. The first two tests
 * start the phone through Phones.start. The third fills an Engine's saved, config and temporary
 * settings by hand and runs init directly on the event thread.
 */
package quarivia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The settings file of the user directory, across starts. */
class SavedSettingsTest {
    @TempDir
    Path home;

    @Test
    void countdownAndSystemUsernameAreSavedAcrossStarts() throws Exception {
        // Each start lowers xdidchange by one: 3 from the command line is saved as 2, the next
        // start without it saves 1 and the third 0, while systemusername given once is still
        // stored at the third start.
        QuariVia first = Phones.start(home, "xdidchange=3", "systemusername=bob");
        assertEquals("2", first.common.GetStored("xdidchange"));
        assertEquals(first.common.cfgVersion, first.loadedcfgfileversion);
        assertEquals("1", Phones.start(home).common.GetStored("xdidchange"));
        QuariVia third = Phones.start(home);
        assertEquals("0", third.common.GetStored("xdidchange"));
        assertEquals("bob", third.common.GetStored("systemusername"));
    }

    @Test
    void userDirectoryMovesTheSettingsFile() throws Exception {
        Path elsewhere = home.resolve("elsewhere");
        Phones.start(home, "xdidchange=3", "userdirectory=" + elsewhere);
        assertTrue(Files.readString(elsewhere.resolve("settings.ini")).contains("xdidchange=2"));
        assertFalse(Files.exists(home.resolve(".quarivia").resolve("settings.ini")));
    }

    @Test
    void resetSettingsClearsSavedAndMergesConfigBack() throws Exception {
        System.setProperty("user.home", home.toString());
        Engine engine = new Engine();
        engine.setIntSetting("stat_calls", 5);
        engine.saveString("username", "saved");
        engine.configSettings.put("callto", "from-config");
        engine.tempSettings.put("callto", "temp");
        QuariVia.commandline = "\r\nresetsettings=true\r\n";
        QuariVia phone = new QuariVia();
        phone.common = engine;
        SwingUtilities.invokeAndWait(phone::init);
        assertEquals("", engine.GetStored("username"));
        assertEquals("", engine.GetStored("stat_calls"));
        // Saved values are cleared, and the config value for callto replaces the temporary one and
        // reaches the field.
        assertEquals("from-config", engine.overrides.get("callto"));
        assertEquals("from-config", phone.GetFieldCallto());
    }
}
