package COM.velderia.api.util;

import java.util.ListResourceBundle;

/**
 * Message resources for utility components.
 */
public class UtilMessages extends ListResourceBundle {
    /**
     * Keys map either to String arrays indexed by message level (debug, info, warning, error) or
     * to plain message Strings; the four arrays must keep the same order.
     */
    @Override
    public Object[][] getContents() { return contents; }

    /**
     * Message set level indicators; singular form
     */
    private static final String[] message_set_levels_1 = {
        "debug", "info", "warning", "error",
    };

    /**
     * Message set level indicators; plural form
     */
    private static final String[] message_set_levels_n = {
        "debugs", "infos", "warnings", "errors",
    };

    /**
     * Message set level indicators; long form, spelled out
     */
    private static final String[] message_set_levels_long = {
        "Debug message:", "Info message:", "Warning:", "Error:",
    };

    /**
     * Contents of the default resource bundle.
     */
    static final Object[][] contents = {
        { "MESSAGE_SET_LEVELS_1", message_set_levels_1, },
        { "MESSAGE_SET_LEVELS_N", message_set_levels_n, },
        { "MESSAGE_SET_LEVELS_LONG", message_set_levels_long },
        { "INCOMPLETE_ESCAPE_SEQUENCE",
                "Incomplete unicode escape sequence" },
        { "MALFORMED_ESCAPE_SEQUENCE",
                "Malformed escape sequence" },
        { "INVALID_CHARACTER_IN_ESCAPE_SEQUENCE",
                "Invalid character in unicode escape sequence" },
    };
}
