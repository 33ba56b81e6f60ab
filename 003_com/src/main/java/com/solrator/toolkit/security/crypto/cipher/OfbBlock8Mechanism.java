/*
 * Runs OFB over 8-byte blocks. Each call encrypts the chain register in place and XORs the result
 * with 8 input bytes. The register alone carries state, so encrypt and decrypt perform the same
 * steps and must be called once per block, in order.
 */
package com.solrator.toolkit.security.crypto.cipher;

final class OfbBlock8Mechanism extends OfbBlockMechanism {
	OfbBlock8Mechanism(SymmetricBlockCipher cipher) {
		super(cipher);
	}

	void encrypt(byte[] plaintext, int offset, byte[] ciphertext, int offset2) {
		// The register becomes the new keystream block and also the input for the next call.
		this.cipher.encryptBlock(this.chain, 0, this.chain, 0);

		ciphertext[(offset2 + 0)] = ((byte) (plaintext[(offset + 0)] ^ this.chain[0]));
		ciphertext[(offset2 + 1)] = ((byte) (plaintext[(offset + 1)] ^ this.chain[1]));
		ciphertext[(offset2 + 2)] = ((byte) (plaintext[(offset + 2)] ^ this.chain[2]));
		ciphertext[(offset2 + 3)] = ((byte) (plaintext[(offset + 3)] ^ this.chain[3]));
		ciphertext[(offset2 + 4)] = ((byte) (plaintext[(offset + 4)] ^ this.chain[4]));
		ciphertext[(offset2 + 5)] = ((byte) (plaintext[(offset + 5)] ^ this.chain[5]));
		ciphertext[(offset2 + 6)] = ((byte) (plaintext[(offset + 6)] ^ this.chain[6]));
		ciphertext[(offset2 + 7)] = ((byte) (plaintext[(offset + 7)] ^ this.chain[7]));
	}

	void decrypt(byte[] ciphertext, int offset, byte[] plaintext, int offset2) {
		// Decryption regenerates the keystream with encryptBlock; the ciphertext only enters the
		// XOR, never the register.
		this.cipher.encryptBlock(this.chain, 0, this.chain, 0);

		plaintext[(offset2 + 0)] = ((byte) (ciphertext[(offset + 0)] ^ this.chain[0]));
		plaintext[(offset2 + 1)] = ((byte) (ciphertext[(offset + 1)] ^ this.chain[1]));
		plaintext[(offset2 + 2)] = ((byte) (ciphertext[(offset + 2)] ^ this.chain[2]));
		plaintext[(offset2 + 3)] = ((byte) (ciphertext[(offset + 3)] ^ this.chain[3]));
		plaintext[(offset2 + 4)] = ((byte) (ciphertext[(offset + 4)] ^ this.chain[4]));
		plaintext[(offset2 + 5)] = ((byte) (ciphertext[(offset + 5)] ^ this.chain[5]));
		plaintext[(offset2 + 6)] = ((byte) (ciphertext[(offset + 6)] ^ this.chain[6]));
		plaintext[(offset2 + 7)] = ((byte) (ciphertext[(offset + 7)] ^ this.chain[7]));
	}
}
