package com.solrator.toolkit.asn1.cardms;

import com.solrator.toolkit.asn1.cmpv1.gkm.EntrustCertInfoId;

import iaik.asn1.ASN1;
import iaik.asn1.ASN1Object;
import iaik.asn1.ASN1Type;
import iaik.asn1.BOOLEAN;
import iaik.asn1.CodingException;
import iaik.asn1.SEQUENCE;
import iaik.asn1.UTF8String;
import iaik.asn1.structures.Name;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/** Defines the CardMSDigitalIDMgmtInfo structure defined as follows:
 *
 * <pre>
 * CardMSDigitalIDMgmtInfo ::= SEQUENCE {
 *   formatID UTF8String,
 *   entrustID UTF8String,
 *   userDN Name,
 *   certTypeID EntrustCertInfoId,
 *   certStoreSynch BOOLEAN,
 *   keyMgmtInfo SEQUENCE SIZE (1..MAX) OF CardMSKeyMgmtInfo
 * }
 * </pre>
 */
public class CardMSDigitalIDMgmtInfo
implements ASN1Type {

  /**
   * Decoding writes this field directly, so it holds whatever the UTF8String carried, with no call
   * to the setter's null check.
   */
  private String formatId;
  private String entrustId;
  private Name userDN;
  private EntrustCertInfoId certTypeId;
  private boolean certStoreSynch;
  /**
   * Holds only non-null CardMSKeyMgmtInfo entries. The constructor and decode always leave at
   * least one, and addKeyMgmtInfo only appends to it.
   */
  private List keyMgmtInfo;

  // -----------------------------------------------------------------------------------------------------------------
  //   C A R D M S D I G I T A L I D M G M T I N F O   -   C O N S T R U C T O R   A N D   A C C E S S O R   M E T H O D S
  // -----------------------------------------------------------------------------------------------------------------
  /** Create a new CardMSDigitalIDMgmtInfo instance with the supplied information.
   *
   * @param formatId The mandatory digital identity format identifier (cannot be null).
   * @param entrustId The mandatory Entrust identifier (cannot be null).
   * @param userDN The mandatory user DN (cannot be null).
   * @param certTypeId The mandatory certificate type identifier (cannot be null).
   * @param certStoreSynch The mandatory certificate store synch flag.
   * @param keyMgmtInfo The mandatory list of CardMSKeyMgmtInfo structures (cannot be null). At least one non-null
   *        entry is required; 'null' entries are ignored.
   *
   * @exception IllegalArgumentException If the input data is not valid.
   */
  public CardMSDigitalIDMgmtInfo(
    final String formatId,
    final String entrustId,
    final Name userDN,
    final EntrustCertInfoId certTypeId,
    final boolean certStoreSynch,
    final List keyMgmtInfo
  ) {

    // The setters run in field order, so the first invalid argument decides which
    // IllegalArgumentException is thrown. Fields already set by then are discarded along with the
    // unfinished instance.
    this.setFormatId(formatId);
    this.setEntrustId(entrustId);
    this.setUserDN(userDN);
    this.setCertTypeId(certTypeId);
    this.setCertStoreSynch(certStoreSynch);
    this.setKeyMgmtInfo(keyMgmtInfo);
  }

  /** Construct a CardMSDigitalIDMgmtInfo instance from the input ASN1Object.
   *
   * @param asn1Object The mandatory ASN.1 object.
   *
   * @throws CodingException If the CardMSDigitalIDMgmtInfo structure encoded in the input ASN1Object is invalid.
   */
  public CardMSDigitalIDMgmtInfo(
    final ASN1Object asn1Object
  )
  throws CodingException {

    // The whole object is filled by decode; a CodingException here means no instance is returned.
    this.decode(asn1Object);
  }

  /** Return the mandatory digital identity format identifier (will not be null).
   *
   * @return The mandatory digital identity format identifier.
   */
  public String getFormatId() {

    return (this.formatId);
  }

  /** Set the mandatory digital identity format identifier.
   *
   * @param formatId The mandatory digital identity format identifier (cannot be null).
   *
   * @exception IllegalArgumentException If the input data is not valid.
   */
  public void setFormatId(
    final String formatId
  ) {

    if (formatId == null) {
      throw new IllegalArgumentException("The digital identity format identifier is required (cannot be null)");
    }

    this.formatId = formatId;
  }

  /** Return the mandatory Entrust identifier (will not be null).
   *
   * @return The mandatory Entrust identifier.
   */
  public String getEntrustId() {

    return (this.entrustId);
  }

  /** Set the mandatory Entrust identifier.
   *
   * @param entrustId The mandatory Entrust identifier (cannot be null).
   *
   * @exception IllegalArgumentException If the input data is not valid.
   */
  public void setEntrustId(
    final String entrustId
  ) {

    if (entrustId == null) {
      throw new IllegalArgumentException("The Entrust identifier is required (cannot be null)");
    }

    this.entrustId = entrustId;
  }

  /** Return the mandatory user DN (will not be null).
   *
   * @return The mandatory user DN.
   */
  public Name getUserDN() {

    return (this.userDN);
  }

  /** Set the mandatory user DN.
   *
   * @param userDN The mandatory user DN (cannot be null).
   *
   * @exception IllegalArgumentException If the input data is not valid.
   */
  public void setUserDN(
    final Name userDN
  ) {

    if (userDN == null) {
      throw new IllegalArgumentException("The user DN is required (cannot be null)");
    }

    this.userDN = userDN;
  }

  /** Return the mandatory certificate type identifier (will not be null).
   *
   * @return The mandatory certificate type identifier.
   */
  public EntrustCertInfoId getCertTypeId() {

    return (this.certTypeId);
  }

  /** Set the mandatory certificate type identifier.
   *
   * @param certTypeId The mandatory certificate type identifier (cannot be null).
   *
   * @exception IllegalArgumentException If the input data is not valid.
   */
  public void setCertTypeId(
    final EntrustCertInfoId certTypeId
  ) {

    if (certTypeId == null) {
      throw new IllegalArgumentException("The certificate type identifier is required (cannot be null)");
    }

    this.certTypeId = certTypeId;
  }

  /** Return the mandatory certificate store synch flag.
   *
   * @return The mandatory certificate store synch flag.
   */
  public boolean isCertStoreSynch() {

    return (this.certStoreSynch);
  }

  /** Set the mandatory certificate store synch flag.
   *
   * @param certStoreSynch The mandatory certificate store synch flag.
   */
  public void setCertStoreSynch(
    final boolean certStoreSynch
  ) {

    this.certStoreSynch = certStoreSynch;
  }

  /** Return an iterator over the mandatory list of CardMSKeyMgmtInfo structures (will not be null). No component will
   * be null.
   *
   * @return The mandatory list of CardMSKeyMgmtInfo structures.
   */
  public Iterator getKeyMgmtInfo() {

    // The iterator comes from the internal list, so its remove() changes this structure. Removing
    // every entry would break the at-least-one rule that encoding relies on.
    return (this.keyMgmtInfo.iterator());
  }

  /** Set the mandatory list of CardMSKeyMgmtInfo structures.
   *
   * @param keyMgmtInfo The mandatory list of CardMSKeyMgmtInfo structures (cannot be null). At least one non-null
   *        entry is required; 'null' entries are ignored.
   *
   * @exception IllegalArgumentException If the input data is not valid.
   */
  public void setKeyMgmtInfo(
    final List keyMgmtInfo
  ) {

    if (keyMgmtInfo == null) {
      throw new IllegalArgumentException("The list of key management information is required (cannot be null)");
    }

    // The entries are copied into a fresh LinkedList. Later changes to the caller's list do not
    // reach this object, and addKeyMgmtInfo can always append, even when the caller passed an
    // unmodifiable list.
    final List keyMgmtList = (List) new LinkedList();
    // Counts only the accepted non-null entries. For example, [null, info, null] gives 1 and
    // passes, while [null, null] gives 0 and is rejected.
    int keyMgmtCount = 0;

    for (final Iterator iterator = keyMgmtInfo.iterator(); iterator.hasNext(); ) {
      final Object object = iterator.next();
      if (object == null) {
        continue;
      }

      // The cast checks the type of each entry as it is added. A wrong type aborts the whole call,
      // and the field keeps its previous list because the assignment happens only at the end.
      try {
        keyMgmtList.add((CardMSKeyMgmtInfo) object);
        keyMgmtCount++;
      }
      catch (ClassCastException exception) {
        throw new IllegalArgumentException(
          "The list of key management information can only contain CardMSKeyMgmtInfo objects"
        );
      }
    }

    if (keyMgmtCount < 1) {
      throw new IllegalArgumentException(
        "The list of key management information must contain at least one non-null entry"
      );
    }

    // The list is swapped in only after every entry has been checked, so a failed call leaves the
    // earlier list in place.
    this.keyMgmtInfo = keyMgmtList;
  }

  /** Add the supplied CardMSKeyMgmtInfo structure to the list of key management information.
   *
   * @param keyMgmtInfo The CardMSKeyMgmtInfo structure. This may be 'null'.
   */
  public void addKeyMgmtInfo(
    final CardMSKeyMgmtInfo keyMgmtInfo
  ) {

    // If the input object is null then just ignore it.
    if (keyMgmtInfo != null) {
      // Add the object to the list of key management information.
      this.keyMgmtInfo.add (keyMgmtInfo);
    }
  }


  // -----------------------------------------------------------------------------------------------------------------
  //                     C A R D M S D I G I T A L I D M G M T I N F O   -   E N C O D E   /   D E C O D E
  // -----------------------------------------------------------------------------------------------------------------
  /** Decode the input ASN.1 object into an CardMSDigitalIDMgmtInfo structure. If successful, the CardMSDigitalIDMgmtInfo
   * object is populated with the results of the decoding operation.
   *
   * <pre>
   * CardMSDigitalIDMgmtInfo ::= SEQUENCE {
   *     formatId     UTF8String,
   *     entrustId    UTF8String,
   *     userDN       Name,
   *     certTypeId   EntrustCertInfoId,
   *     certStoreSynch     BOOLEAN,
   *     keyMgmtInfo  SEQUENCE SIZE (1..MAX) OF CardMSKeyMgmtInfo
   * }
   * </pre>
   *
   * @param asn1Object The ASN.1 encoded data that must follow the ASN.1 format for an CardMSDigitalIDMgmtInfo
   *        structure. This is required (cannot be null).
   *
   * @exception iaik.asn1.CodingException If the ASN.1 encoded object does not represent a valid CardMSDigitalIDMgmtInfo
   *            structure.
   */
  public void decode(
    final ASN1Object asn1Object
  )
  throws iaik.asn1.CodingException {

    // A null input is reported as an IllegalArgumentException and is not wrapped by the
    // CodingException handler below.
    if (asn1Object == null) {
      throw new IllegalArgumentException("An ASN.1 object is required (cannot be null)");
    }

    // Advanced once for each mandatory component, so the fields are read in the exact schema
    // order: 0 formatId, 1 entrustId, 2 userDN, 3 certTypeId, 4 certStoreSynch, 5 keyMgmtInfo.
    int componentIndex = 0;

    // Fields are assigned as each component decodes. If a later component fails, this object keeps
    // the values decoded before the failure, mixed with its older values.
    try {
      // The ASN.1 object is expected to be a SEQUENCE.
      final SEQUENCE sequence;
      try {
        sequence = (SEQUENCE)asn1Object;
      }
      catch (Exception exception) {
        throw new iaik.asn1.CodingException("must be a SEQUENCE");
      }

      // The SEQUENCE is expected to contain six components.
      final int componentCount = sequence.countComponents();

      // Every component is mandatory, so exactly six are accepted.
      if (componentCount < 6) {
        throw new iaik.asn1.CodingException("not enough components");
      }

      if (componentCount > 6) {
        throw new iaik.asn1.CodingException("too many components");
      }

      // Get and decode the mandatory 'formatId' component (UTF8String).
      try {
        // The type coercion will fail if the component is not a UTF8String.
        this.formatId = (String)((UTF8String)sequence.getComponentAt(componentIndex++)).getValue();
      }
      catch (Exception exception) {
        throw new iaik.asn1.CodingException("'formatId' must be a UTF8String");
      }

      // Get and decode the mandatory 'entrustId' component (UTF8String).
      try {
        // The type coercion will fail if the component is not a UTF8String.
        this.entrustId = (String)((UTF8String)sequence.getComponentAt(componentIndex++)).getValue();
      }
      catch (Exception exception) {
        throw new iaik.asn1.CodingException("'entrustId' must be a UTF8String");
      }

      // Get and decode the mandatory 'userDN' component (Name).
      try {
        // Any failure from the Name parser is turned into a CodingException, with the cause's text
        // kept for diagnosis.
        this.userDN = new Name(sequence.getComponentAt(componentIndex++));
      }
      catch (Exception exception) {
        throw new iaik.asn1.CodingException("'userDN': " + exception.toString());
      }

      // Get and decode the mandatory 'certTypeId' component (EntrustCertInfoId).
      try {
        this.certTypeId = new EntrustCertInfoId(sequence.getComponentAt(componentIndex++));
      }
      catch (Exception exception) {
        throw new iaik.asn1.CodingException("'certTypeId': " + exception.toString());
      }

      // Get and decode the mandatory 'certStoreSynch' component (BOOLEAN).
      try {
        // The type coercion will fail if the component is not a BOOLEAN.
        this.certStoreSynch = (Boolean)((BOOLEAN)sequence.getComponentAt(componentIndex++)).getValue();
      }
      catch (Exception exception) {
        throw new iaik.asn1.CodingException("'certStoreSynch' must be a BOOLEAN");
      }

      // Initialise the list of key management information.
      this.keyMgmtInfo = (List) new LinkedList();
      // Components are read from this nested SEQUENCE, not from the outer one.
      SEQUENCE sequence2 = null;

      // Get and decode the mandatory 'keyMgmtInfo' component (SEQUENCE of CardMSKeyMgmtInfo).
      try {
        // The type coercion will fail if the component is not a SEQUENCE.
        sequence2 = (SEQUENCE) sequence.getComponentAt(componentIndex++);
      }
      catch (Exception exception) {
        throw new iaik.asn1.CodingException("'keyMgmtInfo' must be a SEQUENCE");
      }

      // The SEQUENCE is expected to contain at least one component.
      if (sequence2.countComponents() < 1) {
        throw new iaik.asn1.CodingException("'keyMgmtInfo' must contain at least one component");
      }

      // Get and decode the one or more CardMSKeyMgmtInfo SEQUENCE components.
      try {
        // Each element is decoded in order and appended through addKeyMgmtInfo, so the decoded
        // order is kept when the object is encoded again.
        for (
          final Enumeration enumeration = sequence2.getComponents();
          enumeration.hasMoreElements();
        ) {
          // A non-ASN1Object element causes a ClassCastException here. The catch below reports
          // that the same way as a malformed entry.
          final ASN1Object keyMgmtInfoObject = (ASN1Object) enumeration.nextElement();

          // If the object is null then just ignore it.
          if (keyMgmtInfoObject == null) {
            continue;
          }

          // This will fail if the object is not a CardMSKeyMgmtInfo structure.
          this.addKeyMgmtInfo(new CardMSKeyMgmtInfo(keyMgmtInfoObject));
        }
      }
      catch (Exception exception) {
        // Inner CodingExceptions are folded into this message, and the outer handler then adds the
        // structure prefix. The final text looks like "CardMSDigitalIDMgmtInfo decode error -
        // 'keyMgmtInfo' components must be ...".
        throw new iaik.asn1.CodingException(
          "'keyMgmtInfo' components must be CardMSKeyMgmtInfo structures: " + exception.toString()
        );
      }
    }
    catch (iaik.asn1.CodingException exception) {
      // Every decode failure is re-thrown with this class name in front, so nested structures
      // build up a readable path of prefixes.
      throw new iaik.asn1.CodingException(
        "CardMSDigitalIDMgmtInfo decode error - " + exception.getMessage()
      );
    }
  }

  /** Return the CardMSDigitalIDMgmtInfo information encoded as a Java ASN1Object.
   *
   * @return The mandatory ASN1Object (will not be null).
   */
  public ASN1Object toASN1Object() {

    // Components are added in the same order decode reads them, so toASN1Object followed by decode
    // reproduces the field values.
    final SEQUENCE sequence = new SEQUENCE();

    sequence.addComponent(new UTF8String(this.formatId));
    sequence.addComponent(new UTF8String(this.entrustId));
    sequence.addComponent(this.userDN.toASN1Object());
    sequence.addComponent(this.certTypeId.toASN1Object());
    sequence.addComponent(new BOOLEAN(this.certStoreSynch));

    final SEQUENCE sequence2 = new SEQUENCE();

    // The list holds only CardMSKeyMgmtInfo entries, which the setter and addKeyMgmtInfo make sure
    // of, so this cast cannot fail.
    for (
      final Iterator iterator = this.keyMgmtInfo.iterator();
      iterator.hasNext();
    ) {
      final CardMSKeyMgmtInfo keyMgmtInfo = (CardMSKeyMgmtInfo) iterator.next();
      sequence2.addComponent(keyMgmtInfo.toASN1Object());
    }

    sequence.addComponent(sequence2);

    return (sequence);
  }

  /** Return the CardMSDigitalIDMgmtInfo information encoded as a descriptive string.
   *
   * @return The string (will not be null).
   */
  public String toString() {

    // The printed form is produced from a fresh encoding, so it always shows the current field
    // values.
    return (ASN1.print(this.toASN1Object()));
  }
}
