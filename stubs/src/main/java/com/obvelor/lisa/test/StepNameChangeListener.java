// Stand-in for the test tool's host type com.obvelor.lisa.test.StepNameChangeListener: told when a step is renamed.
package com.obvelor.lisa.test;

public interface StepNameChangeListener {

    void stepNameChanged(String oldName, String newName);
}
