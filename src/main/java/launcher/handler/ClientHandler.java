/*
 * Tracks which client jar the manifest names and removes older client jars from the cache folder.
 * parseClientData must run first, because it fills the static name and path that the other methods
 * read; before that call they see null. The file name carries the manifest's client version, so
 * isOutdated only checks that the file exists, and isCorrupted compares the file's SHA-256 with
 * the manifest's hash.
 */
package launcher.handler;

import java.io.File;

import launcher.Constants;
import launcher.manifest.ManifestData;
import launcher.util.Hash;

public class ClientHandler {

    private static String CLIENT_NAME;
    private static String CLIENT_FILE;

    public static void parseClientData(ManifestData manifest) {
        // For example, client version 57 gives Constants.NAME followed by -57.jar.
        CLIENT_NAME = Constants.NAME + "-" + manifest.getClient() + ".jar";
        CLIENT_FILE = Constants.CACHE_PATH + CLIENT_NAME;
    }

    public static String getClientName() {
        return CLIENT_NAME;
    }

    public static String getClientFile() {
        return CLIENT_FILE;
    }

    public static boolean isOutdated() {
        File client = new File(getClientFile());
        return !client.exists();
    }

    public static boolean isCorrupted(ManifestData manifest) {
        // If the hash helper returns null, equals gives false and the file counts as corrupted.
        return !manifest.getSha256().equals(Hash.getFileHash(getClientFile(), "SHA-256"));
    }

    public static void cleanOldClients(ManifestData manifest) {
        File directory = new File(Constants.CACHE_PATH);
        String latestClient = getClientName();

        if (!directory.exists() || !directory.isDirectory()) {
            return;
        }

        // Only jars that start with the client name prefix match, so other jars in the cache
        // folder are left alone.
        File[] jarFiles = directory.listFiles((dir, name) ->
                name.endsWith(".jar") && name.startsWith(Constants.NAME + "-"));

        if (jarFiles == null) {
            return;
        }

        for (File file : jarFiles) {
            if (!file.getName().equals(latestClient)) {
                try {
                    file.delete();
                } catch (SecurityException ignored) {
                }
            }
        }
    }
}
