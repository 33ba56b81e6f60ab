package iaik.security.jsse;

public class IAIKSSLContextTLS extends IAIKSSLContext
{
  protected int version_ = 4;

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
