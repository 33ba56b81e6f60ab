package com.solrator.toolkit.util;

/**
 * The HTTP status codes the toolkit's small HTTP servers answer with.
 */
public interface HttpConstants {

  /**
   * The request handlers write their status lines as literal text rather than from these values.
   */
  int HTTP_OK = 200;
  int HTTP_NOT_FOUND = 404;
  int HTTP_BAD_METHOD = 405;
  int HTTP_REQUEST_TOO_LONG = 414;
}
