/*
 * Runs CFB with a segment length of getModeBlockSize bytes. Each call encrypts the whole register
 * into a keystream buffer, uses its first feedbackSize bytes, then shifts the register left and
 * appends the ciphertext segment.
 */
package com.solrator.toolkit.security.crypto.cipher;

import com.solrator.toolkit.util.CryptoUtils;

final class CfbSegmentMechanism extends CfbBlockMechanism {
	private int feedbackSize;
	private byte[] keystream;

	CfbSegmentMechanism(SymmetricBlockCipher cipher) {
		super(cipher);
		this.feedbackSize = cipher.getModeBlockSize();
		this.keystream = new byte[cipher.getBlockSize()];
	}

	void encrypt(byte[] plaintext, int offset, byte[] ciphertext, int offset2) {
		this.cipher.encryptBlock(this.chain, 0, this.keystream, 0);

		for (int j = 0; j < this.feedbackSize; j++) {
			ciphertext[(offset2 + j)] = (byte) (plaintext[(offset + j)] ^ this.keystream[j]);
		}
		// shift the register left and append the new ciphertext segment
		int j = this.cipher.getBlockSize() - this.feedbackSize;
		CryptoUtils.arraycopy(this.chain, this.feedbackSize, this.chain, 0, j);

		CryptoUtils.arraycopy(ciphertext, offset2, this.chain, j, this.feedbackSize);
	}

	void decrypt(byte[] ciphertext, int offset, byte[] plaintext, int offset2) {
		this.cipher.encryptBlock(this.chain, 0, this.keystream, 0);

		// The register is updated from the input ciphertext before any plaintext is written, so
		// in-place decryption still feeds in the right bytes. For example, with a 16-byte block
		// and a segment of 1, j is 15: bytes 1..15 move to 0..14 and the ciphertext byte goes to
		// position 15.
		int j = this.cipher.getBlockSize() - this.feedbackSize;
		CryptoUtils.arraycopy(this.chain, this.feedbackSize, this.chain, 0, j);

		CryptoUtils.arraycopy(ciphertext, offset, this.chain, j, this.feedbackSize);

		for (j = 0; j < this.feedbackSize; j++)
			plaintext[(offset2 + j)] = ((byte) (ciphertext[(offset + j)] ^ this.keystream[j]));
	}
}
