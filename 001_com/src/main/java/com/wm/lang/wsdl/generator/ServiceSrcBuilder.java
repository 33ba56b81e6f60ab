/*
 * Appends the wsdl:service element for one Service to the context's source buffer. It writes an
 * opening tag with the service name, then one wsdl:port per port naming its binding with the tns
 * prefix, then any extended elements of the service, with each line indented through
 * composePadding. A port with no extended element adds an error to the context, but its open and
 * close tags are still written.
 */
package com.wm.lang.wsdl.generator;

import com.wm.lang.wsdl.ExtendedAttribute;
import com.wm.lang.wsdl.ExtendedElement;
import com.wm.lang.wsdl.Port;
import com.wm.lang.wsdl.Service;
import com.wm.lang.wsdl.resources.WSDMessageBundle;
import com.wm.util.LocalizedMessage;
import com.wm.util.Strings;

/**
 * Encapsulates the process of converting a Service into the WSDL src
 *
 */
public class ServiceSrcBuilder extends SourceBuilders {

    
    static final String SERVICE_OPEN = "<wsdl:service name=\"";
    static final String PORT_OPEN    = "<wsdl:port name=\"";
    static final String BINDING      = "\" binding=\"";
    static final String SERVICE_CLOSE= "</wsdl:service>";
    static final String PORT_CLOSE   = "</wsdl:port>";
    
    /**
     * Indentation is level 1 for the service, 2 for its ports and 3 for a port's extended element.
     * Each level is restored after the nested write, so the closing tags line up with their
     * opening tags.
     */
    static void generate(Service svc, WSDContext context) {
        String name = getComponentName(svc,context);
        String src;
        int padding = 1;
        StringBuffer sb = context._wsdSrc;
                
        src = Strings.cat(composePadding(padding),SERVICE_OPEN,name,"\">");
        sb.append(src);
        
        padding++;
        
        //for each service, write out the SOAPport
        ExtendedElement ee = null;
        ExtendedAttribute[] eas = null;
        //first time through, figure out what type it is and write out the port portion...
        Port[] ports = svc.getPorts();
        String bindingName = null;
        String value = null;
        for (int i = 0; i < ports.length; i++) {
            // Port names pass through makeNameNice, while the service and binding names come from
            // getComponentName.
            name = makeNameNice(ports[i].getName());
            bindingName = getComponentName(ports[i].getBinding(),context);

            // For example, port "p1" on binding "b1" gives the padding followed by <wsdl:port
            // name="p1" binding="tns:b1">.
            src = Strings.cat(composePadding(padding),PORT_OPEN,name,BINDING,"tns:",bindingName,"\">");
            sb.append(src);
            
            /**
             * every port is expected to have an "address" extended element
             */
            ee = ports[i].getExtendedElement();
            if (ee == null){
                context.addError(
                    new LocalizedMessage(WSDMessageBundle.class,WSDMessageBundle.PORT_NULL_EXTENTED_ELEMENT,null,name));
            } else {
                padding++;
                // writeExtentedElement returns the buffer to keep appending to, so sb is
                // reassigned instead of assumed unchanged.
                sb = writeExtentedElement(ee,context,sb,padding);
                padding--;
            }
                
            src = Strings.cat(composePadding(padding),PORT_CLOSE);
            sb.append(src);
            
                                    
        }

        ExtendedElement[] ees = svc.getExtendElements();
        if (ees != null){
            for (int i = 0 ; i < ees.length; i++) {
                ee = ees[i];
                // Service-level extended elements come after all ports and use the same
                // indentation as the ports.
                sb = writeExtentedElement(ee,context,sb,padding);
            }            
        }
                                
        padding--;
        sb.append(composePadding(padding));
        
        sb.append(SERVICE_CLOSE);

        // Stores the buffer back so the context holds whichever buffer the writes ended on.
        context.setWSDSrc(sb);
    }

}
