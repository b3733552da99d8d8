/*
 * Holds the phone's configuration and the small services the rest of the program relies on. Every
 * parameter read goes through getString, which asks six maps in a fixed order, so the map a value
 * was put in decides whether it wins. Saved settings live in the saved map, and each saveString
 * rewrites the whole of settings.ini in userDir. Logging filters by level and sends each kept line
 * to the log window, standard output and log.txt; static helpers reach the shared engine through
 * getInstance. The many fields at the end are plain setting values; the static ones among them are
 * shared by every Engine.
 */
package quarivia;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The phone's settings and the services its parts share: the parameter lookup, the saved settings
 * file, the log, and small helpers for text, numbers, paths, files and time.
 */
public class Engine {
    /** The engine created last; static helpers log through it. */
    static Engine instance = null;
    /**
     * Set by attach. log, upgradeSettings and getCodeBase each check it for null, so the engine
     * works before a phone is attached.
     */
    QuariVia phone = null;
    /** Parameters from the config files, the command line and the page, by lower-case name. */
    Hashtable<String, String> parameters = new Hashtable<String, String>();
    /** Where each config value came from: 1 first file, 111 second file, 777 command line. */
    Hashtable<String, Integer> paramSources = new Hashtable<String, Integer>();
    /** The settings file of userDir, by lower-case name. */
    Hashtable<String, String> saved = new Hashtable<String, String>();
    /**
     * Filled by setLanguage with lower-case keys, so translate can look up text without regard to
     * case.
     */
    Hashtable<String, String> translations = new Hashtable<String, String>();
    /**
     * Kept free of duplicates by addPublicAddress, in the order the addresses were first added.
     */
    Vector<String> publicAddresses = new Vector<String>();
    /** What the control thread is asked for: 0 nothing, 1 start, 2 shutdown. */
    volatile int controlRequest = 0;
    /**
     * Written by setPushNotifications together with pushConfigured.
     */
    int pushNotifications = 0;
    /**
     * Epoch milliseconds of the next job run, set by scheduleJob.
     */
    long nextJobTime = 0;
    boolean environmentLogged = false;
    /**
     * One generator shared by all engines; randomLong and randomInt draw from it.
     */
    static Random rnd = new Random();

    /**
     * Field initializers run before this body, including those of the settings fields declared
     * further down, so baseDir and userDir start as "" and are set here. Making this the instance
     * means the engine constructed last is the one that static helpers log through.
     */
    public Engine() {
        instance = this;
        // The empty catch leaves baseDir as "" when the code source has no location or its
        // location is not a file URI.
        try {
            // the folder of the program, beside the jar or the class folder
            baseDir = normalizePath(new File(Engine.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getParent());
        }
        catch (Throwable t) { }
        // userDir already ends in a slash, so paths built as userDir + name land inside the folder
        // whether or not it exists yet.
        userDir = normalizePath(System.getProperty("user.home") + "/.quarivia/");
    }

    /**
     * Creates an engine on first use when none has been constructed. logException and fatal go
     * through here, so logging before any engine exists builds one with default fields, logLevel 0
     * among them.
     */
    static Engine getInstance() {
        if (instance == null) instance = new Engine();
        return instance;
    }

    /**
     * Call it before anything needs the log window or the loaded config version; until then those
     * steps are skipped.
     */
    void attach(QuariVia phone) {
        this.phone = phone;
    }

//==========================================================================================================
//  parameters
//==========================================================================================================
    /**
     * The one lookup behind every parameter read. Names match without regard to case. The maps are
     * asked in this order, and the first that holds the name answers: values set through the API,
     * temporary values, overrides, parameters (config files, command line, page), saved settings,
     * defaults; else the caller's default.
     */
    String getString(String name, String def) {
        // Lower-casing with the root locale keeps keys the same whatever the default locale is.
        // Every store method here lower-cases too, so "ServerAddress" and "serveraddress" find the
        // same entry.
        String key = name.toLowerCase(Locale.ROOT);
        // The array order is the precedence. With serveraddress in both overrides and saved, the
        // override is returned. Brand values are copied into overrides, so they beat plain
        // parameters.
        Hashtable[] maps = { apiSettings, tempSettings, overrides, parameters, saved, defaults };
        for (Hashtable map : maps) {
            // A Hashtable cannot hold null values, so a null get means the name is absent. An
            // empty string stored in an earlier map still answers and hides every later map.
            if (map != null && map.get(key) != null) return (String) map.get(key);
        }
        return def;
    }

    /**
     * The lookup default is "", so a missing name fails to parse and def comes back: "  42 " gives
     * 42, "4x" gives def.
     */
    int getInt(String name, int def) { return parseInt(getString(name, ""), def); }
    /**
     * Same pattern as getInt, for the long range; a blank, missing or non-numeric value gives def.
     */
    long getLong(String name, long def) {
        try { return Long.parseLong(getString(name, "").trim()); } catch (Throwable t) { return def; }
    }
    /**
     * A missing name reaches parseBool as "", which gives def.
     */
    boolean getBoolean(String name, boolean def) { return parseBool(getString(name, ""), def); }

    /** The value set through the API for this name, or "". */
    String getApiParam(String name) {
        // Only the API map is asked, not the chain, so a value that comes only from files or saved
        // settings reads as "" here.
        String v = apiSettings.get(name.toLowerCase(Locale.ROOT));
        return v == null ? "" : v;
    }

    /**
     * The value goes into parameters, which ranks below API, temporary and override values, so if
     * one of those holds the same name, it still answers first.
     */
    void setParam(String name, String value) { parameters.put(name.toLowerCase(Locale.ROOT), value); }

    /** Records a config value and its source; with save it also goes to the settings file. */
    void storeParam(String name, String value, boolean save, int source) {
        // The value and its source share one lower-case key, so paramSources can later tell where
        // configSettings' entry came from: 1, 111 or 777.
        String key = name.toLowerCase(Locale.ROOT);
        configSettings.put(key, value);
        paramSources.put(key, source);
        // With save, saveString rewrites the whole settings file, so storing many values with save
        // costs one file write each.
        if (save) saveString(name, value);
    }

    /** Values in the files and on the command line may carry %XX escapes, e.g. %0D%0A for a line break. */
    String parseValue(String value) {
        // Without a percent sign nothing is decoded, so a value holding only a literal plus stays
        // exactly as typed.
        if (value.indexOf('%') < 0) return value;
        // URLDecoder turns '+' into a space; escaping it first keeps it a plus, so "a+b%20c"
        // becomes "a+b c". A malformed escape such as "%G1" throws, and the raw value is returned.
        try { return URLDecoder.decode(value.replace("+", "%2B"), "UTF-8"); } catch (Throwable t) { return value; }
    }
    /**
     * Decodes first, then trims, so spaces that come from escapes at either end are removed as
     * well.
     */
    String decodeCredential(String value) { return parseValue(value).trim(); }

    /** Trims a value and removes the quotes around it. */
    String CleanValue(String value) {
        String s = value.trim();
        // Only a matching pair of quotes is stripped, and the inside is trimmed again: ' " x " '
        // gives "x". A lone quote, as in '"x', is kept, and a single '"' is left alone by the
        // length check.
        if (s.length() > 1 && s.charAt(0) == '"' && s.charAt(s.length() - 1) == '"') s = s.substring(1, s.length() - 1).trim();
        return s;
    }

    /** Encoded passwords are Base64; a value that does not decode is taken as it is. */
    String decodePassword(boolean encode, String value) {
        // Encoding never fails. Decoding trims first. A value with characters outside the Base64
        // alphabet throws and comes back unchanged, but a plain password that happens to be valid
        // Base64 is decoded all the same.
        try {
            if (encode) return Base64.getEncoder().encodeToString(value.getBytes(StandardCharsets.UTF_8));
            return new String(Base64.getDecoder().decode(value.trim()), StandardCharsets.UTF_8);
        }
        catch (Throwable t) { return value; }
    }

    /** Strings kept by number in the parameters; "" for a number that is not there. */
    String lookupString(int id) { return getString(Integer.toString(id), ""); }
    /**
     * With stored, only the saved settings are asked, by the same decimal name; otherwise the full
     * lookup chain answers.
     */
    String lookupSetting(int id, boolean stored) { return stored ? GetStored(Integer.toString(id)) : lookupString(id); }

    /** Brand parameters ("brand<id>_name=value") override the plain names for the configured brand. */
    void applyBrandSettings() {
        // brandId is static and shared by every engine; 0 or below means no brand, and overrides
        // stay as they are.
        if (brandId < 1) return;
        String prefix = "brand" + brandId + "_";
        for (Map.Entry<String, String> e : parameters.entrySet()) {
            // For brandId 3 the prefix is "brand3_": "brand3_serveraddress" sets serveraddress in
            // overrides, "brand31_x" does not match, and a bare "brand3_" is skipped by the length
            // check. An existing override of the same name is replaced.
            if (e.getKey().startsWith(prefix) && e.getKey().length() > prefix.length()) overrides.put(e.getKey().substring(prefix.length()), e.getValue());
        }
    }

//==========================================================================================================
//  saved settings
//==========================================================================================================
    File settingsFile() { return new File(userDir, "settings.ini"); }

    /** Loads the settings file of userDir and answers the version it holds, 0 without one. */
    int loadSettings() {
        // Cleared first, so names removed from the file do not linger from an earlier load.
        saved.clear();
        // A missing file leaves saved empty. readFile gives "" on a read error, which adds nothing
        // either.
        if (settingsFile().isFile()) readNameValues(readFile(settingsFile().getPath()), saved);
        // A file without cfgversion, or with a value that is not a number, answers 0, so callers
        // can tell an unversioned file from a current one (cfgVersion, 10 by default).
        return parseInt(GetStored("cfgversion"), 0);
    }

    /**
     * Synchronized, so two threads saving at once write one after the other instead of at the same
     * time. The file is replaced whole each time, with lines in Hashtable iteration order, not
     * sorted.
     */
    synchronized void saveSettings() {
        try {
            // Creates userDir on the first save; does nothing when the folder already exists.
            settingsFile().getParentFile().mkdirs();
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> e : saved.entrySet()) sb.append(e.getKey()).append('=').append(e.getValue()).append("\r\n");
            // Files.write without options creates or truncates the file, so names removed from
            // saved also disappear from disk.
            Files.write(settingsFile().toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
        }
        catch (Throwable t) { logException(2, "save settings", t); }
    }

    String GetStored(String name) {
        // Reads only the saved map. A missing name gives "" rather than null, so callers can parse
        // the result without a null check.
        String v = saved.get(name.toLowerCase(Locale.ROOT));
        return v == null ? "" : v;
    }
    /**
     * Unlike getInt, this looks at saved settings only, so a value from files or the command line
     * is not seen.
     */
    int getIntSetting(String name, int def) { return parseInt(GetStored(name), def); }

    void saveString(String name, String value) {
        // Every call writes the whole file, so a loop of saveString calls rewrites it once per
        // value.
        saved.put(name.toLowerCase(Locale.ROOT), value);
        saveSettings();
    }
    void setIntSetting(String name, int value) { saveString(name, Integer.toString(value)); }

    /** Empties the saved settings, keeping the "stat_" counters when asked, and marks the file current. */
    void clearSettings(boolean keepStats) {
        // The keys are copied first because removing entries from a Hashtable while iterating its
        // key set throws ConcurrentModificationException.
        for (String key : new Vector<String>(saved.keySet())) {
            // With keepStats, names that start with "stat_" survive: stat_calls stays and
            // serveraddress goes. Without it, everything is removed.
            if (!keepStats || !key.startsWith("stat_")) saved.remove(key);
        }
        // Writing cfgversion and saving here puts the emptied map into the file, and the next
        // loadSettings answers the current version instead of 0.
        upgradeSettings();
    }

    void resetSettings(boolean clearSaved, boolean clearStats) {
        log(3, "EVENT,reset settings");
        // clearStats is turned into its opposite, keepStats. Without clearSaved, only the log line
        // is written.
        if (clearSaved) clearSettings(!clearStats);
    }

    /** Marks the settings file with the current version, keeping what it holds. */
    void upgradeSettings() {
        // Goes in through saved, so the next loadSettings answers cfgVersion. The attached phone's
        // loaded version is kept in step.
        saved.put("cfgversion", Integer.toString(cfgVersion));
        saveSettings();
        if (phone != null) phone.loadedcfgfileversion = cfgVersion;
    }

    /** Written again in the current form of the settings file. */
    void reencryptParameters() {
        // The series number appears only in the log line; what is written is whatever saved holds
        // at that moment.
        log(5, "EVENT,rewrite settings for encryption series " + encryptionSeries);
        saveSettings();
    }

    /** Adds the "name=value" and "name: value" lines of a text to a map; names in lower case. */
    static void readNameValues(String text, Hashtable<String, String> map) {
        // Splitting on an optional CR before LF handles both CRLF text and bare-LF text.
        for (String line : text.split("\r?\n")) {
            int i = line.indexOf('=');
            // '=' is preferred. ':' is tried only when '=' is absent or first on the line, so
            // "url=a:b" splits at '=' and keeps the colon in the value, while "port: 5060" gives
            // port=5060.
            if (i < 1) i = line.indexOf(':');
            // A separator at index 0, or none at all, skips the line, as does a line that starts
            // with '#' after leading spaces.
            if (i < 1 || line.trim().startsWith("#")) continue;
            // Names and values are trimmed, and a later line with the same name overwrites an
            // earlier one.
            map.put(line.substring(0, i).trim().toLowerCase(Locale.ROOT), line.substring(i + 1).trim());
        }
    }

    int loadVolume(boolean speaker, int def) {
        // The name looked up depends on speaker. The result is clamped to 0..100, so 150 gives 100
        // and -5 gives 0; def is clamped too when nothing is set.
        int v = getInt(speaker ? "speakervolume" : "micvolume", def);
        return Math.max(0, Math.min(100, v));
    }

//==========================================================================================================
//  log
//==========================================================================================================
    /**
     * Keeps a line when its level is 0 or 1, or within logLevel. It goes to the log window when
     * there is one, to standard output with logtoconsole, and to log.txt in logPath (else userDir)
     * while canLogToFile; the file starts anew past maxLogSize bytes.
     */
    void log(int level, String msg) {
        // With logLevel 3, levels 0 to 3 pass and 5 is dropped. Levels 0 and 1 pass even at
        // logLevel 0, the default.
        if (level > 1 && level > logLevel) return;
        // A new SimpleDateFormat for each line, since that class must not be shared between
        // threads and log is called from many of them.
        String line = new SimpleDateFormat("HH:mm:ss.SSS").format(new Date()) + " " + level + " " + msg;
        try {
            // Guarded by its own catch, so a failing log window never stops the console and file
            // output that follow.
            if (phone != null && phone.logframe != null) phone.logframe.append(line);
        }
        catch (Throwable t) { }
        if (logToConsole > 0) System.out.println(line);
        // canLogToFile starts false, so nothing reaches log.txt until it is set.
        if (canLogToFile) writeLogLine(line);
    }

    /**
     * Synchronized, so lines from different threads are appended whole, one at a time.
     */
    synchronized void writeLogLine(String line) {
        try {
            // An empty logPath falls back to userDir. The path is built again for each line, so a
            // change to logPath applies from the next line on.
            File f = new File(logPath.length() > 0 ? logPath : userDir, "log.txt");
            f.getParentFile().mkdirs();
            // The size is checked before each append. Once the file has grown past maxLogSize
            // (10000000 bytes by default), it is deleted and this line starts a new file, so the
            // file grows at most one line past the limit.
            if (f.length() > maxLogSize) f.delete();
            // Opened in append mode and closed for each line, so every line is flushed to the file
            // before the lock is released.
            try (Writer w = new OutputStreamWriter(new FileOutputStream(f, true), StandardCharsets.UTF_8)) { w.write(line + "\r\n"); }
        }
        catch (Throwable t) { }
    }

    /**
     * Without a level given, exceptions log at 1, which passes every logLevel.
     */
    static void logException(String where, Throwable t) { logException(1, where, t); }
    static void logException(int level, String where, Throwable t) {
        // Only the exception's toString is logged, not its stack trace; getInstance makes sure
        // some engine receives it.
        getInstance().log(level, "ERROR," + where + " " + t);
    }
    /**
     * Level 1 is never filtered, so these lines always reach the enabled outputs.
     */
    static void fatal(String msg) { getInstance().log(1, "ERROR," + msg); }

    /** Keeps logLevel within minLogLevel..maxLogLevel. */
    void applyLogLevel() {
        // With maxLogLevel 11, a logLevel of 15 becomes 11. The lower bound is applied last, so it
        // decides if minLogLevel is ever above maxLogLevel.
        if (logLevel > maxLogLevel) logLevel = maxLogLevel;
        if (logLevel < minLogLevel) logLevel = minLogLevel;
    }

//==========================================================================================================
//  text and numbers
//==========================================================================================================
    static String intToStr(int v) { return Integer.toString(v); }
    static String longToStr(long v) { return Long.toString(v); }
    static String boolToString(boolean v) { return v ? "true" : "false"; }

    static int parseInt(String s, int def) {
        // Trims first. A null, empty or non-numeric string, or a number outside the int range,
        // gives def.
        try { return Integer.parseInt(s.trim()); } catch (Throwable t) { return def; }
    }

    /** true/yes/on and false/no/off, or a number (above 0 is true); anything else gives def. */
    boolean parseBool(String s, boolean def) {
        // Null is read as empty text, which falls through every check to def.
        String v = s == null ? "" : s.trim().toLowerCase(Locale.ROOT);
        if (v.equals("true") || v.equals("yes") || v.equals("on")) return true;
        if (v.equals("false") || v.equals("no") || v.equals("off")) return false;
        // Numbers decide by sign: "2" is true, "0" and "-1" are false, and "maybe" gives def.
        try { return Integer.parseInt(v) > 0; } catch (Throwable t) { return def; }
    }

    /** A colour by name (red, black ...) or as a number: #RRGGBB, 0xRRGGBB or decimal. */
    Color parseColor(String s, Color def) {
        // A name is first looked up by reflection as a public static Color field, so "red" gives
        // Color.red. A name that is not a field throws, and the text is then decoded as a number.
        String v = s.trim();
        try { return (Color) Color.class.getField(v.toLowerCase(Locale.ROOT)).get(null); } catch (Throwable t) { }
        // Color.decode reads the forms Integer.decode accepts, so "#FF0000" and "0xFF0000" both
        // give red. Text that is neither a name nor a number gives def.
        try { return Color.decode(v); } catch (Throwable t) { return def; }
    }

    /** The text before the first sep, or all of it when sep is not there. */
    String substringBefore(String s, String sep, boolean ignoreCase) {
        // With ignoreCase, both strings are lower-cased, and the index found is then used on the
        // original text.
        int i = ignoreCase ? s.toLowerCase(Locale.ROOT).indexOf(sep.toLowerCase(Locale.ROOT)) : s.indexOf(sep);
        // substringBefore("a:b:c", ":") gives "a".
        return i < 0 ? s : s.substring(0, i);
    }
    /** The text after the first sep, or "" when sep is not there. */
    String substringAfter(String s, String sep, boolean ignoreCase) {
        int i = ignoreCase ? s.toLowerCase(Locale.ROOT).indexOf(sep.toLowerCase(Locale.ROOT)) : s.indexOf(sep);
        // substringAfter("a:b:c", ":") gives "b:c"; the cut skips the whole length of sep.
        return i < 0 ? "" : s.substring(i + sep.length());
    }
    String between(String s, String start, String end, boolean ignoreCase) {
        // between("x<y>z", "<", ">") gives "y". A missing start gives "", and a missing end gives
        // everything after start.
        return substringBefore(substringAfter(s, start, ignoreCase), end, ignoreCase);
    }

    /**
     * UTF-8 both ways, so bytesToString(toBytes(s), 0, n) with n the byte length gives s back.
     */
    static String bytesToString(byte[] data, int offset, int length) { return new String(data, offset, length, StandardCharsets.UTF_8); }
    static byte[] toBytes(String s) { return s.getBytes(StandardCharsets.UTF_8); }

    /** Key data for a key text (SHA-256 of it); empty for an empty key. */
    static byte[] deriveKey(String key) {
        if (key.length() < 1) return new byte[0];
        // The SHA-256 digest is always 32 bytes. The catch returns an empty array if the algorithm
        // cannot be obtained.
        try { return MessageDigest.getInstance("SHA-256").digest(toBytes(key)); } catch (Throwable t) { return new byte[0]; }
    }

    /** The key of this check does not ship, so no payload decrypts. */
    String decryptPayload(String payload) { return ""; }

    /** A name part for per-account keys: lower case, with '_' for what is not a letter or digit. */
    String toKeySuffix(String s) { return s.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", "_"); }

    /** The operator code of a server address: its host part in lower case. */
    String ToOpCode(String address) { return substringBefore(address.trim(), ":", false).toLowerCase(Locale.ROOT); }

    /** A rule that puts techPrefix before every dialled number, when one is set. */
    String defaultNumRewriteRules() { return techPrefix.length() > 0 ? "*," + techPrefix + "*" : ""; }

    /** Adds a header line unless it is there already. */
    String appendSipHeader(String headers, String header) {
        // A plain substring test, so a header that appears inside a longer line also counts as
        // present.
        if (headers.indexOf(header) >= 0) return headers;
        // Lines are joined with CRLF, and the first header has no leading break: adding "A: 1" to
        // "" gives "A: 1", then adding "B: 2" gives "A: 1\r\nB: 2".
        return headers.length() > 0 ? headers + "\r\n" + header : header;
    }

    /** Uploads of recordings go to an ftp address or to an http address. */
    void setVoiceRecUpload(String address) {
        // Case does not matter. Anything not starting with "ftp", including http and https
        // addresses, goes to the http field, and the other field keeps its value.
        if (address.toLowerCase(Locale.ROOT).startsWith("ftp")) voiceRecFtpAddr = address;
        else voiceRecHttpAddr = address;
    }

    void setPushNotifications(int value, int source) {
        // pushConfigured marks that a value was set explicitly, whatever the value; source appears
        // only in the log.
        pushNotifications = value;
        pushConfigured = true;
        log(5, "EVENT,push notifications " + value + " (" + source + ")");
    }

//==========================================================================================================
//  paths and files
//==========================================================================================================
    /** Forward slashes, and a trailing one for a folder that exists. */
    String normalizePath(String path) {
        // Backslashes become slashes, and a trailing slash is added only for a folder that exists:
        // an existing "C:\app\lib" gives "C:/app/lib/", while a path not created yet stays without
        // one.
        String p = path.trim().replace('\\', '/');
        if (p.length() > 0 && !p.endsWith("/") && new File(p).isDirectory()) p += "/";
        return p;
    }
    String expandPath(String path) {
        // Only a leading "~" is expanded: "~/rec" becomes the home folder followed by "/rec".
        return path.startsWith("~") ? System.getProperty("user.home") + path.substring(1) : path;
    }
    String parentPath(String path) {
        // A path without a parent, such as "file.txt", gives "" rather than "/".
        String parent = new File(path).getParent();
        return parent == null ? "" : parent + "/";
    }
    /**
     * Creates any missing parent folders too; the result is ignored, so a failure here goes
     * unreported.
     */
    void createDir(String path) { new File(path).mkdirs(); }
    /**
     * An empty path is rejected before a File is built, and a folder answers false.
     */
    boolean fileExists(String path) { return path.length() > 0 && new File(path).isFile(); }
    /** The text of a file with CRLF line breaks, as the config readers split it; "" when unreadable. */
    String readFile(String path) {
        // CRLF is first turned into LF and then every LF into CRLF, so mixed endings come out the
        // same without doubling CR: "a\r\nb\nc" becomes "a\r\nb\r\nc".
        try { return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8).replace("\r\n", "\n").replace("\n", "\r\n"); }
        catch (Throwable t) { logException(3, "read " + path, t); return ""; }
    }
    static void setSysProperty(String name, String value) { System.setProperty(name, value); }

//==========================================================================================================
//  time and threads
//==========================================================================================================
    static long now() { return System.currentTimeMillis(); }
    /**
     * An interrupt ends the sleep early and is swallowed; the thread's interrupt flag stays
     * cleared afterwards.
     */
    static void sleepMs(int ms) {
        try { Thread.sleep(ms); } catch (InterruptedException e) { }
    }

    /** A random number from min to max, both included. */
    static long randomLong(long min, long max) { return min + (long) (rnd.nextDouble() * (max - min + 1)); }
    /**
     * randomLong scales nextDouble, which is below 1, over max-min+1 values, so both ends can
     * occur: randomInt(5001, 8000) floors 0..2999.99 to 0..2999 and adds 5001.
     */
    static int randomInt(int min, int max) { return (int) randomLong(min, max); }

    void nameThread(String name) { Thread.currentThread().setName(name); }
    void registerThread(String tag) { log(5, "EVENT,thread " + tag + " started"); }
    void raisePriority(Thread t, String tag) {
        // MAX_PRIORITY is a request to the JVM, which may map it to an operating system priority
        // or ignore it.
        t.setPriority(Thread.MAX_PRIORITY);
        log(5, "EVENT,raise priority of " + t.getName() + " for " + tag);
    }
    void raiseCurrentPriority(String tag) { raisePriority(Thread.currentThread(), tag); }
    void lowerPriority(String tag) {
        // Goes back to NORM_PRIORITY, not to whatever priority the thread had before it was
        // raised.
        Thread.currentThread().setPriority(Thread.NORM_PRIORITY);
        log(5, "EVENT,lower priority for " + tag);
    }

    /** A single thread that saves in the background. */
    static ExecutorService newAsyncSaver() { return Executors.newSingleThreadExecutor(); }

    /** The next run of the daily job (hourly when jobHour is below 0) at jobMinute. */
    void scheduleJob() {
        // Starts from now, sets minute and second, and also the hour for a daily job; the loop
        // then steps a day, or an hour, until the time is strictly later than now. With jobHour 3
        // and jobMinute 30 at 10:00, 03:30 today has passed, so the job lands at 03:30 tomorrow.
        // With jobHour -1 and jobMinute 15 at 10:20, it lands at 11:15.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.MINUTE, jobMinute);
        c.set(Calendar.SECOND, 0);
        if (jobHour >= 0) c.set(Calendar.HOUR_OF_DAY, jobHour);
        while (c.getTimeInMillis() <= now()) c.add(jobHour >= 0 ? Calendar.DAY_OF_MONTH : Calendar.HOUR_OF_DAY, 1);
        // Only minute, second and hour are set, so the milliseconds of the moment of the call
        // carry into nextJobTime.
        nextJobTime = c.getTimeInMillis();
        log(5, "EVENT,job scheduled for " + new Date(nextJobTime));
    }

//==========================================================================================================
//  control thread hooks
//==========================================================================================================
    boolean isStartRequested() { return controlRequest == 1; }
    /**
     * controlRequest is volatile, so a request written by another thread is seen here without
     * locking.
     */
    boolean isShutdownRequested() { return controlRequest == 2; }
    void onThreadEnter(String tag) {
        // Records the thread that entered; hasWorker stays true afterwards, even once that thread
        // has ended.
        worker = Thread.currentThread();
        hasWorker = true;
        log(5, "EVENT,worker entered " + tag);
    }
    void onStart(String tag) {
        // stopping is cleared on start and set on shutdown, so it reflects the later of the two
        // calls.
        stopping = false;
        log(3, "EVENT,start " + tag);
    }
    void onShutdown(String tag) {
        stopping = true;
        log(3, "EVENT,shutdown " + tag);
    }
    void onIdle(String tag) { log(5, "EVENT,idle " + tag); }

//==========================================================================================================
//  network
//==========================================================================================================
    /** The address of a host name as text, or "" when it does not resolve. */
    String resolveHost(String host) {
        // A trailing ":port" is cut before resolving, so "pbx:5060" resolves "pbx". A host that
        // does not resolve gives "".
        try { return InetAddress.getByName(substringBefore(host.trim(), ":", false)).getHostAddress(); } catch (Throwable t) { return ""; }
    }
    /** A dotted IPv4 address with four parts of 0 to 255. */
    boolean isValidIp(String ip) {
        // The -1 limit keeps empty trailing parts, so "1.2.3." splits into four parts with an
        // empty last one and fails, and "1.2.3.4." splits into five.
        String[] parts = ip.trim().split("\\.", -1);
        if (parts.length != 4) return false;
        for (String p : parts) {
            if (!p.matches("\\d{1,3}") || Integer.parseInt(p) > 255) return false;
        }
        return true;
    }
    String addressToString(InetAddress address) { return address.getHostAddress(); }
    /** An IPv4 address rebuilt from its parts read in the given radix, e.g. 010.001.002.003 gives 10.1.2.3; keepPort keeps a ":port". */
    String normalizeAddress(String address, int radix, boolean keepPort) {
        String a = address.trim();
        if (a.startsWith("/")) a = a.substring(1);
        // The port keeps its colon; a colon at the very start does not count as one.
        String port = a.indexOf(':') > 0 ? a.substring(a.indexOf(':')) : "";
        String host = substringBefore(a, ":", false);
        String[] parts = host.split("\\.");
        if (parts.length == 4) {
            try {
                host = Integer.parseInt(parts[0], radix) + "." + Integer.parseInt(parts[1], radix) + "." + Integer.parseInt(parts[2], radix) + "." + Integer.parseInt(parts[3], radix);
            }
            catch (Throwable t) { }
        }
        return keepPort ? host + port : host;
    }
    void addPublicAddress(String address) {
        // An address already in the list is not added again; the order of first addition is kept.
        if (!publicAddresses.contains(address)) publicAddresses.add(address);
    }
    /** The configured local address, else the host's own. */
    String getLocalIp() {
        // A configured local address wins; otherwise the host's own address, and the loopback text
        // when the lookup fails.
        if (localIp.length() > 0) return localIp;
        try { return InetAddress.getLocalHost().getHostAddress(); } catch (Throwable t) { return "127.0.0.1"; }
    }
    /** Only a valid address is taken as the local address. */
    void setLocalIp(String ip) {
        // Warns only for non-empty input that is not a valid address; whitespace-only input also
        // warns.
        if (ip.length() > 0 && !isValidIp(ip)) log(2, "WARNING,invalid localip " + ip);
        localIp = isValidIp(ip) ? ip.trim() : "";
    }
    /**
     * Resolves the static serverAddress, port removed, through resolveHost, so an unresolvable
     * server gives "".
     */
    String getServerIp() { return resolveHost(serverAddress); }
    /** A private, loopback or link-local IPv4 address. */
    boolean isLanAddress(String ip) {
        // Only a valid dotted IPv4 reaches getByName, which then parses the literal without a DNS
        // query.
        if (!isValidIp(ip)) return false;
        try {
            InetAddress a = InetAddress.getByName(ip.trim());
            // Site-local covers 10/8, 172.16/12 and 192.168/16, loopback covers 127/8, and
            // link-local covers 169.254/16.
            return a.isSiteLocalAddress() || a.isLoopbackAddress() || a.isLinkLocalAddress();
        }
        catch (Throwable t) { return false; }
    }
    /** The same host, without regard to case or port. */
    boolean addressMatches(String a, String b) {
        String x = substringBefore(a.trim(), ":", false), y = substringBefore(b.trim(), ":", false);
        // "PBX:5060" matches "pbx", and an empty host never matches anything, not even another
        // empty one.
        return x.length() > 0 && x.equalsIgnoreCase(y);
    }
    boolean canUseMediaench() { return upnpNat > 0; }
    /**
     * Static, so it reads the address shared by all engines.
     */
    static boolean canTunnel() { return tunnelServerAddress.length() > 0; }

    /** The API connect port lies one below the API listen port (the base, else the alternative). */
    void updateApiPort() {
        // The base wins when set: with apiPortBase 0 and apiPortAlt 9001 the connect port becomes
        // 9000. When both are 0, apiConnectPort keeps its old value.
        int base = apiPortBase > 0 ? apiPortBase : apiPortAlt;
        if (base > 0) apiConnectPort = base - 1;
    }
    /** Clears the platform flags that applyConfig sets from the "platform" parameter. */
    void resetPlatform() {
        // These flags are static, so the reset reaches every engine.
        webMode = false;
        desktopMode = false;
        serviceApp = false;
        linMacService = false;
        sdkMode = false;
    }

//==========================================================================================================
//  capabilities
//==========================================================================================================
    /** cfgcpuspeed when configured, else 400 for each processor. */
    int performanceScore() { return cpuSpeed > 0 ? cpuSpeed : 400 * Runtime.getRuntime().availableProcessors(); }
    /**
     * Returns networkSpeed as set; canLimitCodecs treats values below 1, the default 0 included,
     * as a slow network.
     */
    int getNetworkClass() { return networkSpeed; }
    /**
     * A servermode value anywhere in the lookup chain wins; the static serverType is only the
     * fallback.
     */
    int getServerMode() { return getInt("servermode", serverType); }
    int getConnectionMode() { return transport; }
    /** Echo cancelling needs the lowest score the code asks of it (550). */
    boolean isAecSupported() { return performanceScore() > 550; }
    /**
     * Case is ignored, so "None" also turns processing off; any other aecType allows it.
     */
    boolean audioProcessingAllowed() { return !aecType.equalsIgnoreCase("none"); }
    /** Codecs are limited on a slow network. */
    boolean canLimitCodecs() { return getNetworkClass() < 1; }
    /**
     * False on a headless JVM, where no display is available.
     */
    boolean isVideoCapable() { return !java.awt.GraphicsEnvironment.isHeadless(); }
    /** video=0 turns video off. */
    boolean isVideoAllowed() { return video != 0; }
    /**
     * Only verifyLicense sets 2, and only after the licence server has confirmed the licence.
     */
    boolean isLicensedBuild() { return licenseResult == 2; }

//==========================================================================================================
//  language
//==========================================================================================================
    void setLocale(String name) {
        // Underscores become hyphens for a language tag, so "de_AT" becomes "de-AT". Blank input
        // leaves the static locale unchanged.
        if (name.trim().length() > 0) locale = Locale.forLanguageTag(name.trim().replace('_', '-'));
    }
    /** Loads the translations of lang_<code>.txt ("text=translation" lines) from userDir or baseDir. */
    void setLanguage(String code) {
        // A blank code does nothing. The file name is built from the trimmed, lower-cased code.
        if (code.trim().length() < 1) return;
        String name = "lang_" + code.trim().toLowerCase(Locale.ROOT) + ".txt";
        // A file in userDir wins over one in baseDir. When neither exists, the translation map is
        // left as it is.
        String file = fileExists(userDir + name) ? userDir + name : baseDir + name;
        // Translations are added to what is loaded already, so after a language switch the texts
        // the new file lacks keep the old language.
        if (fileExists(file)) readNameValues(readFile(file), translations);
        log(5, "EVENT,language " + code + ": " + translations.size() + " texts");
    }
    String translate(String text) {
        // Keys were lower-cased on loading, so the lookup ignores case, and a text with no
        // translation comes back unchanged.
        String t = translations.get(text.toLowerCase(Locale.ROOT));
        return t == null ? text : t;
    }

//==========================================================================================================
//  page, licence and provisioning
//==========================================================================================================
    /** The applet's code base when hosted and it carries "?a=1&b=2" parameters; else none, so the page's are read. */
    URL getCodeBase() {
        try {
            // A standalone phone or no attached phone means no code base; any failure on the way
            // also gives null.
            URL url = phone != null && !phone.isStandalone ? phone.getCodeBase() : null;
            // A code base without '?' is discarded, so the page's own parameters are read instead.
            return url != null && url.toString().indexOf('?') > -1 ? url : null;
        }
        catch (Throwable t) { return null; }
    }

    /** With a licence id configured the licence server is asked: 1 failed, 2 valid; 0 with none. */
    void verifyLicense() {
        // Both results are reset first, so a cleared licenceId leaves licenseResult at 0 rather
        // than at an earlier verdict.
        licenseResult = 0;
        licenseUserAbort = 0;
        if (licenseId.length() < 1) return;
        // The static serverAddress goes along with the id; any false answer counts as failed (1).
        licenseResult = LicenseServer.verify(licenseId, serverAddress) ? 2 : 1;
        log(2, "EVENT,license verification " + (licenseResult == 2 ? "ok" : "failed"));
    }

    /**
     * Asks the provisioning server at upperServer for the SIP server of an operator code. The answer
     * holds "name=value" lines; its serveraddress becomes provisionedServer, the whole of it
     * provisioningInfo. Without force, an earlier answer for the same code is kept; light asks with a
     * shorter timeout.
     */
    void AutoProvision(String opCode, boolean force, boolean light, int mode) {
        // Returns early only when all three hold: no force, an earlier answer kept, and the same
        // operator code as the one saved in lastopcode.
        if (!force && provisioningInfo.length() > 0 && opCode.equals(GetStored("lastopcode"))) return;
        // Cleared before the request, so after any failure provisionedServer is "" while
        // provisioningInfo still holds the last good answer.
        provisionedServer = "";
        try {
            String base = upperServer.startsWith("http") ? upperServer : "http://" + upperServer;
            // The operator code is URL-encoded, so spaces or '&' in it cannot break the query
            // string.
            URL url = new URL(base + "/provision?opcode=" + URLEncoder.encode(opCode, "UTF-8") + "&mode=" + mode);
            HttpURLConnection c = (HttpURLConnection) url.openConnection();
            // Light requests give up after 3 seconds to connect or read; others wait 10 seconds
            // for each.
            c.setConnectTimeout(light ? 3000 : 10000);
            c.setReadTimeout(light ? 3000 : 10000);
            // Only a 200 answer is read; any other status is just logged.
            if (c.getResponseCode() == 200) {
                try (InputStream in = c.getInputStream()) { provisioningInfo = new String(in.readAllBytes(), StandardCharsets.UTF_8); }
                Hashtable<String, String> answer = new Hashtable<String, String>();
                readNameValues(provisioningInfo, answer);
                // Names were lower-cased by readNameValues, so a "ServerAddress=" line in the
                // answer is found. An answer without that name leaves provisionedServer as "".
                provisionedServer = answer.getOrDefault("serveraddress", "");
                // Saving lastopcode rewrites the settings file, and lets a later call without
                // force skip the request for the same code.
                saveString("lastopcode", opCode);
            }
            // A second getResponseCode returns the status already received, without another
            // request.
            log(3, "EVENT,autoprovisioning " + opCode + " answered " + c.getResponseCode() + " " + provisionedServer);
        }
        catch (Throwable t) { logException(2, "autoprovisioning " + opCode, t); }
    }

//==========================================================================================================
//  settings
//==========================================================================================================
    String acceptHeader = "";
    /**
     * The fields from here on are plain setting values; the static ones are shared by every Engine
     * in the process.
     */
    int acceptHoldChange = 0;
    int acceptSrvExpire = 0;
    String acceptText = "";
    boolean accessDenied = false;
    int ackForAuthRequest = 0;
    int addContactToRoute = 0;
    int aec = 0;
    int aecBias = 0;
    int aecCalculatedMode = 0;
    int aecFast = 0;
    int aecFilterLength = 0;
    int aecNative = 0;
    int aecOrig = 0;
    int aecRecBuffCount = 0;
    int aecSecondary = 0;
    /**
     * Compared with "none", without regard to case, by audioProcessingAllowed.
     */
    String aecType = "";
    int aecVolume = 0;
    int agc = 0;
    int agcFast = 0;
    int agcForced = 0;
    int agcOrig = 0;
    int allCallCount = 0;
    static int allowCallRedirect = 0;
    int allowEcho = 0;
    String allowEventsHeader = "";
    int allowFirstDrop = 0;
    boolean allowHttpUserInteraction = false;
    String allowList = "";
    int allowRecall = 0;
    int allowRecordRouteComma = 0;
    int allowReplace = 0;
    int allowRuntimeCodecChange = 0;
    int allowShortPackets = 0;
    static boolean allowSimpleUdpEncrypt = false;
    int allowSpeedup = 0;
    boolean allowTransferNotConnectedCalls = false;
    int allowVendorServices = 0;
    int allSuccCallCount = 0;
    static String alternateLocalPorts = "";
    int altExternPublicIp = 0;
    static int alwaysAllowLowCodec = 0;
    /**
     * Set by updateApiPort to one below the API listen port.
     */
    int apiConnectPort = 0;
    String apiKey = "";
    int apiPortAlt = 0;
    int apiPortBase = 0;
    /**
     * First in the getString chain; a value here beats every other source.
     */
    Hashtable<String, String> apiSettings = new Hashtable<String, String>();
    int appMode = 1;
    static String appName = "";
    static String appUrl = "";
    int aqTest = 0;
    String archive = "";
    static int askForWhitelist = 0;
    int aSpeakerMode = 0;
    int asyncAudioOpen = 0;
    int asyncFileSave = 0;
    int audioBufferLength = 0;
    int audioDeviceHash = 0;
    int audioDeviceHash2 = 0;
    String audioDeviceIn = "";
    String audioDeviceOut = "";
    String audioDeviceRing = "";
    int audioMode = 0;
    int audioPlayer = 0;
    int audioPlayThread = 0;
    int audioPlayThread2 = 0;
    int audioRecorder = 0;
    int audioRecThread = 0;
    String authHash = "";
    int authType = 0;
    boolean autoAccept = false;
    String autoAcceptSipHeader = "";
    int autoCallMode = 0;
    int autoCfgSave = 0;
    int autoHold = 0;
    int autoIgnore = 0;
    int autoMute = 0;
    boolean autoProvisioningDisabled = false;
    int autoProvisioningMode = 0;
    int autoProvisioningState = 0;
    int autoProvMode = 0;
    int autoRegister = 0;
    boolean autoServerSelect = false;
    static boolean autoTransportDetect = false;
    static boolean autoTransportHttp = false;
    boolean autoTransportProxyConnect = false;
    boolean autoTransportRemoteProxyConnect = false;
    boolean autoTransportRemoteTunnel = false;
    boolean autoTransportTcpDirect = false;
    boolean autoTransportTcpDirect2 = false;
    boolean autoTransportTcpProxy = false;
    boolean autoTransportTcpProxySocks = false;
    boolean autoTransportTcpRemoteProxySocks = false;
    boolean autoTransportTls = false;
    boolean autoTransportUdp = false;
    int autoTransportUdpPacketLoss1 = 0;
    int autoTransportUdpPacketLoss2 = 0;
    static long autoUnregister = 0;
    int autoUseBluetooth = 0;
    static String backupServer = "";
    static String backupServerDomain = "";
    String bargeInHeader = "";
    static int base64Chat = 0;
    /**
     * The program's folder with a trailing slash, or "" when the constructor could not work it
     * out; setLanguage looks here after userDir.
     */
    String baseDir = "";
    int beepOnConnect = 0;
    int beepOnIncoming = 0;
    int beepType = 0;
    String bindIp = "";
    int bindToLocalIp = 0;
    String blacklist = "";
    String blfUserList = "";
    String brandDomain = "";
    /**
     * Static: it picks the "brand<id>_" parameters that applyBrandSettings copies into overrides.
     */
    static int brandId = 0;
    static String brandName = "";
    static int buildType = 0;
    int button17Mode = 1;
    boolean callControlsDisabled = false;
    int callCount = 0;
    int callerIdDisplay = 0;
    String callForwardAlways = "";
    String callForwardOnBusy = "";
    String callForwardOnNoAnswer = "";
    int callForwardOnNoAnswerTimeout = 0;
    int callMode = 0;
    int callReceiver = 0;
    int callRetryOnReject = 0;
    long callTimeout = 0;
    String callTo = "";
    int canCloseAudioLine = 0;
    int canCreateMultipleTcpClients = 0;
    int canLoadG729 = 0;
    int canLoadGsm = 0;
    /**
     * Until set, log lines go only to the window and, with logToConsole, to standard output.
     */
    boolean canLogToFile = false;
    static boolean canOpenLogView = false;
    boolean canTransportSwitch = false;
    boolean canTryUdpDirectEp = false;
    int canUseUdpNotifications = 0;
    int capabilityLevel = 0;
    static String cfgIniName = "quarivia.ini";
    static String cfgIniSfName = "quarivia_sf.ini";
    /**
     * The version that upgradeSettings writes as cfgversion and that loadSettings is compared
     * against.
     */
    int cfgVersion = 10;
    static int cfgVideo = 0;
    boolean changeAudioDevImmediate = false;
    int changeCodecForConf = 0;
    int changeSpToRing = 0;
    static String charsetBytes = "";
    static String charsetMedia = "";
    static String charsetSip = "";
    boolean checkHeadset = false;
    int checkIfSdpReceived = 0;
    int checkLastSdpConnect = 0;
    int checkMicrophone = 0;
    int checkMultiARecords = 0;
    int checkNativeCall = 0;
    int checkSrvRecords = 0;
    int checkSubscriptionState = 0;
    int checkSystemHttpProxy = 0;
    int checkViaAddress = 0;
    static int checkVolumeLevel = 0;
    static int checkVolumeSettings = 0;
    int ciscoTest = 0;
    int clearCredentialsOnUnreg = 0;
    int codecBasicPriority = 0;
    int codecBasicPriorityUsed = 0;
    int codecBasicWidePriority = 0;
    int codecBasicWidePriorityUsed = 0;
    int codecExtraPriority = 0;
    int codecFallbackPriority = 0;
    int codecFrameCount = 0;
    int codecFullbandPriority = 0;
    int codecFullbandPriorityUsed = 0;
    int codecG729Priority = 0;
    int codecHdAltPriority = 0;
    int codecHdAltPriorityUsed = 0;
    int codecHdPriority = 0;
    int codecHdPriorityUsed = 0;
    int codecNativeLoadState = 0;
    int codecNativePriority = 0;
    int codecPremiumPriority = 0;
    boolean codecRetry = false;
    int codecSecondFallbackPriority = 0;
    int codecUhdAltPriority = 0;
    int codecUhdAltPriorityUsed = 0;
    int codecUhdPriority = 0;
    int codecUhdPriorityUsed = 0;
    boolean compactByDefault = false;
    String configFileName = "";
    String configFileNameEx = "";
    /**
     * Filled by storeParam under lower-case names.
     */
    Hashtable configSettings = new Hashtable();
    int configuredMediaEncryption = 0;
    int configuredPolling = 0;
    int contactAddress = 0;
    int contactAddressFailback = 0;
    int contactAddressTransport = 0;
    String continuousCallTo = "";
    boolean cpuAlwaysPartialLock = false;
    boolean cpuPartialLock = false;
    /**
     * When above 0 it replaces the processor estimate in performanceScore, so 550 or less turns
     * echo cancelling off.
     */
    int cpuSpeed = 0;
    int currTunneledCall = 0;
    String customSipHeaders = "";
    static String customStunServer1 = "";
    static String customStunServer2 = "";
    static boolean debug = false;
    static boolean debugHttp = false;
    boolean debugUiEnabled = false;
    String defaultCallto = "";
    static Locale defaultLocale = Locale.getDefault();
    String defaultPassword = "";
    static int defaultPushNotifications = 0;
    /**
     * Last in the getString chain, below saved settings.
     */
    Hashtable<String, String> defaults = new Hashtable<String, String>();
    static String defaultServer = "";
    String defaultServerAddress = "";
    int defaultTransportMode = -1;
    int defMute = 0;
    int defSetHolded = 0;
    int defSetMuted = 0;
    int denoise = 0;
    int denoiseForced = 0;
    int denoiseOrig = 0;
    static boolean desktopMode = false;
    int detectDtmf = 0;
    int detectLanPeers = 0;
    String deviceAddress = "";
    static String directServerAddress = "";
    static String directServerDomain = "";
    int disableLocalhostQuery = 0;
    int disableNagle = 0;
    static int disableSameCall = 0;
    int disableWbForPstn = 0;
    int disableWbOnMac = 0;
    int disableWriteToDesktop = 0;
    int discCode = 0;
    int discMode = 0;
    int disconIncomingRefer = 0;
    int discOnTransfer = 0;
    boolean displayDisplayName = false;
    boolean displayNamePending = false;
    boolean displaySipUsername = false;
    String dndExceptions = "";
    int dnsLookup = 0;
    int dnsRecordTimeout = 0;
    int doAecFastManual = 0;
    int doubleSendRtp = 0;
    int dropDuplicatePackets = 0;
    int dtmfMode = 0;
    int dtmfWait = 0;
    int earlyMedia = 0;
    String email = "";
    static boolean embedded = false;
    boolean enableAecOnMac = false;
    int enableAudioStreams = 0;
    static int enableBlf = 0;
    int enableDirectCalls = 0;
    boolean enableIpv6 = false;
    int enableNoMicVoiceWarning = 0;
    static int enablePresence = 0;
    int enablePresenceSip = 0;
    static String encryptionKey = "";
    static int encryptionMethod = 0;
    int encryptionMode = 0;
    /**
     * Static; appears in the log line of reencryptParameters.
     */
    static int encryptionSeries = 0;
    int errorCount = 0;
    int eventCount = 0;
    String exContactList = "";
    int exitMethod = 0;
    String exitUrl = "";
    int extCheckLocalIp = 0;
    boolean extendedUi = false;
    String externalIp = "";
    int externalPort = 0;
    String extraRegisterAccounts = "";
    String fallbackUpperServer = "";
    boolean fastEncrypt = false;
    static String fastEncryptKey = "";
    byte[] fastEncryptKeyData = null;
    static int fastExit = 0;
    int favorizeContactAddr = 0;
    String fawLocalIp = "";
    static String fcmClientId = "";
    static String fcmGateway = "";
    static int fcmSent = 0;
    String fineTuneHistory = "";
    static String fixedServerAddress = "";
    int focusAudio = 0;
    int forceGc = 0;
    boolean forcePushConfig = false;
    int forceReregister = 0;
    int forceSingleAudioStream = 0;
    int forceVad = 0;
    int forceWifi = 0;
    String forwardTarget = "";
    static boolean fromExe = false;
    String ftpAddr = "";
    String ftpAutoProv = "";
    String ftpContacts = "";
    int g729LoadState = 0;
    String gateway = "";
    String gatewayAddress = "";
    int geolocation = 0;
    int getSockLocalIp = 0;
    static boolean guiEnabled = true; // the phone is a window program
    int guiLevel = 2;
    int h263Payload = 0;
    int h264Payload = 0;
    boolean handleAppletStop = false;
    int handleSipAlg = 0;
    int hangCount = 0;
    boolean hasAudio = false;
    int hasCall = 0;
    boolean hasConference = false;
    boolean hasConnect = false;
    static boolean hasGui = false;
    boolean hasHold = false;
    boolean hasIncomingCall = false;
    boolean hasLogo = false;
    boolean hasMute = false;
    boolean hasRedial = false;
    static boolean hasVideo = false;
    int hasVolume = 0;
    /**
     * Set by onThreadEnter and never cleared in this class.
     */
    boolean hasWorker = false;
    static int headerMode = 0;
    static String headerText = "";
    int hideAutoCalls = 0;
    boolean hideCredentials = false;
    static boolean hideServer = false;
    boolean hideUsernamePwdInput = false;
    int holdOnTransfer = 0;
    int holdType = 0;
    int honorAirplane = 0;
    int honorDataSaver = 0;
    int honorDnd = 0;
    String httpAddr = "";
    int httpContentLength = 0;
    int httpMode = 0;
    int httpRecStreaming = 0;
    static String httpServerAddress = "";
    long httpSessionTimeout = 0;
    int httpUploadMode = 0;
    long idleSeconds = 0;
    static int ims3gp = 0;
    static int ims3gpMinPhoneLen = 0;
    int incCodecFrameCount = 0;
    int incCodecFrameCountHttp = 0;
    int incomingCallAlert = 0;
    boolean increasePriority = false;
    int incRtpPort = 0;
    int initState = 0;
    static int instanceCount = 0;
    String instanceTag = "";
    int inverseTransfer = 0;
    long invisibleSince = 0;
    boolean invRecordRoute = false;
    static boolean isAndroid = false;
    static boolean isGuiApp = true; // the phone is a window program
    static boolean isStandaloneApp = false;
    int jitterSize = 0;
    /**
     * Below 0 makes scheduleJob hourly; 0 and above is the hour of the daily run.
     */
    int jobHour = 0;
    /**
     * The minute of the run, daily or hourly.
     */
    int jobMinute = 0;
    String jobTime = "";
    int jsAsyncSend = 0;
    String jsCallbackName = "";
    int jsEvents = 0;
    long keepAliveInterval = 0;
    int keepAliveType = 0;
    int keepDeviceAwakeInCall = 0;
    int keepRecFiles = 0;
    boolean keepServerAddress = false;
    boolean keepUserServer = false;
    long keyCheckTime = 0;
    int keyMonth = 0;
    int keyYear = 0;
    static String knownDomain = "";
    static String knownIp = "";
    int lastCodecUsed = 0;
    static int lastHasFcm = -5;
    long lastNetworkActivity = 0;
    String lastOperatorCode = "";
    String lastPresence = "";
    int lastRegId = 0;
    String lastUserDir = "";
    /** Two low surrogates in a row: ill-formed UTF-16, which no UTF-8 or %XX decoding of a value yields, so no server address holds it. */
    String licensedDomain = "\uDC00\uDC00";
    boolean licensedFeatureOn = false;
    boolean licensedOptionOn = false;
    /**
     * Static; empty means verifyLicense asks no server and leaves licenseResult at 0.
     */
    static String licenseId = "";
    int licenseLevel = 0;
    /**
     * 0 not checked, 1 failed, 2 valid, as set by verifyLicense.
     */
    int licenseResult = 0;
    static int licenseType = 0;
    int licenseUserAbort = 0;
    int limitCodecs = 0;
    static boolean limitCodecsDefault = false;
    int lineButtonCount = 0;
    static boolean linMacService = false;
    int loadContactsMode = 0;
    boolean loaded = false;
    static int loadFailedState = -1;
    boolean loadSettingsNeeded = false;
    int localAddrFromSock = 0;
    /**
     * Static; replaced by setLocale, starting from the JVM's default locale.
     */
    static Locale locale = Locale.getDefault();
    /**
     * Only a valid IPv4 address or "", as setLocalIp keeps it.
     */
    String localIp = "";
    static String lockedCallto = "";
    static String lockedPassword = "";
    static String lockedServer = "";
    static String lockedUsername = "";
    /**
     * The highest level log keeps, besides 0 and 1, which always pass; applyLogLevel keeps it in
     * range.
     */
    int logLevel = 0;
    /**
     * Folder of log.txt; "" sends the log to userDir.
     */
    String logPath = "";
    int logPolling = 0;
    /**
     * Static; above 0 also prints every kept line to standard output.
     */
    static int logToConsole = 0;
    long maxCallDuration = 0;
    int maxJitterPackets = 0;
    int maxLines = 0;
    /**
     * Upper bound applied by applyLogLevel.
     */
    static int maxLogLevel = 11;
    /**
     * Bytes at which writeLogLine deletes log.txt and starts again.
     */
    long maxLogSize = 10000000;
    int maxQueueSize = 30;
    int maxSimCalls = 0;
    int maxSipMessageSize = 0;
    int maxVoiceRecDiff = 0;
    String md5Auth = "";
    String mediaEncExt = "";
    Mediaench mediaench = null;
    static int mediaenchEnabled = 0;
    int mediaenchWaitTime = 0;
    int mediaEncryption = 0;
    long mediaTimeout = 0;
    long mediaTimeoutNotify = 0;
    /**
     * Lower bound applied by applyLogLevel.
     */
    static int minLogLevel = 0;
    int mpeg4Payload = 0;
    boolean multilineGui = false;
    int multipleRtp = 0;
    boolean mustConnect = false;
    int muteOnHold = 0;
    int mvideLaunchType = 0;
    NatChecker natCheckerThread = null;
    boolean natCheckNoAnswer = false;
    long natCheckStartTime = 0;
    int natCheckState = 0;
    int natDetectedLocalPort = 0;
    static int nativeCallIntegration = 0;
    int natLocalPort = 0;
    int natMatch = 0;
    static int natMode = 0;
    int natOpenPackets = 0;
    int natOpenPacketType = 0;
    static int natTraversal = 0;
    boolean needUnregister = false;
    int networkErrorCount = 0;
    /**
     * Returned by getNetworkClass; below 1 counts as slow for canLimitCodecs.
     */
    int networkSpeed = 0;
    int newDialogForRefer = 0;
    static boolean noDocParams = false;
    static int normalizeNumber = 0;
    int noStopRing = 0;
    String numRewriteRules = "";
    String numRewriteRulesAdv = "";
    static int offlineChat = 0;
    static String offlineChatText = "";
    String oldFcmAccounts = "";
    static int operationMode = 0;
    String operatorCode = "";
    int optimizeCodecOnConf = 0;
    int optionsAnswer = 0;
    int opusAutoBiw = 0;
    int opusBandwidth = 0;
    int opusBitrate = 0;
    int opusChannels = 0;
    int opusComplexity = 0;
    int opusDtx = 0;
    String opusExt = "";
    int opusFec = 0;
    int opusLoss = 0;
    boolean opusOnMac32bit = false;
    int opusPayload = 0;
    int opusSampleRate = 0;
    int opusSwbPayload = 0;
    int opusUwbPayload = 0;
    int opusVbr = 0;
    int opusWbPayload = 0;
    String outboundServer = "";
    /**
     * Third in the getString chain; applyBrandSettings writes brand values here.
     */
    Hashtable<String, String> overrides = new Hashtable<String, String>();
    static int p2pRtp = 0;
    static int p2pRtpEncrypt = 0;
    static int p2pSignaling = 0;
    static String packageName = "";
    static String passPhrase = "";
    int passwordEncoding = 0;
    String passwordOverride = "";
    int pastMaxCallCount = 0;
    int pcmaEncMode = 0;
    static int performanceMode = 0;
    static String platform = "";
    static int platformType = 0;
    int playDisc = 0;
    int playDtmfSound = 0;
    int playRing = 0;
    boolean plc = false;
    boolean plcEnabled = false;
    boolean plcEnabledDefault = false;
    int plcOrig = 0;
    int pollCount = 0;
    int polling = 0;
    boolean prack = false;
    static String preconfigServerAddress = "";
    int prefCodecMode = 0;
    int preferredRtpPort = 0;
    boolean preferUserSettings = false;
    long presenceExpire = 0;
    String presenceUserList = "";
    int presetTransport = 0;
    String presetUsername = "";
    static String productName = "";
    String profileLevelId = "";
    String profileStatusText = "";
    String providerHost = "";
    /**
     * The serveraddress from the last provisioning request, or "" when it failed.
     */
    String provisionedServer = "";
    /**
     * The whole text of the last 200 answer; it is kept when a later request fails.
     */
    String provisioningInfo = "";
    int proximitySensor = 0;
    String proxyAddress = "";
    int proxyMode = 0;
    static boolean proxyModeGlobal = false;
    String proxyPassword = "";
    String proxyUsername = "";
    int ptime = 0;
    String publicIp = "";
    int publicPort = 0;
    /**
     * Set by setPushNotifications, whatever value it is given.
     */
    boolean pushConfigured = false;
    int pushType = 0;
    int pwdEncrypted = 0;
    int quariviaToJsMode = 0;
    int[] queueAvgTimes = null;
    static boolean quiet = false;
    String rDeviceId = "";
    boolean ready = false;
    String realm = "";
    int recAudioBuffers = 0;
    int recAudioMode = 0;
    int recvCount = 0;
    int registerFlags = 0;
    long registerInterval = 0;
    int rejectAction = 0;
    int rejectCallTo = 0;
    boolean rejectOnBusy = false;
    int rejectOnPhoneBusy = 0;
    String rejectText = "";
    boolean releaseAfterWidebandCheck = false;
    static int remoteHttpPort = 0;
    String remoteProxyPassword = "";
    String remoteProxyUsername = "";
    int remoteTcpTunnelingPort = 0;
    static int remoteTunnelTlsPort = 0;
    int reopenWithDifferentSampleRate = 0;
    int resendCount = 0;
    int resetCounter = 0;
    int resetOnVersionChange = 0;
    int retryCount = 0;
    int retryMode = 0;
    int ringInCall = 0;
    long ringTimeout = 0;
    String ringtone = "";
    static Locale rootLocale = Locale.ROOT;
    boolean rtcp = false;
    int rtpBoundPort = 0;
    long rtpKeepAliveInterval = 0;
    int rtpPortSetting = 0;
    int rtpStat = 0;
    static int rtpStun = 0;
    int runMode = 0;
    static int runService = 0;
    int saveDnsResults = 0;
    static int savedTransportType = -1;
    static int scheduledWakeup = 0;
    static int scheduledWakeupStarted = 0;
    static boolean sdkMode = false;
    boolean searchForLocalAddress = false;
    int sendCount = 0;
    int sendEarlyDtmf = 0;
    String sendEarlyDtmfText = "";
    boolean sendMac = false;
    int sendMediaFrom = 0;
    int sendMediaInConf = 0;
    int sendMediaInTo = 0;
    int sendMediaLine = 0;
    int sendMediaMarks = 0;
    int sendMediaOutTo = 0;
    String sendMediaToIp = "";
    int sendMediaType = 0;
    boolean sendRegistrationEvent = false;
    int sendReinviteOnNoAudio = 0;
    int sendRtpOnFailed = 0;
    boolean sendRtpOnMuted = false;
    static int sendSessionProgress = 0;
    String sendSipLine = "";
    int separateAudioPlayerForEp = 0;
    static int separateChatDialog = 0;
    /**
     * Static; resolved by getServerIp and sent along by verifyLicense.
     */
    static String serverAddress = "";
    String serverApiKey = "";
    String serverApiUrl = "";
    String serverDomain = "";
    String serverList = "";
    static int serverProfile = 0;
    /**
     * Static fallback for getServerMode when no servermode value is found.
     */
    static int serverType = 0;
    static boolean serviceApp = false;
    static String serviceClassName = "";
    static boolean serviceMode = false;
    static int serviceType = -1;
    int sessionCount = 0;
    String sessionId = "";
    String sessionKey = "";
    String sessionTag = "";
    int setFinalCodec = 0;
    int setInstanceId = 0;
    int setQos = 0;
    int setRInstance = 0;
    int setRoutePath = 0;
    String shortUserDir = "";
    boolean showButton1 = true;
    boolean showButton18 = true;
    boolean showButton19 = true;
    boolean showButton23 = true;
    boolean showButton25 = true;
    boolean showLogo = false;
    static boolean showLogWindow = false;
    static int showServerInput = 0;
    static boolean showTextPanel = false;
    boolean showToasts = false;
    int signalingPort = 0;
    int silenceSuppress = 0;
    int silenceSuppressFast = 0;
    int silenceSuppressForce = 0;
    int singleAudioStream = 0;
    boolean singleInstance = false;
    String sipDomain = "";
    static String sipProto = "";
    boolean skipAudioDevFail = false;
    int speakerMode = 0;
    int speakerphoneOutput = 0;
    int speakerphonePlayer = 0;
    String sprop = "";
    String spropSecondary = "";
    int srvAllWeight = 0;
    int srvCanFailover = 0;
    static String ssidCode = "";
    static int ssidMatched = 0;
    static String ssidValue = "";
    static boolean standalone = false;
    boolean startRecordingFirst = false;
    int startSipStack = 0;
    int stateCode = 0;
    int statJitterAll = 0;
    int statJitterStart = 0;
    int stats = 0;
    boolean stereoMode = false;
    /**
     * Set by onShutdown and cleared by onStart.
     */
    boolean stopping = false;
    int stopRingBeforePlay = 0;
    String storageDir = "";
    int strictAudioCheck = 0;
    boolean strictIp = false;
    int strictSrtp = 0;
    int stunIsNotOkCount = 0;
    int stunIsNotOkCount2 = 0;
    int stunIsNotOkCount3 = 0;
    String stunPublicIp = "";
    int stunPublicPort = 0;
    static String stunServer = "";
    static String stunServer2 = "";
    int subscribeForTransfer = 0;
    static boolean subsEnabled = false;
    int subsFails = 0;
    String supportList = "";
    static boolean suppressAutoStart = false;
    int syncVoiceRec = 0;
    static int systemExit = 0;
    static String systemUsername = "";
    /**
     * Empty means defaultNumRewriteRules gives no rule; "99" would give "*,99*".
     */
    String techPrefix = "";
    /**
     * Second in the getString chain, between API values and overrides.
     */
    Hashtable<String, String> tempSettings = new Hashtable<String, String>();
    static int textMessaging = 0;
    long timer2Interval = 0;
    long timer2Period = 0;
    int timerCount = 0;
    long timerInterval = 0;
    String tlsContext = "";
    int tlsPolicy = 0;
    String tlsVersion = "";
    int tMode = 0;
    int transferDelay = 0;
    int transferType = 0;
    int transferWithReplace = 0;
    int translateMode = 0;
    /**
     * Returned as is by getConnectionMode.
     */
    int transport = 0;
    int transportLevel = 0;
    static int transportMode = 0;
    int transportSetting = 0;
    int transportTimeout = 0;
    static int transportType = 0;
    String tunnelAddress = "";
    /**
     * Static; any non-empty value makes canTunnel true.
     */
    static String tunnelServerAddress = "";
    int udpConnect = 0;
    int udpReadTimeout = 0;
    int udpTos = 0;
    int uiLevel = 2;
    int unbindBeforeReregister = 0;
    boolean unlockPhone = false;
    int uploadRetry = 0;
    /**
     * Static; above 0 makes canUseMediaench true.
     */
    static int upnpNat = 0;
    String upperProxy = "";
    String upperServer = "";
    String upperServerDomain = "";
    int upperServerLevel = 0;
    boolean useApi = false;
    boolean useAudioDevicePlayback = false;
    boolean useAudioDeviceRecord = false;
    static int useCommDevice = 0;
    static boolean useEncryption = false;
    int useG729 = 0;
    int useGsm = 0;
    int useH261 = 0;
    int useH263 = 0;
    int useH264 = 0;
    int useHttpProxy = 0;
    int useIlbc = 0;
    int useLastRecvFrameCount = 0;
    int useMpeg1 = 0;
    int useMpeg2 = 0;
    int useMpeg4 = 0;
    int useNativeAudio = 0;
    int useOpus = 0;
    int useOpusSwb = 0;
    int useOpusUwb = 0;
    int useOpusWb = 0;
    int usePcma = 0;
    int usePcmu = 0;
    static String userAgent = "";
    boolean useRandomPort = false;
    /**
     * The per-user folder holding settings.ini and, by default, log.txt; set with a trailing slash
     * by the constructor.
     */
    String userDir = "";
    int userDirType = 0;
    int useRoutingApi = 0;
    int useRport = 0;
    int userRejectDiscCode = 0;
    int useServerDomainForRefer = 0;
    int useSpeex = 0;
    int useSpeexUwb = 0;
    int useSpeexWb = 0;
    static int useStun = 0;
    int useTheora = 0;
    static int useTunneling = 0;
    int useV8 = 0;
    int vad = 0;
    int vadByLine = 0;
    int vadStat = 0;
    long vadStatInterval = 0;
    int vibrate = 0;
    /**
     * Static; isVideoAllowed is false only at 0, the default.
     */
    static int video = 0;
    String videoAddParam1 = "";
    String videoAddParam2 = "";
    String videoAddParam3 = "";
    int videoAutoAccept = 0;
    int videoAutoSend = 0;
    int videoAutoSendOnRec = 0;
    int videoBandwidth = 0;
    int videoBitrate = 0;
    int videoCaching = 0;
    String videoCodec = "";
    String videoCodecParams = "";
    int videoCodecUse = 0;
    int videoDownloadMode = 0;
    int videoElapsed = 0;
    int videoExitMethod = 0;
    String videoExitUrl = "";
    int videoFHeight = 0;
    int videoFps = 0;
    int videoFWidth = 0;
    int videoH263Payload = 0;
    int videoH264Payload = 0;
    int videoHeight = 0;
    String videoHtmlPageMode = "";
    String videoHtmlPageName = "";
    String videoHtmlPageNameRec = "";
    String videoIp = "";
    int videoLevel = 0;
    int videoLiveCache = 0;
    int videoMaxHeight = 0;
    int videoMaxWidth = 0;
    int videoMinHeight = 0;
    int videoMinWidth = 0;
    String videoMlibDirPlay = "";
    String videoMlibDirRec = "";
    int videoMpeg4Payload = 0;
    String videoMrl = "";
    String videoMuxer = "";
    int videoNeedLocalPlayback = 0;
    int videoNetworkCache = 0;
    String videoParam1 = "";
    String videoParam2 = "";
    String videoParam3 = "";
    String videoParam4 = "";
    String videoParam5 = "";
    String videoParam6 = "";
    String videoParam7 = "";
    String videoParam8 = "";
    String videoParam9 = "";
    int videoPayloadRewrite = 0;
    int videoPayloadRewriteRtp = 0;
    boolean videoPending = false;
    String videoPlayerAddParam1 = "";
    String videoPlayerAddParam2 = "";
    String videoPlayerAddParam3 = "";
    String videoPlayerIp = "";
    int videoPlayerLaunchMode = 0;
    String videoPlayerMrl = "";
    String videoPlayerParam1 = "";
    String videoPlayerParam2 = "";
    String videoPlayerParam3 = "";
    String videoPlayerParam4 = "";
    String videoPlayerParam5 = "";
    String videoPlayerParam6 = "";
    String videoPlayerParam7 = "";
    String videoPlayerParam8 = "";
    String videoPlayerParam9 = "";
    int videoPlayerPort = 0;
    int videoPort = 0;
    int videoProfile = 0;
    String videoRecAddParam1 = "";
    String videoRecAddParam2 = "";
    String videoRecAddParam3 = "";
    String videoRecIp = "";
    String videoRecMrl = "";
    int videoRecorderLaunchMode = 0;
    String videoRecordParams = "";
    String videoRecParam1 = "";
    String videoRecParam2 = "";
    String videoRecParam3 = "";
    String videoRecParam4 = "";
    String videoRecParam5 = "";
    String videoRecParam6 = "";
    String videoRecParam7 = "";
    String videoRecParam8 = "";
    String videoRecParam9 = "";
    int videoRecPort = 0;
    boolean videoRunning = false;
    String videoScreenAddParam1 = "";
    String videoScreenAddParam2 = "";
    String videoScreenAddParam3 = "";
    String videoScreenIp = "";
    String videoScreenMrl = "";
    String videoScreenParam1 = "";
    String videoScreenParam2 = "";
    String videoScreenParam3 = "";
    String videoScreenParam4 = "";
    String videoScreenParam5 = "";
    String videoScreenParam6 = "";
    String videoScreenParam7 = "";
    String videoScreenParam8 = "";
    String videoScreenParam9 = "";
    int videoScreenPort = 0;
    String videoSdpFileName = "";
    String videoSdpFilePath = "";
    static boolean videoSelectable = false;
    int videoSendSdp = 0;
    int videoSeparateJvm = 0;
    int videoSeparateLocalPlayback = 0;
    long videoStamp = 0;
    static boolean videoSupported = false;
    int videoTestMode = 0;
    String videoVenc = "";
    int videoVHeight = 0;
    int videoVWidth = 0;
    String videoWebcamName = "";
    int videoWidth = 0;
    int voicemail = 0;
    int voicemailFailed = 0;
    static String voicemailNumber = "";
    int voiceRecFilename = 0;
    String voiceRecFilenamePrefix = "";
    int voiceRecFormat = 0;
    /**
     * Set by setVoiceRecUpload for addresses starting with "ftp".
     */
    String voiceRecFtpAddr = "";
    /**
     * Set by setVoiceRecUpload for every other address.
     */
    String voiceRecHttpAddr = "";
    int voiceRecording = 0;
    int voiceRecordingBuff = 0;
    int voiceRecordingUploadSec = 0;
    int volumeIcons = 0;
    int waitForClose = 0;
    int waitForMediaEnc = 0;
    int waitForStun = 0;
    int waitForTransferNotify = 0;
    long waitForUnregister = 0;
    static boolean webMode = false;
    static String webrtcServerAddress = "";
    /**
     * The thread that last called onThreadEnter.
     */
    Thread worker = null;
    int wpapiConnectPort = 0;
    String wpapiConnectToAddress = "";
    static int wpapiForceTls = 0;
    int wpapiListenPort = 0;
    int wpapiListenPortTls = 0;
    int wpapiUdpListenPort = 0;
    String wpNotificationPrefix = "";
    int wrongPubRegDetected = 0;
    static int xDidChange = 0;
}
