/*
 * Error codes CONV-001 to CONV-004, paired with default message text for record generation.
 * Converter uses the same code strings as literals.
 */
package com.wm.lang.schema.conv;

interface Errors
{
  String CODE_BUILDER_NOT_FOUND = "CONV-001";
  String CODE_DUPLICATE_RECORD = "CONV-002";
  String CODE_ANGRY_SERVER = "CONV-003";
  String CODE_MISSING_ROOT_ELEMENT = "CONV-004";

  String MESSAGE_BUILDER_NOT_FOUND = "Record generation error: ";
  String MESSAGE_DUPLICATE_RECORD = " - record exists with the same name";
  String MESSAGE_ANGRY_SERVER = "Integration Server says - ";
  String MESSAGE_MISSING_ROOT_ELEMENT = " - unable to locate the root element";
}
