package com.wm.util.template;

/**
 * A template token that writes nothing of its own; the base of the tokens that do. It keeps the
 * text it was matched from; the template parser hands it its arguments one by one.
 */
public class EmptyToken {

    /** The text of the template the token was made from. */
    protected String match;

    /**
     * Made this way, match stays null.
     */
    public EmptyToken() {
    }

    public EmptyToken(String match) {
        this.match = match;
    }

    public String getMatch() {
        return match;
    }

    /** Sets the settings to their defaults before the arguments are processed. */
    public void init() {
    }

    /**
     * @param loc the position of the argument.
     * @return whether this token took the argument; the empty token takes none.
     */
    public boolean processArg(String value, int loc) {
        // false tells the parser that this token did not take the argument.
        return false;
    }

    /** Writes the token's output to the reporter: nothing. */
    public void eval(Reporter r) {
    }
}
