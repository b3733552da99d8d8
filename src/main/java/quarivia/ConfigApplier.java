package quarivia;
import java.net.URL;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

//This class applies the phone configuration during startup
public class ConfigApplier {
	QuariVia phone = null;
	Engine settings = null;
	
	boolean running    = false;
	boolean initialized = false;

	/**
	 * settings may be null here, in which case readParameters creates an Engine and links it to
	 * the phone.
	 */
	public ConfigApplier(QuariVia phone, Engine settings) {
		this.phone = phone;
		this.settings = settings;
	}

	//Runs the startup steps once; each step is guarded so that a failure does not stop the others
	public void start2() {
		try {
			// The flag is set before any step runs, so a second call returns even if this one
			// failed partway.
			if(initialized) { return; }
			initialized = true;
			if(settings != null) { settings.ready = false; }
		}
		catch(Throwable t) { settings.logAt(5, "phone.OnInitInnn000", t); }

		// This runs first so that the file, command line and URL parameters are loaded before the
		// apply steps read them.
		try { readParameters(); }
		catch(Throwable t) { settings.logAt(5, "phone.OnInitInnn1", t); }

		try { applyConfig(); }
		catch(Throwable t) { settings.logAt(5, "phone.OnInitInnn2", t); }

		try { applySettings(); }
		catch(Throwable t) { settings.logAt(5, "phone.OnInitInnn3", t); }

		try { applyServerConfig(); }
		catch(Throwable t) { settings.logAt(5, "phone.OnInitInnn4", t); }

		try { applyConfiguration(); }
		catch(Throwable t) { settings.logAt(5, "phone.OnInitInnn5", t); }

		try { applySettings2(); }
		catch(Throwable t) { settings.logAt(5, "phone.OnInitInnn6", t); }

		try { applyStartupConfig(); }
		catch(Throwable t) { settings.logAt(5, "phone.OnInitInnn7", t); }

		try {
			// The command line has already been consumed, and clearing it keeps a later init from
			// reading it again.
			QuariVia.commandline = "";
			settings.ready = true;
			// running makes sure each instance is counted once in the static instanceCount.
			if(running == false) {
				running = true;
				Engine.instanceCount++;
				// A second instance in the same classloader is logged at level 2 instead of 5.
				if(Engine.instanceCount > 1) { settings.log(2, "EVENT, conncurrent instances in the same classloader: " + Engine.toText(Engine.instanceCount)); }
				else { settings.log(5, "EVENT, conncurrent instances in the same classloader: " + Engine.toText(Engine.instanceCount)); }
			}
		}
		catch(Throwable t) { settings.logAt(5, "phone.OnInitInnn888", t); }
	}

	private void readParameters() {
		// A modulestatus of 1 to 9 means parameter reading has already begun, so a re-entrant call
		// returns here instead of looping; 10 and above, or 0, lets it run again.
		if(phone.modulestatus  >= 1 && phone.modulestatus  < 10) { return; } //avoid cyclic init
		phone.modulestatus = 1;

		try {
			if(settings == null) {
				settings = new Engine();
				phone.common = settings;
				settings.attach(phone);
				phone.PutToDebugLog(4, "EVENT,common initialized1");
			}
		}
		catch (Throwable t) { Engine.logException("ERROR: err424", t); }

		try {
			Bootstrap.init();
		}
		catch(Throwable t) { ; }

		phone.PutToDebugLog(5, "EVENT,on init");

		//remember the original default locale, then switch to English unless standalone, service or embedded
		try {
			// The default locale is saved only once, so a second init does not record English as
			// the original.
			if(phone.deflocale == null) { phone.deflocale = Locale.getDefault(); }
			if(Engine.standalone == false && Engine.serviceMode == false && Engine.embedded == false) {
				Locale.setDefault(Locale.ENGLISH);
			}
		}
		catch(Throwable t) { settings.logAt(5, "phone.setlocaledef", t); }

		try {
			phone.blinkiglines = new int[6];
			for(int i = 1; i <= 4; i++) { phone.blinkiglines[i] = 0; }
		}
		catch (Throwable t) { ; }

		try {
			if(QuariVia.commandline.length() > 0) {
				// The log level is taken in a first pass so that logging while the files are read
				// already uses it. A value that does not parse keeps the current level.
				if(QuariVia.commandline.indexOf("\r\nloglevel=") >= 0) {
					settings.logLevel = Engine.parseIntOr(settings.between(QuariVia.commandline, "\r\nloglevel=", "\r\n", false).trim(), settings.logLevel);
					settings.applyLogLevel();
				}
				// The reset needs a full "resetsettings=true" line, framed by crlf on both sides.
				if(QuariVia.commandline.indexOf("\r\nresetsettings=true\r\n") >= 0) {
					settings.resetSettings(true, true);
					if(settings.tempSettings != null) { settings.tempSettings.clear(); }
					if(settings.apiSettings != null) { settings.apiSettings.clear(); }
					if(settings.overrides != null) { settings.overrides.clear(); }
					if(settings.defaults != null) { settings.defaults.clear(); }
					//merge the config settings back into the overrides
					if(settings.configSettings != null && settings.configSettings.size() > 0) {
						phone.PutToDebugLog(5, "EVENT,merge cfg settings c");
						if(settings.overrides == null) { settings.overrides = new Hashtable<String, String>(); }
						for(Map.Entry entry : (Set<Map.Entry>) settings.configSettings.entrySet()) {
							String key = (String) entry.getKey(), value = (String) entry.getValue();
							// Entries with an empty key or value are not merged.
							if(key == null || key.length() < 1 || value.length() < 1) { continue; }
							settings.overrides.put(key, value);
						}
					}
				}
			}
		}
		catch (Throwable t) { settings.logAt(5, "phone preparse command line", t); }

		//read ini / cfg file
		try {
			String fileName = "";
			String paramValue = "";
			// The first file found wins, searched in the working directory, baseDir, shortUserDir,
			// userDir and then lastUserDir. A user directory is skipped when it equals the one
			// checked before it.
			if(settings.fileExists(Engine.cfgIniName) == true) { fileName = Engine.cfgIniName; }
			else if(settings.fileExists(settings.baseDir + Engine.cfgIniName) == true) { fileName = settings.baseDir + Engine.cfgIniName; }
			else if(settings.shortUserDir.length() > 0 && settings.fileExists(settings.shortUserDir + Engine.cfgIniName) == true) { fileName = settings.shortUserDir + Engine.cfgIniName; }
			else if(settings.userDir.length() > 0 && settings.shortUserDir.equals(settings.userDir) == false && settings.fileExists(settings.userDir + Engine.cfgIniName) == true) { fileName = settings.userDir + Engine.cfgIniName; }
			else if(settings.lastUserDir.length() > 0 && settings.lastUserDir.equals(settings.userDir) == false && settings.fileExists(settings.lastUserDir + Engine.cfgIniName) == true) { fileName = settings.lastUserDir + Engine.cfgIniName; }

			if(fileName.length() > 0) {
				phone.PutToDebugLog(5, "EVENT,read config wpcfgini from " + fileName);
				String iniContents = settings.readFile(fileName);

				String name   = "", value   = "", paramName   = "", param      = "";
				// The trailing crlf lets the last line be read even when the file does not end
				// with one. The loop stops after 2000 lines.
				iniContents += "\r\n";
				for(int linenum = 0; linenum < 2000 && iniContents.length() >= 1; linenum++) {
					String line = settings.substringBefore(iniContents, "\r\n", false); iniContents = settings.substringAfter(iniContents, "\r\n", false);
					// The shortest usable line is three characters, as in "a=b".
					if(line.length() < 3) { continue; }

					name   = "";
					value   = "";
					if(line.indexOf('=') > 0)      { name = settings.substringBefore(line, "=", false); value = settings.substringAfter(line, "=", false); }
					else if(line.indexOf(':') > 0) { name = settings.substringBefore(line, ":", false); value = settings.substringAfter(line, ":", false); }
					name   = name.trim();
					value   = value.trim();

					if(name.length() < 1 || value.length() < 1) { continue; }
					// Names starting with '#', '/' or '-' are treated as comments.
					if(name.charAt(0) == '#' || name.charAt(0) == '/' || name.charAt(0) == '-') { continue; }

					// A parameter already set through the API wins over the file value.
					paramName = settings.getApiParam(name);
					if(paramName.length() > 0) {
						if(settings.logLevel > 5) { phone.PutToDebugLog(6, "EVENT,keep parameter for " + name + " set by API (" + paramName + ") instead of from ini file (" + value + ")"); }
						continue;
					}
					// Quotes are stripped only after the API lookup, so a quoted name is checked
					// against the API in its quoted form. The length check keeps a lone quote from
					// failing in substring(1, 0).
					if(value.length() > 1 && value.charAt(0) == '"' && value.charAt(value.length() - 1) == '"') { value = value.substring(1, value.length() - 1).trim(); }
					if(name.length()  > 1 && name.charAt(0)  == '"' && name.charAt(name.length() - 1)   == '"') { name = name.substring(1, name.length() - 1).trim(); }

					param = settings.parseValue(value);
					settings.setParam(name, param);
					// The last argument tells the sources apart: 1 for the first file, 111 for the
					// second and 777 for the command line.
					settings.storeParam(name, param, false, 1);
				}
			}
		}
		catch (Throwable t) { settings.logAt(5, "phone.fileparams", t); }

		//read 2nd ini / cfg file
		try {
			String fileName = "";
			String paramValue = "";
			if(settings.fileExists(Engine.cfgIniSfName) == true) { fileName = Engine.cfgIniSfName; }
			else if(settings.fileExists(settings.baseDir + Engine.cfgIniSfName) == true) { fileName = settings.baseDir + Engine.cfgIniSfName; }
			else if(settings.userDir.length() > 0 && settings.fileExists(settings.userDir + Engine.cfgIniSfName) == true) { fileName = settings.userDir + Engine.cfgIniSfName; }
			else if(settings.lastUserDir.length() > 0 && settings.lastUserDir.equals(settings.userDir) == false && settings.fileExists(settings.lastUserDir + Engine.cfgIniSfName) == true) { fileName = settings.lastUserDir + Engine.cfgIniSfName; }
			else if(settings.fileExists(Engine.cfgIniSfName) == true) { fileName = Engine.cfgIniSfName; }

			if(fileName.length() > 0) {
				phone.PutToDebugLog(5, "EVENT,read config wpcfginisf from " + fileName);
				String iniContents = settings.readFile(fileName);

				String name   = "", value   = "", paramName   = "", param      = "";
				iniContents += "\r\n";
				for(int linenum = 0; linenum < 2000 && iniContents.length() >= 1; linenum++) {
					String line = settings.substringBefore(iniContents, "\r\n", false); iniContents = settings.substringAfter(iniContents, "\r\n", false);
					if(line.length() < 3) { continue; }

					name   = "";
					value   = "";
					if(line.indexOf('=') > 0)      { name = settings.substringBefore(line, "=", false); value = settings.substringAfter(line, "=", false); }
					else if(line.indexOf(':') > 0) { name = settings.substringBefore(line, ":", false); value = settings.substringAfter(line, ":", false); }
					name   = name.trim();
					value   = value.trim();

					if(name.length() < 1 || value.length() < 1) { continue; }
					if(name.charAt(0) == '#' || name.charAt(0) == '/' || name.charAt(0) == '-') { continue; }

					paramName = settings.getApiParam(name);
					if(paramName.length() > 0) {
						if(settings.logLevel > 5) { phone.PutToDebugLog(6, "EVENT,keep parameter for " + name + " set by API (" + paramName + ") instead of from ini file2 (" + value + ")"); }
						continue;
					}
					if(value.length() > 1 && value.charAt(0) == '"' && value.charAt(value.length() - 1) == '"') { value = value.substring(1, value.length() - 1).trim(); }
					if(name.length()  > 1 && name.charAt(0)  == '"' && name.charAt(name.length() - 1)   == '"') { name = name.substring(1, name.length() - 1).trim(); }

					param = settings.parseValue(value);
					settings.setParam(name, param);
					settings.storeParam(name, param, false, 111);
				}
			}
		}
		catch (Throwable t) { settings.logAt(5, "phone.fileparams", t); }

		//read command line
		try {
			if(QuariVia.commandline.length() > 0) {
				String name = "", value = "", param = "", paramName = "";
				settings.log(5, "EVENT,read commandline parameters");

				for(int linenum = 0; linenum < 2000 && QuariVia.commandline.length() >= 1; linenum++) {
					//each command line ends with crlf
					String line = settings.substringBefore(QuariVia.commandline, "\r\n", false); QuariVia.commandline = settings.substringAfter(QuariVia.commandline, "\r\n", false);
					if(line.length() < 3) { continue; }

					name = ""; value = "";
					if(line.indexOf('=') > 0)      { name = settings.substringBefore(line, "=", false); value = settings.substringAfter(line, "=", false); }
					else if(line.indexOf(':') > 0) { name = settings.substringBefore(line, ":", false); value = settings.substringAfter(line, ":", false); }
					name  = name.trim();
					value = value.trim();

					if(name.length() < 1 || value.length() < 1) { continue; }
					if(name.charAt(0) == '#' || name.charAt(0) == '/' || name.charAt(0) == '-') { continue; }

					paramName = settings.getApiParam(name);
					if(paramName.length() > 0) {
						if(settings.logLevel > 5) { phone.PutToDebugLog(6, "EVENT,keep parameter for " + name + " set by API (" + paramName + ") instead of cmdline (" + value + ")"); }
						continue;
					}
					if(value.length() > 1 && value.charAt(0) == '"' && value.charAt(value.length() - 1) == '"') { value = value.substring(1, value.length() - 1).trim(); }
					if(name.length()  > 1 && name.charAt(0)  == '"' && name.charAt(name.length() - 1)   == '"') { name = name.substring(1, name.length() - 1).trim(); }

					// Unlike the file values, command line values go through decodeCmd and
					// putRawParam.
					param = settings.decodeCmd(value);
					settings.putRawParam(name, param);
					settings.storeParam(name, param, false, 777);
				}
			}
		}
		catch (Throwable t) { settings.logAt(5, "phone.commandlineparams", t); }

		//read url parameters
		if(!Engine.noDocParams) {
			try {
				// The code base is used first and the document base only as a fallback. The
				// parameters are the text after the first '?', e.g. "x?a=1&b=2" gives "a=1&b=2".
				URL url = settings.getCodeBase();
				if(url == null) {
					try { url = phone.getDocumentBase(); } catch(Throwable t) { }
				}
				if(url != null) {
					String urlStr = url.toString();
					if(urlStr != null && urlStr.indexOf("?") > -1) {
						settings.log(5, "EVENT,read doc parameters");
						String params = urlStr.substring(urlStr.indexOf("?") + 1);
						phone.parseDOCParams(params);
					}
				}
			}
			catch (Throwable t) { if(!Engine.quiet && !Engine.serviceMode) { settings.logAt(5, "phone.loadurlparams", t); } }
		}

		// This is set even if earlier sections failed, because each of them catches its own
		// errors.
		settings.loaded = true;
	}

	private void applyConfig() {
		settings.singleInstance = settings.getBool("singleinstance", settings.singleInstance);
		
		String temp = "";
		temp = settings.normalizePath(settings.getString("configfilename", ""));
		if(temp.length() > 0) {
			settings.configFileName = temp;
			// configfilenameex defaults to the parent path of configfilename.
			settings.configFileNameEx = settings.normalizePath(settings.getString("configfilenameex", settings.parentPath(temp)));
		}

		//read and apply autoCfgSave param
		settings.autoCfgSave = settings.getInt("autocfgsave", settings.autoCfgSave);
		Engine.passPhrase = settings.getString("passPhrase", Engine.passPhrase);

		//apply config params : userdirectory ..
		temp = settings.normalizePath(settings.expandPath(settings.getString("userdirectory", settings.userDir)));
		// An empty user directory leaves userDir and lastUserDir as they are.
		if(temp.length() > 0) { settings.userDir = temp; settings.lastUserDir = temp; }
		settings.shortUserDir = settings.normalizePath(settings.expandPath(settings.getString("shortuserdirectory", settings.shortUserDir)));
		settings.storageDir = settings.normalizePath(settings.expandPath(settings.getString("storagedir", settings.storageDir)));
		if(settings.storageDir.length() > 0) { settings.createDir(settings.storageDir); }
		settings.logPath = settings.normalizePath(settings.expandPath(settings.getString("logpath", settings.logPath)));
		if(settings.logPath.length() > 0) { settings.createDir(settings.logPath); }

		try {
			Engine.canOpenLogView = settings.parseBool(settings.getString("canopenlogview", ""), Engine.canOpenLogView);
			Engine.maxLogLevel = settings.getInt("maxloglevel", Engine.maxLogLevel);
			Engine.minLogLevel = settings.getInt("minloglevel", Engine.minLogLevel);
			settings.logLevel = settings.getInt("loglevel", settings.logLevel);
			settings.logPolling = settings.getInt("logpolling", settings.logPolling);
			settings.applyLogLevel();

			Engine.fromExe = settings.getBool("fromexe", Engine.fromExe);
			// rootLocale makes the lowercase comparison independent of the default locale, which
			// may have just been changed.
			String temp2 = settings.getString("platform", "").toLowerCase(Engine.rootLocale).trim();
			if(temp2.length() > 0) {
				// The mode flags below are only ever set here, never cleared, so they rely on this
				// reset first.
				settings.resetPlatform();
				Engine.platform = temp2;
				if(temp2.equals("web"))  { Engine.webMode = true; Engine.desktopMode = false; }
				else if(temp2.equals("desktop") || temp2.equals("windesktop") || temp2.equals("winservice") || temp2.equals("winsdk") || temp2.equals("linmacservice") || temp2.equals("macservice") || temp2.equals("linservice") || temp2.equals("linwinservice")) { Engine.webMode = false; Engine.desktopMode = true; }
				if(temp2.equals("winservice"))  { Engine.serviceApp = true; }
				if(temp2.equals("linmacservice") || temp2.equals("macservice") || temp2.equals("linservice") || temp2.equals("linwinservice"))  { Engine.serviceApp = true; Engine.linMacService = true; }
				if(temp2.equals("winsdk"))  { Engine.serviceApp = true; Engine.sdkMode = true; }
			}

			//choose the API ports for the platform
			if(Engine.linMacService) {
				Engine.serviceApp = true;
				settings.updateApiPort();
				phone.PutToDebugLog(5, "EVENT, wpapiconnectport set to i1 " + Engine.toText(settings.apiConnectPort));
			}
			else if(Engine.serviceMode) {
				settings.apiPortBase = 0;
				settings.apiPortAlt  = 19422;
				settings.apiConnectPort  = 19421;
				if(temp2.equals("linmacservice") || temp2.equals("macservice") || temp2.equals("linservice") || temp2.equals("winlinservice") || temp2.equals("linwinservice")) {
					Engine.serviceApp = true;
					Engine.linMacService = true;
					settings.updateApiPort();
					phone.PutToDebugLog(5, "EVENT, wpapiconnectport set to m2 " + Engine.toText(settings.apiConnectPort));
				}
				else { 
					phone.PutToDebugLog(5, "EVENT, wpapiconnectport set to m1 " + Engine.toText(settings.apiConnectPort));
				}
			}
			else if(Engine.sdkMode) {
				settings.apiPortBase = 18622;
				settings.apiPortAlt  = 18622;
				settings.apiConnectPort  = 18621;
				phone.PutToDebugLog(5, "EVENT, wpapiconnectport set to na " + Engine.toText(settings.apiConnectPort));
				// The SDK mode turns off the API.
				settings.useApi = false;
			}
			else if(Engine.serviceApp) {
				settings.apiPortBase = 18522;
				settings.apiPortAlt  = 18522;
				settings.apiConnectPort  = 18521;
				if(temp2.equals("linmacservice") || temp2.equals("macservice") || temp2.equals("linservice") || temp2.equals("winlinservice") || temp2.equals("linwinservice")) {
					Engine.linMacService = true;
					settings.updateApiPort();
					phone.PutToDebugLog(5, "EVENT, wpapiconnectport set to nba " + Engine.toText(settings.apiConnectPort));
				}
				else { 
					phone.PutToDebugLog(5, "EVENT, wpapiconnectport set to nbb " + Engine.toText(settings.apiConnectPort));
				}
			}
			else if(Engine.desktopMode && (settings.apiPortBase == 19422 || settings.apiPortAlt == 0 || settings.apiPortAlt == 19422)) {
				settings.apiPortBase = 18422;
				settings.apiPortAlt  = 18422;
				settings.apiConnectPort  = 18421;
				phone.PutToDebugLog(5, "EVENT, wpapiconnectport set to o " + Engine.toText(settings.apiConnectPort));
			}
			else if(Engine.webMode && settings.apiPortBase == 18422) {
				settings.apiPortBase = 19422;
				settings.apiPortAlt  = 0;
				settings.apiConnectPort  = 19421;
				phone.PutToDebugLog(5, "EVENT, wpapiconnectport set to p " + Engine.toText(settings.apiConnectPort));
			}

			settings.proxyMode = settings.getInt("encv2_proxymode", settings.proxyMode);
			settings.tMode = settings.getInt("encv2_tmode", settings.tMode);

			// Above 9, SSL and HTTP debug output is enabled. Above 7, debugHttp is set. Below 2,
			// file logging is off, and above 4 it is on. Levels 2 to 4 keep the current setting,
			// and canlogtofile below can still override any of these.
			if(settings.logLevel > 9) {
				//enable SSL and HTTP debug output
				Engine.setSysProperty("javax.net.debug", "all");
				Engine.setSysProperty("sun.net.www.protocol.http.HttpURLConnection.level", "ALL");
			}
			if(settings.logLevel > 7) { Engine.debugHttp = true; }
			if(settings.logLevel < 2) { settings.canLogToFile = false; }
			else if(settings.logLevel > 4) { settings.canLogToFile = true; }

			phone.generatedhkeys = Engine.parseIntOr(settings.getString("generatedhkeys", ""), 0);
			settings.canLogToFile = settings.parseBool(settings.getString("canlogtofile", ""), settings.canLogToFile);

			//create the (hidden) log window
			if(settings.logFrameLevel > 2 && Engine.canOpenLogView == true) {
				phone.jButton16.setVisible(true);
				phone.logframe = new LogFrame();
				phone.logframe.setLocationRelativeTo(phone);
				phone.logframe.setTitle(settings.translate("Logs"));
				phone.logframe.pack();
				phone.logframe.setSize(640, 480);
				phone.logframe.setVisible(false);
			}
			else {
				phone.jButton16.setVisible(false);
			}
			phone.LogEnvironment();
		}
		catch (Throwable t) { settings.logError(1, "phone.wp.logframe", t); }

		try {
			//load language translations
			settings.setLocale(settings.getString("locale", ""));
			settings.setLanguage(settings.getString("language", ""));
		}
		catch (Throwable t) { settings.logError(2, "phone.lang", t); }

		try {
			if(phone.mainthread != null) { phone.PutToDebugLog(3, "ERROR,maint thread is not null on init"); }
		}
		catch (Throwable t) { ; }

		settings.autoCfgSave = settings.getInt("autocfgsave", settings.autoCfgSave);

		settings.ftpAutoProv = settings.getString("ftp_autoprovisioning", "").trim();
		settings.ftpAddr = settings.getString("ftp_addr", settings.ftpAddr).trim();
		settings.httpAddr = settings.getString("http_addr", settings.httpAddr).trim();
		settings.ftpContacts = settings.getString("ftp_contacts", settings.ftpContacts).trim();
		settings.autoProvMode = settings.getInt("fautoprovisioning", settings.autoProvMode);
		settings.loadContactsMode = settings.getInt("loadcontacts", settings.loadContactsMode);
		// autoProvMode is reduced to 3 or 0. For example, 2 with an ftp_addr gives 3, 2 with
		// neither address gives 0, 1 with ftp_autoprovisioning gives 3, and anything above 3 gives
		// 3.
		if(settings.autoProvMode > 3 || (settings.autoProvMode > 1 && settings.ftpAddr.length() > 0) || (settings.autoProvMode > 0 && settings.ftpAutoProv.length() > 0)) {
			settings.autoProvMode = 3;
		}
		else { settings.autoProvMode = 0; }
		// loadContactsMode becomes 4, becomes 1, or stays as it is. For example, 3 with an
		// ftp_addr gives 4, 3 with no ftp address or contacts gives 1, 2 with ftp_contacts gives
		// 4, and 0 or 1 is left unchanged.
		if(settings.loadContactsMode > 4 || (settings.loadContactsMode > 2 && settings.ftpAddr.length() > 0) || (settings.loadContactsMode > 1 && settings.ftpContacts.length() > 0)) {
			settings.loadContactsMode = 4;
		}
		else if(settings.loadContactsMode > 1) { settings.loadContactsMode = 1; }

		phone.PutToDebugLog(3, "EVENT," + Engine.productName + " init (loglevel is " + Engine.toText(settings.logLevel) + ")");
		settings.applyLogLevel();

		//read previously saved settings (from settings file)
		phone.LoadSettings();

		settings.resetOnVersionChange = settings.getInt("resetsettingsonversionchange", settings.resetOnVersionChange);
		// Saved settings are cleared only when the loaded file version lies between 10 and 100,
		// differs from cfgVersion, and resetsettingsonversionchange is above 1.
		if(settings.resetOnVersionChange > 1 && phone.loadedcfgfileversion != settings.cfgVersion && phone.loadedcfgfileversion >= 10 && phone.loadedcfgfileversion <= 100) {
			settings.clearSettings(false);
		}
		// Versions below 10 are upgraded instead of cleared, except when embedded.
		if(phone.loadedcfgfileversion < 10 && !Engine.embedded) { settings.upgradeSettings(); }

		try {
			settings.resetCounter++;
			// resetCounter goes up on every init, so the counters are reset on every 101st init
			// (counter 101, 202, ...) or once subsFails passes 30.
			if(Engine.subsEnabled && (settings.resetCounter % 101 == 0 || settings.subsFails > 30)) {
				if(settings.subsFails > 30) {
					phone.PutToDebugLog(3, "EVENT,reset counter because subs fails");
				}
				else { phone.PutToDebugLog(3, "EVENT,reset counter because subs runs"); }
				settings.stateCode = 6; settings.lastRegId = -1; settings.retryCount = 0;
				settings.sessionCount = 0; settings.sessionKey = ""; settings.sessionTag = ""; settings.sessionId = "";
				settings.callCount = 0; settings.errorCount = 0; settings.timerCount = 0; settings.pollCount  = 0;
				settings.eventCount = 0; settings.sendCount = 0; settings.recvCount = 0; settings.resendCount  = 0;
				settings.hangCount = 0; settings.subsFails = 0;
				if(settings.hasWorker == true && settings.worker != null) { settings.worker.stop(); }
				phone.asynccfgsave = Engine.newAsyncSaver();
			}
			// This call sits in the same try as the reset, so an exception during the reset skips
			// jbInit.
			phone.jbInit();
		}
		catch(Throwable t) { settings.logError(1, "jbinit", t); }
	}

}
