package com.wm.lang.wsdl;

import com.wm.util.QName;

/**
 * Represents a WSDL Operation signature. Each operation will be defined with
 * input, output and fault Signature entities. Each of these Signature defenitions
 * will reference the messages defined in the WSDL.
 */
public class Operation extends WSDComponent
{
	String _operName;
	Signature _input;
	Signature _output;	
	Signature [] _fault;
	/**
	 * Set only by the six-argument create; operations from the five-argument create return null
	 * from getSigList.
	 */
	Signature [] _sigList;
	String[] _parameterOrder;
		
	private Operation()
	{
	}

	/**
	 * Arrays are stored as given, and the getters return the same arrays, so changes made by
	 * either side are shared.
	 */
	private Operation(String operName, Signature input,Signature output, Signature[] fault,String[] parameterOrder)
	{
		_operName = operName;
		_input =input;
		_output=output;
		_fault=fault;
		_parameterOrder = parameterOrder;		
	}

	private Operation(String operName, Signature input,Signature output, Signature[] fault,String[] parameterOrder, Signature[] sigList)
	{
		_operName = operName;
		_input =input;
		_output=output;
		_fault=fault;
		_parameterOrder = parameterOrder;		
		_sigList = sigList;
	}

	/**
	 * Creates a new Operation object. 
	 * 
	 * @param operName Name of the operation.
	 * @param input Indicates an input signature for this operation.
	 * @param output Indicates an output signature for this operation.
	 * @param fault Indicates fault signatures that return in case of an error.
	 * @param parameterOrder Parameter order for this operation.
	 */
	public static Operation create(String operName, 
									Signature input,
	                               	Signature output,
	                               	Signature[] fault,
									String[] parameterOrder)
	{
		return new Operation(operName, input, output,fault,parameterOrder);
	}

	/**
	 * Creates a new Operation object. 
	 * 
	 * @param operName Name of the operation.
	 * @param input Indicates an input signature for this operation.
	 * @param output Indicates an output signature for this operation.
	 * @param fault Indicates fault signatures that return in case of an error.
	 * @param parameterOrder Parameter order for this operation.
	 * @param sigList All the signatures of this operation.
	 */
	public static Operation create(String operName, 
									Signature input,
	                               	Signature output,
	                               	Signature[] fault,
									String[] parameterOrder,
	                               	Signature[] sigList)
	{
		return new Operation(operName, input, output,fault,parameterOrder, sigList);
	}

	/**
	 * Returns input signature for this operation.
	 */
	public Signature getInput()
	{
		return _input;
	}

	/**
	 * Returns output signature for this operation.
	 */
	public Signature getOutput()
	{
		return _output;
	}

	/**
	 * Returns fault signatures for this operation.
	 */
	public Signature[] getFault()
	{
		return _fault;
	}


    /**
     * Returns all the signatures.
     */
    public Signature[] getSigList()
    {
        return _sigList;
    }


	/**
	 * Returns parameter order for this operation.
	 */
	public String[] getParaOrder()
	{
		return _parameterOrder;
	}

	/**
	 * Returns name for this operation.
	 */
	public String getName()
	{
		return _operName;
	}

	/**
     * Returns <code>null</code>; an operation is identified by its local name
     * and needs no namespace.
     */
	public QName getQName()
	{
		// Operations are found by getName; a null QName goes with hasQName returning false.
		return null;
	}
	
	/**
	 * Returns <code>false</code>.
	 * 
	 * @return <code>false</code>;
	 */
	public boolean hasQName()
	{
		return false;
	}

	/**
	 * Component type 5; the other components use 2, 3, 4, 6, 8 and 9, so each value must stay
	 * distinct.
	 */
	public int getComponentType()
	{
		return 5;
	}
}
