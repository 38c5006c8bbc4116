/*
 * Holds one YouTube video row for a list, and derives its thumbnail link from youtubeLink through
 * YoutubeUtil at the mqdefault quality.
 */
package io.bluemoon.db.dto;

import android.support.v7.recyclerview.IViewType;

import io.bluemoon.utils.YoutubeUtil;

public class YoutubeVideoDTO implements IViewType {

    public String titleName;
    public String playTime;
    public String published;
    public String youtubeLink;
    public int position;

    public String getYoutubeThumLink(){
        // The thumbnail link is rebuilt from youtubeLink on every call and is not cached.
        return YoutubeUtil.getYoutubeThumLink(youtubeLink, YoutubeUtil.YoutubeQuality.mqdefault);
    }

    @Override
    public int getViewType() {
        return 0;
    }

    @Override
    public String toString() {
        return "YoutubeVideoDTO{" +
                "titleName='" + titleName + '\'' +
                ", playTime='" + playTime + '\'' +
                ", published='" + published + '\'' +
                ", youtubeLink='" + youtubeLink + '\'' +
                ", position=" + position +
                '}';
    }
}
