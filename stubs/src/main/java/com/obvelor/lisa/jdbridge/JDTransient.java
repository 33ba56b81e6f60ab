// Stand-in for the test tool's host type com.obvelor.lisa.jdbridge.JDTransient: marks a class the Java/.NET bridge does not serialize.
package com.obvelor.lisa.jdbridge;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface JDTransient {
}
