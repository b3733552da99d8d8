/*
 * Starts the phone under different settings and checks the window that results: which fields and
 * buttons show, colours, slider values, look and feel, the start-up message and log windows, the
 * one-time after-start actions and the parameters an applet host passes in its page URL. Most
 * tests use Phones.start. The last two build QuariVia themselves and run init on the event thread,
 * one with an Engine subclass that collects log lines and one with an AppletStub whose document
 * base carries the query.
 */
package quarivia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Color;
import java.net.URL;
import java.nio.file.Path;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CompletableFuture;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The phone window as the configuration shapes it. */
class WindowTest {
    @TempDir
    Path home;

    @Test
    void compactWindowWithColoursVolumesAndAServerMistake() throws Exception {
        // The placeholder YOURSIPDOMAIN.COM counts as an unconfigured server, which sets
        // wrongserveraddress and the status text.
        QuariVia phone = Phones.start(home, "compact=true", "serveraddress=YOURSIPDOMAIN.COM", "color_background=black",
            "color_buton_dial_background=#00ff00", "speakervolume=80", "micvolume=20", "lookandfeel=nimbus");
        assertFalse(phone.field_server.isVisible() || phone.label4.isVisible() || phone.field_username.isVisible());
        assertTrue(phone.jButton14.isVisible() && phone.jButton15.isVisible());
        assertTrue(phone.wrongserveraddress);
        assertEquals("Serveraddress is not configured", phone.label5.getText());
        assertEquals(Color.black, phone.getBackground());
        // No label colour is given, yet on the black background the status label is white.
        assertEquals(Color.white, phone.label5.getForeground());
        // #00ff00 is full green, equal to Color.green.
        assertEquals(Color.green, phone.jButton12.getBackground());
        assertEquals(80, phone.jSlider1.getValue());
        assertEquals(20, phone.jSlider4.getValue());
        assertEquals("Nimbus", UIManager.getLookAndFeel().getName());
    }

    @Test
    void ordinaryWindowWithHeader() throws Exception {
        // headerText and serviceType are static, so they stay set for any test that runs later in
        // the same JVM.
        Engine.headerText = "Welcome";
        Engine.serviceType = 4;
        QuariVia phone = Phones.start(home, "compact=false", "serveraddress=sip.example.test");
        assertTrue(phone.field_server.isVisible() && phone.field_password.isVisible() && phone.jCheckBox1.isSelected());
        assertFalse(phone.jButton14.isVisible());
        assertTrue(phone.jButton13.isVisible());
        assertEquals("SMS", phone.jButton13.getText());
        for (javax.swing.JComponent c : new javax.swing.JComponent[] { phone.button1, phone.button2, phone.jButton17, phone.jButton18,
            phone.jButton19, phone.jButton23, phone.jButton25, phone.jSlider3, phone.jButton26 }) assertTrue(c.isVisible());
        assertEquals("Welcome", phone.label7.getText());
        assertEquals("", phone.label5.getText().trim());
    }

    @Test
    void messageDialogShowsAtStart() throws Exception {
        // Phones.start blocks while it polls, so it runs on another thread while this one finds
        // and closes the dialog.
        CompletableFuture<QuariVia> start = CompletableFuture.supplyAsync(() -> {
            try { return Phones.start(home, "messagedlg=Hello there"); } catch (Exception e) { throw new RuntimeException(e); }
        });
        assertEquals("Hello there", Phones.closeDialog());
        assertTrue(start.get().modulestatus >= 2);
    }

    @Test
    void logWindowOpensAtStartAndShowsTheLog() throws Exception {
        QuariVia phone = Phones.start(home, "loglevel=5", "canopenlogview=true", "showlogwindow=true");
        assertTrue(phone.logframe.isVisible());
        // The log view fills in asynchronously, so the test waits for the last init message before
        // reading it.
        Phones.waitFor(() -> phone.logframe.text.getText().contains("init finished2"));
        assertTrue(phone.logframe.text.getText().contains("EVENT,java "));
        assertTrue(phone.logframe.text.getText().contains("init finished2"));
    }

    @Test
    void afterStartRunsOnceAndHandlesThePendingDisplayName() throws Exception {
        System.setProperty("user.home", home.toString());
        List<String> lines = new Vector<String>();
        // The subclass's log collects every message; a Vector is used because the list is written
        // and read from different threads.
        Engine engine = new Engine() {
            void log(int level, String msg) { lines.add(msg); }
        };
        engine.displayNamePending = true;
        QuariVia.commandline = "\r\nusername=dora\r\n";
        QuariVia phone = new QuariVia();
        phone.isStandalone = true;
        phone.common = engine;
        SwingUtilities.invokeAndWait(phone::init);
        // After modulestatus reaches 3, a further 400 ms gives a second run of the autoactions
        // time to log, so exactly one matching line shows they ran once.
        Phones.waitFor(() -> phone.modulestatus == 3);
        Thread.sleep(400);
        assertEquals(1, lines.stream().filter(l -> l.contains("autoactions")).count());
        assertFalse(engine.displayNamePending);
        // No displayname is given, so the pending name is filled from the username dora and the
        // flag is cleared.
        assertEquals("dora", phone.GetFieldDisplayname());
    }

    @Test
    void hostedAppletTakesThePageParameters() throws Exception {
        QuariVia phone = hosted("?username=carol&callto=300&displayname=Carol%20C&serveraddress=sip.example.test");
        assertEquals("carol", phone.GetFieldUsername());
        assertEquals("300", phone.GetFieldCallto());
        assertEquals("sip.example.test", phone.GetFieldServer());
        // pairs without a name are skipped, the rest still count
        phone = hosted("?username=erin&&=x&junk&callto=500&serveraddress=YOURSIPDOMAIN.COM");
        assertEquals("erin", phone.GetFieldUsername());
        assertEquals("500", phone.GetFieldCallto());
        assertEquals("Serveraddress is not configured", phone.label5.getText());
    }

    /** A phone hosted as a browser's plug-in hosts it: the applet's folder as code base, the page with its query as document base. */
    QuariVia hosted(String query) throws Exception {
        System.setProperty("user.home", home.toString());
        URL code = new URL("http://phone.example.test/applets/");
        URL page = new URL("http://phone.example.test/call.html" + query);
        QuariVia phone = new QuariVia();
        phone.setStub(new AppletStub() {
            public boolean isActive() { return true; }
            public URL getDocumentBase() { return page; }
            public URL getCodeBase() { return code; }
            // No applet parameters are offered, so every setting comes from the page query.
            public String getParameter(String name) { return null; }
            public AppletContext getAppletContext() { return null; }
            public void appletResize(int width, int height) { }
        });
        // The static command line is emptied so values left by earlier tests do not mix with the
        // query.
        QuariVia.commandline = "";
        SwingUtilities.invokeAndWait(phone::init);
        // start follows init, the order in which an applet host calls them.
        SwingUtilities.invokeAndWait(phone::start);
        return phone;
    }
}
