/*
 * The test that find applies to each earlier candidate event.
 */
package com.obvelor.lisa.web20.types;

interface SelectionPredicate
{
	public abstract boolean evaluate(IWebEvent evt);
}
