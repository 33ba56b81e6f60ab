package com.wm.g11n.text;

import java.awt.FontMetrics;
import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.Locale;

import javax.swing.event.DocumentEvent;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.PlainDocument;

/**
 * A plain text document whose lines (the root's elements) are the text wrapped at a width in
 * pixels: each hard line is broken at the line break opportunities of the locale so that every
 * piece fits. A word wider than the width stays whole unless long strings are trimmed, then it
 * is broken between characters. The text itself is not changed.
 */
public class LineWrappedDocument extends PlainDocument {

	private int width;
	private FontMetrics metrics;
	private boolean trimLongStrings;
	private Locale locale = Locale.getDefault();

	/**
	 * Takes effect at the next edit or remapLines call. The text is not wrapped again here.
	 */
	public void setWrappingParams(int width, FontMetrics metrics, boolean trimLongStrings) {
		this.width = width;
		this.metrics = metrics;
		this.trimLongStrings = trimLongStrings;
	}

	public int getWidth() {
		return width;
	}

	public void setLocale(Locale locale) {
		this.locale = locale == null ? Locale.getDefault() : locale;
		remapLines();
	}

	/**
	 * @return the number of wrapped lines.
	 */
	public int getRows() {
		return getDefaultRootElement().getElementCount();
	}

	/**
	 * Wraps the whole text again, for example after the width changed.
	 */
	public void remapLines() {
		// Replacing the root's elements needs the write lock.
		writeLock();
		try {
			// One CHANGE event over the whole text lets views lay out every line again.
			DefaultDocumentEvent e = new DefaultDocumentEvent(0, getLength(), DocumentEvent.EventType.CHANGE);
			wrap(e);
			e.end();
			fireChangedUpdate(e);
		} finally {
			writeUnlock();
		}
	}

	protected void insertUpdate(DefaultDocumentEvent chng, AttributeSet attr) {
		// Replaces PlainDocument's line mapping, so the whole text is wrapped again on every edit.
		wrap(chng);
	}

	protected void postRemoveUpdate(DefaultDocumentEvent chng) {
		wrap(chng);
	}

	private void wrap(DefaultDocumentEvent e) {
		AbstractDocument.BranchElement root = (AbstractDocument.BranchElement) getDefaultRootElement();
		String text;
		try {
			// The content ends with the document's implied newline, so every character falls in
			// some hard line.
			text = getContent().getString(0, getContent().length());
		} catch (BadLocationException ex) {
			return;
		}
		ArrayList lines = new ArrayList();
		int start = 0;
		for (int nl = text.indexOf('\n'); nl != -1; nl = text.indexOf('\n', start)) {
			wrapLine(root, text, start, nl + 1, lines);
			start = nl + 1;
		}
		Element[] removed = new Element[root.getElementCount()];
		for (int i = 0; i < removed.length; i++)
			removed[i] = root.getElement(i);
		Element[] added = (Element[]) lines.toArray(new Element[lines.size()]);
		root.replace(0, removed.length, added);
		// Recording the edit lets listeners and undo see both the old and the new lines.
		e.addEdit(new ElementEdit(root, 0, removed, added));
	}

	private void wrapLine(Element root, String text, int start, int end, ArrayList lines) {
		// Without metrics or a positive width, each hard line stays a single line.
		if (metrics == null || width <= 0) {
			lines.add(createLeafElement(root, null, start, end));
			return;
		}
		BreakIterator bi = BreakIterator.getLineInstance(locale);
		bi.setText(text.substring(start, end));
		int lineStart = start;
		int lastFit = start;
		for (int b = bi.next(); b != BreakIterator.DONE; b = bi.next()) {
			// Break offsets are relative to the hard line, so start is added.
			int pos = start + b;
			// Trailing spaces don't count toward the width.
			if (metrics.stringWidth(text.substring(lineStart, pos).trim()) <= width) {
				lastFit = pos;
				continue;
			}
			if (lastFit > lineStart) {
				lines.add(createLeafElement(root, null, lineStart, lastFit));
				lineStart = lastFit;
			}
			while (trimLongStrings && metrics.stringWidth(text.substring(lineStart, pos).trim()) > width) {
				// At least one character goes on each piece, so the loop always moves forward.
				int cut = lineStart + 1;
				while (cut < pos && metrics.stringWidth(text.substring(lineStart, cut + 1)) <= width)
					cut++;
				lines.add(createLeafElement(root, null, lineStart, cut));
				lineStart = cut;
			}
			// Without trimming, a word wider than the width ends up whole on one line.
			lastFit = pos;
		}
		lines.add(createLeafElement(root, null, lineStart, end));
	}
}
