// Stand-in for the test tool's host type com.obvelor.lisa.gui.LisaFrame: the host's main window.
package com.obvelor.lisa.gui;

import javax.swing.JFrame;

public class LisaFrame extends JFrame {

    private static final long serialVersionUID = 1L;

    private static LisaFrame me;

    public LisaFrame(String title) {
        super(title);
        synchronized (LisaFrame.class) {
            me = this;
        }
    }

    /** The main window, or null when the host runs without its window. */
    public static synchronized LisaFrame getMe() {
        return me;
    }
}
