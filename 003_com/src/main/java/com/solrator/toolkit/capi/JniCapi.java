/*
 * Wraps the native CAPI entry points behind package-private static methods. Each wrapper first
 * calls SecurityEngine.assertCryptoOperationsAllowed, turns the handles held by CryptProvider,
 * CryptKey, CryptHash, CertStore, CertContext and CertChainContext into longs, passes null
 * optional arguments as 0, calls a private native method, and wraps any returned handle in the
 * matching object. A static initializer asks JniInitializer to set up CAPI before any of these
 * methods can run. The list methods drive native enumerations until the native side reports
 * ERROR_NO_MORE_ITEMS. Certificate enumeration and search take the previous context as a cursor
 * and clear its handle, so callers must pass back the latest result and not reuse the earlier one.
 */
package com.solrator.toolkit.capi;

import com.solrator.toolkit.JniInitializer;
import com.solrator.toolkit.exceptions.CapiException;
import com.solrator.toolkit.security.fips.SecurityEngine;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * JniCapi is a wrapper class for the Microsoft Crypto API
 * (CAPI) DLL. This class uses JNI to make native calls into the DLL. Details
 * are not specified here since most of these classes are simple wrappers around
 * the native code.
 */
public abstract class JniCapi
{

    /**
     * Private Contructor
     */
    private JniCapi()
    {
    }

    /**
     * Runs once, at class initialization, so CAPI setup happens before the first native method
     * here is reached; the class is abstract with a private constructor and is used only through
     * its static methods.
     */
    static
    {
        // The check lets a class loaded after CAPI has already been set up skip a second
        // initialization.
        if (!JniInitializer.isCapiInitialized())
        {
            JniInitializer.initializeCapi();
        }
    }

    //
    // Native function entry points.
    //
    static CryptProvider acquireContext (
        String containerName,
        String providerName,
        ProviderType type,
        int flags)
        throws CapiException
    {
        // Every wrapper in this class makes this call before touching native code, so a refusal
        // stops the operation before any handle is created or used.
        SecurityEngine.assertCryptoOperationsAllowed();
        // A zero return is treated as failure and yields null; a nonzero value is the provider
        // handle that all later getProviderParam calls below depend on.
        long retVal = nativeCryptAcquireContext(containerName, providerName,
                                                type.getValue(), flags);
        if (retVal != 0)
        {
            // Build the provider instance.
            CryptProvider ret = new CryptProvider(retVal);
            // set data fore provider info
            // create a handle for returning the data
            ProviderInfo info = new ProviderInfo();
            // put the provider type into the handle
            info.setType(type);
            // Null and the empty string both mean the default container, whose real name is then
            // read back from the provider so the CryptProvider always records a concrete name when
            // the lookup works.
            if ((containerName == null) || (containerName.length() == 0))
            {
              // if they want the default container, retrieve it from the API.
                try
                {
                    // The CryptProvider must already wrap the new handle here, because
                    // getProviderParam reads the handle from it.
                    byte[] data = getProviderParam(ret, ProviderParam.PP_CONTAINER, 0);
                    String containerName2;
                    // create the string from the bytes.
                    if (data.length > 0)
                    {
                        // The last byte is dropped as a terminator, so 5 returned bytes give a
                        // 4-character name; the bytes are decoded with the platform default
                        // charset.
                        containerName2 =  new String(data,0, data.length - 1);
                    }
                    else
                    {
                        // An empty array gives an empty name instead of failing on the length - 1
                        // offset.
                        containerName2 = "";
                    }
                    // remember the data in the provider.
                    ret.setContainerName(containerName2);
                }
                catch (CapiException ce)
                {
                    // we do not want to fail, because the container
                    // was not retieved from the container field.
                }
            }
            else
            {
                // A caller-supplied container name is stored as given, without asking the
                // provider.
                ret.setContainerName(containerName);
            }
            // check if the provider name was set.
            if ((providerName == null) || (providerName.length() == 0))
            {
                // get the provider name
                try
                {
                    // As with the container, only a missing or empty provider name triggers a
                    // lookup; a failed lookup leaves the name unset, and acquisition still
                    // succeeds.
                    byte[] data = getProviderParam(ret, ProviderParam.PP_NAME, 0);
                    // Unlike the container name above, every returned byte is decoded, with the
                    // platform default charset.
                    String provName = new String(data);
                    // store the info
                    info.setName(provName);
                }
                catch (CapiException ce)
                {
                    // we do nto want to fail because the provider name dat
                    // is mot there.
                }
            }
            else
            {
                // The ProviderInfo gets the caller's name here, while its type always comes from
                // the type argument.
                info.setName(providerName);
            }
            // set the data into the handle
            ret.setProviderInfo(info);
            // check if the hardware rng is being used
            try
            {
                // Like the next block, this query is optional: if the provider rejects it, the
                // hardware flag keeps whatever default CryptProvider gives it.
                byte[] data = getProviderParam(ret, ProviderParam.PP_USE_HARDWARE_RNG, 0);
                // The value is read by CapiConstants.toInt starting at offset 0 of the returned
                // bytes; any nonzero value marks the provider as hardware-backed.
                int value = CapiConstants.toInt(data, 0);
                if (value!= 0)
                {
                    // hardware rng, flag the provider
                    ret.setHardwareRng(true);
                }
            }
            catch (CapiException ce)
            {
                // we do not want to fail just because we dont know if its
                // a hardware provider.
            }
            // check the implementation type.
            try
            {
                // The implementation type is decoded the same way and mapped through
                // CryptImplType.fromValue; a failed query leaves it unset.
                byte[] data = getProviderParam(ret, ProviderParam.PP_IMPTYPE, 0);
                int value = CapiConstants.toInt(data, 0);
                CryptImplType implType = CryptImplType.fromValue(value);
                ret.setImplType(implType);
            }
            catch (CapiException ce)
            {
                // we do not want to fail if for some reason this cannot be got.
            }
            // The provider is returned even if some or all optional queries above failed, so
            // callers cannot assume every field is filled in.
            return ret;
        }
        else
        {
            // Callers must check for null, since a zero handle from the native acquire is not
            // turned into an exception here.
            return null;
        }
    }

    private native static long nativeCryptAcquireContext (String containerName,
        String providerName, int type, int flags) throws CapiException;

    /**
     * Releases the native provider handle; the CryptProvider object itself is not changed here.
     */
    static void releaseContext (CryptProvider handle)
        throws CapiException
    {
        SecurityEngine.assertCryptoOperationsAllowed();
        nativeCryptReleaseContext(handle.getHandle());
    }

    private native static void nativeCryptReleaseContext (long handle)
        throws CapiException;

    /**
     * Fetches one entry of the provider-type enumeration; the name comes back as the return value
     * and the numeric type through the single-element out array.
     */
    static ProviderInfo enumProviderType(int index)
        throws CapiException
    {
        // The one-element array is the channel through which the native code returns the type
        // number, which is then mapped with ProviderType.fromValue.
        SecurityEngine.assertCryptoOperationsAllowed();
        // Returns provider name
        // return provider type
        // preallocate space from provider type
        int[] value = new int[1];
        // create a handle for the data.
        ProviderInfo info = new ProviderInfo();
        // get the info
        String ret = nativeCryptEnumProviderTypes(index, value);
        // put the data in the handle
        info.setName(ret);
        // put the provider type in the handle.
        info.setType(ProviderType.fromValue(value[0]));
        // An index past the end shows up as a CapiException from the native call, which
        // listProviderTypes uses as its stop signal.
        return info;
    }

    private native static String nativeCryptEnumProviderTypes(int index, int[] value)
        throws CapiException;

    /**
     * Builds the full list by calling enumProviderType with indexes 0, 1, 2 and so on; with three
     * provider types, indexes 0 to 2 succeed, index 3 raises ERROR_NO_MORE_ITEMS, and a list of
     * three is returned.
     */
    static List listProviderTypes()
        throws CapiException
    {
        // The returned list is raw and holds ProviderInfo objects in native enumeration order.
        SecurityEngine.assertCryptoOperationsAllowed();
        List list = new LinkedList();

        int i = 0;
        boolean done = false;
        while (!done)
        {
            try
            {
                // get the info handle.
                ProviderInfo info = enumProviderType(i);
                // put the info into the list
                list.add(info);
                // The index only advances after a success, and any error other than
                // ERROR_NO_MORE_ITEMS is rethrown, so the entries gathered so far are discarded.
                i++;
            }
            catch (CapiException ce)
            {
                // check if we are done.
                if (ce.getSystemError() == Error.ERROR_NO_MORE_ITEMS)
                {
                    // we are done
                    done = true;
                }
                else
                {
                    // we failed
                    throw ce;
                }
            }
        }
        // return the list
        return list;
    }

    /**
     * Same pattern as enumProviderType, but enumerates installed providers instead of provider
     * types: the name is returned and the type arrives through the out array.
     */
    static ProviderInfo enumProvider(int index)
        throws CapiException
    {
        // Each call reaches native code separately, so the provider set can change between
        // successive indexes.
        SecurityEngine.assertCryptoOperationsAllowed();
        // Returns provider name
        // return provider type
        // preallocate space from provider type
        int[] value = new int[1];
        // create a handle for the data.
        ProviderInfo info = new ProviderInfo();
        // get the provider information.
        String ret = nativeCryptEnumProviders(index, value);
        // put the provider in the handle.
        info.setName(ret);
        // put the provider type in the handle.
        info.setType(ProviderType.fromValue(value[0]));
        // Past the last provider the native call throws, which is the stop condition for
        // listProviders.
        return info;
    }

    private native static String nativeCryptEnumProviders(int dwIndex, int pdwValue[])
        throws CapiException;

    /**
     * Collects every provider by increasing the index from 0 until ERROR_NO_MORE_ITEMS; an empty
     * enumeration gives an empty list, and other errors propagate.
     */
    static List listProviders()
        throws CapiException
    {
        // Because enumProvider repeats the assertion, it runs once for this list and once for each
        // index tried.
        SecurityEngine.assertCryptoOperationsAllowed();
        List list = new LinkedList();

        int i = 0;
        boolean done = false;
        while (!done)
        {
            try
            {
                // get the pointer to the provider
                ProviderInfo info = enumProvider(i);
                // append to the list
                list.add(info);
                // move on to the next one
                i++;
            }
            catch (CapiException ce)
            {
                // check if we are done?
                if (ce.getSystemError() == Error.ERROR_NO_MORE_ITEMS)
                {
                    // we are done
                    done = true;
                }
                else
                {
                    // we did not complete, so flag the error.
                    throw ce;
                }
            }
        }
        // return the list.
        return list;
    }

    /**
     * Only the name comes from native code; the type in the result is the caller's argument echoed
     * back, not a value read from the provider.
     */
    static ProviderInfo getDefaultProvider(ProviderType type, int dwFlags)
        throws CapiException
    {
        SecurityEngine.assertCryptoOperationsAllowed();
         // Returns provider name
        ProviderInfo info = new ProviderInfo();
        // dwFlags is passed through untouched, and a native failure surfaces as a CapiException.
        String ret = nativeCryptGetDefaultProvider(type.getValue(), dwFlags);
        // put the provider name
        info.setName(ret);
        // put the provider type into the info.
        info.setType(type);
        return info;
    }

    private native static String nativeCryptGetDefaultProvider(int type, int dwFlags)
        throws CapiException;

    /**
     * Returns the raw parameter bytes; acquireContext calls this with dwFlags 0 for each provider
     * property it records.
     */
    static byte[] getProviderParam(CryptProvider handle,
        ProviderParam param, int dwFlags)
        throws CapiException
    {
        SecurityEngine.assertCryptoOperationsAllowed();
        // Uses the overload that allocates and returns a new array, as opposed to the one that
        // refills a caller's buffer.
        return nativeCryptGetProvParam(handle.getHandle(), param.getValue(), dwFlags);
    }

    /**
     * This overload returns a fresh array sized by the native side.
     */
    private native static byte[] nativeCryptGetProvParam(long handle, int dwParam, int dwFlags)
        throws CapiException;

    /**
     * This overload writes into the caller's array and returns an int; listProviderAlgorithms uses
     * it to reuse one buffer across the enumeration.
     */
    private native static int nativeCryptGetProvParam(long handle, int dwParam, byte[] data, int dwFlags)
        throws CapiException;

    /**
     * Walks the provider's algorithm enumeration with PP_ENUMALGS_EX: one call with flag value 1
     * starts it, later calls with 0 advance it, and the loop ends on ERROR_NO_MORE_ITEMS.
     */
    static List listProviderAlgorithms(CryptProvider handle)
        throws CapiException
    {
        SecurityEngine.assertCryptoOperationsAllowed();
        List list = new LinkedList();

        // This first call is outside the try, so any CapiException it raises, including
        // ERROR_NO_MORE_ITEMS, reaches the caller.
        byte[] ret = nativeCryptGetProvParam(handle.getHandle(),
            ProviderParam.PP_ENUMALGS_EX.getValue(), 1);

        boolean done = false;
        while (!done)
        {
            // Each entry is built from the buffer before the next native call overwrites that same
            // array.
            list.add(new ProviderAlgorithmInfo(ret));
             try
             {
                // refills the same buffer with the next algorithm
                nativeCryptGetProvParam(handle.getHandle(),
                    ProviderParam.PP_ENUMALGS_EX.getValue(), ret, 0);
            }
            catch (CapiException ce)
            {
                // check if we are done?
                if (ce.getSystemError() == Error.ERROR_NO_MORE_ITEMS)
                {
                    // we are done
                    done = true;
                }
                else
                {
                    // Errors other than the end-of-enumeration code abort the walk and discard the
                    // partial list.
                    throw ce;
                }
            }
        }

        // On success the list holds one ProviderAlgorithmInfo for each algorithm in native order.
        return list;
    }

    /**
     * Lists container names with PP_ENUMCONTAINERS, passing flag value 1 on the first call and 0
     * after it; each call returns a fresh array that becomes one string.
     */
    static List listContainers(CryptProvider handle)
        throws CapiException
    {
        // Unlike listProviderAlgorithms, an empty enumeration here is not an error.
        SecurityEngine.assertCryptoOperationsAllowed();
        List list = new LinkedList();

        byte[] ret;
        // If the very first call reports ERROR_NO_MORE_ITEMS, the provider has no containers and
        // an empty list is returned.
        try
        {
            ret = nativeCryptGetProvParam(handle.getHandle(), 
                ProviderParam.PP_ENUMCONTAINERS.getValue(), 1);
        }
        catch (CapiException ce)
        {
            // check if we are done?
            if (ce.getSystemError() == Error.ERROR_NO_MORE_ITEMS)
            {
                // we are done
                return list;
            }
            else
            {
                // Any other failure on the first call is rethrown.
                throw ce;
            }
        }
        boolean done = false;
        while (!done)
        {
            // Every returned byte is decoded with the platform default charset, including any
            // trailing terminator the native side includes.
            list.add(new String(ret));
             try
             {
                // Later calls use flag value 0 so the native enumeration continues from where the
                // previous call stopped.
                ret = nativeCryptGetProvParam(handle.getHandle(), 
                    ProviderParam.PP_ENUMCONTAINERS.getValue(),
                        0);
            }
            catch (CapiException ce)
            {
                // check if we are done?
                if (ce.getSystemError() == Error.ERROR_NO_MORE_ITEMS)
                {
                    // we are done
                    done = true;
                }
                else
                {
                    // Non-terminal errors during the walk are rethrown and the names collected so
                    // far are lost.
                    throw ce;
                }
            }
        }
        // Names come back in the order the native enumeration produced them.
        return list;
    }

    /**
     * Writes a provider parameter; the data array and flags go to native code unchanged.
     */
    static void setProviderParam(CryptProvider handle, ProviderParam param, byte[] data, int dwFlags)
        throws CapiException
    {
        SecurityEngine.assertCryptoOperationsAllowed();
        nativeCryptSetProvParam(handle.getHandle(), param.getValue(), data, dwFlags);
    }

    private native static void nativeCryptSetProvParam(long handle, int dwParam, byte[] data, int dwFlags)
        throws CapiException;

    /**
     * Builds an RSA key blob natively from the public key bytes; it declares no CapiException, so
     * it fails only through unchecked exceptions.
     */
    static byte[] createRsaKeyBlob (byte[] pubKey, int keySize, int dwFlags, boolean exportable)
    {
        SecurityEngine.assertCryptoOperationsAllowed();
        // All four arguments are forwarded as given, and the blob bytes are returned directly.
        return nativeCreateRsaKeyBlob(pubKey, keySize, dwFlags, exportable);
    }

    private native static byte[] nativeCreateRsaKeyBlob (byte[] pubKey, int keySize, int dwFlags, boolean exportable);

    /**
     * The DSA counterpart of createRsaKeyBlob, taking only the public key bytes and the key size.
     */
    static byte[] createDsaKeyBlob (byte[] pubKey, int keySize)
    {
        SecurityEngine.assertCryptoOperationsAllowed();
        return nativeCreateDsaKeyBlob(pubKey, keySize);
    }

    private native static byte[] nativeCreateDsaKeyBlob (byte[] pubKey, int keySize);

    /**
     * Wraps whatever handle the native lookup returns in a CryptKey for the given key spec; no
     * zero check is made here.
     */
    static CryptKey getUserKey (CryptProvider provider, KeySpec type)
        throws CapiException
    {
        SecurityEngine.assertCryptoOperationsAllowed();
        long handle = nativeCryptGetUserKey (provider.getHandle(), type.getValue());
        return new CryptKey(handle);
    }

    private native static long nativeCryptGetUserKey (long provider, int type);

    /**
     * Releases the native key handle held by the CryptKey.
     */
    static void destroyKey (CryptKey key)
        throws CapiException
    {
        SecurityEngine.assertCryptoOperationsAllowed();
        nativeCryptDestroyKey(key.getHandle());
    }

    private native static void nativeCryptDestroyKey (long key)
        throws CapiException;

    /**
     * Reads one key property, chosen by a KeyParam constant, and returns its raw bytes.
     */
    static byte[] getKeyParam (CryptKey provider, KeyParam param)
        throws CapiException
    {
        SecurityEngine.assertCryptoOperationsAllowed();
        return nativeCryptGetKeyParam(provider.getHandle(), param.getValue());
    }

    private native static byte[] nativeCryptGetKeyParam (long key, int param)
        throws CapiException;

    /**
     * Imports a key blob into the provider; pubkey is optional and is sent as 0 when null.
     */
    static CryptKey importKey (CryptProvider provider,
        final byte[] rawCryptoKeyBlob, CryptKey pubkey, int flags)
        throws CapiException
    {
        SecurityEngine.assertCryptoOperationsAllowed();
        // In FIPS mode the import is refused with an unchecked SecurityException before any native
        // call.
        if (SecurityEngine.isInFIPSMode())
        {
            throw new SecurityException(
                "When in OPERATIONAL_FIPS mode, private keys cannot be " +
                "transferred to MS-CAPI in plaintext format");
        }
        long pubkeyHandle = 0;
        if (pubkey != null)
        {
            pubkeyHandle = pubkey.getHandle();
        }
        // The raw blob goes to native code as given, and the returned handle is wrapped without a
        // zero check.
        long retVal = nativeCryptImportKey(provider.getHandle(),
            rawCryptoKeyBlob, pubkeyHandle, flags);
        return new CryptKey(retVal);
    }

    private native static long nativeCryptImportKey (long provider,
        final byte[] rawCryptoKeyBlob, long pubkey, int flags)
        throws CapiException;

    /**
     * Encrypts a slice of plainBlock; the hash is optional (0 when null), and isFinal and flags
     * pass straight to native code.
     */
    static byte[] encrypt (CryptKey provider, final CryptHash hash, boolean isFinal,
        int flags, final byte[] plainBlock, int sourceOffset, int sourceLength)
        throws CapiException
    {
        SecurityEngine.assertCryptoOperationsAllowed();
        long hashHandle = 0;
        if (null != hash)
        {
            hashHandle = hash.getHandle();
        }
        // Offset and length are not checked here, unlike genRandom and hashData, so range checks
        // rest with the native code.
        return nativeCryptEncrypt (provider.getHandle(),
            hashHandle, isFinal, flags, plainBlock, sourceOffset, sourceLength);
    }

    private native static byte[] nativeCryptEncrypt (long provider,
        long hash, boolean isFinal, int flags, final byte[] plainBlock,
        int sourceOffset, int sourceLength)
        throws CapiException;

    /**
     * Decrypts a slice of cryptedBlock, mirroring encrypt: an optional hash, isFinal and flags are
     * passed through, and the result is a new array.
     */
    static byte[] decrypt (CryptKey provider, final CryptHash hash, boolean isFinal,
        int flags, final byte[] cryptedBlock, int sourceOffset, int sourceLength)
        throws CapiException
    {
        SecurityEngine.assertCryptoOperationsAllowed();
        long hashHandle = 0;
        if (null != hash)
        {
            hashHandle = hash.getHandle();
        }
        // As in encrypt, sourceOffset and sourceLength are checked only by the native side.
        return nativeCryptDecrypt (provider.getHandle(), hashHandle,
            isFinal, flags, cryptedBlock, sourceOffset, sourceLength);
    }

    private native static byte[] nativeCryptDecrypt (long provider, long hash,
        boolean isFinal, int flags, final byte[] cryptedBlock,
            int sourceOffset, int sourceLength)
        throws CapiException;

    /**
     * Fills buffer[offset .. offset+numBytes) with random bytes from the provider.
     */
    static void genRandom (CryptProvider provider, byte[] buffer, int offset, int numBytes)
        throws CapiException
    {
        SecurityEngine.assertCryptoOperationsAllowed();
        // The slice must fit in the buffer: for a 16-byte buffer, offset 10 with numBytes 8
        // reaches 18 and throws, while offset 8 with numBytes 8 is accepted.
        if (offset < 0 || numBytes < 0 || offset + numBytes > buffer.length)
        {
            throw new ArrayIndexOutOfBoundsException();
        }
        // A zero-length request returns after the range check without calling native code.
        if (numBytes == 0)
        {
            return;
        }
        nativeCryptGenRandom(provider.getHandle(), buffer, offset, numBytes);
    }

    private native static void nativeCryptGenRandom (long handle, byte[] buffer,
        int offset, int numBytes)
        throws CapiException;

    /**
     * Creates a hash object and records its output size, so CryptHash knows the digest length from
     * the start.
     */
    static CryptHash createHash (CryptProvider provider,
        HashAlgorithms algId, CryptKey key)
        throws CapiException
    {
        SecurityEngine.assertCryptoOperationsAllowed();
        long keyHandle = 0;
        if (null != key)
        {
            keyHandle = key.getHandle();
        }

        // A null key is sent as 0, which creates the hash without a key.
        long hash = nativeCryptCreateHash(provider.getHandle(), algId.getValue(), keyHandle);
        // The size is read right after creation through HP_HASHSIZE, and the bytes are decoded by
        // CapiConstants.toInt from offset 0.
        byte[] hashSizeBytes = nativeCryptGetHashParam(hash, HashParam.HP_HASHSIZE.getValue(), 0);
        int hashSize = CapiConstants.toInt(hashSizeBytes, 0);
        return new CryptHash (hash, provider, algId, hashSize);
    }

    private native static long nativeCryptCreateHash (long hProv, int Algid, long hKey)
        throws CapiException;

    /**
     * Releases the native hash handle held by the CryptHash.
     */
    static void destroyHash (CryptHash handle)
        throws CapiException
    {
        SecurityEngine.assertCryptoOperationsAllowed();
        nativeCryptDestroyHash(handle.getHandle());
    }

    private native static void nativeCryptDestroyHash (long handle)
        throws CapiException;


    /**
     * Feeds buffer[offset .. offset+size) into the hash; the range rules match genRandom's.
     */
    static void hashData (CryptHash hash,
        byte[] buffer, int offset, int size, int flags)
        throws CapiException
    {
        SecurityEngine.assertCryptoOperationsAllowed();
        // An out-of-range slice throws before native code is reached; for example, an 8-byte
        // buffer with offset 4 and size 5 fails because 9 > 8.
        if (offset < 0 || size < 0 || offset + size > buffer.length)
        {
            throw new ArrayIndexOutOfBoundsException();
        }
        // Hashing zero bytes is a no-op and makes no native call.
        if (size == 0)
        {
            return;
        }
        nativeCryptHashData(hash.getHandle(), buffer, offset, size, flags);
    }

    private native static void nativeCryptHashData (long handle,
        byte[] buffer, int offset, int size, int flags)
        throws CapiException;

    /**
     * Returns the hash value by asking for the HP_HASHVAL parameter.
     */
    static byte[] getHashValue (CryptHash hash)
        throws CapiException
    {
        SecurityEngine.assertCryptoOperationsAllowed();
        // getHashParam runs the assertion again, so it is checked twice on this path.
        return getHashParam(hash, HashParam.HP_HASHVAL);
    }

    /**
     * Generic hash-parameter read with native flags fixed at 0.
     */
    static byte[] getHashParam (CryptHash hash, HashParam param)
        throws CapiException
    {
        SecurityEngine.assertCryptoOperationsAllowed();
        return nativeCryptGetHashParam(hash.getHandle(), param.getValue(), 0);
    }

    private native static byte[] nativeCryptGetHashParam (long handle, int param, int flags)
        throws CapiException;

    /**
     * Writes a hash parameter from the given bytes.
     */
    static void setHashParam (CryptHash hash, HashParam param, byte[] data)
        throws CapiException
    {
        SecurityEngine.assertCryptoOperationsAllowed();
        nativeCryptSetHashParam(hash.getHandle(), param.getValue(), data);
    }

    private native static void nativeCryptSetHashParam (long handle, int param, byte[] data)
        throws CapiException;

    /**
     * Signs the hash with the provider key of the given spec and returns the signature bytes.
     */
    static byte[] signHash (CryptHash hash, KeySpec keyspec, int flags)
        throws CapiException
    {
        SecurityEngine.assertCryptoOperationsAllowed();
        return nativeCryptSignHash (hash.getHandle(), keyspec.getValue(), flags);
    }

    private native static byte[] nativeCryptSignHash (long handle, int spec, int flags)
        throws CapiException;

    /**
     * Opens a certificate store of the given provider type, with the location given as raw bytes;
     * a null provider is passed as 0.
     */
    static CertStore openCertStore (CertStoreProvType prov,
        int certEncodingType, CryptProvider provider,
        int dwFlags, byte[] location)
        throws CapiException
    {
        SecurityEngine.assertCryptoOperationsAllowed();
        long cryptProviderHandle = 0;
        if (null != provider)
        {
            cryptProviderHandle = provider.getHandle();
        }
        // Unlike openCertStoreByName, a zero handle here is wrapped in a CertStore rather than
        // turned into null.
        long retval = nativeCertOpenStore(prov.getValue(), 
            certEncodingType, cryptProviderHandle, dwFlags, location);
        return new CertStore(retval);
    }

    private native static long nativeCertOpenStore (int prov, 
        int certEncodingType, long provider, int dwFlags, byte[] location)
        throws CapiException;

    /**
     * Opens a store named by a string instead of raw bytes; a zero handle gives null, so callers
     * must check for it.
     */
    static CertStore openCertStoreByName (CertStoreProvType prov,
        int certEncodingType, CryptProvider provider,
        int dwFlags, String storeName)
        throws CapiException
    {
        SecurityEngine.assertCryptoOperationsAllowed();
        long cryptProviderHandle = 0;
        if (null != provider)
        {
            cryptProviderHandle = provider.getHandle();
        }

        // The string goes to a separate native entry point, so the native side handles its
        // conversion.
        long retval = nativeCertOpenStoreStringParameter(prov.getValue(), 
            certEncodingType, cryptProviderHandle, dwFlags, storeName);
        if (retval == 0L)
        {
            return null;
        }
        else
        {
            return new CertStore(retval);
        }
    }

    private native static long nativeCertOpenStoreStringParameter (int prov,
        int certEncodingType, long provider, int dwFlags, String storeName)
        throws CapiException;

    /**
     * Opens a system store by name; a null provider is sent as 0, and the handle is wrapped
     * without a zero check.
     */
    static CertStore openSystemStore(CryptProvider provider, String location)
        throws CapiException
    {
        SecurityEngine.assertCryptoOperationsAllowed();
        long cryptProviderHandle = 0;
        if (null != provider)
        {
            cryptProviderHandle = provider.getHandle();
        }
        long retval = nativeCertOpenSystemStore(cryptProviderHandle, location);
        return new CertStore(retval);
    }

    private native static long nativeCertOpenSystemStore(long provider, String location)
        throws CapiException;

    /**
     * Closes the store and returns the native status value to the caller unchanged.
     */
    static int closeStore(CertStore store, int dwFlags)
        throws CapiException
    {
        SecurityEngine.assertCryptoOperationsAllowed();

        return nativeCertCloseStore(store.getHandle(), dwFlags);
    }

    private native static int nativeCertCloseStore (long store, int flags)
        throws CapiException;

    /**
     * Returns the property that follows lastEnumedProp on the context; passing null sends 0 and
     * starts from the first property, and each later call should pass back the previous result.
     */
    static CertPropertyId enumContextProperties
        (CertContext contextToEnum, CertPropertyId lastEnumedProp)
    {
        SecurityEngine.assertCryptoOperationsAllowed();
        int lastProp = 0;
        if (lastEnumedProp != null)
        {
            lastProp = lastEnumedProp.getValue();
        }

        // The native int is mapped through CertPropertyId.fromValue, so how the end of the
        // enumeration looks depends on that mapping.
        return CertPropertyId.fromValue(
            nativeCertEnumCertificateContextProperties(contextToEnum.getHandle(),
                lastProp));
    }

    private native static int nativeCertEnumCertificateContextProperties
        (long context, int lastEnumedProp);

    /**
     * Builds a certificate context from encoded bytes and calls initialize on it before returning.
     */
    static CertContext createCertContext(int encodingType, byte[] cert)
        throws CapiException
    {
        SecurityEngine.assertCryptoOperationsAllowed();
        long cryptCertContext = nativeCertCreateCertificateContext(encodingType, cert);
        // initialize runs here, right after wrapping, so callers always receive an initialized
        // context.
        CertContext ret = new CertContext(cryptCertContext);
        ret.initialize();
        return ret;
    }

    private native static long nativeCertCreateCertificateContext(int encodingType, byte[] cert)
        throws CapiException;

    /**
     * Steps through a store: pass null to get the first certificate, then pass each result back to
     * get the next; null marks the end.
     */
    static CertContext enumCertificates (CertStore store, CertContext certContext)
        throws CapiException
    {
        SecurityEngine.assertCryptoOperationsAllowed();
        // get hold of the handle.
        long context = 0;
        // The previous context's handle becomes the native cursor, and the Java object gives it up
        // before the call, even if the call then fails.
        if (null != certContext)
        {
            // get hold of the handle.
            context = certContext.getHandle();

            // allow the handle to clear.
            certContext.clearHandle();
        }

        long handle = nativeCertEnumCertificatesInStore (
            store.getHandle(), context);
        // A zero handle means no more certificates.
        if (0 != handle)
        {
            // create a new context for returning the data.
            CertContext ret = new CertContext(handle);
            // now make sure we grab the certificate bytes.
            byte[] bytes = getCertBytes(ret);
            // store the bytes in the handle.
            ret.setCertBytes(bytes);
            // return the handle.
            return ret;
        }
        else
        {
            return null;
        }
    }

    private native static long nativeCertEnumCertificatesInStore (long store, long handle)
        throws CapiException;

    /**
     * Returns the encoded bytes of the certificate held by the context.
     */
    static byte[] getCertBytes (CertContext certContext)
        throws CapiException
    {
        SecurityEngine.assertCryptoOperationsAllowed();
        return nativeGetCertBytes(certContext.getHandle());
    }

    private native static byte[] nativeGetCertBytes (long certContext)
        throws CapiException;

    /**
     * Wraps the native duplicate in a new CertContext; the original object keeps its own handle.
     */
    static CertContext duplicateCertContext (CertContext handle)
        throws CapiException
    {
        SecurityEngine.assertCryptoOperationsAllowed();
        long dupeContext = nativeCertDuplicateCertificateContext(handle.getHandle());
        return new CertContext(dupeContext);
    }

    private native static long nativeCertDuplicateCertificateContext(long context)
    throws CapiException;

    /**
     * Frees the native certificate context; the Java object's handle is left as it is.
     */
    static void freeCertContext (CertContext context)
        throws CapiException
    {
        SecurityEngine.assertCryptoOperationsAllowed();
        nativeCertFreeCertificateContext(context.getHandle());
    }

    private native static void nativeCertFreeCertificateContext(long context)
        throws CapiException;

    /**
     * Reads a certificate property; for CERT_KEY_PROV_INFO_PROP_ID the data argument must be a
     * CryptKeyProvInfo, which the native side fills in.
     */
    static byte[] getCertContextProperty (CertContext context, CertPropertyId propId, Object data)
        throws CapiException
    {
        SecurityEngine.assertCryptoOperationsAllowed();
        // This check applies only to that property: null or any other type then throws a
        // CapiException before native code runs, while other properties pass data unchecked.
        if ((propId == CertPropertyId.CERT_KEY_PROV_INFO_PROP_ID) &&
            !(data instanceof CryptKeyProvInfo))
        {
            throw new CapiException("Bad paramters given to certGetCertificateContextProperty");
        }
        return nativeCertGetCertificateContextProperty(context.getHandle(), propId.getValue(), data);
    }

    private native static byte[] nativeCertGetCertificateContextProperty(long context, int propId, Object data)
        throws CapiException;

    /**
     * Sets a certificate property; data goes to native code without a type check.
     */
    static void setCertContextProperty (CertContext context, CertPropertyId propId, Object data)
        throws CapiException
    {
        SecurityEngine.assertCryptoOperationsAllowed();
        nativeCertSetCertificateContextProperty(context.getHandle(), propId.getValue(), data);
    }

    private native static void nativeCertSetCertificateContextProperty(long context, int propId, Object data)
        throws CapiException;

    /**
     * Adds the context to the store, and the disposition value decides how duplicates are handled.
     */
    static void addCertToStore(CertStore store, CertContext context,
        CertStoreAddDisposition dwAddDisposition)
        throws CapiException
    {
        SecurityEngine.assertCryptoOperationsAllowed();
        nativeCertAddCertificateContextToStore(store.getHandle(), context.getHandle(),
            dwAddDisposition.getValue());
    }

    private native static void nativeCertAddCertificateContextToStore(long store, long context, int disposition)
        throws CapiException;

    /**
     * Deletes the certificate from its store and always clears the context's handle afterwards.
     */
    static void deleteCertFromStore(CertContext context)
        throws CapiException
    {
        SecurityEngine.assertCryptoOperationsAllowed();
        try
        {
            // The finally block below runs even if this call throws, so the CertContext is never
            // used again after a delete attempt.
            nativeCertDeleteCertificateFromStore(context.getHandle());
        }
        finally
        {
            // set the handle to 0
            context.clearHandle();
        }

    }

    private native static void nativeCertDeleteCertificateFromStore(long context)
        throws CapiException;

    /**
     * Searches a store; pass null to start, then pass the previous match to continue, and null
     * means nothing more was found.
     */
    static CertContext findCertInStore(CertStore store, int encodingType, int flags, 
        CertFindType type, Object value, CertContext context)
    throws CapiException
    {
        SecurityEngine.assertCryptoOperationsAllowed();
        long contextToSearch = 0;
        if (context != null)
        {
            contextToSearch = context.getHandle();
        }
        try
        {
            // The previous context's handle is given to native code as the search start point.
            long cryptContext = nativeCertFindCertificateInStore(store.getHandle(), encodingType, flags,
                type.getValue(), value, contextToSearch);
            return new CertContext(cryptContext);
        }
        catch (CapiException ce)
        {
            // CRYPT_E_NOT_FOUND is the normal end of the search and becomes null; other errors
            // propagate.
            if (ce.getSystemError() == Error.CRYPT_E_NOT_FOUND)
            {
                return null;
            }
            else
            {
                throw ce;
            }
        }
        finally
        {
            // The previous context gives up its handle whatever the outcome, so callers must keep
            // only the returned context.
            if (context != null)
            {
                context.clearHandle();
            }
        }
    }

    private native static long nativeCertFindCertificateInStore(long store, int encodingType, int flags, 
        int type, Object value, long contextToSearch)
        throws CapiException;

    /**
     * Builds a certificate chain for the end certificate and has native code fill the returned
     * CertChainContext from it.
     */
    static CertChainContext getCertChain(CertContext endpointContext, Date verifyTime,
        CertStore additionalStore, int flags)
        throws CapiException
    {
        SecurityEngine.assertCryptoOperationsAllowed();
        // Both engine values are always 0 here; only the time, the extra store and the flags vary
        // between calls.
        long engine = 0;
        long endpointCertHandle = endpointContext.getHandle();
        long validationTime = 0;
        long additionalCerts = 0;
        long hChainEngine = 0;
        if (null != verifyTime)
        {
            // Milliseconds are turned into whole seconds, so 1,500,999 ms becomes 1500, while a
            // null time is sent as 0.
            validationTime = verifyTime.getTime() / 1000;
        }
        if (null != additionalStore)
        {
            additionalCerts = additionalStore.getHandle();
        }

        // An additional store is optional and is sent as 0 when null.
        long chainContextHandle = nativeCertGetCertificateChain(engine,
            endpointCertHandle, validationTime,
            additionalCerts, hChainEngine, flags);
        // The chain object must exist before processing, because the native code writes the chain
        // data into it.
        CertChainContext ret = new CertChainContext(chainContextHandle);
        // process the chain data
        nativeProcessCertChainContext(ret.getHandle(), ret);

        return ret;
    }

    private native static long nativeCertGetCertificateChain(long engine,
        long endpointCert, long verificationTime,
        long additionalStore, long chainEngineHandle, 
        int flags)
        throws CapiException;

    private native static int nativeProcessCertChainContext(long chainContextHandle,
        CertChainContext context)
        throws CapiException;

    /**
     * Frees the native chain handle held by the CertChainContext; the object's handle field is not
     * cleared here.
     */
    static void freeCertChain(CertChainContext chain)
    {
        SecurityEngine.assertCryptoOperationsAllowed();
        nativeCertFreeCertificateChain(chain.getHandle());
    }

    private native static void nativeCertFreeCertificateChain(long chainHandle);
}
