/*
 * Chains 16-byte blocks in CBC fashion around a cipher that only transforms single blocks.
 * Encryption XORs the plaintext into the inherited chain register, encrypts the register, and
 * keeps the resulting ciphertext as the next register value. Decryption saves the incoming
 * ciphertext in the spare buffer, decrypts, XORs the result with the register, and swaps the two
 * buffers so the saved ciphertext becomes the register. Encrypt and decrypt share that register,
 * and each call reads and rewrites it, so blocks must be passed one per call in stream order.
 */
package com.solrator.toolkit.security.crypto.cipher;

final class CbcBlock16Mechanism extends CbcBlockMechanism {
	CbcBlock16Mechanism(SymmetricBlockCipher cipher) {
		super(cipher);
	}

	/**
	 * Expects 16 readable bytes from offset and 16 writable bytes from offset2. The register is
	 * modified in place, so after these XORs it holds register XOR plaintext; for example,
	 * register byte 0x0F and plaintext byte 0x33 give 0x3C.
	 */
	void encrypt(byte[] plaintext, int offset, byte[] ciphertext, int offset2) {
		this.chain[0] = ((byte) (this.chain[0] ^ plaintext[(offset + 0)]));
		this.chain[1] = ((byte) (this.chain[1] ^ plaintext[(offset + 1)]));
		this.chain[2] = ((byte) (this.chain[2] ^ plaintext[(offset + 2)]));
		this.chain[3] = ((byte) (this.chain[3] ^ plaintext[(offset + 3)]));
		this.chain[4] = ((byte) (this.chain[4] ^ plaintext[(offset + 4)]));
		this.chain[5] = ((byte) (this.chain[5] ^ plaintext[(offset + 5)]));
		this.chain[6] = ((byte) (this.chain[6] ^ plaintext[(offset + 6)]));
		this.chain[7] = ((byte) (this.chain[7] ^ plaintext[(offset + 7)]));
		this.chain[8] = ((byte) (this.chain[8] ^ plaintext[(offset + 8)]));
		this.chain[9] = ((byte) (this.chain[9] ^ plaintext[(offset + 9)]));
		this.chain[10] = ((byte) (this.chain[10] ^ plaintext[(offset + 10)]));
		this.chain[11] = ((byte) (this.chain[11] ^ plaintext[(offset + 11)]));
		this.chain[12] = ((byte) (this.chain[12] ^ plaintext[(offset + 12)]));
		this.chain[13] = ((byte) (this.chain[13] ^ plaintext[(offset + 13)]));
		this.chain[14] = ((byte) (this.chain[14] ^ plaintext[(offset + 14)]));
		this.chain[15] = ((byte) (this.chain[15] ^ plaintext[(offset + 15)]));

		// Every plaintext byte has been consumed before the cipher writes any output, so plaintext
		// and ciphertext may be the same array at the same offset.
		this.cipher.encryptBlock(this.chain, 0, ciphertext, offset2);

		// Copying the ciphertext back makes it the value XORed into the next plaintext block;
		// without this, the next block would be chained to the mixed plaintext instead of the
		// ciphertext.
		this.chain[0] = ciphertext[offset2];
		this.chain[1] = ciphertext[(offset2 + 1)];
		this.chain[2] = ciphertext[(offset2 + 2)];
		this.chain[3] = ciphertext[(offset2 + 3)];
		this.chain[4] = ciphertext[(offset2 + 4)];
		this.chain[5] = ciphertext[(offset2 + 5)];
		this.chain[6] = ciphertext[(offset2 + 6)];
		this.chain[7] = ciphertext[(offset2 + 7)];
		this.chain[8] = ciphertext[(offset2 + 8)];
		this.chain[9] = ciphertext[(offset2 + 9)];
		this.chain[10] = ciphertext[(offset2 + 10)];
		this.chain[11] = ciphertext[(offset2 + 11)];
		this.chain[12] = ciphertext[(offset2 + 12)];
		this.chain[13] = ciphertext[(offset2 + 13)];
		this.chain[14] = ciphertext[(offset2 + 14)];
		this.chain[15] = ciphertext[(offset2 + 15)];
	}

	void decrypt(byte[] ciphertext, int offset, byte[] plaintext, int offset2) {
		// The ciphertext is saved before decrypting because decryptBlock may write plaintext over
		// it when both buffers overlap, and the next call needs this ciphertext as its register.
		this.spare[0] = ciphertext[offset];
		this.spare[1] = ciphertext[(offset + 1)];
		this.spare[2] = ciphertext[(offset + 2)];
		this.spare[3] = ciphertext[(offset + 3)];
		this.spare[4] = ciphertext[(offset + 4)];
		this.spare[5] = ciphertext[(offset + 5)];
		this.spare[6] = ciphertext[(offset + 6)];
		this.spare[7] = ciphertext[(offset + 7)];
		this.spare[8] = ciphertext[(offset + 8)];
		this.spare[9] = ciphertext[(offset + 9)];
		this.spare[10] = ciphertext[(offset + 10)];
		this.spare[11] = ciphertext[(offset + 11)];
		this.spare[12] = ciphertext[(offset + 12)];
		this.spare[13] = ciphertext[(offset + 13)];
		this.spare[14] = ciphertext[(offset + 14)];
		this.spare[15] = ciphertext[(offset + 15)];

		this.cipher.decryptBlock(ciphertext, offset, plaintext, offset2);

		// Undoes the encryption XOR with the register, which at this point still holds the
		// previous ciphertext block.
		plaintext[(offset2 + 0)] = ((byte) (plaintext[offset2] ^ this.chain[0]));
		plaintext[(offset2 + 1)] = ((byte) (plaintext[(offset2 + 1)] ^ this.chain[1]));
		plaintext[(offset2 + 2)] = ((byte) (plaintext[(offset2 + 2)] ^ this.chain[2]));
		plaintext[(offset2 + 3)] = ((byte) (plaintext[(offset2 + 3)] ^ this.chain[3]));
		plaintext[(offset2 + 4)] = ((byte) (plaintext[(offset2 + 4)] ^ this.chain[4]));
		plaintext[(offset2 + 5)] = ((byte) (plaintext[(offset2 + 5)] ^ this.chain[5]));
		plaintext[(offset2 + 6)] = ((byte) (plaintext[(offset2 + 6)] ^ this.chain[6]));
		plaintext[(offset2 + 7)] = ((byte) (plaintext[(offset2 + 7)] ^ this.chain[7]));
		plaintext[(offset2 + 8)] = ((byte) (plaintext[(offset2 + 8)] ^ this.chain[8]));
		plaintext[(offset2 + 9)] = ((byte) (plaintext[(offset2 + 9)] ^ this.chain[9]));
		plaintext[(offset2 + 10)] = ((byte) (plaintext[(offset2 + 10)] ^ this.chain[10]));
		plaintext[(offset2 + 11)] = ((byte) (plaintext[(offset2 + 11)] ^ this.chain[11]));
		plaintext[(offset2 + 12)] = ((byte) (plaintext[(offset2 + 12)] ^ this.chain[12]));
		plaintext[(offset2 + 13)] = ((byte) (plaintext[(offset2 + 13)] ^ this.chain[13]));
		plaintext[(offset2 + 14)] = ((byte) (plaintext[(offset2 + 14)] ^ this.chain[14]));
		plaintext[(offset2 + 15)] = ((byte) (plaintext[(offset2 + 15)] ^ this.chain[15]));

		// Swapping references instead of copying makes the saved ciphertext the new register and
		// reuses the old register as the next spare buffer, with no allocation per block.
		byte[] previous = this.chain;
		this.chain = this.spare;
		this.spare = previous;
	}
}
