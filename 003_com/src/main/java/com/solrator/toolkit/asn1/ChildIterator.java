/*
 * Walks a node's child list and hands each node back as many times as its repeat count, so a run
 * of equal primitive children that Asn1Node.addChild folded into one entry is expanded again for
 * writing and length sums. A null list yields no children.
 */
package com.solrator.toolkit.asn1;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

class ChildIterator implements Iterator {

	private List list;
	private Iterator listIterator;
	private Asn1Node current;
	private int repeatIndex;

	ChildIterator(List list) {
		this.list = list;
		if(this.list != null) {
			listIterator = this.list.iterator();
			// The first node is preloaded with repeatIndex 0, so the first next() takes the repeat
			// branch and returns it.
			if(listIterator.hasNext()) {
				current = (Asn1Node) listIterator.next();
			}
		}
		return;
	}

	public boolean hasNext() {
		if(list == null) {
			return false;
		}
		else if(current != null && repeatIndex < current.getRepeatCount()) {
			return true;
		}
		else {
			return listIterator.hasNext();
		}
	}

	public Object next() throws NoSuchElementException {
		if(list == null) {
			return null;
		}
		else if(current != null && repeatIndex < current.getRepeatCount()) {
			repeatIndex++;
			return current;
		}
		else {
			current = (Asn1Node) listIterator.next();
			// Set to 1 because this call already returns the first repetition of the new node.
			repeatIndex = 1;
			return current;
		}
	}

	public void remove() throws UnsupportedOperationException {
		throw new UnsupportedOperationException();
	}
}
