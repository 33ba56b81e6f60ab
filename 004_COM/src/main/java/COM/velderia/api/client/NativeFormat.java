/*
 * Renders a native event as indented, brace-delimited text: an "event <type> {" header, one "type
 * name = value;" line per body field, then the envelope struct, then a closing "};". For each
 * field, appendType writes the declared type, with struct types spelled out recursively.
 * appendName then adds the name and one "[]" per sequence rank, and appendValue writes the
 * literal, recursing through appendStructValue and appendSequenceValue for nested data.
 * Indentation is passed down as a level count, each level adding four spaces. For sequences of
 * structs, the printed type is one struct built by makeUberStructTypeFromSeq, merging the fields
 * of every element.
 */
package COM.velderia.api.client;

import java.util.Date;
import java.util.Locale;

public class NativeFormat {

  /**
   * One indentation level; appendIndent repeats it once per level, so level 2 yields eight spaces.
   */
  private static final String INDENT = "    ";

  // ----------------------------------------------------------------------------------
  // PUBLIC INTERFACE
  // ----------------------------------------------------------------------------------

  public static String format(NativeEvent event, int indent, Locale locale) throws BrokerException {

    StringBuffer buf = new StringBuffer();

    // The header sits at the caller's level and every field line is written one level deeper.
    appendIndent(buf, indent);
    buf.append("event " + event.getEventTypeName() + " {\n");

    NativeField fld;
    NativeFieldIterator bodyIt = event.getBodyIterator();
    while (bodyIt.hasNext()) {
      fld = bodyIt.next();
      appendType(buf, fld, locale, indent + 1, true);
      appendName(buf, fld, indent + 1);
      buf.append(" = ");
      appendValue(buf, fld, locale, indent + 1, true);
      buf.append(";\n");
    }

    NativeStruct envelope = event.getEnvelope();
    // The envelope line is written only when it holds at least one field, so an empty envelope
    // adds nothing to the output.
    if (envelope.getFieldCount() > 0) {
      appendType(buf, envelope, locale, indent + 1, true);
      appendName(buf, envelope, indent + 1);
      buf.append(" = ");
      appendValue(buf, envelope, locale, indent + 1, true);
      buf.append(";\n");
    }

    // close
    buf.append("};");
    return buf.toString();
  }

  /**
   * Writes the indented type part of a declaration: a primitive's type name, a sequence's element
   * type name (rank brackets come later from appendName), or an expanded struct type. A field that
   * is none of these kinds appends nothing, not even indentation.
   */
  private static void appendType(
    StringBuffer buf, NativeField field, Locale locale, int indent, boolean isFirst)
    throws BrokerException {
    NativeField uber;
    if (field.isPrimitive()) {
      appendIndent(buf, indent);
      buf.append(NativeType.getNameForType(field.type));
    } else if (field.isSequence()) {

      NativeSequenceField seqField = (NativeSequenceField)field;
      seqField.getRank();
      if (seqField.getElementType((int[])null) == 130) {
        // A sequence (of sequence)+ of structs.
        NativeStruct base = new NativeStruct();
        // Starting from an empty struct, the fields of every struct found at any nesting depth of
        // the sequence are merged into one type, so a field present in only some elements still
        // appears.
        uber = makeUberStructTypeFromSeq(base, (NativeSequence)seqField.value);

        appendIndent(buf, indent);
        appendStructType(buf, (NativeStruct)uber, locale, indent);
      } else {
        appendIndent(buf, indent);
        buf.append(NativeType.getNameForType(seqField.getElementType((int[])null)));
      }

    } else if (field.isStruct()) {
      appendIndent(buf, indent);
      appendStructType(buf, (NativeStruct)field, locale, indent);
    }
  }

  /**
   * Opens "struct {", writes one "type name;" line per field one level deeper, and closes with "}"
   * at the struct's own level; the caller has already indented the opening keyword.
   */
  private static void appendStructType(StringBuffer buf, NativeStruct struct, Locale locale, int indent)
    throws BrokerException {
    buf.append("struct {\n");
    NativeField fld;
    NativeFieldIterator it = struct.getIterator();
    while (it.hasNext()) {
      fld = it.next();
      if (fld.isPrimitive()) {
        appendType(buf, fld, locale, indent + 1, false);
      } else if (fld.isSequence()) {
        appendType(buf, fld, locale, indent + 1, false);
      } else if (fld.isStruct()) {
        appendType(buf, fld, locale, indent + 1, false);
      }
      buf.append(" ");
      appendName(buf, fld, indent);
      buf.append(";\n");
    }
    appendIndent(buf, indent);
    buf.append("}");
  }

  /**
   * Appends a space and the field name, then for a sequence one "[]" per rank, so a rank-2
   * sequence named m gives " m[][]".
   */
  private static void appendName(StringBuffer buf, NativeField field, int indent)
    throws BrokerException {
    buf.append(" " + field.name);
    if (!field.isSequence()) return;
    NativeSequenceField seqField = (NativeSequenceField)field;
    int rank = seqField.getRank();
    for (int i = 0; i < rank; i++)
      buf.append("[]");

  }

  /**
   * Chooses the literal form by field.type: integers and booleans use their string form, strings
   * get double quotes, chars single quotes, dates BrokerDate.toString(locale), and floats and
   * doubles the locale's number format. Any type not listed appends nothing.
   */
  private static void appendValue(StringBuffer buf, NativeField field, Locale locale, int indent, boolean isFirst)
    throws BrokerException {
    switch (field.type) {
      case BrokerTypeDef.FIELD_TYPE_BYTE:   // byte
      case BrokerTypeDef.FIELD_TYPE_SHORT:   // short
      case BrokerTypeDef.FIELD_TYPE_INT:   // int
      case BrokerTypeDef.FIELD_TYPE_LONG:   // long
      case BrokerTypeDef.FIELD_TYPE_BOOLEAN: { // boolean
        buf.append(field.value);
        break;
      }
      case BrokerTypeDef.FIELD_TYPE_DATE: { // date
        buf.append(((BrokerDate)field.value).toString(locale));
        break;
      }
      case BrokerTypeDef.FIELD_TYPE_STRING:
      case BrokerTypeDef.FIELD_TYPE_UNICODE_STRING: { // strings
        buf.append("\"" + field.value + "\"");
        break;

      }
      case BrokerTypeDef.FIELD_TYPE_CHAR:
      case BrokerTypeDef.FIELD_TYPE_UNICODE_CHAR: { // chars
        buf.append("'" + field.value + "'");
        break;
      }
      case BrokerTypeDef.FIELD_TYPE_SEQUENCE: { // sequence
        // Sequence elements start on a new line one level deeper; appendSequenceValue ends without
        // a newline, so one is added before the closing brace at the field's own level.
        buf.append("{\n");
        appendIndent(buf, indent + 1);
        appendSequenceValue(buf, (NativeSequence)field.value, locale, indent + 1);
        buf.append("\n");
        appendIndent(buf, indent);
        buf.append("}");
        break;

      }
      case BrokerTypeDef.FIELD_TYPE_FLOAT: { // float
        buf.append(BrokerFormat.getNumberFormat(locale).format(field.value));
        break;
      }
      case BrokerTypeDef.FIELD_TYPE_DOUBLE: { // double
        buf.append(BrokerFormat.getNumberFormat(locale).format(field.value));
        break;
      }
      case BrokerTypeDef.FIELD_TYPE_STRUCT: { // struct
        buf.append("{\n");
        // The struct itself, not its value, is passed down; every field line ends with ";\n", so
        // the closing brace follows directly after indentation.
        appendStructValue(buf, (NativeStruct)field, locale, indent + 1);
        appendIndent(buf, indent);
        buf.append("}");
        break;
      }
    }
  }

  /**
   * Writes each field as an indented "name = value;" line; appendValue receives the same level and
   * indents any nested contents one level deeper.
   */
  private static void appendStructValue(StringBuffer buf, NativeStruct struct, Locale locale, int indent)
    throws BrokerException {
    NativeField fld;
    NativeFieldIterator structIt = struct.getIterator();
    while (structIt.hasNext()) {
      fld = structIt.next();
      appendIndent(buf, indent);
      buf.append(fld.name + " = ");
      appendValue(buf, fld, locale, indent, false);
      buf.append(";\n");
    }
  }

  /**
   * Separates elements with commas and writes no separator after the last. Nested sequences go
   * inside "{ ... }" and struct elements onto their own lines. Other elements share one line
   * joined by ", ", so an int sequence 1, 2, 3 prints "1, 2, 3". A length of 0 writes nothing.
   */
  private static void appendSequenceValue(StringBuffer buf, NativeSequence sequence, Locale locale, int indent)
    throws BrokerException {
    NativeSequence subSequence;

    int length = sequence.getLength();
    int last = length - 1;

    short elemType = sequence.getElementType();

    // One reusable holder carries each primitive element's type and value into appendValue.
    NativeField element = new NativeField();

    for (int i = 0; i < length; i++) {
      if (elemType == BrokerTypeDef.FIELD_TYPE_SEQUENCE) {
        subSequence = (NativeSequence)sequence.getElement(i);
        // A null nested sequence prints as "{ }".
        if (subSequence == null)
          buf.append("{ }");
        else {
          short subElemType = subSequence.getElementType();
          buf.append("{ ");
          // When the inner sequence itself holds sequences, its content starts on a new line one
          // level deeper, so deeper nesting shows as indented blocks.
          if (subElemType == BrokerTypeDef.FIELD_TYPE_SEQUENCE) {
            buf.append("\n");
            appendIndent(buf, indent + 1);
          }

          appendSequenceValue(buf, subSequence, locale, indent + 1);

          if (subElemType == BrokerTypeDef.FIELD_TYPE_SEQUENCE) {
            buf.append("\n");
            appendIndent(buf, indent);
          }

          buf.append(" }");
        }

        if (i < last) {
          buf.append(",\n");
          appendIndent(buf, indent);
        }

      } else if (elemType == BrokerTypeDef.FIELD_TYPE_STRUCT) {

        NativeStruct struct = (NativeStruct)sequence.getElement(i);

        // A null or fieldless struct is printed as an empty brace pair here, so appendValue never
        // receives a null element.
        if (struct == null || struct.getFieldCount() == 0) {
          buf.append("{\n");
          appendIndent(buf, indent);
          buf.append("}"); // close the empty struct
        } else
          appendValue(buf, struct, locale, indent, false);

        if (i < last) {
          buf.append(",\n");
          appendIndent(buf, indent);
        }

      } else {
        element.type = elemType;
        element.value = sequence.getElement(i);

        // Primitive literals write no indentation themselves, so the deeper level does not change
        // this output.
        appendValue(buf, element, locale, indent + 1, false);
        if (i < last)
          buf.append(", ");
      }
    }
  }


  /**
   * Zero or a negative level appends nothing.
   */
  static void appendIndent(StringBuffer buf, int indent) {
    for (int i = 0; i < indent; i++)
      buf.append(INDENT);
  }

  /**
   * Merges fields by name. Where uber already holds a struct field of that name, the two structs
   * are merged recursively. Otherwise a duplicate of the incoming field is set into uber, so a
   * later element's non-struct field takes the place of an earlier one.
   */
  private static void makeUberStructType(NativeStruct uber, NativeStruct struct)
    throws BrokerException {
    NativeField fld;
    if (struct == null) return;
    NativeFieldIterator structIt = struct.getIterator();
    while (structIt.hasNext()) {
      fld = structIt.next();
      NativeField uberFld = uber.getField(fld.name);
      if (uberFld != null && uberFld.isStruct()) {
        makeUberStructType((NativeStruct)uberFld, (NativeStruct)fld);
      } else {
        uber.setField((NativeField)fld.duplicate());
      }
    }
  }

  /**
   * Walks elements in index order, recursing into nested sequences and merging each struct into
   * uber. Null elements and other objects are skipped, and a null sequence returns uber unchanged.
   */
  private static NativeStruct makeUberStructTypeFromSeq(NativeStruct uber, NativeSequence seq)
    throws BrokerException {
    Object o;
    if (seq == null) return uber;
    int seqLength = seq.getLength();
    for (int i = 0; i < seqLength; i++) {
      o = seq.getElement(i);
      if (o != null) {
        if (o instanceof NativeSequence) {
          uber = makeUberStructTypeFromSeq(uber, (NativeSequence)o);
        } else if (o instanceof NativeStruct) {
          makeUberStructType(uber, (NativeStruct)o);
        }
      }
    }
    return uber;
  }



  // for testing

  static void main(String args[]) {
    // Prints sample nested fields with gaps in their indexes, first through a BrokerPacked and
    // then through a BrokerEvent's toString; any failure is printed, not thrown.
    try {
      BrokerPacked p = new BrokerPacked("amonra", 0);

      p.setField("some_struct.another_int", BrokerTypeDef.FIELD_TYPE_INT, new Integer(2));
      p.setField("some_struct_seq[0].structb[4].structc.intA", BrokerTypeDef.FIELD_TYPE_INT, new Integer(3));
      p.setField("some_struct_seq[1].structb[2].structc.intA", BrokerTypeDef.FIELD_TYPE_INT, new Integer(4));
      p.setField("some_struct_seq[3].intB", BrokerTypeDef.FIELD_TYPE_INT, new Integer(4));

      StringBuffer buf = new StringBuffer();

      p.eventToString(null, 0, Locale.US, buf);
      System.out.println(buf.toString());

      BrokerEvent e = new BrokerEvent(null, "amonra");
      e.setIntegerField("some_int[1][4][3][1]", 1);
      e.setStringField("some_string", "khafre");
      e.setCharField("some_char", 'r');
      e.setIntegerField("some_intd[1]", 1);
      e.setIntegerField("some_intf[1][4]", 1);
      e.setIntegerField("some_struct.another_int", 2);
      e.setIntegerField("some_struct_seq[0].structb[4].structc.intA", 3);
      e.setIntegerField("some_struct_seq[1].structb[2].structc.intA", 4);
      e.setIntegerField("some_struct_seq[3].intB", 4);
      e.setDateField("some_date", new BrokerDate(new Date()));

      System.out.println(e.toString());
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
