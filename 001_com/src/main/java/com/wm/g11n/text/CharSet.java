package com.wm.g11n.text;

import java.text.StringCharacterIterator;

/**
 * CharSet allows the developer to create a collection of unique Unicode
 * characters and store them in an instance of this class.
 */
public class CharSet {
	/**
	 * Characters are kept in insertion order, each appearing at most once.
	 */
	String contents = new String();

	/**
	 * The default constructor for the class.
	 *
	 * <p>When instantiated with the default constructor, the instance variable used for storing
	 * the character objects, a String, holds an empty value.</p>
	 */
	public CharSet() {
	}

	/**
	 * Constructs an instance of the class with the specified String of original characters.
	 *
	 * <p>The original character String is the input argument, initialChars, and its characters
	 * become the initial values for the instance variable which is used to store
	 * the characters.</p>
	 * @param initialChars
	 */
	public CharSet(String initialChars) {
		// The == "" test compares references, so a non-interned empty string passes to the else
		// branch, where its empty array adds nothing. A null check placed second would be reached
		// only after that reference test.
		if (initialChars == "" || initialChars == null) {
					// do nothing -- leave empty
				}
		else {
			char[] tempArray = initialChars.toCharArray();
			for (int i = 0; i < tempArray.length; i++) {
				this.add(tempArray[i]);
			}
		}
	}

	/**
	 * Adds a character to the instance of the class.
	 *
	 * <p>To keep the characters unique, the new character argument is first looked up
	 * and is only added if it is not already contained within the instance.</p>
	 * @param newChar
	 * @return true only if the input character did not previously exist in this instance of the CharSet.
	 */
	public boolean add(char newChar) {
		if(contents.indexOf(newChar) == -1) {
			   // Each add rebuilds the string, so building a set of n characters costs O(n
			   // squared).
			   contents= contents + newChar;
			   return true;
		}
		else {
		   return false;
		}
	}

    /**
     * The standard toString() method for the object, returns a String with the
     * elements of the character set.
     */
	public String toString() {
		return contents;
	}

	/**
	 * A special method to add all elements of an input String character array to the CharSet instance.
	 * Characters that are already present are skipped.
	 * @param newChars
	 * @return true only if all of the elements could be added to the CharSet instance.
	 */
	public boolean addAll(String newChars) {
		char[] tempArray = newChars.toCharArray();
		boolean allAdded = true;
		   for(int i = 0; i < tempArray.length; i++) {
				// A duplicate is skipped and the rest are still added; it only makes the result
				// false.
				if (this.add(tempArray[i]) == false) {
					allAdded = false;
				}
		   }
		   return allAdded;
	}

	/**
	 * Removes all elements from the Character set.
	 */
	public void clear() {
		this.contents = new String();
	}

	/**
	 * Determines if the specified character is in this instance of the CharSet Class.
	 * @param character
	 * @return true only if the specified character is in the CharSet.
	 */
	public boolean contains(char character) {
		if(contents.indexOf(character) != -1) {
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Determines if each of the characters in a String Array of Characters is contained within
	 * the CharSet instance.
	 * @param newChars
	 * @return true only if all characters of the String are in the instance.
	 */
	public boolean containsAll(String newChars) {
		char[] tempArray = newChars.toCharArray();
		for(int i = 0; i < tempArray.length; i++) {
			if(this.contains(tempArray[i]) == false) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Determines if the CharSet instance is empty.
	 * @return true only if the instance is empty.
		 */
	public boolean isEmpty() {
		if (contents.length() == 0) {
			return true;
		}
		else{
			return false;
		}
	}

	/**
	 * Constructs a character iterator which iterates over an array of characters,
	 * the instance variable of the CharSet instance which stores the Unicode characters.
	 * <p>The CharSet instance may be empty, or be of any size.
	 * @return a character array iterator.
	 */
	public StringCharacterIterator iterator() {
		String temp = contents;
		// The iterator works on a snapshot, so later adds or removes do not affect it.
		return new StringCharacterIterator(temp);
	}

	/**
	 * Removes the specified character from the collection in the instance.
	 * @param character
	 * @return true, if the character was present and it was removed from the CharSet instance.
	 */
	public boolean remove(char character) {
		StringBuffer tempBuffer = new StringBuffer();
		boolean returnState = false;
		char[] tempArray = contents.toCharArray();
		for(int i = 0; i < tempArray.length; i++) {
			// Removes every occurrence, although uniqueness means there is at most one.
			if(tempArray[i] != character) {
				tempBuffer.append(tempArray[i]);
			}
			else{
				returnState = true;
			}
		}
		contents = tempBuffer.toString();
		return returnState;
	}

	/**
	 * Returns the number of characters in the CharSet instance
	 * @return the number of characters counted.
	 */
	public int size() {
		return contents.length();
	}

	/**
	 * Returns the special Character set comprising the instance as an array of characters..
	 * @return the special character set, in the form of a Character array.
	 */
	public char[] toArray() {
		return contents.toCharArray();
	}
}
