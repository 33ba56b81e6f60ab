package com.wm.lang.schema.xsd;

/**
 * The schema element: its children are the global declarations and definitions.
 */
public class SchemaExp extends Expression
{
}
