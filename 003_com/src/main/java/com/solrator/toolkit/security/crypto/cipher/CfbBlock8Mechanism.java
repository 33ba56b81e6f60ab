/*
 * Runs full-block CFB over 8-byte blocks. Each call encrypts the chain register in place into a
 * keystream block, XORs it with the input, and leaves the ciphertext in the register for the
 * following call, so blocks must be processed in order.
 */
package com.solrator.toolkit.security.crypto.cipher;

final class CfbBlock8Mechanism extends CfbBlockMechanism {
	CfbBlock8Mechanism(SymmetricBlockCipher cipher) {
		super(cipher);
	}

	void encrypt(byte[] plaintext, int offset, byte[] ciphertext, int offset2) {
		this.cipher.encryptBlock(this.chain, 0, this.chain, 0);

		// Writing the XOR result into both the register and the output keeps the register equal to
		// the last ciphertext block.
		ciphertext[(offset2 + 0)] = (this.chain[0] = (byte) (this.chain[0] ^ plaintext[(offset + 0)]));
		ciphertext[(offset2 + 1)] = (this.chain[1] = (byte) (this.chain[1] ^ plaintext[(offset + 1)]));
		ciphertext[(offset2 + 2)] = (this.chain[2] = (byte) (this.chain[2] ^ plaintext[(offset + 2)]));
		ciphertext[(offset2 + 3)] = (this.chain[3] = (byte) (this.chain[3] ^ plaintext[(offset + 3)]));
		ciphertext[(offset2 + 4)] = (this.chain[4] = (byte) (this.chain[4] ^ plaintext[(offset + 4)]));
		ciphertext[(offset2 + 5)] = (this.chain[5] = (byte) (this.chain[5] ^ plaintext[(offset + 5)]));
		ciphertext[(offset2 + 6)] = (this.chain[6] = (byte) (this.chain[6] ^ plaintext[(offset + 6)]));
		ciphertext[(offset2 + 7)] = (this.chain[7] = (byte) (this.chain[7] ^ plaintext[(offset + 7)]));
	}

	void decrypt(byte[] ciphertext, int offset, byte[] plaintext, int offset2) {
		// Uses encryptBlock, not decryptBlock, because the keystream comes from the forward cipher
		// in both directions.
		this.cipher.encryptBlock(this.chain, 0, this.chain, 0);
		// Held in a local so the register still receives the ciphertext even if the plaintext
		// write overwrites that input byte.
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
		int i = 0;
	}
}
