package com.wm.g11n.ui;

import com.ibm.icu.lang.UCharacter;
import com.wm.g11n.util.RangedNormalizer;

import java.awt.font.TextAttribute;
import java.util.Vector;

import javax.swing.event.DocumentEvent;
import javax.swing.event.UndoableEditEvent;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.undo.UndoableEdit;

/**
 * NormalizedDocument
 *
 * This is a Document implemented for use by JTextPane, JTextField,
 * and JTextArea, among others, to insure that all text that
 * the end user enters get normalized correctly.
 *
 * The ranged normalizer is used, since it's generally true that
 * any script should be either exclusively compatibility or
 * decomposed/composed.
 *
 */

public class NormalizedDocument extends AbstractDocument {
  /**
   * The same normalizer instance is shared with the content. Each setter hands it to the content
   * again after changing it.
   */
  public RangedNormalizer normalizer;
  private boolean foldDigits;

  /**
   * Mode values accepted by setMode; the constructor's setMode(1) selects COMPOSED.
   */
  public static final int COMPOSED = 1;
  public static final int DECOMPOSED = 2;
  public static final int COMPAT = 3;
  public static final int NO_OP = 0;

  NormalizedContent content;

  private AbstractDocument.AbstractElement defaultRoot;
  private Vector added = new Vector();
  private Vector removed = new Vector();

  public NormalizedDocument() { 
    // The protected constructor casts its argument to NormalizedContent, so any other Content type
    // throws ClassCastException.
    this(new NormalizedContent()); 
  }

  protected NormalizedDocument(Content content) {
    super(content);

    normalizer = new RangedNormalizer();
    // compose by default
    normalizer.setMode(1);
    // don't by default fold digits
    normalizer.setFoldDigits(false);
    // but fold compat one's by default
    normalizer.addCompatClassByName("final");
    normalizer.addCompatClassByName("medial");
    normalizer.addCompatClassByName("initial");
    normalizer.addCompatClassByName("font");
    normalizer.addCompatClassByName("isolated");
    normalizer.addCompatClassByName("vertical");

    // get our stored content
    this.content = (NormalizedContent) content;
    // set the normalizer within the storage object
    this.content.setNormalizer(normalizer);

    // The root is built after the normalizer is in place. It covers only the initial newline,
    // offsets 0 to 1.
    defaultRoot = createDefaultRoot();
  }

  public void setFoldDigits(boolean foldDigits) {
    this.foldDigits = foldDigits;
    normalizer.setFoldDigits(this.foldDigits);
    content.setNormalizer(normalizer);
  }

  public boolean getFoldDigits() {
    return foldDigits;
  }

  public void setNormalizer(RangedNormalizer normalizer) {
    this.normalizer = normalizer;
    this.foldDigits = normalizer.getFoldDigits();
    content.setNormalizer(this.normalizer);
  }

  /**
   * Only 0 to 3 (NO_OP, COMPOSED, DECOMPOSED, COMPAT) are accepted. Anything else throws
   * IllegalArgumentException and leaves the mode unchanged.
   */
  public void setMode(int mode) throws IllegalArgumentException {
    switch (mode) {
    case 0 :
    case 1 :
    case 2 :
    case 3 :
      {
        this.normalizer.setMode(mode);
        content.setNormalizer(this.normalizer);
        break;
      }
    default :
      {
        throw new IllegalArgumentException();
      }
    }
  }

  public Element getDefaultRootElement() {
    return defaultRoot;
  }

  /**
   * The root is a branch with one paragraph leaf per line. It starts with a single leaf over the
   * store's trailing newline.
   */
  protected AbstractDocument.AbstractElement createDefaultRoot() {
    BranchElement root =
      (BranchElement) createBranchElement(null, null);
    Element paragraph = createLeafElement(root, null, 0, 1);
    Element[] e = new Element[1];
    e[0] = paragraph;
    root.replace(0, 0, e);
    return root;
  }

  public Element getParagraphElement(int pos) {
    Element e = getDefaultRootElement();
    return e.getElement(e.getElementIndex(pos));
  }

  protected void insertUpdate(AbstractDocument.DefaultDocumentEvent
                              chng, AttributeSet attr) {
    removed.removeAllElements();
    added.removeAllElements();

    BranchElement root = (BranchElement) getDefaultRootElement();
    int offset = chng.getOffset();
    // The event length is the normalized length from insertString, so the scan covers the text as
    // it is now stored.
    int length = chng.getLength();
    // The scan starts one char earlier. If the insertion directly follows a newline, that newline
    // is scanned too and the element ending there is rebuilt.
    if (offset > 0) {
      offset -= 1;
      length += 1;
    }
    int index = root.getElementIndex(offset);
    Element rmCandidate = root.getElement(index);
    int rmOffs0 = rmCandidate.getStartOffset();
    int rmOffs1 = rmCandidate.getEndOffset();
    int lastOffset = rmOffs0;

    try {
      String content = getText(offset, length);
      boolean hasBreaks = false;

      for(int i = 0; i < length; i++) {
        if(content.charAt(i) == '\n') {
          hasBreaks = true;
          // A newline ends its leaf after itself. A break at index 4 of a scan starting at 10 ends
          // the leaf at 15.
          int breakOffset = offset + i + 1;

          Element e = createLeafElement(root, null, lastOffset, breakOffset);

          added.addElement(e);
          lastOffset = breakOffset;
        }
      }

      if(hasBreaks) {
        int rmCount = 1;
        removed.addElement(rmCandidate);
        // If the insertion reaches the end of its element and text after the last break remains,
        // that text joins the next element. The next element is then replaced too.
        if ((offset + length == rmOffs1) &&
            (lastOffset != rmOffs1) &&
            (index+1 < root.getElementCount())) {
          rmCount++;
          // remove next one as well
          Element next = root.getElement(index+1);
          removed.addElement(next);
          rmOffs1 = next.getEndOffset();
        }

        // Whatever follows the last break up to the old end becomes one final leaf.
        if (lastOffset < rmOffs1) {
          Element e = createLeafElement(root, null, lastOffset, rmOffs1);
          added.addElement(e);
        }

        Element[] aelems = new Element[added.size()];
        added.copyInto(aelems);

        Element[] relems = new Element[removed.size()];
        removed.copyInto(relems);

        ElementEdit ee = new ElementEdit(root, index, relems, aelems);
        chng.addEdit(ee);

        // The ElementEdit is recorded before the tree is changed, so undo can restore the removed
        // leaves.
        root.replace(index, relems.length, aelems);
      }

      // Input-method composed text gets its own branch after line splitting is done.
      if(attr != null && attr.isDefined(StyleConstants.ComposedTextAttribute)) {
        insertComposedTextUpdate(chng, attr);
      }
    } catch (BadLocationException ble) {
      // Offsets come from the event itself, so a bad location is treated as an internal error.
      throw new Error("Internal error: " + ble.toString());
    }

    super.insertUpdate(chng, attr);
  }

  protected void removeUpdate(AbstractDocument.DefaultDocumentEvent
                              chng) {
    removed.removeAllElements();

    BranchElement root = (BranchElement) getDefaultRootElement();
    int offset = chng.getOffset();
    int length = chng.getLength();

    int index0 = root.getElementIndex(offset);
    // AbstractDocument calls this before the content deletes the text, so both offsets still refer
    // to the old text. If they fall in different lines, those lines merge into one leaf.
    int index1 = root.getElementIndex(offset+length);
    if (index0 != index1) {
      // merge elements.
      for (int i = index0; i <= index1; i++) {
        removed.addElement(root.getElement(i));
      }
      int start = root.getElement(index0).getStartOffset();
      int end = root.getElement(index1).getEndOffset();
      Element[] aelems = new Element[1];

      aelems[0] = createLeafElement(root, null, start, end);
      Element[] relems = new Element[removed.size()];
      removed.copyInto(relems);

      ElementEdit ee = new ElementEdit(root, index0, relems, aelems);
      chng.addEdit(ee);

      root.replace(index0, relems.length, aelems);

    } else {
      Element e = root.getElement(index0);
      // A non-leaf child is a composed-text branch. Removing inside composed text flattens it back
      // into a plain leaf.
      if (!e.isLeaf()) {
        Element leaf = e.getElement(e.getElementIndex(offset));
        if (leaf.getAttributes().isDefined(StyleConstants.ComposedTextAttribute)) {
          Element[] aelems = new Element[1];
          aelems[0] = createLeafElement(root, null, e.getStartOffset(),
                                            e.getEndOffset());
          Element[] relems = new Element[1];
          relems[0] = e;
          ElementEdit ee = new ElementEdit(root, index0, relems, aelems);
          chng.addEdit(ee);
          root.replace(index0, 1, aelems);
        }
      }
    }

    super.removeUpdate(chng);
  }

  /**
   * Inserts some content into the document.
   * Inserting content causes a write lock to be held while the
   * actual changes are taking place, followed by notification
   * to the observers on the thread that grabbed the write lock.
   * <p>
   * This method is thread safe, although most Swing methods
   * are not.
   *
   * @param offs the starting offset >= 0
   * @param str the string to insert; does nothing with null/empty strings
   * @param a the attributes for the inserted content
   * @exception BadLocationException  the given insert position
   *   is not a valid position within the document
   * @see Document#insertString
   */
  public void insertString(int offs, String str, AttributeSet a)
    throws BadLocationException {

    // Null or empty input is ignored without taking the lock or firing events.
    if (str == null || str.length() == 0) {
      return;
    }

    writeLock();
    try {
      UndoableEdit undo = getContent().insertString(offs, str);

      int retLen = str.length();

      if(undo instanceof NormalizedContent.NormalizingInsertEdit) {
        // The event uses the length after normalization so element updates and listeners see the
        // stored span.
        retLen = ((NormalizedContent.NormalizingInsertEdit) undo).getActualLength();
      } 

      DefaultDocumentEvent e =
        new DefaultDocumentEvent(offs, retLen,
                                 DocumentEvent.EventType.INSERT);
      if (undo != null) {
        e.addEdit(undo);
      }


      // see if complex glyph layout support is needed
      if (getProperty("i18n").equals( Boolean.FALSE )) {
        // if a default direction of right-to-left has been specified,
        // we want complex layout even if the text is all left to right.
        Object d = getProperty(TextAttribute.RUN_DIRECTION);
        if ((d != null) && (d.equals(TextAttribute.RUN_DIRECTION_RTL))) {
          putProperty( "i18n", Boolean.TRUE);
        } else {
          char[] chs = str.toCharArray();
          for (int i = 0; i < chs.length; i++) {
            // Only chars from the start of the Hebrew block through RIGHT-TO-LEFT OVERRIDE are
            // looked up. All other chars are skipped cheaply.
            if (chs[i] < 0x0591 || chs[i] > 0x202E) { // quick test, could be more precise
              continue;
            }
            int dir = UCharacter.getDirection(chs[i]);
            if (dir ==UCharacter.RIGHT_TO_LEFT || dir ==UCharacter.RIGHT_TO_LEFT_ARABIC ||
                dir ==UCharacter.RIGHT_TO_LEFT_OVERRIDE) {
              putProperty( "i18n", Boolean.TRUE);
              break;
            }
          }
        }
      }

      insertUpdate(e, a);

      e.end();
      fireInsertUpdate(e);

      // 'e' could end up being empty which would have resulted
      // in it not being added to the undoable edit UndoManager
      // does not add empty edits. If this were to happen the 
      // fireUndoableEditUpdate would never be fired and the
      // notification would never take place that a compound 
      // was done, composition was done, and compound in progress
      // should end.  So, we need to fire this notification
      // and can ONLY do it when undo has not been added to 'e'.
      if ((undo != null) && 
                (a == null || !a.isDefined(StyleConstants.ComposedTextAttribute))) {
        fireUndoableEditUpdate(new UndoableEditEvent(this, e));
      }

    } finally {
      writeUnlock();
    }

  }

  /**
   * Replaces the paragraph with a branch of up to three leaves. For a paragraph [10,30) with
   * composed text at 15 of length 4, the leaves are [10,15), [15,19) carrying attr, and [19,30).
   */
  private void insertComposedTextUpdate(DefaultDocumentEvent chng, AttributeSet attr) {
    added.removeAllElements();

    BranchElement root = (BranchElement) getDefaultRootElement();
    int offset = chng.getOffset();
    int length = chng.getLength();

    int index = root.getElementIndex(offset);
    Element e = root.getElement(index);
    int start = e.getStartOffset();
    int end = e.getEndOffset();

    BranchElement[] aelems = new BranchElement[1];
    aelems[0] = (BranchElement) createBranchElement(root, null);
    Element[] relems = new Element[1];
    relems[0] = e;

    if (start != offset) {
      added.addElement(createLeafElement(aelems[0], null, start, offset));
    }
    added.addElement(createLeafElement(aelems[0], attr, offset, offset+length));
    if (end != offset+length) {
      added.addElement(createLeafElement(aelems[0], null, offset+length, end));
    }

    Element[] aelems2 = new Element[added.size()];
    added.copyInto(aelems2);

    ElementEdit ee = new ElementEdit(root, index, relems, aelems);
    chng.addEdit(ee);

    // The branch is filled with its leaves before it replaces the paragraph in the root.
    aelems[0].replace(0, 0, aelems2);
    root.replace(index, relems.length, aelems);
  }

}
