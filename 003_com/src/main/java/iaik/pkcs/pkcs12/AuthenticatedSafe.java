package iaik.pkcs.pkcs12;

/** One of the safes (ContentInfos) of a PKCS#12 file, with its bags. */
public class AuthenticatedSafe {

  private final SafeBag[] bags;

  /**
   * Built by PKCS12 only; the array is kept, not copied.
   */
  AuthenticatedSafe(SafeBag[] bags) {
    this.bags = bags;
  }

  public SafeBag[] getSafeBags() {
    return bags;
  }
}
