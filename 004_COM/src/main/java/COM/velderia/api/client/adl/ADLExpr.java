package COM.velderia.api.client.adl;

import COM.velderia.api.util.lexer.Token;
import COM.velderia.api.util.parser.Parser;
import COM.velderia.api.util.parser.ParserBreak;
import COM.velderia.api.util.parser.ParserLexer;
import java.util.ArrayList;
import java.util.List;

/**
 * The grammar of ADL files, parsed by recursive descent. Tokens come from the ADL lexer and each
 * construct is built by the action of the same name in ADLRock (the parser's rock):
 * <pre>
 *   goal        : declaration*
 *   declaration : ";" | "_fileVersion" ["="] number [";"] | "import" string [";"]
 *               | "server" [block] | "broker" name [block] | "clientgroup" name block
 *               | "client" name block | "territory" name [block] | "gateway" name block
 *               | "eventtype" eventTypeName block | "acl" variableName [block]
 *               | "infoset" name [block] | "typedef" type name ";"
 *   block       : "{" (declaration | initializer ";" | type variableName ("," variableName)* ";")* "}"
 *                 (in an infoset: type initializer ("," initializer)* ";")
 *   type        : simpleType [brackets] | "struct" ["{" fields "}"] [brackets]
 *               | "eventtype" eventTypeName | identifier
 *   initializer : variableName "=" [value]
 *   value       : literal | eventTypeName | "{" "}" | "{" initializer (";" initializer)* [";"] "}"
 *               | "{" value ("," value)* "}"
 * </pre>
 */
class ADLExpr extends Parser {
    // token codes of the ADL lexer
    private static final short ID = 258;
    private static final short INT = 259;
    private static final short FLOAT = 260;
    private static final short BOOLEAN = 261;
    private static final short CHAR = 262;
    private static final short STRING = 263;
    private static final short NULL = 264;
    private static final short FIRST_TYPE = 288;
    private static final short STRUCT = 298;
    private static final short LAST_TYPE = 300;
    private static final short ACL = 301;
    private static final short BROKER = 302;
    private static final short CLIENT = 303;
    private static final short CLIENTGROUP = 304;
    private static final short EVENTTYPE = 305;
    private static final short INFOSET = 306;
    private static final short SERVER = 307;
    private static final short TERRITORY = 308;
    private static final short GATEWAY = 309;
    private static final short FILE_VERSION = 310;
    private static final short IMPORT = 311;
    private static final short TYPEDEF = 312;

    private ParserLexer lexer;
    private Object lexrock;
    private ADLRock rock;
    // tokens read ahead
    private final List<Token> ahead = new ArrayList<Token>();

    // The lexer's token numbers are used as they are.
    public int translateTokenNumber(int x) {
        // The lexer's end of input, -1, is mapped to 0, the end token this parser tests for.
        return x == -1 ? 0 : x;
    }

    public int parse(ParserLexer lexer, Object lexrock) {
        this.lexer = lexer;
        this.lexrock = lexrock;
        this.rock = (ADLRock) getRock();
        ahead.clear();
        try {
            Token decls = items(0, false, true);
            if (peek(0).type != 0) {
                syntaxError();
            }
            rock.goal(decls);
        }
        catch (ParserBreak ex) {
            // Whatever severity the reported error had, a broken parse returns at least SERIOUS.
            if (getMaxSeverity() < SERIOUS) {
                setMaxSeverity(SERIOUS);
            }
        }
        return getMaxSeverity();
    }

    //
    // tokens
    //

    private Token peek(int i) {
        // Tokens are read lazily. The grammar needs at most two tokens of lookahead, so peek(1) is
        // the furthest read.
        while (ahead.size() <= i) {
            Token t = new Token();
            t.type = lexer.yylex(lexrock, t);
            ahead.add(t);
        }
        return ahead.get(i);
    }

    private boolean at(int type) {
        return peek(0).type == type;
    }

    private Token take() {
        Token t = peek(0);
        ahead.remove(0);
        return t;
    }

    private Token expect(int type) {
        if (!at(type)) {
            syntaxError();
        }
        return take();
    }

    private void syntaxError() {
        error(SYNTAX, "Syntax Error");
        ERROR();
    }

    private static boolean isSimpleType(int type) {
        // The type keywords occupy FIRST_TYPE..LAST_TYPE. STRUCT sits in that range but is
        // excluded because it has its own syntax.
        return type >= FIRST_TYPE && type <= LAST_TYPE && type != STRUCT;
    }

    // Appends an item (a token whose obj is a Sequence) to a list; returns the list.
    private Token append(Token list, Token item) {
        // Null items, such as a lone ";" inside a block, are dropped from the list.
        if (item == null) {
            return list;
        }
        // The first item becomes the list itself. Later items are joined through the rock.
        return list == null ? item : rock.append(list, item);
    }

    private static Token empty() {
        return new Token();
    }

    //
    // declarations and blocks
    //

    /**
     * The items up to the closing brace (or the end of input at the top level).
     *
     * @param close The token that ends the items.
     * @param infoset True inside an infoset: typed items are declarations with initializers.
     * @param top True at the top level: a lone ";" is an empty declaration.
     */
    private Token items(int close, boolean infoset, boolean top) {
        Token list = null;
        // The loop also stops at end of input, so a missing "}" is reported by expect in block.
        while (!at(close) && !at(0)) {
            list = append(list, item(infoset, top));
        }
        // An empty list is a token whose obj is null. Callers test decls.obj == null to detect an
        // empty block.
        return list == null ? empty() : list;
    }

    private Token block(boolean infoset) {
        expect('{');
        Token list = items('}', infoset, false);
        expect('}');
        return list;
    }

    private Token item(boolean infoset, boolean top) {
        Token t = peek(0);
        switch (t.type) {
            case ';':
                take();
                // Only at the top level does a lone ";" become a declaration. Inside a block it
                // yields null and is dropped.
                return top ? rock.makeEmptyDeclaration(t) : null;
            case FILE_VERSION: {
                take();
                if (at('=')) {
                    take();
                }
                // The version may be an INT or a FLOAT. Any other token fails in expect(FLOAT).
                Token v = at(INT) ? take() : expect(FLOAT);
                if (!(v.value instanceof Double)) {
                    // An integer version is normalised to a Double, e.g. 3 becomes 3.0, so the
                    // rock always receives a Double.
                    v.value = Double.valueOf(((Number) v.value).doubleValue());
                }
                optionalSemicolon();
                return rock.makeFileVersionDeclaration(v);
            }
            case IMPORT: {
                take();
                Token file = expect(STRING);
                optionalSemicolon();
                return rock.makeImportDeclaration(file);
            }
            case SERVER: {
                Token marker = take();
                if (!at('{')) {
                    return rock.makeEmptyServerDeclaration(marker);
                }
                Token decls = block(false);
                // A server block with no items is treated the same as no block.
                return decls.obj == null ? rock.makeEmptyServerDeclaration(marker) : rock.makeServerDeclaration(decls);
            }
            case BROKER: {
                take();
                Token id = name();
                return at('{') ? rock.makeBrokerDeclaration(id, block(false)) : rock.makeEmptyBrokerDeclaration(id);
            }
            case CLIENTGROUP:
            case CLIENT:
            case GATEWAY: {
                take();
                Token id = name();
                Token struct = at('{') ? block(false) : empty();
                // Client groups, clients and gateways need a non-empty block. Both a missing block
                // and "{}" are reported through the rock.
                if (struct.obj == null) {
                    return t.type == CLIENTGROUP ? rock.emptyClientGroupDeclarationError(id)
                         : t.type == CLIENT ? rock.emptyClientDeclarationError(id)
                         : rock.emptyGatewayDeclarationError(id);
                }
                return t.type == CLIENTGROUP ? rock.makeClientGroupDeclaration(id, struct)
                     : t.type == CLIENT ? rock.makeClientDeclaration(id, struct)
                     : rock.makeGatewayDeclaration(id, struct);
            }
            case TERRITORY: {
                take();
                Token id = name();
                return at('{') ? rock.makeTerritoryDeclaration(id, block(false)) : rock.makeEmptyTerritoryDeclaration(id);
            }
            case EVENTTYPE: {
                take();
                Token name = eventTypeName();
                if (!at('{')) {
                    // At the top level an event type needs a body. Inside a block, "eventtype A::B
                    // x;" declares a field x whose type is that event type.
                    if (top) {
                        return rock.emptyEventTypeDeclarationError(name);
                    }
                    // a field of an included event type
                    return fields(rock.makeEventType(name), infoset);
                }
                Token decls = block(false);
                return decls.obj == null ? rock.emptyEventTypeDeclarationError(name)
                                         : rock.makeEventTypeDeclaration(name, decls);
            }
            case ACL: {
                take();
                Token id = variableName();
                return at('{') ? rock.makeAclDeclaration(id, block(false)) : rock.makeAclDeclaration(id);
            }
            case INFOSET: {
                take();
                Token name = name();
                return at('{') ? rock.makeInfosetDeclaration(name, block(true)) : rock.makeEmptyInfosetDeclaration(name);
            }
            case TYPEDEF: {
                take();
                Token type = type();
                Token name = expect(ID);
                optionalSemicolon();
                return rock.makeTypedefDeclaration(name, type);
            }
            case ID:
                // Two tokens of lookahead are needed here. An ID followed by "=" or "[" starts an
                // initializer ("x = ...", "x[] = ..."); otherwise the ID names a type and a field
                // declaration follows.
                if (peek(1).type == '=' || peek(1).type == '[') {
                    Token init = initializer();
                    optionalSemicolon();
                    return init;
                }
                return fields(type(), infoset);
            default:
                // STRUCT is checked separately because isSimpleType excludes it.
                if (isSimpleType(t.type) || t.type == STRUCT) {
                    return fields(type(), infoset);
                }
                syntaxError();
                return null;
        }
    }

    private void optionalSemicolon() {
        if (at(';')) {
            take();
        }
    }

    // The names of a field declaration, or the initializers of an infoset declaration.
    private Token fields(Token type, boolean infoset) {
        Token names = null;
        do {
            if (names != null) {
                // This is the "," that ended the previous pass of the loop.
                take(); // ','
            }
            names = append(names, infoset ? declInitializer() : variableName());
        } while (at(','));
        optionalSemicolon();
        return infoset ? rock.makeDeclInit(type, names) : rock.makeFieldDeclaration(type, names);
    }

    // A name of a declaration: a word or a quoted string.
    private Token name() {
        return at(STRING) ? take() : expect(ID);
    }

    // scope::name (names joined), or a word.
    private Token eventTypeName() {
        Token family = at(STRING) ? take() : expect(ID);
        // "::" arrives as two ":" tokens. Checking peek(1) first leaves a lone ":" unconsumed.
        // "A::B::C" is joined into one name, and "A::*" ends the name as a wildcard.
        while (at(':') && peek(1).type == ':') {
            take();
            take();
            if (at('*')) {
                take();
                return rock.makeEventTypeWildcard(family, "::");
            }
            family = rock.makeEventTypeName(family, expect(ID));
        }
        return family;
    }

    private Token brackets() {
        Token list = null;
        while (at('[')) {
            Token marker = take();
            expect(']');
            list = append(list, rock.makeBracketPair(marker));
        }
        return list;
    }

    private Token variableName() {
        Token id = expect(ID);
        Token brackets = brackets();
        return brackets == null ? rock.makeVariableName(id) : rock.makeVariableName(id, brackets);
    }

    //
    // types
    //

    private Token type() {
        Token t = peek(0);
        if (isSimpleType(t.type)) {
            take();
            Token brackets = brackets();
            return brackets == null ? t : rock.makeArrayType(t, brackets);
        }
        if (t.type == STRUCT) {
            Token marker = take();
            if (!at('{')) {
                Token brackets = brackets();
                // "struct" without braces declares an empty struct type, optionally as an array.
                return brackets == null ? rock.makeEmptyStructType(marker) : rock.makeEmptyStructArrayType(marker, brackets);
            }
            Token fields = block(false);
            Token brackets = brackets();
            return brackets == null ? rock.makeStructType(fields) : rock.makeStructArrayType(fields, brackets);
        }
        if (t.type == EVENTTYPE) {
            take();
            return rock.makeEventType(eventTypeName());
        }
        // Any other token must be an ID naming a type, such as a typedef.
        return expect(ID);
    }

    //
    // initializers and values
    //

    private Token initializer() {
        Token id = variableName();
        expect('=');
        // When the value after "=" is omitted, as in "x = ;" or "x = }", the result is an empty
        // initializer.
        if (at(';') || at('}') || at(',')) {
            return rock.makeEmptyInitializer(id);
        }
        return rock.makeInitializer(id, value());
    }

    // In an infoset: a name with an optional value.
    private Token declInitializer() {
        Token id = variableName();
        // In an infoset the "=" is optional: a bare name is an empty initializer.
        if (!at('=')) {
            return rock.makeEmptyInitializer(id);
        }
        take();
        if (at(';') || at(',')) {
            return rock.makeEmptyInitializer(id);
        }
        return rock.makeInitializer(id, value());
    }

    private Token value() {
        Token t = peek(0);
        switch (t.type) {
            case INT:
            case FLOAT:
            case BOOLEAN:
            case CHAR:
            case STRING:
            case NULL:
                return take();
            case ID:
                return eventTypeName();
            case '*':
                return rock.makeEmptyEventTypeWildcard(take());
            case '{':
                break;
            default:
                syntaxError();
        }
        Token open = take();
        // The new token takes the position of the "{" so that messages point at the brace. Its obj
        // is filled in from the list below.
        Token data = new Token();
        data.type = open.type;
        data.start = open.start;
        data.linestart = open.linestart;
        data.linenum = open.linenum;
        if (at('}')) {
            take();
            // "{}" yields a token with a null obj.
            return data;
        }
        Token list = null;
        // The same lookahead as in item decides between struct fields and array elements.
        if (at(ID) && (peek(1).type == '=' || peek(1).type == '[')) {
            // the fields of a struct
            do {
                list = append(list, initializer());
                optionalSemicolon();
            } while (!at('}') && !at(0));
        }
        else {
            // the elements of an array
            while (true) {
                // Each array element is wrapped by the rock before it is appended.
                list = append(list, rock.makeArrayInitializerElement(value()));
                if (!at(',')) {
                    break;
                }
                take();
            }
        }
        expect('}');
        data.obj = list.obj;
        return data;
    }
}
