// Stand-in for the test tool's host type com.obvelor.util.swing.panels.ProcessingDialogCancelledException: the user stopped waiting on a processing dialog.
package com.obvelor.util.swing.panels;

public class ProcessingDialogCancelledException extends Exception {

    private static final long serialVersionUID = 1L;

    public ProcessingDialogCancelledException(String msg) {
        super(msg);
    }
}
