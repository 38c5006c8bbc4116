/*
 * Builds thumbnail addresses, pulls video ids out of links, and picks the search keyword for an
 * artist. It also loads a video into a player but skips reloading the id already loaded.
 * playVideoAtSelection keeps that id in a static field shared by all callers, and passing
 * isFirstPlay clears it so the next id always loads.
 */
package io.bluemoon.utils;

import com.google.android.youtube.player.YouTubePlayer;

import io.bluemoon.base.FandomBaseActivity;
import io.bluemoon.db.dao.DBHandler;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class YoutubeUtil {

	/**
	 * Id most recently loaded by playVideoAtSelection; null means none since the last first play.
	 */
	private static String currentlySelectedId;

	/**
	 * Each constant name is used as-is as the thumbnail image file name.
	 */
	public enum YoutubeQuality {
		hqdefault, // 480X360
		mqdefault, // 320X180
		sddefault, // 640X480
		maxresdefault // Max resolution
	}

	public static String getYoutubeThumLink(String link, YoutubeQuality quality) {
		// For id abc and mqdefault, the result ends in /vi/abc/mqdefault.jpg; a null id gives
		// null.
		return link != null ? "http://i.ytimg.com/vi/" + link + "/" + quality.name() + ".jpg" : null;
	}

	public static String getYoutubeVideoId(String link){
		String result = null;
		if (StringUtil.isEmpty(link) == false){
			// Accepts watch?v=, /v/, /e/, /embed/, youtu.be and the nocookie host; group 1 is the
			// 11-character id that follows them, and no match leaves the result null.
			Pattern pattern = Pattern.compile("(?:youtube(?:-nocookie)?\\.com\\/(?:[^\\/\\n\\s]+\\/\\S+\\/|(?:v|e(?:mbed)?)\\/|\\S*?[?&]v=)|youtu\\.be\\/)([a-zA-Z0-9_-]{11})", Pattern.CASE_INSENSITIVE);
			Matcher matcher = pattern.matcher(link);
			if (matcher.find()){
				result = matcher.group(1);
			}
		}
		return result;
	}

	/**
	 * Youtube 재생 로직 -
	 * 
	 * @param player
	 * @param id
	 * @param isFirstPlay
	 * @return
	 */
	public static boolean playVideoAtSelection(YouTubePlayer player, String id, boolean isFirstPlay, int currentTime)
	{
		boolean isSuccess = false;

		if (isFirstPlay)
			currentlySelectedId = null;

		try
		{
			// A repeat of the current id is skipped and returns false; a null id throws inside the
			// try and also returns false.
			if (player != null && !id.equals(currentlySelectedId))
			{
				if (isFirstPlay)
				{
					int controlFlags = player.getFullscreenControlFlags();
					// The landscape-fullscreen flag is added to the existing flags, and only on
					// the first play.
					controlFlags |= YouTubePlayer.FULLSCREEN_FLAG_ALWAYS_FULLSCREEN_IN_LANDSCAPE;
					player.setFullscreenControlFlags(controlFlags);
				}
				currentlySelectedId = id;
				// currentTime is passed to loadVideo as the start offset, which the YouTube player
				// API takes in milliseconds.
				player.loadVideo(id, currentTime);
				isSuccess = true;
			}
		}
		catch (Exception e)
		{
			L.p("playVideoAtSelection Error : " + e);
		}

		return isSuccess;
	}

	/**
	 * 유투브 검색을 위한 탐색어 리턴.
	 * @return
	 */
	public static String getDefaultSearchTarget(FandomBaseActivity activity){
		// A stored keyword for the artist wins; otherwise the fandom name is used with everything
		// from its first bracket onward removed.
		String searchTarget = DBHandler.getInstance().getSearchKeyword(activity.getArtistID());
		if(searchTarget == null){
			searchTarget = StringUtil.removeParenthesisAfter(activity.getFandomName());
		}
		return searchTarget;
	}
	
	
}
