/*
 * Background worker that hands each incoming push to a receiver chosen by the "messageType" extra.
 * Every intent first initializes the application object. The type is then compared with the
 * MessageType names and a separate test type. A matching type creates a new receiver and calls its
 * onReceive with this service and the handler built with the service. The test, LockThemeAuth and
 * unknown types do nothing.
 */
package io.bluemoon.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;

import io.bluemoon.application.FandomBaseApplication;
import io.bluemoon.gcm.noti.ReceiverSchedule;

public abstract class GCMIntentBaseService extends IntentService {

	public GCMIntentBaseService() {
		super("GCMIntentService");
	}
	
	public Handler handler = new Handler();
	/**
	 * Static, so note receipts are serialized across all instances of this service class in the
	 * process.
	 */
	private static final Object lock = new Object();
	private enum MessageType{
		Board_Comment
		, Schedule
		, Note_Sent
		, Communicate
		, StarSNS
		, Post
		, Common
		, LockThemeAuth};

	/**
	 * Checked directly rather than through MessageType; a push with this type is dropped without
	 * any action.
	 */
	private String TestMessageType = "TestPush2";
	
	
	@Override
	protected void onHandleIntent(Intent intent) {
		if (getApplication() != null)
			 ((FandomBaseApplication) getApplication()).init();
		
		// getExtras() must not be null here; a missing type matches no branch and the intent is
		// ignored.
		String messageType = intent.getExtras().getString("messageType");
		if(MessageType.Board_Comment.name().equals(messageType)){
			new ReceiverBoardComment().onReceive(this, handler, intent);
		}else if(MessageType.Note_Sent.name().equals(messageType)){
			synchronized ( lock ) { 
				new ReceiverNote().onReceive(this, handler, intent);
			}
		}else if(MessageType.Communicate.name().equals(messageType)){
			new ReceiverCommunicate().onReceive(this, handler, intent);
		}else if(MessageType.StarSNS.name().equals(messageType)){
			new ReceiverStarSNS().onReceive(this, handler, intent);
		}else if(TestMessageType.equals(messageType)){
			// test push: ignored
		}else if(MessageType.Post.name().equals(messageType)){
			new ReceiverPost().onReceive(this, handler, intent);
		}else if(MessageType.Common.name().equals(messageType)){
			new ReceiverCommon().onReceive(this, handler, intent);
		}else if(MessageType.LockThemeAuth.name().equals(messageType)){
			// ignored
		}
		else if(MessageType.Schedule.name().equals(messageType)){
			new ReceiverSchedule().onReceive(this, handler, intent);
		}
	}
}
