package com.solrator.toolkit.util;

/**
 * One line of an ini file section: a key with its value, with or without a trailing comment, or
 * a comment alone.
 */
class IniEntry {

  private final String key;
  private String value;
  private final String comment;

  /** Creates a line that is only a comment. */
  IniEntry(String comment) {
    // Key and value are null for a comment line, so getValue returns null for it.
    this(null, null, comment);
  }

  /** Creates a key=value line; key null makes it a comment line. */
  IniEntry(String key, String value, String comment) {
    this.key = key;
    this.value = value;
    this.comment = comment;
  }

  String getKey() {
    return key;
  }

  String getValue() {
    return value;
  }

  void setValue(String value) {
    this.value = value;
  }

  String getComment() {
    return comment;
  }

  /** True for a line that holds no key. */
  boolean isComment() {
    return key == null;
  }

  /** True for a key=value line followed by a comment. */
  boolean hasComment() {
    // A comment line gives false here even though it holds a comment. Only key lines with a
    // trailing comment count.
    return key != null && comment != null;
  }
}
