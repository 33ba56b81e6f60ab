/*
 * Carries a key identifier as the data for a cross-module reason. It marshals and unmarshals that
 * single field and checks the tag it is written under.
 */
package com.solrilor.nfast.marshall;

public class M_CrossModReason_Info_Key
 extends M_CrossModReason_Info
 implements Marshallable
{

  public M_KeyID key;

  /**
   * Passes -1, which the check below lets through, so this form writes without any tag
   * restriction.
   */
  public void marshall( MarshallContext cx ) throws MarshallTypeError {
    marshall(cx,-1);
  }
  
  public void marshall( MarshallContext cx, int tag_ ) throws MarshallTypeError
  {
      // Accepts only -1, Key (2) or UnitReset (6); for example tag 4 (Mode) throws before anything
      // is written.
      if (tag_!=-1 && tag_!=M_CrossModReason.Key && tag_!=M_CrossModReason.UnitReset) throw new MarshallTypeError("In M_CrossModReason_Info_Key tag not legal value: "+tag_);
    if( this.key == null ) 
      throw new MarshallTypeError( "Field key of M_CrossModReason_Info_Key may not be null" );
    this.key.marshall( cx );
    
  
  }

  public void printout( PrintoutContext cx )
  {
    cx.pushIndent( ".key" );
    this.key.printout( cx );
    cx.popIndent();
    
  }

  public boolean equals( Object o ) {
    if( !(o instanceof M_CrossModReason_Info_Key) ) return( false );
    M_CrossModReason_Info_Key x = (M_CrossModReason_Info_Key)o;
    if( this.key == null ) {
      if( x.key != null ) return( false );
    } else {
      if( !this.key.equals( x.key ) ) return false;
    }

    return( true );
       

  }

  public int hashCode()
  {
    long _h = 0;
    // With one field, the result is just the key's hash (or 0 for a null key), cast to int.
    _h = 31 * _h + ( this.key == null ? 0 : this.key.hashCode() );
return( (int)( _h ) ); }

  public M_CrossModReason_Info_Key()
  {
  }

  /**
   * Reads only the key identifier from cx; no tag is read here.
   */
  public M_CrossModReason_Info_Key( UnmarshallContext cx )
   throws UnmarshallNoDataLeft, MarshallTypeError
  {
    this.key = new M_KeyID( cx );
  }


}
