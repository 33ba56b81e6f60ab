package COM.velderia.api.client.ssl;

/**
 * What was negotiated on an SSL socket.
 */
public class AwSSLSecurityInfo
{
    private final boolean encrypted;
    private final boolean export_only;

    /**
     * encrypted is false and export_only true only as the cipher suite name says.
     */
    public AwSSLSecurityInfo(boolean encrypted, boolean export_only)
    {
        this.encrypted = encrypted;
        this.export_only = export_only;
    }

    public boolean getSSLIsEncrypted()
    {
        return encrypted;
    }

    public boolean getIsExportStrengthOnly()
    {
        return export_only;
    }
}
