package iaik.ixsil.util;

import org.apache.xalan.extensions.ExpressionContext;
import org.apache.xalan.extensions.ExtensionHandler;
import org.apache.xalan.templates.ElemTemplateElement;
import org.apache.xalan.templates.Stylesheet;
import org.apache.xalan.transformer.TransformerImpl;
import org.apache.xpath.objects.XObject;

import java.util.Vector;

/**
 * <p>Title: IXSIL HereExtensionHandler</p>
 *
 * <p>Description: Specialized ExtensionHandler for use within the context of
 * Xpath Here() expressions (only). It returns a given initial result from its
 * callFunction implementation.</p>
 */
public class HereExtensionHandler extends ExtensionHandler
{
    /**
     * The result to return from subsequently calling callFunction.
     */
    XObject result = null;

    /**
     * Tiny Method to mimik Xalans way of gettting classes for a given class
     * name - just return null ...
     *
     * @param classname String classname
     *
     * @return Class class
     */
    public static Class getClassForName(String classname)
    {
        // Always returns null, whatever name is given.
        return null;
    }

    /**
     * Modified constructor
     *
     * @param result XObject Here()-Xpath result Nodelist
     */
    public HereExtensionHandler(XObject result)
    {
        // There is no namespace or script; this handler only hands back the result it was given.
        super(null, null);

        this.result = result;
    }

    /**
     * Wraps given result Nodelist in callFunction implementation.
     *
     * @param funcName String dummy parameter for compatibility
     * @param args Vector dummy parameter for compatibility
     * @param methodKey Object dummy parameter for compatibility
     * @param exprContext ExpressionContext dummy parameter for compatibility
     *
     * @return Object Nodelist
     */
    public Object callFunction(String funcName, Vector args, Object methodKey,
                               ExpressionContext exprContext)
    {
        // Ignores the function name and arguments; every call returns the same stored result,
        // which may be null.
        return result;
    }

    /** The same, in the form later Xalan versions call. */
    public Object callFunction(org.apache.xpath.functions.FuncExtFunction extFunction,
                               Vector args, ExpressionContext exprContext)
    {
        // Same behaviour for the other callFunction signature, so both Xalan call paths get the
        // stored result.
        return result;
    }

    /**
     * Dummy implementation - returns false
     *
     * @param f String
     *
     * @return boolean
     */
    public boolean isFunctionAvailable(String f)
    {
        // Reports no functions even though callFunction answers every call, so code that checks
        // availability first will not call it.
        return false;
    }

    /**
     * Dummy implementation - returns false
     *
     * @param localPart String
     *
     * @return boolean
     */
    public boolean isElementAvailable(String localPart)
    {
        return false;
    }

    /**
     * dummy implementation
     *
     * @param localPart String
     * @param elemTemplateElement ElemTemplateElement
     * @param transformer TransformerImpl
     * @param stylesheetTree Stylesheet
     * @param methodKey Object
     */
    public void processElement(String localPart,
                               ElemTemplateElement elemTemplateElement,
                               TransformerImpl transformer,
                               Stylesheet stylesheetTree, Object methodKey)
    {
    }
}
