// Stand-in for YouTubeInitializationResult of the YouTube Android Player API (not served by any
// registry): only the constant the stand-in player reports.
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
    SUCCESS
}
