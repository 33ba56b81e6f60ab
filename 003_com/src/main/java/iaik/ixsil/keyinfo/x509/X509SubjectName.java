package iaik.ixsil.keyinfo.x509;

import iaik.asn1.structures.Name;
import iaik.utils.RFC2253NameParser;
import iaik.utils.RFC2253NameParserException;

/** The subject name (RFC 2253 string) of a certificate. */
public class X509SubjectName {

  private final Name subjectName;

  public X509SubjectName(String subjectName) throws RFC2253NameParserException {
    this.subjectName = new RFC2253NameParser(subjectName).parse();
  }

  public X509SubjectName(Name subjectName) {
    this.subjectName = subjectName;
  }

  public Name getSubjectName() {
    return subjectName;
  }

  public String getSubjectNameString() {
    return subjectName.toString();
  }
}
