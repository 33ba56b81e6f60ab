package iaik.ixsil.keyinfo.x509;

/** The subject key identifier of a certificate. */
public class X509SKI {

  private final byte[] value;

  public X509SKI(byte[] value) {
    this.value = value;
  }

  public byte[] getSKIValue() {
    return value;
  }
}
