/*
 * Holds one command record and moves it to and from a marshalling stream in a fixed field order:
 * tag, command code, a status word, a flag word, the command's arguments, and an optional
 * certificate list. The command code chooses which argument subtype the unmarshalling constructor
 * builds, and marshall passes it to the argument object, so cmd and the concrete class of args
 * must agree. The certs bit in flags decides whether the certificate list is present, and the
 * write, read and print paths all test that same bit. printout renders the fields as indented
 * text, and equals and hashCode cover all six fields.
 */
package com.solrilor.nfast.marshall;

public class M_Command
 implements Marshallable
{

  /**
   * Bit masks tested with & against flags, so they can be combined; for example 0x05 sets both
   * BignumMSBitFirst and certs.
   */
  public static final int flags_BignumMSBitFirst  = 0x01;
  public static final int flags_BignumMSWordFirst = 0x02;
  /* The data includes a certificate list */
  public static final int flags_certs             = 0x04;

  /**
   * The default constructor fills this with a tag of value 0, and marshall throws if it is null.
   */
  public M_Tag tag;
  /**
   * A value of 0 means the command has no argument body; any other value selects the args subtype.
   * It is held as a long word but narrowed to int wherever it is switched on.
   */
  public long cmd;
  /**
   * May be null: marshall then writes it through M_MustBeZeroWord.marshallNull instead of failing.
   */
  public M_MustBeZeroWord status;
  public long flags;
  /**
   * For marshall to succeed, this must be null when cmd is 0 and non-null for every other cmd.
   */
  public M_Cmd_Args args;
  /**
   * Written, printed and read only when flags has the certs bit set. marshall ignores it otherwise
   * even if it is non-null, but equals and hashCode still include it.
   */
  public M_CertificateList certs;

  /**
   * Writes the fields in exactly the order the unmarshalling constructor reads them, so reordering
   * these steps breaks round-tripping. A MarshallTypeError raised part-way leaves the fields
   * before it already written to cx.
   */
  public void marshall( MarshallContext cx ) throws MarshallTypeError
  {
    if( this.tag == null ) 
      throw new MarshallTypeError( "Field tag of M_Command may not be null" );
    this.tag.marshall( cx );
    
    // The command code is written as a plain word straight after the tag, ahead of status.
    cx.stuffWord( this.cmd );
    
    // A null status still fills its slot in the stream, so the fields after it keep their
    // positions.
    if( this.status == null ) 
      M_MustBeZeroWord.marshallNull( cx );
    else 
      this.status.marshall( cx );
    
    // Flags go out before args, and the reader relies on that: it needs flags only to decide about
    // certs, but it consumes the word at this point.
    cx.stuffWord( this.flags );
    
    // Code 0 carries no argument body, and the reader sets args to null for it. Rejecting a
    // non-null args here keeps what is written consistent with what is read back.
    if( this.cmd == 0 ) {
      if( this.args != null )
	throw new MarshallTypeError( "non null args while marshalling varadic type" );
    } else {
      if( this.args == null )
	throw new MarshallTypeError( "Field args of M_Command may not be null" );
      // The command code, narrowed to int, is passed as the tag argument of the args object's
      // marshall.
      this.args.marshall( cx, (int)this.cmd );
    }

    // The certificate list comes last and only when the certs bit is set; for example flags 0x04
    // writes it, while flags 0x03 does not.
    if( (this.flags & flags_certs) != 0 ) this.certs.marshall( cx );
  }

  /**
   * Dumps the command as indented text. Every nested field is wrapped in a pushIndent/popIndent
   * pair, and these pairs must stay balanced for later output to indent correctly.
   */
  public void printout( PrintoutContext cx )
  {
	    cx.pushIndent( ".tag" );
	    this.tag.printout( cx );
	    cx.popIndent();
	    
	    // Prints both the symbolic name from M_Cmd.toString and the raw numeric code.
	    cx.println( ".cmd= "+ M_Cmd.toString(this.cmd) + " "+ this.cmd );
	    cx.pushIndent( ".status" );
	    if(( this.status == null ) )
	      M_MustBeZeroWord.printoutNull( cx );
	    else 
	      this.status.printout( cx );
	    cx.popIndent();
	    
	    // Lists the names of the set bits and then the numeric value; for example flags 5 prints
	    // "BignumMSBitFirst certs 5".
	    cx.print( ".flags= " );
	    
	    if( (this.flags & flags_BignumMSBitFirst) != 0 ) cx.print("BignumMSBitFirst ");
	    if( (this.flags & flags_BignumMSWordFirst) != 0 ) cx.print("BignumMSWordFirst ");
	    if( (this.flags & flags_certs) != 0 ) cx.print("certs ");
	    cx.print( this.flags );
	    
	    cx.println( "" );
	    
	    // The switch chooses only the label pushed around the args dump. Code 0 prints " empty"
	    // without touching args, and a code that matches no case prints nothing under .args.
	    cx.pushIndent( ".args" );
	    switch((int)this.cmd)
	    {
	    	case 0 : cx.println( " empty" );  break;
	    	case M_Cmd.ModExp : cx.pushIndent(".modexp"); 			this.args.printout( cx ); 		cx.popIndent(); break;
			// Literal 3 shares the ModExpCrt branch, as it does in the unmarshalling constructor,
			// so code 3 is read and printed as ModExpCrt arguments.
			case M_Cmd.ModExpCrt :
			case 3 : cx.pushIndent(".modexpcrt"); 	this.args.printout( cx ); 		cx.popIndent(); break;
			case M_Cmd.GeneratePrime : cx.pushIndent(".generateprime"); this.args.printout( cx ); 		cx.popIndent(); break;
			case M_Cmd.OldEnquiry : cx.pushIndent(".oldenquiry"); 	this.args.printout( cx ); 		cx.popIndent(); break;
			// Literal 70 shares the ClearUnit branch, matching the unmarshalling constructor's
			// handling of code 70.
			case M_Cmd.ClearUnit :
			case 70 : cx.pushIndent(".clearunit"); this.args.printout( cx ); 				cx.popIndent(); break;
			case M_Cmd.GenerateRandom : cx.pushIndent(".generaterandom"); this.args.printout( cx ); 	cx.popIndent(); break;
			case M_Cmd.GenerateKey : cx.pushIndent(".generatekey"); this.args.printout( cx ); 			cx.popIndent(); break;
			case M_Cmd.GenerateKeyPair : cx.pushIndent(".generatekeypair"); this.args.printout( cx ); 	cx.popIndent(); break;
			case M_Cmd.Import : cx.pushIndent(".import"); this.args.printout( cx ); 					cx.popIndent(); break;
			case M_Cmd.Duplicate : cx.pushIndent(".duplicate"); this.args.printout( cx ); 				cx.popIndent(); break;
			case M_Cmd.GetKeyInfo : cx.pushIndent(".getkeyinfo"); this.args.printout( cx ); 		cx.popIndent(); break;
			case M_Cmd.Destroy : cx.pushIndent(".destroy"); this.args.printout( cx ); 					cx.popIndent(); break;
			case M_Cmd.Encrypt : cx.pushIndent(".encrypt"); this.args.printout( cx ); 					cx.popIndent(); break;
			case M_Cmd.Decrypt : cx.pushIndent(".decrypt"); this.args.printout( cx ); 					cx.popIndent(); break;
			case M_Cmd.Verify : cx.pushIndent(".verify"); this.args.printout( cx ); 					cx.popIndent(); break;
			case M_Cmd.Export : cx.pushIndent(".export"); this.args.printout( cx ); 					cx.popIndent(); break;
			case M_Cmd.GetAppData : cx.pushIndent(".getappdata"); this.args.printout( cx ); 			cx.popIndent(); break;
			case M_Cmd.SetAppData : cx.pushIndent(".setappdata"); this.args.printout( cx ); 			cx.popIndent(); break;
			case M_Cmd.NewClient : cx.pushIndent(".newclient"); this.args.printout( cx ); 				cx.popIndent(); break;
			case M_Cmd.ExistingClient : cx.pushIndent(".existingclient"); this.args.printout( cx ); 	cx.popIndent(); break;
			case M_Cmd.GetWhichModule : cx.pushIndent(".getwhichmodule"); this.args.printout( cx ); 	cx.popIndent(); break;
			case M_Cmd.MergeKeyIDs : cx.pushIndent(".mergekeyids"); this.args.printout( cx ); 			cx.popIndent(); break;
			case M_Cmd.ServerStats : cx.pushIndent(".serverstats"); this.args.printout( cx ); 			cx.popIndent(); break;
			case M_Cmd.GenerateLogicalToken : cx.pushIndent(".generatelogicaltoken"); this.args.printout( cx ); 	cx.popIndent(); break;
			case M_Cmd.WriteShare : cx.pushIndent(".writeshare"); this.args.printout( cx ); 			cx.popIndent(); break;
			case M_Cmd.GetSlotList : cx.pushIndent(".getslotlist"); this.args.printout( cx ); 			cx.popIndent(); break;
			case M_Cmd.GetSlotInfo : cx.pushIndent(".getslotinfo"); this.args.printout( cx ); 			cx.popIndent(); break;
			case M_Cmd.ReadShare : cx.pushIndent(".readshare"); this.args.printout( cx ); 				cx.popIndent(); break;
			case M_Cmd.OldExtEnquiry : cx.pushIndent(".oldextenquiry"); this.args.printout( cx ); 		cx.popIndent(); break;
			case M_Cmd.LoadBlob : cx.pushIndent(".loadblob"); this.args.printout( cx ); 				cx.popIndent(); break;
			case M_Cmd.LoadLogicalToken : cx.pushIndent(".loadlogicaltoken"); this.args.printout( cx ); 	cx.popIndent(); break;
			case M_Cmd.EraseShare : cx.pushIndent(".eraseshare"); this.args.printout( cx ); 			cx.popIndent(); break;
			case M_Cmd.ChangeSharePIN : cx.pushIndent(".changesharepin"); this.args.printout( cx ); 	cx.popIndent(); break;
			case M_Cmd.WriteFile : cx.pushIndent(".writefile"); this.args.printout( cx ); 				cx.popIndent(); break;
			case M_Cmd.ReadFile : cx.pushIndent(".readfile"); this.args.printout( cx ); 				cx.popIndent(); break;
			case M_Cmd.EraseFile : cx.pushIndent(".erasefile"); this.args.printout( cx ); 				cx.popIndent(); break;
			case M_Cmd.ProgrammingBegin : cx.pushIndent(".programmingbegin"); this.args.printout( cx ); cx.popIndent(); break;
			case M_Cmd.ProgrammingBeginChunk : cx.pushIndent(".programmingbeginchunk"); this.args.printout( cx ); 			cx.popIndent(); break;
			case M_Cmd.ProgrammingLoadBlock : cx.pushIndent(".programmingloadblock"); this.args.printout( cx ); 	cx.popIndent(); break;
			case M_Cmd.ProgrammingEndChunk : cx.pushIndent(".programmingendchunk"); this.args.printout( cx ); 		cx.popIndent(); break;
			case M_Cmd.ProgrammingEnd : cx.pushIndent(".programmingend"); this.args.printout( cx ); 	cx.popIndent(); break;
			case M_Cmd.FormatToken : cx.pushIndent(".formattoken"); this.args.printout( cx ); 			cx.popIndent(); break;
			case M_Cmd.SetKNSO : cx.pushIndent(".setknso"); this.args.printout( cx ); 					cx.popIndent(); break;
			case M_Cmd.SetKM : cx.pushIndent(".setkm"); this.args.printout( cx ); 						cx.popIndent(); break;
			case M_Cmd.RemoveKM : cx.pushIndent(".removekm"); this.args.printout( cx ); 				cx.popIndent(); break;
			case M_Cmd.GetKMList : cx.pushIndent(".getkmlist"); this.args.printout( cx ); 					cx.popIndent(); break;
			case M_Cmd.InitialiseUnit : cx.pushIndent(".initialiseunit"); this.args.printout( cx ); 	cx.popIndent(); break;
			case M_Cmd.Maintenance : cx.pushIndent(".maintenance"); this.args.printout( cx ); 	cx.popIndent(); break;
			case M_Cmd.Fail : cx.pushIndent(".fail"); this.args.printout( cx ); 						cx.popIndent(); break;
			case M_Cmd.NewEnquiry : cx.pushIndent(".newenquiry"); this.args.printout( cx ); 			cx.popIndent(); break;
			case M_Cmd.NoOp : cx.pushIndent(".noop"); this.args.printout( cx ); 	cx.popIndent(); break;
			case M_Cmd.Sign : cx.pushIndent(".sign"); this.args.printout( cx ); 	cx.popIndent(); break;
			case M_Cmd.ModuleInfo : cx.pushIndent(".moduleinfo"); this.args.printout( cx ); 			cx.popIndent(); break;
			case M_Cmd.ProgrammingGetKeyList : cx.pushIndent(".programminggetkeylist"); this.args.printout( cx ); 	cx.popIndent(); break;
			case M_Cmd.InsertSoftToken : cx.pushIndent(".insertsofttoken"); this.args.printout( cx ); 	cx.popIndent(); break;
			case M_Cmd.RemoveSoftToken : cx.pushIndent(".removesofttoken"); this.args.printout( cx ); 	cx.popIndent(); break;
			case M_Cmd.GetChallenge : cx.pushIndent(".getchallenge"); this.args.printout( cx ); 	cx.popIndent(); break;
			case M_Cmd.MakeBlob : cx.pushIndent(".makeblob"); this.args.printout( cx ); 			cx.popIndent(); break;
			case M_Cmd.GetLogicalTokenInfo : cx.pushIndent(".getlogicaltokeninfo"); this.args.printout( cx ); 		cx.popIndent(); break;
			case M_Cmd.GetKML : cx.pushIndent(".getkml"); this.args.printout( cx ); 					cx.popIndent(); break;
			case M_Cmd.PauseForNotifications : cx.pushIndent(".pausefornotifications"); this.args.printout( cx ); 	cx.popIndent(); break;
			case M_Cmd.Hash : cx.pushIndent(".hash"); this.args.printout( cx ); 	cx.popIndent(); break;
			case M_Cmd.ChannelOpen : cx.pushIndent(".channelopen"); this.args.printout( cx ); 	cx.popIndent(); break;
			case M_Cmd.ChannelUpdate : cx.pushIndent(".channelupdate"); this.args.printout( cx ); 	cx.popIndent(); break;
			case M_Cmd.GetACL : cx.pushIndent(".getacl"); this.args.printout( cx ); 					cx.popIndent(); break;
			case M_Cmd.SetACL : cx.pushIndent(".setacl"); this.args.printout( cx ); 	cx.popIndent(); break;
			case M_Cmd.DeriveKey : cx.pushIndent(".derivekey"); this.args.printout( cx ); 	cx.popIndent(); break;
			case M_Cmd.RetryFailedModule : cx.pushIndent(".retryfailedmodule"); this.args.printout( cx ); 	cx.popIndent(); break;
			case M_Cmd.BignumOp : cx.pushIndent(".bignumop"); this.args.printout( cx ); 	cx.popIndent(); break;
			case M_Cmd.RSAImmedSignDecrypt : cx.pushIndent(".rsaimmedsigndecrypt"); this.args.printout( cx ); 	cx.popIndent(); break;
			case M_Cmd.RSAImmedVerifyEncrypt : cx.pushIndent(".rsaimmedverifyencrypt"); this.args.printout( cx ); 	cx.popIndent(); break;
			case M_Cmd.StatEnumTree : cx.pushIndent(".statenumtree"); this.args.printout( cx ); 		cx.popIndent(); break;
			case M_Cmd.StatGetValues : cx.pushIndent(".statgetvalues"); this.args.printout( cx ); 		cx.popIndent(); break;
			case M_Cmd.CreateSEEWorld : cx.pushIndent(".createseeworld"); this.args.printout( cx ); 	cx.popIndent(); break;
			case M_Cmd.LoadJar : cx.pushIndent(".loadjar"); this.args.printout( cx ); 					cx.popIndent(); break;
			case M_Cmd.DeleteSEEObject : cx.pushIndent(".deleteseeobject"); this.args.printout( cx ); 	cx.popIndent(); break;
			case M_Cmd.InstantiateObject : cx.pushIndent(".instantiateobject"); this.args.printout( cx ); 	cx.popIndent(); break;
			case M_Cmd.InvokeMethod : cx.pushIndent(".invokemethod"); this.args.printout( cx ); 		cx.popIndent(); break;
			case M_Cmd.LoadRaw : cx.pushIndent(".loadraw"); this.args.printout( cx ); 					cx.popIndent(); break;
			case M_Cmd.NVMemAlloc : cx.pushIndent(".nvmemalloc"); this.args.printout( cx ); 	cx.popIndent(); break;
			case M_Cmd.NVMemList : cx.pushIndent(".nvmemlist"); this.args.printout( cx ); 	cx.popIndent(); break;
			case M_Cmd.NVMemOp : cx.pushIndent(".nvmemop"); this.args.printout( cx ); 	cx.popIndent(); break;
			case M_Cmd.NVMemFree : cx.pushIndent(".nvmemfree"); this.args.printout( cx ); 	cx.popIndent(); break;
			case M_Cmd.GetRTC : cx.pushIndent(".getrtc"); this.args.printout( cx ); 	cx.popIndent(); break;
			case M_Cmd.SetRTC : cx.pushIndent(".setrtc"); this.args.printout( cx ); 	cx.popIndent(); break;
	    }
	    // Closes the .args indent opened before the switch, whichever case ran, including when no
	    // case matched.
	    cx.popIndent();
	    // Uses the same certs bit test as marshall and the constructor, so the list is printed
	    // only when it would be written.
	    if( ( this.flags & flags_certs ) != 0 ) {
	      cx.pushIndent( ".certs" );
	      this.certs.printout( cx );
	      cx.popIndent();
	    } 
	  }

  /**
   * Compares the fields in declaration order and returns false at the first mismatch. For each
   * object field, two nulls count as equal and one null counts as unequal. cmd and flags are
   * compared by value.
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
   * Combines the same six fields that equals compares, using a multiplier of 31 and counting a
   * null as 0. For example, with every object field null, cmd 1 and flags 4, the running value
   * goes 0, 1, 31, 965, 29915, 927365.
   */
  public int hashCode() {
    long _h = 0;
       _h = 31 * _h + ( this.tag == null ? 0 : this.tag.hashCode() );
       _h = 31 * _h + this.cmd;
       _h = 31 * _h + ( this.status == null ? 0 : this.status.hashCode() );
       _h = 31 * _h + this.flags;
       _h = 31 * _h + ( this.args == null ? 0 : this.args.hashCode() );
       _h = 31 * _h + ( this.certs == null ? 0 : this.certs.hashCode() );

// The sum is built in a long, and the cast keeps only its low 32 bits.
return( (int)( _h ) ); }

  /**
   * Sets only tag, to a tag of value 0; cmd and flags default to 0 and the other fields to null.
   * Such an object marshals as an argument-free command with a null-written status and no certs.
   */
  public M_Command()
  {
this.tag = new M_Tag(0L);
  }

  /**
   * Reads the fields in the same order marshall writes them, and every read advances cx.
   */
  public M_Command( UnmarshallContext cx )
   throws UnmarshallNoDataLeft, MarshallTypeError
  {
    this.tag = new M_Tag( cx );
    this.cmd = cx.pullWord();
    this.status = new M_MustBeZeroWord( cx );
    this.flags = cx.pullWord();
    // The just-read code selects the argument subtype, whose own constructor consumes the argument
    // bytes from cx.
    switch((int)this.cmd)
    {
    	// Code 0 has no argument body, so nothing more is read for it.
    	case 0 : this.args = null; break;
    	case M_Cmd.ModExp : this.args = new M_Cmd_Args_ModExp( cx ); break;
		case M_Cmd.ModExpCrt :
		case 3 : this.args = new M_Cmd_Args_ModExpCrt( cx ); break;
		case M_Cmd.GeneratePrime : this.args = new M_Cmd_Args_GeneratePrime( cx ); break;
		case M_Cmd.OldEnquiry : this.args = new M_Cmd_Args_OldEnquiry( cx ); break;
		case M_Cmd.ClearUnit :
		case 70 : this.args = new M_Cmd_Args_ClearUnit( cx ); break;
		case M_Cmd.GenerateRandom : this.args = new M_Cmd_Args_GenerateRandom( cx ); break;
		case M_Cmd.GenerateKey : this.args = new M_Cmd_Args_GenerateKey( cx ); break;
		case M_Cmd.GenerateKeyPair : this.args = new M_Cmd_Args_GenerateKeyPair( cx ); break;
		case M_Cmd.Import : this.args = new M_Cmd_Args_Import( cx ); break;
		case M_Cmd.Duplicate : this.args = new M_Cmd_Args_Duplicate( cx ); break;
		case M_Cmd.GetKeyInfo : this.args = new M_Cmd_Args_GetKeyInfo( cx ); break;
		case M_Cmd.Destroy : this.args = new M_Cmd_Args_Destroy( cx ); break;
		case M_Cmd.Encrypt : this.args = new M_Cmd_Args_Encrypt( cx ); break;
		case M_Cmd.Decrypt : this.args = new M_Cmd_Args_Decrypt( cx ); break;
		case M_Cmd.Verify : this.args = new M_Cmd_Args_Verify( cx ); break;
		case M_Cmd.Export : this.args = new M_Cmd_Args_Export( cx ); break;
		case M_Cmd.GetAppData : this.args = new M_Cmd_Args_GetAppData( cx ); break;
		case M_Cmd.SetAppData : this.args = new M_Cmd_Args_SetAppData( cx ); break;
		case M_Cmd.NewClient : this.args = new M_Cmd_Args_NewClient( cx ); break;
		case M_Cmd.ExistingClient : this.args = new M_Cmd_Args_ExistingClient( cx ); break;
		case M_Cmd.GetWhichModule : this.args = new M_Cmd_Args_GetWhichModule( cx ); break;
		case M_Cmd.MergeKeyIDs : this.args = new M_Cmd_Args_MergeKeyIDs( cx ); break;
		case M_Cmd.ServerStats : this.args = new M_Cmd_Args_ServerStats( cx ); break;
		case M_Cmd.GenerateLogicalToken : this.args = new M_Cmd_Args_GenerateLogicalToken( cx ); break;
		case M_Cmd.WriteShare : this.args = new M_Cmd_Args_WriteShare( cx ); break;
		case M_Cmd.GetSlotList : this.args = new M_Cmd_Args_GetSlotList( cx ); break;
		case M_Cmd.GetSlotInfo : this.args = new M_Cmd_Args_GetSlotInfo( cx ); break;
		case M_Cmd.ReadShare : this.args = new M_Cmd_Args_ReadShare( cx ); break;
		case M_Cmd.OldExtEnquiry : this.args = new M_Cmd_Args_OldExtEnquiry( cx ); break;
		case M_Cmd.LoadBlob : this.args = new M_Cmd_Args_LoadBlob( cx ); break;
		case M_Cmd.LoadLogicalToken : this.args = new M_Cmd_Args_LoadLogicalToken( cx ); break;
		case M_Cmd.EraseShare : this.args = new M_Cmd_Args_EraseShare( cx ); break;
		case M_Cmd.ChangeSharePIN : this.args = new M_Cmd_Args_ChangeSharePIN( cx ); break;
		case M_Cmd.WriteFile : this.args = new M_Cmd_Args_WriteFile( cx ); break;
		case M_Cmd.ReadFile : this.args = new M_Cmd_Args_ReadFile( cx ); break;
		case M_Cmd.EraseFile : this.args = new M_Cmd_Args_EraseFile( cx ); break;
		case M_Cmd.ProgrammingBegin : this.args = new M_Cmd_Args_ProgrammingBegin( cx ); break;
		case M_Cmd.ProgrammingBeginChunk : this.args = new M_Cmd_Args_ProgrammingBeginChunk( cx ); break;
		case M_Cmd.ProgrammingLoadBlock : this.args = new M_Cmd_Args_ProgrammingLoadBlock( cx ); break;
		case M_Cmd.ProgrammingEndChunk : this.args = new M_Cmd_Args_ProgrammingEndChunk( cx ); break;
		case M_Cmd.ProgrammingEnd : this.args = new M_Cmd_Args_ProgrammingEnd( cx ); break;
		case M_Cmd.FormatToken : this.args = new M_Cmd_Args_FormatToken( cx ); break;
		case M_Cmd.SetKNSO : this.args = new M_Cmd_Args_SetKNSO( cx ); break;
		case M_Cmd.SetKM : this.args = new M_Cmd_Args_SetKM( cx ); break;
		case M_Cmd.RemoveKM : this.args = new M_Cmd_Args_RemoveKM( cx ); break;
		case M_Cmd.GetKMList : this.args = new M_Cmd_Args_GetKMList( cx ); break;
		case M_Cmd.InitialiseUnit : this.args = new M_Cmd_Args_InitialiseUnit( cx ); break;
		case M_Cmd.Maintenance : this.args = new M_Cmd_Args_Maintenance( cx ); break;
		case M_Cmd.Fail : this.args = new M_Cmd_Args_Fail( cx ); break;
		case M_Cmd.NewEnquiry : this.args = new M_Cmd_Args_NewEnquiry( cx ); break;
		case M_Cmd.NoOp : this.args = new M_Cmd_Args_NoOp( cx ); break;
		case M_Cmd.Sign : this.args = new M_Cmd_Args_Sign( cx ); break;
		case M_Cmd.ModuleInfo : this.args = new M_Cmd_Args_ModuleInfo( cx ); break;
		case M_Cmd.ProgrammingGetKeyList : this.args = new M_Cmd_Args_ProgrammingGetKeyList( cx ); break;
		case M_Cmd.InsertSoftToken : this.args = new M_Cmd_Args_InsertSoftToken( cx ); break;
		case M_Cmd.RemoveSoftToken : this.args = new M_Cmd_Args_RemoveSoftToken( cx ); break;
		case M_Cmd.GetChallenge : this.args = new M_Cmd_Args_GetChallenge( cx ); break;
		case M_Cmd.MakeBlob : this.args = new M_Cmd_Args_MakeBlob( cx ); break;
		case M_Cmd.GetLogicalTokenInfo : this.args = new M_Cmd_Args_GetLogicalTokenInfo( cx ); break;
		case M_Cmd.GetKML : this.args = new M_Cmd_Args_GetKML( cx ); break;
		case M_Cmd.PauseForNotifications : this.args = new M_Cmd_Args_PauseForNotifications( cx ); break;
		case M_Cmd.Hash : this.args = new M_Cmd_Args_Hash( cx ); break;
		case M_Cmd.ChannelOpen : this.args = new M_Cmd_Args_ChannelOpen( cx ); break;
		case M_Cmd.ChannelUpdate : this.args = new M_Cmd_Args_ChannelUpdate( cx ); break;
		case M_Cmd.GetACL : this.args = new M_Cmd_Args_GetACL( cx ); break;
		case M_Cmd.SetACL : this.args = new M_Cmd_Args_SetACL( cx ); break;
		case M_Cmd.DeriveKey : this.args = new M_Cmd_Args_DeriveKey( cx ); break;
		case M_Cmd.RetryFailedModule : this.args = new M_Cmd_Args_RetryFailedModule( cx ); break;
		case M_Cmd.BignumOp : this.args = new M_Cmd_Args_BignumOp( cx ); break;
		case M_Cmd.RSAImmedSignDecrypt : this.args = new M_Cmd_Args_RSAImmedSignDecrypt( cx ); break;
		case M_Cmd.RSAImmedVerifyEncrypt : this.args = new M_Cmd_Args_RSAImmedVerifyEncrypt( cx ); break;
		case M_Cmd.StatEnumTree : this.args = new M_Cmd_Args_StatEnumTree( cx ); break;
		case M_Cmd.StatGetValues : this.args = new M_Cmd_Args_StatGetValues( cx ); break;
		case M_Cmd.CreateSEEWorld : this.args = new M_Cmd_Args_CreateSEEWorld( cx ); break;
		case M_Cmd.LoadJar : this.args = new M_Cmd_Args_LoadJar( cx ); break;
		case M_Cmd.DeleteSEEObject : this.args = new M_Cmd_Args_DeleteSEEObject( cx ); break;
		case M_Cmd.InstantiateObject : this.args = new M_Cmd_Args_InstantiateObject( cx ); break;
		case M_Cmd.InvokeMethod : this.args = new M_Cmd_Args_InvokeMethod( cx ); break;
		case M_Cmd.LoadRaw : this.args = new M_Cmd_Args_LoadRaw( cx ); break;
		case M_Cmd.NVMemAlloc : this.args = new M_Cmd_Args_NVMemAlloc( cx ); break;
		case M_Cmd.NVMemList : this.args = new M_Cmd_Args_NVMemList( cx ); break;
		case M_Cmd.NVMemOp : this.args = new M_Cmd_Args_NVMemOp( cx ); break;
		case M_Cmd.NVMemFree : this.args = new M_Cmd_Args_NVMemFree( cx ); break;
		case M_Cmd.GetRTC : this.args = new M_Cmd_Args_GetRTC( cx ); break;
		case M_Cmd.SetRTC : this.args = new M_Cmd_Args_SetRTC( cx ); break;
      // An unrecognised code throws after the tag, cmd, status and flags words have already been
      // consumed from cx.
      default : throw new MarshallTypeError( "Bad tag while unmarshalling varadic type" );
    }
    // The certificate list is read only when the certs bit is set; otherwise certs stays null.
    if( ( this.flags & flags_certs ) != 0 ) this.certs =
new M_CertificateList( cx );
  }


}
