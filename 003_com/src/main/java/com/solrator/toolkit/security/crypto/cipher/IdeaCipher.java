/*
 * Implements the IDEA block cipher on 8-byte blocks: key-size checking, IV and parameter
 * conversion, the 52-subkey schedule and the block transform. A 16-byte key is checked by
 * validateKeyBytes. initMechanism then fills the shared subkeys array for one direction, and
 * encryptBlock reads that array for every block. decryptBlock runs the same transform, so
 * initMechanism must run before any block call, and the schedule it last built decides the
 * direction. IVs come from either of two spec types and are stored in iv, which
 * engineGetParameters turns back into an AlgorithmParameters object. The Class objects named in
 * error messages and lookups are cached lazily through classForName.
 */
package com.solrator.toolkit.security.crypto.cipher;

import com.solrator.toolkit.security.fips.SecurityEngine;
import com.solrator.toolkit.security.spec.IDEAParameterSpec;

import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.spec.IvParameterSpec;

public class IdeaCipher extends SymmetricBlockCipher
{
    // 52 16-bit subkeys: 8 rounds of 6 plus 4 for the output transformation
    int[] subkeys = new int[52];
    
    public IdeaCipher() {
        super(8, "IDEA");
    }
    
    int validateKeyBytes(final byte[] array) throws InvalidKeyException {
        // The length is converted from bytes to bits, and a null array counts as 0 bits; a 16-byte
        // key gives 128 and is accepted, while a 24-byte key gives 192 and is reported in the
        // exception.
        final int n = (array != null) ? (array.length << 3) : 0;
        if (n == 128) {
            return n;
        }
        throw new InvalidKeyException("Invalid IDEA key size; supported key size - 128 bits, found - " + n + " bits");
    }
    
    void setIv(final AlgorithmParameterSpec algorithmParameterSpec, final boolean b) throws InvalidAlgorithmParameterException {
        byte[] array = null;
        // A null spec fails both instanceof tests and ends in the exception that lists the two
        // accepted types.
        if (algorithmParameterSpec instanceof IvParameterSpec) {
            array = ((IvParameterSpec)algorithmParameterSpec).getIV();
        }
        else {
            if (!(algorithmParameterSpec instanceof IDEAParameterSpec)) {
                throw new InvalidAlgorithmParameterException("Only the following types of algorithm parameters are allowed: [" + ((IdeaCipher.ideaSpecClass == null) ? (IdeaCipher.ideaSpecClass = classForName("com.solrator.toolkit.security.spec.IDEAParameterSpec")) : IdeaCipher.ideaSpecClass).getName() + ", " + ((IdeaCipher.ivSpecClass == null) ? (IdeaCipher.ivSpecClass = classForName("javax.crypto.spec.IvParameterSpec")) : IdeaCipher.ivSpecClass).getName() + "]");
            }
            array = ((IDEAParameterSpec)algorithmParameterSpec).getIV();
        }
        // When b is false, the spec type is still checked but the IV is neither length-checked nor
        // stored, so iv keeps its previous value.
        if (b) {
            if (array.length != this.getBlockSize()) {
                throw new InvalidAlgorithmParameterException("The size of the provided initialization vector must match the cipher block size; IV size = " + array.length + "," + " cipher block size = " + this.getBlockSize());
            }
            this.iv = array;
        }
    }
    
    AlgorithmParameterSpec convertParameters(final AlgorithmParameters algorithmParameters) throws InvalidAlgorithmParameterException {
        try {
            // The IDEA-specific spec is tried first, and IvParameterSpec only if the parameters
            // cannot be converted to it.
            return algorithmParameters.getParameterSpec((IdeaCipher.ideaSpecClass == null) ? (IdeaCipher.ideaSpecClass = classForName("com.solrator.toolkit.security.spec.IDEAParameterSpec")) : IdeaCipher.ideaSpecClass);
        }
        catch (InvalidParameterSpecException ex) {
            try {
                return algorithmParameters.getParameterSpec((IdeaCipher.ivSpecClass == null) ? (IdeaCipher.ivSpecClass = classForName("javax.crypto.spec.IvParameterSpec")) : IdeaCipher.ivSpecClass);
            }
            catch (InvalidParameterSpecException ex2) {
                throw new InvalidAlgorithmParameterException("The algorithm parameters in opaque representation are not supported; only algorithm parameters that can be converted to the following transparent representations are allowed: [" + ((IdeaCipher.ideaSpecClass == null) ? (IdeaCipher.ideaSpecClass = classForName("com.solrator.toolkit.security.spec.IDEAParameterSpec")) : IdeaCipher.ideaSpecClass).getName() + ", " + ((IdeaCipher.ivSpecClass == null) ? (IdeaCipher.ivSpecClass = classForName("javax.crypto.spec.IvParameterSpec")) : IdeaCipher.ivSpecClass).getName() + "]");
            }
        }
    }
    
    protected AlgorithmParameters engineGetParameters() {
        AlgorithmParameters instance = null;
        // Called before the IV check, so even the null-returning path goes through it.
        SecurityEngine.assertCryptoOperationsAllowed();
        // With no stored IV there is nothing to describe, so null is returned instead of an empty
        // parameters object.
        if (this.iv == null) {
            return null;
        }
        try {
            // The parameters come from a provider looked up by name; if it cannot be found, the
            // checked exception becomes an unchecked SecurityException.
            instance = AlgorithmParameters.getInstance("IDEA", "Entrust");
        }
        catch (GeneralSecurityException ex) {
            throw new SecurityException("The Entrust provider must be installed!");
        }
        try {
            instance.init(new IDEAParameterSpec(this.iv));
        }
        catch (InvalidParameterSpecException ex2) {
            throw new RuntimeException("Internal Logic Error - This should never happen: " + ex2.toString());
        }
        return instance;
    }
    
    // b == true builds the encryption subkeys, otherwise the decryption subkeys
    void initMechanism(final boolean b, final byte[] array) {
        // Packs the 16 key bytes into four big-endian 32-bit words. The first byte of each word
        // needs no mask because its sign-extension bits are shifted out past bit 31. The array
        // must hold at least 16 bytes.
        int n = array[0] << 24 | (array[1] & 0xFF) << 16 | (array[2] & 0xFF) << 8 | (array[3] & 0xFF);
        int n2 = array[4] << 24 | (array[5] & 0xFF) << 16 | (array[6] & 0xFF) << 8 | (array[7] & 0xFF);
        int n3 = array[8] << 24 | (array[9] & 0xFF) << 16 | (array[10] & 0xFF) << 8 | (array[11] & 0xFF);
        int n4 = array[12] << 24 | (array[13] & 0xFF) << 16 | (array[14] & 0xFF) << 8 | (array[15] & 0xFF);
        if (b) {
            // The first eight encryption subkeys are the key itself, each word split into its high
            // and low 16-bit halves.
            this.subkeys[0] = n >>> 16;
            this.subkeys[1] = (n & 0xFFFF);
            this.subkeys[2] = n2 >>> 16;
            this.subkeys[3] = (n2 & 0xFFFF);
            this.subkeys[4] = n3 >>> 16;
            this.subkeys[5] = (n3 & 0xFFFF);
            this.subkeys[6] = n4 >>> 16;
            this.subkeys[7] = (n4 & 0xFFFF);
            final int n5 = n;
            // Rotates the 128-bit key left by 25 bits: each new word is its old word shifted left
            // 25, plus the top 7 bits of the next word, with the last word wrapping round to the
            // first. Each rotation yields eight more subkeys.
            final int n6 = n << 25 | n2 >>> 7;
            final int n7 = n2 << 25 | n3 >>> 7;
            final int n8 = n3 << 25 | n4 >>> 7;
            final int n9 = n4 << 25 | n5 >>> 7;
            this.subkeys[8] = n6 >>> 16;
            this.subkeys[9] = (n6 & 0xFFFF);
            this.subkeys[10] = n7 >>> 16;
            this.subkeys[11] = (n7 & 0xFFFF);
            this.subkeys[12] = n8 >>> 16;
            this.subkeys[13] = (n8 & 0xFFFF);
            this.subkeys[14] = n9 >>> 16;
            this.subkeys[15] = (n9 & 0xFFFF);
            final int n10 = n6;
            final int n11 = n6 << 25 | n7 >>> 7;
            final int n12 = n7 << 25 | n8 >>> 7;
            final int n13 = n8 << 25 | n9 >>> 7;
            final int n14 = n9 << 25 | n10 >>> 7;
            this.subkeys[16] = n11 >>> 16;
            this.subkeys[17] = (n11 & 0xFFFF);
            this.subkeys[18] = n12 >>> 16;
            this.subkeys[19] = (n12 & 0xFFFF);
            this.subkeys[20] = n13 >>> 16;
            this.subkeys[21] = (n13 & 0xFFFF);
            this.subkeys[22] = n14 >>> 16;
            this.subkeys[23] = (n14 & 0xFFFF);
            final int n15 = n11;
            final int n16 = n11 << 25 | n12 >>> 7;
            final int n17 = n12 << 25 | n13 >>> 7;
            final int n18 = n13 << 25 | n14 >>> 7;
            final int n19 = n14 << 25 | n15 >>> 7;
            this.subkeys[24] = n16 >>> 16;
            this.subkeys[25] = (n16 & 0xFFFF);
            this.subkeys[26] = n17 >>> 16;
            this.subkeys[27] = (n17 & 0xFFFF);
            this.subkeys[28] = n18 >>> 16;
            this.subkeys[29] = (n18 & 0xFFFF);
            this.subkeys[30] = n19 >>> 16;
            this.subkeys[31] = (n19 & 0xFFFF);
            final int n20 = n16;
            final int n21 = n16 << 25 | n17 >>> 7;
            final int n22 = n17 << 25 | n18 >>> 7;
            final int n23 = n18 << 25 | n19 >>> 7;
            final int n24 = n19 << 25 | n20 >>> 7;
            this.subkeys[32] = n21 >>> 16;
            this.subkeys[33] = (n21 & 0xFFFF);
            this.subkeys[34] = n22 >>> 16;
            this.subkeys[35] = (n22 & 0xFFFF);
            this.subkeys[36] = n23 >>> 16;
            this.subkeys[37] = (n23 & 0xFFFF);
            this.subkeys[38] = n24 >>> 16;
            this.subkeys[39] = (n24 & 0xFFFF);
            final int n25 = n21;
            final int n26 = n21 << 25 | n22 >>> 7;
            final int n27 = n22 << 25 | n23 >>> 7;
            final int n28 = n23 << 25 | n24 >>> 7;
            final int n29 = n24 << 25 | n25 >>> 7;
            this.subkeys[40] = n26 >>> 16;
            this.subkeys[41] = (n26 & 0xFFFF);
            this.subkeys[42] = n27 >>> 16;
            this.subkeys[43] = (n27 & 0xFFFF);
            this.subkeys[44] = n28 >>> 16;
            this.subkeys[45] = (n28 & 0xFFFF);
            this.subkeys[46] = n29 >>> 16;
            this.subkeys[47] = (n29 & 0xFFFF);
            // Only four subkeys remain (48 to 51), so just the first two words of the sixth
            // rotation are computed.
            final int n30 = n26 << 25 | n27 >>> 7;
            final int n31 = n27 << 25 | n28 >>> 7;
            this.subkeys[48] = n30 >>> 16;
            this.subkeys[49] = (n30 & 0xFFFF);
            this.subkeys[50] = n31 >>> 16;
            this.subkeys[51] = (n31 & 0xFFFF);
            // Clears the local copies of the key words once the schedule is built.
            n = 0;
            n2 = 0;
            n3 = 0;
            n4 = 0;
        }
        else {
            final int n32 = n;
            // Six rotations of 25 bits make 150 bits, which is 22 modulo 128. Starting at a 22-bit
            // rotation therefore reproduces the words behind encryption subkeys 48 to 51 directly,
            // and the schedule is walked backwards from there.
            final int n33 = n << 22 | n2 >>> 10;
            final int n34 = n2 << 22 | n3 >>> 10;
            final int n35 = n3 << 22 | n4 >>> 10;
            final int n36 = n4 << 22 | n32 >>> 10;
            // The first group inverts encryption subkeys 48 to 51. Multiplicative subkeys go
            // through mulInverse, and additive ones are negated modulo 65536 via 65536 - x &
            // 0xFFFF, so 1 becomes 65535 and 0 stays 0. The two additive subkeys keep their order
            // here.
            this.subkeys[0] = mulInverse(n33 >>> 16);
            this.subkeys[1] = (65536 - (n33 & 0xFFFF) & 0xFFFF);
            this.subkeys[2] = (65536 - (n34 >>> 16) & 0xFFFF);
            this.subkeys[3] = mulInverse(n34 & 0xFFFF);
            final int n37 = n36;
            // Rotates right by 25 bits to step back one rotation. The new words come out in
            // reverse naming order: n41 is the first word and n38 the fourth.
            final int n38 = n35 << 7 | n36 >>> 25;
            final int n39 = n34 << 7 | n35 >>> 25;
            final int n40 = n33 << 7 | n34 >>> 25;
            final int n41 = n37 << 7 | n33 >>> 25;
            this.subkeys[4] = n38 >>> 16;
            this.subkeys[5] = (n38 & 0xFFFF);
            // In the middle groups the two additive subkeys are swapped: here subkeys 7 and 8 are
            // the negations of encryption subkeys 44 and 43. The multiplication-addition pair at 4
            // and 5 is copied unchanged from encryption subkeys 46 and 47.
            this.subkeys[6] = mulInverse(n40 >>> 16);
            this.subkeys[7] = (65536 - (n39 >>> 16) & 0xFFFF);
            this.subkeys[8] = (65536 - (n40 & 0xFFFF) & 0xFFFF);
            this.subkeys[9] = mulInverse(n39 & 0xFFFF);
            this.subkeys[10] = n41 >>> 16;
            this.subkeys[11] = (n41 & 0xFFFF);
            final int n42 = n38;
            final int n43 = n39 << 7 | n38 >>> 25;
            final int n44 = n40 << 7 | n39 >>> 25;
            final int n45 = n41 << 7 | n40 >>> 25;
            final int n46 = n42 << 7 | n41 >>> 25;
            this.subkeys[12] = mulInverse(n44 >>> 16);
            this.subkeys[13] = (65536 - (n43 >>> 16) & 0xFFFF);
            this.subkeys[14] = (65536 - (n44 & 0xFFFF) & 0xFFFF);
            this.subkeys[15] = mulInverse(n43 & 0xFFFF);
            this.subkeys[16] = n45 >>> 16;
            this.subkeys[17] = (n45 & 0xFFFF);
            // Groups of six do not line up with the rotations of eight. Subkeys 19 and 21 come
            // from this rotation's last word n46, while 18 and 20 wait for the next rotation's
            // first word n48.
            this.subkeys[19] = (65536 - (n46 >>> 16) & 0xFFFF);
            this.subkeys[21] = mulInverse(n46 & 0xFFFF);
            final int n47 = n43;
            final int n48 = n44 << 7 | n43 >>> 25;
            final int n49 = n45 << 7 | n44 >>> 25;
            final int n50 = n46 << 7 | n45 >>> 25;
            final int n51 = n47 << 7 | n46 >>> 25;
            this.subkeys[18] = mulInverse(n48 >>> 16);
            this.subkeys[20] = (65536 - (n48 & 0xFFFF) & 0xFFFF);
            this.subkeys[22] = n49 >>> 16;
            this.subkeys[23] = (n49 & 0xFFFF);
            this.subkeys[24] = mulInverse(n51 >>> 16);
            this.subkeys[25] = (65536 - (n50 >>> 16) & 0xFFFF);
            this.subkeys[26] = (65536 - (n51 & 0xFFFF) & 0xFFFF);
            this.subkeys[27] = mulInverse(n50 & 0xFFFF);
            final int n52 = n48;
            final int n53 = n49 << 7 | n48 >>> 25;
            final int n54 = n50 << 7 | n49 >>> 25;
            final int n55 = n51 << 7 | n50 >>> 25;
            final int n56 = n52 << 7 | n51 >>> 25;
            this.subkeys[28] = n53 >>> 16;
            this.subkeys[29] = (n53 & 0xFFFF);
            this.subkeys[30] = mulInverse(n55 >>> 16);
            this.subkeys[31] = (65536 - (n54 >>> 16) & 0xFFFF);
            this.subkeys[32] = (65536 - (n55 & 0xFFFF) & 0xFFFF);
            this.subkeys[33] = mulInverse(n54 & 0xFFFF);
            this.subkeys[34] = n56 >>> 16;
            this.subkeys[35] = (n56 & 0xFFFF);
            final int n57 = n53;
            final int n58 = n54 << 7 | n53 >>> 25;
            final int n59 = n55 << 7 | n54 >>> 25;
            final int n60 = n56 << 7 | n55 >>> 25;
            final int n61 = n57 << 7 | n56 >>> 25;
            this.subkeys[36] = mulInverse(n59 >>> 16);
            this.subkeys[37] = (65536 - (n58 >>> 16) & 0xFFFF);
            this.subkeys[38] = (65536 - (n59 & 0xFFFF) & 0xFFFF);
            this.subkeys[39] = mulInverse(n58 & 0xFFFF);
            this.subkeys[40] = n60 >>> 16;
            this.subkeys[41] = (n60 & 0xFFFF);
            this.subkeys[43] = (65536 - (n61 >>> 16) & 0xFFFF);
            this.subkeys[45] = mulInverse(n61 & 0xFFFF);
            final int n62 = n58;
            final int n63 = n59 << 7 | n58 >>> 25;
            final int n64 = n60 << 7 | n59 >>> 25;
            final int n65 = n61 << 7 | n60 >>> 25;
            final int n66 = n62 << 7 | n61 >>> 25;
            this.subkeys[42] = mulInverse(n63 >>> 16);
            this.subkeys[44] = (65536 - (n63 & 0xFFFF) & 0xFFFF);
            this.subkeys[46] = n64 >>> 16;
            this.subkeys[47] = (n64 & 0xFFFF);
            // The last group inverts encryption subkeys 0 to 3 and, like the first group, keeps
            // the additive pair in order.
            this.subkeys[48] = mulInverse(n66 >>> 16);
            this.subkeys[49] = (65536 - (n66 & 0xFFFF) & 0xFFFF);
            this.subkeys[50] = (65536 - (n65 >>> 16) & 0xFFFF);
            this.subkeys[51] = mulInverse(n65 & 0xFFFF);
        }
    }
    
    // Each pass of the loop performs two IDEA rounds, followed by the output transformation
    void encryptBlock(final byte[] array, int n, final byte[] array2, int n2) {
        // Reads four big-endian 16-bit words, advancing n with each byte.
        int n3 = (array[n++] & 0xFF) << 8 | (array[n++] & 0xFF);
        int n4 = (array[n++] & 0xFF) << 8 | (array[n++] & 0xFF);
        int n5 = (array[n++] & 0xFF) << 8 | (array[n++] & 0xFF);
        int n6 = (array[n++] & 0xFF) << 8 | (array[n++] & 0xFF);
        int n7 = 0;
        do {
            // Multiplies modulo 65537, with 0 standing for 65536. If one operand is 0, the result
            // is 65537 minus the other, because 65536 is -1 modulo 65537: for example 0 times 2
            // gives 65535. If both are 0, the result is 1.
            if (n3 == 0) {
                n3 = (65537 - this.subkeys[n7] & 0xFFFF);
            }
            else if (this.subkeys[n7] == 0) {
                n3 = (65537 - n3 & 0xFFFF);
            }
            else {
                // The product of two values up to 65535 can overflow int into a negative number,
                // but >>> and the 0xFFFF mask read it as the unsigned 32-bit product. Low half
                // minus high half, plus 65537 if negative, gives the remainder: 2 times 32769 is
                // 65538, and 2 - 1 = 1.
                final int n8 = n3 * this.subkeys[n7];
                final int n9 = (n8 & 0xFFFF) - (n8 >>> 16);
                if (n9 < 0) {
                    n3 = (65537 + n9 & 0xFFFF);
                }
                else {
                    n3 = (n9 & 0xFFFF);
                }
            }
            // Additions are modulo 65536, done by masking to 16 bits.
            final int n10 = n5 + this.subkeys[n7 + 2] & 0xFFFF;
            final int n11 = n4 + this.subkeys[n7 + 1] & 0xFFFF;
            if (n6 == 0) {
                n6 = (65537 - this.subkeys[n7 + 3] & 0xFFFF);
            }
            else if (this.subkeys[n7 + 3] == 0) {
                n6 = (65537 - n6 & 0xFFFF);
            }
            else {
                final int n12 = n6 * this.subkeys[n7 + 3];
                final int n13 = (n12 & 0xFFFF) - (n12 >>> 16);
                if (n13 < 0) {
                    n6 = (65537 + n13 & 0xFFFF);
                }
                else {
                    n6 = (n13 & 0xFFFF);
                }
            }
            // Multiplication-addition step; n is reused as scratch because the input offset is not
            // needed after the four reads.
            final int n14 = n3 ^ n10;
            if (n14 == 0) {
                n = (65537 - this.subkeys[n7 + 4] & 0xFFFF);
            }
            else if (this.subkeys[n7 + 4] == 0) {
                n = (65537 - n14 & 0xFFFF);
            }
            else {
                final int n15 = n14 * this.subkeys[n7 + 4];
                final int n16 = (n15 & 0xFFFF) - (n15 >>> 16);
                if (n16 < 0) {
                    n = (65537 + n16 & 0xFFFF);
                }
                else {
                    n = (n16 & 0xFFFF);
                }
            }
            final int n17 = n + (n11 ^ n6) & 0xFFFF;
            if (n17 == 0) {
                n5 = (65537 - this.subkeys[n7 + 5] & 0xFFFF);
            }
            else if (this.subkeys[n7 + 5] == 0) {
                n5 = (65537 - n17 & 0xFFFF);
            }
            else {
                final int n18 = n17 * this.subkeys[n7 + 5];
                final int n19 = (n18 & 0xFFFF) - (n18 >>> 16);
                if (n19 < 0) {
                    n5 = (65537 + n19 & 0xFFFF);
                }
                else {
                    n5 = (n19 & 0xFFFF);
                }
            }
            // Both outputs of the multiplication-addition step are XORed into all four words: n5
            // into the first and third, and n20 into the second and fourth.
            final int n20 = n + n5 & 0xFFFF;
            final int n21 = n3 ^ n5;
            final int n22 = n6 ^ n20;
            final int n23 = n11 ^ n20;
            final int n24 = n10 ^ n5;
            if (n21 == 0) {
                n3 = (65537 - this.subkeys[n7 + 6] & 0xFFFF);
            }
            else if (this.subkeys[n7 + 6] == 0) {
                n3 = (65537 - n21 & 0xFFFF);
            }
            else {
                final int n25 = n21 * this.subkeys[n7 + 6];
                final int n26 = (n25 & 0xFFFF) - (n25 >>> 16);
                if (n26 < 0) {
                    n3 = (65537 + n26 & 0xFFFF);
                }
                else {
                    n3 = (n26 & 0xFFFF);
                }
            }
            // In the second round of the pass, subkey 8 is added to n23 and subkey 7 to n24, so
            // the two middle words have exchanged positions between rounds.
            final int n27 = n23 + this.subkeys[n7 + 8] & 0xFFFF;
            final int n29 = n24 + this.subkeys[n7 + 7] & 0xFFFF;
            if (n22 == 0) {
                n6 = (65537 - this.subkeys[n7 + 9] & 0xFFFF);
            }
            else if (this.subkeys[n7 + 9] == 0) {
                n6 = (65537 - n22 & 0xFFFF);
            }
            else {
                final int n30 = n22 * this.subkeys[n7 + 9];
                final int n31 = (n30 & 0xFFFF) - (n30 >>> 16);
                if (n31 < 0) {
                    n6 = (65537 + n31 & 0xFFFF);
                }
                else {
                    n6 = (n31 & 0xFFFF);
                }
            }
            final int n32 = n3 ^ n27;
            if (n32 == 0) {
                n = (65537 - this.subkeys[n7 + 10] & 0xFFFF);
            }
            else if (this.subkeys[n7 + 10] == 0) {
                n = (65537 - n32 & 0xFFFF);
            }
            else {
                final int n33 = n32 * this.subkeys[n7 + 10];
                final int n34 = (n33 & 0xFFFF) - (n33 >>> 16);
                if (n34 < 0) {
                    n = (65537 + n34 & 0xFFFF);
                }
                else {
                    n = (n34 & 0xFFFF);
                }
            }
            final int n35 = n + (n29 ^ n6) & 0xFFFF;
            if (n35 == 0) {
                n5 = (65537 - this.subkeys[n7 + 11] & 0xFFFF);
            }
            else if (this.subkeys[n7 + 11] == 0) {
                n5 = (65537 - n35 & 0xFFFF);
            }
            else {
                final int n36 = n35 * this.subkeys[n7 + 11];
                final int n37 = (n36 & 0xFFFF) - (n36 >>> 16);
                if (n37 < 0) {
                    n5 = (65537 + n37 & 0xFFFF);
                }
                else {
                    n5 = (n37 & 0xFFFF);
                }
            }
            final int n38 = n + n5 & 0xFFFF;
            // Moves to the next pair of rounds; after four passes n7 is 48, which points at the
            // output subkeys.
            n7 += 12;
            n3 = (n3 ^ n5);
            n4 = (n27 ^ n5);
            n5 = (n29 ^ n38);
            n6 = (n6 ^ n38);
        } while (n7 < 48);
        if (n3 == 0) {
            n3 = (65537 - this.subkeys[n7] & 0xFFFF);
        }
        else if (this.subkeys[n7] == 0) {
            n3 = (65537 - n3 & 0xFFFF);
        }
        else {
            final int n39 = n3 * this.subkeys[n7];
            final int n40 = (n39 & 0xFFFF) - (n39 >>> 16);
            if (n40 < 0) {
                n3 = (65537 + n40 & 0xFFFF);
            }
            else {
                n3 = (n40 & 0xFFFF);
            }
        }
        // The output transformation uses subkeys 48 to 51. It takes n5 before n4, which undoes the
        // last round's exchange of the middle words.
        final int n41 = n5 + this.subkeys[n7 + 1] & 0xFFFF;
        final int n42 = n4 + this.subkeys[n7 + 2] & 0xFFFF;
        if (n6 == 0) {
            n6 = (65537 - this.subkeys[n7 + 3] & 0xFFFF);
        }
        else if (this.subkeys[n7 + 3] == 0) {
            n6 = (65537 - n6 & 0xFFFF);
        }
        else {
            final int n43 = n6 * this.subkeys[n7 + 3];
            final int n44 = (n43 & 0xFFFF) - (n43 >>> 16);
            if (n44 < 0) {
                n6 = (65537 + n44 & 0xFFFF);
            }
            else {
                n6 = (n44 & 0xFFFF);
            }
        }
        // Writes the four results big-endian; the byte casts keep only the low 8 bits of each
        // shift.
        array2[n2++] = (byte)(n3 >>> 8);
        array2[n2++] = (byte)n3;
        array2[n2++] = (byte)(n41 >>> 8);
        array2[n2++] = (byte)n41;
        array2[n2++] = (byte)(n42 >>> 8);
        array2[n2++] = (byte)n42;
        array2[n2++] = (byte)(n6 >>> 8);
        array2[n2++] = (byte)n6;
        // Clears the block words so no state from this block stays in the locals.
        n3 = 0;
        n4 = 0;
        n5 = 0;
        n6 = 0;
    }
    
    void decryptBlock(final byte[] array, final int n, final byte[] array2, final int n2) {
        // IDEA decrypts with the same routine as encryption; only the subkeys from
        // initMechanism(false, ...) differ.
        this.encryptBlock(array, n, array2, n2);
    }
    
    // Multiplicative inverse modulo 65537; 0 and 1 are returned unchanged
    private static final int mulInverse(int i) {
        // 1 is its own inverse, and 0 stands for 65536, which is -1 modulo 65537 and so also its
        // own inverse.
        if (i < 2) {
            return i;
        }
        int n2 = 0;
        int n3 = 1;
        int n4 = 1;
        int n5 = 0;
        int n6 = 65537;
        // Runs the extended Euclidean algorithm, alternating the remainder between n6 and i, and
        // keeps in n4 and n5 the coefficient of the input. For i = 2: 65537 / 2 leaves 1 with n5 =
        // -32768; then 2 / 1 leaves 0, and -32768 + 65537 = 32769, since 2 * 32769 = 65538, which
        // is 1 modulo 65537.
        do {
            final int n7 = n6 / i;
            final int n8 = n6 + (-n7 * i);
            n3 += -n7 * n2;
            n5 += -n7 * n4;
            n6 = n8;
            // A zero remainder ends the loop, and the coefficient from the previous step is the
            // inverse.
            if (n6 <= 0) {
                if (n4 < 0) {
                    return 65537 + n4;
                }
                return n4;
            }
            final int n9 = i / n6;
            final int n10 = i + (-n9 * n6);
            n2 += -n9 * n3;
            n4 += -n9 * n5;
            i = n10;
        } while (i > 0);
        // Negative coefficients are moved into the range 0 to 65536 by adding the modulus.
        if (n5 < 0) {
            return 65537 + n5;
        }
        return n5;
    }
    
    /**
     * Turns the checked ClassNotFoundException into an unchecked error, so the lookup can sit
     * inside the ternary expressions that fill the caches.
     */
    static Class classForName(final String s) {
        try {
            return Class.forName(s);
        }
        catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
    
    /**
     * Lazily filled on first use by those ternaries; while null, the next use looks the class up
     * again.
     */
    static Class ideaSpecClass;
    static Class ivSpecClass;
}
