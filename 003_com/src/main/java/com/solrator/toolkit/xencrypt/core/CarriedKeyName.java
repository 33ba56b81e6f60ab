package com.solrator.toolkit.xencrypt.core;

import com.solrator.toolkit.xencrypt.exceptions.EncryptedKeyException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * <p>The optional &lt;CarriedKeyName&gt; element is used to label the 
 * key that was encrypted.
 */
class CarriedKeyName {  
      
 /*----------------------- Fields and Constants -----------------------*/
 
    private static final String carriedKeyNameTag = "CarriedKeyName";
    
    /** This is a reference to an element node that contains a
    * CarriedKeyName.
    */
    private Element carriedKeyElement;
                
    /** This is the carriedKeyName String that was either set
    * or was found by parsing an input element.
    */
    private String carriedKeyName;
      
/*---------------------- Constructors -----------------------*/
                
   /** Creates an empty CarriedKeyName; the name can be set 
    * with the setCarriedKeyName() method.
    */
    CarriedKeyName() { }
 
    /**
    * Builds a CarriedKeyName object from an input element.
    * @param   inElem An element thought to contain a CarriedKeyName.
    * @exception   EncryptedKeyException    
    */
    CarriedKeyName(Element inElem) throws EncryptedKeyException {
        // The first child of the element passed in should be a
        // text node that represents the value of the
        // CarriedKeyName.
 
        carriedKeyElement = inElem;
                                        
        // Only the first child is read. A CDATA section or comment there is rejected, and a name
        // split across several text nodes keeps only its first part.
        Node contents = carriedKeyElement.getFirstChild(); 
                                        
        // An element with no child at all is rejected the same way.
        if (contents==null  // No child was found
        || contents.getNodeType()!=Node.TEXT_NODE) { // Bad Child
          throw new 
            EncryptedKeyException("EncryptedKeyException.20");
        }
        carriedKeyName = contents.getNodeValue();
    }                       
 
 /*----------------------- Accessor Methods -----------------------*/
 
    /**
     * Returns the carriedKeyName String value.
     * @return carriedKeyName
     */
    String getCarriedKeyName() {

        return carriedKeyName;
    }   
    
    /** 
     * Allows the carriedKeyName String value to be set.
     * @param         carriedKeyName 
     */
    void setCarriedKeyName(String carriedKeyName) {

        // Changes only the stored name; an element read in the constructor is left as it was.
        this.carriedKeyName = carriedKeyName;
    }
 /*----------------------- Miscellaneous Methods -----------------------*/

    /**
    * Appends a CarriedKeyName Element as a child of an input Element.
    * @param   inElem      
    */
    void appendTo(Element inElem) { // Elem will become the parent    

        Document document = inElem.getOwnerDocument();

        // Uses the fixed xenc prefix; no namespace declaration attribute is added here.
        Element carriedKeyElem = document.createElementNS(
                "http://www.w3.org/2001/04/xmlenc#",
                "xenc:" + carriedKeyNameTag);
        carriedKeyElem.appendChild(
                        document.createTextNode(carriedKeyName));
        // Each call appends another child, so calling twice gives two CarriedKeyName elements.
        inElem.appendChild(carriedKeyElem);     
    }                   
}
