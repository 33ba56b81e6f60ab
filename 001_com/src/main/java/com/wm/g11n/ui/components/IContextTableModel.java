/*
 * Presents an iContext as a two-column Swing table model, with column 0 holding a localized label
 * for each locale attribute and column 1 its current value or a localized "none" text. Row numbers
 * are the public constants below. Rows LANGUAGE through VARIANT are always present, and CALENDAR
 * through EXTENSIONS appear only when the advanced flag is set. Labels come from a bundle loaded
 * once in the constructor, while values are read from the iContext on every getValueAt call. Which
 * cells can be edited depends on whether the context's language is set yet.
 */
package com.wm.g11n.ui.components;

import com.wm.g11n.util.iContext;
import com.wm.g11n.util.wmResourceBundleLoader;

import java.util.Iterator;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.table.AbstractTableModel;

/**
 * A TableModel that maps the iContext to a 2-column table for display
 * in a JTable.
 */
public class IContextTableModel extends AbstractTableModel {
    
    /**
     * The context object passed to the constructor; column 1 is read from its getters on every
     * call, never cached here.
     */
    private iContext ic;
    
    /**
     * Supplies the row labels, the per-row "none" texts and the list separator, all looked up by
     * key at call time.
     */
    private ResourceBundle m_Res;
    private Locale locale;
    /**
     * Chooses between the short five-row table and the full eleven-row table; it is fixed at
     * construction.
     */
    private boolean m_showAdvanced;
    
    /** Language code table row number. */
    public static final int LANGUAGE  = 0;

    /** Extended language code table row number. */
    public static final int EXTLANG   = 1;
    
    /** Script code table row number. */
    public static final int SCRIPT    = 2;
    
    /** Region code table row number. */
    public static final int REGION    = 3;
    
    /** Variant code table row number. */
    public static final int VARIANT   = 4;
    
    /** Calendar ID code table row number. */
    public static final int CALENDAR  = 5;
    
    /** ISO currency code table row number. */
    public static final int CURRENCY  = 6;
    
    /** Collator ID code table row number .*/
    public static final int COLLATOR  = 7;
    
    /** Charset name code table row number. */
    public static final int ENCODING  = 8;
    
    /** Timezone ID code table row number. */
    public static final int TZ        = 9;
    
    /** Locale Extensions code table row number */
    public static final int EXTENSIONS = 10;
    
    /** 
    * Constructs a new tablemodel using the given iContext.
    * 
    */
    public IContextTableModel(iContext aicontext, Locale pickerLocale, boolean showAdvancedTags) {
        locale = pickerLocale;
        // Because the bundle is resolved only here, showing labels in another locale needs a new
        // model instance.
        m_Res = wmResourceBundleLoader.getBundle("com.wm.g11n.resources.iContextPanelRes", locale);
        ic = aicontext;
        m_showAdvanced = showAdvancedTags;

    }
    
    public int getColumnCount() { 
        return 2; 
    }
    
    public int getRowCount() {
        // 11 rows cover constants 0 through 10 and 5 rows cover 0 through 4, so the advanced rows
        // are never requested in the short view.
        return m_showAdvanced ? 11 : 5; 
    }
     
    public boolean isCellEditable(int nRow, int columnIndex) {
        // Once a language exists, every value cell in any row is editable and only the label
        // column stays read-only.
        if (ic.isLanguageSet() ){
            return columnIndex != 0;
        }
        if (columnIndex == 0) { // we never allow name editing
            return false;
        }
        // Before a language is set, only the LANGUAGE value cell is editable, so (0,1) gives true
        // while (3,1) and (0,0) give false.
        if (nRow == LANGUAGE) {
            return true; // user must be able to initially set the language
        }
        return false;
    }
        
    public Object getValueAt(int nRow, int nCol) {
        switch(nRow) {
            
            case (LANGUAGE) :
                if (nCol == 0) { return m_Res.getString("Language"); }
                return ic.getLanguage();
               
            case (EXTLANG) :
                if (nCol == 0) { return m_Res.getString("Extlang"); }
                Iterator langIt = ic.getSubLangs();
                // A null iterator yields the localized "none" text rather than an empty string.
                if (langIt == null) {
                    return m_Res.getString("none_extlang");
                }
                StringBuffer expandTag = new StringBuffer();
                // The hyphen goes only between items, so two sub-languages give "first-second"
                // with no trailing hyphen.
                while (langIt.hasNext()) {
                    expandTag.append(langIt.next());
                    if (langIt.hasNext()) {
                        expandTag.append("-");
                    }
                }
                return expandTag.toString();
              
            case (SCRIPT) :
                if (nCol == 0) { return m_Res.getString("Script"); }
                if (!ic.isScriptSet()) {
                    return m_Res.getString("none_script");
                } 
                    return ic.getScript();
             
            case (REGION) :
                if (nCol == 0) { return m_Res.getString("Region"); }
                if (!ic.isRegionSet()) {
                    return m_Res.getString("none_region");
                }
                return ic.getRegion();
              
            case (VARIANT) :
                if (nCol == 0) { return m_Res.getString("Variant"); }
                if (!ic.hasVariants() ) {
                    return m_Res.getString("none_variant");
                }
                Iterator varIt = ic.getVariants();
                // If hasVariants is true but the iterator is null, the cell shows an empty string
                // instead of the "none" text.
                if (varIt == null) {
                     return "";
                } 
                StringBuffer varBuf = new StringBuffer();
                while (varIt.hasNext()) {
                    varBuf.append(varIt.next());
                    if (varIt.hasNext()) {
                        // Variants are joined with the localized list separator, unlike the hyphen
                        // used for extended language subtags.
                        varBuf.append(m_Res.getString("list_separator_str"));
                    }
                }
                return varBuf.toString();
                
            case (CALENDAR) :
                if (nCol == 0) { return m_Res.getString("Calendar"); }
                if (!ic.isCalendarIDSet()) {
                    return m_Res.getString("none_calendar");
                }
                return ic.getCalendarID();
               
            case (CURRENCY) :
                if (nCol == 0) { return m_Res.getString("Currency"); }
                if (!ic.isCurrencySet()) {
                    return m_Res.getString("none_currency");
                }
                return ic.getCurrency();
             
            case (COLLATOR) :
                if (nCol == 0) { return m_Res.getString("Collation"); }
                if (!ic.isCollatorIDSet()) {
                    return m_Res.getString("collation_type_none_selected");
                }
                // The collation value is the text from toStringNoLocale on the context's collator
                // instance, not a stored ID string.
                return ic.getCollatorInstance().toStringNoLocale();
                
             
            case (ENCODING) :
                if (nCol == 0) { return m_Res.getString("Encoding"); }
                if (!ic.isEncodingSet()) {
                    return m_Res.getString("none_encoding");
                }
                return ic.getEncoding();

            case (TZ) :
                if (nCol == 0) { return m_Res.getString("TimeZone"); }
                // The test is the reverse of the other rows, with the ID first and the fallback
                // last, but the outcome matches them.
                if (ic.isTimeZoneSet()) {
                    return ic.getTimeZoneID();
                }
                return m_Res.getString("none_timezone");
                
            case (EXTENSIONS) :
                if (nCol == 0) { return m_Res.getString("Extensions"); }
                    if (!ic.hasExtensions()) {
                        return m_Res.getString("none_extensions");
                    }
                    Iterator varIterator = ic.getExtensions();
                    // A null extensions iterator gives an empty string, in the same way as the
                    // variant row.
                    if (varIterator == null) {
                        return "";
                    }
                    StringBuffer varBuffer = new StringBuffer();
                    while (varIterator.hasNext()) {
                        varBuffer.append(varIterator.next());
                        if (varIterator.hasNext()) {
                            varBuffer.append(m_Res.getString("list_separator_str"));
                        }
                    }
                    return varBuffer.toString();
                
            // Any row outside 0 to 10 gives an empty string for both columns.
            default : return "";
        }
    }
   
    
}
