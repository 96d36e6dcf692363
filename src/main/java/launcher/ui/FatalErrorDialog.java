package launcher.ui;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import launcher.Constants;
import launcher.util.LinkBrowser;

import net.runelite.launcher.Launcher;

/**
 * Shows an error with what the launcher wrote to standard error; closing it ends the launcher,
 * since the splash window has no close button.
 */
public class FatalErrorDialog extends JFrame {

    /**
     * The link buttons sit in this panel along the bottom, left to right in the order addLink is
     * called.
     */
    private final JPanel buttons = new JPanel();

    private FatalErrorDialog(String message) {
        setTitle("RuneRealm Launcher - Error");
        setIconImage(ResourceManager.getIcon());
        // Closing this window ends the whole JVM, not just the dialog.
        setDefaultCloseOperation(EXIT_ON_CLOSE);

        JTextArea text = new JTextArea(message + "\n" + Launcher.getErrors());
        text.setEditable(false);
        text.setLineWrap(true);
        add(new JScrollPane(text), BorderLayout.CENTER);
        add(buttons, BorderLayout.SOUTH);
        addLink("Get help on Discord", Constants.DISCORD_URL);
    }

    private void addLink(String label, String url) {
        JButton button = new JButton(label);
        button.addActionListener(e -> LinkBrowser.browse(url));
        buttons.add(button);
    }

    private void display() {
        setSize(520, 360);
        // A null component centres the window on the screen.
        setLocationRelativeTo(null);
        setVisible(true);
    }

    /**
     * Returns at once; the window is built and shown on the event thread.
     */
    public static void open(String message) {
        SwingUtilities.invokeLater(() -> new FatalErrorDialog(message).display());
    }

    public static void showNetErrorWindow(String action, Throwable error) {
        SwingUtilities.invokeLater(() -> {
            // The error's toString gives its class name and message, so an action "Download" reads
            // "Download failed: java.net.ConnectException: ...".
            FatalErrorDialog dialog = new FatalErrorDialog(action + " failed: " + error);
            // This is added after the Discord link, so it shows to its right.
            dialog.addLink("Check your DNS settings", Constants.DNS_URL);
            dialog.display();
        });
    }
}
