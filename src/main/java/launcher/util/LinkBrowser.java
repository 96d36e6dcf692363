/*
 * Opens a link through the desktop BROWSE action. If that action is missing it falls back to
 * xdg-open on Linux, and on other systems it only prints a message.
 */
package launcher.util;

import java.awt.Desktop;
import java.net.URI;

public class LinkBrowser {

    /**
     * Opens the address in the user's browser; a failure is printed, never thrown.
     */
    public static void browse(String url) {
        try {
            if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                Desktop.getDesktop().browse(new URI(url));
            } else if (OS.getOs() == OS.OSType.Linux) {
                // The process is started but not waited on, so xdg-open's exit status is never
                // checked.
                new ProcessBuilder("xdg-open", url).start();
            } else {
                System.err.println("No browser to open " + url);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
