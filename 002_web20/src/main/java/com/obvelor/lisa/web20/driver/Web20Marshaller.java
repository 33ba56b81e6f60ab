/*
 * Converts a web 2.0 events list (event buckets with their filters and assertions, plus external
 * events) into a test case's node list of editor controllers, and back again. The events-list
 * migrate augments configurations with URLs in a way that depends on the environment's major
 * version, rebuilds the node list bucket by bucket, adds the continue, final and error nodes, and
 * then wires each node's next node. unmigrate walks the node list in order and turns it back into
 * buckets and external events. The filter and assertion overloads translate between string type
 * labels and Web20 classes in each direction. findFromTCI resolves a guid or name to a node, for
 * both node linking and assertion targets.
 */
package com.obvelor.lisa.web20.driver;

import com.obvelor.lisa.editor.AssertControllerBase;
import com.obvelor.lisa.editor.DefaultAssertController;
import com.obvelor.lisa.editor.FilterController;
import com.obvelor.lisa.editor.TestCaseInfo;
import com.obvelor.lisa.editor.TestNodeInfo;
import com.obvelor.lisa.resources.Strings;
import com.obvelor.lisa.test.Configuration;
import com.obvelor.lisa.test.Environment;
import com.obvelor.lisa.test.TestCase;
import com.obvelor.lisa.test.TestDefException;
import com.obvelor.lisa.test.TestNode;
import com.obvelor.lisa.web20.Web20AttributeFilter;
import com.obvelor.lisa.web20.Web20BaseFilter;
import com.obvelor.lisa.web20.Web20BasicAssertion;
import com.obvelor.lisa.web20.Web20BranchingAssertion;
import com.obvelor.lisa.web20.Web20CompositeFilter;
import com.obvelor.lisa.web20.Web20ElementFilter;
import com.obvelor.lisa.web20.Web20FunctionFilter;
import com.obvelor.lisa.web20.Web20JavascriptFilter;
import com.obvelor.lisa.web20.Web20Node;
import com.obvelor.lisa.web20.Web20NodeController;
import com.obvelor.lisa.web20.Web20TextFilter;
import com.obvelor.lisa.web20.Web20ValidationAssertion;
import com.obvelor.lisa.web20.types.EventAssertion;
import com.obvelor.lisa.web20.types.EventBucket;
import com.obvelor.lisa.web20.types.EventFilter;
import com.obvelor.lisa.web20.types.EventsList;
import com.obvelor.lisa.web20.types.ExternalEvent;
import com.obvelor.lisa.web20.types.IEventAssertion;
import com.obvelor.lisa.web20.types.IEventBucket;
import com.obvelor.lisa.web20.types.IEventFilter;
import com.obvelor.lisa.web20.types.IEventsList;
import com.obvelor.util.Parameter;
import com.obvelor.util.ParameterList;

import java.io.FileNotFoundException;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Converts back and forth between the old and new test forms.
 *
 */
public class Web20Marshaller {

    private static final Log s_logger = LogFactory.getLog("com.obvelor.lisa.web20.driver.Web20Marshaller"); //$NON-NLS-1$

    /**
     * Name of the abort node, with "abort" as the fallback when no resource string is found;
     * migrate compares node names against it to route abort nodes to the end node.
     */
    private static final String s_abortNode = Strings.get("test.abortnode", "abort");

    /**
     * Encoded as major*10 + minor, so version "4.7.1" gives 40 + 7 = 47. It stays 0 when parsing
     * fails, and unmigrate treats 0 the same as 47 or later.
     */
    private static int s_versionNumber = 0;
    static {
        // split takes a regular expression, so the dot is escaped to split on a literal dot rather
        // than on every character.
        String[] version = Environment.getVersionNumber().split("\\.");
        try {
            s_versionNumber = 10*Integer.parseInt(version[0]) + Integer.parseInt(version[1]);
        } catch (NumberFormatException e) {
            // Only a non-numeric major or minor part lands here; the version number then keeps its
            // initial 0.
            s_logger.error("Unrecognized version numner: " + Environment.getVersionNumber());
        }
    }

    /**
     * Get the current launch state for the running test case.
     *
     * @param tci the test case
     * @return a Map with the current launch state
     */
    public static Map<String,Object> getLaunchState(TestCaseInfo tci) {
        // A fresh map is built on each call, so callers may change it freely.
        Map<String,Object> state = new HashMap<String,Object>();
        // The test case's own launch state is the bottom layer, and only when a non-empty test
        // case file name is set.
        if(tci.getTestCaseFileName() != null && tci.getTestCaseFileName().length()>0) {
            state.putAll(tci.getLaunchState());
        }
        // we add this default conf AND the overloaded config
        Configuration rtConfig = tci.config;
        // The first listed configuration acts as the default layer, or there is none when the list
        // is empty.
        Configuration defConfig = (tci.configs.size()>0) ? tci.configs.get(0) : null;
        String v = Environment.getVersionNumber();
        // For environment versions starting with 5 or 0, the project default configuration
        // replaces the first listed one as the default layer.
        if (v.startsWith("5") || v.startsWith("0")) {
            defConfig = tci.getDefaultConfig();
        }
        if (defConfig != null) {
            try {
                // Later putAll calls overwrite equal keys, so precedence runs launch state <
                // default config < runtime config; the default config's getProps sees the state
                // gathered so far.
                state.putAll(defConfig.getProps(state).getAllKeyValuePairs());
            } catch (TestDefException e) {
                // A failing default layer is logged and skipped; the runtime layer is still
                // applied and the map is still returned.
                s_logger.error("Could not refresh default configuration: " + e.getMessage(), e);
            }
        }
        if (rtConfig != null) {
            try {
                // Runtime config pairs go in last, so they win over default values for the same
                // key.
                state.putAll(rtConfig.getProps(state).getAllKeyValuePairs());
            } catch (TestDefException e) {
                s_logger.error("Could not refresh default configuration: " + e.getMessage(), e);
            }
        }
        return state;
    }

    /**
     * Rebuilds the test case's node list from webNodes in order, then links the nodes. An empty
     * events list returns at once, leaving both the nodes and the configurations untouched.
     */
    public static void migrate(IEventsList webNodes, TestCaseInfo tc) {
        if (webNodes.size() == 0) {
            return;
        }

        String v = Environment.getVersionNumber();
        // Configuration migration is chosen by the leading digit of the version: 4 takes the
        // overwriting path, 5 or 0 the add-if-missing path, and any other digit skips it.
        if (v.startsWith("4")) {
            // change configurations: add all default or overloaded URLs to all configurations used
            migrateConfigs4(webNodes, tc);
        }
        if (v.startsWith("5") || v.startsWith("0")) {
            // change configurations: add all default or overloaded URLs to all configurations used
            migrateConfigs5(webNodes, tc);
        }

        // The special nodes are built up front but added further down only if the rebuilt list
        // does not already contain them.
        TestNodeInfo cont = Web20NodeController.makeContinueNode(tc, false);
        TestNodeInfo contQuiet = Web20NodeController.makeContinueNode(tc, true);
        TestNodeInfo end = Web20NodeController.makeFinalNode(tc);
        TestNodeInfo abend = Web20NodeController.makeErrorNode(tc);

        // A copy is kept before clearing, so the old nodes can still be found by guid or name for
        // reuse and for carrying over their links and settings.
        List<TestNodeInfo> nodes = new ArrayList<TestNodeInfo>(tc.getNodes());
        tc.getNodes().clear(); // the node list is rebuilt from the events
        for (int i = 0; i < webNodes.size(); i++) {
            EventBucket bucket = (EventBucket) webNodes.get(i);
            TestNodeInfo node = findFromTCI(nodes, bucket.getGuid());
            // An external bucket that matches an old node keeps that node unchanged. Every other
            // bucket gets a fresh Web20Node controller, and the matched old node, if any, is
            // handed over so its links, log, docs, quiet flag, think time and data sets carry
            // over.
            if (node == null || !bucket.isExternal()) {
                Web20NodeController existing = (Web20NodeController) node;
                node = TestNodeInfo.factory(Web20Node.class);
                migrate((Web20NodeController) node, bucket, tc, existing);
            }
            // End-type nodes are appended straight onto the list; all others go through tc.addNode
            // with index -1.
            if (node.isNodeEndType()) {
                tc.getNodes().add(node);
            } else {
                tc.addNode(node, -1);
            }
        }
        // add important nodes
        if (tc.getNodes().contains(abend) == false) {
            // The error node always leads to the final node.
            abend.setNextNode(end);
            tc.addNode(abend, -1);
        }
        if (tc.getNodes().contains(end) == false) {
            end.setRefererNode(null);
            // The final node is made to point at itself with no referer.
            end.setNextNode(end);
            tc.addNode(end, -1);
        }
        if (tc.getNodes().contains(cont) == false) {
            cont.setNextNode(end);
            tc.addNode(cont, -1);
        }
        if (tc.getNodes().contains(contQuiet) == false) {
            contQuiet.setNextNode(end);
            tc.addNode(contQuiet, -1);
        }

        // link nodes together
        for (int i = 0; i < tc.getNodes().size(); i++) {
            TestNodeInfo tni = (TestNodeInfo) tc.getNodes().get(i);
            if (TestCase.CONTINUE_NODE.equals(tni.getName())
                    || TestCase.CONTINUE_NODE_QUIET.equals(tni.getName())
                    || s_abortNode.equals(tni.getName())) {
                // explicit stop
                tni.setNextNode(end);
            } else if (i < tc.getNodes().size() - 1 && !TestCase.END_NODE.equals(tni.getName())) {
                // Without an else node, the node falls through to the node after it, unless that
                // node is a continue or abort node, in which case it goes to the end node.
                if (tni.getElseNode() == null) {
                    TestNodeInfo next = (TestNodeInfo) tc.getNodes().get(i + 1);
                    if (TestCase.CONTINUE_NODE.equals(next.getName())
                            || TestCase.CONTINUE_NODE_QUIET.equals(next.getName())
                            || s_abortNode.equals(next.getName())) {
                        tni.setNextNode(end);
                    } else {
                        tni.setNextNode(next);
                    }
                } else {
                    TestNodeInfo elseTarget = findFromTCI(tc.getNodes(), tni.getElseNode());
                    if (elseTarget != null) {
                        // An else node that resolves to the end node is overridden when the
                        // following node is a Web20 controller with no else node of its own; the
                        // node then falls through to it instead of ending.
                        if (TestCase.END_NODE.equals(elseTarget.getName())) {
                            TestNodeInfo next = (TestNodeInfo) tc.getNodes().get(i + 1);
                            if (next instanceof Web20NodeController && next.getElseNode() == null) {
                                tni.setNextNode(next);
                            } else {
                                tni.setNextNode(elseTarget);
                            }
                        } else {
                            tni.setNextNode(elseTarget);
                        }
                    } else {
                        // An else node that names no node in the list is ignored, and the node
                        // falls through to the one after it.
                        TestNodeInfo next = (TestNodeInfo) tc.getNodes().get(i + 1);
                        tni.setNextNode(next);
                    }
                }
            }
        }
    }

    private static void migrateConfigs4(IEventsList webNodes, TestCaseInfo tc) {
        // Index -1 stands for the runtime configuration tc.config; indices 0 and up walk
        // tc.configs, so every configuration is augmented.
        for (int i = -1; i < tc.configs.size(); i++) {
            Configuration config = (i == -1) ? tc.config : (Configuration) tc.configs.get(i);
            try {
                // The configuration's current properties, keyed by name, are the input from which
                // webNodes.pullURLMap builds the URL entries.
                ParameterList pl = config.getProps(tc.getLaunchState());
                Map<String,String> serverMap = new HashMap<String,String>();
                for (int j = 0; j < pl.size(); j++) {
                    Parameter p = pl.get(j);
                    serverMap.put(p.getKey(), p.getValue());
                }
                for (Map.Entry<String,String> e : webNodes.pullURLMap(serverMap).entrySet()) {
                    // The key is removed before it is added, so each pulled entry replaces any
                    // existing value and appears only once.
                    pl.removeParameter(e.getKey());
                    pl.addParameter(new Parameter(e.getKey(), e.getValue()));
                }
                if (config.isExternal()) {
                    try {
                        // Looked up reflectively, so the method is resolved at run time. Any
                        // failure leaves the augmented properties only in memory, with no log
                        // entry.
                        Method saveExternal = Configuration.class.getMethod("saveExternalConfig");
                        saveExternal.invoke(config);
                    } catch (InvocationTargetException e) {
                        // a failed save is ignored
                    } catch (NoSuchMethodException e) {
                        // saveExternalConfig() is not available in every version
                    } catch (IllegalAccessException e) {
                        // ignored
                    }
                }
            } catch (TestDefException e) {
                // A failure to read properties skips only this configuration; the loop goes on
                // with the next one.
                s_logger.error("Unable to augment config for web2.0", e);
            }
        }
    }

    /**
     * Unlike the version 4 path, URLs are pulled once from the project default configuration's
     * properties and then added to each of tc.configs only where the key is missing, so existing
     * values win and tc.config is not touched.
     */
    private static void migrateConfigs5(IEventsList webNodes, TestCaseInfo tc) {
        try {
            Configuration projectConfig = tc.getDefaultConfig();
            ParameterList ppl = projectConfig.getProps(tc.getLaunchState());
            Map<String,String> serverMap = new HashMap<String,String>();
            for (int j = 0; j < ppl.size(); j++) {
                Parameter p = ppl.get(j);
                serverMap.put(p.getKey(), p.getValue());
            }
            Map<String,String> templateMap = webNodes.pullURLMap(serverMap);
            // The try block wraps this whole loop, so a TestDefException from any configuration
            // stops the remaining ones from being augmented.
            for (Configuration config : tc.configs) {
                ppl = config.getProps(tc.getLaunchState());
                for (Map.Entry<String,String> e : templateMap.entrySet()) {
                    if (!ppl.containsKey(e.getKey())) {
                        ppl.addParameter(new Parameter(e.getKey(), e.getValue()));
                    }
                }
                if (config.isExternal()) {
                    try {
                        // A FileNotFoundException on save is swallowed; the added parameters then
                        // exist only in memory.
                        config.saveExternalConfig();
                    } catch (FileNotFoundException e) {
                        // ignored
                    }
                }
            }
        } catch (TestDefException e) {
            s_logger.error("Unable to augment config for web2.0", e);
        }
    }

    /**
     * Walks the nodes in list order. Each Web20 controller becomes an event bucket, and each other
     * node becomes an external event, except for the continue nodes skipped below.
     */
    public static IEventsList unmigrate(TestCaseInfo tc) {
        IEventsList el = new EventsList();
        List nodes = tc.getNodes();
        for (int i = 0; i < nodes.size(); i++) {
            TestNodeInfo node = (TestNodeInfo) nodes.get(i);
            if (node instanceof Web20NodeController) {
                EventBucket bucket = ((Web20NodeController) node).getWebNode().getEventBucket();
                // Works on the bucket's clone, whose filter and assertion lists are then rebuilt
                // from the node's current editor controllers rather than from the bucket's stored
                // ones.
                bucket = (EventBucket) bucket.clone();
                bucket.getFilters().clear();
                bucket.getAssertions().clear();
                for (int j = 0; j < node.filters.size(); j++) {
                    FilterController fc = (FilterController) node.filters.get(j);
                    // Filters and assertions whose type is in the com.obvelor.lisaint package are not
                    // carried into the event bucket. Entries with a null type are kept.
                    if (fc.getType() == null || !fc.getType().startsWith("com.obvelor.lisaint")) {
                        // A filter whose type class cannot be loaded is added as the null that
                        // unmigrate(FilterController) returns for it.
                        bucket.getFilters().add(unmigrate(fc));
                    }
                }
                for (int j = 0; j < node.results.size(); j++) {
                    AssertControllerBase acb = (AssertControllerBase) node.results.get(j);
                    if (acb.getType() == null || !acb.getType().startsWith("com.obvelor.lisaint")) {
                        // The full node list is passed so that assertion targets can be resolved
                        // to bucket guids.
                        bucket.getAssertions().add(unmigrate(acb, nodes));
                    }
                }
                el.add(bucket);
            } else {
                // make ExternalEvent
                if (s_versionNumber == 0 || s_versionNumber >= 47) {
                    if (TestCase.CONTINUE_NODE.equals(node.getName())) {
                        continue;
                    }
                }
                // The quiet continue node is always left out; migrate creates it again if it is
                // missing.
                if (TestCase.CONTINUE_NODE_QUIET.equals(node.getName())) {
                    continue;
                }
                ExternalEvent exev = new ExternalEvent();
                // Guid and name are both the node's name, which is what lets findFromTCI match
                // this event back to the node on the next migrate.
                exev.setGuid(node.getName());
                exev.setName(node.getName());
                el.add(exev);
            }
        }
        return el;
    }

    /**
     * Fills a fresh controller from a bucket and, when an old controller existed for the same
     * guid, copies its settings over.
     */
    private static void migrate(Web20NodeController wnc, EventBucket bucket, TestCaseInfo tc, Web20NodeController existing) {
        // migrate basic attributes from old style
        wnc.setTestCaseInfo(tc);
        wnc.setType(Web20Node.class.getName());
        wnc.setWebNode(new Web20Node(bucket));
        wnc.setRet(bucket.getResponse());
        // The node name is the bucket's unique index, ") " and the event's short description; for
        // example, index 3 gives "3) " followed by the description, which is the form assertion
        // targets use.
        wnc.setName(bucket.getUniqueIndex() + ") " + bucket.getLogicalEvent().getShortDesc());
        try {
            // Two setThinkTime signatures are tried reflectively, first with int and then with
            // long parameters; whichever exists resets think time to zero, and the other's failure
            // is swallowed.
            Method thinkTimeMethod = TestNodeInfo.class.getMethod("setThinkTime", new Class[] {int.class, int.class });
            thinkTimeMethod.invoke(wnc, new Object[] {0, 0 });
        } catch (Exception e) {
        }
        try {
            Method thinkTimeMethod = TestNodeInfo.class.getMethod("setThinkTime", new Class[] {long.class, long.class });
            thinkTimeMethod.invoke(wnc, new Object[] {0, 0 });
        } catch (Exception e) {
        }

        // Filters and assertions are converted in bucket order; assertions need wnc to reach the
        // test case and the bucket's event container.
        for (IEventFilter ef : bucket.getFilters()) {
            wnc.filters.add(migrate(ef));
        }
        for (IEventAssertion ea : bucket.getAssertions()) {
            wnc.results.add(migrate(ea, wnc));
        }

        if (existing != null) {
            TestNodeInfo next = existing.getNextNode();
            // When the old next node is a Web20 controller, its guid becomes the else node, which
            // the linking pass in migrate turns back into a next node. Otherwise the old next node
            // and else node are copied as they are.
            if (next instanceof Web20NodeController) {
                wnc.setElseNode(((Web20NodeController) next).getGuid());
            } else {
                wnc.setNextNode(existing.getNextNode());
                wnc.setElseNode(existing.getElseNode());
            }
            wnc.setLog(existing.getLog());
            wnc.setDocs(existing.getDocs());
            wnc.setQuiet(existing.isQuiet());
            // handle thinking:
            Object thinkSpec = null;
            try {
                // The static parseThinkSpec is invoked with a null receiver. If it is missing or
                // fails, thinkSpec stays null, the Array.get calls below throw and are caught, and
                // think time stays zero.
                Method parseThinkSpecMethod = TestNode.class.getMethod("parseThinkSpec", new Class[] {String.class });
                thinkSpec = parseThinkSpecMethod.invoke(null, new Object[] {existing.getThinkSpec() });
            } catch (Exception e) {
            }
            try {
                Method thinkTimeMethod = TestNodeInfo.class.getMethod("setThinkTime", new Class[] {int.class, int.class });
                thinkTimeMethod.invoke(wnc, new Object[] {Array.get(thinkSpec, 0), Array.get(thinkSpec, 1) });
            } catch (Exception e) {
            }
            try {
                Method thinkTimeMethod = TestNodeInfo.class.getMethod("setThinkTime", new Class[] {long.class, long.class });
                thinkTimeMethod.invoke(wnc, new Object[] {Array.get(thinkSpec, 0), Array.get(thinkSpec, 1) });
            } catch (Exception e) {
            }
            // The data sets list is taken over from the old node as the same reference.
            wnc.dataSets = existing.dataSets;
        }
    }

    /**
     * Turns a bucket filter into a filter controller. "DOM Element" and "Component" both map to
     * the element filter, so unmigrate brings both back as "DOM Element".
     */
    public static FilterController migrate(IEventFilter ef) {
        Web20BaseFilter wef = null;
        if ("DOM Element".equals(ef.getType())) {
            wef = new Web20ElementFilter();
        } else if ("Component".equals(ef.getType())) {
            wef = new Web20ElementFilter();
        } else if ("Text".equals(ef.getType())) {
            wef = new Web20TextFilter();
        } else if ("DOM Attribute".equals(ef.getType())) {
            wef = new Web20AttributeFilter();
        } else if ("Javascript".equals(ef.getType())) {
            wef = new Web20JavascriptFilter();
        } else if ("Composite".equals(ef.getType())) {
            wef = new Web20CompositeFilter();
        } else if ("Function".equals(ef.getType())) {
            wef = new Web20FunctionFilter();
        }
        if (wef == null) {
            // Any label other than the seven listed fails here with an unchecked exception, which
            // stops the whole migrate.
            throw new RuntimeException("Internal error, unknown type " + ef.getType());
        }
        // All seven fields are copied whatever the type; the controller stores the filter class
        // name and the parameter list the filter builds from them.
        wef.setPropKey(ef.getKey());
        wef.setElement(ef.getElement());
        wef.setRegex(ef.getRegex());
        wef.setAttribute(ef.getAttribute());
        wef.setJavascript(ef.getJavascript());
        wef.setFunction(ef.getFunction());
        wef.setComposite(ef.getComposite());
        return new FilterController(wef.getClass().getName(), wef.getParameters());
    }

    /**
     * Rebuilds a bucket filter from a controller. A type whose class cannot be loaded returns
     * null. A loadable class that is not a Web20BaseFilter gives an empty filter with no fields
     * and no type.
     */
    public static IEventFilter unmigrate(FilterController fc) {
        IEventFilter ef = new EventFilter();
        try {
            Class fcc = Class.forName(fc.getType());
            if (Web20BaseFilter.class.isAssignableFrom(fcc)) {
                ParameterList pl = fc.getParameters();
                ef.setElement(pl.get("html.element"));
                ef.setAttribute(pl.get("attribute"));
                ef.setRegex(pl.get("regex"));
                ef.setFunction(pl.get("function"));
                ef.setJavascript(pl.get("javascript"));
                ef.setComposite(pl.get("composite"));
                ef.setKey(pl.get("prop"));
                // The type label comes from an exact class-name match, so a Web20BaseFilter
                // subclass outside these six gets its fields but no type.
                if (Web20ElementFilter.class.getName().equals(fc.getType())) {
                    ef.setType("DOM Element");
                } else if (Web20TextFilter.class.getName().equals(fc.getType())) {
                    ef.setType("Text");
                } else if (Web20AttributeFilter.class.getName().equals(fc.getType())) {
                    ef.setType("DOM Attribute");
                } else if (Web20JavascriptFilter.class.getName().equals(fc.getType())) {
                    ef.setType("Javascript");
                } else if (Web20FunctionFilter.class.getName().equals(fc.getType())) {
                    ef.setType("Function");
                } else if (Web20CompositeFilter.class.getName().equals(fc.getType())) {
                    ef.setType("Composite");
                }
            }
            return ef;
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /**
     * Builds an editor assertion from a bucket assertion. The action picks the target node: the
     * two fixed labels map to the quiet-continue and fail nodes, and any other action is taken as
     * a bucket guid.
     */
    public static AssertControllerBase migrate(IEventAssertion ea, TestNodeInfo node) {
        AssertControllerBase ri = new DefaultAssertController();
        ri.setEditorTarget(node.getTestCaseInfo(), node);
        // The log text is built from the controller's default name and the assertion's string
        // form.
        ri.setLog(ri.getName() + " " + ea.toString() + " fired false");
        // The controller's assert-true flag starts out as the OR flag; the Branching branch
        // overrides it.
        ri.setAssertTrue(ea.isOR());
        if ("Continue to next Event".equals(ea.getAction())) {
            ri.setThen(TestCase.CONTINUE_NODE_QUIET);
        } else if ("Go To Failure Event".equals(ea.getAction())) {
            ri.setThen(TestCase.FAIL_NODE);
        } else {
            // The guid is searched in the container holding this node's bucket. If nothing
            // matches, no then target is set. The target name follows the node naming, "3) " plus
            // the description, or just the description when the index is -1.
            Web20NodeController wnc = (Web20NodeController) node;
            IEventsList el = wnc.getWebNode().getEventBucket().getContainer();
            for (int i = 0; i < el.size(); i++) {
                IEventBucket b = el.get(i);
                if (b.getGuid().equals(ea.getAction())) {
                    if (b.getUniqueIndex() == -1) {
                        ri.setThen(b.getShortDesc());
                    } else {
                        ri.setThen(b.getUniqueIndex() + ") " + b.getShortDesc());
                    }
                    break;
                }
            }
        }

        if ("Basic Assertion".equals(ea.getType())) {
            ri.setType(Web20BasicAssertion.class.getName());
            Web20BasicAssertion wba = new Web20BasicAssertion();
            // The And flag is stored as the inverse of OR; unmigrate reverses this when it reads
            // back the "And" parameter.
            wba.setAnd(!ea.isOR());
            wba.setLeftOperand(ea.getLeftOp());
            wba.setOperator(ea.getOperator());
            wba.setRightOperand(ea.getRightOp());
            ri.setCustomParameters(wba.getCustomParameters());
        } else if ("Branching Assertion".equals(ea.getType())) {
            // Branching assertions always assert true, whatever OR says.
            ri.setAssertTrue(true);
            ri.setType(Web20BranchingAssertion.class.getName());
            Web20BranchingAssertion wba = new Web20BranchingAssertion();
            wba.setAnd(!ea.isOR());
            wba.setLeftOperand(ea.getLeftOp());
            wba.setOperator(ea.getOperator());
            wba.setRightOperand(ea.getRightOp());
            ri.setCustomParameters(wba.getCustomParameters());
        } else if ("Validation Assertion".equals(ea.getType())) {
            ri.setType(Web20ValidationAssertion.class.getName());
            Web20ValidationAssertion wva = new Web20ValidationAssertion();
            wva.setAnd(!ea.isOR());
            wva.setValidateErrors(ea.isValidateErrors());
            wva.setValidateWarnings(ea.isValidateWarnings());
            wva.setValidateElements(ea.isValidateElements());
            wva.setValidateReferences(ea.isValidateReferences());
            ri.setCustomParameters(wva.getCustomParameters());
        }

        return ri;
    }

    /**
     * Rebuilds a bucket assertion from an editor assertion. OR starts from assert-true and is
     * replaced for the three known types by the inverse of the "And" parameter; a missing "And"
     * parses as false, which gives OR true.
     */
    public static IEventAssertion unmigrate(AssertControllerBase acb, List nodes) {
        IEventAssertion ea = new EventAssertion();
        ea.setOR(acb.isAssertTrue());
        ParameterList pl = acb.getCustomParameters();
        if (Web20BasicAssertion.class.getName().equals(acb.getType())) {
            ea.setType("Basic Assertion");
            ea.setOR(!Boolean.parseBoolean(pl.get("And")));
            ea.setLeftOp(pl.get("LEFT_OPERAND"));
            ea.setRightOp(pl.get("RIGHT_OPERAND"));
            ea.setOperator(pl.get("OPERATOR"));
        } else if (Web20BranchingAssertion.class.getName().equals(acb.getType())) {
            ea.setType("Branching Assertion");
            ea.setOR(!Boolean.parseBoolean(pl.get("And")));
            ea.setLeftOp(pl.get("LEFT_OPERAND"));
            ea.setRightOp(pl.get("RIGHT_OPERAND"));
            ea.setOperator(pl.get("OPERATOR"));
        } else if (Web20ValidationAssertion.class.getName().equals(acb.getType())) {
            ea.setType("Validation Assertion");
            ea.setOR(!Boolean.parseBoolean(pl.get("And")));
            // Boolean.valueOf returns false for a missing or non-"true" value, so absent
            // validation flags come back off.
            ea.setValidateErrors(Boolean.valueOf(pl.get("VALIDATE_ERRRORS")));
            ea.setValidateWarnings(Boolean.valueOf(pl.get("VALIDATE_WARNINGS")));
            ea.setValidateElements(Boolean.valueOf(pl.get("VALIDATE_ELEMENTS")));
            ea.setValidateReferences(Boolean.valueOf(pl.get("VALIDATE_REFERENCES")));
        }

        if (TestCase.CONTINUE_NODE_QUIET.equals(acb.getThen())) {
            ea.setAction("Continue to next Event");
        } else if (TestCase.FAIL_NODE.equals(acb.getThen())) {
            ea.setAction("Go To Failure Event");
        } else {
            String then = acb.getThen();
            // A leading "-1) " is removed so that the target matches a node name; for example,
            // "-1) Home" becomes "Home".
            if (then.startsWith("-1) ")) {
                then = then.substring("-1) ".length());
            }
            // A target that names no node throws IllegalArgumentException, which ends the whole
            // unmigrate. Web20 targets are exported by guid, and other nodes by their name.
            TestNodeInfo tni = findFromTCI(nodes, then);
            if (tni == null) {
                throw new IllegalArgumentException(then);
            } else if (tni instanceof Web20NodeController) {
                Web20NodeController wnc = (Web20NodeController) tni;
                ea.setAction(wnc.getGuid());
            } else {
                ea.setAction(then);
            }
        }

        return ea;
    }

    /**
     * Find the nodes
     *
     * @param nodes nodes List of TestNodeInfo objects
     * @param guid name or guid
     * @return the found TestNodeInfo
     */
    public static TestNodeInfo findFromTCI(List nodes, String guid) {
        // Returns the first match in list order. A Web20 controller is tested by guid first and
        // then by name, while other nodes are tested only by name. Returns null when nothing
        // matches.
        for (Object object : nodes) {
            TestNodeInfo node = (TestNodeInfo) object;
            if (node instanceof Web20NodeController) {
                Web20NodeController wnc = (Web20NodeController) node;
                if (wnc.getGuid().equals(guid)) {
                    return wnc;
                } else if (wnc.getName().equals(guid)) {
                    return node;
                }
            } else {
                if (node.getName().equals(guid)) {
                    return node;
                }
            }
        }
        return null;
    }

    /**
     * Find the nodes
     *
     * @param nodes nodes List of TestNode objects
     * @param guid name or guid
     * @return the found TestNode
     */
    public static TestNode findFromTC(List nodes, String guid) {
        // Same search as findFromTCI but over runtime test nodes, where a Web20 node's guid is
        // read from its event bucket.
        for (Object object : nodes) {
            TestNode node = (TestNode) object;
            if (node instanceof Web20Node) {
                Web20Node wn = (Web20Node) node;
                if (wn.getEventBucket().getGuid().equals(guid)) {
                    return wn;
                } else if (wn.getName().equals(guid)) {
                    return node;
                }
            } else {
                if (node.getName().equals(guid)) {
                    return node;
                }
            }
        }
        return null;
    }
}
