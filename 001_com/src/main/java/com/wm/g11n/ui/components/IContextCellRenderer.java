/*
 * Draws each cell of the iContext table: column 0 shows the value as plain text, and other columns
 * format it by row, read as an IContextCellEditor field constant. Code fields show code and
 * localized name through the bundle's pattern, or a text from the bundle when the context reports
 * the field unset. The extensions row is built from the context itself, not from the cell value,
 * and colors come from the bundle on every call.
 */
package com.wm.g11n.ui.components;

import com.wm.g11n.ui.DEBUG;
import com.wm.g11n.util.CalendarFactory;
import com.wm.g11n.util.UNM49;
import com.wm.g11n.util.iContext;
import com.wm.g11n.util.iso15924;
import com.wm.g11n.util.iso3166;
import com.wm.g11n.util.iso4217;
import com.wm.g11n.util.iso639;

import java.awt.Component;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * IContext field cell renderer.
 * 
 */
public class IContextCellRenderer extends DefaultTableCellRenderer 
implements TableCellRenderer {
	/**
	 * Pattern with argument 0 the code and argument 1 its display name.
	 */
	private MessageFormat mf;
private iContext context;
private ResourceBundle m_Res;
private Locale m_Locale;

public IContextCellRenderer(iContext ic, ResourceBundle r, Locale l) {
	super();
	context = ic;
	m_Res = r;
	m_Locale = l;
	mf = new MessageFormat(m_Res.getString("pattern"));
}

/**
 * getTableCellRendererComponent returns the cell renderer
 * */
@Override
public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
		boolean hasFocus, int row, int column)
{
	// A missing or wrongly typed color entry is caught and printed only in debug mode.
	try {
		if (isSelected) {
			setBackground((java.awt.Color)m_Res.getObject("color_selected_background"));
			setForeground((java.awt.Color)m_Res.getObject("color_selected_foreground"));
		} else {
			setBackground((java.awt.Color)m_Res.getObject("color_background"));
			setForeground((java.awt.Color)m_Res.getObject("color_foreground"));
		}
	} catch(Exception e) {
		if(DEBUG.VALUE())
			e.printStackTrace();
	}
	String stringValue=value.toString();
	if(stringValue==null) 
		stringValue="";
	if(column==0) {
		// the first column is shown as plain text
		setText(stringValue);
		return this;
	}
	Object[] args = new Object[2];
	args[0] = stringValue;

	// Rows are matched against the editor's constants, so the row order must be the same as in
	// IContextCellEditor.
	switch (row) {
	case IContextCellEditor.LANGUAGE:
		if(args[0].equals("")) { // no language selected
			setText(m_Res.getString("none_language"));
		}
		else {
			args[1] = iso639.getDisplayName((String)args[0], m_Locale);
			setText(mf.format(args));
		}
		setEnabled(true);
		break;

	case IContextCellEditor.EXTLANG:
		setText(stringValue);
		// The extended-language row is greyed out until a language is set.
		setEnabled(context.isLanguageSet());
		break;

	case IContextCellEditor.SCRIPT:
		// Whether a field is unset is decided by the context, not by the cell value.
		if(!context.isScriptSet()) { // no script selected
			setText(m_Res.getString("none_script"));
			break;
		}
		args[1] = iso15924.getScriptDisplayName((String)args[0], m_Locale);
		setText(mf.format(args));
		// The script row is greyed out while no language is set.
		setEnabled(context.isLanguageSet());
		break;
	case IContextCellEditor.REGION:
		if(!context.isRegionSet()) { // no region selected
			setText(m_Res.getString("none_region"));
			break;
		}
		// UN M.49 codes are checked first; any other value is treated as ISO 3166.
		if(UNM49.valid((String)args[0])) {
			args[1] = UNM49.getDisplayName((String)args[0], m_Locale);
		}
		else {
			args[1] = iso3166.getDisplayName((String)args[0], m_Locale);
		}
		setText(mf.format(args));
		break;
	case IContextCellEditor.CALENDAR:
		if(!context.isCalendarIDSet()) { // no calendar selected
			setText(m_Res.getString("none_calendar"));
			break;
		}
		args[1] = CalendarFactory.getDisplayName((String)args[0], m_Locale);
		setText(mf.format(args));
		break;
	case IContextCellEditor.CURRENCY:
		if(!context.isCurrencySet()) { // no currency selected
			setText(m_Res.getString("none_currency"));
			break;
		}
		args[1] = iso4217.getDisplayName((String)args[0], m_Locale);
		setText(mf.format(args));
		break;
	case IContextCellEditor.EXTENSIONS:
		// Joins extensions as key or key=value with semicolons, e.g. A (value A) and JAVA (value
		// abc) give "A;JAVA=abc"; the value is left out when null, empty or equal to its key.
		StringBuffer sb = new StringBuffer();
		java.util.Iterator it = context.getExtensions();
		while(it.hasNext()) {
			String key = (String)it.next();
			sb.append(key);
			String val = context.getExtension(key);
			if(val != null && !val.equals(key) && val.length() > 0)
				sb.append("=" + val);
			if(it.hasNext())
				sb.append(";");
		}
		setText(sb.toString());
		break;
	default:
		setText(stringValue);
	}
	return this;
}



}
