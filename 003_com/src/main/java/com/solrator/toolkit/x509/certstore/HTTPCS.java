/*
 * Fetches certificates from HTTP locations named by a GeneralName URI and turns the response body
 * into a CertificateSet. findCerts checks the name type and scheme and answers from a per-instance
 * URL map when the location was seen before. Otherwise it opens an HttpURLConnection, downloads
 * the body through HttpConnection with the configured timeouts, and hands it to parseResponse.
 * parseResponse decodes the bytes as a PKCS#7 certificate list or as a single X.509 certificate,
 * choosing the order from the file name. useCache and clearCache control whether results, null
 * ones included, are remembered.
 */
package com.solrator.toolkit.x509.certstore;

import com.solrator.toolkit.CertificateSet;
import com.solrator.toolkit.exceptions.CertificationException;
import com.solrator.toolkit.tracing.TraceLevel;
import com.solrator.toolkit.util.net.HttpConnection;
import com.solrator.toolkit.x509.ValidationInfo;

import iaik.asn1.structures.GeneralName;
import iaik.x509.X509Certificate;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.Principal;
import java.security.cert.CertificateException;
import java.util.HashMap;

public class HTTPCS extends CertificateStore
{
  HttpURLConnection connection;
  private HashMap cache = new HashMap();

  private boolean cacheEnabled = true;
  int readTimeout;
  int connectTimeout;
  /**
   * Filled with java.io.InputStream the first time readPkcs7Certs runs, and shared by all
   * instances.
   */
  static Class inputStreamClass;

  HTTPCS(ValidationInfo info) {
    // With a null info both timeouts stay 0; if any object along the settings chain is null, the
    // NullPointerException is caught and both fall back to 10000 ms.
    if (info != null)
      try {
        this.readTimeout = info.getClientSettings().getUser().getUserConfigSettings().getHttpReceiveTimeout();
        this.connectTimeout = info.getClientSettings().getUser().getUserConfigSettings().getHttpReceiveTimeout();
      }
      catch (NullPointerException e)
      {
        traceLog.trace("HTTPS():  NullPointer encountered when trying to set timeout values, using default value of 10000 ms");
        this.connectTimeout = 10000;
        this.readTimeout = 10000;
      }
  }

  public CertificateSet findCerts(Principal principal)
    throws CertificationException
  {
    // Always returns null; this store only searches by GeneralName.
    return null;
  }

  public CertificateSet findCerts(GeneralName name)
    throws CertificationException
  {
    // Only a uniformResourceIdentifier is handled; any other type yields null so other stores can be tried.
    if (name.getType() != GeneralName.uniformResourceIdentifier)
    {
      return null;
    }

    URL url = null;
    // A malformed location is traced and answers null rather than throwing.
    try {
      url = new URL((String)name.getName());
    }
    catch (MalformedURLException e) {
      traceLog.trace("The location could not be resolved to a valid URL '" + name.getName() + "'");

      return null;
    }

    // Only the http scheme, in any letter case, is fetched; https, ldap or file locations return
    // null.
    if (!"http".equalsIgnoreCase(url.getProtocol())) {
      return null;
    }

    traceLog.trace("Certificate Issuer point name represents an HTTP URL '" + url + "'");

    // Returns the remembered result directly, which may be null.
    if (this.cache.containsKey(url))
    {
      traceLog.trace("This URL has already been searched... ");
      return (CertificateSet)this.cache.get(url);
    }

    try
    {
      // A failure to open the connection becomes a CertificationException, while a connection
      // object that is not an HttpURLConnection yields null.
      this.connection = ((HttpURLConnection)url.openConnection());
    }
    catch (IOException e)
    {
      traceLog.trace("Unable to create a connection to the HTTP URL: " + e.getMessage(), e);

      throw new CertificationException(e.getMessage());
    }
    catch (ClassCastException e)
    {
      return null;
    }

    // setUseCaches(false) keeps the URL connection layer from answering from its own cache, so a
    // miss in the map always goes to the server.
    this.connection.setRequestProperty("accept", "application/pkix-cert, application/pkcs7-mime, application/octet-stream, text/plain, text/html, text/*, application/*");
    this.connection.setUseCaches(false);

    HttpConnection httpConnection = new HttpConnection(this.connectTimeout, this.readTimeout);
    byte[] response = null;
    try {
      response = httpConnection.get(this.connection);
    }
    catch (IOException e) {
      traceLog.trace("IOException thrown with the following message: " + e.getMessage());

      throw new CertificationException(e.getMessage());
    }

    CertificateSet certificateSet = parseResponse(response, url.getFile());

    // The result is stored even when null, so with caching on, a location that failed to parse is
    // not requested again until clearCache.
    if (this.cacheEnabled) {
      this.cache.put(url, certificateSet);
    }
    return certificateSet;
  }

  private CertificateSet parseResponse(byte[] data, String fileName)
  {
    boolean tryPkcs7First = true;

    X509Certificate certificate = null;
    X509Certificate[] certificates = null;

    if (data == null) {
      traceLog.trace("Cannot parse response because no data was provided");
      return null;
    }

    // '.cer' anywhere in the file part switches the order: '/ca/root.cer' is tried as one X.509
    // certificate first, while '/ca/bundle.p7c' is tried as PKCS#7 first.
    if ((fileName != null) && (fileName.indexOf(".cer") != -1))
    {
      traceLog.trace("Looks like a X509Cert file.", TraceLevel.FINEST);

      tryPkcs7First = false;
    }

    if (tryPkcs7First)
    {
      try {
        traceLog.trace("Attempting to read as a P7C file...", TraceLevel.FINEST);
        // Any exception from the PKCS#7 read, including a missing PKCS7CertList class, falls
        // through to the single-certificate attempt below.
        certificates = readPkcs7Certs(new ByteArrayInputStream(data));
        traceLog.trace("Certs read: " + certificates.length, TraceLevel.FINEST);
      }
      catch (Exception e) {
        traceLog.trace("PKCSParsingException thrown when trying to decode certs: " + e.getMessage());

        try
        {
          certificate = new X509Certificate(data);
        } catch (CertificateException ce) {
          traceLog.trace("An error occurred while loading the Certificate from the HTTP URL distribution point; the data retrieved does not represent an X.509 Certificate: " + ce.getMessage());

          return null;
        }
      }
    }
    else
      try
      {
        certificate = new X509Certificate(data);
      }
      catch (CertificateException ce) {
        traceLog.trace("An error occurred while loading the Certificate from the HTTP URL distribution point; the data retrieved does not represent an X.509 Certificate: " + ce.getMessage());

        try
        {
          traceLog.trace("Attempting to read as a P7C file...");
          certificates = readPkcs7Certs(new ByteArrayInputStream(data));
          traceLog.trace("Certs read: " + certificates.length);
        }
        catch (Exception e) {
          traceLog.trace("PKCSParsingException thrown when trying to decode certs: " + e.getMessage());

          return null;
        }
      }
    CertificateSet certificateSet = null;

    if (certificate != null)
    {
      certificateSet = new CertificateSet(new X509Certificate[] { certificate });
    }

    // The PKCS#7 list is assigned last and so takes precedence; a single certificate is wrapped in
    // a one-element set.
    if (certificates != null)
    {
      certificateSet = new CertificateSet(certificates);
    }

    return certificateSet;
  }

  // Reads the certificates through iaik.pkcs.PKCS7CertList, loaded by reflection.
  private X509Certificate[] readPkcs7Certs(InputStream stream)
    throws ClassNotFoundException, SecurityException, NoSuchMethodException, IllegalArgumentException, InstantiationException, IllegalAccessException, InvocationTargetException
  {
    X509Certificate[] certificates = null;

    // Failures reach the caller as checked reflection exceptions, for example
    // ClassNotFoundException when the class is absent, and parseResponse catches them.
    Class certListClass = Class.forName("iaik.pkcs.PKCS7CertList");
    Constructor constructor = certListClass.getConstructor(new Class[] { inputStreamClass == null ? (inputStreamClass = classForName("java.io.InputStream")) : inputStreamClass });

    Object certList = constructor.newInstance(new Object[] { stream });
    Method method = certList.getClass().getMethod("getCertificateList", null);
    certificates = (X509Certificate[])method.invoke(certList, null);

    return certificates;
  }

  public void clearCache()
  {
    this.cache.clear();
  }

  public void useCache(boolean enabled)
  {
    this.cacheEnabled = enabled;
  }

  /**
   * Turns a checked ClassNotFoundException into a NoClassDefFoundError so the lookup can be used
   * inside the field assignment expression in readPkcs7Certs.
   */
  static Class classForName(String className)
  {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
