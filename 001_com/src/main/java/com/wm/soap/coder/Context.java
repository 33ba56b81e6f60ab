package com.wm.soap.coder;

import com.wm.data.IData;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSRecord;
import com.wm.util.Name;
import com.wm.util.OIDTable;
import com.wm.util.QName;

import java.util.Hashtable;
import java.util.Stack;

/**
 * The class  Context is the super class
 * for the context where encoding or decoding is proceeding. AKA the context object.
 * It is a <b>purposely</b> broad interface.
 */

abstract class Context {
	protected OIDTable		_OIDs;
	protected Hashtable		_stylists;
	/**
	 * Top of this stack is the active encoding style; push and pop must be paired.
	 */
	protected Stack				_encodingStyles	= new Stack();

	// "Cached" encoding registry for the current encoding style
	private EncodingRegistry	_currentEncodingRegistry;

	// Enumeration for what the purpose of the context is
	static final int FOR_ENCODING = 0;
	static final int FOR_DECODING = 1;

	// Object methods

	/**
	 * Creates an object ID (OID) for the Object. An OID is created
	 * only if there is not already an OID reference for the object.
	 * @param object the object to create the OID for.
	 * @return Name the OID (or null if OID could not be created).
	 */
	Name createOID(Object object) {
		// Base behaviour: OID, stylist, padding and state methods are no-ops returning null, false
		// or 0; subclasses override what they support.
		return null;
	}

	/**
	 * Removes all OID references to this object.
	 * @param object the object to remove
	 */
	void removeOID(Object object) {
	}

	/**
	 * Put the object into the context OID table.
	 * @param oid the OID of the object.
	 * @param object the object to put.
	 * @return Object the object previously associated with the OID.
	 */
	Object put(Name oid, Object object) {
		return null;
	}

	/**
	 * Get the OID of an object. Returns null if an OID is not
	 * associated with the object.
	 * @param object the object to search for.
	 * @return Name the OID associated with the object.
	 */
	Name getOID(Object object) {
		return null;
	}

	/**
	 * Get the object for the OID. Returns null if the OID was
	 * not found in the OIDTable.
	 * @param oid the OID to get object for.
	 * @return Object the associated object.
	 */
	Object getObject(Name oid) {
		return null;
	}

	/**
	 * Gets the SoapForwardRef associated with the oid.
	 * @param oid the oid of the SoapForwardRef.
	 * @return SoapForwardRef the associated SoapForwardRef
	 */
	SoapForwardRef getForwardRef(Name oid) {
		return null;
	}

	/**
	 * Stores the SoapForwardRef for later processing.
	 * @param forwardRef the SoapForwardRef to put.
	 */
	void addForwardRef(SoapForwardRef forwardRef) {
	}

	/**
	 * Gets the IData representing all the SoapForwardRef objects.
	 *
	 * @return IData the IData interface of all the SoapForward objects.
	 */
	IData getForwardRefIData() {
		return null;
	}

	// have we not yet processed the root ?
	boolean notProcessedRoot() {
		return false;
	}

	// call this when we have processed the root
	void setProcessedRoot(boolean flagit) {
	}

	// StyleEncoder methods

	/**
	 * Put the StyleEncoder for the encoding style.
	 * @param encodingStyle the encoding style for the StyleEncoder
	 * @param styleEncoder the StyleEncoder
	 * @return StyleEncoder the previous StyleEncoder associated w/the encoding style.
	 */
	StyleEncoder putStyleEncoder(Name encodingStyle, StyleEncoder styleEncoder) {
		return null;
	}

	/**
	 * Gets the associated StyleEncoder for the encoding style
	 * @param encodingStyle
	 */
	StyleEncoder getStyleEncoder(Name encodingStyle) {
		return null;
	}

	// StyleDecoder methods

	/**
	 * Put the StyleDecoder for the encoding style.
	 * @param encodingStyle the encoding style for the StyleDecoder
	 * @param styleDecoder the StyleDecoder
	 * @return StyleDecoder the previous StyleDecoder associated w/the encoding style.
	 */
	StyleDecoder putStyleDecoder(Name encodingStyle, StyleDecoder styleDecoder) {
		return null;
	}

	/**
	 * Gets the associated StyleDecoder for the encoding style
	 * @param encodingStyle
	 */
	StyleDecoder getStyleDecoder(Name encodingStyle) {
		return null;
	}

	//	 encoding style stack support
	Name getEncodingStyle() {
		// Throws EmptyStackException if no style has been pushed.
		return (Name)_encodingStyles.peek();
	}
	void pushEncodingStyle(Name encodingStyle) {
		_encodingStyles.push(encodingStyle);
		// Push before the registry lookup so the stack and the cached registry describe the same
		// style.
		_currentEncodingRegistry	= EncodingStyles.current().getEncodingRegistry(encodingStyle);
	}
	void popEncodingStyle() {
		// Throws EmptyStackException when popping an empty stack, leaving the cached registry
		// unchanged.
		_encodingStyles.pop();
		if (!_encodingStyles.isEmpty()) {
			_currentEncodingRegistry	= EncodingStyles.current().getEncodingRegistry(getEncodingStyle());
		} else {
			// With no style left there is no current registry, so getEncodingRegistry returns
			// null.
			_currentEncodingRegistry = null;
		}
	}

	// Cheesy stylist access
	// Cheesy way to distinguish between an encoding context and decoding context.
	StyleEncoder getStyleEncoder() {
		return null;
	}
	StyleDecoder getStyleDecoder() {
		return null;
	}

	/**
	 * Gets the current encoding style's encoding registry
	 */
	EncodingRegistry getEncodingRegistry() {
		return _currentEncodingRegistry;
	}

	/**
	 * Gets the current padding value.
	 * @return int the padding value.
	 */
	int getPadding() {
		return 0;
	}

	/**
	 * Increments the padding amount.
	 */
	void incrementPadding() {
	}

	/**
	 * Decrements the padding amount.
	 */
	void decrementPadding() {
	}

	/**
	 * Tells the encoder whether to 'pretty-up' the output by indenting
	 * nested elements.
	 * @return boolean
	 */
	boolean makeItPretty() {
		return false;
	}

	/**
	 * Tells the encoder  to 'pretty-up' the output by indenting
	 * nested elements.
	 * @param makeItPretty
	 */
	void setMakeItPretty(boolean makeItPretty) {
	}

	void pushTag(String tag) {
		// do nothing here
	}
	String popTag() {
		return null;
	}

	// Namespace support
	/**
	 * Add a namespace declaration to the context
	 */
	void addNamespaceDeclaration(Name uri, Name prefix) {
		// do nothing here ... only used during decoding.
	}
	String getNamespacePrefix(Name uri) {
		return null;
	}
	String createNamespacePrefix(Name uri) {
		return null;
	}
	void removeNamespaceDeclaration(Name uri) {
		// do nothing here ... only used during decoding.
	}

	// Support for attribute decoding and support for GENERIC_ENCODER msg signature.
	void setSchema(NSRecord record) {
		// do nothing here ... only used during decoding.
	}

	NSRecord getSchema() {
		return null;
	}

	/**
	 *  Add a declared Encoding Type to the encoding style as specified in soap:encodingStyle attribute
	 *  @param oid
	 *  @param encodingTypeName
	 */
	void addEncodingTypeName(Object oid, QName encodingTypeName) {
		// do nothing here ... only used during encoding.
	}

	QName getEncodingTypeName(Object oid) {
		return null;
	}

	/**
	 * Sets the URI that is supposed to be used for generating the encoding type names.
	 */
	void setNominatedURI(Name nominatedURI) {
		// do nothing here ... only used during encoding.
	}
	/**
	 * Do we need to generate an encoding type name ?
	 */
	boolean generateEncodingTypeName() {
		// do nothing here
		return false;
	}

	/**
	 * Creates the encoding type name.
	 */
	QName createEncodingTypeName(String prefix) {
		return null;
	}

	QName createEncodingTypeName(NSName documentTypeName) {
		return null;
	}

	/**
	 * Creates the encoding type name.
	 */
	QName createEncodingTypeName(QName prefix) {
		// do nothing here
		return null;
	}

	/**
	 * Tells encoder we are entering value of root (non-TRUEROOT) object.
	 */
	void setInsideTrueRoot() {
	}
	void resetInsideTrueRoot() { 
	}
	boolean isInsideTrueRoot() {
		return false;
	}

	/**
	 * Push a state onto the context stack.
	 * @param state the state of the decoding.
	 */
	void pushState(ProcessingState state) {
		// do nothing
	}
	ProcessingState getCurrentState() {
		return null;
	}

	/**
	 * Pop a state off the context stack.
	 */
	ProcessingState popState() {
		// do nothing
		return null;
	}

	/**
	 * Set the pipeline that the decoder will be primarily working on.
	 */
	void setPipeline(IData pipeline) {
		// do nothing here ... only used during decoding.
	}

	IData getPipeline() {
		return null;
	}

	// Static methods

	/**
	 * Creates the appropriate context.
	 */
	static final Context create(int contextType) {
		Context context = null;
		switch (contextType) {
			case FOR_ENCODING :
				{
					context	= new EncodingContext();
					break;
				}
			case FOR_DECODING :
				{
					context	= new DecodingContext();
					break;
				}
		}
		// An unknown context type returns null rather than throwing.
		return context;
	}
}
