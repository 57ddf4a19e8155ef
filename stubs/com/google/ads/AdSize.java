package com.google.ads;

/**
 * Stand-in for the old ad SDK's banner size (no such SDK is served here), in dp.
 */
public class AdSize {
	public static final AdSize BANNER = new AdSize(320, 50);

	public final int width;
	public final int height;

	public AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
