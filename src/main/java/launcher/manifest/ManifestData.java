/*
 * Immutable holder for one parsed manifest: the launcher version, the client version that names
 * the jar to use, and the expected SHA-256 of that jar as hex text.
 */
package launcher.manifest;

public class ManifestData {

    private final int launcher;

    private final int client;

    private final String sha256;

    public ManifestData(int launcher, int client, String sha256) {
        this.launcher = launcher;
        this.client = client;
        this.sha256 = sha256;
    }

    public int getLauncher() {
        return launcher;
    }

    public int getClient() {
        return client;
    }

    public String getSha256() {
        return sha256;
    }
}
