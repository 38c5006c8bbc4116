/*
 * Keeps shared ad-request state behind one lazily created instance: the publisher, media and
 * section codes, the cached advertising ID and device info. It also decides whether an ad slot may
 * show. setAdViewCode stores the three codes, then calls requestConf. requestConf uses stored
 * timestamps to choose between fetching configuration, fetching a package target list, or
 * finishing at once; when it finishes, checkInterval's result goes to the caller's listener. The
 * advertising ID is read from AdPreferences under "ad_id" and refreshed by GetAdvertisingIdTask,
 * and fresh values are written back on a worker thread. Every field is public and mutable, so all
 * callers of getInstance share and can overwrite them.
 */
package com.dorretec.android.share;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.dorretec.android.bean.DeviceInfoBean;
import com.dorretec.android.listner.AdvertisingIdListener;
import com.dorretec.android.util.AdPreferences;
import com.dorretec.android.util.AdvertisingIdClient;
import com.brilavik.common.MzLog;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ShareUtil {

	/** Section parameter */
	public String m_section = "";

	/** publisher parameter */
	public String m_publisher = "";

	/** media_code parameter */
	public String m_media = "";
	
	/**
	 * Holds the single instance; it stays null until the first getInstance call.
	 */
	private static ShareUtil mShareInstance = null;
	
	/** 광고 아이디 값을 얻기 위한 변수*/
	public String advertise_ID = "";
	
	/** 광고 아이디 값 get을 얻기 위해 사용하는 객체*/
	public AdPreferences preference = null;	
	
	/** 단말정보 값을 얻기 위한 객체 */
	public DeviceInfoBean DeviceBean = null;
	
	/** 메인 Looper에 연결된 Handler*/
	public Handler mConfhandler = new Handler(Looper.getMainLooper());
	
	/**
	 * Creates the instance on the first call and hands back the stored reference on later calls.
	 */
	public static ShareUtil getInstance() {
		if (mShareInstance == null) {
			mShareInstance = new ShareUtil();
		}
		return mShareInstance;
	}
	
	/**
	 * 단말 정보가 담긴 파라미터 가져옴.
	 * */
	public String getDeviceInfo(Context ctx, String sdkType) {
		
		// The bean is created lazily and reused, and getResponseFormat shares the same object.
		if(DeviceBean == null) {
			DeviceBean = new DeviceInfoBean();
		}
		return DeviceBean.getDeviceParam(ctx, sdkType);
	}

	/** 구글 광고아이디 가져옴. */
	public String getgoogleAdvertiseID(Context ctx) {
		
		// A new AdPreferences is built on each call; if "ad_id" is absent, advertise_ID keeps its
		// earlier value, which starts as "".
		preference = new AdPreferences(ctx);
		if(preference != null && preference.exist("ad_id")) {
			advertise_ID = preference.getString("ad_id");
		}
		
		return advertise_ID;
	}	

    /** type 서버 응답 데이터 형식 */
    public String getResponseFormat() {
    	
    	if(DeviceBean == null) {
    		DeviceBean = new DeviceInfoBean();
    	}
    	
		return DeviceBean.getResponseFormat();
	}   
    
    /** asynctask를 이용하여 광고식별자 가져오기. */
	public void getAdvertisingId(final Context ctx) {
		
		// The stored ID is read on a worker thread, so the calling thread does not do the
		// preference read itself.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				preference = new AdPreferences(ctx);
				if(preference != null && preference.exist("ad_id")) {
					advertise_ID = preference.getString("ad_id");
				}
			}
		}).start();
		
		// The task fetches a fresh ID; its callback overwrites advertise_ID and saves it to
		// "ad_id" on another thread, but only when preference has been assigned.
		GetAdvertisingIdTask task = new GetAdvertisingIdTask(ctx, new AdvertisingIdListener() {
			
			@Override
			public void onReceivedAdvertisingId(AdvertisingIdClient.AdInfo adInfo) {
				// When adInfo is null, no ID is stored.
				if(adInfo != null) {
					advertise_ID = adInfo.getId();
					
					if(preference != null) {
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								preference.setString("ad_id", advertise_ID);
							}
						}).start();
					}
				}
			}
		});
		// Starts the fetch; it runs alongside the worker thread above.
		task.execute();		
	}

	/**
	 * 광고아이디를 결과값으로 넘겨받아야 하는 경우 사용됨.
	 * 먼저 저장된 광고아이디가 있는지 체크한 후 없으면 asynctask를 이용해서 광고식별자 가져오고
	 * 있다면 그 값을 그대로 넘겨줌.
	 * */
	public void getAdvertisingIdForResult(final Handler mainHandler, final Context ctx, final OnAdvertisingIdListener listener) {
		// Assigned here so the callback's null check can pass even before the worker thread below
		// assigns preference again.
		preference = new AdPreferences(ctx);
		 // Built now but started only when no ID is stored; see the worker thread below.
		 final GetAdvertisingIdTask task = new GetAdvertisingIdTask(ctx, new AdvertisingIdListener() {
			
			@Override
			public void onReceivedAdvertisingId(AdvertisingIdClient.AdInfo adInfo) {
				// A valid result is saved first, and only then posted to the listener through
				// mainHandler.
				if(adInfo != null) {
					advertise_ID = adInfo.getId();
					
					if(preference != null) {
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								preference.setString("ad_id", advertise_ID);
								/** 컬백은 mainHandler를 통해 메인 스레드에서 이루어짐.*/
								mainHandler.post(new Runnable() {
									
									@Override
									public void run() {
										listener.onAdvertisingId(advertise_ID);
									}
								});
							}
						}).start();
					}
				} else {
					// With no result, the listener still gets advertise_ID, which holds whatever
					// value it had before ("" if none was ever set).
					mainHandler.post(new Runnable() {
						
						@Override
						public void run() {
							listener.onAdvertisingId(advertise_ID);
						}
					});
				}
			}
		});
		
		// If "ad_id" exists, its value goes straight to the listener and no fetch is made.
		// Otherwise task.execute is posted, so the task starts on mainHandler's thread.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				preference = new AdPreferences(ctx);
				if(preference != null) {
					if(preference.exist("ad_id")) {
						advertise_ID = preference.getString("ad_id");
						mainHandler.post(new Runnable() {
							
							@Override
							public void run() {
								listener.onAdvertisingId(advertise_ID);
							}
						});
					} else {
						mainHandler.post(new Runnable() {
							
							@Override
							public void run() {
								task.execute();
							}
						});
					}					
				}
				
			}
		}).start();				
	}
	
	/**
	 * Called on the thread of the Handler passed to getAdvertisingIdForResult.
	 */
	public interface OnAdvertisingIdListener {
		void onAdvertisingId(String advertisingId);
	}
	
	/** 
	 * 컨피규레이션 정보 요청에 대한 컬백 수신 
	 */
	public interface RequestConfCompleteListener {
		void onReqeustConfComplete();
	}
	
	/**
	 * 컨피규레이션 정보 요청
	 * @param ctx : 호출한 클래스 정보
	 * @param type : 광고 타입
	 * @param media_type : 미디어 타입
	 * @param codeType : 코드 타입
	 * @param confCompleteListener : 컨피규레이션 요청 완료 리스너
	 */
	public void requestConf(final Context ctx, int type, int media_type, String codeType, final RequestConfCompleteListener confCompleteListener) {
		
		/** Conf 설정*/
		try {
			// "conf_period" holds the epoch millisecond time from which a refresh is allowed. When
			// it is unset, currentTimeSumPeriod equals currentTime, so the >= check below passes
			// and configuration is requested.
			long currentTime = Calendar.getInstance().getTimeInMillis();
			long currentTimeSumPeriod = currentTime;
			if(Track.getInstance().getPreferences(ctx, "conf_period") != null && !"".equals(Track.getInstance().getPreferences(ctx, "conf_period"))) {
				if(Track.getInstance().getPreferences(ctx, "conf_period").length() > 0) {
					currentTimeSumPeriod = Long.parseLong(Track.getInstance().getPreferences(ctx, "conf_period"));
				}
			}

			MzLog.i("config : currentTime : " + currentTime);
			MzLog.i("config : currentTimeSumPeriod : " + currentTimeSumPeriod);

			// publisher, media 빈 값 예외처리
			if (!"".equals(m_publisher) && !"".equals(m_media)) {
				// For example, if conf_period is 5000 ms after now, configuration is skipped and
				// the package target list branch runs.
				if (currentTime >= currentTimeSumPeriod) {
					// 설정값 요청
					Track.getInstance().requestConf(ctx, m_publisher, m_media,
							m_section, type, media_type, codeType, new Track.TrackCompleteListener() {
								
								@Override
								public void onTrackComplete() {
									confCompleteListener.onReqeustConfComplete();
								}
							});
				} else {
					/** 패키지 타겟 리스트 적용 **/
					MzLog.d("pkg_target_period : " + Track.getInstance().getPreferences(ctx, "pkg_target_period"));

					// The target list is used only when "pkg_target_period" is non-empty and
					// "pkg_flag" is true.
					boolean isTrack = false;
					if(Track.getInstance().getPreferences(ctx, "pkg_target_period") != null && !"".equals(Track.getInstance().getPreferences(ctx, "pkg_target_period"))) {
						MzLog.d("pkg_flag : " + Track.getInstance().getAppPreferencesBoolean(ctx, "pkg_flag"));
						isTrack = Track.getInstance().getAppPreferencesBoolean(ctx, "pkg_flag");
					}

					if (isTrack) { // 패키지타겟리스트 사용하면
						MzLog.i("패키지 타겟 리스트사용");
						Calendar cal = Calendar.getInstance();
						if(Track.getInstance().getPreferences(ctx, "pkg_target_period") != null && !"".equals(Track.getInstance().getPreferences(ctx, "pkg_target_period"))) {
							long currentMille = cal.getTimeInMillis();
							long saveMille = Long.valueOf(Track.getInstance().getPreferences(ctx, "pkg_target_period"));
							MzLog.i("currentMille : " + currentMille);
							MzLog.i("saveMille : " + saveMille);
							// Requests the list once the current time passes the stored time; at
							// or before it, the listener is called directly.
							if (currentMille > saveMille) {
								// 패키지 타겟 리스트 요청
								MzLog.i("패키지 타겟 리스트 요청");
								Track.getInstance().SendTagetRequest(ctx,
										m_publisher, m_media, codeType, new Track.TrackCompleteListener() {
											
											@Override
											public void onTrackComplete() {
												confCompleteListener.onReqeustConfComplete();
											}
										});
								
							} else {
								MzLog.i("패키지 타겟 리스트 요청할 시간이 아님");
								confCompleteListener.onReqeustConfComplete();
							}
						} else {
							MzLog.i("아무값도 없어 패키지 타겟 리스트 요청");
							Track.getInstance().SendTagetRequest(ctx,
									m_publisher, m_media, codeType, new Track.TrackCompleteListener() {
										
										@Override
										public void onTrackComplete() {
											confCompleteListener.onReqeustConfComplete();
										}
									});
						}
						
					} else {
						MzLog.i("패키지 타겟 리스트 미사용");
						confCompleteListener.onReqeustConfComplete();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			MzLog.i("Exception :" + "패키지 타겟 리스트 요청");
			Track.getInstance().SendTagetRequest(ctx,
					m_publisher, m_media, codeType, new Track.TrackCompleteListener() {
						
						@Override
						public void onTrackComplete() {
							confCompleteListener.onReqeustConfComplete();
						}
					});
		}		
	}
	
	/**
	 * Adview 셋팅 완료 컬백 
	 */
	public interface AdViewCodeCompleteListener {
		void AdViewCodeComplete(boolean result);
	}	
	
    /** 설정 값 가져오기 */
    public String getPreferences(Context context, String name, String key) {

        // Mode 0 is Context.MODE_PRIVATE; a missing key returns "".
        SharedPreferences pref = context.getSharedPreferences(name, 0);
        return pref.getString(key, "");
    }
    
    /** 설정 값 저장 */
    public void savePreferences(Context context, String name, String key, String data) {

        SharedPreferences pref = context.getSharedPreferences(name, 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, data);
        // commit writes synchronously on the calling thread; its boolean result is not checked.
        editor.commit();
    }
    
    /** gps 위치 전송 여부 */
    public String getIsGPS(Context ctx) {
    	
		// Gives "1" only when the stored value is exactly "1"; any other value, including "",
		// gives "0".
		String locFlag = getPreferences(ctx, "Loaction", "Loaction");
		if(locFlag != null && "1".equals(locFlag)) {
			locFlag = "1";
		} else {
			locFlag = "0";
		}
		
		return locFlag;
	}

	/** 모델명 */
	public String getModel() {
		// Removes every space from the model name, so "A B 1" becomes "AB1".
		return Build.MODEL.replaceAll(" ", "");
	}

	/** app기종 정보. */
	public String getDeviceHeader() {
		
		// Builds a string of the form "<model> <release> Android MezzoSDKVer=2.0".
		StringBuilder sb = new StringBuilder()
		.append(getModel()).append(" ")
		.append(Build.VERSION.RELEASE).append(" ")
		.append("Android ").append("MezzoSDKVer=").append("2.0");
		
		return sb.toString();
	}
    
    /** config 요청 후 데이터 셋팅하여 전달 */
	public void setAdViewCode(final Context ctx, String publisher, String media, String section,
			int type, final int media_type, final String codeType,
			final AdViewCodeCompleteListener listener) {
		
		/** 셋팅*/
		m_publisher = publisher;
		m_media = media;
		m_section = section;
		
		// The codes must be set before this call, because requestConf and checkInterval read the
		// fields rather than parameters.
		requestConf(ctx, type, media_type, codeType, new RequestConfCompleteListener() {
			
			@Override
			public void onReqeustConfComplete() {
				listener.AdViewCodeComplete(checkInterval(ctx, media_type, codeType));
			}
		});
	}
	

	/**
	 * Returns false only when a time is stored for this slot, the interval is positive and the
	 * elapsed seconds are at most the interval. In every other case without an exception, it
	 * records the current time and returns true. An exception returns true without saving.
	 */
	private boolean checkInterval(Context con, int code,String type) {
		try {

			// Uses 12-hour hours plus an AM/PM marker in the default locale; the stored time is
			// parsed back with the same pattern.
			SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd a hh:mm:ss", Locale.getDefault());
			Date date = new Date();			
			String strDate = sf.format(date);//시분초 표시							
			// Publisher "p", media "m", section "s", code 1 and type "T" give the key
			// "ad_timepms_1_T".
			String ad_code = "ad_time" + m_publisher + m_media + m_section + "_" + code + "_" + type;
			if(!"".equals(Track.getInstance().getPreferences(con, ad_code))) {

				String pref_time = Track.getInstance().getPreferences(con, ad_code);
				
				if(pref_time == null || "".equals(pref_time)) {
					Track.getInstance().savePreferences(con, ad_code, strDate);
					return true;					
				}			
				ParsePosition pos = new ParsePosition(0);
				// If pref_time does not match the pattern, parse returns null, getTime throws, and
				// the catch returns true.
				long startTime = sf.parse(pref_time, pos).getTime();

				Calendar cal = Calendar.getInstance();
				long endTime = cal.getTime().getTime();
				// With an interval of 60, 90 elapsed seconds pass the check, while 30 elapsed
				// seconds return false with needtime 30.
				long sec = (endTime - startTime)/1000;		

				//## 광고 인터벌(초) Check
				MzLog.d("interval_sec : " + m_publisher + ", " + m_media + ", " + m_section + ", " + code + ", " + type);
				String pref_interval = Track.getInstance().getInterval(con, m_publisher, m_media, m_section, code, type);
				// A non-numeric interval throws here; the catch then returns true without updating
				// the stored time.
				int interval_sec = Integer.valueOf(pref_interval);
				MzLog.d("interval_sec : " + interval_sec);
				if(interval_sec > 0 ) { 
					if (sec <= interval_sec)  {

						long needtime = interval_sec-sec;			
						MzLog.i("It need interval Time (" + needtime + ")sec");
						return false;
					} else {
						MzLog.i("sectime : " + sec);
					}
				} else {
					MzLog.i("interval pass");
				}

			} 
			// Reached on first use or once the interval has passed, so the next interval counts
			// from now. The false path leaves the old time in place.
			Track.getInstance().savePreferences(con, ad_code, strDate);			


		} catch (Exception e) {
			e.printStackTrace();
		}

		return true;
	}   
	/** string 데이터가 null 또는 빈 값인지 체크해서 결과값 전달*/
	public boolean stringCheck(String data) {

		// True only for a value that is neither null nor "".
		boolean result = false;
		if(data != null && !"".equals(data)) {
			result = true;
		}

		return result;
	}	
}
