package com.solrator.toolkit.archive;

import iaik.asn1.ASN;
import iaik.asn1.ASN1Object;
import iaik.asn1.ASN1Type;
import iaik.asn1.CON_SPEC;
import iaik.asn1.CodingException;
import iaik.asn1.SEQUENCE;
import iaik.asn1.UTCTime;
import iaik.asn1.structures.ChoiceOfTime;

/**
 *
 * This class encapsulates the timestamp information for a file in the archived file format.
 * It represents a file's last modification time and, optionally, its last access time and
 * creation time.
 *<br>A file timestamp is suppposed to look like the following:
 *<pre>
 * file-timestamps ::= SEQUENCE {
 *   last-modification-time Time, -- last time content was modified
 *   last-access-time [0] IMPLICIT Time OPTIONAL, -- last time content was accessed
 *   creation-time [1] IMPLICIT Time OPTIONAL, -- creation time of file
 *   }
 * Time ::= Choice of (UTCTime, GeneralizedTime )
 *</pre>
 */

class FileTimestamps implements ASN1Type{


  // internal vars
  private ChoiceOfTime lastModified;
  private ChoiceOfTime lastAccessed;
  private ChoiceOfTime created;

  /**
   * Expects a SEQUENCE of one to three components; any other ASN.1 type, or a wrong tag, is
   * reported as a CodingException.
   */
  public void decode( ASN1Object asn1Object )
    throws CodingException
  {

    try {
      SEQUENCE seq = (SEQUENCE) asn1Object;
      if ( seq.countComponents() > 3 || seq.countComponents() == 0 ) {
        throw( new CodingException( "Bad ASN.1 encoding for FileTimestamps: wrong numer of components in the SEQUENCE" ) );
      } else {
        // The first component must be a plain UTCTime; a GeneralizedTime here fails the cast and
        // is reported as a bad encoding.
        lastModified = new ChoiceOfTime( (UTCTime) seq.getComponentAt( 0 ) );

        for ( int i = 1; i < seq.countComponents(); i++ ) {
          CON_SPEC con = (CON_SPEC) seq.getComponentAt( i );
          // Tagged components may come in any order, and a repeated tag overwrites the earlier
          // value.
          if ( 0 == con.getAsnType().getTag() ) {
            /* CON_SPEC with tag 0: this is the atime */
            con.forceImplicitlyTagged( ASN.UTCTime );
            // forceImplicitlyTagged above must run first so that getValue yields a UTCTime rather
            // than the raw tagged contents.
            lastAccessed = new ChoiceOfTime( (UTCTime) con.getValue() );
          } else if ( 1 == con.getAsnType().getTag() ) {
            /* CON_SPEC with tag 1: this is the ctime */
            con.forceImplicitlyTagged( ASN.UTCTime );
            created = new ChoiceOfTime( (UTCTime) con.getValue() );
          } else {
            throw( new CodingException( "Bad ASN.1 encoding for FileTimestamps: badly tagged component" ) );
          }
        }
      }
    } catch( ClassCastException e ) {
      // Every failed cast in the block lands here, including a non-SEQUENCE argument.
      throw( new CodingException( "Bad ASN.1 encoding for Archive: " + e.toString() ) );
    }
  }

  /**
   * Encoding mutates this object: a missing modification time is filled with the current time and
   * kept for later calls.
   */
  public ASN1Object toASN1Object()
    throws CodingException
  {
    SEQUENCE seq = new SEQUENCE();

    // last-modif is always present
    if ( lastModified == null ) {
      lastModified = new ChoiceOfTime( new java.util.Date() );
    }
    seq.addComponent( lastModified.toASN1Object() );

    // check optional fields now
    if ( lastAccessed != null ) {
      // The true flag makes the tag implicit, matching the [0] IMPLICIT field that decode reads
      // back.
      seq.addComponent( new CON_SPEC( 0, lastAccessed.toASN1Object(), true ) );
    }

    if ( created != null ) {
      seq.addComponent( new CON_SPEC( 1, created.toASN1Object(), true ) );
    }

    return( seq );
  }

  /**
   * Sets the date of last modification for the file.
   * @param milli the date expressed in milliseconds from January 1, 1970 00:00 GMT
   */
  public void setLastModified( long milli ) {
    lastModified = new ChoiceOfTime( new java.util.Date( milli ) );
  }


  /**
   * Gets the date of the last modification to the file
   * @return the date when the file was modified for the last time
   */
  public java.util.Date getLastModified() {
    // Throws NullPointerException if neither setLastModified, decode nor toASN1Object has set the
    // time.
    return( lastModified.getDate() );
  }

}
