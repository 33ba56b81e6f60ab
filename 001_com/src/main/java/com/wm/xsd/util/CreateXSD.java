package com.wm.xsd.util;

import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.wsdl.Message;
import com.wm.lang.wsdl.Part;
import com.wm.util.Name;
import com.wm.util.QName;
import com.wm.xsd.coder.IXSDCoder;
import com.wm.xsd.coder.XSDCoderFactory;
import com.wm.xsd.mapper.IResult;
import com.wm.xsd.mapper.IXSDMapper;
import com.wm.xsd.mapper.XSDMapperFactory;

import java.io.ByteArrayOutputStream;
import java.util.Vector;

/**
 * Makes the XML Schema of the messages that carry document types: each such message gets one
 * part of the complex type its document type maps to.
 */
public class CreateXSD
{
    /**
     * @param uri the namespace of the types made
     * @param padding the indentation of the schema text
     * @return msgs (the messages, parts replaced), xsd (the schema text, "" when no message has a
     *         document type) and warnings
     */
    public static IData generateXSD(Message[] msgs, Name uri, int padding)
	throws Exception
    {
	// records and owners grow in step: owners[i] is the index in msgs of the message whose record
	// is records[i], so a type mapped for a record can be put back on its own message.
	Vector records = new Vector(), owners = new Vector();
	for (int i = 0; msgs != null && i < msgs.length; i++) {
	    NSRecord rec = msgs[i].getNSRecord();
	    if (rec != null) {
		records.addElement(rec);
		owners.addElement(Integer.valueOf(i));
	    }
	}
	String xsd = "";
	IData[] warnings = null;
	// With no document type among the messages no mapper runs, xsd stays "" and warnings stays
	// null.
	if (!records.isEmpty()) {
	    NSRecord[] r = new NSRecord[records.size()];
	    records.copyInto(r);
	    IXSDMapper mapper = XSDMapperFactory.create();
	    // The RPC style for the whole mapping comes from the first message that has a document
	    // type; the style of the others is not consulted.
	    mapper.setUseSoapRPCStyle(msgs[((Integer)owners.elementAt(0)).intValue()].useSoapRpc());
	    IResult result = mapper.map(r, uri);
	    QName[] types = result.getTypeNamesForInputDocumentTypes();
	    // Each type is taken to answer the record at the same index, so owners.elementAt(i) names
	    // the message it belongs to.
	    for (int i = 0; i < types.length; i++) {
		int m = ((Integer)owners.elementAt(i)).intValue();
		// A record that mapped to no type leaves its message as it was.
		if (types[i] == null)
		    continue;
		// The new message keeps the old name and has exactly one part, "parameters", of the mapped
		// type; the old parts are dropped.
		Message msg = Message.create(msgs[m].getQName(), new Part[] { Part.create("parameters", null, types[i]) });
		msg.setNSRecord(msgs[m].getNSRecord());
		msg.setTypeNameURI(msgs[m].getTypeNameURI());
		// msgs is changed in place, so the caller's array holds the new messages too.
		msgs[m] = msg;
	    }
	    IXSDCoder coder = XSDCoderFactory.create(XSDCoderFactory.VERSION_1_0);
	    coder.setInitialPadding(padding);
	    coder.setMakeItPretty(true);
	    ByteArrayOutputStream out = new ByteArrayOutputStream();
	    coder.encode(out, result.getSchemata(), result.getNamespaces());
	    // The coder wrote bytes into out, and they are read back as UTF-8.
	    xsd = out.toString("UTF8");
	    warnings = result.getWarnings();
	}
	return IDataFactory.create(new Object[][] { { "msgs", msgs }, { "xsd", xsd }, { "warnings", warnings } });
    }
}
