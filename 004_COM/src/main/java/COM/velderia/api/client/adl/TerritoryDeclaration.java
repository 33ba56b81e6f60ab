package COM.velderia.api.client.adl;

import COM.velderia.api.client.BrokerCompleteTerritory;
import COM.velderia.api.client.BrokerTerritoryInfo;
import COM.velderia.api.util.lexer.Token;

/**
 * A territory declaration of a broker. You can get the mirror image of this definition using
 * getBox().
 */
class TerritoryDeclaration extends Sequence {
    private Token name;
    private Token decls;
    private BrokerCompleteTerritory box;

    private final static String[] optionalTerritoryFields = {
        "authenticationType",
        "requiredEncryption",
        "accessControlList",
        "otherBrokersInTerritory"
    };

    public TerritoryDeclaration(ADLRock rock, Token name) {
        this(rock, name, null);
    }

    public TerritoryDeclaration(ADLRock rock, Token name, Token decls) {
        super(rock);
        this.name = new Token(name);
        this.decls = new Token(decls);
        // The box is built here, once, so an initializer problem shows up as soon as the
        // declaration is made.
        box = makeCompleteTerritory(this.name, this.decls);
    }

    public Token getNameToken() {
        return name;
    }

    public BrokerCompleteTerritory getBox() {
        return box;
    }

    private BrokerCompleteTerritory makeCompleteTerritory(Token id, Token source) {
        BrokerTerritoryInfo info = new BrokerTerritoryInfo();
        // territory_name is set before the loop because the otherBrokersInTerritory branch passes
        // it on.
        info.territory_name = (String)id.value;
        // -1 leaves authentication and encryption unspecified
        info.auth_type = -1;
        info.encrypt_level = -1;
        BrokerCompleteTerritory retval = new BrokerCompleteTerritory(info);
        checkInitializers(source, null, optionalTerritoryFields);
        // Initializers are applied in order, so with a repeated name the last one wins. Names
        // outside optionalTerritoryFields fall through every branch and change nothing here.
        for (Sequence seq = (Sequence)source.obj; seq != null; seq = seq.next) {
            if (seq instanceof Initializer) {
                Initializer init = (Initializer)seq;
                String iName = init.getName();
                if (iName.equals("authenticationType")) {
                    info.auth_type = init.getAuthenticationTypeData();
                } else if (iName.equals("requiredEncryption")) {
                    info.encrypt_level = init.getRequiredEncryptionData();
                } else if (iName.equals("accessControlList")) {
                    retval.acl = init.getAccessListData();
                } else if (iName.equals("otherBrokersInTerritory")) {
                    // This uses the territory name from the declaration's own name token, not from
                    // the initializer.
                    retval.other_brokers_in_territory = init.getBrokerInfoArrayData(info.territory_name);
                }
            }
        }
        return retval;
    }

    public String toString() {
        return "\n[TerritoryDeclaration: name  = " + name + "\n"
                              + "                       decls = " + decls + "\n"
                              + "                       super = " + super.toString() + "]";
    }

    public void printTree(int indent) {
        indent(indent);
        System.out.println("TerritoryDeclaration: name=" + name.value);
        if (decls.obj != null) {
            ((Sequence)decls.obj).printTree(indent + 4);
        }
        super.printTree(indent);
    }
}
