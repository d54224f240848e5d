package com.samsung.util;

/**
 * Stand-in for the phone maker's vibrator API: it prints what the phone would do.
 */
public class Vibration {
	public static void start(int duration, int strength){
		// Prints only; the phone vibrates.
		System.out.println("Vibration for "+duration+" at strength "+strength);
	}
}
