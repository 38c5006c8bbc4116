/*
 * Fills a static, process-wide SparseArray of A/B test server settings, keyed by test id, from a
 * JSON array whose elements carry id, status and recordFandomLog.
 */
package io.bluemoon.helper;

import android.util.SparseArray;

import io.bluemoon.db.dto.ABTestServerSettingDTO;
import io.bluemoon.db.dto.ABTestStatus;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ABTestHelper
{
	public static final SparseArray<ABTestServerSettingDTO> saServerSetting;
	static {
		saServerSetting = new SparseArray<ABTestServerSettingDTO>();
	}

	/**
	 * Adds to what is already stored and never clears it; SparseArray.append stores a repeated id
	 * over the earlier entry. A JSONException from a missing or mistyped field ends the loop,
	 * keeping the entries appended before the bad element.
	 */
	public static void parseServerSetting(JSONArray ab_test)
	{
		try {
			for (int i = 0; i < ab_test.length(); i++) {
				JSONObject obj = ab_test.getJSONObject(i);
				int id = obj.getInt("id");
				ABTestStatus status = ABTestStatus.fromString(obj.getString("status"));
				boolean recordFandomLog = obj.getBoolean("recordFandomLog");

				saServerSetting.append(id, new ABTestServerSettingDTO(status, recordFandomLog));

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

}
