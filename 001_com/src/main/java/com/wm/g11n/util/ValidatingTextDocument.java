package com.wm.g11n.util;

import com.ibm.icu.lang.UCharacter;
import com.ibm.icu.text.Normalizer;
import com.ibm.icu.text.UnicodeSet;
import com.wm.g11n.ui.DEBUG;

import java.awt.Toolkit;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;
import javax.swing.text.StyleConstants;

/**
 * Swing document that filters, normalizes and length-limits inserted text. Each instance has its
 * own three character sets.
 */
public class ValidatingTextDocument
        extends PlainDocument {

  /**
   * A negative value means no limit. Otherwise the document never grows past this many chars
   * through insertString.
   */
  int gLimit; // global limit on text of document


  // constants for set contents management
  private static final int NONE = 0;
  /**
   * COMPOSE makes fixString run NFC over the incoming text; NONE leaves it unchanged.
   */
  private static final int COMPOSE = 1;

  // default TextNormalizer code used unless overridden by user
  private int BASE_MODE = NONE;

  // normalizer iterating over the string being fixed
  private static Normalizer nIter = new Normalizer(new String(" "), Normalizer.NONE, 0);

  // sets to hold information on how to transform incoming strings
  private UnicodeSet normalizeChars;
  /**
   * Characters in the ignore set are silently dropped. This check runs before the reject and
   * normalize checks.
   */
  private UnicodeSet ignoreChars;
  /**
   * Characters in the reject set are dropped and logged.
   */
  private UnicodeSet rejectChars;

  // Constants for set manipulation
  /**
   * parameter needed for ValidatingTextDocument to manage the "normalize" list
   **/
  public static final int NORMALIZE_CHAR = 1;

  /**
   * parameter needed for ValidatingTextDocument to manage the "reject" list
   **/
  public static final int REJECT_CHAR = 2;

  /**
   * parameter needed for ValidatingTextDocument to manage the "ignore" list
   **/
  public static final int IGNORE_CHAR = 4;

  /**
   * create new document with gLimit set to -1
   **/
  public ValidatingTextDocument() {
    gLimit = -1;
    initializeSets();
  }

  /**
   * create new document with argument as gLimit.
   **/
  public ValidatingTextDocument(int tgLimit) {
    gLimit = tgLimit;
    initializeSets();
  }


  /**
   * create a document with argument as gLimit and argument to setBaseMode. If an invalid mode is passed,
   * the mode is set to NONE.
   **/
  public ValidatingTextDocument(int tgLimit, int matchSet) {
    gLimit = tgLimit;
    initializeSets();
    try { // watch for bad settings
      setBaseMode(matchSet);
    } catch (IllegalArgumentException e) {
      // An unknown mode falls back to NONE instead of failing construction.
      setBaseMode(NONE);
    }
  }

  /**
   * validate mode and set in instance variable
   * @throws IllegalArgumentException mode not valid
   **/
  public void setBaseMode(int mode) {
    if (mode == NONE || mode == COMPOSE) {
      BASE_MODE = mode;
    } else throw new IllegalArgumentException();
  }

  /**
   * get the current base mode, returning the value of BASE_MODE instance variable
   **/
  public int getBaseMode() {
    return BASE_MODE;
  }

  /**
   * Add a character to one of the character sets managed by the doc.
   * @param c character to add
   * @param set on of the three valid sets managed by the doc
   */
  public void addChar(char c, int set) {
    switch (set) {
      case NORMALIZE_CHAR:
        normalizeChars.add(c);
        normalizeChars.compact();
        break;
      case REJECT_CHAR:
        rejectChars.add(c);
        rejectChars.compact();
        break;
      case IGNORE_CHAR:
        ignoreChars.add(c);
        ignoreChars.compact();
        break;
    }
  }

  /**
   * add a range of characters to one of the managed sets
   * @param start beginning of range
   * @param end end of range
   * @param set which lsit to add range to
   */
  public void addRange(char start, char end, int set) {
    // A reversed range is ignored without an error.
    if (start <= end) {
      switch (set) {
        case NORMALIZE_CHAR:
          normalizeChars.add(start, end);
          break;
        case REJECT_CHAR:
          rejectChars.add(start, end);
          break;
        case IGNORE_CHAR:
          ignoreChars.add(start, end);
          break;
      }
    }
  }

  /**
   * add a character category to the set indicated by set
   * @param cCat category of character from UCharacterCategory or Character
   * @param set which list to add category to
   */
  public void addCharacterCategory(int cCat, int set) {
    // Scans the BMP one code point at a time. Supplementary characters are never added.
    for (int i = 0; i < (65534); i++) {
      if (UCharacter.getType(i) == cCat) {
        switch (set) {
          case NORMALIZE_CHAR:
            normalizeChars.add((char) i);
            break;
          case IGNORE_CHAR:
            ignoreChars.add((char) i);
            break;
          case REJECT_CHAR:
            rejectChars.add((char) i);
            break;
        }
      }
    }
    normalizeChars.compact();
    ignoreChars.compact();
    rejectChars.compact();
  }

  // the search stops as soon as the block has been passed, so the rest of the range
  // 0x0000 to 0xFFFF is not scanned. This assumes a block is one contiguous range.

  /**
   * add a UnicdeBlock specified by the argument to the set
   * @param ub specified block
   * @param set which list to add block to
   */
  public void addUnicodeBlock(Character.UnicodeBlock ub, int set) {
    boolean bMatched = false;
    // Stops at the first character after the block's run, so the block is assumed to be
    // contiguous. Code point 0 is skipped.
    for (int i = 1; i < (65534); i++) {
      if (Character.UnicodeBlock.of((char) i) == ub) {
        this.addChar((char) i, set);
        bMatched = true;
      } else if (bMatched == true) {
        return;
      }
    }
  }

  /**
   * For a given list, make a set containing all characters NOT in that list and make it the
   * target list.
   *
   * @param source list from which to complement
   * @param target list to replace with the result
   */
  public void copyInverseSet(int source, int target) {
    UnicodeSet newList = new UnicodeSet();
    UnicodeSet currentList;
    if (source == REJECT_CHAR) currentList = rejectChars;
    else if (source == IGNORE_CHAR) currentList = ignoreChars;
    else if (source == NORMALIZE_CHAR) currentList = normalizeChars;
    else throw new IllegalArgumentException();

    // add chars here
    for (int i = 0; i < 65534; i++) {
      // The loop stops before 0xFFFE, so 0xFFFE and 0xFFFF are never in the result.
      if (true != currentList.contains((char) i)) {
        newList.add((char) i);
      }
    }

    // now set local var referenced by target arg to newList;
    if (target == REJECT_CHAR) {
      rejectChars = newList;
    } else if (target == IGNORE_CHAR) {
      ignoreChars = newList;
    } else if (target == NORMALIZE_CHAR) {
      normalizeChars = newList;
    } else throw new IllegalArgumentException();
  }


  /**
   * Unlike copyInverseSet, this complements the whole code space, including supplementary
   * characters.
   */
  public void complementSet(int set) {
    switch (set) {
      case NORMALIZE_CHAR:
        normalizeChars.complement();
        break;
      case REJECT_CHAR:
        rejectChars.complement();
        break;
      case IGNORE_CHAR:
        ignoreChars.complement();
        break;
    }
  }

  /**
   * Print the information in the document's internal lists to a String which can be used to restore the
   * information to show the user or disk.
   *
   * @param set which list
   * @return a String representation based on the character codes in the list
   *
   */

  public String enumerateSet(int set) {
    boolean currentBit = false;
    boolean oldBit = currentBit;
    StringBuffer sb = new StringBuffer();
    // The output lists the offsets where membership flips. For example, a set of {65..67} gives
    // "65|68|". A set that still holds 0xFFFE gets no closing offset.
    for (int i = 0; i < (65535); i++) {
      switch (set) {
        case NORMALIZE_CHAR:
          if (normalizeChars.contains((char) i)) {
            currentBit = true;
          } else currentBit = false;
          break;
        case REJECT_CHAR:
          if (rejectChars.contains((char) i)) {
            currentBit = true;
          } else currentBit = false;
          break;
        case IGNORE_CHAR:
          if (ignoreChars.contains((char) i)) {
            currentBit = true;
          } else currentBit = false;
          break;
      }
      if (oldBit != currentBit) {
        // want to print character then transition occurred
        oldBit = currentBit;
        sb.append(i);
        sb.append("|");
      }
    }
    return sb.toString();
  }

  /**
   * Restore a list by adding a set having membership indicated by the argument.
   * @param s specially formatted string created by ValidatingTextDocument.enumerateSet
   * @param set which list to restore
   *
   */
  public void restoreSet(String s, int set) {
    boolean currentBit = false;
    StringTokenizer st = new StringTokenizer(s, "|");
    int oldIndex = 0;
    UnicodeSet fromDiskSet = new UnicodeSet();

    while (st.hasMoreElements()) {
      int currentIndex = Integer.parseInt(st.nextToken());
      // Tokens alternate between opening and closing offsets. An odd final opening token runs
      // to 0xFFFF, and a null or empty string yields an empty set.
      if (currentBit == true) {
        // the closing token is the first code point no longer in the set
        fromDiskSet.add((char) oldIndex, (char) (currentIndex - 1));
        currentBit = false;
        oldIndex = currentIndex++;
      } else {
        currentBit = true;
        oldIndex = currentIndex++;
      }
    }
    if (currentBit == true) {
      fromDiskSet.add((char) oldIndex, (char) 0xFFFF);
    }
    switch (set) {
      case NORMALIZE_CHAR:
        normalizeChars.clear();
        normalizeChars.addAll(fromDiskSet);
        break;
      case REJECT_CHAR:
        rejectChars.clear();
        rejectChars.addAll(fromDiskSet);
        break;
      case IGNORE_CHAR:
        ignoreChars.clear();
        ignoreChars.addAll(fromDiskSet);
        break;
    }
  }

  public void loadSetsFromProperties(File f) {

    try {
      FileInputStream fis = new FileInputStream(f);
      Properties prop = new Properties();
      prop.load(fis);
      fis.close();
      String normalize = prop.getProperty("normalize");
      String reject = prop.getProperty("reject");
      String ignore = prop.getProperty("ignore");
      // If a property is missing, the null value goes to StringTokenizer, which throws a
      // NullPointerException that is not caught here.
      restoreSet(normalize, NORMALIZE_CHAR);
      restoreSet(reject, REJECT_CHAR);
      restoreSet(ignore, IGNORE_CHAR);

    } catch (java.io.FileNotFoundException fnfe) {
      fnfe.printStackTrace();
    } catch (java.io.IOException ioe) {
      ioe.printStackTrace();
    }
  }

  public void storeSetsToProperties(File f) {

    try {
      FileOutputStream fos = new FileOutputStream(f);
      Properties prop = new Properties();

      String normalize = enumerateSet(NORMALIZE_CHAR);
      String reject = enumerateSet(REJECT_CHAR);
      String ignore = enumerateSet(IGNORE_CHAR);

      prop.setProperty("normalize", normalize);
      prop.setProperty("reject", reject);
      prop.setProperty("ignore", ignore);
      prop.store(fos, "ValidatingTextDocument serialized sets");
      fos.flush();
      fos.close();
    } catch (java.io.FileNotFoundException fnfe) {
      fnfe.printStackTrace();
    } catch (java.io.IOException ioe) {
      ioe.printStackTrace();
    }
  }

  private void initializeSets() {
    normalizeChars = new UnicodeSet();
    ignoreChars = new UnicodeSet();
    rejectChars = new UnicodeSet();
  }

  public void insertString(int offset,
                           String s,
                           AttributeSet as)
          throws BadLocationException {

    int len = getLength();
    // this attempts to determine if this insertion is a composing action
    // from an input method perspective. If it is, pass throught to
    // super.insertString without normalization or checks. Otherwise, do
    // checks on lengths and delete/insert as needed.
    try {
      // Input-method composed text bypasses filtering and the limit. A null attribute set throws
      // here, and the catch lets that input fall through to normal checks.
      if (as.isDefined(StyleConstants.ComposedTextAttribute)) {
        super.insertString(offset, s, as);
        return;
      }
    } catch (java.lang.NullPointerException n) {
    }

    String newString = fixString(s);

    if (gLimit < 0) { // no limit
      super.insertString(offset, newString, as);
    } else if (len >= gLimit) {
      Toolkit.getDefaultToolkit().beep();

    } else if (newString.length() + len > gLimit && newString.length() > 1) {
      // handle it similar to replace but as an insert:
      // first subsets string to fit available space, then insert,
      // then beep
      super.insertString(offset, newString.substring(0, gLimit - len), as);
      Toolkit.getDefaultToolkit().beep();
    } else if (newString.length() + len > gLimit) { // beep with no insert
      Toolkit.getDefaultToolkit().beep();
    } else {
      super.insertString(offset, newString, as);
    }
  }

  private String fixString(String tString) {
    // The normalizer is shared and static, so calls from several documents or threads interfere
    // with each other.
    nIter.setText(tString);

    // sets mode to NONE unless overridden with an argument to
    // ValidatingTextDocument constructor.
    if (BASE_MODE == COMPOSE) nIter.setMode(Normalizer.NFC);
    else nIter.setMode(Normalizer.NONE);

    StringBuffer endString = new StringBuffer();
    char currentChar = (char) nIter.first();

    while (currentChar != (char) nIter.DONE) { // iterate over entire string
      if (ignoreChars.contains(currentChar)) {
        // do nothing
      } else if (rejectChars.contains(currentChar)) {
        DEBUG.println("ValidatingTextDocument: fixString: rejecting character '" + currentChar + "'");
      } else if (normalizeChars.contains(currentChar)) {
        // First look to see how many characters are involved then set mode to collapse everything
        // since these characters need to group together when factored down
        int current = nIter.getIndex();
        nIter.next();
        int nextnext = nIter.getIndex();
        // Switches to NFKC to see how far the compatibility decomposition of this character
        // reaches. The original next char marks where output stops.
        nIter.setMode(Normalizer.NFKC);
        nIter.setIndex(nextnext);


        char breakOffChar = (char) nIter.current(); // will be used to terminate loop

        char currentlyResolvedChar = (char) nIter.setIndex(current);
        currentChar = (char) nIter.current();

        //loop checks last break against current position
        while (breakOffChar != currentChar && currentlyResolvedChar != (char) nIter.DONE) {
          endString.append(currentlyResolvedChar);
          currentlyResolvedChar = (char) nIter.next();
          currentChar = (char) nIter.current();
        }
        nIter.setMode(Normalizer.NONE);  // back to normal
        // Restores NONE mode and the position, so the outer next() continues after the normalized
        // character.
        nIter.setIndex(current); // back to where we were
      } else {
        endString.append(currentChar);
      }
      currentChar = (char) nIter.next();
    }
    return endString.toString();
  }
}
