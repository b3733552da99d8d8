/*
 * Helpers that launch the phone in-process through QuariVia.main with its home moved to a test
 * folder, then poll Swing until it is ready. start tells the new window from older ones by
 * comparing the frame list before and after main, and returns the QuariVia in that window once its
 * modulestatus reaches 2. config writes a settings file into the same home. closeDialog and
 * waitFor poll with short sleeps, but only closeDialog fails when time runs out.
 */
package quarivia;

import java.awt.Frame;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/** Starts the phone as its main does, with the user's home in a test folder. */
class Phones {
    static QuariVia start(Path home, String... args) throws Exception {
        // user.home is a JVM-wide property, so this home holds for every later read in the JVM,
        // including phones started afterwards.
        System.setProperty("user.home", home.toString());
        // Frames already open are remembered so that a window left from an earlier start in the
        // same JVM is not taken for the new one.
        List<Frame> before = Arrays.asList(Frame.getFrames());
        QuariVia.main(args);
        // Up to 300 rounds of 50 ms, about 15 seconds, before the AssertionError.
        for (int i = 0; i < 300; i++) {
            Thread.sleep(50);
            QuariVia[] found = new QuariVia[1];
            // Frames and content panes are read on the event dispatch thread; the one-element
            // array carries the result out of the lambda, which may only capture effectively final
            // locals.
            SwingUtilities.invokeAndWait(() -> {
                for (Frame f : Frame.getFrames()) {
                    if (!before.contains(f) && f instanceof JFrame && ((JFrame) f).getContentPane().getComponentCount() > 0
                        && ((JFrame) f).getContentPane().getComponent(0) instanceof QuariVia) found[0] = (QuariVia) ((JFrame) f).getContentPane().getComponent(0);
                }
            });
            // A window found with modulestatus still below 2 is looked up again next round.
            if (found[0] != null && found[0].modulestatus >= 2) return found[0];
        }
        throw new AssertionError("the phone did not start");
    }

    /** Writes the first config file where the phone looks for it: the user directory. */
    static void config(Path home, String text) throws Exception {
        Files.createDirectories(home.resolve(".quarivia"));
        Files.writeString(home.resolve(".quarivia").resolve(Engine.cfgIniName), text);
    }

    /** Waits for a modal message, closes it and answers its text. */
    static String closeDialog() throws Exception {
        // Up to 200 rounds of 50 ms, about 10 seconds.
        for (int i = 0; i < 200; i++) {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isVisible()) {
                    // The cast holds for dialogs built by JOptionPane, whose pane is the first
                    // component of the content pane; any other visible JDialog fails here.
                    JOptionPane pane = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
                    // dispose is queued on the event thread, and the message is read before the
                    // window goes.
                    SwingUtilities.invokeLater(w::dispose);
                    return String.valueOf(pane.getMessage());
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no dialog");
    }

    static void waitFor(java.util.function.BooleanSupplier condition) throws Exception {
        // Ends quietly after 200 tries of 25 ms, about 5 seconds, so a timeout shows up in the
        // caller's next assertion.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) Thread.sleep(25);
    }
}
