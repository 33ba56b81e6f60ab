package com.wm.util.coder;

/**
 * The binary coding of service input and output in the client's RPC calls: the record coding of
 * IDataBinCoder under its own signature, content type and versions.
 */
public class RPCBinCoder2 extends IDataBinCoder {

    /**
     * This hides the parent's field rather than overriding it. decode sees this limit only through
     * the highestVersion() override.
     */
    static final int HIGHEST_VERSION = 3;

    /**
     * The version is not range-checked here.
     */
    public RPCBinCoder2(int version) {
        setVersion(version);
    }

    public static int getHighestVersionSupported() {
        return HIGHEST_VERSION;
    }

    public String getContentType() {
        return "application/x-wmrpc2";
    }

    protected byte[] signature() {
        return new byte[] {'R', 'P', 'C', '2'};
    }

    protected int highestVersion() {
        return HIGHEST_VERSION;
    }
}
