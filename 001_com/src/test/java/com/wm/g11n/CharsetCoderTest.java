package com.wm.g11n;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.wm.g11n.io.charset.ByteOutput;
import com.wm.g11n.io.charset.CharInput;
import com.wm.g11n.io.charset.CharsetData;
import com.wm.g11n.io.charset.CharsetHelper;
import com.wm.g11n.io.charset.DecodeStateTable;
import com.wm.g11n.io.charset.FieldOverflowException;
import com.wm.g11n.io.charset.wmCharsetDecoder;
import com.wm.g11n.io.wmOutputStreamWriter;
import com.wm.g11n.util.encodingUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** encodingUtils and the charset coders, on a small stateful charset made for the run. */
public class CharsetCoderTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static final byte SI = 0x0E, SO = 0x0F;

	/** Letters A-Z single byte; SI 0x42 0x41/0x42 for two CJK chars; SO back. */
	private File writeCharset() throws Exception {
		File f = tmp.newFile("tiny.cnv");
		DataOutputStream out = new DataOutputStream(new FileOutputStream(f));
		out.writeByte(1); // version
		out.writeByte(1);
		out.writeByte(2);
		out.writeInt(1);
		out.writeByte(0x3F); // substitution "?"
		writeAscii(out, "EBCDIC_STATEFUL");
		writeAscii(out, "DBCS");
		// An entry keeps its action in the top byte and a state or char in the low 24 bits; a
		// plain char has 0 in the top byte.
		int illegal = DecodeStateTable.ILLEGAL << 24;
		int[][] states = new int[3][256];
		for (int s = 0; s < 3; s++)
			Arrays.fill(states[s], illegal);
		for (int b = 'A'; b <= 'Z'; b++)
			states[0][b] = b;
		// SI moves from state 0 to state 1, and SO in state 1 moves back to state 0.
		states[0][SI] = (DecodeStateTable.SHIFT << 24) | 1;
		states[1][SO] = DecodeStateTable.SHIFT << 24;
		// 0x42 is a lead byte that moves to state 2, where the trail byte gives the char.
		states[1][0x42] = (DecodeStateTable.NEXT << 24) | 2;
		states[2][0x41] = 0x4E2D;
		states[2][0x42] = 0x6587;
		// 0x43 is a legal trail byte with no char assigned, unlike the illegal entries.
		states[2][0x43] = DecodeStateTable.UNASSIGNED << 24;
		out.writeInt(3);
		for (int s = 0; s < 3; s++)
			for (int b = 0; b < 256; b++)
				out.writeInt(states[s][b]);
		// 28 mappings: the 26 letters and the two double-byte chars.
		out.writeInt(28);
		for (int c = 'A'; c <= 'Z'; c++) {
			out.writeInt(c);
			out.writeByte(1);
			out.writeByte(c);
		}
		out.writeInt(0x4E2D);
		out.writeByte(2);
		out.write(new byte[] {0x42, 0x41});
		out.writeInt(0x6587);
		out.writeByte(2);
		out.write(new byte[] {0x42, 0x42});
		out.close();
		return f;
	}

	private static void writeAscii(DataOutputStream out, String s) throws Exception {
		out.writeByte(s.length());
		out.writeBytes(s);
	}

	private static CharsetHelper helper(CharsetData cd) throws Exception {
		// The helper class is named by the charset data, and the instance is set up from it.
		CharsetHelper h = (CharsetHelper) Class.forName(cd.getHelperClassName()).getDeclaredConstructor().newInstance();
		h.init(cd);
		return h;
	}

	@Test
	public void statefulDecodeAndEncode() throws Exception {
		CharsetData cd = CharsetData.load(writeCharset().toURI().toString());
		assertEquals(4, cd.getMaxBytesPerChar());
		byte[] bytes = {'A', 'B', SI, 0x42, 0x41, 0x42, 0x42, SO, 'C'};
		wmCharsetDecoder dec = new wmCharsetDecoder(StandardCharsets.ISO_8859_1, helper(cd), 1f, 1f);
		assertEquals("AB\u4e2d\u6587C", dec.decode(ByteBuffer.wrap(bytes)).toString());
		// an unassigned double byte becomes the replacement, an illegal byte too
		byte[] bad = {'A', SI, 0x42, 0x43, SO, 'a'};
		// 0x42 0x43 is unassigned and lowercase 'a' is illegal in state 0; each gives one U+FFFD.
		assertEquals("A\ufffd\ufffd", dec.decode(ByteBuffer.wrap(bad)).toString());

		CharsetHelper enc = helper(cd);
		CharInput in = new CharInput();
		in.setInput(CharBuffer.wrap("AB\u4e2d\u6587C"), true);
		ByteBuffer buf = ByteBuffer.allocate(16);
		ByteOutput out = new ByteOutput();
		out.setOutput(buf);
		int n = 0;
		while (in.lookUpNextChar() != CharInput.END)
			n += enc.encoderEncode(in, false, out);
		n += enc.encoderFlush(out);
		// 9 bytes: A, B, SI, two pairs, SO and C make 2 + 1 + 4 + 1 + 1.
		assertEquals(9, n);
		assertEquals(Arrays.toString(bytes), Arrays.toString(Arrays.copyOf(buf.array(), buf.position())));
	}

	@Test
	public void aFieldReadsAsItsCharsOnly() throws Exception {
		CharsetData cd = CharsetData.load(writeCharset().toURI().toString());
		wmCharsetDecoder dec = new wmCharsetDecoder(StandardCharsets.ISO_8859_1, helper(cd), 1f, 1f);
		byte[] bytes = {'A', SI, 0x42, 0x41};
		// The 4 bytes end inside the shift with no SO, and the field still gives both chars.
		assertEquals("A\u4e2d", dec.readField(ByteBuffer.wrap(bytes), 0, bytes.length).toString());
	}

	@Test
	public void fixedFieldsAndConversions() throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		wmOutputStreamWriter w = new wmOutputStreamWriter(bos, "UTF-8");
		w.writeField("\u00fc", 4);
		// ü is two UTF-8 bytes, shown signed as -61 and -68, and the field is padded to 4 with
		// zeros.
		assertEquals("[-61, -68, 0, 0]", Arrays.toString(bos.toByteArray()));
		try {
			// Three ü need 6 bytes, more than the field's 4.
			w.writeField("\u00fc\u00fc\u00fc", 4);
			fail();
		} catch (FieldOverflowException expected) {
		}
		// native2ascii writes upper-case hex, and ascii2native reads lower-case hex too.
		assertEquals("B\\u00FCcher", encodingUtils.native2ascii("B\u00fccher"));
		assertEquals("B\u00fccher", encodingUtils.ascii2native("B\\u00fccher"));
		assertEquals("\ud83d\ude00x", encodingUtils.XmlNumericDecode(encodingUtils.XmlNumericEncode("\ud83d\ude00x")));
		// A surrogate pair counts as one code point, so "a" and the pair give 2.
		assertTrue(encodingUtils.getLengthInCodePoints("a\ud83d\ude00") == 2);
	}

	@Test
	public void loadsFromAFolderWithASpace() throws Exception {
		File f = new File(tmp.newFolder("char sets"), "tiny.cnv");
		Files.copy(writeCharset().toPath(), f.toPath());
		assertEquals(4, CharsetData.load(f.toURI().toString()).getMaxBytesPerChar());
	}

	@Test
	public void aFieldFollowsTheCharsWrittenBeforeIt() throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		wmOutputStreamWriter w = new wmOutputStreamWriter(bos, StandardCharsets.UTF_8.newEncoder());
		w.write(new char[] {'a'});
		w.writeField("b", 2);
		// The 'a' written before comes out ahead of the field, and "b" is padded to 2 with a zero.
		assertEquals("[97, 98, 0]", Arrays.toString(bos.toByteArray()));
		// Chars 1 and 2, "bc", take one UTF-8 byte each, 2 in all.
		assertEquals(2, w.calculateSize("abcd", 1, 2));
	}

	@Test
	public void ascii2nativeKeepsPlainPaths() {
		assertEquals("/usr/local/bin", encodingUtils.ascii2native("/usr/local/bin"));
		assertEquals("C:\\users\\u", encodingUtils.ascii2native("C:\\users\\u"));
	}
}
