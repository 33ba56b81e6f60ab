// Stand-in for the test tool's host type com.obvelor.lisa.vse.stateful.common.DataProtocolDynamicEditor: the editor panel a data protocol may offer.
package com.obvelor.lisa.vse.stateful.common;

import javax.swing.JPanel;

public abstract class DataProtocolDynamicEditor extends JPanel {

    private static final long serialVersionUID = 1L;
}
