/*
 * Fixed RGB colours for the launcher's dark theme, shared as public constants that are each built
 * once, when the class loads.
 */
package launcher.ui.laf;

import java.awt.Color;

/**
 * The colours of the launcher's dark window.
 */
public class ColorScheme {

    public static final Color CONTROL_COLOR = new Color(32, 33, 36);
    public static final Color LIGHT_GRAY_COLOR = new Color(190, 190, 190);
    public static final Color LIGHT_BLUE = new Color(66, 150, 230);
    public static final Color DARK_BLUE = new Color(22, 45, 75);
}
