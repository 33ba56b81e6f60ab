/*
 * Builds a BrokerCompleteBroker at construction time from a broker name token and a token whose
 * obj starts a chain of nested declarations and initializers. The constructor copies both tokens
 * before calling makeCompleteBroker, which reads them. That method validates initializer names
 * with checkInitializers and then walks the chain once. Initializers set scalar fields, and each
 * nested client group, event type, client, territory or gateway declaration contributes the box it
 * has already built. The collected boxes are copied into arrays on the result at the end.
 */
package COM.velderia.api.client.adl;

import COM.velderia.api.client.BrokerCompleteBroker;
import COM.velderia.api.client.BrokerCompleteClient;
import COM.velderia.api.client.BrokerCompleteClientGroup;
import COM.velderia.api.client.BrokerCompleteEventType;
import COM.velderia.api.client.BrokerCompleteTerritory;
import COM.velderia.api.client.BrokerCompleteTerritoryGateway;
import COM.velderia.api.util.lexer.Token;

import java.util.Vector;

/**
 * The following class defines the Broker declaration in the ADL.
 *
 */
class BrokerDeclaration extends Sequence {
    private Token                 name;
    private Token                 decls;
    private BrokerCompleteBroker  box;

    /**
     * Passed to checkInitializers as the required broker names, with the optional list below.
     */
    private static final String[] requiredBrokerFields = {"isDefaultBroker"};

    private static final String[] optionalBrokerFields = {"description", "clientGroupList", "eventTypeList", "clientList"};

    public BrokerDeclaration(ADLRock rock, Token name) {
        this(rock, name, null);
    }

    public BrokerDeclaration(ADLRock rock, Token name, Token decls) {
        super(rock);
        this.name = new Token(name);
        this.decls = new Token(decls);
        this.box = makeCompleteBroker(this.name, this.decls);
    }

    public String getName() {
        // Assumes the name token's value is a String. Any other value type raises a
        // ClassCastException.
        return (String)this.name.value;
    }

    public BrokerCompleteBroker getBox() {
        return this.box;
    }

    /**
     * Method to compile all the ADL Broker elements into a compiled complete
     * Broker.
     */
    private BrokerCompleteBroker makeCompleteBroker(Token id, Token source) {
        BrokerCompleteBroker retval = new BrokerCompleteBroker();

        retval.broker_name = (String)id.value;

        // Runs before the walk. The loop itself does not look for missing required names, and a
        // name that matches none of its branches is passed over.
        this.checkInitializers(source, requiredBrokerFields, optionalBrokerFields);

        Vector clientGroups = new Vector();
        Vector eventTypes = new Vector();
        Vector clients = new Vector();
        // Unlike the other kinds, at most one territory is kept. It stays null until the first
        // TerritoryDeclaration is seen.
        BrokerCompleteTerritory territory = null;
        Vector gateways = new Vector();
        Sequence seq = (Sequence)source.obj;
        while (seq != null) {
            if (seq instanceof Initializer) {
                Initializer init = (Initializer)seq;
                String iName = init.getName();

                if (iName.equals("isDefaultBroker")) {
                    // Reads the value through the Initializer, so the conversion and its type
                    // checks belong to Initializer rather than to this class.
                    retval.is_default = init.getBooleanData();
                }
                else if (iName.equals("description")) {
                    retval.description = init.getStringData();
                }
                else if (iName.equals("clientGroupList")) {
                    actionError("clientGroupList not yet supported", init.id);
                }
                else if (iName.equals("eventTypeList")) {
                    actionError("eventTypeList not yet supported", init.id);
                }
                else if (iName.equals("clientList")) {
                    actionError("clientList not yet supported", init.id);
                }
            }
            else if (seq instanceof ClientGroupDeclaration) {
                ClientGroupDeclaration cgd = (ClientGroupDeclaration)seq;
                clientGroups.addElement(cgd.getBox());
            }
            else if (seq instanceof EventTypeDeclaration) {
                EventTypeDeclaration etd = (EventTypeDeclaration)seq;
                eventTypes.addElement(etd.getBox());
            }
            else if (seq instanceof ClientDeclaration) {
                ClientDeclaration cd = (ClientDeclaration)seq;
                clients.addElement(cd.getBox());
            }
            else if (seq instanceof TerritoryDeclaration) {
                TerritoryDeclaration td = (TerritoryDeclaration)seq;
                // A second territory is reported against its own name token. If actionError
                // returns, that territory is ignored and the first one stays.
                if (territory != null) {
                    actionError(ADLRock.msg("BrokerDeclaration.secondTerritory"), td.getNameToken());
                }
                else {
                    territory = td.getBox();
                }
            }
            else if (seq instanceof GatewayDeclaration) {
                GatewayDeclaration gd = (GatewayDeclaration)seq;
                gateways.addElement(gd.getBox());
            }
            // The next links keep sibling declarations in source order, which becomes the order of
            // each result array.
            seq = seq.next;
        }

        // Each array is assigned only when at least one box was collected. A broker with no client
        // groups, for example, leaves client_groups as the BrokerCompleteBroker constructor set
        // it.
        if (clientGroups.size() > 0) {
            retval.client_groups = new BrokerCompleteClientGroup[clientGroups.size()];
            clientGroups.copyInto(retval.client_groups);
        }

        if (eventTypes.size() > 0) {
            retval.event_types = new BrokerCompleteEventType[eventTypes.size()];
            eventTypes.copyInto(retval.event_types);
        }

        if (clients.size() > 0) {
            retval.clients = new BrokerCompleteClient[clients.size()];
            clients.copyInto(retval.clients);
        }

        if (territory != null) {
            retval.territory = territory;
        }

        if (gateways.size() > 0) {
            retval.territory_gateways = new BrokerCompleteTerritoryGateway[gateways.size()];
            gateways.copyInto(retval.territory_gateways);
        }

        return retval;
    }

    public String toString() {
        return "\n[BrokerDeclaration: name  = " + this.name + "\n"
                              + "                    decls = " + this.decls + "\n"
                              + "                    super = " + super.toString() + "]";
    }

    public void printTree(int indent) {
        indent(indent);
        System.out.println("BrokerDeclaration: name=" + this.name.value);
        // A broker with no nested body has no obj in decls, so only the name line is printed.
        if (this.decls.obj != null) {
            ( (Sequence) this.decls.obj).printTree(indent + 4);
        }
        super.printTree(indent);
    }
} /* End of BrokerDeclaration */
