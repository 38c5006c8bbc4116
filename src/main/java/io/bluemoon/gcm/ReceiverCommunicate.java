/*
 * Turns an incoming communicate push into a CommunicateDTO and hands it to CommunicateActivity,
 * but only while that activity's static isLive flag is set. Extras are copied into a string map
 * and the typed fields are parsed from it. The sender is then screened against the deny list and
 * against the signed-in user before the activity is started with the DTO as an extra.
 */
package io.bluemoon.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.daltator.activity.login.MainUserCtrl;

import io.bluemoon.activity.communicate.CommunicateActivity;
import io.bluemoon.db.dao.DBHandler;
import io.bluemoon.db.dto.CommunicateDTO;

import java.util.HashMap;
import java.util.Set;

public class ReceiverCommunicate extends ReceiverInterface {

	/**
	 * One instance is kept by the receiver and overwritten on each call. Any parse failure returns
	 * early, so no activity is started with it.
	 */
	CommunicateDTO dto = new CommunicateDTO();
	HashMap<String, String> mapReceiveData;
	
	public void onReceive(Context context, Handler handler, Intent intent) {
		
		boolean isReadNow = CommunicateActivity.isLive;
		if (!isReadNow) {
			return;
		}
		
		// Intent Parsing
        Bundle b = intent.getExtras();
        Set<String> iterator = b.keySet();
        mapReceiveData = new HashMap<String, String>();
        
        for (String key: iterator) {
        	String value = b.getString(key);
        	mapReceiveData.put(key, value);
        }
        
        try {
        	// getString gives null for extras that aren't strings, so a missing, null or
        	// non-numeric id makes parsing throw and drops the push.
        	dto.communicateID = Long.parseLong(mapReceiveData.get("communicateID"));
        	dto.artistID = Integer.parseInt(mapReceiveData.get("artistID"));
        	dto.senderDBID = Integer.parseInt(mapReceiveData.get("senderDBID"));
        	dto.senderName = mapReceiveData.get("senderName");
        	dto.senderImgUrl = mapReceiveData.get("senderImgUrl");
        	dto.content = mapReceiveData.get("content");
        	dto.sendTime = mapReceiveData.get("sendTime");
        	dto.status = Integer.parseInt(mapReceiveData.get("status"));
        	dto.countryCode = mapReceiveData.get("countryCode");
        } catch (Exception e) {
        	return;
        }
        
        // 차단한 사람인지 체크
        if (DBHandler.getInstance().isDenyUser(dto.senderDBID)) {
        	return;
		}
        
        // 자기 자신이 보낸 메시지인지 체크
        if (MainUserCtrl.getInstance().userInfo.userIndex == dto.senderDBID) {
			return;
		}

    	Intent dataIntent = new Intent(context, CommunicateActivity.class);
    	dataIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	dataIntent.putExtra("CommunicateDTO", dto);
    	context.startActivity(dataIntent);
	}
}
