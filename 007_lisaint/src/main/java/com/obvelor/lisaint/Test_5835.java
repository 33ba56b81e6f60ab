/*
 * Checks that open/close calls on one thread build the component tree correctly. Each open adds a
 * child under the component currently open, and each close returns to its parent, so an open after
 * a close becomes a sibling. The calls here should yield pops with children dad (me, mysibling)
 * and uncle (cuz, othercuz). Children are listed in open order, and getParent leads back up the
 * tree.
 */
package com.obvelor.lisaint;

import java.util.Date;

/*****************************************************
 * Test from bug #5835:
 * add a test to make sure child trans hierarchy is build correctly
 * need a return to parent() test, and a sibling() test
******************************************************/
public class Test_5835 extends AbstractIntegrationTestCase {
  
  
  public void testSiblingChildTrans() throws Exception {
    System.out.println("Begin testSiblingChildTrans " + new Date());

    TestHarness.openOnCurrentThread("pops");
    TestHarness.openOnCurrentThread("dad");
    TestHarness.openOnCurrentThread("me");
    TestHarness.closeOnCurrentThread();
    TestHarness.openOnCurrentThread("mysibling");
    TestHarness.closeOnCurrentThread();
    // This third close returns to pops, so the following open of uncle becomes dad's sibling, not
    // his child.
    TestHarness.closeOnCurrentThread();
    TestHarness.openOnCurrentThread("uncle");
    TestHarness.openOnCurrentThread("cuz");
    TestHarness.closeOnCurrentThread();
    TestHarness.openOnCurrentThread("othercuz");
    TestHarness.closeOnCurrentThread();
    TestHarness.closeOnCurrentThread();
    
    Integrator integrator = Integrator.fromXML(TestHarness.closeOnCurrentThread());

    assertEquals("name", "pops", integrator.getCurTrans().getName());
    assertEquals("numChildren", 2, integrator.getCurTrans().getChildren().size());
    CompInfo ci = integrator.getCurTrans().getChildren().get(0);
    assertEquals("name", "dad", ci.getName());
    assertEquals("numChildren", 2, ci.getChildren().size());
    ci = ci.getChildren().get(0);
    assertEquals("name", "me", ci.getName());
    // Going up through getParent and taking index 1 reaches the sibling opened after me's close.
    ci = ci.getParent().getChildren().get(1);
    assertEquals("name", "mysibling",ci.getName());
    ci = integrator.getCurTrans().getChildren().get(1);
    assertEquals("name", "uncle", ci.getName());
    assertEquals("numChildren", 2, ci.getChildren().size());
    ci = ci.getChildren().get(0);
    assertEquals("name", "cuz", ci.getName());
    ci = ci.getParent().getChildren().get(1);
    assertEquals("name", "othercuz", ci.getName());
    // Two getParent steps from othercuz pass through uncle and end at the root.
    assertEquals("name", "pops", ci.getParent().getParent().getName());
    System.out.println("End testSiblingChildTrans " + new Date());

  }
}
