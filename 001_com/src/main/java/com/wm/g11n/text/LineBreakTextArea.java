/*
 * A JTextArea whose text is wrapped by a LineWrappedDocument: every method casts getDocument() to
 * that type, so another document class cannot be used. The wrap width comes from checkSize, which
 * is the visible width minus the left and right insets. When that width changes, resetWidth passes
 * it, the font metrics and the trim flag to the document and remaps the lines. It then resizes
 * this component to the new row count and validates the parent. Listeners on this component and on
 * its current parent trigger that rewrap, and a stored minimum size bounds both getMinimumSize and
 * the preferred size.
 */
package com.wm.g11n.text;

import com.wm.g11n.ui.DEBUG;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.JTextArea;

public class LineBreakTextArea extends javax.swing.JTextArea {

	/**
	 * return opacity setting.
	 *
	 * @return boolean opacity flag, <code>true</code> if opaque,
	 * <code>false</code>, if transparent.
	 */
	public boolean isOpaque() {
		// In debug mode this always reports opaque, whatever setOpaque stored.
		if(DEBUG.VALUE()) return true;
		else return isOpaque;
	}

	public void setWrapping(boolean b) {	
		wrapping = b;
	}

	public boolean getWrapping() {	
		return wrapping;
	}

	/**
	 * Ignored.
	 */
	public void setWrapStyleWord(boolean b) {	}

	public boolean getWrapStyleWord() {	
		return false;
	}

	/**
	 * JTextArea's own setLineWrap is never called; the value only lands in the wrapping flag.
	 */
	public void setLineWrap(boolean b) {	
		setWrapping(b);
	}

	public void setOpaque(boolean b) {	
		isOpaque = b;
		super.setOpaque(isOpaque);
	}

	/**
	 * Sets the size to the specified width and height.
	 * 
	 * @param w width
	 * @param h height
	 */ 	
	public void setSize(int w, int h) {			
		DEBUG.println(new StringBuffer()
		.append("LineBreakTextArea: setSize: ")
		.append(w).append(" ").append(h)
		.toString());
		super.setSize(w, h);
	}
	
	/**
	 * Routed through setSize(int, int) so both overloads share the debug trace.
	 */
	public void setSize(Dimension d) {
		super.setSize(d.width, d.height);
	}

	public boolean isMinimumSizeSet() {
		return isMinimumSizeSet;
	}
		
	/**
	 * A null size clears the flag and resets the stored minimum to 0x0, and negative dimensions
	 * throw. Otherwise a copy is kept, so later changes to d do not alter it.
	 */
	public void setMinimumSize(Dimension d) {
		DEBUG.println("LineBreakTextArea: setMinimumSize");
		if (d == null) {
			isMinimumSizeSet = false;
			minimumSize = new Dimension(0,0);
			super.setMinimumSize(null);
			return;
		}
		if (d.width < 0) {
			throw new IllegalArgumentException(); 
		}
		if (d.height < 0) {
			throw new IllegalArgumentException(); 
		}
		minimumSize = new Dimension(d.width, d.height);			
		super.setMinimumSize(minimumSize);
		isMinimumSizeSet = true;	
	}
			
	public Dimension getMinimumSize() {
		LineWrappedDocument doc = (LineWrappedDocument)getDocument();
		if (doc != null) {
			rows = doc.getRows();
		}
		// The height is the row height times the document's row count, at least one row, raised to
		// the stored minimum height; insets are not added here. Example: 3 rows of 16 px give 48,
		// and a minimum height of 60 raises that to 60.
		int rowHeight = getRowHeight() * (rows > 0 ? rows : 1);
		if (rowHeight < minimumSize.height) {
			rowHeight = minimumSize.height;
		}
		int cs = checkSize();
		// Before the area is shown the visible width is 0 or less, so the fallback width
		// MAGIC_VALUE is used, 420 unless the bundle sets it.
		if (cs <= 0) {
			cs = MAGIC_VALUE;
 		}
 		if (cs < minimumSize.width) {
 			cs = minimumSize.width;
 		}
 		
		DEBUG.println(new StringBuffer()
		.append("LineBreakTextArea: getMinimumSize: ")
		.append(cs).append(" ").append(rowHeight)
		.toString());

		return new Dimension(cs, rowHeight);
 	}
 	
 	public void setPreferredSize(Dimension d) {
		// A null size with a minimum set becomes a copy of the minimum. The width of d is raised
		// in place, so the caller's Dimension object is modified.
		if (d == null && isMinimumSizeSet == true) {
			d = new Dimension(minimumSize);
		}
		
		if (isMinimumSizeSet) {
			if (d.width < minimumSize.width) {
				d.width = minimumSize.width;
			}
		}
		
		super.setPreferredSize(d);
	}

	public Dimension getPreferredSize() {
		// The width from super is kept, but the height is recomputed from the document's rows.
		// Example: 2 rows of 16 px with top and bottom insets of 2 give 36.
		Dimension d = super.getPreferredSize();
		if (d == null && isMinimumSizeSet == true) {
			return minimumSize;
		} else if (d == null) {
			return null;
		}
		int width = d.width;
		int rowHeight;
		
		LineWrappedDocument doc = (LineWrappedDocument)getDocument();
		if (doc == null) {
			rows = 1;
		} else {
			rows = doc.getRows();
		}
		rowHeight = rows * getRowHeight() + getInsets().top + getInsets().bottom;

		// Minimums are only applied when set. Otherwise the height is exactly rows times the row
		// height plus the insets.
		if (isMinimumSizeSet) {
			d.width = (width < minimumSize.width ? minimumSize.width : width);
			d.height = (rowHeight < minimumSize.height ? minimumSize.height : rowHeight);
		} else {
			d.height = rowHeight;
		}
		
		return d;
	}

	public int getRows() {
		LineWrappedDocument doc = (LineWrappedDocument)getDocument();
		return doc.getRows();
	}
					
	/**
	 * @return the visible width without the insets
	 */
	private int checkSize() {
		return ((getVisibleRect().width) - (getInsets().left + getInsets().right));
	}        
	
	public void setForceTrimLongStrings(boolean b) {
		forceTrimLongStrings = b;
		resetWidth();
	}

	/**
	 * Forwards the locale to the document, whose line breaking can then follow it.
	 */
	public void setLocale(Locale l) {
		DEBUG.println(new StringBuffer()
		.append("LineBreakTextArea: setLocale: new locale is ")
		.append(l)
		.toString());
		super.setLocale(l);
		LineWrappedDocument doc = (LineWrappedDocument)getDocument();
		if (doc != null) {
			doc.setLocale(l);
		}
	}
	
	public boolean getForceTrimLongStrings() {
		return forceTrimLongStrings;
	}
 
	public void setFont(Font f) {
		super.setFont(f);
    	// super receives the null first; only a real font triggers a rewrap with its metrics.
    	if (f == null) {
    		return;
    	}
		DEBUG.println(new StringBuffer()
		.append("FONT: ")
		.append(f.getFontName())
		.toString());
    	resetWidth();
 	}

	public LineBreakTextArea() {
		super(new LineWrappedDocument());
		forceTrimLongStrings = false;
		minimumSize = new Dimension(0, 0);
		isMinimumSizeSet = false;
		isOpaque = false;
		
		wrapping = true;
		try {
			// The bundle object is cast to Integer; a missing bundle or key falls back to 420.
			ResourceBundle bundle= ResourceBundle.getBundle("com.wm.g11n.resources.LineBreakTextAreaMessagesNXL");
			MAGIC_VALUE = ((Integer)bundle.getObject("minimum.size")).intValue();
		}
		catch(MissingResourceException mre) {
			DEBUG.println("LineBreakTextArea: MissingResourceException!");
			MAGIC_VALUE = 420;
		}

		// Only an exact zero width is replaced by the fallback here.
		int cs = checkSize();
		if (cs == 0) {
			cs = MAGIC_VALUE;
		}
		((LineWrappedDocument)getDocument()).setWrappingParams( cs, getFontMetrics(getFont()), forceTrimLongStrings );

        addComponentListener
        (	new ComponentAdapter()
    		{
				public void componentResized( ComponentEvent e )
				{
					LineBreakTextArea compo = (LineBreakTextArea)e.getSource();
					// Resizes while hidden are ignored, because the visible width would not be
					// meaningful.
					if ( compo.isShowing() )
					{
						compo.resetWidth();
					}
				}
    		}
        );

        // keeps a resize listener on the current parent
        addHierarchyListener
        (	new HierarchyListener()
	        {
				// A single adapter instance is kept so that the same object can later be removed
				// from the old parent.
				private LineBreakTextArea.internal_ComponentAdapter my_iCA = null;
				{
					my_iCA = new LineBreakTextArea.internal_ComponentAdapter( LineBreakTextArea.this, LineBreakTextArea.this );
				}

				private Container oldParent = null;
				
				public void hierarchyChanged( HierarchyEvent e )
				{
					// Flags are compared with ==, so an event that carries other flags as well as
					// PARENT_CHANGED is not handled.
					if( e.getChangeFlags() == HierarchyEvent.PARENT_CHANGED )
					{
						Component changing = e.getComponent();
						if( ( changing instanceof LineBreakTextArea ) == false )
						{
							return;
						}
						Container parent = changing.getParent();
						
						if(parent == null)
						{
							if(oldParent != null)
							{
								oldParent.removeComponentListener(my_iCA);
								oldParent = null;
							}
							return;
						}
						
						// On a move to a new parent, the listener is taken off the old parent
						// before it is added to the new one, so no parent keeps a stale listener.
						if( parent != oldParent )
						{
							if( oldParent != null )
							{
								oldParent.removeComponentListener( my_iCA );
							}
							// oldParent is null the first time through
							oldParent = parent;
							oldParent.addComponentListener( my_iCA ); 
						}
					}
				}
	        }
        );
	}

	/**
	 * Rewraps the document when the available width has changed.
	 */
	public void resetWidth() {
		int cs = checkSize();
		if (cs <= 0) {
			return;
		}
		LineWrappedDocument doc = (LineWrappedDocument)getDocument();
		if (doc != null) {
			// Stopping on an unchanged width ends the cycle in which the setSize below fires
			// componentResized, which calls resetWidth again.
			if (doc.getWidth() == cs) {
				return;
			}
			DEBUG.println(new StringBuffer()
			.append("width == ")
			.append(cs)
			.append(" and was ")
			.append(doc.getWidth())
			.toString());
			doc.setWrappingParams(cs, getFontMetrics(getFont()), forceTrimLongStrings);
			doc.remapLines();
			rows = doc.getRows();
			// Example: width 300, 4 rows of 16 px and insets of 3 on each side give a height of 70
			// and a new size of 306x70.
			int rowHeight = (rows > 0 ? rows : 1) * getRowHeight() + getInsets().top + getInsets().bottom;
			if (getHeight() != rowHeight) {
				DEBUG.println(new StringBuffer()
				.append("forcing my size to be ")
				.append(cs).append(" ").append(rowHeight)
				.toString());
				// The insets are added back so that checkSize returns cs again on the next call,
				// which hits the early return above.
				setSize(new Dimension(cs + getInsets().left + getInsets().right, rowHeight));
				Container parent = getParent();
				if (parent != null) {
					parent.validate();
				}
			}
		}
	}

	/**
	 * Both constructor arguments receive the same text area, and only copy_of_lbta is read.
	 */
	private static class internal_ComponentAdapter extends ComponentAdapter
	{
		private final LineBreakTextArea textArea;
		private LineBreakTextArea copy_of_lbta;
				
		public internal_ComponentAdapter( final LineBreakTextArea theTextArea,LineBreakTextArea obj)
		{
			this.textArea = theTextArea;	
			this.copy_of_lbta=obj;
		}
		
		public void componentResized( ComponentEvent e )
		{
			DEBUG.println("LineBreakTextArea: parent component was resized");
			Rectangle rect = copy_of_lbta.getBounds();
			if( ( rect.width == 0 ) || ( rect.height == 0 ) )
			{
				DEBUG.println("LineBreakTextArea: componentResized: in zero-size handler");
				return;
			}
			Component parent = copy_of_lbta.getParent();
			if( parent == null || parent.isShowing() == false )
			{
				DEBUG.println("LineBreakTextArea: componentResized: not showing or no parent");
				return;
			}
			
			DEBUG.println("LineBreakTextArea: componentResized: calling resetWidth");
			copy_of_lbta.resetWidth();

			// revalidate the resized parent
			Container source = (Container)e.getSource();
			source.validate();
		}
	}

	/**
	 * The wrap width used while the visible width is unknown; the constructor replaces it with the
	 * bundle value when one is present.
	 */
	protected int MAGIC_VALUE = 420;
	
	private boolean forceTrimLongStrings;
	private boolean wrapping;
	/**
	 * A cache of the document's row count, refreshed on each size query and on each rewrap.
	 */
	private int rows;
	private Dimension minimumSize;
	private boolean isMinimumSizeSet = false;
	private boolean isOpaque;

} // end class
