/*
 * Converts messages between the local MessageDTO form and the ServerMessageDTO form sent to the
 * server, where a message's content blocks travel as one JSON array string. Each block is a JSON
 * object whose "type" string picks the Content subclass. toContent dispatches on that tag when
 * reading, and the toXxxJson builders write the same tags and keys that the fromXxxJson readers or
 * the Content classes read back. Builders return null instead of throwing when a put fails, and
 * readers use opt defaults, so missing keys give 0, false or an empty string.
 */
package io.bluemoon.utils;

import android.util.Log;

import io.bluemoon.db.dto.Content;
import io.bluemoon.db.dto.ContentBaseDTO;
import io.bluemoon.db.dto.ContentEdited;
import io.bluemoon.db.dto.ContentGameBio;
import io.bluemoon.db.dto.ContentImage;
import io.bluemoon.db.dto.ContentLink;
import io.bluemoon.db.dto.ContentMentionedText;
import io.bluemoon.db.dto.ContentSchedule;
import io.bluemoon.db.dto.ContentVoice;
import io.bluemoon.db.dto.ContentYoutube;
import io.bluemoon.db.dto.ImageInfoDTO;
import io.bluemoon.db.dto.MessageDTO;
import io.bluemoon.db.dto.ServerMessageDTO;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSonMessageUtil {
	/**
	 * Type tag for the edited marker, shared by toEditJson and the toContent dispatch; it is
	 * declared as Object, but its value is a String, so equals compares it with the parsed type as
	 * text.
	 */
	public static final Object FANDOM_EDITED_TAG = "fedited";

	public static ServerMessageDTO convertMsg(MessageDTO msg) {
		ServerMessageDTO ret = new ServerMessageDTO();
		
		try {
			ret.artistID = msg.artistID;
		} catch (Exception e) {
			ret.artistID = 366928;
		}

		// Contents go out as a single JSON array string built by toJson; convertServerMsg reverses
		// this through parseContentsFromJson.
		ret.content = JSonMessageUtil.toJson(msg.getContents());
		ret.countryCode = msg.countryCode;
		ret.inputType = msg.inputType;
		ret.likeCount = msg.likeCount;
		ret.messageID = msg.messageID;
		ret.registTime = msg.registTime;
		ret.replyCount = msg.replyCount;
		ret.shareCount = msg.shareCount;
		ret.starID = msg.starID;
		ret.userID = msg.userID;
		ret.userImg = msg.userImg;
		ret.userName = msg.userName;
		ret.starTimeRank = msg.starTimeRank;
		ret.isLiked = msg.isLiked;
		ret.starTimeYyyyMmddHHmm = msg.starTimeYyyyMmddHHmm;
		// The tag ID array is copied rather than shared, so later edits to one DTO don't reach the
		// other; a null array is simply not assigned.
		if(msg.starTimeArtistTagPresetIDs != null)
			ret.starTimeArtistTagPresetIDs = Arrays.copyOf(msg.starTimeArtistTagPresetIDs, msg.starTimeArtistTagPresetIDs.length);
		ret.starTimeText = msg.starTimeText;
		
		return ret;
	}
	
	/**
	 * Serialises each content with its own toJSONObject and drops any that return null, so three
	 * contents where one yields null give a two-element array; an empty list gives "[]".
	 */
	public static String toJson(ArrayList<Content> listContents) {
		JSONArray jarrContents = new JSONArray();

		for (Content tdo : listContents) {
			JSONObject jobjContent = tdo.toJSONObject();
			if (jobjContent != null)
				jarrContents.put(jobjContent);
		}
		return jarrContents.toString();
	}
	
	public static MessageDTO convertServerMsg(ServerMessageDTO msg) {
		MessageDTO ret = new MessageDTO();
		ret.artistID = msg.artistID;
		// Contents are appended to the new DTO; a blank string leaves it with none, and a
		// malformed one leaves only the blocks read before the error.
		parseContentsFromJson(ret, msg.content);
		ret.countryCode = msg.countryCode;
		ret.inputType = msg.inputType;
		ret.likeCount = msg.likeCount;
		ret.userName = msg.userName;
		ret.messageID = msg.messageID;
		ret.registTime = msg.registTime;
		ret.replyCount = msg.replyCount;
		ret.shareCount = msg.shareCount;
		ret.userImg = msg.userImg;
		ret.userID = msg.userID;
		ret.starID = msg.starID;
		ret.starTimeRank = msg.starTimeRank;
		ret.isLiked = msg.isLiked;
		ret.starTimeYyyyMmddHHmm = msg.starTimeYyyyMmddHHmm;
		if (msg.starTimeArtistTagPresetIDs != null)
			ret.starTimeArtistTagPresetIDs = Arrays.copyOf(msg.starTimeArtistTagPresetIDs, msg.starTimeArtistTagPresetIDs.length);
		ret.starTimeText = msg.starTimeText;
		return ret;
	}
	
	/**
	 * Appends every readable block to dtoContentBase without clearing what it already holds, and
	 * skips a null or empty string. A JSONException, from bad JSON text or from an element that is
	 * not an object, is logged with the raw string and ends the loop, so blocks before the bad
	 * element stay added; blocks that toContent can't map are skipped.
	 */
	public static void parseContentsFromJson(ContentBaseDTO dtoContentBase, String jsonServerMessageContent) {
		if (!StringUtil.isEmpty(jsonServerMessageContent)) {
			try {
				JSONArray arrContens = new JSONArray(jsonServerMessageContent);
				for(int i = 0; i < arrContens.length(); i++) {
					JSONObject jsonObj = arrContens.getJSONObject(i);
					if (jsonObj != null) {
						Content item = toContent(jsonObj);
						if(item != null)
							dtoContentBase.addContent(item);
					}
				}
			} catch (JSONException e) {
				L.p("parseContentsFromJson 에러 : " + e);
				L.p(jsonServerMessageContent);
			}
		}
	}
	
	/**
	 * Picks the Content factory by the "type" string. A missing "type" makes getString throw,
	 * which is logged; an unknown type matches no branch; a factory may itself return null. All
	 * three cases give null. Both "ftext" and "fmtext" become ContentMentionedText, through its
	 * plain-text and mention readers respectively.
	 */
	public static Content toContent(JSONObject jobjContent) {
		Content content = null;
		if (jobjContent != null) {
			try {
				String type = jobjContent.getString("type");
				if ("ftext".equals(type)) {
					content = ContentMentionedText.fromContentTextJson(jobjContent);
				} else if("fimg".equals(type)) {
					content = ContentImage.fromJson(jobjContent);
				}
				else if("fytube".equals(type)) {
					content = ContentYoutube.fromJson(jobjContent);
				}
				else if("fspage".equals(type)) {
					content = ContentSchedule.fromJson(jobjContent);
				}
				else if("fvoice".equals(type)) {
					content = ContentVoice.fromJson(jobjContent);
				}
				else if(FANDOM_EDITED_TAG.equals(type)) {
					content = ContentEdited.fromJson(jobjContent);
				}
				else if("fmtext".equals(type)) {
					content = ContentMentionedText.fromJson(jobjContent);
				}
				else if("fmlink".equals(type)) {
					content = ContentLink.fromJson(jobjContent);
				}
				else if("fgame".equals(type)) {
					content = ContentGameBio.fromJson(jobjContent);
				}
			} catch (JSONException e) {
				L.p("toContent 에러 : " + e);
			}
		}

		return content;
	}
	
	/**
	 * Builds the "ftext" block that toContent routes to ContentMentionedText.fromContentTextJson;
	 * it returns null only if a put throws.
	 */
	public static JSONObject toTextJson(String contentText, int style) {
		JSONObject jobjRet = null;
		try {
			JSONObject json = new JSONObject();

			json.put("type", "ftext");
			json.put("text", contentText);
			json.put("style", style);
			jobjRet = json;
		} catch (JSONException e) {
		}
		return jobjRet;
	}
	
	public static JSONObject toEditJson(String modifyTime) {
		JSONObject jobjRet = null;
		try {
			JSONObject json = new JSONObject();

			json.put("type", FANDOM_EDITED_TAG);
			json.put("time", modifyTime);
			jobjRet = json;
		} catch (JSONException e) {}
		
		return jobjRet;
	}
	
	public static String fromEditJson(JSONObject json) {
		String modifyTime = json.optString("time");
		return modifyTime;
	}
	
	/**
	 * Writes the keys that fromImageJson reads. org.json removes a key whose put value is null, so
	 * a null url or colour is absent here and comes back from fromImageJson as an empty string.
	 */
	public static JSONObject toImageJson(ImageInfoDTO imageInfo) {
		JSONObject jsonRet = null;
		try {
			JSONObject json = new JSONObject();

			json.put("type", "fimg");
			json.put("url", imageInfo.url);
			json.put("index", imageInfo.imageIndex);
			json.put("frame", imageInfo.hasFrame);
			json.put("dominantColor", imageInfo.dominateColor_HexStr);
			json.put("width", imageInfo.width);
			json.put("height", imageInfo.height);
			jsonRet = json;
		} catch (JSONException e) {
		}
		
		return jsonRet;
	}
	
	/**
	 * Missing keys fall back to opt defaults: 0 for index and sizes, false for frame, an empty
	 * string for url and colour.
	 */
	public static ImageInfoDTO fromImageJson(JSONObject json) {
		ImageInfoDTO imageInfo = new ImageInfoDTO();
		imageInfo.imageIndex = json.optInt("index");
		imageInfo.url = json.optString("url");
		imageInfo.hasFrame = json.optBoolean("frame");
		imageInfo.dominateColor_HexStr = json.optString("dominantColor");
		imageInfo.width = json.optInt("width");
		imageInfo.height = json.optInt("height");
		
		return imageInfo;
	}
	
	/**
	 * The page ID is stored under "index", the key fromScheduleJson reads; a missing key reads
	 * back as 0.
	 */
	public static JSONObject toScheduleJson(int pageID) {
		JSONObject jsonRet = null;
		try {
			JSONObject json = new JSONObject();

			json.put("type", "fspage");
			json.put("index", pageID);
			jsonRet = json;
		} catch (JSONException e) {
		}

		return jsonRet;
	}
	public static int fromScheduleJson(JSONObject jobjContent) {
		return jobjContent.optInt("index");
	}
	
	/**
	 * Any exception, including one from a null contentVoice, is swallowed and gives null.
	 */
	public static JSONObject toVoiceJson(ContentVoice contentVoice) {
		JSONObject jobjRet = null;
		try {
			JSONObject json = new JSONObject();

			json.put("type", "fvoice");
			json.put("url", contentVoice.url);
			json.put("artistName", contentVoice.artistName);
			json.put("artistImage", contentVoice.artistImage);
			json.put("voiceContent", contentVoice.voiceContent);
			json.put("voiceUploader", contentVoice.voiceUploader);
			json.put("voiceTagPresetID", contentVoice.voiceTagPresetID);
			json.put("voiceIndex", contentVoice.voiceIndex);
			
			jobjRet = json;
		} catch (JSONException e) {
		} catch (Exception e) {
		}

		return jobjRet;
	}

	public static JSONObject toLinkJson(ContentLink contentLink) {
		JSONObject json;
		try {
			json = new JSONObject();
			// The link image goes under "imageUrl" although the field is imgUrl; chained puts
			// return the same object, so on success json holds all five keys.
			json.put("type", "fmlink")
				.put("url", contentLink.url)
				.put("title", contentLink.title)
				.put("desc", contentLink.desc)
				.put("imageUrl", contentLink.imgUrl)
				;
		} catch (JSONException e) {
			json = null;
		} catch (Exception e) {
			json = null;
		}
		return json;
	}

	public static JSONObject toYoutubeJson(String youtubeVideoKey) {
		JSONObject json;
		try {
			json = new JSONObject()
				.put("type", "fytube")
				.put("url", youtubeVideoKey);
		} catch (JSONException e) {
			json = null;
		}
		return json;
	}
	
	public static String fromYoutubeJson(JSONObject json) {
		return json.optString("url");
	}
	
	public static JSONObject toGameBioJson(ContentGameBio dto) {
		JSONObject json;
		try {
			json = new JSONObject();
			JSONArray jsonArray = new JSONArray();
			// Writes exactly four rank entries by index, so dto.rank must hold at least four
			// elements; only JSONException is caught here.
			for(int i =0; i< 4; ++i) {
				jsonArray.put(i, dto.rank[i]);
			}
			
			json.put("type", "fgame")
			.put("profile", dto.profile)
			.put("name", dto.name)
			.put("artistName", dto.artistName)
			.put("score", dto.score)
			.put("desc", dto.desc)
			.put("kind", dto.kind)
			.put("rank", jsonArray);
			
			JSONArray imageArray = new JSONArray();
			// Both branches put the array, so "addedImages" is always present: the images in
			// order, or an empty array when the list is null or empty.
			if(dto.addedImages != null && !dto.addedImages.isEmpty()) {
				for(int i =0; i< dto.addedImages.size(); ++i) {
					imageArray.put(i, dto.addedImages.get(i));
				}
				json.put("addedImages", imageArray);
			}
			else {
				json.put("addedImages", imageArray);
			}
		} catch (JSONException e) {
			Log.e("JSON", "error : " + e.getMessage());
			e.printStackTrace();
			json = null;
		}
		return json;
	}
	
	/**
	 * Returns null if anything throws. "rank" is required: optJSONArray gives null when it is
	 * missing, the length call then throws, and the whole result becomes null. "addedImages" is
	 * optional.
	 */
	public static ContentGameBio fromGameBioJson(JSONObject json) {
		ContentGameBio dto = null;
		try {
			dto = new ContentGameBio();
			dto.profile 	= json.optString("profile");
			dto.name        = json.optString("name");
			dto.artistName	= json.optString("artistName");
			dto.score		= json.optInt("score");
			dto.desc 		= json.optString("desc");
			dto.kind		= json.optString("kind");
			
			JSONArray rankArr = json.optJSONArray("rank");
			for(int i =0; i < rankArr.length(); ++i) {
				// Stops after four entries, matching the four that toGameBioJson writes; any
				// further entries are ignored.
				if(i == 4) break;
				dto.rank[i] = rankArr.getString(i);
			}
			
			JSONArray addedImg = json.optJSONArray("addedImages");
			if(addedImg != null) {
				for(int i=0; i<addedImg.length(); ++i) {
					dto.addedImages.add(addedImg.getString(i));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			dto =null;
		} catch (Exception e) {
			e.printStackTrace();
			dto =null;
		}
		return dto;
	}
}
