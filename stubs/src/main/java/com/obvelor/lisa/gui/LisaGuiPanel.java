// Stand-in for the test tool's host type com.obvelor.lisa.gui.LisaGuiPanel: the host's message boxes and processing dialog.
package com.obvelor.lisa.gui;

import com.obvelor.util.swing.panels.ProcessingCallback;
import com.obvelor.util.swing.panels.ProcessingDialogCancelledException;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LisaGuiPanel extends JPanel {

    private static final long serialVersionUID = 1L;
    private static final Log log = LogFactory.getLog(LisaGuiPanel.class);

    /** Shows an error; without a display it goes to the log. */
    public static void errorMsg(Component parent, String title, String msg) {
        errorMsg(parent, title, msg, null);
    }

    public static void errorMsg(Component parent, String title, String msg, Throwable t) {
        log.error(title + ": " + msg, t);
        if (!GraphicsEnvironment.isHeadless()) {
            JOptionPane.showMessageDialog(parent, msg, title, JOptionPane.ERROR_MESSAGE);
        }
    }

    /** Shows a message; without a display it goes to the log. */
    public static void infoMsg(Component parent, String title, String msg) {
        log.info(title + ": " + msg);
        if (!GraphicsEnvironment.isHeadless()) {
            JOptionPane.showMessageDialog(parent, msg, title, JOptionPane.INFORMATION_MESSAGE);
        }
    }

    /**
     * Runs the work on its own thread while a modal dialog shows the message, and returns when the
     * work is done, throwing what the work threw. When the user cancels (if allowed) the work goes
     * on in the background and ProcessingDialogCancelledException is thrown. Without a display the
     * work is simply waited for.
     */
    public static void doProcessingDialog(String title, Component parent, String msg, final ProcessingCallback cb, boolean cancellable)
            throws ProcessingDialogCancelledException, Throwable {
        final Throwable[] failure = new Throwable[1];
        final JDialog dialog = GraphicsEnvironment.isHeadless() ? null : makeDialog(title, parent, msg, cancellable);
        Thread worker = new Thread(new Runnable() {
            public void run() {
                try {
                    cb.doCallback(dialog);
                } catch (Throwable t) {
                    failure[0] = t;
                } finally {
                    if (dialog != null) {
                        SwingUtilities.invokeLater(dialog::dispose);
                    }
                }
            }
        }, "processing: " + title);
        worker.setDaemon(true);
        worker.start();
        if (dialog != null && worker.isAlive()) {
            dialog.setVisible(true);
            if (worker.isAlive() && Boolean.TRUE.equals(dialog.getRootPane().getClientProperty("cancelled"))) {
                throw new ProcessingDialogCancelledException(title + " cancelled");
            }
        }
        worker.join();
        if (failure[0] != null) {
            throw failure[0];
        }
    }

    private static JDialog makeDialog(String title, Component parent, String msg, boolean cancellable) {
        Window owner = parent == null ? null : SwingUtilities.getWindowAncestor(parent);
        final JDialog d = new JDialog(owner, title, JDialog.DEFAULT_MODALITY_TYPE);
        d.getContentPane().add(new JLabel(msg), BorderLayout.CENTER);
        if (cancellable) {
            JButton cancel = new JButton("Cancel");
            cancel.addActionListener(e -> {
                d.getRootPane().putClientProperty("cancelled", Boolean.TRUE);
                d.dispose();
            });
            d.getContentPane().add(cancel, BorderLayout.SOUTH);
        }
        d.pack();
        d.setLocationRelativeTo(parent);
        return d;
    }
}
