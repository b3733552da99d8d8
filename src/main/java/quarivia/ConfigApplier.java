/*
 * Applies a phone's startup configuration in one pass: start2 runs seven private steps in a fixed
 * order, each inside its own try/catch, so a throw in one step is logged under its own tag and the
 * next step still runs. readParameters fills the Engine parameter store from two ini files, the
 * CRLF-separated command line and the query of the code or document base URL. Every later step
 * reads that store back with getString, getInt or getBoolean, passing the field's current value as
 * the default, and writes the result into fields of the QuariVia phone, the Engine instance or
 * Engine statics. Several steps depend on values an earlier one set, such as the server field
 * filled by applyServerConfig and read by applyConfiguration. The last step starts a repeating
 * Swing timer and sets phone.modulestatus to 2, which readParameters treats as already
 * initialised.
 */
package quarivia;
import java.awt.Color;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.Timer;
import javax.swing.UIManager;

//This class applies the phone configuration during startup
public class ConfigApplier {
	/**
	 * The phone whose widgets, fields and helper methods every step reads and writes; it is set
	 * once by the constructor and never replaced here.
	 */
	QuariVia phone = null;
	/**
	 * Shared settings store; readParameters creates and attaches a new Engine when this is null,
	 * and every later step reads its parameters through it.
	 */
	Engine settings = null;
	
	/**
	 * Set the first time start2 reaches its final block, so Engine.instanceCount is raised at most
	 * once per ConfigApplier.
	 */
	boolean running    = false;
	/**
	 * Makes start2 one-shot: it is set before any step runs, so a second call, even one made while
	 * the first is still in progress, returns at once.
	 */
	boolean initialized = false;

	/**
	 * Only stores the two references; no configuration is read until start2 is called.
	 */
	public ConfigApplier(QuariVia phone, Engine settings) {
		this.phone = phone;
		this.settings = settings;
	}

	//Runs the startup steps once; each step is guarded so that a failure does not stop the others
	public void start2() {
		try {
			if(initialized) { return; }
			// Set before the steps rather than after them, so a step that fails, or one that leads
			// back into start2, cannot make the whole sequence run twice.
			initialized = true;
			// ready stays false while the steps run and is set to true in the final block, so code
			// that checks it can tell the configuration is still incomplete.
			if(settings != null) { settings.ready = false; }
		}
		catch(Throwable t) { settings.logException(5, "phone.OnInitInnn000", t); }

		// Must run first: it fills the parameter store that every following step reads, and it
		// creates settings when the constructor got null. If it throws partway, the later steps
		// still run but see only the parameters gathered up to that point.
		try { readParameters(); }
		catch(Throwable t) { settings.logException(5, "phone.OnInitInnn1", t); }

		// applyConfig sets paths, logging and platform ports and calls phone.LoadSettings and
		// phone.jbInit, so the steps after it work with whatever those calls loaded and built.
		try { applyConfig(); }
		catch(Throwable t) { settings.logException(5, "phone.OnInitInnn2", t); }

		// applySettings copies most individual options; it sets phone.auto_call from the compact
		// flag before applyServerConfig may replace it from the call and autocall keys.
		try { applySettings(); }
		catch(Throwable t) { settings.logException(5, "phone.OnInitInnn3", t); }

		// applyServerConfig fills the server, username and auth-username fields;
		// applyConfiguration below reads those fields when it decides on tunneling and transport.
		try { applyServerConfig(); }
		catch(Throwable t) { settings.logException(5, "phone.OnInitInnn4", t); }

		// applyConfiguration handles the license check, encryption, tunneling and video; its
		// license dialogs are modal and hold this thread until the user dismisses them.
		try { applyConfiguration(); }
		catch(Throwable t) { settings.logException(5, "phone.OnInitInnn5", t); }

		// applySettings2 derives echo, noise and gain settings, trims codec priorities by license
		// and applies look-and-feel and widget colors.
		try { applySettings2(); }
		catch(Throwable t) { settings.logException(5, "phone.OnInitInnn6", t); }

		// applyStartupConfig runs last, so its visibility and lock rules are applied on top of the
		// widget states set by the earlier steps.
		try { applyStartupConfig(); }
		catch(Throwable t) { settings.logException(5, "phone.OnInitInnn7", t); }

		try {
			// The command line is cleared so a later readParameters call does not parse the same
			// parameters again; readParameters has normally consumed most of it already.
			QuariVia.commandline = "";
			settings.ready = true;
			// Engine.instanceCount is static and counts ConfigApplier runs in the same
			// classloader; running keeps one object from adding more than once.
			if(running == false) {
				running = true;
				Engine.instanceCount++;
				// A second instance is logged at level 2 so it shows up under quieter log
				// settings; for example a count of 2 logs at level 2, while the first instance
				// logs at level 5.
				if(Engine.instanceCount > 1) { settings.log(2, "EVENT, conncurrent instances in the same classloader: " + Engine.intToStr(Engine.instanceCount)); }
				else { settings.log(5, "EVENT, conncurrent instances in the same classloader: " + Engine.intToStr(Engine.instanceCount)); }
			}
		}
		catch(Throwable t) { settings.logException(5, "phone.OnInitInnn888", t); }
	}

	/**
	 * Collects raw parameters from four sources in order: the first ini file, the second ini file,
	 * the command line string and the URL query. The three text sources share the same line rules
	 * and each passes its own source code to storeParam (1, 111 and 777). A name that getApiParam
	 * reports as already set through the API is skipped in all three text sources, so none of them
	 * replaces an API value.
	 */
	private void readParameters() {
		// applyStartupConfig sets modulestatus to 2 when it finishes, so after a completed init
		// this check also returns; only values below 1 or of 10 and above let the method run.
		if(phone.modulestatus  >= 1 && phone.modulestatus  < 10) { return; } //avoid cyclic init
		phone.modulestatus = 1;

		try {
			// When the constructor was given null, a new Engine is created here, published on
			// phone.common and attached to the phone before anything below uses settings.
			if(settings == null) {
				settings = new Engine();
				phone.common = settings;
				settings.attach(phone);
				phone.PutToDebugLog(4, "EVENT,common initialized1");
			}
		}
		catch (Throwable t) { Engine.logException("ERROR: err424", t); }

		try {
			// Any failure of Bootstrap.init is ignored without logging, and reading continues.
			Bootstrap.init();
		}
		catch(Throwable t) { ; }

		phone.PutToDebugLog(5, "EVENT,on init");

		//remember the original default locale, then switch to English unless standalone, service or embedded
		try {
			// deflocale is captured only while still null, so a repeated run never records the
			// English locale set below as the original.
			if(phone.deflocale == null) { phone.deflocale = Locale.getDefault(); }
			// Locale.setDefault changes the default for the whole JVM, not only for this phone; it
			// is skipped in standalone, service and embedded runs.
			if(Engine.standalone == false && Engine.serviceMode == false && Engine.embedded == false) {
				Locale.setDefault(Locale.ENGLISH);
			}
		}
		catch(Throwable t) { settings.logException(5, "phone.setlocaledef", t); }

		try {
			// A new six-entry array replaces any previous one on each run; Java creates it with
			// every entry already zero.
			phone.blinkiglines = new int[6];
			for(int i = 1; i <= 4; i++) { phone.blinkiglines[i] = 0; }
		}
		catch (Throwable t) { ; }

		try {
			// This pre-pass runs before the files are read, so the requested log level already
			// applies while they are logged, and resetsettings clears old values before any new
			// ones are stored. Both keys are matched with a leading CRLF, so they are found only
			// when they are not the very first line of the command line.
			if(QuariVia.commandline.length() > 0) {
				if(QuariVia.commandline.indexOf("\r\nloglevel=") >= 0) {
					// between takes the text after the key up to the next CRLF, and parseInt keeps
					// the current logLevel when that text is not a number; a line loglevel=7 sets
					// 7 and applies it at once.
					settings.logLevel = Engine.parseInt(settings.between(QuariVia.commandline, "\r\nloglevel=", "\r\n", false).trim(), settings.logLevel);
					settings.applyLogLevel();
				}
				// The reset needs the whole line to be exactly resetsettings=true between two
				// CRLFs; a value such as 1 or TRUE does not trigger it.
				if(QuariVia.commandline.indexOf("\r\nresetsettings=true\r\n") >= 0) {
					settings.resetSettings(true, true);
					// After the reset the four in-memory maps are emptied as well, each one only
					// when it exists.
					if(settings.tempSettings != null) { settings.tempSettings.clear(); }
					if(settings.apiSettings != null) { settings.apiSettings.clear(); }
					if(settings.overrides != null) { settings.overrides.clear(); }
					if(settings.defaults != null) { settings.defaults.clear(); }
					//merge the config settings back into the overrides
					if(settings.configSettings != null && settings.configSettings.size() > 0) {
						phone.PutToDebugLog(5, "EVENT,merge cfg settings c");
						// overrides is created when it is null here, so the merge below has a map
						// to write into.
						if(settings.overrides == null) { settings.overrides = new Hashtable<String, String>(); }
						// The raw entry set is cast to String keys and values; entries with an
						// empty key or an empty value are not copied.
						for(Map.Entry entry : (Set<Map.Entry>) settings.configSettings.entrySet()) {
							String key = (String) entry.getKey(), value = (String) entry.getValue();
							if(key == null || key.length() < 1 || value.length() < 1) { continue; }
							settings.overrides.put(key, value);
						}
					}
				}
			}
		}
		catch (Throwable t) { settings.logException(5, "phone preparse command line", t); }

		//read ini / cfg file
		try {
			// Search order for the first ini file: the bare name, then baseDir, then shortUserDir,
			// then userDir when it differs from shortUserDir, then lastUserDir when it differs
			// from userDir. The first existing file wins; if none exists fileName stays empty and
			// nothing is read.
			String fileName = "";
			String paramValue = "";
			if(settings.fileExists(Engine.cfgIniName) == true) { fileName = Engine.cfgIniName; }
			else if(settings.fileExists(settings.baseDir + Engine.cfgIniName) == true) { fileName = settings.baseDir + Engine.cfgIniName; }
			else if(settings.shortUserDir.length() > 0 && settings.fileExists(settings.shortUserDir + Engine.cfgIniName) == true) { fileName = settings.shortUserDir + Engine.cfgIniName; }
			else if(settings.userDir.length() > 0 && settings.shortUserDir.equals(settings.userDir) == false && settings.fileExists(settings.userDir + Engine.cfgIniName) == true) { fileName = settings.userDir + Engine.cfgIniName; }
			else if(settings.lastUserDir.length() > 0 && settings.lastUserDir.equals(settings.userDir) == false && settings.fileExists(settings.lastUserDir + Engine.cfgIniName) == true) { fileName = settings.lastUserDir + Engine.cfgIniName; }

			if(fileName.length() > 0) {
				phone.PutToDebugLog(5, "EVENT,read config wpcfgini from " + fileName);
				String iniContents = settings.readFile(fileName);

				String name   = "", value   = "", paramName   = "", param      = "";
				// A trailing CRLF is appended so the last line is split off like the others even
				// when the file does not end with a line break.
				iniContents += "\r\n";
				// At most 2000 lines are processed; any text beyond that is ignored without a
				// warning.
				for(int linenum = 0; linenum < 2000 && iniContents.length() >= 1; linenum++) {
					// The line is the text before the first CRLF and the remainder becomes the new
					// iniContents, so the loop ends once nothing is left.
					String line = settings.substringBefore(iniContents, "\r\n", false); iniContents = settings.substringAfter(iniContents, "\r\n", false);
					// Lines shorter than three characters cannot hold a name, a separator and a
					// value, so they are skipped.
					if(line.length() < 3) { continue; }

					name   = "";
					value   = "";
					// '=' is tested first, so a line with '=' after its first character is split
					// there even when ':' appears earlier; only lines without such an '=' fall
					// back to ':'. A separator in the first position does not count.
					if(line.indexOf('=') > 0)      { name = settings.substringBefore(line, "=", false); value = settings.substringAfter(line, "=", false); }
					else if(line.indexOf(':') > 0) { name = settings.substringBefore(line, ":", false); value = settings.substringAfter(line, ":", false); }
					name   = name.trim();
					value   = value.trim();

					// Lines with an empty name or value after trimming are dropped, and names
					// starting with '#', '/' or '-' are treated as comments.
					if(name.length() < 1 || value.length() < 1) { continue; }
					if(name.charAt(0) == '#' || name.charAt(0) == '/' || name.charAt(0) == '-') { continue; }

					// A non-empty result means the API already set this parameter; the API value
					// is kept and the file line is only logged above log level 5.
					paramName = settings.getApiParam(name);
					if(paramName.length() > 0) {
						if(settings.logLevel > 5) { phone.PutToDebugLog(6, "EVENT,keep parameter for " + name + " set by API (" + paramName + ") instead of from ini file (" + value + ")"); }
						continue;
					}
					// Surrounding double quotes are removed only after the API check, so a quoted
					// name is looked up with its quotes; for example "abc" becomes abc, while a
					// single quote character on its own is left as it is.
					if(value.length() > 1 && value.charAt(0) == '"' && value.charAt(value.length() - 1) == '"') { value = value.substring(1, value.length() - 1).trim(); }
					if(name.length()  > 1 && name.charAt(0)  == '"' && name.charAt(name.length() - 1)   == '"') { name = name.substring(1, name.length() - 1).trim(); }

					// parseValue converts the raw text before setParam stores it; storeParam gets
					// source code 1 for this first file.
					param = settings.parseValue(value);
					settings.setParam(name, param);
					settings.storeParam(name, param, false, 1);
				}
			}
		}
		catch (Throwable t) { settings.logException(5, "phone.fileparams", t); }

		//read 2nd ini / cfg file
		try {
			// The second ini file has its own name and a shorter search: the bare name, baseDir,
			// userDir, then lastUserDir when it differs from userDir; shortUserDir is not
			// searched.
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
				// Parsing follows the same rules as the first file; values are stored with source
				// code 111, and these setParam calls come after those of the first file.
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
		catch (Throwable t) { settings.logException(5, "phone.fileparams", t); }

		//read command line
		try {
			// The command line is consumed in place: QuariVia.commandline is cut down line by
			// line, so a later read of it sees only what this loop did not reach.
			if(QuariVia.commandline.length() > 0) {
				String name = "", value = "", param = "", paramName = "";
				settings.log(5, "EVENT,read commandline parameters");

				for(int linenum = 0; linenum < 2000 && QuariVia.commandline.length() >= 1; linenum++) {
					//each command line ends with crlf
					String line = settings.substringBefore(QuariVia.commandline, "\r\n", false); QuariVia.commandline = settings.substringAfter(QuariVia.commandline, "\r\n", false);
					// Same line rules as the ini files: at least three characters, '=' before ':',
					// and no comment prefixes.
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

					param = settings.parseValue(value);
					settings.setParam(name, param);
					// Command-line values are stored with source code 777, and their setParam
					// calls come after both ini files.
					settings.storeParam(name, param, false, 777);
				}
			}
		}
		catch (Throwable t) { settings.logException(5, "phone.commandlineparams", t); }

		//read url parameters
		if(!Engine.noDocParams) {
			try {
				// The code base URL is preferred; the document base is tried only when it is null,
				// and any exception from getDocumentBase is swallowed.
				URL url = settings.getCodeBase();
				if(url == null) {
					try { url = phone.getDocumentBase(); } catch(Throwable t) { }
				}
				if(url != null) {
					String urlStr = url.toString();
					// Everything after the first '?' goes to parseDOCParams; for a URL ending in
					// page.html?a=1&b=2 that is a=1&b=2, while a URL without '?' adds nothing.
					if(urlStr != null && urlStr.indexOf("?") > -1) {
						settings.log(5, "EVENT,read doc parameters");
						String params = urlStr.substring(urlStr.indexOf("?") + 1);
						phone.parseDOCParams(params);
					}
				}
			}
			catch (Throwable t) { if(!Engine.quiet && !Engine.serviceMode) { settings.logException(5, "phone.loadurlparams", t); } }
		}

		// loaded is set even when some sources failed, because each source sits in its own
		// try/catch.
		settings.loaded = true;
	}

	/**
	 * Applies the base options that the later steps build on: config file names, directories, log
	 * settings, platform and API ports and provisioning modes, then loads saved settings and calls
	 * phone.jbInit. Most reads pass the current field as the default, so a key that is not set
	 * leaves its field unchanged.
	 */
	private void applyConfig() {
		settings.singleInstance = settings.getBoolean("singleinstance", settings.singleInstance);
		
		String temp = "";
		// configfilenameex is read only when configfilename is set, and defaults to the parent
		// path of that name.
		temp = settings.normalizePath(settings.getString("configfilename", ""));
		if(temp.length() > 0) {
			settings.configFileName = temp;
			settings.configFileNameEx = settings.normalizePath(settings.getString("configfilenameex", settings.parentPath(temp)));
		}

		//read and apply autoCfgSave param
		settings.autoCfgSave = settings.getInt("autocfgsave", settings.autoCfgSave);
		// passPhrase is a static, so the value is shared by every Engine in the classloader.
		Engine.passPhrase = settings.getString("passPhrase", Engine.passPhrase);

		//apply config params : userdirectory ..
		temp = settings.normalizePath(settings.expandPath(settings.getString("userdirectory", settings.userDir)));
		if(temp.length() > 0) { settings.userDir = temp; settings.lastUserDir = temp; }
		settings.shortUserDir = settings.normalizePath(settings.expandPath(settings.getString("shortuserdirectory", settings.shortUserDir)));
		settings.storageDir = settings.normalizePath(settings.expandPath(settings.getString("storagedir", settings.storageDir)));
		// storageDir and logPath are created only when non-empty.
		if(settings.storageDir.length() > 0) { settings.createDir(settings.storageDir); }
		settings.logPath = settings.normalizePath(settings.expandPath(settings.getString("logpath", settings.logPath)));
		if(settings.logPath.length() > 0) { settings.createDir(settings.logPath); }

		try {
			// parseBool gets an empty string when the key is absent and then keeps the current
			// flag.
			Engine.canOpenLogView = settings.parseBool(settings.getString("canopenlogview", ""), Engine.canOpenLogView);
			Engine.showLogWindow = settings.parseBool(settings.getString("showlogwindow", ""), Engine.showLogWindow);
			Engine.maxLogLevel = settings.getInt("maxloglevel", Engine.maxLogLevel);
			Engine.minLogLevel = settings.getInt("minloglevel", Engine.minLogLevel);
			settings.logLevel = settings.getInt("loglevel", settings.logLevel);
			settings.logPolling = settings.getInt("logpolling", settings.logPolling);
			// applyLogLevel runs right after loglevel is read, and again further down once
			// provisioning options are known.
			settings.applyLogLevel();

			Engine.fromExe = settings.getBoolean("fromexe", Engine.fromExe);
			// platform is lowercased with the root locale so the comparisons do not depend on the
			// default locale. A non-empty value resets the platform first; web selects web mode,
			// the desktop and service names select desktop mode, the service names also set
			// serviceApp, linmacservice, macservice, linservice and linwinservice also set
			// linMacService, and winsdk sets sdkMode.
			String temp2 = settings.getString("platform", "").toLowerCase(Engine.rootLocale).trim();
			if(temp2.length() > 0) {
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
				phone.PutToDebugLog(5, "EVENT, wpapiconnectport set to i1 " + Engine.intToStr(settings.apiConnectPort));
			}
			else if(Engine.serviceMode) {
				// In service mode the base port is 0 and the alternate 19422; for the listed
				// service names updateApiPort then recomputes the connect port.
				settings.apiPortBase = 0;
				settings.apiPortAlt  = 19422;
				settings.apiConnectPort  = 19421;
				if(temp2.equals("linmacservice") || temp2.equals("macservice") || temp2.equals("linservice") || temp2.equals("winlinservice") || temp2.equals("linwinservice")) {
					Engine.serviceApp = true;
					Engine.linMacService = true;
					settings.updateApiPort();
					phone.PutToDebugLog(5, "EVENT, wpapiconnectport set to m2 " + Engine.intToStr(settings.apiConnectPort));
				}
				else { 
					phone.PutToDebugLog(5, "EVENT, wpapiconnectport set to m1 " + Engine.intToStr(settings.apiConnectPort));
				}
			}
			else if(Engine.sdkMode) {
				settings.apiPortBase = 18622;
				settings.apiPortAlt  = 18622;
				settings.apiConnectPort  = 18621;
				phone.PutToDebugLog(5, "EVENT, wpapiconnectport set to na " + Engine.intToStr(settings.apiConnectPort));
				settings.useApi = false;
			}
			else if(Engine.serviceApp) {
				// serviceApp without sdkMode uses base and alternate 18522 and connect port 18521,
				// unless one of the listed service names lets updateApiPort recompute it.
				settings.apiPortBase = 18522;
				settings.apiPortAlt  = 18522;
				settings.apiConnectPort  = 18521;
				if(temp2.equals("linmacservice") || temp2.equals("macservice") || temp2.equals("linservice") || temp2.equals("winlinservice") || temp2.equals("linwinservice")) {
					Engine.linMacService = true;
					settings.updateApiPort();
					phone.PutToDebugLog(5, "EVENT, wpapiconnectport set to nba " + Engine.intToStr(settings.apiConnectPort));
				}
				else { 
					phone.PutToDebugLog(5, "EVENT, wpapiconnectport set to nbb " + Engine.intToStr(settings.apiConnectPort));
				}
			}
			else if(Engine.desktopMode && (settings.apiPortBase == 19422 || settings.apiPortAlt == 0 || settings.apiPortAlt == 19422)) {
				settings.apiPortBase = 18422;
				settings.apiPortAlt  = 18422;
				settings.apiConnectPort  = 18421;
				phone.PutToDebugLog(5, "EVENT, wpapiconnectport set to o " + Engine.intToStr(settings.apiConnectPort));
			}
			else if(Engine.webMode && settings.apiPortBase == 18422) {
				settings.apiPortBase = 19422;
				settings.apiPortAlt  = 0;
				settings.apiConnectPort  = 19421;
				phone.PutToDebugLog(5, "EVENT, wpapiconnectport set to p " + Engine.intToStr(settings.apiConnectPort));
			}

			settings.proxyMode = settings.getInt("encv2_proxymode", settings.proxyMode);
			settings.tMode = settings.getInt("encv2_tmode", settings.tMode);

			// Above log level 9, JVM-wide system properties turn on SSL and HTTP connection
			// tracing for every connection in the process.
			if(settings.logLevel > 9) {
				//enable SSL and HTTP debug output
				Engine.setSysProperty("javax.net.debug", "all");
				Engine.setSysProperty("sun.net.www.protocol.http.HttpURLConnection.level", "ALL");
			}
			if(settings.logLevel > 7) { Engine.debugHttp = true; }
			// File logging defaults by level: below 2 off, above 4 on, and levels 2 to 4 keep the
			// current setting; an explicit canlogtofile read below replaces all three cases.
			if(settings.logLevel < 2) { settings.canLogToFile = false; }
			else if(settings.logLevel > 4) { settings.canLogToFile = true; }

			// generatedhkeys falls back to 0 for a missing or non-numeric value, not to the
			// phone's current value.
			phone.generatedhkeys = Engine.parseInt(settings.getString("generatedhkeys", ""), 0);
			settings.canLogToFile = settings.parseBool(settings.getString("canlogtofile", ""), settings.canLogToFile);

			//create the (hidden) log window
			if(settings.logLevel > 2 && Engine.canOpenLogView == true) {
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
		catch (Throwable t) { settings.logException(1, "phone.wp.logframe", t); }

		try {
			//load language translations
			settings.setLocale(settings.getString("locale", ""));
			settings.setLanguage(settings.getString("language", ""));
		}
		catch (Throwable t) { settings.logException(2, "phone.lang", t); }

		try {
			// A non-null mainthread at this point is only logged; initialisation continues.
			if(phone.mainthread != null) { phone.PutToDebugLog(3, "ERROR,maint thread is not null on init"); }
		}
		catch (Throwable t) { ; }

		settings.autoCfgSave = settings.getInt("autocfgsave", settings.autoCfgSave);

		// ftp_autoprovisioning defaults to empty rather than to the current value, so it is reset
		// on every run; the other addresses keep their value when absent.
		settings.ftpAutoProv = settings.getString("ftp_autoprovisioning", "").trim();
		settings.ftpAddr = settings.getString("ftp_addr", settings.ftpAddr).trim();
		settings.httpAddr = settings.getString("http_addr", settings.httpAddr).trim();
		settings.ftpContacts = settings.getString("ftp_contacts", settings.ftpContacts).trim();
		settings.autoProvMode = settings.getInt("fautoprovisioning", settings.autoProvMode);
		settings.loadContactsMode = settings.getInt("loadcontacts", settings.loadContactsMode);
		// autoProvMode is collapsed to 3 or 0: 3 when above 3, when above 1 with an FTP address,
		// or when above 0 with ftp_autoprovisioning set. For example fautoprovisioning=2 with no
		// FTP address and no autoprovisioning text gives 0.
		if(settings.autoProvMode > 3 || (settings.autoProvMode > 1 && settings.ftpAddr.length() > 0) || (settings.autoProvMode > 0 && settings.ftpAutoProv.length() > 0)) {
			settings.autoProvMode = 3;
		}
		else { settings.autoProvMode = 0; }
		// loadContactsMode becomes 4 when above 4, above 2 with an FTP address, or above 1 with
		// ftp_contacts set; any other value above 1 becomes 1, and 0 or 1 stay. For example 3 with
		// no addresses becomes 1.
		if(settings.loadContactsMode > 4 || (settings.loadContactsMode > 2 && settings.ftpAddr.length() > 0) || (settings.loadContactsMode > 1 && settings.ftpContacts.length() > 0)) {
			settings.loadContactsMode = 4;
		}
		else if(settings.loadContactsMode > 1) { settings.loadContactsMode = 1; }

		phone.PutToDebugLog(3, "EVENT," + Engine.productName + " init (loglevel is " + Engine.intToStr(settings.logLevel) + ")");
		settings.applyLogLevel();

		//read previously saved settings (from settings file)
		phone.LoadSettings();

		// Saved settings are cleared when resetsettingsonversionchange is above 1 and the loaded
		// version is a different one in the range 10 to 100; versions below 10 are upgraded
		// instead unless embedded. For example loaded version 12, current 13 and a reset flag of 2
		// clear them.
		settings.resetOnVersionChange = settings.getInt("resetsettingsonversionchange", settings.resetOnVersionChange);
		if(settings.resetOnVersionChange > 1 && phone.loadedcfgfileversion != settings.cfgVersion && phone.loadedcfgfileversion >= 10 && phone.loadedcfgfileversion <= 100) {
			settings.clearSettings(false);
		}
		if(phone.loadedcfgfileversion < 10 && !Engine.embedded) { settings.upgradeSettings(); }

		try {
			// resetCounter grows on every init; with subscriptions enabled, every 101st init or
			// more than 30 subscription failures resets the runtime counters and session data,
			// stops the worker and replaces the async saver. For example a counter of 202 triggers
			// it.
			settings.resetCounter++;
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
			// jbInit runs whether or not the reset happened, but inside the same try, so a throw
			// during the reset skips it and is logged under jbinit.
			phone.jbInit();
		}
		catch(Throwable t) { settings.logException(1, "jbinit", t); }
	}


  


    /**
     * Copies a long list of options from the parameter store into settings, phone and Engine
     * fields. Where two keys feed the same field, the later read takes the earlier result as its
     * default, so the later key replaces the earlier one only when it is set. A throw anywhere in
     * the large block below stops the rest of that block and sets initState to 3.
     */
    private void applySettings()
    {
        boolean stunEnabled;

        // Above log level 4 the debug and log buttons are shown and label7 is hidden; the header
        // code below may set label7's text but never makes it visible again.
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
            // Below header mode 3 the header label shows the translated headerText, or is hidden
            // when there is none; modes 3 and up leave the label alone.
            if( Engine.headerMode <3) {
                if (Engine.headerText.length() > 0) {
                    phone.label7.setText(settings.translate(Engine.headerText));
                } else {
                    phone.label7.setVisible(false);
                }
            }
        }
        catch(Throwable e1) {}

        try
        {
            // Boolean.valueOf is true only for the text true in any case, so compact=1 or
            // compact=yes count as false; compactByDefault only changes the default used when the
            // key is absent.
            if(settings!=null && settings.compactByDefault)
                phone.iscompact = Boolean.valueOf(settings.getString("compact","true"));
            else
                phone.iscompact = Boolean.valueOf(settings.getString("compact","false"));

            // auto_call follows the compact flag unless suppressAutoStart is set;
            // applyServerConfig may still replace it from the call or autocall keys.
            phone.auto_call = phone.iscompact;
            if(Engine.suppressAutoStart)
                phone.auto_call = false;
        }catch(Throwable e1) {}


        try
        {
            // serveraddress defaults to the preconfigured address, so Engine.serverAddress is
            // recomputed on every run.
            Engine.serverAddress = settings.getString("serveraddress",Engine.preconfigServerAddress).trim();

            settings.displaySipUsername = settings.getBoolean("displaysipusername",settings.displaySipUsername);
            settings.displayDisplayName = settings.getBoolean("displaydisplayname",settings.displayDisplayName);
            settings.fastEncrypt = settings.getBoolean("fastencrypt",settings.fastEncrypt);
            Engine.fastEncryptKey = settings.getString("fastencryptkey",Engine.fastEncryptKey);

            // The key data is derived even when fastencrypt is off, from whatever fastencryptkey
            // holds after the read above.
            settings.fastEncryptKeyData = Engine.deriveKey(Engine.fastEncryptKey);

            // Turning off displaysipusername hides both the label and the auth-username field;
            // applyStartupConfig never shows them again.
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
            settings.logException(3,"cannot load displayauthname",et);
        }



        try
        {

            Engine.debug = settings.getBoolean("debug", Engine.debug);
            settings.allowHttpUserInteraction = settings.getBoolean("allowhttpuserinteraction", settings.allowHttpUserInteraction);

        }catch(Throwable e1) {}




        try
        {
            settings.startSipStack = settings.getInt("startsipstack",settings.startSipStack);

            // register is handled in two passes. parseBool first sets both counters to 1 or 0;
            // then exact texts refine it: false or 0 turns registration off and clears
            // mustConnect, true or 2 turns it on and 2 also sets mustConnect. Any other text,
            // including an absent key, goes to the credential check below, which decides again.
            String autoStartString = settings.getString("register","");

            if(settings.parseBool(autoStartString, false)  )
            {
                // The counter is only raised to 1, never lowered, so an existing higher value is
                // kept.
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

                // The username is looked up in this order: the username field, the auth-username
                // field, the username and t47r41 keys, then sipusername, authusername, sipuser,
                // user, usr and callerid; the first non-empty value is kept. decodeCredential is
                // applied to every key except user and usr.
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



                // The password is taken from password (default defaultPassword), then sippassword,
                // pwd, f83bgg63sp and finally md5, stopping at the first non-empty value.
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


                // suppressAutoStart clears counters of 0 or 1 but keeps values of 2 and above.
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
                    // A stored auth hash counts as credentials when a username is present; the
                    // placeholders USERNAME and MD5AUTH do not count.
                    if(phone.auto_register<1)
                        phone.auto_register = 1;

                    if(settings.autoRegister<1)
                        settings.autoRegister = 1;
                }
                else
                if(u!=null && p!=null && u.length()>0 && p.length()>0 && !(u.equals("USERNAME") && p.equals("PASSWORD")))
                {
                    // Only the pair USERNAME with PASSWORD is rejected, so USERNAME together with
                    // a real password still enables registration.
                    if(phone.auto_register<1)
                        phone.auto_register = 1;

                    if(settings.autoRegister<1)
                        settings.autoRegister = 1;
                }
                else
                {
                    // Without usable credentials, counters below 2 are cleared and higher ones
                    // kept.
                    if(phone.auto_register<2)
                        phone.auto_register = 0;

                    if(settings.autoRegister<2)
                        settings.autoRegister = 0;
                }

            }

            // settings.autoRegister is overwritten with phone.auto_register, so after this line
            // both hold the phone's value whichever branch ran.
            settings.autoRegister = phone.auto_register;


            // Both use Boolean.valueOf with false as the default, so only the text true turns them
            // on.
            phone.auto_capabilityrequest = Boolean.valueOf(settings.getString("capabilityrequest", "false"));
            phone.auto_natkeepalive = Boolean.valueOf(settings.getString("natkeepalive", "false"));

        }catch(Throwable e1) {}

        try
        {
            // The API connection keys keep their current values when absent; wpapiForceTls is a
            // static shared across instances.
            settings.wpapiConnectToAddress = settings.getString("wpapiconnecttoaddress",settings.wpapiConnectToAddress).trim();

            settings.wpapiListenPort = settings.getInt("wpapilistenport", settings.wpapiListenPort);
            settings.wpapiListenPortTls = settings.getInt("wpapilistenporttls", settings.wpapiListenPortTls);
            Engine.wpapiForceTls = settings.getInt("wpapiforcetls",Engine.wpapiForceTls);

            settings.wpapiUdpListenPort = settings.getInt("wpapiudplistenport", settings.wpapiUdpListenPort);

            settings.maxLogSize = settings.getLong("maxlogsize",settings.maxLogSize);
            settings.wpapiConnectPort = settings.getInt("wpapiconnectport",settings.wpapiConnectPort);
            settings.canUseUdpNotifications = settings.getInt("canuseudpnotifications",settings.canUseUdpNotifications);

            settings.techPrefix = settings.getString("techprefix",settings.techPrefix).trim();

            // The rules are reset to the defaults before reading, so a value from an earlier run
            // does not survive when none of the keys is set; numrewriterules is read last and wins
            // over numpxrewrite and filters.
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

            // Brand settings are applied right after brandid is read, so they use the new id.
            settings.applyBrandSettings();

            // enablePresence and enableBlf are read only while below 3; values of 3 or more are
            // kept whatever the keys say.
            if(Engine.enablePresence<3)
                Engine.enablePresence = settings.getInt("enablepresence",Engine.enablePresence);
            settings.enablePresenceSip = settings.getInt("enablepresencesip",settings.enablePresenceSip);

            // With presence mode 1, a further key can override enablePresenceSip:
            // enablepresencesip_ followed by toKeySuffix of a looked-up string.
            if(Engine.enablePresence==1)
                settings.enablePresenceSip = settings.getInt("enablepresencesip_"+settings.toKeySuffix(settings.lookupString(75149)),settings.enablePresenceSip);

            if( Engine.enableBlf<3)
                Engine.enableBlf = settings.getInt("enableblf",Engine.enableBlf);

            String systemUsername = settings.getString("systemusername","").trim();
            // The system username is saved only when it is non-empty, differs from the current one
            // and is not the placeholder USERNAME.
            if(systemUsername.length()>0 && !Engine.systemUsername.equals(systemUsername) && !systemUsername.equals("USERNAME"))
            {
                Engine.systemUsername = systemUsername;
                settings.saveString("systemusername", Engine.systemUsername);
            }

            settings.jobTime = settings.getString("jtime",settings.jobTime);
            // jhour and jmin default to -1 on every run rather than to their current values; the
            // job is scheduled only when jmin is 0 or more.
            settings.jobHour = settings.getInt("jhour",-1);
            settings.jobMinute = settings.getInt("jmin",-1);
            if(settings.jobMinute>=0)
                settings.scheduleJob();


            Engine.packageName = settings.getString("packagename",Engine.packageName).trim();
            Engine.fcmClientId = settings.getString("fcmclientid", Engine.fcmClientId).trim();
            Engine.fcmGateway = settings.getString("fcmgateway", Engine.fcmGateway).trim();

            // lasthasfcm is read only while lastHasFcm still holds -5.
            if(Engine.lastHasFcm==-5)
                Engine.lastHasFcm = settings.getInt("lasthasfcm", Engine.lastHasFcm);


            // Push notifications are set only when forced or not configured yet, with the default
            // push value when the key is absent.
            if(settings.forcePushConfig || !settings.pushConfigured)
                settings.setPushNotifications(settings.getInt("pushnotifications", Engine.defaultPushNotifications), 7);

            // brandname is read after brandnamestr and replaces it when both are set.
            Engine.brandName = settings.getString("brandnamestr",Engine.brandName).trim();
            Engine.brandName = settings.getString("brandname",Engine.brandName).trim();

            Engine.licenseId = settings.getString("licenseid",Engine.licenseId).trim();

            Engine.tunnelServerAddress = settings.getString("tunnelserveraddress",Engine.tunnelServerAddress).trim();

            // preconfigured address
            Engine.preconfigServerAddress = settings.getString("preconfig_serveraddress",Engine.preconfigServerAddress).trim();

            settings.opusExt = settings.getString("opusext",settings.opusExt).trim();

            settings.dropDuplicatePackets =  settings.getInt("dropduplicatepackets",settings.dropDuplicatePackets);

            // A non-empty lastpresence replaces the stored one; invisible, in any case, records
            // the current time in invisibleSince, and any other presence resets it to 0.
            String presKey = settings.getString("lastpresence", settings.lastPresence);
            if(presKey.length()>0)
            {
                settings.lastPresence = presKey;
                if(settings.lastPresence.equalsIgnoreCase("invisible"))
                {
                    settings.invisibleSince = Engine.now();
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

            // opusallpayload above 0 sets all four Opus payload numbers at once, overriding the
            // individual keys read just above.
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

            // The transport falls back in order: the transport key, presetTransport, the current
            // transport, then 0, while transportSetting keeps the raw configured value, even a
            // negative one. For example transport=-1 with presetTransport -1 and current transport
            // 2 gives 2. itransport can still replace the result.
            int trstype = settings.getInt("transport",settings.transportSetting);
            settings.transportSetting = trstype;
            if(trstype<0)
                trstype = settings.presetTransport;
            if(trstype<0)
                trstype = settings.transport;
            if(trstype<0)
                trstype = 0;

            settings.transport = trstype;

            settings.transport = settings.getInt("itransport",settings.transport);

            // mediaencryption is read after mediaenc and wins; configuredMediaEncryption keeps the
            // result as read from configuration.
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

            settings.autoProvisioningMode = settings.getInt("autoprovisioning",settings.autoProvisioningMode);

            // showServerInput 1 is resolved here: 0 when a fixed server address exists, otherwise
            // 2.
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

            // ssidMatched is set to 1 on a case-insensitive match and is not reset here on a
            // mismatch.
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



            // serveraddressfirst is used only when directserveraddress is empty.
            if(Engine.directServerAddress.length()<1)
                Engine.directServerAddress = settings.getString("serveraddressfirst","").trim();

            settings.audioDeviceIn = settings.getString("audiodevicein",settings.audioDeviceIn).trim();
            settings.audioDeviceOut = settings.getString("audiodeviceout",settings.audioDeviceOut).trim();

            settings.audioDeviceRing = settings.getString("audiodevicering",settings.audioDeviceRing).trim();


            settings.profileStatusText = settings.getString("profilestatustext",settings.profileStatusText).trim();
            settings.changeCodecForConf = settings.getInt("changecodecforconf",settings.changeCodecForConf);
            settings.allowRuntimeCodecChange = settings.getInt("allowruntimecodecchange",settings.allowRuntimeCodecChange);

            // Server modes 3, 4 and 5 without a direct server address set callMode 2 and clear
            // useStun unless it is 5 or more; the usestun keys read below can set it again.
            if((settings.getServerMode()==3 || settings.getServerMode()==4 || settings.getServerMode()==5) && Engine.directServerAddress.length()<1)
            {
                settings.callMode = 2;

                if(Engine.useStun<5)
                  Engine.useStun = 0;
            }

            settings.useRport = settings.getInt("userport",settings.useRport);
            settings.useRport = settings.getInt("use_rport",settings.useRport);


            // The last present of usestun, use_stun and use_fast_stun wins; any value above 5 is
            // then reduced to 2.
            Engine.useStun = settings.getInt("usestun",Engine.useStun);
            Engine.useStun = settings.getInt("use_stun",Engine.useStun);
            Engine.useStun = settings.getInt("use_fast_stun",Engine.useStun);

            if(Engine.useStun>5)
                Engine.useStun = 2;

            // The STUN flag is chained through the phone parameters the same way; when
            // use_fast_stun resolves below 1 rtpStun becomes 0, but the rtpstun key read next can
            // override that.
            stunEnabled = phone.getParameter("usestun",1)>0;
            stunEnabled = phone.getParameter("use_stun",stunEnabled?1:0)>0;
            if(phone.getParameter("use_fast_stun",stunEnabled?1:0)<1)
                Engine.rtpStun = 0;


            Engine.rtpStun = settings.getInt("rtpstun",Engine.rtpStun);
            // With rtpStun 0, a p2pRtp below 2 is cleared; the p2p keys read further down may set
            // it again.
            if(Engine.rtpStun==0 && Engine.p2pRtp<2)
                Engine.p2pRtp = 0;

            if(Engine.rtpStun==1) // disable rtp stun on lan
            {
                // rtpStun 1 becomes -1 when the looked-up local address is a LAN address or the
                // server IP matches the looked-up address.
                if(settings.isLanAddress(settings.lookupSetting(45561,false)) || settings.addressMatches(settings.getServerIp(),settings.lookupString(4555)))
                {
                    Engine.rtpStun = -1;
                    settings.log(5,"EVENT, turn off rtp stun on lan");
                }
            }


            settings.dnsRecordTimeout = settings.getInt("dnsrecordtimeout",settings.dnsRecordTimeout);

            // p2pRtp takes the last present of p2prtp, fast_ice and use_fast_ice.
            Engine.p2pRtp = settings.getInt("p2prtp",Engine.p2pRtp);
            Engine.p2pSignaling = settings.getInt("p2psignaling",Engine.p2pSignaling);
            Engine.p2pRtp = settings.getInt("fast_ice",Engine.p2pRtp);
            Engine.p2pRtp = settings.getInt("use_fast_ice",Engine.p2pRtp);


            Engine.p2pRtpEncrypt = settings.getInt("p2prtpencryt",Engine.p2pRtpEncrypt);

            if(Engine.p2pRtp<1)
                settings.log(5,"EVENT, not using p2prtp");


            // aqtest above 0 turns off both p2pRtp and useStun after all their keys have been
            // read.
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

            // For each codec pair the underscore form is read second, so for example use_gsm wins
            // over usegsm when both are set.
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
            // At most one branch fires, and only while the value is 1: any non-empty codec key in
            // the list turns it off whatever that key's value, so use_g729=0 also clears it.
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

            // redialonfail defaults to 2, which leaves allowRecall alone; 0 caps it at 1 and 1
            // raises it to at least 3. An explicit allowrecall read next replaces either result.
            int redialOnFail = settings.getInt("redialonfail",2);

            if(redialOnFail==0)
            {
               if(settings.allowRecall>1)
                  settings.allowRecall = 1;
            }
            else if(redialOnFail==1)
            {
                if(settings.allowRecall<3)
                    settings.allowRecall = 3;
            }
            settings.allowRecall = settings.getInt("allowrecall",settings.allowRecall);


            settings.jitterSize  = settings.getInt("jittersize",settings.jitterSize);
            // jitterSize outside 0 to 6 is reset to 3; for example 9 becomes 3.
            if(settings.jitterSize<0 || settings.jitterSize>6)
               settings.jitterSize = 3;
            settings.allowSpeedup = settings.getInt("allowspeedup",settings.allowSpeedup);
            settings.allowFirstDrop = settings.getInt("allowfirstdrop",settings.allowFirstDrop);

            settings.rtpPortSetting = settings.getInt("rtpport",settings.rtpPortSetting);
            settings.incRtpPort = settings.getInt("incrtpport",settings.incRtpPort);
            settings.signalingPort = settings.getInt("signalingport",settings.signalingPort);


            settings.fawLocalIp  = settings.getString("fawlocalip",settings.fawLocalIp).trim();
            settings.localIp  = settings.getString("localip",settings.localIp).trim();
            // setLocalIp is called with the trimmed localip value even when it is empty.
            settings.setLocalIp(settings.localIp);

            settings.bindToLocalIp = settings.getInt("bindtolocalip",settings.bindToLocalIp);
            settings.bindIp = settings.getString("bindip",settings.bindIp);


            settings.handleSipAlg = settings.getInt("handlesipalg",settings.handleSipAlg);
            settings.disableWriteToDesktop = settings.getInt("disablewritetodesktop",settings.disableWriteToDesktop);

            settings.natOpenPackets = settings.getInt("natopenpackets",settings.natOpenPackets);

            // media streaming
            if(settings.licenseLevel>=40)
            {
              // These streaming keys are read only at license level 40 or above; below that only a
              // warning is logged when an in or out streaming target is set.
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

            if(settings.licenseLevel>30)
            {
              // Extra register accounts and old FCM accounts are read only above license level 30.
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

            // usecommdevice 0 sets focusAudio 1 and 1 sets 2; other values leave it. The
            // focusaudio key read later can still replace it.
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
            // On Android a present androidvoicerecording replaces voicerecording with 1 or 0.
            if(Engine.isAndroid && settings.getString("androidvoicerecording","").length()>0)
            {
              if(settings.getBoolean("androidvoicerecording",false))
                  settings.voiceRecording = 1;
              else
                  settings.voiceRecording = 0;
            }
            String recUpload = settings.getString("voicerecupload","").trim();
            // setVoiceRecUpload is called only for a non-empty value, so an earlier upload target
            // stays otherwise.
            if(recUpload.length()>0)
                settings.setVoiceRecUpload(recUpload);


            settings.voiceRecFormat = settings.getInt("voicerecformat",settings.voiceRecFormat);

            settings.syncVoiceRec = settings.getInt("syncvoicerec",settings.syncVoiceRec);
            settings.maxVoiceRecDiff = settings.getInt("maxvoicerecdiff",settings.maxVoiceRecDiff);

            // Synchronised voice recording is turned off when enableAudioStreams is below 3.
            if(settings.enableAudioStreams<3)
                settings.syncVoiceRec = 0;

            settings.voiceRecordingBuff = settings.getInt("voicerecordingbuff",settings.voiceRecordingBuff);

            settings.voiceRecFilename = settings.getInt("voicerecfilename",settings.voiceRecFilename);
            settings.voiceRecordingUploadSec = settings.getInt("voicerecordinguploadsec",settings.voiceRecordingUploadSec);

            // uploadretry is read after ftpretry and wins when both are set.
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
            settings.maxQueueSize = settings.getInt("audioqueuemaxsize",settings.maxQueueSize);

            settings.audioRecThread = settings.getInt("audiorecthread",settings.audioRecThread);
            settings.audioPlayThread = settings.getInt("audioplaythread",settings.audioPlayThread);
            settings.audioPlayThread2 = settings.getInt("audioplaythread2",settings.audioPlayThread2);
            settings.asyncAudioOpen = settings.getInt("asyncaudioopen",settings.asyncAudioOpen);

            settings.discOnTransfer = settings.getInt("discontransfer",settings.discOnTransfer);
            settings.allowVendorServices = settings.getInt("allowmizuservices",settings.allowVendorServices);

            settings.checkSubscriptionState = settings.getInt("checksubscriptionstate",settings.checkSubscriptionState);
            settings.ackForAuthRequest = settings.getInt("ackforauthrequest",settings.ackForAuthRequest);
            // A timer interval below 1 is replaced by 10.
            settings.timerInterval = settings.getLong("timer",settings.timerInterval);
            if(settings.timerInterval<1)
                settings.timerInterval = 10;

            settings.timer2Interval = settings.getLong("timer2",settings.timer2Interval);
            // timer2 outside 1 to 1000 becomes 10; any other value than 10 sets timer2Period to
            // value times 12000, for example 5 gives 60000, while 10 leaves the period unchanged.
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

            // An unsupported SIP charset is replaced by UTF-8, or by ISO-8859-1 when the name was
            // already UTF-8; if that is unsupported too the charset becomes empty. For example foo
            // becomes UTF-8.
            if(Engine.charsetSip.length()>0)
            {
                try
                {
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
                    settings.logException(5,"phone.charset_sip not supported",e1);
                }
            }

            // Same fallback for the byte charset; charsetMedia gets no such check.
            if(Engine.charsetBytes.length()>0)
            {
                try
                {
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
                    settings.logException(5,"phone.charset_bytes not supported",e1);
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

            // adbtlc triggers one of two phone calls for the values 741 and 914; any other value
            // does nothing.
            int flagsq = settings.getInt("adbtlc",0);
            if(flagsq==741)
                phone.API_SetBChange();
            else if(flagsq==914)
                phone.API_SetAChange();

            // Voicemail is forced off below license level 30, after its keys were read.
            if(settings.licenseLevel<30)
              settings.voicemail = 0;

            Engine.voicemailNumber = settings.getString("voicemailnum",Engine.voicemailNumber);
            settings.mustConnect = settings.getBoolean("mustconnect",settings.mustConnect);
            settings.preferUserSettings = settings.getBoolean("preferusersettings",settings.preferUserSettings);
            settings.hasHold = settings.getBoolean("hashold",settings.hasHold);
            settings.hasMute = settings.getBoolean("hasmute",settings.hasMute);
            settings.checkSrvRecords = settings.getInt("checksrvrecords",settings.checkSrvRecords);


            settings.checkMultiARecords = settings.getInt("checkmultiarecords",settings.checkMultiARecords);


            // srvcanfailower is read after dnscanfailower and wins when both are set.
            settings.srvCanFailover = settings.getInt("dnscanfailower",settings.srvCanFailover);
            settings.srvCanFailover = settings.getInt("srvcanfailower",settings.srvCanFailover);
            settings.srvAllWeight = settings.getInt("srvallweight",settings.srvAllWeight);

            settings.hasRedial = settings.getBoolean("hasredial",settings.hasRedial);

            settings.useAudioDevicePlayback = settings.getBoolean("useaudiodeviceplayback",settings.useAudioDevicePlayback);
            settings.checkMicrophone = settings.getInt("checkmicrophone",settings.checkMicrophone);

            // checkmicrophone 2 turns recording through the audio device on and -1 off; an
            // explicit useaudiodevicerecord read next has the final say.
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
            // sipkeepalive=false zeroes the keep-alive interval whatever keepaliveival says.
            boolean ev = settings.getBoolean("sipkeepalive",true);

            if(!ev)
                settings.keepAliveInterval = 0;


            settings.rtpKeepAliveInterval = settings.getLong("rtpkeepaliveival",settings.rtpKeepAliveInterval);
            settings.keepAliveType = settings.getInt("keepalivetype",settings.keepAliveType);

            settings.presenceExpire = settings.getLong("presenceexpiresec",settings.presenceExpire);
            settings.presenceExpire = settings.getLong("presenceexpire",settings.presenceExpire);

            settings.ringTimeout = settings.getLong("ringtimeot",settings.ringTimeout);
            settings.ringTimeout = settings.getLong("ringtimeout",settings.ringTimeout);

            settings.callTimeout = settings.getLong("calltimeout",settings.callTimeout);

            // A call timeout below 1 sets the fixed maximum of 64800000; otherwise the timeout
            // itself becomes the maximum call duration.
            if(settings.callTimeout<1)
                settings.maxCallDuration = 64800000L;
            else
                settings.maxCallDuration = settings.callTimeout;

            // Of the three spellings, hasincomingcallpopup is read last; the integer
            // incomingcallpopup then overrides: 1 or more on, 0 off, and absent (-1) no change.
            settings.hasIncomingCall = settings.getBoolean("hasincomigcall",settings.hasIncomingCall);
            settings.hasIncomingCall = settings.getBoolean("hasincomingcall",settings.hasIncomingCall);
            settings.hasIncomingCall = settings.getBoolean("hasincomingcallpopup",settings.hasIncomingCall);


            int incomingCallPopup = settings.getInt("incomingcallpopup",-1);
            if(incomingCallPopup>=1)
                settings.hasIncomingCall = true;
            else if(incomingCallPopup==0)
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


            String untranslatedMessage = settings.getString("messagedlg","");
            // A non-empty messagedlg shows a modal dialog with that text; showConfirmDialog blocks
            // this thread until the user closes it, so init pauses there.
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
            // vadStat 1 is raised to 2 on machines scoring above 1500; a vadStat above 1 then
            // raises vad to 4 unless vad is 1 or already 4 or more. The alwaysvad and vad keys
            // read afterwards replace that.
            if(settings.vadStat==1 && settings.performanceScore()>1500)
                settings.vadStat = 2;


            if(settings.vadStat>1 && settings.vad<4 && settings.vad!=1)
                settings.vad=4;


            settings.vad = settings.getInt("alwaysvad",settings.vad);
            settings.vad = settings.getInt("vad",settings.vad);


            settings.forceVad = settings.getInt("forcevad",settings.forceVad);
            settings.vadByLine = settings.getInt("vadbyline",settings.vadByLine);
            settings.proximitySensor = settings.getInt("proximitysensor",settings.proximitySensor);

            settings.plc = settings.getBoolean("plc",settings.plc);
            settings.aec  = settings.getInt("aec",settings.aec);

            // aec2 defaults to 1. Below 1 clears aecFast; above 1 sets it to 2, and above 2 also
            // sets aecVolume 2; exactly 1 with aec above 2 sets aecFast 2. For example aec2=3
            // gives aecFast 2 and aecVolume 2.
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

            // aecFast 1 is raised to 2 when aec is on but not supported; the aec_fast and
            // aec_volume keys read next override these derived values.
            if(settings.aecFast==1 && settings.aec>0 && !settings.isAecSupported())
                settings.aecFast=2;

            settings.aecFast = settings.getInt("aec_fast",settings.aecFast);
            settings.aecVolume= settings.getInt("aec_volume",settings.aecVolume);


            // With aec off, aecFast 1 is cleared; other aecFast values stay.
            if(settings.aec<1 && settings.aecFast==1)
                settings.aecFast=0;


            settings.denoise = settings.getInt("denoise",settings.denoise);
            settings.silenceSuppress = settings.getInt("silencesupress",settings.silenceSuppress);

            // silencesupress -1 becomes 1 only when performanceScore is above 1000,
            // getNetworkClass is below 1 and silenceSuppressForce is not 0; otherwise it becomes
            // 0.
            if(settings.silenceSuppress==-1)
            {
                // auto mode: enable silence suppression on slow networks
                settings.silenceSuppress = 0;
                if(settings.performanceScore()>1000 && settings.getNetworkClass()<1 && settings.silenceSuppressForce!=0)
                {
                    phone.PutToDebugLog(5,"EVENT, auto enable silence supress on slow network");
                    settings.silenceSuppress = 1;
                }
            }


            settings.silenceSuppressForce = settings.getInt("silencesupressforce",settings.silenceSuppressForce);

            // silencesupressforce 0 or 1 overrides the result above; other values leave it.
            if(settings.silenceSuppressForce==0)
                settings.silenceSuppress = 0;
            else if(settings.silenceSuppressForce==1)
                settings.silenceSuppress = 1;




            // performanceMode below 3 is raised to 3 on machines scoring above 2000.
            if(Engine.performanceMode<3 && settings.performanceScore()>2000)
                Engine.performanceMode = 3;

            settings.agc = settings.getInt("agc",settings.agc);

            settings.denoise = settings.getInt("denoise",settings.denoise);

            // silencesupress_fast defaults to the resolved silenceSuppress rather than to its own
            // current value.
            settings.silenceSuppressFast = settings.getInt("silencesupress_fast",settings.silenceSuppress);

            settings.agc = settings.getInt("agc",settings.agc);

            settings.agcFast = settings.getInt("agc_fast",settings.agcFast);

            // When aec is below 3 and AEC is not supported, aec, denoise, silenceSuppress and agc
            // are all zeroed; an aec of 3 or more keeps all four.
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
            int hasChat =  settings.getInt("haschat",-2);
            int textMessaging =  settings.getInt("textmessaging",-2);
            // textmessaging uses -2 as its absent value, so any value from -1 up is taken
            // directly. Otherwise haschat maps 0 to 0, 1 to 3, 2 to 5, 3 to 6 and 4 to -1; other
            // haschat values leave textMessaging unchanged.
            if(textMessaging>=-1)
              Engine.textMessaging = textMessaging;
            else
            {
                if(hasChat>=0)
                {
                    switch(hasChat)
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

            // An encryption series above 1 re-encrypts the stored parameters right after the
            // method and series are read.
            if(Engine.encryptionSeries>1)
                settings.reencryptParameters();

            settings.aecRecBuffCount = settings.getInt("aecrecbuffcount",settings.aecRecBuffCount);

            settings.stats = settings.getInt("stats",settings.stats);

            // jsscripstats is read after stats and wins when both are set.
            settings.stats = settings.getInt("jsscripstats",settings.stats);

            settings.rtpStat = settings.getInt("rtpstat",settings.rtpStat);
            settings.quariviaToJsMode = settings.getInt("webphonetojsmode",settings.quariviaToJsMode);
            settings.keepDeviceAwakeInCall = settings.getInt("keepdeviceawakeincall",settings.keepDeviceAwakeInCall);
            settings.httpSessionTimeout = settings.getLong("httpsessiontimeout",settings.httpSessionTimeout);

            settings.aecFilterLength = settings.getInt("aecfilterlength",settings.aecFilterLength);
            settings.checkIfSdpReceived = settings.getInt("checkifsdpreceived",settings.checkIfSdpReceived);

            settings.autoCfgSave = settings.getInt("autocfgsave",settings.autoCfgSave);
            settings.asyncFileSave = settings.getInt("asyncfilesave",settings.asyncFileSave);

            // With automatic config saving off, the save check box is hidden.
            if(settings.autoCfgSave==0)
              phone.jCheckBox1.setVisible(false);

            settings.unlockPhone = settings.getBoolean("unlockphone",settings.unlockPhone);

            settings.multilineGui = settings.getBoolean("multilinegui",settings.multilineGui);
            settings.handleAppletStop = settings.getBoolean("handleappletstop",settings.handleAppletStop);
            settings.cpuAlwaysPartialLock = settings.getBoolean("cpualwayspartiallock",settings.cpuAlwaysPartialLock);
            settings.cpuPartialLock = settings.getBoolean("cpupartiallock",settings.cpuPartialLock);

            settings.autoMute = settings.getInt("automute",settings.autoMute);

            settings.autoAccept = settings.getBoolean("autoaccept",settings.autoAccept);

            settings.autoAcceptSipHeader = settings.getString("autoacceptsipheader",settings.autoAcceptSipHeader).toLowerCase(Engine.locale);

            settings.autoIgnore = settings.getInt("autoignore",settings.autoIgnore);

            settings.checkNativeCall = settings.getInt("checknativecall",settings.checkNativeCall);
            Engine.nativeCallIntegration = settings.getInt("nativecallintegration",Engine.nativeCallIntegration);
            settings.hideAutoCalls = settings.getInt("hideautocalls",settings.hideAutoCalls);
            settings.useNativeAudio = settings.getInt("usenativeaudio",settings.useNativeAudio);
            Engine.checkVolumeSettings = settings.getInt("checkvolumesettings",Engine.checkVolumeSettings);

            Engine.separateChatDialog = settings.getInt("separatechatdiag",Engine.separateChatDialog);
            settings.rejectOnPhoneBusy = settings.getInt("rejectonphonebusy",settings.rejectOnPhoneBusy);

            // rejectonvoipbusy is handled only when present. Its default 3 means automatic: 0
            // below performance score 770, otherwise 1. Then 0 sets rejectOnBusy and any other
            // value clears it; rejectonbusy read further down can override. For example 3 on a
            // machine scoring 600 gives rejectOnBusy true.
            if(settings.getString("rejectonvoipbusy","").length()>0)
            {
                int rejonvoipbusy = settings.getInt("rejectonvoipbusy",3);
                if(rejonvoipbusy==3)
                {
                    if(settings.performanceScore()<770)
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
            // autoanswer_forward -1 (absent) changes nothing. 0 clears forwarding, ignore and
            // auto-accept; 1 does the same but turns auto-accept on; 2 forwards always, taking the
            // first non-empty of busy, forwardTarget and no-answer; 3 fills forwardTarget from
            // always or busy; 4 and 5 set autoIgnore 1 or 2 and clear forwarding. Values above 5
            // change nothing.
            isaanswer = settings.getInt("autoanswer_forward",-1);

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

           // A positive xdidchange is decremented and saved back on every run, so it counts down
           // across starts; for example 3 is stored as 2.
           Engine.xDidChange = settings.getInt("xdidchange",Engine.xDidChange);
            if( Engine.xDidChange >0)
            {
                Engine.xDidChange--;
                settings.setIntSetting("xdidchange", Engine.xDidChange);
            }


            settings.recAudioBuffers = settings.getInt("recaudiobuffers",settings.recAudioBuffers);
            settings.recAudioMode = settings.getInt("recaudiomode",settings.recAudioMode);


            // configuredPolling keeps polling after both keys; jsEvents takes the last present of
            // four spellings.
            settings.polling = settings.getInt("polling",settings.polling);
            settings.polling = settings.getInt("jsscriptpoll",settings.polling);
            settings.configuredPolling = settings.polling;
            settings.jsEvents = settings.getInt("events",settings.jsEvents);
            settings.jsEvents = settings.getInt("jsscriptevents",settings.jsEvents);
            settings.jsEvents = settings.getInt("jsscriptevent",settings.jsEvents);
            settings.jsEvents = settings.getInt("javascriptevents",settings.jsEvents);

            settings.setFinalCodec = settings.getInt("setfinalcodec",settings.setFinalCodec);

            settings.dtmfMode = settings.getInt("dtmfmode",settings.dtmfMode);

            settings.dtmfWait  = settings.getInt("dtmfwait",settings.dtmfWait);

            settings.callReceiver = settings.getInt("callreceiver",settings.callReceiver);

            // backgroundcalls -2 means absent. 0 sets callReceiver to 1 unless it is 0, 1 sets 2
            // and -1 sets -1; other values change nothing.
            int backgroundCalls = settings.getInt("backgroundcalls", -2);
            switch(backgroundCalls)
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
            // sendearlydtmf is read both as text and as an integer, so both fields follow the same
            // key.
            settings.sendEarlyDtmfText = settings.getString("sendearlydtmf",settings.sendEarlyDtmfText);
            settings.sendEarlyDtmf = settings.getInt("sendearlydtmf",settings.sendEarlyDtmf);

            settings.pcmaEncMode = settings.getInt("pcmaencmode",settings.pcmaEncMode);

            settings.mediaTimeout = settings.getLong("mediatimeout",settings.mediaTimeout);
            // Without a media timeout, mediatimeoutnotify defaults to 0; with one, it defaults to
            // the current notify value.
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

           // sendearlymedia true gives 5 and false gives 2, and then earlymedia is not read. Any
           // other text is read as an integer: 0 stays 0 and a positive value gets 3 added, so 1
           // becomes 4; earlymedia, read last, can replace it.
           String earlyMediaText = settings.getString("sendearlymedia", "");
            if(earlyMediaText.equals("true"))
               settings.earlyMedia = 5;
            else if(earlyMediaText.equals("false"))
               settings.earlyMedia = 2;
            else
            {
                int earlyMedia = settings.getInt("sendearlymedia", -1);
                if(earlyMedia>=0)
                {
                    if(earlyMedia>0)
                        earlyMedia+=3;
                    settings.earlyMedia = earlyMedia;
                }

                settings.earlyMedia = settings.getInt("earlymedia", settings.earlyMedia);
            }

        }catch(Throwable e1)
        {
            // Any throw in the block lands here: fields after the failing read keep their previous
            // values, and initState 3 marks the partial load.
            settings.initState = 3;
            settings.logException(3,"init 0", e1);
        }


    }

    // applies the server, proxy and user settings from the configuration parameters
    private void applyServerConfig()
    {
        // step records the last step reached, so the exception log shows where phone init stopped.
        int step = 0;
        try
        {
            step = 1;
            // Without a phone the return leaves the whole method, so no server or user field is
            // set.
            if (phone == null)
            {
                step = 2;
                settings.log(1, "ERROR, wp is null on init");
                return;
            }
            
            step = 3;
            // InitJSObj runs first, then the volume settings are loaded for both directions; step
            // shows which of these threw.
            phone.InitJSObj();
            step = 4;
            phone.LoadVolumeSettings(true);
            phone.LoadVolumeSettings(false);
        }
        catch (Throwable th)
        {
            settings.logException(3, "init 43434 " + "(" + settings.intToStr(step) + ")", th);
        }
        
        try
        {
            // autoCallMode above 1 defaults auto_call to true, exactly 1 to false, and 0 or below
            // to its current value. In each case a present call key is used, and autocall only
            // when call is absent.
            if (settings.autoCallMode > 0)
            {
                if (settings.autoCallMode > 1)
                {
                    if (settings.getString("call", "").length() > 0) phone.auto_call = settings.getBoolean("call", true); else phone.auto_call = settings.getBoolean("autocall", true);
                }
                else
                {
                    if (settings.getString("call", "").length() > 0) phone.auto_call = settings.getBoolean("call", false); else phone.auto_call = settings.getBoolean("autocall", false);
                }
            }
            else
            {
                if (settings.getString("call", "").length() > 0) phone.auto_call = settings.getBoolean("call", phone.auto_call); else phone.auto_call = settings.getBoolean("autocall", phone.auto_call);
            }
        } catch (Throwable th2) {}
        
        try
        {
            // The upper server values are lowercased with settings.locale and trimmed on every
            // run.
            settings.upperServer = settings.getString("upperserver", settings.upperServer).toLowerCase(settings.locale).trim();
            settings.upperServerDomain = settings.getString("upperserverdomain", settings.upperServerDomain).toLowerCase(settings.locale).trim();
            settings.upperProxy = settings.getString("upperproxy", settings.upperProxy).toLowerCase(settings.locale).trim();
            settings.log(5, "EVENT, upper server set0 to " + settings.upperServer + " / " + settings.upperServerDomain + " / " + settings.upperProxy);

            // The upper server or domain is appended to serverList as ,name, only when the list is
            // non-empty, contains the marker uppersrv and does not already hold that name.
            if (settings.upperServer.length() > 0 && settings.serverList.length() > 0 && settings.serverList.indexOf(settings.upperServer) < 0 && settings.serverList.indexOf("uppersrv") >= 0)
            {
                settings.serverList += "," + settings.upperServer.toLowerCase(settings.locale) + ",";
            }
            if (settings.upperServerDomain.length() > 0 && settings.serverList.length() > 0 && settings.serverList.indexOf(settings.upperServerDomain) < 0 && settings.serverList.indexOf("uppersrv") >= 0)
            {
                settings.serverList += "," + settings.upperServerDomain.toLowerCase(settings.locale) + ",";
            }

            // The base address comes from serveraddress_orig, then serveraddress, then
            // serveraddress_user, each used only when the earlier one is empty; the s63g45 key
            // replaces the result when set.
            String serveraddr_user = settings.getString("serveraddress_user", "").trim();
            String serveraddr_orig = settings.getString("serveraddress_orig", settings.defaultServerAddress).trim();
            String serveraddr = serveraddr_orig;
            if (serveraddr_orig.trim().length() < 1)
            {
                serveraddr_orig = settings.getString("serveraddress", settings.defaultServerAddress).trim();
                serveraddr = serveraddr_orig;
                if (serveraddr_orig.trim().length() < 1)
                {
                    serveraddr = serveraddr_user;
                    serveraddr_orig = serveraddr;
                }
            }

            serveraddr = settings.getString("s63g45", serveraddr).trim();
            if (serveraddr.length() > 0)
            {
                // One fixed alias value, compared ignoring case, is expanded to voip. followed by
                // brandDomain.
                if (serveraddr.equalsIgnoreCase("mizu"))
                {
                    serveraddr = "voip." + settings.brandDomain;
                }
            }

            phone.wrongserveraddress = false;
            // Template placeholders count as not configured: the address is cleared,
            // wrongserveraddress is set and the status text reports it.
            if (serveraddr.equalsIgnoreCase("YOURSIPDOMAIN.COM") ||
                serveraddr.equalsIgnoreCase("serveraddress") ||
                serveraddr.equalsIgnoreCase("YOURSIPDOMAIN") ||
                serveraddr.equalsIgnoreCase("mydomain.com") ||
                serveraddr.indexOf("ENTER ") == 0 ||
                serveraddr.indexOf("SERVERADDRESS") == 0)
            {
                phone.wrongserveraddress = true;
                serveraddr = "";
                settings.log(1, "ERROR, the serveraddress is not configured");
                phone.SetStatusText("Serveraddress is not configured");
            }

            // The operator code comes from the first dotless name among the user-entered address,
            // the resolved address, the upper server and domain (only with upperServerLevel above
            // 0) and the stored serveraddress, upperserver and upperserverdomain; such a match
            // also sets usernamehasnodomain. With no dotless name, the first non-empty of user
            // address, address, upper server and domain is used without the flag. For example
            // serveraddress_user pbx1 gives the code from pbx1 and sets the flag.
            boolean usernamehasnodomain = false;
            if (serveraddr_user.length() > 0 && serveraddr_user.indexOf(".") < 0)
            {
                usernamehasnodomain = true;
                settings.operatorCode = settings.ToOpCode(serveraddr_user);
            }
            else if (serveraddr.length() > 0 && serveraddr.indexOf(".") < 0)
            {
                usernamehasnodomain = true;
                settings.operatorCode = settings.ToOpCode(serveraddr);
            }
            else if (settings.upperServer.length() > 0 && settings.upperServer.indexOf(".") < 0 && settings.upperServerLevel > 0)
            {
                usernamehasnodomain = true;                
                settings.operatorCode = settings.ToOpCode(settings.upperServer);
            }
            else if (settings.upperServerDomain.length() > 0 && settings.upperServerDomain.indexOf(".") < 0 && settings.upperServerLevel > 0)
            {
                usernamehasnodomain = true;
                settings.operatorCode = settings.ToOpCode(settings.upperServerDomain);
            }
            else if (settings.GetStored("serveraddress").length() > 0 && settings.GetStored("serveraddress").indexOf(".") < 0)
            {
                usernamehasnodomain = true;
                settings.operatorCode = settings.ToOpCode(settings.GetStored("serveraddress"));
            }
            else if (settings.GetStored("upperserver").length() > 0 && settings.GetStored("upperserver").indexOf(".") < 0 && settings.upperServerLevel > 0)
            {
                usernamehasnodomain = true;
                settings.operatorCode = settings.ToOpCode(settings.GetStored("upperserver"));
            }
            else if (settings.GetStored("upperserverdomain").length() > 0 && settings.GetStored("upperserverdomain").indexOf(".") < 0 && settings.upperServerLevel > 0)
            {
                usernamehasnodomain = true;
                settings.operatorCode = settings.ToOpCode(settings.GetStored("upperserverdomain"));
            }
            else if (serveraddr_user.length() > 0)
            {
                settings.operatorCode = settings.ToOpCode(serveraddr_user);
            }
            else if (serveraddr.length() > 0)
            {
                settings.operatorCode = settings.ToOpCode(serveraddr);
            }
            else if (settings.upperServer.length() > 0)
            {
                settings.operatorCode = settings.ToOpCode(settings.upperServer);
            }
            else if (settings.upperServerDomain.length() > 0)
            {
                settings.operatorCode = settings.ToOpCode(settings.upperServerDomain);
            }

            // A dotted user-entered address replaces an empty or dotless one.
            if ((serveraddr.length() < 1 || serveraddr.indexOf(".") < 0) && serveraddr_user.length() > 0 && serveraddr_user.indexOf(".") > 0)
            {
                serveraddr = serveraddr_user;
            }
            // An outbound server replaces the address unless keepServerAddress is set and an
            // address is already present.
            if (settings.outboundServer.length() > 0 && (!settings.keepServerAddress || serveraddr.length() < 1))
            {
                serveraddr = settings.outboundServer;
            }
            // A dotted defaultServerAddress is the last fallback for an empty or dotless address.
            if ((serveraddr.length() < 1 || serveraddr.indexOf(".") < 0) && settings.defaultServerAddress.length() > 0 && settings.defaultServerAddress.indexOf(".") > 0)
            {
                serveraddr = settings.defaultServerAddress;
            }
            
            // With provisioning info and upperServerLevel above 0, an empty or dotless upper
            // server is filled from a dotted upper server domain, or else from the fallback upper
            // server when the level is above 1. indexOf below 1 also treats a name starting with a
            // dot as dotless.
            if (settings.provisioningInfo.length() > 0 && settings.upperServerLevel > 0)
            {
                if (
                    (settings.upperServer.length() < 1 || settings.upperServer.indexOf(".") < 1) && 
                    (settings.upperServerDomain.length() > 0 && settings.upperServerDomain.indexOf(".") > 0))
                {
                    settings.upperServer = settings.upperServerDomain;
                    settings.log(5, "EVENT, upper server set1 to " + settings.upperServer);
                }
                else if ((settings.upperServer.length() < 1 || settings.upperServer.indexOf(".") < 1) && settings.fallbackUpperServer.length() > 0 && settings.fallbackUpperServer.indexOf(".") > 0 && settings.upperServerLevel > 1)
                {
                    settings.upperServer = settings.fallbackUpperServer;
                    settings.log(5, "EVENT, upper server set2 to " + settings.upperServer);
                }
            }

            // The state starts at 0 and becomes 1 when the mode is above 0 and either the name has
            // no domain or the mode is 2 or more; disabled provisioning or runMode 1 sets it back
            // to 0. With a dotted address it rises to 3 for mode 3 or more, for provisioning info
            // with level above 1 and no dotted upper server, or when the operator code differs
            // from the stored lastopcode; an empty or dotless address gives 4.
            settings.autoProvisioningState = 0;
            if (settings.autoProvisioningMode > 0 && (usernamehasnodomain || settings.autoProvisioningMode >= 2))
            {
                settings.autoProvisioningState = 1;
                if (settings.autoProvisioningDisabled || settings.runMode == 1) settings.autoProvisioningState = 0;                
                else if (serveraddr.length() >= 1 && serveraddr.indexOf(".") >= 0)
                {
                    if (settings.autoProvisioningMode >= 3)
                    {
                        settings.autoProvisioningState = 3;
                    }
                    else if (settings.provisioningInfo.length() > 0 && settings.upperServerLevel > 1 && (settings.upperServer.length() < 1 || settings.upperServer.indexOf(".") < 0))
                    {
                        settings.autoProvisioningState = 3;
                    }
                    else if (settings.operatorCode.length() > 0)
                    {
                        settings.lastOperatorCode = settings.GetStored("lastopcode");
                        if (settings.lastOperatorCode.length() > 0 && !settings.operatorCode.equals(settings.lastOperatorCode))
                        {
                            settings.autoProvisioningState = 3;
                        }
                    }
                }
                else
                {
                    settings.autoProvisioningState = 4;
                }
                
                // State 3 with provisioning info drops to 2, so it takes the second AutoProvision
                // call below instead of the first.
                if (settings.autoProvisioningState == 3 && settings.provisioningInfo.length() > 0) settings.autoProvisioningState = 2;
                settings.log(5, "EVENT, autoprovisioning check " + settings.intToStr(settings.autoProvisioningMode) + " " + settings.intToStr(settings.autoProvisioningState) + " " + serveraddr + " " + settings.upperServer);

                // States 3 and 4 call AutoProvision with true, false and source 1 and log an error
                // on failure; states 1 and 2 use false, true and source 2 and only log an event.
                // On success the provisioned server replaces the address and the state is capped
                // at 1. For example mode 1, user address pbx1, address sip.example.org, no
                // provisioning info and a stored lastopcode different from the code for pbx1 give
                // state 3.
                if (settings.autoProvisioningState >= 3)
                {
                    settings.AutoProvision(settings.operatorCode, true, false, 1);
                    if (settings.provisionedServer.length() > 0)
                    {
                        if (settings.autoProvisioningState > 1) settings.autoProvisioningState = 1;
                        serveraddr = settings.provisionedServer;
                        settings.log(5, "EVENT, upperserver after autoprovisioning a is: " + serveraddr);
                    }
                    else
                    {
                        settings.log(1, "ERROR, autoprovisioning failed");
                        phone.SetStatusText("Autoprovisioning failed");
                        settings.log(5, "EVENT, upperserver after autoprovisioning b is: " + serveraddr);
                    }
                }
                else if (settings.autoProvisioningState >= 1)
                {
                    settings.AutoProvision(settings.operatorCode, false, true, 2);
                    if (settings.provisionedServer.length() > 0)
                    {
                        if (settings.autoProvisioningState > 1) settings.autoProvisioningState = 1;
                        serveraddr = settings.provisionedServer;
                        settings.log(5, "EVENT, upperserver after autoprovisioning c is: " + serveraddr);
                    }
                    else
                    {
                        settings.log(5, "EVENT, upperserver after autoprovisioning d is: " + serveraddr);
                    }
                }
            }
            // After provisioning the address is checked again: empty only sets wrongserveraddress,
            // while a placeholder is also cleared and reported.
            if (serveraddr.length() < 1)
            {
                phone.wrongserveraddress = true;
            }
            else if (serveraddr.equalsIgnoreCase("YOURSIPDOMAIN.COM") ||
                serveraddr.equalsIgnoreCase("serveraddress") ||
                serveraddr.equalsIgnoreCase("YOURSIPDOMAIN") ||
                serveraddr.equalsIgnoreCase("mydomain.com") ||
                serveraddr.indexOf("ENTER ") == 0 ||
                serveraddr.indexOf("SERVERADDRESS") == 0)
            {
                phone.wrongserveraddress = true;
                serveraddr = "";
                settings.log(1, "ERROR, the serveraddress is not configured correctly");
                phone.SetStatusText("Serveraddress is not configured correctly");
            }
            
            // A dotted tunnel server address is the fallback when the address is still empty or
            // dotless.
            if ((serveraddr.length() < 1 || serveraddr.indexOf(".") < 0) && settings.tunnelServerAddress.length() > 0 && settings.tunnelServerAddress.indexOf(".") > 0)
            {
                serveraddr = settings.tunnelServerAddress;
                settings.log(5, "EVENT, set serveraddr after tunnel server addr: " + serveraddr);
            }

            // An address containing brandDomain raises a transportMode below 3 to 7, sets
            // transportLevel 2 and a timeout of at least 40; any other address turns mode 7 back
            // into defaultTransportMode when that is 0 or more.
            if (serveraddr.indexOf(settings.brandDomain) >= 0)
            {
                if (settings.transportMode < 3) settings.transportMode = 7;
                settings.transportLevel = 2;
                if (settings.transportTimeout < 40) settings.transportTimeout = 40;
                settings.log(5, "EVENT," + "set iswsptrt1 to " + settings.intToStr(settings.transportMode));
            }
            else if (settings.transportMode == 7 && settings.defaultTransportMode >= 0)
            {
                settings.transportMode = settings.defaultTransportMode;
                settings.log(5, "EVENT," + "set iswsptrt2 to " + settings.intToStr(settings.transportMode));
            }
            
            // trough_serverdomainandport and trough_serveraddr are read second and win over
            // gateway and gatewayaddr.
            settings.gateway = settings.getString("gateway", settings.gateway).trim();
            settings.gateway = settings.getString("trough_serverdomainandport", settings.gateway).trim();
            settings.gatewayAddress = settings.getString("gatewayaddr", settings.gatewayAddress).trim();
            settings.gatewayAddress = settings.getString("trough_serveraddr", settings.gatewayAddress).trim();
            
            settings.proxyAddress = settings.getString("proxyaddress", settings.proxyAddress).trim();

            // The proxy address falls back from proxyaddress to sipproxy to settings.proxyAddress.
            phone.cfgproxyaddress = settings.getString("proxyaddress", "").trim();
            if (phone.cfgproxyaddress.length() < 1) phone.cfgproxyaddress = settings.getString("sipproxy", "").trim();
            if (phone.cfgproxyaddress.length() < 1) phone.cfgproxyaddress = settings.proxyAddress;
            
            // callTo is placed in the field only when the field is still empty, so a destination
            // already entered is kept.
            if (settings.callTo.length() > 0 && phone.GetFieldCallto().length() < 1)
            {
                phone.SetFieldCallto(settings.callTo, true);
            }
            
            // The configured proxy becomes the active proxy when there is no outbound server, or
            // when it equals settings.proxyAddress.
            if (phone.cfgproxyaddress.length() > 0 && (settings.outboundServer.length() < 1 || phone.cfgproxyaddress.equalsIgnoreCase(settings.proxyAddress)))
            {
                phone.usr_proxydomainandport = phone.cfgproxyaddress;
                phone.origproxyaddress = phone.usr_proxydomainandport;
            }

            // TLS transport: default to port 5061 where no port is given
            if (settings.transportType == 2)
            {
                // Only entries without a colon get the port, and the server address gets it only
                // when no proxy is configured; for example sip.example.org becomes
                // sip.example.org:5061.
                if (phone.cfgproxyaddress.length() > 0 && phone.cfgproxyaddress.indexOf(':') < 0) phone.cfgproxyaddress += ":5061";
                if (phone.usr_proxydomainandport.length() > 0 && phone.usr_proxydomainandport.indexOf(':') < 0) phone.usr_proxydomainandport += ":5061";
                if (serveraddr.length() > 0 && serveraddr.indexOf(':') < 0 && phone.cfgproxyaddress.length() < 1) serveraddr += ":5061";
            }

            if (serveraddr.length() > 0)
            {
                phone.SetFieldServer(serveraddr, true);
            }
            // A preset username is placed first; the username chain below may then replace it.
            if (settings.presetUsername.length() > 0) phone.SetFieldUsername(settings.presetUsername);

            String in_ui = settings.CleanValue(settings.getString("username", ""));
            String in_as = settings.CleanValue(settings.getString("sipusername", ""));
            String in_uo = settings.getString("oldusername", "");
            String in_so = settings.getString("oldsipusername", "");
            // When username and sipusername differ and both old values are set and equal, the
            // current value matching the old one is taken as a stale cached copy and cleared
            // together with its old key. For example username 100, sipusername 200 and both old
            // values 200 clear sipusername.
            if (in_ui.length() > 0 && in_as.length() > 0 && !in_ui.equals(in_as)) 
            {
                if (in_uo.length() > 0 && in_so.length() > 0 && in_uo.equals(in_so))
                {
                    if (in_uo.equals(in_as)) // sipusername used last time
                    {
                        phone.PutToDebugLog(5, "EVENT,clear old cached sipusername " + in_as);
                        in_as = "";
                        settings.setParam("sipusername", "");
                        settings.setParam("oldsipusername", "");
                    }
                    else if (in_uo.equals(in_ui)) // username used last time
                    {
                        phone.PutToDebugLog(5, "EVENT,clear old cached username " + in_ui);
                        in_ui = "";
                        settings.setParam("username", "");
                        settings.setParam("oldusername", "");
                    }
                }
            }

            // The username is resolved from the field, then callerid, then username, then t47r41;
            // the placeholder USERNAME is dropped when the stored password is the placeholder
            // PASSWORD and no override password exists.
            String unam = phone.GetFieldUsername();
            unam = settings.CleanValue(settings.getString("callerid", unam));
            unam = settings.CleanValue(settings.getString("username", unam));
            String u1 = settings.getString("t47r41", unam).trim();
            if (u1.equals("USERNAME") && settings.GetStored("password").equals("PASSWORD") && settings.passwordOverride.length() < 1)
            {
                u1 = "";
            }
            phone.SetFieldUsername(u1);

            // The auth username is resolved from the field, sipusername and authusername; a
            // placeholder falls back to the resolved username.
            String authnam = settings.CleanValue(settings.getString("sipusername", phone.GetFieldAuthusername()));
            authnam = settings.CleanValue(settings.getString("authusername", authnam));
            if (authnam.equals("USERNAME") && settings.GetStored("password").equals("PASSWORD") && settings.passwordOverride.length() < 1)
            {
                authnam = u1;
            }
            if (authnam.equals("USERNAME") && settings.GetStored("password").equals("PASSWORD") && settings.passwordOverride.length() < 1)
            {
                authnam = "";
            }
            // When the auth name is empty or equals the username and callerid holds a different
            // value, callerid becomes the shown username and the old username moves to the auth
            // name. For example username 100, auth name 100 and callerid 555 give username 555 and
            // auth name 100.
            if ((authnam.equals(u1) || authnam.length() < 1) && settings.getString("callerid", u1).length() > 0)
            {
                String u2 = settings.CleanValue(settings.getString("callerid", u1));
                if (!u2.equals(u1))
                {
                    authnam = u1;
                    u1 = u2;                    
                    phone.SetFieldUsername(u1);
                }
            }
            phone.SetFieldAuthusername(authnam);
            phone.PutToDebugLog(5, "EVENT,sipusername (auth) is " + authnam);
            phone.PutToDebugLog(5, "EVENT,username (callerid) is " + u1);
            phone.PutToDebugLog(5, "EVENT,callto is " + settings.callTo + " " + phone.GetFieldCallto());
            
            // The display name keeps the field's current text when the key is absent.
            phone.SetFieldDisplayname(settings.getString("displayname", phone.GetFieldDisplayname()));
        }
        
        catch (Throwable th) {}
    }
    

	/**
	 * Runs the license check, decides encryption and tunneling, adjusts transport for the provider
	 * host and connection modes, reads API, STUN, exit and statistics keys and applies the video
	 * presets. Each block has its own catch, most of which drop the exception without logging, so
	 * a failure skips only the rest of that block.
	 */
	private void applyConfiguration() {
		try {
			phone.PutToDebugLog(5, "EVENT, " + settings.instanceTag
					+ " trigger txr");
			int ii;
			// licenseResult 1 shows a failure dialog, worded for a user abort when
			// licenseUserAbort is 1, and 2 shows a success dialog; other results show nothing.
			// Both dialogs are modal and hold this thread.
			settings.verifyLicense();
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

			// ii becomes the default for usetunneling: 1 normally, 0 when currTunneledCall is
			// above 102 and tunneling is not possible, 2 when useTunneling is already 2 or more.
			// It uses currTunneledCall before the currtunneledcall key is read below.
			ii = 1;
			if ((settings.currTunneledCall > 102) && (!Engine.canTunnel())) {
				ii = 0;
			} else {
				if (Engine.useTunneling >= 2) {
					ii = 2;
				}
			}
			// encryptionMode 1 takes the first non-empty of encrypt, encrypted, useencryption and
			// use_encryption; 0 forces encryption off and 2 on; other modes leave useEncryption
			// unchanged.
			if (settings.encryptionMode == 1) {
				String tmp = settings.getString("encrypt", "");
				if (tmp.length() < 1) {
					tmp = settings.getString("encrypted", "");
				}
				if (tmp.length() < 1) {
					tmp = settings.getString("useencryption", "");
				}
				if (tmp.length() < 1) {
					tmp = settings.getString("use_encryption", "");
				}
				Engine.useEncryption = settings.parseBool(tmp
						.toLowerCase(Engine.defaultLocale).trim(),
						Engine.useEncryption);
			} else if (settings.encryptionMode == 0) {
				Engine.useEncryption = false;
			} else if (settings.encryptionMode == 2) {
				Engine.useEncryption = true;
			}

			// Encryption without a key forces a transportMode below 5 down to 0.
			if ((Engine.useEncryption) && (Engine.encryptionKey.length() < 1)) {
				if (Engine.transportMode < 5) {
					Engine.transportMode = 0;
				}
			}

			settings.currTunneledCall = settings.getInt("currtunneledcall",
					settings.currTunneledCall);
			Engine.useTunneling = settings.getInt("usetunneling", ii);

			// Tunneling 1 is switched off when there is no encryption key and either the server
			// field or both username fields are empty, unless the server type is 21 with
			// encryption on and a tunnel address set.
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
			// A server field containing providerHost raises a transportType below 3 to 7, sets
			// serverProfile 2 and a capability level of at least 40; otherwise type 7 is restored
			// from savedTransportType when that is 0 or more.
			if (phone.GetFieldServer().indexOf(settings.providerHost) >= 0) {
				if (Engine.transportType < 3) {
					Engine.transportType = 7;
				}
				Engine.serverProfile = 2;
				if (settings.capabilityLevel < 40) {
					settings.capabilityLevel = 40;
				}
				settings.log(5,
						"EVENT,set iswsptrt3 to " + Engine.intToStr(Engine.transportType));
			} else {
				if ((Engine.transportType == 7) && (Engine.savedTransportType >= 0)) {
					Engine.transportType = Engine.savedTransportType;
					settings.log(5,
							"EVENT,set iswsptrt4 to " + Engine.intToStr(Engine.transportType));
				}
			}

			{
				// Connection modes 3 to 5 force encryptionMode 2 and zero transportMode and
				// retryMode. This comes after the useEncryption decision above, so it does not
				// change useEncryption in this pass.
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

			// cfgnetworkspeed and cfgcpuspeed are read second and win over the plain keys.
			settings.networkSpeed = settings.getInt("networkspeed", settings.networkSpeed);
			settings.networkSpeed = settings.getInt("cfgnetworkspeed", settings.networkSpeed);
			settings.cpuSpeed = settings.getInt("cpuspeed", settings.cpuSpeed);
			settings.cpuSpeed = settings.getInt("cfgcpuspeed", settings.cpuSpeed);
			settings.setQos = settings.getInt("setqos", settings.setQos);

		} catch (Throwable e) {
		}

		try {
			try {
				// A customsipheader setting is appended to the existing headers. Without it, a
				// standalone phone uses the system property and otherwise the page parameter,
				// where the literal text null means not set.
				String tmp8 = settings.getString("customsipheader", "").trim();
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

			settings.apiKey = settings.getString("apikey", settings.apiKey)
					.trim();
			settings.serverApiKey = settings.getString("serverapikey",
					settings.serverApiKey).trim();
			settings.serverApiUrl = settings.getString("serverapiurl",
					settings.serverApiUrl).trim();
			settings.archive = settings.getString("archive",
					settings.archive).trim();
			// httpserveraddress, the two STUN servers and continouscallto default to empty, so
			// their previous values do not survive a run without the keys.
			Engine.httpServerAddress = settings.getString("httpserveraddress", "")
					.trim();
			settings.bargeInHeader = settings.getString("bargeinheader",
					settings.bargeInHeader).trim();
			settings.wpNotificationPrefix = settings.getString("wpnotificationprefix",
					settings.wpNotificationPrefix).trim();
			settings.continuousCallTo = settings.getString("continouscallto", "").trim();

			Engine.stunServer = settings.getString("stunserver", "").trim();
			Engine.stunServer2 = settings.getString("stunserver2", "").trim();

			Engine.remoteHttpPort = settings.getInt(
					"remotehttpport", Engine.remoteHttpPort);
			Engine.remoteTunnelTlsPort = settings.getInt(
					"remotetunneltlsport", Engine.remoteTunnelTlsPort);
			settings.udpTos = settings.getInt("udptos", settings.udpTos);
			settings.doAecFastManual = settings.getInt(
					"doaec_fast_manual", settings.doAecFastManual);
			settings.sendReinviteOnNoAudio = settings.getInt(
					"sendreinviteonnoaudio", settings.sendReinviteOnNoAudio);

			settings.stunIsNotOkCount = settings.getInt(
					"stunisnotokcount", settings.stunIsNotOkCount);
			settings.stunIsNotOkCount2 = settings.getInt(
					"stunisnotokcount2", settings.stunIsNotOkCount2);
			settings.stunIsNotOkCount3 = settings.getInt(
					"stunisnotokcount3", settings.stunIsNotOkCount3);

			settings.vibrate = settings.getInt("vibrate",
					settings.vibrate);
			settings.allCallCount = settings.getInt("allcallcount",
					settings.allCallCount);
			settings.allSuccCallCount = settings.getInt(
					"allsucccallcount", settings.allSuccCallCount);
			settings.lastCodecUsed = settings.getInt(
					"lastcodecused", settings.lastCodecUsed);
			settings.audioDeviceHash = settings.getInt(
					"audiodevicehash", settings.audioDeviceHash);
			settings.audioDeviceHash2 = settings.getInt(
					"audiodevicehash2", settings.audioDeviceHash2);
			settings.statJitterStart = settings.getInt(
					"stat_jitter_start", settings.statJitterStart);
			settings.statJitterAll = settings.getInt("stat_jitter_all",
					settings.statJitterAll);

			settings.exitMethod = settings.getInt("exitmethod",
					settings.exitMethod);
			Engine.fastExit = settings.getInt("fastexit",
					Engine.fastExit);
			Engine.systemExit = settings.getInt("systemexit",
					Engine.systemExit);
			settings.exitUrl = settings.getString("exiturl",
					settings.exitUrl).trim();

			Engine.knownDomain = settings.getString("knowndomain",
					Engine.knownDomain).trim();
			Engine.knownIp = settings.getString("knownip", Engine.knownIp)
					.trim();
			settings.skipAudioDevFail = settings.getBoolean(
					"skipaudiodevfail", settings.skipAudioDevFail); 
			settings.remoteTcpTunnelingPort = settings.getInt(
                            "remotetcptunnelingrport", settings.remoteTcpTunnelingPort);

			// Video keys are read only when video is supported and isVideoCapable is true. video
			// and cfgvideo both default to -1, and a missing cfgvideo is derived from video: below
			// 1 gives 2, 1 gives 6 and above 1 gives 8. For example video=1 gives preset 6 and
			// video on.
			if ((Engine.videoSupported) && (settings.isVideoCapable())) {
				Engine.hasVideo = settings.getBoolean("has_video",
						Engine.hasVideo);
				Engine.video = settings.getInt("video", -1);
				int ii = settings.getInt("cfgvideo", -1);
				if ((ii < 0) && (Engine.video >= 0)) {
					if (Engine.video < 1) {
						ii = 2;
					} else if (Engine.video == 1) {
						ii = 6;
					} else {
						ii = 8;
					}
				}
				if (ii >= 0) {
					// The preset first resets the four auto values to their defaults. 2 turns
					// video support off entirely, 4 only hides video, 6 shows it, 8 and 10 show it
					// with higher auto values and mark video as pending; any other preset, such as
					// 7, hides video in this first pass.
					Engine.cfgVideo = ii;

					// default video settings
					settings.videoSendSdp = 1;
					settings.videoAutoAccept = 6;
					settings.videoAutoSend = 1;
					settings.videoAutoSendOnRec = 5;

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
						settings.videoStamp = Engine.now();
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
						settings.videoStamp = Engine.now();
						settings.videoElapsed = 0;
						settings.videoPending = true;
						break;
					default:
						Engine.hasVideo = false;
					}

				}

				// The detailed keys are read when video is on or the preset is above 2, so preset
				// 7 still gets here although the first pass hid video.
				if ((Engine.hasVideo) || (ii > 2)) {

					settings.videoTestMode = settings.getInt(
							"video_testmode", settings.videoTestMode);

					settings.videoSendSdp = settings.getInt(
							"video_sendsdp", settings.videoSendSdp);
					settings.videoAutoAccept = settings.getInt(
							"video_autoaccept", settings.videoAutoAccept);
					settings.videoAutoSendOnRec = settings.getInt(
							"video_autosendonrec", settings.videoAutoSendOnRec);
					settings.videoAutoSend = settings.getInt(
							"video_autosend", settings.videoAutoSend);

					settings.videoRecorderLaunchMode = settings.getInt(
							"video_recorderlaunchmode",
							settings.videoRecorderLaunchMode);
					settings.videoPlayerLaunchMode = settings.getInt(
							"video_playerlaunchmode",
							settings.videoPlayerLaunchMode);
					settings.videoDownloadMode = settings.getInt(
							"video_downloadmode",
							settings.videoDownloadMode);
					settings.videoH264Payload = settings.getInt(
							"video_h264payload", settings.videoH264Payload);
					settings.videoH263Payload = settings.getInt(
							"video_h263payload", settings.videoH263Payload);
					settings.videoMpeg4Payload = settings.getInt(
							"video_mpeg4payload", settings.videoMpeg4Payload);
					// The generic H.264, H.263 and MPEG-4 payload numbers follow the
					// video-specific ones.
					settings.h264Payload = settings.videoH264Payload;
					settings.h263Payload = settings.videoH263Payload;
					settings.mpeg4Payload = settings.videoMpeg4Payload;
					settings.videoProfile = settings.getInt(
							"video_profile", settings.videoProfile);

                    settings.videoExitMethod = settings.getInt("video_exitmethod",
                        settings.videoExitMethod);
                    settings.videoExitUrl = settings.getString("video_exiturl",
                        settings.videoExitUrl).trim();

					settings.videoMuxer = settings.getString("video_muxer",
							settings.videoMuxer);
					settings.videoMlibDirPlay = settings.getString("video_mlibdirplay",
							settings.videoMlibDirPlay);
					settings.videoMlibDirRec = settings.getString("video_mlibdirrec",
							settings.videoMlibDirRec);
					settings.videoSdpFilePath = settings.getString("video_sdpfilepath",
							settings.videoSdpFilePath);
					settings.videoSdpFileName = settings.getString("video_sdpfilename",
							settings.videoSdpFileName);
					settings.videoVenc = settings.getString("video_venc",
							settings.videoVenc);

					settings.videoCaching = settings.getInt(
							"video_caching", settings.videoCaching);
					settings.videoFps = settings.getInt("video_fps",
							settings.videoFps);
					settings.videoLevel = settings.getInt("video_level",
							settings.videoLevel);
					settings.videoVWidth = settings.getInt(
							"video_vwidth", settings.videoVWidth);
					settings.videoVHeight = settings.getInt(
							"video_vheight", settings.videoVHeight);
					settings.videoFWidth = settings.getInt(
							"video_fwidth", settings.videoFWidth);
					settings.videoFHeight = settings.getInt(
							"video_fheight", settings.videoFHeight);
					settings.videoBitrate = settings.getInt(
							"video_bitrate", settings.videoBitrate);
					settings.videoPayloadRewrite = settings.getInt(
							"video_payloadrewrite",
							settings.videoPayloadRewrite);
					settings.videoPayloadRewriteRtp = settings.getInt(
							"video_payloadrewrite_rtp",
							settings.videoPayloadRewriteRtp);
					settings.videoSeparateJvm = settings.getInt(
							"video_separatejvm",
							settings.videoSeparateJvm);

					settings.videoLiveCache = settings.getInt(
							"video_livecache", settings.videoLiveCache);
					settings.videoNetworkCache = settings.getInt(
							"video_networkcache",
							settings.videoNetworkCache);
					settings.videoNeedLocalPlayback = settings.getInt(
							"video_needlocalplayback",
							settings.videoNeedLocalPlayback);
					settings.videoSeparateLocalPlayback = settings.getInt(
							"video_separatelocalplayback",
							settings.videoSeparateLocalPlayback);

					settings.mvideLaunchType = settings.getInt(
							"mvidelaunch_type",
							settings.mvideLaunchType);

					settings.videoPort = settings.getInt(
							"video_port", settings.videoPort);
					settings.videoPlayerPort = settings.getInt(
							"video_player_port",
							settings.videoPlayerPort);
					settings.videoRecPort = settings.getInt(
							"video_rec_port", settings.videoRecPort);
					settings.videoScreenPort = settings.getInt(
							"video_screen_port",
							settings.videoScreenPort);

					settings.videoCodecUse = settings.getInt(
							"video_codec_use", settings.videoCodecUse);
					settings.profileLevelId = settings.getString(
							"profilelevelid",
							settings.profileLevelId);
					settings.sprop = settings.getString("sprop",
							settings.sprop);
					settings.spropSecondary = settings.getString("sprop",
							settings.spropSecondary);
					// A positive frame rate or level replaces both sprop values with d.
					if (settings.videoFps > 0) {
						settings.sprop = "d";
						settings.spropSecondary = "d";
					}
					if (settings.videoLevel > 0) {
						settings.sprop = "d";
						settings.spropSecondary = "d";
					}

					settings.videoRecordParams = settings.getString(
							"video_recordparams",
							settings.videoRecordParams);
					settings.videoCodecParams = settings.getString(
							"video_codecparams",
							settings.videoCodecParams);
					settings.videoCodec = settings.getString("video_codec",
							settings.videoCodec);
					settings.videoIp = settings.getString("video_ip",
							settings.videoIp);
					settings.videoPlayerIp = settings.getString(
							"video_player_ip",
							settings.videoPlayerIp);
					settings.videoRecIp = settings.getString(
							"video_rec_ip", settings.videoRecIp);
					settings.videoScreenIp = settings.getString(
							"video_screen_ip",
							settings.videoScreenIp);
					settings.videoHtmlPageName = settings.getString(
							"video_htmlpagename",
							settings.videoHtmlPageName);
					settings.videoHtmlPageNameRec = settings.getString(
							"video_htmlpagenamerec",
							settings.videoHtmlPageNameRec);
					settings.videoHtmlPageMode = settings.getString(
							"video_htmlpagemode",
							settings.videoHtmlPageMode);
					settings.videoWebcamName = settings.getString(
							"video_webcamname",
							settings.videoWebcamName);
					// A non-empty webcam name is URL-encoded as UTF-8.
					if (settings.videoWebcamName.length() > 0) {
						settings.videoWebcamName = URLEncoder.encode(
								settings.videoWebcamName, "UTF-8");
					}

					settings.videoMrl = settings.getString("video_mrl",
							settings.videoMrl);
					settings.videoParam1 = settings.getString("video_param1",
							settings.videoParam1);
					settings.videoParam2 = settings.getString("video_param2",
							settings.videoParam2);
					settings.videoParam3 = settings.getString("video_param3",
							settings.videoParam3);
					settings.videoParam4 = settings.getString("video_param4",
							settings.videoParam4);
					settings.videoParam5 = settings.getString("video_param5",
							settings.videoParam5);
					settings.videoParam6 = settings.getString("video_param6",
							settings.videoParam6);
					settings.videoParam7 = settings.getString("video_param7",
							settings.videoParam7);
					settings.videoParam8 = settings.getString("video_param8",
							settings.videoParam8);
					settings.videoParam9 = settings.getString("video_param9",
							settings.videoParam9);
					settings.videoAddParam1 = settings.getString("video_addparam1",
							settings.videoAddParam1);
					settings.videoAddParam2 = settings.getString("video_addparam2",
							settings.videoAddParam2);
					settings.videoAddParam3 = settings.getString("video_addparam3",
							settings.videoAddParam3);

					settings.videoPlayerMrl = settings.getString(
							"video_player_mrl",
							settings.videoPlayerMrl);
					settings.videoPlayerParam1 = settings.getString(
							"video_player_param1",
							settings.videoPlayerParam1);
					settings.videoPlayerParam2 = settings.getString(
							"video_player_param2",
							settings.videoPlayerParam2);
					settings.videoPlayerParam3 = settings.getString(
							"video_player_param3",
							settings.videoPlayerParam3);
					settings.videoPlayerParam4 = settings.getString(
							"video_player_param4",
							settings.videoPlayerParam4);
					settings.videoPlayerParam5 = settings.getString(
							"video_player_param5",
							settings.videoPlayerParam5);
					settings.videoPlayerParam6 = settings.getString(
							"video_player_param6",
							settings.videoPlayerParam6);
					settings.videoPlayerParam7 = settings.getString(
							"video_player_param7",
							settings.videoPlayerParam7);
					settings.videoPlayerParam8 = settings.getString(
							"video_player_param8",
							settings.videoPlayerParam8);
					settings.videoPlayerParam9 = settings.getString(
							"video_player_param9",
							settings.videoPlayerParam9);
					settings.videoPlayerAddParam1 = settings.getString(
							"video_player_addparam1",
							settings.videoPlayerAddParam1);
					settings.videoPlayerAddParam2 = settings.getString(
							"video_player_addparam2",
							settings.videoPlayerAddParam2);
					settings.videoPlayerAddParam3 = settings.getString(
							"video_player_addparam3",
							settings.videoPlayerAddParam3);

					settings.videoRecMrl = settings.getString(
							"video_rec_mrl",
							settings.videoRecMrl);
					settings.videoRecParam1 = settings.getString(
							"video_rec_param1",
							settings.videoRecParam1);
					settings.videoRecParam2 = settings.getString(
							"video_rec_param2",
							settings.videoRecParam2);
					settings.videoRecParam3 = settings.getString(
							"video_rec_param3",
							settings.videoRecParam3);
					settings.videoRecParam4 = settings.getString(
							"video_rec_param4",
							settings.videoRecParam4);
					settings.videoRecParam5 = settings.getString(
							"video_rec_param5",
							settings.videoRecParam5);
					settings.videoRecParam6 = settings.getString(
							"video_rec_param6",
							settings.videoRecParam6);
					settings.videoRecParam7 = settings.getString(
							"video_rec_param7",
							settings.videoRecParam7);
					settings.videoRecParam8 = settings.getString(
							"video_rec_param8",
							settings.videoRecParam8);
					settings.videoRecParam9 = settings.getString(
							"video_rec_param9",
							settings.videoRecParam9);
					settings.videoRecAddParam1 = settings.getString(
							"video_rec_addparam1",
							settings.videoRecAddParam1);
					settings.videoRecAddParam2 = settings.getString(
							"video_rec_addparam2",
							settings.videoRecAddParam2);
					settings.videoRecAddParam3 = settings.getString(
							"video_rec_addparam3",
							settings.videoRecAddParam3);

					settings.videoScreenMrl = settings.getString(
							"video_screen_mrl",
							settings.videoScreenMrl);
					settings.videoScreenParam1 = settings.getString(
							"video_screen_param1",
							settings.videoScreenParam1);
					settings.videoScreenParam2 = settings.getString(
							"video_screen_param2",
							settings.videoScreenParam2);
					settings.videoScreenParam3 = settings.getString(
							"video_screen_param3",
							settings.videoScreenParam3);
					settings.videoScreenParam4 = settings.getString(
							"video_screen_param4",
							settings.videoScreenParam4);
					settings.videoScreenParam5 = settings.getString(
							"video_screen_param5",
							settings.videoScreenParam5);
					settings.videoScreenParam6 = settings.getString(
							"video_screen_param6",
							settings.videoScreenParam6);
					settings.videoScreenParam7 = settings.getString(
							"video_screen_param7",
							settings.videoScreenParam7);
					settings.videoScreenParam8 = settings.getString(
							"video_screen_param8",
							settings.videoScreenParam8);
					settings.videoScreenParam9 = settings.getString(
							"video_screen_param9",
							settings.videoScreenParam9);
					settings.videoScreenAddParam1 = settings.getString(
							"video_screen_addparam1",
							settings.videoScreenAddParam1);
					settings.videoScreenAddParam2 = settings.getString(
							"video_screen_addparam2",
							settings.videoScreenAddParam2);
					settings.videoScreenAddParam3 = settings.getString(
							"video_screen_addparam3",
							settings.videoScreenAddParam3);

					// The presets are applied again after the keys, so they win over them: 7 turns
					// video on and raises each auto value to a minimum, while 10 forces
					// auto-accept and auto-send-on-record to 15 whatever the keys said. 2, 4 and 6
					// repeat the first pass, and 8 or unknown presets change nothing here.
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
									.now();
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
									.now();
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
			// Video is finally switched off when unsupported, below capability level 40 or not
			// allowed, whatever the presets chose; the two video buttons follow the result.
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
				// When neither auto-accept nor auto-send is set, auto-accept 5 and auto-send 1 are
				// used.
				if ((settings.videoAutoAccept < 1) && (settings.videoAutoSend < 1)) {
					settings.videoAutoAccept = 5;
					settings.videoAutoSend = 1;
				}

			}
		} catch (Throwable err17) {
			;
		}

	}

    
    /**
     * Sets codec choices, derives echo, noise and gain processing from the *_orig keys and the
     * performance score, trims codec priorities by license, and on GUI platforms applies
     * look-and-feel and widget colors. Each group catches its own errors, so one failing group
     * does not stop the next.
     */
    private void applySettings2() {
            /*codec setup*/
            try {
                // codec is applied only when set, while prefcodec is always passed, possibly
                // empty; prefCodecMode 0 becomes 2.
                if(settings.getString("codec", "").length() > 0) {
                    phone.SetCodec(settings.getString("codec", ""));
                }
                phone.SetPrefCodec(settings.getString("prefcodec", ""));
                if(settings.prefCodecMode==0) {
                    settings.prefCodecMode=2;
                }
            } catch (Throwable t) { }

            try {
                // plc_orig defaults to -1 on every run; 0 turns plcEnabled off, 1 or more on, and
                // -1 leaves it. plcEnabledDefault records the result.
                settings.plcOrig = settings.getInt("plc_orig", -1);
                if(settings.plcOrig >= 0) {
                    if(settings.plcOrig < 1) {
                        settings.plcEnabled = false;
                    } else {
                        settings.plcEnabled = true;
                    }
                }
                settings.plcEnabledDefault = settings.plcEnabled;
                settings.denoiseOrig = settings.getInt("denoise_orig", settings.denoiseOrig);
                settings.agcOrig = settings.getInt("agc_orig", settings.agcOrig);
                settings.aecCalculatedMode = settings.getInt("doaeccalculated", settings.aecCalculatedMode);
                settings.aecType = settings.getString("aec_orig", "");
                settings.aecType = settings.getString("aectype", "");
                // The aec_orig text is wrapped in commas so each option matches only as a whole
                // token; for example software becomes ,software, and selects the software option,
                // and 1,3 matches ,1, first.
                if(settings.getString("aec_orig", "").length() > 0) {
                    // aec
                    String conf = ","+settings.getString("aec_orig", "")+",";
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
                    // An unrecognised aec_orig, such as "7", falls back to auto.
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

                    phone.PutToDebugLog(5, "EVENT, aeccfg aec dis 1");
                    // aec and aecOrig start from 0: none keeps 0, software sets 2, auto sets 1,
                    // and hardware, fast and volume leave 0.
                    settings.aec = 0;
                    settings.aecOrig = 0;
                    if(aecnone == true) {
                        settings.aecOrig = 0;
                        settings.aec = 0;
                        phone.PutToDebugLog(5, "EVENT, aeccfg aec dis 2");
                    } else if(aecorig == true)  {
                        settings.aecOrig = 2;
                        settings.aec = 2;
                    } else if(aecauto == true) {
                        settings.aecOrig = 1;
                        settings.aec = 1;
                    }
                    // none clears the fast, native and volume modes; fast or hardware set their
                    // own mode to 2, and volume sets aecVolume 2.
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
                    
                    // The final aec comes from aecOrig: 0 turns it off, 2 gives 1, and only auto
                    // (1) walks the bias chain. Calculated mode 1 with bias 0 or more gives off,
                    // mode 2 with bias 0 or less on, then bias -18 or below on, 18 or above off,
                    // mode 1 off, mode 2 on, bias -9 or below on, 9 or above off. For example bias
                    // 10 with mode 0 gives off.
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
                        // Without a bias or mode decision the performance score decides: above
                        // 1150 when agcOrig and denoiseOrig are both 1 or less, otherwise above
                        // 850. For example aecOrig 1, bias 0, mode 0, agcOrig 2 and score 900 turn
                        // aec on.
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
                    // In auto mode a pending aecFast 1 resolves to 0 when aec is 1 and the score
                    // is below 1000, or aec is above 1 and the score below 750; otherwise it
                    // becomes 2 above 750 and 0 at or below. A pending aecNative 1 becomes 2 above
                    // 550. For example aec 1 with score 1200 gives aecFast 2.
                    if(aecauto == true) {
                        if(settings.aecFast == 1) {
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
                        if(settings.aecNative== 1) {
                            if(settings.performanceScore() > 550) {
                                settings.aecNative = 2;
                            } else {
                               settings.aecNative = 0;
                            }
                        }
                    }
                }
                // denoise_orig 0 turns denoise off and unforced; 3 or more gives 2 and 2 gives 1,
                // each forced unless audioMode is 1; 1 is automatic, with thresholds 1450 and 1250
                // when aec is on or agcOrig is above 1, and 1600 and 1350 otherwise. For example
                // automatic with aec on and score 1300 gives 1.
                if(settings.getString("denoise_orig","").length() > 0) {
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
                // agc_orig follows the same pattern: 0 off, 3 or more gives 2, 2 gives 1 and 1 is
                // automatic. With aec on, a denoise above 1 lowers the threshold for level 2 to
                // 1400, otherwise 1550 gives 2 and 1100 gives 1; without aec the thresholds are
                // 1550 and 1300.
                if(settings.getString("agc_orig","").length() > 0) {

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
                            } else if(settings.performanceScore() > 1550) {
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
                phone.PutToDebugLog(5, "EVENT, autovalues aec: "
                    +Engine.intToStr(settings.aec)+
                    ", aecfast: "+Engine.intToStr(settings.aecFast)+
                    ", aecnative: "+Engine.intToStr(settings.aecNative)+
                    ", aecorig: "+Engine.intToStr(settings.aecOrig)+
                    ", agc: "+Engine.intToStr(settings.agc)+
                    ", denoise: "+Engine.intToStr(settings.denoise)+
                    ", plc: "+Engine.boolToString(settings.plcEnabled));
            } catch (Throwable t){ }

            /*codecs initialisation*/
            try {
                // Codec limiting applies when limitCodecs is positive, or negative with
                // limitCodecsDefault set, while at least one listed priority is above 1 and
                // canLimitCodecs allows it. It then caps every HD, UHD and fullband priority and
                // its Used copy at 1. Because && binds tighter than ||, the default flag matters
                // only in the negative case.
                if(  (settings.limitCodecs > 0  || settings.limitCodecs < 0 && Engine.limitCodecsDefault)  &&  (settings.codecPremiumPriority>1 || settings.codecSecondFallbackPriority>1
                    || settings.codecFallbackPriority>1 || settings.codecG729Priority>1 || settings.codecBasicPriority>1 || settings.codecBasicWidePriority>1
                    || settings.codecNativePriority>1)  && settings.canLimitCodecs()  ) {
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
                // When audio processing is not allowed, echo, noise, secondary echo and gain
                // processing are all zeroed after the choices above.
                if(!settings.audioProcessingAllowed()) {
                    phone.PutToDebugLog(5, "EVENT, aeccfg aec dis 10");
                    settings.aec = 0;
                    settings.denoise = 0;
                    settings.aecSecondary = 0;
                    settings.agc = 0;
                }
                // Outside the licensed domain, priorities are zeroed by license level: g729 below
                // 30; HD, HD alt, premium and the licensed feature and option flags below 40;
                // basic, native and extra at 20 or below; UHD, UHD alt and fullband below 40 and
                // basic wide at 20 or below, those four only with licenseType below 2.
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
                    // Below level 50 a premium priority still set is zeroed unless one of the
                    // listed platform, build, app-name or licensed-build exceptions holds.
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

                // The Used copies are taken after the license limits, so they start from the
                // trimmed priorities.
                settings.codecBasicPriorityUsed = settings.codecBasicPriority;
                settings.codecHdPriorityUsed = settings.codecHdPriority;
                settings.codecHdAltPriorityUsed = settings.codecHdAltPriority;
                settings.codecBasicWidePriorityUsed = settings.codecBasicWidePriority;
                settings.codecUhdPriorityUsed = settings.codecUhdPriority;
                settings.codecUhdAltPriorityUsed = settings.codecUhdAltPriority;
                settings.codecFullbandPriorityUsed = settings.codecFullbandPriority;
                // g729 and the native codec are disabled when their load state equals the failed
                // state.
                if(settings.g729LoadState==Engine.loadFailedState) {
                    phone.PutToDebugLog(3, "WARNING,disabling codec g729 because cannot load");
                    settings.codecG729Priority=0;
                }
                if(settings.codecNativeLoadState==Engine.loadFailedState) {
                    settings.codecNativePriority=0;
                }
                // When no listed priority reaches 2, the fallback codec gets 2 and the second
                // fallback at least 1.
                if(settings.codecPremiumPriority<2 && settings.codecSecondFallbackPriority<2
                    && settings.codecFallbackPriority<2 && settings.codecG729Priority<2 && settings.codecBasicPriority<2
                    && settings.codecNativePriority <2 && settings.codecHdPriority <2 && settings.codecHdAltPriority<2 && settings.codecBasicWidePriority<2
                    && settings.codecUhdPriority<2 && settings.codecUhdAltPriority<2 && settings.codecFullbandPriority<2) {
                    settings.codecFallbackPriority=2;
                    if(settings.codecSecondFallbackPriority<1) {
                        settings.codecSecondFallbackPriority=1;
                    }
                }
                
            } catch(Throwable t) { settings.logException(3, "init 0002", t); }
           
            // loadSettingsNeeded triggers a second LoadSettings after all codec changes above.
            if(settings.loadSettingsNeeded) {
                phone.LoadSettings();
            }

            if(Engine.isGuiApp) {

                //lookandfeel
                try {
                    // Known names map to look-and-feel classes; platform and system both select
                    // the system look-and-feel, nimbus is looked up by name among the installed
                    // ones, and unknown names or classes that fail to load leave the current one,
                    // with the error swallowed.
                    String lookandfeel = settings.getString("lookandfeel", "").trim();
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

                    // The raw color text is kept on the phone; black additionally switches the
                    // default text color to white. Each parseColor call gets the widget's current
                    // color as its second argument.
                    String s = settings.getString("color_background", "");
                    phone.color_background = s;
                    if(s != null && s.toLowerCase(Engine.locale).equalsIgnoreCase("black")) {
                        phone.deftextcolor = Color.white;
                        phone.label5.setForeground(phone.deftextcolor);
                    }
                    if(s.length()>0) {
                        phone.setBackground(settings.parseColor(s, phone.getBackground()));
                    }
                } catch (Throwable t) { }
                try {


                    String s = settings.getString("color_foreground", "");
                    if(s.length()>0) {
                        phone.setForeground(settings.parseColor(s, phone.getForeground()));
                    }
                } catch (Throwable t) { }
                try {

                    String s = settings.getString("color_label_background", "");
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

                    String s = settings.getString("color_label_foreground", "");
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
                    String s = settings.getString("color_edit_background", "");
                    phone.color_edit_background = s;
                    if(s.length()>0) {
                        phone.field_username.setBackground(settings.parseColor(s, phone.field_username.getBackground()));
                        phone.field_server.setBackground(settings.parseColor(s, phone.field_server.getBackground()));
                        phone.field_password.setBackground(settings.parseColor(s, phone.field_password.getBackground()));
                        phone.field_callto.setBackground(settings.parseColor(s, phone.field_callto.getBackground()));
                    }
                } catch (Throwable t) { }
                try {
                    String s = settings.getString("color_edit_foreground", "");
                    phone.color_edit_foreground = s;
                    if(s.length()>0) {
                        phone.field_username.setForeground(settings.parseColor(s, phone.field_username.getForeground()));
                        phone.field_server.setForeground(settings.parseColor(s, phone.field_server.getForeground()));
                        phone.field_password.setForeground(settings.parseColor(s, phone.field_password.getForeground()));
                        phone.field_callto.setForeground(settings.parseColor(s, phone.field_callto.getForeground()));
                    }

                } catch (Throwable t) { }
                try {
                    String s = settings.getString("color_buton_background", "");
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
                    String s = settings.getString("color_buton_foreground", "");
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
                    // The dial-pad colors and color_other_background are applied to the widgets
                    // but, unlike the other color texts, not stored on the phone.
                    String s = settings.getString("color_buton_dial_background", "");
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
                    String s = settings.getString("color_buton_dial_foreground", "");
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
                    String s = settings.getString("color_other_background", "");
                    if(s.length() > 0) {
                        phone.jCheckBox1.setBackground(settings.parseColor(s, phone.jCheckBox1.getBackground()));
                        phone.jSlider1.setBackground(settings.parseColor(s, phone.jSlider1.getBackground()));
                        phone.jSlider2.setBackground(settings.parseColor(s, phone.jSlider2.getBackground()));
                        phone.jSlider3.setBackground(settings.parseColor(s, phone.jSlider3.getBackground()));
                        phone.jSlider4.setBackground(settings.parseColor(s, phone.jSlider4.getBackground()));
                    }
                } catch (Throwable t) { }
                try {
                    String s = settings.getString("color_other_foreground", "");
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
                    // color_status falls back to Color.yellow and the check compares references,
                    // so any returned Color object other than that constant turns the status
                    // colors off and recolors the two status labels.
                    Color c = settings.parseColor(settings.getString("color_status", ""), Color.yellow);
                    if(c != Color.yellow) {
                        phone.usestatuscolors = false;
                        phone.label5.setForeground(c);
                        phone.jLabel1xx.setForeground(c);
                    }

                } catch (Throwable t) { }
            }
            
    }

    /**
     * Final startup step: sets the password and call target, resolves appMode, decides which
     * buttons, fields and sliders are visible, applies locked values, loads slider volumes, may
     * open the log window, starts the init timer and marks the module as initialised.
     */
    private void applyStartupConfig() {
        // server and credentials
        try {
            Engine.appUrl = settings.getString("wphoneappurl", Engine.appUrl);
            settings.realm = settings.getString("realm", settings.realm);
            // The placeholder MD5AUTH counts as no hash; with a hash present the password field is
            // cleared instead of filled.
            settings.md5Auth = settings.getString("md5", "");
            if (settings.md5Auth.equalsIgnoreCase("MD5AUTH")) {
                settings.md5Auth = "";
            }
            // The callback name defaults to webphonetojs when the key is absent.
            settings.jsCallbackName = settings.getString("webphonetojs", "webphonetojs");
            if (settings.md5Auth.length() > 0) {
                phone.SetFieldPwd("");
            }
            else {
                // ****** password
                String p0 = "";
                // password (default defaultPassword) is replaced by f83bgg63sp when that is set;
                // the pair PASSWORD with username USERNAME is cleared, an encoded password is
                // decoded, and an empty result keeps the text already in the field.
                p0 = settings.getString("password", settings.defaultPassword);
                String p1 = "";
                p1 = settings.getString("f83bgg63sp", p0).trim();
                if (p1 != null && p1.equals("PASSWORD")) {
                    if (settings.getString("username", "").equals("USERNAME")) p1 = "";
                }
                if (p1 != null) p1 = p1.trim();

                if (settings.passwordEncoding > 0) {
                    p1 = settings.decodePassword(false, p1);
                }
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
            // appMode 1 is resolved to 2 with the extended UI and to 3 without it; the visibility
            // rules below test for 0 and 3.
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
            // The destination starts from the field, is replaced by defaultCallto when set, then
            // by callto, destination, to and nwn7a3plgt, the last present one winning.
            // hascalltosetting becomes true for any non-empty result, even one taken from the
            // field.
            fcallto = phone.GetFieldCallto();
            if (settings.defaultCallto.length() > 0) {
                fcallto = settings.defaultCallto;
            }
            fcallto = settings.getString("callto", fcallto);
            fcallto = settings.getString("destination", fcallto);
            fcallto = settings.getString("to", fcallto);
            fcallto = settings.getString("nwn7a3plgt", fcallto);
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
            // Compact mode hides the server, password, username, display-name and auth-username
            // rows and unchecks jCheckBox1. Full mode shows the server, password and username rows
            // again but leaves display name and auth username as applySettings set them.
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

            // The four line buttons are hidden without the extended UI; with it, lineButtonCount
            // decides how many stay, for example 2 keeps jButton20 and jButton21 and hides
            // jButton22 and jButton24.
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

        // hideServer and hideCredentials apply after the compact rules, so they hide those fields
        // even in full mode.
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
            // Each show flag can only hide its button; none of these lines makes a button visible.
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
            // appMode 0 hides all four sliders and both icon buttons; mode 3 hides the first two
            // sliders and their labels but keeps sliders 3 and 4 and may give the icon buttons
            // images; any other mode leaves sliders 1 and 2 alone and hides the rest.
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
                    try {
                        // Icons are loaded from the class path; a missing resource or a load error
                        // lands in the catch, which hides both icon buttons.
                        ClassLoader cl = phone.getClass().getClassLoader();
                        final URL urlsptr = cl.getResource("quarivia/speaker.jpg");
                        final URL urlmic = cl.getResource("quarivia/micro.jpg");

                        ImageIcon img = new ImageIcon(urlsptr);
                        phone.jButton26.setIcon(img);

                        ImageIcon img1 = new ImageIcon(urlmic);
                        phone.jButton27.setIcon(img1);
                    }
                    catch (Throwable t) {
                        settings.logException(4, "phone.icons", t);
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

            // Any set serviceType from 0 to 3 hides jButton15 and jButton13.
            if (Engine.serviceType != -1 && Engine.serviceType < 4) {
                phone.jButton15.setVisible(false);
                phone.jButton13.setVisible(false);
            }
            else if (Engine.serviceType == 4 || Engine.serviceType == 5) {
                phone.jButton13.setText("SMS");
            }

            // Below UI level 2 jButton14 and button2 are hidden, overriding the compact rules
            // above.
            if (settings.uiLevel < 2) {
                phone.jButton14.setVisible(false);
                phone.button2.setVisible(false);
            }
            // logo
            if (settings.showLogo && Engine.guiEnabled) {
                try {
                    // The logo is shown only when it loads; a load error hides jButton28 just as
                    // when the logo is off.
                    ClassLoader cl = phone.getClass().getClassLoader();
                    final URL urlse = cl.getResource("quarivia/logo.jpg");
                    ImageIcon img = new ImageIcon(urlse);
                    phone.jButton28.setIcon(img);
                    phone.jButton28.setVisible(true);
                }
                catch (Throwable t) {
                    settings.logException(4, "phone.logo", t);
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
            // Sliders 1 and 3 load the value for true and sliders 2 and 4 for false, each keeping
            // its current value as the default.
            phone.jSlider1.setValue(settings.loadVolume(true, phone.jSlider1.getValue()));
            phone.jSlider2.setValue(settings.loadVolume(false, phone.jSlider2.getValue()));
            phone.jSlider3.setValue(settings.loadVolume(true, phone.jSlider3.getValue()));
            phone.jSlider4.setValue(settings.loadVolume(false, phone.jSlider4.getValue()));
        }
        catch (Throwable t) {
            settings.logException(2, "phone.setvol", t);
        }

        // Without the text panel, the text area, its scroll pane and the three text buttons are
        // hidden.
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
            // A locked server replaces the field and disables it; with keepUserServer it does so
            // only when the field is empty, so a server the user set stays editable.
            if (Engine.lockedServer.length() > 0) {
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
            // A locked username fills and disables both the username and auth-username fields, and
            // a locked password does the same for the password field, while a locked destination
            // is filled but stays editable.
            if (Engine.lockedUsername.length() > 0) {
                phone.SetFieldAuthusername(Engine.lockedUsername);
                phone.field_authusername.setEnabled(false);
                phone.SetFieldUsername(Engine.lockedUsername);
                phone.field_username.setEnabled(false);
            }
            if (Engine.lockedPassword.length() > 0) {
                phone.SetFieldPwd(Engine.lockedPassword);
                phone.field_password.setEnabled(false);
            }
            if (Engine.lockedCallto.length() > 0) {
                phone.SetFieldCallto(Engine.lockedCallto, true);
            }
            // defaultServer is used only when the field is still empty after the locks.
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
            // The window exists only if applyConfig created it, which needed canOpenLogView and a
            // log level above 2.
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
            // runtimerdone is 1 while the timer is being created and 2 once it has started, so it
            // stays at 1 if creation throws. The Swing timer repeats every 100 ms and calls
            // InitTimerListener on the event thread until something stops it.
            phone.runtimerdone = 1;
            Timer t =  new Timer(100, new InitTimerListener(phone));
            t.start();
            phone.runtimerdone = 2;
            // GUI texts are translated only when the GUI is enabled, after the timer has started.
            if (Engine.guiEnabled) phone.TranslateGUI();
        }
        catch (Throwable t) {
        }
        // finished events
        try {
            phone.PutToDebugLog(3, "EVENT," + Engine.appName + " init finished2");
            // modulestatus 2 marks init as finished; readParameters treats this value as in
            // progress and returns early on any later call.
            phone.modulestatus = 2;
        }
        catch (Throwable t) {
            settings.logException(2, "phone.autoactions", t);
        }
    }


}
