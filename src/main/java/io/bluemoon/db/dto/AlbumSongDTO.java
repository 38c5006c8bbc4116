/*
 * Holds one song of an album with its text fields, a YouTube link and type, and an in-memory
 * thumbnail Bitmap. getDlDeltaTime measures the time between its own successive calls.
 */
package io.bluemoon.db.dto;

import android.graphics.Bitmap;
import android.os.SystemClock;

public class AlbumSongDTO
{
    public String albumID;
    public String songID;
    public String songName;
    public String singerName;
    public String gasa;
    public String youtubeLink;
    public YoutubeType youtubeType;
    
    public enum YoutubeType{
        AUDIO, MV, VIDEO, DEFAULT
    }
    
    public Bitmap youtubeThum;
    private long lastDlTime = 0;
    
    /** Returns the time elapsed since the previous call and resets the reference time. **/
    public long getDlDeltaTime()
    {
        // Since lastDlTime starts at 0, the first call returns the whole uptime. With lastDlTime
        // 5000 and uptime 5600, a later call returns 600.
        long dlDeltaTime = SystemClock.uptimeMillis() - lastDlTime;
        lastDlTime = SystemClock.uptimeMillis();
        return dlDeltaTime;
    }

    @Override
    public String toString() {
        return "AlbumSongDTO [albumID=" + albumID + ", songID=" + songID + ", songName=" + songName + ", singerName=" + singerName
                + ", gasa=" + gasa + ", youtubeLink=" + youtubeLink + ", youtubeType=" + youtubeType + ", youtubeThum=" + youtubeThum
                + "]";
    }

}
