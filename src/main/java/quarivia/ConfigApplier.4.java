package quarivia;
import java.net.URLEncoder;
import javax.swing.JOptionPane;

/**
 * Copies configuration values from settings onto settings, the static Engine fields and the phone
 * window. phone and settings must be set before applyConfiguration runs; if they are not, every
 * block fails and is silently skipped.
 */
public class ConfigApplier {
    Phone phone = null;
    Engine settings = null;
    boolean running = false;

	/**
	 * Configuration is applied in four separate try blocks, each swallowing any Throwable. A
	 * failure leaves earlier assignments in place and skips only the rest of its own block, and
	 * the next block still runs.
	 */
	private void applyConfiguration() {
		try {
			phone.PutToDebugLog(5, "EVENT, " + settings.instanceTag
					+ " trigger txr");
			int ii;
			settings.verifyLicense();
			// Result 1 shows an error dialog, 2 a success dialog, and any other value none. The
			// dialogs are modal, so this method waits until the user closes them.
			if (settings.licenseResult == 1) {
				if (settings.licenseUserAbort == 1) {
					JOptionPane
							.showMessageDialog(
									null,
									"Switched to demo mode (on user abort)",
									"Invalid license",
									JOptionPane.ERROR_MESSAGE);
				} else {
					JOptionPane.showMessageDialog(null,
							"License verification failed", "Invalid license",
							JOptionPane.ERROR_MESSAGE);
				}
			} else if (settings.licenseResult == 2) {
				JOptionPane
						.showMessageDialog(
								null,
								"Thank you. Your license key appears to be valid at first glance.",
								"License Activated Successfully",
								JOptionPane.INFORMATION_MESSAGE);
			}

			// The usetunneling default comes from currTunneledCall and useTunneling as they stand
			// before both are reread below, so moving this after those reads would change the
			// default. Example: currTunneledCall 103 with tunneling unavailable gives 0. Otherwise
			// it is 2 if useTunneling is already 2 or more, else 1.
			ii = 1;
			if ((settings.currTunneledCall > 102) && (!Engine.canTunnel())) {
				ii = 0;
			} else {
				if (Engine.useTunneling >= 2) {
					ii = 2;
				}
			}
			// Mode 1 takes the first nonempty of four alias keys, passing the current
			// useEncryption as the fallback. Modes 0 and 2 force it off and on without reading any
			// key.
			if (settings.encryptionMode == 1) {
				String tmp = settings.getConfigString("encrypt", "");
				if (tmp.length() < 1) {
					tmp = settings.getConfigString("encrypted", "");
				}
				if (tmp.length() < 1) {
					tmp = settings.getConfigString("useencryption", "");
				}
				if (tmp.length() < 1) {
					tmp = settings.getConfigString("use_encryption", "");
				}
				Engine.useEncryption = settings.parseBoolean(tmp
						.toLowerCase(Engine.defaultLocale).trim(),
						Engine.useEncryption);
			} else if (settings.encryptionMode == 0) {
				Engine.useEncryption = false;
			} else if (settings.encryptionMode == 2) {
				Engine.useEncryption = true;
			}

			// Encryption with no key resets transportMode to 0, but values of 5 and above are left
			// alone.
			if ((Engine.useEncryption) && (Engine.encryptionKey.length() < 1)) {
				if (Engine.transportMode < 5) {
					Engine.transportMode = 0;
				}
			}

			settings.currTunneledCall = settings.getConfigInt("currtunneledcall",
					settings.currTunneledCall);
			Engine.useTunneling = settings.getConfigInt("usetunneling", ii);

			// Tunneling mode 1 is switched off only when all of these hold: the server is not type
			// 21 with encryption and a tunnel address, no encryption key is set, and either the
			// server field is empty or both user name fields are empty.
			if (Engine.useTunneling == 1) {
				if ((Engine.serverType != 21) || (!Engine.useEncryption)
						|| (settings.tunnelAddress.length() < 1)) {
					if ((Engine.encryptionKey.length() < 1)
							&& ((phone.GetFieldServer().length() < 1) || ((phone
									.GetFieldAuthusername().length() < 1) && (phone
									.GetFieldUsername().length() < 1)))) {
						phone.PutToDebugLog(5, "EVENT,disable tunneling 1");
						Engine.useTunneling = 0;
					}
				}
			}
		} catch (Throwable err4) {
			;
		}

		try {
			// This is a substring match on the server field. An empty providerHost matches every
			// server, since indexOf of an empty string returns 0.
			if (phone.GetFieldServer().indexOf(settings.providerHost) >= 0) {
				if (Engine.transportType < 3) {
					Engine.transportType = 7;
				}
				Engine.serverProfile = 2;
				// Raising capabilityLevel to 40 lets this server pass the capability check that
				// later gates video.
				if (settings.capabilityLevel < 40) {
					settings.capabilityLevel = 40;
				}
				settings.log(5,
						"EVENT,set iswsptrt3 to " + Engine.valueToString(Engine.transportType));
			} else {
				// The saved transport is restored only when the value is 7, the one set above, and
				// a saved value exists. This way, switching away from the provider server does not
				// keep 7.
				if ((Engine.transportType == 7) && (Engine.savedTransportType >= 0)) {
					Engine.transportType = Engine.savedTransportType;
					settings.log(5,
							"EVENT,set iswsptrt4 to " + Engine.valueToString(Engine.transportType));
				}
			}

			{
				// Connection modes 3 to 5 set encryptionMode to 2, but the encryption block above
				// has already run, so useEncryption follows this only on the next call.
				if ((settings.getConnectionMode() == 3) || (settings.getConnectionMode() == 4)
						|| (settings.getConnectionMode() == 5)) {
					settings.encryptionMode = 2;
					Engine.transportMode = 0;
					settings.retryMode = 0;
				} else if ((Engine.useEncryption) && (Engine.encryptionKey.length() < 1)) {
					settings.retryMode = 0;
					Engine.transportMode = 0;
				}
			}

			// The first key's result is the fallback for the second, so cfgnetworkspeed wins when
			// both are set. The same holds for cfgcpuspeed.
			settings.networkSpeed = settings.getConfigInt("networkspeed", settings.networkSpeed);
			settings.networkSpeed = settings.getConfigInt("cfgnetworkspeed", settings.networkSpeed);
			settings.cpuSpeed = settings.getConfigInt("cpuspeed", settings.cpuSpeed);
			settings.cpuSpeed = settings.getConfigInt("cfgcpuspeed", settings.cpuSpeed);
			settings.setQos = settings.getConfigInt("setqos", settings.setQos);

		} catch (Throwable e) {
		}

		try {
			// This has its own try, so a failing header lookup does not skip the reads that
			// follow.
			try {
				// The config key comes first. Only when it is empty does the system property
				// (standalone) or applet parameter apply. The literal text "null" counts as
				// absent, which is why the property default is "null".
				String tmp8 = settings.getConfigString("customsipheader", "").trim();
                if (tmp8.length() > 0) {
                    settings.customSipHeaders = settings.appendSipHeader(settings.customSipHeaders, tmp8);
                } else {
                    if (phone.isStandalone) {
                        String tmp9 = System.getProperty("customsipheader", "null");
                        if ((tmp9 != null) && (!tmp9.equalsIgnoreCase("null"))) {
                            settings.customSipHeaders = settings.appendSipHeader(settings.customSipHeaders, tmp9);
                        }
                    } else if (phone.getParameter("customsipheader") != null) {
                        String tmp9 = phone.getParameter("customsipheader");
                        if ((tmp9 != null) && (!tmp9.equalsIgnoreCase("null"))) {
                            settings.customSipHeaders = settings.appendSipHeader(settings.customSipHeaders, tmp9);
                        }
                    }
                }
			} catch (Throwable err5) {
				;
			}

			settings.apiKey = settings.getConfigString("apikey", settings.apiKey)
					.trim();
			settings.serverApiKey = settings.getConfigString("serverapikey",
					settings.serverApiKey).trim();
			settings.serverApiUrl = settings.getConfigString("serverapiurl",
					settings.serverApiUrl).trim();
			settings.archive = settings.getConfigString("archive",
					settings.archive).trim();
			// The default is empty rather than the current value, so an absent key clears whatever
			// was set before. The same holds for continouscallto and both STUN servers.
			Engine.httpServerAddress = settings.getConfigString("httpserveraddress", "")
					.trim();
			settings.bargeInHeader = settings.getConfigString("bargeinheader",
					settings.bargeInHeader).trim();
			settings.wpNotificationPrefix = settings.getConfigString("wpnotificationprefix",
					settings.wpNotificationPrefix).trim();
			settings.continuousCallTo = settings.getConfigString("continouscallto", "").trim();

			Engine.stunServer = settings.getConfigString("stunserver", "").trim();
			Engine.stunServer2 = settings.getConfigString("stunserver2", "").trim();

			Engine.remoteHttpPort = settings.getConfigInt(
					"remotehttpport", Engine.remoteHttpPort);
			Engine.remoteTunnelTlsPort = settings.getConfigInt(
					"remotetunneltlsport", Engine.remoteTunnelTlsPort);
			settings.udpTos = settings.getConfigInt("udptos", settings.udpTos);
			settings.doAecFastManual = settings.getConfigInt(
					"doaec_fast_manual", settings.doAecFastManual);
			settings.sendReinviteOnNoAudio = settings.getConfigInt(
					"sendreinviteonnoaudio", settings.sendReinviteOnNoAudio);

			settings.stunIsNotOkCount = settings.getConfigInt(
					"stunisnotokcount", settings.stunIsNotOkCount);
			settings.stunIsNotOkCount2 = settings.getConfigInt(
					"stunisnotokcount2", settings.stunIsNotOkCount2);
			settings.stunIsNotOkCount3 = settings.getConfigInt(
					"stunisnotokcount3", settings.stunIsNotOkCount3);

			settings.vibrate = settings.getConfigInt("vibrate",
					settings.vibrate);
			settings.allCallCount = settings.getConfigInt("allcallcount",
					settings.allCallCount);
			settings.allSuccCallCount = settings.getConfigInt(
					"allsucccallcount", settings.allSuccCallCount);
			settings.lastCodecUsed = settings.getConfigInt(
					"lastcodecused", settings.lastCodecUsed);
			settings.audioDeviceHash = settings.getConfigInt(
					"audiodevicehash", settings.audioDeviceHash);
			settings.audioDeviceHash2 = settings.getConfigInt(
					"audiodevicehash2", settings.audioDeviceHash2);
			settings.statJitterStart = settings.getConfigInt(
					"stat_jitter_start", settings.statJitterStart);
			settings.statJitterAll = settings.getConfigInt("stat_jitter_all",
					settings.statJitterAll);

			settings.exitMethod = settings.getConfigInt("exitmethod",
					settings.exitMethod);
			Engine.fastExit = settings.getConfigInt("fastexit",
					Engine.fastExit);
			Engine.systemExit = settings.getConfigInt("systemexit",
					Engine.systemExit);
			settings.exitUrl = settings.getConfigString("exiturl",
					settings.exitUrl).trim();

			Engine.knownDomain = settings.getConfigString("knowndomain",
					Engine.knownDomain).trim();
			Engine.knownIp = settings.getConfigString("knownip", Engine.knownIp)
					.trim();
			settings.skipAudioDevFail = settings.getConfigBoolean(
					"skipaudiodevfail", settings.skipAudioDevFail); 
			settings.remoteTcpTunnelingPort = settings.getConfigInt(
                            "remotetcptunnelingrport", settings.remoteTcpTunnelingPort);

			// The whole video section is skipped unless video is both supported and capable,
			// leaving all video fields as they were.
			if ((Engine.videoSupported) && (settings.isVideoCapable())) {
				Engine.hasVideo = settings.getConfigBoolean("has_video",
						Engine.hasVideo);
				// This is read with -1 so an absent key can be told apart from a configured 0.
				Engine.video = settings.getConfigInt("video", -1);
				int ii = settings.getConfigInt("cfgvideo", -1);
				// video is mapped to a cfgvideo preset only when cfgvideo is absent: 0 gives 2, 1
				// gives 6, and 2 or more gives 8. A negative video, like the -1 default, leaves ii
				// at -1 and no preset is applied.
				if ((ii < 0) && (Engine.video >= 0)) {
					if (Engine.video < 1) {
						ii = 2;
					} else if (Engine.video == 1) {
						ii = 6;
					} else {
						ii = 8;
					}
				}
				// A preset first resets the four SDP and auto values to the defaults below. The
				// individual video_ keys read later can still override them.
				if (ii >= 0) {
					Engine.cfgVideo = ii;

					// default video settings
					settings.videoSendSdp = 1;
					settings.videoAutoAccept = 6;
					settings.videoAutoSend = 1;
					settings.videoAutoSendOnRec = 5;

					// Only presets 2, 4, 6, 8 and 10 are named here. Any other value, 7 included,
					// lands in default and switches video off, though the second switch below
					// turns 7 back on.
					switch (ii) {
					case 2:
						Engine.videoSupported = false;
						Engine.hasVideo = false;
						break;
					case 4:
						Engine.hasVideo = false;
						break;
					case 6:
						Engine.hasVideo = true;
						break;
					case 8:
						Engine.hasVideo = true;

						settings.videoSendSdp = 1;
						settings.videoAutoAccept = 10;
						settings.videoAutoSend = 2;
						settings.videoAutoSendOnRec = 10;

						settings.videoRunning = false;
						settings.videoStamp = Engine.currentStamp();
						settings.videoElapsed = 0;
						settings.videoPending = true;
						break;
					case 10:
						Engine.hasVideo = true;

						settings.videoSendSdp = 2;
						settings.videoAutoAccept = 15;
						settings.videoAutoSend = 2;
						settings.videoAutoSendOnRec = 15;

						settings.videoRunning = false;
						settings.videoStamp = Engine.currentStamp();
						settings.videoElapsed = 0;
						settings.videoPending = true;
						break;
					default:
						Engine.hasVideo = false;
					}

				}

				// This is entered with ii above 2 even when video is off, so preset 4 still reads
				// every video key. It is also entered with ii -1 whenever hasVideo is on.
				if ((Engine.hasVideo) || (ii > 2)) {

					settings.videoTestMode = settings.getConfigInt(
							"video_testmode", settings.videoTestMode);

					settings.videoSendSdp = settings.getConfigInt(
							"video_sendsdp", settings.videoSendSdp);
					settings.videoAutoAccept = settings.getConfigInt(
							"video_autoaccept", settings.videoAutoAccept);
					settings.videoAutoSendOnRec = settings.getConfigInt(
							"video_autosendonrec", settings.videoAutoSendOnRec);
					settings.videoAutoSend = settings.getConfigInt(
							"video_autosend", settings.videoAutoSend);

					settings.videoRecorderLaunchMode = settings.getConfigInt(
							"video_recorderlaunchmode",
							settings.videoRecorderLaunchMode);
					settings.videoPlayerLaunchMode = settings.getConfigInt(
							"video_playerlaunchmode",
							settings.videoPlayerLaunchMode);
					settings.videoDownloadMode = settings.getConfigInt(
							"video_downloadmode",
							settings.videoDownloadMode);
					settings.videoH264Payload = settings.getConfigInt(
							"video_h264payload", settings.videoH264Payload);
					settings.videoH263Payload = settings.getConfigInt(
							"video_h263payload", settings.videoH263Payload);
					settings.videoMpeg4Payload = settings.getConfigInt(
							"video_mpeg4payload", settings.videoMpeg4Payload);
					// These are copied after the three payload keys are read, so the plain payload
					// fields always mirror the video ones.
					settings.h264Payload = settings.videoH264Payload;
					settings.h263Payload = settings.videoH263Payload;
					settings.mpeg4Payload = settings.videoMpeg4Payload;
					settings.videoProfile = settings.getConfigInt(
							"video_profile", settings.videoProfile);

                    settings.videoExitMethod = settings.getConfigInt("video_exitmethod",
                        settings.videoExitMethod);
                    settings.videoExitUrl = settings.getConfigString("video_exiturl",
                        settings.videoExitUrl).trim();

					settings.videoMuxer = settings.getConfigString("video_muxer",
							settings.videoMuxer);
					settings.videoMlibDirPlay = settings.getConfigString("video_mlibdirplay",
							settings.videoMlibDirPlay);
					settings.videoMlibDirRec = settings.getConfigString("video_mlibdirrec",
							settings.videoMlibDirRec);
					settings.videoSdpFilePath = settings.getConfigString("video_sdpfilepath",
							settings.videoSdpFilePath);
					settings.videoSdpFileName = settings.getConfigString("video_sdpfilename",
							settings.videoSdpFileName);
					settings.videoVenc = settings.getConfigString("video_venc",
							settings.videoVenc);

					settings.videoCaching = settings.getConfigInt(
							"video_caching", settings.videoCaching);
					settings.videoFps = settings.getConfigInt("video_fps",
							settings.videoFps);
					settings.videoLevel = settings.getConfigInt("video_level",
							settings.videoLevel);
					settings.videoVWidth = settings.getConfigInt(
							"video_vwidth", settings.videoVWidth);
					settings.videoVHeight = settings.getConfigInt(
							"video_vheight", settings.videoVHeight);
					settings.videoFWidth = settings.getConfigInt(
							"video_fwidth", settings.videoFWidth);
					settings.videoFHeight = settings.getConfigInt(
							"video_fheight", settings.videoFHeight);
					settings.videoBitrate = settings.getConfigInt(
							"video_bitrate", settings.videoBitrate);
					settings.videoPayloadRewrite = settings.getConfigInt(
							"video_payloadrewrite",
							settings.videoPayloadRewrite);
					settings.videoPayloadRewriteRtp = settings.getConfigInt(
							"video_payloadrewrite_rtp",
							settings.videoPayloadRewriteRtp);
					settings.videoSeparateJvm = settings.getConfigInt(
							"video_separatejvm",
							settings.videoSeparateJvm);

					settings.videoLiveCache = settings.getConfigInt(
							"video_livecache", settings.videoLiveCache);
					settings.videoNetworkCache = settings.getConfigInt(
							"video_networkcache",
							settings.videoNetworkCache);
					settings.videoNeedLocalPlayback = settings.getConfigInt(
							"video_needlocalplayback",
							settings.videoNeedLocalPlayback);
					settings.videoSeparateLocalPlayback = settings.getConfigInt(
							"video_separatelocalplayback",
							settings.videoSeparateLocalPlayback);

					settings.mvideLaunchType = settings.getConfigInt(
							"mvidelaunch_type",
							settings.mvideLaunchType);

					settings.videoPort = settings.getConfigInt(
							"video_port", settings.videoPort);
					settings.videoPlayerPort = settings.getConfigInt(
							"video_player_port",
							settings.videoPlayerPort);
					settings.videoRecPort = settings.getConfigInt(
							"video_rec_port", settings.videoRecPort);
					settings.videoScreenPort = settings.getConfigInt(
							"video_screen_port",
							settings.videoScreenPort);

					settings.videoCodecUse = settings.getConfigInt(
							"video_codec_use", settings.videoCodecUse);
					settings.profileLevelId = settings.getConfigString(
							"profilelevelid",
							settings.profileLevelId);
					settings.sprop = settings.getConfigString("sprop",
							settings.sprop);
					settings.spropSecondary = settings.getConfigString("sprop",
							settings.spropSecondary);
					// A positive fps or level replaces any configured sprop with "d" in both
					// fields.
					if (settings.videoFps > 0) {
						settings.sprop = "d";
						settings.spropSecondary = "d";
					}
					if (settings.videoLevel > 0) {
						settings.sprop = "d";
						settings.spropSecondary = "d";
					}

					settings.videoRecordParams = settings.getConfigString(
							"video_recordparams",
							settings.videoRecordParams);
					settings.videoCodecParams = settings.getConfigString(
							"video_codecparams",
							settings.videoCodecParams);
					settings.videoCodec = settings.getConfigString("video_codec",
							settings.videoCodec);
					settings.videoIp = settings.getConfigString("video_ip",
							settings.videoIp);
					settings.videoPlayerIp = settings.getConfigString(
							"video_player_ip",
							settings.videoPlayerIp);
					settings.videoRecIp = settings.getConfigString(
							"video_rec_ip", settings.videoRecIp);
					settings.videoScreenIp = settings.getConfigString(
							"video_screen_ip",
							settings.videoScreenIp);
					settings.videoHtmlPageName = settings.getConfigString(
							"video_htmlpagename",
							settings.videoHtmlPageName);
					settings.videoHtmlPageNameRec = settings.getConfigString(
							"video_htmlpagenamerec",
							settings.videoHtmlPageNameRec);
					settings.videoHtmlPageMode = settings.getConfigString(
							"video_htmlpagemode",
							settings.videoHtmlPageMode);
					settings.videoWebcamName = settings.getConfigString(
							"video_webcamname",
							settings.videoWebcamName);
					if (settings.videoWebcamName.length() > 0) {
						settings.videoWebcamName = URLEncoder.encode(
								settings.videoWebcamName, "UTF-8");
					}

					settings.videoMrl = settings.getConfigString("video_mrl",
							settings.videoMrl);
					settings.videoParam1 = settings.getConfigString("video_param1",
							settings.videoParam1);
					settings.videoParam2 = settings.getConfigString("video_param2",
							settings.videoParam2);
					settings.videoParam3 = settings.getConfigString("video_param3",
							settings.videoParam3);
					settings.videoParam4 = settings.getConfigString("video_param4",
							settings.videoParam4);
					settings.videoParam5 = settings.getConfigString("video_param5",
							settings.videoParam5);
					settings.videoParam6 = settings.getConfigString("video_param6",
							settings.videoParam6);
					settings.videoParam7 = settings.getConfigString("video_param7",
							settings.videoParam7);
					settings.videoParam8 = settings.getConfigString("video_param8",
							settings.videoParam8);
					settings.videoParam9 = settings.getConfigString("video_param9",
							settings.videoParam9);
					settings.videoAddParam1 = settings.getConfigString("video_addparam1",
							settings.videoAddParam1);
					settings.videoAddParam2 = settings.getConfigString("video_addparam2",
							settings.videoAddParam2);
					settings.videoAddParam3 = settings.getConfigString("video_addparam3",
							settings.videoAddParam3);

					settings.videoPlayerMrl = settings.getConfigString(
							"video_player_mrl",
							settings.videoPlayerMrl);
					settings.videoPlayerParam1 = settings.getConfigString(
							"video_player_param1",
							settings.videoPlayerParam1);
					settings.videoPlayerParam2 = settings.getConfigString(
							"video_player_param2",
							settings.videoPlayerParam2);
					settings.videoPlayerParam3 = settings.getConfigString(
							"video_player_param3",
							settings.videoPlayerParam3);
					settings.videoPlayerParam4 = settings.getConfigString(
							"video_player_param4",
							settings.videoPlayerParam4);
					settings.videoPlayerParam5 = settings.getConfigString(
							"video_player_param5",
							settings.videoPlayerParam5);
					settings.videoPlayerParam6 = settings.getConfigString(
							"video_player_param6",
							settings.videoPlayerParam6);
					settings.videoPlayerParam7 = settings.getConfigString(
							"video_player_param7",
							settings.videoPlayerParam7);
					settings.videoPlayerParam8 = settings.getConfigString(
							"video_player_param8",
							settings.videoPlayerParam8);
					settings.videoPlayerParam9 = settings.getConfigString(
							"video_player_param9",
							settings.videoPlayerParam9);
					settings.videoPlayerAddParam1 = settings.getConfigString(
							"video_player_addparam1",
							settings.videoPlayerAddParam1);
					settings.videoPlayerAddParam2 = settings.getConfigString(
							"video_player_addparam2",
							settings.videoPlayerAddParam2);
					settings.videoPlayerAddParam3 = settings.getConfigString(
							"video_player_addparam3",
							settings.videoPlayerAddParam3);

					settings.videoRecMrl = settings.getConfigString(
							"video_rec_mrl",
							settings.videoRecMrl);
					settings.videoRecParam1 = settings.getConfigString(
							"video_rec_param1",
							settings.videoRecParam1);
					settings.videoRecParam2 = settings.getConfigString(
							"video_rec_param2",
							settings.videoRecParam2);
					settings.videoRecParam3 = settings.getConfigString(
							"video_rec_param3",
							settings.videoRecParam3);
					settings.videoRecParam4 = settings.getConfigString(
							"video_rec_param4",
							settings.videoRecParam4);
					settings.videoRecParam5 = settings.getConfigString(
							"video_rec_param5",
							settings.videoRecParam5);
					settings.videoRecParam6 = settings.getConfigString(
							"video_rec_param6",
							settings.videoRecParam6);
					settings.videoRecParam7 = settings.getConfigString(
							"video_rec_param7",
							settings.videoRecParam7);
					settings.videoRecParam8 = settings.getConfigString(
							"video_rec_param8",
							settings.videoRecParam8);
					settings.videoRecParam9 = settings.getConfigString(
							"video_rec_param9",
							settings.videoRecParam9);
					settings.videoRecAddParam1 = settings.getConfigString(
							"video_rec_addparam1",
							settings.videoRecAddParam1);
					settings.videoRecAddParam2 = settings.getConfigString(
							"video_rec_addparam2",
							settings.videoRecAddParam2);
					settings.videoRecAddParam3 = settings.getConfigString(
							"video_rec_addparam3",
							settings.videoRecAddParam3);

					settings.videoScreenMrl = settings.getConfigString(
							"video_screen_mrl",
							settings.videoScreenMrl);
					settings.videoScreenParam1 = settings.getConfigString(
							"video_screen_param1",
							settings.videoScreenParam1);
					settings.videoScreenParam2 = settings.getConfigString(
							"video_screen_param2",
							settings.videoScreenParam2);
					settings.videoScreenParam3 = settings.getConfigString(
							"video_screen_param3",
							settings.videoScreenParam3);
					settings.videoScreenParam4 = settings.getConfigString(
							"video_screen_param4",
							settings.videoScreenParam4);
					settings.videoScreenParam5 = settings.getConfigString(
							"video_screen_param5",
							settings.videoScreenParam5);
					settings.videoScreenParam6 = settings.getConfigString(
							"video_screen_param6",
							settings.videoScreenParam6);
					settings.videoScreenParam7 = settings.getConfigString(
							"video_screen_param7",
							settings.videoScreenParam7);
					settings.videoScreenParam8 = settings.getConfigString(
							"video_screen_param8",
							settings.videoScreenParam8);
					settings.videoScreenParam9 = settings.getConfigString(
							"video_screen_param9",
							settings.videoScreenParam9);
					settings.videoScreenAddParam1 = settings.getConfigString(
							"video_screen_addparam1",
							settings.videoScreenAddParam1);
					settings.videoScreenAddParam2 = settings.getConfigString(
							"video_screen_addparam2",
							settings.videoScreenAddParam2);
					settings.videoScreenAddParam3 = settings.getConfigString(
							"video_screen_addparam3",
							settings.videoScreenAddParam3);

					// The preset is applied again after the per-key reads. Case 10 overwrites
					// video_autoaccept and video_autosendonrec with 15 whatever was configured,
					// and case 7 only raises values to its minimums. Preset 8 has no case here, so
					// under 8 the individual keys keep the last word.
					if (ii >= 0) {
						// explicit presets

						switch (ii) {
						case 2:
							Engine.videoSupported = false;
							Engine.hasVideo = false;
							break;
						case 4:
							Engine.hasVideo = false;
							break;
						case 6:
							Engine.hasVideo = true;
							break;
						case 7:
							Engine.hasVideo = true;

							if (settings.videoSendSdp < 1) {
								settings.videoSendSdp = 1;
							}
							if (settings.videoAutoAccept < 3) {
								settings.videoAutoAccept = 5;
							}
							if (settings.videoAutoSend < 2) {
								settings.videoAutoSend = 2;
							}
							if (settings.videoAutoSendOnRec < 10) {
								settings.videoAutoSendOnRec = 10;
							}

							settings.videoRunning = false;
							settings.videoStamp = Engine
									.currentStamp();
							settings.videoElapsed = 0;
							settings.videoPending = true;
							break;
						case 10:
							Engine.hasVideo = true;

							if (settings.videoSendSdp < 2) {
								settings.videoSendSdp = 2;
							}
							settings.videoAutoAccept = 15;
							if (settings.videoAutoSend < 2) {
								settings.videoAutoSend = 2;
							}
							settings.videoAutoSendOnRec = 15;
							settings.videoRunning = false;
							settings.videoStamp = Engine
									.currentStamp();
							settings.videoElapsed = 0;
							settings.videoPending = true;
							break;
						default:
						}

					}

				}
			}

		} catch (Throwable err6) {
			;
		}

		try {
			// This final gate runs after all reads. Video stays on only when it is supported,
			// capabilityLevel is at least 40 and isVideoAllowed agrees, whatever the presets
			// chose.
			if (!Engine.videoSupported) {
				Engine.hasVideo = false;
				// no video
			}
			if (settings.capabilityLevel < 40) {
				Engine.hasVideo = false;
				// no video
			}
			if (!settings.isVideoAllowed()) {
				Engine.hasVideo = false;
				// no video
			}
			// Both buttons follow hasVideo, so they are hidden and disabled whenever video ends up
			// off.
			if (!Engine.hasVideo) {
				phone.jButton30.setEnabled(false);
				phone.jButton30.setVisible(false);
				phone.jButton31.setEnabled(false);
				phone.jButton31.setVisible(false);
			} else {
				phone.jButton30.setEnabled(true);
				phone.jButton30.setVisible(true);
				phone.jButton31.setEnabled(true);
				phone.jButton31.setVisible(true);

				// make sure of minimum settings
				if (settings.videoSendSdp < 1) {
					settings.videoSendSdp = 1;
				}
				// Both values are set together only when neither is positive. If either is already
				// above 0, neither changes.
				if ((settings.videoAutoAccept < 1) && (settings.videoAutoSend < 1)) {
					settings.videoAutoAccept = 5;
					settings.videoAutoSend = 1;
				}

			}
		} catch (Throwable err17) {
			;
		}

	}

}
