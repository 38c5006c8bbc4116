/*
 * Callback for upload outcomes: subclasses must handle completion with one ImageInfoDTO or an
 * array of them, while the confirm, format-error, over-size and failure hooks do nothing by
 * default.
 */
package io.bluemoon.fileuploader;

import io.bluemoon.db.dto.ImageInfoDTO;

import org.json.JSONObject;

public abstract class FileUploaderListener {

	public abstract void OnCompleted(ImageInfoDTO imageURL);
	public abstract void OnCompleted(ImageInfoDTO[] imageURLAry);
	
	public void OnNotConfirm(int captionUrlAryIndex, String imagePath, String action){}
	public void OnConfirm(JSONObject captionUrlAry,int captionUrlAryIndex, String imagePath, String action){}

	public void OnFormatError(Integer errorCode){}

	public void OnOverSize(){}
	public void OnFailed(){}
}
