package iaik.pkcs.pkcs12;

import iaik.asn1.ObjectID;

/** A bag of a PKCS#12 safe, with the friendlyName and localKeyID attributes. */
public abstract class SafeBag {

  private String friendlyName;
  private byte[] localKeyID;

  public abstract ObjectID getBagType();

  public void setFriendlyName(String friendlyName) {
    this.friendlyName = friendlyName;
  }

  public String getFriendlyName() {
    return friendlyName;
  }

  /**
   * The array is stored as given and not copied, so later changes to it show in the bag.
   */
  public void setLocalKeyID(byte[] localKeyID) {
    this.localKeyID = localKeyID;
  }

  public byte[] getLocalKeyID() {
    return localKeyID;
  }
}
