package com.wm.lang.wsdl;

import com.wm.util.QName;

import java.util.Vector;

/**
 * Represents a WSDL portType entity. It contains a qualified name for the
 * portType and contains a list of operations defined. This is the interface
 * Definition of a webservice. Binding,which is an another WSDL entity defines a
 * concrete implementation of one or more portTypes and a Service entity defines
 * network access points for the an implementation(Bindings ) of the portTypes.
 */
public class Folder extends WSDComponent {
	QName _name;

	/**
	 * Holds Operation objects in insertion order; null until create receives operations or
	 * addOperation runs.
	 */
	Vector _operations;

	private Folder() {
	}

	private Folder(QName name, Vector ops) {
		_name = name;
		_operations = ops;
	}

	/**
	 * @param name
	 *            The name and namespace of the portType definition.
	 * @param oa
	 *            operations defined in this portType.
	 */
	public static Folder create(QName name, Operation[] oa) {
        Vector ops = toVector(oa);
        return new Folder(name, ops);
	}

	/**
	 * Returns all the operation signature contained in this portType.
	 */
	public Operation[] getOperations() {
		if (_operations != null) {
			int len = _operations.size();
			Operation[] oa = new Operation[len];
			_operations.copyInto(oa);
			return oa;
		}
		return null;
	}

	/**
	 * Returns operations based on the name of the operation. More than one
	 * operation is returned when an operation with a given name is defined more
	 * than once; returns <code>null</code> if none matches.
	 */
	public Operation[] getOperations(String ncName) {
		// Several operations may share a name (overloading); all of them are collected, in
		// declaration order.
		Operation[] oa = getOperations();
		Vector holder = new Vector();
		if (oa != null) {
			Operation o = null;
			String temp = null;
			for (int i = 0; i < oa.length; i++) {
				o = oa[i];
				// temp keeps the previous name when an entry is null, so a null entry can be added
				// to the result.
				if (o != null) {
					temp = o.getName();
				}
				if (temp != null && temp.equals(ncName)) {
					holder.addElement(o);
				}
			}

			// get the array of operations

			int size = holder.size();
			// An empty result is reported as null, never as a zero-length array.
			if (size > 0) {
				Operation[] operations = new Operation[size];
				holder.copyInto(operations);
				return operations;
			}

		}
		return null;
	}

	/**
	 * Picks one overload by its input and output message names; null arguments match operations
	 * whose corresponding message is absent.
	 */
	public Operation getOperation(String ncName, QName inputMessage, QName outputMessage)
    {
        Operation[] oa = getOperations(ncName);
        if (oa != null)
        {
            // check the input and output message to resolve the conflict
            String temp = null;
            Signature input = null;
            Signature output = null;
            Signature fault = null;

            QName _inputMsg = null;
            QName _outputMsg = null;
            QName _faultMsg = null;

            for (int i = 0; i < oa.length; i++)
            {
                input = oa[i].getInput();
                output = oa[i].getOutput();

                // get the input message
                _inputMsg = (input != null && input.getMessage() != null) ? input.getMessage().getQName() : null;
                // get the output message
                _outputMsg = (output != null && output.getMessage() != null) ? output.getMessage().getQName() : null;

                // compare the input and the output messages
                if (inputMessage == _inputMsg && outputMessage == _outputMsg)
                {
                    return oa[i];
                }
            }
        }
        return null;
    }

	/**
	 * Returns a qualified Name for this portType.
	 */
	public QName getQName() {
		return _name;
	}

	/**
	 * Returns <code>null</code>; a portType is identified by its qualified name.
	 */
	public String getName() {
		return null;
	}

	public boolean hasQName() {
		return true;
	}

	/**
	 * Lazily creates the list so a portType created without operations can still gain them.
	 */
	public void addOperation(Operation o) {
		if (_operations != null) {
			_operations.addElement(o);
		} else {
			_operations = new Vector();
			_operations.addElement(o);
		}
	}

	/**
	 * Always returns false and leaves the list unchanged.
	 */
	public boolean removeOperation(Operation o) {
		// todo-implement this method
		return false;
	}

	public int getComponentType() {
		return 4;
	}
}
