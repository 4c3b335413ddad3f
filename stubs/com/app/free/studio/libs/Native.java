package com.app.free.studio.libs;

/**
 * Stand-in for the app's native library, which is not in the sources. It gives what the keypad
 * asks of it: the letters of a phone keypad's keys 2 to 9.
 */
public final class Native {

	/** The letter groups of keys 2 to 9, in key order, comma-separated. */
	public static String getIntLet() {
		return "ABC,DEF,GHI,JKL,MNO,PQRS,TUV,WXYZ";
	}
}
