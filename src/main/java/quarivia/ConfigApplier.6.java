package quarivia;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.Timer;

public class ConfigApplier {

    /**
     * Applies startup parameters and lock settings to the phone's fields and controls. Most
     * sections have their own try, so a failure in one still lets the later ones run. Order
     * matters: locked values come after parsed values so they override them.
     */
    private void applyStartupConfig() {
        // server and credentials
        try {
            Engine.appUrl = settings.getParamOrDefault("wphoneappurl", Engine.appUrl);
            settings.realm = settings.getParamOrDefault("realm", settings.realm);
            settings.md5Auth = settings.getParam("md5");
            // The literal "MD5AUTH" is treated as if no md5 parameter were given.
            if (settings.md5Auth.equalsIgnoreCase("MD5AUTH")) {
                settings.md5Auth = "";
            }
            settings.jsCallbackName = settings.getParamOrDefault("webphonetojs", "webphonetojs");
            if (settings.md5Auth.length() > 0) {
                // When an md5 value is present the password field is cleared instead of filled.
                phone.SetFieldPwd("");
            }
            else {
                // ****** password
                String p0 = "";
                p0 = settings.getParamOrDefault("password", settings.defaultPassword);
                String p1 = "";
                // "f83bgg63sp" takes precedence over "password", which is only its fallback.
                p1 = settings.getParamOrDefault("f83bgg63sp", p0).trim();
                // "PASSWORD" is discarded only when the username is also the literal "USERNAME".
                if (p1 != null && p1.equals("PASSWORD")) {
                    if (settings.getParam("username").equals("USERNAME")) p1 = "";
                }
                if (p1 != null) p1 = p1.trim();

                if (settings.passwordEncoding > 0) {
                    p1 = settings.decodePassword(false, p1);
                }
                // An empty result keeps whatever the password field already holds.
                if (p1 == null || p1.length() < 1) {
                    p1 = phone.GetFieldPwd();
                }
                phone.SetFieldPwd(p1);
            }
        }
        catch (Throwable t) {
        }
        //application mode
        try {
            // Mode 1 resolves to 2 or 3 here, before the appMode checks further down read it.
            if (settings.appMode == 1) {
                if (settings.extendedUi) {
                    settings.appMode = 2;
                }
                else {
                    settings.appMode = 3;
                }
            }
            // if parsed "callto" is empty or is not set then use default
            String fcallto = "";
            fcallto = phone.GetFieldCallto();
            if (settings.defaultCallto.length() > 0) {
                fcallto = settings.defaultCallto;
            }
            // Each later parameter overrides the earlier ones. If callto=100 and to=200 are both
            // given, the result is 200. "nwn7a3plgt" wins over all of them.
            fcallto = settings.getParamOrDefault("callto", fcallto);
            fcallto = settings.getParamOrDefault("destination", fcallto);
            fcallto = settings.getParamOrDefault("to", fcallto);
            fcallto = settings.getParamOrDefault("nwn7a3plgt", fcallto);
            // The flag is set only for a non-empty value and is never reset to false here.
            if (fcallto.length() > 0) {
                phone.hascalltosetting = true;
            }
            phone.SetFieldCallto(fcallto, true);
        }
        catch (Throwable t) {
        }
        // additional settings
        try {
            if (settings.callControlsDisabled) {
                phone.button2.setEnabled(false);
                phone.jButton15.setEnabled(false);
                phone.jButton13.setEnabled(false);
            }
            if (phone.iscompact) {
                    phone.jButton14.setVisible(true);
                    phone.jButton15.setVisible(true);
                    phone.label4.setVisible(false);
                    phone.field_server.setVisible(false);
                    phone.label1.setVisible(false);
                    phone.field_password.setVisible(false);
                    phone.jCheckBox1.setSelected(false);
                    phone.label2.setVisible(false);
                    phone.field_username.setVisible(false);
                    phone.label1.setVisible(false);
                    phone.field_password.setVisible(false);
                    phone.jLabel4.setVisible(false);
                    phone.jLabel1.setVisible(false);
                    phone.field_displayname.setVisible(false);
                    phone.field_authusername.setVisible(false);
            }
           else {
                    phone.jButton14.setVisible(false);
                    phone.jButton15.setVisible(false);

                    phone.label4.setVisible(true);
                    phone.field_server.setVisible(true);
                    phone.label1.setVisible(true);
                    phone.field_password.setVisible(true);
                    phone.jCheckBox1.setSelected(true);
                    phone.label2.setVisible(true);
                    phone.field_username.setVisible(true);
                    phone.label1.setVisible(true);
                    phone.field_password.setVisible(true);
           }

            // lineButtonCount N leaves the first N of jButton20, 21, 22, 24 untouched. For
            // example, 2 hides 22 and 24. This block only hides buttons and never makes one
            // visible.
            if (!settings.extendedUi) {
                phone.jButton20.setVisible(false);
                phone.jButton21.setVisible(false);
                phone.jButton22.setVisible(false);
                phone.jButton24.setVisible(false);
            }
            else if (settings.lineButtonCount < 1) {
                phone.jButton20.setVisible(false);
                phone.jButton21.setVisible(false);
                phone.jButton22.setVisible(false);
                phone.jButton24.setVisible(false);
            }
            else if (settings.lineButtonCount < 2) {
                phone.jButton21.setVisible(false);
                phone.jButton22.setVisible(false);
                phone.jButton24.setVisible(false);
            }
            else if (settings.lineButtonCount < 3) {
                phone.jButton22.setVisible(false);
                phone.jButton24.setVisible(false);
            }
            else if (settings.lineButtonCount < 4) {
                phone.jButton24.setVisible(false);
            }
        }
        catch (Throwable t) {
        }

        // This runs after the compact/non-compact block, so it overrides the setVisible(true)
        // calls made there.
        if (Engine.hideServer) {
            try {
                phone.label4.setVisible(false);
                phone.field_server.setVisible(false);
            }
            catch (Throwable t) {
            }
        }

        if (settings.hideCredentials) {
            try {
                phone.field_username.setVisible(false);
                phone.field_password.setVisible(false);
                phone.field_server.setVisible(false);

                phone.jCheckBox1.setVisible(false);
                phone.label2.setVisible(false);
                phone.label1.setVisible(false);
            }
            catch (Throwable t) {
            }
        }

          try {
            if (!settings.showButton1) {
                phone.button1.setVisible(false);
            }
            if (!settings.showButton25) {
                phone.jButton25.setVisible(false);
            }
            if (!settings.showButton18) {
                phone.jButton18.setVisible(false);
            }
            if (!settings.showButton19) {
                phone.jButton19.setVisible(false);
            }
            if (!settings.showButton23) {
                phone.jButton23.setVisible(false);
            }
            if (settings.button17Mode == 0) {
                phone.jButton17.setVisible(false);
            }
         }
         catch (Throwable t) {
         }

        try {
            // Mode 0 hides every volume control. Mode 3 keeps only sliders 3/4 and the icon
            // buttons 26/27. Any other mode keeps sliders 1/2 and the labels.
            if (settings.appMode == 0) {
                phone.jSlider1.setVisible(false);
                phone.jSlider2.setVisible(false);
                phone.jLabel2.setVisible(false);
                phone.jLabel3.setVisible(false);
                phone.jSlider3.setVisible(false);
                phone.jSlider4.setVisible(false);
                phone.jButton26.setVisible(false);
                phone.jButton27.setVisible(false);
            }
            else if (settings.appMode == 3) {
                phone.jSlider1.setVisible(false);
                phone.jSlider2.setVisible(false);
                phone.jLabel2.setVisible(false);
                phone.jLabel3.setVisible(false);
                // speaker and microphone icons
                if (settings.guiLevel >= 2 && Engine.guiEnabled) {
                    // If an image resource is missing, building the ImageIcon throws, and the
                    // catch hides both icon buttons rather than leaving them blank.
                    try {
                        ClassLoader cl = phone.getClass().getClassLoader();
                        final URL urlsptr = cl.getResource("quarivia/speaker.jpg");
                        final URL urlmic = cl.getResource("quarivia/micro.jpg");

                        ImageIcon img = new ImageIcon(urlsptr);
                        phone.jButton26.setIcon(img);

                        ImageIcon img1 = new ImageIcon(urlmic);
                        phone.jButton27.setIcon(img1);
                    }
                    catch (Throwable t) {
                        settings.logError(4, "phone.icons", t);
                        phone.jButton26.setVisible(false);
                        phone.jButton27.setVisible(false);
                    }
                }
            }
            else {
                phone.jSlider3.setVisible(false);
                phone.jSlider4.setVisible(false);
                phone.jButton26.setVisible(false);
                phone.jButton27.setVisible(false);
            }

            // Any set serviceType from 0 to 4 hides jButton15 and jButton13.
            if (Engine.serviceType != -1 && Engine.serviceType <= 4) {
                phone.jButton15.setVisible(false);
                phone.jButton13.setVisible(false);
            }
            else if (Engine.serviceType == 4 || Engine.serviceType == 5) {
                phone.jButton13.setText("SMS");
            }

            if (settings.uiLevel < 2) {
                phone.jButton14.setVisible(false);
                phone.button2.setVisible(false);
            }
            // logo
            if (settings.showLogo && Engine.guiEnabled) {
                try {
                    ClassLoader cl = phone.getClass().getClassLoader();
                    final URL urlse = cl.getResource("quarivia/logo.jpg");
                    ImageIcon img = new ImageIcon(urlse);
                    phone.jButton28.setIcon(img);
                    phone.jButton28.setVisible(true);
                }
                catch (Throwable t) {
                    settings.logError(4, "phone.logo", t);
                    phone.jButton28.setVisible(false);
                }
            }
            else {
                phone.jButton28.setVisible(false);
            }

         }
         catch (Throwable t) {
         }

        try {
            // Each slider's current value is the fallback for loadVolume. Values are loaded even
            // for sliders hidden above.
            phone.jSlider1.setValue(settings.loadVolume(true, phone.jSlider1.getValue()));
            phone.jSlider2.setValue(settings.loadVolume(false, phone.jSlider2.getValue()));
            phone.jSlider3.setValue(settings.loadVolume(true, phone.jSlider3.getValue()));
            phone.jSlider4.setValue(settings.loadVolume(false, phone.jSlider4.getValue()));
        }
        catch (Throwable t) {
            settings.logError(2, "phone.setvol", t);
        }

        if (!Engine.showTextPanel) {
            phone.jTextArea1.setVisible(false);
            phone.button5.setVisible(false);
            phone.button3.setVisible(false);
            phone.button4.setVisible(false);
            phone.jTextArea1.setVisible(false);
            phone.jScrollPane1.setVisible(false);
        }

        // align security settings
        try {
            if (Engine.lockedServer.length() > 0) {
                // With keepUserServer, the locked server only fills an empty field, and a
                // user-entered server stays editable. Otherwise the locked server is forced and
                // the field is disabled.
                if (settings.keepUserServer) {
                    if (phone.GetFieldServer().length() < 1) {// if server is empty then the server is not set
                        phone.SetFieldServer(Engine.lockedServer, true);
                        phone.field_server.setEnabled(false);
                    }
                }
                else {
                    phone.SetFieldServer(Engine.lockedServer, true);
                    phone.field_server.setEnabled(false);
                }

            }
            if (Engine.lockedUsername.length() > 0) {
                // One locked name fills both the auth username and the username.
                phone.SetFieldAuthusername(Engine.lockedUsername);
                phone.field_authusername.setEnabled(false);
                phone.SetFieldUsername(Engine.lockedUsername);
                phone.field_username.setEnabled(false);
            }
            if (Engine.lockedPassword.length() > 0) {
                // This overrides the password resolved at the start, including the clear done for
                // md5.
                phone.SetFieldPwd(Engine.lockedPassword);
                phone.field_password.setEnabled(false);
            }
            if (Engine.lockedCallto.length() > 0) {
                phone.SetFieldCallto(Engine.lockedCallto, true);
            }
            // Because this comes after the locked-server step, defaultServer only fills a field
            // left empty by both the user and the lock.
            if (Engine.defaultServer.length() > 0) {
                if (phone.GetFieldServer().length() < 1) {// if server is empty then the server is not set
                    phone.SetFieldServer(Engine.defaultServer, true);
                }
            }
        }
        catch (Throwable t) {
        }

        // if debug is enabled then open a logframe automatically
        if (settings.logLevel > 2 && Engine.showLogWindow) {
            try {
                if (phone.logframe != null) {
                    phone.logframe.setVisible(true);
                }
            }
            catch (Throwable t) {
            }
        }

        // add timer function
        try {
            // runtimerdone stays 1 if creating or starting the timer throws, and becomes 2 only
            // after the timer is running.
            phone.runtimerdone = 1;
            // Fires every 100 ms until stopped. The Swing timer delivers events on the event
            // dispatch thread.
            Timer t =  new Timer(100, new PhoneTimerListener(phone));
            t.start();
            phone.runtimerdone = 2;
            // Shares the try with the timer, so translation is skipped if timer setup fails.
            if (Engine.guiEnabled) phone.TranslateGUI();
        }
        catch (Throwable t) {
        }
        // finished events
        try {
            phone.PutToDebugLog(3, "EVENT," + Engine.appName + " init finished2");
            // modulestatus 2 marks init as finished. It stays unchanged if the log call throws.
            phone.modulestatus = 2;
        }
        catch (Throwable t) {
            settings.logError(2, "phone.autoactions", t);
        }
    }


    /**
     * Both fields must be assigned before applyStartupConfig runs, because some settings reads sit
     * outside any try.
     */
    Quarivia phone = null;
    Engine settings = null;
}
