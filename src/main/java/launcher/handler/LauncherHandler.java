/*
 * Starts the executable at the given path as a separate process without waiting for it, and
 * returns false if the file is missing or cannot be started.
 */
package launcher.handler;

import java.io.File;
import java.io.IOException;

public class LauncherHandler {

    public static boolean run(String filePath) {
        File exeFile = new File(filePath);
        if (!exeFile.exists()) {
            System.err.println("Launcher not found: " + filePath);
            return false;
        }

        try {
            new ProcessBuilder(filePath).start();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
