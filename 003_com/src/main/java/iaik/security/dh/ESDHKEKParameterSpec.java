package iaik.security.dh;

import iaik.asn1.ObjectID;
import iaik.utils.CryptoUtils;
import iaik.utils.Util;

import java.security.spec.AlgorithmParameterSpec;

/**
 * Holds the fields of the ESDH OtherInfo structure. The CEK wrap algorithm and a 4-byte
 * suppPubInfo are required, the counter starts at 1, and partyAInfo is optional but must be 64
 * bytes when set.
 */
public class ESDHKEKParameterSpec
implements AlgorithmParameterSpec
{
	
private ObjectID cekWrapAlgorithm;
private byte[] counter;
private byte[] partyAInfo;
private byte[] suppPubInfo;

/**
 * Leaves every field null so that clone can fill them directly without running the setter checks
 * again.
 */
ESDHKEKParameterSpec() 
{
}

/**
 * Create a ESDHKEKParameterSpec for the given CEK-wrap algorithm
 * and the given supplementary public info.
 *
 * @param theCekWrapAlgorithm The CEK wrap algorithm.
 * @param theSuppPubInfo The supplementary public info of length 4 bytes.
 */
public ESDHKEKParameterSpec(ObjectID theCekWrapAlgorithm, byte[] theSuppPubInfo)
{
	setCekWrapAlgorithm(theCekWrapAlgorithm);
	setSuppPubInfo(theSuppPubInfo);
	// Called after the setters so the counter is created and starts at 00 00 00 01 for the first
	// derivation.
	resetCounter();
}

/**
 * Create a ESDHKEKParameterSpec for the given CEK-wrap algorithm
 * and the given supplementary public info.
 *
 * @param theCekWrapAlgorithm The CEK wrap algorithm.
 * @param theSuppPubInfo The supplementary public info 
 * converted to an integer.
 */
public ESDHKEKParameterSpec(ObjectID theCekWrapAlgorithm, int theSuppPubInfo)
{
	setCekWrapAlgorithm(theCekWrapAlgorithm);
	setSuppPubInfo(theSuppPubInfo);
	resetCounter();
}

/**
 * Set the CEK wrap algorithm.
 *
 * @param theCekWrapAlgorithm The CEK wrap algorithm.
 */
void setCekWrapAlgorithm(ObjectID theCekWrapAlgorithm)
{
	if (theCekWrapAlgorithm == null) 
		throw new IllegalArgumentException("Cannot create ESDHKEKParameterSpec. Missing Cek wrap algorithm!");
	this.cekWrapAlgorithm = theCekWrapAlgorithm;
}

/**
 * Set the counter value.
 *
 * @param theCounter The 4-bytes long counter array or null.
 */
public void setCounter(byte[] theCounter)
{
	if ((theCounter != null) && (theCounter.length != 4)) 
		throw new IllegalArgumentException("Counter must be 4 bytes long!");
	this.counter = theCounter;
}

/**
 * Set the counter value.
 *
 * @param theCounter The counter value
 */
public void setCounter(int theCounter)
{
	// A new array is allocated on every call, so an array passed earlier to setCounter(byte[]) is
	// never overwritten.
	counter = new byte[4];
	CryptoUtils.spreadIntsToBytes(new int[] { theCounter }, 0, counter, 0, 1);
}

/**
 * Reset the counter.
 */
public void resetCounter()
{
    // Reuses an existing array, which may be one the caller handed to setCounter(byte[]). A
    // counter set to null is recreated here.
    if (counter == null)
        counter = new byte[4];
	counter[0] = 0x00;
	counter[1] = 0x00;
	counter[2] = 0x00;
	counter[3] = 0x01;
}

/**
 * Increment the counter.
 */
public void incrementCounter()
{
	// Adds one as a big-endian number, carrying while a byte wraps to zero. For example, 00 00 00
	// FF becomes 00 00 01 00, and FF FF FF FF wraps to 00 00 00 00. Throws NullPointerException if
	// the counter was set to null.
	for (int i = counter.length; i > 0;) {
		 byte j = counter[--i];
		 counter[i] = (byte) (j + 1);
		 if (counter[i] != 0)
		 	break;
	}
}

/**
 * Set the Party Info for this DH session. 
 *
 * @param theInfo The 512-bits long [64-bytes long] info field or null. 
 */
public void setPartyAInfo(byte[] theInfo)
{
	if ((theInfo != null) && (theInfo.length != 64)) 
		throw new IllegalArgumentException("PartyAInfo must be 512 bits long!");
	this.partyAInfo = theInfo;
}


/**
 * Set the supplemental public info for this DH session. 
 *
 * @param theSuppPubInfo The supplemental public info.
 */
private void setSuppPubInfo(byte[] theSuppPubInfo)
{
	if (theSuppPubInfo == null) 
		throw new IllegalArgumentException("Cannot create ESDHKEKParameterSpec. Missing SuppPubInfo!");
	if (theSuppPubInfo.length != 4) 
		throw new IllegalArgumentException("SuppPubInfo must be 4 bytes long!");
	this.suppPubInfo = theSuppPubInfo;
}

/**
 * Set the supplemental public info for this DH session.
 *
 * @param theSuppPubInfo The supplemental public info converted 
 * to an integer.
 */
private void setSuppPubInfo(int theSuppPubInfo)
{
	// Spreads the int into a 4-byte array so the length check in the array setter always passes.
	byte[] info = new byte[4];
	CryptoUtils.spreadIntsToBytes(new int[] { theSuppPubInfo }, 0, info, 0, 1);
	setSuppPubInfo(info);
}


/**
 * Get the CEK wrap algorithm.
 *
 * @return the CEK wrap algorithm.
 */
public ObjectID getCekWrapAlgorithm()
{
	return cekWrapAlgorithm;
}


/**
 * Get the counter.
 *
 * @return the counter.
 */
public byte[] getCounter()
{
	if (counter == null)
		return null;
	// Returns a copy so callers cannot change the counter that is encoded or incremented here.
	return counter.clone();
}


/**
 * Get the counter for this spec encoded as integer.
 *
 * @return the counter as int.
 */
public int getCounterAsInt()
{
	int[] retVal = new int[1];
	// Reads the 4 counter bytes back as one int. This fails if the counter is null.
	CryptoUtils.squashBytesToInts(counter, 0, retVal, 0, 1);
	return retVal[0];
}


/**
 * Get the Party Info for this DH session. 
 *
 * @return the Party Info of length 512 bits [64 bytes] or null.
 */
public byte[] getPartyAInfo()
{
	if (partyAInfo == null)
		return null;
	return partyAInfo.clone();
}


/**
 * Get the supplemental public info for this DH session. 
 *
 * @return the supplemental public info.
 */
public byte[] getSuppPubInfo()
{
	if (suppPubInfo == null)
		return null;
	return suppPubInfo.clone();
}


/**
 * Get the supplemental public info as an int.
 *
 * @return the supplemental public info as int.
 */
public int getSuppPubInfoAsInt()
{
	int[] retVal = new int[1];
	CryptoUtils.squashBytesToInts(suppPubInfo, 0, retVal, 0, 1);
	return retVal[0];
}


public Object clone() 
{
	ESDHKEKParameterSpec spec = new ESDHKEKParameterSpec();
	// Rebuilds the OID from its string value so the clone does not share the ObjectID instance.
	spec.cekWrapAlgorithm = new ObjectID((String) cekWrapAlgorithm.getValue());
	spec.counter = getCounter();
	spec.partyAInfo = getPartyAInfo();
	spec.suppPubInfo = getSuppPubInfo();
	return spec;
}

public String toString() 
{
	StringBuffer buf = new StringBuffer();
	buf.append("CEK wrap algorithm: " + cekWrapAlgorithm.toString() + "\n");
	buf.append("counter: " + Util.toString(counter) + "\n");
	if (partyAInfo != null)
		buf.append("partyAInfo: " + Util.toString(partyAInfo,0,10) + "...\n");
	buf.append("suppPubInfo: " + Util.toString(suppPubInfo) + "\n");
	return buf.toString();
}

}
