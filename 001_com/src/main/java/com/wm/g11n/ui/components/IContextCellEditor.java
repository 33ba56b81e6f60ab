/*
 * Edits one iContext field per table row. The table asks for an editor, the row number is stored
 * in field, and a fresh combo box or button for that row is built around the shared iContext.
 * Combo boxes write the chosen code straight into the iContext in their action listeners. Buttons
 * open a modal OK/Cancel dialog and copy its result into the iContext only on OK. Every listener
 * then calls fireEditingStopped, and the table reads the value back through getCellEditorValue,
 * which maps the stored row to a field key.
 */
package com.wm.g11n.ui.components;

import com.wm.g11n.ui.CollatorPanel;
import com.wm.g11n.ui.DEBUG;
import com.wm.g11n.util.CalendarFactory;
import com.wm.g11n.util.JTimeZoneChooser;
import com.wm.g11n.util.UNM49;
import com.wm.g11n.util.iContext;
import com.wm.g11n.util.iso15924;
import com.wm.g11n.util.iso3166;
import com.wm.g11n.util.iso4217;
import com.wm.g11n.util.iso639;
import com.wm.g11n.util.wmResourceBundleLoader;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.TimeZone;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.basic.BasicComboBoxRenderer;
import javax.swing.table.TableCellEditor;

/**
 * IContext field cell default editor.
 *
 */
public class IContextCellEditor extends AbstractCellEditor 
	implements TableCellEditor {
    /**
     * The context being edited, shared with every listener below; listeners write into it before
     * editing stops, so getCellEditorValue already sees the new value.
     */
    private iContext ic;
    // current selected field (row)
    private int field;
    
    /**
     * Supplies button labels, dialog intro texts, the display pattern, the texts for an empty
     * entry and the renderer colors.
     */
    private ResourceBundle m_Res;
    /**
     * Locale used for display names in the renderer and passed to the extension dialogs.
     */
    private Locale m_Locale;
		
    /**
     * Row indexes of the table: getTableCellEditorComponent treats the row number as one of these,
     * and IContextCellRenderer switches on the same values, so table rows must follow this order.
     */
    public static final int LANGUAGE = 0;
    public static final int EXTLANG = 1;
    public static final int SCRIPT = 2;
    public static final int REGION = 3;
    public static final int VARIANT = 4;
    public static final int CALENDAR = 5;
    public static final int CURRENCY = 6;
    public static final int COLLATOR = 7;
    public static final int ENCODING = 8;
    public static final int TZ = 9;
    public static final int EXTENSIONS = 10;
    public IContextCellEditor(iContext theic, ResourceBundle res, Locale locale) {
		super();
		ic = theic;
		m_Res = res;
		m_Locale = locale;
		DEBUG.println("IContextCellEditor constructed");
    }

    /**
     * Maps a row constant to the key passed to iContext.getField, e.g. REGION (3) gives "region";
     * an unknown row gives an empty key.
     */
    private String translateField(int field) {
	switch(field) {
	case LANGUAGE: return "lang";
	case EXTLANG: return "extlang";
	case SCRIPT: return "script";
	case REGION: return "region";
	case VARIANT: return "variant";
	case CALENDAR: return "calendar";
	case CURRENCY: return "currency";
	case COLLATOR: return "collator";
	case ENCODING: return "encoding";
	case TZ: return "tz";
	case EXTENSIONS: return "ext";
	default: return "";
	}
    }
    
    /**
     * GetCellEditorValue returns the corresponding value of different fields
     *
     * @see javax.swing.CellEditor#getCellEditorValue()
     */
    @Override
	public Object getCellEditorValue() {
	// Reads back from the context rather than from the component, using the row stored by the
	// latest getTableCellEditorComponent call.
	return ic.getField(translateField(field));
    }

    /**
     * getComponentForField returns the relative editor component
     * for each field.
     */
    private Component getComponentForField(int field) {
	// Each call builds a new component, so the initial selection reflects the context at the
	// moment editing starts.
	JComponent o = null;
		
	switch(field) {
	case LANGUAGE:
	    // create JComboBox with all available ISO 639 short code
	    JComboBox cb = new JComboBox();
	    // Index 0 is the empty entry meaning no value; the script, region and calendar listeners
	    // test getSelectedIndex() > 0 and store an empty string for it.
	    cb.addItem(""); // empty string
	    Iterator it = iso639.getAvailableShortestFirst();
	    while(it.hasNext()) {
		cb.addItem(it.next());
	    }
	    // The selection is set before the listener is attached, so preselecting the current code
	    // neither writes to the context nor stops editing.
	    cb.setSelectedItem(ic.getLanguage());
	    cb.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent e) {
			JComboBox comboBox = (JComboBox)e.getSource();
			ic.setLanguage((String)comboBox.getSelectedItem()); 
			// set IContext iso 639 short code
			fireEditingStopped();
		    }});

	    // Shows each code together with its localized name in the dropdown list.
	    cb.setRenderer(new InternalGenericRenderer(this, LANGUAGE));
	    o = cb;
	    break;
	case EXTLANG:
	    JButton b = new JButton();
	    b.setEnabled(false);
	    b.setText(m_Res.getString("extendedLangButtonLabel"));
	    b.setActionCommand("chooseExtension");
	    b.addActionListener(
				new ActionListener() {
				    public 
					void actionPerformed(ActionEvent e) {
					if(e.getActionCommand().equals("chooseExtension")) {
					    // show iso 639-2 extended sublangs dialog
					    Iterator it = ic.getSubLangs();
					    // Copies the current sublanguages into a Vector for the dialog; a null
					    // iterator yields an empty list.
					    java.util.Vector currentSubLangs = new java.util.Vector();
					    while(it != null && it.hasNext()) {
						currentSubLangs.addElement(it.next());
					    }
					    IContextExtensionPanel icep = new IContextExtensionPanel(currentSubLangs, 
												     m_Res,
												     m_Locale,
												     m_Res.getString("extlangIntro"),
												     2, 15);
					    JOptionPane jop = new JOptionPane(icep, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
					    Dialog d = jop.createDialog((Component)e.getSource(), "");
					    d.setVisible(true);
					    // getValue is null when the dialog is closed by its window, and Cancel
					    // gives CANCEL_OPTION; both leave the context untouched.
					    Integer selectedValue = (Integer) jop.getValue();
					    if(selectedValue != null && selectedValue.intValue() == JOptionPane.OK_OPTION) {
						java.util.Vector v = icep.getExtensions();
						// add values to the ic
						ic.clearSubLangs();
						for(int idx=0;idx<v.size();idx++)
						    ic.addSubLang((String)v.get(idx));
						d.setVisible(false);
					    } // ok button clicked
					    // Editing stops whether or not OK was pressed, so Cancel also ends the
					    // edit.
					    fireEditingStopped();
					}
				    }
				});
	    o = b;
	    break;
	case SCRIPT:
	    cb = new JComboBox();
	    String[] scripts = iso15924.getAvailable();
	    cb.addItem(""); // empty string
	    for(int i=0; i<scripts.length; i++)  {
		// Items are stored in normalized form, so the context's script must be in that same form
		// for the preselection below to find it.
		cb.addItem(iso15924.normalize(scripts[i]));
	    }
	    cb.setSelectedItem(ic.getScript());
	    cb.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent e) {	
			JComboBox comboBox = (JComboBox)e.getSource();
			// The empty first entry is stored as an empty string; any other entry is stored as its
			// code.
			ic.setScript(comboBox.getSelectedIndex() > 0 ? 
				     (String)comboBox.getSelectedItem() : "" );
			// set IContext iso 15924 short code
			fireEditingStopped();
		    }});
			
	    cb.setRenderer(new InternalGenericRenderer(this, SCRIPT));
	    o = cb;
	    break;
	case REGION:
	    cb = new JComboBox();
	    it = iso3166.getAvailable();
	    cb.addItem(""); // empty string
	    while(it.hasNext()) {
		cb.addItem((String)it.next());
	    }
	    // UN M.49 codes follow the ISO 3166 codes in the same list; the renderer tells them apart
	    // with UNM49.valid.
	    it = UNM49.getValidRfcCodes();
	    while(it.hasNext()) {
		cb.addItem((String)it.next());
	    }
	    cb.setSelectedItem(ic.getRegion());
	    cb.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent e) {	
			JComboBox comboBox = (JComboBox)e.getSource();
			ic.setRegion(comboBox.getSelectedIndex() > 0 ? 
				     (String)comboBox.getSelectedItem() : "");
			// set IContext iso 3166 short code
			fireEditingStopped();
		    }});
			
	    cb.setRenderer(new InternalGenericRenderer(this, REGION));
	    o = cb;
	    break;
	case VARIANT:
	    b = new JButton();
	    b.setText(m_Res.getString("openingdlg"));
	    b.setActionCommand("chooseExtension");
	    b.addActionListener(
				new ActionListener() {
				    public 
					void actionPerformed(ActionEvent e) {
					if(e.getActionCommand().equals("chooseExtension")) {
					    // show variants dialog
					    Iterator it = ic.getVariants();
					    java.util.Vector currentVariants = new java.util.Vector();
					    while(it != null && it.hasNext()) {
						currentVariants.addElement(it.next());
					    }
					    IContextExtensionPanel icep = new IContextExtensionPanel(currentVariants, 
												     m_Res,
												     m_Locale,
												     m_Res.getString("variantsIntro"),
												     5, 15);
					    JOptionPane jop = new JOptionPane(icep, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
					    Dialog d = jop.createDialog((Component)e.getSource(), "");
					    d.setVisible(true);
					    Integer selectedValue = (Integer) jop.getValue();
					    if(selectedValue != null && selectedValue.intValue() == JOptionPane.OK_OPTION) {
						java.util.Vector v = icep.getExtensions();
						// add values to the ic
						ic.clearVariants();
						for(int idx=0;idx<v.size();idx++)
						    ic.addVariant((String)v.get(idx));
						d.setVisible(false);
					    } // ok button clicked
					    fireEditingStopped();
					}
				    }
				});
	    o = b;
	    break;
	case CALENDAR:
	    cb = new JComboBox();
	    it = CalendarFactory.getAvailable();
	    cb.addItem(""); // empty string
	    while(it.hasNext()) {
		cb.addItem((String)it.next());
	    }
	    cb.setSelectedItem(ic.getCalendarID());
	    cb.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent e) {	
			JComboBox comboBox = (JComboBox)e.getSource();
			// Index 0, the empty entry, clears the calendar ID; any other index stores the chosen
			// ID.
			if(comboBox.getSelectedIndex() > 0)
			    ic.setCalendarID(comboBox.getSelectedIndex() > 0 ? 
					     (String)comboBox.getSelectedItem() : "");
			else
			    ic.setCalendarID("");
			fireEditingStopped();
		    }});
			
	    cb.setRenderer(new InternalGenericRenderer(this, CALENDAR));
	    o = cb;
	    break;
	case CURRENCY:
	    cb = new JComboBox();
	    String[] ccs = iso4217.getAvailable();
	    cb.addItem(""); // empty string
	    for(int i=0;i<ccs.length;i++) {
		cb.addItem(ccs[i]);
	    }
	    cb.setSelectedItem(ic.getCurrency());
	    cb.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent e) {
			JComboBox comboBox = (JComboBox)e.getSource();
			// The item is stored as is, so the empty entry sets the currency to an empty string.
			ic.setCurrency((String)comboBox.getSelectedItem()); 
			fireEditingStopped();
		    }});
			
	    cb.setRenderer(new InternalGenericRenderer(this, CURRENCY));
	    o = cb;
	    break;
	case COLLATOR:
	    b = new JButton();
	    // The button label is the current collator ID.
	    b.setText(ic.getCollatorID());
	    b.setActionCommand("chooseCollator");
	    b.addActionListener(
				new ActionListener() {
				    public 
					void actionPerformed(ActionEvent e) {
					if(e.getActionCommand().equals("chooseCollator")) {
					    // The collator dialog uses the JVM default locale, not m_Locale.
					    CollatorPanel cp = new CollatorPanel(java.util.Locale.getDefault());
					    // Preselects the current collator by the string form of its instance, only
					    // when one is set.
					    if(ic.isCollatorSet())
						cp.setSelectedCollator(ic.getCollatorInstance().toString());
					    JOptionPane jop = new JOptionPane(cp, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
					    Dialog d = jop.createDialog((Component)e.getSource(), "");
					    d.setVisible(true);
					    Integer selectedValue = (Integer) jop.getValue();
					    if(selectedValue != null && selectedValue.intValue() == JOptionPane.OK_OPTION) {
						String id = cp.getSelectedCollator();
						// add value to the ic
						ic.setCollatorID(id);
						d.setVisible(false);
					    } // ok button clicked
					    fireEditingStopped();
					}
				    }
				});
	    o = b;
	    break;
	case ENCODING:
	    // The encoding combo is editable, so a typed name also reaches setEncoding.
	    cb = getEncodingCombo();
	    cb.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent e) {	
			JComboBox comboBox = (JComboBox)e.getSource();
			// A name rejected with IllegalArgumentException is swallowed, and editing still stops.
			try {
			    ic.setEncoding((String)comboBox.getSelectedItem());
			} catch(IllegalArgumentException iae) {
			    // an invalid encoding is ignored
			}
			fireEditingStopped();
		    }});
	    o = cb;
	    break;
	case TZ:
	    JButton bt = new JButton();
	    bt.setActionCommand("chooseTZ");
	    bt.setBorderPainted(false);
	    bt.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent e) {
			if(e.getActionCommand().equals("chooseTZ")) {
			    // The chooser starts at the context's zone, or at the JVM default zone when none
			    // is set.
			    TimeZone tz = TimeZone.getDefault();
			    if(ic.isTimeZoneSet())
				tz = ic.getTimeZone();
			    JTimeZoneChooser jtz = new JTimeZoneChooser(java.util.Locale.getDefault(), tz, false, false, true);
			    JOptionPane jop = new JOptionPane(jtz, javax.swing.JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
			    // Unlike the other dialogs, this one is created with no parent component instead
			    // of the clicked button.
			    Dialog d = jop.createDialog(null, "");
			    d.setVisible(true);
			    Integer selectedValue = (Integer) jop.getValue();
			    // if OK is pressed
			    if(selectedValue != null && selectedValue.equals(new Integer(JOptionPane.OK_OPTION))) {
				// copy all selections
				if(jtz.getTimeZone() != null) {
				    ic.setTimeZone(jtz.getTimeZone().getID()); 
				}
				else {
				    ic.setTimeZone(null);
				}
				
			    }
			    fireEditingStopped();
			}
		    }});
			
	    o = bt;
	    break;
	case EXTENSIONS:
	    b = new JButton();
	    b.setText(m_Res.getString("openingdlg"));
	    b.setActionCommand("chooseExtension");
	    b.addActionListener(
				new ActionListener() {
				    public 
					void actionPerformed(ActionEvent e) {
					if(e.getActionCommand().equals("chooseExtension")) {
					    // show extensions dialog
					    Iterator it = ic.getExtensions();
					    java.util.Vector currentOptions = new java.util.Vector();
					    while(it != null && it.hasNext()) {
						// Each extension is flattened to one string for the dialog: the key alone
						// when its value equals the key, otherwise key followed directly by value,
						// e.g. key JAVA with value abc becomes JAVAabc.
						String key = (String)it.next();
						String val = ic.getExtension(key);
						if(!val.equals(key))
						    currentOptions.addElement(key+val);
						else
						    currentOptions.addElement(key);
					    }
					    IContextExtensionPanel icep = new IContextExtensionPanel(currentOptions, 
												     m_Res,
												     m_Locale,
												     m_Res.getString("extensionsIntro"),
												     1, 0);
					    JOptionPane jop = new JOptionPane(icep, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
					    Dialog d = jop.createDialog((Component)e.getSource(), "");
					    d.setVisible(true);
					    Integer selectedValue = (Integer) jop.getValue();
					    if(selectedValue != null && selectedValue.intValue() == JOptionPane.OK_OPTION) {
						java.util.Vector v = icep.getExtensions();
						// add values to the ic
						ic.clearExtensions();
						for(int idx=0;idx<v.size();idx++) {
						    String ext = (String)v.get(idx);
						    // Undoes the flattening only for the JAVA prefix: JAVAabc becomes key
						    // JAVA with value abc, while any other entry, including a bare JAVA,
						    // is stored with itself as both key and value.
						    if(ext.startsWith("JAVA") && ext.length() > 4)
							ic.addExtension("JAVA", ext.substring(4));
						    else
							ic.addExtension(ext, ext);
						}
						d.setVisible(false);
					    } // ok button clicked
					    fireEditingStopped();
					}
				    }
				});
	    o = b;
	    break;

	default:
	    // Rows past EXTENSIONS get a plain text field with no listener, so text typed there is not
	    // written to the context.
	    o = new JTextField();
	}

	// Removes the border so the editor fills the cell without an inset.
	o.setBorder(new EmptyBorder(0, 0, 0, 0));

	return o;
    }
    
    private JComboBox getEncodingCombo() {
	// Encoding names come from the "available" entry of a bundle, read as a String array.
	ResourceBundle resEnc = wmResourceBundleLoader.getBundle("com.wm.g11n.util.data.encodings");
	String[] encodings = (String[])resEnc.getObject("available");
	JComboBox encodingBox = new JComboBox();
	encodingBox.setEditable(true);
	encodingBox.addItem("");
	encodingBox.setSelectedIndex(0);
	for(int i=0; i<encodings.length; i++) {
	    String enc = encodings[i];
	    encodingBox.addItem(enc);
	    if(enc.equalsIgnoreCase(ic.getEncoding()))  {
		// The i+1 offset skips the empty first item, e.g. a match at encodings[0] selects index 1;
		// names are compared ignoring case.
		encodingBox.setSelectedIndex(i+1); // the empty string added before.
	    }
	}
	// add custom encoding if selected
	if(encodingBox.getSelectedIndex() == 0 && ic.isEncodingSet()) {
	    encodingBox.addItem(ic.getEncoding());
	    encodingBox.setSelectedIndex(encodingBox.getItemCount()-1);
	}
	return encodingBox;
    }
	
    /**
     * getTableCellEditorComponent gets the relative cell editor for
     * each cell
     */
    @Override
	public Component getTableCellEditorComponent(JTable table, Object value,
						 boolean isSelected, int row, int column)
    {
	// Stores the row for getCellEditorValue; value and column are not used.
	field = row;
	return getComponentForField(field);
    }


    /**
     * Draws combo-box items: colors come from the bundle, and text is the bundle's pattern with
     * argument 0 the code and argument 1 its localized name, chosen by rendererType.
     */
    private static class InternalGenericRenderer extends BasicComboBoxRenderer {
	// renderer type
	private int rendererType;
	private MessageFormat mf;
	private final IContextCellEditor owner;
		
	public InternalGenericRenderer(IContextCellEditor editor, int type) {
	    super();
	    owner = editor;
	    rendererType = type;
	    mf = new MessageFormat(editor.m_Res.getString("pattern"));
	}
		
	@Override
	    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
	    try {
		// Colors are read on every call; a missing or wrongly typed entry is caught, printed only
		// in debug mode, and the previous colors remain.
		if (isSelected) {
		    setBackground((java.awt.Color)owner.m_Res.getObject("color_selected_background"));
		    setForeground((java.awt.Color)owner.m_Res.getObject("color_selected_foreground"));
		} else {
		    setBackground((java.awt.Color)owner.m_Res.getObject("color_background"));
		    setForeground((java.awt.Color)owner.m_Res.getObject("color_foreground"));
		}
	    } catch(Exception e) {
		if(DEBUG.VALUE())
		    e.printStackTrace();
	    }
	    String svalue = value.toString();
	    Object[] args = new Object[2];
	    args[0] = svalue;
	    switch(rendererType) {
	    case LANGUAGE:
		if(args[0].equals("")) { // no language selected
		    setText(owner.m_Res.getString("none_language"));
		}
		else {
		    // Takes the name both in the language itself and in the UI locale; args[1] is dis
		    // alone when they agree, otherwise "dis / eng".
		    String eng = iso639.getDisplayName((String)args[0], new Locale((String)args[0],""));
		    String dis = iso639.getDisplayName((String)args[0], owner.m_Locale);
		    args[1] = dis + (dis.equals(eng) ? "" : (" / " + eng)); 
		    setText(mf.format(args));
		}
		break;
		
				
	    case SCRIPT:
		if((String)args[0] == "") { // no script selected
		    setText(owner.m_Res.getString("none_script"));
		}
		else {
		    args[1] = iso15924.getScriptDisplayName((String)args[0], owner.m_Locale);
		    setText(mf.format(args));
		}
		break;
	    case REGION:
		if((String)args[0] == "") { // no region selected
		    setText(owner.m_Res.getString("none_region"));
		}
		else {
		    // UN M.49 codes are checked first; any other value is treated as an ISO 3166 code.
		    if(UNM49.valid((String)args[0])) {
			args[1] = UNM49.getDisplayName((String)args[0], owner.m_Locale);
		    }
		    else {
			args[1] = iso3166.getDisplayName((String)args[0], owner.m_Locale);
		    }
		    setText(mf.format(args));
		}
		break;
	    case CALENDAR:
		if((String)args[0] == "") { // no calendar selected
		    setText(owner.m_Res.getString("none_calendar"));
		}
		else {
		    args[1] = CalendarFactory.getDisplayName((String)args[0], owner.m_Locale);
		    setText(mf.format(args));
		}
		break;
	    case CURRENCY:
		if((String)args[0] == "") { // no currency selected
		    setText(owner.m_Res.getString("none_currency"));
		}
		else {
		    args[1] = iso4217.getDisplayName((String)args[0], owner.m_Locale);
		    setText(mf.format(args));
		}
		break;

	    default:
		// Any type without its own case shows the raw string.
		setText(svalue);
	    }
	    return this;
	}
    }
	
}
