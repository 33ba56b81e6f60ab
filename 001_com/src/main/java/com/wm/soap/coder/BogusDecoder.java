/*
 * Decodes nothing: each StyleDecoder callback it overrides has an empty body, so the elements and
 * text it receives are dropped without any output or error.
 */
package com.wm.soap.coder;

import com.wm.lang.xml.ElementNode;

/**
 * An encoding style not supported in decoding.
 */
class BogusDecoder extends StyleDecoder {

    /**
     * Passes the context and registry up to StyleDecoder and keeps no state of its own.
     */
    BogusDecoder (Context context, EncodingRegistry encodingRegistry) {
        super(context, encodingRegistry);
    }
  
    void startDecoding() {
    }

    void startElement(ElementNode node) {
    }

    void characters(String value) {
    }
  
    void endElement (){
    }
  
    void endDecoding() {
    }
}
