package com.google.ads;

/**
 * Stand-in for the old ad SDK's request (no such SDK is served here): asks an AdView for an ad.
 */
public class AdRequest {
	public enum ErrorCode {
	}
}
