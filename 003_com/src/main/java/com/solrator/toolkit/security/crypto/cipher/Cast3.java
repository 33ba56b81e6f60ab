/*
 * Implements a JCE CipherSpi for an 8-byte block cipher with 40 to 64 bit keys, where CBC is the
 * only mode and PKCS5Padding the only padding accepted. engineInit maps the mode, picks or checks
 * the IV, resets the chain to that IV and expands the key through setKey and generateSubkeys into
 * 24 subkey words. engineUpdate and engineDoFinal dispatch on opmode to encryptInto or
 * decryptInto. Both share buffer, bufferedCount and chainBlock, so input can arrive in pieces of
 * any length. Decryption always holds back its newest plaintext block in lastDecryptedBlock so
 * that removePadding can strip it at the end. After each final call the chain returns to the IV.
 */
package com.solrator.toolkit.security.crypto.cipher;

import com.solrator.toolkit.security.fips.SecurityEngine;
import com.solrator.toolkit.security.provider.Entrust;
import com.solrator.toolkit.security.spec.Cast3ParameterSpec;
import com.solrator.toolkit.util.SecureUtils;

import iaik.utils.CryptoUtils;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.CipherSpi;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

/**
 * All per-message state lives in instance fields, so one instance carries one message at a time.
 * engineInit and engineDoFinal are the two points where that state is reset.
 */
public final class Cast3 extends CipherSpi {

    /**
     * The arrays have fixed sizes: 24 subkey words for 12 rounds of a masking word plus a rotation
     * count, and three 8-byte block arrays. opmode stays 0 until engineInit runs, so engineUpdate
     * called before init returns null or 0.
     */
    public Cast3() {
        subkeys = new int[24];
        keyBitLength = 0;
        buffer = new byte[8];
        bufferedCount = 0;
        lastDecryptedBlock = new byte[8];
        hasPendingBlock = false;
        chainBlock = new byte[8];
        closed = false;
    }

    /**
     * Byte 3 is the most significant byte. For 0x11223344, extractByte3 gives 0x11 and
     * extractByte0 gives 0x44. The unsigned shift and the mask keep every result in 0..255, so it
     * is never a negative table index.
     */
    private int extractByte3(int i) {
        return i >>> 24 & 255;
    }

    private int extractByte2(int i) {
        return i >>> 16 & 255;
    }

    private int extractByte1(int i) {
        return i >>> 8 & 255;
    }

    private int extractByte0(int i) {
        return i & 255;
    }

    /**
     * The rotation count comes from an odd subkey and lies in 0..31. For n = 0 the right shift is
     * by 32, which Java reduces to a shift of 0, so the result is value | value, which is value
     * unchanged. Example: rotateLeft(0x80000001, 1) gives 0x00000003.
     */
    private int rotateLeft(int value, byte n) {
        return value << n | value >>> 32 - n;
    }

    /**
     * Reverses the byte order of a word. For 0x11223344, the first step swaps the bytes inside
     * each 16-bit half to get 0x22114433, and the second step swaps the halves to get 0x44332211.
     * The block code uses it to turn words packed least significant byte first into big-endian
     * values and back again.
     */
    private int swapWordBytes(int x) {
        x = (x & 0xff00ff00) >>> 8 | (x & 0xff00ff) << 8;
        x = x >>> 16 | x << 16;
        return x;
    }

    /**
     * Reads the key as three big-endian words and builds eighteen working words r0..r17 in six
     * groups of three. Each group is chained from the previous group through sBox5 to sBox8
     * lookups, and four subkeys are drawn from each group. The first three groups fill the even
     * indices 0..22, which are the masking words. The last three fill the odd indices 1..23, which
     * are cut down to rotation counts at the end.
     */
    private void generateSubkeys(int k[]) {
        // Ten selected key bytes. z[0] and z[9] come from k[2], and the other eight are the bytes
        // of k[0] and k[1] in order.
        int z[] = new int[10];
        int r0 = 0;
        int r1 = 0;
        int r2 = 0;
        int r3 = 0;
        int r4 = 0;
        int r5 = 0;
        int r6 = 0;
        int r7 = 0;
        int r8 = 0;
        int r9 = 0;
        int r10 = 0;
        int r11 = 0;
        int r12 = 0;
        int r13 = 0;
        int r14 = 0;
        int r15 = 0;
        int r16 = 0;
        int r17 = 0;
        z[0] = 255 & extractByte2(k[2]);
        z[1] = 255 & extractByte3(k[0]);
        z[2] = 255 & extractByte2(k[0]);
        z[3] = 255 & extractByte1(k[0]);
        z[4] = 255 & extractByte0(k[0]);
        z[5] = 255 & extractByte3(k[1]);
        z[6] = 255 & extractByte2(k[1]);
        z[7] = 255 & extractByte1(k[1]);
        z[8] = 255 & extractByte0(k[1]);
        z[9] = 255 & extractByte3(k[2]);
        // First group: r0 mixes k[0] with the bytes of k[1] and one byte of k[2], r1 mixes k[1]
        // with the bytes of r0, and r2 is derived from r1. Every later group repeats this pattern
        // using the previous group's words in place of z, so changing any one line here changes
        // every subkey after it.
        r0 = k[0] ^ sBox5[z[6]] ^ sBox6[z[8]] ^ sBox7[z[5]] ^ sBox8[z[7]] ^ sBox7[z[9]];
        r1 = k[1] ^ sBox5[extractByte3(r0)] ^ sBox6[extractByte1(r0)] ^ sBox7[extractByte2(r0)] ^ sBox8[extractByte0(r0)] ^ sBox8[z[0]];
        r2 = r1 ^ sBox5[z[9]] ^ sBox6[z[0]] ^ sBox7[z[9]] ^ sBox8[z[0]];
        // Each of these even subkeys takes two bytes of r0, two of r1 and one of r2, with each
        // byte passed through a different table.
        subkeys[0] = sBox5[extractByte3(r0)] ^ sBox6[extractByte2(r0)] ^ sBox7[extractByte0(r1)] ^ sBox8[extractByte1(r1)] ^ sBox5[extractByte3(r2)];
        subkeys[2] = sBox5[extractByte1(r0)] ^ sBox6[extractByte0(r0)] ^ sBox7[extractByte2(r1)] ^ sBox8[extractByte3(r1)] ^ sBox6[extractByte2(r2)];
        subkeys[4] = sBox5[extractByte3(r1)] ^ sBox6[extractByte2(r1)] ^ sBox7[extractByte0(r0)] ^ sBox8[extractByte1(r0)] ^ sBox7[extractByte1(r2)];
        subkeys[6] = sBox5[extractByte1(r1)] ^ sBox6[extractByte0(r1)] ^ sBox7[extractByte2(r0)] ^ sBox8[extractByte3(r0)] ^ sBox8[extractByte0(r2)];
        // Second group, chained from r0, r1 and r2. r3 starts from r0, r4 from r1 and r5 from r4,
        // which is the same shape as the first group.
        r3 = r0 ^ sBox5[extractByte3(r1)] ^ sBox6[extractByte1(r1)] ^ sBox7[extractByte2(r1)] ^ sBox8[extractByte0(r1)] ^ sBox7[extractByte3(r2)];
        r4 = r1 ^ sBox5[extractByte2(r3)] ^ sBox6[extractByte0(r3)] ^ sBox7[extractByte3(r3)] ^ sBox8[extractByte1(r3)] ^ sBox8[extractByte2(r2)];
        r5 = r4 ^ sBox5[extractByte3(r2)] ^ sBox6[extractByte2(r2)] ^ sBox7[extractByte1(r2)] ^ sBox8[extractByte0(r2)];
        subkeys[8] = sBox5[extractByte0(r3)] ^ sBox6[extractByte1(r3)] ^ sBox7[extractByte3(r4)] ^ sBox8[extractByte2(r4)] ^ sBox5[extractByte3(r5)];
        subkeys[10] = sBox5[extractByte2(r3)] ^ sBox6[extractByte3(r3)] ^ sBox7[extractByte1(r4)] ^ sBox8[extractByte0(r4)] ^ sBox6[extractByte2(r5)];
        subkeys[12] = sBox5[extractByte0(r4)] ^ sBox6[extractByte1(r4)] ^ sBox7[extractByte3(r3)] ^ sBox8[extractByte2(r3)] ^ sBox7[extractByte1(r5)];
        subkeys[14] = sBox5[extractByte2(r4)] ^ sBox6[extractByte3(r4)] ^ sBox7[extractByte1(r3)] ^ sBox8[extractByte0(r3)] ^ sBox8[extractByte0(r5)];
        // Third group, chained from the second. It supplies the last four masking words, subkeys
        // 16 to 22.
        r6 = r3 ^ sBox5[extractByte3(r4)] ^ sBox6[extractByte1(r4)] ^ sBox7[extractByte2(r4)] ^ sBox8[extractByte0(r4)] ^ sBox7[extractByte3(r5)];
        r7 = r4 ^ sBox5[extractByte2(r6)] ^ sBox6[extractByte0(r6)] ^ sBox7[extractByte3(r6)] ^ sBox8[extractByte1(r6)] ^ sBox8[extractByte2(r5)];
        r8 = r7 ^ sBox5[extractByte3(r5)] ^ sBox6[extractByte2(r5)] ^ sBox7[extractByte1(r5)] ^ sBox8[extractByte0(r5)];
        subkeys[16] = sBox5[extractByte0(r6)] ^ sBox6[extractByte1(r6)] ^ sBox7[extractByte3(r7)] ^ sBox8[extractByte2(r7)] ^ sBox5[extractByte3(r8)];
        subkeys[18] = sBox5[extractByte2(r6)] ^ sBox6[extractByte3(r6)] ^ sBox7[extractByte1(r7)] ^ sBox8[extractByte0(r7)] ^ sBox6[extractByte2(r8)];
        subkeys[20] = sBox5[extractByte0(r7)] ^ sBox6[extractByte1(r7)] ^ sBox7[extractByte3(r6)] ^ sBox8[extractByte2(r6)] ^ sBox7[extractByte1(r8)];
        subkeys[22] = sBox5[extractByte2(r7)] ^ sBox6[extractByte3(r7)] ^ sBox7[extractByte1(r6)] ^ sBox8[extractByte0(r6)] ^ sBox8[extractByte0(r8)];
        // From here the groups feed the odd indices. The byte selection matches the first three
        // groups, but the results become rotation counts.
        r9 = r6 ^ sBox5[extractByte2(r7)] ^ sBox6[extractByte0(r7)] ^ sBox7[extractByte3(r7)] ^ sBox8[extractByte1(r7)] ^ sBox7[extractByte3(r8)];
        r10 = r7 ^ sBox5[extractByte3(r9)] ^ sBox6[extractByte1(r9)] ^ sBox7[extractByte2(r9)] ^ sBox8[extractByte0(r9)] ^ sBox8[extractByte2(r8)];
        r11 = r10 ^ sBox5[extractByte3(r8)] ^ sBox6[extractByte2(r8)] ^ sBox7[extractByte1(r8)] ^ sBox8[extractByte0(r8)];
        subkeys[1] = sBox5[extractByte3(r9)] ^ sBox6[extractByte2(r9)] ^ sBox7[extractByte0(r10)] ^ sBox8[extractByte1(r10)] ^ sBox5[extractByte3(r11)];
        subkeys[3] = sBox5[extractByte1(r9)] ^ sBox6[extractByte0(r9)] ^ sBox7[extractByte2(r10)] ^ sBox8[extractByte3(r10)] ^ sBox6[extractByte2(r11)];
        subkeys[5] = sBox5[extractByte3(r10)] ^ sBox6[extractByte2(r10)] ^ sBox7[extractByte0(r9)] ^ sBox8[extractByte1(r9)] ^ sBox7[extractByte1(r11)];
        subkeys[7] = sBox5[extractByte1(r10)] ^ sBox6[extractByte0(r10)] ^ sBox7[extractByte2(r9)] ^ sBox8[extractByte3(r9)] ^ sBox8[extractByte0(r11)];
        r12 = r9 ^ sBox5[extractByte3(r10)] ^ sBox6[extractByte1(r10)] ^ sBox7[extractByte2(r10)] ^ sBox8[extractByte0(r10)] ^ sBox7[extractByte3(r11)];
        r13 = r10 ^ sBox5[extractByte2(r12)] ^ sBox6[extractByte0(r12)] ^ sBox7[extractByte3(r12)] ^ sBox8[extractByte1(r12)] ^ sBox8[extractByte2(r11)];
        r14 = r13 ^ sBox5[extractByte3(r11)] ^ sBox6[extractByte2(r11)] ^ sBox7[extractByte1(r11)] ^ sBox8[extractByte0(r11)];
        subkeys[9] = sBox5[extractByte0(r12)] ^ sBox6[extractByte1(r12)] ^ sBox7[extractByte3(r13)] ^ sBox8[extractByte2(r13)] ^ sBox5[extractByte3(r14)];
        subkeys[11] = sBox5[extractByte2(r12)] ^ sBox6[extractByte3(r12)] ^ sBox7[extractByte1(r13)] ^ sBox8[extractByte0(r13)] ^ sBox6[extractByte2(r14)];
        subkeys[13] = sBox5[extractByte0(r13)] ^ sBox6[extractByte1(r13)] ^ sBox7[extractByte3(r12)] ^ sBox8[extractByte2(r12)] ^ sBox7[extractByte1(r14)];
        subkeys[15] = sBox5[extractByte2(r13)] ^ sBox6[extractByte3(r13)] ^ sBox7[extractByte1(r12)] ^ sBox8[extractByte0(r12)] ^ sBox8[extractByte0(r14)];
        r15 = r12 ^ sBox5[extractByte3(r13)] ^ sBox6[extractByte1(r13)] ^ sBox7[extractByte2(r13)] ^ sBox8[extractByte0(r13)] ^ sBox7[extractByte3(r14)];
        r16 = r13 ^ sBox5[extractByte2(r15)] ^ sBox6[extractByte0(r15)] ^ sBox7[extractByte3(r15)] ^ sBox8[extractByte1(r15)] ^ sBox8[extractByte2(r14)];
        r17 = r16 ^ sBox5[extractByte3(r14)] ^ sBox6[extractByte2(r14)] ^ sBox7[extractByte1(r14)] ^ sBox8[extractByte0(r14)];
        subkeys[17] = sBox5[extractByte0(r15)] ^ sBox6[extractByte1(r15)] ^ sBox7[extractByte3(r16)] ^ sBox8[extractByte2(r16)] ^ sBox5[extractByte3(r17)];
        subkeys[19] = sBox5[extractByte2(r15)] ^ sBox6[extractByte3(r15)] ^ sBox7[extractByte1(r16)] ^ sBox8[extractByte0(r16)] ^ sBox6[extractByte2(r17)];
        subkeys[21] = sBox5[extractByte0(r16)] ^ sBox6[extractByte1(r16)] ^ sBox7[extractByte3(r15)] ^ sBox8[extractByte2(r15)] ^ sBox7[extractByte1(r17)];
        subkeys[23] = sBox5[extractByte2(r16)] ^ sBox6[extractByte3(r16)] ^ sBox7[extractByte1(r15)] ^ sBox8[extractByte0(r15)] ^ sBox8[extractByte0(r17)];
        // Adding 16 and then masking with 31 maps any word to 0..31, giving (low five bits + 16)
        // mod 32. Example: low bits 3 give 19, and low bits 20 give 36 & 31 = 4. The rounds cast
        // these counts to byte, which keeps them unchanged because they fit in 0..31.
        subkeys[1] += 16;
        subkeys[3] += 16;
        subkeys[5] += 16;
        subkeys[7] += 16;
        subkeys[9] += 16;
        subkeys[11] += 16;
        subkeys[13] += 16;
        subkeys[15] += 16;
        subkeys[17] += 16;
        subkeys[19] += 16;
        subkeys[21] += 16;
        subkeys[23] += 16;
        subkeys[1] &= 31;
        subkeys[3] &= 31;
        subkeys[5] &= 31;
        subkeys[7] &= 31;
        subkeys[9] &= 31;
        subkeys[11] &= 31;
        subkeys[13] &= 31;
        subkeys[15] &= 31;
        subkeys[17] &= 31;
        subkeys[19] &= 31;
        subkeys[21] &= 31;
        subkeys[23] &= 31;
        // Zeroes the intermediate words and the selected key bytes once the schedule is built, so
        // the subkeys array holds the only key-derived result.
        r0 = 0;
        r1 = 0;
        r2 = 0;
        r3 = 0;
        r4 = 0;
        r5 = 0;
        r6 = 0;
        r7 = 0;
        r8 = 0;
        r9 = 0;
        r10 = 0;
        r11 = 0;
        r12 = 0;
        r13 = 0;
        r14 = 0;
        r15 = 0;
        r16 = 0;
        r17 = 0;
        for (int i = 0; i < z.length; i++)
            z[i] = 0;

    }

    /**
     * Checks the length, records the bit length for engineGetParameters, then packs the key bytes
     * big-endian. Byte i goes into word i/4 at shift (3 - i%4)*8. Example with a 5-byte key
     * b0..b4: key[0] = b0b1b2b3 and key[1] = b4 << 24. Keys of at most 8 bytes fill only key[0]
     * and key[1], and key[2] stays zero.
     */
    private void setKey(byte in_key[])
            throws InvalidKeyException {
        int keyBitLen = in_key.length * 8;
        // Throws before keyBitLength or the subkeys are touched here. When called from engineInit,
        // clearState has already zeroed the subkeys, so a rejected key leaves the instance with no
        // usable schedule.
        checkKeyLength(keyBitLen);
        keyBitLength = keyBitLen;
        int key[] = new int[3];
        for (int i = 0; i < keyBitLen / 8; i++)
            key[i / 4] |= (255 & in_key[i]) << (3 - i % 4) * 8;

        generateSubkeys(key);
        // The packed copy of the key is cleared as soon as the subkeys exist.
        key[0] = key[1] = key[2] = 0;
    }

    /**
     * The indexN helpers pass through to extractByteN. Each round function sends byte 1 to sBox1,
     * byte 0 to sBox2, byte 3 to sBox3 and byte 2 to sBox4.
     */
    private int index1(int input) {
        return extractByte1(input);
    }

    private int index0(int input) {
        return extractByte0(input);
    }

    private int index3(int input) {
        return extractByte3(input);
    }

    private int index2(int input) {
        return extractByte2(input);
    }

    /**
     * Combines the masking subkey with a half block by 32-bit wrapping addition, then rotates.
     * This is used by rounds 1, 4, 7 and 10.
     */
    private int rotateLeftOfSum(int x, int y, byte n) {
        return rotateLeft(x + y, n);
    }

    /**
     * Combines by XOR, then rotates. This is used by rounds 2, 5, 8 and 11.
     */
    private int rotateLeftOfXor(int x, int y, byte n) {
        return rotateLeft(x ^ y, n);
    }

    /**
     * Combines by wrapping subtraction (subkey minus half block), then rotates. This is used by
     * rounds 3, 6, 9 and 12.
     */
    private int rotateLeftOfDifference(int x, int y, byte n) {
        return rotateLeft(x - y, n);
    }

    /**
     * Computes ((S1 ^ S2) - S3) + S4. All arithmetic wraps modulo 2^32.
     */
    private int roundFunction1(int input) {
        return (sBox1[index1(input)] ^ sBox2[index0(input)]) - sBox3[index3(input)] + sBox4[index2(input)];
    }

    /**
     * Without extra parentheses Java binds + and - before ^, so this computes ((S1 - S2) + S3) ^
     * S4.
     */
    private int roundFunction2(int input) {
        return sBox1[index1(input)] - sBox2[index0(input)] + sBox3[index3(input)] ^ sBox4[index2(input)];
    }

    /**
     * Java precedence makes this ((S1 + S2) ^ S3) - S4. Adding parentheses in another place would
     * change the cipher.
     */
    private int roundFunction3(int input) {
        return (sBox1[index1(input)] + sBox2[index0(input)] ^ sBox3[index3(input)]) - sBox4[index2(input)];
    }

    /**
     * Runs twelve Feistel rounds on two words that were packed least significant byte first; the
     * byte swaps give the big-endian left half x and right half z. Each round sets a new half to
     * the other half XOR F(rotate(mask combined with right half)), using subkey pair (2i, 2i+1)
     * and round function type 1, 2, 3 in turn. The three variables x, y and z take turns as left
     * and right, so no copy is needed to swap the halves.
     */
    private void encryptBlock(int data[]) {
        int x = data[0];
        int z = data[1];
        x = swapWordBytes(x);
        z = swapWordBytes(z);
        int y = x ^ roundFunction1(rotateLeftOfSum(subkeys[0], z, (byte) subkeys[1]));
        x = z ^ roundFunction2(rotateLeftOfXor(subkeys[2], y, (byte) subkeys[3]));
        z = y ^ roundFunction3(rotateLeftOfDifference(subkeys[4], x, (byte) subkeys[5]));
        y = x ^ roundFunction1(rotateLeftOfSum(subkeys[6], z, (byte) subkeys[7]));
        x = z ^ roundFunction2(rotateLeftOfXor(subkeys[8], y, (byte) subkeys[9]));
        z = y ^ roundFunction3(rotateLeftOfDifference(subkeys[10], x, (byte) subkeys[11]));
        y = x ^ roundFunction1(rotateLeftOfSum(subkeys[12], z, (byte) subkeys[13]));
        x = z ^ roundFunction2(rotateLeftOfXor(subkeys[14], y, (byte) subkeys[15]));
        z = y ^ roundFunction3(rotateLeftOfDifference(subkeys[16], x, (byte) subkeys[17]));
        y = x ^ roundFunction1(rotateLeftOfSum(subkeys[18], z, (byte) subkeys[19]));
        x = z ^ roundFunction2(rotateLeftOfXor(subkeys[20], y, (byte) subkeys[21]));
        // The last round updates y in place. The output is (y, x), so the halves are not swapped
        // after round twelve, which lets decryptBlock use the same structure run in reverse.
        y ^= roundFunction3(rotateLeftOfDifference(subkeys[22], x, (byte) subkeys[23]));
        data[0] = swapWordBytes(y);
        data[1] = swapWordBytes(x);
    }

    /**
     * Inverts encryptBlock by applying the subkey pairs from 22/23 down to 0/1, with function
     * types 3, 2, 1 and the matching combine step for each round. Because encryption skips the
     * final swap, the first step here undoes encryption's round twelve directly.
     */
    private void decryptBlock(int data[]) {
        int x = data[0];
        int z = data[1];
        x = swapWordBytes(x);
        z = swapWordBytes(z);
        int y = x ^ roundFunction3(rotateLeftOfDifference(subkeys[22], z, (byte) subkeys[23]));
        x = z ^ roundFunction2(rotateLeftOfXor(subkeys[20], y, (byte) subkeys[21]));
        z = y ^ roundFunction1(rotateLeftOfSum(subkeys[18], x, (byte) subkeys[19]));
        y = x ^ roundFunction3(rotateLeftOfDifference(subkeys[16], z, (byte) subkeys[17]));
        x = z ^ roundFunction2(rotateLeftOfXor(subkeys[14], y, (byte) subkeys[15]));
        z = y ^ roundFunction1(rotateLeftOfSum(subkeys[12], x, (byte) subkeys[13]));
        y = x ^ roundFunction3(rotateLeftOfDifference(subkeys[10], z, (byte) subkeys[11]));
        x = z ^ roundFunction2(rotateLeftOfXor(subkeys[8], y, (byte) subkeys[9]));
        z = y ^ roundFunction1(rotateLeftOfSum(subkeys[6], x, (byte) subkeys[7]));
        y = x ^ roundFunction3(rotateLeftOfDifference(subkeys[4], z, (byte) subkeys[5]));
        x = z ^ roundFunction2(rotateLeftOfXor(subkeys[2], y, (byte) subkeys[3]));
        y ^= roundFunction1(rotateLeftOfSum(subkeys[0], x, (byte) subkeys[1]));
        data[0] = swapWordBytes(y);
        data[1] = swapWordBytes(x);
    }

    /**
     * Copies input into buffer until it holds 8 bytes or the input runs out, and returns how many
     * input bytes remain. Example: bufferedCount 5 and inLen 10 copy 3 bytes and return 7.
     */
    private int fillBuffer(byte in[], int inOffset, int inLen) {
        int i;
        for (i = 0; inLen > 0 && bufferedCount < 8; inLen--)
            buffer[bufferedCount++] = in[inOffset + i++];

        return inLen;
    }

    /**
     * Returns null rather than an empty array while less than one full block has arrived. Example:
     * bufferedCount 3 and inLen 20: the fill takes 5 bytes and leaves 15, the size is (15 + 8) - 7
     * = 16, and encryptInto writes the buffer block plus one more, leaving 7 bytes buffered.
     */
    private byte[] encryptUpdate(byte in[], int inOffset, int inLen) {
        // Must be computed before fillBuffer changes bufferedCount. Once the buffer is full it
        // points at the first input byte that did not go into the buffer.
        int readStart = (inOffset + 8) - bufferedCount;
        inLen = fillBuffer(in, inOffset, inLen);
        if (bufferedCount < 8)
            return null;
        byte out[] = new byte[computeOutputSize(inLen, false)];
        // bufferReady is true, so encryptInto does not fill again. Because bufferedCount is now 8,
        // its own readStart works out to the value passed in.
        encryptInto(in, readStart, inLen, out, 0, true);
        return out;
    }

    /**
     * Performs CBC encryption. The first block is buffer XOR chainBlock, and each further
     * plaintext block is XORed into the ciphertext still held in block. It encrypts 1 +
     * floor(inLen/8) blocks, where inLen is the input left after filling. It keeps the inLen%8
     * trailing bytes in buffer and the last ciphertext in chainBlock for the next call, and
     * returns the number of bytes written.
     */
    private int encryptInto(byte in[], int inOffset, int inLen, byte out[], int outOffset, boolean bufferReady) {
        int outputSize = 0;
        // Taken before the fill, so it already skips the bytes the fill moves into buffer. It is
        // used only when the buffer becomes full.
        int readStart = (inOffset + 8) - bufferedCount;
        int block[] = new int[2];
        // On a direct call the buffer is filled here first. If it is still partial, the method
        // writes nothing and returns 0, and the bytes stay buffered for later calls.
        if (!bufferReady) {
            inLen = fillBuffer(in, inOffset, inLen);
            if (bufferedCount < 8)
                return 0;
        }
        // Byte i of each half goes to bits 8i, so the least significant byte comes first.
        // encryptBlock's byte swap turns this into big-endian.
        for (int i = 0; i < 4; i++) {
            block[0] |= (255 & (buffer[i] ^ chainBlock[i])) << 8 * i;
            block[1] |= (255 & (buffer[i + 4] ^ chainBlock[i + 4])) << 8 * i;
        }

        // Whole blocks available after the buffered one. The loop below encrypts blocks + 1 blocks
        // in total.
        int blocks = inLen / 8;
        int writeStart = outOffset;
        do {
            encryptBlock(block);
            iaik.utils.CryptoUtils.spreadIntsToBytesLE(block, 0, out, writeStart, block.length);
            writeStart += 8;
            outputSize += 8;
            // Post-decrement: with blocks = 0 the loop exits after one block, and with blocks = 2
            // it exits after three.
            if (0 == blocks--)
                break;
            for (int i = 0; i < 4; i++) {
                // After it has been written out, block still holds the ciphertext words, so XORing
                // the next plaintext bytes into the same byte positions gives ciphertext XOR
                // plaintext, which is the next CBC input.
                block[0] ^= (255 & in[readStart + i]) << 8 * i;
                block[1] ^= (255 & in[(readStart + i) + 4]) << 8 * i;
            }

            readStart += 8;
        } while (true);
        // The bytes left after the last whole block start at readStart, which has moved past every
        // block that was consumed.
        bufferedCount = inLen % 8;
        System.arraycopy(in, readStart, buffer, 0, bufferedCount);
        // The last ciphertext becomes the chaining value, so the next update or the padding block
        // continues the same chain.
        iaik.utils.CryptoUtils.spreadIntsToBytesLE(block, 0, chainBlock, 0, block.length);
        block[0] = block[1] = 0;
        return outputSize;
    }

    /**
     * Applies PKCS#5 padding. The n = 8 - bufferedCount free bytes all get the value n, so 5
     * buffered bytes receive three bytes of 3, and an empty buffer becomes a full block of eight
     * 8s. Encryption therefore always adds at least one byte.
     */
    private int padAndEncryptInto(byte out[], int outOffset) {
        byte padding = (byte) (8 - bufferedCount);
        for (; bufferedCount < 8; bufferedCount++)
            buffer[bufferedCount] = padding;

        // With no new input, fillBuffer copies nothing and the full buffer makes blocks 0. Exactly
        // the padded block is encrypted and 8 is returned.
        return encryptInto(buffer, 0, 0, out, outOffset, false);
    }

    /**
     * The buffer is sized from computeOutputSize and then trimmed. A zero result returns null,
     * which happens for example on the first call that completes only one block, because that
     * block is held back. Example: a fresh instance with inLen 8 gives a size of 8 - 8 = 0 and
     * returns null.
     */
    private byte[] decryptUpdate(byte in[], int inOffset, int inLen) {
        int readStart = (inOffset + 8) - bufferedCount;
        inLen = fillBuffer(in, inOffset, inLen);
        if (bufferedCount < 8)
            return null;
        byte out[] = new byte[computeOutputSize(inLen, false)];
        int outputSize = decryptInto(in, readStart, inLen, out, 0, true);
        if (outputSize == 0)
            return null;
        if (outputSize != out.length)
            out = copyBytes(out, outputSize);
        return out;
    }

    /**
     * Performs CBC decryption with one block always held back. Each call first writes the block
     * held from the previous call. It then decrypts the buffered block and every further whole
     * block, writing all except the last one, which goes to lastDecryptedBlock so that
     * engineDoFinal can strip its padding. It returns the number of bytes written.
     */
    private int decryptInto(byte in[], int inOffset, int inLen, byte out[], int outOffset, boolean bufferReady) {
        int outputSize = 0;
        int readStart = (inOffset + 8) - bufferedCount;
        boolean first = true;
        int block[] = new int[2];
        int writeStart = outOffset;
        if (!bufferReady) {
            // As in encryptInto, a buffer that is still partial returns 0 before the pending block
            // is written. The pending block then stays held.
            inLen = fillBuffer(in, inOffset, inLen);
            if (bufferedCount < 8)
                return 0;
        }
        int blocks = inLen / 8;
        // The held block goes first at writeStart. The blocks decrypted below are written at
        // writeStart + outputSize, so they follow it.
        if (hasPendingBlock) {
            System.arraycopy(lastDecryptedBlock, 0, out, writeStart, 8);
            outputSize += 8;
        }
        // Loads the buffered ciphertext block with the least significant byte first, matching the
        // packing used by encryptInto.
        for (int i = 0; i < 4; i++) {
            block[0] |= (255 & buffer[i]) << 8 * i;
            block[1] |= (255 & buffer[i + 4]) << 8 * i;
        }

        do {
            // Decrypts, then XORs with chainBlock, which holds the previous ciphertext or the IV
            // for the first block of a message.
            decryptBlock(block);
            for (int i = 0; i < 4; i++) {
                block[0] ^= (255 & chainBlock[i]) << 8 * i;
                block[1] ^= (255 & chainBlock[i + 4]) << 8 * i;
            }

            // The chain must move after the XOR, because the XOR needs the older ciphertext. The
            // first block's ciphertext is in buffer; a later block's ciphertext is at readStart -
            // 8 in the input, since readStart has already moved past it.
            if (first == true) {
                System.arraycopy(buffer, 0, chainBlock, 0, 8);
                first = false;
            } else {
                System.arraycopy(in, readStart - 8, chainBlock, 0, 8);
            }
            // Leaving before the write is what holds back the last decrypted block. Example: 16
            // fresh bytes decrypt two blocks, write one and hold one.
            if (0 == blocks--)
                break;
            iaik.utils.CryptoUtils.spreadIntsToBytesLE(block, 0, out, writeStart + outputSize, block.length);
            outputSize += 8;
            // The words must be cleared before the OR-packing below, or the previous plaintext
            // bits would mix into the next ciphertext.
            block[0] = block[1] = 0;
            for (int i = readStart; i < readStart + 4; i++) {
                block[0] |= (255 & in[i]) << 8 * (i - readStart);
                block[1] |= (255 & in[i + 4]) << 8 * (i - readStart);
            }

            readStart += 8;
        } while (true);
        // block now holds the newest plaintext and becomes the pending block. The trailing partial
        // bytes move into buffer for the next call.
        bufferedCount = inLen % 8;
        System.arraycopy(in, readStart, buffer, 0, bufferedCount);
        iaik.utils.CryptoUtils.spreadIntsToBytesLE(block, 0, lastDecryptedBlock, 0, block.length);
        hasPendingBlock = true;
        return outputSize;
    }

    /**
     * Returns 0 when no block is pending. Otherwise p is the last byte of the pending block and
     * must be 1..8, and bytes 8-p through 6 must all equal p. It then writes 8-p bytes. Example:
     * b0..b4,3,3,3 gives p = 3, checks bytes 6 and 5, and writes 5 bytes; p = 8 writes none. Bytes
     * are signed, so a value of 128 or more is negative and is rejected.
     */
    private int removePadding(byte out[], int outOffset)
            throws BadPaddingException {
        if (!hasPendingBlock)
            return 0;
        // The flags are cleared before the checks, so a BadPaddingException still leaves no
        // pending block behind.
        hasPendingBlock = false;
        bufferedCount = 0;
        if (lastDecryptedBlock[7] <= 0 || lastDecryptedBlock[7] > 8)
            throw new BadPaddingException();
        // For p = 1 the loop does not run, because the start index 6 is already below 8 - 1.
        for (int i = 6; i >= 8 - lastDecryptedBlock[7]; i--)
            if (lastDecryptedBlock[i] != lastDecryptedBlock[7])
                throw new BadPaddingException();

        int outputSize = 8 - lastDecryptedBlock[7];
        System.arraycopy(lastDecryptedBlock, 0, out, outOffset, outputSize);
        return outputSize;
    }

    /**
     * Truncating copy used to shrink an output array to its real length. count must not exceed
     * in.length.
     */
    private byte[] copyBytes(byte in[], int count) {
        byte out[] = new byte[count];
        System.arraycopy(in, 0, out, 0, count);
        return out;
    }

    /**
     * Called by engineInit before a new IV and key are installed. It clears the block arrays
     * through SecureUtils, resets the counters and flags, and zeroes all subkey words.
     */
    private void clearState() {
        SecureUtils.wipe(chainBlock);
        SecureUtils.wipe(buffer);
        SecureUtils.wipe(lastDecryptedBlock);
        bufferedCount = 0;
        hasPendingBlock = false;
        closed = false;
        for (int i = 0; i < subkeys.length; i++)
            subkeys[i] = 0;

    }

    /**
     * Accepts 40 to 64 bits inclusive in whole bytes. Example: 48 passes, while 72 fails the range
     * test and 44 fails the multiple-of-8 test.
     */
    private void checkKeyLength(int keylen)
            throws InvalidKeyException {
        if (keylen > 64 || keylen < 40)
            throw new InvalidKeyException("Key must be between 40 and 64 bits in length");
        if (keylen % 8 != 0)
            throw new InvalidKeyException("Key length must be a multiple of 8 bits");
        else
            return;
    }

    // Wrap and unwrap modes are handled as encrypt and decrypt.
    private static int toCastMode(int mode) {
        // The JCE mode constants are ENCRYPT_MODE 1, DECRYPT_MODE 2, WRAP_MODE 3 and UNWRAP_MODE
        // 4. Any other value passes through unchanged, in which case opmode is neither 1 nor 2 and
        // engineUpdate produces no output.
        if (mode == 3)
            return 1;
        if (mode == 4)
            return 2;
        else
            return mode;
    }

    /**
     * Accepts only "CBC", in any letter case. Nothing is stored, because CBC is the only path the
     * code has.
     */
    protected void engineSetMode(String mode)
            throws NoSuchAlgorithmException {
        String cbc = "CBC";
        if (!mode.equalsIgnoreCase(cbc))
            throw new NoSuchAlgorithmException((new StringBuffer()).append("Cipher mode ").append(mode).append(" not supported with CAST3!").toString());
        else
            return;
    }

    /**
     * Accepts only "PKCS5Padding", in any letter case. The padding itself is applied by
     * padAndEncryptInto and checked by removePadding.
     */
    protected void engineSetPadding(String padding)
            throws NoSuchPaddingException {
        if (!padding.equalsIgnoreCase("PKCS5Padding"))
            throw new NoSuchPaddingException((new StringBuffer()).append("Cipher padding ").append(padding).append(" not supported with CAST3!").toString());
        else
            return;
    }

    /**
     * The block size is fixed at 8 bytes, matching the literal 8 used throughout the buffering
     * code.
     */
    protected int engineGetBlockSize() {
        SecurityEngine.assertCryptoOperationsAllowed();
        return 8;
    }

    /**
     * Requires RAW format and reports the encoded length in bits. Example: a 5-byte key gives 40
     * and an 8-byte key gives 64, while 4 or 9 bytes throw.
     */
    protected int engineGetKeySize(Key key)
            throws InvalidKeyException {
        SecurityEngine.assertCryptoOperationsAllowed();
        if (!key.getFormat().equals("RAW"))
            throw new InvalidKeyException("Key must be RAW!");
        int keyBits = 8 * key.getEncoded().length;
        if (keyBits >= 40 && keyBits <= 64)
            return keyBits;
        throw new InvalidKeyException("Key length is outside supported range for CAST3");
    }

    /**
     * Reports the bound for a final call, including the padding block on encryption.
     */
    protected int engineGetOutputSize(int inputLen) {
        SecurityEngine.assertCryptoOperationsAllowed();
        return computeOutputSize(inputLen, true);
    }

    /**
     * The upper bound on output. For encryption, the input is rounded down to whole blocks, plus
     * one block on a final call: 13 new bytes give 16 and 16 give 24. For decryption, one block is
     * subtracted for the hold-back unless a block is already pending. A final call with whole
     * blocks adds one back. Example: 16 bytes on a fresh final decrypt give 16 + 8 - 8 = 16,
     * against at most 8 + 7 real bytes.
     */
    private int computeOutputSize(int inputLen, boolean doFinal) {
        int blockLength = 8;
        // Counts the bytes already buffered together with the new ones, because both are processed
        // in the same call.
        int remainderInLen = (inputLen + bufferedCount) % blockLength;
        int outputSize = 0;
        if (opmode == 2) {
            if (doFinal) {
                outputSize = inputLen + bufferedCount - remainderInLen;
                // In the final decrypt case the block held back during the call is flushed by
                // removePadding, so it counts toward the bound.
                if (remainderInLen == 0)
                    outputSize += blockLength;
                if (outputSize >= blockLength && !hasPendingBlock)
                    outputSize -= blockLength;
            } else {
                outputSize = inputLen + bufferedCount - remainderInLen;
                if (outputSize >= blockLength && !hasPendingBlock)
                    outputSize -= blockLength;
            }
        } else if (doFinal) {
            outputSize = (inputLen + bufferedCount - remainderInLen) + blockLength;
        } else {
            outputSize = inputLen + bufferedCount - remainderInLen;
        }
        return outputSize;
    }

    /**
     * Returns a copy so callers cannot change the IV that engineDoFinal uses to reset the chain.
     * It returns null before the first init.
     */
    protected byte[] engineGetIV() {
        SecurityEngine.assertCryptoOperationsAllowed();
        if (iv == null)
            return null;
        else
            return iv.clone();
    }

    /**
     * Builds the spec from keyBitLength and the IV and looks up parameters by algorithm name and
     * provider name. Any failure returns null instead of throwing. Before init, the bit length is
     * 0 and the IV is null.
     */
    protected AlgorithmParameters engineGetParameters() {
        SecurityEngine.assertCryptoOperationsAllowed();
        AlgorithmParameters params = null;
        AlgorithmParameterSpec spec = new Cast3ParameterSpec(keyBitLength, iv);
        try {
            params = AlgorithmParameters.getInstance("Cast3", "Entrust");
            params.init(spec);
        } catch (Exception e) {
            params = null;
        }
        return params;
    }

    /**
     * Delegates with no spec, so encryption gets a random IV. A decrypt without an IV fails in
     * setIv, and that InvalidAlgorithmParameterException is rethrown here as an
     * InvalidKeyException with no message.
     */
    protected void engineInit(int mode, Key key, SecureRandom random)
            throws InvalidKeyException {
        SecurityEngine.assertCryptoOperationsAllowed();
        try {
            engineInit(mode, key, (AlgorithmParameterSpec) null, random);
        } catch (InvalidAlgorithmParameterException e) {
            throw new InvalidKeyException();
        }
    }

    /**
     * The spec type and key format are checked before clearState, so those rejections leave the
     * previous state in place. After that the order is: clear, choose the IV, set opmode, start
     * the chain at the IV, and expand the key.
     */
    protected void engineInit(int mode, Key key, AlgorithmParameterSpec spec, SecureRandom random)
            throws InvalidKeyException, InvalidAlgorithmParameterException {
        SecurityEngine.assertCryptoOperationsAllowed();
        mode = toCastMode(mode);
        if (spec != null && !(spec instanceof Cast3ParameterSpec))
            throw new InvalidAlgorithmParameterException("Parameters must be of type Cast3ParameterSpec");
        if (!key.getFormat().equals("RAW"))
            throw new InvalidKeyException("Key must be RAW!");
        clearState();
        setIv(mode, spec, random);
        opmode = mode;
        // The chain starts at the IV and copies its first eight bytes.
        System.arraycopy(iv, 0, chainBlock, 0, 8);
        bufferedCount = 0;
        hasPendingBlock = false;
        byte keyBytes[] = key.getEncoded();
        try {
            setKey(keyBytes);
        } finally {
            // The encoded key bytes are handed to SecureUtils.wipe even when setKey throws.
            SecureUtils.wipe(keyBytes);
        }
    }

    /**
     * Uses the spec's IV when it has one. Otherwise encryption (mode 1, after wrap has been
     * mapped) draws 8 fresh bytes from the supplied random, or from the provider's default when
     * random is null. Decryption without an IV throws.
     */
    private void setIv(int mode, AlgorithmParameterSpec spec, SecureRandom random)
            throws InvalidAlgorithmParameterException {
        byte Iv[] = null;
        if (spec != null)
            Iv = ((Cast3ParameterSpec) spec).getIV();
        if (Iv == null) {
            if (mode != 1)
                throw new InvalidAlgorithmParameterException("You have to specify an IV in decrypt mode!");
            if (random == null)
                random = Entrust.getDefaultSecureRandomInstance();
            Iv = new byte[8];
            random.nextBytes(Iv);
        }
        iv = Iv;
    }

    /**
     * Null params fall back to the spec path. Otherwise the params are converted to the class's
     * parameter spec type, and a conversion failure becomes an InvalidAlgorithmParameterException
     * without a cause.
     */
    protected void engineInit(int mode, Key key, AlgorithmParameters params, SecureRandom random)
            throws InvalidKeyException, InvalidAlgorithmParameterException {
        SecurityEngine.assertCryptoOperationsAllowed();
        if (params == null) {
            engineInit(mode, key, (AlgorithmParameterSpec) null, random);
        } else {
            try {
                // The spec Class is looked up by name on first use and cached in the static field.
                AlgorithmParameterSpec spec = params.getParameterSpec(cast3ParameterSpecClass != null ? cast3ParameterSpecClass : (cast3ParameterSpecClass = classForName("com.solrator.toolkit.security.spec.Cast3ParameterSpec")));
                engineInit(mode, key, spec, random);
            } catch (InvalidParameterSpecException e) {
                throw new InvalidAlgorithmParameterException();
            }
        }
    }

    /**
     * Returns null when opmode is neither 1 nor 2, and when the input only adds to the buffer or
     * produces only a held-back decrypt block.
     */
    protected byte[] engineUpdate(byte in[], int inOffset, int inLen) {
        SecurityEngine.assertCryptoOperationsAllowed();
        byte out[] = null;
        if (opmode == 1)
            out = encryptUpdate(in, inOffset, inLen);
        else if (opmode == 2)
            out = decryptUpdate(in, inOffset, inLen);
        return out;
    }

    protected int engineUpdate(byte in[], int inOffset, int inLen, byte out[], int outOffset)
            throws ShortBufferException {
        SecurityEngine.assertCryptoOperationsAllowed();
        if (outOffset < 0)
            throw new ArrayIndexOutOfBoundsException();
        // The room check runs before any state changes, so a ShortBufferException leaves the
        // buffered bytes and the chain untouched.
        if (outOffset + computeOutputSize(inLen, false) > out.length)
            throw new ShortBufferException();
        if (opmode == 1)
            return encryptInto(in, inOffset, inLen, out, outOffset, false);
        if (opmode == 2)
            return decryptInto(in, inOffset, inLen, out, outOffset, false);
        else
            return 0;
    }

    protected byte[] engineDoFinal(byte in[], int inOffset, int inLen)
            throws IllegalBlockSizeException, BadPaddingException {
        SecurityEngine.assertCryptoOperationsAllowed();
        try {
            // The array is sized by the same bound the inner call checks against, with no state
            // change in between, so the inner ShortBufferException branch does not trigger for
            // this call.
            byte out[] = new byte[computeOutputSize(inLen, true)];
            int outputSize = engineDoFinal(in, inOffset, inLen, out, 0);
            if (outputSize != out.length)
                out = copyBytes(out, outputSize);
            return out;
        } catch (ShortBufferException e) {
            throw new ArrayIndexOutOfBoundsException();
        }
    }

    /**
     * Finishes the message. For encryption it processes the remaining input and then appends the
     * padded block. For decryption it processes the remaining input and then appends the unpadded
     * pending block. Decryption input must bring the total of buffered and new bytes to a whole
     * number of blocks, which is checked before anything is processed.
     */
    protected int engineDoFinal(byte in[], int inOffset, int inLen, byte out[], int outOffset)
            throws ShortBufferException, IllegalBlockSizeException, BadPaddingException {
        SecurityEngine.assertCryptoOperationsAllowed();
        if (outOffset < 0)
            throw new ArrayIndexOutOfBoundsException();
        // Example: 5 buffered bytes plus 11 new bytes total 16 and pass, while plus 10 new bytes
        // they total 15 and throw.
        if (opmode == 2 && (inLen + bufferedCount) % 8 != 0)
            throw new IllegalBlockSizeException();
        if (outOffset + computeOutputSize(inLen, true) > out.length)
            throw new ShortBufferException();
        int outputSize = 0;
        try {
            if (opmode == 1) {
                outputSize = encryptInto(in, inOffset, inLen, out, outOffset, false);
                outputSize += padAndEncryptInto(out, outOffset + outputSize);
            } else if (opmode == 2) {
                outputSize = decryptInto(in, inOffset, inLen, out, outOffset, false);
                outputSize += removePadding(out, outOffset + outputSize);
            }
        } finally {
            SecureUtils.wipe(buffer);
            SecureUtils.wipe(lastDecryptedBlock);
            bufferedCount = 0;
            hasPendingBlock = false;
            System.arraycopy(iv, 0, chainBlock, 0, 8);
        }
        return outputSize;
    }

    /**
     * Turns a missing class into a NoClassDefFoundError, an unchecked error, so callers need no
     * checked-exception handling.
     */
    static Class classForName(String name) {
        Class clazz;
        try {
            clazz = Class.forName(name);
        } catch (ClassNotFoundException cnfe) {
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
        return clazz;
    }

    /**
     * Read by the three round functions, each time indexed by one byte of the rotated round input.
     */
    private static final int sBox1[] = {
            -961541346, -796063411, -1784892343, -1923932748, 1273066438, 1466450843, 311043154, 255849338,
            -784456192, -855077807, -1909889196, -1619044865, 1605300516, 1322510525, 144980547, 460847099,
            -1062605447, 1921107127, 1266117802, -9065635, -115716871, 1249540685, 1901151619, -875179563,
            -894859264, 1970688364, 1095826939, -80217606, -162024385, 1329591279, 2086742941, -813695493,
            -2132133726, 1754407941, -632313609, 1015695041, -769860658, 831830050, -2070371063, 1717794991,
            -1336046910, 1382314124, -387976262, 130664497, -480661697, 225422332, -1247782363, 1501025272,
            -1995678151, -2069723647, -1956118762, -2136174552, -1998087182, -2059070987, -1887456219, -1955150337,
            1808423873, 1809399216, 1738152424, 1652489163, 1834969816, 1790959440, 1722205433, 1803532792,
            -2061844019, 1402922442, 1067940126, -297084253, -1327886207, 1685203804, 25226565, -578995543,
            52980103, -697572794, -1111315833, 1824626876, 1009138279, -326556230, -2084645104, 1483545276,
            -1967944578, 1904839024, -394484887, 488983326, 192775610, -114321510, 1801554496, -1737744750,
            -912603769, 1042158763, -1565904712, 1482961581, 1145666424, -1117440324, 658490826, -597348164,
            -1007781007, -1953480446, 5597172, 1334936406, -122962291, -1294019867, 915565134, 1952559996,
            -1024078267, -1991863013, 185974333, 1144325618, -246554504, -1087019269, 1069167398, 2053979839,
            -1011304898, -407158202, 944583297, 318665451, -1962126155, -1505690078, 1951366582, 1485768888,
            675749190, 15791095, -733915905, -244371428, 1859985819, 1222973955, -1661423874, -1201310529,
            -1928932227, 1226568754, -1507165914, 1690819320, 1515668625, -1661042971, 2065496348, -1230426608,
            2024569212, -1094798572, 1436547614, -1764915036, -1506136457, 1699034593, -1993160920, 1122044549,
            -2126538714, -1961518615, 1927390163, 1994477063, 1084789131, 1139459850, -1293559047, -1302262134,
            320853374, 381813777, -354017117, -492755308, -574264479, -693557627, 770938064, 652828805,
            -914722877, -1593552549, -338090098, -2061728851, -1548833124, -905803948, -1928430977, -269113371,
            -68558948, -1848457752, -783700282, -1099360950, -1698058135, -151423352, -1271519370, -790548858,
            -893607068, 490099582, 550597241, -113608878, 558957701, -53104966, -859100825, 314710144,
            811207837, -395451668, -569637754, 199894149, -691440253, 53021202, 926219148, -488037242,
            -1051467439, 1979180874, -202486898, 1210180112, -1366042583, 270264797, -1746284556, 722737212,
            88459524, -1172167940, 965462066, -1970488808, 1783438027, -656406759, 1574425988, -301721539,
            -992344354, -673043503, 236295151, 458117563, 2100340535, 1866519842, -1221924155,
            -1373159886, -1076664570, -1571439063, 1994592799, 1846350396, 2382809, 453778473, -917338760,
            -636726723, -2055089169, 771345315, 507254642, -1174881851, 1457927200, -155774356, -1057273145,
            1644729289, -2034342684, 621797248, 494673086, -1300617354, 1461846225, -77839248, -1043091062,
            1812216894, -1879591780, -237999930, -1677443055, -459838866, 1027945533, 1076870802, 671358731,
            1589914168, 2083042789, 213635924, 1646835310, 386142381, -894123713, -1098108738, -761958796,
            -1374939586
    };
    /**
     * The second round-function table, indexed by byte 0 of the round input.
     */
    private static final int sBox2[] = {
            -1028838306, 424511411, -2101270578, 1455097385, 1753877882, -1222192702, 569630275, -187864286,
            -2000344740, 1589277095, -887821897, 381079895, 618409889, -94807819, 1802663756, -1155365936,
            110979670, -2080646035, 298288473, -1657603350, 371432183, -1619897179, 102289320, -2083378271,
            1351576374, -562377559, 1148933543, -950349407, 1095193737, -818687099, 1471713511, -787425375,
            1628777310, 948446217, -643007523, -2010804291, 643422084, 1968605049, -1776880973, -939148630,
            29365466, 1432816324, -1077485792, -416100328, 1341254509, 494072355, -60090996, -1481376201,
            -1532321210, 1419606870, 1832522020, -1827639167, 1501327386, -1415382628, -1771121611, 1873086165,
            -939157153, 855946164, 121220001, -161295378, 1004970153, -826768850, -147667531, 222189125,
            -881796324, 1087656183, -1286033258, 1050866169, -1589142996, 800796209, -655488623, 1439718640,
            702086814, -1485314330, 1398349564, -550820342, 1292236907, -1010563165, 846184588, -1141951438,
            240145684, 304491264, -1181068777, -1532033621, -939875056, -683727929, 2119250016, 1783346407,
            -787336076, -807191553, 1709632233, 2128029376, 291113963, 103687397, -1348114505, -1198677789,
            1749867548, 1494334289, 3523725, 809269327, 1339318486, 2110484650, 797650275, 425512296,
            -1873163496, -1532308087, -7665565, -827381897, -1234692957, -2064669371, -705256882, -415626795,
            -1394369276, -46087129, 1030221410, 1787662306, 2028302329, 602900190, -291036161, -1233593981,
            -1994600931, -627241746, 514077927, 1341072573, 1539037135, 128286078, -810601753, -1796775673,
            1777836118, 1115367869, 1778223308, 1334151203, 937665142, 404509386, 954299723, 433448234,
            1677623892, 1171840429, 1683908023, 1301045009, 1034125729, 356646137, 843642950, 375458200,
            -1342247586, 1284067435, 1520249437, -1241350432, 1767840251, -2077172051, -1655289174, 2096008621,
            464899902, -180075099, -280374621, 206593515, -564857215, 873094543, 746659565, -938976791,
            -901535914, -1011448053, -1567425321, -1592065611, 1867537548, 1850477681, 254038201, 125514914,
            -889735470, -835802174, -1599245784, -1408737700, 1626237033, 1718181423, 89299588, 144077951,
            231023950, -68683172, -1771923928, 1746990217, 274781970, -457147500, -1929357259, 1929355481,
            858993751, -938395724, -1406530131, 1567121318, 580202405, -780008412, -1140307011, 1178654733,
            1876273387, 605880582, -1482956693, -396132340, 1372703455, 528372422, -1643946650, -684249849,
            -585323927, -1813334765, 334261507, 1542346675, -343561836, -1557963696, 615166073, 1767063941,
            -1463013917, 1118525689, 1027539692, -798982562, -1753622045, 1937921584, 182471325, -360125164,
            1708617603, -1960686324, -248802798, 438457717, 1370904092, -1293396720, -882698686, 778752340,
            -857362453, 2110842796, -1527464840, 385681848, 958534689, -1993472931, 1497788566, -371344225,
            1418827503, -535000208, 1059019412, -1972742452, -1501009832, 269219510, -1020210503, 2011200610,
            175367667, 767933138, 700487313, 239268885, -1912195314, -1552745687, -1439281152, -2065858448,
            -1646945046, -1099466991, -1169658604, -1692772598, 490186556, 929039499, 996819728, 275124400
    };
    /**
     * The third round-function table, indexed by byte 3 of the round input.
     */
    private static final int sBox3[] = {
            -2030714046, -1036920317, 1679035117, 312396190, 1056180204, 1875614047, -533191847, -1178992060,
            1917995029, 980786760, -1287053715, -879867042, -434373214, -1846793884, 668918730, 1513804286,
            582860480, 767598458, 215961729, 317346127, -1711690092, -1744157679, -1883083174, -1517633225,
            1202363206, 1796417416, 1625664148, 1606053746, -648103136, -784184904, -88407689, -609030309,
            132219611, 1942408664, 1735899368, 194096568, -195583397, -2077416827, -1986472525, -607098206,
            -1121200944, -466058083, -566905589, -1656101303, 1503805559, 784816782, 454478205, 1290777879,
            -1470757080, -1798934898, 2085427913, 2065355642, -559549523, -48424677, 328425474, 824135485,
            590151666, 498064242, -563545665, -645782410, 1259929211, 1083759746, -1820142734, -1684509346,
            45881146, 1445011067, 546086551, 1180622822, 2049741782, 730504551, 1152460259, 1031459964,
            1934806253, 985975458, 1385203799, 189226788, 847477592, 1430040540, 870315810, 1577272708,
            -1490208584, -643212848, 1745257659, 930317621, -651662674, -1194192791, 794490992, 1970492751,
            -421326914, -1975307790, 808729774, 1600912136, -1915277416, -719593664, 1584055565, 528186145,
            -1573366109, 643778976, -1275085614, 525433792, 1884239009, -1067145667, 1297170697, -812532582,
            1572556840, -444591497, 1878798705, -587189709, -1912945587, 715120310, -1353200235, 416751981,
            206995792, -1591285724, 1216634547, -561789184, 515126615, -1647456797, 1397449768, -244851899,
            1677028106, -34205944, 514424261, -1714196468, 1599170563, -1001830150, 387122952, -1890518748,
            1047281271, -1292099017, -1671438630, 579056015, -2063598598, 525649263, 274824938, -1985751184,
            -1953777504, 35316682, 172026747, -1181541784, 475137044, -1444555567, -1626892466, 550963688,
            -1678488879, -579124516, -1126912842, -475812483, -470527354, -1610542044, -7629192, -1784464122,
            909592530, 1486508699, 451434150, 1706267461, 1627472784, 566997260, 1119016257, 598414189,
            -1226146833, -2104937012, 1462551770, 2072794541, 110649037, 1018617361, -108986108, -347489642,
            -1923079840, -1655351237, 1730955548, 1741960831, 590329925, 373991067, -477129223, -167614203,
            411957048, -1375751416, -1000976645, 1112780620, 1684803391, -854398582, -1415966428, 28751372,
            -618453405, 1730416453, 611650700, -1559537343, -1149040817, 815080854, 1674260292, -478046868,
            -2049305104, 1494423984, -415713953, 163338248, -1076326337, 1693073064, -887650385, 849149623,
            896844711, -44807969, 1416004286, -2035944979, 926252305, -758469226, 1962507353, -1693359507,
            563819350, -1762821239, -1477277837, 969246456, -589665981, 2133245859, 1626144685, -89827711,
            679554261, -2043299042, -1245298845, 446560448, -898160425, 1517148171, 1503456964, -660768536,
            751587432, -386970037, 1012612895, -793543638, -1115736120, 1191224662, -2101908927, 1089966929,
            302996071, -485347026, 689582745, -664658438, -2004302976, 1844305244, -1473155346, 1573192320,
            -2089644353, 1742785117, 258012542, -667597623, -1685965254, 1379779213, 347990769, -30286453,
            -469414556, 948053184, 1531672329, -1666846012, -801804600, 196824593, 1487209665, -2001273111
    };
    /**
     * The fourth round-function table, indexed by byte 2 of the round input.
     */
    private static final int sBox4[] = {
            357239746, -1634554666, -388803026, 1618686576, -515315592, 2140664022, 414157229, -1934237815,
            1244195264, -814360977, -1430792838, 1018316331, -1253032005, 1035165241, 1435215241, -947591883,
            -242176905, 663450400, -1369145825, 2140101906, 1746203496, -1075155418, 642585315, -524745,
            541206978, -132687297, 2126077695, -1321877780, -1346556316, 1857420823, -456069109, 1001733718,
            -2142623511, -414711351, -717912771, -1556076858, -781373024, -1307796632, -1680835076, -529346513,
            1758212514, 23908125, 1050083862, 1449728454, 797729535, 1526201919, 1647192690, 532667933,
            1668157344, 1235886528, -675360240, -393459269, -403614276, -575339113, 1496409694, 2134314622,
            1968795996, 1375059122, -559548785, -2694882, -90108884, -701145570, 1601634076, 2139749009,
            -1709956486, -1864466134, -686837870, -676880504, 513069505, 22026542, 1324524624, 1407907380,
            1039503481, 548994966, 1701051590, 1803386839, -1549892089, -1552975995, -212350928, -397681523,
            2144634319, 2019007193, -1062021209, -1050974998, -28603759, -533772322, 1352399710, 1076597643,
            -1491824582, -1086097533, 23950147, 107038485, 946542493, 829020079, -1702490702, -2074011730,
            244711761, -117166987, -1964245883, 2090109754, -1213048808, 1153693392, 621740100, -550634026,
            -1097840549, 1588159140, 827010990, -911335298, 4426562, -332671101, -1938123826, 1886446561,
            -324458984, -2039035783, -1721042004, -28282809, -1465025468, -898062289, -949624922, -1595185274,
            -745617180, -1498868402, -1585848521, -1064691549, -1804180012, -504793178, -374810976, -2141333715,
            1729562498, 701269430, -100009658, -1232750440, 397602489, 1279491358, -1881824562, -622208928,
            517400449, 1504432678, -1740514920, -932290485, 1686942169, 677990481, -430594232, -1317478313,
            -2031705185, -1217011741, 431026303, 744051538, -11993845, -919049914, 2008651042, 1227486429,
            1410772898, 1849774175, -932490177, -482133235, 963453445, 443281525, -1283426198, -1922887626,
            -174840791, 269880105, -2014467499, 1974906382, 1117077440, -1546603864, 740851614, -701566130,
            -72204317, 398085332, -1939273100, 1656561030, 1532028092, -1389498273, 829982002, -918298633,
            328859848, 424980099, 1617484912, 2068989403, -709930114, -915429633, -1471690594, -1444339684,
            646838076, 665530706, 1216346319, 1302873823, -378468244, -521449356, -2001806596, -1990209415,
            -138948155, 1484740533, -1171587323, 514255519, -141481729, 1299933977, -1502121780, 440995362,
            921985479, -1986460640, 1751781339, -1067538872, 767424410, -1991604718, 2138453262, -1052236272,
            392000984, -682178075, -2003196360, 1299354965, 1994947341, -1459437759, -24083616, 688547486,
            213903781, -689274340, -2009037188, 1273511179, 1900340227, -1169676750, -232162772, 759744049,
            1689776750, -1314530966, -942920686, 362675213, 1538632071, -1965022993, -318177831, 915284296,
            -1844332059, 1468014226, 1011537971, -494543935, -1419709698, 1678648860, 13878129, -646767116,
            -2086480241, 695711941, -1321006541, 309429208, -452164231, 1096676536, -907243879, 1774892571,
            -1079660165, 252208977, -2007224696, 755712157, -665215381, 1757972019, -510718785, 1232339514
    };
    /**
     * sBox5 through sBox8 are read only by generateSubkeys and never by the round functions.
     */
    private static final int sBox5[] = {
            733073014, -1571871292, -2095828524, 50584346, 148576756, -1892498727, -1443750656, 905196271,
            749887423, -1607574867, -1919552895, 451772817, 387410996, -1856556837, -1293257295, 1028172514,
            251862452, -722686493, -881758151, 426406409, -1851097608, 1222062779, 1388833297, -1874271605,
            -281460637, 880731154, 952813389, -126573019, 1775603870, -1261722983, -1267752391, 1619959961,
            1031001370, -1730499100, -435646535, 1318279210, -936579675, 2139837135, 277651950, -1205910441,
            530002948, -1211393494, -771421990, 1701215975, -154015805, 1212737307, 902726168, -2039566483,
            115177766, 1032236476, -246559195, -952564023, 306579030, 932633299, -392255857, -764963902,
            587226073, 275030805, -663080296, -197353124, 721984361, 36438744, -798184929, -194204392,
            117969072, 418566978, 1068101461, 1052681692, -2073926794, -1785783219, -1253061760, -1202862039,
            1192206846, 1569924264, 1881975812, 1682987799, -559007006, -957419811, -61667466, -386837275,
            868148146, 1498504052, -926112007, -1378382705, 219646776, 1986718781, -394650543, -1628365811,
            -1635469579, -121430379, 1702337868, 482958498, -1553152483, -663593954, 1523734779, 1010261663,
            80651160, -2040048800, -273592006, 1664001772, 345346931, -2026722213, -298749074, 1906491009,
            -517027327, 2054581293, 448298589, -1613028255, -278389439, 1777703197, 427285727, -2083303046,
            795094884, -1808051415, 133437671, -1551599537, -17042238, 1261380693, -802990897, 2027580756,
            666479883, -1931882096, 281231515, -1266557989, -240033346, 1485921375, -590250787, 2026984206,
            417970698, 1469456888, -1332935188, -256680378, -1152661012, -93587755, 443164952, 1185243795,
            2037013351, 867671601, -555460707, -1958956915, -1064330920, -2138700473, 1664263373, 781233790,
            1014192424, -952325649, 1050695009, -892131819, 1647458688, -1723464057, 1732226761, -2116442473,
            954811759, -944839410, 731604693, -878401767, 2087531686, -2019907963, 1706549857, -1818843899,
            170606882, 1229171160, 299498113, 1567317366, 1001679081, 1754945219, 559190518, 1863210043,
            -1370525544, -464331082, -1518564154, -251686917, -2126387205, -544120185, -2045364380, -705254431,
            833478142, 706128304, 550808189, 885576405, -506062982, -464527633, -14227881, -407463986,
            -254796143, -474734071, -282873344, -475766688, 1052297733, 930461380, 599035463, 657762452,
            732928819, -757847935, 1942955154, -1829642369, -938652527, 1059706814, -1725431705, 1961060266,
            -316122407, 301277131, -1130170649, 1249809908, 382283889, -390060866, 1383344629, -1529434234,
            523327697, 360620167, -1025344418, -1047451796, -512741185, -133945346, 578660214, 815769582,
            -693416954, -722673546, 165266219, 283550305, 690724314, 886876157, -185211044, -254761732,
            745130079, 1208068259, 664787965, 1328110671, 2029185472, 266098600, 1612102793, 424431890,
            1326018914, 907073358, 1379796414, 901589634, 117957254, 1641276286, 357602908, 1874110985,
            132871235, -61560614, 1771209536, -1886760020, 1922308625, -2029396074, 409267176, -218851673,
            -1953097796, 1626779507, -127582212, 484893976, -67186899, 305600444, -1862883462, 1953933693
    };
    private static final int sBox6[] = {
            1124196522, -1823909443, 144710656, 1434468871, -1925368873, -579984720, -1053420971, 359579626,
            128833270, -791761967, 1246339460, -1815437461, 1167599627, -1627207484, 46598049, -539033746,
            -926478881, -1724215596, 1492208184, -2022343293, 1222789393, 332253594, -681848690, 191807357,
            -180217075, -1406732290, 1786430322, -1091616791, 1908337987, -1343604824, -333943116, -1226899457,
            1199713962, 825294867, 563570066, -549732277, -472672398, 403784971, -2076115662, -16842781,
            2077067541, -1945785844, 338565237, -395242284, 1351947453, -1479606532, 870392149, -967917724,
            1316795375, 726217978, -301088790, 3596351, -1106476428, -595504559, 400469081, -146866316,
            -723897122, 1059460515, 1947662019, 392997798, 594787893, 1121320416, -2029134864, 1733214197,
            -794879401, -791546525, -349081352, 1662562044, 1269550888, -830596004, 1915419791, 1995866899,
            1614380558, 1667225354, 1557454201, 1414673317, 1912719577, 2107029005, 1096771398, 1279706002,
            1532552490, -895328246, -93520136, -454766264, -1367769138, 819015542, 79881332, 477528964,
            1993762797, 1874250501, -589122681, 1232585495, -2086530655, 486179649, 797249603, 893829891,
            -737143721, 1117863165, -1576320694, -1112851280, 1707391373, 2139225079, 391924200, -1922645222,
            1549132269, 1335641831, 582888616, 1004644378, 1737303663, 1910112293, 276372402, 97944472,
            -571499750, 953764372, 2090681098, 397368564, 1209427627, -1424149331, -465059165, -2144943219,
            927107134, -591480472, -1836855786, -184793256, -1578200873, -985282279, 76611335, -455703799,
            -980899722, -942398588, -703731750, 1580022104, -424380274, -486290436, -8426902, 2044941488,
            896830760, -1107083222, -1443870180, -1451760378, 386225136, 281739498, -2076508692, 22221878,
            1180587971, 1036515053, -1925701230, -106428628, -214982424, -1882935146, 999693073, 1092834343,
            869003587, 1220230309, 1939286442, -2040376140, -2035841144, 1912036774, -1060002135, -1336732505,
            1226819510, -1246958758, 1999543848, 42380116, 415920043, -492032745, 676960077, 1383273657,
            286290443, 1657327815, -1349258547, 1423736569, 1116265926, -1126713406, -144914408, -2000464836,
            -923711437, 1874124275, 332452960, -1191474480, 89249805, -1537693107, -649890362, 2104693806,
            1784118864, -876916856, 905911675, 435278011, -1528142210, -2011687234, -108789587, 1371755693,
            -638997133, -608997214, -1973193510, 122301019, -270697591, -269743384, -1281590456, 897882033,
            -1658856920, 309183241, 1083361561, 1091614256, -1352446758, -1381989925, 2019386099, -46868686,
            1514029262, 1906370507, -799380822, -171551713, -1169462833, -1826117246, 938528787, 432314150,
            262173275, -1529544794, 183543463, 772102066, -347831150, -854059337, -323803226, 1278531491,
            1433535155, -909957044, 726484232, 1072277591, 287489708, -1966904301, 1689967727, 2115295160,
            -1720195829, -1901149228, 1727805928, -122470961, -630255380, 1161606883, 725290247, 883201848,
            -727867586, 870014181, 515889016, -258094621, 481608490, -63229111, -718936892, 898946863,
            1446001992, 937172155, 479582806, -174144579, -1719093404, 1886903743, -706290782, -1113286743
    };
    private static final int sBox7[] = {
            -2126772524, 1728265088, -2002685563, 2105254740, -1393994908, 1520596842, -1542220156, 1474331899,
            356551682, -93403322, 419898972, -315636583, 749287931, -717408251, 993132496, -805400997,
            845660098, -1374584087, 1098420715, -904552637, 1793476741, -440410828, 323068825, -1654727585,
            1019086476, -1166370849, 1591962154, -941650178, 2080570866, -282617893, 241142437, -1797305089,
            -1617491653, -1065292784, -262391162, -1289522812, -1202642680, -2846679, -699453661, -1677727265,
            -578928211, -2119866182, -1285451777, -80654651, -478351781, -1577336666, -1777417381, -698360705,
            1053505243, 1311353467, -4611055, -1748153698, -374979566, -2104672904, 585014474, 1195265659,
            964211413, 1509242913, -314162576, -1648427857, -70210647, -2040883337, 1063047130, 1157504731,
            399487313, 2012251177, 785795628, 1331191037, 1452993769, 965774535, 2130026761, 361231222,
            -2036107377, -304238393, -1087334947, -649252068, -615627150, -1546694776, -381253539, -1727139370,
            -1211004861, -1570523808, -1861491090, -1729699610, 613807880, 886844081, 11719736, 158147538,
            1268349189, 1435282522, 2098486695, 1944908147, -567212417, -652892066, -257100512, -492031118,
            45382334, -630058051, 1718308135, -1526673875, -1305321851, 2095539072, -920053594, 429448786,
            558710304, -199811265, 1091973238, -2091665088, -2138369582, 1594425135, -436603682, 682402802,
            -1330789030, -933569034, -544563300, -1589742277, 1472543647, 871351033, 883813219, 1393422838,
            -1047574180, -1274936416, -1158579723, -980581598, 770953252, 1483333878, 1076883543, 982344022,
            -1967025997, 718580899, 861562678, -1830529931, -2095659887, 605914077, 736133553, -2010001330,
            1000299445, -1863208715, -2102086657, 618148652, 642935882, -1628811982, -1799189787, 604625390,
            720677219, 2009511240, -1399855908, -439694729, 823254961, 1765804547, -1111558856, -186053654,
            1980583997, 547979498, -535797811, -1368729254, 1670850630, 613974124, -444007232, -1087890614,
            -1761051060, -1888019659, 1541893156, 1488905893, 128865788, 23815704, -591644522, -1003553430,
            885724938, 689061647, -57525683, -154887824, -1114687253, -1440418025, 2029901550, 2108197834,
            624607594, 366935516, -2112974537, -1139769430, 1112616999, 1853024457, -383661333, -829826610,
            -1264491148, -2129785070, 133519238, 805931787, -800195300, -303185338, 1972099391, 1326008686,
            63822025, -1512510219, -892165280, 2134397987, 1721402595, -657422449, -1359394365, 363419708,
            2005098439, -658687861, -1149436031, 256195414, 239791164, -1209547456, -649461097, 1829067164,
            -1329766115, 1682668862, -1560056666, 1757825581, 1084071875, -2015624583, 1370652006, -1624962152,
            2127941707, -1331673968, 2081986495, -1515824856, -1638192076, 1297432598, -2071692102, 1453628216,
            366277174, -1434838169, -1842355078, 828548851, -768420466, 2108123726, 1545990380, -105499368,
            1996986232, -1017137291, -249923013, 1364824330, -1584973667, 187184993, 888479380, -1666970696,
            -1264333548, 743601582, 2109887813, -182665232, 63811669, -2131760969, -1062387011, 1162189244,
            1403609346, -754529428, -1883401220, 398789497, -107906706, 1814121016, 889657677, -1366963940
    };
    private static final int sBox8[] = {
            58022152, -2127529845, 1622361176, -173599749, 457072697, -2066839696, 1658476110, -86589772,
            283706167, -1904495871, 1752981018, -457013539, 74494019, -1652584467, 1730375856, -55746948,
            -1971833888, 421540935, 369148582, -1610905684, -1376772203, 1019724524, 775349022, -1257306791,
            -181932863, 1658618398, 2093677643, -185610520, -873219649, 1146045676, 1547964929, -594818371,
            251781523, 239087875, -1824775953, -1754416890, 1521422866, 1523652748, -640027213, -870658105,
            535205407, 190195043, -2048841679, -1858286363, 1464387565, 1492117453, -740234777, -863508484,
            -1917143937, -875532014, 1783076596, 617557613, -1540903611, -56054222, 1494061049, 432900329,
            832456429, 2054232225, -559957371, -1729132564, 277679850, 1605361646, -457227188, -1230008322,
            -1156832531, 491538292, 1523088045, -270848756, -1891623740, 615821471, 2024025505, -588593341,
            1821456602, -771522058, -1811586561, 549109034, 1242221500, -419187430, -1491318187, 483468683,
            872759831, 22807472, 175832145, 629405787, 965419874, 79297801, 373858281, 758345902,
            559846716, 178565353, 79151270, 747894559, 831375688, 204700953, 108670966, 619969866,
            -1149396380, -96728324, -1186653182, -317356559, 584461287, 1621844323, 598198620, 1747123762,
            -845436960, -1624368236, -879093812, -1790905070, 1463154458, 412327738, 1373606402, 251645961,
            1069729178, 464274149, -1505777125, -1632414822, -61090630, -556343337, 1634972686, 1140176156,
            -337496830, -636934570, 1960871536, 1083685915, 619984149, 231973915, -1132382021, -1932266485,
            -1663856780, 2048297643, -13126060, 178381267, -401964423, 333606180, -1644294082, 1773164732,
            736589127, -715301555, 1406835814, -1218154315, 1598313987, -1562814079, 820446924, -880068592,
            293526924, -1501114769, 1294217386, -522357376, -20681283, 1139511504, -1324211886, 180977521,
            -963015967, 2105179222, -2089021825, 734607488, 886564787, -1679216000, 1664143469, -1012060015,
            -1675155461, 2103887719, 1278931611, -1471460562, 96072830, -436371748, -956463229, 1065132431,
            1751709755, -1737439381, -1094333839, 1119500937, -530699835, 256487841, 606384027, -610202160,
            440158723, 2088144766, 836846724, 1539955777, -617489595, -1417383926, -433489423, -2046068095,
            -1365231459, -841487699, -2119473015, -404131456, 1670076554, 134818178, 1540077092, 696908178,
            995429230, -107656533, 984840030, -282976037, -2088042117, 1281860916, -1736469458, 1349770932,
            677425493, -153448379, 811359356, -320621379, -1899900413, 1197120649, -1893219370, 1409858584,
            -1325640828, 1090848359, 782365090, -983894648, 1430302389, -1536536374, -694967718, 755692921,
            -853603101, 721269086, 1157549421, -1404371320, 827746491, -865405814, -1494150555, 1143666841,
            933536755, 1994720103, 1505505673, 231508006, 1648308852, 544798924, 58475667, 1153134469,
            -974506437, -1812527517, -1354691981, -113640319, -1612912947, -792054103, -102487167, -1507408422,
            -1212431335, -1275772042, 1114015636, 1581932105, 1555193157, 1443233296, -1582776839, -1546864501,
            -1423723379, -1303368795, 1412148099, 1080997256, 1208851594, 1166716296, -1140181716, -1408598632
    };
    /**
     * The method bodies use the literal 8 rather than this constant.
     */
    private static final int BLOCK_SIZE = 8;
    /**
     * The limits match the literals in checkKeyLength and engineGetKeySize, which are the ones
     * actually enforced.
     */
    private static final int MIN_KEY_BITS = 40;
    private static final int MAX_KEY_BITS = 64;
    /**
     * Matches the twelve unrolled rounds in encryptBlock and decryptBlock.
     */
    private static final int ROUNDS = 12;
    /**
     * Set by setIv on each init and copied back into chainBlock after every final call.
     */
    private byte iv[];
    /**
     * Even entries are masking words, and odd entries are rotation counts in 0..31.
     */
    private int subkeys[];
    /**
     * Bit length of the current key, reported through engineGetParameters; it is 0 before the
     * first init.
     */
    private int keyBitLength;
    /**
     * Holds up to one block of input that has not yet been processed; the number of valid bytes is
     * in bufferedCount.
     */
    private byte buffer[];
    /**
     * Ranges over 0..8, and reaches 8 only briefly before a block is processed.
     */
    private int bufferedCount;
    /**
     * Plaintext block held back by decryptInto until the next call writes it or removePadding
     * strips it.
     */
    private byte lastDecryptedBlock[];
    /**
     * True while lastDecryptedBlock holds plaintext that has not yet been written out.
     */
    private boolean hasPendingBlock;
    /**
     * The previous ciphertext block, or the IV at the start of a message.
     */
    private byte chainBlock[];
    /**
     * Set to 1 for encryption and 2 for decryption once toCastMode has mapped wrap and unwrap.
     */
    private int opmode;
    private boolean closed;
    /**
     * Filled in by engineInit on its first use with AlgorithmParameters, then reused.
     */
    private static Class cast3ParameterSpecClass;

}
