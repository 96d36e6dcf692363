/*
 * Tee stream that copies every byte to a log file and to a console stream, and also keeps
 * everything written in memory for getLogContents. The file is opened in append mode on the first
 * write, so a stream that is never written creates no file. flush and close touch the file only if
 * it has been opened.
 */
package launcher.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class LogOutputStream extends OutputStream {
    private final File file;
    private OutputStream fileStream;
    private final OutputStream consoleStream;
    private final StringBuilder logBuffer = new StringBuilder();
    private boolean fileOpened = false;

    public LogOutputStream(File file, OutputStream consoleStream) {
        this.file = file;
        this.consoleStream = consoleStream;
    }

    private void ensureFileOpened() throws IOException {
        if (!fileOpened) {
            this.fileStream = new FileOutputStream(file, true);
            fileOpened = true;
        }
    }

    @Override
    public void write(int b) throws IOException {
        ensureFileOpened();
        // The file write comes first, so if it throws, neither the console nor the buffer gets
        // that byte.
        fileStream.write(b);
        consoleStream.write(b);
        logBuffer.append((char) b);
    }

    @Override
    public void flush() throws IOException {
        if (fileOpened) fileStream.flush();
        consoleStream.flush();
    }

    @Override
    public void close() throws IOException {
        if (fileOpened) fileStream.close();
        consoleStream.close();
    }

    public String getLogContents() {
        return logBuffer.toString();
    }
}
