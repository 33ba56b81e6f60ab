/*
 * Holds the Encrypt reply, which carries one ciphertext. It writes the ciphertext to and reads it
 * from the wire, prints it under the .cipher label and compares it by value. The ciphertext is the
 * only data, so the reply's bytes are exactly those the ciphertext writes.
 */
package com.solrilor.nfast.marshall;

public class M_Cmd_Reply_Encrypt extends M_Cmd_Reply implements Marshallable {

  public void marshall(MarshallContext ctx) throws MarshallTypeError {
    marshall(ctx, -1);
  }

  public M_CipherText cipher;

  public void marshall(MarshallContext ctx, int tag) throws MarshallTypeError {
    // Only -1 or the Encrypt command code is a legal tag.
    if (tag!=-1 && tag!=M_Cmd.Encrypt)
      throw new MarshallTypeError("In M_Cmd_Reply_Encrypt tag not legal value: "+tag);

    if (cipher==null)
      throw new MarshallTypeError("Field cipher of M_Cmd_Reply_Encrypt may not be null");
    cipher.marshall(ctx);
  }

  public void printout(PrintoutContext ctx) {
    ctx.pushIndent(".cipher");
    cipher.printout(ctx); ctx.popIndent();
  }
  public boolean equals(Object o) {
    if (!(o instanceof M_Cmd_Reply_Encrypt)) return false;
    M_Cmd_Reply_Encrypt s= (M_Cmd_Reply_Encrypt)o;

    if (cipher==null) { if (s.cipher!=null) return false; }
    else if (!cipher.equals(s.cipher)) return false;

    return true;
  }

  public int hashCode() {
    long hash=0l;
    // A null ciphertext hashes to 0.
    hash = 31*hash + (cipher==null ? 0 : cipher.hashCode());
    return (int)hash;
  }

    public M_Cmd_Reply_Encrypt() { }
    public M_Cmd_Reply_Encrypt(UnmarshallContext ctx) throws UnmarshallNoDataLeft, MarshallTypeError {

    cipher=new M_CipherText(ctx);
  }

}
