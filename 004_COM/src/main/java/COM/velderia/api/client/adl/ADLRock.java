package COM.velderia.api.client.adl;

import COM.velderia.api.client.MessageLoader;
import COM.velderia.api.util.lexer.ParseException;
import COM.velderia.api.util.lexer.Token;
import COM.velderia.api.util.parser.Parser;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * <code>ADLRock</code> adds actions to the ADL grammar. Each method adds one or
 * more nodes to the parse tree, whose root is a <code>Goal</code>.
 */
class ADLRock {

    /**
     * ADLParser context
     */
    private ADLParser parser;

    /**
     * (Parse) root
     */
    private Goal goal;

    //
    // Misc.
    //

    /**
     * Base name of the ADL message bundle.
     */
    final static String adl_pkg_string = "COM.velderia.api.client.adl.ADLMessages";

    /**
     * Name of the jar that holds the messages.
     */
    final static String client_jar = "client65";

    /**
     * Resource bundle of ADL error and diagnostic messages (ADLMessages).
     */
    private static ResourceBundle _rb = null;

    static {
        // Loaded once when the class initializes, using the default locale of that moment; later
        // locale changes do not alter the messages.
        _rb = MessageLoader.getResourceBundle(adl_pkg_string,
                                              client_jar,
                                              Locale.getDefault(),
                                              "WM_HOME");
    }

    /**
     * Constructor.
     * 
     * @param parser
     *            the parser
     */
    public ADLRock(ADLParser parser) {
        this.parser = parser;
    }

    //
    // Informational
    //

    /**
     * render an error message at the specified position.
     */
    public void actionError(String what, Token where) {
        // The error is reported to the parser first, and only then is parsing stopped, so the
        // message is recorded before the abort.
        parser.error(new ParseException(what), where);
        // show stopper
        Parser.ERROR();
    }

    /**
     * Access the finished parse tree
     * 
     * @return goal root of AST
     */
    public Goal getGoal() {
        return goal;
    }

    //
    // add nodes to the tree
    //

    /**
     * <systemFile> ::= <definitions>
     */
    public Token goal(Token definitions) {
        // Keeps the root for getGoal; until this rule runs getGoal returns null, and a second call
        // replaces the earlier root.
        goal = new Goal(this, definitions);
        return definitions;
    }

    /**
     * <emptyDeclaration> ::= $
     */
    public Token makeEmptyDeclaration(Token where) {
        where.obj = new EmptyDeclaration(this);
        return where;
    }

    /**
     * <fileVersionDeclaration> ::= VERSION_MARKER
     */
    public Token makeFileVersionDeclaration(Token fileVersion) {
        // The version marker token carries both its text and its node, so the declaration can read
        // the version later.
        fileVersion.obj = new FileVersionDeclaration(this, fileVersion);
        return fileVersion;
    }

    /**
     * <importStatement> ::= IMPORT QUOTED_VALUE
     */
    public Token makeImportDeclaration(Token filename) {
        filename.obj = new ImportDeclaration(this, filename);
        return filename;
    }

    /**
     * <emptyServerDeclaration> ::= SERVER
     */
    public Token makeEmptyServerDeclaration(Token marker) {
        // Empty server form has no declarations, so the node is built from this class alone.
        marker.obj = new ServerDeclaration(this);
        return marker;
    }

    /**
     * <serverDeclaration> ::= SERVER <serverDeclarations>
     */
    public Token makeServerDeclaration(Token decls) {
        decls.obj = new ServerDeclaration(this, decls);
        return decls;
    }

    /**
     * <emptyBrokerDeclaration> ::= BROKER QUOTED_VALUE
     */
    public Token makeEmptyBrokerDeclaration(Token id) {
        // A broker with only a quoted name still gets a node, unlike empty clients and gateways,
        // which are errors.
        id.obj = new BrokerDeclaration(this, id);
        return id;
    }

    /**
     * <brokerDeclaration> ::= BROKER QUOTED_VALUE <brokerDeclarations>
     */
    public Token makeBrokerDeclaration(Token id, Token decls) {
        id.obj = new BrokerDeclaration(this, id, decls);
        return id;
    }

    /**
     * <emptyClientGroupDeclaration> ::= <simpleClientGroupDeclaration>
     */
    public Token emptyClientGroupDeclarationError(Token error) {
        // This rule exists only to reject an empty client group, so the node is never built and
        // parsing stops at this token.
        actionError(msg("ADLRock.emptyClientGroup"), error);
        return error;
    }

    /**
     * <clientGroupDeclaration> ::= <simpleClientGroupDeclaration>
     * <clientGroupStructure>
     */
    public Token makeClientGroupDeclaration(Token id, Token struct) {
        id.obj = new ClientGroupDeclaration(this, id, struct);
        return id;
    }

    /**
     * <empty Client Declaration> ::= <simpleClientDeclaration>
     */
    public Token emptyClientDeclarationError(Token error) {
        // An empty client declaration is rejected here rather than given a node.
        actionError(msg("ADLRock.emptyClient"), error);
        return error;
    }

    /**
     * <clientDeclaration> ::= <simpleClientDeclaration> <clientStructure>
     */
    public Token makeClientDeclaration(Token id, Token struct) {
        id.obj = new ClientDeclaration(this, id, struct);
        return id;
    }

    /**
     * <emptyTerritoryDeclaration> ::= <simpleTerritoryDeclaration>
     */
    public Token makeEmptyTerritoryDeclaration(Token id) {
        // Empty territories are accepted and built without a structure.
        id.obj = new TerritoryDeclaration(this, id);
        return id;
    }

    /**
     * <territoryDeclaration> ::= <simpleTerritoryDeclaration>
     * <territoryStructure>
     */
    public Token makeTerritoryDeclaration(Token id, Token struct) {
        id.obj = new TerritoryDeclaration(this, id, struct);
        return id;
    }

    /**
     * <emptyGatewayDeclaration>::= <simpleGatewayDeclaration>
     */
    public Token emptyGatewayDeclarationError(Token error) {
        // An empty gateway declaration is likewise an error with no node built.
        actionError(msg("ADLRock.emptyGateway"), error);
        return error;
    }

    /**
     * <gatewayDeclaration>::= <simpleGatewayDeclaration> <gatewayStructure>
     */
    public Token makeGatewayDeclaration(Token id, Token struct) {
        id.obj = new GatewayDeclaration(this, id, struct);
        return id;
    }

    /**
     * <emptyEventTypeDeclaration>::= <simpleEventTypeDeclaration>
     */
    public Token emptyEventTypeDeclarationError(Token error) {
        // An empty event type declaration is an error; the cast is redundant because the parameter
        // is already a Token.
        actionError(msg("ADLRock.emptyEventType"), error);
        return error;
    }

    /**
     * <eventTypeDeclaration>::= <simpleEventTypeDeclaration>
     * <eventStructure>
     */
    public Token makeEventTypeDeclaration(Token name, Token decls) {
        name.obj = new EventTypeDeclaration(this, name, decls);
        return name;
    }

    /**
     * <eventTypeName>::= <simpleEventName> < TWO_COLONS simpleEventName>
     */
    public Token makeEventTypeName(Token family, Token name) {
        // Joins in place, e.g. family "Sales" and name "Order" become "Sales::Order" on the family
        // token; the name token's value is left as it was.
        family.value = (String) family.value + "::" + (String) name.value;
        return family;
    }

    /**
     * <emptyEventTypeWildcard>::= STAR
     */
    public Token makeEmptyEventTypeWildcard(Token star) {
        // The token's value is overwritten with "*" whatever text the lexer put there, so later
        // code sees one wildcard spelling.
        star.value = "*";
        return star;
    }

    /**
     * <eventTypeWildcard> ::= <simpleEventName> TWO_COLONS STAR
     */
    public Token makeEventTypeWildcard(Token family, String colons) {
        // The separator comes from the caller rather than being fixed, e.g. "Sales" with "::"
        // becomes "Sales::*".
        family.value = (String) family.value + colons + "*";
        return family;
    }

    /**
     * <emptyInfosetDeclaration> ::= <simpleInfosetDeclaration>
     */
    public Token makeEmptyInfosetDeclaration(Token name) {
        // Passing null declarations marks an infoset with no body, unlike the empty struct, which
        // uses a separate constructor.
        name.obj = new InfosetDeclaration(this, name, null);
        return name;
    }

    /**
     * <infosetDeclaration>::= <simpleInfosetDeclaration> <infosetStructure>
     */
    public Token makeInfosetDeclaration(Token name, Token decls) {
        name.obj = new InfosetDeclaration(this, name, decls);
        return name;
    }

    /**
     * <declarationInitialization>::= <type> <namesAndIntializers>
     */
    public Token makeDeclInit(Token type, Token names) {
        type.obj = new DeclInit(this, type, names);
        return type;
    }

    /**
     * <declarationRound>::= typeName <declarationInitialization>
     */
    public Token makeTypedefDeclaration(Token name, Token type) {
        name.obj = new TypedefDeclaration(this, name, type);
        return name;
    }

    /**
     * <typeName>::= STRING_VALUE
     */
    public Token tokenTypeNameError(Token error) {
        // The rejected name goes into the message; a null value here would throw before any
        // message is shown.
        actionError(msg("ADLRock.reservedTypeName", error.value.toString()),
                    error);
        return error;
    }

    /**
     * <FieldDeclaration>::= <type> <namesAndInitializers>
     */
    public Token makeFieldDeclaration(Token type, Token names) {
        type.obj = new FieldDeclaration(this, type, names);
        return type;
    }

    /**
     * <emptyStructType>::= STRUCT
     */
    public Token makeEmptyStructType(Token marker) {
        marker.obj = new StructType(this);
        return marker;
    }

    /**
     * <structType>::= STRUCT <fields>
     */
    public Token makeStructType(Token fields) {
        // The brackets argument is null because this form has fields but is not an array.
        fields.obj = new StructType(this, fields, null);
        return fields;
    }

    /**
     * <emptyStructArrayType>::= STRUCT <bracketPairs>
     */
    public Token makeEmptyStructArrayType(Token marker, Token brackets) {
        // Fields are null because this array form has no body, and the node hangs on the STRUCT
        // marker since no fields token exists.
        marker.obj = new StructType(this, null, brackets);
        return marker;
    }

    /**
     * <structArrayType>::= STRUCT <fields> <bracketPairs>
     */
    public Token makeStructArrayType(Token fields, Token brackets) {
        fields.obj = new StructType(this, fields, brackets);
        return fields;
    }

    /**
     * <arrayType>::= <simpleType> <bracketPairs>
     */
    public Token makeArrayType(Token type, Token brackets) {
        type.obj = new ArrayType(this, type, brackets);
        return type;
    }

    /**
     * <eventType>::= <simpleEventTypeWildcard>
     */
    public Token makeEventType(Token name) {
        name.obj = new EventType(this, name);
        return name;
    }

    /**
     * <eventType>::= <simpleEventName> <TWO_COLONS>
     * <simpleEventTypeWildcard>
     */
    public Token makeEventType(Token family, Token name) {
        // The family token's value is rewritten to "family::name" and that token feeds the
        // EventType, yet the node is stored on and returned through the name token, so callers
        // find it on name.obj.
        name.obj = new EventType(this, makeEventTypeName(family, name));
        return name;
    }

    /**
     * <bracketPair> ::= LEFT_BRACKET RIGHT_BRACKET
     */
    public Token makeBracketPair(Token marker) {
        marker.obj = new BracketPair(this);
        return marker;
    }

    /**
     * <variableName> ::= <id>
     */
    public Token makeVariableName(Token id) {
        // Same node as the bracketed form, with null brackets meaning a plain, non-array name.
        return makeVariableName(id, null);
    }

    /**
     * <variableName> ::= <id> <bracketPairs>
     */
    public Token makeVariableName(Token id, Token brackets) {
        id.obj = new VariableName(this, id, brackets);
        return id;
    }

    /**
     * <aclDeclaration> ::= ACL <variableName>
     */
    public Token makeAclDeclaration(Token id) {
        // Null structure marks an ACL with no client structure body.
        return makeAclDeclaration(id, null);
    }

    /**
     * <aclDeclaration> ::= ACL <variableName> <clientStructure>
     */
    public Token makeAclDeclaration(Token id, Token struct) {
        id.obj = new AclDeclaration(this, id, struct);
        return id;
    }

    /**
     * <arrayInitializerElement> ::= <nestedInitializer>
     */
    public Token makeArrayInitializerElement(Token element) {
        element.obj = new ArrayInitializerElement(this, element);
        return element;
    }

    /**
     * <initializer> ::= <variableName> ASSIGN
     */
    public Token makeEmptyInitializer(Token id) {
        // Built without data for an assignment with nothing after ASSIGN.
        id.obj = new Initializer(this, id);
        return id;
    }

    /**
     * <initializer> ::= <variableName> ASSIGN <simpleInitializer>
     */
    public Token makeInitializer(Token id, Token data) {
        id.obj = new Initializer(this, id, data);
        return id;
    }

    /**
     * general purpose means of appending an addition node to a list
     */
    public Token append(Token head, Token addition) {
        // Both nodes must already be Sequences held on obj; if either node is a different type,
        // the cast throws ClassCastException. The head token is returned so repeated appends keep
        // growing one list.
        Sequence s = (Sequence) (head.obj);
        s.append((Sequence) (addition.obj));
        return head;
    }

    //
    // Message Handling
    //

    /**
     * Get ADL message
     * 
     * @param key
     *            the key of the ADLMessages.properties file
     * @return value of ADLMessages.properties entry
     */
    public static String msg(String key) {
        // A missing key throws MissingResourceException rather than returning null.
        return _rb.getString(key);
    }

    /**
     * Get ADL message with one variable substitution
     * 
     * @param key
     *            the key of the message in ADLMessages
     * @return value of entry with substitutions made
     */
    public static String msg(String key, String arg1) {
        // Null arguments become empty strings so the message shows nothing in place of the text
        // "null".
        if (arg1 == null) {
            arg1 = "";
        }
        // The cast passes the array as varargs itself, so each string fills its own placeholder,
        // {0} onward.
        return (MessageFormat.format(_rb.getString(key),
                                     (Object[]) new String[]{arg1}));
    }

    /**
     * Get ADL message with two variable substitution
     * 
     * @param key
     *            the key of the message in ADLMessages
     * @return value of entry with substitutions made
     */
    public static String msg(String key, String arg1, String arg2) {

        if (arg1 == null)
            arg1 = "";
        if (arg2 == null)
            arg2 = "";

        // Arguments fill {0} and {1} in order; any placeholder beyond the supplied count is left
        // unreplaced.
        return (MessageFormat.format(_rb.getString(key),
                                     (Object[]) new String[]{arg1, arg2}));
    }

    /**
     * Get ADL message with three variable substitution
     * 
     * @param key
     *            the key of the message in ADLMessages
     * @return value of entry with substitutions made
     */
    public static String msg(String key, String arg1, String arg2, String arg3) {

        if (arg1 == null)
            arg1 = "";
        if (arg2 == null)
            arg2 = "";
        if (arg3 == null)
            arg3 = "";

        // Three arguments fill {0}, {1} and {2}; nulls were already turned into empty strings.
        return (MessageFormat.format(_rb.getString(key),
                                     (Object[]) new String[]{arg1, arg2, arg3}));
    }

    /**
     * Get ADL message with four variable substitution
     * 
     * @param key
     *            the key of the message in ADLMessages
     * @return value of entry with substitutions made
     */
    public static String msg(String key,
                             String arg1,
                             String arg2,
                             String arg3,
                             String arg4) {

        if (arg1 == null)
            arg1 = "";
        if (arg2 == null)
            arg2 = "";
        if (arg3 == null)
            arg3 = "";
        if (arg4 == null)
            arg4 = "";

        // Four arguments fill {0} through {3} in the order given.
        return (MessageFormat.format(_rb.getString(key),
                                     (Object[]) new String[]{arg1,
                                                             arg2,
                                                             arg3,
                                                             arg4}));
    }
}
