package iaik.ixsil.util;

import iaik.ixsil.exceptions.CanonicalXMLSerializerException;
import iaik.ixsil.exceptions.IXSILRuntimeException;
import iaik.ixsil.exceptions.URIException;

import java.io.ByteArrayInputStream;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedSet;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.Vector;

import org.w3c.dom.Attr;
import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.traversal.NodeFilter;
import org.w3c.dom.traversal.NodeIterator;

/**
 * Canonical XML serializer: returns an InputStream which represents the
 * canonical form of the XML structure.
 * <br>
 * Supports inclusive canonicalization ({@link #C14N_}) and exclusive
 * canonicalization ({@link #EXCLUSIVE_C14N_}), each with or without comments.
 */
public class CanonicalXMLSerializerImpl
implements CanonicalXMLSerializerInterface , ExclusiveCanonicalXMLSerializerInterface {

	/**
	 * Position is before document - serialise has been called but document element has not been reached.
	 */
	protected static final int BEFORE_DOC_ELEMENT_ = 0;
	/**
	 * Position is inside document element.
	 */
	protected static final int IN_DOC_ELEMENT_ = 1;
	/**
	 * Position is after document element.
	 */
	protected static final int AFTER_DOC_ELEMENT_ = 2;

	/**
	 * Canonical XML serializer public mode constant. Part of the possible values to pass to the constructor
	 * of this class.
	 */
	public static final int C14N_ = 0;

	/**
	 * Exclusive canonical XML serializer public mode constant. Part of the possible values to pass to the constructor
	 * of this class.
	 */
	public static final int EXCLUSIVE_C14N_ = 1;
	
	/** 
	 *  Key of inclusiveNamespacePrefixMap_ entry denoting the default namespace prefix.
	 */
	public static final String EXC_C14N_DEFAULT_NS_PREFIX_ =  "#default";

	/**
	 * Which canonical XML serializer to use: inclusive (C14N_) or exclusive (EXCLUSIVE_C14N_).
	 */
	protected int canonMode_;

	/**
	 * Switch for omitting comments from the output.
	 */
	protected boolean omitComments_;

	/**
	 * Set of nodes to be serialized - as a XPath-type node list.
	 */
	protected NodeList allOutputNodesList_;

	/**
	 * Set of nodes to be serialized represented as map for easy lookup.
	 */
	protected HashMap allOutputNodesMap_;

	/**
	 * Node iterator over all nodes of the document the output nodes belong to.
	 */
	protected NodeIterator allNodesIterator_;

	/**
	 * Maps every element of the document to a Vector holding the namespace attributes in scope (index 0),
	 * the inherited xml:* attributes (index 1) and, in exclusive mode, the namespace attributes rendered
	 * at this element (index 2, optional).
	 */
	protected Map namespaceAndXMLAxes_;

	// for serialization
	/**
	 * Current rough position in serilaised document (before/inside/after document element).
	 */
	protected int processingPosition_;

	/**
	 * Collects the serialized characters; converted to UTF8 bytes at the end of the serialization.
	 */
	protected CharArrayWriter serializationResultSink_;

	/**
	 * Prefixes of the inclusive namespace prefix list used by exclusive XML canonicalization (keys only,
	 * all values are <code>null</code>).
	 */
	protected HashMap inclusiveNamespacePrefixMap_;

	/**
	 * Returns the InputStream which represents the canonical form of the XML structure.
	 * @return the InputStream which represents the canonical form of the XML structure.
	 */
	public InputStream serialize() throws CanonicalXMLSerializerException {
		// handle special case of empty input document
		if (allOutputNodesMap_ == null) {
			// An empty or null node list yields an empty stream, and no document traversal is set
			// up.
			return new ByteArrayInputStream(new byte[0]);
		}

		// Runs before any output is written, so a relative namespace URI fails the call without
		// producing a partial result.
		checkForRelativeNamespaceURIs();

		processingPosition_ = BEFORE_DOC_ELEMENT_;
		String resultText;

		serializationResultSink_ = new CharArrayWriter();
		// A null parent means top level: every node the iterator yields is handled here, and no
		// jump back out of the recursion is made.
		serialize(null);
		try {
			resultText = serializationResultSink_.toString();
			// The sink collects characters; the canonical byte form is UTF-8. For example, a
			// character like "é" becomes two bytes.
			return new ByteArrayInputStream(resultText.getBytes("UTF8"));
		}
		catch (Exception e) {
			// should never happen
			throw new IXSILRuntimeException("IXSILRuntime.01");
		}
	}

	/**
	 * Generates a new <code>CanonicalXMLSerializerInterface</code> from a <code>NodeList</code>.
	 * Every <code>Node</code> contained in the <code>nodelist</code> will be serialized in document order.
	 * Remember: The <code>Document</code> itself doesn't have to be present in the serialization object.
	 * @param nodelist a <code>NodeList</code> where the subset of a given document is described.
	 * @param omitComments <code>True</code>: comments are not serialized.
	 * @return A new <code>CanonicalXMLSerializerInterface</code> initialized with the subset given by
	 * <code>nodelist</code>.
	 */
	public static CanonicalXMLSerializerInterface getCanonicalXMLSerializer(NodeList nodelist, boolean omitComments) {
		return new CanonicalXMLSerializerImpl(nodelist, C14N_, omitComments, null);
	}

	/**
	 * Generates a new <code>ExclusiveCanonicalXMLSerializerInterface</code> from a <code>NodeList</code>.
	 * Every <code>Node</code> contained in the <code>all_output_nodes</code> will be serialized in document order.
	 * Remember: The <code>Document</code> itself doesn't have to be present in the serialization object.
	 * See <code>serialize</code> for detailed information about the underlying serialization algorithm.
	 * @param all_output_nodes a <code>NodeList</code> where the subset of a given document is described.
	 * @param inclusive_namespace_prefix_list Space-separated list of namespace prefixes which should always be included.
	 * @param omitComments <code>True</code>: comments are not serialized.
	 * @return A new <code>ExclusiveCanonicalXMLSerializerInterface</code> initialized with the subset given by
	 * <code>all_output_nodes</code> and omitted comments as specified by <code>omitComments</code>.
	 */
	public static ExclusiveCanonicalXMLSerializerInterface getExclusiveCanonicalXMLSerializer(NodeList all_output_nodes, String inclusive_namespace_prefix_list, boolean omitComments) {
		return new CanonicalXMLSerializerImpl(all_output_nodes, EXCLUSIVE_C14N_, omitComments, inclusive_namespace_prefix_list);
	}

	/**
	 * Protected constructor, use factory functions instead:<br>
	 * {@link #getCanonicalXMLSerializer} and {@link #getExclusiveCanonicalXMLSerializer}
	 * 
	 * @param all_output_nodes Node list defining the subset of the XML structure to be serialized.
	 * @param canon_mode {@link #C14N_} or {@link #EXCLUSIVE_C14N_} 
	 * @param inclusive_namespace_prefix_list Space-separated list of namespace prefixes which should always be included.
	 * @param omitComments <code>True</code>: comments are not serialized.
	 */
	protected CanonicalXMLSerializerImpl(NodeList all_output_nodes, int canon_mode, boolean omitComments, String inclusive_namespace_prefix_list) {
		allOutputNodesList_ = all_output_nodes;
		canonMode_ = canon_mode;
		omitComments_ = omitComments;
		
		// The lookup map, the iterator and the namespace axes are built once per serializer, so
		// later changes to the DOM are not reflected in them.
		if ( (allOutputNodesList_ != null) && (allOutputNodesList_.getLength() != 0) ) {
			//  allOutputNodesMap_
			allOutputNodesMap_ = new HashMap();
			for (int i = 0; i < allOutputNodesList_.getLength(); i++) {
				// Membership is tested by node identity or equality; a node listed twice is stored
				// once.
				allOutputNodesMap_.put(allOutputNodesList_.item(i), allOutputNodesList_.item(i));
			}
			// allNodesIterator_
			Node first_output_node = allOutputNodesList_.item(0);
			Document document;
			// The first node of the list decides which document is traversed; every listed node is
			// assumed to come from that document.
			if(first_output_node.getNodeType() == Node.DOCUMENT_NODE) {
				document = (Document)first_output_node;
			}
			else {
				document = first_output_node.getOwnerDocument();
			}
			// The iterator covers the whole document, not just the subset: nodes outside the set
			// are still visited so that their output descendants are reached.
			allNodesIterator_ = DOMUtils.getDocumentTraversal(document).createNodeIterator(document, NodeFilter.SHOW_ALL, null, true);
			// get "virtual" namespace and XML attributes of elements
			namespaceAndXMLAxes_ = computeNamespaceAndXMLAxes(document);
			if(canonMode_ == EXCLUSIVE_C14N_) {
				inclusiveNamespacePrefixMap_ = new HashMap();
				// add always inclusive prefixes to namespace map
				if(inclusive_namespace_prefix_list != null) {
					// Tokens are separated by single spaces only; tabs or line breaks in the list
					// stay part of a prefix.
					StringTokenizer tokenizer = new StringTokenizer(inclusive_namespace_prefix_list, " ");
					while(tokenizer.hasMoreTokens()) {
						// Only the keys are used, for membership tests.
						inclusiveNamespacePrefixMap_.put(tokenizer.nextToken(), null);
					}
				}
			}
		}
		
		else {
			// handle special case of empty input document
			allOutputNodesMap_ = null;
			allNodesIterator_ = null;
			namespaceAndXMLAxes_ = null;
			inclusiveNamespacePrefixMap_ = null;
		}		
	}

	/**
	 * Continues the serialization process with the child nodes of the subtree of the next node
	 * of the already initialised node iteration.
	 * 
	 * @param this_node node whose subtree should be serialized
	 */
	protected void serialize(Node this_node) {
		// Remark: this recursive method simulates the SAX behaviour without SAX structures

		int f_jump_out_of_recursion = 0;
		Node curr_node;
		try {
			curr_node = allNodesIterator_.nextNode();
			while ( (curr_node != null) && (f_jump_out_of_recursion == 0) ) {
				switch(curr_node.getNodeType()) {
					case Node.ELEMENT_NODE :
						Element curr_elem = (Element)curr_node;
						// The position must switch to inside before serializeElement runs, so that
						// processing instructions and comments nested inside the document element
						// get no extra line feeds.
						if (curr_elem == curr_elem.getOwnerDocument().getDocumentElement()) {
							processingPosition_ = IN_DOC_ELEMENT_;
						}
						// A node whose parent is not the element being serialized belongs to an
						// ancestor's level; stepping the iterator back hands it to the caller's
						// loop, which reads it again with nextNode.
						if ((this_node != null) && (curr_node.getParentNode() != this_node)) {
							f_jump_out_of_recursion = 1;
							// Without previousNode the node would be consumed here and skipped by
							// the enclosing recursion level.
							allNodesIterator_.previousNode();
						}
						else {
							serializeElement(curr_elem);
							// Set only after the whole subtree is written, so that only nodes
							// following the document element get the leading line feed.
							if (curr_elem == curr_elem.getOwnerDocument().getDocumentElement()) {
								processingPosition_ = AFTER_DOC_ELEMENT_;
							}
						}
						break;
	
					case Node.DOCUMENT_NODE :
						// nothing to do
						break;
	
					case Node.TEXT_NODE :
					case Node.CDATA_SECTION_NODE :
						if ((this_node != null) && (curr_node.getParentNode() != this_node)) {
							f_jump_out_of_recursion = 1;
							allNodesIterator_.previousNode();
						}
						else {
							if ( allOutputNodesMap_.containsKey(curr_node) ) {
								serializeText(curr_node);
							}
						}
						break;
						
					case Node.PROCESSING_INSTRUCTION_NODE:
						ProcessingInstruction curr_processing_instruction = (ProcessingInstruction)curr_node;
						if((this_node != null) && (curr_processing_instruction.getParentNode() != this_node)) {
							f_jump_out_of_recursion = 1;
							allNodesIterator_.previousNode();
						}
						else {
							if ( allOutputNodesMap_.containsKey(curr_node) ) {
								serializeProcessingInstruction(curr_processing_instruction);
							}
						}
						break;
						
					case Node.COMMENT_NODE:
						Comment curr_comment =  (Comment)curr_node;
						if((this_node != null) && (curr_comment.getParentNode() != this_node)) {
							f_jump_out_of_recursion = 1;
							allNodesIterator_.previousNode();
						}
						else {
							if ( allOutputNodesMap_.containsKey(curr_node) ) {
								serializeComment(curr_comment);
							}
						}
						break;
				}
				if ( f_jump_out_of_recursion == 0 ) {
					curr_node = allNodesIterator_.nextNode();
				}
			}
		}
		catch (IOException e) {
			// should never happen
			throw new IXSILRuntimeException("IXSILRuntime.01");
		}
	}

	// this function simulates the startElement() SAX event
	/**
	 * Serializes an element, its attributes and its subtree.
	 *
	 * @param this_elem the element to serialize
	 */
	protected void serializeElement(Element this_elem) throws IOException {
		// Element nodes in the node set are serialised as start and end tag, never in empty-element form.

		// opening of tag
		if ( allOutputNodesMap_.containsKey(this_elem) ) {
			// An element missing from the node set writes no tags, yet its attributes and children
			// are still considered, since they may be in the set on their own.
			serializationResultSink_.write("<" + this_elem.getNodeName());
		}

		// collect namespace attributes and other attributes, both sorted
		SortedSet out_ns_attrs = getOutputNSAttrs(this_elem);
		SortedSet out_attrs = getOutputAttrs(this_elem);

		// write namespace attributes (first in list)
		Iterator namespace_attribute_iterator = out_ns_attrs.iterator();
		Attr curr_attr;
		while( namespace_attribute_iterator.hasNext() ) {
			curr_attr = (Attr)namespace_attribute_iterator.next();
			// The xml prefix binding is never written, even when it is declared explicitly.
			if (curr_attr.getNodeName().equals("xmlns:xml")
				&& curr_attr.getNodeValue().equals("http://www.w3.org/XML/1998/namespace")) {
				continue;
			}

			// serialize current attribute
			serializeAttribute(curr_attr);
		}

		// write other attributes (after namespace attributes)
		Iterator attribute_iterator = out_attrs.iterator();
		while( attribute_iterator.hasNext() ) {
			curr_attr = (Attr)attribute_iterator.next();
			// serialize current attribute
			serializeAttribute(curr_attr);
		}

		// close of TAG - ">" instead of <..../>
		if ( allOutputNodesMap_.containsKey(this_elem) ) {
			// Always a separate end tag, never the empty-element form: <a></a>, not <a/>.
			serializationResultSink_.write(">");
		}

		// serialize subtree
		serialize(this_elem);

		// closing of tag
		if ( allOutputNodesMap_.containsKey(this_elem) ) {
			serializationResultSink_.write("</" + this_elem.getNodeName() + ">");
		}
	}
	
	/**
	 * Writes the name and the value of 'this_attr' to the result sink applying some simple escape rules
	 * @param this_attr
	 * @throws IOException
	 */
	protected void serializeAttribute(Attr this_attr) throws IOException {
		int i;
		char curr_char;
		// Each escape replaces one character with an entity; i is then advanced past the inserted
		// text so that its '&' is not escaped again.
		StringBuffer tmp_sb = new StringBuffer(this_attr.getNodeValue());
		
		for( i=0; i<tmp_sb.length(); i++ ) {
			curr_char = tmp_sb.charAt(i);
			if ( curr_char == '&' ) {
				tmp_sb.deleteCharAt(i);
				tmp_sb.insert(i, "&amp;");
				// After inserting "&amp;" at i, adding 4 here and 1 from the loop step moves past
				// all five inserted characters.
				i += 4;
			}
			else if ( curr_char == '<' ) {
				tmp_sb.deleteCharAt(i);
				tmp_sb.insert(i, "&lt;");
				i += 3;
			}
			else if ( curr_char == '"' ) {
				tmp_sb.deleteCharAt(i);
				tmp_sb.insert(i, "&quot;");
				i += 5;
			}
			else if ( curr_char == '\t' ) {
				tmp_sb.deleteCharAt(i);
				tmp_sb.insert(i, "&#x9;");
				i += 4;
			}
			else if ( curr_char == '\n' ) {
				tmp_sb.deleteCharAt(i);
				tmp_sb.insert(i, "&#xA;");
				i += 4;
			}
			else if ( curr_char == '\r' ) {
				tmp_sb.deleteCharAt(i);
				tmp_sb.insert(i, "&#xD;");
				i += 4;
			}
		}
		// A leading space separates the attribute from the element name or from the previous
		// attribute; the value is always in double quotes, which is why '"' is escaped and '\'' is
		// not.
		serializationResultSink_.write(" " + this_attr.getNodeName() + "=\"" + tmp_sb.toString() + "\"");
	}
	
	// this function simulates the characters() SAX event
	protected void serializeText(Node this_text_node) throws IOException {
		char curr_char;
		StringBuffer tmp_sb = new StringBuffer(this_text_node.getNodeValue());
	
		for( int i=0; i<tmp_sb.length(); i++ ) {
			curr_char = tmp_sb.charAt(i);
			if ( curr_char == '&' ) {
				tmp_sb.deleteCharAt(i);
				tmp_sb.insert(i, "&amp;");
				i += 4;
			}
			else if ( curr_char == '<' ) {
				tmp_sb.deleteCharAt(i);
				tmp_sb.insert(i, "&lt;");
				i += 3;
			}
			else if ( curr_char == '>' ) {
				tmp_sb.deleteCharAt(i);
				tmp_sb.insert(i, "&gt;");
				i += 3;
			}
			else if ( curr_char == '\r' ) {
				tmp_sb.deleteCharAt(i);
				tmp_sb.insert(i, "&#xD;");
				i += 4;
			}
		}
		// Text and CDATA are written the same way, so CDATA sections appear as escaped character
		// data.
		serializationResultSink_.write(tmp_sb.toString());
	}
	
	/**
	 * Serialises the given processing instruction to the result sink.
	 * <br>
	 * Form: <code>&lt;?target data?&gt;</code>, or <code>&lt;?target?&gt;</code> if the data is empty.
	 * A line feed is written before a processing instruction after the document element and after
	 * a processing instruction before the document element.
	 */
	protected void serializeProcessingInstruction(ProcessingInstruction this_processing_instruction) throws IOException {
		StringBuffer tmp_sb = new StringBuffer(this_processing_instruction.getData());

		// 1. If the content of a processing instruction contains the character #xD character, it must be escaped as &#xD;
		for( int i=0; i<tmp_sb.length(); i++ ) {
			// Only '\r' is replaced in the data; '<', '&' and '>' stay as they are.
			if ( tmp_sb.charAt(i) == '\r' ) {
				tmp_sb.deleteCharAt(i);
				tmp_sb.insert(i, "&#xD;");
				i += 4;
			}
		}
		// Nodes outside the document element are separated from it by a single line feed: before
		// the node when it follows the element, after the node when it precedes it.
		if(processingPosition_ == AFTER_DOC_ELEMENT_) {
			serializationResultSink_.write("\n");
		}
		serializationResultSink_.write("<?" + this_processing_instruction.getTarget());
		// do not serialize the data field if it is empty
		if ( tmp_sb.length() != 0 ) {
			serializationResultSink_.write(" " + tmp_sb);
		}
		serializationResultSink_.write("?>");
		if(processingPosition_ == BEFORE_DOC_ELEMENT_) {
			serializationResultSink_.write("\n");
		}
	}
	
	/**
	 * Serialises the given comment to the result sink, unless comments are omitted.
	 */
	protected void serializeComment(Comment this_comment) throws IOException {
		if(omitComments_ == false) {
			if(processingPosition_ == AFTER_DOC_ELEMENT_) {
				serializationResultSink_.write("\n");
			}			
			// Comment text is written unescaped.
			serializationResultSink_.write("<!--" + this_comment.getNodeValue() + "-->");
			if(processingPosition_ == BEFORE_DOC_ELEMENT_) {
				serializationResultSink_.write("\n");
			}
		}
	}
	
	/**
	 * Returns the non-namespace attributes to output for the given element, sorted in canonical order.
	 * For an orphan output element in inclusive mode the inherited xml:* attributes are included as well.
	 */
	protected SortedSet getOutputAttrs(Element this_elem) {
		ArrayList all_normal_attrs;

		// The inherited xml:* attributes are only merged for an output element in inclusive mode
		// whose parent is not in the set; otherwise only the element's own listed attributes are
		// taken.
		if ( (canonMode_ != C14N_)
			|| (! isOrphan(this_elem))
			|| (!allOutputNodesMap_.containsKey(this_elem)) ) {
			// normal case (exclusive or not orphan) or element not in the output: take the element's own output attributes
			all_normal_attrs = new ArrayList();
			NamedNodeMap curr_elem_attrs = this_elem.getAttributes();
			Attr curr_attr;
			for(int i = 0; i<curr_elem_attrs.getLength(); i++) {
				curr_attr = (Attr)curr_elem_attrs.item(i);
				if ( allOutputNodesMap_.containsKey(curr_attr) ) {
					// Namespace declarations are left out here; getOutputNSAttrs handles them, so
					// nothing is written twice.
					if ( ! isNSAttribute(curr_attr) ) {
						all_normal_attrs.add(curr_attr);
					}
				}
				// otherwise not in all_output_nodes
			}
		}
		else { // inclusive C14N, orphan output element: also take the xml:* attributes inherited from the ancestors
			HashMap visibly_used_attrs;
	
			// - Which attributes to they inherit from the node set?
			if (isDocumentElement(this_elem)) {
				visibly_used_attrs = new HashMap();
			}
			else {
				// inherit xml:* attributes from parent node
				visibly_used_attrs = (HashMap)(((HashMap)(((Vector)(namespaceAndXMLAxes_.get((Element)this_elem.getParentNode())))).get(1))).clone();
			}
	
			// - Which inherited xml:* attributes are overridden by the element itself?
			NamedNodeMap curr_elem_attrs = this_elem.getAttributes();
			Attr curr_attr;
			for(int i=0; i<curr_elem_attrs.getLength(); i++) {
				curr_attr = (Attr)curr_elem_attrs.item(i);
				if ( isXMLAttribute(curr_attr) ) {
					// An xml:* attribute on the element itself replaces the inherited one even
					// when that attribute is not in the set, so the ancestor's value is not
					// written in its place.
					visibly_used_attrs.remove(curr_attr.getNodeName());
				}
			}
			
			// -> get all other ...
			for(int i = 0; i<curr_elem_attrs.getLength(); i++) {
				curr_attr = (Attr)curr_elem_attrs.item(i);
				if ( isNSAttribute(curr_attr) ) {
					continue;
				}
				if ( allOutputNodesMap_.containsKey(curr_attr) ) {
					// Attributes in the set are keyed by qualified name, so an own xml:* attribute
					// overwrites an inherited entry of the same name.
					visibly_used_attrs.put(curr_attr.getNodeName(), curr_attr);
				}
				// otherwise not in all_output_nodes
			}
			
			all_normal_attrs = new ArrayList(visibly_used_attrs.values());
		}

		// The TreeSet treats comparator ties as duplicates; two attributes with the same namespace
		// URI and local name would merge, which well-formed XML rules out.
		SortedSet sorted_out_attrs = new TreeSet(new AttributeComparator());
		sorted_out_attrs.addAll(all_normal_attrs);
		return sorted_out_attrs;
	}

	/**
	 * @param this_elem Element to get output namespace nodes for
	 * @return Sorted set of attr objects in canonical order
	 */
	protected SortedSet getOutputNSAttrs(Element this_elem) {
		HashMap all_output_ns_attrs_map = new HashMap();
		HashMap ns_nodes;
		boolean f_names_pace_is_visibly_used;
		Attr other_curr_elem_ns_attr;
		
		// An element that is not in the set gets no namespace declarations, because it has no
		// start tag.
		if ( ! allOutputNodesMap_.containsKey(this_elem) ) {
			return new TreeSet(new NSAttributeComparator());
		}

		// collect the namespace attributes in scope of the element
		ns_nodes = (HashMap)(((Vector)(namespaceAndXMLAxes_.get(this_elem))).get(0));
		for (Iterator ns_node_iterator = ns_nodes.values().iterator(); ns_node_iterator.hasNext(); ) {
			Attr ns_node = (Attr)ns_node_iterator.next();
			all_output_ns_attrs_map.put(ns_node.getNodeName(), ns_node);
		}

		// namespace processing of default prefix
		if ((Attr)all_output_ns_attrs_map.get("xmlns") == null) {
			// add xmlns="" if the output parent declares a non-empty default namespace
			f_names_pace_is_visibly_used = true;
			Element outputParent = getOutputParent(this_elem);
			if(outputParent != null) {
				other_curr_elem_ns_attr = (Attr)((HashMap)(((Vector)(namespaceAndXMLAxes_.get(outputParent))).get(0))).get("xmlns");
				if ((other_curr_elem_ns_attr == null) || (other_curr_elem_ns_attr.getValue().equals("")) ) {
					f_names_pace_is_visibly_used = false;
				}
			}
			else {
				f_names_pace_is_visibly_used = false; // no output parent
			}
			if ( (allOutputNodesMap_.containsKey(this_elem)) && (f_names_pace_is_visibly_used == true)) {
				Attr ns_node = this_elem.getOwnerDocument().createAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns");
				ns_node.setNodeValue("");
				all_output_ns_attrs_map.put(ns_node.getNodeName(), ns_node);
			}
		}

		// namespace processing of special xml namespace
		Attr xml_raw_ns_attr = (Attr)all_output_ns_attrs_map.get("xmlns:xml");
		// The xml namespace value is compared case-insensitively here but case-sensitively in
		// serializeElement.
		if ((xml_raw_ns_attr != null) && (xml_raw_ns_attr.getNodeValue().equalsIgnoreCase("http://www.w3.org/XML/1998/namespace"))) {
			all_output_ns_attrs_map.remove("xmlns:xml");
		}

		// FILTERING OF NAMESPACE ATTRIBUTES
		// remove iff ...
		Iterator iter = all_output_ns_attrs_map.values().iterator();
		Vector ns_nodes_to_remove = new Vector();
		Attr out_ns_node;
		while(iter.hasNext()) {
			out_ns_node = (Attr)iter.next();
			// In inclusive mode, and for prefixes in the inclusive list in exclusive mode, a
			// declaration is dropped only if the output parent already has it with the same value.
			if ( (canonMode_ == C14N_)
				|| inclusiveNamespacePrefixMap_.containsKey(out_ns_node.getLocalName())
				|| ("xmlns".equals(out_ns_node.getLocalName()) && inclusiveNamespacePrefixMap_.containsKey(EXC_C14N_DEFAULT_NS_PREFIX_)) ) {
				// inclusive C14N, or prefix from the inclusive namespace prefix list:
				// remove iff ...
				
				// ... identically declared ns attr in the output parent
				other_curr_elem_ns_attr = null;
				Element outputParent = getOutputParent(this_elem);
				if(outputParent != null) {
					other_curr_elem_ns_attr = (Attr)((HashMap)(((Vector)(namespaceAndXMLAxes_.get(outputParent))).get(0))).get(out_ns_node.getNodeName());
					if ( (other_curr_elem_ns_attr != null) && (other_curr_elem_ns_attr.getNodeValue().equals(out_ns_node.getNodeValue())) ) {
						ns_nodes_to_remove.add(out_ns_node);
					}
				}
				// ... or empty default namespace while the output parent has no non-empty default namespace
				if ( (out_ns_node.getNodeName().equals("xmlns")) && (out_ns_node.getNodeValue().equals("")) && ((other_curr_elem_ns_attr == null) || ("".equals(other_curr_elem_ns_attr.getNodeValue()))) ) {
					ns_nodes_to_remove.add(out_ns_node);
				}
			}
			else {	
				// exclusive C14N: a namespace node is output only if it is visibly utilized by the element
				// and not already rendered with the same value by an output ancestor

				boolean f_remove_empty_def_ns_node = true;
				Vector output_ancestor_list = getOutputAncestors(this_elem);
				// In exclusive mode xmlns="" is needed only when the nearest output ancestor binds
				// a non-empty default namespace.
				if ( (out_ns_node.getNodeName().equals("xmlns")) && (out_ns_node.getNodeValue().equals("")) ) {
					// keep xmlns="" only if the nearest output ancestor declares a non-empty default namespace
					if(output_ancestor_list.size() != 0) {
						Element output_ancestor = (Element) output_ancestor_list.get(0);
						Attr ancestor_ns = (Attr)((HashMap)(((Vector)(namespaceAndXMLAxes_.get(output_ancestor))).get(0))).get(out_ns_node.getNodeName());
						if ( (ancestor_ns != null) && !"".equals(ancestor_ns.getNodeValue())) {
							f_remove_empty_def_ns_node = false;
						}
					}

					if (f_remove_empty_def_ns_node == true) {
						ns_nodes_to_remove.add(out_ns_node);
					}

				}

				boolean f_remove_parent_ns_check_default = false;
				HashMap all_ns_nodes = new HashMap(); // namespace nodes already rendered by the output ancestors

				// Walked from the farthest output ancestor to the nearest so that putAll lets the
				// nearer ancestor's rendering of a prefix overwrite a farther one.
				for(int i = output_ancestor_list.size()-1; i >= 0; i--) { // collect prefix occurrences and their values from ancestors
					Vector ancestorAttValPairs = (Vector)(namespaceAndXMLAxes_.get((Element)output_ancestor_list.get(i)));
					if (ancestorAttValPairs.size() > 2) {
						all_ns_nodes.putAll((HashMap)ancestorAttValPairs.get(2));
					}
				}
				// An ancestor that already rendered the same prefix with the same value makes this
				// declaration redundant; a different value keeps it, so a rebinding is
				// re-declared.
				Attr node_in_all_ns_nodes = (Attr)all_ns_nodes.get(out_ns_node.getNodeName());
				if ( (node_in_all_ns_nodes != null) && (node_in_all_ns_nodes.getNodeValue().equals(out_ns_node.getNodeValue())) ) {
					f_remove_parent_ns_check_default = true;
				}

				// With local name "xmlns" the default namespace counts as used by an unprefixed
				// element; otherwise the local name is the prefix that the element or one of its
				// attributes must carry.
				if ( isVisiblyUtilized(out_ns_node.getLocalName(), this_elem) ) {
					if (f_remove_parent_ns_check_default == false) {
						// record the ns node as rendered at this element
						Vector ancestorAttValPairs = (Vector)namespaceAndXMLAxes_.get(this_elem);
						HashMap nameSpaceNodes;
						if(ancestorAttValPairs.size() > 2) {
							nameSpaceNodes = (HashMap)(ancestorAttValPairs.get(2));
						}
						else {
							// Index 2 is appended only when the Vector has exactly two entries, so
							// it always lands at position 2.
							nameSpaceNodes = new HashMap(((HashMap)ancestorAttValPairs.get(0)).size());
							ancestorAttValPairs.add(nameSpaceNodes);
						}
						nameSpaceNodes.put(out_ns_node.getNodeName(), out_ns_node);
					}
					else {
						// an output ancestor already renders a namespace node with identical value --> not necessary
						ns_nodes_to_remove.add(out_ns_node);
					}
				}
				else {
					// not visibly utilized
					ns_nodes_to_remove.add(out_ns_node);
				}
			}
		}

		// remove processed nodes from the namespace set
		for(int i = 0; i<ns_nodes_to_remove.size(); i++) {
			// Removal is done after the loop, because removing entries from the map while
			// iterating over its values would make the iterator fail.
			all_output_ns_attrs_map.remove(((Attr)ns_nodes_to_remove.get(i)).getNodeName());
		}

		SortedSet sorted_out_ns_attrs = new TreeSet(new NSAttributeComparator());
		sorted_out_ns_attrs.addAll(all_output_ns_attrs_map.values());
		return sorted_out_ns_attrs;
	}
	
	/**
	 * Computes for every element of the document the namespace attributes in scope (index 0 of the
	 * mapped Vector) and the inherited xml:* attributes (index 1).
	 */
	protected Map computeNamespaceAndXMLAxes( Document document ) {
		NodeIterator all_nodes = DOMUtils.getDocumentTraversal(document).createNodeIterator(document, NodeFilter.SHOW_ALL, null, true);
		NamedNodeMap curr_namespaces;
		Vector ancestorAttValPairs;
		HashMap nameSpaceNodes;
		HashMap xmlAttribs;
		Element curr_elem;

		HashMap this_attribute_axes_map = new HashMap();
		Node tmp_node = all_nodes.nextNode();
		while (tmp_node != null) {
			if (tmp_node.getNodeType() == Node.ELEMENT_NODE) {
				curr_elem = (Element)tmp_node;
				curr_namespaces = curr_elem.getAttributes();
				if (curr_elem == curr_elem.getOwnerDocument().getDocumentElement()) {
					// The document element starts with empty maps, so only declarations written in
					// the document count; the implicit xml binding is not added.
					nameSpaceNodes = new HashMap(curr_namespaces.getLength()); // capacity, load factor 0.75
					xmlAttribs = new HashMap(curr_namespaces.getLength()); // capacity, load factor 0.75
				}	
				else {
					// A parent always appears before its children in document order, so its entry
					// already exists; the maps are copied so that a child's own declarations do
					// not leak to its siblings.
					ancestorAttValPairs = (Vector)(this_attribute_axes_map.get((Element)curr_elem.getParentNode()));
					// clone parent`s list
					nameSpaceNodes = new HashMap((HashMap)ancestorAttValPairs.get(0));
					xmlAttribs = new HashMap((HashMap)ancestorAttValPairs.get(1));
				}
				for(int i = 0; i < curr_namespaces.getLength(); i++)  // add the element's own xmlns, xmlns:* and xml:* attributes
				{
					Attr curr_attr = (Attr)curr_namespaces.item(i);
					String curr_attr_name = curr_attr.getName();
					// A later declaration of the same name replaces the inherited one, which is
					// how a child rebinds a prefix.
					if (curr_attr_name.equals("xmlns") || curr_attr_name.startsWith("xmlns:")) {
						nameSpaceNodes.put(curr_attr_name, curr_attr);
					}
					if (curr_attr_name.startsWith("xml:")) {
						xmlAttribs.put(curr_attr_name, curr_attr);
					}
				}
				ancestorAttValPairs = new Vector(2); 
				ancestorAttValPairs.add(0, nameSpaceNodes); // index 0
				ancestorAttValPairs.add(1, xmlAttribs); // index 1
				this_attribute_axes_map.put(curr_elem, ancestorAttValPairs);
			}
			tmp_node = all_nodes.nextNode();
		}
		return this_attribute_axes_map;
	}

	/**
	 * Checks whether this attribute is a namespace attribute. Such a node
	 * has as it's name either "xmlns" or it starts with "xmlns:"
	 * @param this_attr The attribute to check
	 * @return true is it is a namespace attribute, else false
	 */
	protected boolean isNSAttribute(Attr this_attr) {
		String attr_name = this_attr.getName();
		return ((attr_name.equals("xmlns")) || (attr_name.startsWith("xmlns:")));
	}
	
	/**
	 * Checks whether this node is an XML attribute (starting with "xml:"). 
	 *
	 * @param this_attr The attribute to check
	 * @return true if it is an attribute which starts with "xml:", else false
	 */
	protected boolean isXMLAttribute( Attr this_attr ) {
		return this_attr.getName().startsWith("xml:");
	}
	
	/**
	 * Returns true if the given element is an orphan, i.e.
	 * - it is not the document element
	 * AND
	 * - it`s parent is not in the output node set
	 *
	 * @param this_elem
	 * @return
	 */
	protected boolean isOrphan( Element this_elem ) {
		if (isDocumentElement(this_elem)) {
			return false;
		}
		else {
			return (! allOutputNodesMap_.containsKey(this_elem.getParentNode()));
		}
	}

	/**
	 * Returns the closest ancestor which is in the output node set.
	 *
	 * @param this_elem
	 * @return the closest output parent ancestor node, or <code>null</code> if there is none
	 */
	protected Element getOutputParent( Element this_elem ) {
		Element output_parent;
		if (isDocumentElement(this_elem)) {
			output_parent = null;
		}
		else {
			Node potential_output_parent = this_elem.getParentNode();
			// Climbing stops at the owner document; the document node is never returned as an
			// output parent.
			while (potential_output_parent != this_elem.getOwnerDocument()) {
				if ( allOutputNodesMap_.containsKey(potential_output_parent) ) {
					break;
				}
				else {
					potential_output_parent = potential_output_parent.getParentNode();
				}
			}
			if (potential_output_parent == this_elem.getOwnerDocument()) {
				// parent is document.itself
				output_parent = null;
			}
			else {
				output_parent = (Element)potential_output_parent;
			}
		}
		return output_parent;
	}
	
	/**
	 * @param this_elem
	 * @return Vector of the ancestor elements which are in the output node set, nearest first.
	 */
	protected Vector getOutputAncestors(Element this_elem) {
		Vector all_output_ancestor_nodes = new Vector();
		Element curr_ancestor_node = getOutputParent(this_elem);
		// Nearest ancestor first, so index 0 is the closest output ancestor.
		while (curr_ancestor_node != null) {
			all_output_ancestor_nodes.add(curr_ancestor_node);
			curr_ancestor_node = getOutputParent(curr_ancestor_node);
		}
		return all_output_ancestor_nodes;
	}
	
	/**
	 * Returns true iff the namespace is visibly utilized by the given element, namely if
	 * * the element or one of its non-namespace attributes has that prefix
	 * * it is the default namespace and the element has no prefix
	 *
	 * @param ns_name
	 * @param this_elem
	 * @return whether there is an output namespace utilization
	 */
	protected boolean isVisiblyUtilized(String ns_name, Element this_elem) {
		// default namespace used by an unprefixed element
		if ((ns_name.equals("xmlns")) && (this_elem.getPrefix() == null)) {
			return true;
		}
		// A null prefix never equals a non-null name, so an unprefixed element only matches
		// through the default-namespace check above.
		if (ns_name.equals(this_elem.getPrefix())) {
			return true; // used by the element itself
		}
		NamedNodeMap the_attr_node = this_elem.getAttributes();
		for(int i = 0; i < the_attr_node.getLength(); i++) {
			if ( (! isNSAttribute((Attr)the_attr_node.item(i))) && (ns_name.equals(the_attr_node.item(i).getPrefix())) ) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @param this_elem
	 * @return True is the node is the document element, else false.
	 */
	protected boolean isDocumentElement( Element this_elem ) {
		return this_elem == this_elem.getOwnerDocument().getDocumentElement();
	}
	
	/**
	 * Check if there are relative namespace URIs used in the input node set. If yes, throw an CanonicalXMLSerializerException
	 * @throws CanonicalXMLSerializerException If relative namespace URIs were found.
	 */
	protected void checkForRelativeNamespaceURIs() throws CanonicalXMLSerializerException {
		Attr curr_attr = null;
		try {
			for(int i = 0; i<allOutputNodesList_.getLength(); i++) {
				if (allOutputNodesList_.item(i).getNodeType() == Node.ATTRIBUTE_NODE) {
					curr_attr = (Attr) allOutputNodesList_.item(i);
					if (isNSAttribute(curr_attr)) {
							URI tmp_uri = new URI(curr_attr.getValue());
							// empty URIs are allowed
							if ((!tmp_uri.isEmpty())&&(! tmp_uri.isAbsolute())) {
								throw new CanonicalXMLSerializerException("CanonicalXMLSerializer.01", new Object[]{curr_attr.getName(), curr_attr.getValue()});
							}
					}
				}
			}
	
		}
		catch (URIException e) {
			// curr_attr has been set before the URI is parsed, so it names the offending
			// attribute.
			throw new CanonicalXMLSerializerException("CanonicalXMLSerializer.02", new Object[]{curr_attr.getName(), curr_attr.getValue()}, e );
		}
	}
	
	/**
	 * Attribute comparator (for use with list sort methods). Implements sorting needed for XML canonical
	 * transformation.
	 */
	protected class AttributeComparator implements Comparator {
		/**
		 * Comparison function (XML transformation element order): compares general attributes lexicographically
		 * using the following rules (the first applicable rule in order is selected):
		 *	1. Nodes from a different namespace are compared by namespace URI (string comparison)
		 *	(attributes outside a namespace have an "invisible empty" namespace URI)
		 *	2. Nodes from identical namespaces are compared by their local names (strin comparison)
		 * @param arg1 Attribute 1
		 * @param arg2 Attribute 2
		 * @return 0 if they are identical, smaller 0 if arg1 is smaller than arg2, greater than 0 if vice versa
		 */
		public int compare(Object arg1, Object arg2) {
			Attr att1 = (Attr) arg1;
			Attr att2 = (Attr) arg2;

			int retval = 0;
	
			// 1. namespace
			String att1_namespace_key = getPrimaryKey(att1);
			String att2_namespace_key = getPrimaryKey(att2);
			// Attributes with no namespace (null key) sort before every namespaced attribute.
			if (att1_namespace_key == null) {
				if (att2_namespace_key == null) {
					retval = 0;
				}
				else {
					retval = -1;
				}
			}
			else {
				if (att2_namespace_key == null) {
					retval = 1;
				}
				else {
					// Namespace URIs are compared by String.compareTo, i.e. by UTF-16 code units;
					// for example, "urn:a" sorts before "urn:b".
					retval = att1_namespace_key.compareTo(att2_namespace_key);
				}
			}
			if (retval != 0) {
				return retval;
			}
	
			// 2. local names (byte-lexicographic)
			return (att1.getLocalName()).compareTo(att2.getLocalName());
		}

		/**
		 * Resolves the namespace prefix of attr and returns the namespace URI it maps to.
		 * It searches upwards in the XML tree, starting from the node attr is attached to,
		 * until the root node and returns the first occurence of the namespace declared the
		 * prefix points to.
		 *
		 * @param attr The namespace prefix attribute to resolve
		 * @return The namespace URI the prefix points to or <code>null</code>, if the prefix
		 * has not been bound to a namespace.
		 */
		protected String resolvePrefix(Attr attr) {
			String default_prefix = attr.getPrefix();
			if ("xml".equals(default_prefix)) {
				return "http://www.w3.org/XML/1998/namespace";
			}
			Node curr_elem = attr.getOwnerElement();
			Attr curr_attr = null;
			while ( (curr_elem != null) && (curr_elem.getNodeType() == Node.ELEMENT_NODE) ) {
				// The lookup walks the DOM ancestors, not the output set, so a prefix declared by
				// an element outside the subset still resolves.
				curr_attr = ((Element)curr_elem).getAttributeNode("xmlns" + ":" + default_prefix);
				if (curr_attr != null) {
					return curr_attr.getNodeValue();
				}
				curr_elem = curr_elem.getParentNode();
			}
			return null;
		}
		
		/**
		 * Computes the namespace URI (or <code>null</code> for no namespace) of the given attr by calling the
		 * resolvePrefix method. If the prefix is unbound (corresponding element or its ancestors do not
		 * declare this prefix), an IXSILRuntimeException is thrown.
		 *
		 * @param attr Attribute to use to compute the key.
		 * @return Key used for the sort.
		 */
		protected String getPrimaryKey(Attr attr) {
			String curr_namespace = null;
			if (attr.getPrefix() != null) {
				curr_namespace = resolvePrefix(attr);
				if (curr_namespace == null) {
					// An unbound prefix stops sorting with a runtime exception instead of ordering
					// the attribute arbitrarily.
					throw new IXSILRuntimeException("IXSILRuntime.03", new Object[]{attr.getPrefix()});
				}
			}
			return curr_namespace;
		}
	}
	
	/**
	 * Comparator for sorting name space attribute nodes according to the specification.
	 */
	protected class NSAttributeComparator implements Comparator {
		/**
		 * 1. no prefix (default namespace declaration)
		 * 2. prefixed, ordered by local name
		 * @param arg1 First Attribute Object
		 * @param arg2 Second Attribute Object
		 * @return -1 if arg1 < arg2, else 0 and +1
		 */
		public int compare(Object arg1, Object arg2) {
			Attr att1 = (Attr) arg1;
			Attr att2 = (Attr) arg2;
	
			// 1. namespace
			String att1_namespace_key = att1.getPrefix();
			String att2_namespace_key = att2.getPrefix();
			// The default declaration "xmlns" has no prefix and so sorts first; two unprefixed
			// nodes compare equal, which is harmless because only one "xmlns" key exists in the
			// map.
			if (att1_namespace_key == null) {
				if (att2_namespace_key == null) {
					return 0;
				}
				else {
					return -1;
				}
			}
			else if (att2_namespace_key == null) {
				return 1;
			}
	
			// 2. local names (byte-lexicographic)
			return ( att1.getLocalName() ).compareTo(att2.getLocalName());
		}

	}

}
