/*
 * Wraps either an ICU or a java.text collation key and compares or tests it against another
 * wrapper or a raw key. Typed compareTo uses the ICU keys when both sides hold one, otherwise the
 * Java keys, and returns 0 when neither pair matches.
 */
package com.wm.g11n.text;

import com.ibm.icu.text.CollationKey;

public class wmCollationKey {
	CollationKey m_UCACOllationKey = null;
	java.text.CollationKey m_JavaCollationKey = null;

	public wmCollationKey() { }
	public wmCollationKey(  java.text.CollationKey key) { m_JavaCollationKey = key; }
	public wmCollationKey(                 CollationKey key) { m_UCACOllationKey = key; }

	public int compareTo(wmCollationKey target)
	{
		if ( m_UCACOllationKey != null && target.m_UCACOllationKey != null ) {
			return m_UCACOllationKey.compareTo( target.m_UCACOllationKey);
		}
		if ( m_JavaCollationKey != null && target.m_JavaCollationKey != null ) {
			return m_JavaCollationKey.compareTo( target.m_JavaCollationKey );
		}
		return 0;
	}

	/**
	 * Expects a raw key of the same kind as the wrapped one; a failed cast gives -1, and an empty
	 * wrapper gives 0.
	 */
	public int compareTo(Object target)
	{
		try {
			if ( m_UCACOllationKey != null ) {
				return m_UCACOllationKey.compareTo( (CollationKey)target );
			}
			if ( m_JavaCollationKey != null ) {
				return m_JavaCollationKey.compareTo( (java.text.CollationKey)target );
			}
		} catch (Exception e ) {
			return -1;
		}
		return 0;
	}

	public boolean equals(wmCollationKey target) {
		if ( m_UCACOllationKey != null   ) {
			return target != null && m_UCACOllationKey.equals(target.m_UCACOllationKey );
		}
		if ( m_JavaCollationKey != null ) {
			return target != null && m_JavaCollationKey.equals( target.m_JavaCollationKey );
		}
		return false;
	}

	/**
	 * Target is compared directly with the wrapped raw key, not with another wrapper's contents.
	 */
	public boolean equals(Object target) {
		if ( m_UCACOllationKey != null   ) {
			return m_UCACOllationKey.equals(target );
		}
		if ( m_JavaCollationKey != null ) {
			return m_JavaCollationKey.equals( target );
		}
		return false;
	}
}
