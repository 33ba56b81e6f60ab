// Stand-in for the test tool's host type com.obvelor.util.swing.panels.ProcessingCallback: the work run behind a processing dialog.
package com.obvelor.util.swing.panels;

public interface ProcessingCallback {

    /**
     * @param obj the dialog shown while the work runs, or null when no dialog can be shown
     */
    void doCallback(Object obj) throws Throwable;
}
