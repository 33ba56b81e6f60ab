package iaik.pkcs.pkcs12;

import iaik.asn1.ObjectID;

import java.security.PrivateKey;

/** A private key of a PKCS#12 file (stored encrypted, as pkcs8ShroudedKeyBag). */
public class KeyBag extends SafeBag {

  private final PrivateKey privateKey;
  private final boolean shrouded;

  public KeyBag(PrivateKey privateKey) {
    // Bags made by callers are shrouded; a plain keyBag comes only from reading a file.
    this(privateKey, true);
  }

  KeyBag(PrivateKey privateKey, boolean shrouded) {
    this.privateKey = privateKey;
    this.shrouded = shrouded;
  }

  public ObjectID getBagType() {
    // The type follows how the key was stored; PKCS12.encrypt always writes it shrouded.
    return shrouded ? ObjectID.pkcs12_pkcs8ShroudedKeyBag : ObjectID.pkcs12_keyBag;
  }

  public PrivateKey getPrivateKey() {
    return privateKey;
  }
}
