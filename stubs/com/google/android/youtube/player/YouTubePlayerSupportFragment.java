// Stand-in for YouTubePlayerSupportFragment of the YouTube Android Player API (not served by any
// registry). The player service is not rebuilt: a plain support Fragment that shows nothing.
package com.google.android.youtube.player;

import android.support.v4.app.Fragment;

public class YouTubePlayerSupportFragment extends Fragment {
}
