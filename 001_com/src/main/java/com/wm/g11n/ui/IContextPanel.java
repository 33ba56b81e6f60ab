package com.wm.g11n.ui;

import com.wm.g11n.ui.components.IContextCellEditor;
import com.wm.g11n.ui.components.IContextCellRenderer;
import com.wm.g11n.ui.components.IContextTableModel;
import com.wm.g11n.util.iContext;
import com.wm.g11n.util.wmResourceBundleLoader;

import java.awt.Color;
import java.awt.ComponentOrientation;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * IContextPanel provides a method to view, and edit iContexts through a
 * graphical user interface. An instance of this panel can be wrapped in a
 * JDialog or an Applet to edit iContexts interactively. There is also a
 * static method that opens a simple Dialog frame with an IContextPanel.
 *
 */
public class IContextPanel extends JPanel {

    private iContext ic;
    private Locale locale;
    private JLabel label;
    private JTable propertyTable;
    private TableModel model;
    private ResourceBundle m_Res;
    private boolean m_showAdvanced = false;
    private boolean m_allowAdvanced = false;
    ToggleAction action;

    /**
     * Constructor creates an IContextPanel with either limited (default) or
     * advanced settings wherever applicable.
     *
     * @param c
     *            The iContext that is displayed in this IContextPanel.
     * @param l
     *            The Locale object that determines the language this
     *            IContextPanel is shown in.
     * @param useAdvanced
     *            Specifies whether advanced settings are allowed in this
     *            IContextPanel and thus displayed.
     */
    public IContextPanel(iContext c, Locale l, boolean useAdvanced) {
        m_showAdvanced = useAdvanced;
        try {
            // Loader setup errors are only printed; the getBundle call further down can still
            // fail.
            if (!wmResourceBundleLoader.isInitialized()) {
                wmResourceBundleLoader.init(25, 300);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (l == null) {
            l = Locale.getDefault();
        }
        if (c == null) {
            c = new iContext();
        }
        this.locale = l;
        this.setLocale(locale);
        // The panel edits a copy, so the caller's iContext stays unchanged until getIContext is
        // read.
        ic = new iContext(c);
        m_Res =
            wmResourceBundleLoader
            .getBundle("com/wm/g11n/resources/iContextPanelRes",
                       locale);
        init();
    }

    /**
     * Constructor creates an IContextPanel with limited (default) settings
     * wherever applicable.
     *
     * @param c
     *            The iContext that is displayed in this IContextPanel.
     * @param l
     *            The Locale object that determines the language this
     *            IContextPanel is shown in.
     *
     * @see IContextPanel#IContextPanel(iContext, Locale, boolean)
     */
    public IContextPanel(iContext c, Locale l) {
        this(c, l, false);
    }

    private void init() {
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        // set up the label displayed above the table
        label = new JLabel(m_Res.getString("iContextPanelLabel"));

        // The resource must hold a Color object, or this cast throws.
        Color bgColor =
            (Color) m_Res.getObject("color_background");
        label.setBackground(bgColor);

        label.setAlignmentX(JLabel.LEFT_ALIGNMENT);

        model = new IContextTableModel(ic, locale, m_showAdvanced);
        propertyTable = new JTable(model);
        propertyTable.setColumnSelectionAllowed(false);
        propertyTable.setCellEditor(new IContextCellEditor(ic,
                                    m_Res,
                                    locale));

        propertyTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        TableColumn edCol = propertyTable.getColumnModel().getColumn(1);
        edCol.setCellEditor(new IContextCellEditor(ic, m_Res, locale));
        edCol.setCellRenderer(new IContextCellRenderer(ic, m_Res, locale));

        // Both width resources must hold Integer objects.
        int ewidth = ((Integer)m_Res.getObject("edcol_width")).intValue();
        edCol.setMinWidth(ewidth);

        ewidth = ((Integer)m_Res.getObject("labelcol_width")).intValue();
        propertyTable.getColumnModel().getColumn(0).setMinWidth(ewidth);

        propertyTable.setAlignmentX(JTable.LEFT_ALIGNMENT);

        action = new ToggleAction(this, m_showAdvanced);
        JButton button = new JButton(action);
        button.setAlignmentX(JButton.LEFT_ALIGNMENT);

        this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        this.add(label);
        this.add(Box.createRigidArea(new Dimension(0, 5)));
        this.add(propertyTable);
        // The mode toggle button is shown once advanced mode has been allowed, so the user can
        // switch back; a panel built in simple mode cannot switch itself.
        m_allowAdvanced |= m_showAdvanced;
        if (m_allowAdvanced) {
            this.add(button);
        }
    }

    public TableCellEditor getCellEditor(int row, int column) {
        // the table does not call this; its editor is set in init()
        return new IContextCellEditor(ic, m_Res, locale);
    }

    public iContext getIContext() {
        return ic;
    }

    /**
     * The new context is used as given, not copied, unlike in the constructor.
     */
    public void setIContext(iContext newic) {
        ic = newic;

        // update the table
        boolean isv = this.isVisible();
        if (isv) {
            this.setVisible(false);
        }
        this.removeAll();
        this.init();
        this.revalidate();
        this.setVisible(isv);
    }

    /**
     * dynamically change advanced mode
     *
     * @param showAdv  set to true if in advanced mode
     */

    public void setShowAdvanced(boolean showAdv) {
        m_showAdvanced = showAdv;
        action.setToggleValue(m_showAdvanced);
        // Rebuilds the table, the action and the button in the new mode.
        setIContext(ic);
    }

    /**
     * Opens a Dialog with a simple set of components to edit an iContext. This
     * method can be used to request the user to edit a certain iContext.
     *
     * @param c
     *            The content that will be put in the iContext, can be null.
     * @param locale
     *            The locale
     * @return the edited iContext, or null if the dialog was not confirmed
     */
    public static iContext askForIContext(iContext c, Locale locale) {

        // make sure c is non-Null
        if (c == null) {
            c = new iContext(Locale.getDefault());
        }

        // make sure locale is non-Null
        if (locale == null) {
            locale = Locale.getDefault();
        }

        // set the default LookAndFeel to look 'at home' as it were
        try {
            // A failure to set the look and feel is ignored and the current one stays.
            UIManager.setLookAndFeel(UIManager
                                     .getSystemLookAndFeelClassName());
        } catch (Exception e) {
        }

        IContextPanel cpanel = new IContextPanel(c, locale);
        JOptionPane pane =
            new JOptionPane(cpanel, JOptionPane.PLAIN_MESSAGE,
                            JOptionPane.OK_CANCEL_OPTION);
        pane.setLocale(locale);
        ComponentOrientation or =
            ComponentOrientation.getOrientation(locale);
        pane.setComponentOrientation(or);

        ResourceBundle panelres =
            wmResourceBundleLoader
            .getBundle("com/wm/g11n/resources/iContextPanelRes",
                       locale);

        JFrame owner = new JFrame();
        JDialog dlg =
            pane.createDialog(owner, panelres
                              .getString("iContextPanelTitle"));

        // Set the dialog's component orientation consistently with
        // the pane's orientation
        dlg.setComponentOrientation(ComponentOrientation
                                    .getOrientation(locale));

        // show() blocks until the modal dialog closes, so the pane value is ready below.
        dlg.show();
        // Releases the hidden owner frame together with the dialog it owns.
        owner.dispose();

        Integer value = (Integer) pane.getValue();

        // Closing the window gives a null or non-OK value, and then null is returned.
        if (value != null && value.equals(new Integer(JOptionPane.OK_OPTION))) {
            return cpanel.getIContext();
        }
        return null;
    }

    private static class ToggleAction extends AbstractAction {

        private boolean value;
        /**
         * Overridden keys are kept in this map and looked up first, and other keys fall back to
         * AbstractAction.
         */
        private Hashtable ht;
        private final IContextPanel owner;

        public ToggleAction(IContextPanel owner, boolean advanced) {
            this.owner = owner;
            value = false;
            ht = new Hashtable();
            // Set to the opposite of the wanted mode because flipMode inverts it before choosing
            // labels. Example: advanced true gives false, and the flip makes it true with the
            // "simple" labels.
            value = !advanced;
            flipMode();
        }

        /**
         * Keys are stored without firing property change events, so a button that already exists
         * keeps its old labels after a flip.
         */
        public void putValue(String key, Object val) {
            if (ht.containsKey(key)) {
                ht.remove(key);
            }
            ht.put(key, val);
        }

        public Object getValue(String key) {
            if (ht.containsKey(key)) {
                return ht.get(key);
            } else {
                return super.getValue(key);
            }
        }

        private void flipMode() {
            value = !value;
            // A false value shows the "complex" labels, which offer to switch to advanced mode.
            if (!value) {
                putValue(ACCELERATOR_KEY, owner.m_Res
                         .getObject("button_complex_accelerator_key"));
                putValue(MNEMONIC_KEY, owner.m_Res
                         .getObject("button_complex_mnemonic_key"));
                putValue(NAME, owner.m_Res
                         .getString("button_complex_label"));
                putValue(SHORT_DESCRIPTION, owner.m_Res
                         .getString("button_complex_tooltip"));
            } else {
                putValue(ACCELERATOR_KEY, owner.m_Res
                         .getObject("button_simple_accelerator_key"));
                putValue(MNEMONIC_KEY, owner.m_Res
                         .getObject("button_simple_mnemonic_key"));
                putValue(NAME, owner.m_Res
                         .getString("button_simple_label"));
                putValue(SHORT_DESCRIPTION, owner.m_Res
                         .getString("button_simple_tooltip"));
            }
        }

        public void setToggleValue(boolean v) {
            if (value == v) {
                return;
            }
            flipMode();
        }

        public void actionPerformed(ActionEvent e) {
            // Flips the mode and rebuilds the whole panel, which creates a new table model and a
            // new ToggleAction.
            owner.m_showAdvanced = !owner.m_showAdvanced;
            owner.setVisible(false);
            flipMode();
            owner.removeAll();
            owner.init();
            owner.revalidate();
            owner.setVisible(true);

            Container dialog = owner.getParent();
            // Walks up to the enclosing JDialog, if any, and resizes it to fit the rebuilt panel.
            while (dialog != null && !(dialog instanceof JDialog)) {
                dialog = dialog.getParent();
            }
            if (dialog != null) {
                dialog.setSize(dialog.getPreferredSize());
            }
        }
    }

}
