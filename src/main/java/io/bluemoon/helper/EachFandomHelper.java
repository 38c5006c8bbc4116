/*
 * Builds the FandomInfoBaseDTO for this app's single fandom from a fixed artist ID, the localized
 * starName string and a true flag, creating a new object on each call.
 */
package io.bluemoon.helper;

import android.content.Context;

import com.daltator.gotsevenFandom.R;

import io.bluemoon.db.dto.FandomInfoBaseDTO;

public class EachFandomHelper
{
	public static FandomInfoBaseDTO getFandomInfoBaseDTO(Context context){
		FandomInfoBaseDTO fandomInfoBasedDTO = new FandomInfoBaseDTO(
				366928,
				context.getString(R.string.starName),
				true);

		return fandomInfoBasedDTO;
	}

}
