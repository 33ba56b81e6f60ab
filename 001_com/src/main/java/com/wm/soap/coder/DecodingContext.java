package com.wm.soap.coder;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.lang.ns.NSRecord;
import com.wm.util.Name;
import com.wm.util.OIDTable;

import java.util.Hashtable;
import java.util.Stack;

/**
 * DecodingContext acts as a container for the objects used in decoding.
 */

class DecodingContext extends Context {

	private static final boolean debug=false;

	/**
	 * Stack of ProcessingState objects created by the decoder.
	 */
	Stack 		_stateStack		=	new Stack();
	IData		_pipeline;

	/**
	 * IData which is used for storing any SoapForwardRef objects.
	 */
	IData    	_forwardRef     =	IDataFactory.create();

	/**
	 * Whether the root has been processed.
	 */
	boolean		_processedRoot	=	false;

	/**
	 * NSRecord to pass to the decoder so that xsd:anyType data can be resolved.
	 */
	NSRecord 	_record;

	/**
	 * Whether decoding is inside the root.
	 */
	boolean		_insideRoot;

	/**
	 * The current StyleDecoder.
	 */
	private StyleDecoder _currentStyleDecoder;

	/**
	 * Adds an object to the OIDTable
	 * @param oid the OID for the object.
	 * @param object the object to be added.
	 * @return Object the object previously associated with the OID.
	 */
	Object put(Name oid, Object object) {
		if (_OIDs == null) {
			// Created lazily on first put, so getObject must handle a null table.
			_OIDs = new OIDTable();
		}
		return _OIDs.put(oid, object);
	}

	/**
	 * Gets an object from the OIDTable
	 * @param oid the OID for the object.
	 * @return Object the associated object.
	 */
	Object getObject(Name oid) {
		if (_OIDs == null) {
			return null;
		}
		return _OIDs.get(oid);
	}

	// have we not yet processed the root ?
	boolean notProcessedRoot() {
		return !_processedRoot;
	}

	// call this when we have processed the root
	void setProcessedRoot(boolean flagit) {
		_processedRoot	= flagit;
	}

	/**
	 * Put the StyleDecoder for the encoding style.
	 * @param encodingStyle the encoding style for the StyleDecoder
	 * @param styleDecoder the StyleDecoder
	 * @return StyleDecoder the previous StyleDecoder associated w/the encoding style.
	 */
	StyleDecoder putStyleDecoder(Name encodingStyle, StyleDecoder styleDecoder) {
		if (_stylists == null) {
			_stylists = new Hashtable();
		}
		return (StyleDecoder)_stylists.put(encodingStyle, styleDecoder);
	}

	/**
	 * Gets the associated StyleDecoder for the encoding style
	 * @param encodingStyle the encoding style for the StyleDecoder
	 */
	StyleDecoder getStyleDecoder(Name encodingStyle) {
		if (_stylists == null) {
			return null;
		}
		return (StyleDecoder)_stylists.get(encodingStyle);
	}

	/**
	 * Get the StyleDecoder. The current StyleDecoder is defined by most
	 * recent encoding style pushed on the stack.
	 * @return StyleDecoder the StyleDecoder that should be
	 * used for the next element of the encoded document.
	 */
	StyleDecoder getStyleDecoder() {
		return _currentStyleDecoder;
	}

	/**
	 * Pushes the encoding style onto a stack. This means that the next
	 * encoding context to be decoded should involve the encoding style.
	 */
	void pushEncodingStyle(Name encodingStyle) {
		super.pushEncodingStyle(encodingStyle);
		// Null if no StyleDecoder was registered for this style before it was pushed.
		_currentStyleDecoder	= getStyleDecoder(encodingStyle);
	}

	/**
	 * Pops the encoding style off of an encoding style stack.
	 */
	void popEncodingStyle() {
		super.popEncodingStyle();
		// The base pop already refreshed the registry; this keeps the decoder in step with the new
		// top.
		if (!_encodingStyles.isEmpty()) {
			_currentStyleDecoder	= getStyleDecoder(getEncodingStyle());
		} else {
			_currentStyleDecoder	= null;
		}
	}

	/**
	 * Sets the schema record used to resolve xsd:anyType data.
	 */
	void setSchema(NSRecord schemaRecord) {
		_record	=	schemaRecord;
	}

	NSRecord getSchema() {
		return _record;
	}

	void addForwardRef(SoapForwardRef forwardRef) {

		IDataCursor idc	=	_forwardRef.getCursor();
		String	id;
		// Forward references are keyed by the string form of their ID, matching getForwardRef's
		// lookup.
		id	=	forwardRef.getID().toString();
		idc.last();
		// Appends without replacing, so a repeated ID adds a second entry and getForwardRef finds
		// the first.
		idc.insertAfter(id,forwardRef);
		// Cursors are released after each use.
		idc.destroy(); 
	}

	SoapForwardRef getForwardRef(Name id) {
		if (id == null)
			return null;
		Object o    = null;
		IDataCursor idc = _forwardRef.getCursor();
		if (idc.first(id.toString())) {
			o   = idc.getValue();
		}
		idc.destroy(); 
		return (SoapForwardRef) o;
	}

	/**
	 * Gets the IData representing all the SoapForwardRef objects.
	 *
	 * @return IData the IData interface of all the SoapForward objects.
	 */
	IData getForwardRefIData() {
		return _forwardRef;
	}

	void setInsideRoot() {
		_insideRoot	=	true;
	}

	void resetInsideRoot() {
		_insideRoot	=	false;
	}

	boolean isInsideRoot() {
		return _insideRoot;
	}

	/**
	 * Push a state onto the context stack.
	 * @param state the state of the decoding.
	 */
	void pushState(ProcessingState state) {
		_stateStack.push(state);
	}

	ProcessingState getCurrentState() {
		if (_stateStack.isEmpty()) {
			return null;
		}
		return (ProcessingState)_stateStack.peek();
	}

	/**
	 * Pop a state off the context stack.
	 */
	ProcessingState popState() {
		if (_stateStack.empty()) {
			return null;
		}
		// Returns null on an empty stack instead of throwing EmptyStackException.
		return (ProcessingState)_stateStack.pop();
	}

	/**
	 * Set the pipeline that the decoder will be primarily working on.
	 */
	void setPipeline(IData pipeline) {
		_pipeline	= pipeline;
	}

	IData getPipeline() {
		// Without a pipeline, hand out a fresh empty IData.
		if (_pipeline != null)
			return _pipeline;
		// The fresh IData is not stored, so values put into it are lost and each call returns a
		// different empty object.
		return IDataFactory.create();
	}

}
