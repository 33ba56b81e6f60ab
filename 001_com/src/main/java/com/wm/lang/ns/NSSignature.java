package com.wm.lang.ns;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataPortable;
import com.wm.data.IDataUtil;
import com.wm.util.Values;
import com.wm.util.coder.ValuesCodable;

/**
 * The signature of a service: the document types of its input and its output.
 */
public class NSSignature
    implements ValuesCodable, IDataPortable
{
    public static final String KEY_SIG_IN = "sig_in";
    public static final String KEY_SIG_OUT = "sig_out";

    /**
     * The namespace handed to the input and output records read from values or data.
     */
    Namespace ns;
    NSRecord input;
    NSRecord output;

    public NSSignature(Namespace ns, NSRecord input, NSRecord output)
    {
	this.ns = ns;
	this.input = input;
	this.output = output;
    }

    public static NSSignature create(Namespace ns, NSRecord input, NSRecord output)
    {
	return new NSSignature(ns, input, output);
    }

    public static NSSignature create(Namespace ns, Values values)
    {
	if (values == null)
	    return null;
	// Built empty, then filled. A key missing from values leaves that side null.
	NSSignature sig = new NSSignature(ns, null, null);
	sig.setValues(values);
	return sig;
    }

    public static NSSignature create(Namespace ns, IData data)
    {
	if (data == null)
	    return null;
	NSSignature sig = new NSSignature(ns, null, null);
	sig.setFromData(data);
	return sig;
    }

    public NSRecord getInput()
    {
	return input;
    }

    public NSRecord getOutput()
    {
	return output;
    }

    public void setInput(NSRecord input)
    {
	this.input = input;
    }

    public void setOutput(NSRecord output)
    {
	this.output = output;
    }

    public Values getValues()
    {
	Values v = new Values();
	// A null side writes no key, and reading the result back gives null for it again.
	if (input != null)
	    v.put(KEY_SIG_IN, input.getValues());
	if (output != null)
	    v.put(KEY_SIG_OUT, output.getValues());
	return v;
    }

    public void setValues(Values v)
    {
	// Both sides are replaced, so a key missing from v clears that side.
	input = NSRecord.createRecord(ns, v.getValues(KEY_SIG_IN));
	output = NSRecord.createRecord(ns, v.getValues(KEY_SIG_OUT));
    }

    public IData getAsData()
    {
	IData d = IDataFactory.create();
	IDataCursor c = d.getCursor();
	// Each insertAfter moves the fresh cursor onto the new key, so input comes before output.
	if (input != null)
	    c.insertAfter(KEY_SIG_IN, input.getAsData());
	if (output != null)
	    c.insertAfter(KEY_SIG_OUT, output.getAsData());
	c.destroy();
	return d;
    }

    public void setFromData(IData d)
    {
	IDataCursor c = d.getCursor();
	input = NSRecord.createRecord(ns, IDataUtil.getIData(c, KEY_SIG_IN));
	output = NSRecord.createRecord(ns, IDataUtil.getIData(c, KEY_SIG_OUT));
	c.destroy();
    }
}
