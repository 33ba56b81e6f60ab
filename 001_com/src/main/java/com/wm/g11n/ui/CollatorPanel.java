/*
 * Builds a Swing panel that lets the user pick a collator and edit its properties. initComponents
 * creates one CollatorContainer per available collator id through buildJPanel, plus an empty
 * "none" entry at index 0, so each m_CollatorPropertyPanels index matches an item index of the
 * type combo box. The type combo's item listener uses that index to choose which property panel is
 * visible and which collator is current. Each property combo writes its choice back into its
 * container's collator through ComboHelper. setSelectedCollator and getSelectedCollator set and
 * read the selection as a collator id string.
 */
package com.wm.g11n.ui;

import com.wm.g11n.text.CollatorFactory;
import com.wm.g11n.text.wmCollator;
import com.wm.g11n.util.iContext;
import com.wm.g11n.util.wmResourceBundleLoader;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 *
 * This panel is able to display all available collators and their properties
 * that can be changed by the user.
 *
 */
public class CollatorPanel extends JPanel {

	/**
	 * Only when true do locale-sensitive collators get a locale row; the shown constructors leave
	 * it false.
	 */
	private boolean m_ShowLocales = false;
	/**
	 * Holds CollatorContainer entries index-aligned with the items of CollatorTypeSelection; entry
	 * 0 is the empty "none" panel with a null collator.
	 */
	private Vector m_CollatorPropertyPanels = new Vector();
	private ResourceBundle m_Res;
	private JLabel jCollatorTypeLabel;
	private JComboBox CollatorTypeSelection;
	/**
	 * Null while "none" is selected; otherwise the collator of the visible panel, which the locale
	 * combo listener also changes.
	 */
	private wmCollator m_CurrentCollator;
	private JPanel m_CurrentCollatorPanel;
	private Locale m_Locale;
	private boolean m_Localized;

	/**
	 * sets the collator that is selected initially
	 *
	 * @param collId
	 *            the id of the collator
	 */
	public void setSelectedCollator(String collId) {
		// A null or empty id means "none": the else branch selects index 0 and shows its empty
		// panel.
		if (collId != null && collId.length() > 0) {
			// Selecting the item fires the type combo listener if the selection changes, which
			// already swaps panels; the lines below repeat the swap for whatever index ended up
			// selected.
			CollatorTypeSelection
				.setSelectedItem(CollatorFactory.getDisplayName(
					CollatorFactory.getCollatorType(collId), m_Locale));
			// A fresh instance built for the given id replaces the container's collator, so that
			// panel's ComboHelper listeners now write to it.
			m_CurrentCollator = CollatorFactory.getInstance(
				CollatorFactory.getCollatorType(collId), collId, "en-US");
			m_CurrentCollatorPanel.setVisible(false);
			CollatorContainer cc =
				(CollatorContainer) m_CollatorPropertyPanels.get(CollatorTypeSelection
					.getSelectedIndex());
			m_CurrentCollatorPanel = cc.m_Janel;
			cc.m_Value = m_CurrentCollator;
			m_CurrentCollatorPanel.setVisible(true);
			Enumeration en = m_CurrentCollator.getAvailableProperties();
			// Setting each property combo to the collator's current value fires its ComboHelper,
			// which writes the same value back.
			while (en.hasMoreElements()) {
				String propId = (String) en.nextElement();
				//initialize properties of current collator
				((JComboBox) cc.m_Combos.get(propId)).setSelectedItem(
					m_CurrentCollator.getPropValueDisplayName(
						m_CurrentCollator.getProperty(propId), m_Locale));
			}
			//set current locale if showable
			if (m_CurrentCollator.isLocaleSensitive() && m_ShowLocales) {
				cc.m_LocaleCombo
					.setSelectedLocale(m_CurrentCollator.getLocale());
			}

		} else {
			m_CurrentCollator = null;
			CollatorTypeSelection.setSelectedIndex(0);
			m_CurrentCollatorPanel.setVisible(false);
			m_CurrentCollatorPanel =
				((CollatorContainer) m_CollatorPropertyPanels.get(0)).m_Janel;
			m_CurrentCollatorPanel.setVisible(true);
		}

	}

	/**
	 * gets the currently selected collator
	 *
	 * @return returns the id of the selected collator
	 */
	public String getSelectedCollator() {
		// An empty string, not null, stands for "none".
		if (m_CurrentCollator == null)
			return "";
		return m_CurrentCollator.toString();
	}

	/**
	 * Constructor
	 *
	 * @param l
	 *            sets the Locale to be used
	 * @param localized
	 *            passed on to the locale combo boxes of the collators
	 */
	public CollatorPanel(Locale l, boolean localized) {
		m_Locale = l;
		m_Localized = localized;
		m_Res =
			wmResourceBundleLoader.getBundle(
			"com.wm.g11n.resources.CollatorPanelRes", m_Locale);
		// initComponents reads m_Res and m_Locale, so both are set before it runs.
		initComponents();
	}

	/**
	 * Constructor
	 *
	 * @param l
	 *            sets the Locale to be used
	 */
	public CollatorPanel(Locale l) {
		this(l, false);
		// This runs after initComponents has already built the panels, so it cannot change whether
		// locale rows exist.
		m_ShowLocales = false;
	}

	private void initComponents() {
		jCollatorTypeLabel = new JLabel();
		CollatorTypeSelection = new JComboBox();

		setLayout(new GridBagLayout());

		jCollatorTypeLabel.setText(m_Res.getString("Collatortype"));

		GridBagConstraints gridBagConstraints1;
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.ipadx = 10;
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.anchor = GridBagConstraints.WEST;
		gridBagConstraints1.gridwidth = 2;
		add(jCollatorTypeLabel, gridBagConstraints1);

		GridBagConstraints gridBagConstraints3;
		gridBagConstraints3 = new GridBagConstraints();
		gridBagConstraints3.ipadx = 10;
		gridBagConstraints3.gridx = 0;
		gridBagConstraints3.gridwidth = 2;
		gridBagConstraints3.anchor = GridBagConstraints.WEST;
		gridBagConstraints3.fill = GridBagConstraints.HORIZONTAL;
		add(CollatorTypeSelection, gridBagConstraints3);

		GridBagConstraints gridBagConstraints2;
		gridBagConstraints2 = new GridBagConstraints();
		gridBagConstraints2.ipadx = 10;
		gridBagConstraints2.gridx = 0;
		gridBagConstraints2.gridwidth = 2;
		gridBagConstraints2.anchor = GridBagConstraints.WEST;
		gridBagConstraints2.fill = GridBagConstraints.HORIZONTAL;
		// A blank label acts as a spacer row between the type selector and the property panels.
		add(new JLabel(" "), gridBagConstraints2);

		// Tracks the largest preferred width and height over all collator panels; for example,
		// panels of 200x80 and 150x120 give 200x120.
		Dimension maxPrefSize = new Dimension(0, 0);

		CollatorContainer cc1 = new CollatorContainer();
		cc1.m_Janel = new JPanel();
		cc1.m_Value = null;
		m_CollatorPropertyPanels.add(cc1);
		// Starts on the empty panel, which matches the "none" item added below at index 0.
		m_CurrentCollatorPanel = cc1.m_Janel;

		GridBagConstraints gridBagConstraints5;
		gridBagConstraints5 = new GridBagConstraints();
		gridBagConstraints5.ipadx = 10;
		gridBagConstraints5.gridx = 0;
		gridBagConstraints5.gridy = 3;
		gridBagConstraints5.gridwidth = 2;
		gridBagConstraints5.anchor = GridBagConstraints.WEST;
		gridBagConstraints5.fill = GridBagConstraints.HORIZONTAL;
		add(m_CurrentCollatorPanel, gridBagConstraints5);

		// Item 0 is "none", matching container 0 added above.
		CollatorTypeSelection.addItem(m_Res.getString("none"));

		Enumeration en = CollatorFactory.getAvailableIDs();
		while (en.hasMoreElements()) {
			String collId = (String) en.nextElement();
			// Each collator is created with "en-US", while its display name in the combo is looked
			// up in m_Locale.
			wmCollator col =
				CollatorFactory.getInstance(CollatorFactory
					.getCollatorType(collId), collId, "en-US");
			CollatorContainer cc = buildJPanel(col);
			m_CollatorPropertyPanels.add(cc);
			CollatorTypeSelection.addItem(CollatorFactory.getDisplayName(
				collId, m_Locale));

			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.ipadx = 10;
			gridBagConstraints.gridx = 0;
			// Every property panel shares grid row 3, so they stack in one cell and only the
			// visible one shows.
			gridBagConstraints.gridy = 3;
			gridBagConstraints.gridwidth = 2;
			gridBagConstraints.anchor = GridBagConstraints.WEST;
			gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;

			Dimension preferredSize = cc.m_Janel.getPreferredSize();
			if (preferredSize.width > maxPrefSize.width)
				maxPrefSize.width = preferredSize.width;
			if (preferredSize.height > maxPrefSize.height)
				maxPrefSize.height = preferredSize.height;

			add(cc.m_Janel, gridBagConstraints);
			// m_CurrentCollatorPanel already holds the empty panel, so each collator panel takes
			// the else branch and starts hidden.
			if (m_CurrentCollatorPanel == null) {
				m_CurrentCollatorPanel = cc.m_Janel;
				m_CurrentCollator = cc.m_Value;
			} else
				cc.m_Janel.setVisible(false);
		}

		Enumeration panels = m_CollatorPropertyPanels.elements();
		while (panels.hasMoreElements()) {
			CollatorContainer aCC = (CollatorContainer) panels.nextElement();
			JPanel p = aCC.m_Janel;
			// Giving every panel the same size keeps the layout from changing size when the user
			// switches collator type.
			p.setMinimumSize(maxPrefSize);
			p.setPreferredSize(maxPrefSize);
			p.setMaximumSize(maxPrefSize);
			// Only collator panels use GridBagLayout; the empty "none" panel keeps JPanel's
			// default layout, so the cast is skipped for it.
			if (aCC.m_Value != null)
				((GridBagLayout) p.getLayout()).invalidateLayout(p);
		}

		CollatorTypeSelection.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent ev) {
				// Only SELECTED events act, so the DESELECTED event of the old item does not swap
				// panels a second time.
				if (ev.getStateChange() == ItemEvent.SELECTED) {
					m_CurrentCollatorPanel.setVisible(false);
					CollatorContainer newCC =
						(CollatorContainer) m_CollatorPropertyPanels.get(
							((JComboBox) ev.getSource()).getSelectedIndex());
					m_CurrentCollatorPanel = newCC.m_Janel;
					// For "none" this sets the current collator to null.
					m_CurrentCollator = newCC.m_Value;
					m_CurrentCollatorPanel.setVisible(true);
				}
			}
		});
	}

	private CollatorContainer buildJPanel(wmCollator col) {
		CollatorContainer cc = new CollatorContainer();
		cc.m_Value = col;
		cc.m_Combos = new Hashtable();
		JPanel janel = new JPanel();
		TitledBorder frame = new TitledBorder(m_Res.getString("properties"));
		janel.setBorder(frame);
		cc.m_Janel = janel;

		janel.setLayout(new GridBagLayout());
		// The locale row is added only for locale-sensitive collators and only when m_ShowLocales
		// is true.
		if (col.isLocaleSensitive() && m_ShowLocales) {
			JLabel locLabel = new JLabel(m_Res.getString("Locale"));
			LocaleCombo locCom =
				new LocaleCombo(
					col.getLocale().toString(),
					m_Locale,
					1,
					m_Localized,
					false,
					false);
			cc.m_LocaleCombo = locCom;

			GridBagConstraints locGridBagConstraints;
			locGridBagConstraints = new GridBagConstraints();
			locGridBagConstraints.ipadx = 10;
			locGridBagConstraints.gridx = 0;
			locGridBagConstraints.anchor = GridBagConstraints.WEST;
			janel.add(locLabel, locGridBagConstraints);

			GridBagConstraints cGridBagConstraints =
				new GridBagConstraints();
			cGridBagConstraints.gridx = 1;
			cGridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
			cGridBagConstraints.anchor = GridBagConstraints.WEST;
			janel.add(locCom, cGridBagConstraints);

			locCom.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent ev) {
					if (ev.getStateChange() == ItemEvent.SELECTED) {
						LocaleCombo lc = (LocaleCombo) ev.getSource();
						iContext ctxt =
							lc.getIContextValueAt(lc.getSelectedIndex());
						// This changes whichever collator is current, which is this container's
						// collator while its panel is the one shown.
						m_CurrentCollator.setLocale(
							ctxt.getJavaLocale(true));
					}
				}
			});
		}

		Enumeration en = col.getAvailableProperties();
		while (en.hasMoreElements()) {
			String propId = (String) en.nextElement();
			// The label text is the display name of the property id itself.
			JLabel thisLabel =
				new JLabel(col.getPropValueDisplayName(propId, m_Locale));

			GridBagConstraints gridBagConstraints;
			gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.ipadx = 10;
			gridBagConstraints.gridx = 0;
			gridBagConstraints.weightx = 0.3;
			gridBagConstraints.anchor = GridBagConstraints.WEST;
			janel.add(thisLabel, gridBagConstraints);

			JComboBox thisCombo = new JComboBox();
			// Holds value ids in the same order as the combo items, so ComboHelper can map a
			// selected index back to an id.
			Vector propValues = new Vector();
			Enumeration valEn = col.getAvailableValues(propId);
			while (valEn.hasMoreElements()) {
				String valId = (String) valEn.nextElement();
				propValues.add(valId);
				thisCombo.addItem(
					col.getPropValueDisplayName(valId, m_Locale));
			}
			// The initial value is selected before ComboHelper is attached, so building the panel
			// sets no property.
			thisCombo.setSelectedItem(
				col.getPropValueDisplayName(
					col.getProperty(propId), m_Locale));
			// Stored by property id so setSelectedCollator can later reselect the combo for that
			// property.
			cc.m_Combos.put(propId, thisCombo);

			thisCombo.addItemListener(new ComboHelper(propId, propValues, cc));

			gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 1;
			gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints.weightx = 0.7;
			gridBagConstraints.anchor = GridBagConstraints.WEST;
			janel.add(thisCombo, gridBagConstraints);
		}

		// For the binary type, a filler with weighty 1.0 anchored NORTHWEST takes the spare height
		// so the rows above stay at the top.
		if (col.getType().equals("binary")) {
			GridBagConstraints gridBagConstraints;
			gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 1;
			gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints.weighty = 1.0;
			gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
			janel.add(new JLabel(" "), gridBagConstraints);
		}

		return cc;
	}

}
