/*
 * Contract for mapping a string to a normalized form; implementations choose the rules.
 */
package com.wm.util.text;

public interface Normalizer {
	String normalize(String s);
}
