package iaik.security.jsse;

public class IAIKSSLContextTLS extends IAIKSSLContext
{
  /**
   * Fixed at TLS, and getSSLVersion returns it unchanged.
   */
  protected int version_ = TLS;

  public IAIKSSLContextTLS()
  {
    super();
  }

  /**
   * Returns the SSL version this context implements.
   */
  public int getSSLVersion() {
      return this.version_;
  }

}//IAIKSSLContextTLS
