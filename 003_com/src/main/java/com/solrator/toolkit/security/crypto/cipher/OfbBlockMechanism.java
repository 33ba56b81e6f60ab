/*
 * Output-feedback mode: each call encrypts the chain buffer in place to produce the next keystream
 * block, then XORs it with the input. Encryption and decryption are the same operation, so no
 * padding is needed, and a segment shorter than a block uses only its first olen keystream bytes.
 */
package com.solrator.toolkit.security.crypto.cipher;

public abstract class OfbBlockMechanism extends BlockMechanism
{
	/*** Mechanism Factory Method ***/
	static OfbBlockMechanism create(SymmetricBlockCipher cipher_) {
		// Block sizes of 8 and 16 get specialised subclasses, but only when the mode block size
		// matches the cipher block size; every other case falls back to the segment mechanism.
		if(cipher_.getBlockSize() != cipher_.getModeBlockSize()) return new OfbSegmentMechanism(cipher_);
		switch(cipher_.getBlockSize()) {
			case 8:
				return new OfbBlock8Mechanism(cipher_);
			case 16:
				return new OfbBlock16Mechanism(cipher_);
			default:
				return new OfbSegmentMechanism(cipher_);
		}
	}

	OfbBlockMechanism(SymmetricBlockCipher cipher_) {
		super(cipher_);		
	}

	/*** MODE-SPECIFIC IMPLEMENTATION ***/ 
	final String getName() {
        return "OFB"; 
    }

    final boolean isFeedbackMode() {
        return true;
    }
    
    boolean needsPadding() {
        return false;
    }
	
	/*** MODE-SPECIFIC KEYSTREAM APPLICATION ***/
	final void applyKeystream(byte[] ibuf, int ioff, byte[] obuf, int ooff, int olen) {
		cipher.encryptBlock(chain, 0, chain, 0); // Generate next keystream block
		for(int j = 0; j < olen; j++) obuf[ooff + j] = (byte)(ibuf[ioff + j] ^ chain[j]); // Apply segment to plaintext
	}
	
	final void applyKeystreamInverse(byte[] ibuf, int ioff, byte[] obuf, int ooff, int olen) {
		// Decryption also calls encryptBlock, because OFB only XORs the same keystream again.
		cipher.encryptBlock(chain, 0, chain, 0);			  // Generate next keystream block
		for(int j = 0; j < olen; j++) obuf[ooff + j] = (byte)(ibuf[ioff + j] ^ chain[j]); // Apply segment to ciphertext
	}
}
