package com.wm.lang.schema;

/**
 * The workspace of a validation of a document tree.
 */
public class Workspace extends ValidationWorkspace
{
}
