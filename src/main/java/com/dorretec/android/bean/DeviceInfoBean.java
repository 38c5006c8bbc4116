/*
 * Collects app, device, network, locale and location attributes from Android system services into
 * public string fields, then serializes some of them as an ampersand-joined query fragment for an
 * ad request. getDeviceParam fills most fields only when MZUtils.checkNullString flags them as
 * unset, so values set by a caller or by an earlier call on the same instance are kept. u_gps_flag
 * and d_orientation are reassigned on every call, and the network fields whenever a connection is
 * detected. The public helper getters each query one system service and turn most failures into an
 * empty or default string.
 */
package com.dorretec.android.bean;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.dorretec.android.share.ShareUtil;
import com.brilavik.common.MZUtils;
import com.brilavik.common.MzLog;
import com.brilavik.common.TraceGPS;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DeviceInfoBean {
	// request parameter
	public String[] format ={"json", "xml", "html", "js"};
	/**
	 * Entry 0 ("video/mp4") becomes the default i_product in getDeviceParam.
	 */
	public String[] videoformat ={"video/mp4", "video/x-ms-wmv", "video/x-flv"};

	
	//필수
	public String d_app_name = ""; //앱이름                           
	public String d_app_ver = "";  // 앱 버전     
	public String d_app_id = "";  //  앱 ID
	public String a_sspid = "";  //  SSP 단말 ID
	public String i_request_id = "";   //광고 요청 ID (UUID정보를 요청 할 때 마다 생성함.)
	public String i_response_format = "";  //응답 포맷 (xml, json 등을 선언 함. 기본값 “json”)
	/**
	 * getDeviceParam defaults this to "2" when sdkType is "4" and to "1" otherwise.
	 */
	public String i_product_type = ""; // 비디오 상품인지 배너 상품인지 구별  1 = 배너 2 = 비디오 3 = 웹페이지 최대 2가지 중복 가능
	public String i_product_attr = ""; //광고 형태   1 : 일반배너, 2 : M DSP 3 : 앰투앰 Deprecated – productType 에서 위 값들을 결정함 중요(4 = 비디오  5 = M-Advance)
	public String i_product = ""; //  비디오 형태   video/mp4,video/x-ms-wmv,...

	public String i_banner_w = ""; // 기기의 광고 영역 폭 I_BANNER_POS=TOPLEFT 일 때의 width값
	public String i_banner_h = ""; // 기기의 광고 영역 높이  I_BANNER_POS=TOPLEFT 일 때의 height값 
 
	public String i_video_mims = "";  // 비디오 MIME type   i_product과 같음. - - mims 사용
	public String i_video_maxduration = ""; // Video Max Duration (Sec) Default 값 설정
	public String i_video_minduration = ""; // Video Min Duration (Sec) Default 값 설정
	public String i_video_w = "";  // Video Width 값 사용 x I_ROLLING_IMG_W 값과 동일하게 사용
	public String i_video_h = ""; //  Video Height 값 사용 x I_ROLLING_IMG_H 값과 동일하게 사용
	public String i_video_startdelay = ""; // Video 몇 초 후 호출하는지.. (ex 5) Default 값 설정
	public String i_video_maxbitrate = "";  // Video의 최대 비트레이트 Default 값 설정
	public String i_video_minbitrate = ""; //  Video의 최소 비트레이트 Default 값 설정
	public String i_video_delivery = "";//  형태 Flash 는 해당 기능 불가     1, 4 - Pregressive 2, 5 - streaming
	public String i_video_category = ""; // 카테고리

	public String d_adid = ""; // Google Advertise ID
	public String d_geo_country = ""; //  국가정보  2 or 3자리 국가코드
	public String d_geo_city = ""; //  도시정보  IP 분석으로 도시정보까지 가져옴

	public String d_geo_region = ""; //  지역(시/도)  E.g. 서울
	public String d_geo_zip = "";   //  우편번호 2,3,5 or 6자리
	public String d_geo_lat = "";  //  위도  위치정보 사용 허가 시만 사용
	public String d_geo_lon = "";  //  경도  위치정보 사용 허가 시만 사용
	public String u_gps_flag = ""; // gps 사용 유무 값    

	// 중요
	public String d_screen = ""; // Screen Dimension
	public String d_maker = "";
	public String d_model = "";
	public String d_network = "";
	public String d_network_index = "";
	public String device_network = "";
	public String d_carrier = "";
	/**
	 * Preset here and never filled by getDeviceParam, so d_os in the output is "Android" unless a
	 * caller changes it.
	 */
	public String d_os = "Android";  //axTag=Android, ios=iOS
	public String d_osv = "";
	public String d_w = "";
	public String d_h = "";
	/**
	 * 0 marks the value as unset, and getDeviceParam then replaces it with the display's
	 * densityDpi.
	 */
	public int d_densty = 0;  // ex) 160,240,320
	public String d_orientation = "";
	public String d_language = "";  
	public String d_sdk_v = "1";
	
	public String d_mcc = ""; // Mobile Country Code(mcc) (안드 전용)
	public String d_mnc = ""; // Mobile Network Code(mnc) (안드 전용)

	public String u_age = "";  //  사용자 나이  (int), 당사에서 임의로 정하지 않음.
	public String u_gender = "";// 사용자 성별     M:남,  F:여,  M되도록 서비스 쪽과 적절한 협의후 결정

	private List<String> params;

	public DeviceInfoBean() {
		if(this.params == null) this.params = new ArrayList<String>();

	}
	
	/**
	 * Defaults the format to format[0] ("json") and stores it on the field, so later calls return
	 * the same value. With nothing set, the result is "i_response_format=json".
	 */
	public  String getResponseFormat(){
		if(MZUtils.checkNullString(this.i_response_format)) this.i_response_format = format[0];
		return "i_response_format="+this.i_response_format;
	}

	/**
	 * Fills every unset field, then delegates to makeDeviceParam, which formats the result.
	 * sdkType "4" changes two things: the product type and whether video dimensions are written
	 * out. The Context must be able to reach the window, connectivity and telephony services.
	 */
	public String getDeviceParam(Context context, String sdkType){
		// getAppName already returns the label URL-encoded, so this trim only affects the encoded
		// text.
		if(MZUtils.checkNullString(this.d_app_name)) this.d_app_name = getAppName(context).trim();
		// Flag 0 yields the versionName and flag 1 the packageName of the running app.
		if(MZUtils.checkNullString(this.d_app_ver)) this.d_app_ver = getPackageType(context,0);
		if(MZUtils.checkNullString(this.d_app_id)) this.d_app_id = getPackageType(context,1);
		if(MZUtils.checkNullString(this.a_sspid)) this.a_sspid = "";


		// For example, sdkType "4" gives "2", while "1", "6" or null all give "1", because
		// "4".equals tolerates null.
		if(MZUtils.checkNullString(this.i_product_type)){  // 1 : banner   2 : video  3 : landing   							
			if ("4".equals(sdkType))	this.i_product_type = "2";
			else				this.i_product_type = "1";	//배너
		}
		// The raw sdkType is kept as the attribute, e.g. "6" stays "6".
		if(MZUtils.checkNullString(this.i_product_attr)) this.i_product_attr = sdkType;
		if(MZUtils.checkNullString(this.i_product)) this.i_product = videoformat[0];


		if(MZUtils.checkNullString(this.i_video_mims)) this.i_video_mims = "";
		if(MZUtils.checkNullString(this.i_video_maxduration)) this.i_video_maxduration = "";
		if(MZUtils.checkNullString(this.i_video_minduration)) this.i_video_minduration = "";

		// Both video dimensions are re-read if either is missing, and d_w/d_h are assigned only in
		// this branch. If a caller pre-sets both i_video_w and i_video_h, d_w/d_h keep their
		// earlier values, possibly empty. For example, a 1080×1920 display stores "1080" and
		// "1920" in both pairs.
		if(MZUtils.checkNullString(this.i_video_w) || MZUtils.checkNullString(this.i_video_h)){
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			Display Disp = wm.getDefaultDisplay();
			if(Disp != null) {
				int lcdWith = Disp.getWidth();
				int lcdHeight = Disp.getHeight(); 
			
				this.i_video_w = Integer.toString(lcdWith);
				this.i_video_h = Integer.toString(lcdHeight);
				
				this.d_w = Integer.toString(lcdWith);
				this.d_h = Integer.toString(lcdHeight);
						
				MzLog.ntlog("i_video_w : "+i_video_w);
				MzLog.ntlog("i_video_h : "+i_video_h);
			}
		}

		if(MZUtils.checkNullString(this.i_video_startdelay)) this.i_video_startdelay = ""; // ex) 5
		if(MZUtils.checkNullString(this.i_video_maxbitrate)) this.i_video_maxbitrate = "";
		if(MZUtils.checkNullString(this.i_video_minbitrate)) this.i_video_minbitrate = "";



		// Only the exact string "1" enables location. Any other value, including null, sets
		// u_gps_flag to "0" and leaves the geo fields untouched.
		String locFlag = ShareUtil.getInstance().getIsGPS(context);

		if("1".equals(locFlag)){
			// The geo fields copy TraceGPS static values as they are at this moment, and only if
			// not already set.
			if(MZUtils.checkNullString(this.d_geo_zip)) this.d_geo_zip = TraceGPS.mUzipcode;// 우편번호 2,3,5 or 6자리
			if(MZUtils.checkNullString(this.d_geo_lat)) this.d_geo_lat = TraceGPS.m_strlatitude; //   위도  위치정보 사용 허가 시만 사용
			if(MZUtils.checkNullString(this.d_geo_lon)) this.d_geo_lon = TraceGPS.m_strlongitude; //   경도  위치정보 사용 허가 시만 사용
			this.u_gps_flag = "1";
		}else{ 
			this.u_gps_flag = "0";
		}

		if(MZUtils.checkNullString(this.d_screen)){
			// Default screen value "1", per the 0:2D / 1:3D note.
			this.d_screen = "1";    //0:2D 1:3D
		}

		if(MZUtils.checkNullString(this.d_maker)){
			// Spaces are removed so the value contains no blanks when appended to the query, e.g.
			// "AB 12" becomes "AB12".
			String strMaker = Build.MANUFACTURER.replaceAll(" ", "");						
			this.d_maker = strMaker;
		}
		if(MZUtils.checkNullString(this.d_model)){
			String strModel =  Build.MODEL.replaceAll(" ", "");			
			this.d_model = strModel;
		}
		
		// Wi-Fi is checked first, then mobile, so when both are connected the mobile values
		// overwrite the Wi-Fi ones. When neither is connected, d_network and d_network_index keep
		// whatever they held before.
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if(connectivityManager != null){
			NetworkInfo wInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo.State wState = wInfo != null ? wInfo.getState() : null;
			if (wState == NetworkInfo.State.CONNECTED || wState == NetworkInfo.State.CONNECTING) {
				this.d_network_index = "2";
				// "2" marks Wi-Fi, and the network's type name is sent as d_network.
				this.d_network = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getTypeName();
			}
			try{ 
				// getNetworkInfo(TYPE_MOBILE) returns null on devices without a mobile radio. The
				// resulting exception is swallowed, leaving the Wi-Fi or earlier values in place.
				NetworkInfo.State mState = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
				if (mState == NetworkInfo.State.CONNECTED || mState == NetworkInfo.State.CONNECTING) {
					// The index comes from getNetworkClass, and the name is the radio subtype
					// name.
					this.d_network_index = getNetworkClass(context);
					this.d_network = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getSubtypeName();
				}
			}catch(Exception e){ }
		}

				
		if(MZUtils.checkNullString(this.d_carrier)){
			this.d_carrier = getCarrier(context);
		}
		
		if(MZUtils.checkNullString(this.d_language)){
			// Only the language part of the system locale is kept, e.g. "ko" from a Korean locale.
			Locale systemLocale = context.getResources().getConfiguration().locale;
			this.d_language = systemLocale.getLanguage();
		}

		if(MZUtils.checkNullString(this.d_osv)){
			this.d_osv = android.os.Build.VERSION.RELEASE;
		}


		if(MZUtils.checkNullString(this.d_mcc)){
			// getTeleInfo slices the SIM operator string: flag 0 takes the MCC and flag 1 takes
			// the MNC.
			this.d_mcc = getTeleInfo(context, 0);
		}

		if(MZUtils.checkNullString(this.d_mnc)){
			this.d_mnc = getTeleInfo(context, 1);
		}

		if(this.d_densty == 0) {
			this.d_densty = context.getResources().getDisplayMetrics().densityDpi;			
		}

		// Recomputed every call, so rotating between requests is reflected.
		this.d_orientation = getOrientations(context);

		return makeDeviceParam(context, sdkType);
	}

	/**
	 * Appends parameters in a fixed order, each with a leading '&', so the caller can concatenate
	 * the result onto an existing query. Apart from the app name, which getAppName already
	 * encodes, values are appended without URL encoding. Video width and height are included only
	 * when sdkType is "4".
	 */
	private String makeDeviceParam(Context context, String sdkType){
		StringBuffer stb = new StringBuffer();
		stb.append("&d_app_name=").append(this.d_app_name);
		stb.append("&d_app_id=").append(this.d_app_id);
		stb.append("&d_app_ver=").append(this.d_app_ver);

		if ("4".equals(sdkType)) {
			stb.append("&i_video_w=").append(this.i_video_w);
			stb.append("&i_video_h=").append(this.i_video_h);			
		}

		stb.append("&d_screen=").append(this.d_screen);
		stb.append("&d_maker=").append(this.d_maker);
		stb.append("&d_model=").append(this.d_model);
		stb.append("&d_network_index=").append(this.d_network_index);
		stb.append("&d_network=").append(this.d_network);
		stb.append("&d_carrier=").append(this.d_carrier);
		stb.append("&d_os=").append(this.d_os);
		stb.append("&d_osv=").append(this.d_osv);
		stb.append("&d_w=").append(this.d_w);
		stb.append("&d_h=").append(this.d_h);
		stb.append("&d_densty=").append(this.d_densty);
		stb.append("&d_orientation=").append(this.d_orientation);
		stb.append("&d_language=").append(this.d_language);
		stb.append("&d_mcc=").append(this.d_mcc);
		stb.append("&d_mnc=").append(this.d_mnc);
		// A fixed value is written here rather than the d_sdk_v field.
		stb.append("&d_sdk_v=").append("102");
		stb.append("&u_gps_flag=").append(this.u_gps_flag);

		return stb.toString().trim();
	}

	/**
	 * Reads the application label for this package and URL-encodes it as UTF-8. For example, "My
	 * App" becomes "My+App". A missing package leaves the name as "", which encodes to "".
	 */
	public String getAppName(Context context){
		String appName="";
		try {
			appName = (String) context.getPackageManager().getApplicationLabel(
					context
					.getPackageManager()
					.getApplicationInfo(context.getPackageName(),PackageManager.GET_UNINSTALLED_PACKAGES));
		} catch (PackageManager.NameNotFoundException e) { }
		return getEncode(appName.trim());
	}

	/**
	 * Both branches read the same PackageInfo and differ only in the field returned. A lookup
	 * failure prints the stack trace and returns "".
	 */
	public String getPackageType(Context context, int flag){
		String pkgName = "";
		try {
			if(flag == 0) {
				PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),0);
				pkgName = info.versionName;
			} else {
				PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),0);
				pkgName = info.packageName;
			}
		}catch(PackageManager.NameNotFoundException e1) { e1.printStackTrace();       
		}
		return pkgName;
	}

	/**
	 * Returns the network operator name with spaces removed, upper-cased using the default locale,
	 * e.g. "ab tel" becomes "ABTEL". An empty name, a missing service or any exception all yield
	 * "".
	 */
	public String getCarrier(Context context) {
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (telephonyManager != null) {
				String telecom = telephonyManager.getNetworkOperatorName();
				if(telecom != null && telecom.length() > 0){
					telecom = telecom.replaceAll(" ", "");
					return telecom.toUpperCase(Locale.getDefault());
				}
			}
		}catch (Exception e) {}
		return "";
	}

	/**
	 * Trims, then UTF-8 URL-encodes the input. UTF-8 support is required on every Java platform,
	 * so the caught exception does not occur in practice.
	 */
	public String getEncode(String data){
		String strTmp="";
		try {
			strTmp = URLEncoder.encode(data.trim(),"UTF-8").trim();
		} catch (UnsupportedEncodingException e) {}
		return strTmp;
	}
	/**
	 * Maps the current telephony network type to an index string. HSPAP gives "5", IDEN gives "4"
	 * and LTE gives "6"; every other listed type, any unlisted type and any exception give "0".
	 */
	public String getNetworkClass(Context context) {
		String NetWorkClass = "0";
		try{
			TelephonyManager mTelephonyManager =  (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			int networkType = mTelephonyManager.getNetworkType();
			switch (networkType) {
			case TelephonyManager.NETWORK_TYPE_1xRTT:
				NetWorkClass = "0";
				break;
			case TelephonyManager.NETWORK_TYPE_CDMA:
				NetWorkClass = "0";
				break;
			case TelephonyManager.NETWORK_TYPE_EDGE:
				NetWorkClass = "0";
				break;
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
				NetWorkClass = "0";
				break;
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
				NetWorkClass = "0";
				break;
			case TelephonyManager.NETWORK_TYPE_GPRS:
				NetWorkClass = "0";
				break;
			case TelephonyManager.NETWORK_TYPE_HSDPA:
				NetWorkClass = "0";
				break;
			case TelephonyManager.NETWORK_TYPE_HSPA:
				NetWorkClass = "0";
				break;
			case TelephonyManager.NETWORK_TYPE_HSUPA:
				NetWorkClass = "0";
				break;
			case TelephonyManager.NETWORK_TYPE_UMTS:
				NetWorkClass = "0";
				break;
			case TelephonyManager.NETWORK_TYPE_EHRPD: // 14
				NetWorkClass = "0";
				break;
			case TelephonyManager.NETWORK_TYPE_EVDO_B: // 12
				NetWorkClass = "0";
				break;
			case TelephonyManager.NETWORK_TYPE_HSPAP: // 15
				NetWorkClass = "5";
				break;
			case TelephonyManager.NETWORK_TYPE_IDEN: // 11
				NetWorkClass = "4";
				break;
			case TelephonyManager.NETWORK_TYPE_LTE: // 13
				NetWorkClass = "6";
				break;
			default:
				NetWorkClass = "0";
			}
		}catch(Exception e){
		}
		return NetWorkClass;
	}

	/**
	 * Maps display rotation to "1" for 0° or 180° and "2" for 90° or 270°. Any other value keeps
	 * the default "1".
	 */
	public String getOrientations(Context context){
		String orientation = "1";
		WindowManager mWindowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		Display mDisplay = mWindowManager.getDefaultDisplay();
		int rotation = mDisplay.getOrientation();
		// 1 : portrait rotation, 2 : rotated by 90 or 270 degrees
		switch (rotation) {
		case Surface.ROTATION_0:
			orientation = "1";
			break;
		case Surface.ROTATION_90:
			orientation = "2";
			break;
		case Surface.ROTATION_180:
			orientation = "1";
			break;
		case Surface.ROTATION_270:
			orientation = "2";
			break;
		}
		return orientation;
	}

	/**
	 * The SIM operator string is the MCC followed by the MNC. Flag 0 returns the first three
	 * characters, and flag 1 returns characters 3 and 4. For example, "12345" gives "123" and
	 * "45". A null or too-short operator string throws, the exception is swallowed, and "" is
	 * returned.
	 */
	public String getTeleInfo(Context context, int flag){
		String telInfo = "";

		try{
			TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String operator = manager.getSimOperator();

			if(flag == 0){
				telInfo = operator.substring(0, 3);
			}else if(flag == 1){
				telInfo = operator.substring(3, 5);
			}
		}catch(Exception e){
		}

		return telInfo;
	}
}
