package com.solrator.toolkit.x509.revocation;

import com.solrator.toolkit.util.net.HttpConnection;
import com.solrator.toolkit.x509.ValidationInfo;

import iaik.asn1.structures.GeneralName;
import iaik.asn1.structures.GeneralNames;
import iaik.x509.X509CRL;

import java.io.ByteArrayInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;
import java.util.Enumeration;

/**
 * HTTP based revocation store: CRLs are fetched (DER or PEM) from distribution points that are
 * http URLs. The timeouts come from the user's HTTP receive timeout, 10 seconds by default.
 */
public final class HttpCRLRS extends RevocationStore {

  private int timeout = 10000;

  public HttpCRLRS(ValidationInfo validationInfo) {
    super(validationInfo);
    // A null anywhere in the getter chain leaves the 10 second default.
    try {
      timeout = validationInfo.getClientSettings().getUser().getUserConfigSettings()
          .getHttpReceiveTimeout();
    } catch (NullPointerException e) {
      // settings not available; keep the default
    }
  }

  String getLoggerName() {
    return "HttpCRLRS";
  }

  protected String getName() {
    return "HTTP revocation store";
  }

  protected GeneralName getCrlsByType(Collection certs, CRLType crlType, GeneralNames dpNames) {
    for (Enumeration e = dpNames.getNames(); e.hasMoreElements();) {
      GeneralName name = (GeneralName) e.nextElement();
      // Only URI names can be fetched. Other name types are skipped.
      if (name.getType() != GeneralName.uniformResourceIdentifier)
        continue;
      String location = name.getName().toString();
      try {
        URL url = new URL(location);
        // Only plain http is used here; https and other schemes are skipped.
        if (!"http".equalsIgnoreCase(url.getProtocol()))
          continue;
        if (tracer.isBasicTraceEnabled())
          log("Retrieving CRLs from '" + location + "'");
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // The HTTP cache is bypassed so the CRL comes from the distribution point.
        connection.setUseCaches(false);
        // The same value serves as both the connect and the read timeout.
        byte[] data = new HttpConnection(timeout, timeout).get(connection);
        certs.add(new CRLHolder(new X509CRL(new ByteArrayInputStream(data))));
        // The first name that yields a CRL ends the search and is returned. null means none did.
        return name;
      } catch (Exception ex) {
        // Any failure, including a body that is not a CRL, moves on to the next name.
        if (tracer.isBasicTraceEnabled())
          log("No CRL could be read from '" + location + "'", ex);
      }
    }
    return null;
  }
}
