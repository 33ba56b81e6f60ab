/*
 * Turns WSDL source data into the packaged result of a CompilerWorkspace. The source IData is
 * walked for "source" entries, descending into nested "import-wsd" data, and each entry becomes a
 * WSDInfoSet. The first pass makes each info set the workspace's current one and hands its
 * definition to the shared Expressions instance, which records symbols in the workspace. The
 * second pass translates the recorded message, folder, binding and service symbols in that order,
 * then runs the definition-level translation, and the workspace packages its results. A separate
 * helper checks definitions against a schema node found in the namespace, and a command-line entry
 * compiles a URL and prints binding protocols.
 */
package com.wm.lang.wsdl.compiler;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSSchema;
import com.wm.lang.ns.Namespace;
import com.wm.lang.schema.NodeValidator;
import com.wm.lang.wsdl.Binding;
import com.wm.lang.wsdl.WSD;
import com.wm.lang.wsdl.WSDSourcePackager;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.QName;

import java.io.IOException;
import java.util.Locale;
import java.util.Vector;

//--------------------------------------------------------------------------------
//-- WSDCompiler
//--------------------------------------------------------------------------------

/**
*   Compiles WSDL sources in two passes: the first pass symbolizes the
*   definitions of every source, the second pass translates the collected
*   message, folder, binding and service symbols.
**/

public class WSDCompiler
{
    private static final boolean debug = false;
    
    /**
     * Name of the schema node that validateIncomingWSD looks up; if the namespace has no node
     * under this name, or the node is not a schema, no validation is done.
     */
    static final NSName SCHEMA_FOR_WSDL = NSName.create("pub.wsd.w3c:structures");
    /**
     * Message added to the first validation result that fails.
     */
    private static String INVALID_WSD = "WSDL definition is INVALID";
        
    //=============================================================================
    //-- Class Variables
    //=============================================================================

    public static final Expressions WORK_HORSE = Expressions.create();

    //=============================================================================
    //-- Compilation Logic
    //=============================================================================

    public static final IData compile( Namespace ns,
                                       String url,
                                       Locale locale )
                                            throws WMDocumentException, IOException, Exception 
    {
        // WSDSourcePackager builds the source IData from the URL, and the IData overload does the
        // compiling; exceptions from building propagate to the caller.
        IData result = WSDCompiler.compile( ns, WSDSourcePackager.build(url), locale );
        
        return result;
    }

    /**
     * Both passes share one new workspace, so the symbols and errors gathered in the first pass
     * are visible to the second; callers get only the packaged workspace results, not the booleans
     * the passes return.
     */
    public static final IData compile( Namespace ns,
                                       IData wsdSource,
                                       Locale locale )
                                            throws WMDocumentException, IOException 
    {
        CompilerWorkspace workspace = new CompilerWorkspace();

        // The namespace, locale and raw source stay on the workspace for both passes.
        workspace.ns = ns;
        workspace.locale = locale;
        workspace._source = wsdSource;

        //-- Generate Web Service Info Sets
        
        WSDInfoSet[] wiss = generateWISs( wsdSource );    
            
        //-- Run Pass #1

        boolean successful = runFirstPass( wiss, workspace );
        
        successful = runSecondPass( workspace );

        return workspace.packageResults();
    }
    
    /**
     * Returns true only when the workspace holds no errors after every info set is symbolized;
     * errors recorded on the same workspace before this call also make it false.
     */
    public static boolean runFirstPass( WSDInfoSet[] wiss, 
                                CompilerWorkspace ws ) 
                                    throws WMDocumentException
    {
        for (int i = 0; i < wiss.length; i++)
        {
            // Making the info set current before symbolize lets the expressions know which source
            // they are working in.
            ws.pushCurrent(wiss[i]);
            
            //-- this examin the Definition syntax objects and translate
            //-- Bindings, Protocols, Messages, Port Types 
            WORK_HORSE.symbolize( wiss[i].getDefination() , ws , null );
            // Popping after each definition returns the stack to its starting depth for the next
            // one; if symbolize throws, the info set stays pushed.
            ws.popCurrent();
        }
        return (ws.getErrors() == null);
    }

    /**
     * Message symbols are translated before folders, then bindings, then services, then the
     * definition as a whole. Each array may be null when no symbol of that kind was recorded, and
     * that group is then skipped.
     */
    static boolean runSecondPass( CompilerWorkspace ws ) 
                                        throws WMDocumentException
    {
        ElementNode temp = null;
        QName tempQName = null;
        
        SymbolComponent[] msa = ws.getMessageSymbols();
        SymbolComponent[] fsa = ws.getFolderSymbols();
        SymbolComponent[] bsa = ws.getBindingSymbols();
        SymbolComponent[] ssa = ws.getServiceSymbols();
        
        if ( msa != null )
        {      
            for (int i = 0; i < msa.length; i++)
            {
                temp = msa[i].getElementNode();
                tempQName = msa[i].getQName();
         
                MessageExp.translate(temp, ws, null, tempQName); 
            }
        }
        
        if ( fsa != null )
        {      
            for (int i = 0; i < fsa.length; i++)
            {
                temp = fsa[i].getElementNode();
                tempQName = fsa[i].getQName();
         
                FolderExp.translate(temp, ws, null, tempQName); 
            }
        }
        
        
        if ( bsa != null )
        {      
            for (int i = 0; i < bsa.length; i++)
            {
                temp = bsa[i].getElementNode();
                tempQName = bsa[i].getQName();
         
                BindingExp.translate(temp, ws, null, tempQName); 
            }
        }

        if ( ssa != null )
        {      
            for (int i = 0; i < ssa.length; i++)
            {
                temp = ssa[i].getElementNode();
                tempQName = ssa[i].getQName();
         
                ServiceExp.translate(temp, ws, null, tempQName); 
            }
        }
        // Gets the element node of the last symbol translated above, or null when every symbol
        // array was null or empty.
        WSDExp.translate(temp, ws, null); 

     
        return (ws.getErrors() == null);
    }
    
    /*
     *  Generate the WSDL information set: one info set for every
     *  <source> entry found in the source data.
     */
    static final WSDInfoSet[] generateWISs( IData wsdSource )
                                            throws WMDocumentException, IOException
    {
        // Info sets follow the order of the cursor walk, so an import's sources are placed at the
        // point where its "import-wsd" key is met.
        Vector vec = new Vector();
        recursiveGetSource (wsdSource, vec);       
        WSDInfoSet[] wiss = new WSDInfoSet[vec.size()];
        vec.copyInto(wiss);
        return wiss;
    }

    /*
     * this function drills thru the IData and gets only the wsd definitions,
     * which are <source> fields in the result data structure.
     */
    private static final void recursiveGetSource(IData wsd, 
                                                 Vector holder) 
                                                        throws IOException,
                                                        WMDocumentException 
    {
        // Keys other than "source" and "import-wsd" are ignored. A "source" value must be a String
        // and an "import-wsd" value an IData, or the cast throws ClassCastException.
        IDataCursor cursor = wsd.getCursor();
        
        while (cursor.next())
        {
            String  key   = cursor.getKey();
            Object  value = cursor.getValue ();
            
            if (key.equals ("source"))
            {
                holder.addElement (new WSDInfoSet((String) value));
            }
            else if ( key.equals ("import-wsd") )
            {
                recursiveGetSource ( (IData) value , holder );
            }
        }
    }

    /*
     *  Validate the incoming wsd by passing it thru the validator, then examining the
     *  returned "isValid" field.  For the first invalid source the validation result,
     *  extended by the source and a message, is returned; otherwise null.
     */
    static final IData validateIncomingWSD( WSDInfoSet[] wiss, 
                                            Namespace ns ) 
                                                    throws WMDocumentException 
    {                                                    
        // Returns null both when every definition is valid and when no schema node is available,
        // so a null result does not prove that validation ran.
        NSNode node = ns.getNode(SCHEMA_FOR_WSDL);
        
        if ( node != null )
        {                
            // the WSDL Namespace is available....
            
            if ( node.getNodeTypeObj().equals(NSSchema.TYPE) )
            {
                boolean valid = true;
                
                for (int i = 0; i < wiss.length; i++)
                {
                    NodeValidator validator = new com.wm.lang.schema.NodeValidator( wiss[i].getDefination() );
        
                    validator.setMaximumErrors(-1);
        
                    validator.setNamespace(ns);
        
                    IData result = validator.validate();
                    
                    IDataCursor idc = result.getCursor();
            
                    // A missing or non-boolean "isValid" counts as invalid, because getBoolean
                    // returns false for it.
                    if ( false == getBoolean(idc,"isValid") )
                    {
                        //-- add the wsd url source and the message
                        //-- to the validation result
                    
                        IDataUtil.put(idc,"source",wiss[i].getSource());
                        IDataUtil.put(idc,"message",INVALID_WSD);
        
                        // Stops at the first invalid definition; definitions after it are not
                        // validated.
                        return result;
                    }
                 }
            }
        }
        
        return null;
    }

    /**
     * Accepts a Boolean, or a String read the way Boolean's String constructor reads it: "TRUE"
     * gives true, while "yes", any other text or a missing value gives false.
     */
    static boolean getBoolean(IDataCursor idc, String key)
    {
        Object o = IDataUtil.get(idc,key);
        
        if (o instanceof Boolean)
        {
            return ((Boolean) o).booleanValue();
        }
        else if (o instanceof String)
        {
            return new Boolean(o.toString()).booleanValue();
        }
        else
        {
            return false;
        }
    }

    /**
     * Compiles the URL given as the first argument with a null namespace and prints the protocol
     * number of each binding. Any exception, including a missing argument, is printed and not
     * rethrown.
     */
    public static void main(String[] args)
    {
        try {
            WSDCompiler wsdc = new WSDCompiler();

            String url = args[0];
            IData result = WSDCompiler.compile(null, url, Locale.getDefault() );
            
            IDataCursor idc = result.getCursor();
            
            // Expects the compiled WSD object under "wsdObj"; if it is absent, the
            // NullPointerException from the next line is caught below.
            WSD wsd = (WSD)IDataUtil.get(idc,"wsdObj");
            
            Binding[] bindings = wsd.getBindings();
            wsd.getServices();
            wsd.getFolders();
            wsd.getMessages();
        
            System.out.println("Done");
            for(int i =0; i< bindings.length; i++)
            {
                Binding binding = bindings[i];
                int protocol = binding.getProtocol();
                System.out.println(protocol);
            }
        
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
