/*
 * Central settings for the launcher: the version number it reports, the per-user cache folder
 * under the home directory with its logs subfolder, a log file name for each run, and download
 * addresses that are all built from one base URL. A system property can replace that base URL.
 */
package launcher;

import java.io.File;

public class Constants {

    public static final int LAUNCHER_VERSION = 2;
    public static final String NAME = "RuneRealm";
    public static final String MAIN_CLASS = "r." + NAME;

    public static final String CACHE_PATH = System.getProperty("user.home") + File.separator + NAME + File.separator + "launcher" + File.separator;
    public static final File CACHE_DIR = new File(CACHE_PATH);
    public static final File LOGS_DIR = new File(CACHE_DIR, "logs");
    /**
     * The timestamp is read once, when the class loads, so each launcher run writes to its own log
     * file.
     */
    public static final File LOG_FILE = new File(LOGS_DIR, "RuneLauncher-" + System.currentTimeMillis() + ".txt");
    /**
     * The %p is kept as literal text here; nothing in this class substitutes it.
     */
    public static final File CRASH_FILES = new File(LOGS_DIR, "jvm_crash_pid_%p.log");

    /**
     * Passing -Dlauncher.url to the JVM replaces the base address, and every download URL below is
     * appended to it, so the value must end with a slash.
     */
    public static final String URL = System.getProperty("launcher.url", "https://launcher-site.example/");
    public static final String DOWNLOAD_URL = URL + "download/";
    public static final String MANIFEST_URL = DOWNLOAD_URL + "client.manifest";
    public static final String CLIENT_URL = DOWNLOAD_URL + NAME + ".jar";
    public static final String SETUP_URL = DOWNLOAD_URL + NAME + "Setup.exe";
    public static final String DISCORD_URL = URL + "discord";
    public static final String DNS_URL = "https://1.1.1.1/dns/#setup-instructions";

    static {
        // Runs once on first use of the class, so the cache and logs directories exist before any
        // download or log file writes into them.
        if (!CACHE_DIR.exists()) {
            CACHE_DIR.mkdirs();
        }
        LOGS_DIR.mkdirs();
    }
}
