// Stand-in for the test tool's host type com.obvelor.lisa.editor.DefaultAssertController: the model of an assertion with no editor of its own.
package com.obvelor.lisa.editor;

public class DefaultAssertController extends AssertControllerBase {
}
