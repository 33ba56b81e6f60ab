package com.solrator.toolkit.security.crypto.cipher;

import com.solrator.toolkit.security.fips.SecurityEngine;
import com.solrator.toolkit.security.spec.AesKeyWrapParameterSpec;
import com.solrator.toolkit.util.SecureUtils;

import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.InvalidParameterSpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherSpi;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.SecretKeySpec;

/**
 * A low-level implementation of the AES key wrap mechanism.
 */

public final class AesKeyWrap extends CipherSpi
{
	/**
	 * Create the cipher object.
	 */
	public AesKeyWrap()
	{
		// A cipher used without parameters checks and prepends this default 8-byte initial value;
		// initCipher resets it on every init.
		iv = DEFAULT_IV;
	}

	/**
	 * Disallow the use of a mode of operation.
	 *
	 * @param mode the name of the mode of operation; ignored.
	 * @exception NoSuchAlgorithmException always thrown since AES key wrap does not support a mode of operation.
	 */
	protected final void engineSetMode(String mode) throws NoSuchAlgorithmException
	{
		// Key wrap defines its own chaining, so no JCE mode name is accepted, not even "ECB".
		throw new NoSuchAlgorithmException("A mode of operation is not applicable for a key wrap algorithm");
	}

	/**
	 * Disallow the use of padding.
	 *
	 * @param padding the name of the padding scheme; ignored.
	 * @exception NoSuchPaddingException always thrown since key wrap does not support padding.
	 */
	protected final void engineSetPadding(String padding) throws NoSuchPaddingException
	{
		// Inputs must already be whole 8-byte blocks, so no padding name is accepted.
		throw new NoSuchPaddingException("A padding mechanism is not applicable for a key wrap algorithm");
	}

	/**
	 * Get the block size, in bytes, of the underlying block cipher.
	 *
	 * @return always returns 8.
	 * @exception SecurityException if crypto-operations are currently not allowed.
	 */
	protected final int engineGetBlockSize()
	{
		// Returns the 64-bit key wrap block (the half of an AES block that holds one R[i]), not
		// the 16-byte AES block.
		SecurityEngine.assertCryptoOperationsAllowed();

		return 8;
	}

	/**
	 * Compute and return the buffer size that is required to hold the result of the next processing step.
	 *
	 * @param i the input data size, in bytes.
	 * @return the output data size, in bytes.
	 * @exception IllegalArgumentException if i is not a multiple of the block size (for AesKeyWrap, 8) or would not result in wrapping the key material in at least one block.
	 * @exception SecurityException if crypto-operations are currently not allowed.
	 */
	protected final int engineGetOutputSize(int i)
	{
		SecurityEngine.assertCryptoOperationsAllowed();

		try
		{
			// Depends on the direction chosen by the last init: wrapping adds 8 bytes, unwrapping
			// removes 8.
			return computeOutputSize(i);
		}
		catch( IllegalBlockSizeException e )
		{
			// The checked block-size error becomes an unchecked one here, since the CipherSpi
			// signature cannot throw IllegalBlockSizeException.
			throw new IllegalArgumentException(e.getMessage());
		}
	}

	/**
	 * Get the initialization value that was used during cipher initialization.
	 *
	 * @return always returns null.
	 */
	protected final byte[] engineGetIV()
	{
		// The initial value is not returned here; callers get it through engineGetParameters.
		return null;
	}

	/**
	 * Internal method to get the key size, in bytes, of the given key.
	 *
	 * @param key the key whose size is required.
	 * @return the key size, in bytes.
	 * @exception InvalidKeyException if the opaque key representation could not be converted to an instance of SecretKey.
	 */
	protected final int engineGetKeySize(Key key) throws InvalidKeyException
	{
		return cipher.engineGetKeySize(key);
	}

	/**
	 * Internal method to compute the output buffer size.
	 *
	 * @param iLen the input data size, in bytes.
	 * @return the output data size, in bytes.
	 */
	private int computeOutputSize(int iLen) throws IllegalBlockSizeException
    {
		// A negative length is a caller error, so it gets an unchecked exception rather than
		// IllegalBlockSizeException.
		if( iLen < 0 )
			throw new IllegalArgumentException("The input length cannot be a negative number");

		// only complete blocks of input are supported

		int nrInputBlocks = iLen >>> 3;

		// Only whole 8-byte blocks are accepted; for example 20 bytes leaves a partial block of 4
		// and is rejected.
		int partialLength = iLen % 8;

		if( partialLength != 0 )
		{
			StringBuffer msg = new StringBuffer();

			msg.append("The length of the input data (");

			msg.append(iLen);

			msg.append(" bytes) must be a multiple of the key wrap block size (8 bytes); input contins a partial final block consisting of ");

			msg.append(partialLength);

			msg.append(" bytes");

			throw new IllegalBlockSizeException(msg.toString());
		}

		// careful with the minimum input sizes

		if( wrapping ) // we prepend the IV
		{
			// Zero bytes passes the multiple-of-8 test above, so the empty input is rejected here.
			// An 8-byte input gives 16 bytes of output.
			if( iLen < 8 ) // wrap src is 1 block minimum
			{
				StringBuffer msg = new StringBuffer();

				msg.append("When wrapping, the input must contain at least one block of data; found ");

				msg.append(nrInputBlocks);

				throw new IllegalBlockSizeException(msg.toString());
			}

			// output length is (nr blocks source + 1) block lengths

			return iLen + 8;
		}
		else  // we subtract the IV
		{
			// Wrapped data always holds A plus at least one block, so 8 or 0 bytes cannot be
			// unwrapped. For example 24 bytes unwraps to 16.
			if( iLen < 16 ) // unwrap src is 2 blocks minimum
			{
				StringBuffer msg = new StringBuffer();

				msg.append("When unwrapping, the input must contain at least two blocks of data; found ");

				msg.append(nrInputBlocks);

				throw new IllegalBlockSizeException(msg.toString());
			}

			// output length is (nr blocks source - 1) block lengths

			return iLen - 8;
		}
	}

	/**
	 * Internal method to initialize the cipher, given the operational mode of operation, the key,
	 * and a randomness source.
	 *
	 * @param opmode operation mode specific to the key wrap mechanism, e.g., ENCRYPT_MODE, DECRYPT_MODE, WRAP_MODE, UNWRAP_MODE.
	 * @param key the key.
	 * @param random the randomness source.
	 * @exception InvalidKeyException if the opaque key representation could not be converted to an instance of SecretKey.
	 */
	protected final void engineInit(int opmode, Key key, SecureRandom random) throws InvalidKeyException
    {
		try
		{
			// The random source is never used: wrapping is deterministic and needs no randomness.
			initCipher(opmode, key, null, null);
		}
		catch( InvalidAlgorithmParameterException iape )
		{
			// This overload cannot throw the parameter exception, so it becomes a key exception.
			throw new InvalidKeyException(iape.getMessage());
		}
    }

	/**
	 * Internal method to initialize the cipher, given the operation mode of operation, the key,
	 * a set of algorithm parameters, and a randomness source.
	 *
	 * @param opmode operation mode (ENCRYPT_MODE, etc.)
	 * @param key the key.
	 * @param params the parameters.
	 * @param random the randomness source.
	 * @exception InvalidKeyException if the opaque key representation could not be converted to an instance of SecretKey.
	 * @exception InvalidAlgorithmParameterException if the opaque algorithm parameter representation could not be converted to an instance of AesKeyWrapParameterSpec.
	 */
	protected final void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random) throws InvalidKeyException, InvalidAlgorithmParameterException
	{
		// The random source is ignored here as well.
		initCipher(opmode, key, null, params);
	}

	/**
	 * Internal method to initialize the cipher, given the operation mode of operation, the key,
	 * a set of algorithm parameters, and a randomness source.
	 *
	 * @param opmode operation mode (ENCRYPT_MODE, etc.)
	 * @param key the key.
	 * @param params the parameters.
	 * @param random the randomness source.
	 * @exception InvalidKeyException if the opaque key representation could not be converted to an instance of SecretKey.
	 * @exception InvalidAlgorithmParameterException if algorithm parameter params was not an instance of AesKeyWrapParameterSpec.
	 */
	protected final void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random) throws InvalidKeyException, InvalidAlgorithmParameterException
    {
		// The random source is ignored here as well.
		initCipher(opmode, key, params, null);
    }

	/**
	 * Internal method to initialize the cipher.
	 */
	private void initCipher(int opmode, Key key, AlgorithmParameterSpec params, AlgorithmParameters aParams) throws InvalidKeyException, InvalidAlgorithmParameterException
    {
		// what are we doing?

		if( opmode == Cipher.ENCRYPT_MODE || opmode == Cipher.WRAP_MODE )
			wrapping = true;

		else
			wrapping = false; // unwrapping or decrypting

		// init the iv

		if( params == null && aParams == null )
		{
			// Initializing without parameters always falls back to the default, even if an earlier
			// init set a custom value.
			iv = DEFAULT_IV;
		}
		else
		{
			if( aParams != null )
			{
				// at this point aParams should contain an AesKeyWrapParameterSpec

				try
				{
					// The spec class is looked up once by name and then cached in the static
					// field.
					params = aParams.getParameterSpec(parameterSpecClass != null ? parameterSpecClass : (parameterSpecClass = loadClass("com.solrator.toolkit.security.spec.AesKeyWrapParameterSpec")));
				}
				catch( Exception e )
				{
					throw new InvalidAlgorithmParameterException("The algorithm parameters in opaque representation are not supported; only algorithm parameters that can be converted to the following transparent representations are allowed: [AesKeyWrapParameterSpec]");
				}
			}

			try
			{
				// Any spec other than AesKeyWrapParameterSpec fails this cast. The value it
				// returns must hold at least 8 bytes, because wrap and unwrap read iv[0..7].
				iv = ((AesKeyWrapParameterSpec)params).getInitialValue();
			}
			catch( ClassCastException cce )
			{
				throw new InvalidAlgorithmParameterException("Only the following types of algorithm parameters are allowed: [IvParameterSpec]");
			}
		}

		// init the cipher
		final byte[] keyValue = cipher.getKeyBytes(key);

		// The key is checked before the cipher state changes, so a rejected key leaves the AES
		// engine as it was.
		cipher.validateKeyBytes(keyValue);

		// The AES engine gets the direction as well as the key. Wrap only calls encryptBlock and
		// unwrap only calls decryptBlock, so this direction must match the one the last init set.
		cipher.initMechanism(wrapping, keyValue);
    }

	/**
	 * Disallow multi-part encryption.
	 *
	 * @param input the input data; ignored.
	 * @param inputOffset the start of the input data; ignored.
	 * @param inputLen the length of the input data; ignored.
	 * @return does not return.
	 * @exception UnsupportedOperationException always thrown since this implementation of key wrap
	 * does not support multi-part encryption.
	 */
	protected final byte[] engineUpdate(byte[] input, int inputOffset, int inputLen)
	{
		// Key wrap mixes every block with every other block, so no output exists until all input
		// is seen; only single-call doFinal is supported.
		throw new UnsupportedOperationException("Multi-part operations are not supported by key wrap algorithms");
	}

	/**
	 * Disallow multi-part encryption.
	 *
	 * @param input the input data; ignored.
	 * @param inputOffset the start of the input data; ignored.
	 * @param inputLen the length of the input data; ignored.
	 * @param output the output buffer; ignored.
	 * @param outputOffset the start of the output buffer; ignored.
	 * @return does not return.
	 * @exception UnsupportedOperationException always thrown since this implementation of key wrap
	 * does not support multi-part encryption.
	 */
	protected final int engineUpdate(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
	{
		// Same as the other update: only single-call doFinal is supported.
		throw new UnsupportedOperationException("Multi-part operations are not supported by key wrap algorithms");
	}

	/**
	 * Process the input data.
	 *
	 * @param input the input data.
	 * @param inputOffset the start of the input data within input.
	 * @param inputLen the length of the input data starting at inputOffset.
	 * @return the output data.
	 * @exception IllegalBlockSizeException if the input cannot be processed by key wrap.
	 * @exception BadPaddingException if the integrity check fails when unwrapping.
	 */
	protected final byte[] engineDoFinal(byte[] input, int inputOffset, int inputLen) throws IllegalBlockSizeException, BadPaddingException
    {
		SecurityEngine.assertCryptoOperationsAllowed();

		// compute and check the output buffer length

		final byte[] output = new byte[computeOutputSize(inputLen)];

		processBlocks(input, inputOffset, inputLen, output, 0);

		return output;
    }

	/**
	 * Process the input data.
	 *
	 * @param input the input data.
	 * @param inputOffset the start of the input data within input.
	 * @param inputLen the length of the input data starting at inputOffset.
	 * @param output the output buffer.
	 * @param outputOffset the start of where the output data will be placed.
	 * @return the number of output bytes.
	 * @exception ShortBufferException if the output space is insufficient.
	 * @exception IllegalBlockSizeException if the input cannot be processed by key wrap.
	 * @exception BadPaddingException if the integrity check fails when unwrapping.
	 */
	protected final int engineDoFinal(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset) throws ShortBufferException, IllegalBlockSizeException, BadPaddingException
    {
		SecurityEngine.assertCryptoOperationsAllowed();

		// compute and check the output buffer length

		final int outLength = computeOutputSize(inputLen);

		// check the output buffer length

		if( outLength > 0 && (output == null || outLength > output.length - outputOffset) )
		{
			StringBuffer msg = new StringBuffer();

			msg.append("Output buffer must be (at least) ");

			msg.append(outLength);

			msg.append(" bytes long");

			throw new ShortBufferException(msg.toString());
		}

		// Output is written in place at outputOffset; during wrapping its first 8 bytes are filled
		// last.
		processBlocks(input, inputOffset, inputLen, output, outputOffset);

		return outLength;
    }

	/**
	 * Internal method to process the input by either wrapping or unwrapping.
	 */
	private void processBlocks(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset) throws BadPaddingException
	{
		if( wrapping )
        {
			doWrap(input, inputOffset, inputLen, output, outputOffset);
        }
        else
        {
			doUnwrap(input, inputOffset, inputLen, output, outputOffset);
        }
	}

	/**
	 * Internal method to do a key wrap operation.
	 */
	private void doWrap(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
	{
		// Bytes 0..7 hold the integrity register A and bytes 8..15 hold the current R[i]. Together
		// they form one 16-byte AES block.
		byte[] wrkBuf = new byte[16]; // read/write buffer -- 16 bytes
		byte[] sourceBuf = null; // input R buffer

		try
		{
			// A single 64-bit block is wrapped with one AES encryption of A||P and no rounds,
			// giving 16 bytes of output.
			if( inputLen == 8 )
			{
				// init A
				wrkBuf[0] = iv[0];
				wrkBuf[1] = iv[1];
				wrkBuf[2] = iv[2];
				wrkBuf[3] = iv[3];
				wrkBuf[4] = iv[4];
				wrkBuf[5] = iv[5];
				wrkBuf[6] = iv[6];
				wrkBuf[7] = iv[7];

				// init R[1]
				wrkBuf[ 8] = input[inputOffset];
				wrkBuf[ 9] = input[inputOffset + 1];
				wrkBuf[10] = input[inputOffset + 2];
				wrkBuf[11] = input[inputOffset + 3];
				wrkBuf[12] = input[inputOffset + 4];
				wrkBuf[13] = input[inputOffset + 5];
				wrkBuf[14] = input[inputOffset + 6];
				wrkBuf[15] = input[inputOffset + 7];

				cipher.encryptBlock(wrkBuf, 0, wrkBuf, 0);

				// copy to the output

				System.arraycopy(wrkBuf, 0, output, outputOffset, 16);
			}
			else // 16+ bytes to key-wrap
			{
				// R[1..n] are updated in place in this copy, so the caller's input is never
				// modified.
				sourceBuf = new byte[inputLen];

				// init A
				wrkBuf[0] = iv[0];
				wrkBuf[1] = iv[1];
				wrkBuf[2] = iv[2];
				wrkBuf[3] = iv[3];
				wrkBuf[4] = iv[4];
				wrkBuf[5] = iv[5];
				wrkBuf[6] = iv[6];
				wrkBuf[7] = iv[7];

				// init R[1]..R[n]
				System.arraycopy(input, inputOffset, sourceBuf, 0, inputLen);

				final int sourceLength = inputLen;

				// calculate the # of iterations done in the loop below (4 passes); 2 more passes follow
				final long nIterations = inputLen >> 1;
				long tIterations = 1;

				int input_pos;

				// perform repetitive encryption passes

				for( ; tIterations <= nIterations; )
				{
					// for each R[i] do
					for( input_pos = 0; input_pos < sourceLength; input_pos += 8 )
					{
						wrkBuf[ 8] = sourceBuf[input_pos];
						wrkBuf[ 9] = sourceBuf[input_pos + 1];
						wrkBuf[10] = sourceBuf[input_pos + 2];
						wrkBuf[11] = sourceBuf[input_pos + 3];
						wrkBuf[12] = sourceBuf[input_pos + 4];
						wrkBuf[13] = sourceBuf[input_pos + 5];
						wrkBuf[14] = sourceBuf[input_pos + 6];
						wrkBuf[15] = sourceBuf[input_pos + 7];

						cipher.encryptBlock(wrkBuf, 0, wrkBuf, 0);

						// XOR @ A, tIterations

						if( tIterations < 256 )
							wrkBuf[7] ^= (byte) tIterations;
						else
						{
							wrkBuf[0] ^= (byte) (tIterations >>> 56);
							wrkBuf[1] ^= (byte) (tIterations >>> 48);
							wrkBuf[2] ^= (byte) (tIterations >>> 40);
							wrkBuf[3] ^= (byte) (tIterations >>> 32);
							wrkBuf[4] ^= (byte) (tIterations >>> 24);
							wrkBuf[5] ^= (byte) (tIterations >>> 16);
							wrkBuf[6] ^= (byte) (tIterations >>> 8);
							wrkBuf[7] ^= (byte) tIterations;
						}

						// LSB(i, 64) @ A
						// MSB(i, 64)

						sourceBuf[input_pos]     = wrkBuf[8];
						sourceBuf[input_pos + 1] = wrkBuf[9];
						sourceBuf[input_pos + 2] = wrkBuf[10];
						sourceBuf[input_pos + 3] = wrkBuf[11];
						sourceBuf[input_pos + 4] = wrkBuf[12];
						sourceBuf[input_pos + 5] = wrkBuf[13];
						sourceBuf[input_pos + 6] = wrkBuf[14];
						sourceBuf[input_pos + 7] = wrkBuf[15];

						tIterations++;
					}
				}

				// fifth pass, still in place
				for( input_pos = 0; input_pos < sourceLength; input_pos += 8 )
				{
					wrkBuf[ 8] = sourceBuf[input_pos];
					wrkBuf[ 9] = sourceBuf[input_pos + 1];
					wrkBuf[10] = sourceBuf[input_pos + 2];
					wrkBuf[11] = sourceBuf[input_pos + 3];
					wrkBuf[12] = sourceBuf[input_pos + 4];
					wrkBuf[13] = sourceBuf[input_pos + 5];
					wrkBuf[14] = sourceBuf[input_pos + 6];
					wrkBuf[15] = sourceBuf[input_pos + 7];

					cipher.encryptBlock(wrkBuf, 0, wrkBuf, 0);

					// XOR @ A, tIterations

					if( tIterations < 256 )
						wrkBuf[7] ^= (byte) tIterations;
					else
					{
						wrkBuf[0] ^= (byte) (tIterations >>> 56);
						wrkBuf[1] ^= (byte) (tIterations >>> 48);
						wrkBuf[2] ^= (byte) (tIterations >>> 40);
						wrkBuf[3] ^= (byte) (tIterations >>> 32);
						wrkBuf[4] ^= (byte) (tIterations >>> 24);
						wrkBuf[5] ^= (byte) (tIterations >>> 16);
						wrkBuf[6] ^= (byte) (tIterations >>> 8);
						wrkBuf[7] ^= (byte) tIterations;
					}

					sourceBuf[input_pos]     = wrkBuf[8];
					sourceBuf[input_pos + 1] = wrkBuf[9];
					sourceBuf[input_pos + 2] = wrkBuf[10];
					sourceBuf[input_pos + 3] = wrkBuf[11];
					sourceBuf[input_pos + 4] = wrkBuf[12];
					sourceBuf[input_pos + 5] = wrkBuf[13];
					sourceBuf[input_pos + 6] = wrkBuf[14];
					sourceBuf[input_pos + 7] = wrkBuf[15];

					tIterations++;
				}

				// last pass, output goes to 2 .. n+1
				for( input_pos = 0; input_pos < sourceLength; input_pos += 8 )
				{
					wrkBuf[ 8] = sourceBuf[input_pos];
					wrkBuf[ 9] = sourceBuf[input_pos + 1];
					wrkBuf[10] = sourceBuf[input_pos + 2];
					wrkBuf[11] = sourceBuf[input_pos + 3];
					wrkBuf[12] = sourceBuf[input_pos + 4];
					wrkBuf[13] = sourceBuf[input_pos + 5];
					wrkBuf[14] = sourceBuf[input_pos + 6];
					wrkBuf[15] = sourceBuf[input_pos + 7];

					cipher.encryptBlock(wrkBuf, 0, wrkBuf, 0);

					// XOR @ A, tIterations

					if( tIterations < 256 )
						wrkBuf[7] ^= (byte) tIterations;
					else
					{
						wrkBuf[0] ^= (byte) (tIterations >>> 56);
						wrkBuf[1] ^= (byte) (tIterations >>> 48);
						wrkBuf[2] ^= (byte) (tIterations >>> 40);
						wrkBuf[3] ^= (byte) (tIterations >>> 32);
						wrkBuf[4] ^= (byte) (tIterations >>> 24);
						wrkBuf[5] ^= (byte) (tIterations >>> 16);
						wrkBuf[6] ^= (byte) (tIterations >>> 8);
						wrkBuf[7] ^= (byte) tIterations;
					}

					// LSB(i, 64) @ A
					// MSB(i, 64)

					output[outputOffset + input_pos + 8] = wrkBuf[8];
					output[outputOffset + input_pos + 9] = wrkBuf[9];
					output[outputOffset + input_pos + 10] = wrkBuf[10];
					output[outputOffset + input_pos + 11] = wrkBuf[11];
					output[outputOffset + input_pos + 12] = wrkBuf[12];
					output[outputOffset + input_pos + 13] = wrkBuf[13];
					output[outputOffset + input_pos + 14] = wrkBuf[14];
					output[outputOffset + input_pos + 15] = wrkBuf[15];

					tIterations++;
				}

				// output[0..7] = A
				output[outputOffset] = wrkBuf[0];
				output[outputOffset + 1] = wrkBuf[1];
				output[outputOffset + 2] = wrkBuf[2];
				output[outputOffset + 3] = wrkBuf[3];
				output[outputOffset + 4] = wrkBuf[4];
				output[outputOffset + 5] = wrkBuf[5];
				output[outputOffset + 6] = wrkBuf[6];
				output[outputOffset + 7] = wrkBuf[7];
			}
		}
		finally
		{
			// These buffers held the plaintext key blocks. They are wiped even if an exception
			// occurs partway through.
			SecureUtils.wipe(wrkBuf); // keys were in here
			SecureUtils.wipe(sourceBuf);
			wrkBuf = null;
			sourceBuf = null;
		}
	}

	/**
	 * Internal method to do a key unwrap operation.
	 */
	private void doUnwrap(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset) throws BadPaddingException
	{
		byte[] wrkBuf = new byte[16];
		byte[] cipherBuf = null;

		try
		{
			// This reverses the single-block wrap: one AES decryption. A then sits in wrkBuf[0..7]
			// for the integrity check below.
			if( inputLen == 16 ) // special handling for single block
			{
				System.arraycopy(input, inputOffset, wrkBuf, 0, 16);

				// perform single-block decryption
				cipher.decryptBlock(wrkBuf, 0, wrkBuf, 0);

				// copy the contained key
				output[outputOffset] = wrkBuf[8];
				output[outputOffset + 1] = wrkBuf[9];
				output[outputOffset + 2] = wrkBuf[10];
				output[outputOffset + 3] = wrkBuf[11];
				output[outputOffset + 4] = wrkBuf[12];
				output[outputOffset + 5] = wrkBuf[13];
				output[outputOffset + 6] = wrkBuf[14];
				output[outputOffset + 7] = wrkBuf[15];
			}
			else // 24+ bytes to key-unwrap (0x18)
			{
				// read A
				wrkBuf[0] = input[inputOffset];
				wrkBuf[1] = input[inputOffset + 1];
				wrkBuf[2] = input[inputOffset + 2];
				wrkBuf[3] = input[inputOffset + 3];
				wrkBuf[4] = input[inputOffset + 4];
				wrkBuf[5] = input[inputOffset + 5];
				wrkBuf[6] = input[inputOffset + 6];
				wrkBuf[7] = input[inputOffset + 7];

				long tIterations;
				// (inputLen - 8) >>> 2 equals 2n. For example, 24 bytes gives n = 2 and
				// nIterations = 4. t starts at 2n + 4n = 6n = 12 and counts down to 1.
				final long nIterations = (long) (inputLen - 8) >>> 2;

				// work on a copy of the source data
				// so the input is left intact

				cipherBuf = new byte[inputLen - 8];
				System.arraycopy(input, inputOffset + 8, cipherBuf, 0, inputLen - 8);

				// calculate the number of iterations
				tIterations = nIterations + ((long) (inputLen - 8) >>> 1);

				// perform repetitive decryption passes
				int input_pos;

				// Steps run in reverse order of wrapping: the last block first, with t counting
				// down. A is XORed with t before decryption, because wrapping XORed it after
				// encryption.
				for( ; tIterations > nIterations; )
				{
					// in these passes the # of bytes is constant
					// for each Ri do

					for( input_pos = inputLen - 16; input_pos >= 0; input_pos -= 8 )
					{
						// XOR @ A tIterations
						if( tIterations < 256 )
							wrkBuf[7] ^= (byte) tIterations;

						else
						{
							wrkBuf[0] ^= (byte) (tIterations >>> 56);
							wrkBuf[1] ^= (byte) (tIterations >>> 48);
							wrkBuf[2] ^= (byte) (tIterations >>> 40);
							wrkBuf[3] ^= (byte) (tIterations >>> 32);
							wrkBuf[4] ^= (byte) (tIterations >>> 24);
							wrkBuf[5] ^= (byte) (tIterations >>> 16);
							wrkBuf[6] ^= (byte) (tIterations >>> 8);
							wrkBuf[7] ^= (byte) tIterations;
						}

						// inject the source
						// block into the work buffer

						wrkBuf[8] = cipherBuf[input_pos];
						wrkBuf[9] = cipherBuf[input_pos + 1];
						wrkBuf[10] = cipherBuf[input_pos + 2];
						wrkBuf[11] = cipherBuf[input_pos + 3];
						wrkBuf[12] = cipherBuf[input_pos + 4];
						wrkBuf[13] = cipherBuf[input_pos + 5];
						wrkBuf[14] = cipherBuf[input_pos + 6];
						wrkBuf[15] = cipherBuf[input_pos + 7];

						// perform single-block decryption
						cipher.decryptBlock(wrkBuf, 0, wrkBuf, 0);

						// LSB(i, 64) @ A
						// MSB(i, 64)

						cipherBuf[input_pos] = wrkBuf[8];
						cipherBuf[input_pos + 1] = wrkBuf[9];
						cipherBuf[input_pos + 2] = wrkBuf[10];
						cipherBuf[input_pos + 3] = wrkBuf[11];
						cipherBuf[input_pos + 4] = wrkBuf[12];
						cipherBuf[input_pos + 5] = wrkBuf[13];
						cipherBuf[input_pos + 6] = wrkBuf[14];
						cipherBuf[input_pos + 7] = wrkBuf[15];
						tIterations--;
					}
				}

				// fifth pass, still in place
				for( input_pos = inputLen - 16; input_pos >= 0; input_pos -= 8 )
				{
					// XOR @ A, tIterations

					if( tIterations < 256 )
						wrkBuf[7] ^= (byte) tIterations;

					else
					{
						wrkBuf[0] ^= (byte) (tIterations >>> 56);
						wrkBuf[1] ^= (byte) (tIterations >>> 48);
						wrkBuf[2] ^= (byte) (tIterations >>> 40);
						wrkBuf[3] ^= (byte) (tIterations >>> 32);
						wrkBuf[4] ^= (byte) (tIterations >>> 24);
						wrkBuf[5] ^= (byte) (tIterations >>> 16);
						wrkBuf[6] ^= (byte) (tIterations >>> 8);
						wrkBuf[7] ^= (byte) tIterations;
					}

					wrkBuf[8] = cipherBuf[input_pos];
					wrkBuf[9] = cipherBuf[input_pos + 1];
					wrkBuf[10] = cipherBuf[input_pos + 2];
					wrkBuf[11] = cipherBuf[input_pos + 3];
					wrkBuf[12] = cipherBuf[input_pos + 4];
					wrkBuf[13] = cipherBuf[input_pos + 5];
					wrkBuf[14] = cipherBuf[input_pos + 6];
					wrkBuf[15] = cipherBuf[input_pos + 7];

					// perform single-block decryption
					cipher.decryptBlock(wrkBuf, 0, wrkBuf, 0);

					cipherBuf[input_pos] = wrkBuf[8];
					cipherBuf[input_pos + 1] = wrkBuf[9];
					cipherBuf[input_pos + 2] = wrkBuf[10];
					cipherBuf[input_pos + 3] = wrkBuf[11];
					cipherBuf[input_pos + 4] = wrkBuf[12];
					cipherBuf[input_pos + 5] = wrkBuf[13];
					cipherBuf[input_pos + 6] = wrkBuf[14];
					cipherBuf[input_pos + 7] = wrkBuf[15];

					tIterations--;
				}

				// final pass, this time copy out
				for( input_pos = inputLen - 16; input_pos >= 0; input_pos -= 8 )
				{
					// XOR @ A, tIterations

					if( tIterations < 256 )
						wrkBuf[7] ^= (byte) tIterations;

					else
					{
						wrkBuf[0] ^= (byte) (tIterations >>> 56);
						wrkBuf[1] ^= (byte) (tIterations >>> 48);
						wrkBuf[2] ^= (byte) (tIterations >>> 40);
						wrkBuf[3] ^= (byte) (tIterations >>> 32);
						wrkBuf[4] ^= (byte) (tIterations >>> 24);
						wrkBuf[5] ^= (byte) (tIterations >>> 16);
						wrkBuf[6] ^= (byte) (tIterations >>> 8);
						wrkBuf[7] ^= (byte) tIterations;
					}

					// inject the source
					// block into the work buffer

					wrkBuf[8] = cipherBuf[input_pos];
					wrkBuf[9] = cipherBuf[input_pos + 1];
					wrkBuf[10] = cipherBuf[input_pos + 2];
					wrkBuf[11] = cipherBuf[input_pos + 3];
					wrkBuf[12] = cipherBuf[input_pos + 4];
					wrkBuf[13] = cipherBuf[input_pos + 5];
					wrkBuf[14] = cipherBuf[input_pos + 6];
					wrkBuf[15] = cipherBuf[input_pos + 7];

					// perform single-block decryption
					cipher.decryptBlock(wrkBuf, 0, wrkBuf, 0); // cipher conversion

					// LSB(i, 64) @ A
					// MSB(i, 64)
					output[outputOffset + input_pos] = wrkBuf[8];
					output[outputOffset + input_pos + 1] = wrkBuf[9];
					output[outputOffset + input_pos + 2] = wrkBuf[10];
					output[outputOffset + input_pos + 3] = wrkBuf[11];
					output[outputOffset + input_pos + 4] = wrkBuf[12];
					output[outputOffset + input_pos + 5] = wrkBuf[13];
					output[outputOffset + input_pos + 6] = wrkBuf[14];
					output[outputOffset + input_pos + 7] = wrkBuf[15];

					tIterations--;
				}
			}

			// check the recovered A against the expected initial value
			if( wrkBuf[0] != iv[0] || wrkBuf[1] != iv[1] || wrkBuf[2] != iv[2] || wrkBuf[3] != iv[3] || wrkBuf[4] != iv[4] || wrkBuf[5] != iv[5] || wrkBuf[6] != iv[6] || wrkBuf[7] != iv[7] )
				throw new BadPaddingException("The key wrap initial value is not as expected; integrity check failed");
		}
		finally
		{
			// wipe the key from memory

			SecureUtils.wipe(cipherBuf);
			// This buffer held recovered key bytes, so it is cleared on both success and failure.
			SecureUtils.wipe(wrkBuf);

			cipherBuf = null;
			wrkBuf = null;
		}
	}

	/**
	 * Internal method to wrap the key and return the encrypted representation.
	 */
	protected byte[] engineWrap(Key key) throws IllegalBlockSizeException, InvalidKeyException
    {
		if( key == null )
			throw new IllegalArgumentException("'key' cannot be null");

		// The encoded key must be a whole number of 8-byte blocks and at least 8 bytes, or the
		// call below throws IllegalBlockSizeException.
		final byte[] buffer = key.getEncoded();

		try
		{
			// This relies on the cipher having been initialized for wrapping; otherwise doFinal
			// would run the unwrap path.
			return engineDoFinal(buffer, 0, buffer.length); // will throw IllegalBlockSizeException if key cannot be wrapped
		}
		catch(@SuppressWarnings("unused") BadPaddingException bpe )
		{
			// cannot occur when wrapping; the integrity check is only done when unwrapping
		}

		// Only reached if a BadPaddingException is caught, which the wrap path never throws.
		throw new RuntimeException("Logic Error: During key wrapping a padding problem occurred that should not have");
	}

	/**
	 * Internal method to unwrap the key and return the decrypted representation.
	 */
	protected Key engineUnwrap(byte[] wrappedKey, String wrappedKeyAlgorithm, int wrapping_mode) throws InvalidKeyException, NoSuchAlgorithmException
    {
		if( wrappedKey == null )
			throw new IllegalArgumentException("'wrappedKey' cannot be null");

		if( wrappedKeyAlgorithm == null )
			throw new IllegalArgumentException("'wrappedKeyAlgorithm' cannot be null");

		byte[] buffer = null;

		try
		{
			// Integrity and length failures are both reported as InvalidKeyException, so callers
			// cannot tell the two causes apart.
			buffer = engineDoFinal(wrappedKey, 0, wrappedKey.length);
		}
		catch( GeneralSecurityException gse )
		{
			throw new InvalidKeyException("The wrapped key could not be unwrapped; it does not represent a valid wrapped key (encrypted key): " + gse);
		}

		if( wrapping_mode == Cipher.SECRET_KEY )
		{
			// Secret keys are built from the raw unwrapped bytes; no key factory is involved.
			return new SecretKeySpec(buffer, wrappedKeyAlgorithm);
		}

		final KeyFactory keyFactory = SecureUtils.getKeyFactory(wrappedKeyAlgorithm);

		try
		{
			if( wrapping_mode == Cipher.PRIVATE_KEY )
			{
				return keyFactory.generatePrivate(new PKCS8EncodedKeySpec(buffer));  // may throw InvalidKeySpecException
			}
			else if( wrapping_mode == Cipher.PUBLIC_KEY )
			{
				return keyFactory.generatePublic(new X509EncodedKeySpec(buffer)); // may throw InvalidKeySpecException
			}

			// Any wrapped key type other than secret, private or public ends up here.
			throw new InvalidKeySpecException("Unknown encoded key format: " + wrapping_mode);
		}
		catch( InvalidKeySpecException ikse )
		{
			throw new InvalidKeyException("The unwrapped key does not represent a known encoded key format: " + ikse);
		}
    }

	/**
	 * Get the algorithm parameters that are used by this cipher.
	 *
	 * @return the algorithm parameters.
	 */
	protected AlgorithmParameters engineGetParameters()
	{
		SecurityEngine.assertCryptoOperationsAllowed();

		AlgorithmParameters parameters = null;

		try
		{
			// Requires the provider registered as "Entrust" to be installed. Failing that is
			// reported as a SecurityException.
			parameters = AlgorithmParameters.getInstance("AESKeyWrap", "Entrust");
		}
		catch( GeneralSecurityException gse )
		{
			throw new SecurityException("The Entrust provider must be installed!");
		}

		try
		{
			// Reports the initial value currently in effect, which is the default one when no
			// parameters were given.
			parameters.init(new AesKeyWrapParameterSpec(iv));
		}
		catch( InvalidParameterSpecException ipse )
		{
			throw new RuntimeException("Internal Logic Error - This should never happen: " + ipse);
		}

		return parameters;
	}
	
	/**
	 * Used in initCipher.
	 * 
	 * @param name the class name.
	 * @return the class object.
	 */
	static Class loadClass(String name)
	{
		try
		{
			return Class.forName(name);
		}
		catch( ClassNotFoundException cnfe )
		{
			// A missing spec class is an unrecoverable error, so it becomes an Error rather than a
			// checked exception.
			throw new NoClassDefFoundError(cnfe.getMessage());
		}
	}

	/**
	 * The underlying cipher.
	 */
	private final AesCipher cipher = new AesCipher();

	/**
	 * <code>true</code> if we are wrapping, <code>false</code> if we are unwrapping.
	 */
	private boolean wrapping;

	/**
	 * The initial value supplied during cipher initialization.
	 */
	private byte[] iv;

	/**
	 * The default initial value to use when one is not supplied during cipher initialization.
	 */
	private final static byte[] DEFAULT_IV = { (byte)0xa6, (byte)0xa6, (byte)0xa6, (byte)0xa6, (byte)0xa6, (byte)0xa6, (byte)0xa6, (byte)0xa6 };

    /**
     * Used in initCipher.
     */
	static Class parameterSpecClass;
}
