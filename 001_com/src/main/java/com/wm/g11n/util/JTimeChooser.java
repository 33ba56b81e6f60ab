package com.wm.g11n.util;

import com.wm.g11n.ui.DEBUG;

import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Date;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

/**
 * A time chooser control that allows setting hours, minutes, and seconds with
 * Swing combo boxes.  The control looks good for the default size and also
 * when dynamically resized.
 */

public class JTimeChooser extends JPanel implements ActionListener
{

private Locale m_Locale;
private ResourceBundle rb;
private JComboBox<Object> m_Hours;
private JComboBox<Object> m_Minutes;
private JComboBox<Object> m_Seconds;
private JRadioButton m_AM;
private JRadioButton m_PM;
private boolean m_24h;
int m_Time;

/**
 * Constructor for JTimeChooser; picks current time and default locale
 */
public JTimeChooser()
{
	this(-1L, Locale.getDefault());
}

/**
 * Constructor for JTimeChooser
 *
 * @param time current; if less than 0, current time of the system is picked
 * @param locale the locale; if null, the default locale is picked
 */
public JTimeChooser(long time, Locale locale)
{
	if (time < 0)
	{
		time = (new java.util.Date()).getTime();
	}
	// Keeps only the time of day modulo one day in UTC milliseconds; no time zone offset is
	// applied. Example: 90000000 ms becomes 3600000, i.e. 01:00:00.
	m_Time = (int)(time % 86400000L);

	if (locale != null)
	{
		m_Locale = locale;
	}
	else
	{
		m_Locale = Locale.getDefault();
	}

	// Decided before the bundle is loaded so drawPanel builds the hour list in the right mode.
	m_24h = use24h(m_Locale);

	// The bundle uses the raw argument, which may be null, while the rest of the class uses
	// m_Locale.
	rb = wmResourceBundleLoader.getBundle(
	  "com.wm.g11n.resources.JTimeChooserMessages", locale);

	drawPanel();
}

/**
 * Set the locale if it changes after object creation
 * @param locale the locale
 */
public void setLocale(Locale locale)
{
	if (locale == null) { return; }
	m_Locale = locale;
	m_24h = use24h(m_Locale);
	drawPanel();
}

/**
 * Draws the panel.
 */
@SuppressWarnings("unchecked")
protected void drawPanel()
{
	int hours, minutes, seconds;

	hours   = (m_Time / 3600000) % 24;
	minutes = (m_Time / 60000) % 60;
	seconds = (m_Time / 1000) % 60;
	int i;

	// Rebuilds every child, so listeners and selections on the old combo boxes are discarded; the
	// current time comes from m_Time.
	removeAll();

	m_Seconds = new JComboBox<Object>();
	m_Seconds.setRenderer(new CellRenderer(this));
	for (i = 0; i < 60; i++)
	{
		m_Seconds.addItem(new Integer(i));
	}
	m_Seconds.setSelectedIndex(seconds);
	m_Seconds.addItemListener
	(
		new ItemListener()
		{
			@Override
			public void itemStateChanged(ItemEvent event)
			{
				if (event.getStateChange() == ItemEvent.SELECTED)
				{
					firePropertyChange();
				}
			}
		}
	);
	m_Seconds.setEditable(false);

	m_Minutes = new JComboBox<Object>();
	m_Minutes.setRenderer(new CellRenderer(this));
	for (i = 0; i < 60; i++)
	{
		m_Minutes.addItem(new Integer(i));
	}
	m_Minutes.setSelectedIndex(minutes);
	m_Minutes.addItemListener
	(
		new ItemListener()
		{
			@Override
			public void itemStateChanged(ItemEvent event)
			{
				if (event.getStateChange() == ItemEvent.SELECTED)
				{
					firePropertyChange();
				}
			}
		}
	);
	m_Minutes.setEditable(false);

	m_Hours = new JComboBox<Object>();
	m_Hours.setRenderer(new CellRenderer(this));
	//Internationalized
	int start=0,end=24;
	if (!m_24h)
	{
		start = 1;
		end = 13;
	}
	for (i = start; i < end; i++)
	{
		m_Hours.addItem(new Integer(i));
	}

	// Twelve-hour display maps 0 to 12 and 13..23 to 1..11; e.g. hour 0 shows 12 with AM, hour 15
	// shows 3 with PM.
	int h = hours % 12;
	if (h == 0) h = 12;
	if (m_24h)
	{
		h = hours;
	}
	m_Hours.setSelectedItem(new Integer(h));
	m_Hours.addItemListener
	(
		new ItemListener()
		{
			@Override
			public void itemStateChanged(ItemEvent event)
			{
				if (event.getStateChange() == ItemEvent.SELECTED)
					firePropertyChange();
			}
		}
	);
	m_Hours.setEditable(false);

	//Internationalized
	DateFormatSymbols dfs = new DateFormatSymbols(m_Locale);
	String dfsampm[] = dfs.getAmPmStrings();
	m_AM = new JRadioButton(dfsampm[0]);
	m_PM = new JRadioButton(dfsampm[1]);
	m_AM.setMaximumSize(m_AM.getPreferredSize());
	m_PM.setMaximumSize(m_PM.getPreferredSize());
	//fix orientation if necessary
	m_AM.setComponentOrientation(ComponentOrientation.getOrientation(m_Locale));
	m_PM.setComponentOrientation(ComponentOrientation.getOrientation(m_Locale));

	ButtonGroup group = new ButtonGroup();
	group.add(m_AM);
	group.add(m_PM);

	m_AM.setSelected((m_Time / 3600000) % 24 < 12);
	// m_Time is below one day here, so the hour is 0..23 and the two tests pick exactly one
	// button.
	m_PM.setSelected((m_Time / 3600000) >= 12);
	m_AM.addActionListener(this);
	m_PM.addActionListener(this);

	setLayout(new FlowLayout(FlowLayout.TRAILING));
	//fix orientation if necessary
	setComponentOrientation(ComponentOrientation.getOrientation(m_Locale));
	add(m_Hours);
	add(new JLabel(rb.getString("hourMinuteControlSeparator")));
	add(m_Minutes);
	add(new JLabel(rb.getString("minuteSecondsControlSeparator")));

	add(m_Seconds);

	if (!m_24h)
	{
		add(m_AM);
		add(m_PM);
	}

	revalidate();
	repaint();
}


/**
 * Checks whether the short time format of the locale shows "17" for a fixed sample time.
 * @param locale the locale
 * @return true if the locale is taken to use the 24-hour time
 */
protected boolean use24h(Locale locale)
{
	// A fixed sample instant, moved to hour 17 in the default time zone, whose short time text
	// contains "17" only when the locale formats hours on a 24-hour clock.
	java.util.Calendar c = java.util.Calendar.getInstance();
	c.setTime(new java.util.Date(Long.parseLong("1059005646132")));
	c.set(java.util.Calendar.HOUR_OF_DAY, 17);
	java.util.Date d = c.getTime();
	String s = DateFormat.getTimeInstance(DateFormat.SHORT,locale).format(d);
	int i = s.indexOf("17");
	DEBUG.println("JTimeChooser: "+s+" "+i);
	// Any occurrence of "17" counts.
	return !(i < 0);
}

/**
 * This method gets the Use24Hour property.
 * @return true if the control uses the 24-hour time, false otherwise.
 */
public boolean getUse24Hour()
{
	return m_24h;
}

/**
 * This method sets the Use24Hour property.
 * @param use24Hour Set to true to use the 24-hour time, or false to use the
 *               12-hour time.
 */
public void setUse24Hour(boolean use24Hour)
{
	if (m_24h != use24Hour)
	{
		m_24h = use24Hour;
		drawPanel();
	}
}

/**
 * This method sets the hour.
 * @param hour The hour of the day in int format (0-23).
 */
public void setHour(int hour)
{
	if (hour > 23 || hour < 0) { return; }

	if (m_24h)
	{
		m_Hours.setSelectedItem(new Integer(hour));
	}
	else
	{
		int h = hour;
		if (h == 0) { h = 12; }
		// Converts 13..23 to 1..11 and 0 to 12, with the AM/PM buttons carrying the half of day.
		if (h > 12) { h = h - 12; }
		m_AM.setSelected(hour < 12);
		m_PM.setSelected(hour > 11);
		m_Hours.setSelectedItem(new Integer(h));
		firePropertyChange();
	}
}

/**
 * This method sets the minute.
 * @param minute The minute of a hour in int format (0-59).
 */
public void setMinute(int minute)
{
	if (minute > 59 || minute < 0) { return; }

	m_Minutes.setSelectedItem(new Integer(minute));
}

/**
 * This method sets the seconds.
 * @param seconds The seconds of a minute in int format (0-59).
 */
public void setSeconds(int seconds)
{
	if (seconds > 59 || seconds < 0) { return; }

	m_Seconds.setSelectedItem(new Integer(seconds));
}

/**
 * Set the time.
 * @param time (milliseconds)
 */
public void setTime(long time)
{
	// The selections below reuse the raw time, so values of a day or more select the hour within
	// their own day.
	m_Time = (int)(time % 86400000L);
	
	if (m_24h)
	{
		m_Hours.setSelectedItem(new Integer((int)(time / 3600000L % 24L)));
	}
	else // AM/PM
	{
		// Twelve-hour list holds 1..12, so a remainder of 0 must show as 12.
		int h=(int)(time / 3600000L % 12L);
		if (h == 0) h = 12;
		m_Hours.setSelectedItem(new Integer(h));
		m_AM.setSelected((int)(time / 3600000L % 24L) < 12);
		m_PM.setSelected((int)(time / 3600000L % 24L) >= 12);
	}

	m_Minutes.setSelectedItem(new Integer((int)(time / 60000L % 60L)));
	m_Seconds.setSelectedItem(new Integer((int)(time / 1000L % 60L)));
}

/**
 * Get the selected time of day.
 * @return the time in milliseconds since midnight
 */
public long getTime()
{
	int hours = ((Integer)m_Hours.getSelectedItem()).intValue();

	if (!m_24h)
	{
		if (m_PM.isSelected())
		{
			// PM adds 12 except at 12 PM, which stays 12; 12 AM becomes 0. Example: 12 PM gives
			// 12, 1 PM gives 13.
			hours += 12;
			if (hours > 23)
			{
				hours = 12;
			}
		}
		else if (hours == 12)
		{
			hours = 0;
		}
	}
	// Indices equal the values because the lists run from 0 to 59.
	int minutes = m_Minutes.getSelectedIndex();
	int seconds = m_Seconds.getSelectedIndex();
	//compute milliseconds:
	DEBUG.println("JTimeChooser:getTime: "+hours+" "+minutes+" "+seconds);
	// At most 86399000, which fits in an int.
	return ((hours*60 + minutes)*60+seconds)*1000;
}

/**
 * Fires property change if any.
 */
public void firePropertyChange()
{
	int oldTime = m_Time;
	// Recomputed from the widgets, so m_Time stays in step with what is shown.
	m_Time = (int)getTime();
	firePropertyChange("time",oldTime,m_Time);
}

/**
 * Listener.
 * @param e the event
 */
@Override
public void actionPerformed(ActionEvent e)
{
	int oldTime = m_Time;
	m_Time = (int)getTime();
	// Radio clicks fire only on a real change; the combo box path leaves that to
	// firePropertyChange's own equality check.
	if (m_Time!=oldTime)
	firePropertyChange("time",oldTime,m_Time);
}

private static class CellRenderer extends JLabel implements ListCellRenderer
{
	private final JTimeChooser timeChooser;

	/**
	 * @param fmtTimePanelW the owning time chooser
	 */
	public CellRenderer(JTimeChooser fmtTimePanelW)
	{
		timeChooser = fmtTimePanelW;

		setOpaque(true);
		setBorder(new EmptyBorder(1, 5, 1, 5));
		// A non-empty placeholder gives the label a text height before the first value arrives.
		setText(" ");
		setComponentOrientation //fix orientation if necessary
		(
			ComponentOrientation.getOrientation(fmtTimePanelW.m_Locale)
		);
	}

	/**
	 * Renders numbers with two digits.
	 */
	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
	{
		setHorizontalAlignment(SwingConstants.TRAILING);
		// Two-digit padding with the locale's digit symbols, e.g. 5 shows as 05.
		DecimalFormat f = new DecimalFormat("00", new DecimalFormatSymbols(timeChooser.m_Locale));
		if (value instanceof Number)
		{
			setText(f.format((Number)value));
		}
		else
		{
			setText(value.toString());
		}

		setBackground(isSelected ?
			list.getSelectionBackground() : list.getBackground());
		setForeground(isSelected ?
			list.getSelectionForeground() : list.getForeground());
		setFont(list.getFont());
		return this;
	}
}
} // end of class JTimeChooser
