/*
 * Reads a manifest from a URL as key=value lines and turns it into ManifestData. Lines without an
 * equals sign are skipped, and a later duplicate key overwrites an earlier one. The launcher,
 * version and sha256 keys must all be present, both versions must parse as integers, and the hash
 * must be 64 hex digits. Every failure, including a network error, prints a message and returns
 * null, so callers must check for null.
 */
package launcher.manifest;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import launcher.Constants;

public class ManifestLoader {

    public static ManifestData loadManifest(String url) {
        try (Scanner scanner = new Scanner(new URL(url).openStream(), StandardCharsets.UTF_8)) {
            Map<String, String> values = new HashMap<>();

            while (scanner.hasNextLine()) {
                String line = scanner.nextLine().trim();
                if (!line.contains("=")) {
                    continue;
                }
                // A split limit of 2 keeps any further equals signs inside the value; for example,
                // a=b=c gives key a and value b=c.
                String[] parts = line.split("=", 2);
                String key = parts[0].trim();
                String value = parts[1].trim();
                values.put(key, value);
            }

            if (!values.containsKey("launcher") || !values.containsKey("version") || !values.containsKey("sha256")) {
                System.err.println("Manifest missing required keys.");
                return null;
            }

            int launcherVersion;
            try {
                launcherVersion = Integer.parseInt(values.get("launcher"));
            } catch (NumberFormatException e) {
                System.err.println("Invalid launcher version in manifest.");
                return null;
            }

            int clientVersion;
            try {
                clientVersion = Integer.parseInt(values.get("version"));
            } catch (NumberFormatException e) {
                System.err.println("Invalid client version in manifest.");
                return null;
            }
            String hash = values.get("sha256");
            // The hash case is not normalised, so the value is stored exactly as the manifest
            // wrote it.
            if (hash.length() != 64 || !hash.matches("[0-9a-fA-F]{64}")) {
                System.err.println("Invalid SHA-256 hash in manifest.");
                return null;
            }

            return new ManifestData(launcherVersion, clientVersion, hash);
        } catch (Exception e) {
            System.err.println("Manifest could not be loaded from " + url);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Loads the manifest from the configured address and prints either its three fields or a
     * failure line.
     */
    public static void main(String[] args) {
        ManifestData data = loadManifest(Constants.MANIFEST_URL);
        if (data != null) {
            System.out.println("Launcher: " + data.getLauncher());
            System.out.println("Client: " + data.getClient());
            System.out.println("SHA-256: " + data.getSha256());
        } else {
            System.out.println("Manifest load failed.");
        }
    }
}
