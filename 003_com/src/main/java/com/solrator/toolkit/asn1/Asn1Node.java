package com.solrator.toolkit.asn1;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * This class represents an ASN.1 encoded structure as a node in a tree.
 *
 */
class Asn1Node {

	/** Tag of this node. */
	private Tag tag;

	/** Length of this node's value. */
	private Length length;

	/** LinkedList containing the node's children, in order, if any. */
	private List children;

	/** Number of times the same child node repeats iteself for this node. */
	private int repeatCount;

	/**
	 * Constructs a new <code>Asn1Node</code> with the given tag and length.
	 * @param tag the tag for this node
	 * @param length the length for this node
	 */
	Asn1Node(Tag tag, Length length) {
		this.tag = tag;
		this.length = length;
		this.repeatCount = 1;
		return;
	}

	Tag getTag() {
		return tag;
	}

	Length getLength() {
		return length;
	}

	int getRepeatCount() {
		return repeatCount;
	}

	void setLength(Length length) {
		this.length = length;
	}

	void addChild(Asn1Node kid) {
		if(children == null) {
			children = new LinkedList();
		}
		if(children.size() == 0) {
			children.add(kid);
		}
		else {
			Asn1Node lastKid = (Asn1Node) children.get(children.size() - 1);
			// Consecutive identical primitive children are folded into one node with a repeat
			// count, saving memory for long runs. Identity comparison works because Tag and Length
			// are cached, but uncached instances never merge.
			if(kid.getTag().isConstructed() || lastKid.getTag() != kid.getTag()
					|| lastKid.getLength() != kid.getLength()) {
				children.add(kid);
			}
			else {
				lastKid.repeatCount++;
			}
		}
		return;
	}

	Iterator iterator() {
		return new ChildIterator(children);
	}

	long encodedLength() {
		long kidsLength = tag.encodedLength() + length.encodedLength();
		if(tag.isConstructed()) {
			Iterator i = iterator();
			while(i.hasNext()) {
				kidsLength += ((Asn1Node) i.next()).encodedLength();
			}
		}
		else {
			kidsLength += length.getValue();
		}
		return kidsLength;
	}

	Asn1Node copy() {
		// A fresh Length is needed because updateLengths replaces lengths on the copy, and cached
		// instances are shared.
		Length copiedLength = Length.valueOf(length.getValue(), length.getByteCount());
		Asn1Node copy = new Asn1Node(tag, copiedLength);
		copy.repeatCount = this.repeatCount;
		if(children != null) {
			Iterator i = children.iterator();
			while(i.hasNext()) {
				// addChild re-folds repeats; the copied repeat count is also kept, so a folded
				// child keeps its count.
				copy.addChild(((Asn1Node) i.next()).copy());
			}
		}
		return copy;
	}

	public String toString() {
		StringBuffer buffer = new StringBuffer();
		// Output is cut off after about 4096 characters to keep dumps of large trees bounded.
		dump(buffer, 0, 4096);
		return buffer.toString();
	}

	private void dump(StringBuffer buffer, int indent, int maxChars) {

		// Append this node
		for(int i = 0; i < indent; i++) {
			buffer.append("  ");
		}
		if(tag.isConstructed()) {
			buffer.append("C ");
		}
		else {
			buffer.append("P ");
		}
		buffer.append("Tag=" + tag);
		if(length.isIndefinite()) {
			buffer.append(" Length=NDEF\r\n");
		}
		else {
			buffer.append(" Length=" + length.getValue() + "\r\n");
		}

		// Recurse with each child
		Iterator i = iterator();
		while(i.hasNext()) {
			((Asn1Node) i.next()).dump(buffer, indent + 1, maxChars);
			if(buffer.length() >= maxChars) {
				buffer.append("More data not shown\r\n");
				break;
			}
		}
		return;
	}
}
