/*
 * Declares an empty final class with no fields or methods.
 */
package com.melleno.channeltw;

public final class EmptyStub  {
	
};
