package com.obvelor.lisaint;

import com.obvelor.lisaint.utils.XMLUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The transactions seen by one integration, the last one being the current one. Its XML is
 * &lt;LisaInt ver="1.0"&gt;&lt;Transaction&gt;&lt;TransInfo&gt;...&lt;/Transaction&gt;&lt;/LisaInt&gt;.
 */
public class Integrator {
    public static final String VERSION = "1.0";

    private List<TransInfo> transactions = new ArrayList<TransInfo>();
    private TransInfo curTrans;

    /** Starts a new transaction, which becomes the current one. */
    protected TransInfo newTransaction(String name) {
        TransInfo t = new TransInfo(name);
        // The new transaction is appended and made current; earlier ones stay in the list in start
        // order.
        transactions.add(t);
        curTrans = t;
        return t;
    }

    public TransInfo getCurTrans() {
        return curTrans;
    }

    /**
     * This is the live list, not a copy.
     */
    public List getTransactionList() {
        return transactions;
    }

    /** Rebuilds the transactions from the XML that toXML() (or TestHarness) gave. */
    public static Integrator fromXML(String xml) throws Exception {
        Document doc = XMLUtils.openXMLDocFromStrBuffer(xml);
        Integrator integrator = new Integrator();
        // Only the first Transaction section is read. With no section, the result has no
        // transactions and getCurTrans() returns null.
        Element section = XMLUtils.findChildElement(doc.getDocumentElement(), "Transaction");
        if (section != null) {
            for (Object o : XMLUtils.getChildNodeList(section, "TransInfo")) {
                TransInfo t = new TransInfo();
                t.readXML((Element) o);
                integrator.transactions.add(t);
                // The last TransInfo read ends up current, which matches the order toXML wrote
                // them.
                integrator.curTrans = t;
            }
        }
        return integrator;
    }

    public String toXML() {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        // fromXML does not check this version attribute.
        pw.println("<LisaInt ver=\"" + VERSION + "\">");
        XMLUtils.streamOpenTag(pw, "Transaction");
        for (TransInfo t : transactions)
            t.writeXML(pw);
        XMLUtils.streamCloseTag(pw, "Transaction");
        // print, not println, so the text ends right at the closing tag.
        pw.print("</LisaInt>");
        pw.flush();
        return sw.toString();
    }
}
