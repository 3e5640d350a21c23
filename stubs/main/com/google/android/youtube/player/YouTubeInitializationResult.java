/*
 * Stand-in for the YouTube Android Player API's YouTubeInitializationResult, which no package
 * registry serves. The library only names the type; the stand-in fragment never fails to
 * initialize, so no value is needed.
 */
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
}
