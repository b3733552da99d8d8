package quarivia;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * The log window: every line the engine keeps is added to its text area.
 */
public class LogFrame extends JFrame {
    JTextArea text = new JTextArea(25, 80);

    public LogFrame() {
        text.setEditable(false);
        getContentPane().add(new JScrollPane(text));
    }

    void append(String line) {
        SwingUtilities.invokeLater(() -> text.append(line + "\n"));
    }
}
