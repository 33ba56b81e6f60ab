package com.wm.g11n.io.charset;

import java.io.DataInputStream;
import java.io.IOException;
import java.nio.BufferUnderflowException;
import java.nio.charset.MalformedInputException;
import java.nio.charset.UnmappableCharacterException;
import java.util.ArrayList;

/**
 * A state machine that decodes bytes into chars. Stored in the charset data as an int count of
 * states followed, for each state, by 256 ints: one entry per byte value, its action in the top
 * byte and its value in the lower 24 bits. Decoding starts in the initial state (0 until a
 * shift entry changes it).
 * <ul>
 * <li>VALID: the sequence ends; the value is the code point.
 * <li>NEXT: the sequence goes on in the state given by the value.
 * <li>SHIFT: the byte changes the initial state to the value and gives no char.
 * <li>UNASSIGNED: a legal sequence without a char (unmappable).
 * <li>ILLEGAL: not a legal sequence (malformed).
 * <li>MULTI: the sequence ends; the value is the index of the chars given by
 * addMultiCharValues.
 * </ul>
 */
public class DecodeStateTable {

	public static final int VALID = 0, NEXT = 1, SHIFT = 2, UNASSIGNED = 3, ILLEGAL = 4, MULTI = 5;

	private final int[][] states;
	private final ArrayList multiChars = new ArrayList();
	private int initialState;
	private int savedInitialState;

	public DecodeStateTable(DataInputStream in) throws IOException {
		// The state count comes first. Rows are then read state by state, 256 ints each.
		states = new int[in.readInt()][256];
		for (int s = 0; s < states.length; s++)
			for (int b = 0; b < 256; b++)
				states[s][b] = in.readInt();
	}

	/**
	 * Makes the byte sequence (from the initial state 0) decode to the chars given.
	 */
	public void addMultiCharValues(byte[] bytes, String chars) {
		int state = 0;
		// Every byte but the last must lead through NEXT entries from state 0, or nothing is
		// added. bytes must not be empty.
		for (int i = 0; i < bytes.length - 1; i++) {
			int entry = states[state][bytes[i] & 0xff];
			if (entry >>> 24 != NEXT)
				return;
			state = entry & 0xffffff;
		}
		// For example, with 2 sequences added before, the entry becomes MULTI << 24 | 2, and
		// readChar maps it to multiChars.get(2).
		states[state][bytes[bytes.length - 1] & 0xff] = (MULTI << 24) | multiChars.size();
		multiChars.add(chars);
	}

	/**
	 * Decodes one char (or the chars of one MULTI sequence) and writes it to the output.
	 *
	 * @param notify whether a shift is reported by CharsetStateChangeNotification; else decoding
	 * goes on after it.
	 * @return the number of bytes consumed.
	 * @throws BufferUnderflowException if the input ends within a sequence and more may come;
	 * nothing is consumed then.
	 * @throws MalformedInputException, UnmappableCharacterException with the sequence's length;
	 * nothing is consumed then.
	 */
	public int readChar(ByteInput input, CharOutput output, boolean notify)
			throws MalformedInputException, UnmappableCharacterException, CharsetStateChangeNotification {
		// Counts the bytes of shifts passed over when notify is false. They stay consumed and are
		// part of the count returned.
		int shifted = 0;
		input.mark();
		int state = initialState;
		int count = 0;
		while (true) {
			int b;
			try {
				b = input.get();
			} catch (BufferUnderflowException e) {
				input.rewind();
				// Input that ends within a sequence is malformed only at end of input. With no
				// byte read yet, it is a plain underflow.
				if (count > 0 && input.isEndOfInput())
					throw new MalformedInputException(count);
				throw e;
			}
			count++;
			// b is 0 to 255, so it always indexes within the row.
			int entry = states[state][b];
			int value = entry & 0xffffff;
			switch (entry >>> 24) {
			case VALID:
				// toChars gives a surrogate pair for a supplementary value.
				output.put(new String(Character.toChars(value)));
				return shifted + count;
			case MULTI:
				output.put((String) multiChars.get(value));
				return shifted + count;
			case NEXT:
				state = value;
				break;
			case SHIFT:
				initialState = value;
				if (notify)
					throw new CharsetStateChangeNotification(count);
				shifted += count;
				count = 0;
				state = initialState;
				// Marks again after the shift, so a later rewind gives back only the char's bytes
				// and not the shift.
				input.mark();
				break;
			case UNASSIGNED:
				input.rewind();
				throw new UnmappableCharacterException(count);
			// ILLEGAL and any unknown action are both malformed.
			default:
				input.rewind();
				throw new MalformedInputException(count);
			}
		}
	}

	public void reset() {
		// Only the shift state is reset. Multi char mappings stay.
		initialState = 0;
	}

	public void saveState() {
		// Only the initial state is saved, not the input position.
		savedInitialState = initialState;
	}

	public void restoreState() {
		initialState = savedInitialState;
	}
}
