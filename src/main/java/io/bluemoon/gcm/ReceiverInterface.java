package io.bluemoon.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

/**
 * 푸시 수신 처리 추상 클래스
 */
public abstract class ReceiverInterface {
	
	// message id 별 처리하기 위한 변수 정의
	protected String from; // sender
	protected long send_time; // sender send time
	protected String message_id; // message id
	protected int wakelockid; // wake lock id
	protected String collapse_key; // collapse key

	public abstract void onReceive(Context context, Handler handler, Intent intent);
	
	/**
	 * Reads the standard push metadata; failures are swallowed, so fields keep their previous
	 * values.
	 */
	protected void parse(Bundle b) {
		try
        {
            from                = b.getString("from");
            // Defaults to 0 when the push carries no send time.
            send_time           = b.getLong("google.sent_time", 0);
            message_id          = b.getString("google.message_id");
            wakelockid          = b.getInt("android.support.content.wakelockid");
            collapse_key        = b.getString("collapse_key");
        }
        catch (Exception e)
        {
            //ignore
        }
	}
}
