package com.solrator.toolkit.security.crypto.cipher;

/**
 * Base for modes that use no IV; prepare does nothing here.
 */
abstract class StatelessBlockMechanism extends BlockMechanism {
	StatelessBlockMechanism(SymmetricBlockCipher cipher) {
		super(cipher);
	}

	final boolean usesIv() {
		return false;
	}

	void prepare(byte[] data) {
	}
}
