/*
 * Scroll bar look based on FlatLaf's. Its createUI factory also sets each bar's unit increment to
 * 16 before returning the delegate.
 */
package launcher.ui.laf;

import com.formdev.flatlaf.ui.FlatScrollBarUI;

import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.plaf.ComponentUI;

public class RuneScrollBarUI extends FlatScrollBarUI {

    public static ComponentUI createUI(JComponent c) {
        JScrollBar bar = (JScrollBar) c;
        bar.setUnitIncrement(16);
        return new RuneScrollBarUI();
    }
}
