/*
 * Shows a borderless 200x275 splash window with a logo, a status line and a progress bar, then
 * hands control to the launcher's start routine on a background thread. Layout is absolute: a
 * null-layout pane holds every component at explicit bounds. The bar is two stacked panels, a
 * full-width back panel and a front panel whose width follows the progress value. Code doing the
 * work calls updateStatus to change the text and the bar.
 */
package launcher.ui;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import launcher.ui.laf.ColorScheme;
import launcher.ui.laf.RuneLAF;

import net.runelite.launcher.Launcher;

public class LauncherUI extends JFrame {

    private final JLabel status = new JLabel("Preparing", SwingConstants.CENTER);
    private final JPanel progressFront = new JPanel();

    public LauncherUI() {
        // The look and feel is set before any component is created, so the frame and its children
        // pick it up.
        RuneLAF.setup();

        setTitle("RuneRealm Launcher - Please wait");
        setIconImage(ResourceManager.getIcon());
        setUndecorated(true);
        setResizable(false);
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        setBounds(100, 100, 200, 275);
        // This runs after setBounds, so the 200x275 size is known when the window is centred on
        // screen, and the 100,100 origin is replaced.
        setLocationRelativeTo(null);

        JPanel contentPane = new JPanel();
        contentPane.setBackground(ColorScheme.CONTROL_COLOR);
        contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
        contentPane.setLayout(null);
        setContentPane(contentPane);

        JLabel logo = new JLabel(ResourceManager.getLogo(), SwingConstants.CENTER);
        logo.setBounds(40, 15, 120, 170);
        contentPane.add(logo);

        status.setForeground(ColorScheme.LIGHT_GRAY_COLOR);
        status.setBounds(0, 200, 200, 20);
        contentPane.add(status);

        progressFront.setBackground(ColorScheme.LIGHT_BLUE);
        progressFront.setBorder(null);
        progressFront.setLayout(null);
        // The panel starts zero pixels wide. It is added before the back panel, and Swing paints
        // earlier-added children on top, so it shows over the back panel.
        progressFront.setBounds(0, 230, 0, 17);
        contentPane.add(progressFront);

        JPanel progressBack = new JPanel();
        progressBack.setBackground(ColorScheme.DARK_BLUE);
        progressBack.setBorder(null);
        progressBack.setLayout(null);
        progressBack.setBounds(0, 230, 200, 17);
        contentPane.add(progressBack);

        setVisible(true);

        // The start routine runs off the Swing event thread, so its downloads do not block
        // painting of the window. It waits 100 ms after the window is made visible.
        new Thread(() -> {
            sleep(100);
            Launcher.start(this);
        }).start();
    }

    private void setStatus(String status) {
        this.status.setText(status);
    }

    private void setProgress(int progress) {
        // The width is twice the percent, so 100 fills the 200-pixel bar; for example, 37 gives 74
        // pixels.
        progressFront.setBounds(0, 230, 2 * progress, 17);
    }

    public void sleep(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException ex) {
        }
    }

    /**
     * By default it pauses 100 ms after each update.
     */
    public void updateStatus(int perc, String status) {
        updateStatus(perc, status, true);
    }

    public void updateStatus(int perc, String status, boolean sleep) {
        setStatus(status);
        setProgress(perc);

        if (sleep) {
            sleep(100);
        }
    }
}
