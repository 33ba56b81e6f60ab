/*
 * Resolves a relative reference against a base, either a network URL or a local file path, into
 * one absolute string. abs parses the base with java.net.URL, keeps its scheme, host, port and
 * directory, and joins the relative path to them. abs2 hands URL bases to abs and joins file paths
 * itself. Both use the same private steps: drop "." segments, count and strip leading ".." steps,
 * then cut that many segments off the base.
 */
package com.wm.util;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.StringTokenizer;

public class URIParser {
  private static final String PARENT_AXIS = "..";
  /**
   * Characters used by one network parent step, "../".
   */
  private static final int NET_PARENT_AXIS_LEXICAL_REP_LENGTH = 3;


  /*
   * Resolves relativeURI against baseURI, which must be a URL with a network path.
   * relativeURI is returned unchanged if it is absolute or baseURI can't be parsed.
   */
  public static final String abs(String baseURI, String relativeURI) {
    if (baseURI==null||relativeURI==null||relativeURI.length()==0)
      return relativeURI;

    relativeURI = relativeURI.trim();
    // If URI is starting with any of listed protocols stop processing and use URI as it is.
    String tmp = relativeURI.toLowerCase();
    if (tmp.startsWith("#")||tmp.startsWith("http://")||tmp.startsWith("https://")||
        tmp.startsWith("mailto:")||tmp.startsWith("javascript:")||
        tmp.startsWith("telnet:")||tmp.startsWith("nntp:")||tmp.startsWith("news:")||
        tmp.startsWith("file:")||tmp.startsWith("gopher:")||tmp.startsWith("ftp:"))
    {
        return relativeURI;
    }

    // get components from base URI
    // and create new one from them
    String baseHost;
    String basePort;
    String baseProtocol;
    String baseFile;
    try {
      URL baseUrl = new URL(baseURI);
      baseHost = baseUrl.getHost();
      int p = baseUrl.getPort();
      basePort = p>=0 ? ":"+p : "";
      baseProtocol = baseUrl.getProtocol();
      baseFile = baseUrl.getFile();
      int pos = baseFile.lastIndexOf("/");
      if (pos>0)
        baseFile = baseFile.substring(0, pos);
      else
        baseFile = "";
    } catch (Exception e) {
      return relativeURI;
    }

    // resolve relative path
    String qualFile;
    // A reference such as "http:./test.html" passes the scheme check above, because it lacks "//".
    // Its scheme replaces the base's, and the text after the colon is kept as the path. A
    // reference that is not a URL at all falls into the catch and is used as the path.
    try {
      URL qaulUrl = new URL(relativeURI);
      baseProtocol = qaulUrl.getProtocol();
      int colonPos = relativeURI.indexOf(":");
      if(relativeURI.length()>colonPos &&
           relativeURI.substring(0,colonPos).equals(baseProtocol) &&
           relativeURI.charAt(colonPos+1)!='/')
      {
        // handle specific case like: http:./test.html
        qualFile = relativeURI.substring(colonPos+1);
      } else
        qualFile = qaulUrl.getFile();
    } catch (Exception e) {
      qualFile = relativeURI;
    }

    StringBuffer sb = new StringBuffer();
    sb.append(baseProtocol);
    sb.append("://");
    sb.append(baseHost);
    sb.append(basePort);
    // A path starting with '/' is rooted at the host and skips the base directory.
    if (qualFile.length()==0||qualFile.charAt(0)=='/')
      sb.append(qualFile);
    else {
      qualFile = removeCurrentLevels(qualFile, "/");
      int steps = computeSteps(qualFile, NET_PARENT_AXIS_LEXICAL_REP_LENGTH);
      if (steps > 0) {
        qualFile = removeParentAxes(qualFile, steps, NET_PARENT_AXIS_LEXICAL_REP_LENGTH);
        baseFile = removeSegments(baseFile, steps, 1);
      }
      sb.append(baseFile);
      sb.append('/');
      sb.append(qualFile);
    }
    return sb.toString();
  }

  /**
   * Characters used by one local parent step: "..", then the platform separator.
   */
  private static final int LOCAL_PARENT_AXIS_LEXICAL_REP_LENGTH = 2+File.separator.length();
  private static final String CURRENT_LEVEL = ".";

  /*
   * Resolves relativeURI against baseURI, which may be a URL or a local file path.
   * If baseURI is a URL, abs is used.
   */
  public static final String abs2(String baseURI, String relativeURI) {
    if (baseURI == null || relativeURI == null)
      return relativeURI;

    // An empty base leaves nothing to resolve against, so the reference is returned as given.
    if (baseURI!=null&&baseURI.length()>0) {
      try {
        new URL(baseURI);
        // If base is real http-URI would use http-algorithm
        return abs(baseURI, relativeURI);
      } catch (MalformedURLException x) {
        // continue
      }

      // A reference with a colon, such as a scheme or a drive letter, is returned unchanged.
      if (relativeURI.indexOf(':') < 0) {
        String rURI = normalize(relativeURI);
        if (rURI.startsWith(File.separator))
          return rURI;
        rURI = removeCurrentLevels(rURI, File.separator);
        int steps = computeSteps(rURI, LOCAL_PARENT_AXIS_LEXICAL_REP_LENGTH);
        if (steps > 0)
          rURI = removeParentAxes(rURI, steps, LOCAL_PARENT_AXIS_LEXICAL_REP_LENGTH);
        // normalize swaps one character for one, so the index found in the normalized base also
        // fits the original baseURI. Traced with '/' as separator: base "/x/y/z.xml" and reference
        // "../w.xml" give index 2, so the result is "/x/w.xml".
        int lastSeparator = locate(baseURI, steps, File.separator);
        if (lastSeparator != -1) {
          StringBuffer sb = new StringBuffer();
          sb.append(baseURI.substring(0, lastSeparator + File.separator.length()));
          if (rURI != null) {
            sb.append(rURI);
          }
          return sb.toString();
        }
        // When the base has too few separators for the steps, the reference is returned without
        // any base.
        return rURI;
      } else {
        // relativeURI carries a scheme, so return it as it is.
        return relativeURI;
      }
    } else
      return relativeURI;
  }

  /**
   * Each leading ".." counts as one step and removes parentAxisLexicalRepLength characters, capped
   * at what is left.
   */
  private static final int computeSteps(String relativeURI, int parentAxisLexicalRepLength) {
    int steps = 0;
    String rURI = relativeURI;
    while (rURI.startsWith(PARENT_AXIS)) {
      rURI = rURI.substring(Math.min(parentAxisLexicalRepLength, rURI.length()));
      steps++;
    }

    return steps;
  }

  /**
   * Starts at the last separator, which ends the base's directory, then moves back one separator
   * per step. It returns -1 when the base runs out.
   */
  private static final int locate(String base, int steps, String separator) {
    String baseURI = normalize(base);
    int index = baseURI.lastIndexOf(separator);
    while (index > -1 && steps > 0) {
      index = baseURI.lastIndexOf(separator, index - separator.length());
      steps--;
    }
    return index;
  }

  /**
   * Each step cuts one '/'-segment off the end. For example "/a/b" with one step gives "/a".
   */
  private static final String removeSegments(String path, int steps, int separatorLength) {
    int index = path.length() - 1;
    while (index > -1 && steps > 0) {
      index = path.lastIndexOf('/', index - separatorLength);
      steps--;
    }
    // going above the root leaves the root
    if (index < 0)
      return "";
    return path.substring(0, index);
  }

  private static final String removeParentAxes(String path, int steps, int parentAxisLexicalRepLength) {
    return path.substring(Math.min(steps * parentAxisLexicalRepLength, path.length()));
  }

  /**
   * StringTokenizer drops empty segments as well, so "a//./b/" becomes "a/b".
   */
  private static final String removeCurrentLevels(String path, String separator) {
    StringTokenizer tokenizer = new StringTokenizer(path, separator);
    StringBuffer buffer = new StringBuffer();
    String segment = null;
    while(tokenizer.hasMoreTokens()) {
      segment = tokenizer.nextToken();
      if(segment.equals(CURRENT_LEVEL))
        continue;
      else {
        if(buffer.length()!=0)
          buffer.append(separator);
        buffer.append(segment);
      }
    }
    return buffer.toString();
  }

  /**
   * Turns '/' or '\\' into the platform's File.separator, so later separator searches work on
   * either form.
   */
  private static final String normalize(String path) {
    String aPath = path;
    if (aPath.indexOf('/') != -1 && File.separator.equals("\\")) {
      aPath = aPath.replace('/', '\\');
    }
    if (aPath.indexOf('\\') != -1 && File.separator.equals("/")) {
      aPath = aPath.replace('\\', '/');
    }
    return aPath;
  }

  public static void main(String[] args) {
  }
}
