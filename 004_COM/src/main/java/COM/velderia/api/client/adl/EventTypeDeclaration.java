/*
 * Syntax tree node for a complete event type declaration, built entirely in the constructor.
 * makeCompleteEventType builds the event definition from the field declarations and checks the
 * required and optional initializer names. It then applies those initializers as attributes of the
 * definition and gathers each infoset declaration's event, packaging the whole into a
 * BrokerCompleteEventType.
 */
package COM.velderia.api.client.adl;

import COM.velderia.api.client.BrokerAdminTypeDef;
import COM.velderia.api.client.BrokerCompleteEventType;
import COM.velderia.api.client.BrokerEvent;
import COM.velderia.api.client.BrokerException;
import COM.velderia.api.util.lexer.Token;

import java.util.Vector;

class EventTypeDeclaration extends DefMaker {

    private Token name;
    private Token decls;
    private BrokerCompleteEventType box;

    /**
     * Names the declaration must set; checkInitializers receives them together with the optional
     * names.
     */
    private static final String[] requiredEventTypeInitializers = {
        "timeToLive", "storageType",
    };
    private static final String[] optionalEventTypeInitializers = {
        "description", "validationType",
    };

    public EventTypeDeclaration (ADLRock rock, Token name, Token decls) {
        super(rock);
        this.name = new Token(name);
        this.decls = new Token(decls);
        box = makeCompleteEventType(this.name, this.decls);
    }

    public String getName () {
        return (String)name.value;
    }

    public BrokerCompleteEventType getBox () {
        return box;
    }

    private BrokerCompleteEventType makeCompleteEventType (Token name, Token source) {
        BrokerAdminTypeDef def = makeEventDef(name, source);
        Vector infosets = new Vector();
        checkInitializers(source, requiredEventTypeInitializers, optionalEventTypeInitializers);
        // One pass over the declaration list handles both attribute initializers and infoset
        // declarations; field declarations were already consumed by makeEventDef. Initializers
        // with other names are ignored here.
        for (Sequence seq = (Sequence)source.obj;seq != null;seq = seq.next) {
            if (seq instanceof Initializer) {
                Initializer init = (Initializer)seq;
                try {
                    String iName = init.getName();
                    if (iName.equals("timeToLive")) def.setTimeToLive(init.getTimeToLiveData());
                    else if (iName.equals("storageType")) def.setStorageType(init.getStorageTypeData());
                    else if (iName.equals("description")) def.setDescription(init.getStringData());
                    else if (iName.equals("validationType")) def.setValidationType(init.getValidationTypeData());
                }
                catch (BrokerException ex) {
                    // A bad attribute value is reported at its data token, and the remaining
                    // entries are still processed.
                    actionError(ex.toString(), init.data);
                }
            }
            else if (seq instanceof InfosetDeclaration) {
                InfosetDeclaration i = (InfosetDeclaration)seq;
                infosets.addElement(i.getInfoset());
            }
        }
        BrokerCompleteEventType retval = new BrokerCompleteEventType(def);
        // The infosets array is assigned only when at least one infoset was declared; otherwise it
        // is left as the constructor set it.
        if (infosets.size() > 0) {
            retval.infosets = new BrokerEvent[infosets.size()];
            infosets.copyInto(retval.infosets);
        }
        return retval;
    }

    public String toString () {
        return "\n[EventTypeDeclaration: name  = "+name+"\n"+
            "                       decls = "+decls+"\n"+
            "                       box   = "+box+"\n"+
            "                       super = "+super.toString()+"]";
    }

    public void printTree (int indent) {
        indent(indent);
        System.out.println("EventTypeDeclaration: name="+name.value);
        ((Sequence)decls.obj).printTree(indent+4);
        super.printTree(indent);
    }

}
