// Stand-in for the test tool's host type com.obvelor.util.CloneImplemented: marks a step the host may copy through clone().
package com.obvelor.util;

public interface CloneImplemented extends Cloneable {
}
