package com.wm.g11n.util;

import com.wm.g11n.ui.DEBUG;
import com.wm.g11n.ui.TimeZoneTree;

import java.awt.BorderLayout;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.net.URL;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.TimeZone;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

//////////////////////////////////////////////////////////////////////////
/// A Time Zone Chooser.
///
/// Its texts are taken from the resource bundle
/// JTimeZoneChooserRes_XX_XX.properties.
//////////////////////////////////////////////////////////////////////////


public class JTimeZoneChooser extends JPanel {
    
    //////////////////////////////////////////////////////////////////////////
    /// fileds necessary for localization of this bean
    //////////////////////////////////////////////////////////////////////////
    protected ResourceBundle m_Res;
    protected NumberFormat m_nf;
    
    //////////////////////////////////////////////////////////////////////////
    /// other fields
    //////////////////////////////////////////////////////////////////////////
    /** The display locale */
    private Locale m_Locale = Locale.getDefault();
    
    /** The display timezone */ 
    private TimeZone m_CurrentTZ = TimeZone.getDefault();

    /** The flag which is used to determine whether dependent objects
        should be linked to this object */
    private boolean m_Linked = true;
    
    /** The flag to the linked check box should be shown */
    private boolean m_showChangeTimeCheck = true;
    
    // Swing components
    private JTextField     m_GmtOffsetLb;
    private JTextField     m_DisplayNameLb;
    private JTextField     m_LongDisplayName;
    private JCheckBox      m_DayLightLb;
    private JTextField     m_IDLb;
    private JCheckBox      m_SynchronizeCb;
    private TimeZoneTree   zoneTreeID;
    private TimeZoneTree   zoneTreeOffset;
    private JScrollPane    zoneTreePane;
    private ButtonGroup    groupZoneStyle;
    private JRadioButton   zoneStyleOffset;
    private JRadioButton   zoneStyleID;
    private JButton        clearButton;
    
    // whether the value may be cleared, and whether a value is currently set
    private boolean canClear = false;
    private boolean valueIsSet = false;




    //////////////////////////////////////////////////////////////////////////
    /// Constant fields
    //////////////////////////////////////////////////////////////////////////
    protected static final int MAXWIDTH = 9999; 
    
    
    
    //////////////////////////////////////////////////////////////////////////
    /// Objects moving in and out of scope
    //////////////////////////////////////////////////////////////////////////

    
    public JTimeZoneChooser(final Locale loc, final TimeZone tz, final boolean link, boolean showChangeTimeCheck) {
        this(loc, tz, link, showChangeTimeCheck, false);
    }

    public JTimeZoneChooser(final Locale loc, final TimeZone tz, final boolean link) {
        this(loc, tz, link, true, false); 
    }
        

    /**
     * Creates a JTimeZoneChooser object with the given parameters.
     * @param loc the locale in which the chooser should be displayed.
     * @param tz the time zone which should be shown initially.
     * @param link the initial value of the linked property.
     * @param showChangeTimeCheck flag if the check box for updating the date and time
     *                            should be shown.
     * @param canClear flag if the selected time zone may be cleared.
     */
    public JTimeZoneChooser(final Locale loc, final TimeZone tz, final boolean link, boolean showChangeTimeCheck, boolean canClear) {
        m_showChangeTimeCheck = showChangeTimeCheck;
        DEBUG.println("JTimeZoneChooser: constructor: "+loc+" "+tz, 10);
        if(loc != null) {
            m_Locale = loc;
        } 
        
        //////////////////////////////////////////////////////////////////////////
        /// get resource bundle for this bean's resources.
        //////////////////////////////////////////////////////////////////////////
        m_Res = wmResourceBundleLoader.getBundle("com.wm.g11n.resources.JTimeZoneChooserRes", m_Locale);
        m_nf = NumberFormat.getInstance(m_Locale);
        // Layout the whole thing
        setLayout( new BorderLayout() );

        // create the trees (2: by offset, 1: by ID)
        zoneTreeOffset = new TimeZoneTree(2, m_Locale);
        zoneTreeID = new TimeZoneTree(1, m_Locale);
        // Both trees show the initial zone. The ID tree is the one shown first, matching the
        // preselected radio button.
        zoneTreeID.setSelected(tz);
        zoneTreeID.setVisibleRowCount(12);
        zoneTreeOffset.setSelected(tz);
        zoneTreeOffset.setVisibleRowCount(12);

        // create the radio buttons
        groupZoneStyle = new ButtonGroup();
        zoneStyleID = new JRadioButton(m_Res.getString("styleByID_label"), true);
        // The bundle must hold Integer objects for mnemonics. Any other type fails the cast here.
        zoneStyleID.setMnemonic(((Integer)m_Res.getObject("styleByIDMnemonic")).intValue());
        zoneStyleOffset = new JRadioButton(m_Res.getString("styleByOffset_label"), false);
        zoneStyleOffset.setMnemonic(((Integer)m_Res.getObject("styleByOffsetMnemonic")).intValue());
        groupZoneStyle.add(zoneStyleID);
        groupZoneStyle.add(zoneStyleOffset);

        // listen to radio buttons to show/hide trees
        zoneStyleID.addActionListener(new ActionListener() {
            public void actionPerformed( ActionEvent e ) {
                JRadioButton b = (JRadioButton)e.getSource();
                if(b.isSelected()) {
                    zoneTreePane.setViewportView(zoneTreeID);
                    repaint();
                }
            }
        });
        zoneStyleOffset.addActionListener(new ActionListener() {
            public void actionPerformed( ActionEvent e ) {
                JRadioButton b = (JRadioButton)e.getSource();
                if(b.isSelected()) {
                    zoneTreePane.setViewportView(zoneTreeOffset);
                    repaint();
                }
            }
        });

        //create the checkbox (if appropriate)
        if (m_showChangeTimeCheck) {
            m_SynchronizeCb = new JCheckBox(m_Res.getString("UpdateDateTime_CheckBox"), link);
            m_SynchronizeCb.setMnemonic(((Integer)m_Res.getObject("UpdateDateTimeMnemonic")).intValue());
        }

        // init the scroll pane
        zoneTreePane = new JScrollPane(zoneTreeID);
        zoneTreePane.setMaximumSize(
            new Dimension(MAXWIDTH, zoneTreePane.getPreferredSize().height));

        //-----------------------------------------------------------------------
        // timezone properties
        //
        // create the properties box
        JPanel propPanel = new JPanel();
        propPanel.setBorder( BorderFactory.createCompoundBorder(
                                 BorderFactory.createTitledBorder(m_Res.getString("TimeZoneInfoPanelTitle")), 
                                 BorderFactory.createEmptyBorder(5, 5, 5, 5) ) );
        propPanel.setLayout( new BoxLayout(propPanel, BoxLayout.Y_AXIS) );
        propPanel.setComponentOrientation( ComponentOrientation.getOrientation(m_Locale) );

        JLabel idLabel = new JLabel( m_Res.getString("TimeZoneIDLabel"));
        JLabel offsetLabel = new JLabel( m_Res.getString("TimeZoneOffsetLabel"));
        JLabel longNameLabel = new JLabel( m_Res.getString("TimeZoneLongNameLabel"));
        JLabel shortNameLabel = new JLabel( m_Res.getString("TimeZoneNameLabel"));
        JLabel dstLabel = new JLabel("");
        // All labels get the same preferred size, so the fields start in one column. The empty
        // dstLabel sits in front of the DST checkbox to line it up.
        setToBiggestSize(new JComponent [] {idLabel, offsetLabel, longNameLabel, shortNameLabel, dstLabel });

        // ID: in a row, fixed length
        JPanel idName = new JPanel();
        idName.setLayout( new BoxLayout(idName, BoxLayout.X_AXIS) );
        idName.add(idLabel);
        m_IDLb = new JTextField();
        m_IDLb.setEditable(false);
        idName.add(m_IDLb);
        propPanel.add( idName );
        propPanel.add( Box.createRigidArea(new Dimension(0,5)) );   

        // GMT offset (in a roow, fixed length)
        JPanel  gmtOffset = new JPanel();
        gmtOffset.setLayout( new BoxLayout(gmtOffset, BoxLayout.X_AXIS) );
        gmtOffset.add(offsetLabel);
        m_GmtOffsetLb = new JTextField();
        m_GmtOffsetLb.setEditable(false);
        gmtOffset.add(m_GmtOffsetLb);
        propPanel.add( gmtOffset );
        propPanel.add( Box.createRigidArea(new Dimension(0,5)) );

        // Long name (in a row, fixed length)
        JPanel  dispName = new JPanel();
        dispName.setLayout( new BoxLayout(dispName, BoxLayout.X_AXIS) );
        dispName.add(longNameLabel);
        m_LongDisplayName = new JTextField();
        m_LongDisplayName.setEditable(false);
        dispName.add(m_LongDisplayName);
        propPanel.add( dispName );
        propPanel.add( Box.createRigidArea(new Dimension(0,5)) );

        // Short name (in a row, fixed length)
        JPanel shortName = new JPanel();
        shortName.setLayout( new BoxLayout(shortName, BoxLayout.X_AXIS) );
        shortName.add(shortNameLabel);
        m_DisplayNameLb = new JTextField();
        m_DisplayNameLb.setEditable(false);
        shortName.add(m_DisplayNameLb);
        propPanel.add( shortName );
        propPanel.add( Box.createRigidArea(new Dimension(0,5)) );
        
        // DST check box (in a row, fixed length)
        JPanel  dst = new JPanel();
        dst.setLayout( new BoxLayout(dst, BoxLayout.X_AXIS) );
        dst.add(dstLabel);
        m_DayLightLb = new JCheckBox( m_Res.getString("TimeZoneDayLightLabel"), false);
        // The DST box is only a display. This listener reverses each user click, while setSelected
        // calls from code fire no action event.
        m_DayLightLb.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                JCheckBox cb = (JCheckBox)e.getSource();
                if(cb.isSelected()) {
                    // the check box only displays the time zone's DST use,
                    // so a click is undone.
                    cb.setSelected(false);
                } else {
                    cb.setSelected(true);
                }
            }
        } );
        dst.add(m_DayLightLb);
        propPanel.add( dst );
        
        propPanel.add( Box.createVerticalGlue() );
        //-----------------------------------------------------------------------
        
        //-----------------------------------------------------------------------
        // timezone selection
        //
        // create the selection box
        JPanel selPanel = new JPanel();
        selPanel.setBorder( BorderFactory.createCompoundBorder(
                                BorderFactory.createTitledBorder( m_Res.getString("TimeZoneSelectionTitle")),
                                BorderFactory.createEmptyBorder(5, 5, 5, 5) ) );
        selPanel.setComponentOrientation( ComponentOrientation.getOrientation(m_Locale) );
        selPanel.setLayout( new BoxLayout(selPanel, BoxLayout.Y_AXIS) );

        // create the radio button panel
        JPanel radios = new JPanel();
        radios.setBorder( BorderFactory.createEmptyBorder(5, 5, 5, 5) );
        radios.setLayout( new BoxLayout(radios, BoxLayout.X_AXIS) );
        radios.setComponentOrientation( ComponentOrientation.getOrientation(m_Locale) );
        radios.add(new JLabel( m_Res.getString("ListTZBy")));
        radios.add(zoneStyleID);
        radios.add(zoneStyleOffset);

        // now populate the selection panel
        if (m_showChangeTimeCheck) {
            // The same checkbox is added again to chkBox_panel below. A Swing component has one
            // parent, so it ends up only in that panel.
            selPanel.add(m_SynchronizeCb);
        }
        // The field is set only when canClear is true. A false argument leaves it at its default
        // of false.
        if(canClear) {
            this.canClear = canClear;    
            String clearButtonLabel = m_Res.getString("TZClearButtonLabel");
            String clearButtonIcon = m_Res.getString("TZClearButtonIcon");
            Integer clearButtonMnemonic = (Integer)m_Res.getObject("TZClearButtonMnemonic");
            URL localeImageURL = null;
            try {
                // A missing icon or a lookup failure falls back to a text-only button.
                localeImageURL = ClassLoader.getSystemResource(clearButtonIcon);
            } catch (Exception e) {
                localeImageURL = null;
            }
            if(localeImageURL != null) {
                clearButton = new JButton(
                    clearButtonLabel, 
                    new ImageIcon(localeImageURL));
            } else {
                clearButton = new JButton(clearButtonLabel);
            }
            clearButton.setMnemonic(clearButtonMnemonic.intValue());
            clearButton.addActionListener( new ActionListener() {
                public void actionPerformed( ActionEvent e ) {
                    // Clearing blanks the ID, the flag and the tree selections, so the same zone can
                    // be chosen again. m_CurrentTZ is kept.
                    zoneTreeID.clearSelection();
                    zoneTreeOffset.clearSelection();
                    m_IDLb.setText("");
                    valueIsSet = false;
                    firePropertyChange("timezone", m_CurrentTZ, null);
                }
            } );
        }
        // m_IDLb is also added to idName above and is likewise moved here. This leaves the ID row
        // of the property panel without its field.
        selPanel.add(m_IDLb);
        selPanel.add(radios);
        selPanel.add( zoneTreePane );
        if(canClear) {
            selPanel.add(clearButton);
        }
        // Again: create the linked check box
        JPanel  chkBox_panel = new JPanel();
        chkBox_panel.setLayout( new BoxLayout(chkBox_panel, BoxLayout.X_AXIS) );
        chkBox_panel.setComponentOrientation( ComponentOrientation.getOrientation(m_Locale) );
        if (m_showChangeTimeCheck) {
            chkBox_panel.add(m_SynchronizeCb);
        }
        selPanel.add( chkBox_panel );
        selPanel.add( Box.createVerticalGlue() );

        // -- finally add the property and selection panels

        add(propPanel, BorderLayout.CENTER);
        add(selPanel, BorderLayout.SOUTH);
        //-------------------------------------------------------------

        setTimeZone(tz);
        // listen to trees
        zoneTreeID.addTreeSelectionListener( new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent e) {
                // Both trees run the same update. The offset-tree listener below must be kept in
                // step with this one. A selection cleared by the clear button is no choice.
                if (e.getNewLeadSelectionPath() == null) return;
                TimeZone old = getTimeZone();
                TimeZone sel = ((TimeZoneTree)e.getSource()).getSelected();
                
                // Without canClear an empty tree selection is ignored, and the last zone and its
                // fields stay as they were.
                if(sel == null) {
                    // No selection.
                    if(canClear) {
                        valueIsSet = false;
                        m_IDLb.setText("");
                    }
                    return;
                }
                
                valueIsSet = true;

                m_CurrentTZ = sel;

                m_IDLb.setText(m_CurrentTZ.getID());
                m_GmtOffsetLb.setText( getOffsetString(m_CurrentTZ.getRawOffset()) );
                m_LongDisplayName.setText( m_CurrentTZ.getDisplayName(false, TimeZone.LONG, m_Locale));
                m_DisplayNameLb.setText( m_CurrentTZ.getDisplayName(false, TimeZone.SHORT, m_Locale));
                if(m_CurrentTZ.useDaylightTime()) {
                    m_DayLightLb.setSelected(true);
                } else {
                    m_DayLightLb.setSelected(false);
                }

                // Listeners receive the "timezone" property with the previous and the new zone.
                firePropertyChange("timezone", old, m_CurrentTZ);
                repaint();
            }
        } ); 

        
        // The offset tree behaves exactly like the ID tree above. Each tree updates m_CurrentTZ,
        // but the other tree's selection is not moved.
        zoneTreeOffset.addTreeSelectionListener( new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent e) {
                if (e.getNewLeadSelectionPath() == null) return;
                TimeZone old = getTimeZone();
                TimeZone sel = ((TimeZoneTree)e.getSource()).getSelected();
                
                if(sel == null) {
                    // No selection...
                    if(canClear) {
                        valueIsSet = false;
                        m_IDLb.setText("");
                    }
                    return;
                }
                
                valueIsSet = true;
                
                m_CurrentTZ = sel;

                m_IDLb.setText(m_CurrentTZ.getID());
                m_GmtOffsetLb.setText( getOffsetString(m_CurrentTZ.getRawOffset()) );
                m_LongDisplayName.setText( m_CurrentTZ.getDisplayName(false, TimeZone.LONG, m_Locale));
                m_DisplayNameLb.setText( m_CurrentTZ.getDisplayName(false, TimeZone.SHORT, m_Locale));
                if(m_CurrentTZ.useDaylightTime()) {
                    m_DayLightLb.setSelected(true);
                } else {
                    m_DayLightLb.setSelected(false);
                }

                firePropertyChange("timezone", old, m_CurrentTZ);
                repaint();
            }
        } ); 

        // listen to checkbox
        if (m_showChangeTimeCheck) {
            // The checkbox state is forwarded to the linked property, and setLinked drops repeat
            // values.
            m_SynchronizeCb.addItemListener( new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    if(e.getStateChange() == ItemEvent.DESELECTED) {
                        setLinked(false);
                    } else if(e.getStateChange() == ItemEvent.SELECTED) {
                        setLinked(true);
                    }
                }
            } );
        }

        // The checkbox was already created with the link value. This call fires "timezonelink"
        // only if link is false, since m_Linked starts as true.
        setLinked(link);
    
    }

    //////////////////////////////////////////////////////////////////////////
    /// make all the components of this Array have the biggest preferred Size
    /// needed.
    //////////////////////////////////////////////////////////////////////////
    private void setToBiggestSize(JComponent [] comps) {
        Dimension dim = null;
        Dimension tmp_dim = null;

        int width = 0;
        int height = 0;
        int idx = 0;
        
        for(idx=0; idx < comps.length; idx++ ) {
            tmp_dim = comps[idx].getPreferredSize();

            if(width < tmp_dim.width) {
                width = tmp_dim.width;
            }
            if(height < tmp_dim.height) {
                height = tmp_dim.height;
            }
        }

        // Ten pixels are added to the widest label as a gap before the field.
        dim = new Dimension(width+10, height);
        
        for(idx=0; idx < comps.length; idx++ ) {
            comps[idx].setPreferredSize(dim);
        }
    }
    
    /**
     * Sets the TimeZone which should be displayed in this JTimeZoneChooser.
     * @param tz the initial TimeZone which should be displayed.
     */
    public void setTimeZone( TimeZone tz ) {
        // A null time zone still displays the default zone, so the trees and fields are never
        // empty. Only a chooser that can clear treats null as "no value".
        TimeZone _tz;
        if(tz != null) {
            m_CurrentTZ = tz;
            _tz = tz;
            valueIsSet = true;
        } else {
            m_CurrentTZ = TimeZone.getDefault();
            _tz = m_CurrentTZ;
            // Without canClear, valueIsSet keeps whatever value it already had, so getTimeZone
            // then returns the default zone.
            if(canClear) {
                valueIsSet = false;
            }
        }
        
        zoneTreeID.setSelected( _tz);
        zoneTreeOffset.setSelected( _tz);

        // The ID field is the only field blanked for an unset value. The offset, names and DST box
        // still show the default zone.
        if(valueIsSet) {
            m_IDLb.setText(_tz.getID());
        } else {
            m_IDLb.setText("");
        }
        m_IDLb.setMaximumSize(new Dimension(MAXWIDTH, m_IDLb.getPreferredSize().height));
        
        m_GmtOffsetLb.setText( getOffsetString(_tz.getRawOffset()));
        m_GmtOffsetLb.setMaximumSize( 
            new Dimension(MAXWIDTH, m_GmtOffsetLb.getPreferredSize().height) );
        
        m_DisplayNameLb.setText( _tz.getDisplayName(false, TimeZone.SHORT, m_Locale));
        m_DisplayNameLb.setMaximumSize( 
            new Dimension(MAXWIDTH, m_GmtOffsetLb.getPreferredSize().height) );
        
        m_LongDisplayName.setText( _tz.getDisplayName(false, TimeZone.LONG, m_Locale));
        m_LongDisplayName.setMaximumSize(
            new Dimension(MAXWIDTH, m_GmtOffsetLb.getPreferredSize().height));
        
        if(_tz.useDaylightTime()) {
            m_DayLightLb.setSelected(true);                    
        } else {
            m_DayLightLb.setSelected(false);                    
        }
        m_DayLightLb.setMaximumSize(
            new Dimension(MAXWIDTH, m_GmtOffsetLb.getPreferredSize().height));
    }

    /**
     * Returns the currently selected timezone
     * @return the currently selected timezone
     */
    public TimeZone getTimeZone() {
        // Null is returned only when clearing is allowed and no zone is set. Otherwise the last
        // zone is returned, even after the clear button blanked the text.
        if(canClear && !valueIsSet) {
            return null;
        }
        return m_CurrentTZ;
    }
    
    // link property
    /**
     * Returns the linked property.
     * @return Returns the linked property.
     */
    public boolean getLinked() {
        return m_Linked;
    }
    /**
     * Specifies the linked property.
     * @param linked The new linked property.
     */
    public void setLinked(boolean linked) {
        // The event fires only on a real change. Its old value is rebuilt as the negation of the
        // new one.
        if(linked != m_Linked) {
            m_Linked = linked;
            // Listeners receive the "timezonelink" property.
            firePropertyChange("timezonelink", !m_Linked, m_Linked); 
        }
    }

    // clear property
    public void setCanClear(boolean val) {
        // Changing this after construction adds no clear button. It only changes how null
        // selections are handled.
        canClear = val;
    }
    public boolean getCanClear() {
        return canClear;
    }    

    /**
     * Returns a String representation of the given offset (in milli seconds).
     * @param ms the offset in milli seconds
     * @return a String representation of the given offset
     */
    private String getOffsetString( int ms ) {
        // Hours and minutes are both truncated toward zero from the raw offset, so the sign comes
        // from the hour part only. For -12600000 ms (-3:30), h is -3 and m is -30, giving minus,
        // "03" and "30".
        int h = ms/3600000; // hours
        // An offset between -1 and 0 hours gives h of 0, so -1800000 ms (-0:30) is shown with the
        // plus sign.
        boolean sign = (h>=0)? true:false;
        h = (h<0)? -h:h;

        // Java's % keeps the sign of the dividend, so m is negative for negative offsets and is
        // made positive below.
        int m = (ms/60000)%60; // minutes
        m = (m<0)? -m:m;

        // Zero padding is formatted with the locale's NumberFormat so the digits match the display
        // locale. For 5 minutes this gives "0" then "5".
        String minutes = ((m < 10)? m_nf.format(0L) : "") + m_nf.format(m);
        // The "plus" and "minus" texts and the "GMTOffsetPattern" come from the bundle, and the
        // pattern receives the signed hours as {0} and the minutes as {1}.
        String diff = ((sign)? m_Res.getString("plus"):m_Res.getString("minus")) +
            ((h < 10)? m_nf.format(0L) : "") + m_nf.format(h);

        Object args[] = new Object[2];
        args[0] = diff;
        args[1] = minutes;
        return MessageFormat.format(m_Res.getString("GMTOffsetPattern"), args);

    }

} // class JTimeZoneChooser
