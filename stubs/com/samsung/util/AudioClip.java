package com.samsung.util;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the phone maker's sound chip API: it reads the named resource and prints what the
 * phone would play instead of playing it.
 */
public class AudioClip {
	public String filename;

	public AudioClip(int type, String filename) throws IOException {
		InputStream in = getClass().getResourceAsStream(filename);
		if(in==null){throw new IOException("No sound file "+filename);}
		while(in.read()!=-1){}
		in.close();
		this.filename = filename;
	}

	public void play(int loop, int volume){
		// Prints only; the phone plays the clip.
		System.out.println("AudioClip plays "+filename+" loop "+loop+" volume "+volume);
	}

	public void stop(){
		System.out.println("AudioClip stops "+filename);
	}
}
