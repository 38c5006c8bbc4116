// Stand-in for YouTubeInitializationResult of the YouTube Android Player API (not served by any
// registry): the type of the failure callback's result, which the stand-in player never reports.
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
}
