// Stand-in for the test tool's host type com.obvelor.lisa.test.StepConnection: a link from one step to another.
package com.obvelor.lisa.test;

import java.util.Collection;

public class StepConnection {

    private final StepConnectionType type;
    private final String sourceStep;
    private final String targetStep;
    private final Object owner;

    public StepConnection(StepConnectionType type, String sourceStep, String targetStep, Object owner) {
        this.type = type;
        this.sourceStep = sourceStep;
        this.targetStep = targetStep;
        this.owner = owner;
    }

    /** Adds the error link of a step; a step without an error target adds none. */
    public static void onError(String sourceStep, String targetStep, Object owner, Collection<StepConnection> connections) {
        if (targetStep != null && targetStep.length() > 0) {
            connections.add(new StepConnection(StepConnectionType.ON_ERROR, sourceStep, targetStep, owner));
        }
    }

    public StepConnectionType getType() {
        return type;
    }

    public String getSourceStep() {
        return sourceStep;
    }

    public String getTargetStep() {
        return targetStep;
    }

    public Object getOwner() {
        return owner;
    }
}
