package COM.velderia.api.client;

import COM.velderia.api.util.parser.Parser;
import COM.velderia.api.util.parser.ParserBreak;
import COM.velderia.api.util.parser.ParserLexer;

/**
 * The grammar of filter expressions, parsed by recursive descent. The tokens come from the
 * lexer (BrokerFilterCompiler.yylex) and every reduction calls the compiler's action that
 * appends the code (the compiler is the parser's rock). Operators bind as in C:
 * <pre>
 *   filter  : (empty) | or
 *   or      : and ( "||" and )*          and : bitor ( "&&" bitor )*
 *   bitor   : bitxor ( "|" bitxor )*     bitxor : bitand ( "^" bitand )*
 *   bitand  : equal ( "&" equal )*       equal : rel ( ("==" | "!=") rel )*
 *   rel     : shift ( ("<" | ">" | "<=" | ">=") shift )*
 *   shift   : add ( ("<<" | ">>") add )* add : mul ( ("+" | "-") mul )*
 *   mul     : unary ( ("*" | "/" | "%") unary )*
 *   unary   : ("-" | "!" | "~") unary | primary
 *   primary : constant | string | field | field "(" [ or ("," or)* ] ")" | "(" or ")"
 * </pre>
 */
class FilterExpr extends Parser
{
    // token numbers of the filter lexer
    static final short FIELD = 258;
    static final short CONSTANT = 260;
    static final short STRING = 261;
    /**
     * These numbers start at 258 so they cannot clash with single-character tokens, which are
     * their own character codes.
     */
    static final short OR = 262;
    static final short AND = 263;
    static final short EQ = 264;
    static final short NE = 265;
    static final short LE = 266;
    static final short GE = 267;
    static final short SHL = 268;
    static final short SHR = 269;
    static final short NOT = 270;

    private ParserLexer lexer;
    private Object lexrock;
    private BrokerFilterCompiler actions;
    // the current token and its value
    private short tok;
    private BrokerFilterValue val;

    // The lexer's token numbers are used as they are.
    public int translateTokenNumber(int x)
    {
        // The lexer's end of input, -1, becomes 0, the token parse treats as the end.
        return x == -1 ? 0 : x;
    }

    public int parse(ParserLexer lexer, Object lexrock)
    {
        this.lexer = lexer;
        this.lexrock = lexrock;
        this.actions = (BrokerFilterCompiler) getRock();
        try {
            next();
            if (tok == 0) {
                // an empty filter matches every event
                actions.createBoolean();
            }
            else {
                BrokerFilterValue v = or();
                // Tokens left over after a full expression, as in "a b", are a syntax error.
                if (tok != 0) {
                    syntaxError();
                }
                actions.checkBoolean(v);
            }
        }
        catch (ParserBreak ex) {
            // A ParserBreak abandons the descent; severity is raised to at least SERIOUS so the
            // result shows failure whatever the logged error was.
            if (getMaxSeverity() < SERIOUS) {
                setMaxSeverity(SERIOUS);
            }
        }
        return getMaxSeverity();
    }

    private void next()
    {
        // A fresh value per token is needed because operators and operands keep the previous val
        // by reference; reusing one object would overwrite them.
        val = new BrokerFilterValue();
        tok = lexer.yylex(lexrock, val);
    }

    private void syntaxError()
    {
        error(SYNTAX, "Syntax Error");
        ERROR();
    }

    private BrokerFilterValue or()
    {
        BrokerFilterValue left = and();
        while (tok == OR) {
            left = shortCircuit(left, false);
        }
        return left;
    }

    private BrokerFilterValue and()
    {
        BrokerFilterValue left = binary(0);
        while (tok == AND) {
            left = shortCircuit(left, true);
        }
        return left;
    }

    // The right operand of || and && is jumped over when the left one decides the result.
    private BrokerFilterValue shortCircuit(BrokerFilterValue left, boolean is_and)
    {
        // The operator must be taken before next() replaces val, and beginBooleanOp must run
        // before the right operand is compiled so its offset spans that code.
        BrokerFilterValue op = val;
        next();
        BrokerFilterValue offset = actions.beginBooleanOp(op);
        // The right operand is one level tighter than the operator: an and() for ||, a binary
        // chain for &&.
        BrokerFilterValue right = is_and ? binary(0) : and();
        return actions.endBooleanOp(left, op, offset, right);
    }

    // The binary operators from | to *, / and %, loosest first.
    private static final short[][] LEVELS = {
        { '|' },
        { '^' },
        { '&' },
        { EQ, NE },
        { '<', '>', LE, GE },
        { SHL, SHR },
        { '+', '-' },
        { '*', '/', '%' },
    };

    private BrokerFilterValue binary(int level)
    {
        if (level == LEVELS.length) {
            return unary();
        }
        // The loop makes operators left-associative: "a-b-c" is (a-b)-c, and in "a+b*c" the b*c is
        // parsed one level down first.
        BrokerFilterValue left = binary(level + 1);
        while (isAt(LEVELS[level])) {
            BrokerFilterValue op = val;
            next();
            BrokerFilterValue right = binary(level + 1);
            // Levels 3 and 4 are == != and the relational operators; reordering LEVELS means
            // changing this test too.
            if (level == 3 || level == 4) {
                left = actions.compareOp(left, op, right);
            }
            else {
                left = actions.arithOp(left, op, right);
            }
        }
        return left;
    }

    private boolean isAt(short[] tokens)
    {
        for (int i = 0; i < tokens.length; i++) {
            if (tok == tokens[i]) {
                return true;
            }
        }
        return false;
    }

    private BrokerFilterValue unary()
    {
        // Right recursion nests repeated prefixes such as "- -a"; binding tighter than every
        // binary level makes "-a*b" mean (-a)*b.
        if (tok == '-' || tok == NOT || tok == '~') {
            BrokerFilterValue op = val;
            next();
            BrokerFilterValue right = unary();
            return actions.unaryOp(op, right);
        }
        return primary();
    }

    private BrokerFilterValue primary()
    {
        BrokerFilterValue v = val;
        switch (tok) {
            case CONSTANT:
            case STRING:
                next();
                return actions.constant(v);
            case FIELD:
                next();
                // A field followed by "(" is a function call; without it the field's value is
                // used.
                if (tok != '(') {
                    return actions.field(v);
                }
                next();
                BrokerFilterValue args = null;
                if (tok == ')') {
                    // "f()" passes an argument value typed empty instead of null.
                    args = new BrokerFilterValue();
                    args.type = BrokerFilterCompiler.FIELD_TYPE_EMPTY;
                }
                else {
                    args = or();
                    while (tok == ',') {
                        next();
                        args = actions.appendParam(args, or());
                    }
                }
                expect(')');
                return actions.function(v, args);
            case '(':
                next();
                BrokerFilterValue inner = or();
                expect(')');
                // Parentheses only group; no action is called for them.
                return inner;
            default:
                syntaxError();
                return null;
        }
    }

    private void expect(char c)
    {
        if (tok != c) {
            syntaxError();
        }
        next();
    }
}
