package quarivia;
import java.nio.charset.Charset;
import javax.swing.JOptionPane;

/**
 * Applies configuration values to the phone window and the Engine.
 */
public class ConfigApplier
{
  
  PhoneWindow phone = null;
  Engine settings = null;
  boolean initialized = false;


    /**
     * Copies stored settings into the Engine statics, the settings object and the phone window.
     * Almost every read passes the field's current value as the default, so a missing key keeps
     * the existing value. Where several keys feed one field, the last key read wins, so the order
     * of the reads decides precedence. Both phone and settings must be set before this runs.
     */
    private void applySettings()
    {
        boolean a1;

        // A log level of 5 or more shows the debug controls and hides label7. The header code
        // below may still set label7's text, but it does not make the label visible again.
        if(settings.logLevel>4)
        {
            settings.debugUiEnabled = true;
            phone.jButton29.setEnabled(true);
            phone.jButton29.setVisible(true);
            phone.jButton16.setVisible(true);
            phone.label7.setVisible(false);
        }

        try
        {
            // The header label is touched only for header modes below 3. An empty header text
            // hides the label.
            if( Engine.headerMode <3) {
                if (Engine.headerText.length() > 0) {
                    phone.label7.setText(settings.resolveText(Engine.headerText));
                } else {
                    phone.label7.setVisible(false);
                }
            }
        }
        catch(Throwable e1) {}

        try
        {
            // When compactByDefault is set, compact mode defaults to on. Otherwise it is off
            // unless configured.
            if(settings!=null && settings.compactByDefault)
                phone.iscompact = Boolean.valueOf(settings.getString("compact","true"));
            else
                phone.iscompact = Boolean.valueOf(settings.getString("compact","false"));

            // Auto call follows the compact mode unless auto start is suppressed.
            phone.auto_call = phone.iscompact;
            if(Engine.suppressAutoStart)
                phone.auto_call = false;
        }catch(Throwable e1) {}


        try
        {
            // The server address falls back to preconfigServerAddress as it stands now.
            // "preconfig_serveraddress" is read further down and does not change the address set
            // in this pass.
            Engine.serverAddress = settings.getString("serveraddress",Engine.preconfigServerAddress).trim();

            settings.displaySipUsername = settings.getBoolean("displaysipusername",settings.displaySipUsername);
            settings.displayDisplayName = settings.getBoolean("displaydisplayname",settings.displayDisplayName);
            settings.fastEncrypt = settings.getBoolean("fastencrypt",settings.fastEncrypt);
            Engine.fastEncryptKey = settings.getString("fastencryptkey",Engine.fastEncryptKey);

            // The key data is derived only after the key string has been read, so a configured
            // "fastencryptkey" is what gets used.
            settings.fastEncryptKeyData = Engine.deriveKey(Engine.fastEncryptKey);

            // With the display flag off, both the label and the input field are hidden.
            if(settings.displaySipUsername==false)
            {
                phone.jLabel1.setVisible(false);
                phone.field_authusername.setVisible(false);
            }
            if(settings.displayDisplayName==false)
            {
                phone.jLabel4.setVisible(false);
                phone.field_displayname.setVisible(false);
            }
        }
        catch(Throwable et)
        {
            settings.logError(3,"cannot load displayauthname",et);
        }



        try
        {

            Engine.debug = settings.getBoolean("debug", Engine.debug);
            settings.allowHttpUserInteraction = settings.getBoolean("allowhttpuserinteraction", settings.allowHttpUserInteraction);

        }catch(Throwable e1) {}




        try
        {
            settings.startSipStack = settings.getInt("startsipstack",settings.startSipStack);

            String autoStartString = settings.getString("register","");

            // The "register" string is tested twice. First it goes through parseBoolean with a
            // default of false. Then the exact checks below override that result for "false", "0",
            // "true" and "2". Any other value, including an empty one, goes to the credential
            // search, which sets both register levels again.
            if(settings.parseBoolean(autoStartString, false)  )
            {
                if(phone.auto_register<1)
                    phone.auto_register = 1;

                if(settings.autoRegister<1)
                    settings.autoRegister = 1;
            }
            else
            {
                phone.auto_register = 0;
                settings.autoRegister = 0;
            }

            // "false" and "0" also clear mustConnect. "2" is the only value that sets it. The
            // "mustconnect" key read much later can still override both.
            if(autoStartString.equals("false") || autoStartString.equals("0"))
            {
                phone.auto_register = 0;
                settings.autoRegister = 0;
                settings.mustConnect = false;
            }
            else if(autoStartString.equals("true") || autoStartString.equals("2"))
            {
                if(phone.auto_register<1)
                    phone.auto_register = 1;
                if(settings.autoRegister<1)
                    settings.autoRegister = 1;

                if(autoStartString.equals("2"))
                    settings.mustConnect = true;
            }
            else
            {
                // no explicit setting: register only if credentials are available
                settings.registerFlags = 0;

                // The username search stops at the first non-empty value. The order is the
                // on-screen username field, the auth username field, then the stored keys below.
                // Each getString passes the current u as its default, so a missing key leaves u
                // empty and the next source is tried.
                String u = phone.GetFieldUsername();
                if(u.length()<1)
                    u = phone.GetFieldAuthusername();

                if(u.length()<1)
                {
                    u = settings.decodeCredential(settings.getString("username",u));
                }

                if(u.length()<1)
                {
                    u = settings.decodeCredential(settings.getString("t47r41",u).trim());
                }


                if(u.length()<1)
                {
                    u = settings.decodeCredential(settings.getString("sipusername",u));

                    if(u.length()<1)
                        u = settings.decodeCredential(settings.getString("authusername",u));

                    if(u.length()<1)
                        u = settings.decodeCredential(settings.getString("sipuser",u));

                    if(u.length()<1)
                        u = settings.getString("user",u);

                    if(u.length()<1)
                        u = settings.getString("usr",u);

                    if(u.length()<1)
                        u = settings.decodeCredential(settings.getString("callerid",u));
                }



                // The password lookup begins with "password", which defaults to
                // settings.defaultPassword. The fallback keys below are tried only while p is
                // still empty.
                String p = settings.decodeCredential(settings.getString("password",settings.defaultPassword));

                if(p.length()<1)
                {
                    p = settings.decodeCredential(settings.getString("sippassword",p).trim());

                    if(p.length()<1)
                        p = settings.getString("pwd",p).trim();
                }

                if(p.length()<1)
                {
                    p = settings.decodeCredential(settings.getString("f83bgg63sp",p).trim());
                }

                if(p.length()<1)
                {
                    p = settings.getString("md5",p);
                }


                // With suppressAutoStart set, registration is switched off even when credentials
                // exist. Levels of 2 or more are kept, so only a forced level survives.
                if(Engine.suppressAutoStart)
                {
                    if(phone.auto_register<2)
                        phone.auto_register = 0;

                    if(settings.autoRegister<2)
                        settings.autoRegister = 0;
                }
                else
                if(u!=null && settings.authHash!=null && u.length()>0 && settings.authHash.length()>0 && !u.equals("USERNAME") && !settings.authHash.equalsIgnoreCase("MD5AUTH"))
                {
                    if(phone.auto_register<1)
                        phone.auto_register = 1;

                    if(settings.autoRegister<1)
                        settings.autoRegister = 1;
                }
                else
                if(u!=null && p!=null && u.length()>0 && p.length()>0 && !(u.equals("USERNAME") && p.equals("PASSWORD")))
                {
                    if(phone.auto_register<1)
                        phone.auto_register = 1;

                    if(settings.autoRegister<1)
                        settings.autoRegister = 1;
                }
                else
                {
                    // When no usable credentials are found, levels below 2 drop to 0 and levels of
                    // 2 or more stay. A register level of 1 from earlier runs is therefore cleared
                    // here.
                    if(phone.auto_register<2)
                        phone.auto_register = 0;

                    if(settings.autoRegister<2)
                        settings.autoRegister = 0;
                }

            }

            // Whatever the branches above left in settings.autoRegister is overwritten here, so
            // phone.auto_register is the value that counts. To change how registration starts,
            // change the phone field, not only the settings field.
            settings.autoRegister = phone.auto_register;


            // Boolean.valueOf is true only for "true", ignoring case. Any other stored text means
            // false.
            phone.auto_capabilityrequest = Boolean.valueOf(settings.getString("capabilityrequest", "false"));
            phone.auto_natkeepalive = Boolean.valueOf(settings.getString("natkeepalive", "false"));

        }catch(Throwable e1) {}

        try
        {
            settings.wpapiConnectToAddress = settings.getString("wpapiconnecttoaddress",settings.wpapiConnectToAddress).trim();

            settings.wpapiListenPort = settings.getInt("wpapilistenport", settings.wpapiListenPort);
            settings.wpapiListenPortTls = settings.getInt("wpapilistenporttls", settings.wpapiListenPortTls);
            Engine.wpapiForceTls = settings.getInt("wpapiforcetls",Engine.wpapiForceTls);

            settings.wpapiUdpListenPort = settings.getInt("wpapiudplistenport", settings.wpapiUdpListenPort);

            settings.maxLogSize = settings.getLong("maxlogsize",settings.maxLogSize);
            settings.wpapiConnectPort = settings.getInt("wpapiconnectport",settings.wpapiConnectPort);
            settings.canUseUdpNotifications = settings.getInt("canuseudpnotifications",settings.canUseUdpNotifications);

            settings.techPrefix = settings.getString("techprefix",settings.techPrefix).trim();

            // Precedence for the rewrite rules, lowest first: the built-in default, then
            // "filters", then "numpxrewrite", then "numrewriterules". Each later key uses the
            // earlier value as its default.
            settings.numRewriteRules = settings.defaultNumRewriteRules();

            // number rewrite rules; "filters" is the older name of "numpxrewrite"
            settings.numRewriteRules = settings.getString("filters",settings.numRewriteRules).trim();
            settings.numRewriteRules = settings.getString("numpxrewrite",settings.numRewriteRules).trim();
            settings.numRewriteRules = settings.getString("numrewriterules",settings.numRewriteRules).trim();

            settings.numRewriteRulesAdv = settings.getString("numrewriterulesadv",settings.numRewriteRulesAdv).trim();

            if(settings.logLevel>=5 && (settings.numRewriteRules.length()>0 || settings.numRewriteRulesAdv.length()>0))
              phone.PutToDebugLog(5,"EVENT, number rewrite rules: "+settings.numRewriteRules+" / "+settings.numRewriteRulesAdv);

            settings.blacklist = settings.getString("blacklist",settings.blacklist).trim();

            settings.mediaEncExt = settings.getString("mediaenchext",settings.mediaEncExt).trim();
            Engine.brandId = settings.getInt("brandid",Engine.brandId);

            settings.applyBrandSettings();

            // Values of 3 or more are not read from the configuration, so they stay locked.
            if(Engine.enablePresence<3)
                Engine.enablePresence = settings.getInt("enablepresence",Engine.enablePresence);
            settings.enablePresenceSip = settings.getInt("enablepresencesip",settings.enablePresenceSip);

            // With presence mode 1, a key with a per-account suffix can override the general
            // enablepresencesip value read above.
            if(Engine.enablePresence==1)
                settings.enablePresenceSip = settings.getInt("enablepresencesip_"+settings.toKeySuffix(settings.lookupString(75149)),settings.enablePresenceSip);

            // As with presence, BLF values of 3 or more are not read from the configuration.
            if( Engine.enableBlf<3)
                Engine.enableBlf = settings.getInt("enableblf",Engine.enableBlf);

            String tusr = settings.getString("systemusername","").trim();
            // The value is persisted only when it is non-empty, differs from the current one and
            // is not the "USERNAME" placeholder. This avoids a write on every load.
            if(tusr.length()>0 && !Engine.systemUsername.equals(tusr) && !tusr.equals("USERNAME"))
            {
                Engine.systemUsername = tusr;
                settings.saveString("systemusername", Engine.systemUsername);
            }

            settings.jobTime = settings.getString("jtime",settings.jobTime);
            // Job hour and minute default to -1 on every call, not to their previous values. The
            // job is scheduled only when a minute of 0 or more is configured.
            settings.jobHour = settings.getInt("jhour",-1);
            settings.jobMinute = settings.getInt("jmin",-1);
            if(settings.jobMinute>=0)
                settings.scheduleJob();


            Engine.packageName = settings.getString("packagename",Engine.packageName).trim();
            Engine.fcmClientId = settings.getString("fcmclientid", Engine.fcmClientId).trim();
            Engine.fcmGateway = settings.getString("fcmgateway", Engine.fcmGateway).trim();

            // -5 means not yet loaded, so the stored value is read only once.
            if(Engine.lastHasFcm==-5)
                Engine.lastHasFcm = settings.getInt("lasthasfcm", Engine.lastHasFcm);


            // Push notifications are applied only when forced or not yet configured, so an
            // existing setup is not overwritten on every load.
            if(settings.forcePushConfig || !settings.pushConfigured)
                settings.setPushNotifications(settings.getInt("pushnotifications", Engine.defaultPushNotifications), 7);

            // "brandname" is read after "brandnamestr" and wins when both are present.
            Engine.brandName = settings.getString("brandnamestr",Engine.brandName).trim();
            Engine.brandName = settings.getString("brandname",Engine.brandName).trim();

            Engine.licenseId = settings.getString("licenseid",Engine.licenseId).trim();

            Engine.tunnelServerAddress = settings.getString("tunnelserveraddress",Engine.tunnelServerAddress).trim();

            // preconfigured address
            Engine.preconfigServerAddress = settings.getString("preconfig_serveraddress",Engine.preconfigServerAddress).trim();

            settings.opusExt = settings.getString("opusext",settings.opusExt).trim();

            settings.dropDuplicatePackets =  settings.getInt("dropduplicatepackets",settings.dropDuplicatePackets);

            // An empty stored presence leaves both lastPresence and invisibleSince as they are.
            // Invisible records when it started, and any other value resets invisibleSince to 0.
            String presKey = settings.getString("lastpresence", settings.lastPresence);
            if(presKey.length()>0)
            {
                settings.lastPresence = presKey;
                if(settings.lastPresence.equalsIgnoreCase("invisible"))
                {
                    settings.invisibleSince = Engine.currentTime();
                }
                else
                    settings.invisibleSince = 0;
            }

            settings.proxyUsername = settings.getString("proxyusername",settings.proxyUsername).trim();
            settings.proxyPassword = settings.getString("proxypassword",settings.proxyPassword).trim();

            settings.remoteProxyUsername = settings.getString("remoteproxyusername",settings.remoteProxyUsername).trim();
            settings.remoteProxyPassword = settings.getString("remoteproxypassword",settings.remoteProxyPassword).trim();


            settings.acceptText = settings.getString("accepttext",settings.acceptText).trim();
            settings.rejectText = settings.getString("rejecttext",settings.rejectText).trim();

            settings.getSockLocalIp = settings.getInt("getsocklocalip",settings.getSockLocalIp);
            settings.opusPayload = settings.getInt("opuspayload",settings.opusPayload);
            settings.opusWbPayload = settings.getInt("opuswbpayload",settings.opusWbPayload);
            settings.opusUwbPayload = settings.getInt("opusuwbpayload",settings.opusUwbPayload);
            settings.opusSwbPayload = settings.getInt("opusswbpayload",settings.opusSwbPayload);

            // A positive opusallpayload replaces all four Opus payload types set just above.
            int alloPayload = settings.getInt("opusallpayload",0);
            if(alloPayload>0)
            {
                settings.opusPayload = alloPayload;
                settings.opusWbPayload = alloPayload;
                settings.opusUwbPayload = alloPayload;
                settings.opusSwbPayload = alloPayload;
            }

            settings.opusChannels = settings.getInt("opuschannels",settings.opusChannels);
            Engine.userAgent = settings.getString("useragent",Engine.userAgent).trim();
            settings.rDeviceId = settings.getString("rdeviceid",settings.rDeviceId).trim();
            settings.supportList = settings.getString("supportlist",settings.supportList).trim();

            settings.deviceAddress =   settings.getString("deviceaddress",settings.deviceAddress).trim();
            settings.email = settings.getString("email",settings.email).trim();

            Engine.sipProto = settings.getString("sipproto",Engine.sipProto).trim();

            Engine.ims3gp = settings.getInt("ims3gp", Engine.ims3gp);

            Engine.ims3gpMinPhoneLen = settings.getInt("ims3gpminphonelen", Engine.ims3gpMinPhoneLen);


            settings.tlsVersion = settings.getString("tlsversion",settings.tlsVersion).trim();

            // The transport is resolved in this order: the "transport" key, then presetTransport,
            // then the current transport, and finally 0 if all are negative. transportSetting
            // keeps the raw configured value, even when it is negative.
            int trstype = settings.getInt("transport",settings.transportSetting);
            settings.transportSetting = trstype;
            if(trstype<0)
                trstype = settings.presetTransport;
            if(trstype<0)
                trstype = settings.transport;
            if(trstype<0)
                trstype = 0;

            settings.transport = trstype;

            // An "itransport" key replaces the resolved transport outright, with no check for
            // negative values.
            settings.transport = settings.getInt("itransport",settings.transport);

            // "mediaencryption" wins over "mediaenc". configuredMediaEncryption keeps this
            // configured value.
            settings.mediaEncryption = settings.getInt("mediaenc",settings.mediaEncryption);
            settings.mediaEncryption = settings.getInt("mediaencryption",settings.mediaEncryption);
            settings.configuredMediaEncryption = settings.mediaEncryption;

            settings.strictSrtp = settings.getInt("strictsrtp", settings.strictSrtp);
            settings.canCreateMultipleTcpClients = settings.getInt("cancreatemultipletcpclients",settings.canCreateMultipleTcpClients);

            settings.autoTransportUdpPacketLoss1 = settings.getInt("autotransport_udppacketloss1",settings.autoTransportUdpPacketLoss1);
            settings.autoTransportUdpPacketLoss2 = settings.getInt("autotransport_udppacketloss2",settings.autoTransportUdpPacketLoss2);

            settings.translateMode = settings.getInt("translatemode",settings.translateMode);

            settings.udpReadTimeout = settings.getInt("udpreadtimeout",settings.udpReadTimeout);
            Engine.showServerInput = settings.getInt("showserverinput",Engine.showServerInput);

            Engine.autoProvisioning = settings.getInt("autoprovisioning",Engine.autoProvisioning);

            // 1 means auto. It hides the server input when a fixed server address exists and shows
            // it otherwise.
            if(Engine.showServerInput==1)
            {
                if(Engine.fixedServerAddress.length()>0)
                    Engine.showServerInput = 0;
                else
                    Engine.showServerInput = 2;
            }

            Engine.autoTransportDetect = settings.getBoolean("autotransportdetect",Engine.autoTransportDetect);

            settings.canTransportSwitch = settings.getBoolean("canstransportswitch",settings.canTransportSwitch);
            settings.canTryUdpDirectEp = settings.getBoolean("cantryudpdirectep",settings.canTryUdpDirectEp);

            Engine.allowSimpleUdpEncrypt = settings.getBoolean("allowsimpleudpencrypt",Engine.allowSimpleUdpEncrypt);

            // ssidMatched is only ever set to 1 here and never cleared. An ssidcode key is read
            // only when a code is expected.
            if(Engine.ssidCode.length()>0)
            {
                String ssid = settings.getString("ssidcode", "").trim();

                if(ssid.equalsIgnoreCase(Engine.ssidCode))
                    Engine.ssidMatched = 1;
            }

            settings.autoTransportUdp = settings.getBoolean("autotransport_udp",settings.autoTransportUdp);
            settings.autoTransportTcpDirect = settings.getBoolean("autotransport_tcpdirect",settings.autoTransportTcpDirect);
            settings.autoTransportTcpDirect2 = settings.getBoolean("autotransport_tcpdirect2",settings.autoTransportTcpDirect2);
            settings.autoTransportTcpProxy = settings.getBoolean("autotransport_tcpproxy",settings.autoTransportTcpProxy);
            settings.autoTransportTcpProxySocks = settings.getBoolean("autotransport_tcpproxysocks",settings.autoTransportTcpProxySocks);
            settings.autoTransportTcpRemoteProxySocks = settings.getBoolean("autotransport_tcpremoteproxysocks",settings.autoTransportTcpRemoteProxySocks);
            settings.autoTransportRemoteProxyConnect = settings.getBoolean("autotransport_remoteproxyconnect",settings.autoTransportRemoteProxyConnect);
            settings.autoTransportTls = settings.getBoolean("autotransport_tls",settings.autoTransportTls);
            settings.autoTransportRemoteTunnel = settings.getBoolean("autotransport_remotetunnel",settings.autoTransportRemoteTunnel);
            settings.autoTransportProxyConnect = settings.getBoolean("autotransport_proxyconnect",settings.autoTransportProxyConnect);

            Engine.autoTransportHttp = settings.getBoolean("autotransport_http",Engine.autoTransportHttp);

            Engine.directServerAddress = settings.getString("directserveraddress",Engine.directServerAddress).trim();
            Engine.directServerDomain = settings.getString("directserverdomain", Engine.directServerDomain).trim();

            Engine.backupServer = settings.getString("backupserver",Engine.backupServer).trim();
            Engine.backupServerDomain = settings.getString("backupserverdomain",Engine.backupServerDomain).trim();



            // serveraddressfirst is used only when no direct server address is configured.
            if(Engine.directServerAddress.length()<1)
                Engine.directServerAddress = settings.getString("serveraddressfirst","").trim();

            settings.audioDeviceIn = settings.getString("audiodevicein",settings.audioDeviceIn).trim();
            settings.audioDeviceOut = settings.getString("audiodeviceout",settings.audioDeviceOut).trim();

            settings.audioDeviceRing = settings.getString("audiodevicering",settings.audioDeviceRing).trim();


            settings.profileStatusText = settings.getString("profilestatustext",settings.profileStatusText).trim();
            settings.changeCodecForConf = settings.getInt("changecodecforconf",settings.changeCodecForConf);
            settings.allowRuntimeCodecChange = settings.getInt("allowruntimecodecchange",settings.allowRuntimeCodecChange);

            // Server modes 3, 4 and 5 without a direct address force callMode 2. They also turn
            // STUN off unless useStun is already 5 or more. The STUN keys read just below can
            // still turn it back on.
            if((settings.getServerMode()==3 || settings.getServerMode()==4 || settings.getServerMode()==5) && Engine.directServerAddress.length()<1)
            {
                settings.callMode = 2;

                if(Engine.useStun<5)
                  Engine.useStun = 0;
            }

            settings.useRport = settings.getInt("userport",settings.useRport);
            settings.useRport = settings.getInt("use_rport",settings.useRport);


            // The three STUN keys are read in sequence, so "use_fast_stun" has the final say.
            Engine.useStun = settings.getInt("usestun",Engine.useStun);
            Engine.useStun = settings.getInt("use_stun",Engine.useStun);
            Engine.useStun = settings.getInt("use_fast_stun",Engine.useStun);

            // Any useStun above 5 is clamped to 2, so 0 to 5 are the only values kept as
            // configured.
            if(Engine.useStun>5)
                Engine.useStun = 2;

            // The three STUN parameters are chained, each using the previous result as its
            // default. rtpStun is cleared only when the last one ends below 1. The "rtpstun" key
            // read next overrides this.
            a1 = phone.getParameter("usestun",1)>0;
            a1 = phone.getParameter("use_stun",a1?1:0)>0;
            if(phone.getParameter("use_fast_stun",a1?1:0)<1)
                Engine.rtpStun = 0;


            Engine.rtpStun = settings.getInt("rtpstun",Engine.rtpStun);
            // With RTP STUN off, p2pRtp is cleared unless it is 2 or more. The p2prtp, fast_ice
            // and use_fast_ice keys below can still set it again.
            if(Engine.rtpStun==0 && Engine.p2pRtp<2)
                Engine.p2pRtp = 0;

            // The value -1 marks RTP STUN as switched off automatically, which is different from 0
            // for off by configuration.
            if(Engine.rtpStun==1) // disable rtp stun on lan
            {
                if(settings.isLanAddress(settings.lookupSetting(45561,false)) || settings.addressMatches(settings.getServerIp(),settings.lookupString(4555)))
                {
                    Engine.rtpStun = -1;
                    settings.logEvent(5,"EVENT, turn off rtp stun on lan");
                }
            }


            settings.dnsRecordTimeout = settings.getInt("dnsrecordtimeout",settings.dnsRecordTimeout);

            Engine.p2pRtp = settings.getInt("p2prtp",Engine.p2pRtp);
            Engine.p2pSignaling = settings.getInt("p2psignaling",Engine.p2pSignaling);
            Engine.p2pRtp = settings.getInt("fast_ice",Engine.p2pRtp);
            Engine.p2pRtp = settings.getInt("use_fast_ice",Engine.p2pRtp);


            Engine.p2pRtpEncrypt = settings.getInt("p2prtpencryt",Engine.p2pRtpEncrypt);

            if(Engine.p2pRtp<1)
                settings.logEvent(5,"EVENT, not using p2prtp");


            // aqtest runs after the p2p and STUN reads so that it overrides them. A positive
            // aqtest always ends with both set to 0.
            settings.aqTest = settings.getInt("aqtest",settings.aqTest);
            if(settings.aqTest>0)
            {
              Engine.p2pRtp = 0;
              Engine.useStun = 0;
            }

            settings.waitForStun = settings.getInt("waitforstun",settings.waitForStun);
            settings.waitForMediaEnc = settings.getInt("waitformediaench",settings.waitForMediaEnc);
            settings.doubleSendRtp = settings.getInt("doublesendrtp",settings.doubleSendRtp);
            settings.disableNagle = settings.getInt("disablenagle",settings.disableNagle);


            settings.allowShortPackets = settings.getInt("allowshortpackets",settings.allowShortPackets);

            settings.allowEcho = settings.getInt("allowecho",settings.allowEcho);
            settings.checkSystemHttpProxy = settings.getInt("checksystemhttpproxy",settings.checkSystemHttpProxy);

            settings.pastMaxCallCount = settings.getInt("pastmaxcallcount",settings.pastMaxCallCount);
            settings.multipleRtp = settings.getInt("multiplertp",settings.multipleRtp);

            settings.userDirType = settings.getInt("userdirtype",settings.userDirType);

            settings.useGsm = settings.getInt("usegsm",settings.useGsm);
            settings.useGsm = settings.getInt("use_gsm",settings.useGsm);

            settings.useIlbc = settings.getInt("useilbc",settings.useIlbc);
            settings.useIlbc = settings.getInt("use_ilbc",settings.useIlbc);

            settings.useSpeex = settings.getInt("usespeex",settings.useSpeex);
            settings.useSpeex = settings.getInt("use_speex",settings.useSpeex);

            settings.useSpeexWb = settings.getInt("usespeexwb",settings.useSpeexWb);
            settings.useSpeexWb = settings.getInt("use_speexwb",settings.useSpeexWb);


            settings.useSpeexUwb = settings.getInt("usespeexuwb",settings.useSpeexUwb);
            settings.useSpeexUwb = settings.getInt("use_speexuwb",settings.useSpeexUwb);


            settings.useOpus = settings.getInt("useopus",settings.useOpus);
            settings.useOpus = settings.getInt("use_opus",settings.useOpus);
            settings.useOpusWb = settings.getInt("useopuswb",settings.useOpusWb);
            settings.useOpusWb = settings.getInt("use_opuswb",settings.useOpusWb);

            settings.useOpusUwb = settings.getInt("useopusuwb",settings.useOpusUwb);
            settings.useOpusUwb = settings.getInt("use_opusuwb",settings.useOpusUwb);

            settings.useOpusSwb = settings.getInt("useopusswb",settings.useOpusSwb);
            settings.useOpusSwb = settings.getInt("use_opusswb",settings.useOpusSwb);

            settings.opusFec = settings.getInt("opus_cfg_fec",settings.opusFec);
            settings.opusAutoBiw = settings.getInt("opus_autobiw",settings.opusAutoBiw);
            settings.opusDtx = settings.getInt("opus_cfg_dtx",settings.opusDtx);
            settings.opusVbr = settings.getInt("opus_cfg_vbr",settings.opusVbr);
            settings.opusLoss = settings.getInt("opus_cfg_loss",settings.opusLoss);
            settings.opusComplexity = settings.getInt("opus_cfg_complexity",settings.opusComplexity);
            settings.opusSampleRate = settings.getInt("opus_cfg_samplerate",settings.opusSampleRate);
            settings.opusBitrate = settings.getInt("opus_cfg_bitrate",settings.opusBitrate);
            settings.opusBandwidth = settings.getInt("opus_cfg_bw",settings.opusBandwidth);


            settings.wrongPubRegDetected = settings.getInt("wrongpubregdetected",settings.wrongPubRegDetected);
            settings.strictIp = settings.getBoolean("strictip",settings.strictIp);
            settings.needUnregister = settings.getBoolean("needunregister",settings.needUnregister);
            settings.showToasts = settings.getBoolean("showtoasts",settings.showToasts);
            settings.disableWbForPstn = settings.getInt("disablewbforpstn",settings.disableWbForPstn);
            settings.optimizeCodecOnConf = settings.getInt("optimizecodeconconf",settings.optimizeCodecOnConf);

            settings.detectLanPeers = settings.getInt("detectlanpeers",settings.detectLanPeers);
            settings.disableWbOnMac = settings.getInt("disablewbonmac",settings.disableWbOnMac);
            settings.releaseAfterWidebandCheck = settings.getBoolean("releaseafterwidebandcheck",settings.releaseAfterWidebandCheck);
            settings.reopenWithDifferentSampleRate = settings.getInt("reopenwithdifferentsamplerate",settings.reopenWithDifferentSampleRate);
            settings.callRetryOnReject = settings.getInt("callretryonreject",settings.callRetryOnReject);


            settings.canLoadG729 = settings.getInt("canloadg729",settings.canLoadG729);
            settings.canLoadGsm = settings.getInt("canloadgsm",settings.canLoadGsm);


            // any explicit codec setting turns off alwaysallowlowcodec
            Engine.alwaysAllowLowCodec = settings.getInt("alwaysallowlowcodec",Engine.alwaysAllowLowCodec);
            // Only a value of 1 is changed. The presence of any listed codec key with a non-empty
            // string clears it, whatever that key's value is. These keys are checked as raw
            // strings, so the order against the codec reads below does not matter.
            if(Engine.alwaysAllowLowCodec==1 && (settings.getString("useg729","").length()>0 || settings.getString("use_g729","").length()>0))
                Engine.alwaysAllowLowCodec = 0;
            else if(Engine.alwaysAllowLowCodec==1 && (settings.getString("use_pcmu","").length()>0 || settings.getString("usepcmu","").length()>0))
                Engine.alwaysAllowLowCodec = 0;
            else if(Engine.alwaysAllowLowCodec==1 && (settings.getString("use_pcma","").length()>0))
                Engine.alwaysAllowLowCodec = 0;
            else if(Engine.alwaysAllowLowCodec==1 && (settings.getString("use_opus","").length()>0))
                Engine.alwaysAllowLowCodec = 0;
            else if(Engine.alwaysAllowLowCodec==1 && (settings.getString("use_opuswb","").length()>0))
                Engine.alwaysAllowLowCodec = 0;
            else if(Engine.alwaysAllowLowCodec==1 && (settings.getString("use_opusuwb","").length()>0))
                Engine.alwaysAllowLowCodec = 0;
            else if(Engine.alwaysAllowLowCodec==1 && (settings.getString("use_speexwb","").length()>0 || settings.getString("usespeex","").length()>0))
                Engine.alwaysAllowLowCodec = 0;
            else if(Engine.alwaysAllowLowCodec==1 && (settings.getString("use_speexuwb","").length()>0))
                Engine.alwaysAllowLowCodec = 0;
            else if(Engine.alwaysAllowLowCodec==1 && (settings.getString("use_gsm","").length()>0))
                Engine.alwaysAllowLowCodec = 0;
            else if(Engine.alwaysAllowLowCodec==1 && (settings.getString("use_ilbc","").length()>0))
                Engine.alwaysAllowLowCodec = 0;

            settings.useG729 = settings.getInt("useg729",settings.useG729);
            settings.useG729 = settings.getInt("use_g729",settings.useG729);

            settings.playRing = settings.getInt("playring",settings.playRing);

            settings.playDisc = settings.getInt("playdisc",settings.playDisc);

            settings.idleSeconds = settings.getLong("idleseconds",settings.idleSeconds);

            settings.usePcmu = settings.getInt("usepcmu",settings.usePcmu);
            settings.usePcmu = settings.getInt("use_pcmu",settings.usePcmu);

            settings.usePcma = settings.getInt("usepcma",settings.usePcma);
            settings.usePcma = settings.getInt("use_pcma",settings.usePcma);

            settings.useH264 = settings.getInt("use_h264",settings.useH264);
            settings.useH261 = settings.getInt("use_h261",settings.useH261);
            settings.useH263 = settings.getInt("use_h263",settings.useH263);
            settings.useMpeg4 = settings.getInt("use_mpeg4",settings.useMpeg4);
            settings.useMpeg2 = settings.getInt("use_mpeg2",settings.useMpeg2);
            settings.useMpeg1 = settings.getInt("use_mpeg1",settings.useMpeg1);
            settings.useV8 = settings.getInt("use_v8",settings.useV8);
            settings.useTheora = settings.getInt("use_theora",settings.useTheora);

            settings.maxJitterPackets = settings.getInt("maxjitterpackets",settings.maxJitterPackets);

            settings.codecRetry = settings.getBoolean("codecretry",settings.codecRetry);

            // The default of 2 changes nothing. 0 caps allowRecall at 1, and 1 raises it to at
            // least 3. An explicit "allowrecall" key then overrides both.
            int isdrecall = settings.getInt("redialonfail",2);

            if(isdrecall==0)
            {
               if(settings.allowRecall>1)
                  settings.allowRecall = 1;
            }
            else if(isdrecall==1)
            {
                if(settings.allowRecall<3)
                    settings.allowRecall = 3;
            }
            settings.allowRecall = settings.getInt("allowrecall",settings.allowRecall);


            settings.jitterSize  = settings.getInt("jittersize",settings.jitterSize);
            // The jitter size must be between 0 and 6. Anything outside that range is reset to 3.
            if(settings.jitterSize<0 || settings.jitterSize>6)
               settings.jitterSize = 3;
            settings.allowSpeedup = settings.getInt("allowspeedup",settings.allowSpeedup);
            settings.allowFirstDrop = settings.getInt("allowfirstdrop",settings.allowFirstDrop);

            settings.rtpPort = settings.getInt("rtpport",settings.rtpPort);
            settings.incRtpPort = settings.getInt("incrtpport",settings.incRtpPort);
            settings.signalingPort = settings.getInt("signalingport",settings.signalingPort);


            settings.fawLocalIp  = settings.getString("fawlocalip",settings.fawLocalIp).trim();
            settings.localIp  = settings.getString("localip",settings.localIp).trim();
            // The local IP is applied right after being read, so bindip and later network reads
            // see it.
            settings.setLocalIp(settings.localIp);

            settings.bindToLocalIp = settings.getInt("bindtolocalip",settings.bindToLocalIp);
            settings.bindIp = settings.getString("bindip",settings.bindIp);


            settings.handleSipAlg = settings.getInt("handlesipalg",settings.handleSipAlg);
            settings.disableWriteToDesktop = settings.getInt("disablewritetodesktop",settings.disableWriteToDesktop);

            settings.natOpenPackets = settings.getInt("natopenpackets",settings.natOpenPackets);

            // media streaming
            if(settings.licenseLevel>=40)
            {
              settings.sendMediaType = settings.getInt("sendmedia_type",settings.sendMediaType);
              settings.sendMediaLine = settings.getInt("sendmedia_line",settings.sendMediaLine);
              settings.sendMediaMarks = settings.getInt("sendmedia_marks",settings.sendMediaMarks);

              settings.sendMediaInConf = settings.getInt("sendmediain_conf", settings.sendMediaInConf);
                  settings.sendMediaInTo = settings.getInt("sendmediain_to", settings.sendMediaInTo);

              settings.sendMediaOutTo = settings.getInt("sendmediaout_to",settings.sendMediaOutTo);
              settings.sendMediaFrom = settings.getInt("sendmedia_from",settings.sendMediaFrom);
              settings.sendMediaToIp = settings.getString("sendmedia_to_ip",settings.sendMediaToIp);
            }
            else if(settings.getString("sendmediain_to","").length()>0 || settings.getString("sendmediaout_to","").length()>0)
            {
                phone.PutToDebugLog(2,"WARNING,streaming not available with this license");
            }

            settings.natOpenPacketType = settings.getInt("natopenpackettype",settings.natOpenPacketType);

            settings.rejectCallTo = settings.getInt("rejectcallto",settings.rejectCallTo);



            settings.setRInstance = settings.getInt("setrinstance",settings.setRInstance);
            settings.setInstanceId = settings.getInt("setinstanceid",settings.setInstanceId);
            settings.setRoutePath = settings.getInt("setroutepath",settings.setRoutePath);
            settings.ciscoTest = settings.getInt("ciscotest",settings.ciscoTest);

            // The extra account lists are read only with a licence level above 30.
            if(settings.licenseLevel>30)
            {
              settings.extraRegisterAccounts = settings.getString("extraregisteraccounts",settings.extraRegisterAccounts);
              settings.oldFcmAccounts = settings.getString("oldfcmaccounts",settings.oldFcmAccounts);
            }

            settings.acceptSrvExpire = settings.getInt("acceptsrvexpire",settings.acceptSrvExpire);

            settings.registerInterval = settings.getLong("registerinterval",settings.registerInterval);

            settings.allowList = settings.getString("allowlist", settings.allowList);
            settings.blfUserList = settings.getString("blfuserlist", settings.blfUserList);
            settings.presenceUserList = settings.getString("presenceuserlist", settings.presenceUserList);
            settings.exContactList = settings.getString("excontactlist", settings.exContactList);

            settings.authType = settings.getInt("authtype",settings.authType);
            settings.newDialogForRefer = settings.getInt("newdialogforrefer",settings.newDialogForRefer);
            settings.useServerDomainForRefer = settings.getInt("useserverdomainforrefer",settings.useServerDomainForRefer);

            settings.allowRecordRouteComma = settings.getInt("allowrecordroutecomma",settings.allowRecordRouteComma);

            settings.maxLines = settings.getInt("maxlines",settings.maxLines);

            settings.discMode = settings.getInt("discmode",settings.discMode);

            settings.checkLastSdpConnect = settings.getInt("checklastsdpconnect",settings.checkLastSdpConnect);

            settings.transferType = settings.getInt("transfertype",settings.transferType);

            settings.allowReplace = settings.getInt("allowreplace",settings.allowReplace);
            settings.enableDirectCalls = settings.getInt("enabledirectcalls",settings.enableDirectCalls);

            settings.fineTuneHistory = settings.getString("finetunehistory",settings.fineTuneHistory);

            Engine.askForWhitelist = settings.getInt("askforwhitelist",Engine.askForWhitelist);

            Engine.scheduledWakeupStarted = settings.getInt("scheduledwakeupstarted",Engine.scheduledWakeupStarted);


            Engine.serviceClassName = settings.getString("serviceclassname",Engine.serviceClassName);
            Engine.operationMode = settings.getInt("operation_mode",Engine.operationMode);
            Engine.runService = settings.getInt("runservice",Engine.runService);
            Engine.scheduledWakeup = settings.getInt("scheduledwakeup",Engine.scheduledWakeup);

            settings.checkViaAddress = settings.getInt("checkviaaddress",settings.checkViaAddress);

            settings.audioBufferLength = settings.getInt("audiobufferlength",settings.audioBufferLength);
            settings.enableAudioStreams = settings.getInt("enableaudiostreams",settings.enableAudioStreams);
            settings.hideUsernamePwdInput = settings.getBoolean("hideusernamepwdinput",settings.hideUsernamePwdInput);

            settings.transferDelay = settings.getInt("transferdelay",settings.transferDelay);
            settings.transferWithReplace = settings.getInt("transfwithreplace",settings.transferWithReplace);
            settings.inverseTransfer = settings.getInt("inversetransfer",settings.inverseTransfer);
            settings.disconIncomingRefer = settings.getInt("disconincomingrefer",settings.disconIncomingRefer);
            settings.subscribeForTransfer = settings.getInt("subscribefortransfer",settings.subscribeForTransfer);
            Engine.webrtcServerAddress = settings.getString("webrtcserveraddress",Engine.webrtcServerAddress);

            settings.videoCodec = settings.getString("vcodec",settings.videoCodec);
            settings.videoBandwidth = settings.getInt("video_bandwidth",settings.videoBandwidth);
            settings.videoWidth = settings.getInt("video_width",settings.videoWidth);
            settings.videoHeight = settings.getInt("video_height",settings.videoHeight);
            settings.videoMinWidth = settings.getInt("video_min_width",settings.videoMinWidth);
            settings.videoMinHeight = settings.getInt("video_min_height",settings.videoMinHeight);
            settings.videoMaxWidth = settings.getInt("video_max_width",settings.videoMaxWidth);
            settings.videoMaxHeight = settings.getInt("video_max_height",settings.videoMaxHeight);
            settings.holdOnTransfer = settings.getInt("holdontransfer",settings.holdOnTransfer);
            settings.waitForTransferNotify = settings.getInt("waitfortransfernotify",settings.waitForTransferNotify);
            settings.holdType = settings.getInt("holdtypeonhold",settings.holdType);
            settings.holdType = settings.getInt("holdtype",settings.holdType);
            settings.muteOnHold = settings.getInt("muteonhold",settings.muteOnHold);
            settings.defMute = settings.getInt("defmute",settings.defMute);
            settings.defSetMuted = settings.getInt("defsetmuted",settings.defSetMuted);
            settings.defSetHolded = settings.getInt("defsetholded",settings.defSetHolded);
            Engine.allowCallRedirect = settings.getInt("allowcallredirect",Engine.allowCallRedirect);
            Engine.upnpNat = settings.getInt("upnpnat",Engine.upnpNat);
            Engine.checkVolumeLevel = settings.getInt("checkvolumelevel",Engine.checkVolumeLevel);

            // The focus audio derived from usecommdevice is only a default. The "focusaudio" key
            // read later overrides it.
            int usecdev = settings.getInt("usecommdevice",Engine.useCommDevice);
            Engine.useCommDevice = usecdev;
            if(usecdev==0)
                settings.focusAudio = 1;
            else if(usecdev==1)
                settings.focusAudio = 2;




            Engine.disableSameCall = settings.getInt("disablesamecall",Engine.disableSameCall);
            settings.forceReregister = settings.getInt("forcereregister",settings.forceReregister);
            settings.enableIpv6 = settings.getBoolean("enableipv6",settings.enableIpv6);
            settings.searchForLocalAddress = settings.getBoolean("searchforlocaladdress",settings.searchForLocalAddress);
            settings.acceptHoldChange = settings.getInt("acceptholdchange",settings.acceptHoldChange);

            settings.addContactToRoute = settings.getInt("addcontacttoroute",settings.addContactToRoute);
            settings.httpContentLength = settings.getInt("httpcontentlength",settings.httpContentLength);
            settings.voiceRecording = settings.getInt("voicerecording",settings.voiceRecording);
            settings.keepRecFiles = settings.getInt("keeprecfiles",settings.keepRecFiles);
            // On Android, a present "androidvoicerecording" key overrides "voicerecording" both
            // ways.
            if(Engine.isAndroid && settings.getString("androidvoicerecording","").length()>0)
            {
              if(settings.getBoolean("androidvoicerecording",false))
                  settings.voiceRecording = 1;
              else
                  settings.voiceRecording = 0;
            }
            String recUpload = settings.getString("voicerecupload","").trim();
            if(recUpload.length()>0)
                settings.setVoiceRecUpload(recUpload);


            settings.voiceRecFormat = settings.getInt("voicerecformat",settings.voiceRecFormat);

            settings.syncVoiceRec = settings.getInt("syncvoicerec",settings.syncVoiceRec);
            settings.maxVoiceRecDiff = settings.getInt("maxvoicerecdiff",settings.maxVoiceRecDiff);

            // Synchronised recording needs audio stream level 3 or more, so it is cleared below
            // that.
            if(settings.enableAudioStreams<3)
                settings.syncVoiceRec = 0;

            settings.voiceRecordingBuff = settings.getInt("voicerecordingbuff",settings.voiceRecordingBuff);

            settings.voiceRecFilename = settings.getInt("voicerecfilename",settings.voiceRecFilename);
            settings.voiceRecordingUploadSec = settings.getInt("voicerecordinguploadsec",settings.voiceRecordingUploadSec);

            settings.uploadRetry = settings.getInt("ftpretry",settings.uploadRetry);
            settings.uploadRetry = settings.getInt("uploadretry",settings.uploadRetry);

            settings.httpUploadMode = settings.getInt("httpuploadmode",settings.httpUploadMode);
            settings.voiceRecFilenamePrefix = settings.getString("voicerecfilenameprefix",settings.voiceRecFilenamePrefix);
            settings.voiceRecFtpAddr = settings.getString("voicerecftp_addr",settings.voiceRecFtpAddr).trim();
            settings.voiceRecHttpAddr = settings.getString("voicerechttp_addr",settings.voiceRecHttpAddr).trim();
            settings.httpRecStreaming = settings.getInt("httprecstreaming",settings.httpRecStreaming);


            settings.waitForUnregister = settings.getLong("waitforunregister",settings.waitForUnregister);

            settings.clearCredentialsOnUnreg = settings.getInt("clearcredentialsonunreg",settings.clearCredentialsOnUnreg);

            settings.callerIdDisplay = settings.getInt("calleriddisplay",settings.callerIdDisplay);
            Engine.autoUnregister = settings.getLong("autounregister",Engine.autoUnregister);
            settings.rejectAction = settings.getInt("rejectaction",settings.rejectAction);
            settings.useHttpProxy = settings.getInt("usehttpproxy",settings.useHttpProxy);
            settings.useHttpProxy = settings.getInt("use_httpproxy",settings.useHttpProxy);
            settings.httpMode = settings.getInt("httpmode",settings.httpMode);


            settings.favorizeContactAddr = settings.getInt("favorizecontactaddr",settings.favorizeContactAddr);
            settings.contactAddress = settings.getInt("contactaddress",settings.contactAddress);
            settings.contactAddressTransport = settings.getInt("contactaddresstransport",settings.contactAddressTransport);
            settings.contactAddressFailback = settings.getInt("contactaddressfailback",settings.contactAddressFailback);

            settings.unbindBeforeReregister = settings.getInt("unbindbeforereregister",settings.unbindBeforeReregister);
            settings.audioQueueMaxSize = settings.getInt("audioqueuemaxsize",settings.audioQueueMaxSize);

            settings.audioRecThread = settings.getInt("audiorecthread",settings.audioRecThread);
            settings.audioPlayThread = settings.getInt("audioplaythread",settings.audioPlayThread);
            settings.audioPlayThread2 = settings.getInt("audioplaythread2",settings.audioPlayThread2);
            settings.asyncAudioOpen = settings.getInt("asyncaudioopen",settings.asyncAudioOpen);

            settings.discOnTransfer = settings.getInt("discontransfer",settings.discOnTransfer);
            settings.allowVendorServices = settings.getInt("allowmizuservices",settings.allowVendorServices);

            settings.checkSubscriptionState = settings.getInt("checksubscriptionstate",settings.checkSubscriptionState);
            settings.ackForAuthRequest = settings.getInt("ackforauthrequest",settings.ackForAuthRequest);
            settings.timerInterval = settings.getLong("timer",settings.timerInterval);
            // A timer interval of 0 or less would be unusable, so it falls back to 10.
            if(settings.timerInterval<1)
                settings.timerInterval = 10;

            settings.timer2Interval = settings.getLong("timer2",settings.timer2Interval);
            // The value is limited to 1 to 1000, with 10 used otherwise. The period is set only
            // for values other than 10, as interval*12000. For example, 20 gives 240000. At 10 the
            // existing period is kept.
            if(settings.timer2Interval<1 || settings.timer2Interval>1000)
                settings.timer2Interval = 10;
            if(settings.timer2Interval!=10)
                settings.timer2Period = settings.timer2Interval*12000;

            settings.audioRecorder = settings.getInt("audiorecorder",settings.audioRecorder);
            settings.useRoutingApi = settings.getInt("useroutingapi",settings.useRoutingApi);
            settings.audioPlayer = settings.getInt("audioplayer",settings.audioPlayer);
            settings.speakerphonePlayer = settings.getInt("speakerphoneplayer",settings.speakerphonePlayer);
            settings.speakerphoneOutput = settings.getInt("speakerphoneoutput",settings.speakerphoneOutput);

            settings.incomingCallAlert = settings.getInt("incomingcallalert",settings.incomingCallAlert);
            settings.forceWifi = settings.getInt("forcewifi",settings.forceWifi);
            settings.honorDataSaver = settings.getInt("honordatasaver",settings.honorDataSaver);
            settings.honorDnd = settings.getInt("honordnd",settings.honorDnd);
            settings.dndExceptions = settings.getString("dndexceptions",settings.dndExceptions);

            settings.honorAirplane = settings.getInt("honorairplan",settings.honorAirplane);
            settings.aSpeakerMode = settings.getInt("aspeakermode",settings.aSpeakerMode);
            settings.autoUseBluetooth = settings.getInt("autousebluetooth",settings.autoUseBluetooth);

            settings.acceptHeader = settings.getString("acceptheader",settings.acceptHeader);
            settings.allowEventsHeader = settings.getString("alloweventsheader",settings.allowEventsHeader);

            Engine.charsetSip = settings.getString("charset",Engine.charsetSip);
            Engine.charsetSip = settings.getString("charset_sip",Engine.charsetSip);
            Engine.charsetBytes = settings.getString("charset_bytes",Engine.charsetBytes);
            Engine.charsetMedia = settings.getString("charset_media",Engine.charsetMedia);

            if(Engine.charsetSip.length()>0)
            {
                try
                {
                    // If the charset is not supported, anything other than UTF-8 falls back to
                    // UTF-8, and an unsupported "UTF-8" falls back to ISO-8859-1. If the fallback
                    // also fails, the value becomes empty. Charset.isSupported throws on illegal
                    // names, and the catch then leaves the value unchanged.
                    if(!Charset.isSupported(Engine.charsetSip))
                    {
                        if(!Engine.charsetSip.equalsIgnoreCase("UTF-8"))
                        Engine.charsetSip= "UTF-8";
                        else
                        Engine.charsetSip = "ISO-8859-1";

                        if(!Charset.isSupported(Engine.charsetSip))
                            Engine.charsetSip = "";
                    }
                }catch(Throwable e1)
                {
                    settings.logThrowable(5,"phone.charset_sip not supported",e1);
                }
            }

            if(Engine.charsetBytes.length()>0)
            {
                try
                {
                    // Same fallback as for charsetSip: unsupported names go to UTF-8, an
                    // unsupported UTF-8 goes to ISO-8859-1, and the value is empty if that also
                    // fails.
                    if(!Charset.isSupported(Engine.charsetBytes))
                    {
                        if(!Engine.charsetBytes.equalsIgnoreCase("UTF-8"))
                            Engine.charsetBytes= "UTF-8";
                        else
                            Engine.charsetBytes = "ISO-8859-1";

                        if(!Charset.isSupported(Engine.charsetBytes))
                            Engine.charsetBytes = "";
                    }
                }catch(Throwable e1)
                {
                    settings.logThrowable(5,"phone.charset_bytes not supported",e1);
                }
            }


            settings.focusAudio = settings.getInt("focusaudio",settings.focusAudio);
            settings.speakerMode = settings.getInt("speakermode",settings.speakerMode);

            settings.rtcp = settings.getBoolean("rtcp",settings.rtcp);
            settings.prack = settings.getBoolean("prack",settings.prack);
            settings.sendRegistrationEvent = settings.getBoolean("sendregistrationevent",settings.sendRegistrationEvent);
            Engine.alternateLocalPorts = settings.getString("alternatelocalports",Engine.alternateLocalPorts);

            settings.hasConnect = settings.getBoolean("hasconnect",settings.hasConnect);
            Engine.hasGui = settings.getBoolean("hasgui",Engine.hasGui);

            settings.localAddrFromSock = settings.getInt("localaddrfromsock",settings.localAddrFromSock);

            settings.udpConnect = settings.getInt("udpconnect",settings.udpConnect);
            settings.optionsAnswer = settings.getInt("optionsanswer",settings.optionsAnswer);

            settings.voicemail = settings.getInt("voicemail",settings.voicemail);
            settings.voicemailFailed = settings.getInt("voicemailfailed",settings.voicemailFailed);

            int flagsq = settings.getInt("adbtlc",0);
            if(flagsq==741)
                phone.API_SetBChange();
            else if(flagsq==914)
                phone.API_SetAChange();

            // The voicemail setting is read first but forced off below licence level 30.
            if(settings.licenseLevel<30)
              settings.voicemail = 0;

            Engine.voicemailNumber = settings.getString("voicemailnum",Engine.voicemailNumber);
            settings.mustConnect = settings.getBoolean("mustconnect",settings.mustConnect);
            settings.preferUserSettings = settings.getBoolean("preferusersettings",settings.preferUserSettings);
            settings.hasHold = settings.getBoolean("hashold",settings.hasHold);
            settings.hasMute = settings.getBoolean("hasmute",settings.hasMute);
            settings.checkSrvRecords = settings.getInt("checksrvrecords",settings.checkSrvRecords);


            settings.checkMultiARecords = settings.getInt("checkmultiarecords",settings.checkMultiARecords);


            // "srvcanfailower" is read after "dnscanfailower" and wins.
            settings.srvCanFailover = settings.getInt("dnscanfailower",settings.srvCanFailover);
            settings.srvCanFailover = settings.getInt("srvcanfailower",settings.srvCanFailover);
            settings.srvAllWeight = settings.getInt("srvallweight",settings.srvAllWeight);

            settings.hasRedial = settings.getBoolean("hasredial",settings.hasRedial);

            settings.useAudioDevicePlayback = settings.getBoolean("useaudiodeviceplayback",settings.useAudioDevicePlayback);
            settings.checkMicrophone = settings.getInt("checkmicrophone",settings.checkMicrophone);

            // checkMicrophone 2 or -1 sets the default for useAudioDeviceRecord. The explicit
            // "useaudiodevicerecord" key below wins over it.
            if(settings.checkMicrophone==2)
                settings.useAudioDeviceRecord = true;
            else if(settings.checkMicrophone==-1)
                settings.useAudioDeviceRecord = false;

            settings.useAudioDeviceRecord = settings.getBoolean("useaudiodevicerecord",settings.useAudioDeviceRecord);
            settings.hasConference = settings.getBoolean("hasconference",settings.hasConference);
            settings.hasAudio = settings.getBoolean("hasaudio",settings.hasAudio);
            Engine.logToConsole = settings.getInt("logtoconsole",Engine.logToConsole);

            settings.changeAudioDevImmediate = settings.getBoolean("changeaudiodevimmediate",settings.changeAudioDevImmediate);
            settings.forceGc = settings.getInt("forcegc",settings.forceGc);

            settings.invRecordRoute = settings.getBoolean("invrecordroute",settings.invRecordRoute);

            settings.changeSpToRing = settings.getInt("changesptoring",settings.changeSpToRing);

            Engine.sendSessionProgress = settings.getInt("sendsessionprogress",Engine.sendSessionProgress);
            settings.discCode = settings.getInt("disccode",settings.discCode);
            settings.disableLocalhostQuery = settings.getInt("disablelocalhostquery",settings.disableLocalhostQuery);
            settings.userRejectDiscCode = settings.getInt("userrejectdisccode",settings.userRejectDiscCode);

            settings.keepAliveInterval = settings.getLong("keepaliveival",settings.keepAliveInterval);
            // When sipkeepalive is false, the interval is zeroed whatever "keepaliveival" says.
            // The key defaults to true.
            boolean ev = settings.getBoolean("sipkeepalive",true);

            if(!ev)
                settings.keepAliveInterval = 0;


            settings.rtpKeepAliveInterval = settings.getLong("rtpkeepaliveival",settings.rtpKeepAliveInterval);
            settings.keepAliveType = settings.getInt("keepalivetype",settings.keepAliveType);

            // "presenceexpire" wins over "presenceexpiresec".
            settings.presenceExpire = settings.getLong("presenceexpiresec",settings.presenceExpire);
            settings.presenceExpire = settings.getLong("presenceexpire",settings.presenceExpire);

            // "ringtimeout" wins over "ringtimeot".
            settings.ringTimeout = settings.getLong("ringtimeot",settings.ringTimeout);
            settings.ringTimeout = settings.getLong("ringtimeout",settings.ringTimeout);

            settings.callTimeout = settings.getLong("calltimeout",settings.callTimeout);

            // A calltimeout below 1 does not mean no limit. It selects a fixed upper bound for
            // call duration.
            if(settings.callTimeout<1)
                settings.maxCallDuration = 64800000L;
            else
                settings.maxCallDuration = settings.callTimeout;

            // The last present key of these three decides.
            settings.hasIncomingCall = settings.getBoolean("hasincomigcall",settings.hasIncomingCall);
            settings.hasIncomingCall = settings.getBoolean("hasincomingcall",settings.hasIncomingCall);
            settings.hasIncomingCall = settings.getBoolean("hasincomingcallpopup",settings.hasIncomingCall);


            // The key defaults to -1, which leaves hasIncomingCall as set by the three boolean
            // keys above. 0 or more overrides them.
            int ispcp = settings.getInt("incomingcallpopup",-1);
            if(ispcp>=1)
                settings.hasIncomingCall = true;
            else if(ispcp==0)
                settings.hasIncomingCall = false;

            settings.hasLogo = settings.getBoolean("haslogo",settings.hasLogo);

            settings.stereoMode = settings.getBoolean("stereomode",settings.stereoMode);
            settings.startRecordingFirst = settings.getBoolean("startrecordingfirst",settings.startRecordingFirst);
            settings.enableAecOnMac = settings.getBoolean("enableaeconmac",settings.enableAecOnMac);
            settings.opusOnMac32bit = settings.getBoolean("opusonmac32bit",settings.opusOnMac32bit);

            settings.sendRtpOnMuted = settings.getBoolean("sendrtponmuted",settings.sendRtpOnMuted);

            settings.checkHeadset = settings.getBoolean("checkheadset",settings.checkHeadset);

            Engine.fcmSent = settings.getInt("fcmsent",Engine.fcmSent);
            settings.sendRtpOnFailed = settings.getInt("sendrtponfailed",settings.sendRtpOnFailed);


            // The confirm dialog is modal, so the rest of this method waits until the user closes
            // it.
            String untranslatedMessage = settings.getString("messagedlg","");
            if(untranslatedMessage.length()>0)
              JOptionPane.showConfirmDialog( null, untranslatedMessage, "Quarivia -Message", JOptionPane.DEFAULT_OPTION);

            settings.sendMac = settings.getBoolean("sendmac",settings.sendMac);
            settings.sendSipLine = settings.getString("sendsipline",settings.sendSipLine);

            settings.ringtone = settings.getString("ringtone",settings.ringtone);
            settings.playDtmfSound = settings.getInt("playdtmfsound",settings.playDtmfSound);
            settings.beepOnConnect = settings.getInt("beeponconnect",settings.beepOnConnect);
            settings.beepOnIncoming = settings.getInt("beeponincoming",settings.beepOnIncoming);
            settings.ringInCall = settings.getInt("ringincall",settings.ringInCall);
            settings.geolocation = settings.getInt("geolocation",settings.geolocation);
            settings.altExternPublicIp = settings.getInt("altexternpublicip",settings.altExternPublicIp);
            settings.extCheckLocalIp = settings.getInt("extchecklocalip",settings.extCheckLocalIp);
            settings.beepType = settings.getInt("beeptype",settings.beepType);
            settings.vadStatInterval = settings.getLong("vadstat_ival",settings.vadStatInterval);
            settings.enableNoMicVoiceWarning = settings.getInt("enablenomicvoicewarning",settings.enableNoMicVoiceWarning);

            settings.vadStat = settings.getInt("vadstat",settings.vadStat);
            // vadStat 1 is raised to 2 on platforms whose level is above 1500.
            if(settings.vadStat==1 && settings.getPlatformLevel()>1500)
                settings.vadStat = 2;


            // A vadStat above 1 needs VAD level 4. vad is raised only when it is below 4 and not
            // 1. The vad keys read next can still change it.
            if(settings.vadStat>1 && settings.vad<4 && settings.vad!=1)
                settings.vad=4;


            settings.vad = settings.getInt("alwaysvad",settings.vad);
            settings.vad = settings.getInt("vad",settings.vad);


            settings.forceVad = settings.getInt("forcevad",settings.forceVad);
            settings.vadByLine = settings.getInt("vadbyline",settings.vadByLine);
            settings.proximitySensor = settings.getInt("proximitysensor",settings.proximitySensor);

            settings.plc = settings.getBoolean("plc",settings.plc);
            settings.aec  = settings.getInt("aec",settings.aec);

            // aec2 defaults to 1, which leaves aecFast alone unless aec is above 2. Below 1 clears
            // aecFast. Above 1 sets aecFast to 2, and above 2 also sets aecVolume to 2. For
            // example, aec2=3 gives aecFast=2 and aecVolume=2.
            int aec2val = settings.getInt("aec2",1);
            if(aec2val<1)
                settings.aecFast = 0;
            else if(aec2val>1)
            {
                settings.aecFast = 2;
                if(aec2val>2)
                    settings.aecVolume = 2;
            }
            else if(settings.aec>2)
            {
                settings.aecFast = 2;
            }

            // A fast AEC of 1 is moved to 2 when AEC is on but isAecSupported reports no support.
            if(settings.aecFast==1 && settings.aec>0 && !settings.isAecSupported())
                settings.aecFast=2;

            // The explicit aec_fast and aec_volume keys override everything derived from aec2
            // above.
            settings.aecFast = settings.getInt("aec_fast",settings.aecFast);
            settings.aecVolume= settings.getInt("aec_volume",settings.aecVolume);


            // A fast AEC of 1 is not kept while AEC itself is off, even if "aec_fast" asked for
            // it.
            if(settings.aec<1 && settings.aecFast==1)
                settings.aecFast=0;


            settings.denoise = settings.getInt("denoise",settings.denoise);
            settings.silenceSuppress = settings.getInt("silencesupress",settings.silenceSuppress);

            // -1 means auto. At this point silenceSuppressForce still has its value from before
            // this call, because its key is read only further down.
            if(settings.silenceSuppress==-1)
            {
                // auto mode: enable silence suppression on slow networks
                settings.silenceSuppress = 0;
                if(settings.getPlatformLevel()>1000 && settings.getNetworkClass()<1 && settings.silenceSuppressForce!=0)
                {
                    phone.PutToDebugLog(5,"EVENT, auto enable silence supress on slow network");
                    settings.silenceSuppress = 1;
                }
            }


            // A force value of 0 or 1 overrides both the configured and the auto-detected silence
            // suppression. Other values leave the result alone.
            settings.silenceSuppressForce = settings.getInt("silencesupressforce",settings.silenceSuppressForce);

            if(settings.silenceSuppressForce==0)
                settings.silenceSuppress = 0;
            else if(settings.silenceSuppressForce==1)
                settings.silenceSuppress = 1;




            // Platforms above level 2000 get at least performance mode 3.
            if(Engine.performanceMode<3 && settings.getPlatformLevel()>2000)
                Engine.performanceMode = 3;

            settings.agc = settings.getInt("agc",settings.agc);

            settings.denoise = settings.getInt("denoise",settings.denoise);

            // The default here is silenceSuppress after the auto and force handling above, not its
            // stored value.
            settings.silenceSuppressFast = settings.getInt("silencesupress_fast",settings.silenceSuppress);

            settings.agc = settings.getInt("agc",settings.agc);

            settings.agcFast = settings.getInt("agc_fast",settings.agcFast);

            // On a platform without AEC support, an aec below 3 switches off AEC, denoise, silence
            // suppression and AGC together. An aec of 3 or more keeps them. silenceSuppressFast
            // was already read and is not reset.
            if(settings.aec<3 && !settings.isAecSupported())
            {
                phone.PutToDebugLog(5,"EVENT, aeccfg aec dis 0");
                settings.aec  = 0;
                settings.denoise = 0;
                settings.silenceSuppress = 0;
                settings.agc = 0;
            }


            settings.codecFrameCount = settings.getInt("codecframecount", settings.codecFrameCount);

            settings.useLastRecvFrameCount = settings.getInt("uselastrecvframecount",settings.useLastRecvFrameCount);

            settings.ptime = settings.getInt("ptime",settings.ptime);

            settings.incCodecFrameCount = settings.getInt("inccodecframecount",settings.incCodecFrameCount);
            settings.incCodecFrameCountHttp = settings.getInt("inccodecframecounthttp",settings.incCodecFrameCountHttp);

            settings.autoServerSelect = settings.getBoolean("autoserverselect",settings.autoServerSelect);

            settings.hasVolume = settings.getInt("hasvolume",settings.hasVolume);

            // "textmessaging" takes precedence over the older "haschat" option
            int isbtn =  settings.getInt("haschat",-2);
            int ischt =  settings.getInt("textmessaging",-2);
            if(ischt>=-1)
              Engine.textMessaging = ischt;
            else
            {
                if(isbtn>=0)
                {
                    switch(isbtn)
                    {
                        case 0:Engine.textMessaging= 0;
                            break;
                        case 1:Engine.textMessaging= 3;
                            break;
                        case 2:Engine.textMessaging= 5;
                            break;
                        case 3:Engine.textMessaging= 6;
                            break;
                        case 4:Engine.textMessaging= -1;
                            break;
                    }
                }
            }

            settings.hasCall = settings.getInt("hascall",settings.hasCall);
            settings.volumeIcons = settings.getInt("volumeicons",settings.volumeIcons);

            settings.pwdEncrypted = settings.getInt("pwdencrypted",settings.pwdEncrypted);
            Engine.encryptionMethod = settings.getInt("encryptionmethod",Engine.encryptionMethod);
            Engine.encryptionSeries = settings.getInt("encryptionseries",Engine.encryptionSeries);

            // Parameters are re-encrypted only for encryption series 2 and above.
            if(Engine.encryptionSeries>1)
                settings.reencryptParameters();

            settings.aecRecBuffCount = settings.getInt("aecrecbuffcount",settings.aecRecBuffCount);

            settings.stats = settings.getInt("stats",settings.stats);

            settings.stats = settings.getInt("jsscripstats",settings.stats);

            settings.rtpStat = settings.getInt("rtpstat",settings.rtpStat);
            settings.quariviaToJsMode = settings.getInt("webphonetojsmode",settings.quariviaToJsMode);
            settings.keepDeviceAwakeInCall = settings.getInt("keepdeviceawakeincall",settings.keepDeviceAwakeInCall);
            settings.httpSessionTimeout = settings.getLong("httpsessiontimeout",settings.httpSessionTimeout);

            settings.aecFilterLength = settings.getInt("aecfilterlength",settings.aecFilterLength);
            settings.checkIfSdpReceived = settings.getInt("checkifsdpreceived",settings.checkIfSdpReceived);

            settings.autoCfgSave = settings.getInt("autocfgsave",settings.autoCfgSave);
            settings.asyncFileSave = settings.getInt("asyncfilesave",settings.asyncFileSave);

            // With automatic config saving off, the save checkbox is hidden.
            if(settings.autoCfgSave==0)
              phone.jCheckBox1.setVisible(false);

            settings.unlockPhone = settings.getBoolean("unlockphone",settings.unlockPhone);

            settings.multilineGui = settings.getBoolean("multilinegui",settings.multilineGui);
            settings.handleAppletStop = settings.getBoolean("handleappletstop",settings.handleAppletStop);
            settings.cpuAlwaysPartialLock = settings.getBoolean("cpualwayspartiallock",settings.cpuAlwaysPartialLock);
            settings.cpuPartialLock = settings.getBoolean("cpupartiallock",settings.cpuPartialLock);

            settings.autoMute = settings.getInt("automute",settings.autoMute);

            settings.autoAccept = settings.getBoolean("autoaccept",settings.autoAccept);

            // The header is lower-cased with Engine.locale, so comparisons against it must use
            // lower case.
            settings.autoAcceptSipHeader = settings.getString("autoacceptsipheader",settings.autoAcceptSipHeader).toLowerCase(Engine.locale);

            settings.autoIgnore = settings.getInt("autoignore",settings.autoIgnore);

            settings.checkNativeCall = settings.getInt("checknativecall",settings.checkNativeCall);
            Engine.nativeCallIntegration = settings.getInt("nativecallintegration",Engine.nativeCallIntegration);
            settings.hideAutoCalls = settings.getInt("hideautocalls",settings.hideAutoCalls);
            settings.useNativeAudio = settings.getInt("usenativeaudio",settings.useNativeAudio);
            Engine.checkVolumeSettings = settings.getInt("checkvolumesettings",Engine.checkVolumeSettings);

            Engine.separateChatDialog = settings.getInt("separatechatdiag",Engine.separateChatDialog);
            settings.rejectOnPhoneBusy = settings.getInt("rejectonphonebusy",settings.rejectOnPhoneBusy);

            // This runs only when the key is present. Note the inverted mapping: 0 sets
            // rejectOnBusy to true and any other value sets it false. A value of 3 is resolved
            // first by platform level: below 770 becomes 0, otherwise 1. The "rejectonbusy" key
            // read later overrides the result.
            if(settings.getString("rejectonvoipbusy","").length()>0)
            {
                int rejonvoipbusy = settings.getInt("rejectonvoipbusy",3);
                if(rejonvoipbusy==3)
                {
                    if(settings.getPlatformLevel()<770)
                        rejonvoipbusy = 0;
                    else
                        rejonvoipbusy = 1;
                }

                if(rejonvoipbusy==0)
                    settings.rejectOnBusy = true;
                else
                    settings.rejectOnBusy = false;
            }

            settings.callForwardOnBusy = settings.getString("callforwardonbusy",settings.callForwardOnBusy).trim();

            settings.callForwardAlways = settings.getString("callforwardalways",settings.callForwardAlways).trim();
            settings.callForwardOnNoAnswer = settings.getString("callforwardonnoanswer",settings.callForwardOnNoAnswer).trim();

            settings.callForwardOnNoAnswerTimeout = settings.getInt("callforwardonnoanswertimeout",settings.callForwardOnNoAnswerTimeout);

            settings.allowTransferNotConnectedCalls = settings.getBoolean("allowtransfernotconnectedcalls",settings.allowTransferNotConnectedCalls);
            settings.rejectOnBusy = settings.getBoolean("rejectonbusy",settings.rejectOnBusy);



            settings.maxSimCalls = settings.getInt("maxsimcalls",settings.maxSimCalls);

            settings.autoHold = settings.getInt("autohold",settings.autoHold);

            settings.detectDtmf = settings.getInt("detectdtmf",settings.detectDtmf);

            int isaanswer;
            isaanswer = settings.getInt("autoanswer_forward",-1);

            // The key defaults to -1, and negative values or values above 5 change nothing. 0
            // turns off forwarding, ignore and auto accept. 1 is the same but with auto accept on.
            // 2 forwards always. 3 uses forwardTarget. 4 and 5 set autoIgnore to 1 and 2.
            if(isaanswer>=0)
            {
                if(isaanswer==0)
                {
                    settings.callForwardAlways = "";
                    settings.forwardTarget = "";
                    settings.callForwardOnNoAnswer = "";
                    settings.autoIgnore = 0;
                    settings.autoAccept = false;
                }
                else if(isaanswer==1)
                {
                    settings.callForwardAlways = "";
                    settings.forwardTarget = "";
                    settings.callForwardOnNoAnswer = "";
                    settings.autoIgnore = 0;
                    settings.autoAccept = true;
                }
                else if(isaanswer==2) // forward
                {
                    // The forward-always target falls back to the busy target, then to
                    // forwardTarget, then to the no-answer target. The first non-empty one is
                    // used.
                    if(settings.callForwardAlways.length()<1)
                        settings.callForwardAlways = settings.callForwardOnBusy;

                    if(settings.callForwardAlways.length()<1)
                        settings.callForwardAlways = settings.forwardTarget;

                    if(settings.callForwardAlways.length()<1)
                        settings.callForwardAlways = settings.callForwardOnNoAnswer;

                    settings.forwardTarget = "";
                    settings.autoIgnore = 0;
                    settings.autoAccept = false;
                }
                else  if(isaanswer==3)
                {
                    // forwardTarget falls back to the forward-always target, then to the busy
                    // target. Forward-always is cleared afterwards, so only forwardTarget stays
                    // set.
                    if(settings.forwardTarget.length()<1)
                       settings.forwardTarget = settings.callForwardAlways;

                    if(settings.forwardTarget.length()<1)
                       settings.forwardTarget = settings.callForwardOnBusy;

                    settings.callForwardAlways = "";
                    settings.autoIgnore = 0;
                    settings.autoAccept = false;
                }
                else  if(isaanswer==4) // ignore
                {
                    settings.callForwardAlways = "";
                    settings.forwardTarget = "";
                    settings.autoIgnore = 1;
                    settings.autoAccept = false;
                }
                else  if(isaanswer==5)
                {
                    settings.callForwardAlways = "";
                    settings.forwardTarget = "";
                    settings.autoIgnore = 2;
                    settings.autoAccept = false;
                }
           }

           // This is a countdown stored in the configuration. Each load lowers it by one and saves
           // it. For example, 3 is saved as 2, and at 0 it stops.
           Engine.xDidChange = settings.getInt("xdidchange",Engine.xDidChange);
            if( Engine.xDidChange >0)
            {
                Engine.xDidChange--;
                settings.saveInt("xdidchange", Engine.xDidChange);
            }


            settings.recAudioBuffers = settings.getInt("recaudiobuffers",settings.recAudioBuffers);
            settings.recAudioMode = settings.getInt("recaudiomode",settings.recAudioMode);


            // Later keys win: "jsscriptpoll" over "polling". configuredPolling keeps that value.
            settings.polling = settings.getInt("polling",settings.polling);
            settings.polling = settings.getInt("jsscriptpoll",settings.polling);
            settings.configuredPolling = settings.polling;
            // The last present key of these four decides, and "javascriptevents" has the highest
            // priority.
            settings.jsEvents = settings.getInt("events",settings.jsEvents);
            settings.jsEvents = settings.getInt("jsscriptevents",settings.jsEvents);
            settings.jsEvents = settings.getInt("jsscriptevent",settings.jsEvents);
            settings.jsEvents = settings.getInt("javascriptevents",settings.jsEvents);

            settings.setFinalCodec = settings.getInt("setfinalcodec",settings.setFinalCodec);

            settings.dtmfMode = settings.getInt("dtmfmode",settings.dtmfMode);

            settings.dtmfWait  = settings.getInt("dtmfwait",settings.dtmfWait);

            settings.callReceiver = settings.getInt("callreceiver",settings.callReceiver);

            // -2 stands for "key not present" and changes nothing. 0 turns callReceiver into 1
            // unless it is already 0, 1 gives 2, and -1 is copied as it is.
            int isb = settings.getInt("backgroundcalls", -2);
            switch(isb)
            {
                case 0:if(settings.callReceiver!=0)
                            settings.callReceiver = 1;
                        break;
                case 1:settings.callReceiver = 2;
                        break;
                case -1:settings.callReceiver = -1;
                        break;
            }

            settings.pushType = settings.getInt("pushtype",settings.pushType);
            // The same "sendearlydtmf" key is read twice: once as text and once as a number.
            settings.sendEarlyDtmfText = settings.getString("sendearlydtmf",settings.sendEarlyDtmfText);
            settings.sendEarlyDtmf = settings.getInt("sendearlydtmf",settings.sendEarlyDtmf);

            settings.pcmaEncMode = settings.getInt("pcmaencmode",settings.pcmaEncMode);

            settings.mediaTimeout = settings.getLong("mediatimeout",settings.mediaTimeout);
            // Without a positive media timeout, the notify value defaults to 0 instead of keeping
            // its previous value.
            if(settings.mediaTimeout<1)
                settings.mediaTimeoutNotify = settings.getInt("mediatimeoutnotify",0);
            else
                settings.mediaTimeoutNotify = settings.getLong("mediatimeoutnotify",settings.mediaTimeoutNotify);

            settings.maxSipMessageSize  = settings.getInt("maxsipmessagesize",settings.maxSipMessageSize);

            Engine.normalizeNumber = settings.getInt("normalizenumber",Engine.normalizeNumber);
            settings.canCloseAudioLine = settings.getInt("cancloseaudioline",settings.canCloseAudioLine);
            settings.noStopRing = settings.getInt("nostopring",settings.noStopRing);
            settings.stopRingBeforePlay = settings.getInt("stopringbeforeplay",settings.stopRingBeforePlay);

            settings.singleAudioStream = settings.getInt("singleaudiostream",settings.singleAudioStream);
            settings.forceSingleAudioStream = settings.getInt("forcesingleautiostream",settings.forceSingleAudioStream);
            settings.strictAudioCheck= settings.getInt("strictaudiocheck",settings.strictAudioCheck);

            settings.jsAsyncSend = settings.getInt("jsasyncsend",settings.jsAsyncSend);

            settings.separateAudioPlayerForEp = settings.getInt("separateaudioplayerforep",settings.separateAudioPlayerForEp);


            settings.dnsLookup = settings.getInt("dnslookup",settings.dnsLookup);
            settings.saveDnsResults = settings.getInt("savednsresults",settings.saveDnsResults);
            settings.waitForClose = settings.getInt("waitforclose",settings.waitForClose);

            settings.tlsPolicy = settings.getInt("tlspolicy",settings.tlsPolicy);
            settings.tlsContext = settings.getString("tlscontext",settings.tlsContext);

            settings.sipDomain = settings.getString("sipdomain",settings.sipDomain);
            Engine.ssidValue = settings.getString("ssidval",Engine.ssidValue);


           settings.changeSpToRing = settings.getInt("changesptoring", settings.changeSpToRing);

           settings.increasePriority = settings.getBoolean("increasepriority", settings.increasePriority);

           Engine.offlineChat = settings.getInt("offlinechat", Engine.offlineChat);
           Engine.offlineChatText = settings.getString("offlinechat", Engine.offlineChatText).trim();
           Engine.base64Chat = settings.getInt("base64chat",Engine.base64Chat);

           // An exact "true" gives 5 and an exact "false" gives 2. A numeric value n greater than
           // 0 is stored as n+3, so 1 becomes 4, while 0 stays 0. Only in this numeric branch can
           // the "earlymedia" key override the result.
           String ais = settings.getString("sendearlymedia", "");
            if(ais.equals("true"))
               settings.earlyMedia = 5;
            else if(ais.equals("false"))
               settings.earlyMedia = 2;
            else
            {
                int isi = settings.getInt("sendearlymedia", -1);
                if(isi>=0)
                {
                    if(isi>0)
                        isi+=3;
                    settings.earlyMedia = isi;
                }

                settings.earlyMedia = settings.getInt("earlymedia", settings.earlyMedia);
            }

        }catch(Throwable e1)
        {
            // Any Throwable in this block skips every setting after the failing line and marks
            // initState as 3. The blocks above each have their own try, so their values are
            // already applied when this happens.
            settings.initState = 3;
            settings.logError(3,"init 0", e1);
        }


    }


}
