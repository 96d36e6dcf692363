/*
 * Streams a file from a URL to a local path in 1 KB chunks, reporting percent progress to the
 * launcher window after each chunk, and returns whether the whole body arrived. On any exception,
 * including a short read, it deletes the target file, prints the stack trace and returns false.
 */
package launcher;

import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import launcher.ui.LauncherUI;

import net.runelite.launcher.Launcher;

public class Downloader {

    public static boolean download(String file, String url) {
        System.out.println("Dowloading: " + file + " from: " + url);
        LauncherUI ui = Launcher.getUI();
        File target = new File(file);
        try (OutputStream out = new FileOutputStream(target)) {
            URLConnection conn = new URL(url).openConnection();
            InputStream in = conn.getInputStream();
            // The length comes from the response header and serves as the divisor for the
            // percentage and as the target for the completeness check.
            long max = conn.getContentLength();
            long curr = 0;
            byte[] b = new byte[1024];
            int len;

            while ((len = in.read(b, 0, b.length)) > -1) {
                out.write(b, 0, len);
                curr += len;
                // The multiplication happens in long before the division, so small fractions are
                // not truncated to zero. For example, 512000 of 1024000 bytes gives 51200000 /
                // 1024000 = 50.
                int perc = (int) ((curr * 100) / max);
                // Passing false skips the window's 100 ms pause, which would otherwise happen once
                // per chunk.
                ui.updateStatus(perc, "Downloading update - " + perc + "%", false);
            }
            // read returns -1 both at the real end and when the connection closes early, so the
            // byte count is compared with the header length to tell the two apart.
            if (curr < max) {
                throw new EOFException("Download ended after " + curr + " of " + max + " bytes");
            }

            out.flush();
            in.close();
            ui.sleep(100);
            return true;
        } catch (Exception ex) {
            target.delete();
            ex.printStackTrace();
            return false;
        }
    }
}
