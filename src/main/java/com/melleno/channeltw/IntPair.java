/*
 * Pair of ints holding a start value and an end value.
 */
package com.melleno.channeltw;

public final class IntPair
{
	int start;
	int end; 
	
	public IntPair() {
	}
}
