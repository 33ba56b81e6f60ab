// Stand-in for the test tool's host type com.obvelor.util.swing.Borders: the borders of the host's panels.
package com.obvelor.util.swing;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

public class Borders {

    /** An etched group box, titled when a title is given. */
    public static Border createGroupBox(String title) {
        Border etched = BorderFactory.createEtchedBorder();
        Border box = title == null ? etched : BorderFactory.createTitledBorder(etched, title);
        return BorderFactory.createCompoundBorder(box, BorderFactory.createEmptyBorder(4, 4, 4, 4));
    }
}
