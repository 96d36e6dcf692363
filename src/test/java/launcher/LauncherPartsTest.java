/*
 * Unit tests for manifest parsing, the client hash check, the default Java2D flags per OS and
 * OS.isWin64. Each manifest is written to a per-test temp folder and read back through a file URI.
 * isWin64 runs in a child JVM whose system properties and environment are set to look like 32-bit
 * Java on Windows, so the check behaves the same on any host.
 */
package launcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.Map;

import launcher.handler.ClientHandler;
import launcher.manifest.ManifestData;
import launcher.manifest.ManifestLoader;
import launcher.ui.HardwareAccelerationMode;
import launcher.util.OS;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LauncherPartsTest {

    @TempDir
    Path dir;

    private ManifestData load(String text) throws IOException {
        Path file = dir.resolve("client.manifest");
        Files.writeString(file, text);
        // A file: URI lets the loader read a local file through the same URL path it uses for a
        // server.
        return ManifestLoader.loadManifest(file.toUri().toString());
    }

    @Test
    void manifestNeedsEveryKeyWithValidValues() throws IOException {
        // 64 hex characters, the length of a SHA-256 digest in hex.
        String hash = "ab".repeat(32);
        // The blank line and the spaces around = are accepted. The "version" key is read back
        // through getClient.
        ManifestData data = load("launcher=3\n\nversion = 12\nsha256=" + hash + "\n");
        assertEquals(3, data.getLauncher());
        assertEquals(12, data.getClient());
        assertEquals(hash, data.getSha256());
        // Each of these cases yields null: no version, a non-integer version, a hash ending in the
        // non-hex "g" (still 64 characters), and a file that does not exist.
        assertNull(load("launcher=3\nsha256=" + hash));
        assertNull(load("launcher=3\nversion=12.1\nsha256=" + hash));
        assertNull(load("launcher=3\nversion=12\nsha256=" + hash.substring(1) + "g"));
        assertNull(ManifestLoader.loadManifest(dir.resolve("missing.manifest").toUri().toString()));
    }

    @Test
    void corruptedClientIsCaught() throws Exception {
        byte[] jar = "client".getBytes();
        ManifestData manifest = new ManifestData(2, 8, HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(jar)));
        ClientHandler.parseClientData(manifest);
        // The jar is written to the path getClientFile gives after parseClientData, so isCorrupted
        // hashes exactly these bytes.
        Files.write(Paths.get(ClientHandler.getClientFile()), jar);
        assertFalse(ClientHandler.isCorrupted(manifest));
        // Same path, different content: the digest no longer matches the manifest, so the same
        // manifest now reports corruption.
        Files.write(Paths.get(ClientHandler.getClientFile()), "changed".getBytes());
        assertTrue(ClientHandler.isCorrupted(manifest));
    }

    @Test
    void acceleratedPipelinePerOs() {
        assertEquals(Map.of("sun.java2d.d3d", "true"), params(OS.OSType.Windows));
        assertEquals(Map.of("sun.java2d.metal", "true"), params(OS.OSType.MacOS));
        // Linux has no accelerated default, so only OFF's two disabling flags are expected.
        assertEquals(Map.of("sun.java2d.opengl", "false", "sun.java2d.xrender", "false"), params(OS.OSType.Linux));
    }

    @Test
    void win64CountsA32BitJvmOn64BitX86WindowsOnly() throws Exception {
        // The JVM claims x86, and PROCESSOR_ARCHITEW6432 holds the real CPU. AMD64 must count as
        // 64-bit Windows; ARM64 must not.
        assertEquals("true", isWin64("AMD64"));
        assertEquals("false", isWin64("ARM64"));
    }

    private String isWin64(String wow64Arch) throws Exception {
        // A single source file that java runs directly, printing isWin64's result to standard
        // output.
        Path check = Files.writeString(dir.resolve("Check.java"),
                "class Check { public static void main(String[] a) { System.out.print(launcher.util.OS.isWin64()); } }");
        ProcessBuilder builder = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-Dos.name=Windows 10", "-Dos.arch=x86", "-Dsun.arch.data.model=32",
                "-cp", Paths.get(OS.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toString(),
                check.toString());
        builder.environment().put("PROCESSOR_ARCHITECTURE", "x86");
        builder.environment().put("PROCESSOR_ARCHITEW6432", wow64Arch);
        // Standard error is merged in, so a failure shows up in the compared text instead of an
        // empty string.
        return new String(builder.redirectErrorStream(true).start().getInputStream().readAllBytes());
    }

    private static Map<String, String> params(OS.OSType os) {
        return HardwareAccelerationMode.defaultMode(os).toParams(os);
    }
}
