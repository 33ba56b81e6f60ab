package com.wm.g11n.ui;

import com.wm.g11n.util.JavaLocale;
import com.wm.g11n.util.UNM49;
import com.wm.g11n.util.iContext;
import com.wm.g11n.util.iso15924;
import com.wm.g11n.util.iso3166;
import com.wm.g11n.util.iso639;
import com.wm.g11n.util.rfc3066bis;
import com.wm.g11n.util.wmCultureInfo;
import com.wm.g11n.util.wmResourceBundleLoader;

import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.net.URL;
import java.text.CollationKey;
import java.text.Collator;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;

/**
 *This ComboBox displays a list of Locales and Languages.
 *
 *     - The LocaleCombo is a JComboBox. The full ComboBox + list can fit into a small area.
 *     - The LocaleCombo uses two MessageFormat objects, one for the display name and one
 *       for the cell text, so that labels are formatted properly across the different Locales.
 *
 *The entries are sorted by the collation of the display Locale, applied to their display names.
 *
 *Optionally the user may enter a custom value (e.g. zh-hant-TW); the custom value is kept
 *in the ComboBoxModel as an extra entry.
 */
public class LocaleCombo extends JComboBox implements JComboBox.KeySelectionManager
{
    /**
     * Specifies that the LocaleCombo should indicate that the language is server default
     */
    public static final int SERVER_LOCALE = 1;
    /**
     * Specifies that the LocaleCombo should indicate that the language is user default
     */
    public static final int USER_LOCALE   = 2;
    /**
     * Specifies that the LocaleCombo should indicate that the language is custom
     */
    public static final int CUSTOM_LOCALE = 3;

    /**
     * Specifies that the LocaleCombo should provide a Java assisted locale
     */
    public static final int JAVA_LOCALES  = 1;
    /**
     * Specifies that the LocaleCombo should provide a .NET assisted locale
     */
    public static final int CULTUREINFO_LOCALES = 2;
    /**
     * Specifies that a rfc3066/bis locale will be provided by the LocaleCombo, but
     *may not be guaranteed to be available on the Java VM that we are dealing with
     */
    public static final int RFC_3066 = 3;

    /**
     * Event name for new iContext selection events
     */
    static public final String  PROPERTY_CHANGE_ID = "selectedIContext";
    private boolean             m_bLocalizedName;
    private boolean             m_bShowAbstract;
    private boolean             m_bShowEditable;
    private Locale              m_Locale;
    private int                 m_Type;
    private iContext            m_CurrentSelection;

    //the custom locale entered by the user, if any
    private iContext            m_CurrentCustomLocale                         = null;
    private DefaultComboBoxModel m_CBModel;
    protected static Border     noFocusBorder                                 = new EmptyBorder(1, 5, 1, 5);
    private MessageFormat       m_Mf;
    private Collator            m_Collator;
    private ResourceBundle      m_Res;
    private char                lastCharPress                                 = (char)0;
    private LocaleComboCellRenderer m_renderer;

    /**
     * Constructs a new LocaleCombo in the default locale and shows the default language. Abstract locales are not shown.
     */
    public LocaleCombo()
    {
        this(new iContext(Locale.getDefault()));
    }

    /**
     * Constructs a new LocaleCombo in the default locale and shows the language identified passed in as a string. Abstract locales are not shown.
     */
    public LocaleCombo(String ll)
    {
        this(ll, Locale.getDefault());
    }

    /**
     * Constructs a new LocaleCombo in the default locale and shows the language identified passed in as an iContext. Abstract locales are not shown.
     */
    public LocaleCombo(iContext ic)
    {
        this(ic, Locale.getDefault());
    }

    /**
     * Constructs a new LocaleCombo in the specified locale and shows the language identified passed in as a string. Abstract locales are not shown.
     */
    public LocaleCombo(String ll, Locale lct)
    {
        this(ll, lct, LocaleCombo.JAVA_LOCALES);
    }

    /**
     * Constructs a new LocaleCombo in the specified locale and shows the language identified passed in as an iContext. Abstract locales are not shown.
     */
    public LocaleCombo(iContext icx, Locale lct)
    {
        this(icx, lct, LocaleCombo.JAVA_LOCALES);
    }

    /**
     * Constructs a new LocaleCombo in the specified locale and shows the language identified passed in as a string. Abstract locales are not shown.
     */
    public LocaleCombo(String ll, Locale lctDspl, int type)
    {
        this(ll, lctDspl, type, true);
    }

    /**
     * Constructs a new LocaleCombo in the specified locale and shows the language identified passed in as an iContext. Abstract locales are not shown.
     */
    public LocaleCombo(iContext icx, Locale lct, int type)
    {
        this(icx, lct, type, true);
    }

    /**
     * Constructs a new LocaleCombo in the specified locale and shows the language identified passed in as a string. Abstract locales are not shown.
     */
    public LocaleCombo(String ll, Locale lctDspl, int type,
                       boolean locName)
    {
        this(ll, lctDspl, type, locName, false);
    }

    /**
     * Constructs a new LocaleCombo in the specified locale and shows the language identified passed in as an iContext. Abstract locales are not shown.
     */
    public LocaleCombo(iContext icx, Locale lct, int type,
                       boolean locName)
    {
        this(icx, lct, type, locName, false);
    }

    /**
     * Constructs a new LocaleCombo in the specified locale and shows the language identified passed in as a string. Abstract may be specified
     * @param bShowAbstract  true if <code>$abstract</code> languages should be shown.
     */
    public LocaleCombo(String ll, Locale lctDspl, int type,
                       boolean locName, boolean bShowAbstract)
    {
        this(ll, lctDspl, type, locName, bShowAbstract, false);
    }

    /**
     * Constructs a new LocaleCombo in the specified locale and shows the language identified passed in as an iContext. Abstract may be specified
     * @param bShowAbstract  true if <code>$abstract</code> languages should be shown.
     */
    public LocaleCombo(iContext icx, Locale lct, int type,
                       boolean locName, boolean bShowAbstract)
    {
        this(icx, lct, type, locName, bShowAbstract, false);
    }

    /**
     * Constructs a new LocaleCombo in the specified locale and shows the language identified passed in as a string. Abstract may be specified
     * @param bShowAbstract  true if <code>$abstract</code> languages should be shown.
     */
    public LocaleCombo(String ll, Locale lctDspl, int type,
                       boolean locName, boolean bShowAbstract, boolean bShowEditable)
    {
        this(new iContext(ll), lctDspl, type, locName, bShowAbstract, bShowEditable);
    }

    /**
     * Constructs a new LocaleCombo in the specified locale and shows the language identified passed in as an iContext. Abstract may be specified
     * @param bShowAbstract  true if <code>$abstract</code> languages should be shown.
     */
    public LocaleCombo(iContext icx, Locale lctDspl, int type,
                       boolean locName, boolean bShowAbstract, boolean bShowEditable)
    {
        super();
        m_Type = type;
        m_bShowEditable = bShowEditable;
        m_bLocalizedName = locName;
        m_Locale = lctDspl;
        if (icx == null) {
            m_CurrentSelection = new iContext("");
        } else {
            m_CurrentSelection = (iContext)icx.clone();
        }
        m_bShowAbstract = bShowAbstract;
        m_Collator = Collator.getInstance(lctDspl);
        // Full decomposition and tertiary strength make accented and differently cased names sort
        // as distinct, stable keys.
        m_Collator.setDecomposition(Collator.FULL_DECOMPOSITION);
        m_Collator.setStrength(Collator.TERTIARY);
        m_Res = wmResourceBundleLoader.getBundle("com.wm.g11n.resources.LocaleComboRes",
                lctDspl);
        //for the display names
        String pattern = m_Res.getString("pattern");
        m_Mf = new MessageFormat(pattern);
        
        m_CBModel = new DefaultComboBoxModel();
        this.setModel(m_CBModel);
        fillComboBox();
        // Runs after the model is filled so the initial value can be matched; with custom values
        // enabled an unlisted value becomes the custom entry.
        setSelectedIContext(m_CurrentSelection);
        setComponentOrientation(ComponentOrientation.getOrientation(m_Locale));
        
	    // Calls the superclass directly so the combo is never a free-text editor; custom values go
	    // through the editor dialog instead.
	    super.setEditable(false);
        
        m_renderer = new LocaleComboCellRenderer(this);
        this.setRenderer(m_renderer);
        // Routes type-ahead to selectionForKey, which matches on the RFC 3066 code, not the
        // display text.
        this.setKeySelectionManager(this);
    }

    /**
     * Order in the model: abstract entries (if shown), sorted locales, then the "New..." caption
     * (if custom values are enabled). The custom value, when present, sits just before the
     * caption.
     */
    private void fillComboBox()
    {
        if (m_bShowAbstract) {
            addItem(new iContext("$default"));
            addItem(new iContext("$user"));
            addItem(iContext.getNeutral());
        }
        String[] lngs = new String[0];
        switch (m_Type) {
        case JAVA_LOCALES:
            lngs = JavaLocale.getAvailableIDs();
            break;
        case CULTUREINFO_LOCALES:
            lngs = wmCultureInfo.getAvailable();
        default:
            break;
        }
        // Sized for every ID, but only the first count slots are filled; skipped entries leave
        // null tail slots, so sorting must stay bounded to count.
        tmpStorage[] elems = new tmpStorage[lngs.length];
        int count = 0;
        for (int i = 0; i < lngs.length; i++) {
            String lng = lngs[i];
            boolean doTheAdd;
            // Java IDs starting with "sh_" are never listed; every other ID gets an entry.
            doTheAdd = !((m_Type == JAVA_LOCALES) && lng.startsWith("sh_"));
            if (doTheAdd) {
                iContext ic = new iContext(lng);
                // The collation key is built from the display name, so the list is ordered as the
                // user reads it in the display locale, not by code.
                elems[count++] = new tmpStorage(ic,
                                          m_Collator.getCollationKey(getDisplayName(ic)));
            }
        }
        if (lngs != null) {
            // Sorting only the range 0..count keeps the null slots left by skipped IDs out of
            // compareTo.
            Arrays.sort(elems, 0, count);
            for (int i = 0; i < count; i++) {
                // With abstract entries on, the neutral iContext was already added at the top, so
                // it is skipped here to avoid a duplicate row.
                if (!elems[i].m_ic.isNeutral() || !m_bShowAbstract) {
                    addItem(elems[i].m_ic);
                }
            }
        }
        // The listener is attached after all entries are added, so filling the model does not
        // trigger selection handling.
        addItemListener(
                new ItemListener()
                {
                    public void itemStateChanged(ItemEvent e)
                    {
                        if (e.getStateChange() == ItemEvent.SELECTED) {
                            DEBUG.println("item state change: " + e.getItem());
                            processNewSelection(e.getItem());
                        }
                    }
                });
        //add the New... Row
        if (m_bShowEditable) {
            addItem(m_Res.getString("opencstdlg"));
        }
    }
    
    /**
     * When the last row is selected and the popup is closed, VK_DOWN is swallowed so it cannot
     * move onto the "New..." caption and open the editor by accident.
     */
    public void processKeyEvent(KeyEvent kev)
    {
        //ignore the down key on the last entry while the popup is closed
        if (kev.getKeyCode() == KeyEvent.VK_DOWN
                && m_bShowEditable
                && (getSelectedIndex() >= getItemCount() - 1)
                && !isPopupVisible()) 
        {

        } 
        else 
        {
            super.processKeyEvent(kev);
        }
    }

    /**
     * Sets the current iContext. If it is not in the list and custom values are enabled,
     * it is added as the custom entry.
     */
    public void setSelectedIContext(iContext ic)
    {
        //fire the property change event...
        int oldSelectedIdx = getSelectedIndex();
        iContext icTmp = ic;
        // Editable combos and abstract values are matched as given; otherwise the value is first
        // normalised to its Java or CultureInfo form so it can equal a listed entry.
        if (m_bShowEditable || icTmp.isAbstract()) {
        } else {
            switch (m_Type) {
            case JAVA_LOCALES:
                Locale lct = icTmp.getJavaLocale(true);
                icTmp = new iContext(lct);
                break;
            case CULTUREINFO_LOCALES:
                String culture = icTmp.getCultureInfo();
                icTmp = new iContext(culture);
                break;
            }
        }
        // The trailing "New..." caption is excluded because it is a String and the cast would
        // fail.
        for (int i = 0; i < m_CBModel.getSize() - (m_bShowEditable ? 1 : 0); i++) {
            if (((iContext)m_CBModel.getElementAt(i)).equals(icTmp)) {
                setSelectedIndex(i);
                if (icTmp.isRoot()) {
                    setToolTipText(getDisplayName(icTmp));
                } else {
                    if (icTmp.equals(m_CurrentCustomLocale)) {
                        Object[] params = { rfc3066bis.getRfc3066bis(icTmp, false) };
                        setToolTipText(MessageFormat.format(m_Res.getString("custom"),
                                                            params));
                    } else {
                        setToolTipText(getDisplayName(icTmp));
                    }
                }
                // A property change is fired only when the index actually moves.
                int newSelect = i;
                if (newSelect != oldSelectedIdx) {
                    firePropertyChange(PROPERTY_CHANGE_ID, oldSelectedIdx, newSelect);
                }
                return;
            }
        }
        //The locale has not been found, but we'll add it to the list
        //if we allow editing...
        if (m_bShowEditable) {
            // The custom value sits at itemCount-2, just before the caption; removing it first
            // keeps at most one custom entry.
            if (m_CurrentCustomLocale != null) {
                //remove the old custom value
                removeItemAt(getItemCount() - 2);
            }
            DEBUG.println("Custom Locale created: " + icTmp.toString());
            m_CurrentCustomLocale = icTmp;
            m_CurrentSelection = icTmp;
            // Inserted before the caption, so the caption stays last and the new value ends up at
            // itemCount-2.
            insertItemAt(m_CurrentCustomLocale, getItemCount() - 1);
            setSelectedIndex(getItemCount() - 2);
        }
        // Reached when no match was found; without custom values the selection is left unchanged,
        // so usually no event fires.
        int newSelectedIndex = getSelectedIndex();
        if (newSelectedIndex != oldSelectedIdx) {
            firePropertyChange(PROPERTY_CHANGE_ID, oldSelectedIdx, newSelectedIndex);
        }
    }

    /**
     *Selects the <code>iContext</code> that corresponds to the specified
     *<code>Locale</code>
     */
    public void setSelectedLocale(Locale lct)
    {
        setSelectedIContext(new iContext(lct));
    }

    /**
     *Selects the <code>iContext</code> that corresponds to the specified
     *String.
     */
    public void setSelectedText(String ll)
    {
        iContext.getNeutral();
        setSelectedIContext(new iContext(ll));
    }

    private String noNull(String str)
    {
        if (str == null) {
            return "";
        } else {
            return str;
        }
    }

    /**
     * Gets the display name for the given iContext.
     */
    private String getDisplayName(iContext ic)
    {
        // A null iContext is shown as neutral when abstract entries are on, else as the empty
        // iContext.
        if (ic == null) {
            if (m_bShowAbstract) {
                ic = iContext.getNeutral();
            } else {
                ic = new iContext("");
            }
        }
        if (m_bShowAbstract && ic.isServerDefault()) {
            return m_Res.getString("server");
        }
        if (m_bShowAbstract && ic.isUserDefault()) {
            return m_Res.getString("userspecified");
        }
        if (m_bShowAbstract && ic.isNeutral()) {
            return m_Res.getString("neutral");
        }
        if (ic.isRoot()) {
            if (m_Type == CULTUREINFO_LOCALES) {
                return m_Res.getString("invariant");
            } else {
                return m_Res.getString("root");
            }
        }
        if (m_bShowEditable && (m_CurrentCustomLocale != null)
                && ic.equals(m_CurrentCustomLocale)) {
            Object[] params = { rfc3066bis.getRfc3066bis(ic, false) };
            return MessageFormat.format(m_Res.getString("custom"), params);
        }
        // With localized names, each language is named in its own language and region, e.g. German
        // as "Deutsch"; otherwise all names use the display locale.
        Locale disp = (m_bLocalizedName ? new Locale(noNull(ic.getLanguage()),
                noNull(ic.getRegion())) : m_Locale);
        String langName = iso639.getDisplayName(noNull(ic.getLanguage()), disp);
        String region = "";
        // Numeric UN M.49 region codes are named through UNM49; other region codes through ISO
        // 3166.
        if (UNM49.valid(ic.getRegion())) {
            region = UNM49.getDisplayName(ic.getRegion(), disp);
        } else {
            region = iso3166.getDisplayName(noNull(ic.getRegion()), disp);
        }
        String script = iso15924.getScriptDisplayName(noNull(ic.getScript()), disp);
        StringBuffer variant = new StringBuffer();
        if (ic.hasExtensions()) {
            Iterator iter = ic.getExtensions();
            while (iter.hasNext()) {
                String key = (String)iter.next();
                if (key.equals("JAVA")) {
                    variant.append("-" + ic.getExtension("JAVA"));
                }
                if (key.equals("currency")) {
                    if (ic.isCurrencyEuro()) {
                        variant.append("-EURO");
                    }
                }
            }
        }
        // Region, then "-script", then variant suffixes form the parenthetical part, e.g. region
        // "Taiwan" and script "Traditional" give "Taiwan-Traditional".
        StringBuffer rightstuff = new StringBuffer();
        if (region.length() > 0) {
            rightstuff.append(region);
        }
        if (script.length() > 0) {
            rightstuff.append("-" + script);
        }
        if (variant.length() > 0) {
            rightstuff.append(variant.toString());
        }
        // With nothing beyond the language, the bare language name is returned without applying
        // the pattern.
        if ((rightstuff == null) || (rightstuff.length() == 0)) {
            return noNull(langName);
        }
        // The "pattern" resource receives {0} the language name and {1} the region/script/variant
        // text.
        Object[] params = { noNull(langName), noNull(rightstuff.toString()) };
        return m_Mf.format(params);
    }

    private void processNewSelection(Object selected)
    {
        int oldSelectedIdx = getSelectedIndex();
        if (m_bShowEditable) {
            // The last index is the "New..." caption; selecting it opens the modal iContext editor
            // instead of choosing a value.
            if (getSelectedIndex() == getItemCount() - 1) {
                hidePopup();
                // The editor starts from the current custom value if one exists, else from the
                // last real selection.
                iContext tmplocale = (m_CurrentCustomLocale != null ? m_CurrentCustomLocale
                        : m_CurrentSelection);
                IContextPanel encd = new IContextPanel(tmplocale, m_Locale, false);
                JScrollPane sp = new JScrollPane(encd);
                sp.setSize(380, 500);
                sp.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
                sp.validate();
                JOptionPane pane = new JOptionPane(sp, JOptionPane.PLAIN_MESSAGE,
                        JOptionPane.OK_CANCEL_OPTION);
                pane.setComponentOrientation(ComponentOrientation.getOrientation(m_Locale));
                JDialog dialog = pane.createDialog(getRootPane(),
                        m_Res.getString("iContext_Editor"));
                dialog.setModal(true);
                dialog.setComponentOrientation(ComponentOrientation.getOrientation(m_Locale));
                dialog.show();
                // getValue is null or non-OK when the dialog is closed or cancelled; then the
                // previous selection is restored.
                Integer retVal = (Integer)pane.getValue();
                if ((retVal != null) && retVal.equals(new Integer(JOptionPane.OK_OPTION))) {
                    if (m_CurrentCustomLocale != null) {
                        // The old custom entry at itemCount-2 is replaced, keeping a single custom
                        // row before the caption.
                        removeItemAt(getItemCount() - 2);
                    }
                    m_CurrentCustomLocale = encd.getIContext();
                    insertItemAt(m_CurrentCustomLocale, getItemCount() - 1);
                    setSelectedIndex(getItemCount() - 2);
                } else {
                    setSelectedIContext(m_CurrentSelection);
                }
            } else {
                setSelectedIContext((iContext)selected);
                m_CurrentSelection = (iContext)selected;
            }
        } else {
            setSelectedIContext((iContext)selected);
            m_CurrentSelection = (iContext)selected;
        }
        // Fires after every selection path, even when setSelectedIContext already fired, so
        // listeners may see the change twice.
        firePropertyChange(PROPERTY_CHANGE_ID, oldSelectedIdx, getSelectedIndex());
        fireActionEvent();
    }

    /**
     * Gets RFC 3066 bis rendering of the language at the given index
     * @return String rendering of the entry as RFC 3066.
     */
    public String getRfc3066ValueAt(int idx)
    {
        iContext ic = getIContextValueAt(idx);
        return ic.getRfc3066();
    }

    /**
     * Gets the iContext at the given index, or the neutral iContext if the entry is not an iContext
     * @return iContext object
     */
    public iContext getIContextValueAt(int idx)
    {
        // Non-iContext entries, namely the "New..." caption, are reported as the neutral iContext.
        if (m_CBModel.getElementAt(idx) instanceof iContext) {
            return (iContext)m_CBModel.getElementAt(idx);
        }
        return iContext.getNeutral();
    }

    /**
     * Returns the language selected by the user.
     */
    public String getSelectedLanguage()
    {
        return getSelectedIContext().toString();
    }

    /**
     * Returns the locale selected by the user. This is a Java derived Locale object,
     * which doesn't exist for all iContext entries.
     * @see #getSelectedIContext
     */
    public Locale getSelectedLocale()
    {
        return getSelectedIContext().getJavaLocale(true);
    }

    /**
     * Returns the language selected by the user. This is a full iContext object,
     * not the simple Locale in getSelectedLocale();
     * @see #getSelectedLocale
     */
    public iContext getSelectedIContext()
    {
        // Casts the selected element directly; with the caption selected, or nothing selected,
        // this does not yield an iContext.
        int idx = getSelectedIndex();
        return (iContext)m_CBModel.getElementAt(idx);
    }

    /**
     *Resets to the neutral iContext if abstract entries are shown, otherwise to the
     *default iContext, and clears the custom value
     */
    public void reset()
    {
        // Neutral is only a listed entry when abstract entries are shown, hence the fallback to
        // the default iContext.
        if (m_bShowAbstract) {
            setSelectedIContext(iContext.getNeutral());
        } else {
            setSelectedIContext(iContext.getDefault());
        }
        // The custom pointer is cleared, but any custom row already in the model stays.
        m_CurrentCustomLocale = null;
    }

    public boolean isCustomEnabled()
    {
        return m_bShowEditable;
    }

    //This is used by the CellRenderer
    private iContext getCurrentCustomValue()
    {
        return m_CurrentCustomLocale;
    }

    /**
     * Type-ahead: the first non-abstract entry after the selection whose RFC 3066 code starts with
     * the key, case-insensitively, wrapping to the top; -1 if none.
     */
    public int selectionForKey(char keyPressed, ComboBoxModel model)
    {
        int len = model.getSize();
        char[] a = { keyPressed };
        if (lastCharPress != keyPressed) {
            lastCharPress = keyPressed;
        }
        //let's do a startsWith on the rfc3066Value, but only for non-abstract
        //entries...
        String searchKey = new String(a).toUpperCase();
        int current = getSelectedIndex();
        // When the selection is at or past the last entry the forward search restarts after index
        // 0.
        if (current >= len - 1) {
            current = 0;
        }
        for (int i = current + 1; i < len; i++) {
            Object obj = model.getElementAt(i);
            if (obj instanceof iContext) {
                iContext ic = (iContext)obj;
                if (!ic.isAbstract()) {
                    if (ic.getRfc3066().toUpperCase().startsWith(searchKey)) {
                        return i;
                    }
                }
            }
        }
        for (int i = 0; i < current; i++) {
            Object obj = model.getElementAt(i);
            if (obj instanceof iContext) {
                iContext ic = (iContext)obj;
                if (!ic.isAbstract()) {
                    if (ic.getRfc3066().toUpperCase().startsWith(searchKey)) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Pairs an entry with its collation key so Arrays.sort orders by display name; the precomputed
     * keys keep repeated string collation out of the sort.
     */
    private class tmpStorage implements Comparable
    {
        public iContext    m_ic;
        public CollationKey m_collkey;

        tmpStorage(iContext ic, CollationKey collkey)
        {
            m_ic = ic;
            m_collkey = collkey;
        }

        public int compareTo(Object o)
        {
            return m_collkey.compareTo(((tmpStorage)o).m_collkey);
        }
    }

    /**
     * Static so it does not hold an implicit outer reference; the owning combo is passed in and
     * read directly.
     */
    private static class LocaleComboCellRenderer extends JLabel implements ListCellRenderer
    {
        private MessageFormat     cellFormatter;
        private final LocaleCombo outer;

        public LocaleComboCellRenderer(LocaleCombo delegator)
        {
            super();
            outer = delegator;
            // The "cell_renderer_pattern" resource takes {0} the display name and {1} a code such
            // as "$user" or the RFC 3066 value.
            cellFormatter = new MessageFormat(outer.m_Res.getString("cell_renderer_pattern"));
            setOpaque(true);
            setBorder(noFocusBorder);
            setText(" ");
            setComponentOrientation(ComponentOrientation.getOrientation(delegator.m_Locale));
        }

        public Component getListCellRendererComponent(JList list,
                Object value, int index,
                boolean isSelected,
                boolean cellHasFocus)
        {
            setBackground((isSelected) ? list.getSelectionBackground()
                    : list.getBackground());
            if (value instanceof iContext) {
                iContext ic = (iContext)value;
                // The border and icon are reset on every call because one label is reused for all
                // rows and the caption row changes both.
                setBorder(noFocusBorder);
                setIcon(null);
                if (ic.isAbstract()) {
                    if (ic.isNeutral()) {
                        Object[] params = { outer.m_Res.getString("neutral"), "$null" };
                        setText(cellFormatter.format(params));
                    } else if (ic.isUserDefault()) {
                        Object[] params = { outer.m_Res.getString("userspecified"),
                                "$user" };
                        setText(cellFormatter.format(params));
                    } else if (ic.isServerDefault()) {
                        Object[] params = { outer.m_Res.getString("server"), "$default" };
                        setText(cellFormatter.format(params));
                    }
                } else {
                    if (ic.isRoot()) {
                        setText(outer.getDisplayName(ic));
                    } else {
                        //the custom entry is rendered with the "custom" pattern
                        if (outer.isCustomEnabled() && ic.equals(outer.getCurrentCustomValue()))
                        {
                            DEBUG.println(ic + " equals " + outer.getCurrentCustomValue());
                            Object[] params = { rfc3066bis.getRfc3066bis(ic, false) };
                            setText(MessageFormat.format(outer.m_Res.getString("custom"),
                                                         params));
                        } else {
                            //gives us the full Display name, if it can be mapped...
                            Object[] params = { outer.getDisplayName(ic), "" };
                            // Overwritten below by the formatted cell text.
                            setText(outer.getDisplayName(ic));
                            //show the CultureInfo name for CultureInfo locales,
                            //the rfc3066bis value otherwise
                            if (outer.m_Type == CULTUREINFO_LOCALES) {
                                // CultureInfo mode shows the .NET culture name as the code; other
                                // modes show the RFC 3066 bis tag.
                                params[1] = wmCultureInfo.fromIContext(ic);
                            } else {
                                params[1] = rfc3066bis.getRfc3066bis(ic, false);
                            }
                            setText(cellFormatter.format(params));
                        }
                    }
                }
                setToolTipText(outer.getDisplayName(ic));
            } else { //this might be the caption of the custom locale entry
                Border etched = new MatteBorder(1, 0, 0, 0, Color.gray);
                Border empty = new EmptyBorder(1, 5, 5, 5);
                setBorder(new CompoundBorder(empty, etched));
                URL myurl = ClassLoader.getSystemResource(outer.m_Res.getString("std_edit_icon"));
                if (myurl != null) {
                    ImageIcon icon = new ImageIcon(myurl);
                    if (icon != null) {
                        setIcon(icon);
                    }
                }
                setText(value.toString());
                setToolTipText(getText());
            }
            setForeground((isSelected) ? list.getSelectionForeground()
                    : list.getForeground());
            setFont(list.getFont());
            // Sized to its preferred size so the list measures each row from the current text and
            // icon.
            setSize(getPreferredSize());
            return this;
        }

        public void setBounds(int x, int y, int width, int height)
        {
            super.setBounds(x, y, width, height);
            // Validating on every resize keeps the label layout current when the list moves or
            // resizes the shared renderer.
            validate();
        }
    }
}
