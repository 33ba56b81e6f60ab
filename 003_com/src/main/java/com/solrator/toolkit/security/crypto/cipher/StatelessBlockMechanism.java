package com.solrator.toolkit.security.crypto.cipher;

/**
 * Base for modes with no padding; prepare does nothing here.
 */
abstract class StatelessBlockMechanism extends BlockMechanism {
	StatelessBlockMechanism(SymmetricBlockCipher cipher) {
		super(cipher);
	}

	final boolean usesPadding() {
		return false;
	}

	void prepare(byte[] data) {
	}
}
