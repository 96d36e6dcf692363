package launcher.ui.laf;

import javax.swing.UIManager;

import com.formdev.flatlaf.FlatDarkLaf;

public class RuneLAF {

    /**
     * Installs FlatLaf's dark look and feel, with RuneScrollBarUI for every scroll bar.
     */
    public static void setup() {
        FlatDarkLaf.setup();
        // Swing reads this key, by class name, for each new scroll bar.
        UIManager.put("ScrollBarUI", RuneScrollBarUI.class.getName());
    }
}
