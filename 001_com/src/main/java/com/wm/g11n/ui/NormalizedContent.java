package com.wm.g11n.ui;

import com.wm.g11n.util.RangedNormalizer;

import java.util.Vector;

import javax.swing.text.AbstractDocument;
import javax.swing.text.BadLocationException;
import javax.swing.text.Position;
import javax.swing.text.Segment;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoableEdit;

/**
 * <code>NormalizedContent</code> implements the
 * <code>AbstractDocument.Content</code> interface, normalizing all
 * strings as they are inserted or removed.
 *
 * @see AbstractDocument
 * @see NormalizedDocument
 *
 */
public class NormalizedContent implements AbstractDocument.Content {
  private RangedNormalizer normalizer = new RangedNormalizer();
  /**
   * The store always ends with one newline, so even an empty document has length 1. The default
   * root's single leaf spans this character.
   */
  private StringBuffer backingStore = new StringBuffer("\n");
  private Vector positions = new Vector();

  /**
   * Sets the normalizer for this object.
   *
   * @param normalizer the normalizer to use with this storage
   */
  public void setNormalizer(RangedNormalizer normalizer) {
    this.normalizer = normalizer;
  }

  /**
   * Returns a Segment containing the given range of characters.
   * The <code>AbstractDocument.Content</code> interface specifies two ways of accessing
   * character content: by using a Segment, or with a String.
   * The <b>Segment</b> method is potentially more efficient.
   *
   * @param where   the starting position into the array >= 0
   * @param len     the number of characters >= 0
   * @param chars   the Segment object to return the characters in
   * @exception BadLocationException if <code>where</code>
   *    is an invalid location in the document
   * @see AbstractDocument.Content#getChars
   */
  public void getChars(int where, int len, Segment chars) throws BadLocationException {
    if(where > length()) {
      throw new BadLocationException("", where);
    }

    if(where + len > length()) {
      throw new BadLocationException("", where+len);
    }

    // Every call copies the whole buffer into a new array. The offset and count then select the
    // requested range inside that copy.
    chars.array = backingStore.toString().toCharArray();
    chars.offset = where;
    chars.count = len;
  }

  /**
   * Returns a Position that will track change as the Content is altered.
   *
   * @param offset the offset for the Position >= 0
   */
  public Position createPosition(int offset) throws BadLocationException {
    if(offset < 0 || offset > length()) {
      throw new BadLocationException("", offset);
    }

    final int placemark = offset;
    Marker m = new Marker(placemark);

    positions.add(m);

    return new StickyPosition(m);
  }

  /**
   * Returns the internal String.
   *
   * @param where     location to start the fetch >= 0
   * @param len       the number of characters to retrieve >= 0
   * @return the String
   * @exception BadLocationException if the offset or length are invalid
   */
  public String getString(int where, int len) throws BadLocationException {
    if(where > length() || where + len > length()) {
      throw new BadLocationException("", where);
    }

    if(where < 0 || len < 0) {
      throw new BadLocationException("", where);
    }

    return backingStore.substring(where, where+len);
  }

  /**
   * Returns the length of backing store string.
   */
  public int length() {
    return backingStore.length();
  }

  /**
   * Removes some portion of the backing store buffer
   *
   * @param where the starting position >= 0
   * @param nitems the number of items to remove >= 0
   * @return an UndoableEdit for the removal
   * @exception BadLocationException  if the range cannot be removed
   */
  public UndoableEdit remove(int where, int nitems) throws BadLocationException {
    if(where < 0 || where > length()) {
      throw new BadLocationException("", where);
    }

    if(where + nitems > length()) {
      throw new BadLocationException("", where + nitems);
    }

    // first, keep track of what we're removing
    boolean didNormalize = false;
    // The removed text is kept before deletion so the edit can insert it again on undo.
    String srcString = backingStore.substring(where, where+nitems);

    backingStore.delete(where, where + nitems); // remove it
    String dstString = backingStore.toString(); // save the string

    // The whole remaining buffer is normalized, so text on both sides of the removal point can
    // change.
    String normalized = normalizer.normalize(dstString);

    if(normalized.equals(dstString)) {
      // nothing changed
      updateMarkers(where, 0 - nitems);
    } else {
      didNormalize = true;

      // replace the buffer with the normalized string
      backingStore = new StringBuffer(normalized);

      // diff is the length change caused by normalization. Removing 2 chars when normalization
      // then shortens the rest by 1 gives diff -1, and markers move back 3.
      int diff = normalized.length() - dstString.length();
      updateMarkers(where, 0 - (nitems - diff));
    }

    // didNormalize is passed as cannotUndo: inserting the old text back would not restore the
    // normalized buffer.
    return new NormalizingRemoveEdit(this, where, srcString, didNormalize);
  }

  /**
   * Inserts a string into the buffer.
   *
   * @param where  the starting position >= 0
   * @param str    the non-null string to insert
   * @return an UndoableEdit to record the addition
   * @exception BadLocationException  if the insertion position isn't valid
   */
  public UndoableEdit insertString(int where, String str) throws BadLocationException {
    boolean normalized = false;
    if(where > length() || where < 0) {
      throw new BadLocationException("", where);
    }

    // The insert goes in first, then the whole buffer is normalized, because the new text may
    // combine with its neighbours.
    backingStore.insert(where, str);
    int actualLength = str.length();
    String srcString = backingStore.toString();

    String dstString = normalizer.normalize(srcString);

    if(dstString.equals(srcString)) {
      updateMarkers(where, str.length());
    } else {
      normalized = true;
      backingStore = new StringBuffer(dstString);

      // actualLength is the net growth of the buffer. Inserting 3 chars where normalization
      // shortens the result by 1 gives 2. Callers use this value as the event length.
      actualLength += (dstString.length() - srcString.length());
      updateMarkers(where, actualLength);
    }

    // an insertion can only be undone if normalization left it intact
    return new NormalizingInsertEdit(this, where, str,
                                     !normalized, actualLength);
  }
  
  /**
   * Rebuilds the marker list, dropping markers whose Position has been collected. Only markers
   * strictly after where are shifted by nitems, and a removal moves none of them before where.
   */
  private void updateMarkers(int where, int nitems) {
    Marker[] marks = new Marker[positions.size()];
    positions.copyInto(marks);
    positions = new Vector();

    for(int i = 0; i < marks.length; i++) {
      if(!marks[i].isDeleted()) {
        if(marks[i].needsUpdate(where)) {
          marks[i].update(Math.max(nitems, where - marks[i].getOffset()));
        }
        positions.add(marks[i]);
      }
    }
  }

  /**
   * A Position that reads its offset from a shared Marker, so it follows every later insert and
   * remove.
   */
  final class StickyPosition implements Position {
    Marker mark;

    StickyPosition(Marker mark) {
        this.mark = mark;
    }

    public final int getOffset() {
        return mark.getOffset();
    }

    // finalize is supposed to get executed only when the Positions
    // is garbage collected.
    protected void finalize() throws Throwable {
      // Flags the marker so the next updateMarkers call drops it from the list.
      mark.setDeleted();
    }

    public String toString() {
      return Integer.toString(getOffset());
    }
  }

  class Marker {
    int offset = 0;
    boolean deleted = false;

    public Marker(int offset) {
      this.offset = offset;
    }

    public boolean needsUpdate(int where) {
      // A marker exactly at where does not move, so text inserted there ends up after the
      // position.
      if(where < offset) {
        return true;
      } else {
        return false;
      }
    }

    public void update(int diff) {
      // A shift that would make the offset negative is clamped to 0.
      if(diff + offset < 0) {
        offset = 0;
      } else {
        offset += diff;
      }
    }

    public void setDeleted() {
      deleted = true;
    }

    public boolean isDeleted() {
      return deleted;
    }

    public int getOffset() {
      return offset;
    }
  }

  /**
   * Undo inserts the saved text again and redo removes it again. Both go through the owner, which
   * normalizes and moves markers as usual.
   */
  static class NormalizingRemoveEdit extends AbstractUndoableEdit {
    private int offset;
    private int length;
    private String string;
    private boolean cannotUndo;

    private final NormalizedContent owner;

    protected NormalizingRemoveEdit(NormalizedContent owner,
                                      int offset,
                                      String string,
                                      boolean cannotUndo) {
      this.owner = owner;
      this.offset = offset;
      this.string = string;
      this.length = string.length();
      this.cannotUndo = cannotUndo;
    }

    public void undo() {
      if(cannotUndo) {
        throw new CannotUndoException();
      }

      try {
        owner.insertString(offset, string);
      } catch (BadLocationException ble) {
        CannotUndoException cue = new CannotUndoException();
        cue.fillInStackTrace();
        throw cue;
      }
    }

    public void redo() {
      if(cannotUndo) {
        throw new CannotRedoException();
      }

      try {
        owner.remove(offset, length);
      } catch (BadLocationException ble) {
        CannotRedoException cre = new CannotRedoException();
        cre.fillInStackTrace();
        throw cre;
      }
    }
  }

  /**
   * length is the caller's string length and actualLength is the length after normalization. undo
   * removes length chars, which is only allowed when they are equal (canUndo).
   */
  public static class NormalizingInsertEdit extends AbstractUndoableEdit {
    private boolean canUndo = false;
    public int offset;
    public int length;
    public int actualLength;
    private String string;

    private final NormalizedContent owner;

    protected NormalizingInsertEdit(NormalizedContent owner,
                                      int offset,
                                      String string,
                                      boolean canUndo,
                                      int actualLength) {
      this.owner = owner;
      this.canUndo = canUndo;
      this.offset = offset;
      this.string = string;
      this.length = string.length();
      this.actualLength = actualLength;
    }

    public void undo() {
      if(!canUndo) {
        throw new CannotUndoException();
      }
      try {
        owner.remove(offset, length);
      } catch (BadLocationException ble) {
        CannotUndoException cre = new CannotUndoException();
        cre.fillInStackTrace();
        throw cre;
      }
    }

    public int getActualLength() {
      return actualLength;
    }

    public void redo() {
      if(!canUndo) {
        throw new CannotRedoException();
      }
      try {
        owner.insertString(offset, string);
      } catch (BadLocationException ble) {
        CannotRedoException cre = new CannotRedoException();
        cre.fillInStackTrace();
        throw cre;
      }
    }

  }
}
