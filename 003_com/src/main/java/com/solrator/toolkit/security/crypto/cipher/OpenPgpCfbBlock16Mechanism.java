/*
 * Performs full-block CFB over 16-byte blocks, using the forward cipher in both directions. The
 * chain register is encrypted in place to a keystream block and XORed with 16 input bytes, after
 * which it holds that call's ciphertext block. The per-block steps match the 16-byte mechanism
 * built on CfbBlockMechanism, but this class extends OpenPgpCfbBlockMechanism instead. State lives
 * only in the register, so one instance must see the blocks of a stream in order.
 */
package com.solrator.toolkit.security.crypto.cipher;

final class OpenPgpCfbBlock16Mechanism extends OpenPgpCfbBlockMechanism {
	OpenPgpCfbBlock16Mechanism(SymmetricBlockCipher cipher) {
		super(cipher);
	}

	void encrypt(byte[] plaintext, int offset, byte[] ciphertext, int offset2) {
		// Encrypting the register in place discards the previous ciphertext it held and produces
		// the keystream for this block.
		this.cipher.encryptBlock(this.chain, 0, this.chain, 0);

		// The chained assignment stores each result in both the register and the output, so the
		// register ends equal to the ciphertext. Plaintext byte k is read before output byte k is
		// written, so both may be one buffer.
		ciphertext[(offset2 + 0)] = (this.chain[0] = (byte) (this.chain[0] ^ plaintext[(offset + 0)]));
		ciphertext[(offset2 + 1)] = (this.chain[1] = (byte) (this.chain[1] ^ plaintext[(offset + 1)]));
		ciphertext[(offset2 + 2)] = (this.chain[2] = (byte) (this.chain[2] ^ plaintext[(offset + 2)]));
		ciphertext[(offset2 + 3)] = (this.chain[3] = (byte) (this.chain[3] ^ plaintext[(offset + 3)]));
		ciphertext[(offset2 + 4)] = (this.chain[4] = (byte) (this.chain[4] ^ plaintext[(offset + 4)]));
		ciphertext[(offset2 + 5)] = (this.chain[5] = (byte) (this.chain[5] ^ plaintext[(offset + 5)]));
		ciphertext[(offset2 + 6)] = (this.chain[6] = (byte) (this.chain[6] ^ plaintext[(offset + 6)]));
		ciphertext[(offset2 + 7)] = (this.chain[7] = (byte) (this.chain[7] ^ plaintext[(offset + 7)]));
		ciphertext[(offset2 + 8)] = (this.chain[8] = (byte) (this.chain[8] ^ plaintext[(offset + 8)]));
		ciphertext[(offset2 + 9)] = (this.chain[9] = (byte) (this.chain[9] ^ plaintext[(offset + 9)]));
		ciphertext[(offset2 + 10)] = (this.chain[10] = (byte) (this.chain[10] ^ plaintext[(offset + 10)]));
		ciphertext[(offset2 + 11)] = (this.chain[11] = (byte) (this.chain[11] ^ plaintext[(offset + 11)]));
		ciphertext[(offset2 + 12)] = (this.chain[12] = (byte) (this.chain[12] ^ plaintext[(offset + 12)]));
		ciphertext[(offset2 + 13)] = (this.chain[13] = (byte) (this.chain[13] ^ plaintext[(offset + 13)]));
		ciphertext[(offset2 + 14)] = (this.chain[14] = (byte) (this.chain[14] ^ plaintext[(offset + 14)]));
		ciphertext[(offset2 + 15)] = (this.chain[15] = (byte) (this.chain[15] ^ plaintext[(offset + 15)]));
	}

	void decrypt(byte[] ciphertext, int offset, byte[] plaintext, int offset2) {
		// Decryption uses encryptBlock too, because the keystream must match what the encrypting
		// side derived from the same register.
		this.cipher.encryptBlock(this.chain, 0, this.chain, 0);
		// The input byte is kept in a local before the plaintext write, which may overwrite it in
		// place; for example, keystream 0x0F and ciphertext 0x3C give plaintext 0x33, and the
		// register takes 0x3C.
		byte b0 = ciphertext[(offset + 0)];
		plaintext[(offset2 + 0)] = (byte) (this.chain[0] ^ b0);
		this.chain[0] = b0;
		byte b1 = ciphertext[(offset + 1)];
		plaintext[(offset2 + 1)] = (byte) (this.chain[1] ^ b1);
		this.chain[1] = b1;
		byte b2 = ciphertext[(offset + 2)];
		plaintext[(offset2 + 2)] = (byte) (this.chain[2] ^ b2);
		this.chain[2] = b2;
		byte b3 = ciphertext[(offset + 3)];
		plaintext[(offset2 + 3)] = (byte) (this.chain[3] ^ b3);
		this.chain[3] = b3;
		byte b4 = ciphertext[(offset + 4)];
		plaintext[(offset2 + 4)] = (byte) (this.chain[4] ^ b4);
		this.chain[4] = b4;
		byte b5 = ciphertext[(offset + 5)];
		plaintext[(offset2 + 5)] = (byte) (this.chain[5] ^ b5);
		this.chain[5] = b5;
		byte b6 = ciphertext[(offset + 6)];
		plaintext[(offset2 + 6)] = (byte) (this.chain[6] ^ b6);
		this.chain[6] = b6;
		byte b7 = ciphertext[(offset + 7)];
		plaintext[(offset2 + 7)] = (byte) (this.chain[7] ^ b7);
		this.chain[7] = b7;
		byte b8 = ciphertext[(offset + 8)];
		plaintext[(offset2 + 8)] = (byte) (this.chain[8] ^ b8);
		this.chain[8] = b8;
		byte b9 = ciphertext[(offset + 9)];
		plaintext[(offset2 + 9)] = (byte) (this.chain[9] ^ b9);
		this.chain[9] = b9;
		byte b10 = ciphertext[(offset + 10)];
		plaintext[(offset2 + 10)] = (byte) (this.chain[10] ^ b10);
		this.chain[10] = b10;
		byte b11 = ciphertext[(offset + 11)];
		plaintext[(offset2 + 11)] = (byte) (this.chain[11] ^ b11);
		this.chain[11] = b11;
		byte b12 = ciphertext[(offset + 12)];
		plaintext[(offset2 + 12)] = (byte) (this.chain[12] ^ b12);
		this.chain[12] = b12;
		byte b13 = ciphertext[(offset + 13)];
		plaintext[(offset2 + 13)] = (byte) (this.chain[13] ^ b13);
		this.chain[13] = b13;
		byte b14 = ciphertext[(offset + 14)];
		plaintext[(offset2 + 14)] = (byte) (this.chain[14] ^ b14);
		this.chain[14] = b14;
		byte b15 = ciphertext[(offset + 15)];
		plaintext[(offset2 + 15)] = (byte) (this.chain[15] ^ b15);
		this.chain[15] = b15;
		int i = 0;
	}
}
