package com.solrator.toolkit.x509.revocation;

import com.solrator.toolkit.exceptions.UserFatalException;
import com.solrator.toolkit.util.IniFile;
import com.solrator.toolkit.util.PEMString;
import com.solrator.toolkit.x509.ValidationInfo;

import iaik.asn1.ASN1Type;
import iaik.asn1.structures.GeneralName;
import iaik.asn1.structures.GeneralNames;
import iaik.asn1.structures.Name;
import iaik.utils.Base64Exception;
import iaik.utils.RFC2253NameParser;
import iaik.utils.RFC2253NameParserException;
import iaik.utils.Util;
import iaik.x509.X509CRL;
import iaik.x509.extensions.IssuingDistributionPoint;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.cert.CRLException;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * An archive cache containing a set of CRLs. This object is normally represented in the ECF (certificate file)
 * as an archive CRL cache. This object may contain CRLs issued by different Certificate Authorities (CAs) and
 * contained in various distribution points (DPs). An archive CRL cache is often used to archive CRLs so they can be
 * used to revocation checking when online revocation checking is not possible.
 */
public final class ArchiveCRLCache extends RevocationStore {

  /**
   * Write modes for write(). CRL_ONLY drops CRLs whose issuing distribution point says they cover
   * only CA certificates. ARL_ONLY drops CRLs that cover only user certificates. CRL_AND_ARL
   * writes every CRL.
   */
  public static final int CRL_ONLY = 1;
  public static final int ARL_ONLY = 2;
  public static final int CRL_AND_ARL = 3;

  /**
   * Maps each distribution point GeneralName to a LinkedList of CRLHolder. addEntry never stores
   * an empty list, and cleanup drops a key once its list empties. The map object is the lock used
   * by addEntry and getCrlsByType.
   */
  private Map crlsByPoint = new HashMap();

  // logger method
  final String getLoggerName() {
    return "ArchiveCRLCache";
  }

  /**
   * Constructor
   * 
   * @param validationInfo
   *          ValidationInfo settings
   */
  public ArchiveCRLCache(ValidationInfo validationInfo) {
    super(validationInfo);
  }

  /**
   * Parse an instance of the ArchiveCRLCache from an ECF (certificate file) CRL cache representation
   * 
   * @param inputStream
   *          the input stream to decode the CRL cache from
   * @param validationInfo
   *          ValidationInfo settings
   * @throws IllegalArgumentException
   *           if the input stream was null
   * @throws UserFatalException
   *           if the input stream does not respect the contents/format specifications as defined in the
   *           IniFile class
   */
  public ArchiveCRLCache(InputStream inputStream, ValidationInfo validationInfo) throws UserFatalException {
    this(validationInfo);
    parse(inputStream);
  }

  /**
   * Add a DistPointAndCRL to this object
   * 
   * @param distPointAndCRL
   *          the DistPointAndCRL to add
   */
  public void addCRL(DistPointAndCRL distPointAndCRL) {
    // Null input is ignored rather than rejected, so addCRLs can pass arrays with null slots.
    if (distPointAndCRL == null) {
      return;
    }
    ASN1Type distributionPointName = distPointAndCRL.getDistPoint();
    CRLHolder crl = new CRLHolder(distPointAndCRL.getCRL());
    GeneralName generalName = null;
    // A Name becomes one directoryName key. A GeneralNames files the same holder under each of its
    // names, so the CRL can be found through any of them. Any other type ends in
    // ClassCastException.
    if (distributionPointName instanceof Name) {
      generalName = new GeneralName(GeneralName.directoryName, distributionPointName);
      if (tracer.isFineTraceEnabled()) {
        log("CRL (" + crl.getDescription() + ") at DP '" + generalName + "' manually added");
      }
      addEntry(generalName, crl);
      return;
    }
    try {
      GeneralNames distributionPointName2 = (GeneralNames) distributionPointName;
      Enumeration genNmEnum = distributionPointName2.getNames();
      while (genNmEnum.hasMoreElements()) {
        generalName = (GeneralName) genNmEnum.nextElement();
        if (tracer.isFineTraceEnabled()) {
          log("CRL (" + crl.getDescription() + ") at DP '" + generalName + "' manually added");
        }
        addEntry(generalName, crl);
      }
      return;
    } catch (ClassCastException ex) {
      throw new ClassCastException("The distribution point must be either a GeneralNames or Name structure");
    }
  }
  
  /** Convenience method to add an array of DistPointAndCRL to this object
   * 
   * @param distPointAndCRLs the DistPointAndCRLs to add
   */
  public void addCRLs(DistPointAndCRL[] distPointAndCRLs) {
	  if (distPointAndCRLs == null) {
		  return;
	  }
	  for (DistPointAndCRL distPointAndCRL : distPointAndCRLs) {
		addCRL(distPointAndCRL);
	}
  }

  /**
   * Copy the contents of a memory-based CRL cache to this archive CRL cache
   * 
   * @param memoryCRLCache
   *          the memory-based CRL cache to copy
   */
  public void addMemoryCache(CachedCRLRS memoryCRLCache) {
    // The memory cache holds its own lock while it calls back into addEntry, so its lock is always
    // taken before this cache's.
    memoryCRLCache.copyToArchive(this);
  }

  /**
   * Remove expired CRLS under the nextUpdate time. This method is used when updating ECF (certificate file)
   * archived CRL cache.
   */
  public void cleanup() {
    // Expiry follows isCurrent, so the CRL grace period keeps each CRL past its nextUpdate.
    CRLHolder crlHldr = null;
    // Same lock as addEntry and getCrlsByType.
    synchronized (crlsByPoint) {
    for (Iterator it = crlsByPoint.entrySet().iterator(); it.hasNext();) {
      Map.Entry entry = (Map.Entry) it.next();
      // Stays true only if every CRL under this point was removed, or the list was already empty.
      // The whole point is then dropped so no key is left with an empty list.
      boolean delete = true;
      for (Iterator iter = ((List) entry.getValue()).iterator(); iter.hasNext();) {
        crlHldr = (CRLHolder) iter.next();
        if (!isCurrent(crlHldr)) {
          if (tracer.isFineTraceEnabled()) {
            log("Removing expired CRL (" + crlHldr.getDescription() + ") at DP '" + entry.getKey() + "': 'nextUpdate' time has passed (considering CRL grace period) for this CRL");
          }
          iter.remove();
        }
        else {
          delete = false;
        }
      }
      if (delete) {
        it.remove();
      }
    }
    }
  }

  /**
   * Add the contents of this archive CRL cache to a memory-based CRL cache
   * 
   * @param memoryCRLCache
   *          the memory-based CRL cache where the CRLs entries are copied
   */
  public void initMemoryCache(CachedCRLRS memoryCRLCache) {
    {
      Map.Entry entry = null;
      Iterator it = crlsByPoint.entrySet().iterator(), it2 = null;
      GeneralName genName = null;
      CRLHolder crlHldr = null;
      while (it.hasNext()) {
        entry = (Map.Entry) it.next();
        genName = (GeneralName) entry.getKey();
        {
          it2 = ((List) entry.getValue()).iterator();
          while (it2.hasNext()) {
            crlHldr = (CRLHolder) it2.next();
            // Expired CRLs stay in the archive but are not copied; only cleanup removes them. A
            // disabled memory cache discards every entry in its addEntry.
            if (!isCurrent(crlHldr)) {
              continue;
            }
            if (tracer.isFineTraceEnabled()) {
              memoryCRLCache.log("CRL (" + crlHldr.getDescription() + ") at DP '" + genName + "' added from Archive CRL Cache");
            }
            memoryCRLCache.addEntry(genName, crlHldr);
          }
        }
      }
    }
  }

  /**
   * Initialize an instance of ArchiveCRLCache from an ECF (certificate file) archive CRL cache representation
   * 
   * @param inputStream
   *          the input stream to decode the CRL cache from
   * @throws IllegalArgumentException
   *           if the input stream was null
   * @throws UserFatalException
   *           if the input stream does not respect the contents/format specifications as defined in the
   *           IniFile class
   */
  public void parse(InputStream inputStream) throws UserFatalException {
    if (inputStream == null) {
      throw new IllegalArgumentException("'inputStream' cannot be null");
    }
    // Each section name is the Base64 of a UTF-8 distribution point name. Its entries are Base64
    // CRLs, stored either as RL1, RL2, ... or as a CRL entry with an optional CRL1.
    IniFile iniFile = new IniFile(inputStream);
    Enumeration sections = iniFile.getSectionNames();

    int i = 0;
    String section = null, s = null;
    GeneralName dp = null;
    CRLHolder crl = null;
    try {
      while (sections.hasMoreElements()) {
        section = (String) sections.nextElement();
        try {
          s = Util.toUTF8String(Util.Base64Decode(Util.toASCIIBytes(section)));
        }
        catch (Base64Exception ex) {
          // A bad section name only skips that section. A bad CRL entry below aborts the whole
          // parse with UserFatalException.
          log("The section '" + section + "' does not represent a Base64 encoded string", ex);
          continue;
        }
        try {
          // the decoded section name is either a DN or a URL
          dp = new GeneralName(GeneralName.directoryName, new RFC2253NameParser(s).parse());
        }
        catch (RFC2253NameParserException e) {
          // A string the RFC 2253 parser rejects is kept only if java.net.URL accepts it, and is
          // then stored as a uniformResourceIdentifier.
          try {
            new URL(s);
            dp = new GeneralName(GeneralName.uniformResourceIdentifier, s);
          }
          catch (MalformedURLException ex) {
            log("The section '" + section + "' does not represent a Base64 encoded DN or a URL: Base64 decoded section " + "section name = '" + s + "'");
            continue;
          }
        }

        // process RL<n> entries; this format takes precedence over the CRL/CRL1 format
        s = iniFile.getString(section, "RL1");
        if (s != null && s.length() != 0) {
          // Reads RL1, RL2, ... until the first missing or empty entry, so numbering must be
          // contiguous. Anything after a gap is never read.
          for (i = 1; true; i++) {
            byte[] b = readBase64Entry(iniFile, section, "RL" + i);
            if (b == null) {
              break;
            }
            try {
              crl = new CRLHolder(b);
            }
            catch (CRLException ex) {
              throw new UserFatalException("The entry '" + "RL" + i + "' in section '" + section + "' does not contain a properly formatted ASN.1 " + "representation of a CRL", ex);
            }
            addEntry(dp, crl);
            if (tracer.isFineTraceEnabled()) {
              log("CRL (" + crl.getDescription() + ") at DP '" + dp + "' was added during parsing ('RL' format)");
            }
          }
          // When RL entries exist, any CRL and CRL1 entries in the same section are ignored.
          continue;
        }

        // read the CRL from the CRL and/or CRL1 entries
        byte[] b1 = readBase64Entry(iniFile, section, "CRL");
        if (b1 != null) {
          byte[] b2 = readBase64Entry(iniFile, section, "CRL1");
          // CRL1 is the tail of the same encoding, which write splits in two. A 7-byte encoding is
          // stored as 3 bytes in CRL and 4 in CRL1 and rejoined here.
          if (b2 != null) {
            byte[] crlBuf = null;
            int l1 = b1.length;
            int l2 = b2.length;
            crlBuf = new byte[l1 + l2];
            System.arraycopy(b1, 0, crlBuf, 0, l1);
            System.arraycopy(b2, 0, crlBuf, l1, l2);
            b1 = crlBuf;
          }
          try {
            crl = new CRLHolder(b1);
          }
          catch (CRLException ex) {
            throw new UserFatalException("The entries 'CRL' and 'CRL1' in section '" + section + "' do not contain a properly formatted " + "ASN.1 representation of a CRL", ex);
          }
          addEntry(dp, crl);
          if (tracer.isFineTraceEnabled()) {
            log("CRL (" + crl.getDescription() + ") at DP '" + dp + "' was added during parsing ('CRL' format)");
          }
        }
      }
    }
    catch (UserFatalException e) {
      // Wraps every fatal entry error with one common message, including Base64 failures from
      // readBase64Entry.
      throw new UserFatalException("An error occurred while decoding the archive CRL cache representation", e);
    }
  }

  /**
   * Remove a set of CRLs from this object
   * 
   * @param distributionPointName
   *          either a GeneralNames or Name object which corresponds to the distribution point for which all the CRLs
   *          will be removed
   * 
   */
  public void removeCRL(ASN1Type distributionPointName) {
    if (distributionPointName == null) {
      return;
    }
    if (tracer.isFineTraceEnabled()) {
      log("All CRLs at DP '" + distributionPointName + "' were manually removed");
    }
    // Keys are built the same way addCRL builds them. A Name removes its directoryName key, and a
    // GeneralNames removes each of its names.
    if (distributionPointName instanceof Name) {
      crlsByPoint.remove(new GeneralName(GeneralName.directoryName, distributionPointName));
      return;
    }
    try {
      GeneralNames distributionPointName2 = (GeneralNames) distributionPointName;
      Enumeration genNmEnum = distributionPointName2.getNames();
      while (genNmEnum.hasMoreElements()) {
        crlsByPoint.remove(genNmEnum.nextElement());
      }
    }
    catch (Exception ex) {
      throw new ClassCastException("'distributionPointName' must be either a GeneralNames or Name structure");
    }
  }

  /**
   * Write the archive CRL cache to an ECF (certificate file) representation
   * 
   * @param outputStream
   *          the output stream to write the ECF (certificate file) archive CRL cache representation in
   * @param writeType
   *          CRL_ONLY, ARL_ONLY or CRL_AND_ARL
   */
  public void write(OutputStream outputStream, int writeType) throws IllegalArgumentException, CRLException {
    if (outputStream == null) {
      throw new IllegalArgumentException("'outputStream' cannot be null");
    }
    if ((writeType != ARL_ONLY) && (writeType != CRL_ONLY) && (writeType != CRL_AND_ARL)) {
      throw new IllegalArgumentException("Invalid write mode specified");
    }
    IniFile ini = new IniFile();
    CRLHolder crl = null;
    String s = null;
    byte[] b = null;
    Map.Entry entry = null;
    GeneralName genName = null;
    for (Iterator it = crlsByPoint.entrySet().iterator(), it2 = null; it.hasNext(); ) {
      entry = (Map.Entry) it.next();
      genName = (GeneralName) entry.getKey();
      // The section name is the Base64 of the UTF-8 name string, wrapped by PEMString. parse
      // reverses this and reads the name back as a DN or else as a URL.
      s = new PEMString(Util.toASCIIString(Util.Base64Encode(Util.toUTF8Bytes(genName.getName().toString())))).getPemString();
      boolean firstEntry = true;
      int numEntries = 0;
      for (it2 = ((List) entry.getValue()).iterator(); it2.hasNext(); ) {
        crl = (CRLHolder) it2.next();
        IssuingDistributionPoint idp = crl.getIssuingDistributionPoint();
        // A CRL without an issuing distribution point is written in every mode.
        if (idp != null) {
          if (writeType == ARL_ONLY && idp.getOnlyContainsUserCerts()) {
            continue;
          }
          else if (writeType == CRL_ONLY && idp.getOnlyContainsCaCerts()) {
            continue;
          }
        }
        // RL numbering counts only written CRLs, so it stays contiguous even when filtered CRLs
        // are skipped; parse stops at the first gap.
        numEntries++;
        b = crl.getEncoded();
        // Only the first written CRL also goes into the CRL/CRL1 pair. The first len/2 bytes go to
        // CRL and the remaining len - len/2 to CRL1. For len 7, CRL gets bytes 0-2 and CRL1 gets
        // bytes 3-6.
        if (firstEntry) {
          int len = b.length, blen = len / 2;
          byte[] buf = new byte[blen];
          System.arraycopy(b, 0, buf, 0, blen);
          ini.putString(s, "CRL", new PEMString(Util.toASCIIString(Util.Base64Encode(buf))).getPemString());
          if (len % 2 != 0) {
            ++blen;
            buf = new byte[blen];
          }
          System.arraycopy(b, len - blen, buf, 0, blen);
          ini.putString(s, "CRL1", new PEMString(Util.toASCIIString(Util.Base64Encode(buf))).getPemString());
          firstEntry = false;
        }
        ini.putString(s, "RL" + numEntries, new PEMString(Util.toASCIIString(Util.Base64Encode(b))).getPemString());
      }
      // A point whose CRLs were all filtered out gets no entries, so no section is written for it.
      if (numEntries != 0) {
        ini.putInt(s, "numRLs", numEntries);
      }
    }
    ini.writeStream(outputStream);
  }

  //  methods from RevocationStore
  //****************************************

  /**
   * Locate a set of CRLs
   * 
   * @param certs
   *          the collection of CRLs that this method populates
   * @param crlType
   *          the type of CRL to locate, cannot be null
   * @param dpNames
   *          the distribution point general names, cannot be null
   * @return the GeneralName that corresponds to a distribution point that was successfully looked up
   */
  protected GeneralName getCrlsByType(Collection certs, CRLType crlType, GeneralNames dpNames) {
    GeneralName foundDp = null;
    // Same lock as addEntry.
    synchronized (crlsByPoint) {
      Enumeration genNmEnum = dpNames.getNames();
      GeneralName genName = null;
      List l = null;
      boolean found = false;
      while (genNmEnum.hasMoreElements()) {
        genName = (GeneralName) genNmEnum.nextElement();
        // get the list of CRLs for the current general name
        l = (List) crlsByPoint.get(genName);
        if (l == null) {
          continue; // none stored under this distribution point
        }
        // add them to the result collection
        for (Iterator it = l.iterator(); it.hasNext();) {
          certs.add(it.next());
          found = true;
        }
        if (found) {
          foundDp = genName;
          break;
        }
      }
      return foundDp;
    }
  }

  void addEntry(GeneralName distributionPointName, CRLHolder crl) {
    synchronized (crlsByPoint) {
      List l = (List) crlsByPoint.get(distributionPointName);
      if (l == null) {
        l = new LinkedList();
        l.add(crl);
        crlsByPoint.put(distributionPointName, l);
      }
      else {
        // A holder already in the list, by equals, is not added again. Adding the same CRL through
        // parse and again from the memory cache leaves one copy.
        if (!l.contains(crl)) {
          l.add(crl);
        }
      }
    }
  }

  // our name (for logging purposes)
  protected String getName() {
    return "Archive Cache revocation store";
  }

  private byte[] readBase64Entry(IniFile iniFile, String section, String name) throws UserFatalException {
    String s = iniFile.getString(section, name);
    // Missing and empty entries both return null. That ends the RL loop and marks CRL or CRL1 as
    // absent.
    if (s == null || s.length() == 0) {
      return null;
    }
    try {
      return Util.Base64Decode(Util.toASCIIBytes(s));
    }
    catch (Base64Exception ex) {
      throw new UserFatalException("The entry '" + name + "' in section '" + section + "' does not represent a Base64 encoded string", ex);
    }
  }

  // check if the CRL is current based on its nextUpdate time; if there is no nextUpdate time this method regards the
  // CRL as being valid
  boolean isCurrent(X509CRL crl) {
    Date d = crl.getNextUpdate();
    // A CRL with no nextUpdate never expires, so cleanup never removes it.
    if (d == null) {
      return true;
    }
    // Current while nextUpdate plus the grace period is later than now. With a grace period of
    // 3,600,000 ms, a CRL whose nextUpdate passed 30 minutes ago is still current, and one whose
    // nextUpdate passed exactly an hour ago is not.
    if (d.getTime() + CollectionRS.getCRLGracePeriodMillis(m_validationInfo) <= System.currentTimeMillis()) {
      return false;
    }
    return true;
  }
}
