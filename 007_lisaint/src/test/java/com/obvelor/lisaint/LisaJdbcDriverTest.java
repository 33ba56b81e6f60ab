package com.obvelor.lisaint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obvelor.lisaint.utils.XMLUtils;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Test;

public class LisaJdbcDriverTest {

    /** A data source as setup.JBoss rewrites it: the LISA driver, with the real driver in the URL. */
    @Test
    public void recordsSqlBatchesAndRowsOfTheRealDriver() throws Exception {
        // Loads the LISA driver so DriverManager can find it for the URL below.
        Class.forName("com.obvelor.lisaint.LisaJdbcDriver");
        String insert = "insert into item(id, name) values (?, ?)";
        TestHarness.openOnCurrentThread("jdbc");
        try (Connection c = DriverManager.getConnection("org.h2.Driver!jdbc:h2:mem:lisaint", "sa", "")) {
            Statement s = c.createStatement();
            s.execute("create table item(id int primary key, name varchar(20))");
            PreparedStatement ps = c.prepareStatement(insert);
            for (int i = 1; i <= 2; i++) {
                ps.setInt(1, i);
                ps.setString(2, i == 1 ? "a<b" : "c");
                ps.addBatch();
            }
            ps.executeBatch();
            ResultSet rs = s.executeQuery("select id, name from item order by id");
            while (rs.next()) {
                assertTrue(rs.getInt(1) > 0);    // the caller still reads the real rows
            }
        }
        // The transaction comes back as XML and is read through fromXML.
        TransInfo t = Integrator.fromXML(TestHarness.closeOnCurrentThread()).getCurTrans();
        assertFalse(TestHarness.isActive());

        // The query ran last, so it is the fourth entry.
        assertEquals(4, t.getSqls().size());
        LoggedSql query = (LoggedSql) t.getSqls().get(3);
        assertEquals("jdbc:h2:mem:lisaint", query.getConnectionInfo());
        assertEquals("select id, name from item order by id", query.getSQL());
        assertEquals(1, query.getLoggedResultSets().size());
        assertEquals("[<row><ID>1</ID><NAME>a&lt;b</NAME></row>, <row><ID>2</ID><NAME>c</NAME></row>]",
                query.getLoggedResultSets().get(0).getRows().toString());

        // Unique SQL is keyed by the prepared text.
        UniqueSql batched = (UniqueSql) t.getUniqueSqls().get(insert);
        assertTrue(batched.isPreparedStatement());
        assertEquals(2, batched.getBatchCount());
        // The two batched rows raise batchCount to 2, while numInvocations stays 0.
        assertEquals(0, batched.getNumInvocations());
        // Three texts: the create, the insert and the select.
        assertEquals(3, t.getUniqueSqls().size());
    }

    /** A computed column's label ("COUNT(*)") is not an XML name: the row must still be well-formed XML. */
    @Test
    public void aRowWithAComputedColumnIsWellFormedXml() throws Exception {
        Class.forName("com.obvelor.lisaint.LisaJdbcDriver");
        TestHarness.openOnCurrentThread("count");
        try (Connection c = DriverManager.getConnection("org.h2.Driver!jdbc:h2:mem:lisaintcount", "sa", "")) {
            Statement s = c.createStatement();
            s.execute("create table item(id int primary key)");
            ResultSet rs = s.executeQuery("select count(*) from item");
            assertTrue(rs.next());
        }
        TransInfo t = Integrator.fromXML(TestHarness.closeOnCurrentThread()).getCurTrans();

        // Entry 1 is the query, after the create. Its row must parse as XML.
        String row = ((LoggedSql) t.getSqls().get(1)).getLoggedResultSets().get(0).getRows().get(0);
        assertEquals("0", XMLUtils.openXMLDocFromStrBuffer(row).getDocumentElement().getTextContent());
    }
}
