/*
 * Performs the same CBC chaining as the 16-byte variant, unrolled for ciphers with an 8-byte
 * block. Encrypt mixes plaintext into the chain register, encrypts it, and keeps the ciphertext as
 * the register. Decrypt saves the ciphertext in the spare buffer, decrypts, unmixes with the
 * register, and swaps the buffers. Calls must follow block order.
 */
package com.solrator.toolkit.security.crypto.cipher;

final class CbcBlock8Mechanism extends CbcBlockMechanism {
	CbcBlock8Mechanism(SymmetricBlockCipher cipher) {
		super(cipher);
	}

	void encrypt(byte[] plaintext, int offset, byte[] ciphertext, int offset2) {
		this.chain[0] = ((byte) (this.chain[0] ^ plaintext[(offset + 0)]));
		this.chain[1] = ((byte) (this.chain[1] ^ plaintext[(offset + 1)]));
		this.chain[2] = ((byte) (this.chain[2] ^ plaintext[(offset + 2)]));
		this.chain[3] = ((byte) (this.chain[3] ^ plaintext[(offset + 3)]));
		this.chain[4] = ((byte) (this.chain[4] ^ plaintext[(offset + 4)]));
		this.chain[5] = ((byte) (this.chain[5] ^ plaintext[(offset + 5)]));
		this.chain[6] = ((byte) (this.chain[6] ^ plaintext[(offset + 6)]));
		this.chain[7] = ((byte) (this.chain[7] ^ plaintext[(offset + 7)]));

		this.cipher.encryptBlock(this.chain, 0, ciphertext, offset2);

		// The register must end as this ciphertext block, because the next encrypt call XORs it
		// into the following plaintext.
		this.chain[0] = ciphertext[offset2];
		this.chain[1] = ciphertext[(offset2 + 1)];
		this.chain[2] = ciphertext[(offset2 + 2)];
		this.chain[3] = ciphertext[(offset2 + 3)];
		this.chain[4] = ciphertext[(offset2 + 4)];
		this.chain[5] = ciphertext[(offset2 + 5)];
		this.chain[6] = ciphertext[(offset2 + 6)];
		this.chain[7] = ciphertext[(offset2 + 7)];
	}

	void decrypt(byte[] ciphertext, int offset, byte[] plaintext, int offset2) {
		// Saved first so the ciphertext survives when decryptBlock writes plaintext over the same
		// bytes.
		this.spare[0] = ciphertext[offset];
		this.spare[1] = ciphertext[(offset + 1)];
		this.spare[2] = ciphertext[(offset + 2)];
		this.spare[3] = ciphertext[(offset + 3)];
		this.spare[4] = ciphertext[(offset + 4)];
		this.spare[5] = ciphertext[(offset + 5)];
		this.spare[6] = ciphertext[(offset + 6)];
		this.spare[7] = ciphertext[(offset + 7)];

		this.cipher.decryptBlock(ciphertext, offset, plaintext, offset2);

		plaintext[(offset2 + 0)] = ((byte) (plaintext[offset2] ^ this.chain[0]));
		plaintext[(offset2 + 1)] = ((byte) (plaintext[(offset2 + 1)] ^ this.chain[1]));
		plaintext[(offset2 + 2)] = ((byte) (plaintext[(offset2 + 2)] ^ this.chain[2]));
		plaintext[(offset2 + 3)] = ((byte) (plaintext[(offset2 + 3)] ^ this.chain[3]));
		plaintext[(offset2 + 4)] = ((byte) (plaintext[(offset2 + 4)] ^ this.chain[4]));
		plaintext[(offset2 + 5)] = ((byte) (plaintext[(offset2 + 5)] ^ this.chain[5]));
		plaintext[(offset2 + 6)] = ((byte) (plaintext[(offset2 + 6)] ^ this.chain[6]));
		plaintext[(offset2 + 7)] = ((byte) (plaintext[(offset2 + 7)] ^ this.chain[7]));

		// Swaps rather than copies: the saved ciphertext becomes the register, and the old
		// register buffer is reused as the spare.
		byte[] previous = this.chain;
		this.chain = this.spare;
		this.spare = previous;
	}
}
