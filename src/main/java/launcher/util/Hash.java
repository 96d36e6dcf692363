package launcher.util;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.HexFormat;

public class Hash {

    /**
     * The file's digest as lowercase hex, or null, with the error on standard error, when the
     * file can't be read.
     */
    public static String getFileHash(String path, String algorithm) {
        try {
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            // The whole file is read into memory at once. An unknown algorithm name also lands in
            // the catch and gives null.
            return HexFormat.of().formatHex(digest.digest(Files.readAllBytes(Paths.get(path))));
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
}
