/*
 * Runs OFB over 16-byte blocks: each call encrypts the chain register in place, and the result is
 * both the keystream XORed with the input and the register for the next call. The register never
 * depends on the data, so encrypt and decrypt are the same operation, and the two sides stay
 * aligned only if both make the same number of calls.
 */
package com.solrator.toolkit.security.crypto.cipher;

final class OfbBlock16Mechanism extends OfbBlockMechanism {
	OfbBlock16Mechanism(SymmetricBlockCipher cipher) {
		super(cipher);
	}

	void encrypt(byte[] plaintext, int offset, byte[] ciphertext, int offset2) {
		// Encrypting in place advances the keystream; skipping or repeating a call puts every
		// later block out of step.
		this.cipher.encryptBlock(this.chain, 0, this.chain, 0);

		// Output byte k depends only on input byte k and the register, so input and output may
		// share a buffer and offset.
		ciphertext[(offset2 + 0)] = ((byte) (plaintext[(offset + 0)] ^ this.chain[0]));
		ciphertext[(offset2 + 1)] = ((byte) (plaintext[(offset + 1)] ^ this.chain[1]));
		ciphertext[(offset2 + 2)] = ((byte) (plaintext[(offset + 2)] ^ this.chain[2]));
		ciphertext[(offset2 + 3)] = ((byte) (plaintext[(offset + 3)] ^ this.chain[3]));
		ciphertext[(offset2 + 4)] = ((byte) (plaintext[(offset + 4)] ^ this.chain[4]));
		ciphertext[(offset2 + 5)] = ((byte) (plaintext[(offset + 5)] ^ this.chain[5]));
		ciphertext[(offset2 + 6)] = ((byte) (plaintext[(offset + 6)] ^ this.chain[6]));
		ciphertext[(offset2 + 7)] = ((byte) (plaintext[(offset + 7)] ^ this.chain[7]));
		ciphertext[(offset2 + 8)] = ((byte) (plaintext[(offset + 8)] ^ this.chain[8]));
		ciphertext[(offset2 + 9)] = ((byte) (plaintext[(offset + 9)] ^ this.chain[9]));
		ciphertext[(offset2 + 10)] = ((byte) (plaintext[(offset + 10)] ^ this.chain[10]));
		ciphertext[(offset2 + 11)] = ((byte) (plaintext[(offset + 11)] ^ this.chain[11]));
		ciphertext[(offset2 + 12)] = ((byte) (plaintext[(offset + 12)] ^ this.chain[12]));
		ciphertext[(offset2 + 13)] = ((byte) (plaintext[(offset + 13)] ^ this.chain[13]));
		ciphertext[(offset2 + 14)] = ((byte) (plaintext[(offset + 14)] ^ this.chain[14]));
		ciphertext[(offset2 + 15)] = ((byte) (plaintext[(offset + 15)] ^ this.chain[15]));
	}

	void decrypt(byte[] ciphertext, int offset, byte[] plaintext, int offset2) {
		// Uses encryptBlock like the encrypt path, since OFB decryption regenerates the same
		// keystream.
		this.cipher.encryptBlock(this.chain, 0, this.chain, 0);

		// XOR is its own inverse: register byte 0x5A with ciphertext 0x3C gives plaintext 0x66,
		// and 0x66 XOR 0x5A gives 0x3C again.
		plaintext[(offset2 + 0)] = ((byte) (ciphertext[(offset + 0)] ^ this.chain[0]));
		plaintext[(offset2 + 1)] = ((byte) (ciphertext[(offset + 1)] ^ this.chain[1]));
		plaintext[(offset2 + 2)] = ((byte) (ciphertext[(offset + 2)] ^ this.chain[2]));
		plaintext[(offset2 + 3)] = ((byte) (ciphertext[(offset + 3)] ^ this.chain[3]));
		plaintext[(offset2 + 4)] = ((byte) (ciphertext[(offset + 4)] ^ this.chain[4]));
		plaintext[(offset2 + 5)] = ((byte) (ciphertext[(offset + 5)] ^ this.chain[5]));
		plaintext[(offset2 + 6)] = ((byte) (ciphertext[(offset + 6)] ^ this.chain[6]));
		plaintext[(offset2 + 7)] = ((byte) (ciphertext[(offset + 7)] ^ this.chain[7]));
		plaintext[(offset2 + 8)] = ((byte) (ciphertext[(offset + 8)] ^ this.chain[8]));
		plaintext[(offset2 + 9)] = ((byte) (ciphertext[(offset + 9)] ^ this.chain[9]));
		plaintext[(offset2 + 10)] = ((byte) (ciphertext[(offset + 10)] ^ this.chain[10]));
		plaintext[(offset2 + 11)] = ((byte) (ciphertext[(offset + 11)] ^ this.chain[11]));
		plaintext[(offset2 + 12)] = ((byte) (ciphertext[(offset + 12)] ^ this.chain[12]));
		plaintext[(offset2 + 13)] = ((byte) (ciphertext[(offset + 13)] ^ this.chain[13]));
		plaintext[(offset2 + 14)] = ((byte) (ciphertext[(offset + 14)] ^ this.chain[14]));
		plaintext[(offset2 + 15)] = ((byte) (ciphertext[(offset + 15)] ^ this.chain[15]));
	}
}
