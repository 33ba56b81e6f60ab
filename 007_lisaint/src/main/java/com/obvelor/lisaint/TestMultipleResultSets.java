/*
 * Tests SQL capture through the wrapped JDBC connection. setUp opens a harness transaction named
 * "mock" on the current thread and wraps a mockrunner MockConnection with LisaJdbcDriver. Each
 * test runs statements through the wrapper, closes the thread's transaction to get its XML, and
 * rebuilds it with Integrator.fromXML. It then checks the recorded SQL: total executions from
 * getSqls, distinct statement texts from getUniqueSqls, whether a text was prepared, and the rows
 * read per result set. Result data is seeded on the mock connection's StatementResultSetHandler,
 * keyed by SQL text, before the wrapper executes anything.
 */
package com.obvelor.lisaint;

import com.mockrunner.jdbc.StatementResultSetHandler;
import com.mockrunner.mock.jdbc.MockConnection;
import com.mockrunner.mock.jdbc.MockResultSet;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

public class TestMultipleResultSets extends AbstractIntegrationTestCase {

  /**
   * Each SQL text is both the key used to seed mock results and the key looked up in
   * getUniqueSqls, so the strings must match exactly; S1 has one bind parameter.
   */
  private static final String S1 = "select foo, bar from bogus where foo = ?";
  private static final String S2 = "select x from y";
  private static final String S3 = "insert into a(b,c) values 'foo', 'bar";
  private static final String S4 = "delete from z where x=y'";
  
  /**
   * Holds the model rebuilt from the XML returned by the final closeOnCurrentThread of each test.
   */
  Integrator integrator;
  Connection conn;
  /**
   * The unwrapped connection; tests seed result sets on it directly, while every statement runs
   * through conn.
   */
  MockConnection mockConn = new MockConnection();

  /* (non-Javadoc)
   * @see junit.framework.TestCase#setUp()
   */
  @Override
  public void setUp() throws Exception {
    super.setUp();
    new LisaJdbcDriver(); // XXX Is this necessary ?
    // The transaction must be open before any wrapped statement runs, so there is somewhere to
    // record it.
    TestHarness.openOnCurrentThread("mock");
    conn = LisaJdbcDriver.wrapConnection(mockConn);    
  }

  /**
   * Runs five executions: S1 prepared once, S2 twice, then S3 and S4. That gives 5 sqls but 4
   * unique texts, because both S2 runs share one entry.
   */
  public void testCrudSimple() throws Exception {
    PreparedStatement ps = conn.prepareStatement(S1);
    ps.setInt(1, 1);
    ps.executeQuery();
    Statement s = conn.createStatement();
    s.executeQuery(S2);
    s.executeQuery(S2);
    s.execute(S3);
    s.execute(S4);
  
    // The XML is taken while ps and s are still open, so closing them plays no part in what is
    // asserted.
    integrator = Integrator.fromXML(TestHarness.closeOnCurrentThread());

    ps.close();
    s.close();

    TransInfo ti = integrator.getCurTrans();
    assertEquals("sqls", 5, ti.getSqls().size());
    assertEquals("uniquesqls", 4, ti.getUniqueSqls().size());
    // Only S1 went through prepareStatement, so it is the only unique entry flagged as prepared.
    assertEquals("isPrepared", true,  ((UniqueSql) ti.getUniqueSqls().get(S1)).isPreparedStatement());
    assertEquals("isPrepared", false, ((UniqueSql) ti.getUniqueSqls().get(S2)).isPreparedStatement());
    assertEquals("isPrepared", false, ((UniqueSql) ti.getUniqueSqls().get(S3)).isPreparedStatement());
    assertEquals("isPrepared", false, ((UniqueSql) ti.getUniqueSqls().get(S4)).isPreparedStatement());
  }

  /**
   * S2 runs twice on s and once on s2, giving 3 sqls but 1 unique entry: grouping goes by SQL
   * text, not by Statement object.
   */
  public void testReuseQuery() throws Exception {
    Statement s = conn.createStatement();
    s.executeQuery(S2);
    s.executeQuery(S2);
    Statement s2 = conn.createStatement();
    s2.executeQuery(S2);
  
    integrator = Integrator.fromXML(TestHarness.closeOnCurrentThread());

    TransInfo ti = integrator.getCurTrans();
    assertEquals("sqls", 3, ti.getSqls().size());
    assertEquals("uniquesqls", 1, ti.getUniqueSqls().size());

    s.close();
    s2.close();
  }

  /**
   * Seeds two rows for S1 (foo=A,bar=X and foo=B,bar=Y) and runs it through a plain Statement. The
   * rows are read with two next() calls before closing.
   */
  public void testSimpleResultSet() throws Exception {
    StatementResultSetHandler  srsh  = mockConn.getStatementResultSetHandler();
    MockResultSet mrs = srsh.createResultSet();
    mrs.addColumn("foo", new String[]{"A", "B"});
    mrs.addColumn("bar", new String[]{"X", "Y"});
    srsh.prepareResultSet(S1, mrs);

    Statement s = conn.createStatement();
    ResultSet rs = s.executeQuery(S1);
    rs.next();
    rs.next();
  
    String xml = TestHarness.closeOnCurrentThread();
    integrator = Integrator.fromXML(xml);

    TransInfo ti = integrator.getCurTrans();
    assertEquals("sqls", 1, ti.getSqls().size());
    LoggedSql ls = (LoggedSql) ti.getSqls().get(0);
    assertNotNull(ls.getConnectionInfo());  // XXX write ConnectionInfo test in LoggedConnectionSqlsTest
    assertEquals("sql", S1, ls.getSQL());
    assertEquals("resultSets", 1, ls.getLoggedResultSets().size());
    LoggedResultSet lrs = ls.getLoggedResultSets().get(0);
    // Two rows are logged, one per next() call; each is an XML fragment with one element per
    // column, so the XPath //foo reads that row's foo value.
    assertEquals("rows", 2, lrs.getRows().size());
    String row = lrs.getRows().get(0);
    assertXMLisReasonable(row);
    assertXpathExistsAndEvaluatesTo("A", "//foo", row);
    assertXpathExistsAndEvaluatesTo("X", "//bar", row);
    row = lrs.getRows().get(1);
    assertXMLisReasonable(row);
    assertXpathExistsAndEvaluatesTo("B", "//foo", row);
    assertXpathExistsAndEvaluatesTo("Y", "//bar", row);

  
    assertEquals("sqls", 1, ti.getSqls().size());
    assertEquals("uniquesqls", 1, ti.getUniqueSqls().size());

    rs.close();    
    s.close();
  }

  /**
   * Interleaves two open result sets: rs1 reads one row, rs2 reads one row, then rs1 reads its
   * second. Each logged result set should hold only the rows actually read.
   */
  public void testMultipleResultSet() throws Exception {
    
    // setup mocked sql responses 
    StatementResultSetHandler  srsh  = mockConn.getStatementResultSetHandler();
    MockResultSet mrs = srsh.createResultSet();
    mrs.addColumn("foo", new String[]{"A", "B"});
    mrs.addColumn("bar", new String[]{"X", "Y"});
    srsh.prepareResultSet(S1, mrs);

    srsh = mockConn.getStatementResultSetHandler();
    mrs = srsh.createResultSet();
    mrs.addColumn("x", new String[]{"1", "2"});
    srsh.prepareResultSet(S2, mrs);
    
    // Create simultaneous result sets and read from them
    Statement s = conn.createStatement();
    ResultSet rs1 = s.executeQuery(S1);
    rs1.next();
    Statement s2 = conn.createStatement();
    ResultSet rs2 = s2.executeQuery(S2);
    rs2.next();
    rs1.next();

    // validate
    String xml = TestHarness.closeOnCurrentThread();
    integrator = Integrator.fromXML(xml);
    TransInfo ti = integrator.getCurTrans();
    // Entries follow execution order, so S1 is at index 0 and S2 at index 1.
    assertEquals("sqls", 2, ti.getSqls().size());

    // First sql and result sets
    LoggedSql ls = (LoggedSql) ti.getSqls().get(0);
    assertEquals("sql", S1, ls.getSQL());
    assertEquals("resultSets", 1, ls.getLoggedResultSets().size());
    LoggedResultSet lrs = ls.getLoggedResultSets().get(0);
    assertEquals("rows", 2, lrs.getRows().size());
    String row = lrs.getRows().get(0);
    assertXMLisReasonable(row);
    assertXpathExistsAndEvaluatesTo("A", "//foo", row);
    assertXpathExistsAndEvaluatesTo("X", "//bar", row);
    row = lrs.getRows().get(1);
    assertXMLisReasonable(row);
    assertXpathExistsAndEvaluatesTo("B", "//foo", row);
    assertXpathExistsAndEvaluatesTo("Y", "//bar", row);

    
    // Second sql and result sets
    ls = (LoggedSql) ti.getSqls().get(1);
    assertEquals("sql", S2, ls.getSQL());
    assertEquals("resultSets", 1, ls.getLoggedResultSets().size());
    lrs = ls.getLoggedResultSets().get(0);
    // S2 was seeded with two rows, but rs2.next() ran only once, so only the row with x=1 is
    // expected.
    assertEquals("rows", 1, lrs.getRows().size());
    row = lrs.getRows().get(0);
    assertXMLisReasonable(row);
    assertXpathExistsAndEvaluatesTo("1", "//x", row);

    // sanity check stray values
    assertEquals("uniquesqls", 2, ti.getUniqueSqls().size());

    // Cleanup
    rs2.close();
    rs1.close();
    s2.close();
    s.close();
  }
}
