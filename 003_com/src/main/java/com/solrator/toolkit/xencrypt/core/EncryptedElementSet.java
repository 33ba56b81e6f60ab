/*
 * Gives callers a checked-exception front end for encrypting a set of XML data for several
 * recipients. Each call is forwarded to an EncryptedDataSet built on the same Encryptor, and any
 * failure is rewrapped with this class's own message code. Data and recipients (certificates or
 * key encryption keys) are added first, and encrypt then finalizes the set. Only after that do the
 * element getters return results; before it they throw.
 */
package com.solrator.toolkit.xencrypt.core;

import com.solrator.toolkit.xencrypt.exceptions.EncryptedElementSetException;

import iaik.x509.X509Certificate;

import java.io.InputStream;

import javax.crypto.SecretKey;

import org.w3c.dom.Element;

public class EncryptedElementSet
{
    private Encryptor encryptor;
    private EncryptedDataSet elementSetHandler;

    /**
     * A failure while building the underlying set is reported as EncryptedElementSet.01.
     */
    public EncryptedElementSet(Encryptor encryptor) throws EncryptedElementSetException
    {
	this.encryptor = encryptor;
	try
	{ elementSetHandler = new EncryptedDataSet(encryptor);}
	catch(Exception e)
	{ throw new EncryptedElementSetException( "EncryptedElementSet.01", e); }
    }

    /**
     * Package-level constructor that reuses an existing set; a null set makes isEncrypted return
     * false.
     */
    EncryptedElementSet(Encryptor encryptor, EncryptedDataSet  eleSH)
    { this.encryptor = encryptor; elementSetHandler = eleSH; }

    public boolean isEncrypted()
    {
        if(elementSetHandler == null) return false;
        return elementSetHandler.isFinalized();
    }

    /**
     * Each returned element is the DOM element of one EncryptedKey, in the order the set holds
     * them.
     */
    public Element[] getEncryptedKeys() throws EncryptedElementSetException
    {
        if (elementSetHandler.isFinalized())
        {
            EncryptedKey[] keys = elementSetHandler.getKeys();
            Element[] elements = new Element[keys.length];
            for(int j=0; j<keys.length; j++)
                {elements[j] = keys[j].getElement();}
            return elements;
        }
        else { throw new EncryptedElementSetException( "EncryptedElementSet.02" ); }
    }

    public Element[] getEncryptedDatas() throws EncryptedElementSetException
    {
        if (elementSetHandler.isFinalized())
        {
            EncryptedData[] datas = elementSetHandler.getEncryptedDataArray();
            Element[] elements = new Element[datas.length];
            for(int j=0; j<datas.length; j++)
                {elements[j] = datas[j].getElement();}
            return elements;
        }
        else { throw new EncryptedElementSetException( "EncryptedElementSet.03" ); }
    }

    /**
     * Works before or after encryption. It returns null rather than an empty array when there are
     * no keys, and otherwise one certificate per key, in key order.
     */
    public X509Certificate[] getRecipients()
    {
        EncryptedKey[] keys = elementSetHandler.getKeys();
        if(keys==null) return null;
        if(keys.length==0) return null;
        X509Certificate[] certificates = new X509Certificate[keys.length];
        for(int i=0; i<keys.length; i++)
        { certificates[i] = keys[i].getCertificate(); }
        return certificates;
    }

    // addElement(...) methods
    public void addElement(org.w3c.dom.Element dataElement)
		throws EncryptedElementSetException
    {
		try
		{
			elementSetHandler.addData(dataElement);
		}
		catch(Exception e)
		{
			throw new EncryptedElementSetException( "EncryptedElementSet.04", e);
		}
    }

    public void addElement(String dataString)
		throws EncryptedElementSetException
    {
		try
		{
			elementSetHandler.addData(dataString);
		}
		catch(Exception e)
		{
			throw new EncryptedElementSetException( "EncryptedElementSet.04", e);
		}	
    }

    public void addElement(InputStream dataIS)
		throws EncryptedElementSetException
    {
	try
	{
	    elementSetHandler.addData(dataIS);
	}
	catch(Exception e)
	{
	    throw new EncryptedElementSetException( "EncryptedElementSet.04", e );
	}
    }

    public void addRecipient(X509Certificate certificate)
		throws EncryptedElementSetException
    {
	try
	{
	    elementSetHandler.addCertificate(certificate);
	}
	catch(Exception e)
	{
	    throw new EncryptedElementSetException( "EncryptedElementSet.05", e);
	}
    }

	/**
	 * The key is stored in the Encryptor's shared table under identifier c before c is added to
	 * the set, so the identifier already resolves to this key when the set receives it.
	 */
	public void addKeyEncryptionKey(SecretKey s, byte[] c)
		throws EncryptedElementSetException
	{
		try
		{
			encryptor.putKeyEncryptionKey(c, s);
			elementSetHandler.addSecretKey( c );
		}
		catch (Exception e)
		{
			throw new EncryptedElementSetException( "EncryptedElementSet.07", e );
		}
	}

    /**
     * Finalizing the set is what makes getEncryptedKeys and getEncryptedDatas stop throwing.
     */
    public void encrypt() throws EncryptedElementSetException
    {
	try
	{
	    elementSetHandler.finish();
	}
	catch(Exception e)
	{
            throw new EncryptedElementSetException( "EncryptedElementSet.06", e );
	}
    }
}
