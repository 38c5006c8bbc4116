package kr.co.priretec.remonsdk.common;

import android.content.Context;
import android.graphics.Point;
import android.location.Address;
import android.location.Geocoder;

import java.util.List;

import kr.co.priretec.remonsdk.util.LocationUtil;
import kr.co.priretec.remonsdk.util.Log;
import kr.co.priretec.remonsdk.util.RemonDeviceUtil;
import kr.co.priretec.remonsdk.util.RemonUtil;

/**
 * 광고요청 및 파라미터를 생성한다.
 */
public class AdURL {
	
	static final String logTag = AdURL.class.getSimpleName();
	
	private static final String rsenseDomain = "adnetwork.example/";
	private static final String rsensePath = "rsense/rsense_remon_ad_xml.rc?";
	private static final String remonDomain = "adserver.example/";
	private static final String remonPath = "remon/remon_ad_xml.rc?";
	private static final String httpPrefix = "http://";
	
	private static String defaultUrl = "http://adv.adserver.example/remon/remon_ad_xml.rc?";
	public static final String TEST_SERVER_URL = "http://ads.adnetwork.example/ad_tpl/xml.rc?dsn=1&mcode=ZHRvcDQ=";
	
	public static String city = "0";
	public static String region = "0";
	private static Thread locationThread = null;
	private static boolean locationEnabled = true;
	
	/**
	 * 광고 요청을 위한 URL 을 생성한다.
	 * 
	 * @param acType 계정 타입, null 이면 R-Sense
	 * @return 요청 URL, 알 수 없는 타입이면 null
	 */
	public static String getUrl(AdConstant.AccountType acType) {
		
		String url = httpPrefix;
		
		if(acType != null)
		{	
			if (acType == AdConstant.AccountType.RSENSE_AD) {
				// R-Sense
				url += "rsense-ad." + rsenseDomain + rsensePath;
			} else if (acType == AdConstant.AccountType.ADV) {
				// Remon 광고
				url += "adv." + remonDomain + remonPath;
			} else if (acType == AdConstant.AccountType.ADE) {
				// R-Sense
				url += "ade." + rsenseDomain + rsensePath;
			} else if (acType == AdConstant.AccountType.ADS) {
				// R-Sense
				url += "ads." + rsenseDomain + rsensePath;
			} else if (acType == AdConstant.AccountType.CLICK) {
				// R-Sense
				url += "click." + rsenseDomain + rsensePath;
			} else {
				// A non-null type outside the listed ones returns null, so callers must check the
				// result before building a request.
				url = null;
			}
		} else {
			// R-Sense
			url += "rsense-ad." + rsenseDomain + rsensePath;
		}
		
		// The "fandom.adserver" setting (host:port) takes the place of every ad host.
		String host = System.getProperty("fandom.adserver");
		if (url != null && host != null) url = httpPrefix + host + url.substring(url.indexOf('/', httpPrefix.length()));
		return url;
	}
	
	/**
	 * 광고 요청을 위한 URL 파라미터를 생성한다
	 * 
	 * @param adUserData 사용자 데이터
	 * @param context context
	 * @return 파라미터 문자열, adUserData 가 null 이면 null
	 */
	public static String getParam(AdUserData adUserData, Context context) {
		
		String url = null;
		int minAge = 0;
		String gender = "0";
		
		if (adUserData != null) {
		
			String cId = adUserData.getcId(); // 광고주 아이디 
			String pkgname = context.getPackageName(); // 현재 application package name
			
			String devicefactor = RemonDeviceUtil.getDeviceManufacturer(); // 제조사
			String devicemodel = RemonDeviceUtil.getDeviceModel(); // 모델
			String ostype = RemonDeviceUtil.getDeviceOS(); // os 종류
			String osver = RemonDeviceUtil.getDeviceAndroidVersion(); // os 버전
			Point pp = RemonDeviceUtil.getDeviceScreenSize(context); // 현재 px
			// The screen size is sent as width x height in pixels, for example "1080x1920", under
			// the parameter name res.
			String densize = pp.x + "x" + pp.y; // px 
			String sdkver = RemonDeviceUtil.getSDKVersion(); // sdk version
			String contrycode = RemonDeviceUtil.getNetworkCountryIso(context); // 국가 코드
			String carriercode = RemonDeviceUtil.getNetworkOperator(context); // 이동통신사 코드
			
	    	// Every parameter is prefixed with '&', so the result starts with "&". It is appended
	    	// after the '?' that ends the URL from getUrl.
	    	url = "";
	    	
	    	//pkgname
	    	if (pkgname != null && !pkgname.equals("")) {
	    		// Only the device manufacturer, device model, city and region are URL encoded.
	    		url += "&pkgname=" + pkgname;
	    	}
	    	
	    	//cid
	    	if (cId != null && !cId.equals("")) {
	    		url += "&cid=" + cId;
	    	}
	    	
	    	//devicefactor
	    	if (devicefactor != null && !devicefactor.equals("")) {
	    		url += "&devicefactor=" + RemonUtil.getURLEncode(devicefactor);
	    	}
	    	
	    	//devicemodel
	    	if (adUserData.isTerms()) {
	    		if (devicemodel != null && !devicemodel.equals("")) {
	    			url += "&devicemodel=" + RemonUtil.getURLEncode(devicemodel);
	    		}
	    	} else {
	    		url += "&devicemodel=0";
	    	}
	    	
	    	//contry CODE
	    	if (contrycode != null && !contrycode.equals("")) {
	    		url += "&contrycode=" + contrycode;
	    	}
	    	
	    	//carriercode
	    	if (carriercode != null && !carriercode.equals("")) {
	    		url += "&carriercode=" + carriercode;
	    	}
	    	
	    	//ostype
	    	if (ostype != null && !ostype.equals("")) {
	    		url += "&ostype=" + ostype;
	    	}
	    	
	    	//osver
	    	if (osver != null && !osver.equals("")) {
	    		url += "&osver=" + osver;
	    	}
	    	
	    	//densize
	    	if (densize != null && !densize.equals("")) {
	    		url += "&res=" + densize;
	    	}
	    	
	    	//sdkver
	    	if (sdkver != null && !sdkver.equals("")) {
	    		url += "&sdkver=" + sdkver;
	    	}
	    	
	    	//terms
	    	if (adUserData.isTerms()) {
	    		url += "&terms=Y";
	    		String[] sLoc = LocationUtil.getInstance().getLocation(context, adUserData.isTerms());
	    		if (sLoc[0] != null && sLoc[1] != null && LocationUtil.getInstance().isGpsParams(context)) {
	    			if (AdURL.locationEnabled) {
		    			// The coordinates are parsed as doubles, so a non-numeric string from
		    			// getLocation throws NumberFormatException out of getParam. Either
		    			// coordinate being exactly 0 counts as "no fix" and sends city=0 and
		    			// region=0.
		    			if (Double.parseDouble(sLoc[0]) != 0 && Double.parseDouble(sLoc[1]) != 0) {
			    			final double latitude = Double.parseDouble(sLoc[0]);
			    			final double longitude = Double.parseDouble(sLoc[1]);
			    			Log.getInstance().e(logTag, "getLocation");
			    			// 주소 변환은 비동기로 수행되며, 이번 요청에는 이전에 저장된 값이 사용된다
			    			locationThread = new Thread() {
								@Override
								public void run() {
									Geocoder geoCoder = new Geocoder(context);
									List<Address> addresses;
									String posX = "";
									String posY = "";
									try {
										addresses = geoCoder.getFromLocation(latitude, longitude, 1);
										// With a maximum of one result requested, the loop keeps
										// the last address, which is at most one. An empty list
										// leaves posX and posY as "", which the checks below turn
										// into "0".
										for (Address address : addresses) {
											posX = address.getAdminArea();
											posY = address.getLocality();
										}
									} catch (Exception e) {
										Log.getInstance().e(logTag, "getLocation Exception : " + e.toString());
										city = "0";
										region = "0";
									}
									
									// The literal strings "null" and "0" are treated like a
									// missing value, so a field is never sent as the text "null".
									if (posX == null || "".equals(posX) || "null".equals(posX) || "0".equals(posX)) {
										city = "0";
									} else {
										// The admin area is sent as city and the locality as
										// region. Both are Base64 encoded and then URL encoded, so
										// non-ASCII names fit in the query string.
										city = encodeUrlParam(posX);
									}
									if (posY == null || "".equals(posY) || "null".equals(posY) || "0".equals(posY)) {
										region = "0";
									} else {
										region = encodeUrlParam(posY);
									}
								}
			    			};
			    			locationThread.start();
			    			url += "&city=" + city;
			    			url += "&region=" + region;
			    			
		    			} else {
		    				url += "&city=0";
		    				url += "&region=0";
		    			}
	    			} else {
	    				url += "&city=0";
	    				url += "&region=0";
	    			}
	    		} else {
	    			url += "&city=0";
	    			url += "&region=0";
	    		}
	    	} else {
	    		// Without consent, location is never looked up and city and region are always 0.
	    		url += "&terms=N";
				url += "&city=0";
    			url += "&region=0";
	    	}
	    
			// age, gender (연령, 성별)
			AdInfo adinfo = adUserData.getAdInfo();
			if( adinfo != null){

				// 연령
				int age = adinfo.getAge();
		    	// The age is bucketed by decade. For example, 7 gives 0, 25 gives 2, and 63 gives
		    	// 5. Negative ages fall into bucket 0.
		    	if(age < 0) age = 0;
		    	if(age < 10) age = 0;
		    	else if(age < 20) age = 1;
		    	else if(age < 30) age = 2;
		    	else if(age < 40) age = 3;
		    	else if(age < 50) age = 4;
		    	else if(50 <= age) age = 5;
		    	minAge = age;

				// 성별
				if ( adinfo.getGender() != null) {
					// Only F or M, in any case, change gender from its default "0". Any other
					// value is sent as "0".
					if (adinfo.getGender().equalsIgnoreCase("F")) { // 여성
						gender = "f";
					} else if (adinfo.getGender().equalsIgnoreCase("M")) { // 남성
						gender = "m";
					}
				}
			}
			url += "&age=" + minAge;
			url += "&gender=" + gender;
			
			// Each parameter is logged on its own line. The first element is empty because the
			// string starts with '&'.
			String[] strArr = url.split("&");
			for(int i = 0 ; i < strArr.length ; i++) {
				Log.getInstance().d(logTag, strArr[i].toString());
			}
			
			Log.getInstance().i(logTag, url);
		}
			
		return url;
	}
	
	/**
	 * 주소 파라미터 인코딩.
	 * 
	 * @param s 주소 문자열
	 * @return Base64 인코딩 후 URL 인코딩된 문자열
	 */
	private static String encodeUrlParam(String s){
		return RemonUtil.getURLEncode( RemonUtil.getBase64encode( s ));
	}
	
	/**
	 * 성별코드를 전달 받아 광고 요청타입에 따라 변환한다.
	 * 
	 * @param  genderCode "M" 남성, "F" 여성
	 * @return "f" 여성, "m" 남성, "0" 등록되지 않음.
	 */
	private static String toGenderCode(String genderCode){
		
		String result = "0";
		 
		// Throws NullPointerException if genderCode is null. Unlike getParam, there is no null
		// check here.
		if (genderCode.equalsIgnoreCase("F")) { // 여성
			result = "f";
		} else if (genderCode.equalsIgnoreCase("M")) { // 남성
			result = "m";
		}
		
		return result;
	}

	/**
	 * 나이를 전달받아 연령대 코드로 변환한다.
	 * 
	 * @param age 나이
	 * @return "0"/"1"/"2"/"3"/"4"/"5"
	 */
	private static String toAgeCode(int age){
    	String result = "0";
    	// Negative ages are clamped to 0, so they map to "0". For example, 45 maps to "4".
    	if(age < 0) age = 0;
    	if(age < 10) result = "0";
    	else if(age < 20) result = "1";
    	else if(age < 30) result = "2";
    	else if(age < 40) result = "3";
    	else if(age < 50) result = "4";
    	else if(50 <= age) result = "5";
    	
    	return result;
	}
	
	/**
	 * 경도 위도 값을 받아 실시간으로 시/구 주소로 변환한다.
	 * 
	 * @param context context
	 * @param latitude 위도
	 * @param longitude 경도
	 */	
	private static void startLocationLookup(final Context context, final double latitude, final double longitude) {
		Log.getInstance().e(logTag, "getLocation");
		// Only the most recent thread is kept in locationThread, so stop() interrupts just that
		// one. An earlier lookup that is still running can still overwrite city and region.
		locationThread = new Thread() {
			@Override
			public void run() {
				Geocoder geoCoder = new Geocoder(context);
				List<Address> addresses;
				String posX = "";
				String posY = "";
				try {
					addresses = geoCoder.getFromLocation(latitude, longitude, 1);
					
					for (Address address : addresses) {
						posX = address.getAdminArea();
						posY = address.getLocality();
					}
				} catch (Exception e) {
					Log.getInstance().e(logTag, "getLocation Exception : " + e.toString());
					city = "0";
					region = "0";
				}
				
				if (posX == null || "".equals(posX) || "null".equals(posX) || "0".equals(posX)) {
					city = "0";
				} else {
					city = encodeUrlParam(posX);
				}
				if (posY == null || "".equals(posY) || "null".equals(posY) || "0".equals(posY)) {
					region = "0";
				} else {
					region = encodeUrlParam(posY);
				}
			}
		};
		locationThread.start();
	}
	
	/**
     * 위치정보 locationThread 종료.
     */		
	public static void stop() {
		// Interrupting does not cancel a Geocoder call already in progress, so city and region may
		// still be updated after stop() returns.
		if (locationThread != null) {
			locationThread.interrupt();
			locationThread = null;
		}
	}
		
} // AdURL
