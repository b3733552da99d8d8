package quarivia;

import java.awt.Color;
import javax.swing.UIManager;

/**
 * Both fields start null, and applySettings2 dereferences both, so they must be assigned before it
 * runs.
 */
public class ConfigApplier {

    quarivia_2 phone = null;

    Engine settings = null;
    
    /**
     * Turns the loaded parameters into audio processing levels, codec priorities and GUI styling,
     * in that order. Each step sits in its own try block, so a failure skips only the rest of that
     * block. The first two blocks swallow errors silently; the codec block logs them as "init
     * 0002". The aec level must be settled before denoise and agc, because both read settings.aec,
     * and denoise comes before agc, which reads settings.denoise.
     */
    private void applySettings2() {
            /*codec setup*/
            try {
                // The codec list is applied only when non-empty, while prefcodec is passed on even
                // when empty. An exception here also skips the prefCodecMode default.
                if(settings.getParam("codec").length() > 0) {
                    phone.SetCodec(settings.getParam("codec"));
                }
                phone.SetPrefCodec(settings.getParam("prefcodec"));
                if(settings.prefCodecMode==0) {
                    settings.prefCodecMode=2;
                }
            } catch (Throwable t) { }

            try {
                // The default of -1 marks plc_orig as absent and leaves plcEnabled unchanged. A
                // value of 0 disables it and any value of 1 or more enables it. plcEnabledDefault
                // records the result either way.
                settings.plcOrig = settings.getParamInt("plc_orig", -1);
                if(settings.plcOrig >= 0) {
                    if(settings.plcOrig < 1) {
                        settings.plcEnabled = false;
                    } else {
                        settings.plcEnabled = true;
                    }
                }
                settings.plcEnabledDefault = settings.plcEnabled;
                // The current values serve as defaults, so an absent parameter keeps what is
                // already set.
                settings.denoiseOrig = settings.getParamInt("denoise_orig", settings.denoiseOrig);
                settings.agcOrig = settings.getParamInt("agc_orig", settings.agcOrig);
                settings.aecCalculatedMode = settings.getParamInt("doaeccalculated", settings.aecCalculatedMode);
                settings.aecType = settings.getParam("aec_orig");
                settings.aecType = settings.getParam("aectype");
                if(settings.getParamOr("agc_orig", "").length() > 0) {
                    // aec
                    String conf = ","+settings.getParam("aec_orig")+",";
                    phone.PutToDebugLog(5, "EVENT, selected aec is " + conf);
                    // the first matching option wins
                    boolean aecnative = false, aecnone = false, aecfast = false, aecorig = false, aecauto = false;
                    boolean aecvolume = false;
                    if(conf.indexOf(",-1,")>=0 || conf.indexOf(",auto,")>=0) {
                       aecauto = true;
                    } else if(conf.indexOf(",0,")>=0 || conf.indexOf(",none,")>=0) {
                       aecnone = true;
                    } else if(conf.indexOf(",1,")>=0 || conf.indexOf(",software,")>=0) {
                       aecorig = true;
                    } else if(conf.indexOf(",2,")>=0 || conf.indexOf(",hardware,")>=0) {
                       aecnative = true;
                    } else if(conf.indexOf(",3,")>=0 || conf.indexOf(",fast,")>=0) {
                       aecfast = true;
                    } else if(conf.indexOf(",4,")>=0 || conf.indexOf(",volume,")>=0) {
                       aecvolume = true;
                    }
                    // An empty or unrecognised aec_orig, such as "" or "7", falls back to auto.
                    if(aecauto == false && aecnone == false && aecorig == false && aecnative == false && aecfast == false && aecvolume == false) {
                        aecauto = true;
                    }
                    if(aecauto == true) {
                        aecnone = false;
                        aecorig = false;
                        aecnative = false;
                        aecfast = false;
                        aecvolume = false;
                    }
                    if(aecnone == true && (aecauto == true || aecorig == true || aecnative == true || aecfast == true || aecvolume == true)) {
                        aecnone = false;
                    }

                    // Both fields start at 0, so a choice of fast, hardware or volume alone leaves
                    // aecOrig at 0, and the ladder below then turns aec off. For example, "fast"
                    // gives aec 0 with aecFast 2.
                    phone.PutToDebugLog(5, "EVENT, aeccfg aec dis 1");
                    settings.aec = 0;
                    settings.aecOrig = 0;
                    if(aecnone == true) {
                        settings.aecOrig = 0;
                        settings.aec = 0;
                        phone.PutToDebugLog(5, "EVENT, aeccfg aec dis 2");
                    } else if(aecorig == true)  {
                        // aecOrig levels: 0 is off, 1 is decide automatically, 2 is forced on. The
                        // ladder below maps <1 to aec 0, >1 to aec 1, and only level 1 goes on to
                        // the bias and score checks.
                        settings.aecOrig = 2;
                        settings.aec = 2;
                    } else if(aecauto == true) {
                        settings.aecOrig = 1;
                        settings.aec = 1;
                    }
                    // Only "none" clears the fast, native and volume levels. Any other choice sets
                    // at most one of them to 2 and keeps the prior values of the rest.
                    if(aecnone == true) {
                        settings.aecFast = 0;
                        settings.aecNative = 0;
                        settings.aecVolume = 0;
                    } else if(aecfast == true) {
                        settings.aecFast = 2;
                    } else if(aecnative == true) {
                        settings.aecNative = 2;
                    }
                    if(aecvolume == true) {
                        settings.aecVolume = 2;
                    }
                    
                    if(settings.aecOrig < 1) {
                        settings.aec = 0;
                        phone.PutToDebugLog(5, "EVENT, aeccfg aec dis 3");
                    } else if(settings.aecOrig > 1) {
                        settings.aec = 1;
                    } else if(settings.aecBias >= 0  && (settings.aecCalculatedMode == 1)) {
                        settings.aec = 0;
                        phone.PutToDebugLog(5, "EVENT, aeccfg aec dis 4");
                    } else if(settings.aecBias <= 0  && (settings.aecCalculatedMode == 2)) {
                        settings.aec = 1;
                    } else if(settings.aecBias <= -18) {
                        settings.aec = 1;
                    } else if(settings.aecBias >= 18) {
                        settings.aec = 0;
                        phone.PutToDebugLog(5, "EVENT, aeccfg aec dis 5");
                    } else if(settings.aecCalculatedMode == 1) {
                        settings.aec = 0;
                        phone.PutToDebugLog(5, "EVENT, aeccfg aec dis 6");
                    } else if(settings.aecCalculatedMode == 2) {
                        settings.aec = 1;
                    } else if(settings.aecBias <= -9) {
                        settings.aec = 1;
                    } else if(settings.aecBias >= 9) {
                        settings.aec = 0;
                        phone.PutToDebugLog(5, "EVENT, aeccfg aec dis 7");
                    } else {
                        // When neither agc nor denoise was raised above 1, aec needs a score above
                        // 1150. Otherwise the bar is 850. Both bounds are strict, so a score of
                        // exactly 1150 gives off.
                        if(settings.agcOrig<=1 && settings.denoiseOrig<=1) {
                            if(settings.performanceScore() > 1150)  {
                                settings.aec = 1;
                            } else {
                                settings.aec = 0;
                                phone.PutToDebugLog(5, "EVENT, aeccfg aec dis 9");
                            }
                        } else {
                            if(settings.performanceScore() > 850)  {
                                settings.aec = 1;
                            } else {
                                settings.aec = 0;
                                phone.PutToDebugLog(5, "EVENT, aeccfg aec dis 8");
                            }
                        }
                    }
                    // Only in auto mode are fast and native levels of 1 resolved to 0 or 2. Levels
                    // of 0 or 2 are left as set.
                    if(aecauto == true) {
                        if(settings.aecFast == 1) {
                            // With aec on, fast needs a score of at least 1000. Otherwise it needs
                            // a score above 750. Examples: aec 1 with score 900 gives 0; aec 0
                            // with score 800 gives 2; a score of exactly 750 gives 0.
                            if(settings.aec == 1 && settings.performanceScore() < 1000) {
                                settings.aecFast = 0;
                            } else if(settings.aec > 1 && settings.performanceScore() < 750) {
                                settings.aecFast = 0;
                            } else if(settings.performanceScore() > 750) {
                                settings.aecFast = 2;
                            } else {
                               settings.aecFast = 0;
                            }
                        }
                        // A native level of 1 becomes 2 only with a score above 550. A score of
                        // exactly 550 gives 0.
                        if(settings.aecNative== 1) {
                            if(settings.performanceScore() > 550) {
                                settings.aecNative = 2;
                            } else {
                               settings.aecNative = 0;
                            }
                        }
                    }
                }
                // Recalculated only when denoise_orig is present. Values of 0 or less turn it off,
                // 3 or more give level 2, 2 gives level 1, and 1 decides by score. When audioMode
                // is 1, denoiseForced keeps its prior value.
                if(settings.getParamOr("denoise_orig","").length() > 0) {
                    if(settings.denoiseOrig < 1) {
                        settings.denoise = 0;
                        settings.denoiseForced = 0;
                    } else {
                        if(settings.denoiseOrig > 2) {
                            settings.denoise = 2;
                            if(settings.audioMode != 1) {
                                settings.denoiseForced = 2;
                            }
                        } else if(settings.denoiseOrig > 1) {
                            settings.denoise = 1;
                            if(settings.audioMode != 1) {
                                settings.denoiseForced = 1;
                            }
                        } else if(settings.aec > 0 || settings.agcOrig > 1 || settings.agcOrig > 1) {
                            if(settings.performanceScore() > 1450) {
                                settings.denoise = 2;
                            } else if(settings.performanceScore() > 1250){
                                settings.denoise = 1;
                            } else {
                                settings.denoise = 0;
                            }
                        } else {
                            if(settings.performanceScore() > 1600) {
                                settings.denoise = 2;
                            } else if(settings.performanceScore() > 1350){
                                settings.denoise = 1;
                            } else {
                                settings.denoise = 0;
                            }
                        }
                    }
                }
                // Same scheme as denoise. Values of 0 or less are off, 3 or more give 2, 2 gives
                // 1, and 1 decides by score. The bars are 1550 and 1100 with aec on, and 1550 and
                // 1300 without.
                if(settings.getParamOr("agc_orig","").length() > 0) {

                    if(settings.agcOrig < 1) {
                        settings.agcForced = 0;
                        settings.agc = 0;
                    } else {
                        if(settings.agcOrig > 2) {
                            if(settings.audioMode != 1) {
                                settings.agcForced = 2;
                            }
                            settings.agc = 2;
                        } else if(settings.agcOrig > 1) {
                            if(settings.audioMode != 1) {
                                settings.agcForced = 1;
                            }
                            settings.agc = 1;
                        } else if(settings.aec > 0) {
                            if(settings.denoise > 1 && settings.performanceScore() > 1400) {
                                settings.agc = 2;
                            }
                            if(settings.performanceScore() > 1550) {
                                settings.agc = 2;
                            } else if(settings.performanceScore() > 1100){
                                settings.agc = 1;
                            } else {
                                settings.agc = 0;
                            }
                        } else {
                            if(settings.performanceScore() > 1550) {
                                settings.agc = 2;
                            } else if(settings.performanceScore() > 1300){
                                settings.agc = 1;
                            } else {
                                settings.agc = 0;
                            }
                        }
                    }
                }
                // Logged before the audio-processing and license checks further down, so these
                // values may still be zeroed later.
                phone.PutToDebugLog(5, "EVENT, autovalues aec: "
                    +Engine.intToString(settings.aec)+
                    ", aecfast: "+Engine.intToString(settings.aecFast)+
                    ", aecnative: "+Engine.intToString(settings.aecNative)+
                    ", aecorig: "+Engine.intToString(settings.aecOrig)+
                    ", agc: "+Engine.intToString(settings.agc)+
                    ", denoise: "+Engine.intToString(settings.denoise)+
                    ", plc: "+Engine.boolToString(settings.plcEnabled));
            } catch (Throwable t){ }

            /*codecs initialisation*/
            try {
                // && binds tighter than ||, so this reads: limitCodecs > 0, or limitCodecs < 0
                // with Engine.limitCodecsDefault. A limitCodecs of 0 never limits. Capping also
                // requires at least one non-HD codec listed here to have a priority above 1.
                if(  (settings.limitCodecs > 0  || settings.limitCodecs < 0 && Engine.limitCodecsDefault)  &&  (settings.codecPremiumPriority>1 || settings.codecSecondFallbackPriority>1
                    || settings.codecFallbackPriority>1 || settings.codecG729Priority>1 || settings.codecBasicPriority>1 || settings.codecBasicWidePriority>1
                    || settings.codecNativePriority>1)  && settings.canLimitCodecs()  ) {
                    // HD, UHD and fullband priorities are capped at 1, not removed. The Used
                    // copies are reassigned from these capped values further down, so the caps
                    // carry through.
                    if(settings.codecHdPriority>1) {
                        settings.codecHdPriority=1;
                    }
                    if(settings.codecHdAltPriority>1) {
                        settings.codecHdAltPriority=1;
                    }
                    if(settings.codecHdPriorityUsed>1) {
                        settings.codecHdPriorityUsed=1;
                    }
                    if(settings.codecHdAltPriorityUsed>1) {
                        settings.codecHdAltPriorityUsed=1;
                    }
                    if(settings.codecUhdPriority>1) {
                        settings.codecUhdPriority=1;
                    }
                    if(settings.codecUhdAltPriority>1) {
                        settings.codecUhdAltPriority=1;
                    }
                    if(settings.codecFullbandPriority>1) {
                        settings.codecFullbandPriority=1;
                    }
                    if(settings.codecUhdPriorityUsed>1) {
                        settings.codecUhdPriorityUsed=1;
                    }
                    if(settings.codecUhdAltPriorityUsed>1) {
                        settings.codecUhdAltPriorityUsed=1;
                    }
                    if(settings.codecFullbandPriorityUsed>1) {
                        settings.codecFullbandPriorityUsed=1;
                    }

                }
                // Runs after the automatic audio levels are derived, so it overrides every one of
                // them, including aecSecondary.
                if(!settings.audioProcessingAllowed()) {
                    phone.PutToDebugLog(5, "EVENT, aeccfg aec dis 10");
                    settings.aec = 0;
                    settings.denoise = 0;
                    settings.aecSecondary = 0;
                    settings.agc = 0;
                }
                // Codec gating applies only when the server address does not contain
                // licensedDomain. Thresholds: below 30 drops g729; 20 or less drops basic, native
                // and extra; below 40 drops HD, premium and the licensed feature and option flags.
                // UHD, fullband and basic-wide are dropped only when licenseType is also below 2.
                if(phone.serverdomainandport.indexOf(settings.licensedDomain)<0) {
                    if(settings.licenseLevel<30) {
                        settings.codecG729Priority = 0;
                    }
                    if(settings.licenseLevel<40) {
                        settings.codecHdPriority = 0;
                    }
                    if(settings.licenseLevel<40) {
                        settings.codecHdAltPriority = 0;
                    }
                    if(settings.licenseLevel<=20) {
                        settings.codecBasicPriority = 0;
                    }
                    if(settings.licenseLevel<40 && Engine.licenseType < 2) {
                        settings.codecUhdPriority = 0;
                    }
                    if(settings.licenseLevel<40 && Engine.licenseType < 2) {
                        settings.codecUhdAltPriority = 0;
                    }
                    if(settings.licenseLevel<40 && Engine.licenseType < 2) {
                        settings.codecFullbandPriority = 0;
                    }
                    if(settings.licenseLevel<=20 && Engine.licenseType < 2) {
                        settings.codecBasicWidePriority = 0;
                    }
                    if(settings.licenseLevel<=20) {
                        settings.codecNativePriority = 0;
                    }
                    if(settings.licenseLevel<40) {
                        settings.licensedFeatureOn = false;
                    }
                    if(settings.licenseLevel<40) {
                        settings.codecPremiumPriority = 0;
                    }
                    // This covers levels 40 to 49, because lower levels were already zeroed above.
                    // Premium stays on for platform 3, build 4, the two app names listed, or a
                    // licensed build.
                    if(settings.licenseLevel<50 && settings.codecPremiumPriority > 0 && Engine.platformType != 3 && Engine.buildType != 4 && !Engine.appName.equalsIgnoreCase("mizudroid") && !Engine.appName.equalsIgnoreCase("mizuphone") && !settings.isLicensedBuild() ) {
                        settings.codecPremiumPriority = 0;
                    }
                    if(settings.licenseLevel<=20) {
                        settings.codecExtraPriority = 0;
                    }
                    if(settings.licenseLevel<40) {
                        settings.licensedOptionOn = false;
                    }
                }

                // The Used copies are taken after license gating but before the load-failure
                // checks. g729 and native have no copies here, so a load failure changes only
                // their configured priority.
                settings.codecBasicPriorityUsed = settings.codecBasicPriority;
                settings.codecHdPriorityUsed = settings.codecHdPriority;
                settings.codecHdAltPriorityUsed = settings.codecHdAltPriority;
                settings.codecBasicWidePriorityUsed = settings.codecBasicWidePriority;
                settings.codecUhdPriorityUsed = settings.codecUhdPriority;
                settings.codecUhdAltPriorityUsed = settings.codecUhdAltPriority;
                settings.codecFullbandPriorityUsed = settings.codecFullbandPriority;
                if(settings.g729LoadState==Engine.loadFailedState) {
                    phone.PutToDebugLog(3, "WARNING,disabling codec g729 because cannot load");
                    settings.codecG729Priority=0;
                }
                if(settings.codecNativeLoadState==Engine.loadFailedState) {
                    settings.codecNativePriority=0;
                }
                // If no codec is left at priority 2 or more, for example after gating and load
                // failures, fallback is raised to 2 and second fallback to at least 1. This block
                // therefore always ends with at least one codec at priority 2 or more.
                if(settings.codecPremiumPriority<2 && settings.codecSecondFallbackPriority<2
                    && settings.codecFallbackPriority<2 && settings.codecG729Priority<2 && settings.codecBasicPriority<2
                    && settings.codecNativePriority <2 && settings.codecHdPriority <2 && settings.codecHdAltPriority<2 && settings.codecBasicWidePriority<2
                    && settings.codecUhdPriority<2 && settings.codecUhdAltPriority<2 && settings.codecFullbandPriority<2) {
                    settings.codecFallbackPriority=2;
                    if(settings.codecSecondFallbackPriority<1) {
                        settings.codecSecondFallbackPriority=1;
                    }
                }
                
            } catch(Throwable t) { settings.logError(3, "init 0002", t); }
           
            if(settings.loadSettingsNeeded) {
                phone.LoadSettings();
            }

            if(Engine.isGuiApp) {

                //lookandfeel
                try {
                    // An empty or unknown name keeps the current look and feel. Errors such as a
                    // missing class are swallowed. Nimbus is found by its installed name, and
                    // "platform" and "system" resolve to the same class.
                    String lookandfeel = settings.getParamOr("lookandfeel", "").trim();
                    if(lookandfeel.length() > 0) {
                        if(lookandfeel.equalsIgnoreCase("motif")) {
                            UIManager.setLookAndFeel ("com.sun.java.swing.plaf.motif.MotifLookAndFeel");
                        } else if(lookandfeel.equalsIgnoreCase("nimbus")) {
                            for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
                                if ("Nimbus".equals(info.getName())) {
                                     UIManager.setLookAndFeel(info.getClassName());
                                     break;
                                 }
                            }
                        } else if(lookandfeel.equalsIgnoreCase("metal")) {
                            UIManager.setLookAndFeel ("javax.swing.plaf.metal.MetalLookAndFeel");
                        } else if(lookandfeel.equalsIgnoreCase("windows")) {
                            UIManager.setLookAndFeel ("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
                        } else if(lookandfeel.equalsIgnoreCase("mac")) {
                            UIManager.setLookAndFeel ("javax.swing.plaf.mac.MacLookAndFeel");
                        } else if(lookandfeel.equalsIgnoreCase("platform")) {
                            UIManager.setLookAndFeel (UIManager.getSystemLookAndFeelClassName());
                        } else if(lookandfeel.equalsIgnoreCase("system")) {
                            UIManager.setLookAndFeel (UIManager.getSystemLookAndFeelClassName());
                        }
                    }
                } catch (Throwable t) { }
                try {

                    String s = settings.getParamOr("color_background", "");
                    // The raw string is stored even when empty. Only a non-empty value changes the
                    // background.
                    phone.color_background = s;
                    // "black" in any letter case switches the default text colour to white and
                    // applies it to label5 before the background is parsed.
                    if(s != null && s.toLowerCase(Engine.locale).equalsIgnoreCase("black")) {
                        phone.deftextcolor = Color.white;
                        phone.label5.setForeground(phone.deftextcolor);
                    }
                    if(s.length()>0) {
                        // The current colour is passed to parseColor as its fallback.
                        phone.setBackground(settings.parseColor(s, phone.getBackground()));
                    }
                } catch (Throwable t) { }
                try {


                    String s = settings.getParamOr("color_foreground", "");
                    if(s.length()>0) {
                        phone.setForeground(settings.parseColor(s, phone.getForeground()));
                    }
                } catch (Throwable t) { }
                try {

                    String s = settings.getParamOr("color_label_background", "");
                    phone.color_label_background = s;
                    if(s.length()>0) {
                        phone.label1.setBackground(settings.parseColor(s, phone.label1.getBackground()));
                        phone.label2.setBackground(settings.parseColor(s, phone.label2.getBackground()));
                        phone.label3.setBackground(settings.parseColor(s, phone.label3.getBackground()));
                        phone.label4.setBackground(settings.parseColor(s, phone.label4.getBackground()));
                        phone.label5.setBackground(settings.parseColor(s, phone.label5.getBackground()));
                        phone.label7.setBackground(settings.parseColor(s, phone.label7.getBackground()));
                        phone.jLabel2.setBackground(settings.parseColor(s, phone.jLabel2.getBackground()));
                        phone.jLabel3.setBackground(settings.parseColor(s, phone.jLabel3.getBackground()));
                        phone.label7.setBackground(settings.parseColor(s, phone.label7.getBackground()));
                    }
                } catch (Throwable t) { }
                try {

                    String s = settings.getParamOr("color_label_foreground", "");
                    phone.color_label_foreground = s;
                    if(s.length()>0) {
                        phone.label1.setForeground(settings.parseColor(s, phone.label1.getForeground()));
                        phone.label2.setForeground(settings.parseColor(s, phone.label2.getForeground()));
                        phone.label3.setForeground(settings.parseColor(s, phone.label3.getForeground()));
                        phone.label4.setForeground(settings.parseColor(s, phone.label4.getForeground()));
                        phone.label5.setForeground(settings.parseColor(s, phone.label5.getForeground()));
                        phone.label7.setForeground(settings.parseColor(s, phone.label7.getForeground()));
                        phone.jLabel2.setForeground(settings.parseColor(s, phone.jLabel2.getForeground()));
                        phone.jLabel3.setForeground(settings.parseColor(s, phone.jLabel3.getForeground()));
                        phone.label7.setForeground(settings.parseColor(s, phone.label7.getForeground()));
                    }

                } catch (Throwable t) { }
                try {
                    String s = settings.getParamOr("color_edit_background", "");
                    phone.color_edit_background = s;
                    if(s.length()>0) {
                        phone.field_username.setBackground(settings.parseColor(s, phone.field_username.getBackground()));
                        phone.field_server.setBackground(settings.parseColor(s, phone.field_server.getBackground()));
                        phone.field_password.setBackground(settings.parseColor(s, phone.field_password.getBackground()));
                        phone.field_callto.setBackground(settings.parseColor(s, phone.field_callto.getBackground()));
                    }
                } catch (Throwable t) { }
                try {
                    String s = settings.getParamOr("color_edit_foreground", "");
                    phone.color_edit_foreground = s;
                    if(s.length()>0) {
                        phone.field_username.setForeground(settings.parseColor(s, phone.field_username.getBackground()));
                        phone.field_server.setForeground(settings.parseColor(s, phone.field_server.getBackground()));
                        phone.field_password.setForeground(settings.parseColor(s, phone.field_password.getBackground()));
                        phone.field_callto.setForeground(settings.parseColor(s, phone.field_callto.getBackground()));
                    }

                } catch (Throwable t) { }
                try {
                    String s = settings.getParamOr("color_buton_background", "");
                    phone.color_buton_background = s;
                    if(s.length()>0) {
                        phone.jButton14.setBackground(settings.parseColor(s, phone.jButton14.getBackground()));
                        phone.jButton15.setBackground(settings.parseColor(s, phone.jButton15.getBackground()));
                        phone.jButton16.setBackground(settings.parseColor(s, phone.jButton16.getBackground()));
                        phone.jButton23.setBackground(settings.parseColor(s, phone.jButton23.getBackground()));
                        phone.button1.setBackground(settings.parseColor(s, phone.button1.getBackground()));
                        phone.jButton20.setBackground(settings.parseColor(s, phone.jButton20.getBackground()));
                        phone.jButton21.setBackground(settings.parseColor(s, phone.jButton21.getBackground()));
                        phone.jButton22.setBackground(settings.parseColor(s, phone.jButton22.getBackground()));
                        phone.jButton24.setBackground(settings.parseColor(s, phone.jButton24.getBackground()));
                        phone.jButton13.setBackground(settings.parseColor(s, phone.jButton13.getBackground()));
                        phone.button2.setBackground(settings.parseColor(s, phone.button2.getBackground()));
                        phone.jButton18.setBackground(settings.parseColor(s, phone.jButton18.getBackground()));
                        phone.jButton25.setBackground(settings.parseColor(s, phone.jButton25.getBackground()));
                        phone.jButton17.setBackground(settings.parseColor(s, phone.jButton17.getBackground()));
                        phone.jButton19.setBackground(settings.parseColor(s, phone.jButton19.getBackground()));
                        
                    }
                } catch (Throwable t) { }
                try {
                    String s = settings.getParamOr("color_buton_foreground", "");
                    phone.color_buton_foreground = s;
                    if(s.length()>0) {
                        phone.jButton14.setForeground(settings.parseColor(s, phone.jButton14.getForeground()));
                        phone.jButton15.setForeground(settings.parseColor(s, phone.jButton15.getForeground()));
                        phone.jButton16.setForeground(settings.parseColor(s, phone.jButton16.getForeground()));
                        phone.jButton23.setForeground(settings.parseColor(s, phone.jButton23.getForeground()));
                        phone.button1.setForeground(settings.parseColor(s, phone.button1.getForeground()));
                        phone.jButton20.setForeground(settings.parseColor(s, phone.jButton20.getForeground()));
                        phone.jButton21.setForeground(settings.parseColor(s, phone.jButton21.getForeground()));
                        phone.jButton22.setForeground(settings.parseColor(s, phone.jButton22.getForeground()));
                        phone.jButton24.setForeground(settings.parseColor(s, phone.jButton24.getForeground()));
                        phone.jButton13.setForeground(settings.parseColor(s, phone.jButton13.getForeground()));
                        phone.button2.setForeground(settings.parseColor(s, phone.button2.getForeground()));
                        phone.jButton18.setForeground(settings.parseColor(s, phone.jButton18.getForeground()));
                        phone.jButton25.setForeground(settings.parseColor(s, phone.jButton25.getForeground()));
                        phone.jButton17.setForeground(settings.parseColor(s, phone.jButton17.getForeground()));
                        phone.jButton19.setForeground(settings.parseColor(s, phone.jButton19.getForeground()));


                    }
                } catch (Throwable t) { }
                try {
                    // Unlike most colour parameters, the dial button colours are not copied to a
                    // phone field.
                    String s = settings.getParamOr("color_buton_dial_background", "");
                    if(s.length()>0) {
                        phone.jButton1.setBackground(settings.parseColor(s, phone.jButton1.getBackground()));
                        phone.jButton2.setBackground(settings.parseColor(s, phone.jButton2.getBackground()));
                        phone.jButton3.setBackground(settings.parseColor(s, phone.jButton3.getBackground()));
                        phone.jButton4.setBackground(settings.parseColor(s, phone.jButton4.getBackground()));
                        phone.jButton5.setBackground(settings.parseColor(s, phone.jButton5.getBackground()));
                        phone.jButton6.setBackground(settings.parseColor(s, phone.jButton6.getBackground()));
                        phone.jButton7.setBackground(settings.parseColor(s, phone.jButton7.getBackground()));
                        phone.jButton8.setBackground(settings.parseColor(s, phone.jButton8.getBackground()));
                        phone.jButton9.setBackground(settings.parseColor(s, phone.jButton9.getBackground()));
                        phone.jButton10.setBackground(settings.parseColor(s, phone.jButton10.getBackground()));
                        phone.jButton11.setBackground(settings.parseColor(s, phone.jButton11.getBackground()));
                        phone.jButton12.setBackground(settings.parseColor(s, phone.jButton12.getBackground()));
                        phone.jButton1.setBackground(settings.parseColor(s, phone.jButton1.getBackground()));
                        phone.jButton1.setBackground(settings.parseColor(s, phone.jButton1.getBackground()));
                        phone.jButton1.setBackground(settings.parseColor(s, phone.jButton1.getBackground()));
                    }
                } catch (Throwable t) { }
                try {
                    String s = settings.getParamOr("color_buton_dial_foreground", "");
                    if(s.length()>0) {
                        phone.jButton1.setForeground(settings.parseColor(s, phone.jButton1.getForeground()));
                        phone.jButton2.setForeground(settings.parseColor(s, phone.jButton2.getForeground()));
                        phone.jButton3.setForeground(settings.parseColor(s, phone.jButton3.getForeground()));
                        phone.jButton4.setForeground(settings.parseColor(s, phone.jButton4.getForeground()));
                        phone.jButton5.setForeground(settings.parseColor(s, phone.jButton5.getForeground()));
                        phone.jButton6.setForeground(settings.parseColor(s, phone.jButton6.getForeground()));
                        phone.jButton7.setForeground(settings.parseColor(s, phone.jButton7.getForeground()));
                        phone.jButton8.setForeground(settings.parseColor(s, phone.jButton8.getForeground()));
                        phone.jButton9.setForeground(settings.parseColor(s, phone.jButton9.getForeground()));
                        phone.jButton10.setForeground(settings.parseColor(s, phone.jButton10.getForeground()));
                        phone.jButton11.setForeground(settings.parseColor(s, phone.jButton11.getForeground()));
                        phone.jButton12.setForeground(settings.parseColor(s, phone.jButton12.getForeground()));
                        phone.jButton1.setForeground(settings.parseColor(s, phone.jButton1.getForeground()));
                        phone.jButton1.setForeground(settings.parseColor(s, phone.jButton1.getForeground()));
                        phone.jButton1.setForeground(settings.parseColor(s, phone.jButton1.getForeground()));
                    }
                } catch (Throwable t) { }
                try {
                    // The other-background colour is not copied to a phone field, while the
                    // other-foreground colour below is.
                    String s = settings.getParamOr("color_other_background", "");
                    if(s.length() > 0) {
                        phone.jCheckBox1.setBackground(settings.parseColor(s, phone.jCheckBox1.getBackground()));
                        phone.jSlider1.setBackground(settings.parseColor(s, phone.jSlider1.getBackground()));
                        phone.jSlider2.setBackground(settings.parseColor(s, phone.jSlider2.getBackground()));
                        phone.jSlider3.setBackground(settings.parseColor(s, phone.jSlider3.getBackground()));
                        phone.jSlider4.setBackground(settings.parseColor(s, phone.jSlider4.getBackground()));
                    }
                } catch (Throwable t) { }
                try {
                    String s = settings.getParamOr("color_other_foreground", "");
                    phone.color_other_foreground = s;
                    if(s.length() > 0) {
                        phone.jCheckBox1.setForeground(settings.parseColor(s, phone.jCheckBox1.getForeground()));
                        phone.jSlider1.setForeground(settings.parseColor(s, phone.jSlider1.getForeground()));
                        phone.jSlider2.setForeground(settings.parseColor(s, phone.jSlider2.getForeground()));
                        phone.jSlider3.setForeground(settings.parseColor(s, phone.jSlider3.getForeground()));
                        phone.jSlider4.setForeground(settings.parseColor(s, phone.jSlider4.getForeground()));
                    }
                } catch (Throwable t) { }

                try {
                    /*the options button also offers audio and video device selection*/
                    if(Engine.isStandaloneApp && Engine.videoSelectable ) {
                        phone.jButton23.setText("Settings");
                        phone.jButton23.setToolTipText("Select audio and video device");
                    }
                    Color c = settings.parseColor(settings.getParamOr("color_status", ""), Color.yellow);
                    // This is an identity comparison with the Color.yellow object passed as the
                    // default. Only a result that is not that very object turns off status colours
                    // and recolours the two labels.
                    if(c != Color.yellow) {
                        phone.usestatuscolors = false;
                        phone.label5.setForeground(c);
                        phone.jLabel1xx.setForeground(c);
                    }

                } catch (Throwable t) { }
            }
            
    }

}
