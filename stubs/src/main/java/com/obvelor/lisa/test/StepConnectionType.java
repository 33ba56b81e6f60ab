// Stand-in for the test tool's host type com.obvelor.lisa.test.StepConnectionType: the kinds of link between steps.
package com.obvelor.lisa.test;

public enum StepConnectionType {
    NEXT,
    ON_ERROR
}
