package com.google.ads;

/**
 * Stand-in for the old ad SDK's Ad type (no such SDK is served here): an ad that an AdView shows.
 */
public interface Ad {
}
