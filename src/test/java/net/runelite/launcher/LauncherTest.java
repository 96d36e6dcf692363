/*
 * End-to-end tests run the launcher as a child JVM. user.home points into a temp folder and
 * launcher.url points at a local HttpServer. The tests then poll the child's output files and
 * cache folder. clientJar compiles the client from stubs into a jar, serve offers a manifest and
 * that jar (possibly cut short), and waitFor retries a read until the expected text appears. The
 * last two tests call Launcher's static methods in this JVM instead.
 */
package net.runelite.launcher;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import javax.tools.ToolProvider;

import com.sun.net.httpserver.HttpServer;

import launcher.Constants;
import launcher.ui.HardwareAccelerationMode;
import launcher.util.OS;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LauncherTest {

    @TempDir
    Path home;

    /**
     * Builds the stand-in client in stubs/ into a jar at the given path, and returns its bytes.
     */
    static byte[] clientJar(Path jar) throws Exception {
        // Both the compiler and the jar tool run in-process. A return of 0 means success, so the
        // assertions stop the test on a build error.
        Path classes = Files.createTempDirectory("client");
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null,
                "-d", classes.toString(), "stubs/client/r/RuneRealm.java"));
        // -C classes r packs only the r package folder, so the jar's entries start at r/.
        assertEquals(0, java.util.spi.ToolProvider.findFirst("jar").orElseThrow().run(System.out, System.err,
                "cf", jar.toString(), "-C", classes.toString(), "r"));
        return Files.readAllBytes(jar);
    }

    /**
     * Starts the launcher as its own process, with its standard output and error in files in home.
     */
    private Process startLauncher(String url, String... args) throws IOException {
        // Reuses the test JVM's classpath so the child finds Launcher. Redirecting user.home puts
        // the cache in home/RuneRealm/launcher, where the tests look.
        List<String> command = new ArrayList<>(List.of(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "-Dlauncher.url=" + url, "-Duser.home=" + home,
                Launcher.class.getName()));
        command.addAll(List.of(args));
        // Output goes to files, not pipes, so the child never blocks on an unread pipe and the
        // test can read the files while it runs.
        return new ProcessBuilder(command)
                .redirectOutput(home.resolve("out.txt").toFile())
                .redirectError(home.resolve("err.txt").toFile())
                .start();
    }

    /**
     * Waits up to a minute for what read returns to hold the text, and returns it.
     */
    private static String waitFor(Callable<String> read, String text) throws Exception {
        String last = "";
        // 600 tries with 100 ms sleeps gives about a minute. An IOException, such as a file that
        // does not exist yet, counts as "not yet", and last keeps the previous read for the
        // failure message.
        for (int i = 0; i < 600; i++) {
            try {
                last = read.call();
            } catch (IOException notYet) {
            }
            if (last.contains(text)) {
                return last;
            }
            Thread.sleep(100);
        }
        // fail always throws; the return only satisfies the String result type.
        return fail("No \"" + text + "\" in:\n" + last);
    }

    /**
     * Serves a manifest naming client version 5 with the jar's hash, and the jar, of which only the first
     * sent bytes arrive.
     */
    private static HttpServer serve(byte[] jar, int sent) throws Exception {
        // The manifest always carries the full jar's hash, whatever sent is.
        String sha256 = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(jar));
        Map<String, byte[]> site = Map.of("/download/client.manifest", ("launcher=2\nversion=5\nsha256=" + sha256).getBytes(),
                "/download/RuneRealm.jar", jar);
        // Port 0 lets the OS choose a free loopback port, which the tests read back through
        // getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        site.forEach((path, body) -> server.createContext(path, exchange -> {
            // Content-Length always announces the full body. Writing fewer bytes and closing makes
            // the client see a body shorter than announced.
            exchange.sendResponseHeaders(200, body.length);
            // The reference check picks the jar body; only it is cut to sent bytes.
            exchange.getResponseBody().write(body, 0, body == jar ? sent : body.length);
            exchange.close();
        }));
        server.start();
        return server;
    }

    @Test
    void updatesCacheAndStartsClientInNewJvm() throws Exception {
        Path cache = home.resolve("RuneRealm").resolve("launcher");
        Files.createDirectories(cache);
        // An older cached version that the update is expected to delete.
        Files.writeString(cache.resolve("RuneRealm-4.jar"), "old");
        byte[] jar = clientJar(home.resolve("served.jar"));
        HttpServer server = serve(jar, jar.length);
        // A custom-protocol link. Its path parts become client arguments, and the launcher appends
        // "launcher", giving [world, 301, launcher].
        Process launcher = startLauncher("http://127.0.0.1:" + server.getAddress().getPort() + "/", "runerealm-jav://world/301");
        try {
            String out = waitFor(() -> Files.readString(home.resolve("out.txt")), "client started");
            assertTrue(out.contains("arguments [world, 301, launcher]"), out);
            // The client prints its JVM's input arguments, so finding the ErrorFile flag and each
            // -D pair shows it ran in a JVM built by JvmLauncher.
            assertTrue(out.contains("-XX:ErrorFile=" + cache.resolve("logs").resolve("jvm_crash_pid_%p.log")), out);
            HardwareAccelerationMode.defaultMode(OS.getOs()).toParams(OS.getOs())
                    .forEach((key, value) -> assertTrue(out.contains("-D" + key + "=" + value), out));
            assertArrayEquals(jar, Files.readAllBytes(cache.resolve("RuneRealm-5.jar")));
            assertFalse(Files.exists(cache.resolve("RuneRealm-4.jar")));
        } finally {
            launcher.destroy();
            server.stop(0);
        }
    }

    @Test
    void cutOffDownloadFailsAndLeavesNoJar() throws Exception {
        byte[] jar = clientJar(home.resolve("served.jar"));
        // Only half of the jar is sent, so the download must fail.
        HttpServer server = serve(jar, jar.length / 2);
        Process launcher = startLauncher("http://127.0.0.1:" + server.getAddress().getPort() + "/");
        try {
            // The cut-off download must surface as an EOFException on standard error and leave no
            // RuneRealm-5.jar in the cache.
            waitFor(() -> Files.readString(home.resolve("err.txt")), "java.io.EOFException");
            assertFalse(Files.exists(home.resolve("RuneRealm").resolve("launcher").resolve("RuneRealm-5.jar")));
        } finally {
            launcher.destroy();
            server.stop(0);
        }
    }

    @Test
    void manifestFailureReachesLogFileAndConsole() throws Exception {
        int port;
        // Binding and then closing the socket yields a port with nothing listening, so the
        // launcher's connection is refused.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = closed.getLocalPort();
        }
        Path logs = home.resolve("RuneRealm").resolve("launcher").resolve("logs");
        Process launcher = startLauncher("http://127.0.0.1:" + port + "/");
        try {
            String failure = "Manifest could not be loaded from http://127.0.0.1:" + port + "/download/client.manifest";
            String log = waitFor(() -> {
                // Files.list throws while the logs folder is missing, and orElseThrow throws while
                // it is empty. Both keep waitFor retrying.
                try (Stream<Path> files = Files.list(logs)) {
                    return Files.readString(files.findFirst().orElseThrow(IOException::new));
                }
            }, failure);
            assertTrue(log.contains("java.net.ConnectException"), log);
            waitFor(() -> Files.readString(home.resolve("err.txt")), failure);
        } finally {
            launcher.destroy();
        }
    }

    @Test
    void classpathArgIsFoundInBothFormsAndDroppedFromLinks() {
        // Both "--classpath x" and "--classpath=x" are found. A trailing flag with no value gives
        // null.
        assertEquals("a.jar", Launcher.getClasspathArg(new String[]{"world", "--classpath", "a.jar"}));
        assertEquals("b.jar", Launcher.getClasspathArg(new String[]{"--classpath=b.jar", "world"}));
        assertNull(Launcher.getClasspathArg(new String[]{"world", "--classpath"}));
        // The link is split on "/", and both classpath forms are dropped, the spaced form together
        // with its value.
        assertArrayEquals(new String[]{"world", "2"},
                Launcher.parseCustomProtocolArgs(new String[]{"runerealm-jav://world/--classpath/a.jar/--classpath=b.jar/2"}));
    }

    @Test
    void classpathModeRunsClientInThisProcess() throws Exception {
        // The jar goes straight into the cache under the name that --classpath then gives.
        clientJar(Paths.get(Constants.CACHE_PATH, "RuneRealm-7.jar"));
        PrintStream console = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Capturing System.out works only because classpath mode runs the client inside this JVM.
        System.setOut(new PrintStream(out, true));
        try {
            Launcher.main(new String[]{"--classpath", "RuneRealm-7.jar", "world"});
        } finally {
            System.setOut(console);
        }
        // The client gets the original arguments unchanged, --classpath included, with "launcher"
        // appended.
        assertTrue(out.toString().contains("arguments [--classpath, RuneRealm-7.jar, world, launcher]"), out.toString());
    }
}
