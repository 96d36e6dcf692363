/*
 * Loads logo.png from the classpath once, when the class loads, and serves it both as the window's
 * icon image and as a Swing icon for the logo label. A read error is printed and leaves the image
 * null.
 */
package launcher.ui;

import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

public class ResourceManager {

    private static final BufferedImage ICON = loadImageResource("logo.png");
    private static final ImageIcon LOGO = new ImageIcon(ICON);

    private static BufferedImage loadImageResource(String path) {
        try {
            return ImageIO.read(LauncherUI.class.getClassLoader().getResourceAsStream(path));
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public static BufferedImage getIcon() {
        return ICON;
    }

    public static ImageIcon getLogo() {
        return LOGO;
    }
}
