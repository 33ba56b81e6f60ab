/*
 * Holds optional per-key attributes that round-trip through newline-separated "Name=value" text.
 * The parsing constructor reads that text into typed fields and keeps lines it does not recognise.
 * buildText writes the set fields back in a fixed order, followed by the kept lines, and toString
 * returns the same text. The setters and the EntrustCertInfoId helpers let callers change the type
 * and definition ids without handling the text form.
 */
package com.solrator.toolkit.credentials;

import com.solrator.toolkit.asn1.cmpv1.gkm.EntrustCertInfoId;
import com.solrator.toolkit.asn1.cmpv1.gkm.EntrustCertTypeAndDefn;

import iaik.x509.extensions.KeyUsage;

import java.math.BigInteger;
import java.text.ParseException;
import java.util.StringTokenizer;

/**
 * Represents other key attributes.
 */
final class KeyAttributes2 {
   /**
    * Each attribute field is null when absent, and buildText writes only the non-null ones.
    */
   private Integer keyUsage;
   private Boolean archiveInfo;
   private BigInteger certTypeId;
   private BigInteger certDefnId;
   private String certDefnName;
   private Integer streamIndex;
   private Boolean retired;
   private Integer keyVersion;
   private Boolean history;
   private Integer state;
   /**
    * Holds unrecognised lines, each prefixed with a newline. Only the parsing constructor sets it;
    * the copy constructor does not carry it over, so a copy's text omits those lines.
    */
   private StringBuffer extraData;
   
   KeyAttributes2() {
   }
   
   /**
    * Parses the 'other data' value. Other data must be in the following
    * format, a new line separated list of attributes:
    * 	Key Usage=n
    * 	Archive Info={0|1}
    * 	CTI=n
    * 	CDI=n
    * 	CDI Name=str
    * 	Stream Index=n
    * 	Retired={0|1}
    * 	Key Version=n
    * 	History={0|1}
    * 	State=n
    */
   KeyAttributes2(String otherData) throws ParseException {
	   // Empty tokens are skipped by the tokenizer. trim also strips a trailing carriage return,
	   // so CRLF-separated input parses the same as LF-separated input.
	   StringTokenizer st = new StringTokenizer(otherData, "\n");
	   extraData = new StringBuffer();
	   try {
		   while (st.hasMoreElements()) {
			   String attribute = st.nextToken().trim();
			   if (attribute.length() == 0) {
				   continue;
			   }
			   // Splits at the first '=', so a value may itself contain '='. For example, "CDI
			   // Name=a=b" gives the name "CDI Name" and the value "a=b".
			   int index = attribute.indexOf('=');
			   if (index < 0) {
				   extraData.append("\n");
				   extraData.append(attribute);
				   continue;
			   }

			   // Neither part is trimmed. "Key Usage =5" does not match any name and goes to
			   // extraData, while "Key Usage= 5" fails the integer parse.
			   String attrName = attribute.substring(0, index);
			   String attrValue = attribute.substring(index + 1);
			   try {
				   if (attrName.equalsIgnoreCase("Key Usage")) {
					   // If a name repeats, the later line overwrites the earlier value.
					   keyUsage = Integer.valueOf(attrValue);
				   } else if (attrName.equalsIgnoreCase("Archive Info")) {
					   // Archive Info accepts only "0" or "1". Retired and History below are
					   // lenient: any value other than "1" gives false.
					   if (attrValue.equals("0")) {
						   archiveInfo = Boolean.FALSE;
					   } else if (attrValue.equals("1")) {
						   archiveInfo = Boolean.TRUE;
					   } else {
						   throw new ParseException("Invalid 'Archive Info'; allowed - '0' or '1', found - '" + attrValue + "'", 0);
					   }
				   } else if (attrName.equalsIgnoreCase("CTI")) {
					   certTypeId = new BigInteger(attrValue);
				   } else if (attrName.equalsIgnoreCase("CDI")) {
					   certDefnId = new BigInteger(attrValue);
				   } else if (attrName.equalsIgnoreCase("CDI Name")) {
					   certDefnName = attrValue;
				   } else if (attrName.equalsIgnoreCase("Stream Index")) {
					   streamIndex = Integer.valueOf(attrValue);
				   } else if (attrName.equalsIgnoreCase("Retired")) {
					   retired = Boolean.valueOf("1".equals(attrValue));
				   } else if (attrName.equalsIgnoreCase("Key Version")) {
					   keyVersion = Integer.valueOf(attrValue);
				   } else if (attrName.equalsIgnoreCase("History")) {
					   history = Boolean.valueOf("1".equals(attrValue));
				   } else if (attrName.equalsIgnoreCase("State")) {
					   state = Integer.valueOf(attrValue);
				   } else {
					   extraData.append("\n");
					   extraData.append(attribute);
				   }
			   } catch (NumberFormatException nfe) {
				   // Catches parse failures from both Integer.valueOf and new BigInteger,
				   // reporting the offending name and value.
				   throw new ParseException("Invalid '" + attrName + "'; must be a string encoding of an integer, found - '" + attrValue + "'", 0);
			   }
		   }
	   } catch (ParseException pe) {
		   // Every parse error is rethrown with a common prefix and an error offset of 0.
		   throw new ParseException("Error occured while parsing 'Other Data': " + pe.getMessage(), 0);
	   }
   }

   /**
    * Creates a KeyAttributes2 from another object.
    */
   KeyAttributes2(KeyAttributes2 otherData) {
      if (otherData == null) {
         throw new IllegalArgumentException("'otherData' cannot be null");
      }
      keyUsage = otherData.getKeyUsage();
      archiveInfo = otherData.getArchiveInfo();
      certTypeId = otherData.getCertTypeId();
      certDefnId = otherData.getCertDefnId();
      certDefnName = otherData.getCertDefnName();
      streamIndex = otherData.getStreamIndex();
      retired = otherData.retired;
      keyVersion = otherData.keyVersion;
      history = otherData.history;
      state = otherData.state;
   }

   /**
    * The purpose of the key: its certificate definition name, else "Verification" or "Encryption"
    * by its key usage (digital signature or non-repudiation; key or data encipherment).
    */
   String getDescription() {
      // The definition name wins when set. Otherwise signature bits are checked before
      // encipherment bits, so a usage with both kinds of bits yields "Verification". It returns
      // null when neither applies.
      if (certDefnName != null)
         return certDefnName;
      if (keyUsage != null && (keyUsage.intValue() & (KeyUsage.digitalSignature | KeyUsage.nonRepudiation)) != 0)
         return "Verification";
      if (keyUsage != null && (keyUsage.intValue() & (KeyUsage.keyEncipherment | KeyUsage.dataEncipherment)) != 0)
         return "Encryption";
      return null;
   }

   /** Whether a newer key replaced this one. */
   boolean isRetired() {
      // An absent value counts as false; isHistory and isArchived follow the same rule.
      return Boolean.TRUE.equals(retired);
   }

   void setRetired(Boolean retired) {
      this.retired = retired;
   }

   Integer getKeyVersion() {
      return keyVersion;
   }

   void setKeyVersion(Integer keyVersion) {
      this.keyVersion = keyVersion;
   }

   /** Whether this is a history key (kept to decrypt old data only). */
   boolean isHistory() {
      return Boolean.TRUE.equals(history);
   }

   void setHistory(Boolean history) {
      this.history = history;
   }

   void setState(Integer state) {
      this.state = state;
   }

   Integer getKeyUsage() {
      return (keyUsage);
   }

   Boolean getArchiveInfo() {
      return (archiveInfo);
   }
   
   boolean isArchived() {
	   return(Boolean.TRUE.equals(archiveInfo));
   }

   BigInteger getCertTypeId() {
      return (certTypeId);
   }

   EntrustCertInfoId getCertTypeInfoId() {
      // The wrapped id carries no name, only certTypeId.
      if (certTypeId == null) {
         return (null);
      }
      return (new EntrustCertInfoId(null, certTypeId));
   }

   BigInteger getCertDefnId() {
      return (certDefnId);
   }

   String getCertDefnName() {
      return (certDefnName);
   }

   EntrustCertInfoId getCertDefnInfoId() {
      // Returns null only when both the definition id and its name are absent; otherwise either
      // part may be null.
      if (certDefnId == null && certDefnName == null) {
         return (null);
      }
      return (new EntrustCertInfoId(certDefnName, certDefnId));
   }

   Integer getStreamIndex() {
      return (streamIndex);
   }

   void setKeyUsage(Integer keyUsage) {
      this.keyUsage = keyUsage;
   }

   void setArchiveInfo(Boolean archiveInfo) {
      this.archiveInfo = archiveInfo;
   }

   void setCertTypeId(EntrustCertInfoId certTypeId) {
      // The argument is dereferenced directly, so it must not be null. Clearing is done through
      // setCertTypeAndDefn(null).
      this.certTypeId = certTypeId.getId();
   }

   void setCertDefnId(EntrustCertInfoId certDefnId) {
      // The name and id are replaced together, so a null argument clears both.
      if (certDefnId == null) {
         this.certDefnName = null;
         this.certDefnId = null;
      } else {
         this.certDefnName = certDefnId.getName();
         this.certDefnId = certDefnId.getId();
      }
   }

   void setCertDefnName(String certDefnName) {
      this.certDefnName = certDefnName;
   }

   void setCertTypeAndDefn(EntrustCertTypeAndDefn certTypeAndDefn) {
      // A null argument clears the type id, the definition id and the definition name.
      if (certTypeAndDefn == null) {
         this.certTypeId = null;
         this.setCertDefnId((EntrustCertInfoId) null);
      } else {
         this.certTypeId = certTypeAndDefn.getCertTypeId().getId();
         this.setCertDefnId(certTypeAndDefn.getCertDefnId());
      }
   }

   void setStreamIndex(Integer streamIndex) {
      this.streamIndex = streamIndex;
   }

   String buildText() {
      StringBuffer sb = new StringBuffer();

      // Each present field adds "\n" followed by "Name=value", in the same names and value forms
      // that the parsing constructor reads.
      if (keyUsage != null) {
         sb.append("\nKey Usage=");
         sb.append(keyUsage);
      }
      if (archiveInfo != null) {
         sb.append("\nArchive Info=");
         if (archiveInfo.booleanValue()) {
            sb.append('1');
         } else {
            sb.append('0');
         }
      }
      if (certTypeId != null) {
         sb.append("\nCTI=");
         sb.append(certTypeId);
      }
      if (certDefnId != null) {
         sb.append("\nCDI=");
         sb.append(certDefnId);
      }
      if (certDefnName != null) {
    	  sb.append("\nCDI Name=");
    	  sb.append(certDefnName);
      }
      if (streamIndex != null) {
         sb.append("\nStream Index=");
         sb.append(streamIndex);
      }
      append(sb, "Retired", retired);
      append(sb, "Key Version", keyVersion);
      append(sb, "History", history);
      append(sb, "State", state);
      if (extraData != null && extraData.length() > 0) {
    	  sb.append(extraData.toString());
      }
      // Every entry starts with a newline, so only the leading one is removed. For example,
      // keyUsage 128 plus extraData "\nFoo" builds "\nKey Usage=128\nFoo" and returns "Key
      // Usage=128\nFoo". With nothing set, the result is an empty string.
      if (sb.length() != 0) {
         sb.deleteCharAt(0);
      }
      return (sb.toString());
   }

   private static void append(StringBuffer sb, String name, Object value) {
      // Booleans become "1" or "0", as Archive Info does above, and null values are skipped.
      if (value instanceof Boolean)
         value = ((Boolean) value).booleanValue() ? "1" : "0";
      if (value != null)
         sb.append('\n').append(name).append('=').append(value);
   }

   public String toString() {
      return (buildText());
   }

}
