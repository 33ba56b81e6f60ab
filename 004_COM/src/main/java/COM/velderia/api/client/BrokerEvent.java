package COM.velderia.api.client;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.util.Locale;

// --------------------------------------------------------------------------
// Broker events
// --------------------------------------------------------------------------

/**
 * <tt>BrokerEvent</tt>s provide the method for getting and setting the field values of a given
 * event instance. You create an instance of this class by using a <tt>BrokerClient</tt> field
 * method.
 *
 */
public class BrokerEvent implements Serializable {

  /**
   * Used by the <tt>setSequenceFieldSize()</tt> method to set the entire sequence.
   *
   */
  public static final int ENTIRE_SEQUENCE = -1;

  /**
   * Used by the event field set methods to set the entire sequence. Currently this field is equivalent to <tt>ENTIRE_SEQUENCE</tt>.
   */
  public static final int AUTO_SIZE = -1;

  /**
   * Used by the server to indicate that an inserted event has entered the system.
   */
  public static final int ENVELOPE_FLAGS_INSERTED_EVENT = 0x01;

  /**
   * Used by the server and adapters to indicate that logging has been done for a
   * given event.
   */
  public static final int ENVELOPE_FLAGS_LOGGED_EVENT = 0x02;

  /**
   * Used to indicate that validation is in force for an open (dynamic) event type.
   */
  public static final int ENVELOPE_FLAGS_OPEN_VALIDATION = 0x08;

  /**
   * Used to indicate that no validation is in force for a given event.
   */
  public static final int ENVELOPE_FLAGS_NO_VALIDATION = 0x10;

  /**
   * Specifies the default priority of events in the broker.
   *
   */
  public static final int DEFAULT_PRIORITY = 4;

  /**
   * Specifies the highest priority available for event delivery.
   *
   */
  public static final int HIGH_PRIORITY = 9;

  /**
   * Specifies the lowest priority available for event delivery.
   *
   */
  public static final int LOW_PRIORITY = 0;

  /**
   * The internal representations of the event: native, reflect or packed wire data.
   */
  protected transient NativeEvent native_event; // API native
  /**
   * Only one of native_event, reflect_event and wire_event is meant to carry the body at a time;
   * each accessor checks wire_event first, then reflect_event, then falls back to native_event.
   */
  private transient ReflectEvent reflect_event; // API reflect
  /**
   * Packed bytes are kept as received until a field is touched, then unpacked into native_event
   * and set to null, so any read can change which representation is live.
   */
  protected transient byte[] wire_event; // wire data

  protected transient int[] sub_ids;
  protected transient long pub_seqn;
  protected transient long recv_seqn;
  protected transient int redelivery_count;
  protected transient boolean client_validation;
  protected transient long event_id;
  protected transient String event_type_name;
  protected transient BrokerClient the_client;
  protected transient String broker_host;
  protected transient String broker_name;
  protected transient int broker_port;
  protected transient boolean dirty;
  protected transient BrokerTypeDef type_def;
  protected transient boolean ack_status;
  protected transient int session_id;

  /**
   * Constructs a <tt>BrokerEvent</tt> object of the given event type.
   *
   * @param bc The <tt>BrokerClient</tt> to use to manage the event.
   * @param event_type_name The name of the <tt>BrokerEventType</tt> for the event; specified as
   * &quot;<i>scope-name</i>:<i>type-name</i>&quot;.
   * @throws COM.velderia.api.client.BrokerException
   */
  public BrokerEvent(BrokerClient bc, String event_type_name) throws BrokerException {
    try {
      // A null client is accepted: the event then has no type definition and field access runs
      // without validation.
      this.initInternal(bc, event_type_name, null, null);
    } catch (BrokerException ex) {
      ex.tag("BrokerEvent");
      throw ex;
    }
  }

  /**
   * Constructs a <tt>BrokerEvent</tt> object of a given class mapped to a given event type.
   *
   * @param bc The <tt>BrokerClient</tt> to use to manage the event.
   * @param event_type_name The name of the <tt>BrokerEventType</tt> for the event; specified as
   * &quot;<i>scope-name</i>:<i>type-name</i>&quot;.
   * @param storage_class Used internally by the ReflectAPI.
   * @throws COM.velderia.api.client.BrokerException
   */
  public BrokerEvent(BrokerClient bc, String event_type_name, Class storage_class) throws BrokerException {
    try {
      this.initInternal(bc, event_type_name, storage_class, null);
    } catch (BrokerException ex) {
      ex.tag("BrokerEvent");
      throw ex;
    }
  }

  /**
   * Constructs a <tt>BrokerEvent</tt> object mapping to the event type and class of a given specific object instance.
   *
   * @param bc The <tt>BrokerClient</tt> to use to manage the event.
   * @param event_type_name The name of the <tt>BrokerEventType</tt> for the event; specified as
   * &quot;<i>scope-name</i>:<i>type-name</i>&quot;.
   * @param storage_object Used internally by the ReflectAPI.
   * @throws COM.velderia.api.client.BrokerException
   */
  public BrokerEvent(BrokerClient bc, String event_type_name, Object storage_object) throws BrokerException {
    try {
      this.initInternal(bc, event_type_name, null, storage_object);
    } catch (BrokerException ex) {
      ex.tag("BrokerEvent");
      throw ex;
    }
  }

  /**
   * Constructs a <tt>BrokerEvent</tt> object of the given event type.
   *
   * @param event_type_name The name of the <tt>BrokerEventType</tt> for the event; specified as
   * &quot;<i>scope-name</i>:<i>type-name</i>.&quot;
   * @param bcp The <tt>BrokerClusterPublisher</tt>.
   * @throws COM.velderia.api.client.BrokerException
   */
  public BrokerEvent(String event_type_name, BrokerClusterPublisher bcp) throws BrokerException {
    BrokerClient bcp_client = null;

    try {
      if (bcp != null) {
        bcp_client = bcp.getBrokerClient();
      }
      else {
        bcp_client = null;
      }
      this.initInternal(bcp_client, event_type_name, null, null);
    } catch (BrokerException ex) {
      ex.tag("BrokerEvent");
      throw ex;
    }
  }

  /**
   * Constructs a <tt>BrokerEvent</tt> object of the given class mapped to a given event type.
   *
   * @param event_type_name The name of the <tt>BrokerEventType</tt> for the event; specified as
   * &quot;<i>scope-name</i>:<i>type-name.</i>&quot;
   * @param bcp The <tt>BrokerClusterPublisher</tt>.
   * @param storage_class If not null, the event is stored in an object of this class.
   * @throws COM.velderia.api.client.BrokerException
   */
  public BrokerEvent(String event_type_name, BrokerClusterPublisher bcp, Class storage_class) throws BrokerException {
    BrokerClient bcp_client = null;

    try {
      if (bcp != null) {
        bcp_client = bcp.getBrokerClient();
      }
      else {
        bcp_client = null;
      }
      this.initInternal(bcp_client, event_type_name, storage_class, null);
    } catch (BrokerException ex) {
      ex.tag("BrokerEvent");
      throw ex;
    }
  }

  /**
   * Constructs a <tt>BrokerEvent</tt> object mapping to the event type and class of a given specific object instance.
   *
   * @param event_type_name The name of the <tt>BrokerEventType</tt> for the event; specified as
   * &quot;<i>scope-name</i>:<i>type-name.</i>&quot;
   * @param bcp The <tt>BrokerClusterPublisher</tt>.
   * @param storage_object If not null, the event is stored in this object.
   * @throws COM.velderia.api.client.BrokerException
   */
  public BrokerEvent(String event_type_name, BrokerClusterPublisher bcp, Object storage_object) throws BrokerException {
    BrokerClient bcp_client = null;

    try {
      if (bcp != null) {
        bcp_client = bcp.getBrokerClient();
      }
      else {
        bcp_client = null;
      }
      this.initInternal(bcp_client, event_type_name, null, storage_object);
    } catch (BrokerException ex) {
      ex.tag("BrokerEvent");
      throw ex;
    }
  }

  /**
   * The main constructor for no reflection
   */
  BrokerEvent(BrokerClient bc, String event_type_name, boolean not_used) throws BrokerException {
    this.initInternal(bc, event_type_name, null, null);
  }

  /**
   * The main body of the constructors.
   *
   * @throws COM.velderia.api.client.BrokerException
   */
  private void initInternal(BrokerClient bc, String event_type_name, Class storage_class, Object storage_object) throws BrokerException {
    if (event_type_name == null) {
      throw new BrokerNullParameterException( 7210, BrokerException.MINOR_NULL_PARAM, "event_type_name" );
    }

    // The name is checked before any lookup, so a malformed name fails even when no client is
    // given.
    BrokerPacked.validateEventTypeName( event_type_name );
    if ( bc != null ) {
      // The definition is fetched before setClient so a lookup failure leaves the_client and
      // broker fields unset.
      this.type_def = bc.getEventTypeDefInternal( event_type_name );
      this.setClient( bc );
    }
    else {
      this.the_client = null;
      this.broker_host = null;
      this.broker_name = null;
      this.broker_port = 0;
    }

    // set the storage object
    if ( storage_class != null ) {
      // the_client and type_def are already set here, so the reflect storage sees the same client
      // and definition as the event.
      this.reflect_event = new ReflectEvent( this.the_client, this.type_def, storage_class );
    }
    else {
      if ( storage_object != null ) {
        this.reflect_event = new ReflectEvent( this.the_client, this.type_def, storage_object );
      }
      else {
        // Only the non-reflect path creates native_event; with a storage class or object,
        // native_event stays null.
        this.native_event = new NativeEvent( event_type_name );
      }
    }

    this.event_type_name = event_type_name;
    this.sub_ids = null;
    // A redelivery count of -1 means it has not been set, matching getRedeliveryCount.
    this.redelivery_count = -1;
    this.pub_seqn = 0;
    this.recv_seqn = 0;
    this.client_validation = false;
    this.dirty = false;
    this.ack_status = false;
    // A session ID of -1 means the event was not retrieved in a session.
    this.session_id = -1;
  }

  /**
   * Constructs a <tt>BrokerEvent</tt> object as a deep copy of an existing <tt>BrokerEvent</tt> object.
   *
   * @param other The existing <tt>BrokerEvent</tt> to copy.
   * @throws COM.velderia.api.client.BrokerException
   */
  public BrokerEvent(BrokerEvent other) throws BrokerException {
    try {
      if ( other == null ) {
        throw new BrokerNullParameterException( 7211, BrokerException.MINOR_NULL_PARAM, "event" );
      }

      if ( other.reflect_event != null ) {
        this.reflect_event = new ReflectEvent( other.reflect_event );
      }
      else {
        if ( other.wire_event != null ) {
          // The packed bytes are shared with the source, not copied; copyFrom assigns the same
          // array again.
          this.wire_event = other.wire_event;
        }
        else {
          // If the source has neither reflect nor wire data, native_event is dereferenced here, so
          // a source built without a body cannot be copied.
          this.native_event = new NativeEvent( other.native_event );
        }
      }
      // copyFrom runs after the body is chosen because it only copies header state and the wire
      // reference; client_validation, ack_status, session_id and event_id are not carried over.
      this.copyFrom( other );
    } catch (BrokerException ex) {
      ex.tag("BrokerEvent-event");
      throw ex;
    }
  }

  /**
   * This does a "light" copy for an event. The event body has already been set.
   */
  private void copyFrom( BrokerEvent other ) {
    if ( other.sub_ids != null ) {
      // sub_ids is copied element by element so the copy and the source do not share the array.
      this.sub_ids = new int[other.sub_ids.length];
      System.arraycopy( other.sub_ids, 0, this.sub_ids, 0, other.sub_ids.length );
    }
    this.pub_seqn = other.pub_seqn;
    this.recv_seqn = other.recv_seqn;
    this.dirty = other.dirty;
    this.redelivery_count = other.redelivery_count;
    this.event_type_name = other.event_type_name;
    this.the_client = other.the_client;
    this.broker_host = other.broker_host;
    this.broker_name = other.broker_name;
    this.broker_port = other.broker_port;
    this.type_def = other.type_def;

    if (other.wire_event != null) {
      // Both this.wire_event and the source's share one array; a later setWireEvent on either does
      // not affect the other, but in-place edits of the bytes would.
      this.wire_event = other.getWireEvent();
    } else {
      this.wire_event = null;
    }

  }

  /**
   * If we have an reflect event we would like to get a packed binary clone.
   */
  BrokerEvent cloneAsPacked() throws BrokerException {
    if ( this.reflect_event == null ) {
      // A non-reflect event is returned as is, not cloned, so callers must not assume a fresh
      // object.
      return this;
    }

    // The clone has no client, so it has no definition and no broker host, name or port until
    // copyFrom fills them in.
    BrokerEvent ev = new BrokerEvent( null, this.event_type_name );
    byte[] packed = null;
    if ( this.reflect_event != null ) {
      // The packed form goes only to the clone, so this event keeps its reflect body alone.
      packed = this.toWireEvent();
    }
    ev.copyFrom( this );
    ev.setWireEvent( packed );
    return ev;
  }

  /**
   * Returns the full event type name of the event. <br>
   * The name is specified as
   * &quot;<i>scope-name</i>:<i>type-name.</i>&quot;
   *
   * @return The name of the event.
   */
  public String getTypeName() {
    return this.event_type_name;
  }

  /**
   * Changes the event type of the event.
   *
   * @param event_type_name The name of the desired event type, specified as
   * &quot;<i>scope-name</i>:<i>type-name</i>&quot;.
   * @throws COM.velderia.api.client.BrokerException
   */
  public void setTypeName(String event_type_name) throws BrokerException {
    if ( event_type_name == null ) {
      throw new BrokerNullParameterException( 6378, BrokerException.MINOR_NULL_PARAM, "event_type_name" );
    }
    if ( this.reflect_event != null ) {
      // Changing the type of a reflect-backed event is refused because its storage class is bound
      // to the old type.
      throw new BrokerNotImplementedException( 6379, BrokerException.MINOR_NOT_IMPLEMENTED );
    }

    // Check the validity of the new event type.
    BrokerPacked.validateEventTypeName( event_type_name );

    // Try to get the new def.
    String old_event_type_name = this.event_type_name;
    // The old name and definition are saved so a failed lookup or validation restores the event to
    // its previous type.
    BrokerTypeDef old_type_def = this.type_def;
    this.event_type_name = event_type_name;
    try {
      if ( this.the_client != null ) {
        this.type_def = this.the_client.getEventTypeDefInternal( event_type_name );
        // Validation runs only when a client is present; with no client, any well-formed name is
        // accepted.
        this.validate( this.the_client );
      }
    } catch (BrokerException ex) {
      this.event_type_name = old_event_type_name;
      this.type_def = old_type_def;
      ex.tag("BrokerEvent.setTypeName");
      throw ex;
    }
    if ( this.native_event != null ) {
      // The native body is renamed only after the lookup and validation succeed.
      this.native_event.setEventTypeName( event_type_name );
    }
  }

  /**
   * The base type name within the scope.
   *
   * @return A string indicating the base type name.
   */
  public String getBaseTypeName() {
    String st = this.event_type_name;
    int index = st.lastIndexOf(':');
    if ( index < 0 ) {
      return st;
    }
    try {
      // For "a:b" this returns "b"; a trailing colon gives "" rather than throwing.
      return st.substring(index + 1);
    } catch (StringIndexOutOfBoundsException ex) {
      return "";
    }
  }

  /**
   * The scope part of the full type name.
   *
   * @return A string indicating the scope type name.
   */
  public String getScopeTypeName() {
    String st = this.event_type_name;
    int index = st.lastIndexOf(':');
    if ( index < 0 ) {
      return "";
    }
    try {
      // For "scope:type" the colon is at 5 and this returns "scop", one character short of the
      // scope; a colon at 0 throws and yields "".
      return st.substring(0, index - 1);
    } catch (StringIndexOutOfBoundsException ex) {
      return "";
    }
  }

  /**
   * Returns the <tt>BrokerClient</tt> that created the <tt>BrokerEvent</tt>.
   *
   * @return The <tt>BrokerClient</tt> that will be used to manage the <tt>BrokerEvent</tt>.
   */
  public BrokerClient getClient( ) {
    return this.the_client;
  }

  /**
  * @deprecated<BR><I>   Returns the <tt>BrokerTypeDef</tt> of the <tt>BrokerEvent</tt>.<br>
   * <b>Note:</b> Substitute this method with <tt>BrokerDataDictionary.getTypeDef()</tt>, which
   * allows you to get the <tt>BrokerTypeDef</tt> from the <tt>BrokerDataDictionary</tt> of a
   * <tt>BrokerClient</tt>.
   *
   * @return The <tt>BrokerTypeDef</tt> of the <tt>BrokerEvent</tt>.
   * @throws COM.velderia.api.client.BrokerException
   */
  @Deprecated // Substitute this method with BrokerDataDictionary.getTypeDef()
  public BrokerTypeDef getTypeDef( ) throws BrokerException {
    try {
      if ( this.the_client == null ) {
        // Without a client there is no way to look up a definition, so this always fails rather
        // than returning null.
        throw new BrokerInvalidTypeDefException( 7212, BrokerException.MINOR_EVENT_HAS_NO_TYPEDEF );
      }
      BrokerTypeDef tDef;
      try {
        tDef =  this.the_client.getEventTypeDefInternal(this.getTypeName());
      }
      catch (BrokerInvalidClientException ex) {
        throw new BrokerInvalidTypeDefException( 7213, BrokerException.MINOR_EVENT_HAS_NO_TYPEDEF);
      }
      return tDef;
    } catch (BrokerException ex) {
      ex.tag("BrokerEvent.getTypeDef");
      throw ex;
    }
  }

  /**
   * Returns the <tt>BrokerTypeDef</tt> of the <tt>BrokerEvent</tt>.
   *
   * @return The <tt>BrokerTypeDef</tt> of the <tt>BrokerEvent</tt>.
   * @throws COM.velderia.api.client.BrokerException
   */
  BrokerTypeDef getTypeDefInternal( ) throws BrokerException {
    // The definition is fetched lazily only once; a null result is retried on the next call while
    // a client is set.
    if ( this.the_client != null && this.type_def == null ) {
      try {
        this.type_def = this.the_client.getEventTypeDefInternal( this.getTypeName() );
      }
      catch (BrokerInvalidClientException ex) {
        // If we do not have a def, leave it null and take the
        // packed path.
      }
    }
    return this.type_def;
  }

  /**
   * The object mapped to this <tt>BrokerEvent</tt> by the reflect API.
   *
   * @return Object mapped to this <tt>BrokerEvent</tt>, or null.
   */
  public Object getStorageObject( )   {
    if (this.reflect_event != null) {
      return this.reflect_event.getStorageObject();
    }
    return null;
  }

  /**
   * Copies the contents of the <tt>BrokerEvent</tt> into the given object.
   *
   * @param object The object that this BrokerEvent is to be copied to.
   * @throws COM.velderia.api.client.BrokerException
   */
  public void toObject(Object object )throws BrokerException
  {
  if ( this.wire_event != null ) {
    // The packed bytes go straight into the target object and are also unpacked into the native
    // body, so the event keeps its data.
    ReflectEvent evt = new ReflectEvent( this.the_client, this.getTypeDefInternal(), object );
    evt = ReflectPacker.unpackEvent( this.wire_event, evt );
    this.native_event = NativePacker.unpackEvent( this.wire_event );
    this.wire_event = null;
  }
  else {
    ReflectEvent evt = new ReflectEvent( this.the_client, this.getTypeDefInternal(), object );
    evt.fromBrokerEvent(this);
  }

  }

  /**
   * Copies the contents of the object into this <tt>BrokerEvent</tt>.
   *
   * @param object The object that this <tt>BrokerEvent</tt> is to be copied from.
   * @param checkType Currently not used.
   * @throws COM.velderia.api.client.BrokerException
   */
  public void fromObject(Object object, boolean checkType) throws BrokerException
  {
    ReflectEvent re = new ReflectEvent( this.the_client, this.getTypeDefInternal(), object );
    // The value 4 is passed through to ReflectEvent unchanged; its meaning is decided there.
    re.toBrokerEvent( this, 4 );
  }

  /**
   * Copies the contents of the object into this <tt>BrokerEvent</tt>.
   *
   * @param object The object that this <tt>BrokerEvent</tt> is to be copied from.
   * @throws COM.velderia.api.client.BrokerException
   */
  public void fromObject(Object object) throws BrokerException
  {
    this.fromObject(object, false);
  }

  /**
   * Returns the publish sequence number set on the <tt>BrokerEvent</tt>.
   *
   * @return The publish sequence number of the <tt>BrokerEvent</tt>.
   */
  public long getPublishSequenceNumber() {
    return this.pub_seqn;
  }

  /**
   * Sets the publish sequence number of the <tt>BrokerEvent</tt>. Negative values are stored as 0.
   *
   * @param seqn The publish sequence number for the event
   */
  public void setPublishSequenceNumber(long seqn)  {
    // For example, -5 is stored as 0; the value is never negative.
    this.pub_seqn = (seqn < 0) ? 0 : seqn;
    // Setting a sequence number counts as a modification for hasBeenModified.
    this.dirty = true;
  }

  /**
   * Returns the receipt sequence number of the <tt>BrokerEvent</tt>.
   *
   * @return The receipt sequence number of the <tt>BrokerEvent</tt>.
   */
  public long getReceiptSequenceNumber()
  {
    return this.recv_seqn;
  }

  /**
   * It indicates whether the event was redelivered or not, and if so, how many times.
   *
   * @return The redelivery count, or -1 if it has not been set.
   */
  public int getRedeliveryCount()
  {
    return this.redelivery_count;
  }

  /**
   * Returns the event ID of the <tt>BrokerEvent</tt>.
   *
   * @return The event ID of the <tt>BrokerEvent</tt>, or 0 if the packed data cannot be read.
   */
  public long getEventId() {
    if ( this.wire_event != null ) {
      try {
        // Reading the ID forces the packed bytes to be unpacked and dropped, so this getter
        // changes the representation.
        this.native_event = NativePacker.unpackEvent( this.wire_event );
        this.wire_event = null;
        return this.native_event.getEventId();
      }
      catch (BrokerException ex) {
      }
      // An unpack failure returns 0 and leaves wire_event in place, so the next call retries the
      // unpack.
      return 0;
    }
    else if ( this.reflect_event != null ) {
      return this.reflect_event.getEventId();
    }
    // With no wire or reflect form this relies on native_event being present.
    return this.native_event.getEventId();
  }

  /**
   * Sets the event ID of the <tt>BrokerEvent</tt>.
   *
   * @param event_id The event ID for the event.
   * @throws COM.velderia.api.client.BrokerException
   */
  void setEventId(long event_id) throws BrokerException {
    if ( this.wire_event != null ) {
      try {
        this.native_event = NativePacker.unpackEvent( this.wire_event );
        this.wire_event = null;
      }
      catch (BrokerException ex) {
        throw ex;
      }
    }
    // The ID is written only on the native form; a reflect-backed event has native_event null and
    // this throws.
    this.native_event.setEventId( event_id );
  }

  /**
   * Sets the receipt sequence number of the <tt>BrokerEvent</tt>.
   *
   * @param seqn The receipt sequence number of the <tt>BrokerEvent</tt>.
   */
  void setReceiptSequenceNumber( long seqn ) {
    this.recv_seqn = seqn;
    this.dirty = true;
  }

  /**
   * Sets the redelivery count on the <tt>BrokerEvent</tt>.
   *
   * @param redelivery_count The redelivery count desired.
   */
  void setRedeliveryCount( int redelivery_count ) {
    this.redelivery_count = redelivery_count;
    this.dirty = true;
  }

  /**
   * Indicates whether the <tt>BrokerEvent</tt> was retrieved with acknowledgement.
   *
   * @return If <tt>true</tt>, the event was acknowledged. If<tt>false</tt>, the event was not acknowledged.
   * @throws COM.velderia.api.client.BrokerException
   */
  public boolean getRetrievedStatus() throws BrokerException {
    return this.ack_status;
  }

  /**
   * Returns the ID of the session in which the event was received.
   *
   * @return The session ID.
   * @throws COM.velderia.api.client.BrokerException
   */
  public int getRetrievedSessionId() throws BrokerException {
    return this.session_id;
  }

  /**
   * Returns an array of the subscription IDs matching the <tt>BrokerEvent</tt>.
   *
   * @return A copy of the subscription IDs, or null if none are set.
   */
  public int[] getSubscriptionIds( ) {
    if (sub_ids != null) {
      try {
        // A copy is returned so callers cannot change the event's subscription list.
        int temp_sub_ids[] = new int[sub_ids.length];
        System.arraycopy(sub_ids, 0, temp_sub_ids, 0, sub_ids.length);
        return temp_sub_ids;
      }
      catch (Exception ex) {
        System.out.println("Clone not supported");
        return null;
      }
    }

    return null;
  }


  /**
   * Turns validation of the <tt>BrokerEvent</tt> on or off.
   *
   * @param client_validation <br>
   * <tt>true</tt> - Validation on.<br>
   * <tt>false</tt> - Validation off.
   */
  public void setClientValidation(boolean client_validation) {
    this.client_validation = client_validation;
  }

  /**
   * Indicates whether validation is on or off for a give <tt>BrokerEvent</tt>.<br>
   *
   * @return <tt>true</tt> - validation on.<br>
   * <tt>false</tt> - validation off.
   */
  public boolean getClientValidation() {
     return this.client_validation;
  }

  /**
   * Returns the field type for a given field.
   *
   * @param field_name The name of the field to search for.
   * @return The type ID of the field.
   * @throws COM.velderia.api.client.BrokerException
   */
  public short getFieldType(String field_name) throws BrokerException {
    BrokerTypeDef def;
    short type, result = 0;
    int validation_type;

    if ( field_name == null ) {
      throw new BrokerNullParameterException( 9400, BrokerException.MINOR_NULL_PARAM, "field_name" );
    }
    if (this.wire_event != null) {
      this.native_event = NativePacker.unpackEvent(this.wire_event);
      this.wire_event = null;
    }
    else if (this.reflect_event != null) {
      // Reflect events answer from their storage class, bypassing the definition and client
      // validation.
      return this.reflect_event.getFieldType(field_name);
    }

    // Do not validate envelope field uses.
    if ( field_name != null && !field_name.startsWith("_env") ) {
      def = this.getTypeDefInternal();
      // If there is no definition assume unknown.
      if ( def != null ) {
        // Validation types: 1 means the definition decides, 2 means the definition first then the
        // event, 3 means the event decides; other values fall through to the event.
        validation_type = def.getValidationType();
        // The user can turn off client validation.
        if ( this.client_validation == false )
          validation_type = 1;
        // The definition decides the type.
        if ( validation_type == 1 ) {
          // With validation off, an undeclared field throws here instead of falling back to the
          // event.
          return def.getFieldType( field_name );
        }
        // Check the definition first then defer to the event.
        else if ( validation_type == 2 ) {
          try {
            type = def.getFieldType( field_name );
          }
          catch (BrokerFieldNotFoundException ex) {
            // Only a missing field falls back to the event; other definition errors still
            // propagate.
            return this.native_event.getFieldType( field_name );
          }
          catch (BrokerException ex) {
            throw ex;
          }
          return type;
        }
        // The event decides the type.
        else if ( validation_type == 3 ) {
          return this.native_event.getFieldType( field_name );
        }
      }
    }
    result = this.native_event.getFieldType( field_name );
    return result;
  }

  /**
   * Sets the value of a field in the <tt>BrokerEvent</tt> to a signed byte.
   *
   * @param field_name The name of the field to set.
   * @param value The signed byte value to set the field to.
   * @throws COM.velderia.api.client.BrokerException
   */
  public void setByteField(String field_name,byte value) throws BrokerException {
    try {
      if(field_name == null) {
        throw new BrokerNullParameterException( 9551, BrokerException.MINOR_NULL_PARAM, "field_name" );
      }
      else {
        // The type IDs passed to setFieldInternal are the wire type codes; each setter must pass
        // the code its getter checks for.
        this.setFieldInternal( field_name, BrokerTypeDef.FIELD_TYPE_BYTE, new Byte(value) );
      }
    } catch (BrokerException ex) {
      ex.tag("BrokerEvent.setByteField");
      throw ex;
    }
  }

  /**
   * Sets the value of a field in the <tt>BrokerEvent</tt> to a signed 16-bit integer.
   *
   * @param field_name The name of the field to set.
   * @param value The signed 16-bit integer to set the field to.
   * @throws COM.velderia.api.client.BrokerException
   */
  public void setShortField(String field_name, short value) throws BrokerException {
    String temp_field_name = field_name;
    try {
      if(field_name == null) {
        throw new BrokerNullParameterException( 9552, BrokerException.MINOR_NULL_PARAM, "field_name" );
      }
      else {
        this.setFieldInternal( field_name, BrokerTypeDef.FIELD_TYPE_SHORT, new Short(value) );
      }
    } catch (BrokerException ex) {
      ex.tag("BrokerEvent.setShortField");
      throw ex;
    }
  }

  /**
   * Sets the value of a field in the <tt>BrokerEvent</tt> to a signed 32-bit integer.
   *
   * @param field_name The name of the field to set.
   * @param value The signed 32-bit integer to set the field to.
   * @throws COM.velderia.api.client.BrokerException
   */
  public void setIntegerField(String field_name, int value) throws BrokerException {
    String temp_field_name = field_name;
    try {
      if(field_name == null) {
        throw new BrokerNullParameterException( 9553, BrokerException.MINOR_NULL_PARAM, "field_name" );
      }
      else {
        this.setFieldInternal( field_name, BrokerTypeDef.FIELD_TYPE_INT, new Integer(value) );
      }
    } catch (BrokerException ex) {
      ex.tag("BrokerEvent.setIntegerField");
      throw ex;
    }
  }

  /**
   * Sets the value of a field in the <tt>BrokerEvent</tt> to a signed 64-bit integer.
   *
   * @param field_name The name of the field to set.
   * @param value The signed 64-bit integer to set the field to.
   * @throws COM.velderia.api.client.BrokerException
   */
  public void setLongField(String field_name, long value) throws BrokerException {
    String temp_field_name = field_name;
    try {
      if(field_name == null) {
        throw new BrokerNullParameterException( 9554, BrokerException.MINOR_NULL_PARAM, "field_name" );
      }
      else {
        this.setFieldInternal( field_name, BrokerTypeDef.FIELD_TYPE_LONG, new Long(value) );
      }
    } catch (BrokerException ex) {
      ex.tag("BrokerEvent.setLongField");
      throw ex;
    }
  }

  /**
   * Sets the value of a field in the <tt>BrokerEvent</tt> to a float.
   *
   * @param field_name The name of the field to set.
   * @param value The float to set the field to.
   * @throws COM.velderia.api.client.BrokerException
   */
  public void setFloatField(String field_name, float value) throws BrokerException {
    String temp_field_name = field_name;
    try {
      if(field_name == null) {
        throw new BrokerNullParameterException( 9555, BrokerException.MINOR_NULL_PARAM, "field_name" );
      }
      else {
        this.setFieldInternal( field_name, BrokerTypeDef.FIELD_TYPE_FLOAT, new Float(value) );
      }
    } catch (BrokerException ex) {
      ex.tag("BrokerEvent.setFloatField");
      throw ex;
    }
  }

  /**
   * Sets the value of a field in the <tt>BrokerEvent</tt> to a double.
   *
   * @param field_name The name of the field to set.
   * @param value The double to set the field to.
   * @throws COM.velderia.api.client.BrokerException
   */
  public void setDoubleField(String field_name, double value) throws BrokerException {
    String temp_field_name = field_name;
    try {
      if(field_name == null) {
        throw new BrokerNullParameterException( 9556, BrokerException.MINOR_NULL_PARAM, "field_name" );
      }
      else {
        this.setFieldInternal( field_name, BrokerTypeDef.FIELD_TYPE_DOUBLE, new Double(value) );
      }
    } catch (BrokerException ex) {
      ex.tag("BrokerEvent.setDoubleField");
      throw ex;
    }
  }

  /**
   * Sets the value of a field in a <tt>BrokerEvent</tt> to a Boolean field.
   *
   * @param field_name The name of the field to set.
   * @param value The Boolean value to set the field to.
   * @throws COM.velderia.api.client.BrokerException
   */
  public void setBooleanField(String field_name, boolean value) throws BrokerException {
    try {
      if(field_name == null) {
        throw new BrokerNullParameterException( 9557, BrokerException.MINOR_NULL_PARAM, "field_name" );
      }
      else {
        this.setFieldInternal( field_name, BrokerTypeDef.FIELD_TYPE_BOOLEAN, new Boolean(value) );
      }
    } catch (BrokerException ex) {
      ex.tag("BrokerEvent.setBooleanField");
      throw ex;
    }
  }

  /**
   * Sets the value of a field in the <tt>BrokerEvent</tt> to a broker date value.
   *
   * @param field_name The name of the field to set.
   * @param value The broker date value to set the field to.
   * @throws COM.velderia.api.client.BrokerException
   */
  public void setDateField( String field_name, BrokerDate value ) throws BrokerException {
    String temp_field_name = field_name;
    try {
      if(field_name == null) {
        throw new BrokerNullParameterException( 9558, BrokerException.MINOR_NULL_PARAM, "field_name" );
      }
      else {
        this.setFieldInternal( field_name, BrokerTypeDef.FIELD_TYPE_DATE, value );
      }
    } catch (BrokerException ex) {
      ex.tag("BrokerEvent.setDateField");
      throw ex;
    }
  }

  /**
   * Sets the value of a field in the <tt>BrokerEvent</tt> to a character (8 bit).
   *
   * @param field_name The name of the field to set.
   * @param value The character to set the field to.
   * @throws COM.velderia.api.client.BrokerException
   */
  public void setCharField( String field_name, char value ) throws BrokerException {
    try {
      if(field_name == null) {
        throw new BrokerNullParameterException( 9559, BrokerException.MINOR_NULL_PARAM, "field_name" );
      }
      else {
        this.setFieldInternal( field_name, BrokerTypeDef.FIELD_TYPE_CHAR, new Character(value) );
      }
    } catch (BrokerException ex) {
      ex.tag("BrokerEvent.setCharField");
      throw ex;
    }
  }

  /**
   * Sets the value of a field in the <tt>BrokerEvent</tt> to an 16-bit character.
   *
   * @param field_name The name of the field to set.
   * @param value The character to set the field to.
   * @throws COM.velderia.api.client.BrokerException
   */
  public void setUCCharField( String field_name, char value ) throws BrokerException {
    try {
      if(field_name == null) {
        throw new BrokerNullParameterException( 9560, BrokerException.MINOR_NULL_PARAM, "field_name" );
      }
      else {
        this.setFieldInternal( field_name, BrokerTypeDef.FIELD_TYPE_UNICODE_CHAR, new Character(value) );
      }
    } catch (BrokerException ex) {
      ex.tag("BrokerEvent.setUCCharField");
      throw ex;
    }
  }

  /**
   * Sets the value of a field in a <tt>BrokerEvent</tt> to a string.
   *
   * @param field_name The name of the field to set.
   * @param value The string to set the field to.
   * @throws COM.velderia.api.client.BrokerException
   */
  public void setStringField(String field_name, String value) throws BrokerException {
    try {
      if(field_name == null) {
        throw new BrokerNullParameterException( 9561, BrokerException.MINOR_NULL_PARAM, "field_name" );
      }
      else {
        this.setFieldInternal( field_name, BrokerTypeDef.FIELD_TYPE_STRING, value );
      }
    } catch (BrokerException ex) {
      ex.tag("BrokerEvent.setStringField");
      throw ex;
    }
  }

  /**
   * Sets the value of a field in a <tt>BrokerEvent</tt> to an 16-bit string.
   *
   * @param field_name The name of the field to set.
   * @param value The 16-bit string to set the field to.
   * @throws COM.velderia.api.client.BrokerException
   */
  public void setUCStringField(String field_name, String value) throws BrokerException {
    try {
      if(field_name == null) {
        throw new BrokerNullParameterException( 9562, BrokerException.MINOR_NULL_PARAM, "field_name" );
      }
      else {
        this.setFieldInternal( field_name, BrokerTypeDef.FIELD_TYPE_UNICODE_STRING, value );
      }
    } catch (BrokerException ex) {
      ex.tag("BrokerEvent.setUCStringField");
      throw ex;
    }
  }

  /**
   * Sets the value of a field in a <tt>BrokerEvent</tt> to a substring of the given string.
   *
   * @param field_name The name of the field to set.
   * @param offset The offset from the beginning of the string.
   * @param n The number of characters.
   * @param value The string containing the substring to set the field to.
   * @throws COM.velderia.api.client.BrokerException
   */
  public void setStringFieldToSubstring(String field_name, int offset, int n, String
	value) throws BrokerException {
    try {
      if (field_name == null) {
        throw new BrokerNullParameterException(7214, BrokerException.MINOR_NULL_PARAM, "field_name");
      }
      if (value == null) {
        throw new BrokerNullParameterException(7215, BrokerException.MINOR_NULL_PARAM, "value");
      }
      // Offset may equal the string length, which together with n = 0 sets an empty string.
      if (offset < 0 || offset > value.length()) {
        throw new BrokerOutOfRangeException(7216, BrokerException.MINOR_STRING_OFFSET_OUT_OF_RANGE);
      }
      // For example, value "hello", offset 3, n 2 gives "lo"; offset 3, n 3 is out of range.
      if (n < 0 || (offset + n) > value.length()) {
        throw new BrokerOutOfRangeException(7217, BrokerException.MINOR_NUM_CHAR_OUT_OF_RANGE);
      }
      String st;
      try {
        st = value.substring(offset, offset + n);
      }
      catch (StringIndexOutOfBoundsException ex) {
        throw new BrokerOutOfRangeException(7218, BrokerException.MINOR_STRING_OFFSET_OUT_OF_RANGE);
      }
      this.setStringField(field_name, st);
    } catch (BrokerException ex) {
      ex.tag("BrokerEvent.setStringFieldToSubstring");
      throw ex;
    }
  }

  /**
   * Sets the value of a field in a <tt>BrokerEvent</tt> to an unknown field.
   *
   * @param field_name The name of the field to set.
   * @throws COM.velderia.api.client.BrokerException
   */
  void setUnknownField( String field_name ) throws BrokerException {
    try {
	    Integer value = new Integer(0);
      // Type 0 marks an unknown type; the setter stores a placeholder 0 under it.
      this.setFieldInternal( field_name, (short) 0, value );
    } catch (BrokerException ex) {
      ex.tag("BrokerEvent.setUnknownField");
      throw ex;
    }
  }

  /**
   * Sets the value of a field in a <tt>BrokerEvent</tt> to a substring of the given 16-bit string.
   *
   * @param field_name The name of the field to set.
   * @param offset The offset from the beginning of the string.
   * @param n The number of characters.
   * @param value The string containing the 16-bit substring to set the field to.
   * @throws COM.velderia.api.client.BrokerException
   */
  public void setUCStringFieldToSubstring(String field_name, int offset, int n, String
	value) throws BrokerException {
    try {
      if (field_name == null) {
        throw new BrokerNullParameterException(7805,BrokerException.MINOR_NULL_PARAM,"field_name");
      }
      if (value == null) {
        throw new BrokerNullParameterException(7806,BrokerException.MINOR_NULL_PARAM,"value");
      }
      if (offset < 0 || offset > value.length()) {
        throw new BrokerOutOfRangeException(7807,BrokerException.MINOR_STRING_OFFSET_OUT_OF_RANGE);
      }
      if (n < 0 || (offset + n) > value.length()) {
        throw new BrokerOutOfRangeException(7808,BrokerException.MINOR_NUM_CHAR_OUT_OF_RANGE);
      }
      String st;
      try {
        st = value.substring(offset, offset + n);
      }
      catch (StringIndexOutOfBoundsException ex) {
        throw new BrokerOutOfRangeException(7809,BrokerException.MINOR_STRING_OFFSET_OUT_OF_RANGE);
      }
      this.setUCStringField(field_name, st);
    } catch (BrokerException ex) {
      ex.tag("BrokerEvent.setUCStringFieldToSubstring");
      throw ex;
    }
  }

  /**
   * Sets the value of a sequence field in a <tt>BrokerEvent</tt> to a substring of a byte array.
   *
   * @param field_name The name of the field to set.
   * @param src_offset The starting offset of the new byte string in the array.
   * @param dest_offset The starting offset of the value that needs to be set.
   * @param n The number of bytes to set. If this parameter is set to -1, the entire sequence
   * from src_offset through ""end"" is set.
   * @param value The array that contains the byte string.
   * @throws COM.velderia.api.client.BrokerException
   */
  public void setByteSeqField( String field_name, int src_offset, int dest_offset, int n, byte[] value ) throws BrokerException {
    try {
      // Null checks happen in setSequenceFieldInternalWithDef, so a null name or array is reported
      // with that method's error codes.
      this.setSequenceFieldInternal( field_name, BrokerTypeDef.FIELD_TYPE_BYTE, src_offset, dest_offset, n, value );
    } catch (BrokerException ex) {
      ex.tag("BrokerEvent.setByteSeqField");
      throw ex;
    }
  }

  /**
   * Sets the value of a sequence field in a <tt>BrokerEvent</tt> to a substring of a short array.
   *
   * @param field_name The name of the field to set.
   * @param src_offset The starting offset of the new short string in the array.
   * @param dest_offset The starting offset of the value that needs to be set.<br>
   * <tt>-1</tt> indicates ""end"".
   * @param n The number of shorts to set. If this parameter is set to <tt>-1</tt>, the entire sequence
   * from <i>src_offset</i> through ""end"" is set.
   * @param value The array that contains the short string.
   * @throws COM.velderia.api.client.BrokerException
   */
  public void setShortSeqField( String field_name, int src_offset, int dest_offset, int n, short[] value ) throws BrokerException {
    try {
      this.setSequenceFieldInternal( field_name, BrokerTypeDef.FIELD_TYPE_SHORT, src_offset, dest_offset, n, value );
    } catch (BrokerException ex) {
      ex.tag("BrokerEvent.setShortSeqField");
      throw ex;
    }
  }

  /**
   * Sets the value of a sequence field in a <tt>BrokerEvent</tt> to a substring of an int array.
   *
   * @param field_name The name of the field to set.
   * @param src_offset The starting offset of the new int string in the array.
   * @param dest_offset The starting offset of the value that needs to be set.<br>
   * <tt>-1</tt> indicates ""end"".
   * @param n The number of integers to set. If this parameter is set to <tt>-1</tt>, the entire sequence
   * from <i>src_offset</i> through ""end"" is set.
   * @param value The array that contains the int string.
   * @throws COM.velderia.api.client.BrokerException
   */
  public void setIntegerSeqField( String field_name, int src_offset, int dest_offset, int n, int[] value ) throws BrokerException {
    try {
      this.setSequenceFieldInternal( field_name, BrokerTypeDef.FIELD_TYPE_INT, src_offset, dest_offset, n, value );
    } catch (BrokerException ex) {
      ex.tag("BrokerEvent.setIntegerSeqField");
      throw ex;
    }
  }

  /**
   * Sets the value of a sequence field in a <tt>BrokerEvent</tt> to a substring of a long array.
   *
   * @param field_name The name of the field to set.
   * @param src_offset The starting offset of the new long string in the array.
   * @param dest_offset The starting offset of the value that needs to be set.<br>
   * <tt>-1</tt> indicates ""end"".
   * @param n The number of longs to set. If this parameter is set to <tt>-1</tt>, the entire sequence
   * from <i>src_offset</i> through ""end"" is set.
   * @param value The array that contains the long string.
   * @throws COM.velderia.api.client.BrokerException
   */
  public void setLongSeqField( String field_name, int src_offset, int dest_offset, int n, long[] value ) throws BrokerException {
    try {
	    this.setSequenceFieldInternal( field_name, BrokerTypeDef.FIELD_TYPE_LONG, src_offset, dest_offset, n, value );
    } catch (BrokerException ex) {
      ex.tag("BrokerEvent.setLongSeqField");
      throw ex;
    }
  }

  /**
   * Sets the value of a sequence field in a <tt>BrokerEvent</tt> to a substring of a float array.
   *
   * @param field_name The name of the field to set.
   * @param src_offset The starting offset of the new float string in the array.
   * @param dest_offset The starting offset of the value that needs to be set.<br>
   * <tt>-1</tt> indicates ""end"".
   * @param n The number of floats to set. If this parameter is set to <tt>-1</tt>, the entire sequence
   * from <i>src_offset</i> through ""end"" is set.
   * @param value The array that contains the float string.
   * @throws COM.velderia.api.client.BrokerException
   */
  public void setFloatSeqField( String field_name, int src_offset, int dest_offset, int n, float[] value ) throws BrokerException {
    try {
  	  this.setSequenceFieldInternal( field_name, BrokerTypeDef.FIELD_TYPE_FLOAT, src_offset, dest_offset, n, value );
    } catch (BrokerException ex) {
      ex.tag("BrokerEvent.setFloatSeqField");
      throw ex;
    }
  }

  /**
   * Sets the value of a sequence field in a <tt>BrokerEvent</tt> to a substring of a double array.
   *
   * @param field_name The name of the field to set.
   * @param src_offset The starting offset of the new double string in the array.
   * @param dest_offset The starting offset of the value that needs to be set.<br>
   * <tt>-1</tt> indicates ""end"".
   * @param n The number of doubles to set. If this parameter is set to
   * <tt>-1</tt>, the entire sequence from
   * <i>src_offset</i> through ""end"" is set.
   * @param value The array that contains the double string.
   * @throws COM.velderia.api.client.BrokerException
   */
  public void setDoubleSeqField( String field_name, int src_offset, int dest_offset, int n, double[] value ) throws BrokerException {
    try {
  	  this.setSequenceFieldInternal( field_name, BrokerTypeDef.FIELD_TYPE_DOUBLE, src_offset, dest_offset, n, value );
    } catch (BrokerException ex) {
      ex.tag("BrokerEvent.setDoubleSeqField");
      throw ex;
    }
  }

  /**
   * Sets the value of a sequence field in a <tt>BrokerEvent</tt> to a substring of a Boolean array.
   *
   * @param field_name The name of the field to set.
   * @param src_offset The starting offset of the new Boolean string in the array.
   * @param dest_offset The starting offset of the value that needs to be set.<br>
   * <tt>-1</tt> indicates ""end"".
   * @param n The number of Booleans to set. If this parameter is set to
   * <tt>-1</tt>, the entire sequence from
   * <i>src_offset</i> to ""end"" is set.
   * @param value The array that contains the Boolean string.
   * @throws COM.velderia.api.client.BrokerException
   */
  public void setBooleanSeqField( String field_name, int src_offset, int dest_offset, int n, boolean[] value ) throws BrokerException {
    try {
      this.setSequenceFieldInternal( field_name, BrokerTypeDef.FIELD_TYPE_BOOLEAN, src_offset, dest_offset, n, value);
    } catch (BrokerException ex) {
      ex.tag("BrokerEvent.setBooleanSeqField");
      throw ex;
    }
  }

  /**
   * Sets the value of a sequence field in a <tt>BrokerEvent</tt> to a substring of a broker date array.
   *
   * @param field_name The name of the field to set.
   * @param src_offset The starting offset of the new substring in the array.
   * @param dest_offset The starting offset of the value that needs to be set.<br>
   * <tt>-1</tt> indicates ""end"".
   * @param n The number of Dates to set. If this parameter is set to
   * <tt>-1</tt>, the entire sequence from
   * <i>src_offset</i> through ""end"" is set.
   * @param value The array that contains the date string.
   * @throws COM.velderia.api.client.BrokerException
   */
  public void setDateSeqField( String field_name, int src_offset, int dest_offset, int n, BrokerDate[] value ) throws BrokerException {
    try {
      this.setSequenceFieldInternal( field_name, BrokerTypeDef.FIELD_TYPE_DATE, src_offset, dest_offset, n, value );
    } catch (BrokerException ex) {
      ex.tag("BrokerEvent.setDateSeqField");
      throw ex;
    }
  }

  /**
   * Sets the value of a sequence field in a <tt>BrokerEvent</tt> to a substring of a character array.
   *
   * @param field_name The name of the field to set.
   * @param src_offset The starting offset of the new substring in the array.
   * @param dest_offset The starting offset of the value that needs to be set.<br>
   * <tt>-1</tt> indicates ""end"".
   * @param n The number of characters to set. If this parameter is set to
   * <tt>-1</tt>, the entire sequence from
   * <i>src_offset</i> through ""end"" is set.
   * @param value The array that contains the character string.
   * @throws COM.velderia.api.client.BrokerException
   */
  public void setCharSeqField( String field_name, int src_offset, int dest_offset, int n, char[] value ) throws BrokerException {
    try {
      this.setSequenceFieldInternal( field_name, BrokerTypeDef.FIELD_TYPE_CHAR, src_offset, dest_offset, n, value);
    } catch (BrokerException ex) {
      ex.tag("BrokerEvent.setCharSeqField");
      throw ex;
    }
  }

  /**
   * Sets the value of a sequence field in a <tt>BrokerEvent</tt> to a substring of a 16-bit character array.
   *
   * @param field_name The name of the field to set.
   * @param src_offset The starting offset of the new substring in the array.
   * @param dest_offset The starting offset of the value that needs to be set.<br>
   * <tt>-1</tt> indicates ""end"".
   * @param n The number of characters to set. If this parameter is set to
   * <tt>-1</tt>, the entire sequence from
   * <i>src_offset</i> to ""end"" is set.
   * @param value The array that contains the 16-bit character string.
   * @throws COM.velderia.api.client.BrokerException
   */
  public void setUCCharSeqField( String field_name, int src_offset, int dest_offset, int n, char[] value ) throws BrokerException {
    try {
      this.setSequenceFieldInternal( field_name, BrokerTypeDef.FIELD_TYPE_UNICODE_CHAR, src_offset, dest_offset, n, value);
    } catch (BrokerException ex) {
      ex.tag("BrokerEvent.setUCCharSeqField");
      throw ex;
    }
  }

  /**
   * Sets the value of a sequence field in a <tt>BrokerEvent</tt> to a substring of a string array.
   *
   * @param field_name The name of the field to set.
   * @param src_offset The starting offset of the new substring in the array.
   * @param dest_offset The starting offset of the value that will be set.<br>
   * <tt>-1</tt> indicates ""end"".
   * @param n The number of strings to set. If this parameter is set to
   * <tt>-1</tt>, the entire sequence from
   * <i>src_offset</i> through ""end"" is set.
   * @param value The array that contains the string.
   * @throws COM.velderia.api.client.BrokerException
   */
  public void setStringSeqField( String field_name, int src_offset, int dest_offset, int n, String[] value ) throws BrokerException {
    try {
      this.setSequenceFieldInternal( field_name, BrokerTypeDef.FIELD_TYPE_STRING, src_offset, dest_offset, n,value );
    } catch (BrokerException ex) {
      ex.tag("BrokerEvent.setStringSeqField");
      throw ex;
    }
  }

  /**
   * Sets the value of a sequence field in a <tt>BrokerEvent</tt> to a substring of a 16-bit string array.
   *
   * @param field_name The name of the field to set.
   * @param src_offset The starting offset of the new substring in the array.
   * @param dest_offset The starting offset of the value that needs to be set.<br>
   * <tt>-1</tt> indicates ""end"".
   * @param n The number of 16-bit strings to set. If this parameter is set to
   * <tt>-1</tt>, the entire sequence from
   * <i>src_offset</i> through ""end"" is set.
   * @param value The array that contains the 16-bit string.
   * @throws COM.velderia.api.client.BrokerException
   */
  public void setUCStringSeqField( String field_name, int src_offset, int dest_offset, int n, String[] value ) throws BrokerException {
    try {
      this.setSequenceFieldInternal( field_name, BrokerTypeDef.FIELD_TYPE_UNICODE_STRING, src_offset, dest_offset, n,value );
    } catch (BrokerException ex) {
      ex.tag("BrokerEvent.setUCStringSeqField");
      throw ex;
    }
  }

  /**
   * Sets a sequence field in a <tt>BrokerEvent</tt> to an empty sequence of unknown type.
   *
   * @param field_name The name of the unknown field to set.
   * @throws COM.velderia.api.client.BrokerException
   */
  void setUnknownSeqField( String field_name ) throws BrokerException {
    try {
	    // An empty int array with type 0 records the field as a sequence of unknown element type.
	    int[] value = new int[0];
      this.setSequenceFieldInternal( field_name, (short) 0, 0, 0, 0, value );
    } catch (BrokerException ex) {
      ex.tag("BrokerEvent.setUnknownSeqField");
      throw ex;
    }
  }

  /**
   * Sets the value of a sequence field in a <tt>BrokerEvent</tt>.
   *
   * @param field_name The name of the sequence field to set.
   * @param field_type The type ID of the sequence elements to set.
   * @param src_offset The starting offset of the new substring in the array.
   * @param dest_offset The starting offset of the value that needs to be set. <br>
   * <tt>-1</tt> indicates ""end"".
   * @param n The number of elements to set. If this value is set to
   * <tt>BrokerEvent.ENTIRE_SEQUENCE</tt>, the entire sequence from
   * <i>src_offset</i> through ""end"" is set.
   * @param value The array to set the value of the sequence field with.
   * @throws COM.velderia.api.client.BrokerException
   */
  public void setSequenceField( String field_name, short field_type, int src_offset, int dest_offset, int n, Object value ) throws BrokerException {
    try {
      // Type 0 is reserved for internal unknown-type sequences and is refused from the public
      // method.
      if ( field_type == 0 ) {
        throw new BrokerInvalidTypeException( 8960, BrokerException.MINOR_INVALID_TYPE );
      }
      this.setSequenceFieldInternal( field_name, field_type, src_offset, dest_offset, n, value );
    }catch (BrokerException ex) {
	    ex.tag("BrokerEvent.setSequenceField");
	    throw ex;
    }
  }

  /**
   * Package internal method to set a sequence field.
   */
  void setSequenceFieldInternal( String field_name, short field_type, int src_offset, int
	dest_offset, int n, Object value ) throws BrokerException {

    // The definition is fetched once here and passed down so callers holding a definition can skip
    // the lookup.
    BrokerTypeDef def = this.getTypeDefInternal();
    this.setSequenceFieldInternalWithDef( field_name, field_type, src_offset, dest_offset, n, value, def );
  }

  /**
   * Package internal method to set a sequence field.
   */
  void setSequenceFieldInternalWithDef( String field_name, short field_type, int
	src_offset, int dest_offset, int n, Object value, BrokerTypeDef def ) throws BrokerException {

    BrokerTypeDef field_def;
    int validation_type;
    String temp_field_name = null;

    if ( field_name == null ) {
      throw new BrokerNullParameterException( 7219, BrokerException.MINOR_NULL_PARAM, "field_name" );
    }
    if ( value == null ) {
      throw new BrokerNullParameterException( 7220, BrokerException.MINOR_NULL_PARAM, "value" );
    }

    // Protected envelope fields may not be set.
    if ( field_name.startsWith("_env.") ) {
      // Only protected envelope names throw here, and only when setting the envelope is not
      // allowed.
      try {
        temp_field_name = field_name.substring(5);
        checkSetEnvField( temp_field_name, field_name );
      }
      catch (BrokerException ex) {
        throw ex;
      }
    }

    // Make sure we unpack if we are in packed mode
    if ( !field_name.startsWith("_env.") && !field_name.equals("_env") && this.wire_event != null ) {
      this.native_event = NativePacker.unpackEvent( this.wire_event );
      this.wire_event = null;
    }
    // Send us down the reflect path
    else if ( this.reflect_event != null ) {
      // The reflect path skips definition checks; type matching is left to the reflect storage.
      this.reflect_event.setSequenceFieldInternal( field_name, field_type, src_offset, dest_offset, n, value );
      this.dirty = true;
      return;
    }

    // Without a def, envelope fields are checked against the envelope def.
    temp_field_name = field_name;
    if ( def == null ) {
      if ( field_name.equals("_env") ) {
        temp_field_name = "";
        // Envelope fields are checked against the shared envelope definition with the prefix
        // removed, for example "_env.tag" is looked up as "tag".
        def = BrokerTypeCache.getEnvelopeDef();
      }
      else if ( field_name.startsWith("_env.") ) {
        temp_field_name = field_name.substring(5);
        def = BrokerTypeCache.getEnvelopeDef();
      }
    }
    // Envelope fields keep type 0, which still requires the field to be declared in the envelope
    // definition.
    validation_type = 0;
    if ( def != null ) {
      // Do not take the validation type for envelope field uses.
      if ( !field_name.startsWith("_env.") && !field_name.equals("_env") ) {
        validation_type = def.getValidationType();
        // The user can turn off client validation.
        if ( this.client_validation == false )
          validation_type = 1;
      }
      if ( validation_type == 0 ||
           validation_type == 1 ||
           validation_type == 2 )
      {
        try {
          field_def = def.getFieldDefInternal( field_name, temp_field_name );
          // 129 is the sequence type; the field must be declared as a sequence before its element
          // type is compared.
          if ( field_def.getFieldTypeInternal(null) != BrokerTypeDef.FIELD_TYPE_SEQUENCE ) {
            throw new BrokerFieldTypeMismatchException( 7221, BrokerException.MINOR_SEQUENCE_FIELD_TYPE_MISMATCH, field_name, field_type );
          }
          // A string sequence may be written into a field declared as a 16-bit string sequence;
          // the type is widened to match.
          if (field_type == BrokerTypeDef.FIELD_TYPE_STRING && field_def.getFieldType("[]") == BrokerTypeDef.FIELD_TYPE_UNICODE_STRING )
            field_type = BrokerTypeDef.FIELD_TYPE_UNICODE_STRING;
          if (field_type != field_def.getFieldType("[]")) {
            throw new BrokerFieldTypeMismatchException( 7222, BrokerException.MINOR_SEQUENCE_FIELD_TYPE_MISMATCH, field_name, field_type );
          }
        }
        catch (BrokerFieldNotFoundException ex) {
          // Only validation type 2 allows undeclared fields.
          if ( validation_type != 2 ) {
            throw ex;
          }
        }
      }
    }
    // The flag is set before the write, so a failing write still marks the event modified.
    this.dirty = true;
    this.native_event.setSequenceField( field_name, field_type, src_offset, dest_offset, n, value, true );
  }

  /**
   * Sets the number of elements in a sequence. <br>
   * If the sequence size increases, then new entries are created. <br>
   * If the sequence shrinks, then the unrequired elements are discarded.
   *
   * @param field_name The name of the sequence for which to set the size.
   * @param size The number of elements to set in the array.
   * @throws COM.velderia.api.client.BrokerException
   */
  public void setSequenceFieldSize( String field_name, int size ) throws BrokerException {
    BrokerTypeDef def;
    BrokerTypeDef field_def;
    // The placeholder type is passed only when a definition exists; undeclared fields under type 2
    // pass this value on unchanged.
    short type = BrokerTypeDef.FIELD_TYPE_SPECIAL_UNKNOWN;
    String temp_field_name;
    int validation_type;

    try {
      if ( field_name == null ) {
        throw new BrokerNullParameterException( 7223, BrokerException.MINOR_NULL_PARAM, "field_name" );
      }

      // Protected envelope fields may not be set.
      if ( field_name.startsWith("_env.") ) {
        temp_field_name = field_name.substring(5);
        checkSetEnvField( temp_field_name, field_name );
      }

     // Make sure we unpack if we are in packed mode
      if ( ( this.native_event == null || ( !field_name.startsWith("_env.") && !field_name.equals("_env") ) ) && this.wire_event != null ) {
        this.native_event = NativePacker.unpackEvent( this.wire_event );
        this.wire_event = null;
      }
      // Send us down the reflect path
      else if ( this.reflect_event != null ) {
        this.reflect_event.setSequenceFieldSize( field_name, size );
        this.dirty = true;
        return;
      }

      def = this.getTypeDefInternal();
      validation_type = 0;
      temp_field_name = field_name;
      if ( def == null ) {
        if ( field_name.equals("_env") ) {
          temp_field_name = "";
          def = BrokerTypeCache.getEnvelopeDef();
        }
        else if ( field_name.startsWith("_env.") ) {
          temp_field_name = field_name.substring(5);
          def = BrokerTypeCache.getEnvelopeDef();
        }
      }
      if ( def != null ) {
        if ( !field_name.startsWith("_env.") && !field_name.equals("_env") ) {
          // The user can turn off client validation.
          validation_type = def.getValidationType();
          if ( !this.client_validation )
            validation_type = 1;
        }
        if ( validation_type == 0 ||
             validation_type == 1 ||
             validation_type == 2 )
        {
          try {
            field_def = def.getFieldDefInternal(field_name, temp_field_name);
            // A size can only be set on a field declared as a sequence.
            if ( field_def.getFieldType("") != BrokerTypeDef.FIELD_TYPE_SEQUENCE )
              throw new BrokerFieldTypeMismatchException( 7224, BrokerException.MINOR_FIELD_NOT_SEQUENCE, field_name );
            type = field_def.getFieldType("[]"); // The element type.
          }
          catch (BrokerFieldNotFoundException ex) {
            // Only validation type 2 allows undeclared fields.
            if ( validation_type != 2 )
              throw ex;
          }
        }
      }
      this.dirty = true;
      // With no definition the element type is sent as -1 so the native event keeps or infers it.
      this.native_event.setSequenceFieldLength( field_name, size, (def != null) ? type : (short) -1 );
    } catch (BrokerException ex) {
      ex.tag("BrokerEvent.setSequenceFieldSize");
      throw ex;
    }

  }


  /**
   * Sets a struct in a <tt>BrokerEvent</tt> to a <tt>BrokerEvent</tt>.
   *
   * @param field_name The name of the field to set.
   * @param value The <tt>BrokerEvent</tt> previously created that you want to create a struct in
   * this <tt>BrokerEvent</tt>.
   * @throws COM.velderia.api.client.BrokerException
   */
  public void setStructFieldFromEvent( String field_name, BrokerEvent value ) throws BrokerException {
    try {
      this.setStructFieldFromEventInternal( field_name, value );
    } catch (BrokerException ex) {
      ex.tag("BrokerEvent.setStructFieldFromEvent");
      throw ex;
    }
  }

  /**
   * Package internal method to set struct field from <tt>BrokerEvent</tt>.
   */
  void setStructFieldFromEventInternal( String field_name, BrokerEvent value ) throws BrokerException {

    BrokerTypeDef def;
    BrokerTypeDef field_def = null;
    String temp_field_name;
    int validation_type;

    if ( value == null ) {
      throw new BrokerNullParameterException( 7225, BrokerException.MINOR_NULL_PARAM, "value" );
    }

    // A null name is treated as "".
    if ( field_name == null )
      field_name = "";

    // Make sure we unpack if we are in packed mode
    if ( !field_name.startsWith("_env.") && !field_name.equals("_env") && this.wire_event != null ) {
      this.native_event = NativePacker.unpackEvent( this.wire_event );
      this.wire_event = null;
    }
    // Send us down the reflect path
    else if ( this.reflect_event != null && value.reflect_event != null ) {
      this.reflect_event.setStructFieldFromEvent( field_name, value.reflect_event );
      this.dirty = true;
      return;
    }

    def = this.getTypeDefInternal();
    temp_field_name = field_name;
    if ( def == null ) {
      if ( field_name.equals("_env") ) {
        temp_field_name = "";
        def = BrokerTypeCache.getEnvelopeDef();
      }
      else if ( field_name.startsWith("_env.") ) {
        temp_field_name = field_name.substring(5);
        def = BrokerTypeCache.getEnvelopeDef();
      }
    }

    validation_type = 0;
    if ( def != null ) {
      if ( !field_name.startsWith("_env.") && !field_name.equals("_env") ) {
        // The user can turn off client validation.
        validation_type = def.getValidationType();
        if ( this.client_validation == false )
          validation_type = 1;
      }
      if ( validation_type == 0 ||
           validation_type == 1 ||
           validation_type == 2 )
      {
        try {
          field_def = def.getFieldDefInternal(field_name, temp_field_name);
          // 130 is a struct and 32767 an event-typed field; either may receive a struct value.
          if ( field_def.getFieldTypeInternal(null) != BrokerTypeDef.FIELD_TYPE_STRUCT && field_def.getFieldType(null) != BrokerTypeDef.FIELD_TYPE_EVENT ) {
            throw new BrokerFieldTypeMismatchException( 7226, BrokerException.MINOR_FIELD_NOT_STRUCT, field_name );
          }
        }
        catch (BrokerFieldNotFoundException ex) {
          // Only validation type 2 allows undeclared fields.
          if ( validation_type != 2 )
            throw ex;
        }
      }
    }

    // If we have a reflect event re-set the body on a reflect packer.
    if (this.reflect_event != null ) {
      // A native value put into a reflect event needs the field's storage class to build a
      // matching reflect object.
      Class cls = this.reflect_event.getStructFieldTypeClass(field_name);
      if ( cls == null ) {
        throw new BrokerFieldTypeMismatchException( 9133, BrokerException.MINOR_FIELD_NOT_STRUCT, field_name );
      }
      ReflectEvent re = new ReflectEvent( this.the_client, this.event_type_name, cls );
      re.fromBrokerEventStruct( value );
      this.reflect_event.setStructFieldFromEvent( field_name, re );
      this.dirty = true;
    }
    // Set the binary form
    else {
      // A reflect value is converted to a native copy so its body can be stored; the caller's
      // event is unchanged.
      value = forceNativeEvent( value );
      // Validate the struct if possible.
      if ( field_def != null ) {
        // The body is checked against the field definition only when one was found; undeclared
        // fields under type 2 are not validated.
        value.native_event.getBody().validate( field_def );
      }
      // The struct body object is stored, not copied, so later changes to the source event can
      // show through.
      this.native_event.setField( field_name, BrokerTypeDef.FIELD_TYPE_STRUCT, value.native_event.getBody(), true );
      this.dirty = true;
    }
  }

  // Returns a native copy of a reflect event, or the event itself.
  private static BrokerEvent forceNativeEvent( BrokerEvent evt ) throws BrokerException {
    if ( evt.reflect_event != null ) {
      // The copy has no client, so it is built without a definition.
      BrokerEvent be = new BrokerEvent( null, evt.event_type_name );
      evt.reflect_event.toBrokerEvent( be );
      evt = be;
    }
    return evt;
  }

  /**
   * Sets a sequence field of structs in a <tt>BrokerEvent</tt> to a sequence of <tt>BrokerEvent</tt>s.
   *
   * @param field_name The name of the field to set.
   * @param src_offset The starting offset of the new string in the array.
   * @param dest_offset The starting offset of the value that needs to be set. <br>
   * <tt>-1</tt> indicates ""end"".
   * @param n The number of elements to set. If this value is set to <tt>BrokerEvent.ENTIRE_SEQUENCE</tt>, the entire sequence from
   * <i>src_offset</i> through ""end"" is set.
   * @param value The array to set the values of the sequence field with.
   * @throws COM.velderia.api.client.BrokerException
   */
  public void setStructSeqFieldFromEvents( String field_name, int src_offset, int dest_offset, int n, BrokerEvent[] value ) throws BrokerException {
    BrokerTypeDef def;
    BrokerTypeDef field_def = null;
    String temp_field_name;
    int validation_type;
    int length;

    try {
      if ( field_name == null ) {
        throw new BrokerNullParameterException( 7227, BrokerException.MINOR_NULL_PARAM, "field_name" );
      }
      if (value == null) {
        throw new BrokerNullParameterException( 7228, BrokerException.MINOR_NULL_PARAM, "value");
      }

      // Make sure we unpack if we are in packed mode
      if ( !field_name.startsWith("_env.") && !field_name.equals("_env") && this.wire_event != null ) {
        this.native_event = NativePacker.unpackEvent( this.wire_event );
        this.wire_event = null;
      }
      // Length is computed different depending on source.
      if ( n == ENTIRE_SEQUENCE ) {
        // For example, 10 events and src_offset 3 gives a length of 7.
        length = value.length - src_offset;
      }
      else {
        length = n;
      }

      // Send us down the reflect path
      if ( this.reflect_event != null ) {
        boolean all_reflect = true;

        // A null element in the range throws NullPointerException here rather than a broker
        // exception.
        for ( int i = src_offset; i < src_offset + length; i+=1 ) {
          if ( value[i].reflect_event == null ) {
            all_reflect = false;
            break;
          }
        }

        // Use reflect_event
        if ( all_reflect ) {
          ReflectEvent[] re = new ReflectEvent[length];

          for ( int i = src_offset; i < src_offset + length; i+=1 ) {
            re[i - src_offset] = value[i].reflect_event;
          }
          // The reflect copy already starts at index 0, so the source offset passed on is 0.
          this.reflect_event.setStructSeqFieldFromEvents( field_name, 0, dest_offset, length, re );
          this.dirty = true;
          return;
        }
      }
      def = this.getTypeDefInternal();
      temp_field_name = field_name;
      if ( def == null ) {
        if ( field_name.equals("_env") ) {
          temp_field_name = "";
          def = BrokerTypeCache.getEnvelopeDef();
        }
        else if ( field_name.startsWith("_env.") ) {
          temp_field_name = field_name.substring(5);
          def = BrokerTypeCache.getEnvelopeDef();
        }
      }
      validation_type = 0;
      if ( def != null ) {
        if ( !field_name.startsWith("_env.") && !field_name.equals("_env") ) {
          // The user can turn off client validation.
          validation_type = def.getValidationType();
          if ( this.client_validation == false )
          validation_type = 1;
        }
        if ( validation_type == 0 ||
             validation_type == 1 ||
             validation_type == 2 )
        {
          try {
            field_def = def.getFieldDefInternal(field_name, temp_field_name);
            if ( field_def.getFieldTypeInternal(null) != BrokerTypeDef.FIELD_TYPE_SEQUENCE ) {
              throw new BrokerFieldTypeMismatchException( 7729, BrokerException.MINOR_SEQUENCE_FIELD_TYPE_MISMATCH, field_name, BrokerTypeDef.FIELD_TYPE_STRUCT );
            }
            field_def = field_def.getFieldDefInternal("[]", "[]");
            // Validate the structs if possible.
            for ( int i = src_offset; i < src_offset + length; i+=1 ) {
              forceNativeEvent( value[i] ).native_event.getBody().validate( field_def );
            }
          }
          catch (BrokerFieldNotFoundException ex) {
            // Only validation type 2 allows undeclared fields.
            if ( validation_type != 2 )
              throw ex;
          }
        }
      }

      if ( this.reflect_event == null ) {
        boolean all_native = true;

        for ( int i = src_offset; i < src_offset + length; i+=1 ) {
          if ( value[i].reflect_event != null ) {
            all_native = false;
            break;
          }
        }
        // Reduce value to a subset of native_events.
        // Recompute the offset and length from src.
        if ( !all_native ) {
          BrokerEvent[] be = new BrokerEvent[length];

          for ( int i = src_offset; i < src_offset + length; i+=1 ) {
            be[i - src_offset] = forceNativeEvent( value[i] );
          }
          // The reduced array begins with the first element of the range, so the offset resets to
          // 0.
          src_offset = 0;
          value = be;
        }

        // Copy the native structs for this field.
        NativeStruct[] native_array = new NativeStruct[value.length];
        // Only elements in the requested range are converted; the others stay null.
        for ( int i = src_offset; i < src_offset + length; i+=1 ) {
          native_array[i] = value[i].native_event.getBody();
        }
        this.dirty = true;
        // n, not the computed length, is passed on so ENTIRE_SEQUENCE keeps its meaning in the
        // native event.
        this.native_event.setSequenceField( field_name, BrokerTypeDef.FIELD_TYPE_STRUCT, src_offset, dest_offset, n, native_array, true);
      }
      // Set the Sequence from the array of Structs as Events
      else {
        Class cls = null;
        ReflectEvent[] re = new ReflectEvent[length];

        for ( int i = src_offset; i < src_offset + length; i+=1 ) {
          // Move value to re.
          if ( value[i].reflect_event != null ) {
            re[i - src_offset] = value[i].reflect_event;
          }
          else {
            // A reflect element needs the storage class of the field.
            if ( cls == null ) {
              // The storage class is looked up once and reused for every native element.
              cls = this.reflect_event.getStructFieldTypeClass(field_name + "[]");
              if ( cls == null ) {
                throw new BrokerFieldTypeMismatchException( 9133, BrokerException.MINOR_FIELD_NOT_STRUCT, field_name );
              }
            }
            re[i - src_offset] = new ReflectEvent( this.the_client, this.event_type_name, cls );
            // Populate the reflect_event with native event struct.
            re[i - src_offset].fromBrokerEventStruct( value[i] );
          }
        }

        this.reflect_event.setStructSeqFieldFromEvents( field_name, 0, dest_offset, length, re );
        this.dirty = true;
      }
    } catch (BrokerException ex) {
      ex.tag("BrokerEvent.setStructSeqFieldFromEvents");
      throw ex;
    }
  }

  /**
   * Sets the value of a field in a <tt>BrokerEvent</tt>.
   *
   * @param field_name The name of the field to set.
   * @param field_type The type ID of the field to set.
   * @param object_value The new value of the field. For a struct field this is a <tt>BrokerEvent</tt>.
   * @throws COM.velderia.api.client.BrokerException
   */
  public void setField(String field_name, short field_type, Object object_value)throws BrokerException {
		String temp_field_name = null;
    try {
      if ( field_type == 0 ) {
        throw new BrokerInvalidTypeException( 8959, BrokerException.MINOR_INVALID_TYPE );
      }
      if ( object_value == null ) {
        throw new BrokerNullParameterException( 7231, BrokerException.MINOR_NULL_PARAM, "value" );
      }
      if( field_name == null ) {
        throw new BrokerNullParameterException( 9563, BrokerException.MINOR_NULL_PARAM, "field_name" );
      }
      else {
        this.setFieldInternal( field_name,field_type,object_value);
      }
    } catch (BrokerException ex) {
      ex.tag("BrokerEvent.setField");
      throw ex;
    }
  }

  /**
   * Package private field set.
   */
  void setFieldInternal(String field_name, short field_type, Object object_value)
          throws BrokerException {
    BrokerTypeDef def = this.getTypeDefInternal();
    this.setFieldInternalWithDef(field_name, field_type, object_value, def);
  }

  void setFieldInternalWithDef(String field_name, short field_type, Object object_value,BrokerTypeDef def)
          throws BrokerException {
    String temp_field_name = null;
    short actual_type = (short) 0;
    int validation_type = 0;

    if (field_name == null) {
      throw new BrokerNullParameterException(7230, BrokerException.MINOR_NULL_PARAM, "field_name");
    }
    if (object_value == null) {
      throw new BrokerNullParameterException(7231, BrokerException.MINOR_NULL_PARAM, "value");
    }
    // Sequences must go through the sequence setters; a single-value set cannot hold one.
    if(field_type == BrokerTypeDef.FIELD_TYPE_SEQUENCE) {
      throw new BrokerInvalidTypeException(7232,BrokerException.MINOR_CANNOT_SET_SEQUENCE);
    }
    if(field_type == BrokerTypeDef.FIELD_TYPE_STRUCT) {
      if(object_value instanceof BrokerEvent) {
        // The flag is set before delegation; the struct setter also sets it on success.
        this.dirty = true;
        this.setStructFieldFromEventInternal(field_name,(BrokerEvent)object_value);
      } else {
        throw new BrokerFieldTypeMismatchException(7233,BrokerException.MINOR_PARAM_MISMATCH);
      }
    }
    else {
      // Protected envelope fields may not be set.
       if ( field_name.startsWith("_env.") ) {
        try {
          temp_field_name = field_name.substring(5);
          checkSetEnvField( temp_field_name, field_name );
        }
        catch (BrokerException ex) {
          throw ex;
        }
      }
       // Envelope names trigger an unpack only when there is no native body to write to.
       if ((this.native_event == null || (!field_name.startsWith("_env.") && !field_name.equals("_env"))) &&  this.wire_event != null ) {
        this.native_event = NativePacker.unpackEvent(this.wire_event);
        this.wire_event = null;
      }
      // Send us down the reflect path
      else if ( this.reflect_event != null ) {
        this.reflect_event.setFieldInternal( field_name, field_type, object_value );
        this.dirty = true;
        return;
      }

      // Without a def, envelope fields are checked against the envelope def.
      temp_field_name = field_name;
      if ( def == null ) {
        if ( field_name.equals("_env") ) {
          temp_field_name = "";
          def = BrokerTypeCache.getEnvelopeDef();
        }
        else if ( field_name.startsWith("_env.") ) {
          try {
            temp_field_name = field_name.substring(5);
            def = BrokerTypeCache.getEnvelopeDef();
          }
          catch (BrokerException ex) {
            throw ex;
          }
        }
      }
      if (def != null) {
        // Do not take the validation type for envelope field uses.
        if (!field_name.startsWith("_env.") && !field_name.equals("_env")) {
          validation_type = def.getValidationType();
          // The user can turn off client validation.
          if (this.client_validation == false)
            validation_type = 1;
        }
        if (validation_type == 0 ||
            validation_type == 1 ||
            validation_type == 2)
        {
          try {
            // A string may be stored in a field declared as a 16-bit string.
            actual_type = def.getFieldTypeInternal(temp_field_name);
            // A string may go into a field declared as a 16-bit string; the type is widened before
            // the equality check.
            if (field_type == BrokerTypeDef.FIELD_TYPE_STRING && actual_type == BrokerTypeDef.FIELD_TYPE_UNICODE_STRING) {
              field_type = BrokerTypeDef.FIELD_TYPE_UNICODE_STRING;
            }
            if (field_type != def.getFieldTypeInternal(temp_field_name)) {
              throw new BrokerFieldTypeMismatchException(7234,BrokerException.MINOR_FIELD_TYPE_MISMATCH,field_name,field_type);
            }
          }
          catch (BrokerFieldNotFoundException ex) {
            // Only validation type 2 allows undeclared fields.
            if ( validation_type != 2 ) {
              throw ex;
            }
          }
        }
      }
      this.dirty = true;
      // Under validation type 3 no definition check is done and any type is stored.
      this.native_event.setField( field_name, field_type,  object_value, true );
    }
  }

  /**
   * Performs the same function as the
   * <tt>setField(field_name,field_type,object_value)</tt> method.
   *
   * @param field_name The name of the field to set.
   * @param field The field to be set.
   * @throws COM.velderia.api.client.BrokerException
   */
  public void setField( String field_name, BrokerField field ) throws BrokerException {
    String temp_field_name = null;
    try {
    if ( field_name == null ) {
      throw new BrokerNullParameterException( 7235, BrokerException.MINOR_NULL_PARAM, "field_name" );
    }
    if (field == null) {
      throw new BrokerNullParameterException( 7236, BrokerException.MINOR_NULL_PARAM, "field");
    }
    this.setFieldInternal( field_name, field.type, field.value );
    } catch (BrokerException ex) {
      ex.tag("BrokerEvent.setField");
      throw ex;
    }
  }

  /**
   * Returns the value of a field in a <tt>BrokerEvent</tt> as a signed byte.
   *
   * @param field_name The name of the field to search for.
   * @return The value of the field as a signed byte.
   * @throws COM.velderia.api.client.BrokerException
   */
  public byte getByteField(String field_name) throws BrokerException {
    BrokerField field;

    try {
      field = this.getFieldInternal(field_name);
      // The value class is checked as well as the type code, so a mislabelled value throws a
      // mismatch instead of ClassCastException.
      if ((field.type == BrokerTypeDef.FIELD_TYPE_BYTE) &&
	 	      (field.value instanceof Byte))
        return ((Byte) field.value).byteValue();
      else
        throw new BrokerFieldTypeMismatchException(7237, BrokerException.MINOR_FIELD_TYPE_MISMATCH, field_name, BrokerTypeDef.FIELD_TYPE_BYTE);
    } catch (BrokerException ex) {
      ex.tag("BrokerEvent.getByteField");
      throw ex;
    }
  }

  /**
   * Returns the value of a field in a <tt>BrokerEvent</tt> as a signed 16-bit integer.
   *
   * @param field_name The name of the field to search for.
   * @return The value of the field as a signed 16-bit integer.
   * @throws COM.velderia.api.client.BrokerException
   */
  public short getShortField( String field_name ) throws BrokerException {
    BrokerField field;

    try {
    field = this.getFieldInternal(field_name);
    if ( (field.type == BrokerTypeDef.FIELD_TYPE_SHORT) &&
         (field.value instanceof Short) ) {
       return ((Short) field.value).shortValue();
     }
    else {
      throw new BrokerFieldTypeMismatchException( 7238, BrokerException.MINOR_FIELD_TYPE_MISMATCH, field_name, BrokerTypeDef.FIELD_TYPE_SHORT );
    }
    } catch (BrokerException ex) {
      ex.tag("BrokerEvent.getShortField");
      throw ex;
    }
  }

  /**
   * Returns the value of a field in a <tt>BrokerEvent</tt> as a signed 32-bit integer.
   *
   * @param field_name The name of the field to search for.
   * @return The value of the field as a signed 32-bit integer.
   * @throws COM.velderia.api.client.BrokerException
   */
  public int getIntegerField( String field_name ) throws BrokerException {
    try {
      return this.getIntegerFieldInternal( field_name );
    } catch (BrokerException ex) {
      ex.tag("BrokerEvent.getIntegerField");
      throw ex;
    }
  }

  /**
   * Internal package only method to support internals.
   */
  int getIntegerFieldInternal(String field_name) throws BrokerException {
    BrokerField field = this.getFieldInternal(field_name);
    if ((field.type == BrokerTypeDef.FIELD_TYPE_INT) && (field.value instanceof Integer)) {
       return ((Integer) field.value).intValue();
     }
    throw new BrokerFieldTypeMismatchException( 7239, BrokerException.MINOR_FIELD_TYPE_MISMATCH, field_name, BrokerTypeDef.FIELD_TYPE_INT);
  }

  /**
   * Returns the value of a field in a <tt>BrokerEvent</tt>as a signed
   * 64-bit integer.
   *
   * @param field_name The name of the field to search for.
   * @return The value of the field as a signed 64-bit integer.
   * @throws COM.velderia.api.client.BrokerException
   */
  public long getLongField( String field_name ) throws BrokerException {
    try {
      return this.getLongFieldInternal(field_name);
    } catch (BrokerException ex) {
    ex.tag("BrokerEvent.getLongField");
      throw ex;
    }
  }

  /**
   * Internal package only method to support internals.
   */
  long getLongFieldInternal( String field_name ) throws BrokerException {
    BrokerField field = this.getFieldInternal(field_name);
    if ((field.type == BrokerTypeDef.FIELD_TYPE_LONG) && (field.value instanceof Long)) {
        return ((Long) field.value).longValue();
      }
    throw new BrokerFieldTypeMismatchException( 7240, BrokerException.MINOR_FIELD_TYPE_MISMATCH, field_name, BrokerTypeDef.FIELD_TYPE_LONG );
  }

  /**
   * Returns the value of a field in a <tt>BrokerEvent</tt> as a float.
   *
   * @param field_name The name of the field to search for.
   * @return The value of the field as a float.
   * @throws COM.velderia.api.client.BrokerException
   */
  public float getFloatField( String field_name ) throws BrokerException {
    BrokerField field;

    try {
      field = this.getFieldInternal( field_name );
      if ( (field.type == BrokerTypeDef.FIELD_TYPE_FLOAT) && (field.value instanceof Float) ) {
         return ((Float) field.value).floatValue();
      }
      else {
        throw new BrokerFieldTypeMismatchException( 7241, BrokerException.MINOR_FIELD_TYPE_MISMATCH, field_name, BrokerTypeDef.FIELD_TYPE_FLOAT );
      }
    } catch (BrokerException ex) {
      ex.tag("BrokerEvent.getFloatField");
      throw ex;
    }
  }

  /**
   * Returns the value of a field in a <tt>BrokerEvent</tt> as a double.
   *
   * @param field_name The name of the field to search for.
   * @return The value of the field as a double.
   * @throws COM.velderia.api.client.BrokerException
   */
  public double getDoubleField( String field_name ) throws BrokerException {
    BrokerField field;

    try {
    field = this.getFieldInternal( field_name );
    if ( (field.type == BrokerTypeDef.FIELD_TYPE_DOUBLE) && (field.value instanceof Double) ) {
          return ((Double) field.value).doubleValue();
       }
       else {
        throw new BrokerFieldTypeMismatchException( 7242, BrokerException.MINOR_FIELD_TYPE_MISMATCH, field_name, BrokerTypeDef.FIELD_TYPE_DOUBLE );
       }
    } catch (BrokerException ex) {
      ex.tag("BrokerEvent.getDoubleField");
      throw ex;
    }
  }

  /**
   * Returns the value of a field in a <tt>BrokerEvent</tt> as a Boolean.
   *
   * @param field_name The name of the field to search for.
   * @return The value of the field as a Boolean.
   * @throws COM.velderia.api.client.BrokerException
   */
  public boolean getBooleanField(String field_name) throws BrokerException {
    try {
      return this.getBooleanFieldInternal(field_name);
    } catch (BrokerException ex) {
      ex.tag("BrokerEvent.getBooleanField");
      throw ex;
    }
  }

  /**
   * Internal package only method to support internals.
   */
  boolean getBooleanFieldInternal(String field_name) throws BrokerException {
    BrokerField field = this.getFieldInternal(field_name);
    if ((field.type == BrokerTypeDef.FIELD_TYPE_BOOLEAN) && (field.value instanceof Boolean)) {
        return ((Boolean) field.value).booleanValue();
    }
    throw new BrokerFieldTypeMismatchException( 7243, BrokerException.MINOR_FIELD_TYPE_MISMATCH, field_name, BrokerTypeDef.FIELD_TYPE_BOOLEAN );
  }

  /**
   * Returns the value of a field in a <tt>BrokerEvent</tt> as a broker date.
   *
   * @param field_name The name of the field to search for.
   * @return The value of the field as a broker date.
   * @throws COM.velderia.api.client.BrokerException
   */
  public BrokerDate getDateField( String field_name ) throws BrokerException {
    try {
     return this.getDateFieldInternal( field_name );
    } catch (BrokerException ex) {
      ex.tag("BrokerEvent.getDateField");
      throw ex;
    }

  }

  /**
   * Internal package only method to support internals.
   */
  BrokerDate getDateFieldInternal( String field_name ) throws BrokerException {
    BrokerField field = this.getFieldInternal(field_name);
    if ((field.type == BrokerTypeDef.FIELD_TYPE_DATE) && (field.value instanceof BrokerDate)) {
        return (BrokerDate) field.value;
    }
    throw new BrokerFieldTypeMismatchException( 7244, BrokerException.MINOR_FIELD_TYPE_MISMATCH, field_name, BrokerTypeDef.FIELD_TYPE_DATE );
  }

  /**
   * Returns the value of a field in a <tt>BrokerEvent</tt> as a character.
   *
   * @param field_name The name of the field to search for.
   * @return The value of the field as a character.
   * @throws COM.velderia.api.client.BrokerException
   */
  public char getCharField(String field_name) throws BrokerException {
    BrokerField field;

    try {
      field = this.getFieldInternal(field_name);
      // A char read also accepts a field stored as a 16-bit char.
      if (((field.type == BrokerTypeDef.FIELD_TYPE_CHAR) || (field.type == BrokerTypeDef.FIELD_TYPE_UNICODE_CHAR)) &&
	      (field.value instanceof Character)) {
        return ((Character) field.value).charValue();
      } else {
        throw new BrokerFieldTypeMismatchException(7245, BrokerException.MINOR_FIELD_TYPE_MISMATCH, field_name, BrokerTypeDef.FIELD_TYPE_CHAR);
      }
    } catch (BrokerException ex) {
      ex.tag("BrokerEvent.getCharField");
      throw ex;
    }
  }

  /**
   * Returns the value of a field in a <tt>BrokerEvent</tt> as a 16-bit character.
   *
   * @param field_name The name of the field to search for.
   * @return The value of the field as a 16-bit character.
   * @throws COM.velderia.api.client.BrokerException
   */
  public char getUCCharField(String field_name) throws BrokerException {
    BrokerField field;

    try {
      field = this.getFieldInternal(field_name);
      if ((field.type == BrokerTypeDef.FIELD_TYPE_UNICODE_CHAR) &&
	 	      (field.value instanceof Character))
        return ((Character) field.value).charValue();
      else
        throw new BrokerFieldTypeMismatchException(7801, BrokerException.MINOR_FIELD_TYPE_MISMATCH, field_name, BrokerTypeDef.FIELD_TYPE_UNICODE_CHAR);
    } catch (BrokerException ex) {
      ex.tag("BrokerEvent.getUCCharField");
      throw ex;
    }
  }

  /**
   * Returns the value of a field in a <tt>BrokerEvent</tt> as a string.
   *
   * @param field_name The name of the field to search for.
   * @return The value of the field as a string.
   * @throws COM.velderia.api.client.BrokerException
   */
  public String getStringField(String field_name) throws BrokerException {
    try {
      return this.getStringFieldInternal(field_name);
    } catch (BrokerException ex) {
      ex.tag("BrokerEvent.getStringField");
      throw ex;
    }
  }

  /**
   * Internal package only method to support internals.
   */
  String getStringFieldInternal(String field_name) throws BrokerException {
    String jstrvalue;
    BrokerField field;

    field = this.getFieldInternal(field_name);
    // A string read also accepts a field stored as a 16-bit string.
    if (((field.type == BrokerTypeDef.FIELD_TYPE_STRING) || (field.type == BrokerTypeDef.FIELD_TYPE_UNICODE_STRING)) &&
	      (field.value instanceof String)) {
        jstrvalue = (String) field.value;
        return jstrvalue;
    } else {
      throw new BrokerFieldTypeMismatchException(7246, BrokerException.MINOR_FIELD_TYPE_MISMATCH, field_name, BrokerTypeDef.FIELD_TYPE_STRING );
    }
  }

  /**
   * Returns the value of a field in a <tt>BrokerEvent</tt>as a 16-bit string.
   *
   * @param field_name The name of the field to search for.
   * @return The value of the field as a 16-bit string.
   * @throws COM.velderia.api.client.BrokerException
   */
  public String getUCStringField(String field_name) throws BrokerException {
    String jstrvalue;
    BrokerField field;

    try {
      field = this.getFieldInternal(field_name);
      if ((field.type == BrokerTypeDef.FIELD_TYPE_UNICODE_STRING) && (field.value instanceof String)) {
          jstrvalue = (String) field.value;
          return jstrvalue;
      } else {
        throw new BrokerFieldTypeMismatchException(7802, BrokerException.MINOR_FIELD_TYPE_MISMATCH, field_name, BrokerTypeDef.FIELD_TYPE_UNICODE_STRING );
      }
    } catch (BrokerException ex) {
      ex.tag("BrokerEvent.getUCStringField");
      throw ex;
    }
  }

  /**
   * Returns the value of a sequence field in a <tt>BrokerEvent</tt> as a substring of a byte array.
   *
   * @param field_name The name of the field to search for.
   * @param offset The starting offset of the substring in the array.
   * @param n The number of bytes to get. If this parameter is set to
   * <tt>BrokerEvent. ENTIRE_SEQUENCE</tt>, the entire string from <i>offset</i> to ""end""
   * is returned.
   * @return The substring of the sequence field.
   * @throws COM.velderia.api.client.BrokerException
   */
  public byte[] getByteSeqField( String field_name, int offset, int n ) throws BrokerException {
    BrokerField field;

    try {
      field = this.getSequenceFieldInternal( field_name, offset, n );

      if ((field.type == BrokerTypeDef.FIELD_TYPE_BYTE) && (field.value instanceof byte[] ))  {
        return (byte[]) field.value;
     }
     else
       throw new BrokerFieldTypeMismatchException( 7247, BrokerException.MINOR_SEQUENCE_FIELD_TYPE_MISMATCH, field_name, BrokerTypeDef.FIELD_TYPE_BYTE );
    } catch (BrokerException ex) {
      ex.tag("BrokerEvent.getByteSeqField");
      throw ex;
    }
  }

  /**
   * Returns the value of a sequence field in a <tt>BrokerEvent</tt> as a substring of a short array.
   *
   * @param field_name The name of the field to search for.
   * @param offset The starting offset of the substring in the array.
   * @param n The number of shorts to get. If this parameter is set to
   * <tt>BrokerEvent.ENTIRE_SEQUENCE</tt>, the entire string from
   * <i>offset</i> through ""end"" is returned.
   * @return The short array containing the desired substring of the sequence field.
   * @throws COM.velderia.api.client.BrokerException
   */
  public short[] getShortSeqField( String field_name, int offset, int n ) throws BrokerException {
    try {
      return this.getShortSeqFieldInternal( field_name, offset, n );
    } catch (BrokerException ex) {
      ex.tag("BrokerEvent.getShortSeqField");
      throw ex;
    }
  }

  /**
   * Internal package only method to support internals.
   */
  public short[] getShortSeqFieldInternal( String field_name, int offset, int n ) throws BrokerException {
    BrokerField field;

    field = this.getSequenceFieldInternal( field_name, offset, n );
    if ((field.type == BrokerTypeDef.FIELD_TYPE_SHORT) && (field.value instanceof short[])) {
      return (short[]) field.value;
    }
    throw new BrokerFieldTypeMismatchException( 7248, BrokerException.MINOR_SEQUENCE_FIELD_TYPE_MISMATCH, field_name, BrokerTypeDef.FIELD_TYPE_SHORT );
  }

  /**
   * Returns the value of a sequence field in a <tt>BrokerEvent</tt> as a substring of an integer array.
   *
   * @param field_name The name of the field to search for.
   * @param offset The starting offset of the substring in the array.
   * @param n The number of integers to get. If this parameter is set to
   * <tt>BrokerEvent.ENTIRE_SEQUENCE</tt>, the entire string from
   * <i>offset</i> through ""end"" is returned.
   * @return The integer array containing the desired substring of the sequence field.
   * @throws COM.velderia.api.client.BrokerException
   */
  public int[] getIntegerSeqField( String field_name, int offset, int n ) throws BrokerException {
    BrokerField field;

    try {
      field = this.getSequenceFieldInternal( field_name, offset, n );
      if ( (field.type == BrokerTypeDef.FIELD_TYPE_INT) && (field.value instanceof int[]) ) {
            return (int[]) field.value;
      }
      throw new BrokerFieldTypeMismatchException( 7249, BrokerException.MINOR_SEQUENCE_FIELD_TYPE_MISMATCH, field_name, BrokerTypeDef.FIELD_TYPE_INT );
    } catch (BrokerException ex) {
      ex.tag("BrokerEvent.getIntegerSeqField");
      throw ex;
    }
  }

  /**
   * Returns the value of a sequence field in a <tt>BrokerEvent</tt> as a substring of a long array.
   *
   * @param field_name The name of the field to search for.
   * @param offset The starting offset of the substring in the array.
   * @param n The number of longs to get. If this parameter is set to
   * <BR>
   * <tt>BrokerEvent.ENTIRE_SEQUENCE</tt>, the entire string from
   * <i>offset</i> through ""end"" is returned.
   * @return The long array containing the desired substring of the sequence field.
   * @throws COM.velderia.api.client.BrokerException
   */
  public long[] getLongSeqField( String field_name, int offset, int n ) throws BrokerException {
    BrokerField field;

    try {
      field = this.getSequenceFieldInternal( field_name, offset, n );
      if ((field.type == BrokerTypeDef.FIELD_TYPE_LONG) && (field.value instanceof long[])) {
          return (long []) field.value;
      }
      throw new BrokerFieldTypeMismatchException( 7250, BrokerException.MINOR_SEQUENCE_FIELD_TYPE_MISMATCH, field_name, BrokerTypeDef.FIELD_TYPE_LONG );
    } catch (BrokerException ex) {
      ex.tag("BrokerEvent.getLongSeqField");
      throw ex;
    }

  }

  /**
   * Returns the value of a sequence field in a <tt>BrokerEvent</tt> as a substring of a float array.
   *
   * @param field_name The name of the field to search for.
   * @param offset The starting offset of the substring in the array.
   * @param n The number of floats to get.<br>
   * If this parameter is set to<br>
   * <tt>BrokerEvent.ENTIRE_SEQUENCE</tt>, the entire string from
   * <i>offset</i> through ""end"" is returned.
   * @return The float array containing the desired substring of the sequence field.
   * @throws COM.velderia.api.client.BrokerException
   */
  public float[] getFloatSeqField( String field_name, int offset, int n ) throws BrokerException {
    BrokerField field;

    try {
      field = this.getSequenceFieldInternal( field_name, offset, n );
      if ((field.type == BrokerTypeDef.FIELD_TYPE_FLOAT) && (field.value instanceof float[])) {
        return (float []) field.value;
      };
      throw new BrokerFieldTypeMismatchException( 7251, BrokerException.MINOR_SEQUENCE_FIELD_TYPE_MISMATCH, field_name, BrokerTypeDef.FIELD_TYPE_FLOAT );
    } catch (BrokerException ex) {
      ex.tag("BrokerEvent.getFloatSeqField");
      throw ex;
    }

  }

  /**
   * Returns the value of a sequence field in a <tt>BrokerEvent</tt> as a substring of a double array.
   *
   * @param field_name The name of the field to search for.
   * @param offset The starting offset of the substring in the array.
   * @param n The number of doubles to get. If this parameter is set to
   * <tt>BrokerEvent.ENTIRE_SEQUENCE</tt>, the entire string from
   * <i>offset</i> through ""end"" is returned.
   * @return The double array containing the desired substring of the sequence field.
   * @throws COM.velderia.api.client.BrokerException
   */
  public double[] getDoubleSeqField( String field_name, int offset, int n ) throws BrokerException {
    BrokerField field;

    try {
     field = this.getSequenceFieldInternal(field_name,offset,n);
     if ((field.type == BrokerTypeDef.FIELD_TYPE_DOUBLE) && (field.value instanceof double[])) {
                return (double[]) field.value;
            }
            else

              throw new BrokerFieldTypeMismatchException( 7252, BrokerException.MINOR_SEQUENCE_FIELD_TYPE_MISMATCH, field_name, BrokerTypeDef.FIELD_TYPE_DOUBLE );
    } catch (BrokerException ex) {
      ex.tag("BrokerEvent.getDoubleSeqField");
      throw ex;
    }
  }

  /**
   * Returns the value of a sequence field in a <tt>BrokerEvent</tt> as a substring of a Boolean array.
   *
   * @param field_name The name of the field to search for.
   * @param offset The starting offset of the substring in the array.
   * @param n The number of booleans to get. If this parameter is set to
   * <tt>BrokerEvent.ENTIRE_SEQUENCE</tt>, the entire string from
   * <i>offset</i> through ""end"" is returned.
   * @return The Boolean array containing the desired substring of the sequence field.
   * @throws COM.velderia.api.client.BrokerException
   */
  public boolean[] getBooleanSeqField( String field_name, int offset, int n ) throws BrokerException {
    BrokerField field;

    try {
      field = this.getSequenceFieldInternal( field_name, offset, n );

      if ( (field.type == BrokerTypeDef.FIELD_TYPE_BOOLEAN) && (field.value instanceof boolean[]) ) {
        return (boolean[]) field.value;
      }
      else {
        throw new BrokerFieldTypeMismatchException( 7253, BrokerException.MINOR_SEQUENCE_FIELD_TYPE_MISMATCH, field_name, BrokerTypeDef.FIELD_TYPE_BOOLEAN );
      }
    } catch (BrokerException ex) {
      ex.tag("BrokerEvent.getBooleanSeqField");
      throw ex;
    }
  }

  /**
   * Returns the value of a sequence field in a <tt>BrokerEvent</tt> as a substring of a broker date array.
   *
   * @param field_name The name of the field to search for.
   * @param offset The starting offset of the substring in the array.
   * @param n The number of Dates to get. If this parameter is set to
   * <tt>BrokerEvent.ENTIRE_SEQUENCE</tt>, the entire string from
   * <i>offset</i> through ""end"" is returned.
   * @return The date array containing the desired substring of the sequence field.
   * @throws COM.velderia.api.client.BrokerException
   */
  public BrokerDate[] getDateSeqField( String field_name, int offset, int n ) throws BrokerException {
    BrokerField field;

    try {
     field = this.getSequenceFieldInternal( field_name, offset, n );
     if ( (field.type == BrokerTypeDef.FIELD_TYPE_DATE) && (field.value instanceof BrokerDate[]) ) {
        return (BrokerDate [])field.value;
      }
      else {
        throw new BrokerFieldTypeMismatchException( 7254, BrokerException.MINOR_SEQUENCE_FIELD_TYPE_MISMATCH, field_name, BrokerTypeDef.FIELD_TYPE_DATE );
      }
    } catch (BrokerException ex) {
      ex.tag("BrokerEvent.getDateSeqField");
      throw ex;
    }
  }


  /**
   * Returns the value of a sequence field in a <tt>BrokerEvent</tt> as a substring of a character array.
   *
   * @param field_name The name of the field to search for.
   * @param offset The starting offset of the substring in the array.
   * @param n The number of characters to get. If this parameter is set to
   * <tt>BrokerEvent.ENTIRE_SEQUENCE</tt>, the entire string from
   * <i>offset</i> through ""end"" is returned.
   * @return The character array containing the desired substring of the sequence field.
   * @throws COM.velderia.api.client.BrokerException
   */
  public char[] getCharSeqField( String field_name, int offset, int n ) throws BrokerException {
    BrokerField field;

    try {
      field = this.getSequenceFieldInternal( field_name, offset, n );
      if ( ((field.type == BrokerTypeDef.FIELD_TYPE_CHAR) || (field.type == BrokerTypeDef.FIELD_TYPE_UNICODE_CHAR)) &&
           (field.value instanceof char[]) )
      return (char []) field.value;
      else {
        throw new BrokerFieldTypeMismatchException(7255, BrokerException.MINOR_SEQUENCE_FIELD_TYPE_MISMATCH, field_name, BrokerTypeDef.FIELD_TYPE_CHAR);
      }
    } catch (BrokerException ex) {
      ex.tag("BrokerEvent.getCharSeqField");
      throw ex;
    }
  }

  public char[] getUCCharSeqField(String field_name, int offset, int n) throws BrokerException {
       BrokerField field;
       try {
        field = this.getSequenceFieldInternal( field_name, offset, n );

            if ( (field.type == BrokerTypeDef.FIELD_TYPE_UNICODE_CHAR) &&(field.value instanceof char[]) )
                            return (char []) field.value;
          else
    	    	throw new BrokerFieldTypeMismatchException(7803, BrokerException.MINOR_SEQUENCE_FIELD_TYPE_MISMATCH, field_name, BrokerTypeDef.FIELD_TYPE_UNICODE_CHAR);
        }
        	catch (BrokerException ex){
        		ex.tag("BrokerEvent.getUCCharSeqField");
        		throw ex;
        	}
  }

  public String[] getStringSeqField(String field_name, int offset, int n) throws BrokerException {
    BrokerField field;
    try {
        field = this.getSequenceFieldInternal( field_name, offset, n );
        if ( (field.type == BrokerTypeDef.FIELD_TYPE_STRING) || (field.type == BrokerTypeDef.FIELD_TYPE_UNICODE_STRING) ) {
          if (field.value instanceof String[] ) {
            return (String []) field.value;
          }
        }
        throw new BrokerFieldTypeMismatchException( 7256, BrokerException.MINOR_SEQUENCE_FIELD_TYPE_MISMATCH, field_name, BrokerTypeDef.FIELD_TYPE_STRING );
   } catch (BrokerException ex){
      ex.tag("BrokerEvent.getStringSeqField");
      throw ex;
  	}
  }

  public String[] getUCStringSeqField( String field_name, int offset, int n ) throws BrokerException {
    BrokerField field;
    try {
      field = this.getSequenceFieldInternal( field_name, offset, n );
      if ((field.type == BrokerTypeDef.FIELD_TYPE_UNICODE_STRING) && (field.value instanceof String[])) {
        return (String []) field.value;
      }
      throw new BrokerFieldTypeMismatchException(7804, BrokerException.MINOR_SEQUENCE_FIELD_TYPE_MISMATCH, field_name, BrokerTypeDef.FIELD_TYPE_UNICODE_STRING );
    } catch (BrokerException ex) {
      ex.tag("BrokerEvent.getUCStringSeqField");
      throw ex;
    }
  }


  /**
   * Returns the size of a sequence field in a <tt>BrokerEvent</tt>.
   *
   * @param field_name The name of the sequence field to search for.
   * @return The size of the sequence field in the <tt>BrokerEvent</tt>
   * @throws COM.velderia.api.client.BrokerException
   */
  public int getSequenceFieldSize( String field_name ) throws BrokerException
  {
  	try {
  		return this.getSequenceFieldSizeInternal( field_name );
  	} catch (BrokerException ex) {
  		ex.tag("BrokerEvent.getSequenceFieldSize");
  		throw ex;
  	}
  }

  /**
   * Internal package only method to support internals.
   */
  int getSequenceFieldSizeInternal( String field_name ) throws BrokerException
  {
    	int validation_type = 0;
    	BrokerTypeDef def;

      if ( field_name == null ) {
        throw new BrokerNullParameterException( 7257, BrokerException.MINOR_NULL_PARAM, "field_name" );
      }
      // Do not validate envelope field uses.
      if ( !field_name.startsWith("_env.") && !field_name.equals("_env") ) {
        def = this.getTypeDefInternal();
        // If there is no definition assume unknown.
        if ( def != null ) {
            validation_type = def.getValidationType();
                  // The user can turn off client validation.
            if ( this.client_validation == false )
            validation_type = 1;
            // Type 0 is not checked here, so with no validation override a non-sequence field can
            // reach the length lookup.
            if ( validation_type == 1  ||
                 validation_type == 2 ) {
              try {
                short type = def.getFieldTypeInternal( field_name );
                if ( type != BrokerTypeDef.FIELD_TYPE_SEQUENCE ) {
                  throw new BrokerFieldTypeMismatchException( 7258, BrokerException.MINOR_FIELD_NOT_SEQUENCE, field_name );
                }
              }
              catch (BrokerFieldNotFoundException ex) {
                 // Only validation type 2 allows undeclared fields.
                 if ( validation_type != 2 )
                  throw ex;
              }
            }
          }
        }

      // Make sure we unpack if we are in packed mode
      if ( this.wire_event != null ) {
        this.native_event = NativePacker.unpackEvent( this.wire_event );
        this.wire_event = null;
      }
      else if ( this.reflect_event != null ) {
        return this.reflect_event.getSequenceFieldSize(field_name);
      }

      // A sequence that is not set has size 0.
      try {
        // Any failure reading the length, including a missing field, is reported as size 0.
        return this.native_event.getSequenceFieldLength(field_name);
      }
      catch (BrokerException ex) {
        return 0;
      }

  }

  /**
   * Returns a <tt>BrokerField</tt> instance that represents a subsequence from a sequence field in a <tt>BrokerEvent</tt> instance.
   *
   * @param field_name The name of the field to search for.
   * @param offset The starting offset of the substring in the array.
   * @param n The number of elements to get. If this parameter is set to
   * <tt>BrokerEvent.ENTIRE_SEQUENCE</tt>, the entire sequence from
   * <i>offset</i> to ""end"" is returned.
   * @return The <tt>BrokerField</tt> containing the desired sequence field.
   * @throws COM.velderia.api.client.BrokerException
   */
  public BrokerField getSequenceField( String field_name, int offset, int n ) throws BrokerException {
    try {
      return this.getSequenceFieldInternal( field_name, offset, n );
    } catch (BrokerException ex) {
      ex.tag("BrokerEvent.getSequenceField");
      throw ex;
    }
  }

  /**
   * Internal package only method to support internals.
   */
  BrokerField getSequenceFieldInternal( String field_name, int offset, int n ) throws BrokerException
  {
    BrokerField field;
    // expected_type is still 0 on the reflect path, so the check below never fires there.
    short expected_type = 0;
    int validation_type = 0;

    if ( field_name == null ) {
      throw new BrokerNullParameterException( 7259, BrokerException.MINOR_NULL_PARAM, "field_name" );
    }

    // Make sure we unpack if we are in packed mode
    if ( this.wire_event != null ) {
      this.native_event = NativePacker.unpackEvent( this.wire_event );
      this.wire_event = null;
    }
    else if ( this.reflect_event != null ) {
      field = this.reflect_event.getSequenceField( field_name, offset, n );
      // Validate the reflect set.
      if (expected_type != 0 &&
          (field.type != expected_type) ) {
        // Allow a string to be passed as an ucstring.
        if ((field.type == BrokerTypeDef.FIELD_TYPE_UNICODE_STRING && expected_type == BrokerTypeDef.FIELD_TYPE_STRING) ||
           (field.type == BrokerTypeDef.FIELD_TYPE_UNICODE_CHAR && expected_type == BrokerTypeDef.FIELD_TYPE_CHAR)) {
           field.type = expected_type;
        } else {
          throw new BrokerFieldTypeMismatchException( 9259, BrokerException.MINOR_EVENT_SEQUENCE_FIELD_DOES_NOT_MATCH, field_name, field.type );
        }
      }
      return field;
    }
    BrokerTypeDef def = this.getTypeDefInternal();
    if ( def != null ) {
      // Do not take the validation type for envelope field uses.
      if ( !field_name.startsWith("_env.") && !field_name.equals("_env") ) {
        // The user can turn off client validation.
        validation_type = def.getValidationType();
        if ( this.client_validation == false )
          validation_type = 1;
      }
      if (validation_type == 0 ||
          validation_type == 2 ||
          validation_type == 1)
      {
        try {
          BrokerTypeDef field_def = def.getFieldDefInternal( field_name, field_name );
          if ( field_def.getFieldTypeInternal(null) != BrokerTypeDef.FIELD_TYPE_SEQUENCE ) {
            throw new BrokerFieldTypeMismatchException( 7260, BrokerException.MINOR_FIELD_NOT_SEQUENCE, field_name );
          }
          // The element type from the definition decides how a missing sequence is returned.
          expected_type = field_def.getFieldTypeInternal("[]");
        }
        catch (BrokerFieldNotFoundException ex) {
          // Only validation type 2 allows undeclared fields.
          if (validation_type != 2) {
            throw ex;
          }
        }
      }
    }

    // We need to repackage struct sequences as instances of
    // BrokerEvent even if the elements have not been set.
    if ( expected_type == BrokerTypeDef.FIELD_TYPE_STRUCT ) {
      // Struct sequences are returned wrapped as BrokerEvent objects so callers can use field
      // accessors on each element.
      field = new BrokerField( BrokerTypeDef.FIELD_TYPE_SEQUENCE, this.getStructSeqFieldAsEvents( field_name, offset, n ) );
    }
    else{
      field = this.native_event.getSequenceField(field_name,offset,n,true);
      if (field == BrokerField.NOT_FOUND) {
        // Without a declared type nothing is known to build an empty array from, so a missing
        // field throws.
        if ( expected_type == 0 ) {
          throw new BrokerFieldNotFoundException(9401, BrokerException.MINOR_FIELD_NOT_FOUND, field_name);
        }
        // Create and return an empty array of this type.
        field = new BrokerField();
        field.type = expected_type;
        switch (expected_type)
        {
          case BrokerTypeDef.FIELD_TYPE_BYTE:
            // A declared but unset sequence reads as an empty array of its element type rather
            // than as missing.
            return new BrokerField(expected_type,new byte[0]);
          case BrokerTypeDef.FIELD_TYPE_SHORT:
            return new BrokerField(expected_type,new short[0]);
          case BrokerTypeDef.FIELD_TYPE_INT:
            return new BrokerField(expected_type,new int[0]);
          case BrokerTypeDef.FIELD_TYPE_LONG:
            return new BrokerField(expected_type,new long[0]);
          case BrokerTypeDef.FIELD_TYPE_FLOAT:
            return new BrokerField(expected_type,new float[0]);
          case BrokerTypeDef.FIELD_TYPE_DOUBLE:
            return new BrokerField(expected_type,new double[0]);
          case BrokerTypeDef.FIELD_TYPE_BOOLEAN:
            return new BrokerField(expected_type,new boolean[0]);
          case BrokerTypeDef.FIELD_TYPE_DATE:
            return new BrokerField(expected_type,new BrokerDate[0]);
          case BrokerTypeDef.FIELD_TYPE_CHAR:
	    case BrokerTypeDef.FIELD_TYPE_UNICODE_CHAR:
            return new BrokerField(expected_type,new char[0]);
          case BrokerTypeDef.FIELD_TYPE_STRING:
	    case BrokerTypeDef.FIELD_TYPE_UNICODE_STRING:
            return new BrokerField(expected_type,new String[0]);
          case BrokerTypeDef.FIELD_TYPE_STRUCT:
            return new BrokerField(expected_type,new BrokerEvent[0]);
          default:
            throw new BrokerInvalidTypeException(7263, BrokerException.MINOR_EVENT_INVALID_TYPE);
        }
      } else {
        // The stored type must match the declared type exactly here; a 16-bit string read as a
        // string sequence is not widened.
        if (expected_type != 0 && field.type != expected_type) {
          throw new BrokerFieldTypeMismatchException(7262,BrokerException.MINOR_EVENT_SEQUENCE_FIELD_DOES_NOT_MATCH,field_name,field.type);
        }
      }
    }
    return field;
  }

  /**
   * Returns the value of a field in the <tt>BrokerEvent</tt> as a structure.
   *
   * @param field_name The name of the field to search for.
   * @return The value of the field.
   * @throws COM.velderia.api.client.BrokerException
   */
  public BrokerEvent getStructFieldAsEvent(String field_name)throws BrokerException {
    BrokerField field;
    BrokerTypeDef def = null;
    int validation_type = 0;
    try {
      if ( field_name == null ) {
        field_name = "";
      }
      // Make sure we unpack if we are in packed mode
      if ( this.wire_event != null ) {
        this.native_event = NativePacker.unpackEvent( this.wire_event );
        this.wire_event = null;
      }
      // Send us down the reflect path
      else if ( this.reflect_event != null ) {
        ReflectEvent re = this.reflect_event.getStructFieldAsEvent( field_name );
     	  // The result wraps the reflect storage object and has no client, so it has no
     	  // definition.
     	  return new BrokerEvent( null, "struct_value", re.getStorageObject() );
      }

      // Now that we are native validate the struct.
      def = this.getTypeDefInternal();
      if ( def != null ) {
        // Do not take the validation type for envelope field uses.
        if ( !field_name.startsWith("_env.") && !field_name.equals("_env") ) {
          // The user can turn off client validation.
          validation_type = def.getValidationType();
          if ( this.client_validation == false )
            validation_type = 1;
        }
        if ( validation_type == 0 ||
             validation_type == 2 ||
             validation_type == 1  )
        {
          try {
            // def now points at the field's own definition, used below to fill an unset struct.
            def = def.getFieldDefInternal(field_name, field_name);
            if ( def.getFieldType(null) != BrokerTypeDef.FIELD_TYPE_STRUCT &&
                 def.getFieldType(null) != BrokerTypeDef.FIELD_TYPE_EVENT ) {
              throw new BrokerFieldTypeMismatchException( 7264, BrokerException.MINOR_FIELD_NOT_STRUCT, field_name );
            }
          }
          catch (BrokerFieldNotFoundException ex) {
          // Only validation type 2 allows undeclared fields.
          if ( validation_type != 2 )
            throw ex;
          }
        }
      }
      try {
        field = this.native_event.getField( field_name, true );
      }
      catch (BrokerFieldNotFoundException ex) {
        field = null;
      }

      // An unset struct is filled from its definition when validation type is 1.
      if ( field == null || field.value == null ) {
        // Only with validation off or type 1 is a missing struct filled with defaults; otherwise
        // it throws.
        if ( def != null && validation_type == 1 ) {
          BrokerEvent e = new BrokerEvent( null, "struct_value" );
          e.fillEvent( def, "" );
          return e;
        }
        throw new BrokerFieldNotFoundException( 9402, BrokerException.MINOR_FIELD_NOT_FOUND, field_name );
      }
      if ((field.type == BrokerTypeDef.FIELD_TYPE_STRUCT || field.type == BrokerTypeDef.FIELD_TYPE_EVENT ) &&
              (field.value instanceof NativeStruct))
      {
      // This works because this event is just a wrapper around the struct body.
      BrokerEvent e = new BrokerEvent( null, "struct_value" );
      // The returned event shares the struct body with this event, so edits through it change this
      // event.
      e.native_event.setBody((NativeStruct)field.value);
      // Help users by filling in unset fields in defs.
      if ( def != null ) {
        e.setUnsetFields( def, "" );
      }
      return e;
      }
      else
      throw new BrokerFieldTypeMismatchException( 7265, BrokerException.MINOR_FIELD_NOT_STRUCT, field_name );
    } catch (BrokerException ex){
      ex.tag("BrokerEvent.getStructFieldAsEvent");
      throw ex;
    }
  }

   /**
    * Returns the value of struct sequence field in the <tt>BrokerEvent</tt> as an array of events.
    *
    * @param field_name The name of the field to search for.
    * @param offset The starting offset of the substring in the array.
    * @param n The number of elements to get. If this value is set to
    * <tt>BrokerEvent.ENTIRE_SEQUENCE</tt>, the entire sequence from
    * <i>offset</i> through ""end"" is returned.
    * @return An array of <tt>BrokerEvent</tt>s representing the structs in the requested range.
    * @throws COM.velderia.api.client.BrokerException
    */

  public BrokerEvent[] getStructSeqFieldAsEvents( String field_name, int offset, int n) throws BrokerException {
    BrokerField field;
    BrokerTypeDef def = null;
    int validation_type = 0;
    try {
      if ( field_name == null ) {
        throw new BrokerNullParameterException( 7266, BrokerException.MINOR_NULL_PARAM, "field_name" );
      }

      // Make sure we unpack if we are in packed mode
      if ( !field_name.startsWith("_env.") && !field_name.equals("_env") && this.wire_event != null ) {
        this.native_event = NativePacker.unpackEvent( this.wire_event );
        this.wire_event = null;
      }
      // Send us down the reflect path
      else if ( this.reflect_event != null ) {
        ReflectEvent re[] = this.reflect_event.getStructSeqFieldAsEvents( field_name, offset, n );
        BrokerEvent be[] = new BrokerEvent[re.length];
        for ( int i = 0; i < re.length; i+=1 ) {
          be[i] = new BrokerEvent( null, "struct_value", re[i].getStorageObject() );
        }
        return be;
      }

      // Now that we are native validate the struct.
      def = this.getTypeDefInternal();
      if ( def != null ) {
        validation_type = def.getValidationType();
        // The user can turn off client validation.
        if ( this.client_validation == false )
          validation_type = 1;
      }
      // Do not validate envelope field uses.
      if ( !field_name.startsWith("_env.") && !field_name.equals("_env") &&
           def != null )
      {
        // def is narrowed to the field; only type 1 requires a declared struct sequence, otherwise
        // an undeclared or differently typed field leaves no definition to fill from.
        try {
          def = def.getFieldDefInternal(field_name, field_name);
        }
        catch (BrokerFieldNotFoundException ex) {
          if ( validation_type == 1 )
            throw ex;
          def = null;
        }
        if ( def != null && ( def.getFieldType(null) != BrokerTypeDef.FIELD_TYPE_SEQUENCE ||
             def.getFieldType("[]") != BrokerTypeDef.FIELD_TYPE_STRUCT ) ) {
          if ( validation_type == 1 )
            throw new BrokerFieldTypeMismatchException( 7267, BrokerException.MINOR_SEQUENCE_FIELD_TYPE_MISMATCH, field_name, BrokerTypeDef.FIELD_TYPE_STRUCT );
          def = null;
        }
      }

      // This will always yield a native form.
      try {
        field = this.native_event.getSequenceField( field_name, offset, n, true );
      } catch (BrokerFieldNotFoundException ex) {
          // A missing field yields an empty array only with validation type 1.
          if (def != null &&  validation_type == 1) {
            // A missing struct sequence reads as empty only with validation type 1.
            return new BrokerEvent[0];
          }
          throw ex;
      }

      // If its not a struct array throw an exception.
      if ((field.type == BrokerTypeDef.FIELD_TYPE_STRUCT) &&
              (field.value instanceof NativeStruct[])) {
      } else {
        throw new BrokerFieldTypeMismatchException( 7268, BrokerException.MINOR_SEQUENCE_FIELD_TYPE_MISMATCH, field_name, BrokerTypeDef.FIELD_TYPE_STRUCT );
      }
      NativeStruct[] structs = (NativeStruct[]) field.value;
      BrokerEvent[] events = new BrokerEvent[structs.length];
      for ( int i = 0; i < structs.length; i+=1 ) {
        events[i] = new BrokerEvent( null, "struct_value" );
        events[i].native_event.setBody(structs[i]);
        // if it is declared and known, fill it in.
        if ( def != null ) {
          // Each element gets defaults for its own unset fields from the element definition.
          events[i].setUnsetFields( def.getFieldDefInternal("[]", "[]"), "" );
        }
      }
      return events;
    } catch (BrokerException ex) {
      ex.tag("BrokerEvent.getStructSeqFieldAsEvents");
      throw ex;
    }
  }

  /**
   * Returns the value of the field within the <tt>BrokerEvent</tt> instance. If the field has not
   * been initialized, this method throws a BrokerFieldNotFoundException.
   *
   * @param field_name The name of the field to search for.
   * @return A <tt>BrokerField</tt> value of the field specified in <i>field_name</i>.
   * @throws COM.velderia.api.client.BrokerException
   */

  public BrokerField getField( String field_name ) throws BrokerException {
    try {
      return this.getFieldInternal( field_name );
    } catch (BrokerException ex) {
      ex.tag("BrokerEvent.getField");
      throw ex;
    }
  }

  /**
   * Internal package only method to support internals.
   */
  BrokerField getFieldInternal(String field_name) throws BrokerException {
    return this.getFieldInternal( field_name, 0 );
  }

  BrokerField getFieldInternal(String field_name, int flags) throws BrokerException
  {
    BrokerField field = null;
    short expected_type = 0;
    BrokerTypeDef def = null;
    int validation_type = 0;

    if ( field_name == null ) {
      throw new BrokerNullParameterException( 7269, BrokerException.MINOR_NULL_PARAM, "field_name" );
    }
    // Make sure we unpack if we are in packed mode
    if ( this.wire_event != null ) {
      this.native_event = NativePacker.unpackEvent( this.wire_event );
      this.wire_event = null;
    }
    // Send us down the reflect path
    else if ( this.reflect_event != null ) {
      return this.reflect_event.getFieldInternal( field_name, (short) -1, flags );
    }
    // Now that we are native validate the struct.
    def = this.getTypeDefInternal();
    if ( def != null ) {
      // Do not validate envelope field uses.
      if ( !field_name.startsWith("_env.") && !field_name.equals("_env") ) {
        // Validate the type of a non env use.
        validation_type = def.getValidationType();
        // The user can turn off client validation.
        if ( this.client_validation == false )
          validation_type = 1;
        try {
          // Reading a declared sequence as a single value is refused before looking at the data.
          expected_type = def.getFieldTypeInternal(field_name);
          // Sequences cannot be read as single fields.
          if ( expected_type == BrokerTypeDef.FIELD_TYPE_SEQUENCE )
            throw new BrokerInvalidTypeException( 7270, BrokerException.MINOR_CANNOT_GET_SEQUENCE );
        }
        catch (BrokerFieldNotFoundException ex) {
          // Validation types 0 and 1 require declared fields.
          if ( validation_type == 0 ||
               validation_type == 1 ) {
            throw ex;
          }
        }
        catch (BrokerException ex) {
          throw ex;
        }
      }
    }
    field = this.native_event.getField( field_name, true );

    // We need a special case to deliver structs as events.
    if ( field == BrokerField.NOT_FOUND ) {
      // If we have a valid def and the field has not been set, construct a
      // default value of the declared type.
      if ( def != null && validation_type != 0 ) {
        // A missing sequence element is out of range.
        if (field_name.endsWith("]")) {
          // A missing indexed element, for example "a[5]", is reported as out of range instead of
          // defaulted.
          throw new BrokerOutOfRangeException(9404,BrokerException.MINOR_SEQUENCE_INDEX_OUT_OF_BOUNDS,field_name);
        }
        // Flag bit 2 turns off default values; with it set, a missing field falls through and
        // returns NOT_FOUND.
        if ( (flags & 2) == 0 ) {
          switch (expected_type) {
            case BrokerTypeDef.FIELD_TYPE_BYTE:
              return new BrokerField(expected_type, new Byte((byte) 0));
            case BrokerTypeDef.FIELD_TYPE_SHORT:
              return new BrokerField(expected_type, new Short((short) 0));
            case BrokerTypeDef.FIELD_TYPE_INT:
              return new BrokerField(expected_type, new Integer(0));
            case BrokerTypeDef.FIELD_TYPE_LONG:
              return new BrokerField(expected_type, new Long(0L));
            case BrokerTypeDef.FIELD_TYPE_FLOAT:
              return new BrokerField(expected_type, new Float(0.0F));
            case BrokerTypeDef.FIELD_TYPE_DOUBLE:
              return new BrokerField(expected_type, new Double(0.0));
            case BrokerTypeDef.FIELD_TYPE_BOOLEAN:
              return new BrokerField(expected_type, new Boolean(false));
            case BrokerTypeDef.FIELD_TYPE_DATE:
              return new BrokerField(expected_type, new BrokerDate());
            case BrokerTypeDef.FIELD_TYPE_CHAR:
            case BrokerTypeDef.FIELD_TYPE_UNICODE_CHAR:
              return new BrokerField(expected_type, new Character((char) 0));
            case BrokerTypeDef.FIELD_TYPE_STRING:
            case BrokerTypeDef.FIELD_TYPE_UNICODE_STRING:
              return new BrokerField(expected_type, new String(""));
            case BrokerTypeDef.FIELD_TYPE_STRUCT:
            {
              {
                BrokerEvent e = new BrokerEvent( null, "struct_value" );
                // Help users by filling in unset fields in defs.
                e.fillEvent( def.getFieldDefInternal( field_name, field_name ), "" );
                return new BrokerField(expected_type, e);
              }
            }
            default:
              if ( validation_type == 1 )
                throw new BrokerInvalidTypeException( 7273, BrokerException.MINOR_EVENT_INVALID_TYPE );
              throw new BrokerFieldNotFoundException( 6380, BrokerException.MINOR_FIELD_NOT_FOUND, field_name );
          }
        }
      }
      // No definition or no validation: report the field as not found.
      else {
        throw new BrokerFieldNotFoundException( 9403, BrokerException.MINOR_FIELD_NOT_FOUND, field_name );
      }
    }
    else {
      // Handle a struct.
      if (field.type == BrokerTypeDef.FIELD_TYPE_STRUCT) {
        BrokerEvent e = new BrokerEvent( null, "struct_value" );
        // The wrapper shares the stored struct body, so edits through it change this event.
        e.native_event.setBody( (NativeStruct) field.value );
        field.value = e;
      }
      else
      if (field.type == BrokerTypeDef.FIELD_TYPE_SEQUENCE) {
        throw new BrokerInvalidTypeException( 7271, BrokerException.MINOR_CANNOT_GET_SEQUENCE );
      }
      // With validation type 1 the stored type must match the declared type.
      if ( expected_type != 0 &&
           field.type != expected_type &&
           validation_type == 1 ) {
          // Allow a string to be passed as an ucstring.
          if (expected_type == BrokerTypeDef.FIELD_TYPE_STRING && field.type == BrokerTypeDef.FIELD_TYPE_UNICODE_STRING) {
            // The field object's type is changed in place, so the returned field reports the
            // declared type.
            field.type = expected_type;
          } else if (expected_type == BrokerTypeDef.FIELD_TYPE_CHAR && field.type == BrokerTypeDef.FIELD_TYPE_UNICODE_CHAR) {
            field.type = expected_type;
          } else {
            throw new BrokerFieldTypeMismatchException( 7272, BrokerException.MINOR_EVENT_FIELD_DOES_NOT_MATCH, field_name, field.type );
          }
        }
      }
      return field;
  }

  /**
   * Returns all of the substructure fields of a given field.
   *
   * @param field_name The name of the struct field to search for.
   * @return The name of all of the substructure fields in the struct.
   * @throws COM.velderia.api.client.BrokerException
   */
  public String[] getFieldNames(String field_name) throws BrokerException {

    try {

      if ( field_name == null ) {
        field_name = "";
      }
      // Make sure we unpack if we are in packed mode
      if ( !field_name.startsWith("_env.") && !field_name.equals("_env") && this.wire_event != null ) {
        this.native_event = NativePacker.unpackEvent( this.wire_event );
        this.wire_event = null;
      }
      // Send us down the reflect path
      else if ( this.reflect_event != null ) {
        return this.reflect_event.getFieldNames( field_name );
    }

      // Non-envelope names come from the definition if there is one.
      if ( !field_name.startsWith("_env.") && !field_name.equals("_env") ) {
        BrokerTypeDef def = this.getTypeDefInternal();
        if ( def != null ) {
          // Names come from the definition when one exists, so declared but unset fields are
          // listed too.
          return def.getFieldNamesInternal(field_name);
        }
      }

      // Make sure the event is unpacked before reading names from it.
      if ( this.wire_event != null && this.native_event == null ) {
        this.native_event = NativePacker.unpackEvent( this.wire_event );
      this.wire_event = null;
      }

      return(this.native_event.getFieldNames(field_name));

    } catch (BrokerException ex) {
      ex.tag("BrokerEvent.getFieldNames");
      throw ex;
    }

  }

  /**
   * Determines if a field is set in the <tt>BrokerEvent</tt>. This method differs from
   * <tt>getField</tt> in that it does not throw an exception if the broker field is not
   * found&#151;instead it returns <tt>false</tt>.
   *
   * @param field_name The name of the field to search for.
   * @return <br>
   * <tt>true</tt> - field contains a value<br>
   * <tt>false</tt> - field has not been set
   * @throws COM.velderia.api.client.BrokerException
   */
  public boolean isFieldSet( String field_name ) throws BrokerException {
    try {
      return this.isFieldSetInternal( field_name );
    } catch (BrokerException ex) {
      ex.tag("BrokerEvent.isFieldSet");
      throw ex;
    }
  }

  /**
   * Internal package only method to support internals.
   */
  public boolean isFieldSetInternal( String field_name ) throws BrokerException {
    if ( field_name == null )
      throw new BrokerNullParameterException( 7274, BrokerException.MINOR_NULL_PARAM, "field_name" );

    // Reflect is checked before wire here, unlike the other readers, which matters for events
    // holding both forms.
    if ( this.reflect_event != null ) {
      return this.reflect_event.isFieldSet( field_name );
    }
    else if ( this.wire_event != null ) {
      this.native_event = NativePacker.unpackEvent( this.wire_event );
      this.wire_event = null;
      return this.native_event.isFieldSet( field_name );
    }
    else if ( this.native_event != null ) {
      return this.native_event.isFieldSet( field_name );
    }

    // An event with no body in any form has no fields set.
    return false;
  }

  /**
   * Clears all of the field in a <tt>BrokerEvent</tt> instance.
   */
  public void clear()  {
    this.sub_ids = null;
    this.pub_seqn = 0;
    this.recv_seqn = 0;
    this.redelivery_count = -1;
    this.dirty = true;
    try {
      if ( this.wire_event != null ) {
	      this.native_event = NativePacker.unpackEvent( this.wire_event );
	      this.wire_event = null;
	      // Packed data is unpacked first so clear works on a native body that can be emptied.
	      this.native_event.clear();
      }
      else if ( this.reflect_event != null ) {
	      this.reflect_event.clear();
      }
      else {
          this.native_event.clear();
      }
    }
    catch (BrokerException ex) {
    }
  }

  /**
   * Clears the field within <tt>BrokerEvent</tt>.
   *
   * @param field_name The name of the field to clear.
   * @throws COM.velderia.api.client.BrokerException
   */
  public void clearField( String field_name ) throws BrokerException {
    try {
      this.clearFieldInternal( field_name, false );
    } catch (BrokerException ex) {
      ex.tag("BrokerEvent.clearField");
      throw ex;
    }
  }

  /**
   * Clears the field within <tt>BrokerEvent</tt>.
   *
   * @param field_name The name of the field to clear.
   * @param ignoreEx Indicates whether to ignore exceptions when the field cannot be found.
   * @throws COM.velderia.api.client.BrokerException
   */
  public void clearField(String field_name, boolean ignoreEx) throws BrokerException {
    this.clearFieldInternal( field_name, ignoreEx );
  }

  public void clearFieldInternal( String field_name, boolean ignoreEx ) throws BrokerException {
    BrokerTypeDef def = null;

    if ( field_name == null ) {
      throw new BrokerNullParameterException( 7275, BrokerException.MINOR_NULL_PARAM, "field_name" );
    }

    // Make sure we unpack if we are in packed mode.
    if ( field_name.startsWith("_env.") && this.wire_event != null ) {
      this.native_event = NativePacker.unpackEvent( this.wire_event );
      this.wire_event = null;
    }
    else if ( !field_name.startsWith("_env.") && !field_name.equals("_env") && this.wire_event != null ) {
      this.native_event = NativePacker.unpackEvent( this.wire_event );
      this.wire_event = null;
    }
    else if ( this.reflect_event != null ) {
      this.reflect_event.clearField( field_name );
      return;
    }

    // Do not validate envelope field uses.
    if ( !field_name.startsWith("_env.") && !field_name.equals("_env") ) {
      def = this.getTypeDefInternal();
      if (def != null) {
        try {
          def.getFieldTypeInternal(field_name);
        }
        catch (BrokerFieldNotFoundException ex) {
          // An undeclared field is ignored only when ignoreEx is set; otherwise the clear is still
          // attempted.
          if (ignoreEx)
            return;
        }
      }
    }
    this.dirty = true;
    try {
      this.native_event.clearField( field_name, true);
    }
    catch (BrokerException ex) {
        // With a definition, clear failures are always ignored; without one they throw unless
        // ignoreEx is set.
        if ( def == null && !ignoreEx ) {
          ex.tag("BrokerEvent.clearField");
          throw ex;
        }
      }
  }

  /**
   * @deprecated<BR><I>
   * Valid where it is applicable to dynamic event types (using validation).
   *
   * Validates the <tt>BrokerEvent</tt>.
   *
   * @param bc A <tt>BrokerClient</tt>.
   * @throws COM.velderia.api.client.BrokerException
   */
  @Deprecated // Valid where it is applicable to dynamic event types (using validation).
  public void validate(BrokerClient bc) throws BrokerException {
    try {
      this.validateInternal(bc);
    } catch (BrokerException ex) {
      ex.tag("BrokerEvent.validate");
      throw ex;
    }
  }

  /**
   * Validates the <tt>BrokerEvent</tt> against the type definition known to the client.
   */
  void validateInternal(BrokerClient bc) throws BrokerException {
    BrokerPacked packed;
    BrokerTypeDef def;
    if ( bc == null ) {
      // A null argument falls back to the event's own client.
      bc = this.the_client;
    }
    if ( bc == null ) {
      throw new BrokerInvalidClientException(7276, BrokerException.MINOR_INVALID_CLIENT);
    }
    String event_type_name = this.getTypeName();
    def = bc.getEventTypeDefInternal( event_type_name );
    if ( this.reflect_event != null ) {
      // Reflect events are checked by comparing their storage definition, not their field values.
      this.reflect_event.getTypeDef().compareTo(def);
    }
    else {
      // Native events are packed first and validated in packed form, so this costs a full pack.
      packed = new BrokerPacked(this.toBinData());
      packed.validate(def);
    }
  }

  /**
   * Returns the tag assigned to a request/reply event.
   *
   * @return The tag assigned to the request/reply event.
   * @throws COM.velderia.api.client.BrokerException
   */
  public int getTag() throws BrokerException {
    try {
      return this.getIntegerFieldInternal( "_env.tag" );
    } catch (BrokerException ex) {
      ex.tag( "getTag" );
      throw ex;
    }
  }

  /**
   * Sets the tag value for a request/reply event.
   *
   * @param tag The tag for this request/reply event.
   * @throws COM.velderia.api.client.BrokerException
   */
  public void setTag(int tag) throws BrokerException {
    try {
      this.setFieldInternal( "_env.tag", BrokerTypeDef.FIELD_TYPE_INT, new Integer(tag) );
    } catch (BrokerException ex) {
      ex.tag( "setTag" );
      throw ex;
    }
  }

  /**
   * Returns <tt>true</tt> if this is the last event in the sequence.
   *
   * @return <br>
   * <tt>true</tt> - This is the last event in the sequence.<br>
   * <tt>false</tt> - More events are coming.
   */
  public boolean isLastReply() {
    int app_seqn;
    int last_seqn;

    try {
      // An error reply always ends the reply sequence.
      if ( this.isErrorReply() ) return true;

      app_seqn = this.getIntegerFieldInternal( "_env.appSeqn" );
      last_seqn = this.getIntegerFieldInternal( "_env.appLastSeqn" );
      // The last reply is the one whose sequence number equals the last sequence number.
      if ( app_seqn != last_seqn ) {
        return false;
      } else {
        return true;
      }
    } catch (BrokerException ex) {
    }
    // Something bad happened.
    return true;
  }

  /**
   * Returns <tt>true</tt> if this event is an error reply.
   *
   * @return <br>
   * <tt>true</tt> = error event.<br>
   * <tt>false</tt> = not an error event.
   */
  public boolean isErrorReply() {
    if ( this.getTypeName().equals("Adapter::error") ) return true;
    return false;
  }

  /**
   * Returns <tt>true</tt> if this event is an acknowledge reply.
   *
   * @return <br>
   * <tt>true</tt> = this event is an acknowledge reply.<br>
   * <tt>false</tt> = not an acknowledge reply.
   */
  public boolean isAckReply() {
    if ( this.getTypeName().equals("Adapter::ack") ) return true;
    return false;
  }

  /**
   * Returns <tt>true</tt> if this event is a null reply.
   *
   * @return <br>
   * <tt>true</tt> = this event is a null reply.<br>
   * <tt>false</tt> = not a null reply.
   */
  public boolean isNullReply() {
    int app_seqn;
    int last_seqn;

    try {
      app_seqn = this.getIntegerFieldInternal("_env.appSeqn");
      last_seqn = this.getIntegerFieldInternal("_env.appLastSeqn");
      // A null reply has both sequence numbers set to -1.
      if (app_seqn != -1 || last_seqn != -1) {
        return false;
      }
      else {
        return true;
      }
    } catch (BrokerException ex) {
    }
      // Something bad happened.
      return false;
  }

  /**
   * Returns <tt>true</tt> if the <tt>BrokerEvent</tt> has been modified.
   *
   * @return <br>
   * <tt>true</tt> - modifications exist.<br>
   * <tt>false</tt> - no modifications.
   */
  public boolean hasBeenModified() {
    return this.dirty;
  }

  /**
   * Resets the modification flag on the <tt>BrokerEvent</tt>.
   */
  public void clearModificationFlag() {
    this.dirty = false;
  }

  /**
   * Sets the value of the modification flag.
   */
  public void setModificationFlag() {
    this.dirty = true;
  }

  /**
   * Returns a string representation of the <tt>BrokerEvent</tt>.
   */
  @Override
  public String toString( ) {
    return this.toString( 0, Locale.US );
  }

  /**
   * Returns a string representation of the <tt>BrokerEvent</tt>.
   */
  public String toString(Locale loc) {
    return this.toString( 0, loc );
  }

  /**
   * Returns a string representation of the <tt>BrokerEvent</tt>.
   *
   * @param indent_level Indentation level.
   */
  public String toString(int indent_level) {
    return this.toString( indent_level, Locale.US );
  }

  /**
   * Returns a string representation of the <tt>BrokerEvent</tt>.
   *
   * @param indent_level Indentation level.
   * @param loc The locale desired.
   */
  public String toString( int indent_level, Locale loc )
  {
    BrokerPacked packed;
    BrokerTypeDef def;

    // BrokerPacked cannot understand a packed struct body.
    if ( this.wire_event != null ) {
      try {
        this.native_event = NativePacker.unpackEvent( this.wire_event );
        this.wire_event = null;
      } catch (BrokerException ex){
        // An unpack failure returns null rather than throwing, since toString cannot throw checked
        // exceptions.
        return null;
      }
    }
    if ( this.reflect_event != null ) {
      return this.reflect_event.toString( indent_level );
    }

    try {
      def = this.getTypeDefInternal();
      // For validation types 2 and 3 print without the definition.
      if ( def != null ) {
        int validation_type = def.getValidationType();
        // The user can turn off client validation.
        if ( this.client_validation == false )
          validation_type = 1;
        if ( validation_type == 3 ||
             validation_type == 2 )
          def = null;
      }
      packed = new BrokerPacked( this.toBinData() );
      StringBuffer buf = new StringBuffer();
      packed.eventToString( def, indent_level, loc, buf );
      return buf.toString();
    } catch (BrokerException ex){
      return null;
    }

  }

  /**
   * Generates a locale-sensitive string representation of the object,
   * using the default locale for your installation.
   */
  public String toLocalizedString() {
    return this.toString( 0, Locale.getDefault() );
  }

  /**
   * Generates a formatted string representation of an event,
   * given an (externally specified) format description.
   * The format description string is parsed according to the
   * defined event format syntax.
   *
   * @param fmt The format description string.
   * @throws COM.velderia.api.client.BrokerException
   */
  public String toFormattedString(String fmt) throws BrokerException {
    return this.toFormattedString( fmt, Locale.US );
  }

  /**
   * Generates a locale-sensitive formatted string representation of an
   * event, given an (externally specified) format description.
   * The format description string is parsed according to the
   * defined event format syntax.
   *
   * @param fmt The format description string.
   * @param loc The locale desired.
   * @throws COM.velderia.api.client.BrokerException
   */
  public String toFormattedString( String fmt, Locale loc ) throws BrokerException {
    try {
    return BrokerFormat.assemble( this, BrokerFormat.preparse( fmt ), loc );
    } catch (BrokerException ex){
      ex.tag("BrokerEvent.toFormattedString");
      throw ex;
    }
  }

  /**
   * Generates a locale-sensitive formatted string representation of an
   * event, given an (externally specified) format description.
   * The format description string is parsed according to the
   * defined event format syntax.
   *
   * @param fmt The format description string.
   * @throws COM.velderia.api.client.BrokerException
   */
  public String toLocalizedFormattedString(String fmt) throws BrokerException {
    return this.toFormattedString( fmt, Locale.getDefault() );
  }

  private String toFormattedString( String fmt, String data ) {
      return null;
  }

  private static final char[] hex_char_array = { '0', '1', '2', '3',
						 '4', '5', '6', '7',
						 '8', '9', 'a', 'b',
						 'c', 'd', 'e', 'f' };

  /**
   * Encodes some Java string for printing to an output device such
   * that the characters in the encoded string are all ANSI characters.
   *
   * @param st A character string which may contain characters not in the ANSI
   * character set.
   * @return The incoming character string corresponding to <i>st</i>,
   * but with characters above 0xFF encoded with the notation <i>\</i> plus
   * <i>u</i> plus four lowercase hex digits. An existing backslash followed by
   * <i>u</i> is written with a doubled backslash.
   */
  public static String stringToANSI( String st )
  {
    StringBuffer buf = null;
    int length = st.length();

    for (int i = 0; i < length; i+=1) {
      char c = st.charAt(i);
      // The char is read as a signed short, but the masks below only use the low 16 bits, so the
      // sign does not matter.
      short v = (short) c;

      // Only characters above 0xFF are escaped; for example U+20AC becomes backslash-u-20ac.
      if ((v & 0xFF00) != 0) {
        if (buf == null) {
          // The buffer is created only on the first change, and then holds the unchanged prefix;
          // strings with nothing to escape are returned as the same object.
          buf = new StringBuffer(st.substring(0, i));
        }
        buf.append('\\');
        buf.append('u');
        buf.append( hex_char_array[(v >> 12) & 0x0F] );
        buf.append( hex_char_array[(v >> 8) & 0x0F] );
        buf.append( hex_char_array[(v >> 4) & 0x0F] );
        buf.append( hex_char_array[v & 0x0F] );
      }
      else if (c == '\\' && i + 1 < length && st.charAt(i + 1) == 'u') {
        if (buf == null) {
          buf = new StringBuffer(st.substring(0, i));
        }
        // A literal backslash-u is written with a doubled backslash so the decoder does not take
        // it as an escape.
        buf.append("\\\\u");
        i += 1;
      }
      else if (buf != null) {
        buf.append(c);
      }
    }

    if (buf == null) {
      return st;
    } else {
      return buf.toString();
    }
  }

  /**
   * Each hex digit appears in upper and lower case; masking the index with 0x0F gives its value,
   * for example 'a' at 26 and 'A' at 10 both give 10.
   */
  private final static String hex_chars = "0123456789ABCDEF0123456789abcdef";

  /**
   * Decodes a string produced by <tt>stringToANSI</tt>: backslash-u escapes
   * with up to four hex digits are turned back into Unicode characters.
   *
   * @param st A string containing all ANSI characters.
   * @return The decoded string.
   */
  public static String stringFromANSI(String st) {
    StringBuffer buf = null;
    int length = st.length();

    for (int i = 0; i < length; i += 1) {
      char c = st.charAt(i);

      if (c == '\\') {
        // A doubled backslash before u is one escaped literal; the first backslash is dropped and
        // the second is appended as is.
        if ((i + 1 < length) && st.charAt(i + 1) == '\\' && i + 2 < length && st.charAt(i + 2) == 'u') {
          if (buf == null) {
            buf = new StringBuffer(st.substring(0, i));
          }
          // After this step the loop appends the second backslash, and the following u is copied
          // as a plain char.
          i += 1;
        }
        else if (i + 1 < length && st.charAt(i + 1) == 'u') {
          if (buf == null) {
            buf = new StringBuffer(st.substring(0, i));
          }
          i += 1;
          short s = 0;
          // Up to four hex digits are read; fewer digits end the escape early, for example
          // backslash-u-4-1 followed by z gives 'A' then z.
          int x = (i + 1 < length) ? hex_chars.indexOf(st.charAt(i + 1)) : -1;
          if (i + 1 < length && x >= 0) {
            s = (short) (x & 0x0F);
            i += 1;
            x = (i + 1 < length) ? hex_chars.indexOf(st.charAt(i + 1)) : -1;
            if (i + 1 < length && x >= 0) {
              s = (short) ((s << 4) + (x & 0x0F));
              i += 1;
              x = (i + 1 < length) ? hex_chars.indexOf(st.charAt(i + 1)) : -1;
              if (i + 1 < length && x >= 0) {
                s = (short) ((s << 4) + (x & 0x0F));
                i += 1;
                x = (i + 1 < length) ? hex_chars.indexOf(st.charAt(i + 1)) : -1;
                if (i + 1 < length && x >= 0) {
                  s = (short) ((s << 4) + (x & 0x0F));
                  i += 1;
                }
              }
            }
          }
          // A backslash-u with no hex digits decodes to char 0.
          c = (char) s;
        }
      }

      if (buf != null) {
        buf.append(c);
      }
    }

    if (buf == null) {
      return st;
    } else {
      return buf.toString();
    }
  }

  /**
   * Copies an event into a string
   *
   */
  String toBinString() throws BrokerException {
    if ( this.reflect_event != null ) {
      return this.reflect_event.toBinString();
    }
    if ( this.wire_event != null ) {
      try {
        this.native_event = NativePacker.unpackEvent( this.wire_event );
        this.wire_event = null;
        // Reading the string form unpacks the event for good; it does not return to the packed
        // form.
        return NativePacker.packEventAsString( this.native_event );
      } catch (BrokerException ex){
        throw ex;
      }
    }
    return NativePacker.packEventAsString( this.native_event );
  }

  /**
  *  Transforms an event from a string
   * (generally, a string created by <tt>toBinString</tt>) into a <tt>BrokerEvent</tt>.
  */
  static BrokerEvent fromBinString( String bin_string ) throws BrokerException {
    try {
      NativeEvent ne = NativePacker.unpackEventFromString( bin_string );
      BrokerEvent e = new BrokerEvent( null, ne.getEventTypeName() );
      // The unpacked body replaces the empty one made by the constructor, so the type name comes
      // from the data.
      e.native_event = ne;
      return e;
    } catch (BrokerException ex) {
      ex.tag("BrokerEvent.fromBinString");
      throw ex;
    }
  }

  /**
  *  Sets the <tt>retrieved (ack)</tt> status for the <tt>BrokerEvent</tt>.
  */
  void setRetrievedStatus( boolean status )  {
    this.ack_status = status;
    this.dirty = true;
  }

  /**
  *  Sets the session ID in which the event was retrieved.
  */
  void setRetrievedSessionId( int sess_id ) {
    this.session_id = sess_id;
    this.dirty = true;
  }

  /**
   * Sets an array of subscription IDs of a <tt>BrokerEvent</tt>.
   *
   * @param ids Array of subscription IDs of a <tt>BrokerEvent</tt>.
   */
  void setSubscriptionIds( int[] ids )  {
    try {
      // A null array is caught here, printed and leaves sub_ids as an empty array.
      this.sub_ids = new int[ids.length];
      System.arraycopy(ids, 0, this.sub_ids, 0, ids.length);
    }
    catch (Exception ex) {
      System.out.println("Clone not supported");
    }
    this.dirty = true;
  }

  /**
   * Copies a <tt>BrokerEvent</tt> into a byte array.
   * Only for those who know what they are doing.
   */
  public byte[] toBinData( ) {
    if ( this.wire_event == null ) {
      if ( this.reflect_event != null ) {
        return this.reflect_event.toBinData();
      }
      try {
        // Packing with a null buffer returns the needed length, so the body is packed twice: once
        // to size and once to fill.
        int length = NativePacker.packEvent( (byte[])null, this.native_event );
        byte[] data = new byte[length];
        NativePacker.packEvent( data, this.native_event );
        return data;
      } catch (BrokerException ex) {
        // Wrapped in an unchecked exception so that serialization can use this method.
        throw new NativePackerException( ex );
      }
    }
    // The stored packed array itself is returned, not a copy.
    return this.wire_event;
  }

  /**
   * Returns the size of the binary data.
   */
  int binDataSize( ) throws BrokerException {
    if ( this.reflect_event != null ) {
      // Reflect events have no size computation here and always fail.
      throw new UnsupportedOperationException();
    }
    if ( this.wire_event != null ) {
      try {
        this.native_event = NativePacker.unpackEvent( this.wire_event );
        this.wire_event = null;
        return NativePacker.packEvent( (byte[])null, this.native_event );
      } catch (BrokerException ex){
        throw ex;
      }
    }
    return NativePacker.packEvent( (byte[])null, this.native_event );
  }

  /**
   * Copies binary data into a <tt>BrokerEvent</tt>.
   * Only advanced users should use this method.
   */
  public static BrokerEvent fromBinData( BrokerClient bc, byte[] data, String event_type_name ) throws BrokerException {
    try {
    BrokerEvent e = null;
    if ( data == null ) {
      throw new BrokerNullParameterException(8495, BrokerException.MINOR_NULL_PARAM,"data");
    }
    // Without a type name, unpack now to learn the type.
    if ( event_type_name == null ) {
      NativeEvent ne = NativePacker.unpackEvent( data );
      // The internal constructor skips exception tagging; the tag is added once below.
      e = new BrokerEvent( bc, ne.getEventTypeName(), false );
      e.native_event = ne;
    }
    else {
      // Keep the packed data until a field is accessed.
      e = new BrokerEvent( bc, event_type_name, false );
      // Packed data is kept lazily, so a bad buffer is only detected when a field is first read.
      e.setWireEvent(data);
    }
    return e;
    } catch (BrokerException ex) {
      ex.tag("BrokerEvent.fromBinData");
      throw ex;
    }
  }

  public static BrokerEvent fromBinData(BrokerClient bc,byte[] data)throws BrokerException{
  	return BrokerEvent.fromBinData(bc,data,null);
  }

  /**
   * Walks a type definition and sets every field of the event to a
   * default value of its declared type.
   */
  private void fillEvent( BrokerTypeDef def, String field_name ) throws BrokerException {
    // Each declared field gets a zero value, and structs recurse with dotted names such as "a.b".
    short type = def.getFieldType(null);
    switch (type){
      case BrokerTypeDef.FIELD_TYPE_BYTE:
        this.setField(field_name, type, new Byte((byte) 0));
        break;
      case BrokerTypeDef.FIELD_TYPE_SHORT:
        this.setField(field_name, type, new Short((short) 0));
        break;
      case BrokerTypeDef.FIELD_TYPE_INT:
        this.setField(field_name, type, new Integer(0));
        break;
      case BrokerTypeDef.FIELD_TYPE_LONG:
        this.setField(field_name, type, new Long(0L));
        break;
      case BrokerTypeDef.FIELD_TYPE_FLOAT:
        this.setField(field_name, type, new Float(0.0F));
        break;
      case BrokerTypeDef.FIELD_TYPE_DOUBLE:
        this.setField(field_name, type, new Double(0.0));
        break;
      case BrokerTypeDef.FIELD_TYPE_BOOLEAN:
        this.setField(field_name, type, new Boolean(false));
        break;
      case BrokerTypeDef.FIELD_TYPE_DATE:
        this.setField(field_name, type, new BrokerDate());
        break;
      case BrokerTypeDef.FIELD_TYPE_CHAR :
      case BrokerTypeDef.FIELD_TYPE_UNICODE_CHAR :
        this.setField(field_name, type, new Character((char) 0));
        break;
      case BrokerTypeDef.FIELD_TYPE_STRING:
      case BrokerTypeDef.FIELD_TYPE_UNICODE_STRING:
        this.setField(field_name, type, new String(""));
        break;
      case BrokerTypeDef.FIELD_TYPE_SEQUENCE:
        // A declared sequence is set to length 0 with its element type.
        this.native_event.setSequenceFieldLength(field_name, 0, def.getFieldType("[]") );
        break;
      case BrokerTypeDef.FIELD_TYPE_STRUCT:
      case BrokerTypeDef.FIELD_TYPE_EVENT:
      {
        String[] names = def.getFieldNamesInternal(null);
        for (int i = 0; i < names.length; i+=1) {
          if (field_name.length() > 0) {
            // Nested names are joined with a dot; the top level uses the bare field name.
            this.fillEvent(def.getFieldDefInternal(names[i], names[i]), field_name + "." + names[i]);
          } else {
            this.fillEvent(def.getFieldDefInternal(names[i], names[i]), names[i]);
          }
        }
        break;
      }
      default:
        throw new BrokerInvalidTypeException( 7277, BrokerException.MINOR_INVALID_TYPE );
    }
  }

  /**
   * Walks a type definition and sets every field of the event that is not
   * yet set to a default value of its declared type.
   */

  private void setUnsetFields( BrokerTypeDef def, String field_name ) throws BrokerException {

    short type = def.getFieldType(null);

    switch (type) {
      case BrokerTypeDef.FIELD_TYPE_BYTE:
        if (!isFieldSet(field_name)) {
          this.setField(field_name, type, new Byte((byte) 0));
        }
        break;
      case BrokerTypeDef.FIELD_TYPE_SHORT:
        if (!isFieldSet(field_name)) {
          this.setField(field_name, type, new Short((short) 0));
        }
        break;
      case BrokerTypeDef.FIELD_TYPE_INT:
        if (!isFieldSet(field_name)) {
          this.setField(field_name, type, new Integer(0));
        }
        break;
      case BrokerTypeDef.FIELD_TYPE_LONG:
        if (!isFieldSet(field_name)) {
          this.setField(field_name, type, new Long(0L));
        }
        break;
      case BrokerTypeDef.FIELD_TYPE_FLOAT:
        if (!isFieldSet(field_name)) {
          this.setField(field_name, type, new Float(0.0F));
        }
        break;
      case BrokerTypeDef.FIELD_TYPE_DOUBLE:
        if (!isFieldSet(field_name)) {
          this.setField(field_name, type, new Double(0.0));
        }
        break;
      case BrokerTypeDef.FIELD_TYPE_BOOLEAN:
        if (!isFieldSet(field_name)) {
          this.setField(field_name, type, new Boolean(false));
        }
        break;
      case BrokerTypeDef.FIELD_TYPE_DATE:
        if (!isFieldSet(field_name)) {
          this.setField(field_name, type, new BrokerDate());
        }
        break;
      case BrokerTypeDef.FIELD_TYPE_CHAR:
      case BrokerTypeDef.FIELD_TYPE_UNICODE_CHAR:
        if (!isFieldSet(field_name)) {
          this.setField(field_name, type, new Character((char) 0));
        }
        break;
      case BrokerTypeDef.FIELD_TYPE_STRING:
      case BrokerTypeDef.FIELD_TYPE_UNICODE_STRING:
        if (!isFieldSet(field_name)) {
          this.setField(field_name, type, new String(""));
        }
        break;
      case BrokerTypeDef.FIELD_TYPE_SEQUENCE: {
        int seq_size;
        try {
          seq_size = this.getSequenceFieldSize(field_name);
        }
        catch (BrokerFieldNotFoundException ex) {
          seq_size = 0;
        }
        // An empty or missing sequence is created with length 0 so it is declared present.
        if (seq_size == 0) {
          this.native_event.setSequenceFieldLength(field_name, 0, def.getFieldType("[]"));
          break;
        } else {
          for (int i = 0; i < seq_size; i += 1) {
            // Each existing element is visited by index, for example "list[2]", to fill its unset
            // members.
            this.setUnsetFields(def.getFieldDef("[]"), field_name + "[" + i + "]");
          }
        }
        break;
      }
      case BrokerTypeDef.FIELD_TYPE_STRUCT:
      case BrokerTypeDef.FIELD_TYPE_EVENT: {
        String[] names = def.getFieldNamesInternal(null);
        for (int i = 0; i < names.length; i += 1) {
          if (field_name.length() > 0) {
            this.setUnsetFields(def.getFieldDefInternal(names[i], names[i]),
                                field_name + "." + names[i]);
          } else {
            this.setUnsetFields(def.getFieldDefInternal(names[i], names[i]), names[i]);
          }
        }
        break;
      }
      default:
        throw new BrokerInvalidTypeException( 9364, BrokerException.MINOR_INVALID_TYPE );
    }
  }

  void setClient(BrokerClient bc)
          throws BrokerException {

    this.the_client = bc;
    // A null client throws here; initInternal only calls this when bc is not null.
    this.broker_host = the_client.getBrokerHost();
    this.broker_name = the_client.getBrokerName();
    this.broker_port = the_client.getBrokerPort();
  }

  // Access to the internal representations of the event.

  /**
   * Returns the native form of this event.
   */
  protected NativeEvent getNativeEvent( ) {
    return this.native_event;
  }

  /**
   * Returns an iterator over the body fields of the native event.
   */
  protected NativeFieldIterator getBodyIterator( ) {
    return this.native_event.getBodyIterator();
  }

  protected NativeFieldIterator getEnvelopeIterator( ) {
    return this.native_event.getEnvelopeIterator();
  }

  protected NativeStruct getBody( ) {
    return this.native_event.getBody();
  }

  protected NativeStruct getEnvelope( ) {
    return this.native_event.getEnvelope();
  }

  protected byte[] getWireEvent( ) {
    return this.wire_event;
  }

  public void setWireEvent( byte w_event[] ) {
    // Setting packed data discards the other forms, so the packed bytes become the only body.
    this.native_event = null;
    this.reflect_event = null;
    this.wire_event = w_event;
  }

  public byte[] toWireEvent() throws BrokerException {
    try {
      // This reads only reflect_event; a non-reflect event passes null to the packer.
      int length = ReflectPacker.packEvent( (byte[])null, this.reflect_event );
      byte[] data = new byte[length];
      ReflectPacker.packEvent( data, this.reflect_event );
      return data;
    } catch (BrokerException ex) {
      throw ex;
    }
  }

  protected static void checkSetEnvField( String field_name, String full_field_name ) throws BrokerException {
    // These envelope fields may only be set when setting the envelope is allowed.
    if ( !field_name.equals("pubSeqn") &&
         !field_name.equals("pubId") &&
         !field_name.equals("destId") &&
         !field_name.equals("pubDistinguishedName") &&
         !field_name.equals("connectionIntegrity") &&
         !(field_name.startsWith("route")&&(field_name.length()==5 || field_name.startsWith("route["))) &&
         !field_name.equals("recvTime") &&
         !field_name.equals("enqueueTime") &&
         !field_name.equals("pubLabel") &&
         !field_name.startsWith("pubNetAddr") &&
         !field_name.startsWith("priority") ) {
    }
    else {
      if ( !BrokerPacked.getAllowSetEnvelope() ) {
        throw new BrokerNoPermissionException( 7394, BrokerException.MINOR_CANNOT_SET_FIELD, full_field_name );
      }
    }
  }

  // The event is serialized as its packed binary form.
  private synchronized void writeObject( ObjectOutputStream s )
      			throws IOException {
    // All instance fields are transient, so the default write stores nothing and the body goes out
    // as packed bytes.
    s.defaultWriteObject();

    byte[] data = this.toBinData();
    s.writeInt( data.length );
    s.write( data );
    // The event ID is written after the data and must be read back in the same order.
    s.writeLong( this.event_id );
  }

  private synchronized void readObject( ObjectInputStream s )
      			throws IOException, ClassNotFoundException {
    
    int len;

    s.defaultReadObject();

    len = s.readInt();
    // A negative length means the stream is corrupt and is refused before any allocation.
    if ( len < 0 ) {
      throw new StreamCorruptedException( "invalid event data length: " + len );
    }
    // The bytes are read in chunks so a large stated length does not allocate a buffer the stream
    // cannot fill.
    byte[] data = readEventData( s, len );

    try {
      NativeEvent ne = NativePacker.unpackEvent( data );
      // The event is rebuilt without a client, so a deserialized event has no definition or broker
      // settings.
      initInternal( null, ne.getEventTypeName(), null, null );
      // The unpacked body replaces the empty body created by initInternal.
      this.native_event = ne;
    } catch (BrokerException e) {
      throw new StreamCorruptedException( e.toString() );
    }

    // The ID is read last to match writeObject.
    this.event_id = s.readLong();
  }

  // Reads len bytes in chunks so that storage grows with the data actually present.
  private static byte[] readEventData( ObjectInputStream s, int len ) throws IOException {
    // The first allocation is at most 8192 bytes; for example a length of 100 uses a 100-byte
    // chunk.
    int chunk_size = Math.min( len, 8192 );
    ByteArrayOutputStream out = new ByteArrayOutputStream( chunk_size );
    byte[] chunk = new byte[chunk_size];
    int remaining = len;
    while ( remaining > 0 ) {
      // read may return fewer bytes than asked, so the loop continues until all remaining bytes
      // arrive.
      int n = s.read( chunk, 0, Math.min( remaining, chunk.length ) );
      if ( n < 0 ) {
        throw new EOFException();
      }
      out.write( chunk, 0, n );
      remaining -= n;
    }
    return out.toByteArray();
  }

  /**
   * Get a field requested as an event. Values are passed in -> out,
   * so you must make a copy if modifying.
   */
  public BrokerEvent getEventField(String field_name) throws BrokerException {
    BrokerField field;
    BrokerTypeDef def = null;

    try
    {
      if (field_name == null) {
        field_name = "";
      }

      if ( this.reflect_event != null ) {
        throw new BrokerNotImplementedException( 9680, BrokerException.MINOR_NOT_IMPLEMENTED );
      }

      if ( !field_name.startsWith("_env.") && !field_name.equals("_env") ) {
        def = this.getTypeDefInternal();
        if ( def != null ) {
          def = def.getFieldDefInternal( field_name, field_name );
          // Only fields declared with the event type 32767 can be read this way.
          if ( def.getFieldType(null) != BrokerTypeDef.FIELD_TYPE_EVENT ) {
            throw new BrokerFieldTypeMismatchException( 9681, BrokerException.MINOR_FIELD_NOT_EVENT, field_name );
          }
        }
      }

      try {
        field = this.native_event.getField( field_name, true );
      }
      catch (BrokerFieldNotFoundException ex) {
        field = null;
      }

      // An unset field yields an empty event of the declared type.
      if ( field == null || field.value == null ) {
        if ( def != null ) {
          // A missing event field yields a new, empty event of the field's declared type.
          return new BrokerEvent( this.getClient(), def.getTypeName() );
        }
        throw new BrokerFieldNotFoundException( 9682, BrokerException.MINOR_FIELD_NOT_FOUND, field_name );
      }
      else {
        if ((field.type == BrokerTypeDef.FIELD_TYPE_EVENT) && (field.value instanceof NativeStruct)) {
          // Without a definition the event gets the generic struct name and no client.
          BrokerEvent e = new BrokerEvent( def != null ? this.getClient() : null, def != null ? def.getTypeName() : "struct_value" );
          // The returned event shares the stored body, so changes through it change this event.
          e.native_event.setBody((NativeStruct)field.value);
          return e;
        }
        else
          throw new BrokerFieldTypeMismatchException( 9683, BrokerException.MINOR_FIELD_NOT_EVENT, field_name );
      }
    } catch (BrokerException ex) {
      ex.tag("BrokerEvent.getEventField");
      throw ex;
    }
  }

  /**
   * Put a field requested as an event.
   */
  public void setEventField(String field_name, BrokerEvent new_field_value) throws BrokerException {
    try {
      BrokerTypeDef def, field_def = null;

      if (new_field_value == null)
        throw new BrokerNullParameterException( 9684, BrokerException.MINOR_NULL_PARAM, "value" );

      if (field_name == null)
        throw new BrokerNullParameterException( 9685, BrokerException.MINOR_NULL_PARAM, "field_name" );

      if (field_name.equals(""))
        throw new BrokerInvalidFieldNameException( 9686, BrokerException.MINOR_FIELD_NAME_EMPTY, "field_name" );

      if ( (this.reflect_event != null) || (new_field_value.reflect_event != null) ) {
        throw new BrokerNotImplementedException( 9687, BrokerException.MINOR_NOT_IMPLEMENTED );
      }

      // Do not modify the _env.
      if (field_name.startsWith("_env"))
        throw new BrokerFieldNotFoundException( 9688, BrokerException.MINOR_FIELD_NOT_FOUND, field_name );

      def = this.getTypeDefInternal();
      if (def == null)
        throw new BrokerNotImplementedException( 9689, BrokerException.MINOR_NOT_IMPLEMENTED );

      field_def = def.getFieldDefInternal(field_name, field_name);
      if (field_def.getFieldType(null) != BrokerTypeDef.FIELD_TYPE_EVENT)
        throw new BrokerFieldTypeMismatchException( 9690, BrokerException.MINOR_FIELD_NOT_EVENT, field_name );

      if (this.reflect_event != null) {
        throw new BrokerNotImplementedException( 9691, BrokerException.MINOR_NOT_IMPLEMENTED );
      }

      new_field_value = forceNativeEvent(new_field_value);

      // Validate the field if possible.
      new_field_value.native_event.getBody().validate(field_def);

      this.native_event.setField( field_name, BrokerTypeDef.FIELD_TYPE_EVENT,
				  new_field_value.native_event.getBody(), true );
      this.dirty = true;
    } catch (BrokerException ex) {
      ex.tag("BrokerEvent.setEventField");
      throw ex;
    }
  }

  /**
   * Get a field requested as an event array.
   */

  public BrokerEvent[] getEventSeqField(String field_name, int offset, int n) throws BrokerException {
    try {
      if (field_name == null)
        throw new BrokerNullParameterException( 9692, BrokerException.MINOR_NULL_PARAM, "field_name" );

      if (field_name.equals(""))
        throw new BrokerInvalidFieldNameException(9693, BrokerException.MINOR_FIELD_NAME_EMPTY, "field_name" );

      if (this.reflect_event != null)
        throw new BrokerNotImplementedException( 9694, BrokerException.MINOR_NOT_IMPLEMENTED );

      if (field_name.startsWith("_env"))
        throw new BrokerFieldNotFoundException( 9695, BrokerException.MINOR_FIELD_NOT_FOUND, field_name );

      BrokerTypeDef def = this.getTypeDefInternal();
      if (def == null)
        throw new BrokerNotImplementedException( 9696, BrokerException.MINOR_NOT_IMPLEMENTED );

      BrokerTypeDef field_def = def.getFieldDefInternal(field_name, field_name);

      if (field_def.getFieldType(null) != BrokerTypeDef.FIELD_TYPE_SEQUENCE)
        throw new BrokerFieldTypeMismatchException( 9697, BrokerException.MINOR_FIELD_NOT_SEQUENCE, field_name );

      BrokerTypeDef element_def = field_def.getFieldDefInternal("[]", "[]");
      if (element_def.getFieldType(null) != BrokerTypeDef.FIELD_TYPE_EVENT)
        throw new BrokerFieldTypeMismatchException( 9698, BrokerException.MINOR_FIELD_NOT_EVENT, field_name );

      BrokerField field = this.native_event.getSequenceField(field_name, offset, n, true);

      // A sequence stored as type 130 or 32767 is accepted as long as it holds struct bodies.
      if ((field.type != BrokerTypeDef.FIELD_TYPE_STRUCT) && (field.type != BrokerTypeDef.FIELD_TYPE_EVENT) || !(field.value instanceof NativeStruct[]))
        throw new BrokerFieldTypeMismatchException( 9699, BrokerException.MINOR_SEQUENCE_FIELD_TYPE_MISMATCH, field_name, BrokerTypeDef.FIELD_TYPE_EVENT );
        NativeStruct[] structs = (NativeStruct[]) field.value;
        BrokerEvent[] events = new BrokerEvent[structs.length];
        for (int i = 0; i < structs.length; i += 1) {
          events[i] = new BrokerEvent(this.getClient(), element_def.getTypeName());
          events[i].native_event.setBody(structs[i]);
        }
        return events;
    } catch (BrokerException ex) {
      ex.tag("BrokerEvent.getEventSeqField");
      throw ex;
    }
  }

 /**
  * Set a field requested as an event array.
  */
  public void setEventSeqField(String field_name, int src_offset, int dest_offset, int n,
                               BrokerEvent[] new_field_value) throws BrokerException {
    NativeStruct[] native_array;
    BrokerTypeDef def, field_def = null, element_def = null;
    BrokerEvent e;
    int length;

    try {
      if (new_field_value == null)
        throw new BrokerNullParameterException( 9700, BrokerException.MINOR_NULL_PARAM, "value");

      if (field_name == null)
        throw new BrokerNullParameterException( 9701, BrokerException.MINOR_NULL_PARAM, "field_name" );

      if (field_name.equals(""))
        throw new BrokerInvalidFieldNameException( 9702,BrokerException.MINOR_FIELD_NAME_EMPTY, "field_name" );

      if (field_name.startsWith("_env"))
        throw new BrokerFieldNotFoundException( 9703, BrokerException.MINOR_FIELD_NOT_FOUND, field_name );

      if (n == -1) {
        // For example, 8 events with src_offset 2 gives 6 elements.
        length = new_field_value.length - src_offset;
      }
      else {
        length = n;
      }

      def = this.getTypeDefInternal();
      if (def == null)
        throw new BrokerNotImplementedException( 9704, BrokerException.MINOR_NOT_IMPLEMENTED );

      field_def = def.getFieldDefInternal(field_name, field_name);
      if (field_def.getFieldType(null) != BrokerTypeDef.FIELD_TYPE_SEQUENCE)
        throw new BrokerFieldTypeMismatchException( 9705, BrokerException.MINOR_FIELD_NOT_SEQUENCE, field_name );

      element_def = field_def.getFieldDefInternal("[]", "[]");
      if (element_def.getFieldType(null) != BrokerTypeDef.FIELD_TYPE_EVENT)
        throw new BrokerFieldTypeMismatchException( 9706, BrokerException.MINOR_FIELD_NOT_EVENT, field_name );

      if (this.reflect_event != null)
        throw new BrokerNotImplementedException( 9707, BrokerException.MINOR_NOT_IMPLEMENTED );

      native_array = new NativeStruct[length];

      for (int i = src_offset; i < src_offset + length; i += 1) {
        e = forceNativeEvent(new_field_value[i]);
        // The stored array holds the bodies themselves, not copies, so later edits to the source
        // events can show through.
        native_array[i - src_offset] = e.native_event.getBody();
        native_array[i - src_offset].validate(element_def); // Validate the struct if possible.
      }

      this.dirty = true;
      // The array already starts at src_offset, so 0 is passed; n keeps its ENTIRE_SEQUENCE
      // meaning.
      this.native_event.setSequenceField(field_name, BrokerTypeDef.FIELD_TYPE_EVENT, 0, dest_offset, n, native_array, true);
    } catch (BrokerException ex) {
      ex.tag("BrokerEvent.setEventSeqField");
      throw ex;
    }
  }

  /***************
   *
   * Support style of JMS
   *
   **************/

  /**
   * Sets a string property value of the <tt>BrokerEvent</tt> instance.
   *
   * @param property_name The name of the property to set.
   * @param new_property_value The (new) property value.
   */
  public void setStringProperty( String property_name, String new_property_value ) throws BrokerException {
    // String properties are always stored as 16-bit strings.
    this.setPropertyInternal( property_name, BrokerTypeDef.FIELD_TYPE_UNICODE_STRING, new_property_value );
  }

  /**
   * Sets the signed 64-bit integer property value of the <tt>BrokerEvent</tt> instance.
   *
   * @param property_name The name of the property to set.
   * @param new_property_value The (new) property value.
   */
  public void setLongProperty( String property_name, long new_property_value ) throws BrokerException {
    this.setPropertyInternal(property_name,BrokerTypeDef.FIELD_TYPE_LONG,new Long(new_property_value));
  }

  /**
   * Sets the signed 16-bit integer property value of the <tt>BrokerEvent</tt> instance.
   *
   * @param property_name The name of the property to set.
   * @param new_property_value The (new) property value.
   */
  public void setShortProperty( String property_name, short new_property_value ) throws BrokerException {
    this.setPropertyInternal( property_name, BrokerTypeDef.FIELD_TYPE_SHORT, new Short(new_property_value) );
  }

  /**
   * Sets the float property value of the <tt>BrokerEvent</tt> instance.
   *
   * @param property_name The name of the property to set.
   * @param new_property_value The (new) property value.
   */
  public void setFloatProperty( String property_name, float new_property_value ) throws BrokerException {
    this.setPropertyInternal( property_name, BrokerTypeDef.FIELD_TYPE_FLOAT, new Float(new_property_value) );
  }

  /**
   * Sets the signed 32-bit integer property value of the <tt>BrokerEvent</tt> instance.
   *
   * @param property_name The name of the property to set.
   * @param new_property_value The (new) property value.
   */
  public void setIntProperty( String property_name, int new_property_value ) throws BrokerException {
    this.setPropertyInternal( property_name, BrokerTypeDef.FIELD_TYPE_INT, new Integer(new_property_value) );
  }

  /**
   * Sets the double property value of the <tt>BrokerEvent</tt> instance.
   *
   * @param property_name The name of the property to set.
   * @param new_property_value The (new) property value.
   */
  public void setDoubleProperty( String property_name, double new_property_value ) throws BrokerException {
    this.setPropertyInternal( property_name, BrokerTypeDef.FIELD_TYPE_DOUBLE, new Double( new_property_value ) );
  }

  /**
   * Sets the Boolean property value of the <tt>BrokerEvent</tt> instance.
   *
   * @param property_name The name of the property to set.
   * @param new_property_value The (new) property value.
   */
  public void setBooleanProperty( String property_name, boolean new_property_value ) throws BrokerException {
    this.setPropertyInternal( property_name, BrokerTypeDef.FIELD_TYPE_BOOLEAN, new Boolean( new_property_value ) );
  }

  /**
   * Sets the signed 8-bit integer property value of the <tt>BrokerEvent</tt> instance.
   *
   * @param property_name The name of the property to set.
   * @param new_property_value The (new) property value.
   */
  public void setByteProperty( String property_name, byte new_property_value ) throws BrokerException {
    this.setPropertyInternal(property_name,BrokerTypeDef.FIELD_TYPE_BYTE,new Byte(new_property_value));
  }

  /**
   * Clears a property of the <tt>BrokerEvent</tt> instance.
   *
   * @param property_name The name of the property to clear.
   * @param new_property_value Not used.
   */
  public void setNullProperty( String property_name, String new_property_value ) throws BrokerException {

    // Make sure we unpack if we are in packed mode
    if ( this.wire_event != null && this.native_event == null ) {
      this.native_event = NativePacker.unpackEvent( this.wire_event );
      this.wire_event = null;
    }
    this.dirty = true;
    // Clearing a property has no definition check and throws if the property is not set.
    this.native_event.clearField( property_name, true );
  }

  void setPropertyInternal( String property_name, short property_type, Object new_property_value ) throws BrokerException {
    String temp_field_name = null;
    BrokerTypeDef def = null;

    // Get a handle to the definition here.
    def = this.getTypeDefInternal();

    if (property_name == null) {
      throw new BrokerNullParameterException( 6381, BrokerException.MINOR_NULL_PARAM, "property_name" );
    }
    // The definition is looked up a second time; the first lookup's result is replaced.
    def = this.getTypeDefInternal();
    if ( def != null ) {
      int validation_type = def.getValidationType();
      // Properties may only be set with validation types 2 and 3.
      if ( validation_type != 3 && validation_type != 2 ) {
        throw new BrokerInvalidTypeException( 6382, BrokerException.MINOR_EVENT_INVALID_TYPE );
      }
      // A property may not alias a declared field.
      try {
        // A name that matches a declared field is refused so properties cannot overwrite declared
        // data.
        if( def.getFieldDef( property_name ) != null ) {
          throw new BrokerInvalidFieldNameException( 6383, BrokerException.MINOR_FIELD_EXISTS,property_name );
        }
      } catch (BrokerFieldNotFoundException ex){
        // Not declared, which is what we need here.
      }
    }

    // Make sure we unpack if we are in packed mode
    if ( this.wire_event != null && this.native_event == null ) {
      this.native_event = NativePacker.unpackEvent( this.wire_event );
      this.wire_event = null;
    }
    this.dirty = true;

    // The property may not exist yet.
    try {
      // The old value is cleared first so the property can change type; a missing property is not
      // an error.
      this.native_event.clearField( property_name, true );
    }
    catch ( BrokerException ex) {
    }
    this.native_event.setField( property_name, property_type, new_property_value, true );
  }

  /**
   * Gets the string property value from the <tt>BrokerEvent</tt> instance.
   *
   * @param property_name The name of the property value.
   */
  public String getStringProperty( String property_name ) throws BrokerException {
    BrokerField field = this.getPropertyInternal(property_name);
    // The cast fails with ClassCastException if the stored value is of another type; the type code
    // is not checked.
    return (String) field.value;
  }

  /**
   * Gets the integer property value from the <tt>BrokerEvent</tt> instance.
   *
   * @param property_name The name of the integer property value.
   */
  public int getIntProperty( String property_name ) throws BrokerException {
    BrokerField field = this.getPropertyInternal(property_name);
    return ((Integer) field.value).intValue();
  }

  /**
   * Gets the double property value from the <tt>BrokerEvent</tt> instance.
   *
   * @param property_name The name of the property value.
   */
  public double getDoubleProperty( String property_name ) throws BrokerException {
    BrokerField field = this.getPropertyInternal(property_name);
    return ((Double) field.value).doubleValue();
  }

  /**
   * Gets the signed 16-bit integer property value from the <tt>BrokerEvent</tt> instance.
   *
   * @param property_name The name of the property value.
   */
  public short getShortProperty( String property_name ) throws BrokerException {
    BrokerField field = this.getPropertyInternal(property_name);
    return ((Short) field.value).shortValue();
  }

  /**
   * Gets the signed 8-bit integer property value from the <tt>BrokerEvent</tt> instance.
   *
   * @param property_name The name of the property value.
   */
  public byte getByteProperty( String property_name ) throws BrokerException {
    BrokerField field = this.getPropertyInternal(property_name);
    return ((Byte) field.value).byteValue();
  }

  /**
   * Gets the float property value from the <tt>BrokerEvent</tt> instance.
   *
   * @param property_name The name of the property value.
   */
  public float getFloatProperty( String property_name ) throws BrokerException {
    BrokerField field = this.getPropertyInternal(property_name);
    return ((Float) field.value).floatValue();
  }

  /**
   * Gets the Boolean property value from the <tt>BrokerEvent</tt> instance.
   *
   * @param property_name The name of the property value.
   */
  public boolean getBooleanProperty( String property_name ) throws BrokerException {
    BrokerField field = this.getPropertyInternal(property_name);
    return ((Boolean) field.value).booleanValue();
  }

  /**
   * Gets the signed 64-bit integer value from the <tt>BrokerEvent</tt> instance.
   *
   * @param property_name The name of the property value.
   */
  public long getLongProperty( String property_name ) throws BrokerException {
    BrokerField field = this.getPropertyInternal(property_name);
    return ((Long) field.value).longValue();
  }

  /**
   * Gets a property value from the <tt>BrokerEvent</tt> instance.
   *
   * @param property_name The name of the property value.
   */
  public Object getProperty( String property_name ) throws BrokerException {
    BrokerField prop = this.getPropertyInternal(property_name);
    return prop.value;
  }

  // Reads a property; not allowed with validation type 1.
  BrokerField getPropertyInternal(String property_name) throws BrokerException {
    BrokerField field = null;
    BrokerTypeDef def = null;
    int validation_type = 0;

    // Get a handle to the definition here.
    def = this.getTypeDefInternal();

    if (def != null) {
      validation_type = def.getValidationType();
      // Properties cannot be read when the definition fixes every field.
      if ( validation_type == 1 ) {
        throw new BrokerInvalidTypeException( 6384, BrokerException.MINOR_EVENT_INVALID_TYPE );
      }
    }

    // Make sure we unpack if we are in packed mode
    if ( this.wire_event != null && this.native_event == null ) {
      this.native_event = NativePacker.unpackEvent( this.wire_event );
      this.wire_event = null;
    }
    // A missing property is returned as whatever the native event gives for a missing field, not
    // as an exception here.
    field = this.native_event.getField( property_name, true );
    return field;

  }

  /**
   * Gets a set of property names for this event.
   *
   * @param field_name The field whose property names are wanted; null is treated as "".
   * @return The names of the properties.
   */
  public String[] getPropertyNames( String field_name ) throws BrokerException {
    try {

      if ( field_name == null ) {
        field_name = "";
      }

      // Make sure we unpack if we are in packed mode
      if ( this.wire_event != null && this.native_event == null ) {
        this.native_event = NativePacker.unpackEvent( this.wire_event );
        this.wire_event = null;
      }

      // Unlike getFieldNames, names always come from the data, so only set fields and properties
      // are listed.
      return(this.native_event.getFieldNames(field_name));

    } catch (BrokerException ex) {
      ex.tag("BrokerEvent.getFieldNames");
      throw ex;
    }
  }


  /**
   * Returns the priority of the <tt>BrokerEvent</tt>.
   *
   * @return The priority of the <tt>BrokerEvent</tt>.
   */
  public int getPriority() {
    int priority = DEFAULT_PRIORITY;
    try {
      // A missing or unreadable priority gives DEFAULT_PRIORITY, so the result is always a usable
      // value.
      priority = this.getIntegerField("_env.priority");
    } catch (BrokerException ex) {
      // Keep the default priority if the field cannot be read.
    }
    return priority;
  }

  /**
   * Sets the priority of the <tt>BrokerEvent</tt>.
   * The absolute set of priority values range from <tt>LOW_PRIORITY</tt> to
   * <tt>HIGH_PRIORITY</tt>.
   *
   * @param priority The priority of the <tt>BrokerEvent</tt>.
   */
  public void setPriority(int priority) throws BrokerOutOfRangeException {
    if ((priority > HIGH_PRIORITY) || (priority < LOW_PRIORITY)) {
      throw new BrokerOutOfRangeException(6498, BrokerException.MINOR_VALIDATE_FAILURE, "priority");
    }
    else {
      // Envelope writes are allowed only around this one set, and the previous setting is restored
      // afterwards.
      boolean old_allow = BrokerPacked.allowSetEnvelope(true);
      try {
        this.setIntegerField("_env.priority", priority);
      } catch (BrokerException ex) {
      }
      BrokerPacked.allowSetEnvelope(old_allow);
    }
  }
}
