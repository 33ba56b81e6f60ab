package com.obvelor.lisa.web20;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obvelor.lisa.editor.FilterController;
import com.obvelor.lisa.test.TestCase;
import com.obvelor.lisa.test.TestExec;
import com.obvelor.lisa.web20.driver.Web20Marshaller;
import com.obvelor.lisa.web20.types.EventFilter;
import com.obvelor.lisa.web20.types.IEventFilter;
import com.obvelor.util.Parameter;
import com.obvelor.util.ParameterList;
import com.obvelor.util.XMLUtils;

import java.util.Map;

import org.junit.Test;

public class Web20FiltersAndAssertionsTest {

    /** The parameters as the host saves them: one child element a key. */
    private static String xml(String tag, ParameterList pl) {
        StringBuilder sb = new StringBuilder("<" + tag + ">");
        for (int i = 0; i < pl.size(); i++) {
            Parameter p = pl.get(i);
            sb.append('<').append(p.getKey()).append('>').append(XMLUtils.escape(p.getValue())).append("</").append(p.getKey()).append('>');
        }
        return sb.append("</").append(tag).append('>').toString();
    }

    @Test
    public void eachFilterReadsBackWhatItSavesAndKeepsItsType() throws Exception {
        // Every field is set whatever the type, so each type shows which fields it saves and reads
        // back.
        for (String type : new String[] {"DOM Element", "Text", "DOM Attribute", "Javascript", "Composite", "Function"}) {
            EventFilter ef = new EventFilter();
            ef.setType(type);
            ef.setKey("out");
            ef.setElement("/HTML/BODY/DIV[2]");
            ef.setRegex("id=(\\d+)");
            ef.setAttribute("href");
            ef.setJavascript("return 1 < 2;");
            ef.setFunction("Sleep:10");
            ef.setComposite("a & b");
            FilterController fc = Web20Marshaller.migrate(ef);
            // The controller's type is a class name; the filter is built with its no-argument
            // constructor, as a loaded test case would build it.
            Web20BaseFilter loaded = (Web20BaseFilter) Class.forName(fc.getType()).getDeclaredConstructor().newInstance();
            loaded.initialize(Web20NodeTest.element(xml("Filter", fc.getParameters())));
            Map<String, String> saved = fc.getParameters().getAllKeyValuePairs();
            // What the loaded filter reports must equal what migrate saved, key for key.
            assertEquals(type, saved, loaded.getParameters().getAllKeyValuePairs());
            // Turning the loaded parameters back into an event filter must give the original type
            // name and key.
            IEventFilter back = Web20Marshaller.unmigrate(new FilterController(fc.getType(), loaded.getParameters()));
            assertEquals(type, back.getType());
            assertEquals("out", back.getKey());
        }
    }

    @Test
    public void assertionsReadTheirSettingsAndEvaluate() throws Exception {
        TestExec ts = new TestExec(new TestCase("a"));
        // The same operands serve all three assertions, so only the And element sets their results
        // apart.
        String ops = "<LEFT_OPERAND>{{x}}</LEFT_OPERAND><OPERATOR>Matches</OPERATOR><RIGHT_OPERAND>a.*</RIGHT_OPERAND>";
        Web20BasicAssertion basic = new Web20BasicAssertion();
        basic.initialize(Web20NodeTest.element("<Assertion><And>true</And>" + ops + "</Assertion>"));
        // And true gives true, a missing And gives false, and the branching assertion gives true
        // even with And false.
        assertTrue(basic.evaluate(ts, null));
        assertEquals("Matches", basic.getCustomParameters().get("OPERATOR"));
        assertEquals("{{x}}", basic.getCustomParameters().get("LEFT_OPERAND"));

        Web20BasicAssertion notAnd = new Web20BasicAssertion();
        notAnd.initialize(Web20NodeTest.element("<Assertion>" + ops + "</Assertion>"));
        assertFalse(notAnd.evaluate(ts, null));
        Web20BranchingAssertion branching = new Web20BranchingAssertion();
        branching.initialize(Web20NodeTest.element("<Assertion><And>false</And>" + ops + "</Assertion>"));
        assertTrue(branching.evaluate(ts, null));

        Web20ValidationAssertion validation = new Web20ValidationAssertion();
        // VALIDATE_ERRRORS is the key as the assertion reads it; And is given in upper case.
        validation.initialize(Web20NodeTest.element("<Assertion><And>TRUE</And><VALIDATE_ERRRORS>true</VALIDATE_ERRRORS>"
                + "<VALIDATE_REFERENCES>yes</VALIDATE_REFERENCES></Assertion>"));
        assertTrue(validation.evaluate(ts, null));
        assertTrue(validation.isValidateErrors());
        // "yes" reads as false while "true" reads as true.
        assertFalse(validation.isValidateReferences());
        // The custom parameters keep the value as written.
        assertEquals("true", validation.getCustomParameters().get("VALIDATE_ERRRORS"));
    }
}
