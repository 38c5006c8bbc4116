/*
 * Requests the native ad list for the current artist and language, then replaces NativeAdInfo's
 * shared list with the parsed entries.
 */
package io.bluemoon.helper;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import io.bluemoon.common.network.RetrofitUtil;
import io.bluemoon.common.network.SimpleCallback;
import io.bluemoon.common.network.api.FandomService;
import io.bluemoon.utils.LocaleUtil;
import io.bluemoon.utils.NativeAdInfo;

public class NativeAdHelper {

	/**
	 * Loads the artist's native ads into NativeAdInfo, where the timeline places them.
	 */
	public static void onSplash(Context context)
	{
		RetrofitUtil.create(FandomService.AdInterface.class).getNativeAd(ArtistHelper.NOW_ARTIST_ID, LocaleUtil.getLanguageCode().value)
				.enqueue(new SimpleCallback<JsonElement>() {
					@Override
					public void onSuccess(JsonElement body) {
						if (body == null || !body.getAsJsonObject().has("items"))
							return;
						// The list is cleared only once the body holds an items array, so a null
						// or item-less response keeps the previous ads, while an empty array still
						// empties the list.
						NativeAdInfo.getInstance().getList().clear();
						for (JsonElement item : body.getAsJsonObject().getAsJsonArray("items"))
							NativeAdInfo.getInstance().getList().add(new Gson().fromJson(item, IMNativeAdHelper.IMNativeAdDTO.class));
					}
				});
	}
}
