package com.solrilor.nfast.marshall;

/**
 * A command frame: tag, command number, status word, flags, then arguments chosen by the command
 * number, then a certificate list when the certs flag is set. Marshalling and the unmarshalling
 * constructor must keep these fields in the same order.
 */
public class M_Command
 implements Marshallable
{

  public static final int flags_BignumMSBitFirst  = 0x01;
  public static final int flags_BignumMSWordFirst = 0x02;
  /* The data includes a certificate list */
  public static final int flags_certs             = 0x04;

  public M_Tag tag;
  public long cmd;
  public M_MustBeZeroWord status;
  public long flags;
  public M_Cmd_Args args;
  public M_CertificateList certs;

  public void marshall( MarshallContext cx ) throws MarshallTypeError
  {
    if( this.tag == null ) 
      throw new MarshallTypeError( "Field tag of M_Command may not be null" );
    this.tag.marshall( cx );
    
    cx.stuffWord( this.cmd );
    
    // A null status is still written, through marshallNull, so the frame keeps its fixed layout.
    if( this.status == null ) 
      M_MustBeZeroWord.marshallNull( cx );
    else 
      this.status.marshall( cx );
    
    cx.stuffWord( this.flags );
    
    // Command 0 carries no argument body, so args must stay null for it; any other command
    // requires args, and the command number is passed down so the argument variant can check it
    // against its own type.
    if( this.cmd == 0 ) {
      if( this.args != null )
	throw new MarshallTypeError( "non null args while marshalling varadic type" );
    } else {
      if( this.args == null )
	throw new MarshallTypeError( "Field args of M_Command may not be null" );
      // The cast keeps only the low 32 bits, so a cmd outside int range is passed down truncated.
      this.args.marshall( cx, (int)this.cmd );
    }

    // Only the flag decides whether certs are written; with the certs bit set and certs null this
    // throws NullPointerException rather than MarshallTypeError, and with the bit clear any certs
    // value is silently dropped.
    if( (this.flags & flags_certs) != 0 ) this.certs.marshall( cx );
  }

  /**
   * Writes a readable dump of the frame. Unlike marshall, it does not check tag, args or certs for
   * null.
   */
  public void printout( PrintoutContext cx )
  {
	    cx.pushIndent( ".tag" );
	    this.tag.printout( cx );
	    cx.popIndent();
	    
	    // Prints both the name from M_Cmd and the raw number, so an unnamed value still shows.
	    cx.println( ".cmd= "+ M_Cmd.toString(this.cmd) + " "+ this.cmd );
	    cx.pushIndent( ".status" );
	    if(( this.status == null ) )
	      M_MustBeZeroWord.printoutNull( cx );
	    else 
	      this.status.printout( cx );
	    cx.popIndent();
	    
	    cx.print( ".flags= " );
	    
	    if( (this.flags & flags_BignumMSBitFirst) != 0 ) cx.print("BignumMSBitFirst ");
	    if( (this.flags & flags_BignumMSWordFirst) != 0 ) cx.print("BignumMSWordFirst ");
	    if( (this.flags & flags_certs) != 0 ) cx.print("certs ");
	    // The raw flags number is printed after the named bits, so bits with no name are not lost.
	    cx.print( this.flags );
	    
	    cx.println( "" );
	    
	    cx.pushIndent( ".args" );
	    // Each case here must match the argument type chosen in the unmarshalling constructor for
	    // the same number. A number with no case prints nothing under ".args" and no error is
	    // raised.
	    switch((int)this.cmd)
	    {
	    	case 0 : cx.println( " empty" );  break;
	    	case 1 : cx.pushIndent(".modexp"); 			this.args.printout( cx ); 		cx.popIndent(); break;
			// Commands 2 and 3 share one argument type, as 7 and 70 do below.
			case 2 :
			case 3 : cx.pushIndent(".modexpcrt"); 	this.args.printout( cx ); 		cx.popIndent(); break;
			case 5 : cx.pushIndent(".generateprime"); this.args.printout( cx ); 		cx.popIndent(); break;
			case 6 : cx.pushIndent(".oldenquiry"); 	this.args.printout( cx ); 		cx.popIndent(); break;
			case 7 :
			case 70 : cx.pushIndent(".clearunit"); this.args.printout( cx ); 				cx.popIndent(); break;
			case 8 : cx.pushIndent(".generaterandom"); this.args.printout( cx ); 	cx.popIndent(); break;
			case 9 : cx.pushIndent(".generatekey"); this.args.printout( cx ); 			cx.popIndent(); break;
			case 10 : cx.pushIndent(".generatekeypair"); this.args.printout( cx ); 	cx.popIndent(); break;
			case 11 : cx.pushIndent(".import"); this.args.printout( cx ); 					cx.popIndent(); break;
			case 12 : cx.pushIndent(".duplicate"); this.args.printout( cx ); 				cx.popIndent(); break;
			case 13 : cx.pushIndent(".getkeyinfo"); this.args.printout( cx ); 		cx.popIndent(); break;
			case 14 : cx.pushIndent(".destroy"); this.args.printout( cx ); 					cx.popIndent(); break;
			case 15 : cx.pushIndent(".encrypt"); this.args.printout( cx ); 					cx.popIndent(); break;
			case 16 : cx.pushIndent(".decrypt"); this.args.printout( cx ); 					cx.popIndent(); break;
			case 17 : cx.pushIndent(".verify"); this.args.printout( cx ); 					cx.popIndent(); break;
			case 18 : cx.pushIndent(".export"); this.args.printout( cx ); 					cx.popIndent(); break;
			case 19 : cx.pushIndent(".getappdata"); this.args.printout( cx ); 			cx.popIndent(); break;
			case 20 : cx.pushIndent(".setappdata"); this.args.printout( cx ); 			cx.popIndent(); break;
			case 21 : cx.pushIndent(".newclient"); this.args.printout( cx ); 				cx.popIndent(); break;
			case 22 : cx.pushIndent(".existingclient"); this.args.printout( cx ); 	cx.popIndent(); break;
			case 23 : cx.pushIndent(".getwhichmodule"); this.args.printout( cx ); 	cx.popIndent(); break;
			case 24 : cx.pushIndent(".mergekeyids"); this.args.printout( cx ); 			cx.popIndent(); break;
			case 25 : cx.pushIndent(".serverstats"); this.args.printout( cx ); 			cx.popIndent(); break;
			case 26 : cx.pushIndent(".generatelogicaltoken"); this.args.printout( cx ); 	cx.popIndent(); break;
			case 27 : cx.pushIndent(".writeshare"); this.args.printout( cx ); 			cx.popIndent(); break;
			case 28 : cx.pushIndent(".getslotlist"); this.args.printout( cx ); 			cx.popIndent(); break;
			case 29 : cx.pushIndent(".getslotinfo"); this.args.printout( cx ); 			cx.popIndent(); break;
			case 30 : cx.pushIndent(".readshare"); this.args.printout( cx ); 				cx.popIndent(); break;
			case 31 : cx.pushIndent(".oldextenquiry"); this.args.printout( cx ); 		cx.popIndent(); break;
			case 32 : cx.pushIndent(".loadblob"); this.args.printout( cx ); 				cx.popIndent(); break;
			case 34 : cx.pushIndent(".loadlogicaltoken"); this.args.printout( cx ); 	cx.popIndent(); break;
			case 35 : cx.pushIndent(".eraseshare"); this.args.printout( cx ); 			cx.popIndent(); break;
			case 36 : cx.pushIndent(".changesharepin"); this.args.printout( cx ); 	cx.popIndent(); break;
			case 37 : cx.pushIndent(".writefile"); this.args.printout( cx ); 				cx.popIndent(); break;
			case 38 : cx.pushIndent(".readfile"); this.args.printout( cx ); 				cx.popIndent(); break;
			case 39 : cx.pushIndent(".erasefile"); this.args.printout( cx ); 				cx.popIndent(); break;
			case 40 : cx.pushIndent(".programmingbegin"); this.args.printout( cx ); cx.popIndent(); break;
			case 41 : cx.pushIndent(".programmingbeginchunk"); this.args.printout( cx ); 			cx.popIndent(); break;
			case 42 : cx.pushIndent(".programmingloadblock"); this.args.printout( cx ); 	cx.popIndent(); break;
			case 43 : cx.pushIndent(".programmingendchunk"); this.args.printout( cx ); 		cx.popIndent(); break;
			case 44 : cx.pushIndent(".programmingend"); this.args.printout( cx ); 	cx.popIndent(); break;
			case 45 : cx.pushIndent(".formattoken"); this.args.printout( cx ); 			cx.popIndent(); break;
			case 46 : cx.pushIndent(".setknso"); this.args.printout( cx ); 					cx.popIndent(); break;
			case 47 : cx.pushIndent(".setkm"); this.args.printout( cx ); 						cx.popIndent(); break;
			case 48 : cx.pushIndent(".removekm"); this.args.printout( cx ); 				cx.popIndent(); break;
			case 49 : cx.pushIndent(".getkmlist"); this.args.printout( cx ); 					cx.popIndent(); break;
			case 50 : cx.pushIndent(".initialiseunit"); this.args.printout( cx ); 	cx.popIndent(); break;
			case 51 : cx.pushIndent(".maintenance"); this.args.printout( cx ); 	cx.popIndent(); break;
			case 52 : cx.pushIndent(".fail"); this.args.printout( cx ); 						cx.popIndent(); break;
			case 53 : cx.pushIndent(".newenquiry"); this.args.printout( cx ); 			cx.popIndent(); break;
			case 54 : cx.pushIndent(".noop"); this.args.printout( cx ); 	cx.popIndent(); break;
			case 55 : cx.pushIndent(".sign"); this.args.printout( cx ); 	cx.popIndent(); break;
			case 56 : cx.pushIndent(".moduleinfo"); this.args.printout( cx ); 			cx.popIndent(); break;
			case 57 : cx.pushIndent(".programminggetkeylist"); this.args.printout( cx ); 	cx.popIndent(); break;
			case 58 : cx.pushIndent(".insertsofttoken"); this.args.printout( cx ); 	cx.popIndent(); break;
			case 59 : cx.pushIndent(".removesofttoken"); this.args.printout( cx ); 	cx.popIndent(); break;
			case 60 : cx.pushIndent(".getchallenge"); this.args.printout( cx ); 	cx.popIndent(); break;
			case 62 : cx.pushIndent(".makeblob"); this.args.printout( cx ); 			cx.popIndent(); break;
			case 63 : cx.pushIndent(".getlogicaltokeninfo"); this.args.printout( cx ); 		cx.popIndent(); break;
			case 64 : cx.pushIndent(".getkml"); this.args.printout( cx ); 					cx.popIndent(); break;
			case 68 : cx.pushIndent(".pausefornotifications"); this.args.printout( cx ); 	cx.popIndent(); break;
			case 69 : cx.pushIndent(".hash"); this.args.printout( cx ); 	cx.popIndent(); break;
			case 71 : cx.pushIndent(".channelopen"); this.args.printout( cx ); 	cx.popIndent(); break;
			case 72 : cx.pushIndent(".channelupdate"); this.args.printout( cx ); 	cx.popIndent(); break;
			case 73 : cx.pushIndent(".getacl"); this.args.printout( cx ); 					cx.popIndent(); break;
			case 74 : cx.pushIndent(".setacl"); this.args.printout( cx ); 	cx.popIndent(); break;
			case 75 : cx.pushIndent(".derivekey"); this.args.printout( cx ); 	cx.popIndent(); break;
			case 76 : cx.pushIndent(".retryfailedmodule"); this.args.printout( cx ); 	cx.popIndent(); break;
			case 77 : cx.pushIndent(".bignumop"); this.args.printout( cx ); 	cx.popIndent(); break;
			case 78 : cx.pushIndent(".rsaimmedsigndecrypt"); this.args.printout( cx ); 	cx.popIndent(); break;
			case 79 : cx.pushIndent(".rsaimmedverifyencrypt"); this.args.printout( cx ); 	cx.popIndent(); break;
			case 80 : cx.pushIndent(".statenumtree"); this.args.printout( cx ); 		cx.popIndent(); break;
			case 81 : cx.pushIndent(".statgetvalues"); this.args.printout( cx ); 		cx.popIndent(); break;
			case 82 : cx.pushIndent(".createseeworld"); this.args.printout( cx ); 	cx.popIndent(); break;
			case 83 : cx.pushIndent(".loadjar"); this.args.printout( cx ); 					cx.popIndent(); break;
			case 84 : cx.pushIndent(".deleteseeobject"); this.args.printout( cx ); 	cx.popIndent(); break;
			case 85 : cx.pushIndent(".instantiateobject"); this.args.printout( cx ); 	cx.popIndent(); break;
			case 86 : cx.pushIndent(".invokemethod"); this.args.printout( cx ); 		cx.popIndent(); break;
			case 87 : cx.pushIndent(".loadraw"); this.args.printout( cx ); 					cx.popIndent(); break;
			case 88 : cx.pushIndent(".nvmemalloc"); this.args.printout( cx ); 	cx.popIndent(); break;
			case 89 : cx.pushIndent(".nvmemlist"); this.args.printout( cx ); 	cx.popIndent(); break;
			case 90 : cx.pushIndent(".nvmemop"); this.args.printout( cx ); 	cx.popIndent(); break;
			case 91 : cx.pushIndent(".nvmemfree"); this.args.printout( cx ); 	cx.popIndent(); break;
			case 92 : cx.pushIndent(".getrtc"); this.args.printout( cx ); 	cx.popIndent(); break;
			case 93 : cx.pushIndent(".setrtc"); this.args.printout( cx ); 	cx.popIndent(); break;
	    }
	    // Closes the ".args" indent opened before the switch.
	    cx.popIndent();
	    if( ( this.flags & flags_certs ) != 0 ) {
	      cx.pushIndent( ".certs" );
	      this.certs.printout( cx );
	      cx.popIndent();
	    } 
	  }

  /**
   * Compares every field, including certs when the certs flag is clear, so two frames that
   * marshall to the same bytes can still be unequal.
   */
  public boolean equals( Object o ) {
    if( !(o instanceof M_Command) ) return( false );
    M_Command x = (M_Command)o;
    if( this.tag == null ) {
      if( x.tag != null ) return( false );
    } else if( !this.tag.equals( x.tag ) ) return false;
    if( this.cmd != x.cmd ) return( false );
    if( this.status == null ) {
      if( x.status != null ) return( false );
    } else if( !this.status.equals( x.status ) ) return false;
    if( this.flags != x.flags ) return( false );
    if( this.args == null ) {
      if( x.args != null ) return( false );
    } else if( !this.args.equals( x.args ) ) return false;
    if( this.certs == null ) {
      if( x.certs != null ) return( false );
    } else if( !this.certs.equals( x.certs ) ) return false;
 
    return( true );
  }
  /**
   * The hash is built in a long and narrowed at the end, so values agree with equals; overflow
   * only wraps.
   */
  public int hashCode() {
    long _h = 0;
       _h = 31 * _h + ( this.tag == null ? 0 : this.tag.hashCode() );
       _h = 31 * _h + this.cmd;
       _h = 31 * _h + ( this.status == null ? 0 : this.status.hashCode() );
       _h = 31 * _h + this.flags;
       _h = 31 * _h + ( this.args == null ? 0 : this.args.hashCode() );
       _h = 31 * _h + ( this.certs == null ? 0 : this.certs.hashCode() );

return( (int)( _h ) ); }

  /**
   * Gives a default tag of 0 so marshall does not reject a fresh object; args is left null, which
   * matches only command 0, the default cmd.
   */
  public M_Command()
  {
this.tag = new M_Tag(0L);
  }

  /**
   * Reads fields in the order marshall writes them. A command number with no case here throws
   * MarshallTypeError, but only after tag, status and flags have been consumed from cx.
   */
  public M_Command( UnmarshallContext cx )
   throws UnmarshallNoDataLeft, MarshallTypeError
  {
    this.tag = new M_Tag( cx );
    this.cmd = cx.pullWord();
    this.status = new M_MustBeZeroWord( cx );
    this.flags = cx.pullWord();
    switch((int)this.cmd)
    {
    	// Command 0 has no body on the wire, matching the check in marshall.
    	case 0 : this.args = null; break;
    	case 1 : this.args = new M_Cmd_Args_ModExp( cx ); break;
		case 2 :
		case 3 : this.args = new M_Cmd_Args_ModExpCrt( cx ); break;
		case 5 : this.args = new M_Cmd_Args_GeneratePrime( cx ); break;
		case 6 : this.args = new M_Cmd_Args_OldEnquiry( cx ); break;
		case 7 :
		case 70 : this.args = new M_Cmd_Args_ClearUnit( cx ); break;
		case 8 : this.args = new M_Cmd_Args_GenerateRandom( cx ); break;
		case 9 : this.args = new M_Cmd_Args_GenerateKey( cx ); break;
		case 10 : this.args = new M_Cmd_Args_GenerateKeyPair( cx ); break;
		case 11 : this.args = new M_Cmd_Args_Import( cx ); break;
		case 12 : this.args = new M_Cmd_Args_Duplicate( cx ); break;
		case 13 : this.args = new M_Cmd_Args_GetKeyInfo( cx ); break;
		case 14 : this.args = new M_Cmd_Args_Destroy( cx ); break;
		case 15 : this.args = new M_Cmd_Args_Encrypt( cx ); break;
		case 16 : this.args = new M_Cmd_Args_Decrypt( cx ); break;
		case 17 : this.args = new M_Cmd_Args_Verify( cx ); break;
		case 18 : this.args = new M_Cmd_Args_Export( cx ); break;
		case 19 : this.args = new M_Cmd_Args_GetAppData( cx ); break;
		case 20 : this.args = new M_Cmd_Args_SetAppData( cx ); break;
		case 21 : this.args = new M_Cmd_Args_NewClient( cx ); break;
		case 22 : this.args = new M_Cmd_Args_ExistingClient( cx ); break;
		case 23 : this.args = new M_Cmd_Args_GetWhichModule( cx ); break;
		case 24 : this.args = new M_Cmd_Args_MergeKeyIDs( cx ); break;
		case 25 : this.args = new M_Cmd_Args_ServerStats( cx ); break;
		case 26 : this.args = new M_Cmd_Args_GenerateLogicalToken( cx ); break;
		case 27 : this.args = new M_Cmd_Args_WriteShare( cx ); break;
		case 28 : this.args = new M_Cmd_Args_GetSlotList( cx ); break;
		case 29 : this.args = new M_Cmd_Args_GetSlotInfo( cx ); break;
		case 30 : this.args = new M_Cmd_Args_ReadShare( cx ); break;
		case 31 : this.args = new M_Cmd_Args_OldExtEnquiry( cx ); break;
		case 32 : this.args = new M_Cmd_Args_LoadBlob( cx ); break;
		case 34 : this.args = new M_Cmd_Args_LoadLogicalToken( cx ); break;
		case 35 : this.args = new M_Cmd_Args_EraseShare( cx ); break;
		case 36 : this.args = new M_Cmd_Args_ChangeSharePIN( cx ); break;
		case 37 : this.args = new M_Cmd_Args_WriteFile( cx ); break;
		case 38 : this.args = new M_Cmd_Args_ReadFile( cx ); break;
		case 39 : this.args = new M_Cmd_Args_EraseFile( cx ); break;
		case 40 : this.args = new M_Cmd_Args_ProgrammingBegin( cx ); break;
		case 41 : this.args = new M_Cmd_Args_ProgrammingBeginChunk( cx ); break;
		case 42 : this.args = new M_Cmd_Args_ProgrammingLoadBlock( cx ); break;
		case 43 : this.args = new M_Cmd_Args_ProgrammingEndChunk( cx ); break;
		case 44 : this.args = new M_Cmd_Args_ProgrammingEnd( cx ); break;
		case 45 : this.args = new M_Cmd_Args_FormatToken( cx ); break;
		case 46 : this.args = new M_Cmd_Args_SetKNSO( cx ); break;
		case 47 : this.args = new M_Cmd_Args_SetKM( cx ); break;
		case 48 : this.args = new M_Cmd_Args_RemoveKM( cx ); break;
		case 49 : this.args = new M_Cmd_Args_GetKMList( cx ); break;
		case 50 : this.args = new M_Cmd_Args_InitialiseUnit( cx ); break;
		case 51 : this.args = new M_Cmd_Args_Maintenance( cx ); break;
		case 52 : this.args = new M_Cmd_Args_Fail( cx ); break;
		case 53 : this.args = new M_Cmd_Args_NewEnquiry( cx ); break;
		case 54 : this.args = new M_Cmd_Args_NoOp( cx ); break;
		case 55 : this.args = new M_Cmd_Args_Sign( cx ); break;
		case 56 : this.args = new M_Cmd_Args_ModuleInfo( cx ); break;
		case 57 : this.args = new M_Cmd_Args_ProgrammingGetKeyList( cx ); break;
		case 58 : this.args = new M_Cmd_Args_InsertSoftToken( cx ); break;
		case 59 : this.args = new M_Cmd_Args_RemoveSoftToken( cx ); break;
		case 60 : this.args = new M_Cmd_Args_GetChallenge( cx ); break;
		case 62 : this.args = new M_Cmd_Args_MakeBlob( cx ); break;
		case 63 : this.args = new M_Cmd_Args_GetLogicalTokenInfo( cx ); break;
		case 64 : this.args = new M_Cmd_Args_GetKML( cx ); break;
		case 68 : this.args = new M_Cmd_Args_PauseForNotifications( cx ); break;
		case 69 : this.args = new M_Cmd_Args_Hash( cx ); break;
		case 71 : this.args = new M_Cmd_Args_ChannelOpen( cx ); break;
		case 72 : this.args = new M_Cmd_Args_ChannelUpdate( cx ); break;
		case 73 : this.args = new M_Cmd_Args_GetACL( cx ); break;
		case 74 : this.args = new M_Cmd_Args_SetACL( cx ); break;
		case 75 : this.args = new M_Cmd_Args_DeriveKey( cx ); break;
		case 76 : this.args = new M_Cmd_Args_RetryFailedModule( cx ); break;
		case 77 : this.args = new M_Cmd_Args_BignumOp( cx ); break;
		case 78 : this.args = new M_Cmd_Args_RSAImmedSignDecrypt( cx ); break;
		case 79 : this.args = new M_Cmd_Args_RSAImmedVerifyEncrypt( cx ); break;
		case 80 : this.args = new M_Cmd_Args_StatEnumTree( cx ); break;
		case 81 : this.args = new M_Cmd_Args_StatGetValues( cx ); break;
		case 82 : this.args = new M_Cmd_Args_CreateSEEWorld( cx ); break;
		case 83 : this.args = new M_Cmd_Args_LoadJar( cx ); break;
		case 84 : this.args = new M_Cmd_Args_DeleteSEEObject( cx ); break;
		case 85 : this.args = new M_Cmd_Args_InstantiateObject( cx ); break;
		case 86 : this.args = new M_Cmd_Args_InvokeMethod( cx ); break;
		case 87 : this.args = new M_Cmd_Args_LoadRaw( cx ); break;
		case 88 : this.args = new M_Cmd_Args_NVMemAlloc( cx ); break;
		case 89 : this.args = new M_Cmd_Args_NVMemList( cx ); break;
		case 90 : this.args = new M_Cmd_Args_NVMemOp( cx ); break;
		case 91 : this.args = new M_Cmd_Args_NVMemFree( cx ); break;
		case 92 : this.args = new M_Cmd_Args_GetRTC( cx ); break;
		case 93 : this.args = new M_Cmd_Args_SetRTC( cx ); break;
      default : throw new MarshallTypeError( "Bad tag while unmarshalling varadic type" );
    }
    // The certificate list is read only when the flags word read above has the certs bit set.
    if( ( this.flags & flags_certs ) != 0 ) this.certs =
new M_CertificateList( cx );
  }


}
