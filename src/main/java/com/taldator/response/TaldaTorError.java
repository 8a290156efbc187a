/*
 * Lists error kinds; CONNECTION is the only one defined.
 */
package com.taldator.response;

public enum TaldaTorError {
	CONNECTION

}
