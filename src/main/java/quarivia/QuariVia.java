/*
 * Builds the phone's Swing panel and connects its fields, sliders and captions to the Engine held
 * in common. The panel runs either as an applet in a page or inside a JFrame that main creates.
 * main gathers the arguments into commandline and marks the engine standalone. On the event thread
 * it then creates the panel, calls init and start, and shows the frame. init hands setup to
 * ConfigApplier, and jbInit lays the components out. The remaining methods read and write the text
 * fields, push parameters and codec priorities into the engine, or log through it. Most of them
 * dereference common, so it must be set first; PutToDebugLog and SetStatusText cope with null.
 */
package quarivia;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.net.URLDecoder;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import javax.swing.AbstractButton;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * The phone window. Standalone it runs in its own frame; hosted in a page it is an applet whose
 * page parameters feed the configuration.
 */
public class QuariVia extends JApplet {
    /** The name=value arguments, each line framed by CRLF. */
    static String commandline = "";
    /**
     * Starts null; init passes whatever it holds at that moment to ConfigApplier, and most methods
     * below dereference it.
     */
    Engine common = null;
    /**
     * main sets this before init; it chooses where getParameter reads from and makes InitJSObj do
     * nothing.
     */
    boolean isStandalone = false;
    /**
     * AfterStart sets this to 3, the only value the code here gives it.
     */
    int modulestatus = 0;
    int inittimerdone = 0;
    int runtimerdone = 0;
    int loadedcfgfileversion = 0;
    int generatedhkeys = 0;
    int auto_register = 0;
    /**
     * Stays 0 until API_SetAChange sets 1 or API_SetBChange sets 2.
     */
    int apiChange = 0;
    int[] blinkiglines = null;
    boolean auto_call = false;
    boolean auto_capabilityrequest = false;
    boolean auto_natkeepalive = false;
    boolean iscompact = false;
    boolean wrongserveraddress = false;
    boolean hascalltosetting = false;
    boolean usestatuscolors = true;
    String cfgproxyaddress = "";
    String origproxyaddress = "";
    String usr_proxydomainandport = "";
    String serverdomainandport = "";
    String color_background = "";
    String color_buton_background = "";
    String color_buton_foreground = "";
    String color_edit_background = "";
    String color_edit_foreground = "";
    String color_label_background = "";
    String color_label_foreground = "";
    String color_other_foreground = "";
    Color deftextcolor = Color.black;
    Locale deflocale = null;
    Thread mainthread = null;
    ExecutorService asynccfgsave = null;
    LogFrame logframe = null;
    /** The page's JavaScript window when hosted and the browser offers one. */
    Object jsobj = null;

    /**
     * jbInit places these twelve in a 4x3 grid filled row by row: 1 2 3, 4 5 6, 7 8 9, * 0 #.
     */
    JButton jButton1 = new JButton("1");
    JButton jButton2 = new JButton("2");
    JButton jButton3 = new JButton("3");
    JButton jButton4 = new JButton("4");
    JButton jButton5 = new JButton("5");
    JButton jButton6 = new JButton("6");
    JButton jButton7 = new JButton("7");
    JButton jButton8 = new JButton("8");
    JButton jButton9 = new JButton("9");
    JButton jButton10 = new JButton("*");
    JButton jButton11 = new JButton("0");
    JButton jButton12 = new JButton("#");
    JButton jButton13 = new JButton("Chat");
    JButton jButton14 = new JButton("Mute");
    JButton jButton15 = new JButton("Hangup");
    JButton jButton16 = new JButton("Logs");
    JButton jButton17 = new JButton("Transfer");
    JButton jButton18 = new JButton("Hold");
    JButton jButton19 = new JButton("Redial");
    JButton jButton20 = new JButton("Line 1");
    JButton jButton21 = new JButton("Line 2");
    JButton jButton22 = new JButton("Line 3");
    JButton jButton23 = new JButton("Options");
    JButton jButton24 = new JButton("Line 4");
    JButton jButton25 = new JButton("Conference");
    /**
     * These three have no caption. jbInit puts jButton26 and jButton27 in the caption column
     * beside jSlider3 and jSlider4, and jButton28 at the end of the button grid.
     */
    JButton jButton26 = new JButton();
    JButton jButton27 = new JButton();
    JButton jButton28 = new JButton();
    JButton jButton29 = new JButton("Debug");
    JButton jButton30 = new JButton("Video");
    JButton jButton31 = new JButton("Stop video");
    JButton button1 = new JButton("Connect");
    JButton button2 = new JButton("Call");
    JButton button3 = new JButton("Send");
    JButton button4 = new JButton("Clear");
    JButton button5 = new JButton("Close");
    JLabel label1 = new JLabel("Password");
    JLabel label2 = new JLabel("Username");
    JLabel label3 = new JLabel("Call to");
    JLabel label4 = new JLabel("Server");
    JLabel label5 = new JLabel(" ");
    JLabel label7 = new JLabel(" ");
    JLabel jLabel1 = new JLabel("Auth username");
    JLabel jLabel2 = new JLabel("Speaker");
    JLabel jLabel3 = new JLabel("Microphone");
    JLabel jLabel4 = new JLabel("Display name");
    /**
     * The second status cell, beside label5.
     */
    JLabel jLabel1xx = new JLabel(" ");
    JCheckBox jCheckBox1 = new JCheckBox("Save settings");
    /**
     * All four range 0 to 100 and start at 50. LoadVolumeSettings pairs jSlider1 with jSlider3 for
     * the speaker and jSlider2 with jSlider4 for the microphone.
     */
    JSlider jSlider1 = new JSlider(0, 100, 50);
    JSlider jSlider2 = new JSlider(0, 100, 50);
    JSlider jSlider3 = new JSlider(0, 100, 50);
    JSlider jSlider4 = new JSlider(0, 100, 50);
    JTextArea jTextArea1 = new JTextArea(4, 20);
    JScrollPane jScrollPane1 = new JScrollPane(jTextArea1);
    JTextField field_username = new JTextField(16);
    JPasswordField field_password = new JPasswordField(16);
    JTextField field_server = new JTextField(16);
    JTextField field_callto = new JTextField(16);
    JTextField field_authusername = new JTextField(16);
    JTextField field_displayname = new JTextField(16);

    public static void main(String[] args) {
        Engine.standalone = true;
        Engine.isStandaloneApp = true;
        // Each argument is followed by CRLF after a leading CRLF, so arguments {"a=1","b=2"} give
        // "\r\na=1\r\nb=2\r\n".
        StringBuilder sb = new StringBuilder("\r\n");
        for (String arg : args) sb.append(arg).append("\r\n");
        commandline = sb.toString();
        // Swing parts are built on the event thread. init and start are called by hand because no
        // applet host is there to call them. pack follows them so the frame is sized to what they
        // added.
        SwingUtilities.invokeLater(() -> {
            QuariVia phone = new QuariVia();
            phone.isStandalone = true;
            JFrame frame = new JFrame("QuariVia");
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            frame.getContentPane().add(phone);
            phone.init();
            phone.start();
            frame.pack();
            frame.setVisible(true);
        });
    }

    @Override
    public void init() {
        // All setup is delegated; common goes in as it stands, so it is null unless something set
        // it earlier.
        new ConfigApplier(this, common).start2();
    }

    /** Lays the components out in one panel: header, fields, dial pad, buttons, text panel, status. */
    void jbInit() {
        // GridBagLayout leaves out what is hidden, so hidden rows take no room
        JPanel fields = new JPanel(new GridBagLayout());
        // Even entries are captions and odd entries are their controls, so each pair fills one
        // row.
        Component[] pairs = { label4, field_server, label2, field_username, label1, field_password, jLabel1, field_authusername,
            jLabel4, field_displayname, label3, field_callto, jLabel2, jSlider1, jLabel3, jSlider2, jButton26, jSlider3, jButton27, jSlider4 };
        for (int i = 0; i < pairs.length; i++) {
            // i % 2 picks the column and i / 2 the row, and weightx i % 2 lets only the control
            // column stretch. For example, i = 5 (field_password) lands in column 1, row 2 with
            // weight 1.
            GridBagConstraints c = new GridBagConstraints(i % 2, i / 2, 1, 1, i % 2, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(1, 2, 1, 2), 0, 0);
            fields.add(pairs[i], c);
        }
        JPanel dial = new JPanel(new GridLayout(4, 3, 2, 2));
        for (JButton b : new JButton[] { jButton1, jButton2, jButton3, jButton4, jButton5, jButton6, jButton7, jButton8, jButton9, jButton10, jButton11, jButton12 }) dial.add(b);
        // Zero rows lets the grid grow: 22 buttons in 4 columns give 6 rows, the last holding 2.
        JPanel buttons = new JPanel(new GridLayout(0, 4, 2, 2));
        for (JButton b : new JButton[] { button1, button2, jButton15, jButton14, jButton13, jButton17, jButton18, jButton19, jButton25, jButton20,
            jButton21, jButton22, jButton24, jButton23, jButton16, jButton29, jButton30, jButton31, button3, button4, button5, jButton28 }) buttons.add(b);
        JPanel center = new JPanel(new BorderLayout());
        center.add(fields, BorderLayout.NORTH);
        center.add(dial, BorderLayout.CENTER);
        center.add(buttons, BorderLayout.SOUTH);
        JPanel south = new JPanel(new BorderLayout());
        south.add(jScrollPane1, BorderLayout.NORTH);
        south.add(jCheckBox1, BorderLayout.CENTER);
        JPanel status = new JPanel(new GridLayout(1, 2));
        status.add(label5);
        status.add(jLabel1xx);
        south.add(status, BorderLayout.SOUTH);
        // The panels are made see-through so the content-pane colour set in setBackground shows
        // behind them.
        for (JPanel p : new JPanel[] { fields, dial, buttons, center, south, status }) p.setOpaque(false);
        Container root = getContentPane();
        root.setLayout(new BorderLayout());
        root.add(label7, BorderLayout.NORTH);
        root.add(center, BorderLayout.CENTER);
        root.add(south, BorderLayout.SOUTH);
    }

    /** The window's colour is the colour of its content. */
    @Override
    public void setBackground(Color c) {
        super.setBackground(c);
        // getContentPane goes through the root pane, so the content pane is recoloured only once
        // the root pane exists; before that only the applet itself changes.
        if (getRootPane() != null) getContentPane().setBackground(c);
    }

    void PutToDebugLog(int level, String msg) {
        // Lines are dropped, not queued, while common is null.
        if (common != null) common.log(level, msg);
    }

    /** The Java, OS and user-directory facts, logged once. */
    void LogEnvironment() {
        // The flag lives on the engine, so the environment is logged once per engine, not once per
        // panel.
        if (common.environmentLogged) return;
        common.environmentLogged = true;
        PutToDebugLog(3, "EVENT,java " + System.getProperty("java.version") + " on " + System.getProperty("os.name") + " " + System.getProperty("os.version")
            + " " + System.getProperty("os.arch") + ", workdir " + System.getProperty("user.dir") + ", userdir " + common.userDir + ", basedir " + common.baseDir);
    }

    /** Page parameters "a=1&b=2", URL-decoded, into the engine's parameters. */
    void parseDOCParams(String params) {
        // Pairs with no '=' or an empty name are skipped, so "flag" and "=x" are ignored.
        // "a%20b=c+d" sets name "a b" to "c d". A failing pair is logged and the loop goes on.
        for (String pair : params.split("&")) {
            int i = pair.indexOf('=');
            if (i < 1) continue;
            try {
                common.setParam(URLDecoder.decode(pair.substring(0, i), "UTF-8").trim(), URLDecoder.decode(pair.substring(i + 1), "UTF-8").trim());
            }
            catch (Throwable t) { common.logException(3, "doc parameter " + pair, t); }
        }
    }

    /** Hosted: the page parameter; standalone: the engine's parameters, then the system properties. */
    int getParameter(String name, int def) {
        // Standalone, the engine's value wins and the system property is only its default. Hosted,
        // Applet.getParameter may return null, which becomes "" before Engine.parseInt gets def.
        String v = isStandalone ? common.getString(name, System.getProperty(name, "")) : getParameter(name);
        return Engine.parseInt(v == null ? "" : v, def);
    }

    void LoadSettings() {
        // Keeps whatever number common.loadSettings returns.
        loadedcfgfileversion = common.loadSettings();
    }

    void LoadVolumeSettings(boolean speaker) {
        // Each slider's current value is passed to loadVolume as its default.
        JSlider a = speaker ? jSlider1 : jSlider2, b = speaker ? jSlider3 : jSlider4;
        a.setValue(common.loadVolume(speaker, a.getValue()));
        b.setValue(common.loadVolume(speaker, b.getValue()));
    }

    /** The page's JavaScript window, when the browser hosting the applet offers one. */
    void InitJSObj() {
        if (isStandalone) return;
        try {
            // JSObject is reached by reflection so the class loads without it. Any failure,
            // including a missing class, is logged at level 4 and leaves jsobj null.
            jsobj = Class.forName("netscape.javascript.JSObject").getMethod("getWindow", java.applet.Applet.class).invoke(null, this);
        }
        catch (Throwable t) { PutToDebugLog(4, "EVENT,no javascript bridge: " + t); }
    }

    void API_SetAChange() {
        apiChange = 1;
        PutToDebugLog(3, "EVENT,api change a");
    }

    void API_SetBChange() {
        apiChange = 2;
        PutToDebugLog(3, "EVENT,api change b");
    }

    /** Sets the codec priorities from a list such as "pcma,g729,opuswb": earlier codecs rank higher, others drop to 0. */
    void SetCodec(String codecs) {
        Engine e = common;
        // All thirteen priorities go to 0 first, so codecs left out of the list end at 0.
        e.codecPremiumPriority = e.codecFallbackPriority = e.codecSecondFallbackPriority = e.codecG729Priority = e.codecBasicPriority = 0;
        e.codecBasicWidePriority = e.codecNativePriority = e.codecExtraPriority = e.codecHdPriority = e.codecHdAltPriority = 0;
        e.codecUhdPriority = e.codecUhdAltPriority = e.codecFullbandPriority = 0;
        // Runs of commas, semicolons and spaces all separate entries. The first of n entries gets
        // n + 1, then one less each: "pcma,g729,opuswb" gives pcma 4, g729 3, opuswb 2.
        String[] list = codecs.toLowerCase(Locale.ROOT).split("[,; ]+");
        for (int i = 0; i < list.length; i++) setCodecPriority(list[i], list.length + 1 - i);
    }

    void setCodecPriority(String codec, int priority) {
        Engine e = common;
        switch (codec) {
            case "opus": e.codecPremiumPriority = priority; break;
            // pcmu and pcma share one priority and the higher rank is kept: "pcmu,gsm,pcma" leaves
            // it at 4, not 2.
            case "pcmu": case "pcma": e.codecBasicPriority = Math.max(e.codecBasicPriority, priority); break;
            case "g729": e.codecG729Priority = priority; break;
            case "g722": e.codecBasicWidePriority = priority; break;
            case "gsm": e.codecFallbackPriority = priority; break;
            case "ilbc": e.codecSecondFallbackPriority = priority; break;
            case "speex": e.codecExtraPriority = priority; break;
            case "native": e.codecNativePriority = priority; break;
            case "opuswb": e.codecHdPriority = priority; break;
            case "speexwb": e.codecHdAltPriority = priority; break;
            case "opusuwb": e.codecUhdPriority = priority; break;
            case "speexuwb": e.codecUhdAltPriority = priority; break;
            case "opusswb": e.codecFullbandPriority = priority; break;
            // An unknown name only logs a warning; no priority changes.
            default: PutToDebugLog(3, "WARNING,unknown codec " + codec);
        }
    }

    /** The preferred codec ranks above every rank that SetCodec gives. */
    void SetPrefCodec(String codec) {
        // A blank codec is ignored, so prefCodecMode is left as it was.
        if (codec.trim().length() < 1) return;
        // Other priorities are not reset here, so this only lifts one codec over the ranks already
        // set.
        setCodecPriority(codec.trim().toLowerCase(Locale.ROOT), 100);
        common.prefCodecMode = 1;
    }

    /** Captions in the configured language. */
    void TranslateGUI() {
        translate(getContentPane());
    }

    void translate(Container c) {
        for (Component child : c.getComponents()) {
            // Each caption is replaced by common.translate of its current text, so a second pass
            // translates already translated text.
            if (child instanceof AbstractButton) ((AbstractButton) child).setText(common.translate(((AbstractButton) child).getText()));
            else if (child instanceof JLabel) ((JLabel) child).setText(common.translate(((JLabel) child).getText()));
            // Every AbstractButton is also a Container, so buttons are searched as well as panels.
            if (child instanceof Container) translate((Container) child);
        }
    }

    void SetStatusText(String text) {
        // While common is null the text is shown untranslated, and the log call is dropped.
        label5.setText(common == null ? text : common.translate(text));
        PutToDebugLog(5, "EVENT,status " + text);
    }

    /** The start sequence after init: the phone is running and its automatic actions are logged. */
    void AfterStart(boolean restart) {
        modulestatus = 3;
        PutToDebugLog(3, "EVENT,autoactions register: " + auto_register + " call: " + auto_call + " capabilityrequest: " + auto_capabilityrequest
            + " natkeepalive: " + auto_natkeepalive + (restart ? " (restart)" : ""));
    }

    /** A pending display name is taken from the username when none is set. */
    void checkdisplayname() {
        // Both values are trimmed. The username is copied only when the display name is empty and
        // the username is not.
        if (GetFieldDisplayname().length() < 1 && GetFieldUsername().length() > 0) SetFieldDisplayname(GetFieldUsername());
        PutToDebugLog(5, "EVENT,display name is " + GetFieldDisplayname());
    }

    String GetFieldUsername() { return field_username.getText().trim(); }
    String GetFieldAuthusername() { return field_authusername.getText().trim(); }
    String GetFieldDisplayname() { return field_displayname.getText().trim(); }
    String GetFieldServer() { return field_server.getText().trim(); }
    String GetFieldCallto() { return field_callto.getText().trim(); }
    /**
     * The password's leading and trailing spaces are dropped.
     */
    String GetFieldPwd() { return new String(field_password.getPassword()).trim(); }
    void SetFieldUsername(String s) { field_username.setText(s); }
    void SetFieldAuthusername(String s) { field_authusername.setText(s); }
    void SetFieldDisplayname(String s) { field_displayname.setText(s); }
    void SetFieldPwd(String s) { field_password.setText(s); }

    /** Also keeps the address as serverdomainandport; toStart shows the beginning of a long address. */
    void SetFieldServer(String s, boolean toStart) {
        // The address is stored untrimmed, while GetFieldServer returns the field trimmed.
        serverdomainandport = s;
        field_server.setText(s);
        // Moving the caret to 0 scrolls the field back so the start of a long address is visible.
        if (toStart) field_server.setCaretPosition(0);
    }

    void SetFieldCallto(String s, boolean toStart) {
        field_callto.setText(s);
        // As with the server field, the caret at 0 keeps the start of a long callee in view.
        if (toStart) field_callto.setCaretPosition(0);
    }
}
