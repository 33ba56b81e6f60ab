/*
 * Performs CBC chaining with loops over the block size the cipher reports, so any block length
 * works; the steps and the buffer swap match the unrolled 8- and 16-byte variants.
 */
package com.solrator.toolkit.security.crypto.cipher;

final class CbcGenericMechanism extends CbcBlockMechanism {
	CbcGenericMechanism(SymmetricBlockCipher cipher) {
		super(cipher);
	}

	void encrypt(byte[] plaintext, int offset, byte[] ciphertext,
			int offset2) {
		int i = this.cipher.getBlockSize();
		for (int j = 0; j < i; j++) {
			this.chain[j] = ((byte) (this.chain[j] ^ plaintext[(offset + j)]));
		}
		this.cipher.encryptBlock(this.chain, 0, ciphertext, offset2);
		System.arraycopy(ciphertext, offset2, this.chain, 0, i);
	}

	void decrypt(byte[] ciphertext, int offset, byte[] plaintext,
			int offset2) {
		int i = this.cipher.getBlockSize();
		// Copied before decrypting so the register update still works when decryption happens in
		// place.
		System.arraycopy(ciphertext, offset, this.spare, 0, i);
		this.cipher.decryptBlock(ciphertext, offset, plaintext, offset2);
		for (int j = 0; j < i; j++) {
			plaintext[(offset2 + j)] = ((byte) (plaintext[(offset2 + j)] ^ this.chain[j]));
		}
		byte[] previous = this.chain;
		this.chain = this.spare;
		this.spare = previous;
	}
}
