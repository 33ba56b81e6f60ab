package com.wm.g11n.util;

import java.awt.BorderLayout;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.text.NumberFormat;
import java.util.Locale;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

/**
 * This control displays a number, with a next and a previous button to
 *  increment/decrement.
 * <i>Internationalized</i> means this control gets/sets formatted numbers
 *    using the local decimal symbols.
 */
public class JIntlSpinControl extends JPanel implements CaretListener, AdjustmentListener, ActionListener, KeyListener
{
	/**
	* Default constructor
	*
	* @param min the minimum value
	* @param max the maximum value
	* @param value the value to start with (replaced by the middle of the range if outside min and max)
	* @param locale the locale to use (the default locale if null)
	* @param spinStyle the way the arrow buttons are displayed
	*    (one of the SPIN_ constants)
	*/
	public JIntlSpinControl(int min, int max, int value, Locale locale, int spinStyle)
	{
		if (locale == null)
		{
			locale = Locale.getDefault();
		}

		// Reversed bounds are swapped rather than rejected, so the rest of the class can rely on
		// m_Min <= m_Max.
		if (max < min)
		{
			int swap = min;
			min = max;
			max = swap;
		}
		m_Min = min;
		m_Max = max;
		if (value > max || value < min)
		{
			// An out-of-range start value falls back to the midpoint; e.g. min 0, max 10 gives 5.
			m_Value = (max + min) / 2;
		}
		else
		{
			m_Value = value;
		}
		m_Locale = locale;

		m_Snf = NumberFormat.getInstance(locale);
		// Grouping is off so the text field never shows separators that keyTyped would refuse to
		// let the user type.
		m_Snf.setGroupingUsed(false);

		setLayout(new BorderLayout());

		m_TextField = new JTextField(m_Snf.format(m_Value));
		m_TextField.addCaretListener(this);
		m_TextField.addActionListener(this);
		m_TextField.addKeyListener(this);
		m_TextField.setHorizontalAlignment(SwingConstants.RIGHT);
		m_TextField.setInputVerifier(new InputVerifier()
			{
			  public boolean verify(JComponent input)
			  {
				boolean valid = true;

				// An empty field is accepted, so focus can leave with no number; the value then
				// stays at its last setting.
				if (((JTextField)input).getText().length() != 0)
				{
				  try //parse value
				  {
					// Parsing stops at the first unparseable character and intValue truncates
					// fractions, so text such as "12abc" counts as 12.
					int val = m_Snf.parse(m_TextField.getText()).intValue();
					valid = ((val <= m_Max) && (val >= m_Min));
				  }
				  catch (Exception e)
				  {
					valid = false;
				  }
				}

			    return valid;
			  }

			  public boolean shouldYieldFocus(JComponent input)
			  {
				boolean valid = super.shouldYieldFocus(input);
				if (!valid)
				{
				  getToolkit().beep();
				}
				return valid;
			  }
			});

		add(m_TextField, BorderLayout.CENTER);

		m_ScrollBar = new JScrollBar(JScrollBar.VERTICAL,0,0,0,100);
		Dimension d = m_ScrollBar.getPreferredSize();
		d.height = m_TextField.getPreferredSize().height;
		m_ScrollBar.setPreferredSize(d);

		m_ScrollBar.setMinimum(m_Min);
		m_ScrollBar.setMaximum(m_Max);

		// The scroll bar runs top to bottom, so its value is mirrored as max+min-value; this puts
		// the up arrow on increasing numbers. Example: range 0..10, value 3 gives bar position 7.
		m_ScrollBar.setValue(m_Max+m_Min-m_Value); //NOTE: retrograde scroll bar

		// A zero visible amount lets the bar reach m_Max itself; otherwise the top value would be
		// max minus the extent.
		m_ScrollBar.setVisibleAmount(0);

		//assume text direction
		ComponentOrientation direction
			= ComponentOrientation.getOrientation(m_Locale);
		m_ScrollBar.setComponentOrientation(direction);
		m_TextField.setComponentOrientation(direction);

		if (spinStyle != NO_SPIN)
		{
			if (spinStyle == SPIN_RIGHT || (spinStyle == SPIN_STANDARD && direction.isLeftToRight()))
			{
				add(m_ScrollBar, BorderLayout.EAST);
			}
			else
			{
				add(m_ScrollBar, BorderLayout.WEST);
			}
		}

		//optimize per longest string
		String longest = " " + m_Snf.format(m_Max);
		// One extra column beyond the widest formatted value leaves room for the caret; negative
		// minima may still be wider.
		m_TextField.setColumns(longest.length());
		m_ScrollBar.addAdjustmentListener(this);

		// update preferred/maximum size
		d = m_TextField.getPreferredSize();
		d.width += m_ScrollBar.getPreferredSize().width;
		d.height = m_TextField.getPreferredSize().height;
		// Preferred and maximum size are fixed to field plus arrows so layouts do not stretch the
		// control.
		this.setPreferredSize(d);
		this.setMaximumSize((Dimension)d.clone());

	}

	/**
	* Convenience constructor using the default locale and the standard spin style
	*
	* @param min the minimum value
	* @param max the maximum value
	* @param value the value to start with (replaced by the middle of the range if outside min and max)
	*/
	public JIntlSpinControl(int min, int max, int value)
	{
		this(min, max, value, Locale.getDefault(), SPIN_STANDARD);
	}

	/**
	* forward to text field
	* @param f the font
	*/
	@Override
	public void setFont(Font f)
	{
	// The superclass constructor calls setFont before the field exists, hence the null check.
	if (m_TextField != null)
	{
	  m_TextField.setFont(f);
	  Dimension d = m_TextField.getPreferredSize();
	  d.width += m_ScrollBar.getPreferredSize().width;
	  d.height = m_TextField.getPreferredSize().height;
	  this.setPreferredSize(d);
	  this.setMaximumSize((Dimension)d.clone());
	}
	}

	/**
	* forward to text field
	* @param c the number of columns
	*/
	public void setColumns(int c)
	{
	if (m_TextField != null)
	{
	  if (c > 0)
	  {
	    m_TextField.setColumns(c);
	  }
	}
	}

	/**
	* Fixes the number of displayed integer digits to that of the maximum,
	* or resets it.
	*
	* @param isFixed if true, numbers are formatted with as many digits as the maximum
	*/
	public void setFixDigitNb(boolean isFixed)
	{
		if (isFixed)
		{
			//respect number of chars
			String longest = m_Snf.format(m_Max);
			int digitNb = longest.length();
			// Uses the character count of the formatted maximum, including any minus sign, as the
			// integer digit count.
			m_Snf.setMinimumIntegerDigits(digitNb);
		}
		else
		{
			m_Snf.setMinimumIntegerDigits(0);
		}
		m_TextField.setText(m_Snf.format(m_Value));
	}

	//will fire property change if any
	/**
	 * Setter
	 * @param value the value to set
	 */
	public void setValue(int value)
	{
		setValue(value,true,true);
	}

	/**
	 * Getter
	 * @return the value
	 */
	public int getValue()
	{
		return m_Value;
	}

	//will fire property change if any
	protected void setValue(int value, boolean updateField, boolean updateScrollBar)
	{
		int oldValue = m_Value;

		if (value < m_Min)
		{
			m_Value = m_Min;
		}
		else if (value > m_Max)
		{
			m_Value = m_Max;
		}
		else
		{
			m_Value = value;
		}
		if (updateField)
		{
			m_TextField.setText(m_Snf.format(m_Value));
		}
		if (updateScrollBar)
		{
			// Must stay the mirror of the constructor mapping and of adjustmentValueChanged, or
			// the arrows move the value the wrong way.
			m_ScrollBar.setValue(m_Max+m_Min-m_Value); //Attention: max and min are
			//swapped here, as the scroll bar gets only retrograde values (see constructor)
		}
		repaint();
		firePropertyChange("value",oldValue,m_Value);
	}

	//own field updates
	/**
	 * Listener
	 * @param e the event
	 */
	@Override
	public void caretUpdate(CaretEvent e)
	{
		try //parse value
		{
			int val = m_Snf.parse(m_TextField.getText()).intValue();
			if (val >= m_Min && val <= m_Max)
			{
				// Only in-range parses are applied, so partial typing never clamps the field; the
				// field is not rewritten because that would move the caret under the user.
				setValue(val, false, true);
			}
		}
		catch (Exception ex) {}
		m_TextField.repaint();
	}

	//own field updates
	/**
	 * Listener
	 * @param e the event
	 */
	@Override
	public void actionPerformed(ActionEvent e)
	{
		try //parse value
		{
			// Unlike caretUpdate, Enter applies out-of-range numbers through clamping, and the
			// clamped value goes to the scroll bar only, leaving the text as typed.
			setValue(m_Snf.parse(m_TextField.getText()).intValue(),false,true);
		}
		catch (Exception ex) {}
	}

	//JScrollBar updates
	/**
	 * Listener
	 * @param e the event
	 */
	@Override
	public void adjustmentValueChanged(AdjustmentEvent e)
	{
		// Undo the mirrored position; the field is refreshed only when the value changes, so the
		// text is never rewritten while the caret listener drives the bar, and the bar is not
		// refreshed, which would otherwise re-enter this listener.
		int newValue = m_Max+m_Min-e.getValue();
		setValue(newValue,newValue != m_Value,false);
	}

	/**
	 * Listener
	 * @param e the event
	 */
	@Override
	public void keyPressed(KeyEvent e)
	{
		int c = e.getKeyCode();
		if (c == KeyEvent.VK_UP && m_Value < m_Max) // up and not above max
		{
			// Arrow keys change the value directly: no clamping path, no scroll bar update and no
			// property change event.
			m_Value += 1;
			m_TextField.setText(m_Snf.format(m_Value));
		}
		if (c == KeyEvent.VK_DOWN && m_Value > m_Min) // down and not below min
		{
			m_Value -= 1;
			m_TextField.setText(m_Snf.format(m_Value));
		}
	}

	/**
	 * Listener
	 * @param e the event
	 */
	@Override
	public void keyReleased(KeyEvent e) {}//noop

	/**
	 * Listener
	 * @param e the event
	 */
	@Override
	public void keyTyped(KeyEvent e) //verify caracter entered is digit or computing key
	{
		char c = e.getKeyChar();
		// Only digits and deletion pass, so minus signs and decimal symbols cannot be typed even
		// for negative ranges.
		if (!Character.isDigit(c) && c != KeyEvent.VK_BACK_SPACE && c != KeyEvent.VK_DELETE)
		{
			getToolkit().beep();
			e.consume();
		}
	}

	/**
	 * This indicates the spin should
	 * use LTR / RTL depending on
	 * the locale
	 */
	public static int SPIN_STANDARD = 0;

	/**
	 * This indicates the spin should
	 * be on the LEFT
	 */
	public static int SPIN_LEFT = 1;

	/**
	 * This indicates the spin should
	 * be on the RIGHT
	 */
	public static int SPIN_RIGHT = 2;

	/**
	 * This indicates there should
	 * be no spin control
	 */
	public static int NO_SPIN = 3;

	int m_Min;
	int m_Max;
	private int m_Value;
	private Locale m_Locale;
	JTextField m_TextField;
	private JScrollBar m_ScrollBar;

	NumberFormat m_Snf;
}  // end of class JIntlSpinControl
