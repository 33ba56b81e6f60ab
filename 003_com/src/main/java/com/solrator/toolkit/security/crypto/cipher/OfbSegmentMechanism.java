/*
 * Runs OFB with segments of getModeBlockSize bytes. Each call encrypts the register into a
 * keystream buffer, XORs the first feedbackSize bytes with the input, and shifts those keystream
 * bytes into the register, so encrypt and decrypt update the register identically.
 */
package com.solrator.toolkit.security.crypto.cipher;

import com.solrator.toolkit.util.CryptoUtils;

final class OfbSegmentMechanism extends OfbBlockMechanism {
	/**
	 * Field initializers run after super(cipher) returns, so this reads the cipher field as the
	 * superclass constructor left it.
	 */
	private int feedbackSize = this.cipher.getModeBlockSize();
	private byte[] keystream;

	OfbSegmentMechanism(SymmetricBlockCipher cipher) {
		super(cipher);
		this.keystream = new byte[cipher.getBlockSize()];
	}

	void encrypt(byte[] plaintext, int offset, byte[] output, int offset2) {
		this.cipher.encryptBlock(this.chain, 0, this.keystream, 0);

		for (int j = 0; j < this.feedbackSize; j++) {
			output[(offset2 + j)] = (byte) (plaintext[(offset + j)] ^ this.keystream[j]);
		}
		// shift the register left and append the cipher output
		int j = this.cipher.getBlockSize() - this.feedbackSize;
		CryptoUtils.arraycopy(this.chain, this.feedbackSize, this.chain, 0, j);

		CryptoUtils.arraycopy(this.keystream, 0, this.chain, j, this.feedbackSize);
	}

	void decrypt(byte[] ciphertext, int offset, byte[] output, int offset2) {
		this.cipher.encryptBlock(this.chain, 0, this.keystream, 0);

		for (int j = 0; j < this.feedbackSize; j++) {
			output[(offset2 + j)] = (byte) (ciphertext[(offset + j)] ^ this.keystream[j]);
		}
		// The bytes appended are keystream, not ciphertext; when the segment equals the block
		// size, j is 0 and the whole keystream becomes the register.
		int j = this.cipher.getBlockSize() - this.feedbackSize;
		CryptoUtils.arraycopy(this.chain, this.feedbackSize, this.chain, 0, j);

		CryptoUtils.arraycopy(this.keystream, 0, this.chain, j, this.feedbackSize);
	}
}
