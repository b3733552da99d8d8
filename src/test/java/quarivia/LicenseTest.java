/*
 * Starts a phone without a licence id and checks that no dialog is shown, licenseResult is 0, the
 * basic, G.729, HD and premium codec priorities are 0, the fallback priority is 2 and voicemail is
 * 0. Then it starts a phone with id "ABC" and expects a dialog reading "License verification
 * failed", with licenseResult 1 and licenseLevel 0.
 */
package quarivia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.awt.Window;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import javax.swing.JDialog;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The licence check stays in force: unlicensed without an id, refused with one. */
class LicenseTest {
    @TempDir
    Path home;

    @Test
    void withoutLicenceTheCodecsAreGatedAndNothingIsAsked() throws Exception {
        Engine.licenseId = "";
        // a line break decoded into the address matches no licensed domain either
        for (String server : new String[] { "sip.example.test", "sip%0Aexample.test" }) {
            QuariVia phone = Phones.start(home, "serveraddress=" + server, "codec=pcma,g729,opuswb,gsm");
            // No visible dialog may be open after an unlicensed start.
            for (Window w : Window.getWindows()) assertFalse(w instanceof JDialog && w.isVisible());
            Engine e = phone.common;
            assertEquals(0, e.licenseResult);
            assertEquals(0, e.codecBasicPriority);
            assertEquals(0, e.codecG729Priority);
            assertEquals(0, e.codecHdPriority);
            assertEquals(0, e.codecPremiumPriority);
            assertEquals(2, e.codecFallbackPriority);
            assertEquals(0, e.voicemail);
        }
    }

    @Test
    void aLicenceIdIsRefused() throws Exception {
        // The start runs on another thread so that this thread can find and close the dialog. The
        // checked exception is wrapped because a Supplier cannot throw it, and get() waits for the
        // start to finish.
        CompletableFuture<QuariVia> start = CompletableFuture.supplyAsync(() -> {
            try { return Phones.start(home, "licenseid=ABC"); } catch (Exception e) { throw new RuntimeException(e); }
        });
        assertEquals("License verification failed", Phones.closeDialog());
        Engine e = start.get().common;
        assertEquals(1, e.licenseResult);
        assertEquals(0, e.licenseLevel);
    }
}
