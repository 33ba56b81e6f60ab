package com.obvelor.lisaint.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.obvelor.lisa.remote.transactions.TransactionFrame;
import com.obvelor.lisaint.LoggedMessage;
import com.obvelor.lisaint.LoggedSql;

import java.util.Arrays;

import org.junit.Test;

public class TransactionFrameCompressorTest {

    private static TransactionFrame frame(TransactionFrame parent, String id, int category) {
        TransactionFrame f = new TransactionFrame();
        f.setFrameId(id);
        f.setCategory(category);
        if (parent != null)
            parent.addChild(f);
        return f;
    }

    /**
     * A servlet calling a servlet calling an EJB that logs (through a frame of unknown category),
     * runs SQL and throws: the web pass-throughs fold into the root, the EJB keeps the log, the SQL
     * and the exception as extra info and loses those frames.
     */
    @Test
    public void compressesAFrameTree() {
        TransactionFrame root = frame(null, "1", 0);
        root.setThreadName("http-1");
        TransactionFrame web = frame(root, "2", 20);
        web.setResponse("<html>x</html>");
        TransactionFrame web2 = frame(web, "3", 20);
        web2.setResponse("<html>the whole page</html>");
        TransactionFrame ejb = frame(web2, "4", 40);
        ejb.setClassName("com.shop.CartBean");
        ejb.setMethod("add");
        TransactionFrame log = frame(frame(ejb, "5", 0), "6", 15);
        log.setMethod("INFO");
        log.setSource("com.shop");
        log.setArgumentsString("added 1");
        TransactionFrame sql = frame(ejb, "7", 50);
        sql.setState("<db><conn><Url>jdbc:h2:mem:shop</Url></conn></db>");
        sql.setClockDuration(5000000L);
        TransactionFrame stmt = frame(sql, "8", 50);
        stmt.setRequest("<Sql><Query>select * from cart where id=?</Query><Param>1</Param></Sql>");
        stmt.setResponse("<row><ID>1</ID></row>");
        TransactionFrame ex = frame(ejb, "9", 10);
        ex.setClassName("java.lang.IllegalStateException");
        ex.setResult("empty cart");

        TransactionFrameCompressor c = new TransactionFrameCompressor();
        c.compressTransactionFrame(root);

        assertEquals(20, root.getCategory());
        assertEquals(Arrays.asList(ejb), root.getChildren());
        assertSame(root, ejb.getParent());
        assertEquals("1", ejb.getParentId());
        assertEquals("<html>the whole page</html>", root.getResponse());
        assertTrue(ejb.getChildren().isEmpty());
        assertEquals("http-1", ejb.getThreadName());

        ExtraFrameInfo extra = c.getExtraInfo("4", true);
        LoggedMessage lm = extra.getLogs().get(0);
        assertEquals(Arrays.asList("com.shop", "INFO", "added 1"),
                Arrays.asList(lm.getLogger(), lm.getLevel(), lm.getMessage()));
        assertEquals(1, extra.getSqls().size());
        LoggedSql ls = extra.getSqls().get(0);
        assertEquals("select * from cart where id=? <Param>1</Param> <Url>jdbc:h2:mem:shop</Url>", ls.getSQL());
        assertEquals("jdbc:h2:mem:shop", ls.getConnectionInfo());
        assertEquals(5, ls.getElapsedMs());
        assertEquals("<row><ID>1</ID></row>", ls.getLoggedResultSets().get(0).getRows().get(0));
        assertEquals("empty cart", extra.getExInfo().getMsg());
        assertEquals("java.lang.IllegalStateException", extra.getExInfo().getClassName());
        assertNull(c.getExtraInfo("1", true));
    }

    /**
     * An EJB running SQL through a frame without its own statement: the statement and its rows are
     * in the first child, the connection URL only in the second.
     */
    private static ExtraFrameInfo compressSqlUnderEjb() {
        TransactionFrame ejb = frame(null, "1", 40);
        TransactionFrame sql = frame(ejb, "2", 50);
        TransactionFrame stmt = frame(sql, "3", 50);
        stmt.setRequest("<Sql><Query>select id from cart</Query></Sql>");
        stmt.setResponse("<row><ID>1</ID></row>");
        frame(sql, "4", 50).setState("<db><conn><Url>jdbc:h2:mem:shop</Url></conn></db>");

        TransactionFrameCompressor c = new TransactionFrameCompressor();
        c.compressTransactionFrame(ejb);
        return c.getExtraInfo("1", true);
    }

    @Test
    public void aStatementCopiedUpFromAChildGivesItsRowOnce() {
        LoggedSql ls = compressSqlUnderEjb().getSqls().get(0);
        assertEquals(Arrays.asList("<row><ID>1</ID></row>"), ls.getLoggedResultSets().get(0).getRows());
    }

    @Test
    public void theConnectionUrlIsFoundInALaterChild() {
        LoggedSql ls = compressSqlUnderEjb().getSqls().get(0);
        assertEquals("jdbc:h2:mem:shop", ls.getConnectionInfo());
    }

    /** A frame of unknown category is dissolved, then its framework child: each CPU time counts once. */
    @Test
    public void cpuTimeOfDissolvedFramesCountsOnce() {
        TransactionFrame ejb = frame(null, "1", 40);
        ejb.setCpuDuration(1);
        TransactionFrame unknown = frame(ejb, "2", 0);
        unknown.setCpuDuration(10);
        frame(unknown, "3", 80).setCpuDuration(5);

        new TransactionFrameCompressor().compressTransactionFrame(ejb);

        assertTrue(ejb.getChildren().isEmpty());
        assertEquals(16, ejb.getCpuDuration());
    }
    /**
     * A web service calls a "$" EJB proxy whose single web-service child calls the bean: the proxy
     * is dissolved, and the web-service frame, now under the root of its own category, is folded
     * into the root once.
     */
    @Test
    public void aDissolvedDollarParentLeavesItsWebServiceChildToTheRoot() {
        TransactionFrame root = frame(null, "1", 22);
        TransactionFrame proxy = frame(root, "2", 40);
        proxy.setClassName("$Proxy12");
        proxy.setMethod("getQuote");
        TransactionFrame ws = frame(proxy, "3", 22);
        TransactionFrame bean = frame(ws, "4", 40);
        bean.setClassName("com.quotes.QuoteBean");
        bean.setMethod("getQuote");

        new TransactionFrameCompressor().compressTransactionFrame(root);

        assertEquals(Arrays.asList(bean), root.getChildren());
        assertSame(root, bean.getParent());
    }
    /** A web-service frame with no children of its own under a "$" EJB proxy stays where it is. */
    @Test
    public void aLeafWebServiceUnderADollarParentIsKept() {
        TransactionFrame root = frame(null, "1", 20);
        TransactionFrame proxy = frame(root, "2", 40);
        proxy.setClassName("$Proxy12");
        proxy.setMethod("getQuote");
        TransactionFrame ws = frame(proxy, "3", 22);

        new TransactionFrameCompressor().compressTransactionFrame(root);

        assertEquals(Arrays.asList(ws), proxy.getChildren());
    }
}
