package com.wm.lang.wsdl;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.Namespace;
import com.wm.util.LocalizedMessage;
import com.wm.util.Values;

import java.util.Locale;
import java.util.Vector;

/**
 * Workspace for the WSDWriter classes
 */
public class WSDWorkspace {

    private static final boolean debug = false;

    /** The Namespace that will hold the generated Integration Server package */
    public Namespace ns;

    /** The Integration Server package */
    public NSPackage pkg;

    /** The QName of the B2B bridge, if any */
    public NSName b2bQName;

    // Locale
    public Locale locale;

    // Vector of errors.  Each value in the Vector is a Values object
    private Vector _errors;

    // Vector of warnings.  Each value in the Vector is a Values Object
    private Vector _warnings;

    // Whether to include the error or warning code in the summary
    private boolean _useCode = true;

    /**
     * Constructs a WSDWorkspace object
     */
    public WSDWorkspace() {
        // Both lists start empty; entries are only ever appended, never removed, so a workspace
        // collects the messages of one compilation run.
        _errors = new Vector(10);
        _warnings = new Vector(10);
    }

    /**
     * Adds an error to the workspace.  Once added, this
     * error will appear in the list returned by calling <code>getErrors</code>.
     *
     * @param identifier  The identifier of the subject which caused this
     *                    error to be thrown
     * @param errorCode   The error code for this error
     * @param errorMessage   The error message for this error
     */
    public void addError(String identifier, String errorCode, LocalizedMessage errorMessage) {
        Values error = new Values();

        error.put("identifier", identifier);
        // When the code flag is off the entry has no "errorCode" key at all, rather than a null
        // value.
        if (_useCode) {
            error.put("errorCode", errorCode);
        }
        // The message is resolved with the workspace locale at the time of the call; setting the
        // locale later does not re-translate entries already added.
        error.put("errorMessage", errorMessage.getLocalizedMessage(locale));

        _errors.addElement(error);
    }

    /**
     * Adds an error to the workspace.  Once added, this
     * error will appear in the list returned by calling <code>getErrors</code>.
     *
     * @param identifier  The identifier of the subject which caused this
     *                    error to be thrown
     * @param source      The source of the subject which caused this
     *                    error to be thrown
     * @param errorCode   The error code for this error
     * @param errorMessage   The error message for this error
     */
    public void addError(String identifier, String source, String errorCode, LocalizedMessage errorMessage) {
        Values error = new Values();

        error.put("identifier", identifier);
        error.put("source", source);
        if (_useCode) {
            error.put("errorCode", errorCode);
        }
        error.put("errorMessage", errorMessage.getLocalizedMessage(locale));

        _errors.addElement(error);
    }

    /** Adds a basic error */
    public void addError(LocalizedMessage errorMessage) {
        Values error = new Values();

        error.put("errorMessage", errorMessage.getLocalizedMessage(locale));

        _errors.addElement(error);
    }

    /**
     * Returns the list of errors currently in the workspace
     */
    public Values[] getErrors() {
        int size = _errors.size();
        if (size > 0) {
            Values[] vArray = new Values[size];
            _errors.copyInto(vArray);
            return vArray;
        } else {
            // Callers get null, not an empty array, when there are no errors.
            return null;
        }
    }

    /**
     * Adds a warning to the workspace.  Once added, this
     * warning will appear in the list returned by calling <code>getWarnings</code>.
     *
     * @param identifier  The identifier of the subject which caused this
     *                    warning to be thrown
     * @param warningCode   The warning code for this warning
     * @param warningMessage   The warning message for this warning
     */
    public void addWarning(String identifier, String warningCode, LocalizedMessage warningMessage) {
        Values warning = new Values(4);

        warning.put("identifier", identifier);
        if (_useCode) {
            warning.put("warningCode", warningCode);
        }
        warning.put("warningMessage", warningMessage.getLocalizedMessage(locale));

        _warnings.addElement(warning);
    }

    /**
     * Adds a warning to the workspace.  Once added, this
     * warning will appear in the list returned by calling <code>getWarnings</code>.
     *
     * @param identifier  The identifier of the subject which caused this
     *                    warning to be thrown
     * @param source      The source of the subject which caused this
     *                    warning to be thrown
     * @param warningCode   the warning code for the warning
     * @param warningMessage   The warning message for this warning
     */
    public void addWarning(String identifier, String source, String warningCode, LocalizedMessage warningMessage) {
        Values warning = new Values(4);

        warning.put("identifier", identifier);
        warning.put("source", source);
        if (_useCode) {
            warning.put("warningCode", warningCode);
        }
        warning.put("warningMessage", warningMessage.getLocalizedMessage(locale));

        _warnings.addElement(warning);
    }

    /** Adds a basic warning */
    public void addWarning(String warningCode, LocalizedMessage warningMessage) {
        Values warning = new Values(4);

        if (_useCode) {
            warning.put("warningCode", warningCode);
        }

        warning.put("warningMessage", warningMessage.getLocalizedMessage(locale));

        _warnings.addElement(warning);
    }

    /** Adds a basic warning with a String message */
    public void addWarning(String warningMessage) {
        Values warning = new Values(4);
        // This message is stored as given, with no locale lookup and no code.
        warning.put("warningMessage", warningMessage);

        _warnings.addElement(warning);
    }

    /**
     * Returns the list of warnings currently in the workspace
     */
    public Values[] getWarnings() {
        int size = _warnings.size();
        if (size > 0) {
            Values[] vArray = new Values[size];
            _warnings.copyInto(vArray);
            return vArray;
        } else {
            // Callers get null, not an empty array, when there are no warnings.
            return null;
        }
    }

    /** Sets whether to include the error or warning code
      * in the summary */
    public void seUseErrorCode(boolean useCode) {
        // This only affects entries added after the call; earlier entries keep or lack their code
        // as they were stored.
        _useCode = useCode;
    }

    /** Returns the compilation results as an IData in the following format:
        <ul>
            <li> isSuccessful:String
            <li> warnings:[] { Values }
            <li> errors:[] { Values }
        </ul>
        <p> The Values contain the errors and warnings in the following format:
        <ul>
            <li> identifier:String
            <li> errorCode or warningCode:String
            <li> errorMessage or warningMessage:String
        </ul>
    */
    public IData packageResults() {
        IData result = IDataFactory.create();
        IDataCursor idc = result.getCursor();

        // Success depends on errors alone; any number of warnings still yields "true".
        IDataUtil.put(idc, "isSuccessful", new Boolean((_errors.size() <= 0)).toString());
        // Either list may be null when empty, because the getters return null for no entries.
        IDataUtil.put(idc, "warnings", getWarnings());
        IDataUtil.put(idc, "errors", getErrors());

        idc.destroy();
        return result;
    }

    public Locale getLocale() {
        return locale;
    }
}
